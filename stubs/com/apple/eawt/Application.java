// Stand-in for the macOS host API com.apple.eawt.Application: only the members the player calls.
package com.apple.eawt;

import java.awt.Image;

public class Application {
    private static final Application INSTANCE = new Application();

    /** Set by the player; on a real Mac the host calls it from its application menu. */
    private AboutHandler aboutHandler;

    public static Application getApplication() {
        return INSTANCE;
    }

    public void setDockIconImage(Image image) {
    }

    public void setAboutHandler(AboutHandler handler) {
        this.aboutHandler = handler;
    }
}
