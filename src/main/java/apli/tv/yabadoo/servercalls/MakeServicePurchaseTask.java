package apli.tv.yabadoo.servercalls;

import android.app.Activity;

/**
 * Buys a service plan: pairs service_id, duration, balance, disconnect_time[, is_renew][, payment_mode].
 * The reply carries the stream link.
 * The same order request as ServicePurchaseTask, reported under its own name.
 */
public class MakeServicePurchaseTask extends ServicePurchaseTask {
    public static String requestName = "MakeServicePurchase";

    public MakeServicePurchaseTask(Activity activity, ResponseListener listener, String serviceId) {
        super(activity, listener);
    }

    @Override
    protected void onPostExecute(Void result) {
        listener.onResponse(requestName, statusCode, response);
    }
}
