/*
 * Numeric extension and top-level helpers; the JvmName annotations fix the names Java callers see.
 */
@file:JvmName("MathHelperKt")

package si.cynevia.pilot.helpers

fun Double.roundTo(decimalPlaces: Int): Double {
    val d = Math.pow(10.0,decimalPlaces.toDouble())
    // Truncates toward zero instead of rounding: 1.239 to 2 places gives 1.23, and -1.239 gives
    // -1.23.
    return (this * d).toInt().toDouble() / d
}

fun Float.roundTo(decimalPlaces: Int): Float {
    val d = Math.pow(10.0,decimalPlaces.toDouble())
    return (this * d).toInt().toFloat() / d.toFloat()
}

/**
 * E.g. -7 modulo 5: -7 % 5 is -2, adding 5 gives 3.
 */
infix fun Int.modulo(modulo: Int): Int {
    return (this%modulo + modulo) % modulo
}

/**
 * Call form of the infix modulo, e.g. modulo(-1, 5) is 4.
 */
@JvmName("moduloOf")
fun modulo(value: Int, divisor: Int): Int = value modulo divisor

@JvmName("roundToOf")
fun roundTo(value: Double, decimalPlaces: Int): Double = value.roundTo(decimalPlaces)
