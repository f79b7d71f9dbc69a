/*
 * Stores and reads puzzle image records in one SQLite table, tb_svg_info, keyed by svg_key.
 * createTable builds the schema, and the query and update methods fetch a database from the
 * SvgBaseHelper singleton, run one statement or one transaction, then hand the database back
 * through closeSQLiteDatabase. Writes use a shared INSERT OR REPLACE statement whose column list
 * must stay aligned with getObjectArray. Every read maps rows back to ImageBean objects through
 * cursorToBean. Callers reach these methods through the shared object returned by getInstance.
 */
package com.zaldelia.ixtafen.draw.puzzle.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.zaldelia.ixtafen.draw.puzzle.MainApplication;
import com.zaldelia.ixtafen.draw.puzzle.model.ImageBean;
import com.zaldelia.ixtafen.draw.puzzle.model.Score;
import com.zaldelia.ixtafen.draw.puzzle.util.ThemeUtil;

import java.util.ArrayList;
import java.util.List;

public class SvgSQLHelper {
    private static final int HIDE = -1;
    /**
     * Value of is_hide that the filtered reads bind as "1"; it equals the column default, so rows
     * written by the insert statement, which never sets is_hide, pass the filter.
     */
    private static final int DISPLAY = 1;
    private final static String TABLE_SVG_INFO = "tb_svg_info";
    private final static String SVG_KEY = "svg_key";
    private final static String SVG_PATH = "svg_path";
    private final static String SRC_IMG_PATH = "src_img_path"; //图片的小图
    private final static String SHOW_AT = "showAt";
    private final static String IS_VIDEO = "isVideo";
    private final static String IS_PLAY = "is_play"; //是否玩过
    private final static String GAME_ROW = "game_row";
    private final static String GAME_COL = "game_col";
    private final static String GAME_LEVEL = "game_level";
    private final static String GAME_SCORE = "game_score";

    private final static String GAME_WORD_SCORE = "game_word_score";

    private final static String SVG_TITLE = "svg_title";
    private final static String GAME_LEVEL_TYPE = "game_level_type";
    private final static String IS_HIDE = "is_hide";//是否显示
    /**
     * Not written by the insert statement, so a row keeps this column's default of 0.
     */
    private final static String SVG_VERSION = "version";


    /**
     * 创建表格
     */
    public static void createTable(SQLiteDatabase sqLiteDatabase) {
        // Builds the table with svg_key as primary key; game_level_type and is_hide default to 1
        // and the other numeric columns to 0. There is no IF NOT EXISTS, so SQLite raises an error
        // if the table already exists.
        sqLiteDatabase.execSQL("CREATE TABLE  " + SvgSQLHelper.TABLE_SVG_INFO
                + "( "
                + SvgSQLHelper.SVG_KEY + " varchar(255) PRIMARY KEY,"
                + SvgSQLHelper.SVG_PATH + "  TEXT DEFAULT NULL,"
                + SvgSQLHelper.SRC_IMG_PATH + "  TEXT DEFAULT NULL,"
                + SvgSQLHelper.IS_VIDEO + "  INTEGER DEFAULT 0,"
                + SvgSQLHelper.SHOW_AT + "  LONG DEFAULT 0,"
                + SvgSQLHelper.GAME_SCORE + "  INTEGER DEFAULT 0,"
                + SvgSQLHelper.GAME_WORD_SCORE + "  INTEGER DEFAULT 0,"
                + SvgSQLHelper.GAME_ROW + "  INTEGER DEFAULT 0,"
                + SvgSQLHelper.SVG_VERSION + "  INTEGER DEFAULT 0,"
                + SvgSQLHelper.GAME_LEVEL_TYPE + "  INTEGER DEFAULT 1 ,"
                + SvgSQLHelper.IS_HIDE + "  INTEGER DEFAULT 1,"
                + SvgSQLHelper.SVG_TITLE + "  TEXT DEFAULT NULL,"
                + SvgSQLHelper.IS_PLAY + "  INTERGE DEFAULT 0,"
                + SvgSQLHelper.GAME_COL + "  INTERGE DEFAULT 0,"
                + SvgSQLHelper.GAME_LEVEL + "  INTERGE DEFAULT 0"
                + ");");
    }

