/*
 * Keeps items through weak references, so holding them here does not by itself keep them alive,
 * and hands out iteration through a WeakListIterator over the same backing list.
 */
package com.zalsavo.faar.service.common;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WeakRefList<T> implements Iterable<T> {
	private List<WeakReference<T>> items;

	public WeakRefList() {
		items = new ArrayList<WeakReference<T>>();
	}

	protected final synchronized void addItem(T item) {
		// Null items are ignored, and duplicates are stored again as separate entries.
		if (item != null) {
			items.add(new WeakReference<T>(item));
			items.size();
		}
	}

	@Override
	public synchronized Iterator<T> iterator() {
		return new WeakListIterator<T>(items);
	}
}
