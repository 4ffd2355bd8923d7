/*
 * Lets a kotlin.random.Random be used wherever a java.util.Random is expected, by forwarding each
 * overridden generator method to impl.
 */
package random

class RandomAdapter(val impl: kotlin.random.Random) : java.util.Random() {

    var seeded = false

    override fun nextInt(): Int =
            impl.nextInt()

    // The superclass constructor sets the seed once; any later attempt is rejected.
    override fun setSeed(seed: Long) {
        if (seeded)
            throw UnsupportedOperationException(
                    "Setting seed is not supported.")
        seeded = true
    }

    override fun nextInt(n: Int): Int =
            impl.nextInt(n)

    /**
     * Because next(bits) draws from impl, inherited methods built on it also use impl rather than
     * the superclass state.
     */
    override fun next(bits: Int): Int =
            impl.nextBits(bits)

    override fun nextBoolean(): Boolean =
            impl.nextBoolean()

    override fun nextBytes(bytes: ByteArray) {
        impl.nextBytes(bytes)
    }

    override fun nextDouble(): Double =
            impl.nextDouble()

    override fun nextFloat(): Float =
            impl.nextFloat()

    override fun nextLong(): Long =
            impl.nextLong()

    companion object {
        // Fixed because java.util.Random is Serializable.
        private const val serialVersionUID = 0L
    }
}
