/*
 * Handler contract that receives a status string and a description string.
 */
package apli.tv.yabadoo.servercalls;

public interface PairResultHandler {
    void onResult(String status, String desc);
}
