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
    @Query("SELECT * FROM vertex WHERE id = :id LIMIT 1")
    fun getVertex(id: Long): VertexEntity?

    @Query("SELECT * FROM vertex")
    fun getAll(): List<VertexEntity>

    /**
     * The column name order is an SQL keyword, so it must stay quoted in backticks.
     */
    @Query("SELECT * FROM vertex WHERE missionId = :id ORDER BY `order`")
    fun getVerticesForMission(id: Long): List<VertexEntity>

    @Update(onConflict = OnConflictStrategy.IGNORE)
    fun update(vertex: VertexEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vertex: VertexEntity)

    @Query("DELETE FROM vertex")
    fun deleteAll()

    /**
     * Removes every vertex of a mission, for example before writing a new set of vertices.
     */
    @Query("DELETE FROM vertex WHERE missionId = :missionId")
    fun deleteForMission(missionId: Long)

    @Delete
    fun deleteVertex(vertex: VertexEntity)
}
