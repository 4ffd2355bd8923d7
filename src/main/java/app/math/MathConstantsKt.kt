package app.math

import kotlin.SinceKotlin

/**
 * Mathematical constant: _e_, the basis for natural logarithms.
 */
@SinceKotlin("1.2") public val E: Double = kotlin.math.E

/**
 * Mathematical constant: π (pi), the ratio of a circle's circumference to its diameter.
 */
@SinceKotlin("1.2") public val PI: Double = kotlin.math.PI
