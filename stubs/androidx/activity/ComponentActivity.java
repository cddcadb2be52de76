// Stand-in for androidx's ComponentActivity: an Activity whose result registrations start the contract's intent for a request code of their own and hand the result back to their callback.
package androidx.activity;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

public class ComponentActivity extends Activity {
    private final SparseArray<ActivityResultCallback<ActivityResult>> callbacks = new SparseArray<>();
    private int nextRequestCode = 30000;

    /**
     * Accepts only StartIntentSenderForResult, unlike androidx's generic ActivityResultContract;
     * request codes count up from 30000, whereas androidx's registry picks random ones.
     */
    public ActivityResultLauncher<Intent> registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult contract,
            ActivityResultCallback<ActivityResult> callback) {
        int requestCode = nextRequestCode++;
        callbacks.put(requestCode, callback);
        return new ActivityResultLauncher<>(this, contract, requestCode);
    }

    /** Subclasses that override this must call super for the registered request codes. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ActivityResultCallback<ActivityResult> callback = callbacks.get(requestCode);
        if (callback != null) {
            callback.onActivityResult(new ActivityResult(resultCode, data));
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
