/*
 * Plain pair of lower and upper bounds, min and max.
 */
package si.cynevia.pilot.helpers

data class MinMax(
    val min: Double,
    val max: Double
)
