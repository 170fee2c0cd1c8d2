package org.melvotro.ui.event;

import io.ganguo.library.core.event.Event;

/**
 * Posted by AppContext: true after a login, false after a logout.
 */
public class LoginEvent implements Event {
    private boolean login;

    public LoginEvent(boolean login) {
        this.login = login;
    }
}
