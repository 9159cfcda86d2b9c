/*
 * Mouse listener for a ToolButton. On entry, an enabled button with its hovered flag set turns
 * opaque with a blue background (45, 172, 211). On exit, an enabled button goes back to
 * transparent and gets its textColor back as the foreground.
 */
package app.ui;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class HoverHandler extends MouseAdapter {

    HoverHandler(ToolButton button) {
        this.button = button;
    }

    @Override
    public final void mouseEntered(MouseEvent mouseevent) {
        if (button.isEnabled() && button.hovered) {
            button.setOpaque(true);
            button.setBackground(new Color(45, 172, 211));
        }
    }

    @Override
    public final void mouseExited(MouseEvent mouseevent) {
        if (button.isEnabled()) {
            button.setForeground(button.textColor);
            button.setOpaque(false);
        }
    }

    private ToolButton button;
}
