package vip.qufenqian.phonewifi1.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import vip.qfq.component.navigation.QfqModuleManager;
import vip.qfq.component.util.QfqPreferencesUtil;
import vip.qfq.sdk.ad.QfqAdSdk;
import vip.qfq.sdk.ad.QfqUserManager;
import vip.qufenqian.crayfish.application.BaseMyApplication;

/**
 * WeChat share (ShareWXUtil) and the SDK's mini-program bind (QfqManager at SDK init), both under the WeChat id of the
 * SDK's template, with WeChat installed: the requests handed to WeChat are kept by the shadow below.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.tencent.mm.opensdk.openapi", shadows = WeChatJobsTest.ShadowWXAPIFactory.class)
public class WeChatJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Implements(WXAPIFactory.class)
    public static class ShadowWXAPIFactory {
        static final List<String> appIds = new ArrayList<>();
        static final List<BaseReq> sent = new ArrayList<>();

        @Implementation
        protected static IWXAPI createWXAPI(Context context, String appId) {
            return new IWXAPI() {
                @Override
                public boolean isWXAppInstalled() {
                    return true;
                }

                @Override
                public boolean sendReq(BaseReq req) {
                    appIds.add(appId);
                    sent.add(req);
                    return true;
                }
            };
        }
    }

    @Before
    public void setUp() throws Exception {
        ShadowWXAPIFactory.appIds.clear();
        ShadowWXAPIFactory.sent.clear();
        BaseMyApplication.wxAppId = null;
        Field template = QfqModuleManager.class.getDeclaredField("template");
        template.setAccessible(true);
        template.set(QfqModuleManager.getInstance(), null);
        QfqPreferencesUtil.putString(app, "QFQ_TEMPLATE", "{\"weChatAppID\":\"wx_template\"}");
        // the Application's SDK init succeeds on the main thread
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void shareSendsAWebPageWithItsThumbnailOrTheTextToTheSceneUnderTheTemplatesWeChatId() throws Exception {
        File image = new File(app.getCacheDir(), "share.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        ShareWXUtil.newInstance().shareWeixin(app, SendMessageToWX.Req.WXSceneTimeline, "网络宝", "一键测速",
                "https://example.com/speed", image.toURI().toString());
        ShareWXUtil.newInstance().shareWeixin(app, SendMessageToWX.Req.WXSceneSession, "只发文字");
        for (int i = 0; i < 100 && ShadowWXAPIFactory.sent.size() < 2; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        // the text goes at once, the page once its thumbnail is made
        SendMessageToWX.Req text = (SendMessageToWX.Req) ShadowWXAPIFactory.sent.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneSession, text.scene);
        assertEquals("只发文字", ((WXTextObject) text.message.mediaObject).text);
        SendMessageToWX.Req page = (SendMessageToWX.Req) ShadowWXAPIFactory.sent.get(1);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, page.scene);
        assertEquals("https://example.com/speed", ((WXWebpageObject) page.message.mediaObject).webpageUrl);
        assertEquals("网络宝", page.message.title);
        assertEquals("一键测速", page.message.description);
        assertNotNull(page.message.thumbData);
        assertEquals("wx_template", ShadowWXAPIFactory.appIds.get(1));
    }

    @Test
    public void sdkInitLetsTheSdkOpenTheBindMiniProgramUnderTheTemplatesWeChatId() throws Exception {
        Field listener = QfqUserManager.class.getDeclaredField("wxBindListener");
        listener.setAccessible(true);
        ((QfqUserManager.WxBindListener) listener.get(QfqAdSdk.getUserManager())).onBindWx("gh_bind", "pages/bind?from=app");

        WXLaunchMiniProgram.Req req = (WXLaunchMiniProgram.Req) ShadowWXAPIFactory.sent.get(0);
        assertEquals("wx_template", ShadowWXAPIFactory.appIds.get(0));
        assertEquals("gh_bind", req.userName);
        assertEquals("pages/bind?from=app", req.path);
        assertEquals(0, req.miniprogramType);
        assertEquals(1, ShadowWXAPIFactory.sent.size());
    }
}
