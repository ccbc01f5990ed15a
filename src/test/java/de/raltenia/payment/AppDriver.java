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
    /** Activities stopped because another was started over them; shown again when it finishes. */
    private final java.util.Set<Activity> covered = new java.util.HashSet<>();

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
            Activity top = current();
            if (top != null && !top.isFinishing()) {
                controllerOf(top).pause().stop();
                covered.add(top);
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            controllers.add(controller);
            controller.setup();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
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

    public void tap(int id) {
        View v = view(id);
        if (v == null) {
            throw new AssertionError("no view " + current().getResources().getResourceEntryName(id) + " on " + current());
        }
        v.performClick();
        step();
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
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing() || !tapText(dialog.getWindow().getDecorView(), text)) {
            throw new AssertionError("no \"" + text + "\" in the dialog: " + dialogTexts());
        }
        step();
    }

    /** Taps what shows the given text on the top activity's screen, as tapDialog does in a dialog. */
    public void tapText(String text) {
        if (!tapText(current().getWindow().getDecorView(), text)) {
            throw new AssertionError("no \"" + text + "\" on screen: " + texts());
        }
        step();
    }

    private static boolean tapText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()).trim())) {
            View child = v;
            for (android.view.ViewParent p = v.getParent(); p instanceof View; child = (View) p, p = p.getParent()) {
                if (child.hasOnClickListeners()) {
                    child.performClick();
                    return true;
                }
                if (p instanceof android.widget.AbsListView) {
                    android.widget.AbsListView list = (android.widget.AbsListView) p;
                    int position = list.getPositionForView(child);
                    list.performItemClick(child, position, list.getItemIdAtPosition(position));
                    return true;
                }
            }
            v.performClick();
            return true;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (tapText(g.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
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
}
