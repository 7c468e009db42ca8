package vip.qufenqian.crayfish.entities.qfq;

/**
 * The charge welcome reward popup: title, ad code, coins, and the button that multiplies them.
 */
public class QfqAdDialogModel {
    public String title;
    public String adCode;
    public int coin;
    public MultipleBtn multipleBtn;

    public static class MultipleBtn {
        public int multiple;
        public String code;
        public IntentModel intent;
    }

    public static class IntentModel {
        public String code;
    }
}
