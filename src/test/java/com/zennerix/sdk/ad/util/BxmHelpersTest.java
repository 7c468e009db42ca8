/*
 * Exercises three static helpers of the SDK: BxmLog's run log and its listener, StorageUtil's
 * choice of cache folder, and UrlParamUtil's query lookup. tearDown resets BxmLog's static flag
 * and listener so they don't carry into later tests.
 */
package com.zennerix.sdk.ad.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The Bxm SDK's run log that a host shows, its download folder and its reading of an ad link's query.
 */
@RunWith(RobolectricTestRunner.class)
public class BxmHelpersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        BxmLog.enabled = false;
        BxmLog.setLogListener(null);
    }

    @Test
    public void runLogIsKeptOnlyWhileLoggingIsOnAndEachChangeSendsTheWholeLog() {
        List<String> shown = new ArrayList<>();
        BxmLog.setLogListener(shown::add);
        // With logging off, the line is dropped and the listener is not called.
        BxmLog.appendRunLog("off");
        assertTrue(shown.isEmpty());

        BxmLog.enabled = true;
        BxmLog.appendRunLog("load");
        BxmLog.appendRunLog("show");
        // Index 1 is the second notice and holds both lines. Each line is a newline, the text, a
        // space, '+' and a two-digit h:m:s stamp, as in "\nload +12:03:45".
        assertTrue(shown.get(1).matches("\nload \\+\\d\\d:\\d\\d:\\d\\d\nshow \\+\\d\\d:\\d\\d:\\d\\d"));
        BxmLog.clearRunlog();
        // Clearing sends the now empty log as a third notice.
        assertEquals("", shown.get(2));
    }

    @Test
    public void downloadsGoToTheExternalCacheUnlessARemovableCardIsOut() {
        assertEquals(app.getExternalCacheDir().getAbsolutePath(), StorageUtil.getCacheDirectory(app));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        ShadowEnvironment.setExternalStorageRemovable(Environment.getExternalStorageDirectory(), true);
        // A removed, removable card makes it fall back to the internal cache folder.
        assertEquals(app.getCacheDir().getAbsolutePath(), StorageUtil.getCacheDirectory(app));
    }

    @Test
    public void queryParameterIsFoundByItsWholeNameWithItsWholeValue() {
        // xid doesn't count as id: the name must match whole.
        assertEquals("2", UrlParamUtil.getQueryParam("https://ad.example/p?xid=1&id=2", "id"));
        // The value is everything after the first '=', so a=b stays whole.
        assertEquals("a=b", UrlParamUtil.getQueryParam("https://ad.example/p?sign=a=b", "sign"));
    }
}
