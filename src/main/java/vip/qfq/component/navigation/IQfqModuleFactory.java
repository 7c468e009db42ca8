/*
 * Maps a template module name to a new module from the app's function modules; unknown names,
 * including null, return null. QfqModuleManager loads this class by reflection under the name
 * IQfqModule's canonical name plus "Factory" and calls its static create(String). The class name,
 * its package and that signature must therefore stay as they are.
 */
package vip.qfq.component.navigation;

import vip.qufenqian.crayfish.function.modules.FreeWifiModule;
import vip.qufenqian.crayfish.function.modules.WebModule;
import vip.qufenqian.crayfish.function.modules.NetflowAccelerateModule;
import vip.qufenqian.crayfish.function.modules.NetflowAppUsageModule;
import vip.qufenqian.crayfish.function.modules.NetflowSettingModule;
import vip.qufenqian.crayfish.function.modules.NetflowUserCenterModule;
import vip.qufenqian.crayfish.function.modules.RedpacketNativeModule;
import vip.qufenqian.crayfish.function.modules.WalkNativeModule;

public class IQfqModuleFactory {

    /**
     *  自定义模块工厂方法
     */
    public static IQfqModule create(String name) {
        if ("native_wifi_free".equals(name)) {
            return new FreeWifiModule();
        } else if ("QFQ_WEB".equals(name)) {
            // This matches IQfqModule.QFQ_WEB, so this WebModule wins over the manager's built-in
            // QfqWebModule for that name.
            return new WebModule();
        } else if ("native_netflow_accelerate".equals(name)) {
            return new NetflowAccelerateModule();
        } else if ("native_netflow_mananger".equals(name)) {
            return new NetflowAppUsageModule();
        } else if ("native_netflow_setting".equals(name)) {
            return new NetflowSettingModule();
        } else if ("native_netflow_usercenter".equals(name)) {
            return new NetflowUserCenterModule();
        } else if ("native_red_packet".equals(name)) {
            return new RedpacketNativeModule();
        } else if ("native_walk".equals(name)) {
            return new WalkNativeModule();
        }
        // A null result makes the manager fall back to its built-in name switch.
        return null;
    }
}
