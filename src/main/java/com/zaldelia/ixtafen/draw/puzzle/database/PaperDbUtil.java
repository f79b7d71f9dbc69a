/*
 * Wraps Paper's named books so storage errors do not reach callers. contains reports false on
 * failure. read and write each retry the same call once before giving up: read then returns null,
 * even when a default was given, and write returns false.
 */
package com.zaldelia.ixtafen.draw.puzzle.database;

import io.paperdb.Paper;

public class PaperDbUtil {

    public static final String PAPER_DB_PLAY_DATA = "db_play_data";

    public static boolean contains(String book, String key) {
        try {
            return Paper.book(book).contains(key);
        } catch (Exception e) {
            return false;
        }
    }

    public static <T> T read(String book, String key) {
        // Passes null as the default, so a missing key and a failed read both return null.
        return read(book, key, null);
    }

    public static <T> T read(String book, String key, T defaultValue) {
        try {
            return Paper.book(book).read(key, defaultValue);
        } catch (Exception e) {
            try {
                return Paper.book(book).read(key, defaultValue);
            } catch (Exception e2) {
                return null;
            }
        }
    }

    public static <T> boolean write(String book, String key, T value) {
        try {
            Paper.book(book).write(key, value);
            return true;
        } catch (Exception e) {
            try {
                Paper.book(book).write(key, value);
                return true;
            } catch (Exception e2) {
                return false;
            }
        }
    }

}
