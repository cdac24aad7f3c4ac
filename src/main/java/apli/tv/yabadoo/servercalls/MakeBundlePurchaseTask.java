package apli.tv.yabadoo.servercalls;

import android.app.Activity;

/**
 * Buys a bundle plan: pairs bundle_id, balance, duration, disconnect_time[, is_renew][, payment_mode].
 * The same order request as ServicePurchaseTask, reported under its own name.
 */
public class MakeBundlePurchaseTask extends ServicePurchaseTask {
    public static String requestName = "MakeBundlePurchase";

    public MakeBundlePurchaseTask(Activity activity, ResponseListener listener) {
        super(activity, listener);
    }

    @Override
    protected void onPostExecute(Void result) {
        listener.onResponse(requestName, statusCode, response);
    }
}
