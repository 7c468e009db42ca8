package vip.qufenqian.crayfish.entities.redpacket;

/**
 * The carve-up round: its coin pool, the user's status (2 or 3 = joined), the seconds until it
 * ends and the join time ("yyyy-MM-dd HH:mm:ss").
 */
public class ClockinModel {
    public long totalcoin;
    public int status;
    public long finishsecond;
    public String time;
}
