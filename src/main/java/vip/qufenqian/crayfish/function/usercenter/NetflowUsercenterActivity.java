/*
 * Shows a settings list in a RecyclerView and routes each row tap by its code. Profile, withdrawal
 * details, agreement, privacy and feedback open web pages, netflow opens NetflowSettingActivity,
 * and version starts an update check. onCreate calls the overridable getContentLayoutId,
 * getTitleText and getItemList, so subclasses reshape the screen without touching the adapter.
 * Rows are fetched once into items, which the adapter reads by position. Seven quick taps on the
 * version row also open a web page whose query is built from a signed empty JSON object.
 */
package vip.qufenqian.crayfish.function.usercenter;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;

import config.UrlConfig;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

import vip.qfq.component.manager.QfqComponentManager;
import vip.qfq.component.user.UserCenterSettingModel;
import vip.qfq.component.util.QfqSystemUtil;
import vip.qfq.component.util.QfqWebUtil;
import vip.qfq.sdk.ad.inner.QfqInnerEventUtil;
import vip.qufenqian.crayfish.entities.common.MyWebConfig;
import vip.qufenqian.crayfish.function.base_abstract.BaseActivity;
import vip.qufenqian.crayfish.util.WebPageLauncher;
import vip.qufenqian.netflowlibrary.R;

/**
 * Base settings screen that lists UserCenterSettingModel rows. Subclasses change the layout, title
 * and rows by overriding getContentLayoutId, getTitleText and getItemList.
 */
public class NetflowUsercenterActivity extends BaseActivity {

    /**
     * Filled once in initList, and both the item count and binding read it. Replacing or changing
     * it later needs a notify call on the adapter to take effect.
     */
    private ArrayList<UserCenterSettingModel> items;
    private RecyclerView.Adapter<BaseViewHolder> adapter;

    @Override
    protected boolean shouldShowBackButton() {
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A layout returned by a subclass must contain a recyclerView view, or initList fails on a
        // null lookup.
        setContentView(getContentLayoutId());
        setupToolbar(getTitleText(), null, 0, true, R.id.root);
        initList();
    }

    @Override
    protected int getThemeColor() {
        return getResources().getColor(R.color.netflow_color_blue_2a89ff);
    }

    public int getContentLayoutId() {
        return R.layout.netflow_activity_setting;
    }

    public String getTitleText() {
        return "关于我们";
    }

    /**
     * Default rows, used when a subclass does not override this method. A row only does something
     * on tap if its code matches a case in the click switch.
     */
    public ArrayList<UserCenterSettingModel> getItemList() {
        ArrayList<UserCenterSettingModel> list = new ArrayList<>();
        list.add(new UserCenterSettingModel("悬浮球设置", "netflow", R.drawable.netflow_user_coin_netflow, ""));
        list.add(new UserCenterSettingModel("当前版本", "version", R.drawable.netflow_user_coin_version, "V" + QfqSystemUtil.getVersionName(getApplicationContext())));
        list.add(new UserCenterSettingModel("隐私政策", "privacy", R.drawable.netflow_user_coin_privacy, ""));
        list.add(new UserCenterSettingModel("用户协议", "agreement", R.drawable.netflow_user_coin_agreement, ""));
        list.add(new UserCenterSettingModel("意见反馈", "feedback", R.drawable.netflow_user_coin_feedback, ""));
        return list;
    }

    /**
     * 初始化设置列表
     */
    private void initList() {
        items = getItemList();
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        adapter = new RecyclerView.Adapter<BaseViewHolder>() {
            @NonNull
            @Override
            public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.netflow_layout_usercenter_setting_item, parent, false));
            }

            @Override
            public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
                UserCenterSettingModel model = items.get(position);
                TextView titleTv = holder.getView(R.id.infoTv);
                titleTv.setText(model.name);
                // A drawable is fetched on every bind and sized to its minimum size.
                // setCompoundDrawables draws nothing for a drawable without bounds.
                Drawable leftDrawable = getResources().getDrawable(model.resId);
                leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
                titleTv.setCompoundDrawables(leftDrawable, null, null, null);
                // An empty more text shows the arrow with blank text. A non-empty one, such as the
                // version label, hides the arrow and shows the text.
                holder.getView(R.id.moreIv).setVisibility(TextUtils.isEmpty(model.more) ? View.VISIBLE : View.GONE);
                holder.setText(R.id.moreTv, TextUtils.isEmpty(model.more) ? "" : model.more);

                holder.itemView.setOnClickListener(v -> {
                    // Codes with no case are ignored. withdraw and beanDetail share one
                    // destination.
                    switch (model.code) {
                        case "person":
                            QfqWebUtil.toMember(NetflowUsercenterActivity.this);
                            break;
                        case "netflow":
                            startActivity(new Intent().setClassName(getPackageName(), "vip.qufenqian.crayfish.function.usercenter.NetflowSettingActivity"));
                            break;
                        case "withdraw":
                        case "beanDetail":
                            QfqWebUtil.toWithdrawDetail(NetflowUsercenterActivity.this);
                            break;
                        case "agreement":
                            QfqWebUtil.toProtocol(NetflowUsercenterActivity.this);
                            break;
                        case "privacy":
                            QfqWebUtil.toPrivacy(NetflowUsercenterActivity.this);
                            break;
                        case "feedback":
                            QfqWebUtil.toFeedbackList(NetflowUsercenterActivity.this);
                            break;
                        case "version":
                            // 点击版本号七次
                            if ((System.currentTimeMillis() - lastClickTime) > 800L) {
                                clickCount = 1;
                            } else {
                                clickCount++;
                                if (clickCount == 7) {
                                    clickCount = 0;
                                    try {
                                        String content = "{}";
                                        // The JSON text returned by sign is flattened into
                                        // key=value pairs joined by &. The leading & is then cut
                                        // off, so two keys a and b give a=1&b=2.
                                        content = QfqInnerEventUtil.sign(content);
                                        JSONObject jsonObject = new JSONObject(content);
                                        Iterator<String> iterator = jsonObject.keys();
                                        String p = "";
                                        while (iterator.hasNext()) {
                                            String key = iterator.next();
                                            String value = jsonObject.optString(key);
                                            p = p + "&" + key + "=" + value;
                                        }
                                        if (!TextUtils.isEmpty(p)) p = p.substring(1);

                                        WebPageLauncher.open(NetflowUsercenterActivity.this
                                                , new MyWebConfig()
                                                        .setUrl(UrlConfig.getWebBaseUrl() + "home/zhangsan?" + p)
                                                        .setUsedSelfActivity());
                                    } catch (Exception e) {
                                    }
                                }
                            }
                            // Stored after the comparison, so the next tap measures its gap from
                            // this one.
                            lastClickTime = System.currentTimeMillis();

                            // 检查更新
                            QfqComponentManager.getQfqAllGroupApiManager().checkAppUpdate(NetflowUsercenterActivity.this, true);
                            break;
                    }
                });
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        };
        recyclerView.setAdapter(adapter);
    }

    // 版本号连续点击次数
    private long clickCount = 0;
    /**
     * Time of the last version tap in milliseconds, compared against the 800 ms window.
     */
    private long lastClickTime = 0;
}
