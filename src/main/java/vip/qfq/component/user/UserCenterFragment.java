package vip.qfq.component.user;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import vip.qfq.component.R;
import vip.qfq.component.util.QfqWebUtil;
import vip.qfq.sdk.ad.inner.QfqSdkInnerApi;

/**
 * The "mine" tab's user centre; its arguments carry the ad gaps (feedAdGapTime, dialogAdGapTime).
 * In money mode it shows the user's balance with a withdraw button, and the member and withdraw rows;
 * the settings and about rows open those lists. Rows that the app appends through QfqUserManager are put
 * in their places.
 */
public class UserCenterFragment extends BaseUserCenterFragment {

    public static Fragment newInstance(Bundle args) {
        UserCenterFragment fragment = new UserCenterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.qfq_fragment_user_center;
    }

    @Override
    public ArrayList<UserCenterSettingModel> getItemList() {
        ArrayList<UserCenterSettingModel> list = new ArrayList<>();
        if (QfqSdkInnerApi.getApiManager().isAppOpen()) {
            list.add(new UserCenterSettingModel("个人资料", "person", R.drawable.user_coin_person, ""));
            list.add(new UserCenterSettingModel("提现明细", "withdraw", R.drawable.user_coin_withdraw, ""));
        }
        list.add(new UserCenterSettingModel("设置", "setting", R.drawable.user_coin_setting, ""));
        list.add(new UserCenterSettingModel("关于我们", "about", R.drawable.user_coin_about, ""));
        return QfqUserManager.getInstance().withAppendedItems(list);
    }

    @Override
    protected void onItemListClicked(String code) {
        super.onItemListClicked(code);
        // the ball settings row that NetflowUserCenterFragment appends (which opens them itself there)
        if ("netflow".equals(code) && getClass() == UserCenterFragment.class) {
            openScreen("vip.qufenqian.crayfish.function.usercenter.NetflowSettingActivity");
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        boolean appOpen = QfqSdkInnerApi.getApiManager().isAppOpen();
        view.findViewById(R.id.moneyPnl).setVisibility(appOpen ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.withdrawBtn).setOnClickListener(v -> QfqWebUtil.toWithdraw(getActivity()));
        TextView moneyTv = view.findViewById(R.id.moneyTv);
        QfqUserManager.getInstance().observeQfqUserExt(getViewLifecycleOwner(), model -> {
            if (model != null && model.ext != null) {
                moneyTv.setText(model.ext.getCoin() + "金币≈" + model.ext.getCash() + "元");
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        QfqUserManager.getInstance().refreshMoney();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (isVisible()) {
            QfqUserManager.getInstance().refreshMoney();
        }
    }
}
