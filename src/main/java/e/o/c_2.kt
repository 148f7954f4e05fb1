package e.o

/**
 * The interceptor element, which [d_2.plus] keeps last; its companion is its key.
 */
interface c_2 : d_2.b_2 {
    companion object Key : d_2.c_2<c_2>
}
