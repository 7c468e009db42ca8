/*
 * Handles the reply to a multiple-reward request by showing a reward popup for the returned coin
 * count.
 */
package vip.qufenqian.crayfish.function;

import retrofit2.Response;

import vip.qufenqian.crayfish.entities.base.DrBaseDataModel;
import vip.qufenqian.crayfish.entities.qfq.QfqPopWindowModel;
import vip.qufenqian.crayfish.entities.reward.MultipleModel;
import vip.qufenqian.crayfish.util.AdDialogUtil;
import vip.qufenqian.crayfish.util.ApiCallback;

class MultipleRewardCallback extends ApiCallback<DrBaseDataModel<MultipleModel>> {
    final MainActivity activity;

    MultipleRewardCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onSuccess(Response<DrBaseDataModel<MultipleModel>> response) {

        MultipleModel model = null;
        // A missing body leaves model null, which the next check treats like a model with no
        // coins.
        if (response.body() != null) {
            model = response.body().model;
        }
        // A zero or negative coin count also skips the popup, so an empty reward is never shown.
        if (model != null && model.coin > 0) {

            QfqPopWindowModel popBean = new QfqPopWindowModel().setRewardCount(model.coin);
            AdDialogUtil.showPopWindow(activity, "qfqNotificationName4MainActivity", popBean, null);
        }
    }
}
