// Stand-in for the macOS host API com.apple.eawt.AboutHandler.
package com.apple.eawt;

public interface AboutHandler {
    void handleAbout(AppEvent.AboutEvent e);
}
