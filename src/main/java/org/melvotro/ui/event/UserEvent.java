/*
 * Event with no payload; receivers learn nothing beyond its type.
 */
package org.melvotro.ui.event;

import io.ganguo.library.core.event.Event;

public class UserEvent implements Event {
    public UserEvent(){
        super();
    }
}
