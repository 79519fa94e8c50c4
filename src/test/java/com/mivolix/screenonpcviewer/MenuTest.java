/*
 * Checks the menu items of the viewer's main screen: the about and quick guide dialogs, showing
 * and hiding the bars, dragging the side toolbar, and the ways a running connection stops.
 * lineColor reads the colour of the top status line, which these tests expect to be blue while
 * connected and orange once stopped.
 */
package com.mivolix.screenonpcviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;

import org.junit.Test;

public class MenuTest extends ViewerCase {
    private int lineColor() {
        return ((ColorDrawable) host.find("runStatusTopTextView").getBackground()).getColor();
    }

    private void stopsAndTurnsOrange() {
        await("stopped", () -> !GlobalParameter.is_running);
        host.pass(50);
        assertEquals(host.top().getColor(R.color.sop_orange), lineColor());
    }

    @Test
    public void aboutShowsTheVersionAndLabelsAndTheQuickGuideShowsTheSteps() {
        viewer();
        host.menu("menu_item_about");
        String about = host.dialog();
        // The dialog text is the failure message, so a wrong version shows what was there.
        assertTrue(about, about.contains("Version 1.0"));
        assertTrue(about.contains(host.top().getString(R.string.about_all_rights_reserved_label)));
        host.click("button1");
        host.menu("menu_item_quick_guide");
        assertTrue(host.dialog().startsWith("- Steps to run:"));
    }

    @Test
    public void theSideToolbarShowsAndHidesTheBarsAndCanBeDragged() {
        viewer();
        View top = host.find("top_linearLayout");
        View bottom = host.find("bottom_linearLayout");
        // The show-top item toggles both bars together, while show-bottom toggles only the bottom
        // bar.
        host.menu("menu_item_show_top");
        assertEquals(View.INVISIBLE, top.getVisibility());
        assertEquals(View.INVISIBLE, bottom.getVisibility());
        host.menu("menu_item_show_top");
        assertEquals(View.VISIBLE, top.getVisibility());
        assertEquals(View.VISIBLE, bottom.getVisibility());
        host.menu("menu_item_show_bottom");
        assertEquals(View.INVISIBLE, bottom.getVisibility());
        host.menu("menu_item_show_bottom");
        assertEquals(View.VISIBLE, bottom.getVisibility());

        View side = host.find("sopc_nav_toolBar");
        float x = side.getX();
        float y = side.getY();
        // Dragging from (25, 110) to (125, 160) must move the side toolbar 100 across and 50 down,
        // within half a pixel.
        host.drag(25, 110, 125, 160);
        assertEquals(x + 100, side.getX(), 0.5);
        assertEquals(y + 50, side.getY(), 0.5);
    }

    @Test
    public void stopClosesTheConnectionAndTurnsTheLinesOrange() throws Exception {
        connected();
        await("running lines", () -> lineColor() == host.top().getColor(R.color.sop_blue));
        host.menu("menu_item_stop");
        // ServerPhone logs "viewer left" whether the viewer's socket ends at end of stream or with
        // an error.
        serverSays("viewer left");
        stopsAndTurnsOrange();
    }

    @Test
    public void leavingTheScreenStops() throws Exception {
        connected();
        // Opening the settings leaves the main screen, and that alone ends the connection.
        host.menu("menu_item_setting");
        serverSays("viewer left");
        assertFalse(GlobalParameter.is_running);
    }

    @Test
    public void theServerEndingTheStreamStops() throws Exception {
        connected();
        // Closing ServerPhone closes its server socket and the viewer's socket, so the viewer sees
        // its stream end.
        peer.close();
        stopsAndTurnsOrange();
    }
}
