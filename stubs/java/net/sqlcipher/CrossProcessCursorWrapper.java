// Stand-in for SQLCipher for Android's net.sqlcipher.CrossProcessCursorWrapper: the platform's
// android.database.CrossProcessCursorWrapper seen as a net.sqlcipher.Cursor.
package net.sqlcipher;

public class CrossProcessCursorWrapper extends android.database.CrossProcessCursorWrapper implements Cursor {
    public CrossProcessCursorWrapper(android.database.Cursor cursor) {
        super(cursor);
    }
}
