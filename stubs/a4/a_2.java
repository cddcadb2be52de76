// Stand-in for the ad SDK's ad request: keeps the custom targeting it was built with.
package a4;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class a_2 {
    private final Map<String, String> customTargeting;

    private a_2(Map<String, String> customTargeting) {
        this.customTargeting = Collections.unmodifiableMap(new LinkedHashMap<>(customTargeting));
    }

    public Map<String, String> getCustomTargeting() {
        return customTargeting;
    }

    /** The request builder. */
    public static class a_3 {
        private final Map<String, String> customTargeting = new LinkedHashMap<>();

        /** addCustomTargeting */
        public a_3 g(String key, String value) {
            customTargeting.put(key, value);
            return this;
        }

        /** build */
        public a_2 h() {
            return new a_2(customTargeting);
        }
    }
}
