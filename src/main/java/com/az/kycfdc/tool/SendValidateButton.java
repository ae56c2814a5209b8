package com.az.kycfdc.tool;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.Button;

/** The "get code" button: after a code is sent it counts down a minute before it can send again. */
public class SendValidateButton extends Button {

    private static final int SECONDS = 60;

    public SendValidateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("获取验证码");
    }

    public void startTickWork() {
        setEnabled(false);
        new CountDownTimer(SECONDS * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                setText((millisUntilFinished + 999) / 1000 + "秒后重发");
            }

            @Override
            public void onFinish() {
                setText("获取验证码");
                setEnabled(true);
            }
        }.start();
    }
}
