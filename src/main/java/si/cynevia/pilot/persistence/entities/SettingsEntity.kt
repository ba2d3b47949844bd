/*
 * Room entity that stores one mission's flight and camera settings as a row of the settings table,
 * linked to its mission through mission_id.
 */
package si.cynevia.pilot.persistence.entities

import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import si.cynevia.pilot.missionEditor.model.Size

/**
 * The unique index on mission_id allows at most one settings row per mission, and the cascading
 * foreign key deletes that row when its mission row is deleted.
 */
@Entity(
    tableName = "settings",
    indices = [Index("mission_id", unique = true)],
    foreignKeys = [ForeignKey(
        entity = MissionEntity::class,
        parentColumns = ["id"],
        childColumns = ["mission_id"],
        onDelete = ForeignKey.CASCADE
    )]
)
/**
 * Both sensor fields embed the same Size type, so the resolution_ prefix keeps their columns
 * apart; id stays 0 until Room assigns one on insert.
 */
data class SettingsEntity(
    var structureRotationAngle: Double,
    var pathAngle: Double,
    var frontOverlap: Double,
    var sideOverlap: Double,
    var maxSpeed: Double,
    var cameraAngle: Int,
    var altitude: Double,
    var numOfLines: Int,
    var angleBetweenImages: Float,
    var doubleGrid: Boolean,
    var stopAndGo: Boolean?,
    var curvedMode: Boolean?,
    var timeMode: Boolean?,

    var altitudeA: Double?,
    var cameraAngleA: Int?,
    var altitudeB: Double?,
    var cameraAngleB: Int?,
    var altitudeC: Double?,
    var cameraAngleC: Int?,

    var cameraFocalLength: Int,
    @Embedded
    var cameraSensorSize: Size?,
    @Embedded(prefix = "resolution_")
    var cameraSensorResolution: Size?,

    val mission_id: Long,


    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "settings_id")
    val id: Long = 0 // room DB auto generate
)
