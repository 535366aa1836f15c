package com.zalsavo.faar.service;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps its observers (strongly, in the order added, each once) and passes every event to all of
 * them. A failing observer is logged and does not stop the others.
 */
public class EventDispatcher<T> implements EventSource<T> {
    private static final Logger LOG = LoggerFactory.getLogger(EventDispatcher.class);

    private final List<Observer<T>> observers = new CopyOnWriteArrayList<Observer<T>>();

    @Override
    public void addEventListener(Observer<T> listener) {
        if (listener != null && !observers.contains(listener)) {
            observers.add(listener);
        }
    }

    @Override
    public void removeEventListener(Observer<T> listener) {
        observers.remove(listener);
    }

    protected void notifyObservers(T event) {
        for (Observer<T> observer : observers) {
            try {
                observer.notify(event);
            } catch (RuntimeException e) {
                LOG.error("Observer failed", e);
            }
        }
    }
}
