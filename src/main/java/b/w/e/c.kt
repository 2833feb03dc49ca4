/*
 * Works like b_2: it runs block m once with argument n, passing itself as the continuation. The
 * next call returns the resumed result, and a third call throws, as l goes from 0 to 1 to 2.
 * Unlike b_2, its superclass is also given a coroutine context.
 */
package b.w.e

import f.a.c.g1
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

class c(
    outerCompletion: Continuation<*>?,
    outerContext: CoroutineContext?,
    completion: Continuation<Any?>?,
    context: CoroutineContext?,
    @JvmField val m: (Any?, Continuation<Any?>) -> Any?,
    @JvmField val n: Any?
) : b.w.f.a.c(completion, context) {

    // 0: 执行 block, 1: 返回恢复时的结果, 之后视为已完成
    @JvmField
    var l = 0

    override fun c(result: Any?): Any? {
        when (l) {
            0 -> {
                l = 1
                g1.e(result)
                // The block's return value goes straight back, so it may either complete at once
                // or resume this object later.
                return (m)(n, this)
            }
            1 -> {
                l = 2
                g1.e(result)
                return result
            }
            else -> throw IllegalStateException("This coroutine had already completed")
        }
    }
}
