package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Splits text on a literal delimiter and wraps it into lines that fit a width. The texts are
 * Chinese, without spaces, so lines break between any two characters.
 */
public final class TextWrapper {
    private TextWrapper() {
    }

    // Empty fields are kept; text without the delimiter gives one field.
    static String[] split(String text, String delimiter) {
        Vector fields = new Vector();
        int start = 0;
        int at;
        while ((at = text.indexOf(delimiter, start)) >= 0) {
            fields.addElement(text.substring(start, at));
            start = at + delimiter.length();
        }
        fields.addElement(text.substring(start));
        String[] result = new String[fields.size()];
        fields.copyInto(result);
        return result;
    }

    /**
     * Returns a Vector of the lines of text, each as wide as fits maxWidth but holding at least
     * one character. Every lineBreak token forces a break and is dropped; "" forces none.
     */
    static Vector wrap(String text, Font font, int maxWidth, String lineBreak) {
        Vector lines = new Vector();
        String[] paragraphs = lineBreak.length() == 0 ? new String[] {text} : split(text, lineBreak);
        for (int i = 0; i < paragraphs.length; i++) {
            String rest = paragraphs[i];
            do {
                int end = 1;
                while (end < rest.length() && font.substringWidth(rest, 0, end + 1) <= maxWidth) {
                    end++;
                }
                end = Math.min(end, rest.length());
                lines.addElement(rest.substring(0, end));
                rest = rest.substring(end);
            } while (rest.length() > 0);
        }
        return lines;
    }
}
