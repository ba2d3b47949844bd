/*
 * Converts mission-editor state to and from database rows: a project, its mission, that mission's
 * settings row and its ordered vertex rows. The read and update paths use only the first mission
 * returned for a project. Each multi-table write runs inside runInTransaction, so its rows are
 * written as one unit. storeNewProject and updateProjectFromMap defer their work into a Single
 * that runs when subscribed, updateProject starts its own background task with doAsync, and the
 * read methods query synchronously on the caller's thread. getMissionCoordinates builds the same
 * point list from a comma-separated coordinate string instead of the database.
 */
package si.cynevia.pilot.storage

import io.reactivex.Single
import java.util.Date
import org.jetbrains.anko.doAsync
import si.cynevia.pilot.helpers.MathHelper
import si.cynevia.pilot.missionEditor.MissionSettingsParameters
import si.cynevia.pilot.missionEditor.model.MissionType
import si.cynevia.pilot.missionEditor.model.Size
import si.cynevia.pilot.missionEditor.model.points.AddVertexPoint
import si.cynevia.pilot.missionEditor.model.points.StructurePoint
import si.cynevia.pilot.missionEditor.model.points.VertexPoint
import si.cynevia.pilot.persistence.PilotDatabase
import si.cynevia.pilot.persistence.entities.MissionEntity
import si.cynevia.pilot.persistence.entities.ProjectEntity
import si.cynevia.pilot.persistence.entities.SettingsEntity
import si.cynevia.pilot.persistence.entities.VertexEntity
import si.cynevia.pilot.persistence.helperClasses.Coordinates

/**
 * Every method reaches its tables through the DAOs of this one database instance.
 */
class MissionStorageHelper(private val database: PilotDatabase) {
    /**
     * Copies the stored settings of the project's first mission into the given parameters object
     * in place; a null project leaves it untouched, and a project with no missions makes first()
     * throw NoSuchElementException.
     */
    fun restoreMissionParameters(
        missionSettingsParameters: MissionSettingsParameters,
        projectEntity: ProjectEntity?
    ) {
        if (projectEntity != null) {
            val missions = database.missionDao().getMissionsForProject(projectEntity.id)
            val settings = database.settingsDao().getSettingsForMission(missions.first().id)
            missionSettingsParameters.structureRotationAngle = settings.structureRotationAngle
            missionSettingsParameters.pathAngle = settings.pathAngle
            missionSettingsParameters.frontOverlap = settings.frontOverlap
            missionSettingsParameters.sideOverlap = settings.sideOverlap
            missionSettingsParameters.maxSpeed = settings.maxSpeed
            missionSettingsParameters.cameraAngle = settings.cameraAngle
            missionSettingsParameters.altitude = settings.altitude
            missionSettingsParameters.numOfLines = settings.numOfLines
            missionSettingsParameters.angleBetweenImages = settings.angleBetweenImages
            missionSettingsParameters.doubleGrid = settings.doubleGrid
            // Stored flags are nullable, so comparing with true turns a missing value into false.
            missionSettingsParameters.stopAndGo = settings.stopAndGo == true
            missionSettingsParameters.curvedMode = settings.curvedMode == true
            missionSettingsParameters.timeMode = settings.timeMode == true
            // Null stored values fall back to the fixed constants shown, so these six parameters
            // are always non-null after a restore.
            missionSettingsParameters.altitudeA = settings.altitudeA ?: 54.0
            missionSettingsParameters.cameraAngleA = settings.cameraAngleA ?: 70
            missionSettingsParameters.altitudeB = settings.altitudeB ?: 44.0
            missionSettingsParameters.cameraAngleB = settings.cameraAngleB ?: 50
            missionSettingsParameters.altitudeC = settings.altitudeC ?: 28.0
            missionSettingsParameters.cameraAngleC = settings.cameraAngleC ?: 30
        }
    }

