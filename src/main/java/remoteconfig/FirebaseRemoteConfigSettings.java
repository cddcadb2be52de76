/*
 * Immutable fetch settings created only through SettingsBuilder, whose values the private
 * constructor copies. The timeout defaults to 60 and the builder has no setter for it, so it stays
 * 60. The minimum fetch interval starts from the ConfigFetchHandler default and can be set to any
 * non-negative value.
 */
package remoteconfig;

import com.google.firebase.remoteconfig.internal.ConfigFetchHandler;

public class FirebaseRemoteConfigSettings {
   private final long fetchTimeout;
   private final long minimumFetchInterval;

   public long getFetchTimeout() {
      return this.fetchTimeout;
   }

   public long getMinimumFetchInterval() {
      return this.minimumFetchInterval;
   }

   private FirebaseRemoteConfigSettings(SettingsBuilder builder) {
      this.fetchTimeout = builder.fetchTimeout;
      this.minimumFetchInterval = builder.minimumFetchInterval;
   }

   public static class SettingsBuilder {
      private long fetchTimeout = 60L;
      private long minimumFetchInterval = ConfigFetchHandler.DEFAULT_MINIMUM_FETCH_INTERVAL_IN_SECONDS;

      /**
       * Each call takes a snapshot of the builder's current values, so later setter calls leave
       * already built settings unchanged.
       */
      public FirebaseRemoteConfigSettings build() {
         return new FirebaseRemoteConfigSettings(this);
      }

      public SettingsBuilder setMinimumFetchInterval(long interval) {
         // Negative values throw, so -5 gives a message ending "-5 is an invalid argument"; zero
         // is accepted.
         if (interval < 0L) {
            StringBuilder message = new StringBuilder();
            message.append("Minimum interval between fetches has to be a non-negative number. ");
            message.append(interval);
            message.append(" is an invalid argument");
            throw new IllegalArgumentException(message.toString());
         } else {
            this.minimumFetchInterval = interval;
            return this;
         }
      }
   }
}
