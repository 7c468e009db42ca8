package vip.qfq.component.storage;

/**
 * The user's balance that the server sends with a reward ("ext"): coins, and their value in yuan.
 */
public class QfqExtModel {
    public int coin;
    public String cash;

    public int getCoin() {
        return coin;
    }

    public String getCash() {
        return cash;
    }
}
