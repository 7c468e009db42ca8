/*
 * Serializable bean for one update-check result: the mandatory flag, version, release notes and
 * apk download path, all filled from JSON by QfqAppUpdateInfo.
 */
package vip.qfq.sdk.ad.inner.entities;

import java.io.Serializable;

public class QfqUpdateInfoModel implements Serializable {
    // 是否必须更新
    private int must;
    // 版本号
    private String version;
    // 版本更新信息
    private String content;
    // apk下载路径
    private String apk;

    public String getApk() {
        return apk;
    }

    public String getContent() {
        return content;
    }

    public int getMust() {
        return must;
    }

    public String getVersion() {
        return version;
    }

    public void setApk(String apk) {
        this.apk = apk;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * This stores the raw integer from the JSON; optInt gives 0 when the key is missing.
     */
    public void setMust(int must) {
        this.must = must;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
