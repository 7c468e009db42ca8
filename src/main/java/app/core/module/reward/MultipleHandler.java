package app.core.module.reward;

import android.app.Activity;

/**
 * Claims a multiplied reward with the code the server gave, showing the outcome under the popup tag "from".
 */
public interface MultipleHandler {
    void queryMultipleReward(Activity activity, String from, String url, String code, int multiple);
}
