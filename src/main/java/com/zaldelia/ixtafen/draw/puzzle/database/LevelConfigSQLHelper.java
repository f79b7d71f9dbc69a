/*
 * Reads and writes per-level configuration rows, one ConfigBean per svg key, in a single table.
 * Each call borrows a connection from the GameLevelHelper singleton and hands it back before
 * returning. Reads map each row into a ConfigBean by column name in cursorToBean. Writes use one
 * INSERT OR REPLACE statement whose thirteen placeholders getObjectArray fills in column order, so
 * writing an existing key replaces that row. Query and write methods catch database errors and
 * report failure as an empty list, null or false.
 */
package com.zaldelia.ixtafen.draw.puzzle.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.zaldelia.ixtafen.draw.puzzle.model.ConfigBean;

import java.util.ArrayList;
import java.util.List;

public class LevelConfigSQLHelper {
    /**
     * Created on the first getInstance call; the class has no instance fields, so all its
     * behaviour comes from the table and GameLevelHelper.
     */
    private static LevelConfigSQLHelper instance;
    private static final String TABLE_SVG_INFO = "tb_level_config";

    private static final String SVG_KEY = "svg_key";
    private static final String SVG_TITLE = "svg_title";
    private static final String GAME_COL = "game_col";
    private static final String ADD_STEP = "add_step";
    private static final String COMBO_TIME = "combo_time";
    private static final String INTEGRAL = "integral";
    private static final String DIFF_MIN = "diffMin";
    private static final String DIFF_MAX = "diffMax";
    private static final String DIFF_FACTORY = "diffFactory";
    private static final String IN_CREASE = "inCrease";
    private static final String MAX_LENGTH = "maxLength";
    private static final String MAX_NUMBER = "maxNumber";
    private static final String DIFF_TYPE = "diff_type";


    /**
     * The caller supplies the database. svg_key is the primary key, which is what lets INSERT OR
     * REPLACE overwrite the row for a repeated key. Columns left unset default to 0 or 0.0, except
     * svg_title, which defaults to NULL, and max_number, which defaults to 1000000. A plain CREATE
     * TABLE fails if the table already exists, so this belongs where the database is first
     * created.
     */
    public static void createTable(SQLiteDatabase db) {
        String tb_svg_info_sql = "CREATE TABLE  " + TABLE_SVG_INFO + "( "
                + SVG_KEY + " varchar(255) PRIMARY KEY,"
                + SVG_TITLE + "  TEXT DEFAULT NULL,"
                + GAME_COL + "  INTERGE DEFAULT 0,"
                + ADD_STEP + "  INTEGER DEFAULT 0,"
                + COMBO_TIME + "  INTEGER DEFAULT 0,"
                + INTEGRAL + "  FLOAT DEFAULT 0.0,"
                + IN_CREASE + "  INTEGER DEFAULT 0,"
                + DIFF_MIN + "  INTEGER DEFAULT 0,"
                + DIFF_MAX + "  INTEGER DEFAULT 0,"
                + DIFF_FACTORY + "  FLOAT DEFAULT 0.0,"
                + MAX_LENGTH + "  INTEGER DEFAULT 0,"
                + MAX_NUMBER + "  INTEGER DEFAULT 1000000,"
                + DIFF_TYPE + "  INTEGER DEFAULT 0"
                + ");";
        db.execSQL(tb_svg_info_sql);
    }

    public static LevelConfigSQLHelper getInstance() {
        if (instance == null) {
            synchronized (LevelConfigSQLHelper.class) {
                instance = new LevelConfigSQLHelper();
            }
        }
        return instance;
    }


