// Stand-in for androidx's FragmentActivity: a ComponentActivity (no fragments are used).
package androidx.fragment.app;

import androidx.activity.ComponentActivity;

/**
 * Has no fragment manager, unlike FragmentActivity.
 */
public class FragmentActivity extends ComponentActivity {
}
