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
    @Query("SELECT * FROM settings WHERE id = :id LIMIT 1")
    fun getSettings(id: Long): SettingsEntity?

    @Query("SELECT * FROM settings")
    fun getAll(): List<SettingsEntity>

    /**
     * If a mission has several settings rows, the one with the highest id wins.
     */
    @Query("SELECT * FROM settings WHERE missionId = :id ORDER BY id DESC LIMIT 1")
    fun getSettingsForMission(id: Long): SettingsEntity?

    @Update(onConflict = OnConflictStrategy.IGNORE)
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
