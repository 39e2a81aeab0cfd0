package com.prirolor.xsubsquiz;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A count down on the main thread's Handler, as Android's CountDownTimer works, that can also be
 * paused and resumed: onTick every countDownInterval with the time left, onFinish once when the
 * time is up. create() starts it over with the length that setMillisInFuture gave last.
 */
public abstract class MyCountDownTimer {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private long millis_in_future;
	private final long count_down_interval;
	private final boolean run_at_start;
	private long stop_time, millis_left;
	private boolean running = false, paused = false;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			long left = stop_time - SystemClock.uptimeMillis();
			if (left <= 0) {
				running = false;
				onFinish();
			} else {
				onTick(left);
				handler.postDelayed(tick, next_delay());
			}
		}
	};

	public MyCountDownTimer(long millisInFuture, long countDownInterval, boolean runAtStart) {
		millis_in_future = millisInFuture;
		count_down_interval = countDownInterval;
		run_at_start = runAtStart;
	}

	public abstract void onTick(long millisUntilFinished);

	public abstract void onFinish();

	public void setMillisInFuture(long millisInFuture) {
		millis_in_future = millisInFuture;
	}

	// Starts a count of millis_in_future from now, or holds it until resume() without run_at_start.
	public void create() {
		cancel();
		millis_left = millis_in_future;
		if (run_at_start) {start();} else {paused = true;}
	}

	// Stops the count and keeps the time left.
	public void pause() {
		if (running) {
			millis_left = stop_time - SystemClock.uptimeMillis();
			handler.removeCallbacks(tick);
			running = false;
			paused = true;
		}
	}

	// Goes on from the time left by pause(); a running, cancelled or finished timer stays as it is.
	public void resume() {
		if (paused) {
			paused = false;
			start();
		}
	}

	// No more onTick or onFinish until the next create().
	public void cancel() {
		handler.removeCallbacks(tick);
		running = false;
		paused = false;
	}

	private void start() {
		running = true;
		stop_time = SystemClock.uptimeMillis() + millis_left;
		handler.postDelayed(tick, next_delay());
	}

	// Until the time left is next a whole number of intervals, so that a late tick doesn't shift the later ones.
	private long next_delay() {
		long left = stop_time - SystemClock.uptimeMillis();
		return left <= 0 ? 0 : (left - 1) % count_down_interval + 1;
	}
}
