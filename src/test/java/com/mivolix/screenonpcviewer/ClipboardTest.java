/*
 * Exercises both clipboard menu items against a viewer. One copies the viewer's clipboard out to
 * the server. The other brings server text in, either by request or from text pushed at login,
 * depending on the server's API level. Toasts are read through host.newToasts, which returns only
 * those shown since its previous call, so each test drains it before the action it checks.
 */
package com.mivolix.screenonpcviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.List;

public class ClipboardTest extends ViewerCase {
    /**
     * The toast expected whenever server text lands on the viewer's clipboard, shared by both
     * copy-to-viewer cases.
     */
    private static final String TO_VIEWER = "Clipboard data of Server Phone has been copied to Viewer Phone";

    @Test
    public void copyToServerSendsTheViewersClipboard() throws Exception {
        connected();
        // Drains the toasts of connecting so the assertion below sees only the one this copy
        // produces.
        host.newToasts();
        host.copy("hello server");
        host.menu("menu_item_copy_to_server");
        serverSays("COPY x=0 y=0 x2=0 y2=0 duration=0 text=hello server");
        assertEquals(List.of("Clipboard data of Viewer Phone has been copied to Server Phone"), host.newToasts());
    }

    @Test
    public void copyToServerNeedsAStartedViewer() {
        viewer();
        host.copy("hello server");
        host.menu("menu_item_copy_to_server");
        // Exactly one toast is shown, and it reports that the viewer was never started.
        assertEquals(List.of("Need start Viewer before copy text"), host.newToasts());
    }

    @Test
    public void aServerFromApi29AnswersTheRequest() throws Exception {
        connected("--clipboard", "from the server");
        host.newToasts();
        host.menu("menu_item_copy_to_viewer");
        serverSays("CLIPBOARD_DATA_TO_PC_REQUEST");
        // Polled rather than asserted at once, since the text can only arrive after the request
        // has gone out.
        await("the text on the clipboard", () -> "from the server".equals(host.clipboard()));
        await("the toast", () -> host.newToasts().contains(TO_VIEWER));
    }

    @Test
    public void fromAServerBelowApi29TheMenuAppliesWhatItPushed() throws Exception {
        connected("--api", "28", "--clipboard", "pushed at login");
        await("the pushed text", () -> "pushed at login".equals(GlobalParameter.wifi_clipboard_content));
        // The pushed text is held aside and reaches the clipboard only once the menu item is
        // chosen.
        assertNull(host.clipboard());
        host.newToasts();
        host.menu("menu_item_copy_to_viewer");
        assertEquals("pushed at login", host.clipboard());
        assertEquals(List.of(TO_VIEWER), host.newToasts());
    }

    @Test
    public void fromAServerBelowApi29ThatPushedNothingTheMenuSaysSo() throws Exception {
        connected("--api", "28");
        host.newToasts();
        host.menu("menu_item_copy_to_viewer");
        assertEquals(List.of("Need start Viewer and copy data on the Server phone first"), host.newToasts());
        assertNull(host.clipboard());
    }
}
