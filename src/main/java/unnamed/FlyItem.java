package unnamed;

/**
 * A food or coin icon flying across the game screen for 15 frames; GameScreen launches it and
 * moves it while painting.
 */
final class FlyItem {
    int x;
    int y;
    int dx;
    int dy;
    int frame;
    int target;
    int value;

    FlyItem(GameScreen owner) {
    }
}
