/*
 * Callback taking a name and an integer status.
 */
package apli.tv.yabadoo.servercalls;

public interface StatusListener {
    void onStatus(String name, int status);
}
