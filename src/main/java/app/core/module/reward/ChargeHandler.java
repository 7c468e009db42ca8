package app.core.module.reward;

import android.app.Activity;

/**
 * Shows the charge welcome reward from the server at url, under the popup tag "from".
 */
public interface ChargeHandler {
    void showChargeDialog(Activity activity, String from, String url);
}
