/*
 * Callback each task here calls with its name tag, HTTP status and reply text.
 */
package apli.tv.yabadoo.servercalls;

public interface ResponseListener {
    void onResponse(String methodName, int status, String response);
}
