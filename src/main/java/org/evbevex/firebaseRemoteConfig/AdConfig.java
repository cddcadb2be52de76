/*
 * Models the ad setup that FirebaseRemoteConfigWrapper.getAdConfig builds with Gson from a JSON
 * string, so field names must match the JSON keys exactly. The nested static classes follow the
 * JSON nesting: fullscreen holds ad settings with a retry strategy, consent vendors, disallowed
 * routes and frequency rules. There are only getters, because Gson sets the private fields by
 * reflection. Any key missing from the JSON leaves its field null, or 0 for the int fields.
 */
package org.evbevex.firebaseRemoteConfig;

import java.util.List;

public class AdConfig {
    private FullscreenAdConfig fullscreen;

    public FullscreenAdConfig getFullscreen() {
        return fullscreen;
    }
    
    public static class FullscreenAdConfig {
        private AdSettings adSettings;
        private ConsentSettings consentSettings;
        private List<String> disallowedRoutes;
        private FrequencyRules frequencyRules;
        
        public AdSettings getAdSettings() {
            return adSettings;
        }
        public ConsentSettings getConsentSettings() {
            return consentSettings;
        }
        /**
         * Returns the list Gson built, as a raw List; it is null when the JSON has no
         * disallowedRoutes key.
         */
        public List getDisallowedRoutes() {
            return disallowedRoutes;
        }
        public FrequencyRules getFrequencyRules() {
            return frequencyRules;
        }
    }
    
    public static class AdSettings {
        private String adUnitId;
        private int maxAdLifetimeMs;
        private int maxPreloadedAds;
        private RetryStrategy retryStrategy;
        
        public String getAdUnitId() {
            return adUnitId;
        }
        public int getMaxAdLifetimeMs() {
            return maxAdLifetimeMs;
        }
        public int getMaxPreloadedAds() {
            return maxPreloadedAds;
        }
        public RetryStrategy getRetryStrategy() {
            return retryStrategy;
        }
    }
    
    public static class ConsentSettings {
        private List<Vendor> vendors;
        
        public List<Vendor> getVendors() {
            return vendors;
        }
    }
    
    public static class FrequencyRules {
        private int minImpressions;
        private int minTimeSinceStart;
        /**
         * Kept as an unparsed string; nothing here checks its value or applies it to the two
         * thresholds above.
         */
        private String operator;
        
        public int getMinImpressions() {
            return minImpressions;
        }
        public int getMinTimeSinceStart() {
            return minTimeSinceStart;
        }
        public String getOperator() {
            return operator;
        }
    }
    
    public static class RetryStrategy {
        /**
         * All three values are ints, so Gson rejects a fractional number in the JSON for any of
         * them instead of rounding it.
         */
        private int backoffMultiplier;
        private int maxBackoffMs;
        private int minBackoffMs;
        
        public int getBackoffMultiplier() {
            return backoffMultiplier;
        }
        public int getMaxBackoffMs() {
            return maxBackoffMs;
        }
        public int getMinBackoffMs() {
            return minBackoffMs;
        }
    }
    
    public static class Vendor {
        private String name;
        private List<String> purposes;
        private String vendorId;
        
        public String getName() {
            return name;
        }
        public List<String> getPurposes() {
            return purposes;
        }
        public String getVendorId() {
            return vendorId;
        }
    }
}
