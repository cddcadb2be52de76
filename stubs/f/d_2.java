// Stand-in for androidx's StartIntentSenderForResult contract: the launch input is the Intent to start.
package f;

import android.content.Context;
import android.content.Intent;

public class d_2 {
    public Intent createIntent(Context context, Object input) {
        return (Intent) input;
    }
}
