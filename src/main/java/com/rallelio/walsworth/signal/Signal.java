package com.rallelio.walsworth.signal;

import java.util.ArrayList;
import java.util.List;

/**
 * A typed event. Handlers run synchronously on the dispatching thread, over a copy of the handler
 * list, so a handler may add or remove handlers while it runs.
 */
public class Signal<T> {

    public interface Handler<T> {
        void onDispatch(T data);
    }

    private final List<Handler<T>> _handlers = new ArrayList<Handler<T>>();
    private final List<Handler<T>> _onceHandlers = new ArrayList<Handler<T>>();

    public synchronized void add(Handler<T> handler) {
        if (!_handlers.contains(handler)) {
            _handlers.add(handler);
        }
    }

    /** Adds a handler that is removed after its first dispatch. */
    public synchronized void addOnce(Handler<T> handler) {
        add(handler);
        _onceHandlers.add(handler);
    }

    public synchronized void remove(Handler<T> handler) {
        _handlers.remove(handler);
        _onceHandlers.remove(handler);
    }

    public void dispatch(T data) {
        List<Handler<T>> handlers;
        synchronized (this) {
            handlers = new ArrayList<Handler<T>>(_handlers);
            _handlers.removeAll(_onceHandlers);
            _onceHandlers.clear();
        }
        for (Handler<T> handler : handlers) {
            handler.onDispatch(data);
        }
    }
}
