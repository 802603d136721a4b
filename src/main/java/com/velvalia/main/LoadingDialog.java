/*
 * Loading dialog that closes itself after a given number of seconds. Its three constructors differ
 * only in an optional title and an option to hide the progress bar. Each one inflates the same
 * layout, sets the message if one is given and posts the first tick. run counts down once per
 * interval and dismisses at zero, and onStop removes any pending tick.
 */
package com.velvalia.main;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bluguard.ximpleeye1.gcm.R;

public class LoadingDialog extends AlertDialog implements Runnable {
    private int interval = 1000;
    protected TextView tipView;
    protected int remainingSeconds = 30;//计时时长，单位
    protected int messageResId = 0;

    private Context context;

    public LoadingDialog(Context context, int second, Integer res) {
        super(context);
        this.context = context;
        remainingSeconds = second;
        // A null message id is stored as 0 and no tip text is set, so tipView stays null.
        messageResId = res != null ? res : 0;

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.loading_dlgwait, null);
        setView(dialogView);

        if (res != null) {
            tipView = (TextView) dialogView.findViewById(R.id.text_tip);
            // The Integer is unboxed, so the resource-id overload of setText is used.
            tipView.setText(res);
        }
        //开始倒计时
        startTicking(1000);
    }

    //添加title
    public LoadingDialog(Context context, int second, Integer res,Integer titleRes) {
        super(context);
        this.context = context;
        remainingSeconds = second;
        messageResId = res != null ? res : 0;

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.loading_dlgwait, null);

        // The title is set before setView; a null title id leaves the title unset.
        if (titleRes != null) {
            setTitle(titleRes);
        }

        setView(dialogView);

        if (res != null) {
            tipView = (TextView) dialogView.findViewById(R.id.text_tip);
            tipView.setText(res);
        }
        //开始倒计时
        startTicking(1000);
    }

    //添加是否隐藏progress bar
    public LoadingDialog(Context context, int second, Integer res, boolean progressBarVisible) {
        super(context);
        this.context = context;
        remainingSeconds = second;
        messageResId = res != null ? res : 0;

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        final View dialogView = inflater.inflate(R.layout.loading_dlgwait, null);
        setView(dialogView);

        if (res != null) {
            tipView = (TextView) dialogView.findViewById(R.id.text_tip);
            tipView.setText(res);
        }
        // Only the progress bar is removed; the message and countdown work as in the other
        // constructors.
        if (!progressBarVisible) {
            ProgressBar pb = (ProgressBar) dialogView.findViewById(R.id.progress_bar);
            pb.setVisibility(View.GONE);
        }

        //开始倒计时
        startTicking(1000);
    }

    @Override
    protected void onStop() {
        stopTicking();
        super.onStop();
    }

    public void run() {
        remainingSeconds--;
        // With second = 30 the dialog dismisses on the 30th tick, about 30 s after construction; 0
        // or a negative value dismisses on the first tick.
        if (remainingSeconds <= 0) {
            dismiss();
        } else {
            tickHandler.postDelayed(this, interval);
        }
    }

    protected void startTicking(int interval) {
        this.interval = interval;
        tickHandler.postDelayed(this, interval);
    }

    protected void stopTicking() {
        remainingSeconds = 100;
        tickHandler.removeCallbacks(this);
    }

    /**
     * The handler is created before the constructor body runs and is bound to the constructing
     * thread's looper, so ticks run on that thread.
     */
    LoadingHandler tickHandler = new LoadingHandler();

    class LoadingHandler extends Handler {
    }
}
