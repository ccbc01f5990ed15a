/*
 * Deprecated holder of a mutable list of OldEvent. getEvents returns the live list, so callers add
 * and remove entries directly, and toString prints them inside "EventArray{events=...}".
 */
package de.raltenia.payment.communication.tracking;

import java.util.ArrayList;
import java.util.List;

/**
 * Collection of events.
 */
@Deprecated
public class EventArray {
    private List<OldEvent> events;

    public EventArray() {
        events = new ArrayList<>();
    }

    public List<OldEvent> getEvents() {
        return events;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer();
        sb.append("EventArray");
        sb.append("{events=").append(events);
        sb.append('}');
        return sb.toString();
    }
}
