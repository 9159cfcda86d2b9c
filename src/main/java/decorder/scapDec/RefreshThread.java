/*
 * Plays the primary reader on its own thread. The status label is hidden through the event thread
 * before play starts and shown again once play returns.
 */
package decorder.scapDec;

import javax.swing.SwingUtilities;

final class RefreshThread extends Thread {

    private DecoderPanel panel;

    RefreshThread(DecoderPanel panel)
    {
        super();
        this.panel=panel;
    }

    public final void run(){
    	SwingUtilities.invokeLater(() -> this.panel.statusLabel.setVisible(false));
        this.panel.primaryReader.play();
    	SwingUtilities.invokeLater(() -> this.panel.statusLabel.setVisible(true));
    }
    
}
