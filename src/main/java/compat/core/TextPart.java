package compat.core;

/**
 * A piece of text that StringUtil.join3 puts between two strings.
 */
public class TextPart {
    public final CharSequence text;

    public TextPart(CharSequence text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return String.valueOf(text);
    }
}
