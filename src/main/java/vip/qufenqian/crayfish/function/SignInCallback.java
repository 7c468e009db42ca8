/*
 * Turns the reply to the sign-in request started by LoginRewardListener into feedback for the
 * user, reaching the activity through that listener's field.
 */
package vip.qufenqian.crayfish.function;

import retrofit2.Call;
import retrofit2.Response;

import vip.qufenqian.crayfish.entities.base.DrBaseDataModel;
import vip.qufenqian.crayfish.entities.qfq.QfqPopWindowModel;
import vip.qufenqian.crayfish.entities.reward.SingleModelInfo;
import vip.qufenqian.crayfish.util.AdDialogUtil;
import vip.qufenqian.crayfish.util.ApiCallback;
import vip.qufenqian.crayfish.util.ToastUtil;

class SignInCallback extends ApiCallback<DrBaseDataModel<SingleModelInfo>> {
    final LoginRewardListener owner;

    SignInCallback(LoginRewardListener owner) {
        this.owner = owner;
    }

    @Override
    protected void onRawResponse(Response<DrBaseDataModel<SingleModelInfo>> response) {
        super.onRawResponse(response);
    }

    @Override
    protected void onSuccess(Response<DrBaseDataModel<SingleModelInfo>> response) {
        DrBaseDataModel<SingleModelInfo> body = response.body();
        // Three outcomes: no body gives a fixed toast; status 0 with a model shows a popup for the
        // model's coins; any other body toasts the server's message, e.g. a non-zero status or a
        // null model.
        if (body == null) {
            ToastUtil.show(owner.activity.getApplicationContext(), "\u7b7e\u5230\u5931\u8d25");
        } else if (body.status == 0 &&
                body.model != null) {
            QfqPopWindowModel model = new QfqPopWindowModel().setRewardCount(body.model.coin);
            // The toasts only need the application context, but the popup is given the activity
            // held in activityRef.
            AdDialogUtil.showPopWindow(owner.activity.activityRef.get(), "qfqNotificationName4MainActivity", model, null);
        } else {
            ToastUtil.show(owner.activity.getApplicationContext(), body.message);
        }
    }

    @Override
    public void onFailure(Call<DrBaseDataModel<SingleModelInfo>> call, Throwable t) {
        super.onFailure(call, t);
    }
}
