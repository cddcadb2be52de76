package app.config;

import java.util.LinkedHashMap;
import java.util.Map;

import jsonencoder.JsonCodecBuilder;

/**
 * The codec setup for AppConfig: its five properties, written by name in declaration order.
 */
public final class ConfigDefaults {
    public static final JsonCodecBuilder.Configurator CONFIG =
            builder -> builder.registerEncoder(AppConfig.class, config -> {
                Map<String, Object> properties = new LinkedHashMap<>();
                properties.put("label", config.label());
                properties.put("email", config.email());
                properties.put("token", config.token());
                properties.put("expiresAt", config.expiresAt());
                properties.put("region", config.region());
                return properties;
            });

    private ConfigDefaults() {
    }
}
