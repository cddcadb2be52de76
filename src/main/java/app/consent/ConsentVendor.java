/*
 * Lists consent vendors, each with its CMP vendor id and a map of purpose ids that is filled
 * lazily on the first getPurposes call; GOOGLE_ANALYTICS maps to one purpose.
 */
package app.consent;

import java.util.HashMap;
import java.util.Map;

public enum ConsentVendor {
    GOOGLE_ANALYTICS("s26");

    private Map<String, Purpose> purposes;
    private String id;

    ConsentVendor(String string) {
        this.id = string;
        this.purposes = new HashMap<>();
    }

    private void initPurposes() {
        switch (this) {
            case GOOGLE_ANALYTICS:
                purposes.put("c3", new Purpose("c3"));
                break;
        }
    }

    public Map<String, Purpose> getPurposes() {
        // Enum constants are shared, so every caller gets the same map once it is filled.
        if (purposes.isEmpty()) {
            initPurposes();
        }
        return purposes;
    }

    public String getId() {return id;}

    public static class Purpose {
        private boolean nonNumeric = false;

        public Purpose(String id) {
            // The pattern matches only digits or the empty string, so "c3" is non-numeric while ""
            // is not.
            nonNumeric = !id.matches("\\d*");
        }

        public boolean isNonNumeric() {
            return nonNumeric;
        }
    }
}
