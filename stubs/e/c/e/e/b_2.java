// Stands in for the shrunk com.google.common.math.LongMath, as used by the library copy
// src/main/java/e/c/h/m1/b_2.java: a(long, long) is checkedAdd.
package e.c.e.e;

import e.c.b.a.c.o.d_2;

public final class b_2 {
    private b_2() {
    }

    /** checkedAdd: the sum, or ArithmeticException on overflow. */
    public static long a(long a, long b) {
        long result = a + b;
        d_2.a((a ^ b) < 0 | (a ^ result) >= 0, "checkedAdd", a, b);
        return result;
    }
}
