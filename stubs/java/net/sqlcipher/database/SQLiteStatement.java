// Stand-in for SQLCipher for Android's net.sqlcipher.database.SQLiteStatement: hands on to the
// platform's android.database.sqlite.SQLiteStatement.
package net.sqlcipher.database;

public class SQLiteStatement {
    private final android.database.sqlite.SQLiteStatement statement;

    SQLiteStatement(android.database.sqlite.SQLiteStatement statement) {
        this.statement = statement;
    }

    public void bindBlob(int index, byte[] value) {
        if (value == null)
            statement.bindNull(index);
        else
            statement.bindBlob(index, value);
    }

    public void bindString(int index, String value) {
        if (value == null)
            statement.bindNull(index);
        else
            statement.bindString(index, value);
    }

    public void execute() {
        statement.execute();
    }

    public void close() {
        statement.close();
    }
}
