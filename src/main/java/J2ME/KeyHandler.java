package J2ME;

/**
 * Receives the raw key codes of the phone: -1 up, -2 down, -3 left, -4 right, -5 fire, -6 and -7
 * the soft keys, 48 to 57 the digits, and 1000 for a released key.
 */
public interface KeyHandler {
    void handleKey(int keyCode);
}
