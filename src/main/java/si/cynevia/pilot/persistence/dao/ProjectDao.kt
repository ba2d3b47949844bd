/*
 * Room queries on the project table; the list queries return Flowables that emit again whenever
 * the table changes.
 */
package si.cynevia.pilot.persistence.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import io.reactivex.Flowable
import si.cynevia.pilot.persistence.entities.ProjectEntity

@Dao
interface ProjectDao {
    @Query("SELECT * FROM project")
    fun getAll(): Flowable<List<ProjectEntity>>

    @Query("SELECT * FROM project WHERE userId = :userId")
    fun getAllForUser(userId: Int): Flowable<List<ProjectEntity>>

    /**
     * Unassigned projects are split by created against a fixed cutoff; both tests are strict, so a
     * row exactly at the cutoff is in neither list.
     */
    @Query("SELECT * FROM project WHERE userId IS NULL AND created > 1583139579012")
    fun getAllUnassigned(): Flowable<List<ProjectEntity>>

    @Query("SELECT * FROM project WHERE userId IS NULL AND created < 1583139579012")
    fun getAllOldUnassigned(): Flowable<List<ProjectEntity>>

    /**
     * Null when no row matches the id, e.g. after the project was deleted.
     */
    @Query("SELECT * FROM project WHERE id = :id LIMIT 1")
    fun getProject(id: Long): ProjectEntity?

    @Update(onConflict = OnConflictStrategy.IGNORE)
    fun update(project: ProjectEntity)

    /**
     * Returns the row id; REPLACE overwrites an existing row with the same id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(project: ProjectEntity): Long

    @Query("DELETE FROM project")
    fun deleteAll()

    @Delete
    fun deleteProject(project: ProjectEntity)
}
