package com.mivolix.screenonpcviewer.host;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The viewer's start command (README, "Run"): MainActivity under Robolectric, driven by user
 * actions from standard input, one a line; after each, what a person would see is printed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SurfaceShadow.class, UpNavigationShadow.class})
public class ViewerConsole {
    private static final String HELP = "actions: menu ID | click ID | type ID TEXT | row N | up | tap X Y"
            + " | hold X Y MS | drag X1 Y1 X2 Y2 | pinch X Y in|out | turn landscape|portrait | copy TEXT | wait MS"
            + " | shot FILE.png | quit";
    private static final String END = "\u0000";

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(ViewerConsole.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (Exception ignored) {
                // standard input closed
            }
            lines.add(END);
        });
        reader.setDaemon(true);
        reader.start();

        Host host = Host.launch();
        System.out.println(HELP);
        show(host);
        while (true) {
            String line = lines.poll(20, TimeUnit.MILLISECONDS);
            if (line == null) {
                host.pass(20);
                continue;
            }
            line = line.trim();
            if (line.equals(END) || line.equals("quit")) {
                break;
            }
            if (line.isEmpty()) {
                continue;
            }
            System.out.println("> " + line);
            try {
                act(host, line);
            } catch (RuntimeException e) {
                System.out.println("cannot: " + e.getMessage());
            }
            host.pass(300);
            show(host);
        }
        host.close();
    }

    private static void act(Host host, String line) throws Exception {
        String[] w = line.split("\\s+", 3);
        switch (w[0]) {
            case "menu": host.menu(w[1]); break;
            case "click": host.click(w[1]); break;
            case "type": host.type(w[1], w.length > 2 ? w[2] : ""); break;
            case "row": host.row(Integer.parseInt(w[1])); break;
            case "up": host.up(); break;
            case "turn": host.turn(w[1].equals("landscape")); break;
            case "copy": host.copy(line.substring(4).trim()); break;
            case "wait": host.pass(Long.parseLong(w[1])); break;
            case "shot":
                host.shot(new File(w[1]));
                System.out.println("saved " + w[1]);
                break;
            default:
                int[] n = numbers(line);
                switch (w[0]) {
                    case "tap": host.tap(n[0], n[1]); break;
                    case "hold": host.hold(n[0], n[1], n[2]); break;
                    case "drag": host.drag(n[0], n[1], n[2], n[3]); break;
                    case "pinch": host.pinch(n[0], n[1], line.endsWith(" in")); break;
                    default: System.out.println(HELP);
                }
        }
    }

    private static int[] numbers(String line) {
        String[] w = line.split("\\s+");
        int[] n = new int[w.length];
        for (int i = 1; i < w.length; i++) {
            n[i - 1] = w[i].matches("\\d+") ? Integer.parseInt(w[i]) : 0;
        }
        return n;
    }

    private static void show(Host host) {
        System.out.println("[" + host.title() + "]");
        String dialog = host.dialog();
        if (dialog != null) {
            System.out.println("dialog: " + dialog.replace("\n", "\n        "));
        }
        for (String toast : host.newToasts()) {
            System.out.println("toast: " + toast);
        }
        List<String> rows = host.rows();
        for (String row : rows) {
            System.out.println("row " + row);
        }
        String clipboard = host.clipboard();
        if (clipboard != null) {
            System.out.println("clipboard: " + clipboard);
        }
    }
}
