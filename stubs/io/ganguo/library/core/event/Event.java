// Stand-in for the maker's io.ganguo library: marker interface of the app's events.
package io.ganguo.library.core.event;

public interface Event {
}
