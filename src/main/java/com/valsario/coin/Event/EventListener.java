/*
 * Callback through which EventManager hands each posted event id and its payload.
 */
package com.valsario.coin.Event;

/**
 * Receives the events it registered for, on the main thread.
 */
public interface EventListener {
    void onEvent(int eventId, EventParams params);
}
