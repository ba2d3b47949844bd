package si.cynevia.pilot.persistence.helperClasses

/**
 * A vertex position, stored @Embedded in VertexEntity as the columns latitude and longitude.
 */
data class Coordinates(
    val latitude: Double,
    val longitude: Double
)
