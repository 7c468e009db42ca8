/*
 * Public-field holder for an app's package, name and reinstall apk path.
 */
package vip.qfq.sdk.ad.inner.entities;

public class QfqReinstallInfo {
    /**
     * 应用的包名
     */
    public String pkName;
    /**
     * 用于二次安装的apk的路径
     */
    public String path;
    /**
     * 应用名称
     */
    public String appName;
}
