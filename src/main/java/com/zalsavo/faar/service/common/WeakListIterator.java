package com.zalsavo.faar.service.common;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Iterates over the items of weak references that are still alive, skipping collected ones.
 */
public final class WeakListIterator<T> implements Iterator<T> {
    private final Iterator<WeakReference<T>> references;
    private T next;

    public WeakListIterator(List<WeakReference<T>> references) {
        // a copy, so the list may change while the iteration goes on
        this.references = new java.util.ArrayList<WeakReference<T>>(references).iterator();
        advance();
    }

    private void advance() {
        next = null;
        while (next == null && references.hasNext()) {
            next = references.next().get();
        }
    }

    @Override
    public boolean hasNext() {
        return next != null;
    }

    @Override
    public T next() {
        if (next == null) {
            throw new NoSuchElementException();
        }
        T item = next;
        advance();
        return item;
    }
}
