package vip.qufenqian.crayfish.entities.redpacket;

import java.util.List;

/**
 * The red-packet tab: shake cooldown, banners, reward bubbles, activity strip and carve-up round.
 */
public class RedpacketIndexModel {
    public Shake shake;
    public WeekSigninModel weeksignin;
    public List<BannerModel> adbanner;
    public List<BannerModel> adfloat;
    public User user;
    public ActivityInfo activity;
    public List<ClockinModel> clockin;

    public static class Shake {
        /** Seconds until the next shake; negative when a shake is allowed now. */
        public long second;
    }

    public static class User {
        public boolean shipin;
        public boolean shiduan;
        public FindHongBaoModel findhongbao;
    }

    public static class ActivityInfo {
        public String t1;
        public String t2;
        public String t3;
    }
}
