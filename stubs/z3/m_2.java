// Stand-in for the ad SDK's load error: carries the reason an ad failed to load.
package z3;

public class m_2 {
    private final String message;

    public m_2(String message) {
        this.message = message;
    }

    /** getMessage */
    public String c() {
        return message;
    }
}
