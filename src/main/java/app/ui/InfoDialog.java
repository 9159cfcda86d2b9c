/*
 * An undecorated modal dialog, owned by the application frame, that shows a RecordFile's version,
 * size, start and end times, play time, viewer and client PC names and IPs, and GUID. The
 * constructor builds a fixed absolute layout: buildLayout creates the root and detail panels and
 * the close button, then caption and value labels are placed in two columns. showDetails fills the
 * value labels and showAt sizes and shows the dialog. Because the dialog is modal, showDetails has
 * to run first. Pressing in the top strip and dragging moves the window, the close button disposes
 * it, and focus changes tint the background.
 */
package app.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import app.core.AppState;
import decorder.wire.RecordFile;

public final class InfoDialog extends JDialog implements FocusListener, MouseListener, MouseMotionListener {
	private JPanel rootPanel = null;
	private JPanel detailPanel = null;

	private JLabel titleLabel = null;
	private JLabel fileVersionLabel = null;
	private JLabel fileSizeLabel = null;
	private JLabel startTimeLabel = null;
	private JLabel endTimeLabel = null;
	private JLabel playTimeLabel = null;
	private JLabel viewerPcNameLabel = null;
	private JLabel clientPcNameLabel = null;
	private JLabel viewerIpLabel = null;
	private JLabel clientIpLabel = null;
	private JLabel guidLabel = null;

	private ToolButton closeButton = null;

	private PlaybackPanel panel = null;

	/**
	 * Press point in root-panel coordinates; mouseDragged measures each move from it.
	 */
	private int dragOffsetX = 0;
	private int dragOffsetY = 0;

	/**
	 * Fixed size that both showAt and the drag handler reapply.
	 */
	private int dialogWidth = 420;
	private int dialogHeight = 267;

	/**
	 * Set only by a press above y=37 and cleared on any release.
	 */
	private boolean dragging = false;

