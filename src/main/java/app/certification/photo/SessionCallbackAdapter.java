package app.certification.photo;

/**
 * Stores only the delegate; nothing else from the constructor arguments is kept.
 */
public class SessionCallbackAdapter implements e.c.b.a.g.b_2.a {
    public final e.c.b.a.g.g.b_2 delegate;

    public SessionCallbackAdapter(SiteListFragment fragment, e.c.b.a.g.g.b_2 delegate) {
        this.delegate = delegate;
    }
}
