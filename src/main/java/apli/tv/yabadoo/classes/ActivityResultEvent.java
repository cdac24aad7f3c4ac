/*
 * Carries one activity result's request code, result code and Intent unchanged from constructor to
 * getters; the fields are package-private, so code in this package can also reassign them.
 */
package apli.tv.yabadoo.classes;

import android.content.Intent;

/**
 * An activity result, as posted on the bus.
 */
public class ActivityResultEvent {

    int requestCode;
    int resultCode;
    Intent data;

    public ActivityResultEvent(int requestCode, int resultCode, Intent data) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public Intent getData() {
        return data;
    }
}
