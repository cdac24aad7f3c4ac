/*
 * AppHost drives the run: its onShown callback prints each reported event with a "[start]" prefix,
 * and onScreen hands each activity or dialog to save. save numbers the files through the screens
 * counter, so their names sort in the order the screens appeared. After the run the top activity's
 * class is printed and the backend is stopped.
 */
package apli.tv.yabadoo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import standin.backend.Backend;
import standin.backend.ChatServer;

/**
 * The start command (README): starts the chat server and the stand-in backend, points the app at them, launches the
 * manifest's launcher under Robolectric and runs the app until it waits for the user, printing each
 * activity, fragment and dialog shown and saving a PNG of each screen under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /**
     * Counts saved screens; the count prefixes each file name, so 01-, 02-, and so on follow the
     * order shown.
     */
    private int screens;

    @Test
    public void start() throws Exception {
        ChatServer.start();
        Backend backend = Backend.startForApp(0);
        File dir = new File("target/screens");
        dir.mkdirs();
        AppHost host = new AppHost();
        host.onShown = shown -> System.out.println("[start] " + shown);
        host.onScreen = screen -> save(screen, dir);
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        host.launch(type, launcher);
        // Stops after 3000 ms with no new activity, finish or dialog, or after 120000 ms at most.
        host.run(3000, 120000);
        System.out.println("[start] waiting for the user on " + (host.current() == null ? "nothing"
                : host.current().getClass().getSimpleName()) + "; screens saved in " + dir);
        backend.stop();
    }

    private void save(Object screen, File dir) {
        // Dialogs and activities both render from their window's decor view, so one drawing path
        // serves either.
        View view = screen instanceof Dialog ? ((Dialog) screen).getWindow().getDecorView()
                : ((Activity) screen).getWindow().getDecorView();
        // A view not yet laid out reports width 0; then 1080 by 1920 is used, the view is measured
        // exactly at that size and laid out at the origin before drawing.
        int width = view.getWidth() > 0 ? view.getWidth() : 1080;
        int height = view.getHeight() > 0 ? view.getHeight() : 1920;
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // %02d pads the counter, so the third screen, if it is MainActivity, becomes
        // 03-MainActivity.png; past 99 the number just grows to three digits.
        File file = new File(dir, String.format("%02d-%s.png", ++screens, screen.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so Bitmap.compress ignores the quality argument 100 for it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // A failed save is printed and skipped, so one unwritable screen does not end the run.
            System.out.println("[start] could not save " + file + ": " + e);
        }
    }
}
