package org.melvotro.ui.event;

import io.ganguo.library.core.event.Event;

import org.melvotro.ui.enums.Page;

/**
 * The flag is mutable through setFlag, so an event kept and reused may carry a different Page.
 */
public class SwitchTabEvent implements Event {
    private Page flag;
    public SwitchTabEvent(Page flag){
        this.flag = flag;
    }

    @Override
    public String toString() {
        return "switchTabEvent{" +
                "flag=" + flag +
                '}';
    }

    public Page getFlag() {
        return flag;
    }

    public void setFlag(Page flag) {
        this.flag = flag;
    }
}
