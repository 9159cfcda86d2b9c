package app.ui;

import com.apple.eawt.AboutHandler;
import com.apple.eawt.AppEvent;
import com.apple.eawt.Application;

final class AboutHandler2 implements AboutHandler {

	private PlayerFrame frame;
	
	/**
	 * create about handler and register it with the host application.
	 * @param frame main app frame
	 */
	AboutHandler2(PlayerFrame frame) {
		 
		// Registering makes this object the host application's About handler and replaces any
		// handler set before, so callers only need to construct it.
		Application.getApplication().setAboutHandler(this);
	}
	
	/**
	 * Open about dialog.
	 * @param evt occured event
	 */
	public final void handleAbout(AppEvent.AboutEvent evt) {
		AboutDialog aboutPlayer;

		// Each About request builds a new dialog.
		aboutPlayer = new AboutDialog();
		aboutPlayer.setVisible(true);
	}

}
