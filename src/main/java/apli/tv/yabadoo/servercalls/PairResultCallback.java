/*
 * Callback contract that receives a status string and a description string.
 */
package apli.tv.yabadoo.servercalls;

public interface PairResultCallback {
    void onResult(String status, String desc);
}
