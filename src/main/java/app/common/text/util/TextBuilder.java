/*
 * Wraps a StringBuilder behind a private constructor, so every chain begins with start. append
 * returns the same builder, and toString yields the text built so far.
 */
package app.common.text.util;

/**
 * Builds a log message: TextBuilder.start(a).append(b).toString().
 */
public class TextBuilder {
    private final StringBuilder builder;

    private TextBuilder(String text) {
        builder = new StringBuilder(text);
    }

    public static TextBuilder start(String text) {
        return new TextBuilder(text);
    }

    public TextBuilder append(Object value) {
        builder.append(value);
        return this;
    }

    @Override
    public String toString() {
        return builder.toString();
    }
}
