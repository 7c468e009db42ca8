/*
 * Stand-in for the company's ad/user SDK base of server reply models (vip.qfq.sdk.ad.model.QfqBaseInfo, not
 * served): reads the common reply fields; subclasses such as QfqAppUpdateInfo read their "model".
 */
package vip.qfq.sdk.ad.model;

import org.json.JSONObject;

public class QfqBaseInfo {
    private int status;
    private String message;

    public QfqBaseInfo jsonObjToJavaBean(JSONObject jsonObject) {
        commonJsonObjToJavaBean(jsonObject);
        return this;
    }

    protected void commonJsonObjToJavaBean(JSONObject jsonObject) {
        status = jsonObject.optInt("status");
        message = jsonObject.optString("message", jsonObject.optString("msg"));
    }
}