    /**
     * Both branches take the database from the SvgBaseHelper singleton, and the value is returned
     * as-is; each caller checks it for null before use.
     */
    private SQLiteDatabase getSQLiteDatabase(boolean isRead) {
        SQLiteDatabase database = null;
        if (isRead) {
            database = SvgBaseHelper.Companion.getINSTANCE().getSQLiteDatabase();
        } else {
            database = SvgBaseHelper.Companion.getINSTANCE().getSQLiteDatabase();
        }
        return database;
    }


    /**
     * Twelve columns and twelve placeholders, filled in this order by getObjectArray. Because
     * svg_key is the primary key, a conflicting row is deleted and re-inserted, so unlisted
     * columns (showAt, is_hide, version) return to their defaults, e.g. a row with is_hide 0
     * becomes visible again after being rewritten.
     */
    private String getInsertOrReplaceSql() {
        return "INSERT OR REPLACE INTO " +
                TABLE_SVG_INFO + " (" +
                SVG_KEY + "," +
                SRC_IMG_PATH + "," +
                SVG_PATH + "," +
                SVG_TITLE + "," +
                GAME_LEVEL + "," +
                IS_VIDEO + "," +
                GAME_ROW + "," +
                GAME_COL + "," +
                GAME_SCORE + "," +
                GAME_WORD_SCORE + "," +
                IS_PLAY + "," +
                GAME_LEVEL_TYPE +
                ")VALUES(?,?,?,?,?,?,?,?,?,?,?,?)";

    }

