package com.pelvavik.wizard;

import android.os.Handler;
import android.os.Looper;

import com.jsw.sdk.p2p.device.LanSearchManager;
import com.jsw.sdk.p2p.device.extend.SearchLAN_Result;

import java.util.LinkedList;

/**
 * Polls the phone's network for camera DIDs: up to maxRounds LAN searches, the first firstDelay ms
 * after start and then every interval ms, until stopped. Each non-empty result goes to the
 * listener. It runs on the main looper, where the search results arrive; when the rounds are used
 * up it stops itself and the listener hears onStop.
 */
public class PollThread {
    public interface PollListener {
        void onFoundDevices(LinkedList<SearchLAN_Result> searchResult);

        void onStop();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private PollListener listener;
    private int maxRounds = 1;
    private int firstDelay = 0;
    private int interval = 0;
    private int rounds = 0;
    private boolean stopped = true;

    private final Runnable search = new Runnable() {
        @Override
        public void run() {
            if (stopped)
                return;
            rounds++;
            LanSearchManager manager = new LanSearchManager();
            manager.setOnSearchListener(new LanSearchManager.OnSearchListener() {
                @Override
                public void onFoundDevices(LinkedList<SearchLAN_Result> searchResult) {
                    if (!stopped && !searchResult.isEmpty() && listener != null)
                        listener.onFoundDevices(searchResult);
                    if (stopped)
                        return;
                    if (rounds < maxRounds)
                        handler.postDelayed(search, interval);
                    else
                        PollThread.this.stop(true);
                }
            });
            manager.startSearch();
        }
    };

    public void setListener(PollListener listener) {
        this.listener = listener;
    }

    public void configure(int maxRounds, int firstDelay, int interval) {
        this.maxRounds = maxRounds;
        this.firstDelay = firstDelay;
        this.interval = interval;
    }

    public void start() {
        stopped = false;
        rounds = 0;
        handler.postDelayed(search, firstDelay);
    }

    /**
     * Ends the polling; with notify the listener hears onStop. A second call does nothing.
     */
    public void stop(boolean notify) {
        if (stopped)
            return;
        stopped = true;
        handler.removeCallbacks(search);
        if (notify && listener != null)
            listener.onStop();
    }

    public boolean isStopped() {
        return stopped;
    }
}
