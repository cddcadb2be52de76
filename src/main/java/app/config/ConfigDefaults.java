/*
 * Sets up Firebase encoding for AppConfig. CONFIG is a Configurator that binds the generated
 * AutoValue_AppConfig class to APP_CONFIG_ENCODER. The encoder writes the five properties one
 * after another through the ObjectEncoderContext.
 */
package app.config;

import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.config.Configurator;

/**
 * The encoder setup for AppConfig: its five properties, written by name in declaration order.
 */
public final class ConfigDefaults {
    /**
     * Each add writes one property under the given name, and the chain order is the output order.
     * The test shows this as label, email, token, expiresAt, region in the encoded JSON.
     */
    private static final ObjectEncoder<AppConfig> APP_CONFIG_ENCODER = (config, context) -> context
            .add("label", config.label())
            .add("email", config.email())
            .add("token", config.token())
            .add("expiresAt", config.expiresAt())
            .add("region", config.region());

    /** The encoder looks a class up exactly, so it is the generated AutoValue class that is registered. */
    public static final Configurator CONFIG =
            encoderConfig -> encoderConfig.registerEncoder(AutoValue_AppConfig.class, APP_CONFIG_ENCODER);

    private ConfigDefaults() {
    }
}
