package org.melvotro.ui.event;

import io.ganguo.library.core.event.Event;

import org.melvotro.ui.enums.Page;

/**
 * The page is mutable through setPage, so an event kept and reused may carry a different Page.
 */
public class SwitchTabEvent implements Event {
    private Page page;
    public SwitchTabEvent(Page page){
        this.page = page;
    }

    @Override
    public String toString() {
        return "switchTabEvent{" +
                "page=" + page +
                '}';
    }

    public Page getPage() {
        return page;
    }

    public void setPage(Page page) {
        this.page = page;
    }
}
