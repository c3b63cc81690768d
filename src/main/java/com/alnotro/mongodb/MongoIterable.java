package com.alnotro.mongodb;

import com.mongodb.client.AggregateIterable;

/**
 * Result of a find, an aggregate or a listing, read through a Cursor.
 */
public class MongoIterable<T> {

	private final com.mongodb.client.MongoIterable<T> iterable;

	MongoIterable(com.mongodb.client.MongoIterable<T> iterable) {
		this.iterable = iterable;
	}

	public Cursor<T> iterator() {
		return new Cursor<T>(iterable.iterator());
	}

	public T first() {
		return iterable.first();
	}

	/**
	 * For the result of an aggregate.
	 */
	public MongoIterable<T> allowDiskUse(boolean allowDiskUse) {
		((AggregateIterable<T>) iterable).allowDiskUse(allowDiskUse);
		return this;
	}
}
