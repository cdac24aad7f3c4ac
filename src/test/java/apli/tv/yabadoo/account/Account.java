package apli.tv.yabadoo.account;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;

import apli.tv.yabadoo.AppHost;
import apli.tv.yabadoo.Journeys;
import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.mobile.MainActivity;
import apli.tv.yabadoo.mobile.drawer.FragmentDrawer;
import standin.backend.Backend;

/** What the account tests share: the drawer, the photo sheet, a picture file. */
final class Account {
    private Account() {
    }

    /** Opens the main screen's drawer as a swipe does; returns the drawer fragment. */
    static FragmentDrawer drawer(AppHost host, MainActivity main) {
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        host.run(300, Journeys.WAIT);
        return (FragmentDrawer) main.getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
    }

    /** Taps a switch or radio button (they change themselves; nothing need listen to the click). */
    static void toggle(AppHost host, View button) {
        Journeys.onScreen(button);
        button.performClick();
        host.run(300, Journeys.WAIT);
    }

    /** Taps the item of the showing bottom sheet (the photo menu) whose menu id is given. */
    static void sheet(AppHost host, int itemId) {
        Dialog sheet = ShadowDialog.getLatestDialog();
        AdapterView<?> grid = adapterView(sheet.getWindow().getDecorView());
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            if (item instanceof MenuItem && ((MenuItem) item).getItemId() == itemId) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                host.run(300, Journeys.WAIT);
                return;
            }
        }
        throw new AssertionError("no such item in the sheet");
    }

    static AdapterView<?> adapterView(View view) {
        if (view instanceof AdapterView) {
            return (AdapterView<?>) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AdapterView<?> found = adapterView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Writes a small one-colour JPEG, as a camera or a gallery app gives one. */
    static File picture(File file, int colour) throws IOException {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    static final int RED = Color.RED;

    /** Places an order as Ada from another of her devices (seeded session); unpaid, it stays in her history. */
    static void order(Backend backend, String form) {
        post(backend, AppConfig.NewOrderEndpointPath, form);
    }

    /** A call to the backend as Ada from another of her devices (her seeded session). */
    static void post(Backend backend, String endpointPath, String form) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(backend.apiUrl() + endpointPath).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.getOutputStream().write(("auth=auth-ada-0001&" + form).getBytes(StandardCharsets.UTF_8));
            conn.getResponseCode();
            conn.disconnect();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Pulls the list down as a user does to refresh it. */
    static void pull(AppHost host, View layout) {
        long now = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 30; y <= 610; y += 20) {
            layout.dispatchTouchEvent(MotionEvent.obtain(now, now + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 700, MotionEvent.ACTION_UP, x, 610, 0));
        // The spinner's animation, at whose end the list refreshes, moves only as frames are drawn,
        // and Robolectric draws none: end it as the last frame does.
        ViewGroup group = (ViewGroup) layout;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i).getAnimation() != null) {
                try {
                    Method end = View.class.getDeclaredMethod("onAnimationEnd");
                    end.setAccessible(true);
                    end.invoke(group.getChildAt(i));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        host.run(500, Journeys.WAIT);
    }
}
