package si.cynevia.pilot.missionEditor.model

/**
 * Camera sensor size or resolution as stored in the settings table (columns width, height).
 */
data class Size(
    val width: Float,
    val height: Float
)
