/*
 * Starts the player by setting the shared platform value to 1 and then opening the main
 * PlayerFrame window.
 */
import app.core.AppState;

import app.ui.PlayerFrame;

public class RSPlayer {
    public static void main(String[] args) {
        AppState.platform = 1;
        new PlayerFrame();
    }
}
