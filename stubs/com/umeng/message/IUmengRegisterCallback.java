/*
 * Stand-in for Umeng push's registration callback (com.umeng.message.IUmengRegisterCallback, not used here).
 */
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String code, String message);
}
