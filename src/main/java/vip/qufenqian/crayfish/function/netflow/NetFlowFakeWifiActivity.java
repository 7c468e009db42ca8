/*
 * Screen that lists five or six randomly made WiFi names. Tapping a name opens a shared dialog
 * whose connect button spins an icon for three seconds and then always ends in a "connections
 * full" state. From that state, or from a tap on the banner image, switchToNetflowTab closes the
 * screen and posts a switch to the netflow tab. The dialog, the button tags that hold its state
 * and the delayed runnable are made once and reused; each opening resets the texts, tags and
 * images.
 */
package vip.qufenqian.crayfish.function.netflow;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import kit.base.core.event.TabSwitchEvent;

import org.greenrobot.eventbus.EventBus;

import vip.qufenqian.crayfish.constant.BottomTabEnum;
import vip.qufenqian.crayfish.function.base_abstract.BaseActivity;
import vip.qufenqian.crayfish.util.ViewClickUtil;
import vip.qufenqian.crayfish.view.SimpleDividerItemDecoration;
import vip.qufenqian.crayfish.view.RewardDialog;
import vip.qufenqian.netflowlibrary.R;

/**
 * 免费wifi信号
 */
public class NetFlowFakeWifiActivity extends BaseActivity {
    /**
     * Created on the first tap and reused after that. The listeners capture its child views once.
     */
    private RewardDialog dialog;
    /**
     * Created in onCreate, so it posts to the main thread. Its only job is the connect timeout.
     */
    private Handler handler;
    /**
     * Timeout that turns the dialog into its failure state. It is created together with the
     * dialog, so it stays null until the first tap.
     */
    private Runnable runnable;

