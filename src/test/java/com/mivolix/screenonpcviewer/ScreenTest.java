/*
 * Checks how the viewer draws ServerPhone's screen frames: their size, their orientation and the
 * smallest frame it accepts. bottomLeftShowsTheServer reads a pixel near the bottom-left corner of
 * the viewer's current frame. ServerPhone fills its whole screen with dark green and starts its
 * text at least 8 pixels in, so that pixel shows the background once a frame fills the screen.
 */
package com.mivolix.screenonpcviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;

public class ScreenTest extends ViewerCase {
    /**
     * Opaque form of the 0x1B5E20 that ServerPhone paints its screen with.
     */
    private static final int SERVER_BACKGROUND = 0xFF1B5E20;

    private boolean bottomLeftShowsTheServer() {
        Bitmap frame = host.screenFrame();
        return frame != null && frame.getPixel(2, frame.getHeight() - 3) == SERVER_BACKGROUND;
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void framesAreDecodedScaledToTheScreenAndDrawn() throws Exception {
        connected();
        // The logged RESET line carries the size the viewer asked for. xxhdpi is 3 pixels per dp,
        // so 360x640 dp becomes 1080x1920 pixels, and the request is half of that.
        serverSays("RESET x=540 y=960");
        // The 540x960 picture fills the 1080x1920 screen down to its bottom-left corner.
        await("the frame drawn", this::bottomLeftShowsTheServer);
    }

    @Test
    @Config(qualifiers = "land")
    public void aLandscapeImageOnAPortraitScreenIsTurnedAndTheUserTold() throws Exception {
        connected();
        serverSays("RESET x=470 y=320");
        await("the first frame", this::bottomLeftShowsTheServer);
        // Clears earlier toasts, so only those raised by turning are checked.
        host.newToasts();
        host.turn(false);
        // Turned, the 470x320 picture fills the 320x470 screen; unturned it would end at 217.
        await("the turned picture on the portrait screen",
                () -> host.screenFrame().getHeight() > host.screenFrame().getWidth() && bottomLeftShowsTheServer());
        assertTrue(host.newToasts().contains("Please place the phone in Landscape position"));
    }

    @Test
    public void turningThePhoneSwapsTheSizesMovesTheBarsAndRedraws() throws Exception {
        connected();
        await("the first frame", this::bottomLeftShowsTheServer);
        host.menu("menu_item_show_top");
        assertEquals(View.VISIBLE, host.find("bottom_linearLayout").getVisibility());
        host.newToasts();
        host.turn(true);
        assertEquals(View.INVISIBLE, host.find("bottom_linearLayout").getVisibility());
        assertEquals(160f, host.find("sopc_nav_toolBar").getTranslationY(), 0);
        assertTrue(host.newToasts().contains("Please place the phone in Portrait position"));
    }

    @Test
    public void framesOf64BytesOrFewerAreIgnored() throws Exception {
        ScriptedPeer server = scriptedPeerLoginSent();
        server.login();
        await("logged in", () -> GlobalParameter.connection_done);
        // 45 image bytes, the 14-byte control block, and the 5 bytes of length and type make a
        // 64-byte message.
        server.sendScreen(new byte[64 - 19]);
        host.pass(300);
        assertNull(host.screenFrame());
        Bitmap picture = Bitmap.createBitmap(32, 47, Bitmap.Config.ARGB_8888);
        picture.eraseColor(SERVER_BACKGROUND);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        // A 32x47 PNG is longer than 64 bytes and is filled with ServerPhone's background colour.
        server.sendScreen(png.toByteArray());
        await("a longer frame drawn", this::bottomLeftShowsTheServer);
    }
}
