package apli.tv.yabadoo.servercalls;

import android.app.Activity;

/**
 * Buys one video: pairs service_id, duration, balance, object_name.
 * The same order request as ServicePurchaseTask, reported under its own name.
 */
public class MakeVodPurchaseTask extends ServicePurchaseTask {
    public static String vodPurchaseAction = "MakeVodPurchase";

    public MakeVodPurchaseTask(Activity activity, ResponseListener listener) {
        super(activity, listener);
    }

    @Override
    protected void onPostExecute(Void result) {
        listener.onResponse(vodPurchaseAction, statusCode, response);
    }
}
