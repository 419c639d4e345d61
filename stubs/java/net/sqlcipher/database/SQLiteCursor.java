// Stand-in for SQLCipher for Android's net.sqlcipher.database.SQLiteCursor: wraps the cursor that
// the platform's android.database.sqlite.SQLiteDatabase returned.
package net.sqlcipher.database;

import android.database.AbstractWindowedCursor;
import android.database.CursorWrapper;

import net.sqlcipher.Cursor;
import net.sqlcipher.CursorWindow;

public class SQLiteCursor extends CursorWrapper implements Cursor {
    public SQLiteCursor(android.database.Cursor cursor) {
        super(cursor);
    }

    /** The window holding the current row, or null when the platform cursor keeps none. */
    public CursorWindow getWindow() {
        android.database.Cursor cursor = getWrappedCursor();
        if (cursor instanceof AbstractWindowedCursor) {
            android.database.CursorWindow w = ((AbstractWindowedCursor) cursor).getWindow();
            if (w != null)
                return new CursorWindow(w);
        }
        return null;
    }
}
