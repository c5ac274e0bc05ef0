/*
 * Acts as a timeout for an AsyncTask: a CountDownTimer that, when its time runs out, cancels the
 * task if it is still pending or running. Each tick checks the task and stops the timer early once
 * there is nothing left to cancel. Callers must call start() after constructing it.
 */
package com.renrarel.common;

import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.util.Log;

public class AsyncTaskCancelTimerTask extends CountDownTimer {
	static final String TAG = AsyncTaskCancelTimerTask.class.getSimpleName();
	private AsyncTask task;
	private boolean mayInterrupt;

	/**
	 * Leaves mayInterrupt false, so a cancel from onFinish would not interrupt a running thread.
	 */
	private AsyncTaskCancelTimerTask(AsyncTask task, long millisInFuture,
			long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.task = task;
	}

	/**
	 * @param mayInterruptThreadIfRunning
	 *            boolean value mayInterruptThreadIfRunning to cancel
	 */
	public AsyncTaskCancelTimerTask(AsyncTask task, long millisInFuture,
			long countDownInterval, boolean mayInterruptThreadIfRunning) {
		super(millisInFuture, countDownInterval);
		this.task = task;
		this.mayInterrupt = mayInterruptThreadIfRunning;
	}

	@Override
	public void onFinish() {
		Log.d(TAG, "AsyncTaskCancelTimerTask onFinish called");
		if (task == null || task.isCancelled()) {
			return;
		}
		try {
			if (task.getStatus() == AsyncTask.Status.FINISHED) {
				return;
			} else if (task.getStatus() == AsyncTask.Status.PENDING
					|| task.getStatus() == AsyncTask.Status.RUNNING) {
				// Cancelled and finished tasks returned earlier, so only live tasks reach this
				// cancel.
				task.cancel(this.mayInterrupt);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onTick(long millisUntilFinished) {
		
		Log.d(TAG, "AsyncTaskCancelTimerTask onTick called");
		
		if(task == null) {
			// CountDownTimer.cancel() stops further ticks and also keeps onFinish from running.
			cancel();
			return;
		}

		if (task.isCancelled()) {
			cancel();
		}
		if (task.getStatus() == AsyncTask.Status.FINISHED) {
			cancel();
		}
		
	}


}
