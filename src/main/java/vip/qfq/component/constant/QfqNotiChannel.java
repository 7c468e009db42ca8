/*
 * Two shared string constants for channel names: "update" and "common".
 */
package vip.qfq.component.constant;

public class QfqNotiChannel {

    public static final String UPDATE = "update";

    public static final String COMMON = "common";

}
