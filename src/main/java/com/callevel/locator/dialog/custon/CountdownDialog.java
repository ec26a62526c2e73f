/*
 * Shows a message dialog with an optional seconds countdown, 90 seconds by default, drawn in a
 * label. startCountdown builds a CountDownTimer from remainingMillis, blocks the back key, and
 * shows the label. Each tick stores the time left, so after dismiss a later start resumes from
 * there. When the count ends or nearly ends, remainingMillis resets to 90 s.
 */
package com.callevel.locator.dialog.custon;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.callevel.locator.R;

/**
 * 带倒计时的弹出框
 */
public class CountdownDialog extends Dialog {


    /**
     * Duration for the next timer that is built; ticks update it, so it also holds the progress to
     * resume from.
     */
    private long remainingMillis = 1000 * 90;
    /**
     * Set by startCountdown and cleared only by dismiss; while true, startCountdown reuses the
     * current timer.
     */
    private boolean running = false;
    private CountDownTimer timer;
    private TextView timeView;
    private TextView messageView;


    public CountdownDialog(Context context) {
        super(context, R.style.CustomProgressDialog);
        this.setContentView(R.layout.customdialoglayout);
        Window window = this.getWindow();
        window.getAttributes().gravity = Gravity.CENTER;

        setCanceledOnTouchOutside(false);
        timeView = findViewById(R.id.tvTime);
        messageView = findViewById(R.id.id_tv_loadingmsg);
        setCancelable(true);

        // Always true in the constructor; the timer built here is replaced on the first
        // startCountdown, since running starts out false.
        if (timer == null) {
            timer = new CountDownTimer(remainingMillis, 1000) {

                @Override
                public void onFinish() {
                    timeView.setVisibility(View.GONE);
                    remainingMillis = 1000 * 90;
                    this.cancel();
                }

                @SuppressLint("SetTextI18n")
                @Override
                public void onTick(long millisUntilFinished) {
                    // Whole seconds are cut down, for example 89,600 ms shows "89 s".
                    int mTime = (int) (millisUntilFinished / 1000);
                    remainingMillis = millisUntilFinished;
                    // Under one second left, the next start goes back to the full 90 s instead of
                    // resuming from a sub-second value.
                    if (millisUntilFinished < 1000) {
                        remainingMillis = 1000 * 90;
                    }

                    timeView.setText("倒计时：" + String.valueOf(mTime) + " s");

                }
            };
        }
    }

    public void startCountdown() {
        setCancelable(false);
        timeView.setVisibility(View.VISIBLE);
        // A new timer picks up the current remainingMillis; calling start on a reused timer
        // instead restarts it from the duration it was built with.
        if (timer == null || !running) {
            timer = new CountDownTimer(remainingMillis, 1000) {

                @Override
                public void onFinish() {
                    // Hides the label and readies a full 90 s for the next start.
                    timeView.setVisibility(View.GONE);
                    remainingMillis = 1000 * 90;
                    this.cancel();
                }

                @SuppressLint("SetTextI18n")
                @Override
                public void onTick(long millisUntilFinished) {
                    int mTime = (int) (millisUntilFinished / 1000);
                    remainingMillis = millisUntilFinished;
                    if (millisUntilFinished < 1000) {
                        if (millisUntilFinished < 1000) {
                            remainingMillis = 1000 * 90;
                        }
                    }

                    timeView.setText("倒计时：" + String.valueOf(mTime) + " s");

                }
            };
        }
        running = true;
        timer.start();
    }

    /**
     * 设置倒计时时间
     */
    public void setRemainingMillis(long remainingMillis) {
        // Takes effect only when startCountdown next builds a timer; a running timer keeps its
        // duration.
        this.remainingMillis = remainingMillis;
    }


    public void setMessage(String message) {
        messageView.setText(message);

    }


    /**
     * Stopping the timer and clearing running makes the next start resume, for example from 40,300
     * ms if dismissed then.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (running) {
            if (timer != null) {
                timer.cancel();
                timer = null;
                running = false;
            }
        }
    }


    @Override
    public void show() {
        super.show();

    }
}
