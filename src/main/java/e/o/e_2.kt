package e.o

/**
 * The empty context; [d_2.plus] tells it by identity.
 */
object e_2 : d_2 {
    override fun <E : d_2.b_2> get(key: d_2.c_2<E>): E? = null

    override fun <R> fold(initial: R, operation: (R, d_2.b_2) -> R): R = initial

    override fun minusKey(key: d_2.c_2<*>): d_2 = this
}
