/*
 * Shows a ProgressDialog whose whole content is the caller's layout; cancelable decides whether
 * the back key can cancel it.
 */
package vip.qufenqian.crayfish.view.progressbar;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A waiting dialog drawn from the caller's layout.
 */
public class ProgressDialogHelper {

    public static ProgressDialog show(Context context, int layoutResId, boolean cancelable) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setCancelable(cancelable);
        dialog.show();
        // Set after show(), because the dialog builds its own content when it is first shown and
        // would replace a layout set earlier.
        dialog.setContentView(layoutResId);
        return dialog;
    }
}
