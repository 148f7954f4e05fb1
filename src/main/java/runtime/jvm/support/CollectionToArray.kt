/*
 * Copies a collection's elements into an array by following its iterator, not only its reported
 * size. Both functions share one loop: fill the array, grow it when it is full and elements
 * remain, then return it, trim it or null-terminate it when the iterator ends.
 */
package runtime.jvm.support

public fun collectionToArray(collection: Collection<*>): Array<Any?> {
    val size = collection.size
    if (size == 0) return EMPTY_ARRAY
    val iterator = collection.iterator()
    if (!iterator.hasNext()) return EMPTY_ARRAY
    var result = arrayOfNulls<Any?>(size)
    var i = 0
    while (true) {
        result[i++] = iterator.next()
        if (i >= result.size) {
            if (!iterator.hasNext()) {
                return result
            }
            // grow by about half, capped just below Int.MAX_VALUE
            var newSize = (i * 3) + 1 ushr 1
            // The formula (i*3+1) ushr 1 grows 10 slots to 15. When i*3 overflows, the result is
            // no larger than i, so the size jumps to Int.MAX_VALUE - 2, or an OutOfMemoryError is
            // thrown if the array is already that large.
            if (newSize <= i) {
                if (i >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                newSize = Int.MAX_VALUE - 2
            }
            result = result.copyOf(newSize)
        } else if (!iterator.hasNext()) {
            return result.copyOf(i)
        }
    }
}

public fun collectionToArray(collection: Collection<*>, array: Array<Any?>): Array<Any?> {
    val size = collection.size
    if (size == 0) {
        if (array.size > 0) null.setAt(0, array)
        return array
    }
    val iterator = collection.iterator()
    if (!iterator.hasNext()) {
        if (array.size > 0) null.setAt(0, array)
        return array
    }
    // The caller's array is reused when it fits. Otherwise reflection creates a new array with the
    // same component type and the reported size.
    var result = if (size <= array.size) array
    else java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>
    var i = 0
    while (true) {
        result[i++] = iterator.next()
        if (i >= result.size) {
            if (!iterator.hasNext()) {
                return result
            }
            // grow by about half, capped just below Int.MAX_VALUE
            var newSize = (i * 3) + 1 ushr 1
            if (newSize <= i) {
                if (i >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                newSize = Int.MAX_VALUE - 2
            }
            result = result.copyOf(newSize)
        } else if (!iterator.hasNext()) {
            // When the caller's array is longer than the elements copied, the slot after the last
            // element is set to null and the array is returned as is.
            if (result === array) {
                null.setAt(i, result)
                return result
            }
            return result.copyOf(i)
        }
    }
}

private val EMPTY_ARRAY = arrayOfNulls<Any?>(0)

/**
 * Ignores its receiver and writes null at index i of the array.
 */
private fun Any?.setAt(i: Int, array: Array<*>) {
    (array as Array<Any?>)[i] = null
}
