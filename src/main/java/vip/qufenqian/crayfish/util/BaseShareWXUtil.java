package vip.qufenqian.crayfish.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Shares to WeChat under the subclass's app id, to a scene of SendMessageToWX.Req (chat, Moments, favourites): with a
 * link, a web page (title, content as its description, the image at imgUrl as its thumbnail, fetched in the
 * background; without one if that fails); without a link, the content as text.
 */
public abstract class BaseShareWXUtil {
    private static final int THUMB_SIZE = 150;

    public abstract String getWxAppId();

    public void shareWeixin(Context context, int wxSceneType, String title, String content, String linkUrl, String imgUrl) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, getWxAppId());
        if (!api.isWXAppInstalled()) {
            ToastUtil.show(context, "您还没有安装微信");
            return;
        }
        WXMediaMessage message;
        if (TextUtils.isEmpty(linkUrl)) {
            message = new WXMediaMessage(new WXTextObject(content));
        } else {
            message = new WXMediaMessage(new WXWebpageObject(linkUrl));
            message.title = title;
        }
        message.description = content;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "share" + System.currentTimeMillis();
        req.message = message;
        req.scene = wxSceneType;
        if (TextUtils.isEmpty(linkUrl) || TextUtils.isEmpty(imgUrl)) {
            api.sendReq(req);
            return;
        }
        AsyncTaskRunner.execute(null, () -> thumbData(imgUrl), thumb -> {
            message.thumbData = thumb;
            api.sendReq(req);
        });
    }

    private static byte[] thumbData(String imgUrl) {
        try (InputStream in = new URL(imgUrl).openStream()) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) return null;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true).compress(Bitmap.CompressFormat.JPEG, 85, out);
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }
}
