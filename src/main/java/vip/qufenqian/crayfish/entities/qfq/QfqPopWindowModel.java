package vip.qufenqian.crayfish.entities.qfq;

import android.text.TextUtils;

/**
 * What the reward popup shows: title, coins, the feed ad under them, and the top button, which
 * offers the multiplied reward (topBtnMultiple) or says topBtnText.
 */
public class QfqPopWindowModel {
    public String title;
    public String adCode;
    public int rewardCount;
    public int topBtnMultiple;
    public String topBtnText;

    public QfqPopWindowModel setTitle(String title) {
        this.title = title;
        return this;
    }

    public QfqPopWindowModel setAdCode(String adCode) {
        this.adCode = adCode;
        return this;
    }

    public QfqPopWindowModel setRewardCount(int rewardCount) {
        this.rewardCount = rewardCount;
        return this;
    }

    public QfqPopWindowModel setTopBtnMultiple(int topBtnMultiple) {
        this.topBtnMultiple = topBtnMultiple;
        return this;
    }

    public QfqPopWindowModel setTopBtnText(String topBtnText) {
        this.topBtnText = topBtnText;
        return this;
    }

    /**
     * What the popup reports when its top button is tapped (the button's text), or null when it
     * has no top button.
     */
    public String getTopBtnData() {
        if (!TextUtils.isEmpty(topBtnText)) {
            return topBtnText;
        }
        return topBtnMultiple > 0 ? "看视频奖励翻" + topBtnMultiple + "倍" : null;
    }
}
