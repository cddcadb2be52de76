/*
 * Defines an immutable value type with five properties, built through its generated builder, and
 * holds a shared JSON encoder configured from ConfigDefaults.CONFIG.
 */
package app.config;

import com.google.auto.value.AutoValue;

import com.google.firebase.encoders.DataEncoder;
import com.google.firebase.encoders.json.JsonDataEncoderBuilder;

@AutoValue
public abstract class AppConfig {

  public static final DataEncoder DEFAULT =
    new JsonDataEncoderBuilder()
    .configureWith(ConfigDefaults.CONFIG)
    .build();

  public abstract String label();

  public abstract String email();

  public abstract String token();

  public abstract long expiresAt();

  public abstract String region();

  public static Builder builder() {
    return new AutoValue_AppConfig.Builder();
  }

  @AutoValue.Builder
  public abstract static class Builder {

    public abstract Builder setLabel(String label);

    public abstract Builder setEmail(String email);

    public abstract Builder setToken(String token);

    public abstract Builder setExpiresAt(long expiresAt);

    public abstract Builder setRegion(String region);

    /**
     * The generated build throws IllegalStateException when any of the five properties was never
     * set, because none is marked nullable.
     */
    public abstract AppConfig build();
  }
}
