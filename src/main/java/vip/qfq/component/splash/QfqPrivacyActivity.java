/*
 * Presents the privacy notice as an activity in two stages and reports the user's choice through
 * setResult. hasShow is the entry point: it returns true once agreement is stored in preferences,
 * and otherwise starts this activity for result with REQ_CODE and returns false. On the first
 * screen, agreeing stores the flag and returns RESULT_OK. Declining either counts as agreement or,
 * when the config requires agreement, rewrites the same views into a shorter second screen whose
 * decline returns RESULT_CANCELED. The back key is swallowed on both screens.
 */
package vip.qfq.component.splash;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import vip.qfq.component.R;
import vip.qfq.component.util.QfqActivityUtil;
import vip.qfq.component.util.QfqPreferencesUtil;
import vip.qfq.component.util.QfqWebUtil;
import vip.qfq.component.util.StatusBarUtil;
import vip.qfq.sdk.ad.inner.QfqInnerEventUtil;

public class QfqPrivacyActivity extends AppCompatActivity {
    /**
     * The caller receives this request code in onActivityResult. QfqSplashActivity also reuses it
     * for its permission request.
     */
    public static final int REQ_CODE = 70;

    private static final String HAS_SHOW_PRIVACY = "HAS_SHOW_PRIVACY";

    private ImageView ivHeader;
    private TextView tvTitle, tvContent, tvPositive, tvNegative;

    private void appendEmptyLine(SpannableStringBuilder builder) {
        // A newline styled at 4 dp, so the blank line between paragraphs is a narrow gap rather
        // than a full text line.
        builder.append("\n", new AbsoluteSizeSpan(4, true), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    }

    private void disagreeProtocol() {
        // When agreement is not mandatory, declining is treated like agreeing: the flag is stored
        // and RESULT_OK lets the caller continue.
        if (!QfqSplashManager.getInstance().getConfig().isMustAgreeProtocol()) {
            finish(RESULT_OK);
            return;
        }
        updateDialog();
    }

    private void finish(int result) {
        // Only an OK result is persisted, so after a cancel hasShow opens this screen again on the
        // next launch.
        if (result == RESULT_OK) {
            QfqPreferencesUtil.putBoolean(getApplicationContext(), HAS_SHOW_PRIVACY, true);
        }
        setResult(result);
        finish();
        // Passing 0 for both animations removes the exit transition.
        overridePendingTransition(0, 0);
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public static boolean hasShow(Activity activity) {
        if (activity == null) {
            return false;
        }
        if (QfqPreferencesUtil.getBoolean(activity.getApplicationContext(), HAS_SHOW_PRIVACY)) {
            return true;
        }
        // The launch is a side effect of this check. A false return means this screen is now
        // opening and its result will arrive in the caller's onActivityResult.
        QfqActivityUtil.startActivityForResult(activity, QfqPrivacyActivity.class, REQ_CODE);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        return false;
    }

    private void updateDialog() {
        QfqInnerEventUtil.eventStatistics("PrivacyPopWindow2", "show");

        // The second screen reuses the first screen's views: it reveals the header image and title
        // hidden in onCreate and replaces the text and click listeners.
        ivHeader.setVisibility(View.VISIBLE);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText("温馨提示");
        SpannableStringBuilder builder = new SpannableStringBuilder();

        builder.append("您需要同意《隐私政策》和《用户服务协议》，我们才能为您提供服务。");

        // In the sentence above, offsets 5 to 11 cover 《隐私政策》 (characters 5-10) and 12 to 20 cover
        // 《用户服务协议》 (characters 12-19). Any edit to that sentence means recounting both ranges.
        builder.setSpan(new QfqClickSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                QfqWebUtil.toPrivacy(QfqPrivacyActivity.this);
            }
        }, 5, 11, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.setSpan(new QfqClickSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                QfqWebUtil.toProtocol(QfqPrivacyActivity.this);
            }
        }, 12, 20, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tvContent.setText(builder);
        // LinkMovementMethod routes taps to the ClickableSpans; without it the links do not
        // respond.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        tvPositive.setOnClickListener(v -> {
            QfqInnerEventUtil.eventStatistics("PrivacyPopWindow2", "click_allow");
            finish(RESULT_OK);
        });
        tvNegative.setOnClickListener(v -> {
            QfqInnerEventUtil.eventStatistics("PrivacyPopWindow2", "click_deny");
            // Unlike the first screen, declining here returns RESULT_CANCELED, which
            // QfqSplashActivity answers by exiting the app.
            finish(RESULT_CANCELED);
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        StatusBarUtil.setStatusBarColor(this, Color.TRANSPARENT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qfq_privacy);

        QfqInnerEventUtil.eventStatistics("PrivacyPopWindow1", "show");

        ivHeader = findViewById(R.id.iv_header);
        ivHeader.setVisibility(View.GONE);
        tvTitle = findViewById(R.id.tv_title);
        tvTitle.setVisibility(View.GONE);
        tvContent = findViewById(R.id.tv_content);
        tvPositive = findViewById(R.id.tv_positive);
        tvNegative = findViewById(R.id.tv_negative);

        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append("本隐私政策将向您说明:\n");
        appendEmptyLine(builder);

        builder.append("1、为了让您能够正常使用本APP相关功能，我们将向你申请以下权限：存储空间、电话权限和地理位置等权限,您有权拒绝或者撤回授权；\n");
        appendEmptyLine(builder);

        builder.append("2、未经您同意，我们不会从第三方获取，共享或者对外提供您的信息；\n");
        appendEmptyLine(builder);

        builder.append("3、我们会采取安全防护措施来保护您的隐私。\n");
        appendEmptyLine(builder);

        builder.append("您可以查看完整的《隐私政策》和《用户服务协议》。如您同意，请点击下方按钮开始接受我们的服务。");
        builder.setSpan(new AbsoluteSizeSpan(16, true), 0, 12, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#0C0C0C")), 0, 12, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.setSpan(new StyleSpan(Typeface.BOLD), 0, 12, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // The link ranges count back from the end so the paragraphs above can change freely. The
        // closing sentence is 46 characters long: length-38 to length-32 is its characters 8-13,
        // 《隐私政策》, and length-31 to length-23 is characters 15-22, 《用户服务协议》. Changing that sentence
        // means recounting both.
        builder.setSpan(new QfqClickSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                QfqWebUtil.toPrivacy(QfqPrivacyActivity.this);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        }, builder.length() - 38, builder.length() - 32, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.setSpan(new QfqClickSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                QfqWebUtil.toProtocol(QfqPrivacyActivity.this);
            }
        }, builder.length() - 31, builder.length() - 23, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tvContent.setText(builder);
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        tvPositive.setOnClickListener(v -> {
            QfqInnerEventUtil.eventStatistics("PrivacyPopWindow1", "click_allow");
            finish(RESULT_OK);
        });
        tvNegative.setOnClickListener(v -> {
            QfqInnerEventUtil.eventStatistics("PrivacyPopWindow1", "click_deny");
            disagreeProtocol();
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true for back consumes it, so this screen can only be left through its
        // buttons. Other keys keep their default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /**
     * Base for the links. Subclasses supply onClick, and this class draws them in RGB 99,169,248
     * with no underline instead of the default link colour and underline.
     */
    private abstract static class QfqClickSpan extends ClickableSpan {
        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            ds.setColor(Color.rgb(99, 169, 248));
            ds.setUnderlineText(false);
        }
    }
}
