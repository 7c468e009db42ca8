/*
 * Runs a charge-reward flow against the server at a caller-supplied base URL, through nested
 * asynchronous callbacks. showChargeDialog first posts to "charge/home". Only a status 0 reply
 * whose model has welcome equal to 1 leads to a post to "charge/welcome", whose reply Gson parses
 * into a popup model that is then shown. Tapping the popup's top button plays an ad, and a
 * completed ad leads to claimMultipleReward, which posts "charge/multipledo" and shows a second
 * popup with the combined coins. The title, ad code and base coin reach that second popup as
 * method arguments.
 */
package app.charge;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.lang.reflect.Type;

import vip.qfq.sdk.ad.QfqAdSdk;
import vip.qfq.sdk.ad.inner.QfqInnerApiManager;
import vip.qufenqian.crayfish.entities.qfq.QfqAdDialogModel;
import vip.qufenqian.crayfish.entities.qfq.QfqBaseDataModel;
import vip.qufenqian.crayfish.entities.qfq.QfqPopWindowModel;
import vip.qufenqian.crayfish.util.ToastUtil;
import vip.qufenqian.crayfish.util.AdDialogUtil;

import app.core.module.reward.ChargeHandler;

/**
 * Holds no fields, so each call builds its own independent chain of requests and callbacks.
 */
public class ChargeRewardHandler implements ChargeHandler {

    @Override
    public void showChargeDialog(final Activity activity, final String from, final String url) {
        // An error on the home request is dropped without any message, so nothing is shown to the
        // user.
        QfqAdSdk.qfqInnerApiManager().postQfqDataWithPath(url, "charge/home", null, new QfqInnerApiManager.QfqRespListener() {
            @Override
            public void onErrorResponse(String errMsg) {
            }

            @Override
            public void onResponse(JSONObject response) {
                if (response != null && !TextUtils.isEmpty(response.toString())) {
                    if (response.optInt("status") == 0) {
                        JSONObject modelObj = response.optJSONObject("model");
                        if (modelObj != null) {
                            // Any other welcome value, a non-zero status or a missing model ends
                            // the flow with nothing shown.
                            if (modelObj.optInt("welcome") == 1) {
                                //可领取
                                QfqAdSdk.qfqInnerApiManager().postQfqDataWithPath(url, "charge/welcome", null, new QfqInnerApiManager.QfqRespListener() {
                                    @Override
                                    public void onErrorResponse(String errMsg) {
                                        // Errors from the welcome request are toasted only when
                                        // the message is non-empty.
                                        if (!TextUtils.isEmpty(errMsg)) {
                                            ToastUtil.show(activity.getApplicationContext(), errMsg);
                                        }
                                    }

                                    @Override
                                    public void onResponse(JSONObject response) {
                                        try {
                                            String model = null;
                                            if (response != null) {
                                                model = response.toString();
                                            }
                                            // A null response leaves model null, so the flow stops
                                            // here.
                                            if (TextUtils.isEmpty(model)) {
                                                return;
                                            }
                                            // The anonymous TypeToken subclass keeps the generic
                                            // argument, so Gson fills model as a QfqAdDialogModel
                                            // instead of a plain map.
                                            Type type = new TypeToken<QfqBaseDataModel<QfqAdDialogModel>>() {
                                            }.getType();
                                            QfqBaseDataModel<QfqAdDialogModel> dataModel = new Gson().fromJson(model, type);
                                            QfqAdDialogModel item = dataModel != null ? dataModel.model : null;
                                            if (dataModel == null) {
                                                return;
                                            }
                                            // On status 0 with a model, the server's ext data is
                                            // handled before the popup is built; otherwise the
                                            // server's msg is toasted when present.
                                            if (dataModel.status == 0 && item != null) {
                                                AdDialogUtil.handleExt(dataModel.ext);
                                                final String title = item.title;
                                                final String adCode = item.adCode;
                                                final int coin = item.coin;
                                                // Without a multipleBtn the top button multiple is
                                                // set to 0.
                                                final QfqPopWindowModel popWindowModel = new QfqPopWindowModel()
                                                        .setTitle(title)
                                                        .setAdCode(adCode)
                                                        .setRewardCount(coin)
                                                        .setTopBtnMultiple(item.multipleBtn == null ? 0 : item.multipleBtn.multiple);

                                                AdDialogUtil.showPopWindow(activity, from, popWindowModel, btnText -> {
                                                    // Only a tap whose button text equals the top button
                                                    // data starts the ad; any other button does nothing
                                                    // here.
                                                    if (btnText.equals(popWindowModel.getTopBtnData())) {
                                                        QfqAdDialogModel.IntentModel intentModel = item.multipleBtn.intent;
                                                        // A missing intent sends an empty ad code.
                                                        String code = intentModel == null ? "" : intentModel.code;
                                                        AdDialogUtil.showAd(activity,code, result -> {
                                                            // Only a completed ad (result true) claims the extra
                                                            // reward, passing on the first popup's title, ad
                                                            // code and coin for the second popup.
                                                            if (result) {
                                                                claimMultipleReward(activity, from, url, item.multipleBtn.code, title, adCode, coin);
                                                            }
                                                        });
                                                    }
                                                });
                                            } else {
                                                if (!TextUtils.isEmpty(dataModel.msg)) {
                                                    ToastUtil.show(activity.getApplicationContext(), dataModel.msg);
                                                }
                                            }
                                        } catch (Exception e) {
                                            // Parse or UI errors are printed and dropped, so no
                                            // popup or toast follows.
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            }
        });
    }


    /**
     * Posts {"code": code} to "charge/multipledo" and, on status 0 with a model, shows a popup
     * whose count is the base coin plus the reply's coin; for example, coin 50 and a reply coin of
     * 100 show 150.
     */
    private void claimMultipleReward(final Activity activity, final String from, final String url, String code, String title, String adCode, int coin) {
        // A JSONException from params.put lands here, and the request is then never sent.
        try {
            JSONObject params = new JSONObject();
            params.put("code", code);
            QfqAdSdk.qfqInnerApiManager().postQfqDataWithPath(url, "charge/multipledo", params, new QfqInnerApiManager.QfqRespListener() {
                @Override
                public void onErrorResponse(String errMsg) {
                    // Request errors are toasted as given, with no emptiness check.
                    ToastUtil.show(activity.getApplicationContext(), errMsg);
                }

                @Override
                public void onResponse(JSONObject response) {
                    if (response.optInt("status") == 0) {
                        JSONObject item = response.optJSONObject("model");
                        if (item != null) {
                            QfqPopWindowModel popWindowModel = new QfqPopWindowModel()
                                    .setTitle(title)
                                    .setAdCode(adCode)
                                    .setRewardCount(coin + item.optInt("coin"));

                            // The null listener means this popup only shows the total and reacts
                            // to no button.
                            AdDialogUtil.showPopWindow(activity, from, popWindowModel, null);
                        }
                    } else {
                        // A non-zero status toasts the server msg when one is given; a status 0
                        // reply without a model shows nothing.
                        if (!TextUtils.isEmpty(response.optString("msg"))) {
                            ToastUtil.show(activity.getApplicationContext(), response.optString("msg"));
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
