// Stand-in for the coroutine debug probes: a created coroutine is not tracked, the completion is used as is.
package ra;

import coroutines.context.d_2;

public final class h_2 {
    private h_2() {
    }

    public static d_2 a(d_2 completion) {
        return completion;
    }
}
