/*
 * Asks Firebase Installations for this installation's ID asynchronously and reports the outcome to
 * a callback. The call returns at once, and later exactly one callback method runs: onSuccess with
 * the ID, or onFailure with the task's exception.
 */
package app.consent;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.installations.FirebaseInstallations;

public abstract class InstallationIdProvider {
    public static void fetchInstallationId(InstallationIdCallback callback) {
        FirebaseInstallations fid = FirebaseInstallations.getInstance();

        final Task<String> idTask = fid.getId();

        // Without an executor the listener runs on the main thread, so callback code must not
        // block.
        idTask.addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (task.isSuccessful()) {
                    String installationId = task.getResult();
                    callback.onSuccess(installationId);
                } else {
                    Exception exception = task.getException();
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
