package e.c.j;

import e.c.h.b0;
import e.c.h.n;
import e.c.h.u;

public final class f_2 {
    public static n.h_2 c;

    static {
        String[] descriptorData = {""};
        n.h_2.a assigner =
                new n.h_2.a() {
                    @Override
                    public u a(
                            n.h_2 root) {
                        f_2.c = root;
                        return null;
                    }
                };
        n.h_2
                .a(descriptorData, new n.h_2[0], assigner);
    }

    public static final n.b_2 a;
    public static final b0.f_2 b;

    static {
        a = (n.b_2) c.n().get(0);
        String[] internalNames = {"Latitude", "Longitude"};
        b = new b0.f_2(
                a,
                internalNames);
    }
}
