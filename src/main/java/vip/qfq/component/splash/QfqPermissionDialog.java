/*
 * Shows a modal permission prompt as a DialogFragment that the user can leave only through its two
 * buttons, because touches outside and the back key are ignored. onCreateView inflates the layout
 * and wires the buttons. Each button dismisses the dialog and then calls the optional
 * ConfirmListener. onActivityCreated then styles the window once the Dialog exists. With no
 * listener set, a click only dismisses the dialog.
 */
package vip.qfq.component.splash;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import vip.qfq.component.R;

public class QfqPermissionDialog extends DialogFragment {
    private ConfirmListener listener;

    /**
     * 获取屏幕的 Rectangle 高度
     * 假如存在虚拟导航键, 会减去虚拟键的高度
     *
     * @param window window
     * @return Rectangle 高度
     */
    private int getContextRect(Window window) {
        Rect rect = new Rect();
        // hight是Rect的属性
        window.getDecorView().getWindowVisibleDisplayFrame(rect);
        // The visible display frame leaves out system bars such as a navigation bar, so a height
        // taken from it stops above them.
        return rect.height();
    }

    /**
     * 初始化 Dialog
     */
    private void initWindow() {
        Dialog dialog = getDialog();
        // getDialog() is null when the fragment has no dialog, and then there is no window to
        // style.
        if (dialog == null) {
            return;
        }

        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // Returning true for KEYCODE_BACK consumes the key, so back cannot close the prompt. Other
        // keys are not consumed.
        dialog.setOnKeyListener((dialogInterface, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);

        Window window = dialog.getWindow();
        if (window != null) {
            // With a transparent window background only the layout's own background shows, over a
            // 0.8 dim of the screen behind.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // A frame height of 0 falls back to MATCH_PARENT, so the window is never given a
            // height of zero.
            int h = getContextRect(window), height = h == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : h;
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height);
            window.setDimAmount(0.8f);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initWindow();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_permission, container, false);
        TextView positiveBtn = view.findViewById(R.id.tv_positive);
        TextView negativeBtn = view.findViewById(R.id.tv_negative);
        if (positiveBtn != null) {
            positiveBtn.setOnClickListener(v -> {
                // dismiss runs before the listener, so the listener can show this dialog again or
                // finish the activity without the old instance still being on screen.
                dismiss();
                if (listener != null) {
                    listener.onConfirmed();
                }
            });
        }
        if (negativeBtn != null) {
            negativeBtn.setOnClickListener(v -> {
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            });
        }
        return view;
    }

    public void setConfirmListener(ConfirmListener listener) {
        this.listener = listener;
    }

    public interface ConfirmListener {
        /**
         * 用户确定时调用
         */
        void onConfirmed();

        /**
         * 用户取消时调用
         */
        void onCancel();
    }
}
