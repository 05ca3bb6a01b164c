/*
 * Lazily creates one shared cached thread pool and runs submitted tasks on it.
 */
package com.obbelix.comm_lib.concurrent;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ExecutorUtils {
	private static volatile Executor executor;
	private static Handler mainHandler = new Handler(Looper.getMainLooper());

	public static final Executor getExecutor() {
		if (executor != null) {
			return executor;
		}

		// Double-checked locking: the volatile field makes a finished pool visible to threads that
		// skip the lock, and the second null check under the lock stops two racing callers from
		// each creating a pool.
		synchronized (ExecutorUtils.class) {
			if (executor == null) {
				executor = Executors.newCachedThreadPool();
			}
		}
		return executor;
	}
	
	public static void execute(Runnable r) {
		getExecutor().execute(r);
	}
}
