package coroutines.context;

import ma.a0_2;

import coroutines.context.d_2;

import ya.p_2;

import za.r_2;

public abstract class CoroutineStartKt {
    public static final void startCoroutine(p_2 block,
            Object receiver, d_2 completion) {
        r_2.e(block, "<this>");
        r_2.e(completion, "completion");

        // Builds the continuation from block, receiver and completion, then resumes it once with
        // a0_2.a to begin running.
        qa.b_2.c(qa.b_2.a(block, receiver, completion)).resumeWith(ma.p_2.a(a0_2.a));
    }
}
