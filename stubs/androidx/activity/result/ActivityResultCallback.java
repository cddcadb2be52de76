// Stand-in for androidx's ActivityResultCallback: gets the result of a launch.
package androidx.activity.result;

public interface ActivityResultCallback<O> {
    void onActivityResult(O result);
}
