/*
 * Checks sending files from the viewer phone to ServerPhone through the file chooser. Tests write
 * files into a "send" folder on external storage with file. They start ServerPhone through
 * chooser, with --inbox pointing at a temporary folder, then tap rows and buttons and compare what
 * lands in that folder. names and path read the chooser's rows and current folder back for the
 * assertions.
 */
package com.mivolix.screenonpcviewer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class FileToServerTest extends ViewerCase {
    @Rule public TemporaryFolder inbox = new TemporaryFolder();
    private File folder;

    /** A folder "send" on the viewer phone with files of distinct names, sizes and times. */
    private File file(String name, int size, int minutesAgo) throws Exception {
        // folder is kept so that a test can compare the chooser's path with it; mkdirs does no
        // harm when the folder already exists.
        folder = new File(Environment.getExternalStorageDirectory(), "send");
        folder.mkdirs();
        File file = new File(folder, name);
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            data[i] = (byte) (i * 7 + size);
        }
        Files.write(file.toPath(), data);
        // Backdates the modification time, so files made in one test get distinct times for the
        // date sort.
        file.setLastModified(System.currentTimeMillis() - minutesAgo * 60_000L);
        return file;
    }

    private String path() {
        return ((TextView) host.find("parent_path_textView")).getText().toString();
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (String row : host.rows()) {
            // Keeps the text between the first and second double space of each row, so "[x]
            // notes.bin" gives notes.bin.
            names.add(row.split("  ")[1]);
        }
        return names;
    }

    private void chooser() throws Exception {
        connected("--inbox", inbox.getRoot().getPath());
        host.menu("menu_item_file_to_server");
        assertEquals("File Transfer to Server", host.title());
    }

    @Test
    public void chosenFilesGoToTheServerAfterAReconnect() throws Exception {
        File sent = file("notes.bin", 600_000, 1);
        chooser();
        String root = path();
        assertEquals(List.of("+ send"), names());
        host.row(0);
        assertEquals(folder.getPath(), path());
        host.click("goRootButton");
        assertEquals(root, path());
        host.row(0);
        host.click("moveUpButton");
        assertEquals(root, path());
        host.row(0);
        // Inside send, row 0 is notes.bin and each tap flips its check box, so after three taps it
        // is checked for sending.
        host.row(0);
        assertTrue(host.rows().get(0).contains("[x]  notes.bin"));
        host.row(0);
        assertTrue(host.rows().get(0).contains("[ ]  notes.bin"));
        host.row(0);
        host.click("sendToPCButton");
        assertTrue(host.top() instanceof MainActivity);
        // 600000 bytes make chunk 0 of 524288 bytes and chunk 1 of the remaining 75712.
        serverSays("FILE_TO_PHONE name=notes.bin chunk=1 length=75712 of=600000");
        serverSays("file received");
        assertArrayEquals(Files.readAllBytes(sent.toPath()), Files.readAllBytes(new File(inbox.getRoot(), "notes.bin").toPath()));
        dialogSays("Transfer completed");
    }

    @Test
    public void theSingleFileChooserSendsTheChosenFile() throws Exception {
        File sent = file("one.bin", 1000, 1);
        chooser();
        ((FragmentActivity) host.top()).getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, new FileChooseFragment()).commitNow();
        // At the root, row 0 is the send folder, so the first tap enters it and the second picks
        // one.bin.
        host.row(0);
        host.row(0);
        host.click("sendToPCButton");
        serverSays("file received");
        assertArrayEquals(Files.readAllBytes(sent.toPath()), Files.readAllBytes(new File(inbox.getRoot(), "one.bin").toPath()));
    }

    @Test
    public void aChosenFileThatCannotBeOpenedEndsTheTransferWithAMessage() throws Exception {
        File gone = file("gone.bin", 1000, 1);
        chooser();
        host.row(0);
        host.row(0);
        // Deleting the file after it is chosen and before send makes the open fail only at send
        // time.
        assertTrue(gone.delete());
        host.click("sendToPCButton");
        dialogSays("Cannot open the file");
        serverSays("CANCEL_FILE_TO_PHONE");
    }

    @Test
    public void theChooserSortsByNameDateAndSizeAndTheSameItemFlipsTheOrder() throws Exception {
        // Sizes and ages are chosen so that newest first and largest first both give b, c, a,
        // while name order gives a, b, c.
        file("b.txt", 30, 1);
        file("a.txt", 10, 3);
        file("c.txt", 20, 2);
        chooser();
        host.row(0);
        assertEquals(List.of("b.txt", "c.txt", "a.txt"), names());
        host.menu("menu_item_file_sort_name");
        assertEquals(List.of("a.txt", "b.txt", "c.txt"), names());
        host.menu("menu_item_file_sort_name");
        assertEquals(List.of("c.txt", "b.txt", "a.txt"), names());
        // The first choice of size sorts largest first (30, 20, 10) and the second smallest first;
        // date goes newest first, then oldest first.
        host.menu("menu_item_file_sort_size");
        assertEquals(List.of("b.txt", "c.txt", "a.txt"), names());
        host.menu("menu_item_file_sort_size");
        assertEquals(List.of("a.txt", "c.txt", "b.txt"), names());
        host.menu("menu_item_file_sort_date");
        assertEquals(List.of("b.txt", "c.txt", "a.txt"), names());
        host.menu("menu_item_file_sort_date");
        assertEquals(List.of("a.txt", "c.txt", "b.txt"), names());
    }

    @Test
    public void theFileMenuNeedsAStartedViewerAndSendNeedsASelection() throws Exception {
        server();
        viewer();
        host.menu("menu_item_file_to_server");
        assertEquals(List.of("Need start Viewer before transfer a file"), host.newToasts());
        host.menu("menu_item_start");
        serverSays("RESET");
        host.menu("menu_item_file_to_server");
        // Nothing is selected, so send only shows a toast and the chooser stays open.
        host.click("sendToPCButton");
        assertEquals(List.of("Please select files before click SEND button"), host.newToasts());
        assertEquals("File Transfer to Server", host.title());
    }

    @Test
    public void closeCancelsTheTransferAndTheServerDeletesThePart() throws Exception {
        // Eight 524288-byte chunks keep the transfer open long enough to press close while
        // Remaining shows.
        file("big.bin", 8 * 524288, 1);
        chooser();
        host.row(0);
        host.row(0);
        host.click("sendToPCButton");
        dialogSays("Remaining");
        host.click("button1");
        serverSays("CANCEL_FILE_TO_PHONE");
        // ServerPhone deletes and logs its part file only if a chunk 0 had opened one.
        serverSays("file cancelled, part deleted: big.bin");
        assertFalse(new File(inbox.getRoot(), "big.bin").exists());
    }
}
