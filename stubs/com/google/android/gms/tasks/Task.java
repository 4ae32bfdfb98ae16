// Stand-in for Google Play services' Task: no network; see README.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

/**
 * A task that is already complete, with a result or with an exception. Each listener added is
 * called once, on the main thread.
 */
public final class Task<TResult> {
    private final TResult result;
    private final Exception exception;

    private Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    /**
     * Play services has these factories on Tasks, not Task.
     */
    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<TResult>(result, null);
    }

    public static <TResult> Task<TResult> forException(Exception exception) {
        return new Task<TResult>(null, exception);
    }

    public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
        return this;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    /** The result; null for a failed task. */
    public TResult getResult() {
        // Returns null for a failed task, where Play services throws RuntimeExecutionException.
        return result;
    }

    /** The failure; null for a successful task. */
    public Exception getException() {
        return exception;
    }
}
