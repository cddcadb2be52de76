// Stand-in for Google's Tasks API task: one result or one failure, set once; listeners run when it completes.
package a6;

import java.util.ArrayList;
import java.util.List;

public class h_2 {
    public interface SuccessListener { void onSuccess(Object result); }
    public interface FailureListener { void onFailure(Exception exception); }

    private boolean complete;
    private Object result;
    private Exception exception;
    private final List<Runnable> pending = new ArrayList<>();

    public static h_2 forResult(Object result) {
        h_2 task = new h_2();
        task.setResult(result);
        return task;
    }

    public static h_2 forException(Exception exception) {
        h_2 task = new h_2();
        task.setException(exception);
        return task;
    }

    public synchronized void setResult(Object result) {
        this.result = result;
        finish();
    }

    public synchronized void setException(Exception exception) {
        this.exception = exception;
        finish();
    }

    private void finish() {
        if (complete) throw new IllegalStateException("Task is already complete");
        complete = true;
        for (Runnable r : pending) r.run();
        pending.clear();
    }

    private synchronized h_2 whenComplete(Runnable r) {
        if (complete) r.run(); else pending.add(r);
        return this;
    }

    /** addOnSuccessListener */
    public h_2 f(SuccessListener listener) {
        return whenComplete(() -> { if (exception == null) listener.onSuccess(result); });
    }

    /** addOnFailureListener */
    public h_2 d(FailureListener listener) {
        return whenComplete(() -> { if (exception != null) listener.onFailure(exception); });
    }

    /** addOnCompleteListener */
    public h_2 b(d_2 listener) {
        return whenComplete(() -> listener.a(this));
    }

    /** isSuccessful */
    public synchronized boolean q() { return complete && exception == null; }

    /** getResult */
    public synchronized Object m() { return result; }

    /** getException */
    public synchronized Exception l() { return exception; }
}
