/*
 * Shows a centered, full-width message dialog from the dialog_layout resource. Its cancel button
 * always closes the dialog, after first running an optional caller callback. The back key closes
 * the dialog, but a touch outside it does not.
 */
package com.callevel.locator.dialog.custon;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callevel.locator.R;

/**
 * 警告弹框
 */
public class ConfirmDialog extends Dialog {
    /**
     * Fields are looked up from dialog_layout in the constructor, so the content view must be set
     * before any findViewById call.
     */
    private Button cancelButton;
    private Button okButton;
    private TextView messageView;
    private LinearLayout buttonLayout;
    private View horizontalLine;
    private View verticalLine;

    public ConfirmDialog(Context context) {
        super(context, R.style.CustomProgressDialog);
        this.setContentView(R.layout.dialog_layout);
        Window window = this.getWindow();
        // The window is changed after setContentView, so the dialog opens centered and spans the
        // screen width.
        window.getAttributes().gravity = Gravity.CENTER;
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        setCancelable(true);
        setCanceledOnTouchOutside(false);

        messageView = findViewById(R.id.context);
        cancelButton = findViewById(R.id.cancle);
        okButton = findViewById(R.id.ok);
        verticalLine = findViewById(R.id.vline);
        horizontalLine = findViewById(R.id.hline);
        buttonLayout = findViewById(R.id.dialog_btn_layout);


        // Gives the cancel button default text and a handler with no callback, so it closes the
        // dialog even if the caller never sets one.
        setCancelButton("取消", null );
    }

    /**
     * 取消按钮的点击事件
     */
    public void setCancelButton(String text,
                                final OnButtonClickListener onButtonClickListener) {
        // 设置通用属性
        cancelButton.setText(text);
        // 设置点击事件
        cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null callback is allowed; the dialog is then just dismissed.
                if (onButtonClickListener != null)
                    onButtonClickListener.onButtonClick(cancelButton,
                            ConfirmDialog.this);
                // Runs after the callback, so the callback still sees the dialog open and gets
                // this instance passed in.
                dismiss();
            }
        });

    }


    /**
     * 点击按钮回调函数
     */
    public interface OnButtonClickListener {
        public abstract void onButtonClick(Button clickButton,
                                           ConfirmDialog confirmDialog);
    }

}
