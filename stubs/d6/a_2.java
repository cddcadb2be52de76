// Stand-in for Play's InstallStateUpdatedListener: told each install state.
package d6;

import com.google.android.play.core.install.InstallState;

public interface a_2 {
    void a(InstallState state);
}
