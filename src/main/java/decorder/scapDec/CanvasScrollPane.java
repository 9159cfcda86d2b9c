/*
 * Lays out a canvas in the centre of a BorderLayout panel, with a vertical bar on the east and a
 * horizontal bar on the south, and keeps each bar's range, thumb size and value in step with the
 * canvas. attachCanvas must set the canvas first. updateScrollBars then uses the canvas's view
 * mode and sizes to decide which bars show, and calls doLayout, which sizes each visible bar
 * through layoutBar. Every bar movement goes to a ScrollEventListener and to a
 * ScrollRepaintListener, which marks the canvas dirty.
 */
package decorder.scapDec;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;

/**
 * Panel that holds a JCanvasJPanel together with its own vertical and horizontal scroll bars.
 */
public final class CanvasScrollPane extends JPanel implements MouseListener {
	
	/**
	 * Null until attach or attachCanvas runs. ScrollRepaintListener reads it on every bar change,
	 * and updateScrollBars and doLayout dereference it, so it must be set before a bar moves or
	 * the pane is laid out.
	 */
	DisplayCanvas canvas=null;
    JScrollBar verticalBar;
    JScrollBar horizontalBar;
    private Component content;
    private JLayeredPane layers;
    private int lastScroll=0;
    public int offsetX,offsetY;
    
    private static int scrollStep=10;
    
    private static void reserved(){}
    
    public CanvasScrollPane() {
        super();
        setLayout(new java.awt.BorderLayout());
        // Both bars start with value, extent and minimum 0 and maximum 300, and layoutBar replaces
        // these ranges on each layout. They also start hidden and unfocusable, so they cannot take
        // keyboard focus.
        verticalBar = new javax.swing.JScrollBar(javax.swing.JScrollBar.VERTICAL, 0, 0, 0, 300);
        horizontalBar = new javax.swing.JScrollBar(javax.swing.JScrollBar.HORIZONTAL, 0, 0, 0, 300);
        this.setOpaque(false);
        this.setIgnoreRepaint(true);
        this.setBackground(Color.black);
        ScrollEventListener l0= new ScrollEventListener(this);
        verticalBar.addAdjustmentListener(l0);
        horizontalBar.addAdjustmentListener(l0);
        verticalBar.addMouseListener(this);
        horizontalBar.addMouseListener(this);
        verticalBar.setVisible(false);
        horizontalBar.setVisible(false);
        verticalBar.setFocusable(false);
        horizontalBar.setFocusable(false);
        layers = new javax.swing.JLayeredPane();
        // super.add is needed here because this class's add override would put the bars in CENTER
        // and record them as content.
        super.add(verticalBar, java.awt.BorderLayout.EAST);
        super.add(horizontalBar, java.awt.BorderLayout.SOUTH);
        this.addMouseListener(this);
        ScrollRepaintListener toRepaint= new ScrollRepaintListener(this);
        verticalBar.addAdjustmentListener(toRepaint);
        horizontalBar.addAdjustmentListener(toRepaint);
        this.canvas=null;
    }
    
    
    /**
     * In view mode 3, or when the last view mode is neither 0 nor 1, each bar shows only when the
     * content is longer than the visible length on its axis; otherwise both bars hide. Example:
     * visible 800x600 with content 1200x500 shows only the horizontal bar. The content size is
     * written back unchanged before doLayout resizes the visible bars.
     */
    public final void updateScrollBars(){
    	int h=this.canvas.getVisibleWidth();
    	int v=this.canvas.getVisibleHeight();

    	int width=this.canvas.getContentSize().width;
    	int height=this.canvas.getContentSize().height;
        if(this.canvas.getViewMode()==3){
        	if(h>=width){
            	horizontalBar.setVisible(false);
            } else horizontalBar.setVisible(true);
        	if(v>=height){
            	verticalBar.setVisible(false);
            } else verticalBar.setVisible(true);
        } else if(this.canvas.getLastViewMode()!=0&&this.canvas.getLastViewMode()!=1){
        	if(h>=width){
            	horizontalBar.setVisible(false);
            } else horizontalBar.setVisible(true);
        	if(v>=height){
            	verticalBar.setVisible(false);
            } else verticalBar.setVisible(true);
        } else {
    		verticalBar.setVisible(false);
        	horizontalBar.setVisible(false);
        }
    	canvas.setContentSize(new Dimension(width,height));
    	this.doLayout();
    }
    
    /**
     * Puts the component in CENTER and records it as content but leaves canvas untouched, so
     * computeViewport uses this component's preferred size only while canvas is still null.
     */
    public final Component add(Component content) {
	       super.add(content, java.awt.BorderLayout.CENTER);
	       this.content = content;
	       return content;
    }
	       
    private Component attach(Component content,DisplayCanvas canvas) {
	       super.add(content, java.awt.BorderLayout.CENTER);
	       this.content = content;
	       this.canvas=canvas;
	       return content;
    }

    /**
     * Both arguments may be one object; DecoderPanel passes the same JCanvasJPanel twice. content
     * supplies the centre component, and canvas supplies the sizes and view mode.
     */
    public final Component attachCanvas(JCanvasJPanel content,DisplayCanvas canvas){
	       super.add(content, java.awt.BorderLayout.CENTER);
	       this.content = content;
	       this.canvas=canvas;
	       return content;    	
    }
    
    private Component getContent() {
		return content;
    }

    private DisplayCanvas getCanvas() {
		return canvas;
    }

    private Dimension getCanvasSize() {
		Dimension dimension = new Dimension(this.canvas.getVisibleWidth(), this.canvas.getVisibleHeight());
		return dimension;
    }

