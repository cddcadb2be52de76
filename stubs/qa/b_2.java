// Stand-in for the coroutine intrinsics: builds a coroutine from a block, intercepts it, and names the suspended marker.
package qa;

import coroutines.context.d_2;
import coroutines.context.g_2;
import ma.p_2;
import ma.q_2;

public final class b_2 {
    private static final Object SUSPENDED = new Object() {
        @Override
        public String toString() {
            return "COROUTINE_SUSPENDED";
        }
    };

    private b_2() {
    }

    /** What a block returns when it suspended and will resume its continuation later itself. */
    public static Object e() {
        return SUSPENDED;
    }

    /**
     * A continuation that, when resumed, runs block(receiver, completion) and hands its value or
     * its exception to completion, unless the block suspended. Resumed with a failure, it hands
     * that failure on without running the block.
     */
    public static d_2 a(ya.p_2 block, Object receiver, d_2 completion) {
        return new d_2() {
            @Override
            public g_2 getContext() {
                return completion.getContext();
            }

            @Override
            public void resumeWith(Object result) {
                Object outcome = result;
                if (!(result instanceof p_2.Failure)) {
                    try {
                        outcome = block.invoke(receiver, completion);
                    } catch (Throwable e) {
                        outcome = q_2.a(e);
                    }
                    if (outcome == SUSPENDED) return;
                }
                completion.resumeWith(p_2.a(outcome));
            }
        };
    }

    /** No dispatcher is stood in for, so a continuation runs where it is resumed. */
    public static d_2 c(d_2 continuation) {
        return continuation;
    }
}
