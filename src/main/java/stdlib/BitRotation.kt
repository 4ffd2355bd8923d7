@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package stdlib

/**
 * Rotates Byte bits from the left.
 *
 * Rotates left by [bitCount] mod 8 bits.
 */
@SinceKotlin("1.6")
@WasExperimental(ExperimentalStdlibApi::class)
public fun Byte.rotateLeft(bitCount: Int): Byte =
    (toInt() shl (bitCount and Byte.SIZE_BITS - 1) or (toInt() and 0xFF ushr Byte.SIZE_BITS - (bitCount and Byte.SIZE_BITS - 1))).toByte()

/**
 * Rotates Short bits from the left.
 *
 * Rotates left by [bitCount] mod 16 bits.
 */
@SinceKotlin("1.6")
@WasExperimental(ExperimentalStdlibApi::class)
public fun Short.rotateLeft(bitCount: Int): Short =
    (toInt() shl (bitCount and Short.SIZE_BITS - 1) or (toInt() and 0xFFFF ushr Short.SIZE_BITS - (bitCount and Short.SIZE_BITS - 1))).toShort()

/**
 * Rotates Byte bits from the right.
 *
 * Rotates right by [bitCount] mod 8 bits.
 */
@SinceKotlin("1.6")
@WasExperimental(ExperimentalStdlibApi::class)
public fun Byte.rotateRight(bitCount: Int): Byte =
    (toInt() and 0xFF ushr (bitCount and Byte.SIZE_BITS - 1) or (toInt() shl Byte.SIZE_BITS - (bitCount and Byte.SIZE_BITS - 1))).toByte()

/**
 * Rotates the bits of this number from the right.
 *
 * Rotates right by [bitCount] mod 16 bits.
 */
@SinceKotlin("1.6")
@WasExperimental(ExperimentalStdlibApi::class)
public fun Short.rotateRight(bitCount: Int): Short =
    (toInt() and 0xFFFF ushr (bitCount and Short.SIZE_BITS - 1) or (toInt() shl Short.SIZE_BITS - (bitCount and Short.SIZE_BITS - 1))).toShort()
