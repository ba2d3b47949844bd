package si.cynevia.pilot.missionEditor.model

/**
 * define mission types
 */
enum class MissionType {GRID, POLYGON, ROAD, CIRCLE, DOME, OLYMPIC }
