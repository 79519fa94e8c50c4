/*
 * Stand-in for the server phone: the phone whose screen the viewer shows, a device this project
 * cannot have. It is a small TCP server that speaks the viewer's side of the wire protocol (see
 * the README) on port 6178: it checks the passcode, draws a screen of its own that lists the last
 * commands it got, keeps a clipboard, and sends and takes files. It prints each command it gets.
 *
 *   java stubs/standin/ServerPhone.java [--address 127.0.0.1] [--passcode a1b2c3d4] [--api 29]
 *        [--name NAME] [--clipboard TEXT] [--send-file FILE] [--inbox DIR]
 *        [--orientation portrait|landscape]
 * Held in landscape, it draws its screen at the RESET size with the long side across.
 */
package standin;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import javax.imageio.ImageIO;

public class ServerPhone implements Closeable {
    public static final int PORT = 6178;
    static final int CHUNK = 524288;
    // Message types sent to the viewer.
    static final int DEVICE_NAME = 0, INFO = 1, CTL_VTD = 2, CLIPBOARD = 3, FILE_TO_PC = 4;
    // Command ids, as the viewer numbers them: 0 to 36, then 192 to 198.
    static final String[] COMMANDS = ("RESET NOP NAV_HOME NAV_BACK NAV_RECENT MOUSE_LEFT_SINGLE"
            + " MOUSE_RIGHT_SINGLE MOUSE_DOUBLE SWIPE_UP SWIPE_DOWN FAST_SWIPE_UP FAST_SWIPE_DOWN"
            + " SWIPE_LEFT SWIPE_RIGHT FAST_SWIPE_LEFT FAST_SWIPE_RIGHT ZOOM_IN ZOOM_OUT TEXT RECEIVE"
            + " COPY PASTE NAV_VOL_DOWN NAV_VOL_UP MOUSE_PRESS_RELEASE SLOW_PRESS_RELEASE SERVER_SCALE"
            + " SERVER_SCREENSHOT PAGE_DOWN PAGE_UP HD_TRIAL CAMERA_ROTATE CAMERA_LED_TOGGLE"
            + " CAMERA_CONTINUOUS_FOCUS CAMERA_FOCUS_AND_LOCK FAST_PAGE_DOWN FAST_PAGE_UP").split(" ");
    static final String[] WIFI_COMMANDS = ("WIFI_DEVICE_NAME WIFI_PASSCODE FILE_TO_PC_REQUEST"
            + " FILE_TO_PHONE CANCEL_FILE_TO_PC CANCEL_FILE_TO_PHONE CLIPBOARD_DATA_TO_PC_REQUEST").split(" ");

    private final String passcode;
    private final int api;
    private final String name;
    private final File sendFile;
    private final File inbox;
    private final boolean landscape;
    private volatile String clipboard;
    private final PrintStream log;
    private final ServerSocket serverSocket;

