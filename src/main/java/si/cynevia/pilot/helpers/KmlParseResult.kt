/*
 * Pairs the joined KML coordinate string with the mission type it describes.
 */
package si.cynevia.pilot.helpers

import si.cynevia.pilot.missionEditor.model.MissionType

data class KmlParseResult(val coordinatesString: String, val missionType: MissionType){
}
