/*
 * Room entity that stores one vertex of a mission, with its embedded coordinates, as a row of the
 * vertex table.
 */
package si.cynevia.pilot.persistence.entities

import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.PrimaryKey
import si.cynevia.pilot.persistence.helperClasses.Coordinates

/**
 * mission_id has no unique index, so one mission can own many vertices; the cascading foreign key
 * removes them when their mission row is deleted.
 */
@Entity(
    tableName = "vertex",
    foreignKeys = [ForeignKey(
        entity = MissionEntity::class,
        parentColumns = ["id"],
        childColumns = ["mission_id"],
        onDelete = ForeignKey.CASCADE
    )]
)
data class VertexEntity(
    var index: Int,
    var customIdentifier: String,
    var type: String,
    @Embedded
    var coordinates: Coordinates?,
    val mission_id: Long,
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "vertex_id")
    val id: Long = 0 // room DB auto generate
)
