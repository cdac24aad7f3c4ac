package apli.tv.yabadoo.classes;

import com.squareup.otto.Bus;

/**
 * The one event bus of the app, on which MainActivity posts activity results to its fragments.
 */
public class BusProvider {

    static final Bus BUS = new Bus();

    public static Bus getInstance() {
        return BUS;
    }

    public static Bus getBus() {
        return BUS;
    }
}
