/*
 * Listener told by QfqManager whether SDK init and user login succeeded.
 */
package vip.qfq.component.sdk;

/**
 * 亮剑sdk初始化回调
 */

public interface QfqSdkInitCallback {

    void onResult(boolean success);
}
