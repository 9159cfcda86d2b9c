/*
 * Marks the pane's canvas dirty on every value change of either bar, including during drags, so
 * the pane's canvas must be set beforehand.
 */
package decorder.scapDec;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

final class ScrollRepaintListener implements AdjustmentListener {

    private CanvasScrollPane pane;

    ScrollRepaintListener(CanvasScrollPane canvasScrollPane)
    {
        super();
        pane=canvasScrollPane;
    }

    
    public final void adjustmentValueChanged(AdjustmentEvent arg0){		
		pane.canvas.markDirty();
    }
    
}
