/*
 * Value type holding the set of remote config keys changed by an update. Equality and hash depend
 * only on that set, and equals accepts any ConfigUpdate whose getUpdatedKeys returns an equal set.
 */
package remoteconfig;

import java.util.Set;

final class AutoValueConfigUpdate extends ConfigUpdate {
   private final Set updatedKeys;

   AutoValueConfigUpdate(Set updatedKeys) {
      // Rejected at construction, so equals, hashCode and toString never meet a null set.
      if (updatedKeys == null) {
         throw new NullPointerException("Null updatedKeys");
      } else {
         this.updatedKeys = updatedKeys;
      }
   }

   public Set getUpdatedKeys() {
      return this.updatedKeys;
   }

   public boolean equals(Object other) {
      boolean result = true;
      if (other == this) {
         return true;
      } else {
         if (other instanceof ConfigUpdate) {
            ConfigUpdate update = (ConfigUpdate)other;
            // Compares with any ConfigUpdate implementation, not just this class, by its key set
            // alone.
            if (this.updatedKeys.equals(update.getUpdatedKeys())) {
               return result;
            }
         }

         result = false;
         return result;
      }
   }

   public int hashCode() {
      return this.updatedKeys.hashCode() ^ 1000003;
   }

   public String toString() {
      return "ConfigUpdate{updatedKeys=" + this.updatedKeys + "}";
   }
}
