// Stands in for the shrunk com.google.protobuf.Duration, as used by the library copy
// src/main/java/e/c/h/m1/a.java: m() is newBuilder, l_2 seconds, m nanos.
package e.c.h;

public final class o {
    public long l_2;
    public int m;

    public static b_2 m() {
        return new b_2();
    }

    /** Duration.Builder: l seconds, m nanos. */
    public static final class b_2 {
        public long l;
        public int m;

        /** onChanged */
        public void o() {
        }

        /** build */
        public o a() {
            o result = new o();
            result.l_2 = l;
            result.m = m;
            return result;
        }
    }
}
