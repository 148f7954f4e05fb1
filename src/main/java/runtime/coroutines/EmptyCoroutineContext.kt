package runtime.coroutines

/**
 * The empty context; [CoroutineContext.plus] tells it by identity.
 */
object EmptyCoroutineContext : CoroutineContext {
    override fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? = null

    /**
     * Returns initial untouched, so folding the empty context adds nothing.
     */
    override fun <R> fold(initial: R, operation: (R, CoroutineContext.Element) -> R): R = initial

    /**
     * Returns itself, which plus and CombinedContext detect by identity.
     */
    override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext = this
}
