/*
 * Runs the stored block k once with the stored argument l, passing itself as the continuation. The
 * next call returns whatever result it is resumed with, and any further call throws. The counter j
 * moves from 0 to 1 to 2.
 */
package b.w.e

import b.w.f.a.f_2
import f.a.c.g1
import kotlin.coroutines.Continuation

class b_2(
    outerCompletion: Continuation<*>?,
    completion: Continuation<Any?>?,
    @JvmField val k: (Any?, Continuation<Any?>) -> Any?,
    @JvmField val l: Any?
) : f_2(completion) {

    // 0: 执行 block, 1: 返回恢复时的结果, 之后视为已完成
    @JvmField
    var j = 0

    override fun c(result: Any?): Any? {
        when (j) {
            0 -> {
                j = 1
                g1.e(result)
                // Whatever the block returns is passed straight back, so the block can either
                // finish at once or resume this object later.
                return (k)(l, this)
            }
            1 -> {
                j = 2
                g1.e(result)
                return result
            }
            else -> throw IllegalStateException("This coroutine had already completed")
        }
    }
}
