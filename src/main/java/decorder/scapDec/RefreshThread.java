package decorder.scapDec;

final class RefreshThread extends Thread {

    private DecoderPanel panel;

    RefreshThread(DecoderPanel panel)
    {
        super();
        this.panel=panel;
    }

    public final void run(){
    	this.panel.statusLabel.setVisible(false);
        this.panel.primaryReader.playDebug();
    	this.panel.statusLabel.setVisible(true);
    }
    
}
