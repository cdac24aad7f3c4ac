/*
 * Callback that receives a tag, a status as text, and one string result.
 */
package apli.tv.yabadoo.servercalls;

public interface StringResultListener {
    void onResult(String tag,String statusCode, String result);
}
