package de.raltenia.payment;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import de.raltenia.payment.ui.login.StartUpActivity;
import stubs.backend.BackendStub;
import static org.robolectric.Shadows.shadowOf;





/**
 * Runs the app as a phone would under Robolectric: the host's part (permissions, a location fix,
 * starting the activities the app asks for) and a user's taps and typing. Used by the tests and
 * the start command.
 */
public final class AppDriver {

    public final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    /**
     * The backend stand-in, fresh from its data file. Each Robolectric sandbox loads its own copy
     * of the class, so the server a former sandbox started is stopped first (it is kept in the
     * system properties, which all sandboxes share).
     */
    public static BackendStub backend() {
        try {
            Object former = System.getProperties().get("backend.stub");
            if (former instanceof BackendStub) {
                ((BackendStub) former).reset();
                return (BackendStub) former;
            }
            if (former != null) {
                former.getClass().getMethod("stop").invoke(former);
            }
            BackendStub server = BackendStub.start();
            System.getProperties().put("backend.stub", server);
            return server;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Grants the permissions, switches location on with one fix; the network is up by default. */
    public AppDriver hostReady() {
        // On a phone the system resources load framework drawables (a ProgressBar's) through the
        // boot class loader, which holds the framework; here that is Robolectric's sandbox loader.
        // AppCompat's resource wrappers take it too (the old Resources constructor asks the system
        // class loader), so each screen's resources get the sandbox loader as they are made.
        bootClassLoader(Resources.getSystem());
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle state) { bootClassLoader(activity.getResources()); }
            public void onActivityStarted(Activity activity) { bootClassLoader(activity.getResources()); }
            public void onActivityResumed(Activity activity) { }
            public void onActivityPaused(Activity activity) { }
            public void onActivityStopped(Activity activity) { }
            public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            public void onActivityDestroyed(Activity activity) { }
        });
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LocationManager lm = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        fix();
        return this;
    }

    private static void bootClassLoader(Resources resources) {
        if (ReflectionHelpers.getField(resources, "mClassLoader") != AppDriver.class.getClassLoader()) {
            ReflectionHelpers.setField(resources, "mClassLoader", AppDriver.class.getClassLoader());
            ReflectionHelpers.setField(resources, "mDrawableInflater", null);
        }
    }

    /** A location fix (Berlin) from both providers. */
    public void fix() {
        LocationManager lm = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
            Location location = new Location(provider);
            location.setLatitude(52.52);
            location.setLongitude(13.405);
            location.setAccuracy(10);
            location.setTime(System.currentTimeMillis());
            location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).simulateLocation(location);
        }
    }

    /** Starts the launcher activity, as the phone's launcher does. */
    public Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, StartUpActivity.class.getName());
        return start(intent);
    }

    /** Starts the activity an intent names, as the system does. */
    public Activity start(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            cover();
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            controllers.add(controller);
            controller.setup();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The top screen goes to the back; it comes to the front again once it is on top. */
    private void cover() {
        Activity top = current();
        if (top != null && !top.isFinishing()) {
            controllerOf(top).pause().stop();
            covered.add(top);
        }
    }

    private ActivityController<? extends Activity> controllerOf(Activity activity) {
        for (ActivityController<? extends Activity> c : controllers) {
            if (c.get() == activity) {
                return c;
            }
        }
        throw new IllegalStateException("not started here: " + activity);
    }

    /** The topmost activity that is not finishing, or null. */
    public Activity current() {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            Activity activity = controllers.get(i).get();
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                return activity;
            }
        }
        return null;
    }

    /** Runs the main looper and the activity starts the app asks for, for about ms milliseconds. */
    public void pump(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            step();
        } while (System.currentTimeMillis() < end);
    }

    private void step() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                start(next);
            } else {
                startResolved(next);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (ActivityController<? extends Activity> c : new ArrayList<>(controllers)) {
            Activity a = c.get();
            if (a.isFinishing() && !a.isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        Activity top = current();
        if (top != null && covered.remove(top)) {
            controllerOf(top).restart().resume().postResume();
        }
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Pumps until the condition gives a non-null, non-false value, or fails after timeoutMs. */
    public <T> T waitFor(String what, long timeoutMs, Callable<T> condition) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            step();
            try {
                T value = condition.call();
                if (value != null && !Boolean.FALSE.equals(value)) {
                    return value;
                }
            } catch (Exception ignored) {
                // not there yet
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "; on screen: "
                        + (current() == null ? "nothing" : current().getClass().getSimpleName() + " " + texts()));
            }
        }
    }

    /** Waits until an activity of the given class is on top. */
    public <A extends Activity> A waitForActivity(Class<A> cls, long timeoutMs) {
        return cls.cast(waitFor(cls.getSimpleName(), timeoutMs, () -> cls.isInstance(current()) ? current() : null));
    }

    public <V extends View> V view(int id) {
        @SuppressWarnings("unchecked")
        V v = (V) current().findViewById(id);
        return v;
    }

    public void type(int id, String text) {
        TextView view = view(id);
        view.setText(text);
        step();
    }

    /** Taps the views with the given ids, one after the other. */
    public void tap(int... ids) {
        for (int id : ids) {
            View v = view(id);
            if (v == null) {
                throw new AssertionError("no view " + current().getResources().getResourceEntryName(id) + " on " + current());
            }
            v.performClick();
            step();
        }
    }

    /** The texts of the shown TextViews of the top activity's window, in layout order. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        Activity top = current();
        if (top != null) {
            collect(top.getWindow().getDecorView(), out);
        }
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) {
                out.add(t.toString().trim());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** The texts of the dialog shown last, or an empty list. */
    public List<String> dialogTexts() {
        List<String> out = new ArrayList<>();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), out);
        }
        return out;
    }

    /** Logs in through the login form with the given account. */
    public void logIn(String email, String password) {
        waitForActivity(de.raltenia.payment.ui.login.LoginActivity.class, 20000);
        waitFor("login form", 10000, () -> view(de.talnetec.androidphone.R.id.sign_in_button));
        type(de.talnetec.androidphone.R.id.email_edittext, email);
        type(de.talnetec.androidphone.R.id.password_edittext, password);
        tap(de.talnetec.androidphone.R.id.sign_in_button);
    }

    /** Draws the top activity's window into a PNG file. */
    public void screenshot(File file) throws IOException {
        View root = current().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Closes every activity, as when the user leaves the app and the system ends its screens. */
    public void closeAll() {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            Activity a = controllers.get(i).get();
            if (!a.isDestroyed()) {
                a.finish();
            }
        }
        step();
    }

    /** The first shown or hidden view of the given type in the top window, or null. */
    public <V extends View> V find(Class<V> type) {
        return find(current().getWindow().getDecorView(), type);
    }

    private static <V extends View> V find(View v, Class<V> type) {
        return type.cast(first(v, false, type::isInstance));
    }

    /** The first view in the tree, depth first, that matches; with shownOnly, hidden branches are skipped. */
    private static View first(View v, boolean shownOnly, java.util.function.Predicate<View> match) {
        if (shownOnly && v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (match.test(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = first(g.getChildAt(i), shownOnly, match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The user leaves the top screen for another app and comes back to it. */
    public void leaveAndReturn() {
        controllerOf(current()).pause().stop().restart().resume();
        step();
    }
    /** The phone is turned: the top screen is recreated from its saved state. */
    public void rotate() {
        controllerOf(current()).recreate();
        step();
    }

    /** Logs in as demo@example.com, sets the terminal reader on the account screen and opens its terminal management. */
    public void openTerminalManagement() {
        logIn("demo@example.com", "secret123");
        waitForActivity(de.raltenia.payment.ui.payment.PaymentActivity.class, 30000);
        navigate(de.talnetec.androidphone.R.id.nav_account);
        waitForActivity(de.raltenia.payment.ui.account.AccountActivity.class, 10000);
        // terminals are managed for the terminal reader: the merchant's default reader is cash
        tap(de.talnetec.androidphone.R.id.set_reader_type_button);
        dialogTap(app.getString(de.talnetec.androidphone.R.string.card_payment));
        dialogTap(app.getString(de.talnetec.androidphone.R.string.alert_set_reader_positive));
        waitFor("manage terminals", 10000, () -> view(de.talnetec.androidphone.R.id.manage_terminals_button).isShown());
        tap(de.talnetec.androidphone.R.id.manage_terminals_button);
        waitForActivity(de.raltenia.payment.ui.terminal.TerminalManagementActivity.class, 10000);
    }

    /** Taps the item at position in the list of the dialog shown last (an AlertDialog's items). */
    public void tapDialogItem(int position) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.ListView list = find(dialog.getWindow().getDecorView(), android.widget.ListView.class);
        if (list == null) {
            throw new AssertionError("no list in the dialog " + dialogTexts());
        }
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }


    /**
     * Taps the shown text, in the dialog shown last or else in the top activity: a list row
     * through its list, anything else through the nearest clickable view that holds the text.
     */
    public void tapText(String text) {
        View hit = null;
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            hit = findText(dialog.getWindow().getDecorView(), text);
        }
        if (hit == null && current() != null) {
            hit = findText(current().getWindow().getDecorView(), text);
        }
        if (hit == null) {
            throw new AssertionError("no text \"" + text + "\" on screen: " + texts() + " dialog: " + dialogTexts());
        }
        tapShown(hit);
    }

    /** Taps a shown view: a list row through its list, else the nearest view with a click listener. */
    private void tapShown(View hit) {
        for (View v = hit; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getParent() instanceof android.widget.AdapterView && !v.hasOnClickListeners()) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                step();
                return;
            }
            if (v.hasOnClickListeners()) {
                v.performClick();
                step();
                return;
            }
        }
        hit.performClick();
        step();
    }

    private static View findText(View v, String text) {
        return first(v, true, x -> x instanceof TextView && ((TextView) x).getText() != null
                && text.equals(((TextView) x).getText().toString().trim()));
    }

    /** Types text into the view with the given id inside the dialog shown last. */
    public void typeInDialog(int id, String text) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        TextView view = (TextView) dialog.findViewById(id);
        view.setText(text);
        step();
    }

    /** Draws one stroke through the points {x0, y0, x1, y1, ...} on the view with the given id. */
    public void drawStroke(int id, float... xy) {
        View v = view(id);
        long t = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN
                    : i == xy.length - 2 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
            android.view.MotionEvent e = android.view.MotionEvent.obtain(t, t + i * 10L, action, xy[i], xy[i + 1], 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
        step();
    }

    /** The host has a camera app: an activity answers MediaStore.ACTION_IMAGE_CAPTURE. */
    public void cameraAvailable() {
        android.content.pm.ResolveInfo camera = new android.content.pm.ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    /**
     * The activity the top screen started for a result (another app's, not yet taken by a pump)
     * finishes with RESULT_OK and data; returns the intent it was started with.
     */
    public Intent answerStartedActivity(Intent data) {
        Activity activity = current();
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        if (started == null) {
            throw new AssertionError("no activity was started for a result");
        }
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data);
        step();
        return started.intent;
    }

    /** The texts with no-break spaces (amount formats) as plain spaces. */
    public static List<String> plain(List<String> texts) {
        List<String> out = new ArrayList<>();
        for (String t : texts) {
            out.add(t.replace('\u00a0', ' ').replace('\u202f', ' '));
        }
        return out;
    }
    /** Activities stopped because another was started over them; shown again when it finishes. */
    private final java.util.Set<Activity> covered = new java.util.HashSet<>();

    /** Picks an item of the drawer menu (the main screens' navigation), as a tap on it does. */
    public void navigate(int menuItemId) {
        android.support.design.widget.NavigationView nav = view(de.talnetec.androidphone.R.id.drawer_navigation_view);
        nav.getMenu().performIdentifierAction(menuItemId, 0);
        step();
    }

    /**
     * Taps what shows the given text in the dialog shown last: the clickable view around it, a
     * list item (single-choice lists included) or a button.
     */
    public void dialogTap(String text) {
        View hit = dialog() == null ? null : findText(dialog().getWindow().getDecorView(), text);
        if (hit == null) {
            throw new AssertionError("no \"" + text + "\" in the dialog: " + dialogTexts());
        }
        tapShown(hit);
    }


    /** Runs the main looper with its clock moved on by ms (animations, delayed posts). */
    public void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
        step();
    }

    /**
     * Renders one frame of the top activity's window, as the phone's display does after each
     * change; view animations (Animation) only advance when their view is drawn.
     */
    public void frame() {
        View root = current().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        bitmap.recycle();
        step();
    }

    /** Plays the view animations of the top activity's window for ms milliseconds of its clock. */
    public void animate(long ms) {
        frame();
        advance(ms);
        frame();
    }

    // --- the phone's Bluetooth (host's part) ------------------------------------------------------

    /** A remote Bluetooth device with this name, as the phone's adapter knows it. */
    public android.bluetooth.BluetoothDevice bluetoothDevice(String address, String name) {
        android.bluetooth.BluetoothDevice device = android.bluetooth.BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        return device;
    }

    /** The running discovery reports a device; its screen's animations are played. */
    public void bluetoothFound(android.bluetooth.BluetoothDevice device) {
        app.sendBroadcast(new Intent(android.bluetooth.BluetoothDevice.ACTION_FOUND)
                .putExtra(android.bluetooth.BluetoothDevice.EXTRA_DEVICE, device));
        animate(2500);
    }

    /** The device asks to pair, its user confirms, and the phone bonds with it. */
    public void bluetoothPair(android.bluetooth.BluetoothDevice device) {
        app.sendBroadcast(new Intent(android.bluetooth.BluetoothDevice.ACTION_PAIRING_REQUEST)
                .putExtra(android.bluetooth.BluetoothDevice.EXTRA_DEVICE, device));
        pump(100);
        shadowOf(device).setBondState(android.bluetooth.BluetoothDevice.BOND_BONDED);
        android.bluetooth.BluetoothAdapter adapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
        java.util.Set<android.bluetooth.BluetoothDevice> bonded = new java.util.HashSet<>(adapter.getBondedDevices());
        bonded.add(device);
        shadowOf(adapter).setBondedDevices(bonded);
        bluetoothBondChanged(device, android.bluetooth.BluetoothDevice.BOND_BONDING, android.bluetooth.BluetoothDevice.BOND_BONDED);
        animate(2500);
    }

    /** The phone reports a change of a device's bond state. */
    public void bluetoothBondChanged(android.bluetooth.BluetoothDevice device, int previous, int now) {
        app.sendBroadcast(new Intent(android.bluetooth.BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(android.bluetooth.BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(android.bluetooth.BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, previous)
                .putExtra(android.bluetooth.BluetoothDevice.EXTRA_BOND_STATE, now));
        pump(100);
    }

    /** Draws a stroke across a view with a finger (a signature pad, for instance). */
    public void draw(int id) {
        View v = view(id);
        long t = android.os.SystemClock.uptimeMillis();
        float w = Math.max(v.getWidth(), 100), h = Math.max(v.getHeight(), 100);
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, w * 0.1f, h * 0.5f, 0));
        for (int i = 1; i <= 8; i++) {
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 20, android.view.MotionEvent.ACTION_MOVE,
                    w * (0.1f + i * 0.1f), h * (i % 2 == 0 ? 0.3f : 0.7f), 0));
        }
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 200, android.view.MotionEvent.ACTION_UP, w * 0.9f, h * 0.5f, 0));
        step();
    }
    /** Taps an item of the top screen's options menu (action bar; it must be shown). */
    public void menu(int itemId) {
        Activity top = current();
        top.invalidateOptionsMenu();
        step();
        if (!shadowOf(top).clickMenuItem(itemId)) {
            android.view.MenuItem item = findMenuItem(top.getWindow().getDecorView(), itemId);
            if (item == null || !item.isVisible()) {
                throw new AssertionError("no menu item " + top.getResources().getResourceEntryName(itemId) + " on " + top);
            }
            top.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, item);
        }
        step();
    }

    /** The phone's ANDROID_ID, which every phone has (Robolectric leaves it unset). */
    public void androidId() {
        android.provider.Settings.Secure.putString(app.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "9774d56d682e549c");
    }

    /** The dialog shown last, if it is still showing, else null. */
    public android.app.Dialog dialog() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Taps a view of the dialog shown last. */
    public void tapInDialog(int id) {
        View v = dialog().findViewById(id);
        if (v == null) {
            throw new AssertionError("no view " + app.getResources().getResourceEntryName(id) + " in the dialog " + dialogTexts());
        }
        v.performClick();
        step();
    }

    /** Presses a button (DialogInterface.BUTTON_POSITIVE, ...) of the alert dialog shown last. */
    public void dialogButton(int which) {
        android.app.Dialog d = dialog();
        View button = d instanceof android.support.v7.app.AlertDialog
                ? ((android.support.v7.app.AlertDialog) d).getButton(which)
                : ((android.app.AlertDialog) d).getButton(which);
        button.performClick();
        step();
    }

    /** Touches a view of the dialog shown last near its left edge (a finger's down and up). */
    public void touchInDialog(int id) {
        View v = dialog().findViewById(id);
        long now = android.os.SystemClock.uptimeMillis();
        float y = v.getHeight() / 2f;
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 1f, y, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 1f, y, 0));
        step();
    }

    /** Types digits on the number pad (NumberPadWidget) of the dialog shown last. */
    public void pinPad(String digits) {
        int[] keys = {de.talnetec.androidphone.R.id.button0, de.talnetec.androidphone.R.id.button1,
                de.talnetec.androidphone.R.id.button2, de.talnetec.androidphone.R.id.button3,
                de.talnetec.androidphone.R.id.button4, de.talnetec.androidphone.R.id.button5,
                de.talnetec.androidphone.R.id.button6, de.talnetec.androidphone.R.id.button7,
                de.talnetec.androidphone.R.id.button8, de.talnetec.androidphone.R.id.button9};
        for (char c : digits.toCharArray()) {
            tapInDialog(keys[c - '0']);
        }
    }

    /** Types digits on the amount number pad (NumberPad) of the top screen. */
    public void amountPad(String digits) {
        int[] keys = {de.talnetec.androidphone.R.id.number_pad_button_zero, de.talnetec.androidphone.R.id.number_pad_button_one,
                de.talnetec.androidphone.R.id.number_pad_button_two, de.talnetec.androidphone.R.id.number_pad_button_three,
                de.talnetec.androidphone.R.id.number_pad_button_four, de.talnetec.androidphone.R.id.number_pad_button_five,
                de.talnetec.androidphone.R.id.number_pad_button_six, de.talnetec.androidphone.R.id.number_pad_button_seven,
                de.talnetec.androidphone.R.id.number_pad_button_eight, de.talnetec.androidphone.R.id.number_pad_button_nine};
        for (char c : digits.toCharArray()) {
            tap(keys[c - '0']);
        }
    }

    /**
     * The phone's camera: a back camera with autofocus (call before the app asks for it). Robolectric
     * has no camera unless one is added.
     */
    public void camera() {
        shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA_AUTOFOCUS, true);
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        info.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, info);
    }

    /**
     * The camera of the top screen's barcode view (zxing-android-embedded) sees a code: the system
     * hands the preview its surface, then the camera delivers frames (NV21) showing the code in the
     * middle of the picture until the screen goes away or timeoutMs pass.
     */
    public void cameraSees(com.google.zxing.BarcodeFormat format, String text, long timeoutMs) throws Exception {
        Activity scanner = current();
        android.view.TextureView surface = (android.view.TextureView) waitFor("camera preview", timeoutMs,
                () -> findView(scanner.getWindow().getDecorView(), android.view.TextureView.class));
        if (surface.getSurfaceTexture() == null) {
            android.graphics.SurfaceTexture texture = new android.graphics.SurfaceTexture(0);
            surface.setSurfaceTexture(texture);
            surface.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, surface.getWidth(), surface.getHeight());
        }
        com.journeyapps.barcodescanner.CameraPreview preview = findView(scanner.getWindow().getDecorView(),
                com.journeyapps.barcodescanner.CameraPreview.class);
        // the camera the library opened (the device driver's handle; Robolectric keeps no list)
        android.hardware.Camera camera = waitFor("open camera", timeoutMs, () -> (android.hardware.Camera) ReflectionHelpers.getField(
                ReflectionHelpers.getField(ReflectionHelpers.getField(preview, "cameraInstance"), "cameraManager"), "camera"));
        android.hardware.Camera.Size size = camera.getParameters().getPreviewSize();
        // the code fills most of the area the scanner decodes (its framing rectangle in the picture)
        android.graphics.Rect area = waitFor("scan area", timeoutMs, preview::getPreviewFramingRect);
        int side = Math.min(area.width(), area.height()) * 9 / 10;
        com.google.zxing.common.BitMatrix code = new com.google.zxing.MultiFormatWriter().encode(text, format, side, side);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 128);
        int left = (size.width - code.getWidth()) / 2;
        int top = (size.height - code.getHeight()) / 2;
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                int cx = x - left;
                int cy = y - top;
                boolean dark = cx >= 0 && cy >= 0 && cx < code.getWidth() && cy < code.getHeight() && code.get(cx, cy);
                frame[y * size.width + x] = (byte) (dark ? 16 : 235);
            }
        }
        long end = System.currentTimeMillis() + timeoutMs;
        while (current() == scanner && System.currentTimeMillis() < end) {
            shadowOf(camera).invokePreviewCallback(frame);
            pump(200);
        }
    }

    /** The first shown view of the type in the tree. */
    private static <V> V findView(View v, Class<V> type) {
        return type.cast(first(v, true, type::isInstance));
    }

    /**
     * Starts the app's activity whose intent filter answers an implicit intent the app limited to
     * its own package, as the system resolves it; the activity gets the intent as it was sent.
     */
    private void startResolved(Intent intent) {
        if (!app.getPackageName().equals(intent.getPackage())) {
            return;
        }
        android.content.pm.ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        if (info == null) {
            return;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
            Activity top = current();
            if (top != null && !top.isFinishing()) {
                controllerOf(top).pause().stop();
            }
            // a copy: the intent the app sent stays as it was, for the result that answers it
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, new Intent(intent));
            requestIntents.put(controller.get(), intent);
            controllers.add(controller);
            controller.setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The implicit intents the app sent, by the activity started for them. */
    private final java.util.Map<Activity, Intent> requestIntents = new java.util.HashMap<>();

    /** Taps the row of a shown list (ListView, ExpandableListView, ...) that shows the text. */
    public void tapRow(String text) {
        View found = findText(current().getWindow().getDecorView(), text);
        for (View v = found; v != null && v.getParent() instanceof View; v = (View) v.getParent()) {
            if (v.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                step();
                return;
            }
        }
        throw new AssertionError("no list row shows \"" + text + "\": " + texts());
    }

    /** Gives the phone its ANDROID_ID, which every phone has and Robolectric leaves unset. */
    public AppDriver androidId(String id) {
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, id);
        return this;
    }

    /**
     * The system's part once an activity started for a result has finished: its result goes to
     * the activity now on top, which comes back to the front (restart, result, resume).
     */
    public Activity returnFrom(Activity finished) {
        Activity caller = current();
        ActivityController<? extends Activity> controller = controllerOf(caller);
        controller.restart();
        Intent request = requestIntents.containsKey(finished) ? requestIntents.remove(finished) : finished.getIntent();
        shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        controller.resume();
        step();
        return caller;
    }
    /** Opens the navigation drawer of the top screen and taps its item (it must be shown). */
    public void drawer(int itemId) {
        android.view.MenuItem item = ((de.raltenia.payment.ui.DrawerNavigationActivity) current())
                .getNavigationView().getMenu().findItem(itemId);
        if (item == null || !item.isVisible()) {
            throw new AssertionError("no drawer item " + app.getResources().getResourceEntryName(itemId));
        }
        ((de.raltenia.payment.ui.DrawerNavigationActivity) current()).getNavigationView().getMenu()
                .performIdentifierAction(itemId, 0);
        step();
    }

    private static android.view.MenuItem findMenuItem(View v, int itemId) {
        if (v instanceof android.support.v7.widget.Toolbar) {
            android.view.MenuItem item = ((android.support.v7.widget.Toolbar) v).getMenu().findItem(itemId);
            if (item != null) {
                return item;
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                android.view.MenuItem item = findMenuItem(((ViewGroup) v).getChildAt(i), itemId);
                if (item != null) {
                    return item;
                }
            }
        }
        return null;
    }

    /** Presses the back key on the top screen. */
    public void pressBack() {
        current().onBackPressed();
        step();
    }


    /** Taps a view and returns the intent the tap started (for another app; null if none). */
    public Intent tapForIntent(int id) {
        step();
        View v = view(id);
        if (v == null) {
            throw new AssertionError("no view " + current().getResources().getResourceEntryName(id) + " on " + current());
        }
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }


    /**
     * Lets EventBus call the public subscriber methods of non-public classes (ToplevelActivity's
     * ErrorCatcher) registered so far, as Android's reflection does; the JVM refuses them.
     */
    public static void eventBusReflectsAsOnAndroid() {
        try {
            Class<?> finder = Class.forName("de.greenrobot.event.SubscriberMethodFinder");
            java.util.Map<?, ?> cache = ReflectionHelpers.getStaticField(finder, "methodCache");
            synchronized (cache) {
                for (Object methods : cache.values()) {
                    for (Object subscriberMethod : (List<?>) methods) {
                        ((java.lang.reflect.Method) ReflectionHelpers.getField(subscriberMethod, "method")).setAccessible(true);
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The phone's gallery: the image source dialog is open; picks "Gallery" there and returns the
     * picture as the gallery app does (a media content URI whose file the media store knows).
     */
    public void pickFromGallery(Bitmap picture) throws IOException {
        File file = File.createTempFile("gallery", ".png");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        GalleryProvider.path = file.getAbsolutePath();
        android.content.pm.ProviderInfo info = new android.content.pm.ProviderInfo();
        info.authority = "media";
        Robolectric.buildContentProvider(GalleryProvider.class).create(info);
        Activity activity = current();
        dialogTap(app.getString(de.talnetec.androidphone.R.string.image_picker_gallery));
        org.robolectric.shadows.ShadowActivity.IntentForResult request =
                shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.parse("content://media/external/images/media/42")));
        step();
    }

    /** The media store of {@link #pickFromGallery}: one picture, id 42. */
    public static class GalleryProvider extends android.content.ContentProvider {
        static String path;

        @Override public boolean onCreate() { return true; }

        @Override public android.database.Cursor query(android.net.Uri uri, String[] projection,
                String selection, String[] args, String order) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[] {"_id", "_data"});
            cursor.addRow(new Object[] {"42", path});
            return cursor;
        }

        @Override public String getType(android.net.Uri uri) { return "image/png"; }

        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) { return null; }

        @Override public int delete(android.net.Uri uri, String selection, String[] args) { return 0; }

        @Override public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) { return 0; }
    }
    /** The activity another app started for a result; see startForResult. */
    private Activity resultTarget;

    /**
     * Another app (callingPackage) starts the activity the intent names with
     * startActivityForResult, as the system does: the calling package and activity are set.
     */
    public Activity startForResult(Intent intent, String callingPackage) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            cover();
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            shadowOf(controller.get()).setCallingPackage(callingPackage);
            shadowOf(controller.get()).setCallingActivity(new android.content.ComponentName(callingPackage, callingPackage + ".Caller"));
            controllers.add(controller);
            resultTarget = controller.get();
            controller.setup();
            return resultTarget;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The screen whose result reaches the app that called startForResult last: the last one the
     * reply was handed to (FLAG_ACTIVITY_FORWARD_RESULT), once it has finished; null while it runs.
     */
    public Activity callerResultFrom() {
        Activity holder = null;
        for (ActivityController<? extends Activity> c : controllers) {
            Activity a = c.get();
            if (a == resultTarget || (holder != null && (a.getIntent().getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0)) {
                holder = a;
            }
        }
        return holder != null && (holder.isFinishing() || holder.isDestroyed()) ? holder : null;
    }

    /** Pumps until the app that called startForResult last gets its result (RESULT_OK checked). */
    public Intent waitForCallerResult(long timeoutMs) {
        Activity from = waitFor("the caller's result", timeoutMs, this::callerResultFrom);
        if (shadowOf(from).getResultCode() != Activity.RESULT_OK) {
            throw new AssertionError("result code " + shadowOf(from).getResultCode() + " from " + from);
        }
        return shadowOf(from).getResultIntent();
    }

    /**
     * Does the action (a tap, say), then pumps until the app starts an activity of another app (a
     * browser, say), and returns its intent; the app's own starts are carried out meanwhile.
     */
    public Intent otherAppStartAfter(Runnable action, long timeoutMs) {
        action.run();
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next;
            while ((next = shadowOf(app).peekNextStartedActivity()) != null) {
                shadowOf(app).getNextStartedActivity();
                if (next.getComponent() == null || !next.getComponent().getPackageName().equals(app.getPackageName())) {
                    return next;
                }
                start(next);
                shadowOf(Looper.getMainLooper()).idle();
            }
            for (ActivityController<? extends Activity> c : new ArrayList<>(controllers)) {
                if (c.get().isFinishing() && !c.get().isDestroyed()) {
                    c.pause().stop().destroy();
                }
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        throw new AssertionError("no other app was started; on screen: "
                + (current() == null ? "nothing" : current().getClass().getSimpleName() + " " + texts()));
    }
    /** Taps what shows the given text on the top screen: a list item (its row) or a view. */
    public void screenTap(String text) {
        View hit = findText(current().getWindow().getDecorView(), text);
        if (hit == null) {
            throw new AssertionError("no \"" + text + "\" on the screen: " + texts());
        }
        tapShown(hit);
    }

    /**
     * The host sends no UDP: every datagram socket of this JVM fails to open (SocketException), so
     * no search (the served Star SDK's network search broadcasts on each site-local interface) can
     * send a broadcast from a test. Set once per JVM.
     */
    public static void refuseUdp() {
        try {
            java.net.DatagramSocket.setDatagramSocketImplFactory(NoUdp::new);
        } catch (java.io.IOException alreadySet) {
            // an earlier test did it
        }
    }

    private static final class NoUdp extends java.net.DatagramSocketImpl {
        protected void create() throws java.net.SocketException { throw new java.net.SocketException("no UDP on this host"); }
        protected void bind(int port, java.net.InetAddress address) throws java.net.SocketException { throw new java.net.SocketException("no UDP on this host"); }
        protected void send(java.net.DatagramPacket packet) { }
        protected int peek(java.net.InetAddress address) { return 0; }
        protected int peekData(java.net.DatagramPacket packet) { return 0; }
        protected void receive(java.net.DatagramPacket packet) { }
        @Deprecated protected void setTTL(byte ttl) { }
        @Deprecated protected byte getTTL() { return 0; }
        protected void setTimeToLive(int ttl) { }
        protected int getTimeToLive() { return 0; }
        protected void join(java.net.InetAddress address) { }
        protected void leave(java.net.InetAddress address) { }
        protected void joinGroup(java.net.SocketAddress group, java.net.NetworkInterface ni) { }
        protected void leaveGroup(java.net.SocketAddress group, java.net.NetworkInterface ni) { }
        protected void close() { }
        public void setOption(int option, Object value) { }
        public Object getOption(int option) { return null; }
    }

    private final java.util.Map<String, org.robolectric.android.controller.ServiceController<? extends android.app.Service>> services = new java.util.LinkedHashMap<>();
    private final java.util.Map<String, Integer> lastStartIds = new java.util.HashMap<>();
    private int startIds;

    /**
     * The system's part for the services the app started (startService, recorded by Robolectric):
     * each runs as the system runs it, created once and then given onStartCommand with a new
     * start id for each start; a service that stopped itself with its latest start id is
     * destroyed, and the next start creates it again. Returns how many starts were delivered.
     */
    public int runStartedServices() {
        int delivered = 0;
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            String name = next.getComponent().getClassName();
            org.robolectric.android.controller.ServiceController<? extends android.app.Service> controller = services.get(name);
            try {
                if (controller == null) {
                    @SuppressWarnings("unchecked")
                    Class<? extends android.app.Service> cls = (Class<? extends android.app.Service>) Class.forName(name);
                    controller = Robolectric.buildService(cls, next).create();
                    services.put(name, controller);
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            lastStartIds.put(name, ++startIds);
            controller.withIntent(next).startCommand(0, startIds);
            delivered++;
        }
        for (java.util.Iterator<java.util.Map.Entry<String, org.robolectric.android.controller.ServiceController<? extends android.app.Service>>> it = services.entrySet().iterator(); it.hasNext(); ) {
            java.util.Map.Entry<String, org.robolectric.android.controller.ServiceController<? extends android.app.Service>> entry = it.next();
            org.robolectric.shadows.ShadowService service = shadowOf(entry.getValue().get());
            if (service.isStoppedBySelf() && service.getStopSelfId() == lastStartIds.get(entry.getKey())) {
                entry.getValue().destroy();
                it.remove();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return delivered;
    }

    /**
     * A broadcast the system sends (such as ConnectivityManager.CONNECTIVITY_ACTION), delivered as
     * on a phone: once to each receiver registered for its action, even one registered several
     * times, and not to one that has been unregistered meanwhile (Robolectric delivers it once per
     * registration).
     */
    public void systemBroadcast(Intent intent) {
        List<android.content.BroadcastReceiver> delivered = new ArrayList<>();
        for (org.robolectric.shadows.ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            android.content.BroadcastReceiver receiver = wrapper.getBroadcastReceiver();
            if (!delivered.contains(receiver) && wrapper.getIntentFilter().matchAction(intent.getAction()) && registered(receiver)) {
                delivered.add(receiver);
                receiver.onReceive(wrapper.getContext(), intent);
            }
        }
        step();
    }

    private boolean registered(android.content.BroadcastReceiver receiver) {
        for (org.robolectric.shadows.ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.getBroadcastReceiver() == receiver) {
                return true;
            }
        }
        return false;
    }
}

