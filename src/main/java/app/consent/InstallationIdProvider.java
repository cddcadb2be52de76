package app.consent;

import a6.d_2;
import a6.h_2;

import com.google.firebase.installations.FirebaseInstallations;

public abstract class InstallationIdProvider {
    /**
     * Nothing is returned directly. The result reaches callback only through the listener, which
     * calls exactly one of onSuccess or onFailure each time it runs.
     */
    public static void fetchInstallationId(InstallationIdCallback callback) {
        FirebaseInstallations fid = FirebaseInstallations.getInstance();

        final h_2 idTask = fid.getId();

        idTask.b(new d_2() {
            @Override
            public void a(h_2 task) {
                if (task.q()) {
                    String installationId = (String) task.m();
                    new StringBuilder().append("Installation ID: ").append(installationId);
                    callback.onSuccess(installationId);
                } else {
                    Exception exception = task.l();
                    callback.onFailure(exception);
                }
            }
        });
    }

    public interface InstallationIdCallback {
        void onSuccess(String installationId);
        void onFailure(Exception exception);
    }
}
