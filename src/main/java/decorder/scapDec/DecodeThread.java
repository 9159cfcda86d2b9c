/*
 * Runs the panel's secondary reader decode on a separate thread, so loadFile returns without
 * waiting for decoding.
 */
package decorder.scapDec;

final class DecodeThread extends Thread {
    private DecoderPanel panel;

    DecodeThread(DecoderPanel panel)
    {
        super();
        this.panel=panel;
    }

    public final void run(){
        this.panel.secondaryReader.decode();
    }
}
