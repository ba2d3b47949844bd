/*
 * Room access to the vertex table, with vertices grouped by mission_id and ordered by index.
 */
package si.cynevia.pilot.persistence.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import si.cynevia.pilot.persistence.entities.VertexEntity

@Dao
interface VertexDao {
    @Query("SELECT * FROM vertex WHERE vertex_id == :id")
    fun getVertex(id: Long): VertexEntity?

    @Query("SELECT * FROM vertex")
    fun getAll(): List<VertexEntity>

    /**
     * The column name index is an SQL keyword, so it must stay quoted in backticks.
     */
    @Query("SELECT * FROM vertex WHERE mission_id == :id ORDER BY `index`")
    fun getVerticesForMission(id: Long): List<VertexEntity>

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(vertex: VertexEntity)

    /**
     * IGNORE drops a vertex whose key already exists, and the Unit return gives the caller no sign
     * of it.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(vertex: VertexEntity)

    @Query("DELETE FROM vertex")
    fun deleteAll()

    /**
     * Removes every vertex of that mission; a mission with none is left as is.
     */
    @Query("DELETE FROM vertex WHERE mission_id == :missionId")
    fun deleteForMission(missionId: Long)

    @Delete
    fun deleteVertex(vertex: VertexEntity)
}
