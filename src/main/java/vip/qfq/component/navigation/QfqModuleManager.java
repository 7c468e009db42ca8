/*
 * Singleton that builds the bottom-navigation module list from a template. init chooses the server
 * template when the SDK reports the app open, or else the creator's review raw resource, and falls
 * back to the creator's default resource. Each entry becomes a QfqModuleConfig, and a module is
 * made from it through three lookups: the injected creator, the reflective IQfqModuleFactory, then
 * built-in names. The module is initialized, dropped if invalid, and used to record the default
 * tab and any protruding tab. setQfqModuleCreator must run before init, or both raw-resource
 * configs and custom modules are unavailable.
 */
package vip.qfq.component.navigation;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.RawRes;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import vip.qfq.component.util.QfqPreferencesUtil;
import vip.qfq.component.util.QfqStringUtil;
import vip.qfq.sdk.ad.inner.QfqInnerEventUtil;
import vip.qfq.sdk.ad.inner.QfqSdkInnerApi;
import vip.qfq.sdk.ad.model.QfqTemplate;

/**
 * 模板管理类
 */
public class QfqModuleManager {

    private final static String TAG = QfqModuleManager.class.getSimpleName();

    /**
     * Position in moduleList of the template's default tab, or 0 when that entry was dropped or
     * opens an activity.
     */
    private int defaultIndex = 0;

    /**
     * 模块列表
     */
    private List<IQfqModule> moduleList = new ArrayList<>();

    /**
     * Set true in init once any kept module is protruding.
     */
    private boolean hasProtrudingModule;

    /**
     * The factory's static create method, found once by reflection and reused.
     */
    private Method createByFactory;

    /**
     * Optional; when it is null, useDefaultModule and useReviewModule return null and no custom
     * creation is tried.
     */
    private QfqModuleCreator creator;

    /**
     * Created eagerly when the class loads.
     */
    private static final QfqModuleManager INSTANCE = new QfqModuleManager();

    private QfqModuleManager() {
    }

    /**
     * 获取工厂单例
     */
    public static QfqModuleManager getInstance() {
        return INSTANCE;
    }

