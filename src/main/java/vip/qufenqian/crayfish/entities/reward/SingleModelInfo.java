package vip.qufenqian.crayfish.entities.reward;

/**
 * Sign-in reward: today's coins and whether another reward waits tomorrow.
 */
public class SingleModelInfo {
    public boolean tomorrow;
    public int coin;
}
