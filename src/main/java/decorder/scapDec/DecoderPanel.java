/*
 * Hosts the playback view: a CanvasScrollPane holding a JCanvasJPanel, plus two ReadRSFX readers
 * over the same file. loadFile opens the file in both readers, starts the secondary reader
 * decoding on a DecodeThread against a separate hidden DecoderPanel, and returns the primary
 * reader's header. play then runs the primary reader on a RefreshThread, and the pause, stop, seek
 * and rate calls go straight to the primary reader. setViewSize stores the canvas size that
 * layoutView applies, and refreshView, which also runs on every resize, fits the scroller to the
 * panel once initialized is set.
 */
package decorder.scapDec;

import control.InflaterEx;

import app.core.AppState;
import app.ui.MainPanel;
import app.ui.PlayerFrame;
import decorder.wire.RecordFile;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public final class DecoderPanel extends JPanel 
	implements ComponentListener, MouseListener, MouseMotionListener {
	
	private int offsetX, offsetY;
	
	/**
	 * Canvas size that layoutView applies; setViewSize writes these fields without triggering a
	 * layout.
	 */
	public int viewWidth, viewHeight;
    private int scrollPos;
    private InflaterEx inflater;
    private StreamInflater stream;
    public JCanvasJPanel canvas;


	private JComponent scroller;
	/**
	 * Set by the first layoutView call. Before that, refreshView repaints only this panel;
	 * afterwards it refits the scroller and repaints the canvas.
	 */
	private boolean initialized = false;
	private static int defaultDelay = 7;
	private static int minDelay = 2;
	private Paint backgroundPaint;
	// Internal state
    private int cellWidth, cellHeight;
    private int rowIndex, colIndex;
    private int frameCount, lineCount;
    private int scrollLeft, scrollTop;
    private int tileWidth, tileHeight;
    private int pixelX, pixelY;
    private int stride, depth;
    private Rectangle boundsA, boundsB;
    private long lastTime;
    private boolean dirty;
    private long startTime;
    private short flagsShort = 0;
	private int mode;
	private boolean paused;
	private String titleText;
	private String pathText;
	private Cursor cursor = null;
    private MainPanel mainPanel;
    private int indexA, indexB;
	JLabel statusLabel = null;
    private PlayerFrame host;
    /**
     * True only for panels built by the no-arg constructor, which have no host. It stops
     * layoutView and resizeHost from touching host.
     */
    private boolean frameAttached=false;
    
    private Rectangle regionA = new Rectangle(0,0,0,0);
    private Rectangle regionB = new Rectangle(0,0,0,0);
    private Rectangle regionC = new Rectangle(0,0,0,0);
    private Rectangle regionD = new Rectangle(0,0,0,0);
    private boolean flagW;
    private boolean flagX;
    private boolean flagY;
    private boolean flagZ;
    private boolean flagAa;
    /**
     * Both readers are created only by the two-argument constructor or by initReaders; the no-arg
     * constructor leaves them null.
     */
    ReadRSFX primaryReader=null;
    ReadRSFX secondaryReader=null;
    /**
     * Becomes true after a refresh with initialized set, and the first such refresh switches view
     * mode 0 to 1. A refresh made before initialization clears it again.
     */
    private boolean repainted=false;
    private boolean flagAf;
    private boolean flagAg;
    
    public final int getViewState(){
    	return this.canvas.getViewMode();
    }
    
    public final short getShortValue(){
    	return 0;
    }
    
    private int getCanvasState(){
    	return this.canvas.getViewMode();
    }
    
    private void setCanvasFlag(int flag){
    	this.canvas.setViewMode(flag);
    }

	
	public static boolean isSupported() {
		return false;
	}
	
	
	/**
	 * The first call makes the scroller visible. In view mode 0, a hosted panel grows its frame by
	 * one pixel, shrinks it back and validates it, so the frame lays out again around the newly
	 * sized canvas. In any other mode, refreshView fits the scroller instead.
	 */
	public final void layoutView() {
		
		
		// execute only once
		if(!initialized) {
			scroller.setVisible(true);
			
		}
		this.canvas.setSize(this.viewWidth,this.viewHeight);
		scroller.doLayout();
		
		if(this.canvas.getViewMode()==0) {
	
			Dimension d0=getToolkit().getScreenSize();
			int screenWidth = d0.width;
			int screenHeight = d0.height;
			if(!frameAttached){
		       	   Dimension size=host.getSize();
			       host.setSize((int)(size.getWidth()+1),(int)(size.getHeight()+1));
			       host.setSize((int)(size.getWidth()-1),(int)(size.getHeight()-1));
			       host.invalidate();
			       host.validate();
			       host.repaint(0,0,getWidth(),getHeight());
			    }	
		}
		initialized=true;
		if(this.canvas.getViewMode() != 0) this.refreshView();
	}
	
	
	private void applyCursor() {
		if(this.cursor != null) setCursor(this.cursor);
	}
	
	private Rectangle getVisibleBounds() {
		return this.canvas.getVisibleBounds();
		
	}
	
	/**
	 * Stores the size for the next layoutView call; depth is not kept.
	 */
	public final void setViewSize( int width, int height,int depth) {
		
		this.viewWidth = width;
		this.viewHeight = height;
		
	}


	private static boolean fileExists(String name) {
		boolean exists = false;
		File file = new File(name);
		if (file.exists() && file.isFile()) {			
			exists=true;
		}		
		return exists;
	}
	
	/**
	 * Performs the same one-pixel grow and shrink of the host as layoutView, and only when a host
	 * is attached.
	 */
	private void resizeHost(){
	    Dimension screenSize=getToolkit().getScreenSize();
	    int screenHeight=screenSize.height;
	    int screenWidth=screenSize.width;
	    if(!frameAttached){
    	   Dimension size=host.getSize();
	       host.setSize((int)(size.getWidth()+1),(int)(size.getHeight()+1));
	       host.setSize((int)(size.getWidth()-1),(int)(size.getHeight()-1));
	       host.invalidate();
	       host.validate();
	       host.repaint(0,0,getWidth(),getHeight());
	    }	
	}
	
	private void registerListeners() {
		this.setBackground(Color.BLACK);
		addComponentListener(this);
		addMouseListener(this);
		addMouseMotionListener(this);
		setFocusable(false);
		setFocusCycleRoot(false);
	}

	
	/**
	 * Ends the stream's inflater, frees the canvas buffers and drops the canvas. After this, any
	 * method that reads canvas, such as getViewState, cannot be used.
	 */
	private void release() {
		this.stream.inflater.end();
		if(canvas != null) {
			canvas.releaseBuffers();
			canvas=null;
		}
		System.gc();
	}
	
	
	/**
	 * Paints nothing in either state. The panel is not opaque, so the scroller and canvas supply
	 * what is seen.
	 */
	public final void paintComponent(Graphics g) {
		if(initialized) return;
			


	}
	
	
	public final void update(Graphics g) {
	}
	
	private static void paintNothing(Graphics g) {
	}
	
	/**
	 * y0 is the baseline and x0 the horizontal centre. Example: a string 80 units wide drawn at x0
	 * = 200 starts at x = 160.
	 */
	private static void drawCentered(Graphics2D g2, String someText, float x0, float y0) {
		// Get the FontMetrics
		FontRenderContext frc = g2.getFontRenderContext();
		Rectangle2D bounds = g2.getFont().getStringBounds(someText, frc);
		g2.drawString(someText, x0 - (float)bounds.getWidth()/2.0f, y0);
	}

	/**
	 * Takes the width from the font's string bounds and truncates it to an int.
	 */
	private static int measureWidth(Graphics2D g2, String someText) {
		
		FontRenderContext frc = g2.getFontRenderContext();
		Rectangle2D bounds = g2.getFont().getStringBounds(someText, frc);
		return (int)bounds.getWidth();
	}
	
	/**
	 * Builds a bare panel with no host and no readers; the status label is created but not added.
	 * The two-argument constructor uses such a panel as the secondary reader's panel.
	 */
	public DecoderPanel() {
		super();
		frameAttached=true;
    	
		scroller = new CanvasScrollPane();
		canvas = new JCanvasJPanel(this,(CanvasScrollPane)scroller);
	    ((CanvasScrollPane)scroller).attachCanvas(this.canvas,this.canvas);
		// make initially invisible
	    scroller.setVisible(false);
		this.setOpaque(false);
		this.setLayout(new BorderLayout());
		this.add(scroller,BorderLayout.CENTER);
		this.registerListeners();
		this.setSize(1,1);
	    inflater = new InflaterEx();
		cursor = new Cursor(0);
        statusLabel=new JLabel(AppState.getInstance().getClient().logo);
	}
	
	/**
	 * Registers this panel as the AppState handler and adds the status label to the layout. The
	 * secondary reader, built with 11, renders into its own new DecoderPanel rather than into this
	 * one.
	 */
	public DecoderPanel(MainPanel mainPanel,PlayerFrame host) {
		super();
		this.host=host;
		
		scroller = new CanvasScrollPane();
		canvas = new JCanvasJPanel(this,(CanvasScrollPane)scroller);
	    ((CanvasScrollPane)scroller).attachCanvas(this.canvas,this.canvas);
		// make initially invisible
	    scroller.setVisible(false);
		this.setOpaque(false);
		this.setLayout(new BorderLayout());
		this.add(scroller,BorderLayout.CENTER);
		this.registerListeners();
		AppState.getInstance().setHandler(this);
		
		
	    inflater = new InflaterEx();
		cursor = new Cursor(0);
        statusLabel=new JLabel(AppState.getInstance().getClient().logo);
        this.add(statusLabel);
		this.primaryReader=new ReadRSFX();
		primaryReader.setPanel(this);
		secondaryReader=new ReadRSFX(11);
		secondaryReader.setPanel(new DecoderPanel());
		scroller.setVisible(false);
	}
	
	/**
	 * Repeats the constructor's reader setup, replacing both readers and the secondary reader's
	 * panel.
	 */
	private void initReaders(){
		
		this.primaryReader=new ReadRSFX();
		primaryReader.setPanel(this);
		secondaryReader=new ReadRSFX(11);
		secondaryReader.setPanel(new DecoderPanel());

	
	}
	
	/**
	 * The secondary reader opens the file and starts decoding on its own thread before the primary
	 * reader opens the same path, so both read the file at once. Rendering is switched off on both
	 * readers. The method returns null only when there is no primary reader.
	 */
	public final RecordFile loadFile(String filePathname){
		
		if(this.secondaryReader!=null){
    		// decode and buffer
    		if(this.secondaryReader!=null){
    			this. secondaryReader.open(filePathname);
    			this. secondaryReader.setRendering(false);
    	        this.startDecodeThread();
    		}
		}
    	
		if(this.primaryReader!=null){
			
    	this.primaryReader.open(filePathname);

		this.primaryReader.setRendering(false);
		return this.primaryReader.getHeader();
		} else return null;
		
    }


	/**
	 * Reports whether the primary reader is idle; the primary reader must exist.
	 */
	public final boolean isReady(){
		return this.primaryReader.isIdle();
	}
	
	private void startDecodeThread(){
		// secondary
		DecodeThread dis= new DecodeThread(this);
		dis.start();
	}
	
	/**
	 * A reader that is not idle is resumed in place. For an idle reader, the scroller is shown and
	 * a new RefreshThread runs playback away from the calling thread.
	 */
	public final void play(){
		if(this.primaryReader != null){
			if(!this.primaryReader.isIdle()){
				this.primaryReader.resume();
				return;
			} else {
	    		this.scroller.setVisible(true);
	    		RefreshThread thread= new RefreshThread(this);
	    		thread.start();			

	    	}
		}
	}
	
	public final void pause(){
		this.primaryReader.pause();
	}
	
	/**
	 * Hides the scroller before stopping the reader, then sets a fixed blue background.
	 */
	public final void stopPlayback(){

		this.scroller.setVisible(false);
		this.primaryReader.stop();
		
		this.setBackground(new Color(54,114,166));
	}
	
	
	/**
	 * The three seek methods each call a different reader request and pass the value through
	 * unchanged.
	 */
	public final void seekTo(long pos){
		this.primaryReader.requestSeekPosition(pos);
	}

	public final void skipTo(long loc){
		this.primaryReader.requestSeekTo(loc);
	}
	
	public final void seekRelative(long loc){
		this.primaryReader.markSeek(loc);
	}

	public final void setRate(int r){
		
		this.primaryReader.setSpeed(r);
	}

	public final long getPosition(){
		return this.primaryReader.getElapsedTime();
	}

	public static void reset(){
		
	}

	/**
	 * Once initialized, stretches the scroller over the whole panel, validates it and repaints the
	 * canvas; before that, it only repaints this panel. Any exception is printed and swallowed, so
	 * it does not propagate out of componentResized.
	 */
	private void refreshView() {
	    try
	    {
		   if(initialized){
			   scroller.setBounds(0, 0, getWidth(), getHeight());
			   scroller.validate();
			   canvas.repaint(0,0,getWidth(),getHeight());
			   if(!repainted){
				   if(canvas.getViewMode()==0){
					   canvas.setViewMode(1);
				   }
			   }
			   repainted=true;
		   } else {
			   repaint(0, 0, getWidth(), getHeight());
			   repainted=false;
		   }
	    }catch(Exception e)
	    {
	        e.printStackTrace();
	    }
	}

	private static void componentHiddenHook(){}
	
	public final void componentHidden(ComponentEvent e) {
	}
	
	private static void componentMovedHook(){}
	
	public final void componentMoved(ComponentEvent e) {}
	private static void componentResizedHook(){}
	private static void resizeRefreshHook(){}
	/**
	 * Every resize refits the scroller through refreshView.
	 */
	public final void componentResized(ComponentEvent e) {
		refreshView();
	}
	
	private static void componentShownHook(){}
	
	public final void componentShown(ComponentEvent e) {
	}
	
	private static void shownRefreshHook(){}
	public final void mouseDragged(MouseEvent e) {}
	
	private static void mouseMovedHook(){}
	
	public final void mouseMoved(MouseEvent e) {
	}
	
	private static void mouseTrackHook(){}
	
	private static void consumeKey(KeyEvent e) {
		e.consume();
	}
	
	public final void mouseClicked(MouseEvent e) {
	}
	
	private static void mouseClickedHook(){}
	
	public final void mouseEntered(MouseEvent e) {}
	
	private static void mouseExitedHook(){}
	
	public final void mouseExited(MouseEvent e) {
	}
	
	private static void mouseLeaveHook(){}
	public final void mousePressed(MouseEvent e) {}
	public final void mouseReleased(MouseEvent e) {}
	
	/**
	 * Platform 0 gets a backslash; every other value gets a forward slash.
	 */
	private static String getFileSeparator(){
		String fileSeparator=null;
		AppState.getInstance();
		if(AppState.platform==0){
			fileSeparator="\\";
		} else {
			fileSeparator="/";
		}	
		return fileSeparator;
	}
	
	/**
	 * Flags 1 to 4 each choose a look and feel. Any other flag keeps the current one but still
	 * refreshes comp's tree. Returns false when the class cannot be loaded or set, for example
	 * when it is not available on this platform.
	 */
	private static boolean setLookAndFeel(int flag,Component comp){
		try{	
			switch(flag){
				case 1:
					UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
					break;
				case 2:
					UIManager.setLookAndFeel("com.sun.java.swing.plaf.motif.MotifLookAndFeel");
					break;
				case 3:
					UIManager.setLookAndFeel("com.sun.java.swing.plaf.mac.MacLookAndFeel");
					break;
				case 4:
					UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
					break;
			}
			SwingUtilities.updateComponentTreeUI(comp);
			return true;
		}
		catch(Exception e){
			return false;
	    }
	}
}