	public InfoDialog(PlaybackPanel panel) {
		super(AppState.getInstance().getFrame() , true);
		this.panel = panel;
		buildLayout();
		// Captions are white and values use this blue, so the two columns stay distinct.
		final Color valueColor = new Color(144, 210, 235);
		JLabel lFileVersion = new JLabel("File Version");
		JLabel lFileSize = new JLabel("File Size");
		JLabel lStartTime = new JLabel("Start Time");
		JLabel lEndTime = new JLabel("End Time");
		JLabel lPlayTime = new JLabel("Play Time");
		JLabel lViewerPcName = new JLabel("Viewer PC Name");
		JLabel lClientPcName = new JLabel("Client PC Name");
		JLabel lViewerIp = new JLabel("Viewer IP");
		JLabel lClientIp = new JLabel("Clienet IP");
		JLabel lGuid = new JLabel("GUID");
		titleLabel = new JLabel();
		fileVersionLabel = new JLabel();
		fileSizeLabel = new JLabel();
		startTimeLabel = new JLabel();
		endTimeLabel = new JLabel();
		playTimeLabel = new JLabel();
		viewerPcNameLabel = new JLabel();
		clientPcNameLabel = new JLabel();
		viewerIpLabel = new JLabel();
		clientIpLabel = new JLabel();
		guidLabel = new JLabel();
		lFileVersion.setForeground(Color.WHITE);
		lFileSize.setForeground(Color.WHITE);
		lStartTime.setForeground(Color.WHITE);
		lEndTime.setForeground(Color.WHITE);
		lPlayTime.setForeground(Color.WHITE);
		lViewerPcName.setForeground(Color.WHITE);
		lClientPcName.setForeground(Color.WHITE);
		lViewerIp.setForeground(Color.WHITE);
		lClientIp.setForeground(Color.WHITE);
		lGuid.setForeground(Color.WHITE);
		titleLabel.setForeground(Color.WHITE);
		fileVersionLabel.setForeground(valueColor);
		fileSizeLabel.setForeground(valueColor);
		startTimeLabel.setForeground(valueColor);
		endTimeLabel.setForeground(valueColor);
		playTimeLabel.setForeground(valueColor);
		viewerPcNameLabel.setForeground(valueColor);
		clientPcNameLabel.setForeground(valueColor);
		viewerIpLabel.setForeground(valueColor);
		clientIpLabel.setForeground(valueColor);
		guidLabel.setForeground(valueColor);
		detailPanel.add(lFileVersion);
		detailPanel.add(lFileSize);
		detailPanel.add(lStartTime);
		detailPanel.add(lEndTime);
		detailPanel.add(lPlayTime);
		detailPanel.add(lViewerPcName);
		detailPanel.add(lClientPcName);
		detailPanel.add(lViewerIp);
		detailPanel.add(lClientIp);
		detailPanel.add(lGuid);
		rootPanel.add(titleLabel);
		detailPanel.add(fileVersionLabel);
		detailPanel.add(fileSizeLabel);
		detailPanel.add(startTimeLabel);
		detailPanel.add(endTimeLabel);
		detailPanel.add(playTimeLabel);
		detailPanel.add(viewerPcNameLabel);
		detailPanel.add(clientPcNameLabel);
		detailPanel.add(viewerIpLabel);
		detailPanel.add(clientIpLabel);
		detailPanel.add(guidLabel);
		// Rows start at y=9 and step by 21 (9, 30, ... 198) for ten rows, with captions at x=20
		// and values at x=130 in the same rows.
		lFileVersion.setBounds(20 , 9 , 100 , 16);
		lFileSize.setBounds(20 , 30 , 100 , 16);
		lStartTime.setBounds(20 , 51 , 100 , 16);
		lEndTime.setBounds(20 , 72 , 100 , 16);
		lPlayTime.setBounds(20 , 93 , 100 , 16);
		lViewerPcName.setBounds(20 , 114 , 100 , 16);
		lClientPcName.setBounds(20 , 135 , 100 , 16);
		lViewerIp.setBounds(20 , 156 , 100 , 16);
		lClientIp.setBounds(20 , 177 , 100 , 16);
		lGuid.setBounds(20 , 198 , 100 , 16);
		// The title is on the root panel, in the strip above the detail panel, so its coordinates
		// are relative to the dialog's top-left.
		titleLabel.setBounds(18 , 14 , 330 , 16);
		fileVersionLabel.setBounds(130 , 9 , 270 , 16);
		fileSizeLabel.setBounds(130 , 30 , 270 , 16);
		startTimeLabel.setBounds(130 , 51 , 270 , 16);
		endTimeLabel.setBounds(130 , 72 , 270 , 16);
		playTimeLabel.setBounds(130 , 93 , 270 , 16);
		viewerPcNameLabel.setBounds(130 , 114 , 270 , 16);
		clientPcNameLabel.setBounds(130 , 135 , 270 , 16);
		viewerIpLabel.setBounds(130 , 156 , 270 , 16);
		clientIpLabel.setBounds(130 , 177 , 270 , 16);
		guidLabel.setBounds(130 , 198 , 270 , 16);
		setContentPane(rootPanel);
		setResizable(false);
		setAlwaysOnTop(true);
		// Runs last because it needs rootPanel and closeButton, which are created in buildLayout.
		registerListeners();
	}

	private void buildLayout() {
		setUndecorated(true);
		// A null layout means each child's position comes only from its setBounds call.
		rootPanel = new JPanel(null);
		rootPanel.setBackground(new Color(41, 45, 55));
		detailPanel = new JPanel(null);
		detailPanel.setBackground(new Color(6, 67, 90));
		rootPanel.add(detailPanel);
		// The detail panel starts at y=37, and mousePressed uses that same value to tell a press
		// in the title strip from one in the body.
		detailPanel.setBounds(8 , 37 , 405, 223);
		closeButton = new ToolButton("", false);
		// Icons 0, 1 and 2 are used as the normal, rollover and pressed images.
		closeButton.setIcon(AppState.getInstance().getClient().closeIcons[0]);
		closeButton.setRolloverIcon(AppState.getInstance().getClient().closeIcons[1]);
		closeButton.setPressedIcon(AppState.getInstance().getClient().closeIcons[2]);
		AppState.getInstance().getClient();
		closeButton.setBounds(385 , 11, 30, 20);
		rootPanel.add(closeButton);
	}

	private void registerListeners() {
		// The root panel carries the drag handling, and the close button shares the listener so
		// that mouseClicked can tell them apart by source.
		rootPanel.addMouseListener(this);
		rootPanel.addMouseMotionListener(this);
		closeButton.addMouseListener(this);
		addFocusListener(this);
	}

	/**
	 * On a modal dialog setVisible(true) blocks until it is disposed, so the labels must already
	 * hold their text.
	 */
	public final void showAt(int x, int y) {
		setBounds(x, y, dialogWidth, dialogHeight);
		setVisible(true);
	}

