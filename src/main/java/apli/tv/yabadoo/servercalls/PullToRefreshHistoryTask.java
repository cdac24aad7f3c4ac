package apli.tv.yabadoo.servercalls;

import android.app.Activity;

/**
 * The same request as LogHistoryTask, reported under its own name so the screen can handle a
 * pull-to-refresh reply apart from a page load.
 */
public class PullToRefreshHistoryTask extends LogHistoryTask {
    public static String requestName = "PullToRefreshHistory";

    public PullToRefreshHistoryTask(Activity activity, ResponseListener listener) {
        super(activity, listener);
    }

    @Override
    protected void onPostExecute(Void result) {
        listener.onResponse(requestName, statusCode, response);
    }
}
