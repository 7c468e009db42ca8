/*
 * Extends the shared user-center fragment with a floating-ball settings row, placed after the
 * person row. Taps on that row open NetflowSettingActivity by class name.
 */
package vip.qufenqian.crayfish.function.usercenter;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import vip.qfq.component.user.QfqUserManager;
import vip.qfq.component.user.UserCenterFragment;
import vip.qfq.component.user.UserCenterSettingModel;
import vip.qfq.component.util.QfqActivityUtil;
import vip.qfq.sdk.ad.inner.QfqSdkInnerApi;
import vip.qufenqian.netflowlibrary.R;

public class NetflowUserCenterFragment extends UserCenterFragment {

    public static NetflowUserCenterFragment newInstance() {
        Bundle args = new Bundle();
        NetflowUserCenterFragment fragment = new NetflowUserCenterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The row is handed to the QfqUserManager singleton, not kept in a local list. This
        // happens on every onCreate while isAppOpen is true, and the row is placed after the item
        // coded person.
        if (QfqSdkInnerApi.getApiManager().isAppOpen()) {
            QfqUserManager.getInstance().appendAfterItem("person", new UserCenterSettingModel("悬浮球设置", "netflow", R.drawable.netflow_user_coin_netflow, ""));
        }
    }

    @Override
    protected void onItemListClicked(String code) {
        super.onItemListClicked(code);
        // The base handler runs first for every code; only netflow gets the extra launch here.
        if ("netflow".equals(code)) {
            QfqActivityUtil.startActivity(getActivity(), new Intent().setClassName(getActivity().getPackageName(), "vip.qufenqian.crayfish.function.usercenter.NetflowSettingActivity"));
        }
    }
}
