package si.cynevia.pilot.activities.navigation.screens.missionEditor

// Stores the map snapshot on the current project and updates the saved mission before leaving.
class ExitProjectUpdateOnSnapshot internal constructor(
    private val screen: MissionEditorScreen
) : (ByteArray, String) -> Unit {
    /**
     * Same as the update-on-snapshot callback: throws if no project is open.
     */
    override fun invoke(snapshot: ByteArray, mapStyle: String) {
        screen.project!!.apply {
            image = snapshot
            this.mapStyle = mapStyle
        }

        // Saves the project with the new image and map style before the screen is left.
        screen.presenter.updateMission(
            screen.missionStorageHelper,
            screen.project!!,
            screen.missionSettingsParameters
        )
    }
}
