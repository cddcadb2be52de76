/*
 * Checks the Remote Config settings builder and the ConfigUpdate value class: the builder's
 * defaults, the check on a negative fetch interval, that build() returns values unaffected by
 * later builder changes, and that ConfigUpdate equality follows its key set.
 */
package remoteconfig;

import static org.junit.Assert.*;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

public class RemoteConfigTest {
    @Test
    public void settingsBuilder() {
        var builder = new FirebaseRemoteConfigSettings.SettingsBuilder();
        FirebaseRemoteConfigSettings defaults = builder.build();
        // Defaults are 43200 s, twelve hours, between fetches and a 60 s fetch timeout.
        assertEquals(43200L, defaults.getMinimumFetchInterval());
        assertEquals(60L, defaults.getFetchTimeout());
        builder.setMinimumFetchInterval(0);
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> builder.setMinimumFetchInterval(-5));
        assertEquals("Minimum interval between fetches has to be a non-negative number. -5 is an invalid argument",
                e.getMessage());
        // Zero is allowed, and the rejected -5 left it in place; the earlier build still holds
        // 43200.
        assertEquals(0L, builder.build().getMinimumFetchInterval());
        assertEquals(43200L, defaults.getMinimumFetchInterval());
    }

    @Test
    public void updatesWithTheSameKeysAreEqual() {
        ConfigUpdate update = ConfigUpdate.create(Set.of("ads"));
        // Equal by key contents, whatever the Set class.
        ConfigUpdate same = ConfigUpdate.create(new HashSet<>(List.of("ads")));
        assertEquals(update, same);
        assertEquals(update.hashCode(), same.hashCode());
        assertNotEquals(update, ConfigUpdate.create(Set.of("ads", "badge")));
        assertEquals("ConfigUpdate{updatedKeys=[ads]}", update.toString());
        assertThrows(NullPointerException.class, () -> ConfigUpdate.create(null));
    }
}