    private volatile Socket viewer;
    private DataOutputStream toViewer;
    private ScheduledExecutorService frames;
    private final Deque<String> lastCommands = new ArrayDeque<>();
    private int width, height;
    private File partFile;
    private OutputStream partStream;

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        ServerPhone phone = new ServerPhone(args, System.out);
        phone.log.println("stand-in server phone listening on " + phone.serverSocket.getLocalSocketAddress());
        phone.serve();
    }

    public ServerPhone(String[] args, PrintStream log) throws IOException {
        String address = "127.0.0.1", code = "a1b2c3d4", device = "Stand-in phone", text = null;
        String file = null, folder = "inbox", orientation = "portrait";
        int level = 29;
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--address": address = args[i + 1]; break;
                case "--passcode": code = args[i + 1]; break;
                case "--api": level = Integer.parseInt(args[i + 1]); break;
                case "--name": device = args[i + 1]; break;
                case "--clipboard": text = args[i + 1]; break;
                case "--send-file": file = args[i + 1]; break;
                case "--inbox": folder = args[i + 1]; break;
                case "--orientation": orientation = args[i + 1]; break;
                default: throw new IllegalArgumentException("unknown flag " + args[i]);
            }
        }
        passcode = code;
        api = level;
        name = device;
        clipboard = text;
        sendFile = file == null ? null : new File(file);
        inbox = new File(folder);
        landscape = orientation.equals("landscape");
        this.log = log;
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(address, PORT));
    }

    /** Serves in a thread of its own; close() ends it. */
    public ServerPhone start() {
        Thread thread = new Thread(this::serve, "server-phone");
        thread.setDaemon(true);
        thread.start();
        return this;
    }

    /** Serves one viewer at a time until the server socket is closed. */
    public void serve() {
        while (!serverSocket.isClosed()) {
            try (Socket socket = serverSocket.accept()) {
                session(socket);
            } catch (IOException e) {
                if (!serverSocket.isClosed()) {
                    log.println("viewer left: " + e.getMessage());
                }
            }
        }
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
        Socket socket = viewer;
        if (socket != null) {
            socket.close();
        }
    }

    private void session(Socket socket) throws IOException {
        log.println("viewer connected");
        viewer = socket;
        toViewer = new DataOutputStream(socket.getOutputStream());
        DataInputStream in = new DataInputStream(socket.getInputStream());
        boolean loggedIn = false;
        width = 0;
        try {
            while (true) {
                byte[] frame = new byte[in.readInt()];
                ByteBuffer.wrap(frame).putInt(frame.length);
                in.readFully(frame, 4, frame.length - 4);
                ByteBuffer b = ByteBuffer.wrap(frame);
                int id = b.get(5) & 0xFF;
                String command = id < COMMANDS.length ? COMMANDS[id]
                        : id >= 192 && id - 192 < WIFI_COMMANDS.length ? WIFI_COMMANDS[id - 192] : "UNKNOWN_" + id;
                int x = b.getShort(6) & 0xFFFF, y = b.getShort(8) & 0xFFFF;
                if (command.equals("FILE_TO_PHONE")) {
                    receiveChunk(frame, b);
                    continue;
                }
                boolean isText = command.equals("TEXT") || command.equals("COPY") || command.equals("PASTE")
                        || command.startsWith("WIFI_");
                String text = isText ? new String(frame, 12, b.getShort(10) & 0xFFFF, StandardCharsets.UTF_8) : "";
                int x2 = isText ? 0 : b.getShort(12) & 0xFFFF, y2 = isText ? 0 : b.getShort(14) & 0xFFFF;
                int duration = isText ? 0 : b.getShort(16) & 0xFFFF;
                String line = String.format("%s x=%d y=%d x2=%d y2=%d duration=%d text=%s", command, x, y, x2, y2, duration, text);
                log.println(line);
                if (!loggedIn) {
                    if (command.equals("WIFI_PASSCODE")) {
                        if (!text.equals(passcode)) {
                            log.println("wrong passcode: closing the connection");
                            return;
                        }
                        loggedIn = true;
                        login();
                    }
                    continue;
                }
                switch (command) {
                    case "RESET":
                        width = landscape ? Math.max(x, y) : x;
                        height = landscape ? Math.min(x, y) : y;
                        startFrames();
                        break;
                    case "COPY":
                        clipboard = text;
                        break;
                    case "CLIPBOARD_DATA_TO_PC_REQUEST":
                        sendClipboard();
                        break;
                    case "FILE_TO_PC_REQUEST":
                        sendFile();
                        break;
                    case "CANCEL_FILE_TO_PHONE":
                        if (partFile != null) {
                            partStream.close();
                            partFile.delete();
                            log.println("file cancelled, part deleted: " + partFile.getName());
                            partFile = null;
                        }
                        break;
                    default:
                        break;
                }
                synchronized (lastCommands) {
                    lastCommands.addFirst(line);
                    if (lastCommands.size() > 12) {
                        lastCommands.removeLast();
                    }
                }
                if (width > 0) {
                    sendFrame();
                }
            }
        } catch (EOFException e) {
            log.println("viewer left");
        } finally {
            if (frames != null) {
                frames.shutdownNow();
                frames = null;
            }
            if (partStream != null) {
                partStream.close();
            }
            partFile = null;
            viewer = null;
        }
    }

    private void login() throws IOException {
        // A phone on Wi-Fi takes a moment to answer; the viewer's UI thread is still finishing its
        // passcode send, and a command that it gets before then is dropped.
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        byte[] mac = "02:00:00:00:00:01".getBytes(StandardCharsets.UTF_8);
        byte[] device = name.getBytes(StandardCharsets.UTF_8);
        ByteBuffer b = message(DEVICE_NAME, mac.length + 1 + device.length);
        b.put(mac).put((byte) device.length).put(device);
        send(b);
        b = message(INFO, 21);
        b.put((byte) 0).putInt(1).putInt(api).putInt(1).putInt(0).putInt(0);
        send(b);
        if (api < 29 && clipboard != null) {
            sendClipboard();
        }
    }

    private void sendClipboard() throws IOException {
        byte[] text = (clipboard == null ? "" : clipboard).getBytes(StandardCharsets.UTF_8);
        ByteBuffer b = message(CLIPBOARD, 2 + text.length);
        b.putShort((short) text.length).put(text);
        send(b);
    }

    private void startFrames() {
        if (frames == null) {
            ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
            executor.scheduleAtFixedRate(() -> {
                try {
                    sendFrame();
                } catch (IOException e) {
                    executor.shutdown();
                }
            }, 1, 1, TimeUnit.SECONDS);
            frames = executor;
        }
    }

    /** Draws the stand-in's screen at the size RESET gave, with the last commands on it. */
    private void sendFrame() throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x1B5E20));
        g.fillRect(0, 0, width, height);
        g.setColor(Color.WHITE);
        int size = Math.max(8, Math.min(width, height) / 28);
        g.setFont(new Font(Font.MONOSPACED, Font.PLAIN, size));
        int y = size * 2;
        g.drawString(name + "  " + width + "x" + height, size, y);
        synchronized (lastCommands) {
            for (String line : lastCommands) {
                y += size + size / 2;
                g.drawString(line, size, y);
            }
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        ByteBuffer b = message(CTL_VTD, 14 + png.size());
        b.put((byte) 0).put((byte) 0).putInt(png.size()).putLong(System.currentTimeMillis()).put(png.toByteArray());
        send(b);
    }

    /** Sends the --send-file file in SOPC_FILE_TO_PC chunks, at the viewer's own pace of one per 125 ms. */
    private void sendFile() {
        if (sendFile == null || !sendFile.isFile()) {
            log.println("no file to send: start with --send-file FILE");
            return;
        }
        Thread thread = new Thread(() -> {
            byte[] fileName = sendFile.getName().getBytes(StandardCharsets.UTF_8);
            long length = sendFile.length();
            try (InputStream in = new FileInputStream(sendFile)) {
                for (int chunk = 0; chunk == 0 || (long) chunk * CHUNK < length; chunk++) {
                    byte[] data = in.readNBytes((int) Math.min(CHUNK, length - (long) chunk * CHUNK));
                    ByteBuffer b = message(FILE_TO_PC, 251 + data.length);
                    b.putLong(length).putShort((short) chunk).putInt(data.length).put((byte) fileName.length)
                            .put(fileName).position(256).put(data);
                    send(b);
                    Thread.sleep(125);
                }
                log.println("file sent: " + sendFile.getName() + " (" + length + " bytes)");
            } catch (IOException | InterruptedException e) {
                log.println("file not sent: " + e.getMessage());
            }
        }, "server-phone-file");
        thread.setDaemon(true);
        thread.start();
    }

    private void receiveChunk(byte[] frame, ByteBuffer b) throws IOException {
        long length = b.getLong(6);
        int chunk = b.getShort(14) & 0xFFFF;
        int chunkLength = b.getInt(16);
        String fileName = new String(frame, 21, b.get(20) & 0xFF, StandardCharsets.UTF_8);
        log.println(String.format("FILE_TO_PHONE name=%s chunk=%d length=%d of=%d", fileName, chunk, chunkLength, length));
        if (chunk == 0) {
            inbox.mkdirs();
            partFile = new File(inbox, new File(fileName).getName());
            partStream = new FileOutputStream(partFile);
        }
        if (partFile == null) {
            return;
        }
        partStream.write(frame, 256, chunkLength);
        if ((long) chunk * CHUNK + chunkLength >= length) {
            partStream.close();
            log.println("file received: " + partFile.getPath() + " (" + length + " bytes)");
            partFile = null;
        }
    }

    /** A frame to the viewer: its whole length, the message type, then bodyLength bytes to fill. */
    private static ByteBuffer message(int type, int bodyLength) {
        ByteBuffer b = ByteBuffer.allocate(5 + bodyLength);
        return b.putInt(5 + bodyLength).put((byte) type);
    }

    private void send(ByteBuffer b) throws IOException {
        synchronized (this) {
            toViewer.write(b.array());
            toViewer.flush();
        }
    }
}
