package si.cynevia.pilot.activities.navigation.screens.missionEditor

// Stores the map snapshot on the current project and updates the saved mission.
class MissionUpdateOnSnapshot internal constructor(private val screen: MissionEditorScreen) : (ByteArray, String) ->  Unit {
    override fun invoke(image: ByteArray, style: String) {
        // Throws if no project is open; the snapshot and style are written onto the project before
        // saving.
        screen.project!!.apply {
            this.image = image
            this.mapStyle = style
        }
        // The project is read again here, so it must still be set after the apply.
        screen.presenter.updateMission(
            screen.missionStorageHelper,
            screen.project!!,
            screen.missionSettingsParameters
        )
    }
}
