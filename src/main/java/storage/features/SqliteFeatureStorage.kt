/*
 * Implements FeatureStorage on one SQLite database that holds three tables of the same shape,
 * meta, app_values and user_values, each unique on name plus storage name. Reads run on the
 * caller's thread, while puts and removes are queued on the write executor, so a read made right
 * after a put may not see the new value yet. The database and the executor are both created on
 * first use. An upgrade of the schema version drops and rebuilds all three tables, which loses
 * every stored value.
 */
package storage.features

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteOpenHelper
import app.ext.closeQuietly
import java.util.concurrent.Executor
import logging.AppLogger

class SqliteFeatureStorage(
    private val context: Context,
    private val writeExecutorProvider: () -> Executor,
) : SQLiteOpenHelper(context, "features_storage", null, 1), FeatureStorage {

    // When the database cannot be opened, its file is deleted and it is opened again.
    private val databaseLazy: Lazy<SQLiteDatabase> =
        lazy(SqliteFeatureStorage::class.java) {
            try {
                writableDatabase
            } catch (error: SQLiteException) {
                AppLogger.logException(error)
                // The helper is closed before its file is deleted, and the second writableDatabase
                // call then builds a new database through onCreate. If that second call fails as
                // well, its exception reaches the caller.
                closeDatabase(this)
                deleteDatabaseFile(this)
                writableDatabase
            }
        }

    /**
     * The provider is called once, on the first put or remove, and its executor is reused after
     * that.
     */
    private val executorLazy: Lazy<Executor> = lazy(writeExecutorProvider)

    private fun getDatabase(): SQLiteDatabase = databaseLazy.value

    private fun getWriteExecutor(): Executor = executorLazy.value

    /**
     * true selects user_values and false selects app_values; getValue, getAllValues, removeValue
     * and putValue all choose their table this way.
     */
    private fun tableFor(userValue: Boolean): String {
        return if (userValue) "user_values" else "app_values"
    }

    private fun queryValue(table: String, name: String, storageName: String): String? {
        // The table name is placed into the SQL text itself, while name and storage name are bound
        // as arguments.
        val query = "SELECT $table.value FROM $table WHERE name = ? AND storage_name = ? LIMIT 1"
        val cursor: Cursor = getDatabase().rawQuery(query, arrayOf<String?>(name, storageName))
        try {
            // Returns null when no row matches. The UNIQUE constraint allows at most one row per
            // name and storage name.
            if (cursor.moveToFirst()) {
                return cursor.getString(0)
            }
        } finally {
            cursor.closeQuietly()
        }
        return null
    }

    private fun enqueueWrite(tableName: String, name: String, value: String, storageName: String) {
        val executor = getWriteExecutor()
        executor.execute {
            val database = getDatabase()
            // Each table is declared UNIQUE(name, storage_name) ON CONFLICT REPLACE, so inserting
            // an existing key replaces the old row. Writing the same key twice therefore leaves
            // only the second value.
            database.insert(
                tableName,
                null,
                ContentValues().apply {
                    put("name", name)
                    put("value", value)
                    put("storage_name", storageName)
                }
            )
        }
    }

    override fun getValue(userValue: Boolean, name: String, storageName: String): String? {
        return queryValue(tableFor(userValue), name, storageName)
    }

    override fun getMeta(name: String, storageName: String): String? {
        return queryValue("meta", name, storageName)
    }

    override fun getAllValues(userValue: Boolean, storageName: String): List<Pair<String, String>> {
        val result = mutableListOf<Pair<String, String>>()
        val table = tableFor(userValue)
        val query = "SELECT $table.name, $table.value FROM $table  WHERE storage_name = ?"
        val cursor: Cursor = getDatabase().rawQuery(query, arrayOf<String?>(storageName))
        try {
            // Returns an empty list when the storage name has no rows.
            while (cursor.moveToNext()) {
                result.add(cursor.getString(0) to cursor.getString(1))
            }
        } finally {
            cursor.closeQuietly()
        }
        return result
    }

    override fun removeValue(userValue: Boolean, key: String, storageName: String) {
        val executor = getWriteExecutor()
        executor.execute {
            getDatabase().delete(
                tableFor(userValue),
                "name = ? AND storage_name = ?",
                arrayOf<String?>(key, storageName)
            )
        }
    }

    override fun removeEverywhere(key: String, storageName: String) {
        val executor = getWriteExecutor()
        executor.execute {
            val database = getDatabase()
            // Both deletes run in one transaction, so the key is removed from both value tables or
            // from neither. The meta table is not touched.
            database.beginTransactionNonExclusive()
            try {
                val whereClause = "name = ? AND storage_name = ?"
                database.delete("user_values", whereClause, arrayOf<String?>(key, storageName))
                database.delete("app_values", whereClause, arrayOf<String?>(key, storageName))
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
        }
    }

    override fun putValue(userValue: Boolean, name: String, value: String, storageName: String) {
        enqueueWrite(tableFor(userValue), name, value, storageName)
    }

    override fun putMeta(name: String, value: String, storageName: String) {
        enqueueWrite("meta", name, value, storageName)
    }

    override fun onCreate(db: SQLiteDatabase?) {
        if (db != null ) {
            // Each table is dropped before it is created, so onUpgrade can reuse this method to
            // rebuild the whole schema.
            db.execSQL("DROP TABLE IF EXISTS meta")
            db.execSQL(
                "CREATE TABLE meta (id INTEGER PRIMARY KEY AUTOINCREMENT, name text NOT NULL, value text NOT NULL, storage_name text NOT NULL, UNIQUE(name, storage_name) ON CONFLICT REPLACE)"
            )
            db.execSQL("DROP TABLE IF EXISTS app_values")
            db.execSQL(
                "CREATE TABLE app_values (id INTEGER PRIMARY KEY AUTOINCREMENT, name text NOT NULL, value text NOT NULL, storage_name text NOT NULL, UNIQUE(name, storage_name) ON CONFLICT REPLACE)"
            )
            db.execSQL("DROP TABLE IF EXISTS user_values")
            db.execSQL(
                "CREATE TABLE user_values (id INTEGER PRIMARY KEY AUTOINCREMENT, name text NOT NULL, value text NOT NULL, storage_name text NOT NULL, UNIQUE(name, storage_name) ON CONFLICT REPLACE)"
            )
        }
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        onCreate(db)
    }

    private companion object {
        /**
         * Failures here are logged and swallowed so that the retry in databaseLazy still runs.
         */
        private fun closeDatabase(storage: SqliteFeatureStorage) {
            try {
                storage.close()
            } catch (error: Throwable) {
                AppLogger.logException(error)
            }
        }

        private fun deleteDatabaseFile(storage: SqliteFeatureStorage) {
            try {
                // Only the file named features_storage is deleted.
                val databasePath = storage.context.getDatabasePath("features_storage")
                databasePath.delete()
            } catch (error: Throwable) {
                AppLogger.logException(error)
            }
        }
    }
}
