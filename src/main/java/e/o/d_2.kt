package e.o

/**
 * A persistent set of [b_2] elements, each of them stored under its [c_2] key.
 */
interface d_2 {
    /**
     * Returns the element with the given [key] from this context or `null`.
     */
    public operator fun <E : b_2> get(key: c_2<E>): E?

    /**
     * Accumulates entries of this context starting with [initial] value and applying [operation]
     * from left to right to current accumulator value and each element of this context.
     */
    public fun <R> fold(
        initial: R,
        operation: (R, b_2) -> R,
    ): R

    /**
     * Returns a context containing elements from this context and elements from  other [context].
     * The elements from this context with the same key as in the [context] are removed in the result.
     *
     */
    public operator fun plus(context: d_2): d_2 =
        if (context === e_2) {
            // Adding the empty context returns this context unchanged.
            this
        } else {
            // Each added element replaces any element under the same key, e.g. [A, B] plus [B']
            // gives [A, B'].
            context.fold(this) { acc, element ->
                val removed = acc.minusKey(element.key)
                // When nothing else is left, the element alone is the result.
                if (removed === e_2) {
                    element
                } else {
                    // make sure interceptor is always last in the context
                    val interceptor = removed[e.o.c_2]
                    if (interceptor == null) {
                        e.o.b_2(removed, element)
                    } else {
                        // Example: [A, I] plus B gives [A, B, I], with the element under e.o.c_2
                        // moved behind B.
                        val left = removed.minusKey(e.o.c_2)
                        if (left === e_2) {
                            e.o.b_2(element, interceptor)
                        } else {
                            e.o.b_2(e.o.b_2(left, element), interceptor)
                        }
                    }
                }
            }
        }

    /**
     * Returns a context containing elements from this context, but without an element with
     * the specified [key].
     */
    public fun minusKey(key: c_2<*>): d_2

    /**
     * Key for the elements of [d_2]. [E] is a type of element with this key.
     */
    public interface c_2<E : b_2>

    /**
     * An element of the [d_2]. An element is a singleton context by itself.
     */
    public interface b_2 : d_2 {
        /**
         * A key of this context element.
         */
        public val key: c_2<*>

        /**
         * Returns itself only for its own key, null for any other.
         */
        override operator fun <E : b_2> get(key: c_2<E>): E? =
            @Suppress("UNCHECKED_CAST")
            if (this.key == key) this as E else null

        /**
         * An element folds as a single entry, so the operation runs once.
         */
        override fun <R> fold(
            initial: R,
            operation: (R, b_2) -> R,
        ): R = operation(initial, this)

        /**
         * Removing its own key leaves e_2, which plus detects by identity.
         */
        override fun minusKey(key: c_2<*>): d_2 = if (this.key == key) e_2 else this
    }
}
