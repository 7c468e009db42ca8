/*
 * Stand-in for the company's ad/user SDK server template (vip.qfq.sdk.ad.model.QfqTemplate, not served): a Gson
 * bean. Its BottomNavigationList is also the shape of the raw JSON tab lists:
 * {"defaultIndex": 0, "list": [ {tab item}, ... ]}. weChatMiniProgramID: the SDK's bind mini program.
 */
package vip.qfq.sdk.ad.model;

import java.util.List;
import java.util.Map;

public class QfqTemplate {
    private BottomNavigationList bottomNavigationList;
    private String weChatAppID;
    private String weChatMiniProgramID;

    public BottomNavigationList getBottomNavigationList() {
        return bottomNavigationList;
    }

    public String getWeChatAppID() {
        return weChatAppID;
    }

    public String getWeChatMiniProgramID() {
        return weChatMiniProgramID;
    }

    public static class BottomNavigationList {
        private int defaultIndex;
        private List<Map<String, Object>> list;

        public int getDefaultIndex() {
            return defaultIndex;
        }

        public List<Map<String, Object>> getList() {
            return list;
        }
    }
}
