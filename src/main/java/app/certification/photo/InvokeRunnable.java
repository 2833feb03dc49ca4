/*
 * Adapts a Kotlin no-argument function to Runnable; run invokes it and drops its result.
 */
package app.certification.photo;

import kotlin.jvm.functions.Function0;

public final class InvokeRunnable implements Runnable {
    public final Function0 block;

    public InvokeRunnable(Function0 block) {
        this.block = block;
    }

    @Override
    public final void run() {
        block.invoke();
    }
}
