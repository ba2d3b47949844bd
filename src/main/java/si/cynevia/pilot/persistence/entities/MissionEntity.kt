/*
 * Room row for one mission, tied to a project by projectId.
 */
package si.cynevia.pilot.persistence.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

/**
 * The property project_id maps to column projectId, the name MissionDao queries use; id 0 lets
 * Room generate the key.
 */
@Entity(tableName = "mission")
data class MissionEntity(
        @ColumnInfo(name = "name")
        var name: String?,
        @ColumnInfo(name = "created")
        val created: Date?,
        @ColumnInfo(name = "type")
        val type: String,
        @ColumnInfo(name = "projectId")
        val project_id: Long,
        @PrimaryKey(autoGenerate = true)
        val id: Long = 0
)
