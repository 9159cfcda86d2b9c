/*
 * Thread whose run passes control to the owning PlaybackPanel's runPlaybackLoop, so that loop runs
 * off the thread that starts it.
 */
package app.ui;

final class BackgroundTask extends Thread {

    BackgroundTask(PlaybackPanel owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.runPlaybackLoop();
    }

    private PlaybackPanel owner;
}
