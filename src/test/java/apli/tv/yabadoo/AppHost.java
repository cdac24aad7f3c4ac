package apli.tv.yabadoo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * The host's part for the tests and the start command: starts the activities and services the app
 * asks for, hands a finished activity's result back to the one that started it, and runs the main
 * looper (advancing the clock) while the app's background tasks answer. It taps nothing.
 */
public class AppHost {
    /** One activity on the back stack, with the request code it was started for (-1: none). */
    static class Entry {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    private final List<Entry> stack = new ArrayList<>();
    private final List<String> seen = new ArrayList<>();
    private Dialog lastDialog;
    /** Called with each new activity, fragment or dialog shown, as "Activity X", "Fragment Y"... */
    public Consumer<String> onShown = s -> { };
    /** Called with each new activity or dialog once it is shown and the looper is idle. */
    public Consumer<Object> onScreen = s -> { };
    /** Activities the host does not open (e.g. players, where a test checks only the intent); see held(). */
    public java.util.function.Predicate<Intent> hold = intent -> false;
    private final List<Intent> held = new ArrayList<>();
    private final List<Intent> outside = new ArrayList<>();

    public <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    public <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        watchFragments(controller.get());
        stack.add(new Entry(controller, intent, -1));
        controller.setup();
        shown(controller.get());
        return controller.get();
    }

