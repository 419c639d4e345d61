// Stand-in for SQLCipher for Android's net.sqlcipher.CursorWindow: hands on to the platform's
// android.database.CursorWindow of the cursor it came from.
package net.sqlcipher;

public class CursorWindow {
    private final android.database.CursorWindow window;

    public CursorWindow(android.database.CursorWindow window) {
        this.window = window;
    }

    public int getType(int row, int column) {
        return window.getType(row, column);
    }
}
