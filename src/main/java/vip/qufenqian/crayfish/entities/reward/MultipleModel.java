package vip.qufenqian.crayfish.entities.reward;

import vip.qfq.component.storage.QfqExtModel;

/**
 * A multiplied reward: whether it was granted, the coins, and the user's new balance in ext.
 */
public class MultipleModel {
    public boolean result;
    public int coin;
    public int money;
    public QfqExtModel ext;
}
