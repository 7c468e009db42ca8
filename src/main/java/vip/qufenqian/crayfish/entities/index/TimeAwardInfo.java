package vip.qufenqian.crayfish.entities.index;

/**
 * A timed (or walk) award: whether it was granted, the coins, the multiple offered with its code,
 * and the seconds until the next one (negative: none left today).
 */
public class TimeAwardInfo {
    public boolean result;
    public int coin;
    public int multiple;
    public String code;
    public long second;
}
