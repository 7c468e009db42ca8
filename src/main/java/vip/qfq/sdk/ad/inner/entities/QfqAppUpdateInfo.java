/*
 * Turns an update-check JSON response into an update model. After the base class's common
 * conversion runs, a non-empty "model" object is copied field by field into a new
 * QfqUpdateInfoModel. Otherwise the model is set to null.
 */
package vip.qfq.sdk.ad.inner.entities;

import java.io.Serializable;

import org.json.JSONObject;

import vip.qfq.sdk.ad.model.QfqBaseInfo;

public class QfqAppUpdateInfo extends QfqBaseInfo implements Serializable {
    private QfqUpdateInfoModel model;

    public QfqUpdateInfoModel getModel() {
        return model;
    }

    @Override
    public QfqBaseInfo jsonObjToJavaBean(JSONObject jsonObject) {
        super.commonJsonObjToJavaBean(jsonObject);
        QfqUpdateInfoModel qfqUpdateInfoModel = new QfqUpdateInfoModel();
        JSONObject tempJsonObject = jsonObject.optJSONObject("model");
        // An object that serializes to exactly "{}" counts as absent, so getModel returns null for
        // both a missing and an empty model object.
        if (tempJsonObject != null && !tempJsonObject.toString().equals("{}")) {
            qfqUpdateInfoModel.setMust(tempJsonObject.optInt("must"));
            qfqUpdateInfoModel.setVersion(tempJsonObject.optString("version"));
            qfqUpdateInfoModel.setContent(tempJsonObject.optString("content"));
            qfqUpdateInfoModel.setApk(tempJsonObject.optString("apk"));
            model = qfqUpdateInfoModel;
        } else {
            // This reset is needed because the same instance may be reused, and a stale model from
            // an earlier response must not survive.
            model = null;
        }
        return this;
    }

    public void setModel(QfqUpdateInfoModel model) {
        this.model = model;
    }
}
