package br.com.ralveno.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Used like android.os.AsyncTask: onPreExecute on the calling (UI) thread, doInBackground on the
 * executor, then onPostExecute, or onCancelled once cancel was called, on the UI thread. Unlike
 * android.os.AsyncTask, execute(null) compiles (it has no static execute(Runnable)), and execute
 * also runs on THREAD_POOL_EXECUTOR, so no task waits behind another.
 */
public abstract class AsyncTask<Params, Progress, Result> {

	public static final Executor THREAD_POOL_EXECUTOR = Executors.newCachedThreadPool();
	private static final Handler handler = new Handler(Looper.getMainLooper());

	private volatile boolean cancelado;
	private volatile Thread trabalho;

	protected void onPreExecute() {
	}

	protected abstract Result doInBackground(Params... params);

	protected void onPostExecute(Result result) {
	}

	protected void onCancelled(Result result) {
		onCancelled();
	}

	protected void onCancelled() {
	}

	public final boolean isCancelled() {
		return cancelado;
	}

	public final boolean cancel(boolean mayInterruptIfRunning) {
		boolean jaCancelado = cancelado;
		cancelado = true;
		Thread t = trabalho;
		if (mayInterruptIfRunning && t != null)
			t.interrupt();
		return !jaCancelado;
	}

	public final AsyncTask<Params, Progress, Result> execute(Params... params) {
		return executeOnExecutor(THREAD_POOL_EXECUTOR, params);
	}

	public final AsyncTask<Params, Progress, Result> executeOnExecutor(Executor exec, final Params... params) {
		onPreExecute();
		exec.execute(new Runnable() {
			public void run() {
				trabalho = Thread.currentThread();
				// A task cancelled before it started never runs doInBackground
				final Result result = cancelado ? null : doInBackground(params);
				trabalho = null;
				handler.post(new Runnable() {
					public void run() {
						if (cancelado)
							onCancelled(result);
						else
							onPostExecute(result);
					}
				});
			}
		});
		return this;
	}
}
