/*
 * Puts a caller's layout into a Dialog and wires the optional confirm, cancel and close views
 * found by fixed ids. The listener is read when a click happens, so setGuideListener works even
 * after construction. The getters and setters find their views on each call.
 */
package vip.qufenqian.crayfish.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import vip.qufenqian.networkbao.R;

/**
 * A dialog on a caller's layout. The layout may hold any of the views titleTv, messageTv, statusTv,
 * cancelBtn, confirmBtn, connectBtn, closeIv and progressView. Confirm dismisses and calls onConfirm;
 * cancel and close dismiss and call onClose.
 */
public class RewardDialog extends Dialog {

    public interface GuideDialogListener {
        void onConfirm();

        void onClose();
    }

    /**
     * May stay null, and the buttons still dismiss the dialog.
     */
    private GuideDialogListener guideListener;

    public RewardDialog(Context context, int layoutResId, int themeResId) {
        super(context, themeResId);
        setContentView(layoutResId);
        // findViewById returns null for an id that is absent from the layout, so each wiring step
        // is guarded.
        View confirm = findViewById(R.id.confirmBtn);
        if (confirm != null) confirm.setOnClickListener(v -> {
            // The dialog is dismissed before the callback runs, so the callback sees it already
            // closed.
            dismiss();
            if (guideListener != null) guideListener.onConfirm();
        });
        // One shared listener gives cancel and close identical behaviour.
        View.OnClickListener close = v -> {
            dismiss();
            if (guideListener != null) guideListener.onClose();
        };
        View cancel = findViewById(R.id.cancelBtn);
        if (cancel != null) cancel.setOnClickListener(close);
        View closeIv = findViewById(R.id.closeIv);
        if (closeIv != null) closeIv.setOnClickListener(close);
    }

    public void setGuideListener(GuideDialogListener listener) {
        this.guideListener = listener;
    }

    public View getConfirmButton() {
        return findViewById(R.id.confirmBtn);
    }

    public View getCancelButton() {
        return findViewById(R.id.cancelBtn);
    }

    public View getConnectButton() {
        return findViewById(R.id.connectBtn);
    }

    public View getProgressView() {
        return findViewById(R.id.progressView);
    }

    /**
     * Returns null when the layout lacks the id. It throws ClassCastException when the id belongs
     * to a view that is not a TextView.
     */
    public TextView getTitleView() {
        return findViewById(R.id.titleTv);
    }

    public TextView getMessageView() {
        return findViewById(R.id.messageTv);
    }

    public void setTitleText(String text) {
        setText(R.id.titleTv, text);
    }

    public void setStatusText(String text) {
        setText(R.id.statusTv, text);
    }

    public void setConfirmText(String text) {
        setText(R.id.confirmBtn, text);
    }

    /**
     * Missing views and views that are not TextViews are skipped. Button is a TextView, so
     * setConfirmText works on a Button confirmBtn.
     */
    private void setText(int id, String text) {
        View view = findViewById(id);
        if (view instanceof TextView) ((TextView) view).setText(text);
    }
}
