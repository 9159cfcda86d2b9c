// Stand-in for the macOS host API com.apple.eawt.AppEvent (only AboutEvent is used).
package com.apple.eawt;

public class AppEvent {
    public static class AboutEvent extends AppEvent {
        public AboutEvent() {
        }
    }
}
