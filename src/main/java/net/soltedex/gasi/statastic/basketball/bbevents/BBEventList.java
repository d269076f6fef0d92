package net.soltedex.gasi.statastic.basketball.bbevents;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The main events of a game in the order they were recorded. Its listeners are told after each
 * add, addAll and remove.
 */
public class BBEventList extends ArrayList<Event> {

    private final List<BBEventListener> listeners = new ArrayList<>();

    public void addBBEventChangeListener(BBEventListener listener) {
        listeners.add(listener);
    }

    @Override
    public boolean add(Event event) {
        boolean added = super.add(event);
        notifyListeners();
        return added;
    }

    @Override
    public boolean addAll(Collection<? extends Event> events) {
        boolean added = super.addAll(events);
        notifyListeners();
        return added;
    }

    @Override
    public Event remove(int index) {
        Event removed = super.remove(index);
        notifyListeners();
        return removed;
    }

    private void notifyListeners() {
        for (BBEventListener listener : listeners) {
            listener.onEventListModified();
        }
    }
}
