// Stand-in for androidx's ActivityResultContracts.StartIntentSenderForResult contract: the launch input is the Intent to start.
package androidx.activity.result.contract;

import android.content.Context;
import android.content.Intent;

public final class ActivityResultContracts {
    private ActivityResultContracts() {}

    public static final class StartIntentSenderForResult {
        public Intent createIntent(Context context, Object input) {
            // androidx takes an IntentSenderRequest, not an Intent.
            return (Intent) input;
        }
    }
}
