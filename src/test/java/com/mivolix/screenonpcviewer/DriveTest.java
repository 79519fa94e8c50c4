/*
 * Checks that gestures on the screen area and the navigation menu items reach the server as the
 * expected commands. Touch coordinates are scaled from window pixels to image pixels.
 */
package com.mivolix.screenonpcviewer;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class DriveTest extends ViewerCase {
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void touchesGoToTheServerInImagePixels() throws Exception {
        connected();
        // 1080x1920 is over 1600 on its long side, so RESET asks for half: the picture is 540x960.
        serverSays("RESET x=540 y=960 x2=540 y2=960");
        await("the first frame", () -> host.screenFrame() != null);
        // Each window coordinate halves here: 500,800 arrives as 250,400.
        host.tap(500, 800);
        serverSays("MOUSE_LEFT_SINGLE x=250 y=400");
        // A finger that drifts a little on both axes still taps.
        host.drag(300, 300, 304, 304);
        // The tap is reported where the finger lifted: 304 halves to 152.
        serverSays("MOUSE_LEFT_SINGLE x=152 y=152");
        // Held for 700 ms, a press becomes a right click rather than a left one.
        host.hold(100, 200, 700);
        serverSays("MOUSE_RIGHT_SINGLE x=50 y=100");
        host.drag(100, 100, 600, 900);
        // A long drag goes out as press-release from 100,100 halved to 50,50, ending at 600,900
        // halved to 300,450.
        serverSays("MOUSE_PRESS_RELEASE x=50 y=50 x2=300 y2=450 duration=");
        // Spreading and closing pinches at the window centre become zoom commands that carry no
        // coordinates.
        host.pinch(540, 960, true);
        serverSays("ZOOM_IN");
        host.pinch(540, 960, false);
        serverSays("ZOOM_OUT");
    }

    @Test
    public void keysGoToTheServer() throws Exception {
        connected();
        // Each of the five key items maps to one NAV command.
        host.menu("menu_item_sopc_nav_back");
        host.menu("menu_item_sopc_nav_home");
        host.menu("menu_item_sopc_nav_recent");
        host.menu("menu_item_vol_down");
        host.menu("menu_item_vol_up");
        serverSays("NAV_BACK");
        serverSays("NAV_HOME");
        serverSays("NAV_RECENT");
        serverSays("NAV_VOL_DOWN");
        serverSays("NAV_VOL_UP");
    }
}
