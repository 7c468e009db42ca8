/*
 * Checks that WeChat share and mini-program bind requests go out under the WeChat id served by a
 * local app server. The shadow replaces createWXAPI, so each API instance reports WeChat as
 * installed and records every sent request with the id it was created with. setUp clears those
 * records and the static app id, starts AppServer, points UrlConfig at it, and reaches the main
 * screen. tearDown destroys the screens and stops the server.
 */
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

import org.junit.After;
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
import java.util.ArrayList;
import java.util.List;

import config.UrlConfig;
import vip.qfq.component.manager.QfqComponentManager;
import vip.qfq.sdk.ad.QfqUserManager;
import vip.qfq.sdk.ad.model.QfqUserInfo;
import vip.qufenqian.crayfish.AppDriver;
import vip.qufenqian.crayfish.application.BaseMyApplication;
import vip.qufenqian.server.AppServer;

/**
 * WeChat share (ShareWXUtil) and the SDK's mini-program bind (set up by QfqManager at SDK init), both under the WeChat
 * id of the SDK's template from the app's server, with WeChat installed: the requests handed to WeChat are kept by
 * the shadow below.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.tencent.mm.opensdk.openapi", shadows = WeChatJobsTest.ShadowWXAPIFactory.class)
public class WeChatJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppDriver driver = new AppDriver();

    @Implements(WXAPIFactory.class)
    public static class ShadowWXAPIFactory {
        /**
         * Robolectric, not the test, creates the shadow, so results are read back through static
         * lists. The two lists share indexes: entry i in each belongs to the same request.
         */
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
        // The static app id is cleared so this test's id has to come from the server.
        BaseMyApplication.wxAppId = null;
        // start(0) returns the port the server actually uses, and that port goes into the base
        // URL.
        UrlConfig.setBaseUrl("http://127.0.0.1:" + AppServer.start(0) + "/");
        driver.reachMainScreen();
    }

    @After
    public void tearDown() {
        driver.destroyAll();
        AppServer.stop();
    }

    @Test
    public void shareSendsAWebPageWithItsThumbnailOrTheTextToTheSceneUnderTheTemplatesWeChatId() throws Exception {
        File image = new File(app.getCacheDir(), "share.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A 300 by 300 PNG is written to the cache so the page share has an image, passed as a
            // file URI, to build its thumbnail from.
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        ShareWXUtil.newInstance().shareWeixin(app, SendMessageToWX.Req.WXSceneTimeline, "网络宝", "一键测速",
                "https://example.com/speed", image.toURI().toString());
        ShareWXUtil.newInstance().shareWeixin(app, SendMessageToWX.Req.WXSceneSession, "只发文字");
        // The page request is sent later than the text, so the test polls up to 100 times at 20
        // ms, idling the main looper each round, until two requests exist.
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
        // Index 1 is the page request, so this checks the id that request was sent under.
        assertEquals("wx_networkbao_app", ShadowWXAPIFactory.appIds.get(1));
    }

    @Test
    public void bindingAMemberOpensTheSdksMiniProgramUnderTheTemplatesWeChatId() throws Exception {
        // A one-element array lets the anonymous listener write the user id back to the test.
        String[] userId = {null};
        QfqComponentManager.getQfqAllGroupApiManager().bindMember(new QfqUserManager.UserListener() {
            @Override
            public void loginFailed(String errorMsg) {
            }

            @Override
            public void loginSucceed(QfqUserInfo qfqUserInfo) {
                userId[0] = qfqUserInfo.userId;
            }
        }, "m1001");
        // Settling lets the bind's round trip to the server and its callbacks finish before the
        // assertions.
        driver.settle();

        assertNotNull(userId[0]);
        WXLaunchMiniProgram.Req req = (WXLaunchMiniProgram.Req) ShadowWXAPIFactory.sent.get(0);
        assertEquals("wx_networkbao_app", ShadowWXAPIFactory.appIds.get(0));
        assertEquals("gh_networkbao_bind", req.userName);
        assertEquals("pages/bind/index?member=m1001", req.path);
        assertEquals(0, req.miniprogramType);
        // The bind sends exactly one request to WeChat.
        assertEquals(1, ShadowWXAPIFactory.sent.size());
    }
}
