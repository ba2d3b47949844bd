/*
 * Defines the project-list screen's contract. The view shows a user's projects, opens the editor
 * for a chosen project, or shows error text. The presenter loads, deletes, renames and copies
 * projects, and looks up a project's mission type before navigation.
 */
package si.cynevia.pilot.activities.navigation.screens.loadProjects

import si.cynevia.pilot.missionEditor.model.MissionType
import si.cynevia.pilot.mvp.BasePresenter
import si.cynevia.pilot.mvp.BaseView
import si.cynevia.pilot.persistence.entities.ProjectEntity

interface ProjectListContract {

    interface View : BaseView {

        fun displayProjects(projects: List<ProjectEntity>)

        fun navigateToEditor(missionType: MissionType, projectEntity:ProjectEntity)

        fun displayError(error: String)

    }

    interface Presenter : BasePresenter<View> {

        fun getAllProjectsForUser(userId: Int)

        fun deleteProject(projectEntity: ProjectEntity?)

        fun renameProject(projectEntity: ProjectEntity?, name: String?)

        fun copyProject(projectEntity: ProjectEntity)

        /**
         * Returns nothing; the result reaches the view through navigateToEditor, or through
         * displayError if the lookup fails.
         */
        fun getMissionType(projectEntity: ProjectEntity)

    }
}
