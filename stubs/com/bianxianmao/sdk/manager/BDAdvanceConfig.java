/*
 * Stand-in for the Bxm ad SDK's configuration (com.bianxianmao.sdk.manager.BDAdvanceConfig, not served); b() is the
 * SDK's debug-log switch read by BxmLog: off.
 */
package com.bianxianmao.sdk.manager;

public class BDAdvanceConfig {
    private static final BDAdvanceConfig INSTANCE = new BDAdvanceConfig();

    public static BDAdvanceConfig getInstance() {
        return INSTANCE;
    }

    public boolean b() {
        return false;
    }
}
