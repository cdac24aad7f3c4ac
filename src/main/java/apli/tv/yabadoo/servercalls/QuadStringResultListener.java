/*
 * Callback that receives a tag, a status as text, and two string results.
 */
package apli.tv.yabadoo.servercalls;

public interface QuadStringResultListener {
    void onResult(String tag,String statusCode, String result1, String result2);
}
