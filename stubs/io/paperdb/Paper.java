// Stand-in for PaperDB (io.paperdb), a key-value store that no registry used here serves. Books
// live in memory for the life of the process.
package io.paperdb;

import java.util.HashMap;
import java.util.Map;

public class Paper {
    private static final Map<String, Book> BOOKS = new HashMap<>();

    public static synchronized Book book(String name) {
        Book book = BOOKS.get(name);
        if (book == null) {
            book = new Book();
            BOOKS.put(name, book);
        }
        return book;
    }

    public static class Book {
        private final Map<String, Object> values = new HashMap<>();

        public synchronized boolean contains(String key) {
            return values.containsKey(key);
        }

        @SuppressWarnings("unchecked")
        public synchronized <T> T read(String key, T defaultValue) {
            // Returns the stored object itself; PaperDB deserializes a copy.
            return values.containsKey(key) ? (T) values.get(key) : defaultValue;
        }

        public synchronized <T> Book write(String key, T value) {
            values.put(key, value);
            return this;
        }
    }
}
