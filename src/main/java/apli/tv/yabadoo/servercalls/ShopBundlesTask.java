package apli.tv.yabadoo.servercalls;

import android.app.Activity;

/**
 * The same request as BundleServicesTask, reported under its own tag so the screen can handle a
 * pull-to-refresh reply apart from a page load.
 */
public class ShopBundlesTask extends BundleServicesTask {
    public static String requestTag = "ShopBundlesPullToRefresh";

    public ShopBundlesTask(Activity activity, ResponseListener listener) {
        super(activity, listener);
    }

    @Override
    protected void onPostExecute(Void result) {
        listener.onResponse(requestTag, statusCode, response);
    }
}
