package com.mivolix.screenonpcviewer;

import static org.junit.Assert.assertTrue;

import com.mivolix.screenonpcviewer.host.Host;
import com.mivolix.screenonpcviewer.host.SurfaceShadow;
import com.mivolix.screenonpcviewer.host.UpNavigationShadow;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.PrintStream;

import standin.ServerPhone;

/** The viewer under its host, pointed through its stored settings at a peer on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SurfaceShadow.class, UpNavigationShadow.class})
public abstract class ViewerCase {
    protected Host host;
    protected Closeable peer;
    private final ByteArrayOutputStream serverLog = new ByteArrayOutputStream();

    @Before
    public void freshProcess() {
        // Each test is a new start of the app; the chooser's provider lives as long as the process.
        ReflectionHelpers.setStaticField(FileListProvider.class, "sFileListProvider", null);
        SOPCParameterLocalStore store = new SOPCParameterLocalStore(RuntimeEnvironment.getApplication());
        store.setIpAddress3("127");
        store.setIpAddress2("0");
        store.setIpAddress1("0");
        store.setIpAddress0("1");
        store.setWifiPasscode("a1b2c3d4");
    }

    @After
    public void tearDown() throws IOException {
        if (host != null) {
            host.close();
        }
        if (peer != null) {
            peer.close();
        }
    }

    /** Starts the stand-in server phone with the given flags. */
    protected void server(String... flags) throws IOException {
        peer = new ServerPhone(flags, new PrintStream(serverLog, true)).start();
    }

    protected String serverLog() {
        return serverLog.toString();
    }

    /** Waits until the stand-in has printed the text, and fails if it does not within 5 s. */
    protected void serverSays(String text) {
        boolean said = host.await(() -> serverLog().contains(text), 5000);
        assertTrue("the server did not print: " + text + " (viewer running: " + GlobalParameter.is_running + ")\n"
                + serverLog(), said);
    }

    /** Waits until the open dialog shows the text, and fails if it does not within 5 s. */
    protected void dialogSays(String text) {
        boolean said = host.await(() -> String.valueOf(host.dialog()).contains(text), 5000);
        assertTrue("the dialog did not show: " + text + "\n" + host.dialog(), said);
    }

    protected void viewer() {
        host = Host.launch();
    }

    /** Starts the viewer and connects it to the stand-in, through the Start menu item. */
    protected void connected(String... serverFlags) throws IOException {
        server(serverFlags);
        viewer();
        host.menu("menu_item_start");
        serverSays("RESET");
        // A command is dropped while another is being sent; the first NOP follows the login at once.
        serverSays("NOP");
        host.pass(50);
    }

    /** Starts the viewer against a scripted peer, up to the point where the peer has the login frames. */
    protected ScriptedPeer scriptedPeerLoginSent() throws IOException {
        ScriptedPeer scripted = new ScriptedPeer();
        peer = scripted;
        viewer();
        host.menu("menu_item_start");
        await("login frames", () -> scripted.commands.size() == 2);
        return scripted;
    }

    protected void await(String what, java.util.function.BooleanSupplier condition) {
        assertTrue(what, host.await(condition, 5000));
    }
}
