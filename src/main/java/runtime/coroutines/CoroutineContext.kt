package runtime.coroutines

/**
 * A persistent set of [Element] elements, each of them stored under its [Key] key.
 */
interface CoroutineContext {
    /**
     * Returns the element with the given [key] from this context or `null`.
     */
    public operator fun <E : Element> get(key: Key<E>): E?

    /**
     * Accumulates entries of this context starting with [initial] value and applying [operation]
     * from left to right to current accumulator value and each element of this context.
     */
    public fun <R> fold(
        initial: R,
        operation: (R, Element) -> R,
    ): R

    /**
     * Returns a context containing elements from this context and elements from  other [context].
     * The elements from this context with the same key as in the [context] are removed in the result.
     *
     */
    public operator fun plus(context: CoroutineContext): CoroutineContext =
        if (context === EmptyCoroutineContext) {
            // Adding the empty context returns this context unchanged.
            this
        } else {
            // Each added element replaces any element under the same key, e.g. [A, B] plus [B']
            // gives [A, B'].
            context.fold(this) { acc, element ->
                val removed = acc.minusKey(element.key)
                // When nothing else is left, the element alone is the result.
                if (removed === EmptyCoroutineContext) {
                    element
                } else {
                    // make sure interceptor is always last in the context
                    val interceptor = removed[ContinuationInterceptor]
                    // With no interceptor, the element goes on the right, where get looks first.
                    if (interceptor == null) {
                        // Each fold step nests the previous result as left, so [A] plus [B, C]
                        // builds ((A, B), C).
                        CombinedContext(removed, element)
                    } else {
                        // Example: [A, I] plus B gives [A, B, I], with the element under
                        // ContinuationInterceptor moved behind B.
                        val left = removed.minusKey(ContinuationInterceptor)
                        // The interceptor was the only other element, so the result is just
                        // [element, interceptor].
                        if (left === EmptyCoroutineContext) {
                            CombinedContext(element, interceptor)
                        } else {
                            // The interceptor sits outermost, where get finds it in one step.
                            CombinedContext(CombinedContext(left, element), interceptor)
                        }
                    }
                }
            }
        }

    /**
     * Returns a context containing elements from this context, but without an element with
     * the specified [key].
     */
    public fun minusKey(key: Key<*>): CoroutineContext

    /**
     * Key for the elements of [CoroutineContext]. [E] is a type of element with this key.
     */
    public interface Key<E : Element>

    /**
     * An element of the [CoroutineContext]. An element is a singleton context by itself.
     */
    public interface Element : CoroutineContext {
        /**
         * A key of this context element.
         */
        public val key: Key<*>

        /**
         * Returns itself only for its own key, null for any other.
         */
        override operator fun <E : Element> get(key: Key<E>): E? =
            @Suppress("UNCHECKED_CAST")
            if (this.key == key) this as E else null

        /**
         * An element folds as a single entry, so the operation runs once.
         */
        override fun <R> fold(
            initial: R,
            operation: (R, Element) -> R,
        ): R = operation(initial, this)

        /**
         * Removing its own key leaves EmptyCoroutineContext, which plus detects by identity.
         */
        override fun minusKey(key: Key<*>): CoroutineContext = if (this.key == key) EmptyCoroutineContext else this
    }
}
