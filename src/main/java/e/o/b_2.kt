package e.o

/**
 * A context of [left] followed by [element], as [d_2.plus] builds it.
 */
class b_2(private val left: d_2, private val element: d_2.b_2) : d_2 {
    override fun <E : d_2.b_2> get(key: d_2.c_2<E>): E? = element[key] ?: left[key]

    override fun <R> fold(initial: R, operation: (R, d_2.b_2) -> R): R =
        operation(left.fold(initial, operation), element)

    override fun minusKey(key: d_2.c_2<*>): d_2 {
        if (element[key] != null) return left
        val newLeft = left.minusKey(key)
        return when {
            newLeft === left -> this
            newLeft === e_2 -> element
            else -> b_2(newLeft, element)
        }
    }
}
