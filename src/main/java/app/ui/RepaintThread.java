package app.ui;

/**
 * Thread that repaints the Bottom panel and the ScreenView panels.
 */
final class RepaintThread extends Thread {
	
	/** Main frame of player. */
	private PlayerFrame frame;    
	
	/**
	 * constructor.
	 * @param frame the player frame.
	 */
	RepaintThread(PlayerFrame frame) {
		super();
		this.frame = frame;
	}
	
	/**
     * Repaint the Bottom panel and ScreenView.
     */
    public final void run() {
        try {
            // sleep is static and pauses the running thread, which here is this one, for 100 ms
            // before the repaint.
            this.sleep(100);
            // Swing's repaint only queues a paint request, so it may be called from this non-event
            // thread.
            this.frame.contentPane.getBottomPanel().repaint();
            this.frame.contentPane.getScreenView().repaint();
            System.out.println("reposAllSide");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
