// Stand-in for Firebase Remote Config's fetch handler constants: j is the default minimum fetch interval in seconds (12 hours).
package com.google.firebase.remoteconfig.internal;

public final class m_2 {
    public static final long j = 43200L;

    private m_2() {
    }
}
