package app.ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Adapter to allow closing the About Dialog.
 */
final class WindowCloseAdapter extends WindowAdapter {
	
	/** The corresponding dialog. */
	private AboutDialog	dialog;

	/**
	 * constructor.
	 * @param dialog The corresponding dialog.
	 */
	WindowCloseAdapter(AboutDialog dialog) {
	}

	/**
	 * Executed when the window is closed by pressing the X button.
	 * @param e The window event.
	 */
	public final void windowClosing(WindowEvent e) {
		// Disposing the shared parent frame also disposes the About dialog it owns.
		AboutDialog.parentFrame.dispose();
	}
}