    /**
     * Maps a bean to column values for ContentValues-based writes; besides the twelve insert
     * columns it sets showAt to 0, and it stores isVideo and isPlay as 1 or 0.
     */
    private ContentValues beanToValues(ImageBean bean) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(SVG_KEY, bean.getKey());
        contentValues.put(SRC_IMG_PATH, bean.getPreviewPath());
        contentValues.put(SVG_PATH, bean.getSvgPath());
        contentValues.put(SVG_TITLE, bean.getJsonLau());
        contentValues.put(GAME_LEVEL, bean.getLevel());
        contentValues.put(IS_VIDEO, (bean.isVideo() ? 1 : 0));
        contentValues.put(GAME_ROW, bean.getRow());
        contentValues.put(GAME_COL, bean.getCol());
        contentValues.put(GAME_SCORE, bean.getScore());
        contentValues.put(GAME_WORD_SCORE, bean.getWordScore());
        contentValues.put(SHOW_AT, 0L);
        contentValues.put(IS_PLAY, bean.isPlay() ? 1 : 0);
        contentValues.put(GAME_LEVEL_TYPE, bean.getLevelType());
        return contentValues;
    }

    /**
     * Positional arguments for getInsertOrReplaceSql; the order here must match that column list
     * exactly, since a swap would write, say, the row count into the column count without any
     * error. Booleans become 1 or 0.
     */
    private Object[] getObjectArray(ImageBean bean) {
        return new Object[]{
                bean.getKey(),
                bean.getPreviewPath(),
                bean.getSvgPath(),
                bean.getJsonLau(),
                bean.getLevel(),
                (bean.isVideo() ? 1 : 0),
                bean.getRow(),
                bean.getCol(),
                bean.getScore(),
                bean.getWordScore(),
                bean.isPlay() ? 1 : 0,
                bean.getLevelType()
        };
    }

    private ImageBean cursorToBean(Cursor cursor) {
        // The raw stored title is read first because it serves two roles below.
        String jsonTitle = cursor.getString(cursor.getColumnIndex(SVG_TITLE));
        // The stored title is passed with the application context to ThemeUtil.getName, and the
        // result is what the constructor receives as its name argument.
        String lauName = ThemeUtil.INSTANCE.getName(MainApplication.CONTEXT, jsonTitle);
        ImageBean bean = new ImageBean(
                cursor.getString(cursor.getColumnIndex(SVG_KEY)),
                cursor.getString(cursor.getColumnIndex(SRC_IMG_PATH)),
                cursor.getString(cursor.getColumnIndex(SVG_PATH)),
                lauName,
                cursor.getInt(cursor.getColumnIndex(GAME_LEVEL)),
                cursor.getInt(cursor.getColumnIndex(IS_VIDEO)) == 1,
                cursor.getInt(cursor.getColumnIndex(GAME_ROW)),
                cursor.getInt(cursor.getColumnIndex(GAME_COL)),
                cursor.getInt(cursor.getColumnIndex(GAME_SCORE)),

                cursor.getInt(cursor.getColumnIndex(IS_PLAY)) == 1
        );
        // Puts the raw stored title back on the bean after construction, so the bean carries both
        // the value from ThemeUtil and the text held in the table.
        bean.setJsonLau(jsonTitle);
        // Word score and level type are not constructor arguments, so they are set separately
        // here.
        bean.setWordScore(cursor.getInt(cursor.getColumnIndex(GAME_WORD_SCORE)));
        bean.setLevelType(cursor.getInt(cursor.getColumnIndex(GAME_LEVEL_TYPE)));
        return bean;
    }

    private static SvgSQLHelper instance;

    /**
     * Lazily creates the shared helper on first call and returns the same object afterwards; the
     * class holds no per-call state besides this field.
     */
    public static SvgSQLHelper getInstance() {
        if (null == instance) {
            synchronized (SvgSQLHelper.class) {
                instance = new SvgSQLHelper();
            }
        }
        return instance;
    }

    /**
     * 插入或者更新
     */
    public boolean insertOrUpSvgInfo(ImageBean bean) {
        // A null bean is rejected before any database access.
        if (null == bean) {
            return false;
        }
        String sql = getInsertOrReplaceSql();
        boolean isIn = false;
        SQLiteDatabase database = null;
        try {
            // Any exception from fetching the database or executing the statement is caught below,
            // leaving isIn false, so the boolean is the only failure signal.
            database = getSQLiteDatabase(false);
            if (database != null) {
                database.execSQL(sql, getObjectArray(bean));
                isIn = true;
            }

        } catch (Exception e) {
        } finally {
            // Runs on both success and failure, so the database is always handed back to
            // SvgBaseHelper.
            closeSQLiteDatabase(database);
        }
        return isIn;
    }


    /**
     * 插入或者更新
     */
    public boolean insertOrUpSvgInfos(List<ImageBean> imageBeans) {
        // A null or empty list returns false without touching the database.
        if (null == imageBeans || imageBeans.size() <= 0) {
            return false;
        }
        SQLiteDatabase database = getSQLiteDatabase(false);
        if (null == database) return false;
        try {
            String sql = getInsertOrReplaceSql();
            // All rows are written in one transaction: if any statement throws SQLException,
            // setTransactionSuccessful is skipped and endTransaction rolls back every row already
            // written in this call.
            database.beginTransaction();
            for (ImageBean bean : imageBeans) {
                database.execSQL(sql, getObjectArray(bean));
            }
            database.setTransactionSuccessful();
            // The finally block still runs before this value reaches the caller, committing the
            // transaction and closing the database.
            return true;
        } catch (SQLException e) {
            return false;
        } finally {
            // endTransaction is called only when a transaction is open, which also covers a
            // failure thrown by beginTransaction itself.
            if (database.inTransaction()) database.endTransaction();
            closeSQLiteDatabase(database);
        }
    }

    /**
     * 获得全部
     */
    public List<ImageBean> getAllSvgInfos() {
        // Returns an empty list when no database is available; if an exception occurs mid-read,
        // the rows mapped so far are returned.
        List<ImageBean> list = new ArrayList<>();
        SQLiteDatabase database = getSQLiteDatabase(true);
        if (database != null) {
            try {
                // Unfiltered: hidden rows and all level types are included, sorted by game_level
                // ascending.
                Cursor cursor = database.rawQuery("SELECT * FROM " +
                        TABLE_SVG_INFO + "  ORDER BY  " +
                        GAME_LEVEL + " ASC ", new String[]{});
                if (null != cursor) {
                    while (cursor.moveToNext()) {
                        list.add(cursorToBean(cursor));
                    }
                    cursor.close();
                }

            } catch (Exception e) {
            }
            closeSQLiteDatabase(database);
        }
        return list;
    }

    public List<ImageBean> getSvgInfos(int levelMode) {
        List<ImageBean> list = new ArrayList<>();
        SQLiteDatabase database = getSQLiteDatabase(true);
        if (database != null) {
            try {
                // Keeps only visible rows of the given level type, sorted by level; e.g. levelMode
                // 2 binds ["1", "2"] for is_hide and game_level_type.
                Cursor cursor = database.rawQuery("SELECT * FROM " +
                                TABLE_SVG_INFO +
                                "  WHERE  " +
                                IS_HIDE + " =? AND  " +
                                GAME_LEVEL_TYPE + " =? " +
                                "   ORDER BY  " +
                                GAME_LEVEL + " ASC "
                        , new String[]{
                                String.valueOf(DISPLAY),
                                String.valueOf(levelMode)
                        });
                if (null != cursor) {
                    while (cursor.moveToNext()) {
                        list.add(cursorToBean(cursor));
                    }
                    cursor.close();
                }

            } catch (Exception e) {
            }
            closeSQLiteDatabase(database);
        }
        return list;
    }


    public List<ImageBean> getSvgInfos(int levelMode, int offset, int limit) {
        List<ImageBean> list = new ArrayList<>();
        SQLiteDatabase database = getSQLiteDatabase(false);
        if (database != null) {
            try {
                // Same filter and order as the two-argument version, then LIMIT and OFFSET page
                // through the result; e.g. offset 20 and limit 10 ask for the 21st through 30th
                // visible rows of that type.
                Cursor cursor = database.rawQuery("SELECT * FROM " +
                                TABLE_SVG_INFO +
                                "  WHERE  " +
                                IS_HIDE + " =? AND  " +
                                GAME_LEVEL_TYPE + " =? " +
                                "   ORDER BY  " +
                                GAME_LEVEL + " ASC " +
                                " LIMIT  ? " +
                                " OFFSET  ?"
                        , new String[]{
                                String.valueOf(DISPLAY),
                                String.valueOf(levelMode),
                                String.valueOf(limit),
                                String.valueOf(offset)
                        });
                if (null != cursor) {
                    while (cursor.moveToNext()) {
                        list.add(cursorToBean(cursor));
                    }
                    cursor.close();
                }

            } catch (Exception e) {
            }
            closeSQLiteDatabase(database);
        }
        return list;
    }

    /**
     * 修改游戏状态
     */
    public boolean upPlayState(String key, boolean isPlay, int score, int wordScore) {
        // Overwrites score, word score and played flag of one row in a single update; other
        // columns are left as they are.
        SQLiteDatabase database = getSQLiteDatabase(false);
        if (null == database) return false;
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(GAME_SCORE, score);
            contentValues.put(GAME_WORD_SCORE, wordScore);
            contentValues.put(IS_PLAY, (isPlay ? 1 : 0));
            long value = database.update(TABLE_SVG_INFO, contentValues, SVG_KEY + "=?", new String[]{key});
            // True only when at least one row matched the key; an unknown key yields 0 and so
            // false.
            return value > 0;
        } catch (SQLException e) {
            return false;
        } finally {
            closeSQLiteDatabase(database);
        }
    }

    /**
     * 修改单词分数
     */
    public boolean upWordScore(String key, int score) {
        // Updates only the word score, leaving the game score and played flag unchanged.
        SQLiteDatabase database = getSQLiteDatabase(false);
        if (null == database) return false;
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(GAME_WORD_SCORE, score);
            long value = database.update(TABLE_SVG_INFO, contentValues, SVG_KEY + "=?", new String[]{key});
            // False when no row has this key or when the update throws SQLException.
            return value > 0;
        } catch (SQLException e) {
            return false;
        } finally {
            closeSQLiteDatabase(database);
        }
    }

    /**
     * Applies several word scores in one transaction, so either all updates commit or, on
     * SQLException, none do.
     */
    public boolean upWordScore(List<Score> scores) {
        SQLiteDatabase database = getSQLiteDatabase(false);
        if (null == database) return false;
        try {
            database.beginTransaction();
            for (Score score : scores) {
                ContentValues contentValues = new ContentValues();
                contentValues.put(GAME_WORD_SCORE, score.getScore());
                // The number of affected rows is not checked, so a score whose key matches no row
                // is skipped and the method still returns true.
                database.update(TABLE_SVG_INFO, contentValues, SVG_KEY + "=?", new String[]{score.getKey()});
            }
            database.setTransactionSuccessful();
            return true;
        } catch (SQLException e) {
            return false;
        } finally {
            if (database.inTransaction()) database.endTransaction();
            closeSQLiteDatabase(database);
        }
    }


    public boolean upVideoState(String key, boolean isVideo) {
        SQLiteDatabase database = getSQLiteDatabase(false);
        if (null == database) return false;
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(IS_VIDEO, !isVideo ? 1 : 0);
            // Changes only is_video on the row with this key.
            long value = database.update(TABLE_SVG_INFO, contentValues, SVG_KEY + "=?", new String[]{key});
            // True when at least one row matched the key.
            return value > 0;
        } catch (SQLException e) {
            return false;
        } finally {
            closeSQLiteDatabase(database);
        }
    }

    /**
     * Every read and write routes the database back through SvgBaseHelper when it finishes.
     */
    private void closeSQLiteDatabase(SQLiteDatabase database) {
        SvgBaseHelper.Companion.getINSTANCE().closeSQLiteDatabase(database);
    }


    public ImageBean getSvgInfo(String key) {
        // A null or empty key returns null without opening the database.
        if (TextUtils.isEmpty(key)) return null;
        ImageBean bean = null;
        SQLiteDatabase database = getSQLiteDatabase(true);
        if (database != null) {
            try {
                Cursor cursor = database.rawQuery("SELECT * FROM " +
                                TABLE_SVG_INFO +
                                "  WHERE  " +
                                SVG_KEY + "=?",
                        new String[]{key});
                if (null != cursor) {
                    // svg_key is the primary key, so at most one row can match; null is returned
                    // when none does.
                    if (cursor.moveToFirst()) {
                        bean = cursorToBean(cursor);
                    }
                    cursor.close();
                }
            } catch (Exception e) {
            }
            closeSQLiteDatabase(database);
        }
        return bean;
    }

    /**
     * Looks up one row by level number and level type; unlike getSvgInfos it does not filter on
     * is_hide, so hidden rows can be returned.
     */
    @Nullable
    public ImageBean getLevelSvgInfoBean(int levelMode, int level) {
        ImageBean bean = null;
        SQLiteDatabase database = getSQLiteDatabase(true);
        if (database != null) {
            // There is no try block here, so a query exception propagates to the caller and the
            // close call below is skipped.
            Cursor cursor = database.rawQuery("SELECT * FROM " +
                            TABLE_SVG_INFO +
                            "  WHERE  " +
                            GAME_LEVEL + " =?  AND " +
                            GAME_LEVEL_TYPE + " =?"
                    , new String[]{
                            String.valueOf(level),
                            String.valueOf(levelMode)
                    });
            if (null != cursor) {
                // Only the first matching row is mapped; if several rows share this level and
                // type, which one comes first is not fixed because the query has no ORDER BY.
                if (cursor.moveToFirst()) {
                    bean = cursorToBean(cursor);
                }
                cursor.close();
            }
            closeSQLiteDatabase(database);
        }
        return bean;
    }

}
