/*
 * Collects the string ids, property keys and icon image names shared by Mapbox map code, plus one
 * numeric grid radius. Because code that adds a source, layer or image and code that later looks
 * it up by id both read the same constant, the two cannot drift apart. Changing a value renames
 * that id for every user at once.
 */
package si.cynevia.pilot

class MapboxConstants {

  companion object {
    // Name of the GeoJson source
    const val GEO_SOURCE_ID = "source-id"

    const val ID_STRUCTURE_CENTER = "id-center"
    const val ID_DRONE_POINT = "id-drone-point"
    const val ID_HOME_POINT = "id-home-point"

    // Names for layers etc.
    const val LAYER_STRUCTURE_PREFIX = "layer-structure-"
    /**
     * These prefixes end in a hyphen, so a suffix appended to them forms a separate, readable id
     * for each layer or feature set.
     */
    const val LAYER_VERTEX_PREFIX = "layer-vertex-"
    const val FEATURE_PATH_PREFIX = "path-features-"
    const val LAYER_PATH_PREFIX = "layer-path-"

    const val FEATURES_DRONE = "drone-features"
    const val LAYER_DRONE_ID = "layer-drone"

    /**
     * Keys of feature properties that mark a feature as a text label or as a drone-layer point.
     */
    const val PROPERTY_IS_TEXT_LABEL = "isTextLabel"
    const val PROPERTY_IS_DRONE_LAYER_POINT = "isDroneLayerPoint"

    // Properties for elements
    const val PROPERTY_ICON = "icon"
    const val PROPERTY_BLANK = "blank"
    /**
     * This value matches the Mapbox style property name for icon rotation.
     */
    const val PROPERTY_ICON_ROTATION = "icon-rotate"

    // Names for icons
    const val IMAGE_MISSION_VERTEX_POINT = "mission-vertex-point-image"
    const val IMAGE_MISSION_ADD_VERTEX_POINT = "mission-add-vertex-point-image"
    const val IMAGE_MISSION_STRUCTURE_CENTER_POINT = "mission-structure-center-point-image"
    const val IMAGE_CIRCLE_DIRECTION_POINT = "circle-direction-point-image"
    const val IMAGE_DRONE = "drone-image"
    const val IMAGE_DRONE_CAMERA_CAPTURE = "drone-camera-capture-image"
    const val IMAGE_DRONE_HOME_POINT = "drone-home-point-image"
    const val IMAGE_TEXT_PINT_BG = "text-point-bg"

    const val GRID_RADIUS = 50.0

    // Mission
    const val IMAGE_MISSION_START_POINT = "mission-start-point-image"
    const val IMAGE_MISSION_END_POINT = "mission-end-point-image"

    const val LAYER_MISSION_START_END_PREFIX = "layer-mission-start-end-"
    const val FEATURES_MISSION_EDITOR_PREFIX = "mission-editor-features-"
    const val PROPERTY_IS_MISSION_START_END = "isMissionStartEnd"


    // Olympic
    const val LAYER_OLYMPIC_PATH_CIRCLES = "layer-olympic-path-circles"

    const val LAYER_DOME_ALTITUDES = "layer-dome-altitudes"

    const val LAYER_CIRCLE_DIRECTION = "layer-circle-direction"

  }

}
