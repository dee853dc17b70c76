package unnamed;

import javax.microedition.lcdui.Font;

/**
 * The one font the game draws its text with, its height and the pitch of wrapped lines.
 */
public final class Resources {
    static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    static final int fontHeight = font.getHeight();
    static final int lineHeight = fontHeight + 2;
}
