/*
 * Runs the app from a command line. main turns its arguments into the answers property, runs the
 * single Host.start test method through JUnitCore, prints each failure's trace and exits with 0 or
 * 1. Host.start splits the answers into a queue and starts AppServer, passing 0 and using the port
 * it returns. It points UrlConfig at that port and launches through AppDriver. It then walks the
 * screens in run() and taps the tabs in tabs(). The answer queue is consumed from the front by
 * ask(). The finally block destroys the driver's activities and stops the server even when a step
 * throws.
 */
package vip.qufenqian.crayfish;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import androidx.startup.InitializationProvider;
import config.UrlConfig;
import vip.qfq.component.splash.QfqPrivacyActivity;
import vip.qfq.component.splash.QfqSplashActivity;
import vip.qufenqian.crayfish.function.MainActivity;
import vip.qufenqian.crayfish.view.guide.InnerGuideView;
import vip.qufenqian.networkbao.R;
import vip.qufenqian.server.AppServer;

/**
 * The app's start outside the tests: the app server on a free port, then the launcher under Robolectric through
 * the splash, privacy consent and permissions to the main screen, printing each screen. The user's answers come
 * in order from -Danswers=... (or the arguments): accept/refuse for the privacy prompts, grant/deny for permission
 * requests. Without an answer the run stops at the prompt. On the main screen each tab is tapped in turn.
 * -Dscreen.png=FILE.png also writes each screen as FILE-N.png.
 */
public class StartApp {
    public static void main(String[] args) {
        // Arguments take the place of any -Danswers value: they are joined with commas, and
        // start() later splits them again on commas or whitespace.
        if (args.length > 0) {
            System.setProperty("answers", String.join(",", args));
        }
        // Request.method runs this one method under Host's own runner, so RobolectricTestRunner
        // and the Config and GraphicsMode annotations apply as in an ordinary test run.
        Result result = new JUnitCore().run(Request.method(Host.class, "start"));
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        // The exit status reflects the JUnit result: 0 only when the run had no failures.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Host is run by JUnit, not created directly. The qualifiers fix a 360x640 dp screen, and
     * native graphics mode renders real pixels for the optional screenshots.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp")
    public static class Host {
        /**
         * Answers not yet used, lowercased, taken from the front one at a time by ask().
         */
        private final List<String> answers = new ArrayList<>();
        private AppDriver driver;
        /**
         * Screenshot counter, pre-incremented, so the first file is numbered 1.
         */
        private int shots;

        @Test
        public void start() throws Exception {
            // The split is on runs of commas or whitespace. An absent property gives one empty
            // string, and a leading separator gives an empty first item; both are skipped. For
            // example " Accept, deny" gives [accept, deny].
            for (String a : System.getProperty("answers", "").split("[,\\s]+")) {
                if (!a.isEmpty()) answers.add(a.toLowerCase());
            }
            int port = AppServer.start(0);
            try {
                UrlConfig.setBaseUrl("http://127.0.0.1:" + port + "/");
                System.out.println("应用服务器: http://127.0.0.1:" + port + "/");
                // The androidx startup provider is registered under the app's authority before the
                // launch, so the initializers it runs are done before the first activity starts.
                Robolectric.setupContentProvider(InitializationProvider.class, "vip.qufenqian.networkbao.androidx-startup");
                driver = new AppDriver();
                driver.launch();
                // Tabs are tapped only when run() ended on the main screen. A stop at an
                // unanswered prompt, an empty activity stack or the step limit skips them.
                if (run()) {
                    tabs();
                }
            } finally {
                // driver stays null if UrlConfig or the provider setup throws before it is
                // assigned, hence the check.
                if (driver != null) driver.destroyAll();
                AppServer.stop();
            }
        }

        /**
         * Through the prompts and the splash; true once the main screen is shown with nothing left to answer.
         */
        private boolean run() throws Exception {
            // The last screen text printed, so a screen that stays the same over many steps is
            // printed once.
            String last = null;
            // The 200-step cap makes a screen cycle that never reaches the main screen end as
            // false instead of looping.
            for (int step = 0; step < 200; step++) {
                driver.settle();
                String shown = driver.screen();
                if (!shown.equals(last)) {
                    print(null, shown);
                    last = shown;
                }
                Activity top = driver.top();
                // An empty stack ends the walk, for example after a refusal closes the app.
                if (top == null) {
                    return false;
                }
                // A pending permission request is handled before dialogs and activities, so its
                // answer is the next one taken from the queue.
                ShadowActivity.PermissionsRequest request = driver.pendingPermission();
                if (request != null) {
                    String answer = ask("系统权限请求 " + Arrays.toString(request.requestedPermissions), "grant|deny");
                    if (answer == null) return false;
                    driver.answerPermissions(isYes(answer));
                    continue;
                }
                // Only the newest dialog is checked. A tv_positive view inside it marks it as a
                // prompt to answer.
                Dialog dialog = driver.dialogs().isEmpty() ? null : driver.dialogs().get(driver.dialogs().size() - 1);
                View positive = dialog == null ? null : dialog.findViewById(R.id.tv_positive);
                if (top instanceof QfqPrivacyActivity || positive != null) {
                    // Buttons are looked up in the dialog's window when the dialog has them, and
                    // in the privacy activity's window otherwise.
                    View root = positive != null ? dialog.getWindow().getDecorView() : top.getWindow().getDecorView();
                    String answer = ask(positive != null ? "权限提示" : "隐私政策", "accept|refuse");
                    if (answer == null) return false;
                    // Any answer outside isYes's list, such as refuse or deny, taps tv_negative.
                    driver.click(root.findViewById(isYes(answer) ? R.id.tv_positive : R.id.tv_negative));
                    continue;
                }
                if (top instanceof QfqSplashActivity) {
                    // On a splash with nothing to answer, the driver's time moves on by 1000 per
                    // step until another screen takes over or the step limit is reached.
                    driver.advance(1000);
                    continue;
                }
                // Any other top activity ends the walk. It counts as success only when it is
                // MainActivity.
                return top instanceof MainActivity;
            }
            return false;
        }

        private void tabs() throws Exception {
            // The tab buttons are the tab bar's children, tapped left to right. Guides and popups
            // left by the previous tab are cleared before each tap.
            ViewGroup bar = driver.top().findViewById(R.id.qfq_tab_bar);
            for (int i = 0; i < bar.getChildCount(); i++) {
                skipGuides();
                View tab = bar.getChildAt(i);
                driver.click(tab);
                // Each tab child is cast to TextView for the title printed with its screen.
                print("点击底部标签「" + ((TextView) tab).getText() + "」", driver.screen());
            }
        }

        /**
         * The user passes the first-use guides that a tab shows over the main screen with their "跳过" button, and
         * closes the new user's reward popups.
         */
        private void skipGuides() throws Exception {
            // The newest dialog is closed first, by closeIv if present and otherwise popCloseIv. A
            // dialog with neither ends the method: it stays open, and the guide pass below is
            // skipped too.
            while (!driver.dialogs().isEmpty()) {
                Dialog dialog = driver.dialogs().get(driver.dialogs().size() - 1);
                TextView skip = dialog.findViewById(R.id.closeIv) != null ? dialog.findViewById(R.id.closeIv) : dialog.findViewById(R.id.popCloseIv);
                if (skip == null) return;
                driver.click(skip);
                print("点击「" + skip.getText() + "」", driver.screen());
            }
            // This loop repeats as long as a shown InnerGuideView remains anywhere in the top
            // activity's view tree.
            for (View guide; (guide = find(driver.top().getWindow().getDecorView(), InnerGuideView.class)) != null; ) {
                driver.click(guide);
                print("点击新手引导", driver.screen());
            }
        }

        /**
         * Depth-first search in child order for the first view of the type that is also shown.
         * Hidden matches are passed over, but their children are still searched.
         */
        private static View find(View view, Class<?> type) {
            if (type.isInstance(view) && view.isShown()) return view;
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    View found = find(((ViewGroup) view).getChildAt(i), type);
                    if (found != null) return found;
                }
            }
            return null;
        }

