/*
 * Completion listener for a Task<Void> that does nothing; the shared INSTANCE lets callers pass
 * one no-op object.
 */
package app.billing.upgrade;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class SignOutListener<TResult> implements OnCompleteListener<Void> {
    public static final SignOutListener INSTANCE = new SignOutListener();

    @Override
    public final void onComplete(Task<Void> signOutTask) {
    }
}
