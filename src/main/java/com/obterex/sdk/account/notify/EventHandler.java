/*
 * Events inside the account SDK (e.g. "EVENT_BIND_ACTION_SUCCESS"): send hands an event with a
 * tag to every registered listener on the main thread.
 */
package com.obterex.sdk.account.notify;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArrayList;

public class EventHandler {
    private static final CopyOnWriteArrayList<EventListener> LISTENERS = new CopyOnWriteArrayList<>();

    /** A listener registered twice is still called once per event. */
    public static void register(EventListener listener) {
        LISTENERS.addIfAbsent(listener);
    }

    public static void unregister(EventListener listener) {
        LISTENERS.remove(listener);
    }

    public static void send(String tag) {
        Event event = new Event(tag);
        new Handler(Looper.getMainLooper()).post(() -> {
            for (EventListener listener : LISTENERS) {
                listener.onEvent(event);
            }
        });
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    public static class Event {
        private final String tag;

        Event(String tag) {
            this.tag = tag;
        }

        public String tag() {
            return tag;
        }
    }
}
