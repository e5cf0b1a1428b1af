// Small stand-in for the unserved LitePal fork (com.example.litepal): models stored in the app's SQLite database.
package com.example.litepal.crud

import android.app.Application
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.example.litepal.AppGlobals
import java.lang.reflect.Field
import java.lang.reflect.Modifier

/** A model: one table named after its class, a column per declared field, plus the row id. */
open class LitePalSupport {

    internal var baseObjId = 0L

    /**
     * With [conditions] (a where clause, then its values): updates every matching row, or inserts
     * when none matches. Without: inserts this model, or updates its row once it has one.
     */
    fun saveOrUpdate(vararg conditions: String): Boolean = LitePalBase.saveOrUpdate(this, conditions)

    fun saveAsync() = AsyncExecutor { LitePalBase.save(this) }

    fun saveOrUpdateAsync(vararg conditions: String) = AsyncExecutor { saveOrUpdate(*conditions) }
}

internal object LitePalBase {

    // Column type of each field type that is stored; fields of other types are not.
    private val columnTypes = mapOf<Class<*>?, String>(
        String::class.java to "TEXT",
        Int::class.javaPrimitiveType to "INTEGER", Int::class.javaObjectType to "INTEGER",
        Long::class.javaPrimitiveType to "INTEGER", Long::class.javaObjectType to "INTEGER",
        Boolean::class.javaPrimitiveType to "INTEGER", Boolean::class.javaObjectType to "INTEGER",
        Double::class.javaPrimitiveType to "REAL", Double::class.javaObjectType to "REAL",
    )

    private var app: Application? = null
    private var helper: SQLiteOpenHelper? = null
    private val tables = HashSet<String>()

    // The app's database; opened afresh when the Application is a new one (each test under Robolectric).
    @Synchronized
    fun open(): SQLiteDatabase {
        val current = AppGlobals.getApplication()
        if (current !== app) {
            helper?.close()
            tables.clear()
            app = current
            // The database name and version 1 are fixed here, and onUpgrade does nothing; LitePal
            // reads both from litepal.xml and upgrades the tables when that version rises.
            helper = object : SQLiteOpenHelper(current, "litepal.db", null, 1) {
                override fun onCreate(db: SQLiteDatabase) {}
                override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
            }
        }
        return helper!!.writableDatabase
    }

    private fun fields(clazz: Class<*>): List<Field> =
        generateSequence<Class<*>>(clazz) { it.superclass }
            .takeWhile { it != LitePalSupport::class.java }
            .flatMap { it.declaredFields.asSequence() }
            .filter { !Modifier.isStatic(it.modifiers) && !Modifier.isTransient(it.modifiers) && it.type in columnTypes }
            .onEach { it.isAccessible = true }
            .toList()

    // The database with the model's table created on first use in this process.
    @Synchronized
    private fun db(clazz: Class<*>): SQLiteDatabase {
        val db = open()
        if (tables.add(clazz.simpleName)) {
            val columns = fields(clazz).joinToString("") { ", ${it.name} ${columnTypes[it.type]}" }
            // A table that already exists keeps its columns, so a field added to a model later
            // gets no column, and insert, update or find then fails on it; LitePal instead adds or
            // drops columns to match the model when the database version rises.
            db.execSQL("CREATE TABLE IF NOT EXISTS ${clazz.simpleName} (id INTEGER PRIMARY KEY AUTOINCREMENT$columns)")
        }
        return db
    }

    private fun values(model: LitePalSupport) = ContentValues().apply {
        for (f in fields(model.javaClass)) {
            when (val v = f.get(model)) {
                null -> putNull(f.name)
                is String -> put(f.name, v)
                is Int -> put(f.name, v)
                is Long -> put(f.name, v)
                is Boolean -> put(f.name, v)
                is Double -> put(f.name, v)
            }
        }
    }

    fun save(model: LitePalSupport): Boolean {
        val db = db(model.javaClass)
        val table = model.javaClass.simpleName
        if (model.baseObjId > 0) {
            return db.update(table, values(model), "id = ?", arrayOf(model.baseObjId.toString())) > 0
        }
        model.baseObjId = db.insert(table, null, values(model))
        return model.baseObjId > 0
    }

    fun saveOrUpdate(model: LitePalSupport, conditions: Array<out String>): Boolean {
        if (conditions.isEmpty()) return save(model)
        val db = db(model.javaClass)
        val table = model.javaClass.simpleName
        val args = conditions.drop(1).toTypedArray()
        val ids = db.query(table, arrayOf("id"), conditions[0], args, null, null, "id").use { c ->
            generateSequence { if (c.moveToNext()) c.getLong(0) else null }.toList()
        }
        if (ids.isEmpty()) return save(model)
        model.baseObjId = ids.first()
        return db.update(table, values(model), conditions[0], args) > 0
    }

    fun <T : LitePalSupport> find(clazz: Class<T>, conditions: Array<out String>): List<T> {
        val fields = fields(clazz)
        val args = conditions.drop(1).toTypedArray()
        return db(clazz).query(clazz.simpleName, null, conditions.firstOrNull(), args, null, null, "id").use { c ->
            val result = ArrayList<T>()
            while (c.moveToNext()) {
                val model = clazz.getDeclaredConstructor().newInstance()
                model.baseObjId = c.getLong(c.getColumnIndexOrThrow("id"))
                for (f in fields) read(c, c.getColumnIndexOrThrow(f.name), f.type)?.let { f.set(model, it) }
                result.add(model)
            }
            result
        }
    }

    private fun read(c: Cursor, i: Int, type: Class<*>): Any? = when {
        c.isNull(i) -> null
        type == String::class.java -> c.getString(i)
        columnTypes[type] == "REAL" -> c.getDouble(i)
        type == Long::class.javaPrimitiveType || type == Long::class.javaObjectType -> c.getLong(i)
        type == Int::class.javaPrimitiveType || type == Int::class.javaObjectType -> c.getInt(i)
        else -> c.getInt(i) != 0
    }
}
