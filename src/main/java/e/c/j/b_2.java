package e.c.j;

import e.c.h.n0;

public
  interface b_2 extends
      n0 {

  }
