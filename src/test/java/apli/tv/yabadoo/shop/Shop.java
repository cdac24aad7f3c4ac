package apli.tv.yabadoo.shop;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import apli.tv.yabadoo.AppHost;
import apli.tv.yabadoo.Journeys;
import apli.tv.yabadoo.R;

/**
 * Steps the shop tests share: opening a detail screen from MainActivity as its home cards do, the
 * dialog on screen, and the system's part of a gift (the contacts permission, the picked contact).
 */
final class Shop {
    private Shop() {
    }

    /** Players are held back by the host: the tests check the intent they are started with. */
    static boolean isPlayer(Intent intent) {
        return intent.getComponent().getClassName().contains("Player");
    }

    /** Opens a screen from `from` with these extras (key, value, ...) and request code 4000, as the home cards do. */
    static <T extends Activity> T open(AppHost host, Activity from, Class<T> type, String... extras) {
        Intent intent = new Intent(from, type);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        from.startActivityForResult(intent, 4000);
        T screen = host.runUntil(type, Journeys.WAIT);
        host.run(500, Journeys.WAIT);
        return screen;
    }

    /** The content of the dialog on screen (the latest one shown). */
    static View dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        if (!dialog.isShowing()) {
            throw new AssertionError("no dialog on screen");
        }
        return dialog.getWindow().getDecorView();
    }

    /** The ids (R.id.serviceid) of the items a list or grid shows, top to bottom. */
    static java.util.List<String> ids(AdapterView<?> list) {
        java.util.List<String> ids = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View id = list.getChildAt(i).findViewById(R.id.serviceid);
            if (id != null) {
                ids.add(((TextView) id).getText().toString());
            }
        }
        return ids;
    }

    /** Taps the item of a list or grid that shows this id (R.id.serviceid). */
    static void tapItem(AppHost host, AdapterView<?> list, String id) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            View idView = item.findViewById(R.id.serviceid);
            if (idView != null && ((TextView) idView).getText().toString().equals(id)) {
                list.performItemClick(item, list.getPositionForView(item), 0);
                host.run(300, Journeys.WAIT);
                return;
            }
        }
        throw new AssertionError("no item " + id + " in " + ids(list));
    }

    /**
     * The system's part of picking a contact for a gift: grants READ_CONTACTS if the screen asked
     * for it, then answers the phone picker the screen started with this contact.
     */
    static void pickContact(AppHost host, Activity screen, String name, String number) {
        ShadowActivity shadow = shadowOf(screen);
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        if (asked != null && screen.checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
            int[] granted = new int[asked.requestedPermissions.length];
            screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
            host.run(300, Journeys.WAIT);
        }
        Contacts.name = name;
        Contacts.number = number;
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadow.receiveResult(new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI), Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "1")));
        host.run(300, Journeys.WAIT);
    }

    /** The device's contacts as the phone picker's result row reads them: one contact. */
    public static class Contacts extends ContentProvider {
        static String name;
        static String number;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME});
            cursor.addRow(new Object[]{number, name});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
