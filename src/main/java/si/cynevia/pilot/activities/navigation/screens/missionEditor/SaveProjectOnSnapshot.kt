/*
 * Builds a fresh ProjectEntity from a map snapshot and style, makes it the screen's current
 * project, then asks the presenter to store it as a new mission.
 */
package si.cynevia.pilot.activities.navigation.screens.missionEditor

import java.util.Date

import si.cynevia.pilot.persistence.entities.ProjectEntity

// Creates a new project from the map snapshot and stores it as a new mission.
class SaveProjectOnSnapshot internal constructor(private val screen: MissionEditorScreen) : (ByteArray, String) -> Unit {
    override fun invoke(snapshot: ByteArray, mapStyle: String) {
        // Replaces any project already on the screen, so an earlier one is no longer referenced
        // here.
        screen.project = ProjectEntity(
            screen.projectName,
            null,
            Date(System.currentTimeMillis()),
            screen.getUserId(),
            false,
            snapshot,
            mapStyle
        )
        screen.presenter.storeNewMission(
            screen.project!!,
            screen.missionStorageHelper,
            screen.missionType,
            screen.missionSettingsParameters
        )
    }
}