    /**
     * 查询所有游戏信息
     */
    public List<ConfigBean> getAllSvgInfos() {
        // Never returns null: a missing connection or a failed query gives an empty list, and rows
        // read before a failure stay in it.
        List<ConfigBean> list = new ArrayList<>();
        SQLiteDatabase database = getSQLiteDatabase(true);
        if (database != null) {
            try {
                String sql = "SELECT * FROM " + TABLE_SVG_INFO;
                // The statement has no placeholders, so an empty argument array is passed.
                Cursor cursor = database.rawQuery(sql, new String[]{});
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        ConfigBean bean = cursorToBean(cursor);
                        list.add(bean);
                    }
                    cursor.close();
                }
            } catch (Exception e) {

            }
            // Reached whether or not the query threw, because the catch swallows the error, so the
            // connection always goes back to GameLevelHelper.
            closeSQLiteDatabase(database);
        }
        return list;

    }



    /**
     * 查询单个游戏信息
     */
    @Nullable
    public ConfigBean getSvgInfo(String svgKey) {
        // Returns null for a null or empty key, a missing connection, no matching row, or a failed
        // query.
        ConfigBean bean = null;
        if (!TextUtils.isEmpty(svgKey)) {
            SQLiteDatabase database = getSQLiteDatabase(true);
            if (database != null) {
                try {
                    // The key is bound as an argument, not pasted into the SQL text, so it is
                    // matched exactly as given.
                    String sql = "SELECT * FROM " + TABLE_SVG_INFO + "  WHERE  " + SVG_KEY + "=?";
                    Cursor cursor = database.rawQuery(sql, new String[]{svgKey});
                    if (cursor != null) {
                        // svg_key is the primary key, so at most one row matches; moveToFirst
                        // returns false when none does and bean stays null.
                        if (cursor.moveToFirst()) {
                            bean = cursorToBean(cursor);
                        }
                        cursor.close();
                    }
                } catch (Exception e) {

                }
                closeSQLiteDatabase(database);
            }
        }
        return bean;
    }



    /**
     * 插入或更新 单个游戏信息
     */
    public boolean insertOrUpSvgInfo(ConfigBean bean) {
        // Becomes true only after execSQL returns. A null bean, a missing connection or any
        // exception leaves it false.
        boolean result = false;
        if (bean != null) {
            SQLiteDatabase database = null;
            String insertOrReplaceSql = getInsertOrReplaceSql();
            try {
                database = getSQLiteDatabase(false);
                if (database != null) {
                    database.execSQL(insertOrReplaceSql, getObjectArray(bean));
                    result = true;
                }
            } catch (Exception e) {

            } finally {
                // Runs even when no connection was obtained, so GameLevelHelper can receive null
                // here.
                closeSQLiteDatabase(database);
            }
        }
        return result;
    }





    /***
     * 批量插入或更新游戏数据的方法
     */
    public boolean insertOrUpSvgInfos(List<ConfigBean> beans) {
        boolean result = false;
        // A null or empty list returns false without touching the database.
        if (beans != null && beans.size() > 0) {
            SQLiteDatabase database = getSQLiteDatabase(false);
            if (database != null) {
                try {
                    String insertOrReplaceSql = getInsertOrReplaceSql();
                    // All rows go into one transaction. If any statement throws SQLException,
                    // setTransactionSuccessful is skipped and no row from this batch is kept.
                    database.beginTransaction();
                    for (ConfigBean bean : beans) {
                        // Only SQLException is caught, so a null bean in the list throws out of
                        // this method after the transaction is rolled back.
                        database.execSQL(insertOrReplaceSql, getObjectArray(bean));
                    }
                    database.setTransactionSuccessful();
                    // Ending the transaction here commits it; the finally block then sees
                    // inTransaction() as false and does not end it a second time.
                    database.endTransaction();
                    result = true;
                } catch (SQLException ignored) {
                } finally {
                    // The transaction is still open only when a statement threw. Ending it without
                    // setTransactionSuccessful rolls back every row in the batch.
                    if (database.inTransaction()) {
                        database.endTransaction();
                    }
                    closeSQLiteDatabase(database);
                }
            }
        }
        return result;
    }



    /**
     * The order must match the column list in getInsertOrReplaceSql position by position. For
     * example, the third value, getRol(), fills game_col. Swapping two entries writes the values
     * into the wrong columns without any error.
     */
    private Object[] getObjectArray(ConfigBean bean) {
        return new Object[]{
                bean.getSvgKey(),
                bean.getName(),
                bean.getRol(),
                bean.getAddStep(),
                bean.getComboTime(),
                bean.getIntegral(),
                bean.getInCrease(),
                bean.getDiffMin(),
                bean.getDiffMax(),
                bean.getDiffFactory(),
                bean.getMaxLength(),
                bean.getMaxNumber(),
                bean.getDifficultyType()
        };
    }



    /**
     * Thirteen columns and thirteen placeholders. A column added here also needs a value at the
     * same position in getObjectArray, a read in cursorToBean and a definition in createTable.
     */
    private String getInsertOrReplaceSql() {
        return "INSERT OR REPLACE INTO " + TABLE_SVG_INFO
                + " (" + SVG_KEY + "," + SVG_TITLE + "," + GAME_COL + "," + ADD_STEP + "," + COMBO_TIME + "," + INTEGRAL + "," + IN_CREASE + ","
                + DIFF_MIN + "," + DIFF_MAX + "," + DIFF_FACTORY + "," + MAX_LENGTH + "," + MAX_NUMBER + "," + DIFF_TYPE
                + ")"
                + "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }




    /**
     * Same column-to-getter mapping as getObjectArray, but keyed by column name instead of
     * position, so the order of the put calls has no effect.
     */
    private ContentValues beanToValues(ConfigBean bean) {
        ContentValues values = new ContentValues();
        values.put(SVG_KEY, bean.getSvgKey());
        values.put(SVG_TITLE, bean.getName());
        values.put(GAME_COL, bean.getRol());
        values.put(ADD_STEP, bean.getAddStep());
        values.put(COMBO_TIME, bean.getComboTime());
        values.put(DIFF_FACTORY, bean.getDiffFactory());
        values.put(INTEGRAL, bean.getIntegral());
        values.put(DIFF_MIN, bean.getDiffMin());
        values.put(DIFF_MAX, bean.getDiffMax());
        values.put(MAX_LENGTH, bean.getMaxLength());
        values.put(IN_CREASE, bean.getInCrease());
        values.put(MAX_NUMBER, bean.getMaxNumber());
        values.put(DIFF_TYPE, bean.getDifficultyType());

        return values;
    }



    /**
     * 读取完毕 关闭连接
     */
    private void closeSQLiteDatabase(SQLiteDatabase database) {
        // Hands the connection back to the same GameLevelHelper singleton that getSQLiteDatabase
        // borrowed it from.
        GameLevelHelper.Companion.getINSTANCE().closeSQLiteDatabase(database);
    }



    private SQLiteDatabase getSQLiteDatabase(boolean isRead) {
        // Each public method pairs this call with closeSQLiteDatabase.
        return GameLevelHelper.Companion.getINSTANCE().getSQLiteDatabase();
    }



    /**
     * Each column is looked up by name, so the mapping does not depend on the column order that
     * SELECT * returns.
     */
    private ConfigBean cursorToBean(Cursor cursor) {
        ConfigBean bean = new ConfigBean();
        bean.setName(cursor.getString(cursor.getColumnIndex(SVG_TITLE)));
        bean.setSvgKey(cursor.getString(cursor.getColumnIndex(SVG_KEY)));
        bean.setRol(cursor.getInt(cursor.getColumnIndex(GAME_COL)));
        bean.setAddStep(cursor.getInt(cursor.getColumnIndex(ADD_STEP)));
        bean.setComboTime(cursor.getInt(cursor.getColumnIndex(COMBO_TIME)));
        bean.setDiffFactory(cursor.getFloat(cursor.getColumnIndex(DIFF_FACTORY)));
        bean.setIntegral(cursor.getFloat(cursor.getColumnIndex(INTEGRAL)));
        bean.setDiffMin(cursor.getInt(cursor.getColumnIndex(DIFF_MIN)));
        bean.setDiffMax(cursor.getInt(cursor.getColumnIndex(DIFF_MAX)));
        bean.setMaxLength(cursor.getInt(cursor.getColumnIndex(MAX_LENGTH)));
        bean.setInCrease(cursor.getInt(cursor.getColumnIndex(IN_CREASE)));
        bean.setMaxNumber(cursor.getInt(cursor.getColumnIndex(MAX_NUMBER)));
        bean.setDifficultyType(cursor.getInt(cursor.getColumnIndex(DIFF_TYPE)));

        return bean;
    }

}
