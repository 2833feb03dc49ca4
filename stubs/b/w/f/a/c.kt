// Stands in for the shrunk kotlin.coroutines.jvm.internal.ContinuationImpl, as extended by the library copy
// src/main/java/b/w/e/c.kt: c(Any?) is invokeSuspend, resumed as f_2 resumes, in the given context.

package b.w.f.a

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

abstract class c(
    completion: Continuation<Any?>?,
    private val _context: CoroutineContext?
) : f_2(completion) {

    override val context: CoroutineContext
        get() = _context!!
}
