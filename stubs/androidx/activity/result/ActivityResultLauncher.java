// Stand-in for androidx's ActivityResultLauncher: starts the contract's intent for the request code its activity registered.
package androidx.activity.result;

import android.app.Activity;

import androidx.activity.result.contract.ActivityResultContracts;

public class ActivityResultLauncher<I> {
    private final Activity activity;
    private final ActivityResultContracts.StartIntentSenderForResult contract;
    private final int requestCode;

    public ActivityResultLauncher(Activity activity, ActivityResultContracts.StartIntentSenderForResult contract, int requestCode) {
        this.activity = activity;
        this.contract = contract;
        this.requestCode = requestCode;
    }

    /**
     * Starts the intent directly, where androidx routes launches through ActivityResultRegistry.
     */
    public void launch(I input) {
        activity.startActivityForResult(contract.createIntent(activity, input), requestCode);
    }
}