    /**
     * 获取配置列表
     */
    private QfqTemplate.BottomNavigationList getListFromId(Context context, @RawRes int raw) {
        // 0 means no resource, which a creator may return to opt out.
        if (raw == 0) {
            return null;
        }
        //资源id转输入流
        try (InputStream inputStream = context.getResources().openRawResource(raw)) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // Reads the resource byte by byte into a buffer; toString() then decodes it with the
            // platform default charset.
            int i = inputStream.read();
            while (i != -1) {
                byteArrayOutputStream.write(i);
                i = inputStream.read();
            }

            //输入流转json
            return QfqStringUtil.fromJson(byteArrayOutputStream.toString(), QfqTemplate.BottomNavigationList.class);
        } catch (Exception e) {
            // Any read or parse failure returns null, just like a missing resource, so init moves
            // on to the next source.
            return null;
        }
    }

    /**
     * 使用助手默认配置
     */
    private QfqTemplate.BottomNavigationList useDefaultModule(Context context) {
        if (creator != null) {
            return getListFromId(context, creator.getDefaultResId());
        }

        return null;
    }

    /**
     * 使用助手接口配置
     */
    private QfqTemplate.BottomNavigationList useModuleConfig(Context context) {
        QfqTemplate qfqTemplate = getTemplate(context);

        if (qfqTemplate == null || qfqTemplate.getBottomNavigationList() == null) {
            return null;
        }

        return qfqTemplate.getBottomNavigationList();
    }

    /**
     * 使用助手审核配置
     */
    private QfqTemplate.BottomNavigationList useReviewModule(Context context) {
        if (creator != null) {
            return getListFromId(context, creator.getReviewResId());
        }

        return null;
    }

    /**
     * 获取模板展示的默认位置
     */
    public int getDefaultIndex() {
        return defaultIndex;
    }

    /**
     * 获取模块列表
     */
    public List<IQfqModule> getModuleList() {
        return moduleList;
    }

    /**
     * 获取模板配置
     */
    public QfqTemplate getTemplate(Context context) {
        // The template is cached once it is non-null. The SDK's config is tried first, then the
        // JSON saved under "QFQ_TEMPLATE". A null result is not cached, so the next call tries
        // both again.
        if (template == null) {
            template = QfqSdkInnerApi.getApiManager().getQfqTemplateConfig();
        }
        if (template == null) {
            template = (QfqStringUtil.fromJson(QfqPreferencesUtil.getString(context, "QFQ_TEMPLATE"),
                    QfqTemplate.class));
        }
        return template;
    }

    private QfqTemplate template;

    /**
     * 模块列表是否包含凸出模块
     */
    public boolean hasProtrudingModule() {
        return hasProtrudingModule;
    }

    /**
     * 初始化模板缓存和展示位置
     */
    public void init(Context context) {
        // A new list each time, so a caller still holding the previous list keeps the old modules.
        moduleList = new ArrayList<>();
        defaultIndex = 0;

        QfqTemplate.BottomNavigationList template;
        boolean isAppOpen = QfqSdkInnerApi.getApiManager().isAppOpen();
        if (isAppOpen) {
            template = useModuleConfig(context);
            Log.d(TAG, "使用接口配置");
        } else {
            template = useReviewModule(context);
            Log.d(TAG, "使用审核配置");
        }

        if (template == null) {
            template = useDefaultModule(context);
            Log.d(TAG, "使用默认配置");
        } else {
            // On the review path this saves getTemplate's result, the server or cached whole
            // template, not the review list chosen above.
            if (!isAppOpen) {
                //保存模板配置
                QfqPreferencesUtil.putString(context, "QFQ_TEMPLATE", QfqStringUtil.toJson(getTemplate(context)));
            }
        }

        if (template != null) {
            Log.i(TAG, "当前使用的配置:" + QfqStringUtil.toJson(template));

            //解析模块配置
            List<Map<String, Object>> bottomNavigationList = template.getList();
            // An index into the raw entry list, not into moduleList.
            int selected = template.getDefaultIndex();

            if (bottomNavigationList != null && !bottomNavigationList.isEmpty()) {
                for (int i = 0; i < bottomNavigationList.size(); i++) {

                    Map<String, Object> moduleConfigMap = bottomNavigationList.get(i);

                    // A map-to-JSON-to-object round trip turns the untyped entry into a
                    // QfqModuleConfig; an entry that fails to convert is skipped.
                    String json = QfqStringUtil.toJson(moduleConfigMap);
                    QfqModuleConfig moduleConfig = QfqStringUtil.fromJson(json, QfqModuleConfig.class);
                    if (moduleConfig == null) {
                        continue;
                    }

                    IQfqModule module = createModule(moduleConfig);
                    if (module == null) {
                        continue;
                    }

                    //初始化Fragment
                    module.init(context, moduleConfig);

                    //有些Fragment是无效的
                    if (!module.isValid()) {
                        // Invalid modules were already initialized, so their tab icons were
                        // preloaded even though the tab is dropped.
                        continue;
                    }

                    //记录是否包含凸出模块
                    if (moduleConfig.isProtruding()) {
                        hasProtrudingModule = true;
                    }

                    //缓存模板展示位置
                    boolean isDefault = selected == i && moduleConfig.getAction() != IQfqModule.ACTION_OPEN_ACTIVITY;
                    if (isDefault) {
                        // The size before the add is the position this module will take. Example:
                        // entries 0 (invalid), 1 and 2 with default 2 give a defaultIndex of 1,
                        // because dropped entries shift positions.
                        defaultIndex = moduleList.size();
                    }

                    //非默认位置的模块预加载
                    if (moduleConfig.isSupportPreloading()) {
                        // The default tab is added outright, so it is ready to show; the other
                        // tabs are preloaded. Modules without preloading support are first
                        // attached when selected.
                        boolean preload = !isDefault;
                        module.attachFragment(context, preload);
                    }

                    moduleList.add(module);
                }
            }
        } else {
            Log.e(TAG, "无法匹配合适的模块");
        }

        //模块初始化成功统计
        if (!moduleList.isEmpty()) {
            // Reported only when at least one module was kept.
            QfqInnerEventUtil.eventStatistics("AppInit", "module_success");
        }
    }

    /**
     * 配置模块创建接口
     */
    public void setQfqModuleCreator(QfqModuleCreator creator) {
        this.creator = creator;
    }

    private IQfqModule createModule(QfqModuleConfig config) {
        if (config == null) {
            return null;
        }

        String name = config.getName();
        if (TextUtils.isEmpty(name)) {
            return null;
        }

        IQfqModule module = null;

        //先从子类中获取
        if (creator != null) {
            // The creator is asked first, so an app can override any name, built-ins included.
            module = creator.create(name);
        }

        //其次从子类工厂中获取
        if (module == null) {
            try {
                if (createByFactory == null) {
                    // Resolves to IQfqModuleFactory in this package; if the class or method is
                    // missing, the exception is swallowed and the lookup goes on with module still
                    // null.
                    Class<?> factory = Class.forName(IQfqModule.class.getCanonicalName() + "Factory");
                    createByFactory = factory.getDeclaredMethod("create", String.class);
                }
                // create is static, so the receiver is null.
                module = (IQfqModule) createByFactory.invoke(null, name);
            } catch (Exception ignored) {
            }
        }

        //最后使用父类模块
        if (module == null) {
            // Names that match no case leave module null, and init skips the entry.
            switch (name) {
                case IQfqModule.QFQ_MINE:
                    module = new QfqUserModule();
                    break;
                case IQfqModule.QFQ_KS_CONTENT:
                    // ksContentType为feed时使用feed布局，否则使用default布局
                    if(config.getExt() != null){
                        Object val = config.getExt().get("ksContentType");
                        if(val != null && IQfqModule.KS_CONTENT_TYPE_FEED.equals(val.toString())){
                            module = new QfqKsContentAllianceFeedModule();
                            break;
                        }
                    }
                    module = new QfqKsContentAllianceModule();
                    break;
                case IQfqModule.QFQ_WEB:
                    module = new QfqWebModule();
                    break;
            }
        }

        return module;
    }

    /**
     * 模块自定义创建器接口
     */
    public interface QfqModuleCreator {

        @RawRes
        int getDefaultResId();

        @RawRes
        int getReviewResId();

        /**
         * 自定义模块接口,为子类工厂提供灵活性
         */
        IQfqModule create(String name);
    }
}
