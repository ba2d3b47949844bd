package si.cynevia.pilot.persistence.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import si.cynevia.pilot.persistence.entities.SettingsEntity

@Dao
interface SettingsDao {
    @Query("SELECT * FROM settings WHERE settings_id == :id")
    fun getSettings(id: Long): SettingsEntity?

    @Query("SELECT * FROM settings")
    fun getAll(): List<SettingsEntity>

    /**
     * The unique index on mission_id allows one settings row per mission. The return type is
     * non-null although no row may match.
     */
    @Query("SELECT * FROM settings WHERE mission_id == :id")
    fun getSettingsForMission(id: Long): SettingsEntity

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(settings: SettingsEntity)

    /**
     * REPLACE means inserting with an existing id overwrites that settings row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(settings: SettingsEntity)

    @Query("DELETE FROM settings")
    fun deleteAll()

    @Delete
    fun deleteSettings(setting: SettingsEntity)
}
