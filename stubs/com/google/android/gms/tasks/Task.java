// Stand-in for Google's Tasks API Task: one result or one failure, set once; listeners run when it completes (at once when it already has, on the calling thread, not posted to the main thread as the real Task does).
package com.google.android.gms.tasks;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {
    private boolean complete;
    private TResult result;
    private Exception exception;
    private final List<Runnable> pending = new ArrayList<>();

    synchronized void setResult(TResult result) {
        this.result = result;
        finish();
    }

    synchronized void setException(Exception exception) {
        this.exception = exception;
        finish();
    }

    private void finish() {
        if (complete) throw new IllegalStateException("Task is already complete");
        complete = true;
        for (Runnable r : pending) r.run();
        pending.clear();
    }

    private synchronized Task<TResult> whenComplete(Runnable r) {
        if (complete) r.run(); else pending.add(r);
        return this;
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        return whenComplete(() -> { if (exception == null) listener.onSuccess(result); });
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        return whenComplete(() -> { if (exception != null) listener.onFailure(exception); });
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        return whenComplete(() -> listener.onComplete(this));
    }

    public synchronized boolean isSuccessful() { return complete && exception == null; }

    /**
     * Gives null while the task is incomplete or has failed, where the real getResult throws.
     */
    public synchronized TResult getResult() { return result; }

    public synchronized Exception getException() { return exception; }
}
