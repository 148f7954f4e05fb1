package runtime.coroutines

/**
 * The interceptor element, which [CoroutineContext.plus] keeps last; its companion is its key.
 */
interface ContinuationInterceptor : CoroutineContext.Element {
    /**
     * One key object for all interceptors, so plus keeps at most one of them.
     */
    companion object Key : CoroutineContext.Key<ContinuationInterceptor>
}
