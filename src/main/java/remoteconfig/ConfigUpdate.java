/*
 * Wraps the set of keys changed by a remote-config update. create builds the AutoValue-generated
 * implementation from a raw Set.
 */
package remoteconfig;

import java.util.Set;

/**
 * The keys that a pushed remote-config update changed.
 */
public abstract class ConfigUpdate {
   /**
    * The set is passed straight to the generated class.
    */
   public static ConfigUpdate create(Set updatedKeys) {
      return new AutoValueConfigUpdate(updatedKeys);
   }

   public abstract Set getUpdatedKeys();
}
