/*
 * Keeps an ordered list of listeners per event id and posts every event to the main looper, where
 * it goes to a snapshot of that id's listeners. register, unregister and the snapshot share this
 * object's lock, so listeners may be added or removed from any thread.
 */
package com.valsario.coin.Event;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Listeners by event id; postEvent delivers to the listeners of that id on the main thread.
 */
public class EventManager {
    private final SparseArray<List<EventListener>> listeners = new SparseArray<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public synchronized void register(int eventId, EventListener listener) {
        List<EventListener> list = listeners.get(eventId);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(eventId, list);
        }
        // Registering the same listener twice for one id still delivers each event to it once.
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public synchronized void unregister(int eventId, EventListener listener) {
        List<EventListener> list = listeners.get(eventId);
        if (list != null) {
            list.remove(listener);
        }
    }

    /**
     * Returns at once, and delivery happens later on the main thread. The listeners that receive
     * the event are those present when the runnable runs, not when postEvent was called.
     */
    public void postEvent(final int eventId, final EventParams params) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<EventListener> targets;
                synchronized (EventManager.this) {
                    List<EventListener> list = listeners.get(eventId);
                    if (list == null) {
                        return;
                    }
                    // The copy lets a listener unregister itself, or another listener, inside
                    // onEvent without disturbing this loop.
                    targets = new ArrayList<>(list);
                }
                for (EventListener listener : targets) {
                    listener.onEvent(eventId, params);
                }
            }
        });
    }
}
