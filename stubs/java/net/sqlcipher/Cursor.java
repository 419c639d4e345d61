// Stand-in for SQLCipher for Android's net.sqlcipher.Cursor (its native library cannot load here).
// The cursors of this stand-in are the platform's android.database cursors seen through this type.
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
