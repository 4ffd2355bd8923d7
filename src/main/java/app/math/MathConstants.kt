package app.math

import kotlin.math.ln
import kotlin.math.sqrt
import kotlin.math.ulp

/**
 * Values are computed once from 1.0.ulp, which is 2^-52. SQRT_EPSILON is therefore 2^-26 and
 * FOURTH_ROOT_EPSILON 2^-13.
 */
internal object MathConstants {
    /** The natural log of 2.  */
    @JvmField val LN2 = ln(2.0)
    /** The double precision ulp of 1.0. */
    @JvmField val EPSILON = 1.0.ulp
    /** Square root of [EPSILON].  */
    @JvmField val SQRT_EPSILON = sqrt(EPSILON)
    /** Fourth root of [EPSILON].  */
    @JvmField val FOURTH_ROOT_EPSILON = sqrt(SQRT_EPSILON)
    /** Inverse of [SQRT_EPSILON].  */
    @JvmField val INV_SQRT_EPSILON = 1 / SQRT_EPSILON
    /** Inverse of [FOURTH_ROOT_EPSILON].  */
    @JvmField val INV_FOURTH_ROOT_EPSILON = 1 / FOURTH_ROOT_EPSILON
}
