/*
 * Opens the SVG SQLite database, and SvgSQLHelper creates its table on first creation. Subclass
 * queries share one cached connection, with a counter that closes it once the last borrower
 * releases it.
 */
package com.zaldelia.ixtafen.draw.puzzle.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.zaldelia.ixtafen.draw.puzzle.MainApplication
import java.util.concurrent.atomic.AtomicInteger

open class SvgBaseHelper(context: Context) : SQLiteOpenHelper(context,
    DATABASE_NAME,
    null,
    VERSION
) {
    /**
     * Each get adds 1 and each close subtracts 1. The database closes only when the count drops to
     * 0, so an unpaired call keeps it open or closes it early.
     */
    private val LOCK: AtomicInteger = AtomicInteger()
    private var mDb: SQLiteDatabase? = null

    @Synchronized
    protected fun closeSQLiteDatabase(db: SQLiteDatabase?) {
        if (LOCK.decrementAndGet() == 0) {
            if (db != null) {
                db.close()
            }
        }
    }

    @Synchronized
    protected fun getSQLiteDatabase(): SQLiteDatabase? {
        LOCK.incrementAndGet()
        if (mDb != null) {
            // A connection closed at count zero is replaced by opening the database again.
            if (!mDb!!.isOpen) {
                mDb = this.readableDatabase
            }
        } else {
            mDb = this.readableDatabase
        }
        return mDb
    }

    override fun onCreate(db: SQLiteDatabase?) {
        // 创建SQL表
        SvgSQLHelper.createTable(db)
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {}

    companion object {

        private const val VERSION = 1
        private const val DATABASE_NAME = "db_draw_puzzle_svg"

        val INSTANCE: SvgBaseHelper = SvgBaseHelper(MainApplication.CONTEXT)
    }
}
