package org.quaririo.gb;

import com.squareup.otto.Bus;

/**
 * The one event bus that the drawer posts to and HomeActivity listens on.
 */
public class BusProvider {
    private static final Bus BUS = new Bus();

    public static Bus getInstance() {
        return BUS;
    }
}
