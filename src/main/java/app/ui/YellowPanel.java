/*
 * Plain panel that differs from JPanel only by its yellow background.
 */
package app.ui;

import java.awt.Color;

import javax.swing.JPanel;

public final class YellowPanel extends JPanel {
	
	public YellowPanel() {
		super();
		this.setBackground(Color.YELLOW);
	}
}
