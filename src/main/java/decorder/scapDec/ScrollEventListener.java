/*
 * Receives value changes from both bars of a CanvasScrollPane. Events sent while the value is
 * still adjusting are skipped, and only settled values reach the branch that reads the value,
 * orientation and adjustment type.
 */
package decorder.scapDec;

import java.awt.Adjustable;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

final class ScrollEventListener implements AdjustmentListener {

    private CanvasScrollPane pane;

    ScrollEventListener(CanvasScrollPane canvasScrollPane){
        super();
        pane=canvasScrollPane;
    }

    public final void adjustmentValueChanged(AdjustmentEvent e) {
	    Adjustable adjustable = e.getAdjustable();

		// ignore events while the value is still being dragged
		if (e.getValueIsAdjusting()) {
		}

		else {
			int change, side;

	        change = e.getValue();
	        side=adjustable.getOrientation();

	        e.getAdjustmentType();

		}
    }


}
