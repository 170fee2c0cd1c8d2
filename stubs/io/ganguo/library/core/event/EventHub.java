// Stand-in for the maker's io.ganguo library: the app's event bus, handing on to one Otto Bus.
// Delivery is synchronous on the posting thread. Written from its callers.
package io.ganguo.library.core.event;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public class EventHub {
    private static final Bus BUS = new Bus(ThreadEnforcer.ANY);

    private EventHub() {
    }

    public static void post(Object event) {
        BUS.post(event);
    }

    public static void register(Object subscriber) {
        BUS.register(subscriber);
    }

    public static void unregister(Object subscriber) {
        BUS.unregister(subscriber);
    }
}
