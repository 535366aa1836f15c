package com.zalsavo.faar.service.common;

/**
 * Base class for managing observers (observer pattern-like).
 * 
 * @param <T>
 *            any observer interface type.
 */
public class ObservableRegistry<T> extends WeakRefList<T> {
    /**
     * Null is ignored. The entry is held weakly, so the caller must keep a strong reference.
     */
    public final synchronized void addEntry(T listener) {
        addItem(listener);
    }

}
