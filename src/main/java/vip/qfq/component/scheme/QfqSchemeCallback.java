/*
 * Single-method callback that receives an Intent; QfqManager only stores and returns it.
 */
package vip.qfq.component.scheme;

import android.content.Intent;

/**
 * 协议回调接口
 */

public interface QfqSchemeCallback {

    void callback(Intent intent);
}
