/*
 * Callback taking a video item, a service item, a description and a method name.
 */
package apli.tv.yabadoo.servercalls;

import models.ServiceItem;
import models.VideoItem;

public interface DetailsListener {
    void onDetails(VideoItem videoItem,ServiceItem serviceItem, String desc, String methodName);
}
