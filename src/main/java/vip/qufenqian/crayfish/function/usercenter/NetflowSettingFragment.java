/*
 * Fragment form of the about/settings list, built on BaseUserCenterFragment. It supplies the
 * layout and the rows. It also adds a tap action for the floating-ball row, which opens
 * NetflowSettingActivity after the base class has handled the tap.
 */
package vip.qufenqian.crayfish.function.usercenter;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import vip.qfq.component.user.BaseUserCenterFragment;
import vip.qfq.component.user.UserCenterSettingModel;
import vip.qfq.component.util.QfqActivityUtil;
import vip.qfq.component.util.QfqSystemUtil;
import vip.qfq.sdk.ad.inner.QfqSdkInnerApi;
import vip.qufenqian.netflowlibrary.R;

public class NetflowSettingFragment extends BaseUserCenterFragment {

    public static NetflowSettingFragment newInstance() {
        Bundle args = new Bundle();
        NetflowSettingFragment fragment = new NetflowSettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.netflow_activity_setting;
    }

    @Override
    public void onListShown() {
    }

    @Override
    protected void onItemListClicked(String code) {
        super.onItemListClicked(code);
        // The target activity is named by a string, so renaming or moving NetflowSettingActivity
        // is not caught at compile time. The fragment must be attached, because getActivity is
        // used for both the context and the package name.
        if ("netflow".equals(code)) {
            QfqActivityUtil.startActivity(getActivity(), new Intent().setClassName(getActivity().getPackageName(), "vip.qufenqian.crayfish.function.usercenter.NetflowSettingActivity"));
        }
    }

    @Override
    public ArrayList<UserCenterSettingModel> getItemList() {
        ArrayList<UserCenterSettingModel> list = new ArrayList<>();
        if (QfqSdkInnerApi.getApiManager().isAppOpen()) {
            list.add(new UserCenterSettingModel("悬浮球设置", "netflow", R.drawable.netflow_user_coin_netflow, ""));
        }
        // The label is V plus the version name, for example V2.0.1. It is read from the host
        // activity when getItemList runs, so the fragment must already be attached.
        list.add(new UserCenterSettingModel("当前版本", "version", R.drawable.netflow_user_coin_version, "V" + QfqSystemUtil.getVersionName(getActivity())));
        list.add(new UserCenterSettingModel("隐私政策", "privacy", R.drawable.netflow_user_coin_privacy, ""));
        list.add(new UserCenterSettingModel("用户协议", "agreement", R.drawable.netflow_user_coin_agreement, ""));
        list.add(new UserCenterSettingModel("意见反馈", "feedback", R.drawable.netflow_user_coin_feedback, ""));
        return list;
    }
}
