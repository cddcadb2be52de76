/*
 * Checks AppConfig's builder and its encoder together: a full build must produce the generated
 * class and encode to exact JSON, and a build missing a property must fail.
 */
package app.config;

import static org.junit.Assert.*;

import org.junit.Test;

public class AppConfigTest {
    @Test
    public void builtConfigEncodesItsFivePropertiesAsJson() {
        AppConfig config = AppConfig.builder().setLabel("Team").setEmail("coach@teamportal.example")
                .setToken("t1").setExpiresAt(1700000000L).setRegion("eu").build();
        // The built object must be the generated class, because that exact class is what
        // ConfigDefaults registers with the encoder.
        assertEquals("AutoValue_AppConfig", config.getClass().getSimpleName());
        // Expects keys in encoder order, with expiresAt written as a JSON number and the strings
        // quoted.
        assertEquals("{\"label\":\"Team\",\"email\":\"coach@teamportal.example\",\"token\":\"t1\","
                + "\"expiresAt\":1700000000,\"region\":\"eu\"}", AppConfig.DEFAULT.encode(config));
    }

    @Test
    public void aMissingPropertyFails() {
        // expiresAt is never set, so build throws IllegalStateException, and the message must name
        // the missing property.
        IllegalStateException e = assertThrows(IllegalStateException.class,
                () -> AppConfig.builder().setLabel("Team").setEmail("e").setToken("t").setRegion("eu").build());
        assertTrue(e.getMessage(), e.getMessage().contains("expiresAt"));
    }
}
