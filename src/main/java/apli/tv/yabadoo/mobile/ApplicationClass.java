/*
 * onCreate builds the user agent from AppConfig.AppName once, and both factory methods hand it to
 * ExoPlayer's default factories, so they are meant to be called after the application has been
 * created. The plain factory serves local and network URIs alike; the HTTP one builds HTTP sources
 * only.
 */
package apli.tv.yabadoo.mobile;

import android.app.Application;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;

import apli.tv.yabadoo.classes.AppConfig;

/**
 * The application: builds the data source factories of the players. A null meter leaves the
 * transfers out of the bandwidth estimate.
 */
public class ApplicationClass extends Application {

    protected String userAgent;

    @Override
    public void onCreate() {
        super.onCreate();
        userAgent = Util.getUserAgent(this, AppConfig.AppName);
    }

    public DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultDataSourceFactory(this, userAgent, bandwidthMeter);
    }

    public HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter);
    }
}
