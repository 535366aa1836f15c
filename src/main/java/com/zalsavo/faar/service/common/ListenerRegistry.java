package com.zalsavo.faar.service.common;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Base class for managing listeners. The listeners are stored
 * weakly (in weak references).
 * 
 * @param <T> any listener interface type.
 */
public class ListenerRegistry<T> implements Listenable<T>, Iterable<T> {
    /**
     * Entries go null once their listener is garbage collected. Dead entries are pruned only by
     * cleanupDeadReferences() and removeListener().
     */
    protected List<WeakReference<T>> listeners = new ArrayList<WeakReference<T>>();
    
    /**
     * Removes the entry last returned by next(), and only when its referent was collected. It must
     * be called before the iterator moves on.
     */
    private void removeDeadReference(ListIterator<WeakReference<T>> entryIterator, T ref) {
        if (ref == null) {
            entryIterator.remove();
        }
    }

    @Override
    public synchronized void addListener(T listener) {
        if (listener != null) {
            this.listeners.add(new WeakReference<T>(listener));
            // start() fires only on the empty-to-one transition. Uncollected dead entries still
            // count toward size, so they can stop start() from firing again.
            if (listeners.size() == 1) {
                this.start();
            }
        }
    }

    /**
     * Remove any entries in the registered listeners that have been garbage
     * collected.
     */
    protected synchronized void cleanupDeadReferences() {
        for (ListIterator<WeakReference<T>> entryIterator = this.listeners.listIterator(); entryIterator
                .hasNext();) {
            removeDeadReference(entryIterator, entryIterator.next().get());
        }
        // stop() fires when pruning leaves nothing, mirroring start() in addListener().
        if (this.listeners.size() == 0) {
            this.stop();
        }
    }

    public synchronized int getListenerCount() {
        return listeners.size();
    }

    /**
     * Return an iterator over strong references to the registered listeners.
     */
    @Override
    public synchronized Iterator<T> iterator() {
        // The lock covers only creating the iterator, not the iteration that follows.
        return new WeakListIterator<T>(this.listeners);
    }

    public synchronized void removeAllListeners() {
        // stop() is skipped on an already empty registry, so it is not called twice.
        if (this.listeners.size() > 0) {
            this.listeners.clear();
            stop();
        }
    }

    public synchronized void removeListener(T listener) {
        if (this.listeners.size() > 0) {
            for (ListIterator<WeakReference<T>> entryIterator = this.listeners.listIterator(); entryIterator
                    .hasNext();) {
                T ref = entryIterator.next().get();
                // Matches by identity, not equals(), and removes only the first match. Dead
                // entries after the match are left for a later pass.
                if (ref == listener) {
                    entryIterator.remove();
                    break;
                }
                removeDeadReference(entryIterator, ref);
            }
            if (this.listeners.size() == 0) {
                stop();
            }
        }
    }

    /**
     * called when first listener is added for the listener type
     */
    protected void start() {
    }

    /**
     * called when the listeners are gone for the listener type
     */
    protected void stop() {
    }
}
