package com.mivolix.screenonpcviewer.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ActionMenuView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.mivolix.screenonpcviewer.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Robolectric as the viewer phone: starts the activities that the app starts, finishes a child
 * that navigates up and hands its result to the parent, as Android would, and lets a person (or a
 * test) act on the screens. It needs SurfaceShadow and UpNavigationShadow in the Robolectric
 * configuration.
 */
public class Host {
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    private final Deque<Intent> requests = new ArrayDeque<>();
    private int toastsSeen;

    /** Starts the viewer, with the storage permissions granted as a user accepting the prompt. */
    public static Host launch() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A phone has an accelerometer; MainFragment reads the orientation from it.
        shadowOf(app.getSystemService(SensorManager.class)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        Host host = new Host();
        host.screens.push(Robolectric.buildActivity(MainActivity.class).setup());
        host.pass(50);
        return host;
    }

    public Activity top() {
        return screens.peek().get();
    }

    public ActivityController<? extends Activity> topController() {
        return screens.peek();
    }

    /** Lets ms real milliseconds pass; the main looper runs what falls due meanwhile. */
    public void pass(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            settle();
            if (System.currentTimeMillis() >= end) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** Lets time pass until the condition holds, for timeoutMs at most; tells whether it holds. */
    public boolean await(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            pass(10);
        }
        return true;
    }

