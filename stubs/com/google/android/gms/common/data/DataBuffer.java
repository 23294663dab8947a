// Stand-in for Google Play services' DataBuffer (not served): a list of results.
package com.google.android.gms.common.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DataBuffer<T> implements Iterable<T> {
	private final List<T> items;

	public DataBuffer(List<T> items) {
		this.items = new ArrayList<T>(items);
	}

	public int getCount() {
		return items.size();
	}

	public T get(int i) {
		return items.get(i);
	}

	public Iterator<T> iterator() {
		return items.iterator();
	}
}
