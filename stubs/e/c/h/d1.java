// Stands in for the shrunk com.google.protobuf.Timestamp, as used by the library copy
// src/main/java/e/c/h/m1/b_2.java: m() is newBuilder, l_2 seconds, m nanos.
package e.c.h;

public final class d1 {
    public long l_2;
    public int m;

    public static b_2 m() {
        return new b_2();
    }

    /** Timestamp.Builder: l seconds, m nanos. */
    public static final class b_2 {
        public long l;
        public int m;

        /** onChanged */
        public void o() {
        }

        /** build */
        public d1 a() {
            d1 result = new d1();
            result.l_2 = l;
            result.m = m;
            return result;
        }
    }
}