    /** Runs what is due, then starts an activity that the top one started, or closes a finished one. */
    private void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity top = shadowOf(top());
        ShadowActivity.IntentForResult started = top.getNextStartedActivityForResult();
        if (started != null) {
            open(started.intent);
        } else if (top().isFinishing() && screens.size() > 1) {
            closeTop();
        }
    }

    private void open(Intent intent) {
        Class<? extends Activity> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no such activity: " + intent, e);
        }
        ActivityController<? extends Activity> parent = screens.peek();
        parent.pause();
        screens.push(Robolectric.buildActivity(type, intent).setup());
        requests.push(intent);
        parent.stop();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void closeTop() {
        ActivityController<? extends Activity> child = screens.pop();
        ActivityController<? extends Activity> parent = screens.peek();
        child.pause();
        parent.restart();
        ShadowActivity finished = shadowOf(child.get());
        shadowOf(parent.get()).receiveResult(requests.pop(), finished.getResultCode(), finished.getResultIntent());
        parent.resume();
        child.stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Ends the session as leaving the app would, then closes every screen. */
    public void close() {
        screens.peek().pause();
        pass(300);
        while (!screens.isEmpty()) {
            screens.pop().stop().destroy();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    // --- what a person does ---

    /** Chooses an item of the current screen's toolbars, or else of its options menu. */
    public void menu(String name) {
        int id = id(name);
        for (View view : views(top().getWindow().getDecorView())) {
            if (view instanceof ActionMenuView && ((ActionMenuView) view).getMenu().findItem(id) != null) {
                ((ActionMenuView) view).getMenu().performIdentifierAction(id, 0);
                settle();
                return;
            }
        }
        shadowOf(top()).clickMenuItem(id);
        settle();
    }

    /** The Up arrow of the action bar. */
    public void up() {
        shadowOf(top()).clickMenuItem(android.R.id.home);
        settle();
    }

    public void click(String name) {
        find(name).performClick();
        settle();
    }

    public void type(String name, String text) {
        ((EditText) find(name)).setText(text);
    }

    /** Taps row n (from 0) of the chooser list. */
    public void row(int n) {
        RecyclerView list = (RecyclerView) find("file_chooser_recyclerView");
        list.scrollToPosition(n);
        pass(20);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(n);
        if (holder == null) {
            throw new IllegalArgumentException("no row " + n);
        }
        holder.itemView.performClick();
        settle();
    }

    public void tap(int x, int y) {
        hold(x, y, 0);
    }

    /** Presses the window at x, y for ms real milliseconds. */
    public void hold(int x, int y, long ms) {
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        pass(ms);
        touch(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    public void drag(int x1, int y1, int x2, int y2) {
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int step = 1; step <= 4; step++) {
            pass(20);
            touch(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * step / 4f, y1 + (y2 - y1) * step / 4f, 0));
        }
        touch(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x2, y2, 0));
    }

    /** Two fingers on a vertical line through x, y: apart for "in" (zoom in), together for "out". */
    public void pinch(int x, int y, boolean in) {
        int near = ViewConfiguration.get(top()).getScaledMinimumScalingSpan() + 20;
        int far = near + 120;
        long down = SystemClock.uptimeMillis();
        int span = in ? near : far;
        touch(pointers(down, MotionEvent.ACTION_DOWN, 1, x, y, span));
        touch(pointers(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, x, y, span));
        for (int step = 1; step <= 6; step++) {
            pass(20);
            span = in ? near + (far - near) * step / 6 : far - (far - near) * step / 6;
            touch(pointers(down, MotionEvent.ACTION_MOVE, 2, x, y, span));
        }
        touch(pointers(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, x, y, span));
        touch(pointers(down, MotionEvent.ACTION_UP, 1, x, y, span));
    }

    private static MotionEvent pointers(long down, int action, int count, int x, int y, int span) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = x;
            coords[i].y = y + (i == 0 ? -span / 2f : span / 2f);
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, count, properties, coords,
                0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** A touch reaches the window, as from the screen, and so the view under the finger. */
    private void touch(MotionEvent event) {
        top().getWindow().getDecorView().dispatchTouchEvent(event);
        event.recycle();
    }

    /** Turns the phone: the accelerometer reports it, then the new configuration is applied. */
    public void turn(boolean landscape) {
        SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        float[] gravity = landscape ? new float[] {9.8f, 0, 0} : new float[] {0, 9.8f, 0};
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, gravity).build());
        RuntimeEnvironment.setQualifiers(landscape ? "+land" : "+port");
        topController().configurationChange();
        pass(50);
    }

    /** Text put on the viewer phone's clipboard, as from another app. */
    public void copy(String text) {
        clipboardManager().setPrimaryClip(ClipData.newPlainText("copy", text));
    }

    /** Saves a picture of the current screen, with what the screen area's surface shows. */
    public void shot(File png) throws IOException {
        View decor = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        View surface = findOrNull("image_surfaceView");
        Bitmap frame = surface == null ? null : Shadow.<SurfaceShadow>extract(surface).getPosted();
        if (frame != null) {
            int[] at = new int[2];
            surface.getLocationInWindow(at);
            canvas.drawBitmap(frame, at[0], at[1], null);
        }
        // The surface shows through the window's background, as through the hole a SurfaceView makes.
        Drawable background = decor.getBackground();
        decor.setBackground(frame == null ? background : null);
        decor.draw(canvas);
        decor.setBackground(background);
        Dialog dialog = openDialog();
        if (dialog != null) {
            View window = dialog.getWindow().getDecorView();
            canvas.drawColor(0x99000000);
            canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, (bitmap.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    // --- what a person sees ---

    public String title() {
        return String.valueOf(top().getTitle()).trim();
    }

    /** The message of the dialog that is open on top, or null. */
    public String dialog() {
        Dialog dialog = openDialog();
        if (dialog == null) {
            return null;
        }
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    public Dialog openDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            if (dialog.isShowing() && dialog.getWindow().getDecorView().getVisibility() == View.VISIBLE
                    && activityOf(dialog.getContext()) == top()) {
                return dialog;
            }
        }
        return null;
    }

    /** The toasts shown since the last call. */
    public List<String> newToasts() {
        List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        List<String> texts = new ArrayList<>();
        for (int i = toastsSeen; i < shown.size(); i++) {
            texts.add(ReflectionHelpers.getField(Shadow.extract(shown.get(i)), "text"));
        }
        toastsSeen = shown.size();
        return texts;
    }

    /** The rows of the chooser list on the current screen ("[x]" marks a selected one), or none. */
    public List<String> rows() {
        List<String> rows = new ArrayList<>();
        View found = findOrNull("file_chooser_recyclerView");
        if (found == null) {
            return rows;
        }
        RecyclerView list = (RecyclerView) found;
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        int plain = list.getBackground() instanceof ColorDrawable ? ((ColorDrawable) list.getBackground()).getColor() : 0;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            Drawable background = holder.itemView.getBackground();
            boolean selected = background instanceof ColorDrawable && ((ColorDrawable) background).getColor() != plain;
            StringBuilder row = new StringBuilder(i + (selected ? " [x]" : " [ ]"));
            for (View view : views(holder.itemView)) {
                if (view instanceof TextView) {
                    row.append("  ").append(((TextView) view).getText());
                }
            }
            rows.add(row.toString());
        }
        return rows;
    }

    /** The text on the viewer phone's clipboard, or null. */
    public String clipboard() {
        ClipData clip = clipboardManager().getPrimaryClip();
        return clip == null || clip.getItemCount() == 0 ? null : String.valueOf(clip.getItemAt(0).getText());
    }

    /** What the screen area's surface shows now, or null before the first frame. */
    public Bitmap screenFrame() {
        SurfaceShadow surface = Shadow.extract(find("image_surfaceView"));
        return surface.getPosted();
    }

    public View find(String name) {
        View view = findOrNull(name);
        if (view == null) {
            throw new IllegalArgumentException("no view " + name + " on " + title());
        }
        return view;
    }

    private View findOrNull(String name) {
        int id = id(name);
        View view = top().findViewById(id);
        Dialog dialog = openDialog();
        return view == null && dialog != null ? dialog.findViewById(id) : view;
    }

    /** A resource id by name: the app's own ids first, then Android's (button1 is a dialog's first button). */
    public static int id(String name) {
        Application app = RuntimeEnvironment.getApplication();
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        if (id == 0) {
            id = app.getResources().getIdentifier(name, "id", "android");
        }
        if (id == 0) {
            throw new IllegalArgumentException("no id " + name);
        }
        return id;
    }

    private static List<View> views(View root) {
        List<View> all = new ArrayList<>();
        all.add(root);
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i) instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) all.get(i);
                for (int j = 0; j < group.getChildCount(); j++) {
                    all.add(group.getChildAt(j));
                }
            }
        }
        return all;
    }

    private static Activity activityOf(Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    private static ClipboardManager clipboardManager() {
        return RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class);
    }
}
