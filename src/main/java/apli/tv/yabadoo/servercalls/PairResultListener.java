/*
 * Listener contract that receives a status string plus a description string.
 */
package apli.tv.yabadoo.servercalls;

public interface PairResultListener {
    void onResult(String status, String desc);
}