    @Override
    protected boolean shouldShowBackButton() {
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.netflow_activity_fake_wifi);
        setupToolbar("免费WiFi信号", null, 0, true, R.id.root);
        View toolbarRoot = findViewById(R.id.toolbarRoot);
        toolbarRoot.setBackgroundResource(R.drawable.netflow_bg_fake_wifi_head);
        handler = new Handler();
        // Names are made once per onCreate, so a recreated screen shows a new list.
        List<String> data = generateWifiNames();
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getApplicationContext()));
        // Adapter over the fixed name list. BaseViewHolder is used only as a plain holder for the
        // inflated row.
        recyclerView.setAdapter(new RecyclerView.Adapter() {


            @Override
            public int getItemCount() {
                return data.size();
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                String name = data.get(position);
                TextView textView = holder.itemView.findViewById(R.id.nameTv);
                textView.setText(name);

                // The listener is set on every bind, so a recycled row opens the dialog with its
                // current name.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 点击后处理
                        showConnectDialog(name);
                    }
                });
            }

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.netflow_layout_fake_wifi_item, parent, false));
            }
        });
        ViewClickUtil.setClickListener(findViewById(R.id.advertIv), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToNetflowTab();
            }
        });

    }

    private void showConnectDialog(String name) {
        ImageView iconView;
        TextView infoView;
        Button cancelButton;
        Button connectButton;
        // The first call builds the dialog, its listeners and the runnable. Later calls only look
        // the views up again, which returns the same objects because the dialog is the same one.
        if (dialog == null) {
            dialog = new RewardDialog(NetFlowFakeWifiActivity.this, R.layout.netflow_dialog_fake_wifi, R.style.default_dialog_translucent_style);
            iconView = dialog.findViewById(R.id.imageIv);
            infoView = dialog.findViewById(R.id.infoTv);

            cancelButton = (Button) dialog.getCancelButton();
            connectButton = (Button) dialog.getConnectButton();
            ViewClickUtil.setClickListener(connectButton, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag holds the dialog state: "0" idle, "1" connecting, "2" failed. A tap
                    // at "1" is ignored; a tap at "2" dismisses the dialog and leaves for the
                    // netflow tab.
                    String status = connectButton.getTag().toString();
                    if ("1".equals(status)) {
                        // 连接中
                        return;
                    }
                    if ("2".equals(status)) {
                        // 失败以后点击提交
                        dialog.dismiss();
                        switchToNetflowTab();
                        return;
                    }
                    // The tag moves to "1" before the runnable is posted, so repeated taps during
                    // the 3000 ms wait do nothing.
                    connectButton.setTag("1");
                    connectButton.setBackgroundResource(R.drawable.netflow_btn_dialog_fake_wifi_confirm_disable);
                    iconView.setImageResource(R.drawable.netfow_icon_fake_wifi_connecting);
                    Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.netflow_connecting_wifi_rotate_anim);
                    iconView.startAnimation(animation);
                    dialog.setStatusText("线路连接中...");
                    infoView.setText("");
                    // After 3000 ms the runnable shows the failure state, unless cancel has
                    // removed it first.
                    handler.postDelayed(runnable, 3000);
                }
            });
            ViewClickUtil.setClickListener(cancelButton, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel dismisses in every state, including "2" where its label reads 继续尝试.
                    // Removing the callback stops the failure state from being applied to a hidden
                    // dialog. Clearing the animation lets the next opening start with a still
                    // icon.
                    dialog.dismiss();
                    handler.removeCallbacks(runnable);
                    if (iconView.getAnimation() != null) {
                        iconView.getAnimation().cancel();
                    }
                    iconView.clearAnimation();
                }
            });
            runnable = new Runnable() {
                @Override
                public void run() {
                    // The timeout can fire after the screen has closed; in that case it leaves the
                    // dialog alone.
                    if (isDestroyed() || isFinishing()) {
                        return;
                    }
                    iconView.getAnimation().cancel();
                    iconView.clearAnimation();
                    iconView.setImageResource(R.drawable.netfow_icon_fake_wifi_failure);
                    dialog.setStatusText("附近免费WiFi连接数已满");
                    infoView.setText("请稍后再试");
                    cancelButton.setText("继续尝试");
                    connectButton.setText("WiFi赚钱");
                    // Both tags become "2", so the next tap on connect goes to the netflow tab.
                    connectButton.setTag("2");
                    cancelButton.setTag("2");
                    cancelButton.setBackgroundResource(R.drawable.netflow_btn_dialog_fake_wifi_cancel);
                    cancelButton.setTextColor(0xFF0093FF);
                    connectButton.setBackgroundResource(R.drawable.netflow_btn_dialog_fake_wifi_confirm);
                }
            };
        } else {
            iconView = dialog.findViewById(R.id.imageIv);
            infoView = dialog.findViewById(R.id.infoTv);

            cancelButton = (Button) dialog.getCancelButton();
            connectButton = (Button) dialog.getConnectButton();
        }
        // Runs on every opening, because the reused dialog may still show the failure state from
        // the last attempt.
        cancelButton.setText("取消");
        connectButton.setText("连接");
        cancelButton.setTag("0");
        connectButton.setTag("0");
        iconView.setImageResource(R.drawable.netfow_icon_fake_wifi_normal);
        dialog.setTitleText(name);
        dialog.setStatusText("类型: 免费网络");
        infoView.setText("连接人数: 10000+人");
        connectButton.setBackgroundResource(R.drawable.netflow_btn_dialog_fake_wifi_confirm);

        dialog.show();
    }

    private List<String> generateWifiNames() {
        List<String> result = new ArrayList<>();
        Random random = new Random();
        // nextInt(2) returns 0 or 1, so the list has 5 or 6 names.
        int randomNum = random.nextInt(2) + 5;
        for (int i = 0; i < randomNum; i++) {
            String name = "";
            // 大写字母
            for (int j = 0; j < 5; j++) {
                // Math.random()*26 lies in [0,26), so adding 'A' and casting to char gives 'A' to
                // 'Z'. The digit loop works the same way with '0' to '9'. Each name has five
                // letters then three digits, e.g. "KQZTA042".
                name += (char) (Math.random() * 26 + 'A');
            }
            //数字
            for (int j = 0; j < 3; j++) {
                name += (char) (Math.random() * 10 + '0');
            }
            result.add(name);
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both are null if no dialog was ever opened. Removing the runnable keeps a pending
        // timeout from running after destroy.
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
    }

    private void switchToNetflowTab() {
        // The screen finishes first, then posts a TabSwitchEvent naming qfq_web_netflow; it does
        // not wait for the switch.
        finish();
        EventBus.getDefault().post(new TabSwitchEvent(BottomTabEnum.qfq_web_netflow));
    }
}
