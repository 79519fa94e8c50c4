/*
 * Checks files that ServerPhone sends to the viewer. Each test starts ServerPhone with
 * --send-file, opens the file menu through requested, and then watches the Download folder on the
 * viewer's external storage. ServerPhone sends 524288-byte chunks 125 ms apart, so a file's size
 * sets its chunk count and how long the transfer stays open.
 */
package com.mivolix.screenonpcviewer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Environment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;

public class FileFromServerTest extends ViewerCase {
    @Rule public TemporaryFolder serverFiles = new TemporaryFolder();

    private final File download = new File(Environment.getExternalStorageDirectory(), "Download");

    /**
     * Fills the file with a repeating a-to-z pattern, so byte 27 is 'b'. TemporaryFolder.newFile
     * fails if report.txt already exists, so each test calls this once.
     */
    private File serverFile(int size) throws Exception {
        File file = serverFiles.newFile("report.txt");
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            data[i] = (byte) ('a' + i % 26);
        }
        Files.write(file.toPath(), data);
        return file;
    }

    private void requested(File file) throws Exception {
        connected("--send-file", file.getPath());
        host.menu("menu_item_file_to_viewer");
        serverSays("FILE_TO_PC_REQUEST");
    }

    @Test
    public void theServersFileLandsInDownload() throws Exception {
        // 700000 bytes go out as a full 524288-byte chunk followed by a 175712-byte one.
        File sent = serverFile(700_000);
        requested(sent);
        dialogSays("Transfer completed");
        assertArrayEquals(Files.readAllBytes(sent.toPath()), Files.readAllBytes(new File(download, "report.txt").toPath()));
    }

    @Test
    public void aNameThatExistsGetsATimeStamp() throws Exception {
        download.mkdirs();
        Files.write(new File(download, "report.txt").toPath(), "older".getBytes());
        File sent = serverFile(100);
        requested(sent);
        dialogSays("Transfer completed");
        String[] names = download.list((dir, name) -> name.matches("report_\\d{8}_\\d{6}\\.txt"));
        assertEquals(1, names.length);
        assertArrayEquals(Files.readAllBytes(sent.toPath()), Files.readAllBytes(new File(download, names[0]).toPath()));
        assertEquals("older", new String(Files.readAllBytes(new File(download, "report.txt").toPath())));
    }

    @Test
    public void closeCancelsTheTransferAndDeletesThePart() throws Exception {
        // Ten chunks sent 125 ms apart keep the transfer open for over a second, which leaves time
        // to press close.
        requested(serverFile(10 * 524288));
        File part = new File(download, "report.txt");
        await("the first chunk", part::exists);
        dialogSays("Remaining");
        host.click("button1");
        await("the part deleted", () -> !part.exists());
        // Waits until ServerPhone has sent every chunk, then checks that the later chunks did not
        // bring the part file back.
        serverSays("file sent");
        host.pass(200);
        assertFalse(part.exists());
    }
}
