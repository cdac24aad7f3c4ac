package apli.tv.yabadoo.servercalls;

import android.app.Activity;

/**
 * Buys a VOD package: pairs pkg_id, pkg_price, pkg_duration, is_renew.
 * The same order request as ServicePurchaseTask, reported under its own name.
 */
public class PackagePurchaseTask extends ServicePurchaseTask {
    public static String operationName = "PackagePurchase";

    public PackagePurchaseTask(Activity activity, ResponseListener listener) {
        super(activity, listener);
    }

    @Override
    protected void onPostExecute(Void result) {
        listener.onResponse(operationName, statusCode, response);
    }
}
