/*
 * Covers the profile reached from the drawer. It saves the nickname and description through
 * UserProfileActivity, then sets the photo from the gallery or the camera through UCrop, and
 * finally removes it. Native graphics mode gives the bitmaps real pixels that red() can sample.
 * Each photo path follows the same chain. A tap opens the sheet and the app sends an intent out
 * through AppHost. The test writes a red picture file and answers, UCrop starts with an output
 * URI, and the test finishes it with RESULT_OK. The app then uploads the picture to the Backend
 * and shows it.
 */
package apli.tv.yabadoo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import apli.tv.yabadoo.AppHost;
import apli.tv.yabadoo.Journeys;
import apli.tv.yabadoo.R;
import apli.tv.yabadoo.mobile.MainActivity;
import apli.tv.yabadoo.mobile.UserProfileActivity;
import apli.tv.yabadoo.mobile.drawer.FragmentDrawer;
import standin.backend.Backend;

/** The profile from the drawer: name and description, photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

    @Test
    public void nicknameAndDescriptionAreSavedAndShownInTheDrawer() {
        Backend backend = Journeys.backend();
        AppHost host = new AppHost();
        MainActivity main = Journeys.firstRun(host);
        // Account.drawer returns the drawer fragment. Its views are read again after the profile
        // screen closes, so the checks see the same drawer refreshed.
        FragmentDrawer drawer = Account.drawer(host, main);
        Journeys.tap(host, drawer.getView().findViewById(R.id.edit_image));
        UserProfileActivity profile = host.runUntil(UserProfileActivity.class, Journeys.WAIT);
        ((EditText) profile.findViewById(R.id.name_text)).setText("Ada L.");
        ((EditText) profile.findViewById(R.id.about_text)).setText("Counts things.");
        // Save returns to MainActivity. The test waits for it before checking the Backend record
        // and the drawer texts.
        Journeys.tap(host, profile.findViewById(R.id.save));
        host.runUntil(MainActivity.class, Journeys.WAIT);
        // optString is used so that a missing field fails as an inequality rather than as an
        // exception.
        assertEquals("Ada L.", backend.user(Journeys.ADA).optString("nickname"));
        assertEquals("Counts things.", backend.user(Journeys.ADA).optString("description"));
        assertEquals("Ada L.", ((TextView) drawer.getView().findViewById(R.id.user_name1)).getText().toString());
        assertEquals("Counts things.", ((TextView) drawer.getView().findViewById(R.id.description)).getText().toString());
    }

    @Test
    public void galleryPictureIsCroppedUploadedAndShown() throws Exception {
        Backend backend = Journeys.backend();
        AppHost host = new AppHost();
        MainActivity main = Journeys.firstRun(host);
        // Camera and media permissions are granted up front, so the photo sheet goes straight to
        // its intents with no permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO);
        Journeys.tap(host, Account.drawer(host, main).getView().findViewById(R.id.edit_image));
        UserProfileActivity profile = host.runUntil(UserProfileActivity.class, Journeys.WAIT);
        Journeys.tap(host, profile.findViewById(R.id.profile_camera));
        Account.sheet(host, R.id.gallery);
        assertEquals(Intent.ACTION_CHOOSER, host.outside().get(host.outside().size() - 1).getAction());
        // The file the gallery hands back must exist with real content, so Account.picture writes
        // a red image at that path in the app's cache.
        File picked = Account.picture(new File(profile.getCacheDir(), "gallery/holiday.jpg"), Account.RED);
        host.answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        UCropActivity crop = host.runUntil(UCropActivity.class, Journeys.WAIT);
        Uri output = crop.getIntent().getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // No real cropping runs in the test, so the test writes the red picture at the crop's
        // output URI itself and returns it as the crop screen would.
        Account.picture(new File(output.getPath()), Account.RED);
        crop.setResult(Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        crop.finish();
        host.runUntil(UserProfileActivity.class, Journeys.WAIT);
        assertTrue(host.runUntil(() -> backend.user(Journeys.ADA).has("picture"), Journeys.WAIT));
        // red() samples the centre pixel, tying the shown image to the red picture that was
        // uploaded.
        assertTrue(red(profile.findViewById(R.id.profile_image)));
    }

    @Test
    public void drawerPhotoMenuTakesACameraPictureAndRemovesIt() throws Exception {
        Backend backend = Journeys.backend();
        AppHost host = new AppHost();
        MainActivity main = Journeys.firstRun(host);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO);
        FragmentDrawer drawer = Account.drawer(host, main);
        ImageView photo = drawer.getView().findViewById(R.id.profile_image);
        Journeys.tap(host, drawer.getView().findViewById(R.id.profile_camera));
        Account.sheet(host, R.id.camera);
        Intent camera = host.outside().get(host.outside().size() - 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the camera app writes its photo where EXTRA_OUTPUT points: the app's profile.jpg
        File shot = new File(main.getExternalFilesDir(null), "Yabadoo/profile.jpg");
        // EXTRA_OUTPUT is a URI, so only its last segment is compared with the file name.
        assertEquals(shot.getName(), ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment());
        Account.picture(shot, Account.RED);
        // The camera returns no data intent. The app must take the photo from the file it named,
        // which is why the result is null.
        host.answer(Activity.RESULT_OK, null);
        UCropActivity crop = host.runUntil(UCropActivity.class, Journeys.WAIT);
        Uri output = crop.getIntent().getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // The crop output points at the same profile.jpg, so the cropped picture replaces the shot
        // in place.
        assertEquals(shot.getAbsolutePath(), output.getPath());
        crop.setResult(Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        crop.finish();
        host.runUntil(MainActivity.class, Journeys.WAIT);
        assertTrue(host.runUntil(() -> backend.user(Journeys.ADA).has("picture"), Journeys.WAIT));
        // The stored value is kept so that removal can be proved by that value changing, whatever
        // it changes to.
        String taken = backend.user(Journeys.ADA).getString("picture");
        // back on the main screen (here from the profile screen) the drawer shows the stored photo
        Journeys.tap(host, drawer.getView().findViewById(R.id.edit_image));
        // The profile screen is finished at once; coming back to MainActivity is the step the
        // photo check depends on.
        host.runUntil(UserProfileActivity.class, Journeys.WAIT).finish();
        host.runUntil(MainActivity.class, Journeys.WAIT);
        assertTrue(host.runUntil(() -> red(photo), Journeys.WAIT));

        SystemClock.sleep(5000); // the sheet opens at most once in five seconds
        Journeys.tap(host, drawer.getView().findViewById(R.id.profile_camera));
        Account.sheet(host, R.id.remove);
        // Removal is checked on both sides: the Backend's picture differs from the one taken, and
        // the drawer image is no longer red.
        assertTrue(host.runUntil(() -> !taken.equals(backend.user(Journeys.ADA).optString("picture")), Journeys.WAIT));
        assertTrue(!red(photo));
    }

    /**
     * Returns true only when the image holds a BitmapDrawable whose centre pixel is strongly red:
     * red above 200, with green and blue below 60. Any other drawable counts as not red.
     */
    static boolean red(ImageView view) {
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // The pixel is taken at the centre; for a 100 by 80 bitmap that is (50, 40).
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        return Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60;
    }
}
