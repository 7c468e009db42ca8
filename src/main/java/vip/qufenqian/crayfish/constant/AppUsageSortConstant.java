/*
 * Names five usage periods, each with a fixed int code from 0 to 4. getSortEnum turns a code back
 * into its constant, and sortValueName gives the display label for a constant's code.
 */
package vip.qufenqian.crayfish.constant;

public enum  AppUsageSortConstant {
    TODAY(0), YESTERDAY(1), THIS_WEEK(2), MONTH(3), THIS_YEAR(4),
    ;

    private AppUsageSortConstant(int sort) {
        this.sort = sort;
    }
    int sort;

    /**
     * Any code outside 0–4, such as -1 or 7, reaches the default label, which shares the case 0
     * branch, so the result is TODAY and never null.
     */
    public static AppUsageSortConstant getSortEnum(int sort) {
        AppUsageSortConstant sortEnum;
        switch (sort) {
            default:
            case 0:
                sortEnum = TODAY;
                break;
            case 1:
                sortEnum = YESTERDAY;
                break;
            case 2:
                sortEnum = THIS_WEEK;
                break;
            case 3:
                sortEnum = MONTH;
                break;
            case 4:
                sortEnum = THIS_YEAR;
                break;
        }
        return sortEnum;
    }

    public int sortValue() {
        return sort;
    }

    /**
     * The label is picked from the stored code. Every constant holds a code from 0 to 4, so none
     * of them gets the empty initial name.
     */
    public String sortValueName() {
        String name = "";
        switch (this.sort) {
            case 0:
                name = "今日";
                break;
            case 1:
                name = "昨天";
                break;
            case 2:
                name = "本周";
                break;
            case 3:
                name = "本月";
                break;
            case  4:
                name = "今年";
                break;
        }
        return name;
    }
}
