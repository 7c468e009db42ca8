/*
 * Supplies the title and the row list for the settings screen that NetflowUsercenterActivity
 * renders and handles taps for. Profile, withdrawal-detail and floating-ball rows are added only
 * while the SDK's isAppOpen check returns true. Feedback, privacy, agreement and version rows are
 * always added.
 */
package vip.qufenqian.crayfish.function.usercenter;

import java.util.ArrayList;

import vip.qfq.component.user.UserCenterSettingModel;
import vip.qfq.component.util.QfqSystemUtil;
import vip.qfq.sdk.ad.inner.QfqSdkInnerApi;
import vip.qufenqian.networkbao.R;

public class MyUserCenterActivity extends NetflowUsercenterActivity {
    @Override
    public ArrayList<UserCenterSettingModel> getItemList() {
        ArrayList<UserCenterSettingModel> list = new ArrayList<>();
        if (QfqSdkInnerApi.getApiManager().isAppOpen()) {
            list.add(new UserCenterSettingModel("个人资料", "person", R.drawable.user_coin_person, ""));
            list.add(new UserCenterSettingModel("提现明细", "withdraw", R.drawable.user_coin_withdraw, ""));
        }

        if (QfqSdkInnerApi.getApiManager().isAppOpen()) {
            list.add(new UserCenterSettingModel("悬浮球设置", "netflow", R.drawable.netflow_user_coin_netflow, ""));
        }
        list.add(new UserCenterSettingModel("意见反馈", "feedback", R.drawable.netflow_user_coin_feedback, ""));
        list.add(new UserCenterSettingModel("隐私政策", "privacy", R.drawable.netflow_user_coin_privacy, ""));
        list.add(new UserCenterSettingModel("用户协议", "agreement", R.drawable.netflow_user_coin_agreement, ""));
        // Only the version row gets a non-empty more text, for example V1.2.3. The base adapter
        // therefore hides its arrow icon and shows that text instead.
        list.add(new UserCenterSettingModel("当前版本", "version", R.drawable.netflow_user_coin_version, "V" + QfqSystemUtil.getVersionName(getApplicationContext())));
        return list;
    }

    @Override
    public String getTitleText() {
        return "设置";
    }
}
