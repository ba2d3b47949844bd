/*
 * Room queries on the mission table, looked up by id or by owning project.
 */
package si.cynevia.pilot.persistence.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import si.cynevia.pilot.persistence.entities.MissionEntity

@Dao
interface MissionDao {
    @Query("SELECT * FROM mission WHERE id = :id LIMIT 1")
    fun getMission(id: Long): MissionEntity?

    @Query("SELECT * FROM mission")
    fun getAll(): List<MissionEntity>

    /**
     * There is no ORDER BY, so SQLite decides which matching row comes back; the return type is
     * non-null although a project may have no missions.
     */
    @Query("SELECT * FROM mission WHERE projectId = :id LIMIT 1")
    fun getFirstForProject(id: Long): MissionEntity

    @Query("SELECT * FROM mission WHERE projectId = :id ORDER BY id DESC LIMIT 1")
    fun getLastForProject(id: Long): MissionEntity

    @Query("SELECT * FROM mission WHERE projectId = :id")
    fun getMissionsForProject(id: Long): List<MissionEntity>

    @Update(onConflict = OnConflictStrategy.IGNORE)
    fun update(mission: MissionEntity)

    /**
     * REPLACE swaps out a row with the same id; returns the new row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(mission: MissionEntity): Long

    @Query("DELETE FROM mission")
    fun deleteAll()

    @Delete
    fun deleteMission(mission: MissionEntity)
}