	public final void showDetails(String title, RecordFile recordFile) {
		titleLabel.setText(title);

		String version = ": " + recordFile.version.major + "." + recordFile.version.minor + "." + recordFile.version.patch + "." + recordFile.version.build;
		fileVersionLabel.setText(version);

		// Divides by 1000, not 1024, so 2,500,000 becomes ": 2500 KB".
		String size = ": " + Math.round(recordFile.fileSize / 1000L) + " KB";
		fileSizeLabel.setText(size);

		// Formats the date, the AM/PM marker, then the time on a 12-hour clock.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd a hh:mm:ss");
		// The times are multiplied by 1000 because Date expects milliseconds since the epoch.
		Date startDate = new Date((recordFile.startTime * 1000L));
		startTimeLabel.setText(": " + dateFormat.format(startDate));

		Date endDate = new Date((recordFile.endTime * 1000L));
		endTimeLabel.setText(": " + dateFormat.format(endDate));

		// The play time is the end time minus the start time, in the same units as those fields.
		playTimeLabel.setText(": " + PlaybackPanel.formatTime(recordFile.endTime - recordFile.startTime));

		viewerPcNameLabel.setText(": " + recordFile.viewer.pcName);
		clientPcNameLabel.setText(": " + recordFile.client.pcName);
		viewerIpLabel.setText(": " + recordFile.viewer.ip);
		clientIpLabel.setText(": " + recordFile.client.ip);
		guidLabel.setText(": " + recordFile.guid);
	}

	@Override
	public final void paint(Graphics g) {
		// The frames below are drawn after the children, so they sit on top of them.
		super.paint(g);

		Graphics2D g2 = (Graphics2D) g;
		g2.setColor(Color.BLACK);
		// Two nested one-pixel borders, black outside and white inside, inset by 1 and 2 pixels.
		g2.drawRect(1, 1, getWidth() - 2, getHeight() - 2);
		g2.setColor(Color.WHITE);
		g2.drawRect(2, 2, getWidth() - 4, getHeight() - 4);
		g2.setColor(new Color(150, 162, 174));
		// Outline 2 pixels inside the detail panel's bounds (8, 37, 405, 223).
		g2.drawRect(10, 39, 401, 219);

		int iconY = 0;
		int iconLimit = 10;
		// Ten 3x3 markers at x=18 and y=51, 72, ... 240, one left of each caption row (the detail
		// panel's y=37 plus each row's offset).
		for (int i = 0; i < iconLimit; i++) {
			g2.fillRect(18, iconY + 51, 3, 3);
			iconY += 21;
		}
	}

	@Override
	public final void mousePressed(MouseEvent e) {
		// Only a press above the detail panel (y < 37) starts a drag.
		dragOffsetX = e.getX();
		dragOffsetY = e.getY();
		if (dragOffsetY < 37) {
			dragging = true;
		}
	}

	@Override
	public final void mouseReleased(MouseEvent e) {
		dragging = false;
	}

	@Override
	public final void mouseDragged(MouseEvent e) {
		if (dragging) {
			int currentX = e.getX();
			int currentY = e.getY();
			// The root panel moves with the dialog, so the distance from the press point is
			// exactly how far the window must move.
			int offsetX = currentX - dragOffsetX;
			int offsetY = currentY - dragOffsetY;
			Rectangle currentBounds = getBounds();
			setBounds(currentBounds.x + offsetX, currentBounds.y + offsetY, dialogWidth, dialogHeight);
			// This leaves the grab point unchanged: pressing at (50,10) and dragging to (60,15)
			// moves the window by (10,5), and the cursor is again at (50,10) inside it.
			dragOffsetX = currentX - offsetX;
			dragOffsetY = currentY - offsetY;
		}
	}

	@Override
	public final void mouseClicked(MouseEvent e) {
		// The root panel reports clicks here too, so only a click whose source is the close button
		// disposes the dialog.
		if (e.getSource() == closeButton) {
			dispose();
		}
	}

	@Override
	public final void mouseEntered(MouseEvent e) {
	}

	@Override
	public final void mouseExited(MouseEvent e) {
	}

	@Override
	public final void mouseMoved(MouseEvent e) {
	}

	@Override
	public final void focusGained(FocusEvent e) {
		// The darker background marks the focused dialog and matches the colour set in
		// buildLayout.
		rootPanel.setBackground(new Color(41, 45, 55));
		repaint();
	}

	@Override
	public final void focusLost(FocusEvent e) {
		// A lighter grey shows that the dialog has lost focus.
		rootPanel.setBackground(new Color(108, 114, 125));
		repaint();
	}

}
