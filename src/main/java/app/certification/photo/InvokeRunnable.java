package app.certification.photo;

import app.util.internal.i;

public final class InvokeRunnable implements Runnable {
    public final b.y.b.a block;

    public InvokeRunnable(b.y.b.a block) {
        this.block = block;
    }

    @Override
    public final void run() {
        i.a(block.a(), "invoke(...)");
    }
}
