/*
 * Callback pair for remote config: onUpdate receives a ConfigUpdate, and onError a
 * FirebaseRemoteConfigException.
 */
package remoteconfig;

import com.google.firebase.remoteconfig.FirebaseRemoteConfigException;

public interface ConfigUpdateListener {
   void onError(FirebaseRemoteConfigException exception);

   void onUpdate(ConfigUpdate update);
}