    /** Closes every activity on the back stack, top first, as when the app's process ends. */
    public void close() {
        boolean top = true;
        while (!stack.isEmpty()) {
            ActivityController<? extends Activity> controller = stack.remove(stack.size() - 1).controller;
            if (top) {
                controller.pause().stop();
                top = false;
            }
            controller.destroy();
        }
        for (String className : new ArrayList<>(running.keySet())) {
            stopService(className);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Turns the device: the top activity is destroyed and created again, as for a configuration change. */
    public Activity rotate() {
        stack.get(stack.size() - 1).controller.recreate();
        return run(300, 30000);
    }

    /** The activity on top of the back stack, or null when the app has closed. */
    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T current(Class<T> type) {
        Activity activity = current();
        if (!type.isInstance(activity)) {
            throw new AssertionError("expected " + type.getSimpleName() + " on top, found "
                    + (activity == null ? "none" : activity.getClass().getSimpleName()) + "; shown: " + seen);
        }
        return (T) activity;
    }

    public List<String> shown() {
        return seen;
    }

    /** The intents the app started for other apps (camera, gallery, browser, share sheet), oldest first. */
    public List<Intent> outside() {
        return outside;
    }

    /**
     * Hands the top activity (or its fragment) the result another app gives back for the last
     * intent in outside(), e.g. a picked picture's Uri, then lets the app act on it.
     */
    public void answer(int resultCode, Intent data) {
        shadowOf(current()).receiveResult(outside.get(outside.size() - 1), resultCode, data);
        run(300, 30000);
    }

    /** The intents of activities the app started and the host held back (see hold), oldest first. */
    public List<Intent> held() {
        return held;
    }

    /**
     * Runs the app until nothing new happens for about quietMs of (real and looper) time, or until
     * maxMs has passed; follows started and finished activities on the way. Returns the top activity.
     */
    public Activity run(long quietMs, long maxMs) {
        long start = System.currentTimeMillis();
        long lastChange = start;
        while (System.currentTimeMillis() - start < maxMs) {
            boolean changed = step();
            long now = System.currentTimeMillis();
            if (changed) {
                lastChange = now;
            } else if (now - lastChange >= quietMs) {
                break;
            }
        }
        return current();
    }

    /** Runs the app until the top activity is of the given type (or maxMs passes). */
    public <T extends Activity> T runUntil(Class<T> type, long maxMs) {
        long start = System.currentTimeMillis();
        while (!type.isInstance(current()) && System.currentTimeMillis() - start < maxMs) {
            step();
        }
        return current(type);
    }

    /** Runs the app until the condition holds (or maxMs passes); returns whether it holds. */
    public boolean runUntil(java.util.function.BooleanSupplier condition, long maxMs) {
        long start = System.currentTimeMillis();
        while (!condition.getAsBoolean() && System.currentTimeMillis() - start < maxMs) {
            step();
        }
        return condition.getAsBoolean();
    }

    /** One turn: lets background work answer, runs 100 ms of the main looper, follows the stack. */
    public boolean step() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        boolean changed = false;
        Activity top = current();
        if (top != null) {
            ShadowActivity.IntentForResult next = shadowOf(top).getNextStartedActivityForResult();
            while (next != null) {
                start(next.intent, next.requestCode);
                changed = true;
                next = shadowOf(current()).getNextStartedActivityForResult();
            }
            // stops first: the app stops a service and starts it afresh in one go (the radio player)
            Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
            while (stopped != null) {
                stopService(stopped.getComponent().getClassName());
                stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
            }
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            while (service != null) {
                startService(service);
                service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            }
            stopServicesStoppedBySelf();
        }
        while (!stack.isEmpty() && current().isFinishing()) {
            Activity finishing = current();
            finishTop();
            // what it started as it finished (e.g. from onActivityResult) opens above what is left
            ShadowActivity.IntentForResult next = shadowOf(finishing).getNextStartedActivityForResult();
            while (next != null) {
                start(next.intent, next.requestCode);
                next = shadowOf(finishing).getNextStartedActivityForResult();
            }
            changed = true;
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
            lastDialog = dialog;
            seen.add("Dialog " + dialog.getClass().getSimpleName());
            onShown.accept("Dialog " + dialog.getClass().getSimpleName() + " over "
                    + (current() == null ? "nothing" : current().getClass().getSimpleName()));
            onScreen.accept(dialog);
            changed = true;
        }
        if (changed) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        return changed;
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, int requestCode) {
        if (intent.getComponent() == null) {
            outside.add(intent);
            seen.add("Intent " + intent.getAction());
            onShown.accept("Intent " + intent.getAction() + " " + intent.getData() + " (outside the app)");
            return;
        }
        Class<? extends Activity> type;
        try {
            type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError("the app started a missing activity " + intent.getComponent(), e);
        }
        if (hold.test(intent)) {
            held.add(intent);
            seen.add("Held " + type.getSimpleName());
            onShown.accept("Held " + type.getSimpleName() + " (not opened)");
            return;
        }
        Entry caller = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        watchFragments(controller.get());
        stack.add(new Entry(controller, intent, requestCode));
        if (caller != null && !caller.controller.get().isFinishing()) {
            caller.controller.pause();
        }
        controller.setup();
        if (caller != null && !caller.controller.get().isFinishing()) {
            caller.controller.stop();
        }
        shown(controller.get());
    }

    private void startService(Intent intent) {
        try {
            ServiceController<? extends Service> running = this.running.get(intent.getComponent().getClassName());
            if (running != null) {
                // a running service gets the new start in onStartCommand, as on a device
                running.withIntent(intent).startCommand(0, ++startId);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            @SuppressWarnings("unchecked")
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            ServiceController<? extends Service> controller = Robolectric.buildService(type, intent);
            this.running.put(intent.getComponent().getClassName(), controller);
            runningServices();
            controller.create().startCommand(0, ++startId);
            seen.add("Service " + type.getSimpleName());
            onShown.accept("Service " + type.getSimpleName());
        } catch (ClassNotFoundException | NullPointerException e) {
            onShown.accept("Service " + intent + " not started: " + e);
        }
    }

    /** The services started and not yet stopped, by class name (the system's list of running services). */
    private final java.util.Map<String, ServiceController<? extends Service>> running = new java.util.LinkedHashMap<>();
    private int startId;

    /** The running services, for a test (e.g. to see whether the app's service still runs). */
    public List<Service> running() {
        List<Service> list = new ArrayList<>();
        for (ServiceController<? extends Service> controller : running.values()) {
            list.add(controller.get());
        }
        return list;
    }

    /** stopService: the service, if running, is destroyed. */
    private void stopService(String className) {
        ServiceController<? extends Service> controller = running.remove(className);
        runningServices();
        if (controller != null) {
            controller.destroy();
            onShown.accept("Stopped " + controller.get().getClass().getSimpleName());
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A started service that called stopSelf (and has no binding here) is destroyed. */
    private void stopServicesStoppedBySelf() {
        for (String className : new ArrayList<>(running.keySet())) {
            if (shadowOf(running.get(className).get()).isStoppedBySelf()) {
                stopService(className);
            }
        }
    }

    /** Tells ActivityManager.getRunningServices what runs, as the system does. */
    private void runningServices() {
        List<android.app.ActivityManager.RunningServiceInfo> infos = new ArrayList<>();
        for (String className : running.keySet()) {
            android.app.ActivityManager.RunningServiceInfo info = new android.app.ActivityManager.RunningServiceInfo();
            info.service = new android.content.ComponentName(RuntimeEnvironment.getApplication(), className);
            infos.add(info);
        }
        shadowOf((android.app.ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.ACTIVITY_SERVICE)).setServices(infos);
    }

    private void finishTop() {
        Entry done = stack.remove(stack.size() - 1);
        Activity finished = done.controller.get();
        done.controller.pause().stop().destroy();
        onShown.accept("Finished " + finished.getClass().getSimpleName());
        if (stack.isEmpty()) {
            return;
        }
        Entry caller = stack.get(stack.size() - 1);
        Activity activity = caller.controller.get();
        if (done.requestCode >= 0) {
            shadowOf(activity).receiveResult(done.intent, shadowOf(finished).getResultCode(),
                    shadowOf(finished).getResultIntent());
        }
        if (!activity.isFinishing()) {
            caller.controller.restart().resume();
        }
    }

    private void shown(Activity activity) {
        seen.add("Activity " + activity.getClass().getSimpleName());
        onShown.accept("Activity " + activity.getClass().getSimpleName());
        shadowOf(Looper.getMainLooper()).idle();
        onScreen.accept(activity);
    }

    private void watchFragments(Activity activity) {
        if (activity instanceof FragmentActivity) {
            ((FragmentActivity) activity).getSupportFragmentManager().registerFragmentLifecycleCallbacks(
                    new FragmentManager.FragmentLifecycleCallbacks() {
                        @Override
                        public void onFragmentResumed(FragmentManager fm, Fragment fragment) {
                            seen.add("Fragment " + fragment.getClass().getSimpleName());
                            onShown.accept("Fragment " + fragment.getClass().getSimpleName());
                        }
                    }, true);
        }
    }
}
