package vip.qufenqian.crayfish.constant;

/**
 * Tab identifiers. name() is sent as the "currCheckId" extra, so renaming a constant changes that
 * string.
 */
public enum BottomTabEnum {
    native_red_packet, // 抢红包

    native_netflow_accelerate, // 网络加速
    native_netflow_mananger, // 流量管理
    native_netflow_usercenter, // 个人中心
    native_netflow_setting, // 设置


    native_wifi_free, //免费wifi

    qfq_web_netflow, // 流量赚钱
    qfq_web_walk, // 步数赚钱
    qfq_web_job, // 再就业
    qfq_web_idiom, // 答题抢红包
    qfq_web_scrapcard, //刮刮卡/刮刮乐
    qfq_web_lucky_turntable, // 幸运大转盘
    qfq_web_lucky_packet, //  红包雨
    qfq_web_draw_packet, // 红包抽抽乐
    qfq_web_withdraw ,//提现中心
}
