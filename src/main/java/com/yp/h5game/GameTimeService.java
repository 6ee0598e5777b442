/*
 * Clients bind and get a GameTimeBinder, whose startTimer and stopTimer schedule or remove one
 * self-reposting Runnable on a main-looper Handler; onDestroy removes it too, so no tick runs
 * after the service is gone.
 */
package com.yp.h5game;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.yp.h5game.utils.SharePrefUtil;

/**
 * 统计游戏时长：计时期间每秒把 SharePrefUtil 中的 play_time 加 1
 */
public class GameTimeService extends Service {

    public static final String KEY_PLAY_TIME = "play_time";

    public interface IGameTimeService {
        void startTimer();

        void stopTimer();
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            // The read-modify-write runs on the main thread, and apply() updates the in-memory
            // value at once, so the next tick reads the new count.
            SharePrefUtil.putInt(KEY_PLAY_TIME, SharePrefUtil.getInt(KEY_PLAY_TIME, 0) + 1);
            mHandler.postDelayed(this, 1000);
        }
    };

    public class GameTimeBinder extends Binder implements IGameTimeService {
        @Override
        public void startTimer() {
            // 重复调用不会重复计时
            mHandler.removeCallbacks(mTick);
            // The first increment lands one second after start, so a start followed by an
            // immediate stop adds nothing.
            mHandler.postDelayed(mTick, 1000);
        }

        @Override
        public void stopTimer() {
            mHandler.removeCallbacks(mTick);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder, but every binder drives this service's single Handler and
        // Runnable.
        return new GameTimeBinder();
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(mTick);
        super.onDestroy();
    }
}
