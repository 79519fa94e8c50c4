/*
 * Checks how the viewer logs in to a server and how it fails. It covers a successful start, a
 * refused connection, a wrong passcode and a length prefix split across reads. It also checks that
 * commands chosen before login stay unsent.
 */
package com.mivolix.screenonpcviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

import java.util.List;

public class ConnectTest extends ViewerCase {
    @Test
    public void startLogsInResetsAndHidesTheBars() throws Exception {
        connected();
        serverSays("WIFI_DEVICE_NAME x=0 y=0 x2=0 y2=0 duration=0 text=robolectric");
        serverSays("WIFI_PASSCODE x=0 y=0 x2=0 y2=0 duration=0 text=a1b2c3d4");
        serverSays("RESET x=320 y=470 x2=320 y2=470");
        serverSays("NOP");
        // After login the viewer holds the server's reported name and API level in
        // GlobalParameter.
        assertEquals("Stand-in phone", GlobalParameter.deviceName);
        assertEquals(29, GlobalParameter.info_server_api_level);
        dialogSays("Successfully connected");
        // Starting leaves both bars INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, host.find("top_linearLayout").getVisibility());
        assertEquals(View.INVISIBLE, host.find("bottom_linearLayout").getVisibility());
    }

    @Test
    public void nothingListeningEndsInStopWithTheErrorInTheDialog() {
        viewer();
        host.menu("menu_item_start");
        dialogSays("Network connection error occurred");
        // The dialog's message carries the underlying connection error after the general one.
        assertTrue(host.dialog().contains("Error: Connection refused"));
        // is_running turns false only after the failure is handled, so it is polled.
        await("stopped", () -> !GlobalParameter.is_running);
    }

    @Test
    public void aWrongPasscodeEndsInStop() throws Exception {
        server("--passcode", "another");
        viewer();
        host.menu("menu_item_start");
        serverSays("wrong passcode");
        await("stopped", () -> !GlobalParameter.is_running);
        // A rejected passcode never marks the connection as done.
        assertFalse(GlobalParameter.connection_done);
    }

    @Test
    public void aLengthPrefixThatArrivesInTwoReadsStillLogsIn() throws Exception {
        ScriptedPeer scripted = scriptedPeerLoginSent();
        // Has the scripted peer break its reply at offset 2, so the length prefix arrives over two
        // reads.
        scripted.splitAt = 2;
        scripted.login();
        await("logged in", () -> GlobalParameter.connection_done);
        assertTrue(GlobalParameter.is_running);
    }

    @Test
    public void onlyTheLoginCommandsGoOutBeforeLogin() throws Exception {
        ScriptedPeer silent = scriptedPeerLoginSent();
        // Both items are chosen before login completes; the pause below leaves time for any send,
        // yet the peer records only the two login codes.
        host.menu("menu_item_sopc_nav_back");
        host.menu("menu_item_vol_up");
        host.pass(300);
        assertEquals(List.of(192, 193), silent.commands);
    }
}