    /**
     * Only the left and top insets are read, and each is doubled, so the insets are taken to be
     * symmetric. Example: a 500x400 panel with zero insets, 15-pixel bars and a 300x300 preferred
     * size gives 485x385. Once canvas is set, the canvas content size is returned instead.
     */
    private Dimension computeViewport() {
		int scrollbarWidth = 0;
		int scrollbarHeight = 0;
		Dimension dpanel = this.getSize();
		Insets ins = this.getInsets();
		int availableWidth = dpanel.width - (ins.left << 1);
		int availableHeight = dpanel.height - (ins.top << 1);
		
		// grow the content's preferred size to fill the room beside the scroll bars
	    Dimension vport = new Dimension(this.content.getPreferredSize());
	    scrollbarHeight = this.getHorizontalBarHeight();
	    scrollbarWidth = this.getVerticalBarWidth();
		
		int neededWidth = availableWidth - scrollbarWidth;
	    int neededHeight = availableHeight - scrollbarHeight;
	
	    
	    if (vport.width < neededWidth) {
	    	vport.width = neededWidth;
	    }
	    if (vport.height < neededHeight) {
	    	vport.height = neededHeight;
	    }
		
	    if(this.canvas!=null){
	    	vport=canvas.getContentSize();
	    }
	    return vport;  
    }
    
    /**
     * Returns zero when the bar is null, and also before the bar's first layout, because a
     * component's height is 0 until it has bounds.
     */
    private int getHorizontalBarHeight() {
		int scrollbarHeight=0;
		if (this.horizontalBar != null) {
			scrollbarHeight = this.horizontalBar.getHeight();
		}
		return scrollbarHeight;
    }

    
    private int getVerticalBarWidth() {
    	int scrollbarWidth=0;
		if (this.verticalBar != null) {
			scrollbarWidth = this.verticalBar.getWidth();
		}
		return scrollbarWidth;
    }
    
	private int zeroOffset(){
		return 0;
	}

	 /**
	  * Lets BorderLayout place the bars and content first. It then gives each visible bar a range
	  * equal to the content length on its axis and a thumb equal to the canvas's visible length.
	  * getScrollOffset's result is discarded; the call only throws if the pane has no children.
	  */
	 public final void doLayout() {
		 super.doLayout();
			    if (this.getComponentCount() <= 0) return;
			    this.getScrollOffset();
			    Dimension vport = this.computeViewport();
			    Dimension ch = this.getCanvasSize();
		        this.getInsets();
		        this.content.getSize();
			    if (this.horizontalBar.isVisible()) {
			      this.layoutBar(this.horizontalBar, 0, vport.width, ch.width);
			    }
			    if (this.verticalBar.isVisible()) {
			      this.layoutBar(this.verticalBar, 0, vport.height, ch.height);
			    }
		 }
	 
		  
		  /**
		   * vpd is the content length and vpp the visible length. Example: vpd 1200 and vpp 800
		   * give maximum 1200, visible amount 800, block increment 720 (90% of 800), and a value
		   * clamped into 0..400. The maximum and the visible amount are each at least 1, so empty
		   * content still yields a valid range.
		   */
		  private void layoutBar(JScrollBar sb, int vert, int vpd, int vpp) {
				sb.setMinimum(0);
			    int max0 = Math.max(vpd, sb.getMinimum() + 1);
			    sb.setMaximum(max0);
			    int vpp_ = Math.min(vpp, sb.getMaximum() - sb.getMinimum());
			    sb.setVisibleAmount(vpp_);
			    int visibleAmount = Math.max(sb.getVisibleAmount(), 1);
			    sb.setVisibleAmount(visibleAmount);
			    double vpc = vpp * 0.9;
			    int n = (int) vpc;
			    sb.setBlockIncrement(Math.max(n, 1));
			    int value = sb.getValue();
			    value = Math.max(value, sb.getMinimum());
			    value = Math.min(value, sb.getMaximum() - sb.getVisibleAmount());
			    if (value != sb.getValue()) sb.setValue(value);
			  }
		  
		  /**
		   * Applies layoutBar's clamp to a requested value, which ends up in minimum..maximum
		   * minus visibleAmount. The bar is only written when the clamped value differs from its
		   * current one.
		   */
		  private static void clampBar(JScrollBar sb,int value){
			  value = Math.max(value, sb.getMinimum());
			    value = Math.min(value, sb.getMaximum() - sb.getVisibleAmount());
			    if (value != sb.getValue()) sb.setValue(value);
		  }
	 
		  /**
		   * @return the vertical and horizontal scroll bar values
		   * @throws NullPointerException if the pane has no child
		   */
		  private Point getScrollOffset() {
		    if (this.getComponentCount() <= 0) throw new NullPointerException("child is null");
		    // The x of the point carries the vertical value and y the horizontal one.
		    return new Point(this.verticalBar.getValue(), this.horizontalBar.getValue());
		  }
		  
		  
		  public final JScrollBar getHorizontalBar(){
		  		return this.horizontalBar;
		  }
		  
		  
		  public final JScrollBar getVerticalBar(){
		  		return this.verticalBar;
		  }

		  public final int getHorizontalValue(){
		    return this.horizontalBar.getValue();
		  }
		  
		  public final int getVerticalValue(){
		    return this.verticalBar.getValue();
		  }

		  
		  
		  /**
		   * Registered on both bars and on the pane, but every handler is empty, so mouse events
		   * are received and dropped.
		   */
		  public final void mousePressed(MouseEvent e) {}
		  public final void mouseReleased(MouseEvent e) {}
		  public final void mouseClicked(MouseEvent e) {}
		  public final void mouseEntered(MouseEvent e) {}
		  public final void mouseExited(MouseEvent e) {}
		  
}
