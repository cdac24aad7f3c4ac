// Stand-in for yasea net.ossrs.yasea.SrsEncodeHandler: the encoder listener type (the stand-in publisher encodes nothing, so no encoder event is reported).
package net.ossrs.yasea;

public class SrsEncodeHandler {

    public interface SrsEncodeListener {

        void onNetworkWeak();

        void onNetworkResume();

        void onEncodeIllegalArgumentException(IllegalArgumentException e);
    }

    public SrsEncodeHandler(SrsEncodeListener listener) {
    }
}
