// Part of the stand-ins f_2 and c in this folder (kotlin.coroutines.jvm.internal): gives a failed Result
// in its stored form, the form that invokeSuspend (c) receives and f.a.c.g1.e checks.
package b.w.f.a;

final class RawResult {
    private RawResult() {
    }

    static Object failure(Throwable exception) {
        return kotlin.ResultKt.createFailure(exception);
    }
}
