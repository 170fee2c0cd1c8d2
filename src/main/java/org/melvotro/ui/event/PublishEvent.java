/*
 * Data-free event; posting it signals only that the event happened.
 */
package org.melvotro.ui.event;

import io.ganguo.library.core.event.Event;

public class PublishEvent implements Event {
    public PublishEvent(){
        super();
    }
}
