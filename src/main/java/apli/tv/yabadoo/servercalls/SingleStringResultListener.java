/*
 * Callback that receives one response string and no status.
 */
package apli.tv.yabadoo.servercalls;

public interface SingleStringResultListener {
    void onResponse(String response);
}
