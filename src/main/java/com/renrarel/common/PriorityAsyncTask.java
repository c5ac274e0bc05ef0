package com.renrarel.common;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread pool of its own for the connect and channel-load tasks, given to
 * AsyncTask.executeOnExecutor. Those tasks wait on the DVR for a long time, so they do not queue
 * behind AsyncTask's default serial executor nor take threads from AsyncTask.THREAD_POOL_EXECUTOR.
 */
public class PriorityAsyncTask {

	private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
	private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
	private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
	private static final int KEEP_ALIVE_SECONDS = 1;

	private static final ThreadFactory threadFactory = new ThreadFactory() {
		private final AtomicInteger count = new AtomicInteger(1);

		@Override
		public Thread newThread(Runnable r) {
			return new Thread(r, "PriorityAsyncTask #" + count.getAndIncrement());
		}
	};

	private static final BlockingQueue<Runnable> poolWorkQueue = new LinkedBlockingQueue<Runnable>(128);

	/**
	 * Runs up to MAXIMUM_POOL_SIZE tasks at once; more than 128 waiting tasks are rejected.
	 */
	public static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE,
			KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, poolWorkQueue, threadFactory);

	private PriorityAsyncTask() {
	}
}
