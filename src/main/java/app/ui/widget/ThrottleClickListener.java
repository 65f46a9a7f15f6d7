/*
 * Click listener that runs onSingleClick at most once per interval (1000 ms by default) and sends
 * any click arriving sooner to onRapidClick.
 */
package app.ui.widget;

import android.view.View;

/**
 * 防快速连点的类 重用这个类时需要添加abstract方法 用ThrottleClickListener代替OnClickListener
 */
public abstract class ThrottleClickListener implements View.OnClickListener {

    public long   lastClickTime    = 0L;
    public long   intervalMillis   = 1000L;

    public ThrottleClickListener() {

    }

    public ThrottleClickListener(long intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    @Override
    public void onClick(View view) {
        long current = System.currentTimeMillis();
        // The comparison is strict: at 1000 ms, a click exactly 1000 ms after the last accepted
        // one counts as rapid, and rapid clicks do not reset the timer.
        if (current - lastClickTime > intervalMillis) {
            onSingleClick();
            lastClickTime = current;
        } else {
            onRapidClick();
        }
    }

    public abstract void onSingleClick();

    public abstract void onRapidClick();

}
