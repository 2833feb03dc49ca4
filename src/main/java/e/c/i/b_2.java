package e.c.i;

import e.c.h.n0;

public interface b_2
    extends n0 {
}
