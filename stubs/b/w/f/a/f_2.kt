// Stands in for the shrunk kotlin.coroutines.jvm.internal.RestrictedContinuationImpl, as extended by the
// library copy src/main/java/b/w/e/b_2.kt: c(Any?) is invokeSuspend, given the result as stored (a value,
// or the failure that f.a.c.g1.e throws). The stand-in c in this folder shares its resumeWith.

package b.w.f.a

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

abstract class f_2(private val completion: Continuation<Any?>?) : Continuation<Any?> {

    /** invokeSuspend */
    abstract fun c(result: Any?): Any?

    override val context: CoroutineContext
        get() = EmptyCoroutineContext

    override fun resumeWith(result: Result<Any?>) {
        val outcome: Result<Any?> = try {
            val value = c(result.exceptionOrNull()?.let { RawResult.failure(it) } ?: result.getOrNull())
            if (value === COROUTINE_SUSPENDED) return
            Result.success(value)
        } catch (t: Throwable) {
            Result.failure(t)
        }
        // A null completion is skipped here, whereas the Kotlin runtime's resumeWith throws on
        // one.
        completion?.resumeWith(outcome)
    }
}
