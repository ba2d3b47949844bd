/*
 * Runs project-list actions against PilotDatabase off the main thread and reports back to the
 * attached view on the main thread. onSubscribe must come first, because it creates the
 * CompositeDisposable that holds the RxJava subscriptions and stores the view. onUnsubscribe
 * cancels those subscriptions and drops the view. Renaming, deleting, loading and mission-type
 * lookup go through Rx chains added to the disposable. Copying instead runs on an anko doAsync
 * thread inside a database transaction, so it is not tracked by the disposable.
 */
package si.cynevia.pilot.activities.navigation.screens.loadProjects

import android.text.TextUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.Date
import org.jetbrains.anko.doAsync
import si.cynevia.pilot.missionEditor.model.MissionType
import si.cynevia.pilot.persistence.PilotDatabase
import si.cynevia.pilot.persistence.entities.MissionEntity
import si.cynevia.pilot.persistence.entities.ProjectEntity
import si.cynevia.pilot.persistence.entities.SettingsEntity
import si.cynevia.pilot.persistence.entities.VertexEntity

class ProjectListPresenter(private val database: PilotDatabase) : ProjectListContract.Presenter {

    /**
     * While this is null, the safe-call add skips its argument entirely, so the Rx chain is
     * neither built nor subscribed and the action silently does nothing.
     */
    private var compositeDisposable : CompositeDisposable? = null
    /**
     * Every callback reaches the view through a safe call, so results that arrive after
     * onUnsubscribe are dropped.
     */
    private var view : ProjectListContract.View? = null

    override fun onSubscribe(view: ProjectListContract.View) {
        compositeDisposable = CompositeDisposable()
        this.view = view
    }

    override fun onUnsubscribe() {
        // A disposed CompositeDisposable disposes anything added to it later, which is why
        // onSubscribe replaces it rather than reusing it.
        compositeDisposable?.dispose()
        view = null
    }

    override fun renameProject(projectEntity: ProjectEntity?, name: String?) {
        if (projectEntity == null) {
            view?.displayError("Could not rename project")
            return
        }
        // isEmpty is true for both null and "", but a whitespace-only name such as " " passes and
        // is saved.
        if(TextUtils.isEmpty(name)) {
            view?.displayError("New project name should not be empty")
            return
        }

        val newProject = projectEntity.deepCopy()
        // The name is set on the deepCopy result, which is what update writes; the error message
        // still uses projectEntity.name.
        newProject.name = name

        compositeDisposable?.add(
            Observable.fromCallable {
                database.projectDao().update(newProject)
            }.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                    }, {
                        view?.displayError("Could not rename project ${projectEntity.name}")
                    })
        )
    }

    override fun copyProject(projectEntity: ProjectEntity) {
        try {
            // doAsync runs the block on another thread, so this catch only sees failures in
            // scheduling it; errors inside the transaction go to the handler, which shows the
            // error on the main thread.
            doAsync({ AndroidSchedulers.mainThread().scheduleDirect { view?.displayError("Failed to copy project ${projectEntity.name}") } }) {
                database.runInTransaction{
                    // first copy the project itself
                    val newProject = ProjectEntity("${projectEntity.name} Copy",
                            projectEntity.address, Date(System.currentTimeMillis()),
                            projectEntity.userId, projectEntity.hasOfflineMaps,
                            projectEntity.image, projectEntity.mapStyle)
                    // The copy is named with " Copy" appended (for example "Farm" becomes "Farm
                    // Copy") and dated now. The id returned here links the copied missions to the
                    // new project.
                    val newProjectId = database.projectDao().insert(newProject)

                    // copy missions within that project
                    val missions = database.missionDao().getMissionsForProject(projectEntity.id)
                    // Missions are read by the original project's id; each copy keeps its name and
                    // type but gets the current date.
                    for (mission in missions) {
                        val newMission = MissionEntity(mission.name, Date(System.currentTimeMillis()),
                                mission.type, newProjectId)
                        val missionId = database.missionDao().insert(newMission)

                        // copy settings for mission
                        val settings = database.settingsDao().getSettingsForMission(mission.id)
                        // Settings are copied field by field; only the mission id changes, to the
                        // id returned by the mission insert.
                        val newSettings = SettingsEntity(settings.structureRotationAngle,
                                settings.pathAngle, settings.frontOverlap,
                                settings.sideOverlap, settings.maxSpeed,
                                settings.cameraAngle, settings.altitude,
                                settings.numOfLines, settings.angleBetweenImages,
                                settings.doubleGrid, settings.stopAndGo,
                                settings.curvedMode, settings.timeMode,
                                settings.altitudeA, settings.cameraAngleA,
                                settings.altitudeB, settings.cameraAngleB,
                                settings.altitudeC, settings.cameraAngleC,
                                settings.cameraFocalLength, settings.cameraSensorSize,
                                settings.cameraSensorResolution, missionId)
                        database.settingsDao().insert(newSettings)

                        // copy vertices for mission
                        val vertices = database.vertexDao().getVerticesForMission(mission.id)
                        // Vertices keep their index, identifier, type and coordinates and are
                        // attached to the new mission id.
                        for (vertex in vertices) {
                            val newVertex = VertexEntity(vertex.index,
                                    vertex.customIdentifier, vertex.type, vertex.coordinates, missionId)
                            database.vertexDao().insert(newVertex)
                        }

                    }
                }
            }
        } catch (e: Exception) {
            view?.displayError("Failed to copy project ${projectEntity.name}")
        }

    }

    override fun deleteProject(projectEntity: ProjectEntity?) {
        if (projectEntity == null) {
            view?.displayError("Could not delete project")
            return
        }

        compositeDisposable?.add(
            Observable.fromCallable {
                database.projectDao().deleteProject(projectEntity)
            }.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                    }, {
                        view?.displayError("Could not delete project ${projectEntity.name}")
                    })
        )
    }

    /**
     * Opening a project goes through its first mission: that mission's stored type picks the
     * editor. In RxJava 2, a null result from fromCallable is signalled as an error, so the view
     * shows "Could not open project".
     */
    override fun getMissionType(projectEntity: ProjectEntity) {
        compositeDisposable?.add(
                Observable.fromCallable {
                    database.missionDao().getFirstForProject(projectEntity.id)
                }.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            // valueOf needs the exact enum constant name. A thrown
                            // IllegalArgumentException inside onNext is routed by RxJava 2 to the
                            // error handler below.
                            view?.navigateToEditor(MissionType.valueOf(it.type), projectEntity)
                        }, {
                            view?.displayError("Could not open project ${projectEntity.name}")
                        })
        )
    }

    override fun getAllProjectsForUser(userId: Int) {
        compositeDisposable?.add(
            database.projectDao().getAllForUser(userId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            {
                                // Each emission from the DAO is handed over whole as the list to
                                // display.
                                view?.displayProjects(it)
                            },
                            {
                                // An error ends this subscription, so no further updates arrive
                                // until getAllProjectsForUser is called again.
                                view?.displayError("Failed to load projects!")
                            }
                    )
        )
    }
}
