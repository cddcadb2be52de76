// Stand-in for androidx's ActivityResultLauncher: starts the contract's intent for the request code its activity registered.
package e;

import android.app.Activity;

public class c_2 {
    private final Activity activity;
    private final f.d_2 contract;
    private final int requestCode;

    public c_2(Activity activity, f.d_2 contract, int requestCode) {
        this.activity = activity;
        this.contract = contract;
        this.requestCode = requestCode;
    }

    public void launch(Object input) {
        activity.startActivityForResult(contract.createIntent(activity, input), requestCode);
    }
}
