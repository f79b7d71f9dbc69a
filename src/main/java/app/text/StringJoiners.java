/*
 * Wraps StringJoiner construction in one static factory method.
 */
package app.text;

import java.util.StringJoiner;

public abstract class StringJoiners {

    public static StringJoiner newJoiner(CharSequence delimiter, CharSequence prefix, CharSequence suffix) {
        // The constructor throws NullPointerException if any argument is null.
        return new StringJoiner(delimiter, prefix, suffix);
    }
}
