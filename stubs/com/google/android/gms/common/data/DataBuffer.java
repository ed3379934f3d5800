/*
 * Plain stand-in for a Google Play services data buffer: the entries the in-memory Games server
 * answered with, released (emptied) by close.
 */
package com.google.android.gms.common.data;

import java.util.ArrayList;

public class DataBuffer<T> {
	private ArrayList<T> mEntries;

	public DataBuffer(ArrayList<T> entries) {
		mEntries = entries;
	}

	public int getCount() {
		return mEntries.size();
	}

	public T get(int index) {
		return mEntries.get(index);
	}

	public void close() {
		mEntries = new ArrayList<T>();
	}
}