    /**
     * Nothing is written until the Single is subscribed; it succeeds with the new project's row id
     * or fails with the exception that stopped the write.
     */
    fun storeNewProject(projectEntityPlaceHolder: ProjectEntity, missionType: MissionType, structurePoints: List<StructurePoint>, missionSettingsParameters: MissionSettingsParameters):Single<Long>{
        return Single.create {emitter->
            if (structurePoints.isEmpty()) {
                emitter.onError(Exception("No vertices in list"))
                return@create
            }
            // Assigned inside the transaction lambda; it stays -1 if that lambda never reaches the
            // insert, and an insert that itself returns -1 is reported the same way below.
            var projectId:Long = -1
            try {
                    database.runInTransaction {
                        // The project must be inserted first because its id is the foreign key on
                        // the mission row, and the mission id in turn keys the settings and vertex
                        // rows.
                        projectId = database.projectDao().insert(projectEntityPlaceHolder)
                        val missionId = database.missionDao().insert(
                            MissionEntity(null,
                                Date(System.currentTimeMillis()),
                                missionType.name,
                                projectId)
                        )

                        // Sensor size and resolution are not taken from the parameters; both are
                        // stored as zero sizes.
                        database.settingsDao().insert(
                            SettingsEntity(
                                missionSettingsParameters.structureRotationAngle,
                                missionSettingsParameters.pathAngle,
                                missionSettingsParameters.frontOverlap,
                                missionSettingsParameters.sideOverlap,
                                missionSettingsParameters.maxSpeed,
                                missionSettingsParameters.cameraAngle,
                                missionSettingsParameters.altitude,
                                missionSettingsParameters.numOfLines,
                                missionSettingsParameters.angleBetweenImages,
                                missionSettingsParameters.doubleGrid,
                                missionSettingsParameters.stopAndGo,
                                missionSettingsParameters.curvedMode,
                                missionSettingsParameters.timeMode,
                                missionSettingsParameters.altitudeA,
                                missionSettingsParameters.cameraAngleA,
                                missionSettingsParameters.altitudeB,
                                missionSettingsParameters.cameraAngleB,
                                missionSettingsParameters.altitudeC,
                                missionSettingsParameters.cameraAngleC,
                                missionSettingsParameters.cameraFocalLength,
                                Size(0f,0f),
                                Size(0f,0f),
                                missionId)
                        )

                        // The list index is stored with each row so order can be rebuilt; only
                        // VertexPoint is tagged "vertex", and every other StructurePoint type is
                        // tagged "add-vertex", matching the test in getStructurePoints.
                        structurePoints.forEachIndexed { index, point ->
                            database.vertexDao().insert(
                                VertexEntity(
                                    index,
                                    point.id,
                                    if (point is VertexPoint) "vertex" else "add-vertex",
                                    Coordinates(point.latitude, point.longitude),
                                    missionId
                                )
                            )
                        }
                    }
                    // Runs only after the transaction block has returned without throwing.
                    if (projectId != -1L){
                        emitter.onSuccess(projectId)
                    }else{
                        emitter.onError(Exception("Failed to save project"))
                    }
                }catch (e:Exception){
                    // An exception from any insert or from the transaction itself arrives here and
                    // becomes the Single's error instead of crashing the subscriber's thread.
                    emitter.onError(e)
                }
            }

    }

    /**
     * Overwrites the first mission's settings and replaces its vertex list; the project row is
     * updated from the given entity, and no new mission is created.
     */
    fun updateProjectFromMap(projectEntity: ProjectEntity, structurePoints: List<StructurePoint>, missionSettingsParameters: MissionSettingsParameters):Single<Long> {
        return Single.create { emitter->
            try{
                database.runInTransaction {
                    database.projectDao().update(projectEntity)
                    val missions = database.missionDao().getMissionsForProject(projectEntity.id)
                    // A project with no missions throws here, inside the try, so it surfaces as
                    // the Single's error.
                    val settings = database.settingsDao().getSettingsForMission(missions.first().id)
                    settings.structureRotationAngle = missionSettingsParameters.structureRotationAngle
                    settings.pathAngle = missionSettingsParameters.pathAngle
                    settings.frontOverlap = missionSettingsParameters.frontOverlap
                    settings.sideOverlap = missionSettingsParameters.sideOverlap
                    settings.maxSpeed = missionSettingsParameters.maxSpeed
                    settings.cameraAngle = missionSettingsParameters.cameraAngle
                    settings.altitude = missionSettingsParameters.altitude
                    settings.numOfLines = missionSettingsParameters.numOfLines
                    settings.angleBetweenImages = missionSettingsParameters.angleBetweenImages
                    settings.doubleGrid = missionSettingsParameters.doubleGrid
                    settings.stopAndGo = missionSettingsParameters.stopAndGo
                    settings.curvedMode = missionSettingsParameters.curvedMode
                    settings.timeMode = missionSettingsParameters.timeMode
                    settings.altitudeA = missionSettingsParameters.altitudeA
                    settings.cameraAngleA = missionSettingsParameters.cameraAngleA
                    settings.altitudeB = missionSettingsParameters.altitudeB
                    settings.cameraAngleB = missionSettingsParameters.cameraAngleB
                    settings.altitudeC = missionSettingsParameters.altitudeC
                    settings.cameraAngleC = missionSettingsParameters.cameraAngleC
                    settings.cameraFocalLength = missionSettingsParameters.cameraFocalLength
                    // Each update resets sensor size and resolution to zero, overwriting whatever
                    // was stored.
                    settings.cameraSensorSize = Size(0f,0f)
                    settings.cameraSensorResolution = Size(0f,0f)
                    database.settingsDao().update(settings)
                    // Old vertices are deleted before the new list is inserted, so the stored rows
                    // and their indexes always mirror structurePoints exactly rather than being
                    // merged with it.
                    database.vertexDao().deleteForMission(missions.first().id)

                    structurePoints.forEachIndexed { index, point ->
                        database.vertexDao().insert(
                            VertexEntity(
                                index,
                                point.id,
                                if (point is VertexPoint) "vertex" else "add-vertex",
                                Coordinates(point.latitude, point.longitude),
                                missions.first().id
                            )
                        )
                    }
                }
                // Emits the id of the entity passed in; no id is read back from the database.
                emitter.onSuccess(projectEntity.id)
            }catch (e:Exception){
                emitter.onError(e)
            }
        }
    }

