// Stand-in for Play's AppUpdateOptions: carries the update flow's type.
package com.google.android.play.core.appupdate;

public class AppUpdateOptions {
    private final int type;

    private AppUpdateOptions(int type) {
        this.type = type;
    }

    public static Builder newBuilder(int type) {
        return new Builder(type);
    }

    public int appUpdateType() { return type; }

    public static class Builder {
        private final int type;

        Builder(int type) {
            this.type = type;
        }

        public AppUpdateOptions build() { return new AppUpdateOptions(type); }
    }
}
