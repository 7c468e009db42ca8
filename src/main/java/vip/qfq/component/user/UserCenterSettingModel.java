package vip.qfq.component.user;

import androidx.annotation.DrawableRes;

/**
 * One row of a user-centre or settings list: its title, the code its click is handled by, its icon, and the
 * text shown at its end (an arrow shows instead when it is empty).
 */
public class UserCenterSettingModel {
    public String name;
    public String code;
    @DrawableRes
    public int resId;
    public String more;

    public UserCenterSettingModel(String name, String code, @DrawableRes int resId, String more) {
        this.name = name;
        this.code = code;
        this.resId = resId;
        this.more = more;
    }
}