    /**
     * Fire-and-forget: a null project is ignored, and the caller gets no result or error from the
     * background update.
     */
    fun updateProject(projectEntity: ProjectEntity?) {
        if (projectEntity == null) return

        doAsync {
            database.runInTransaction {
                database.projectDao().update(projectEntity)
            }
        }
    }

    /**
     * Rebuilds the editor's points for the project's first mission in the order the vertex DAO
     * returns them, or null when no project is given.
     */
    fun getStructurePoints(projectEntity: ProjectEntity?): List<StructurePoint>? {
        if (projectEntity == null) return null
        val structurePoints = mutableListOf<StructurePoint>()
        val missions = database.missionDao().getMissionsForProject(projectEntity.id)
        val vertices = database.vertexDao().getVerticesForMission(missions.first().id)
        vertices.forEach {
            // Only the exact tag "vertex" gives a VertexPoint; any other tag becomes an
            // AddVertexPoint.
            if (it.type == "vertex") {
                // A row whose coordinates are null makes the !! operator throw here.
                structurePoints.add(
                    VertexPoint(
                        it.customIdentifier,
                        it.coordinates!!.latitude,
                        it.coordinates!!.longitude
                    )
                )
            } else {
                structurePoints.add(
                    AddVertexPoint(
                        it.customIdentifier,
                        it.coordinates!!.latitude,
                        it.coordinates!!.longitude
                    )
                )
            }
        }
        return structurePoints
    }

    /**
     * Reads the string in groups of three comma-separated values: the second value of a group
     * becomes latitude and the first longitude, while the third is skipped. For example,
     * "15.1,46.2,0,15.3,46.4,0," gives vertex "0" at 46.2/15.1, vertex "1" at 46.4/15.3, with an
     * add-vertex between them. An empty string makes last() throw.
     */
    fun getMissionCoordinates(coordinatesString: String): List<StructurePoint> {
        val helper = MathHelper()
        // Dropping one trailing comma keeps split from producing an extra empty element; without
        // it the loop would start a group it cannot complete and index past the end.
        val coordS = if (coordinatesString.last() == ',') {
            coordinatesString.substring(0, coordinatesString.length - 1)
        } else {
            coordinatesString
        }
        val structurePoints = mutableListOf<StructurePoint>()
        val splitString = coordS.split(",")
        // Ids "0", "1", ... count vertices only; the in-between points are not numbered from this
        // counter.
        var id = 0
        var index = 0
        // Each group needs at least two values; a final group with only one value throws
        // IndexOutOfBoundsException on index + 1.
        while (index < splitString.size) {
            structurePoints.add(
                VertexPoint(
                    id.toString(),
                    splitString[index + 1].toDouble(),
                    splitString[index].toDouble()
                )
            )
            id++

            if (structurePoints.size > 1) {
                //add an add-vertex between the last two vertices
                val addVertex = helper.calculateInBetween(structurePoints[structurePoints.size - 2], structurePoints.last())
                // Inserted at size - 1, just before the vertex added this pass, so the list
                // alternates vertex, add-vertex, vertex, with the in-between point computed by
                // MathHelper from its two neighbours.
                structurePoints.add(structurePoints.size-1, AddVertexPoint(addVertex))
            }
            // Advancing by three skips each group's third value.
            index += 3
        }
        return structurePoints
    }
}
