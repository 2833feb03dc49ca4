// Stands in for the shrunk kotlin.ResultKt (throwOnFailure), as called by the library copies in src/main/java/b/w/e.
package f.a.c;

public final class g1 {
    private g1() {
    }

    /** throwOnFailure: throws the exception a failed Result holds; a success value passes. */
    public static void e(Object result) {
        kotlin.ResultKt.throwOnFailure(result);
    }
}
