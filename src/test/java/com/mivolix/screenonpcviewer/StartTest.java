/*
 * Checks the main screen as it first appears, before any connection: the dark area for the remote
 * screen, both bars shown, and the menus of the main bar and the side toolbar.
 */
package com.mivolix.screenonpcviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ActionMenuView;

import org.junit.Test;

public class StartTest extends ViewerCase {
    @Test
    public void startShowsTheDarkScreenAreaBothBarsAndTheSideToolbar() {
        viewer();
        View surface = host.find("image_surfaceView");
        assertEquals(host.top().getColor(R.color.sop_pc_dark_background), ((ColorDrawable) surface.getBackground()).getColor());
        assertEquals(View.VISIBLE, host.find("top_linearLayout").getVisibility());
        assertEquals(View.VISIBLE, host.find("bottom_linearLayout").getVisibility());
        ActionMenuView main = (ActionMenuView) host.find("main_actionMenuView");
        // Checks both the item count and one known item of each menu.
        assertEquals(11, main.getMenu().size());
        assertNotNull(main.getMenu().findItem(R.id.menu_item_start));
        ActionMenuView side = (ActionMenuView) host.find("sopc_nav_actionMenuView");
        assertEquals(5, side.getMenu().size());
        assertNotNull(side.getMenu().findItem(R.id.menu_item_sopc_nav_back));
    }
}
