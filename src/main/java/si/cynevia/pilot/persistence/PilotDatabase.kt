/*
 * Holds the app's single Room database, named pilot, over the mission, project, settings and
 * vertex tables at schema version 4. getDatabase builds it lazily from the application context and
 * caches it, and later calls return that instance until destroyInstance clears it. Three
 * migrations, chained 1 to 2 to 3 to 4, bring older files forward by adding nullable columns, so
 * existing rows keep their data and get NULL in the new fields.
 */
package si.cynevia.pilot.persistence

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import si.cynevia.pilot.PilotApplication
import si.cynevia.pilot.persistence.dao.MissionDao
import si.cynevia.pilot.persistence.dao.ProjectDao
import si.cynevia.pilot.persistence.dao.SettingsDao
import si.cynevia.pilot.persistence.dao.VertexDao
import si.cynevia.pilot.persistence.entities.MissionEntity
import si.cynevia.pilot.persistence.entities.ProjectEntity
import si.cynevia.pilot.persistence.entities.SettingsEntity
import si.cynevia.pilot.persistence.entities.VertexEntity
import si.cynevia.pilot.persistence.helperClasses.DateConverter

/**
 * Raising version requires a migration from the previous version; without one Room throws when
 * opening an existing file, as no destructive fallback is set.
 */
@Database(entities = [MissionEntity::class, ProjectEntity::class, SettingsEntity::class, VertexEntity::class], version = 4)
@TypeConverters(DateConverter::class)
abstract class PilotDatabase : RoomDatabase() {

    abstract fun missionDao(): MissionDao
    abstract fun projectDao(): ProjectDao
    abstract fun settingsDao(): SettingsDao
    abstract fun vertexDao(): VertexDao

    companion object {
        /**
         * Volatile so the unlocked first read sees an instance written by another thread.
         */
        @Volatile
        private var INSTANCE: PilotDatabase? = null

        /**
         * A device still at version 1 runs 1_2, 2_3 and 3_4 in order when opened.
         */
        private val MIGRATION_1_2: Migration = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE project " +
                        " ADD COLUMN userId INTEGER")
            }
        }

        private val MIGRATION_2_3: Migration = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE settings " +
                        " ADD COLUMN stopAndGo INTEGER")
                database.execSQL("ALTER TABLE settings " +
                        " ADD COLUMN curvedMode INTEGER")
                database.execSQL("ALTER TABLE settings " +
                        " ADD COLUMN timeMode INTEGER")
            }
        }

        /**
         * Adds an altitude and a camera angle for each of three sets, A, B and C.
         */
        private val MIGRATION_3_4: Migration = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE settings " +
                        " ADD COLUMN altitudeA REAL")
                database.execSQL("ALTER TABLE settings " +
                        " ADD COLUMN cameraAngleA INTEGER")
                database.execSQL("ALTER TABLE settings " +
                        " ADD COLUMN altitudeB REAL")
                database.execSQL("ALTER TABLE settings " +
                        " ADD COLUMN cameraAngleB INTEGER")
                database.execSQL("ALTER TABLE settings " +
                        " ADD COLUMN altitudeC REAL")
                database.execSQL("ALTER TABLE settings " +
                        " ADD COLUMN cameraAngleC INTEGER")
            }
        }

        fun getDatabase(): PilotDatabase {
            return INSTANCE ?: synchronized(this) {
                // Checked again under the lock, as another thread may have built it meanwhile.
                INSTANCE?.let { return it }
                // allowMainThreadQueries lets the DAO methods with plain return types run on the
                // UI thread instead of Room throwing.
                val instance = Room.databaseBuilder(
                        PilotApplication.instance.applicationContext,
                        PilotDatabase::class.java, "pilot")
                    .allowMainThreadQueries()
                    .addMigrations(MIGRATION_1_2)
                    .addMigrations(MIGRATION_2_3)
                    .addMigrations(MIGRATION_3_4)
                    .build()
                INSTANCE = instance
                return instance
            }
        }

        /**
         * Drops the cached reference without closing the database; the next getDatabase call
         * builds a new instance.
         */
        fun destroyInstance() {
            INSTANCE = null
        }
    }

}
