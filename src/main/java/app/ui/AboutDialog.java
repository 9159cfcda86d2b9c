/*
 * Builds a fixed-size About dialog that has a scaled icon and text labels, owned by the shared
 * static parent frame. The constructor does all the work. It loads the icon, reads the version
 * through readVersion from a properties resource on the classpath, sets fonts, places each label
 * by hand and centres the dialog. Closing goes through WindowCloseAdapter.
 */
package app.ui;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * Shows information about the player, e.g., version number, copyright, legal information
 */
public final class AboutDialog extends Dialog {
	/** For serialisation (ignore). */
	private static final long	serialVersionUID	= 1L;
	/**
	 * Parent frame of the dialog.
	 */
	public static Frame	parentFrame	= new Frame();

	/**
	 * Creates the dialog.
	 */
	public AboutDialog() {
		// Every dialog shares parentFrame as its owner, so disposing that frame also disposes all
		// dialogs created from it.
		super(parentFrame);
		this.setResizable(false);
		// With no layout manager the setBounds calls below are the only placement; a component
		// added without bounds stays at zero size and is not visible.
		this.setLayout(null);
		this.setBackground(new Color(0xffffff));
		this.addWindowListener(new WindowCloseAdapter(this));

		ClassLoader cl = getClass().getClassLoader();
		Image iconImage = super.getToolkit().getImage(
				cl.getResource("icon_player.png"));
		// Scaled to 48 by 48 to match the icon label's bounds set further down.
		ImageIcon icon = new ImageIcon(iconImage.getScaledInstance(48, 48,
				Image.SCALE_SMOOTH));
		JLabel playerIcon = new JLabel(icon);

		String name = "Brightline Player";
		// The version is read once here; if the key is missing, getProperty returns null and the
		// label text ends in null.
		String version = "Version " + this.readVersion();
		String copyright = "Copyright \u24d2 2004~2017 Brightline Inc.";
		String allRights = "ALL RIGHTS RESERVED.";

		Font font1 = new Font("Bold", Font.BOLD, 14);
		Font font2 = new Font("plain", Font.PLAIN, 11);

		JLabel nameLabel = new JLabel(name);
		JLabel versionLabel = new JLabel(version);
		JLabel copyrightLabel = new JLabel(copyright);
		JLabel allRightsLabel = new JLabel(allRights);

		nameLabel.setFont(font1);
		versionLabel.setFont(font2);
		copyrightLabel.setFont(font2);
		allRightsLabel.setFont(font2);

		this.add(playerIcon);
		this.add(nameLabel);
		this.add(versionLabel);
		this.add(copyrightLabel);
		this.add(allRightsLabel);

		// An x of 120 plus half the 48-pixel width puts the icon's centre at 144, near the middle
		// of the 280-pixel-wide dialog.
		playerIcon.setBounds(120, 40, 48, 48);
		nameLabel.setBounds(75, 90, 150, 20);
		versionLabel.setBounds(103, 120, 270, 20);
		copyrightLabel.setBounds(25, 145, 270, 20);
		allRightsLabel.setBounds(85, 165, 230, 20);

		this.setSize(280, 200);
		// A null argument centres the dialog on the screen.
		this.setLocationRelativeTo(null);
	}

	/**
	 * Lays out the dialog's components.
	 */
	private void initLayout() {
		
		// Repeats the constructor's steps except for sizing and centring the dialog.
		this.setResizable(false);
		this.setLayout(null);
		this.setBackground(new Color(0xffffff));
		this.addWindowListener(new WindowCloseAdapter(this));

		ClassLoader cl = getClass().getClassLoader();
		Image iconImage = super.getToolkit().getImage(
				cl.getResource("icon_player.png"));
		ImageIcon icon = new ImageIcon(iconImage.getScaledInstance(48, 48,
				Image.SCALE_SMOOTH));
		JLabel playerIcon = new JLabel(icon);

		String name = "Brightline Player";
		String version = "Version " + this.readVersion();
		String copyright = "Copyright \u24d2 2004~2017 Brightline Inc.";
		String allRights = "ALL RIGHTS RESERVED.";

		Font font1 = new Font("Bold", Font.BOLD, 14);
		Font font2 = new Font("plain", Font.PLAIN, 11);

		JLabel nameLabel = new JLabel(name);
		JLabel versionLabel = new JLabel(version);
		JLabel copyrightLabel = new JLabel(copyright);
		JLabel allRightsLabel = new JLabel(allRights);

		nameLabel.setFont(font1);
		versionLabel.setFont(font2);
		copyrightLabel.setFont(font2);
		allRightsLabel.setFont(font2);

		this.add(playerIcon);
		this.add(nameLabel);
		this.add(versionLabel);
		this.add(copyrightLabel);
		this.add(allRightsLabel);

		playerIcon.setBounds(120, 40, 48, 48);
		nameLabel.setBounds(75, 90, 150, 20);
		versionLabel.setBounds(103, 120, 270, 20);
		copyrightLabel.setBounds(25, 145, 270, 20);
		allRightsLabel.setBounds(85, 165, 230, 20);
	}

	/**
     * Read the version information from the <i>player.properties</i> file and return the
     * version String.
     * @return current version of Player.
     */
	private String readVersion() {
		String ver = null;

		// Try-with-resources closes the stream whether loading succeeds or throws.
		try (InputStream is = this.getClass().getClassLoader()
					.getResourceAsStream("player.properties")) {
			Properties props = new Properties();

			props.load(is);

			ver = props.getProperty("PLAYER_VERSION");
		} catch (IOException e) {
			e.printStackTrace();
			// On a read failure the stack trace is printed and a fixed fallback version is
			// returned instead.
			ver = "0.0.0.0";
		}
		return ver;
	}
}
