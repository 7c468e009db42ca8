/*
 * Asks the server, with a GET to "Multiple", to apply a reward multiple to a given code, then
 * shows the outcome. Gson parses the reply into a DrBaseDataModel of MultipleModel. On success the
 * model's ext is handled, and when result is true a popup shows the boosted amount. A failure
 * status instead toasts the server message.
 */
package app.charge;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.core.module.reward.MultipleHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Type;

import vip.qfq.sdk.ad.QfqAdSdk;
import vip.qfq.sdk.ad.inner.QfqInnerApiManager;
import vip.qufenqian.crayfish.entities.base.DrBaseDataModel;
import vip.qufenqian.crayfish.entities.qfq.QfqPopWindowModel;
import vip.qufenqian.crayfish.entities.reward.MultipleModel;
import vip.qufenqian.crayfish.util.ToastUtil;
import vip.qufenqian.crayfish.util.AdDialogUtil;

public class MultipleRewardHandler implements MultipleHandler {

    @Override
    public void queryMultipleReward(final Activity activity, final String from, final String url, String code, final int multiple) {
        // If a put fails, the error is printed and the request is still sent with whatever fields
        // were already added.
        JSONObject params = new JSONObject();
        try {
            params.put("code", code);
            params.put("multiple", multiple);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        QfqAdSdk.qfqInnerApiManager().getQfqDataWithPath(url, "Multiple", params, new QfqInnerApiManager.QfqRespListener() {
            @Override
            public void onErrorResponse(String errMsg) {
                ToastUtil.show(activity.getApplicationContext(), errMsg);
            }

            @Override
            public void onResponse(JSONObject response) {
                String model = null;
                if (response != null) {
                    model = response.toString();
                }
                // A null response gives a null model string and ends the callback.
                if (TextUtils.isEmpty(model)) {
                    return;
                }
                try {
                    Type type = new TypeToken<DrBaseDataModel<MultipleModel>>() {
                    }.getType();
                    DrBaseDataModel<MultipleModel> dataModel = new Gson().fromJson(model, type);
                    if (dataModel == null) {
                        return;
                    }
                    if (dataModel.status == 0 && dataModel.model != null) {
                        AdDialogUtil.handleExt(dataModel.model.ext);
                        // A false result shows nothing, even on status 0.
                        if (dataModel.model.result) {
                            // The count is money plus money divided by multiple; with money 300
                            // and multiple 3 it is 300 + 100 = 400.
                            QfqPopWindowModel windowModel = new QfqPopWindowModel()
                                    .setRewardCount(dataModel.model.money + dataModel.model.money / multiple);

                            AdDialogUtil.showPopWindow(activity, from, windowModel, null);
                        }
                    } else {
                        // On failure the message is toasted only when it is non-empty.
                        if (!TextUtils.isEmpty(dataModel.message)) {
                            ToastUtil.show(activity.getApplicationContext(), dataModel.message);
                        }
                    }
                } catch (Exception e) {
                    // Parse errors are printed and the callback ends with nothing shown.
                    e.printStackTrace();
                }
            }
        });
    }

}
