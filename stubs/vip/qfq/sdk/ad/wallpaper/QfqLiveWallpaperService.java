/*
 * Stand-in for the company's ad/user SDK live wallpaper service (not served): a WallpaperService whose engine
 * fills the screen with one plain colour. Declared in the manifest with BIND_WALLPAPER, the wallpaper intent filter
 * and res/xml/qfq_live_wallpaper.xml, so QfqLiveWallpaperManager offers it and, once set, reports it running.
 */
package vip.qfq.sdk.ad.wallpaper;

import android.graphics.Canvas;
import android.graphics.Color;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

public class QfqLiveWallpaperService extends WallpaperService {
    @Override
    public Engine onCreateEngine() {
        return new Engine() {
            @Override
            public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                super.onSurfaceChanged(holder, format, width, height);
                Canvas canvas = holder.lockCanvas();
                if (canvas != null) {
                    canvas.drawColor(Color.parseColor("#FF3F51B5"));
                    holder.unlockCanvasAndPost(canvas);
                }
            }
        };
    }
}
