/*
 * Base fragment for native pages that show the user's coins and timed rewards. onCreateView
 * inflates the subclass layout, observes the user's extension data (caching coins and calling
 * onUserExtUpdated), prepares pull-to-refresh, runs initData and registers for sticky refresh
 * events, unregistered in onDestroy. requestTimeAward signs a request, shows the reward popup, and
 * on the popup's top button plays an ad and asks for a multiple reward.
 */
package vip.qufenqian.crayfish.function.base_abstract;

import android.os.Bundle;
import android.os.Handler;

import com.google.gson.Gson;

import api.ApiClient;
import config.UrlConfig;

import java.util.HashMap;
import java.util.Map;

import sdk.core.common.event.RefreshEvent;
import kit.base.core.manager.LocalBroadcaster;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

import vip.qfq.component.storage.QfqExtModel;
import vip.qfq.component.user.QfqUserManager;
import vip.qfq.sdk.ad.inner.QfqInnerEventUtil;
import vip.qufenqian.crayfish.entities.base.DrBaseDataModel;
import vip.qufenqian.crayfish.entities.index.TimeAwardInfo;
import vip.qufenqian.crayfish.entities.qfq.QfqPopWindowModel;
import vip.qufenqian.crayfish.util.AdDialogUtil;
import vip.qufenqian.crayfish.util.ApiCallback;
import vip.qufenqian.crayfish.util.JsonMapUtil;
import vip.qufenqian.crayfish.util.ToastUtil;

public abstract class BaseDrNativeFragment extends BaseFragment {

    public Handler handler;
    protected Gson gson;
    /**
     * Last coin count seen by the user observer; stays 0 until a model with a non-null ext
     * arrives.
     */
    protected int coin = 0;

    public abstract void onRefreshRequested();

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);
        setContentLayout(getLayoutId());
        gson = new Gson();
        handler = new Handler();
        QfqUserManager.getInstance().observeQfqUserExt(this, model -> {
            // Updates whose model or ext is null are ignored, leaving coin and the subclass
            // untouched.
            if (model != null && model.ext != null) {
                coin = model.ext.getCoin();
                onUserExtUpdated(model.ext);
            }
        });
        initSwipeRefresh();
        initData();
        // Registered last, so a sticky RefreshEvent delivered at registration finds the layout and
        // data already set up.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Balance is refreshed only when the fragment ends up visible, so hiding it sends no
        // request.
        if (isVisible()) {
            QfqUserManager.getInstance().refreshMoney();
        }
    }

    /**
     * Sticky, so an event posted before this fragment registered still arrives; only events with
     * needRefresh set call onRefreshRequested.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(RefreshEvent event) {
        if (event != null) {
            if (event.needRefresh) {
                onRefreshRequested();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isVisible()) {
            QfqUserManager.getInstance().refreshMoney();
        }
    }

    public abstract int getLayoutId();

    public abstract void initData();

    protected abstract void onUserExtUpdated(QfqExtModel ext);

    protected abstract void onTimeAwardCountdown(int type, long second);


    protected abstract String getAdPlacement();

    protected void requestTimeAward(final int type, String adCode, String continueHolderEvent) {
        // Params come from a JSON object holding type, passed through QfqInnerEventUtil.sign and
        // flattened into string pairs; if the signed output is not valid JSON the error is logged
        // and the request is sent with empty params.
        HashMap<String, String> params = new HashMap<>();
        try {
            JSONObject eventJson = new JSONObject();
            eventJson.put("type", type);
            JSONObject signJson = new JSONObject(QfqInnerEventUtil.sign(eventJson.toString()));
            Map<String, String> extMap = JsonMapUtil.toMap(signJson);
            params.putAll(extMap);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getInstance().getService().getTimeAward(params).enqueue(new ApiCallback<DrBaseDataModel<TimeAwardInfo>>() {
            @Override
            protected void onRawResponse(Response<DrBaseDataModel<TimeAwardInfo>> response) {
                super.onRawResponse(response);
            }

            @Override
            protected void onSuccess(Response<DrBaseDataModel<TimeAwardInfo>> response) {
                if (null == response.body()) {
                    return;
                }
                final TimeAwardInfo awardInfo = response.body().model;
                // The countdown runs for any status-0 reply with a model, even when result is
                // false and no popup appears; e.g. result false with second 300 still calls
                // onTimeAwardCountdown(type, 300).
                if (response.body().status == 0 && null != awardInfo) {
                    QfqPopWindowModel popModel = null;
                    if (awardInfo.result) {
                        popModel = new QfqPopWindowModel().setAdCode(adCode).setRewardCount(awardInfo.coin)
                                .setTopBtnMultiple(awardInfo.multiple);
                        // 展示弹框
                        QfqPopWindowModel finalPopModel = popModel;
                        AdDialogUtil.showPopWindow(getActivity(), getAdPlacement(), popModel, btnInfo -> {
                            // Only the top button continues: it plays the continueHolderEvent ad,
                            // and a successful ad asks for the multiple reward using
                            // awardInfo.code and awardInfo.multiple.
                            if (btnInfo.equals(finalPopModel.getTopBtnData())) {
                                AdDialogUtil.showAd(getActivity(), continueHolderEvent, success -> {
                                    if (success) {
                                        LocalBroadcaster.getInstance().requestMultipleReward(getActivity(), getAdPlacement(), UrlConfig
                                                .getApiBaseUrl(), awardInfo.code, awardInfo.multiple);
                                    }
                                });
                            }
                        });
                    }
                    onTimeAwardCountdown(type, awardInfo.second);
                }
                // The server message is toasted for every non-null body, whatever its status.
                ToastUtil.show(getAppContext(), response.body().message);
            }

            @Override
            public void onFailure(Call<DrBaseDataModel<TimeAwardInfo>> call, Throwable t) {
                super.onFailure(call, t);
            }
        });
    }
}
