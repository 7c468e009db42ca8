package vip.qufenqian.crayfish.entities.redpacket;

import vip.qfq.component.storage.QfqExtModel;

/**
 * A shake or find red packet: whether it was granted, the coins, the multiple offered with its
 * code, the cooldown, the find count and the user's new balance in ext.
 */
public class RedpacketMultipleModel {
    public boolean result;
    public long second;
    public QfqExtModel ext;
    public int money;
    public int multiple;
    public int coin;
    public String code;
    public FindHongBaoModel findhongbao;
}
