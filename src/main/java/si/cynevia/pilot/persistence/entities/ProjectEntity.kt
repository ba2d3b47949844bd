/*
 * Room row for one project that can also be passed between components as a Parcelable.
 */
package si.cynevia.pilot.persistence.entities

import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import kotlinx.android.parcel.Parcelize
import java.util.Date

@Entity(tableName = "project")
@Parcelize
data class ProjectEntity(
        @ColumnInfo(name = "name")
        var name: String?,
        @ColumnInfo(name = "address")
        var address: String?,
        @ColumnInfo(name = "created")
        var created: Date,
        @ColumnInfo(name = "userId")
        var userId: Int?,
        @ColumnInfo(name = "hasOfflineMaps")
        var hasOfflineMaps: Boolean,
        @ColumnInfo(name = "image")
        var image: ByteArray?,
        @ColumnInfo(name = "mapStyle")
        var mapStyle: String,
        @PrimaryKey(autoGenerate = true)
        var id: Long = 0
) : Parcelable {
        /**
         * Room skips this constructor; it sets created to now and userId to 0, not null, so such a
         * project is outside the userId IS NULL queries until changed.
         */
        @Ignore
        constructor() : this(null, null, Date(System.currentTimeMillis()), 0, false, null, "", 0)

        /**
         * Builds a new instance with the same field values; the Date and image ByteArray are
         * shared with the original, not cloned.
         */
        fun deepCopy(): ProjectEntity {
                return ProjectEntity(
                        name,
                        address,
                        created,
                        userId,
                        hasOfflineMaps,
                        image,
                        mapStyle,
                        id
                )
        }
}
