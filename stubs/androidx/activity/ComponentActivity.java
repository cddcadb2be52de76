// Stand-in for androidx's ComponentActivity: an Activity whose result registrations start the contract's intent for a request code of their own and hand the result back to their callback.
package androidx.activity;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;

public class ComponentActivity extends Activity {
    /** Gets the e.a_2 result of a launch. */
    public interface ResultCallback {
        void onResult(Object result);
    }

    private final SparseArray<ResultCallback> callbacks = new SparseArray<>();
    private int nextRequestCode = 30000;

    /** registerForActivityResult */
    public e.c_2 X(f.d_2 contract, ResultCallback callback) {
        int requestCode = nextRequestCode++;
        callbacks.put(requestCode, callback);
        return new e.c_2(this, contract, requestCode);
    }

    /** Subclasses that override this must call super for the registered request codes. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ResultCallback callback = callbacks.get(requestCode);
        if (callback != null) {
            callback.onResult(new e.a_2(resultCode, data));
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
