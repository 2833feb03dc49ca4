// Stands in for the shrunk com.google.common.math.MathPreconditions (merged by the shrinker into this
// utility class), as called by the library copies src/main/java/e/c/h/m1/b_2.java and stubs/e/c/e/e/b_2.java:
// a(boolean, String, long, long) is checkNoOverflow.
package e.c.b.a.c.o;

public final class d_2 {
    private d_2() {
    }

    /** checkNoOverflow */
    public static void a(boolean condition, String methodName, long a, long b) {
        if (!condition) {
            throw new ArithmeticException("overflow: " + methodName + "(" + a + ", " + b + ")");
        }
    }
}
