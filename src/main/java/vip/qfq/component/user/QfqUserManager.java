package vip.qfq.component.user;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import config.UrlConfig;
import vip.qfq.component.storage.QfqExtModel;
import vip.qfq.sdk.ad.QfqAdSdk;
import vip.qfq.sdk.ad.inner.QfqInnerApiManager;
import vip.qufenqian.crayfish.util.AdDialogUtil;

/**
 * The user as the component's screens see it: the balance that the server's replies carry (kept by
 * AdDialogUtil.handleExt), and the rows that the app adds to the user centre.
 */
public class QfqUserManager {

    public static class QfqUserModel {
        public QfqExtModel ext;

        QfqUserModel(QfqExtModel ext) {
            this.ext = ext;
        }
    }

    private static final QfqUserManager INSTANCE = new QfqUserManager();

    private final MediatorLiveData<QfqUserModel> user = new MediatorLiveData<>();
    // row code -> the row added, and the code of the row it follows
    private final Map<String, UserCenterSettingModel> appendedItems = new LinkedHashMap<>();
    private final Map<String, String> appendedAfter = new LinkedHashMap<>();

    private QfqUserManager() {
        user.addSource(AdDialogUtil.getUserExt(), ext -> user.setValue(new QfqUserModel(ext)));
    }

    public static QfqUserManager getInstance() {
        return INSTANCE;
    }

    public void observeQfqUserExt(LifecycleOwner owner, Observer<QfqUserModel> observer) {
        user.observe(owner, observer);
    }

    /**
     * Asks the app's server for the user's balance: the reply's ext reaches the observers as a reward
     * reply's does (a failed request leaves the balance shown, and so does a reward reply's balance that
     * arrived meanwhile, which may be newer).
     */
    public void refreshMoney() {
        final QfqExtModel shown = AdDialogUtil.getUserExt().getValue();
        QfqAdSdk.qfqInnerApiManager().getQfqDataWithPath(UrlConfig.getApiBaseUrl(), "User/Money", null, new QfqInnerApiManager.QfqRespListener() {
            @Override
            public void onErrorResponse(String message) {
            }

            @Override
            public void onResponse(JSONObject response) {
                if (response.optInt("status", -1) == 0 && AdDialogUtil.getUserExt().getValue() == shown) {
                    AdDialogUtil.handleExt(new Gson().fromJson(response.optString("ext"), QfqExtModel.class));
                }
            }
        });
    }

    /**
     * Adds a row to the user centre right after the row of code afterCode (at the end when there is none);
     * a row added again under the same code replaces the earlier one.
     */
    public void appendAfterItem(String afterCode, UserCenterSettingModel item) {
        appendedItems.put(item.code, item);
        appendedAfter.put(item.code, afterCode);
    }

    /**
     * The given rows with the appended ones in their places.
     */
    ArrayList<UserCenterSettingModel> withAppendedItems(List<UserCenterSettingModel> items) {
        ArrayList<UserCenterSettingModel> list = new ArrayList<>(items);
        for (UserCenterSettingModel item : appendedItems.values()) {
            int pos = list.size();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).code.equals(appendedAfter.get(item.code))) {
                    pos = i + 1;
                    break;
                }
            }
            list.add(pos, item);
        }
        return list;
    }
}
