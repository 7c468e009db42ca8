package vip.qufenqian.crayfish.entities.redpacket;

/**
 * Find-the-red-packet: today's count and whether the daily limit is reached.
 */
public class FindHongBaoModel {
    public boolean isstop;
    public int findhongbaocount;
}
