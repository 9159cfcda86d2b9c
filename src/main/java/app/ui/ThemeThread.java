/*
 * After a half-second pause, enables seeking on the owning PlaybackPanel, sets its line and accent
 * colours to two blues and repaints its track; an interrupted sleep still goes on to these steps.
 */
package app.ui;

import java.awt.Color;

final class ThemeThread extends Thread {

    ThemeThread(PlaybackPanel owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        try {
            sleep(500L);
        } catch (Exception ee) {

        }
        owner.seekEnabled = true;
        owner.lineColor = new Color(47, 155, 255);
        owner.accentColor = new Color(51, 102, 255);
        owner.repaintTrack();
    }

    private PlaybackPanel owner;
}
