package apli.tv.yabadoo.servercalls;

import apli.tv.yabadoo.models.ServiceItem;
import apli.tv.yabadoo.models.VideoItem;

public interface DetailsListener {
    void onDetails(VideoItem videoItem,ServiceItem serviceItem, String desc, String methodName);
}
