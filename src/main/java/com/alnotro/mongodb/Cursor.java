/*
 * Adapts a driver MongoCursor to Iterator by forwarding hasNext and next; nextDocument casts the
 * next element, so it throws ClassCastException unless that element is a DBDocument.
 */
package com.alnotro.mongodb;

import java.util.Iterator;

import com.mongodb.client.MongoCursor;

public class Cursor<T> implements Iterator<T> {

	private final MongoCursor<T> cursor;

	Cursor(MongoCursor<T> cursor) {
		this.cursor = cursor;
	}

	@Override
	public boolean hasNext() {
		return cursor.hasNext();
	}

	@Override
	public T next() {
		return cursor.next();
	}

	public DBDocument nextDocument() {
		return (DBDocument) cursor.next();
	}
}
