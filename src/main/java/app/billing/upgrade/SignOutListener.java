package app.billing.upgrade;

import e.c.b.a.j.a;
import e.c.b.a.j.i;

public final class SignOutListener<TResult> implements a<Void> {
    /**
     * Holds no state, so one shared instance serves every task.
     */
    public static final SignOutListener INSTANCE = new SignOutListener();

    @Override
    public final void a(i<Void> signOutTask) {
        signOutTask.b();
        if (!signOutTask.b()) {
            signOutTask.a();
        }
    }
}
