package vip.qufenqian.crayfish.entities.walk;

import java.util.List;

import vip.qufenqian.crayfish.entities.redpacket.WeekSigninModel;

/**
 * The walk tab: the server's day, today's steps and exchangeable coins, the timed award
 * countdowns and the mileage marks in ascending order.
 */
public class WalkIndexInfo {
    public String today;
    public Walk walk;
    public TimeAward timeaward;
    public WeekSigninModel weeksignin;
    public List<MileageModel> mileage;

    public static class Walk {
        public int count;
        public int changecoin;
    }

    public static class TimeAward {
        public long shiduantime1;
        public long videotime;
        public long shiduantime2;
    }
}
