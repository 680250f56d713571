/*
 * Counts down on a button: each tick rewrites its label by formatting the stored text and the
 * remaining seconds with a pattern from CountdownHelper.lookupString(1677), and the finish
 * callback hands control to the listener's helper.
 */
package com.lanmenix.roadsofrome2.freem;

import android.os.CountDownTimer;
import android.widget.Button;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

class ButtonCountdownTimer
        extends CountDownTimer {

    final CharSequence text;
    final Button button;
    final CountdownHelper.Listener listener;

    ButtonCountdownTimer(CountdownHelper.Listener listener, long millisInFuture, long countDownInterval, Button button, CharSequence text) {
        super(millisInFuture, countDownInterval);

        this.listener = listener;
        this.button = button;
        this.text = text;
    }

    /**
     * Seconds are truncated, then increased by one, so 1999 ms left gives 2 and 2000 ms gives 3.
     */
    @Override
    public void onTick(long millisUntilFinished) {
        // Shows the button text followed by the remaining whole seconds
        button.setText(String.format(
                Locale.getDefault(),
                CountdownHelper.lookupString(1677),
                text, TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) + 1));
    }

    @Override
    public void onFinish() {
        listener.helper.finish();
    }
}
