/*
 * Callback interface that delivers one string value through onResult.
 */
package apli.tv.yabadoo.servercalls;

public interface StringCallback {
    void onResult(String value);
}
