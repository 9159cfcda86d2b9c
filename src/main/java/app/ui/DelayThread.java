/*
 * Thread that, once started, sleeps for one second (1000 ms) and then ends, ignoring any exception
 * thrown during the sleep.
 */
package app.ui;

final class DelayThread extends Thread {

    DelayThread(PlaybackPanel owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        try {
            sleep(1000L);
        } catch (Exception e) {
        }
    }

    private PlaybackPanel owner;
}
