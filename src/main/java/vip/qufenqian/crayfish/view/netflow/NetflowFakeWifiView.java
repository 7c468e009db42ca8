/*
 * Builds a vertical list of made-up free Wi-Fi entries. setData clears the view, adds one title
 * row with its second label hidden, then adds count rows. Each row is named with five random
 * capital letters followed by three random digits. Every row opens NetFlowFakeWifiActivity when
 * tapped, whatever its name.
 */
package vip.qufenqian.crayfish.view.netflow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Random;

import vip.qufenqian.crayfish.function.netflow.NetFlowFakeWifiActivity;
import vip.qufenqian.crayfish.util.ActivityJumpUtils;
import vip.qufenqian.crayfish.util.ViewClickUtil;
import vip.qufenqian.netflowlibrary.R;

/**
 * The "free Wi-Fi" block of the Wi-Fi tab: a title row and count free networks named like those of
 * NetFlowFakeWifiActivity (5 capital letters, 3 digits); a tap on one opens that screen.
 */
public class NetflowFakeWifiView extends LinearLayout {

    public NetflowFakeWifiView(Context context) {
        // Chains to the two-argument constructor, so views built in code and views built from XML
        // both get the vertical orientation.
        this(context, null);
    }

    public NetflowFakeWifiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setData(String title, int count) {
        // Dropping the old children first makes each call replace the list; without it, a second
        // title and more rows would be appended.
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View titleView = inflater.inflate(R.layout.wifi_layout_free_wifi_item_title, this, false);
        ((TextView) titleView.findViewById(R.id.titleTv)).setText(title);
        titleView.findViewById(R.id.moreTv).setVisibility(GONE);
        addView(titleView);
        Random random = new Random();
        // A count of zero or below leaves only the title row.
        for (int i = 0; i < count; i++) {
            StringBuilder name = new StringBuilder();
            // Each letter is 'A' plus 0–25, so nextInt values 2, 10 and 25 give C, K and Z. With
            // the digits added, a name looks like "CKZQA407".
            for (int j = 0; j < 5; j++) name.append((char) ('A' + random.nextInt(26)));
            for (int j = 0; j < 3; j++) name.append((char) ('0' + random.nextInt(10)));
            View row = inflater.inflate(R.layout.netflow_layout_fake_wifi_item, this, false);
            ((TextView) row.findViewById(R.id.nameTv)).setText(name);
            ViewClickUtil.setClickListener(row, v -> ActivityJumpUtils.jump(getContext(), NetFlowFakeWifiActivity.class));
            addView(row);
        }
    }
}
