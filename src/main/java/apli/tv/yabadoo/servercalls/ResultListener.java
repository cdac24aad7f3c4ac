/*
 * Callback taking a method name, an action and a description, all as strings.
 */
package apli.tv.yabadoo.servercalls;

public interface ResultListener {
    void onResult (String methodName, String action, String description);
}
