/*
 * Maps one type to and from database rows: build reads the current Cursor row into an object, and
 * deconstruct turns an object into ContentValues.
 */
package tv.drarazo.LiveStores.Upload;

import android.content.ContentValues;
import android.database.Cursor;

public abstract class DatabaseBuilder<T> {
	public abstract T build(Cursor cursor);
	public abstract ContentValues deconstruct(T obj);
}
