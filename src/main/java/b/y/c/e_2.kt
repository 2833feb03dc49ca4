/*
 * Copies a collection's elements into an array. size() sets the starting length, but the iterator
 * decides the real count. If the collection yields fewer elements, the array is trimmed. If it
 * yields more, the array grows by about half each time, capped near Int.MAX_VALUE. The first
 * function shares one empty array for empty results. The second fills the caller's array when it
 * is large enough and marks the end with a null.
 */
@file:JvmName("e_2")

package b.y.c

/**
 * 空的数组
 */
@JvmField
val a: Array<Any?> = arrayOfNulls(0)


fun Collection<*>.a(): Array<Any?> {
    return when(size) {
        // Empty collections get the shared zero-length array instead of a new one.
        0 -> a
        else -> {
            val iterator = iterator()
            if (!iterator.hasNext())
                return a
            var result = arrayOfNulls<Any?>(size)
            var i = 0
            while (true) {
                result[i++] = iterator.next()
                if (i >= result.size) {
                    if (!iterator.hasNext()) return result
                    // Grows by about 1.5 times: with i = 10, (31 ushr 1) gives 15. ushr reads an
                    // overflowed i*3+1 as unsigned. For i = 1,000,000,000 it gives 1,500,000,000.
                    // For i = 1,500,000,000 the result falls to i or below, so the size is capped
                    // instead.
                    var new_size = (i * 3 + 1) ushr 1
                    if (new_size <= i) {
                        if (i >= 2147483645) throw OutOfMemoryError()
                        new_size = 2147483645
                    }
                    result = result.copyOf(new_size)
                } else {
                    // Trims the array when the iterator yields fewer elements than size: size 5
                    // with 3 elements gives a length of 3.
                    if (!iterator.hasNext()) return result.copyOf(i)
                }
            }
        }
    } as Array<Any?>
}


fun <T> Collection<T>.a(array: Array<T>): Array<T> {
    val size = size
    return when {
        size == 0 -> {
            // With nothing to copy, a null at index 0 marks that the caller's array holds no
            // elements.
            if (array.isNotEmpty()) array[0] = null as T
            array
        }
        else -> {
            val iterator = iterator()
            if (!iterator.hasNext()) {
                if (array.isNotEmpty()) array[0] = null as T
                return array
            }
            // A reflective allocation keeps the caller's component type, so the result can be cast
            // back to Array<T>.
            var result = if (size <= array.size) array else array.javaClass.componentType.let {
                java.lang.reflect.Array.newInstance(it, size) as Array<T>
            }
            var i = 0
            while (true) {
                result[i++] = iterator.next()
                if (i >= result.size) {
                    if (!iterator.hasNext()) return result
                    var new_size = (i * 3 + 1) ushr 1
                    if (new_size <= i) {
                        if (i >= 2147483645) throw OutOfMemoryError()
                        new_size = 2147483645
                    }
                    result = result.copyOf(new_size) as Array<T>
                } else {
                    if (!iterator.hasNext()) {
                        // A newly allocated array is trimmed to fit. The caller's own array is
                        // returned at full length, with a null after the last element: length 5
                        // holding 3 elements gets a null at index 3.
                        if (result !== array) return result.copyOf(i) as Array<T>
                        @Suppress("UNCHECKED_CAST")
                        (result as Array<T?>)[i] = null // null-terminate copy of array
                        return result
                    }
                }
            }
        }
    } as Array<T>
}
