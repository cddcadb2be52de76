// Stand-in for Play's AppUpdateOptions: carries the update flow's type.
package b6;

public class d_2 {
    private final int type;

    private d_2(int type) {
        this.type = type;
    }

    /** newBuilder */
    public static Builder d(int type) {
        return new Builder(type);
    }

    public int getType() { return type; }

    public static class Builder {
        private final int type;

        Builder(int type) {
            this.type = type;
        }

        /** build */
        public d_2 a() { return new d_2(type); }
    }
}