        /**
         * With no answers left it prints what is awaited and returns null, which makes run()
         * return false at this prompt.
         */
        private String ask(String prompt, String choices) {
            if (answers.isEmpty()) {
                System.out.println(">>> 等待回答: " + prompt + " (" + choices + ")，用 -Danswers=... 给出");
                return null;
            }
            // Answers are used strictly in the order given; they are not checked against the
            // choices offered.
            String answer = answers.remove(0);
            System.out.println(">>> " + prompt + ": " + answer);
            return answer;
        }

        /**
         * Matching is exact, which works because start() lowercased every answer. Any other word
         * counts as no.
         */
        private static boolean isYes(String answer) {
            return Arrays.asList("accept", "grant", "yes", "ok", "y").contains(answer);
        }

        /**
         * Notes collected by the driver are printed before the screen they led to.
         */
        private void print(String title, String shown) throws Exception {
            for (String note : driver.takeNotes()) {
                System.out.println(note);
            }
            System.out.println("==== 屏幕" + (title == null ? "" : ": " + title) + " ====");
            System.out.print(shown);
            String png = System.getProperty("screen.png");
            if (png != null && driver.top() != null) {
                // A trailing .png is removed before numbering. For example, shot.png gives
                // shot-1.png, shot-2.png and so on.
                String file = png.replaceAll("\\.png$", "") + "-" + (++shots) + ".png";
                driver.png(file);
                System.out.println("(截图: " + file + ")");
            }
        }
    }
}
