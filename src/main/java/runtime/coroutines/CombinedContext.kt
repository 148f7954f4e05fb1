/*
 * Looks up, folds over and removes elements of a chained context, checking the newest element
 * first and recursing into the left part for the rest.
 */
package runtime.coroutines

/**
 * A context of [left] followed by [element], as [CoroutineContext.plus] builds it.
 */
class CombinedContext(private val left: CoroutineContext, private val element: CoroutineContext.Element) : CoroutineContext {
    override fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? = element[key] ?: left[key]

    /**
     * Folding visits the left part first, so elements reach the operation oldest first.
     */
    override fun <R> fold(initial: R, operation: (R, CoroutineContext.Element) -> R): R =
        operation(left.fold(initial, operation), element)

    override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext {
        // If this node's element has the key, the left part is the whole result; an unchanged left
        // part reuses this node, and an emptied one leaves just the element.
        if (element[key] != null) return left
        val newLeft = left.minusKey(key)
        return when {
            newLeft === left -> this
            newLeft === EmptyCoroutineContext -> element
            else -> CombinedContext(newLeft, element)
        }
    }
}
