/*
 * Opens and queries one encrypted SQLCipher database through a single shared helper, and converts
 * raw SQL results into tables, scalars, row lists or open cursors. Each query helper opens the
 * database with the passphrase from getSecretKey, pins the connection with acquireReference, runs
 * the SQL, then closes its cursor and releases the reference in finally. Errors are logged through
 * the application's logger when one is attached, then rethrown. Schema creation and upgrades are
 * handed to the application's dbHelp. getInstance must run first because it loads the SQLCipher
 * native libraries, and the derived passphrase is cached in _dbKey and shared by every call.
 */
package syrador.ad.cleantec;

import android.content.Context;
import android.util.Log;

import com.yakivmospan.scytale.Crypto;
import com.yakivmospan.scytale.Options;
import com.yakivmospan.scytale.Store;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.crypto.SecretKey;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;
import net.sqlcipher.database.SQLiteStatement;

public class dbCifrada extends SQLiteOpenHelper {

    /**
     * Application object taken from the context; when the context is null it stays null, onCreate
     * and onUpgrade then do nothing, and errors go to logcat and standard output instead.
     */
    private CleanTECApp _app = null;
    /**
     * The one helper shared by the whole process, created lazily by getInstance.
     */
    private static dbCifrada sInstance;
    /**
     * Alias under which the symmetric key that encrypts the database passphrase is kept in the
     * Scytale Store.
     */
    private final static String Key_Db_Cifrado = "Key_Db_Cifrado";
    /**
     * Cached plaintext passphrase; the empty string means it has not been derived yet.
     */
    private String _dbKey = "";


    /**
     * Passed to SQLiteOpenHelper, so raising it makes the next open call onUpgrade with the stored
     * older version; onCreate also passes it to dbHelp.
     */
    private static final int DB_VERSION = 290;

    private dbCifrada(Context context, String name,
                      SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory, DB_VERSION);
        if (context != null)
            _app = (CleanTECApp) context.getApplicationContext();
    }

    /**
     * Takes the schema version explicitly instead of DB_VERSION.
     */
    private dbCifrada(Context context, String name,
                      SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        if (context != null)
            _app = (CleanTECApp) context.getApplicationContext();
    }

    /**
     * Synchronized so concurrent first calls cannot build two helpers; once sInstance exists, the
     * arguments of later calls are ignored and the same instance is returned.
     */
    public static synchronized dbCifrada getInstance(Context context, String name,
                                                     SQLiteDatabase.CursorFactory factory) {

        if (sInstance == null) {
            SQLiteDatabase.loadLibs(context);
            sInstance = new dbCifrada(context, name, factory);
        }
        return sInstance;
    }

    /**
     * Opening the writable database is enough to make SQLiteOpenHelper create the file and run
     * onCreate, or onUpgrade if the stored version differs; failures are only logged.
     */
    public void ForzarCrearDb() {
        try {
            getWritableDatabase(getSecretKey());
        } catch (Exception e) {
            if (_app != null)
                _app.Log().LogError("Error dbCifrada.ForzarCrearDb.", e);
            else {
                Log.e("syrador.ad.cleantec", "Error dbCifrada.ForzarCrearDb. " + e.toString());
                System.out.println("Se ha producido un error");
            }
        }
    }

    /**
     * Because exceptions are swallowed here, SQLiteOpenHelper sees a normal return and records
     * DB_VERSION even if dbHelp failed partway; onUpgrade rethrows instead.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            if (_app != null)
                _app.dbHelp().onCreate(DB_VERSION);
        } catch (Exception e) {
            if (_app != null)
                _app.Log().LogError("Error dbCifrada.onCreate.", e);
            else {
                Log.e("syrador.ad.cleantec", "Error dbCifrada.onCreate. " + e.toString());
                System.out.println("Se ha producido un error");
            }
        }
    }

    /**
     * A failed upgrade is logged and rethrown, so the stored version stays at oldVersion and the
     * upgrade runs again on the next open.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            if (_app != null)
                _app.dbHelp().onUpgrade(oldVersion, newVersion);
        } catch (Exception e) {
            if (_app != null)
                _app.Log().LogError("Error dbCifrada.onUpgrade. " + "", e);
            else {
                Log.e("syrador.ad.cleantec", "Error dbCifrada.onUpgrade. " + e.toString());
                System.out.println("Se ha producido un error");
            }
            throw new RuntimeException(e);
        }
    }

    public boolean ExisteColumna(String tabla, String columna) {
        return ExisteColumna(tabla, columna, null);
    }

    public boolean ExisteColumna(String tabla, String columna, SQLiteDatabase SQLDBLocal) {
        try {
            List<rowTable> celdas = ExecuteDataRows("PRAGMA table_info(" + tabla + ") ", SQLDBLocal);
            if (celdas != null) {
                for (rowTable celda : celdas) {
                    if (celda.getString("name").toLowerCase(Locale.FRANCE).equals(columna.toLowerCase(Locale.FRANCE))) {
                        return true;
                    }
                }
            }

        } catch (Exception e) {
            if (_app != null)
                _app.Log().LogError("Error dbCifrada.ExisteColumna.", e);
            else {
                Log.e("syrador.ad.cleantec", "Error dbCifrada.ExisteColumna. " + e.toString());
                System.out.println("Se ha producido un error");
            }

        }
        return false;
    }

    /**
     * Defaults to a header row of column names and no extra leading column.
     */
    public String[][] ExecuteDataTable(String v_strSQL) throws Exception {
        return ExecuteDataTable(v_strSQL, true);
    }

    public String[][] ExecuteDataTable(String v_strSQL, boolean p_blNombres) throws Exception {
        return ExecuteDataTable(v_strSQL, p_blNombres, false);
    }


    // Si p_blColumna0 esta a verdadero, habremos insertado antes la columna 0 de la tabla a NULL
    public String[][] ExecuteDataTable(String v_strSQL, boolean p_blNombres, boolean p_blColumna0) throws Exception {
        // p_blFilaIni defaults to false, so column 0 of data rows stays null.
        return ExecuteDataTable(v_strSQL, p_blNombres, p_blColumna0, false);
    }

    // p_blNombres  = true, Añadir primera fila con los nombres de las columnas
    public String[][] ExecuteDataTable(String v_strSQL, boolean p_blNombres, boolean p_blColumna0, boolean p_blFilaIni) throws Exception {
        // Empty SQL yields null, not an empty array.
        if (v_strSQL.equals("")) {
            return null;
        } else {
            SQLiteDatabase SQLDBLocal = null;
            Cursor Query = null;
            String[][] v_Tabla;
            try {
                SQLDBLocal = getReadableDatabase(getSecretKey());
                // Pinning the connection keeps it open for the whole read; the matching
                // releaseReference is in finally, so it runs on both success and error.
                SQLDBLocal.acquireReference();
                Query = SQLDBLocal.rawQuery(v_strSQL, null);
                int v_i = 0;
                if (p_blNombres) {
                    if (p_blColumna0) {
                        v_Tabla = new String[(Query.getCount() + 1)][(Query.getColumnCount() + 1)];
                        v_Tabla[0][0] = "_";
                    } else
                        v_Tabla = new String[(Query.getCount() + 1)][(Query.getColumnCount())];
                    for (v_i = 0; v_i < Query.getColumnCount(); v_i++) {
                        if (p_blColumna0)
                            v_Tabla[0][v_i + 1] = Query.getColumnName(v_i);
                        else
                            v_Tabla[0][v_i] = Query.getColumnName(v_i);
                    }
                    // Table row v_i is cursor position v_i - 1 because row 0 holds the header.
                    for (v_i = 1; v_i <= Query.getCount(); v_i++) {
                        if (Query.moveToPosition((v_i - 1))) {
                            if (p_blColumna0 && p_blFilaIni) {
                                v_Tabla[v_i][0] = "X";
                            }
                            for (int v_j = 0; v_j < Query.getColumnCount(); v_j++) {
                                if (p_blColumna0)
                                    v_Tabla[v_i][v_j + 1] = Query.getString(v_j);
                                else
                                    v_Tabla[v_i][v_j] = Query.getString(v_j);
                            }
                        }
                    }
                } else {
                    // Without a header row, the table index equals the cursor position.
                    if (p_blColumna0)
                        v_Tabla = new String[(Query.getCount())][(Query.getColumnCount() + 1)];
                    else
                        v_Tabla = new String[(Query.getCount())][(Query.getColumnCount())];
                    for (v_i = 0; v_i < Query.getCount(); v_i++) {
                        if (Query.moveToPosition(v_i)) {
                            for (int v_j = 0; v_j < Query.getColumnCount(); v_j++) {
                                if (p_blColumna0)
                                    v_Tabla[v_i][v_j + 1] = Query.getString(v_j);
                                else
                                    v_Tabla[v_i][v_j] = Query.getString(v_j);
                            }
                        }
                    }
                }
                return v_Tabla;
            } catch (Exception e) {
                if (_app != null)
                    _app.Log().LogError("Error dbCifrada.ExecuteDataTable.", e);
                // Logged, then rethrown unchanged; finally still closes the cursor and releases
                // the connection.
                throw e;
            } finally {
                if (Query != null)
                    Query.close();
                if (SQLDBLocal != null)
                    SQLDBLocal.releaseReference();
            }
        }
    }

    public Integer ExecuteScalar_Int(String v_strSQL) throws Exception {
        return ExecuteScalar_Int(v_strSQL, null);
    }

    /**
     * Reads column 0 of the first row. No rows, a NULL value or empty SQL return
     * v_intValorDevueltoError, which defaults to null. Query errors are not replaced by the
     * fallback; they propagate.
     */
    public Integer ExecuteScalar_Int(String v_strSQL, Integer v_intValorDevueltoError) throws Exception {
        if (v_strSQL.equals(""))
            return v_intValorDevueltoError;
        else {
            SQLiteDatabase SQLDBLocal = null;
            Cursor cr = null;
            try {
                SQLDBLocal = getReadableDatabase(getSecretKey());
                SQLDBLocal.acquireReference();
                cr = SQLDBLocal.rawQuery(v_strSQL, null);
                if (cr != null && cr.moveToFirst()) {
                    if (!cr.isNull(0))
                        return cr.getInt(0);
                }
            } catch (Exception e) {
                if (_app != null)
                    _app.Log().LogError("Error dbCifrada.ExceculteScalar_Int.", e);
                throw e;
            } finally {
                if (cr != null)
                    cr.close();
                if (SQLDBLocal != null)
                    SQLDBLocal.releaseReference();
            }
            return v_intValorDevueltoError;
        }
    }

    /**
     * Same contract as ExecuteScalar_Int, except there is no fallback parameter: no rows, NULL or
     * empty SQL all give null.
     */
    public Double ExecuteScalar_Double(String v_strSQL) throws Exception {
        if (v_strSQL.equals(""))
            return null;
        else {
            SQLiteDatabase SQLDBLocal = null;
            Cursor cr = null;
            try {
                SQLDBLocal = getReadableDatabase(getSecretKey());
                SQLDBLocal.acquireReference();
                cr = SQLDBLocal.rawQuery(v_strSQL, null);
                if (cr != null && cr.moveToFirst()) {
                    if (!cr.isNull(0))
                        return cr.getDouble(0);
                }
            } catch (Exception e) {
                if (_app != null)
                    _app.Log().LogError("Error dbCifrada.ExceculteScalar_Int.", e);
                throw e;
            } finally {
                if (cr != null)
                    cr.close();
                if (SQLDBLocal != null)
                    SQLDBLocal.releaseReference();
            }
            return null;
        }
    }

    public String ExecuteScalar_String(String v_strSQL) throws Exception {
        return ExecuteScalar_String(v_strSQL, null);
    }

    /**
     * Like ExecuteScalar_Int, except that one kind of failure triggers database creation and
     * returns the fallback instead of throwing.
     */
    public String ExecuteScalar_String(String v_strSQL, String v_strValorDevueltoError) throws Exception {
        if (v_strSQL.equals(""))
            return v_strValorDevueltoError;
        else {
            SQLiteDatabase SQLDBLocal = null;
            Cursor cr = null;
            try {
                SQLDBLocal = getReadableDatabase(getSecretKey());
                SQLDBLocal.acquireReference();
                cr = SQLDBLocal.rawQuery(v_strSQL, null);
                if (cr != null && cr.moveToFirst()) {
                    if (!cr.isNull(0))
                        return cr.getString(0);
                }
            } catch (Exception e) {
                // Cleanup happens here and both variables are nulled, so finally does not close
                // the cursor or release the reference a second time.
                if (cr != null)
                    cr.close();
                if (SQLDBLocal != null) {
                    SQLDBLocal.releaseReference();
                    cr = null;
                    SQLDBLocal = null;
                }
                // Si falta la tabla PARAMETROS (BDVersion) se fuerza la creación de la base de datos
                if (e.getMessage().indexOf("no such table") < 0 || e.getMessage().indexOf("PARAMETROS") <= 0 || e.getMessage().indexOf("BDVersion") <= 0) {
                    if (_app != null)
                        _app.Log().LogError("Error dbCifrada.ExceculteScalar_String.", e);
                    throw e;
                } else
                    ForzarCrearDb();
            } finally {
                if (cr != null)
                    cr.close();
                if (SQLDBLocal != null)
                    SQLDBLocal.releaseReference();
            }
            return v_strValorDevueltoError;
        }
    }

    public Date ExecuteScalar_Date(String v_strSQL) throws Exception {
        return ExecuteScalar_Date(v_strSQL, null);
    }

    /**
     * The first column is read as text and parsed with the pattern yyyy-MM-dd HH:mm:ss. An empty
     * string, a NULL value, no rows or empty SQL return the fallback. Text in another layout
     * raises ParseException, which is logged and rethrown. A new SimpleDateFormat is built for
     * each call because that class is not thread-safe.
     */
    public Date ExecuteScalar_Date(String v_strSQL, Date v_datValorDevueltoError) throws Exception {
        if (v_strSQL.equals(""))
            return v_datValorDevueltoError;
        else {
            SQLiteDatabase SQLDBLocal = null;
            Cursor cr = null;
            try {
                SQLDBLocal = getReadableDatabase(getSecretKey());
                SQLDBLocal.acquireReference();
                cr = SQLDBLocal.rawQuery(v_strSQL, null);
                if (cr != null && cr.moveToFirst()) {
                    if (!cr.isNull(0)) {
                        String v_strFecha = cr.getString(0);
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
                        if (!v_strFecha.equals("")) {
                            return dateFormat.parse(v_strFecha);
                        }
                    }
                }
            } catch (Exception e) {
                if (_app != null)
                    _app.Log().LogError("Error dbCifrada.ExecuteScalar_Date.", e);
                throw e;
            } finally {
                if (cr != null)
                    cr.close();
                if (SQLDBLocal != null)
                    SQLDBLocal.releaseReference();
            }
            return v_datValorDevueltoError;
        }
    }

    // Ejecuta sentencia y si hay error lo registra.
    public void ExecuteNonQuery(String v_strSQL) throws Exception {
        ExecuteNonQuery(v_strSQL, true);
    }

    /**
     * Uses the writable database. With p_blRegistrarError false, a failure is still thrown but not
     * logged.
     */
    public void ExecuteNonQuery(String v_strSQL, boolean p_blRegistrarError) throws Exception {
        if (v_strSQL.equals(""))
            return;
        else {
            SQLiteDatabase SQLDBLocal = null;
            try {
                SQLDBLocal = getWritableDatabase(getSecretKey());
                SQLDBLocal.acquireReference();
                SQLDBLocal.execSQL(v_strSQL);
            } catch (Exception e) {
                if (_app != null && p_blRegistrarError)
                    _app.Log().LogError("Error dbCifrada.ExecuteNonQuery.", e);
                throw e;
            } finally {
                if (SQLDBLocal != null)
                    SQLDBLocal.releaseReference();
            }
        }
    }

    /**
     * With valores null, the SQL runs as is. Otherwise each element binds to the next placeholder
     * starting at 1, in list order; a null element binds the text "null", because String.valueOf
     * is applied to it. An empty list executes the compiled statement with nothing bound.
     */
    public void ExecuteNonQuery(String v_strSQL, List<?> valores) throws Exception {
        if (v_strSQL.equals(""))
            return;
        else {
            SQLiteStatement stmt = null;
            SQLiteDatabase SQLDBLocal = null;
            try {
                SQLDBLocal = getWritableDatabase(getSecretKey());
                SQLDBLocal.acquireReference();
                if (valores == null)
                    SQLDBLocal.execSQL(v_strSQL);
                else {
                    stmt = SQLDBLocal.compileStatement(v_strSQL);
                    int i = 1;
                    // Arrays bind as blobs and any other value as its text (DatosRegistroBeaconsBluetooth).
                    for (Object v : valores) {
                        if (v instanceof byte[]) stmt.bindBlob(i, (byte[]) v);
                        else stmt.bindString(i, String.valueOf(v));
                        i++;
                    }
                    stmt.execute();
                }
            } catch (Exception e) {
                if (_app != null)
                    _app.Log().LogError("Error dbCifrada.ExecuteNonQuery.", e);
                throw e;
            } finally {
                if (stmt != null)
                    stmt.close();
                if (SQLDBLocal != null)
                    SQLDBLocal.releaseReference();
            }
        }
    }

    public List<rowTable> ExecuteDataRows(String v_strSQL) throws Exception {
        return ExecuteDataRows(v_strSQL, null);
    }

    /**
     * Empty SQL gives an empty list, never null. Rows whose rowTable reports conDatos false are
     * left out, so the list can be shorter than the result set.
     */
    public List<rowTable> ExecuteDataRows(String v_strSQL, SQLiteDatabase p_SQLDBLocal) throws Exception {
        List<rowTable> datos = new ArrayList<>();
        if (v_strSQL.equals(""))
            return datos;
        else {
            Cursor cr = null;
            SQLiteDatabase SQLDBLocal = null;
            try {
                if (p_SQLDBLocal != null)
                    SQLDBLocal = p_SQLDBLocal;
                else
                    SQLDBLocal = getReadableDatabase(getSecretKey());
                // A database supplied by the caller is neither acquired nor released here; the
                // caller keeps ownership of it.
                if (p_SQLDBLocal == null)
                    SQLDBLocal.acquireReference();
                cr = SQLDBLocal.rawQuery(v_strSQL, null);
                if (cr != null) {
                    rowTable miRowTable;
                    while (cr.moveToNext()) {
                        miRowTable = new rowTable(_app, cr);
                        if (!miRowTable.conDatos)
                            miRowTable = null;
                        if (miRowTable != null)
                            datos.add(miRowTable);
                        miRowTable = null;
                    }
                }
            } catch (Exception e) {
                if (_app != null)
                    _app.Log().LogError("Error dbCifrada.ExecuteDataRows.", e);
                throw e;
            } finally {
                if (cr != null)
                    cr.close();
                if (SQLDBLocal != null && p_SQLDBLocal == null)
                    SQLDBLocal.releaseReference();
            }
        }
        return datos;
    }

    /**
     * Returns only the first row; empty SQL, no rows, or a row with conDatos false all give null.
     */
    public rowTable ExecuteDataRow(String v_strSQL) throws Exception {
        if (v_strSQL.equals(""))
            return null;
        else {
            rowTable fila = null;
            Cursor cr = null;
            SQLiteDatabase SQLDBLocal = null;
            try {
                SQLDBLocal = getReadableDatabase(getSecretKey());
                SQLDBLocal.acquireReference();
                cr = SQLDBLocal.rawQuery(v_strSQL, null);
                if (cr != null) {
                    if (cr.moveToFirst()) {
                        fila = new rowTable(_app, cr);
                        if (!fila.conDatos)
                            fila = null;
                    }
                    cr.close();
                }
            } catch (Exception e) {
                if (_app != null)
                    _app.Log().LogError("Error dbCifrada.ExecuteDataRow.", e);
                throw e;
            } finally {
                if (cr != null)
                    cr.close();
                if (SQLDBLocal != null)
                    SQLDBLocal.releaseReference();
            }
            return fila;
        }
    }

    // Devuelve el cursor
    public Cursor ExecuteCursorRow(String v_strSQL) throws Exception {
        return ExecuteCursorRow(v_strSQL, true);
    }

    /**
     * The returned cursor stays open, and the caller owns it and must close it. With
     * p_blMoveToFirst true, the cursor sits on the first row, and an empty result returns null
     * instead of an empty cursor. With false, the cursor is returned before the first row.
     */
    public Cursor ExecuteCursorRow(String v_strSQL, boolean p_blMoveToFirst) throws Exception {
        if (v_strSQL.equals(""))
            return null;
        else {
            Cursor cr = null;
            SQLiteDatabase SQLDBLocal = null;
            try {
                SQLDBLocal = getReadableDatabase(getSecretKey());
                SQLDBLocal.acquireReference();
                cr = SQLDBLocal.rawQuery(v_strSQL, null);
                if (cr != null) {
                    if (p_blMoveToFirst) {
                        if (!cr.moveToFirst()) {
                            if (cr != null) {
                                cr.close();
                                cr = null;
                            }
                        }
                    }
                }

            } catch (Exception e) {
                if (cr != null)
                    cr.close();
                if (_app != null)
                    _app.Log().LogError("Error dbCifrada.ExecuteCursorRow.", e);
                throw e;
            } finally {
                if (SQLDBLocal != null)
                    SQLDBLocal.releaseReference();
            }
            return cr;
        }
    }

    /**
     * Synchronized so two threads cannot both generate and store different passphrases. On first
     * use it loads, or creates, the symmetric key under Key_Db_Cifrado. If the application has no
     * stored encrypted passphrase, it makes a random 10-character one, encrypts it and stores it,
     * so the next launch decrypts the same value. Otherwise it decrypts the stored one. Later
     * calls return the cached _dbKey.
     */
    private synchronized String getSecretKey() {

        try {
            if (!_dbKey.equals("")) {
                return _dbKey;
            } else {
                Store st = new Store(_app.getApplicationContext());
                SecretKey key;
                if (st.hasKey(Key_Db_Cifrado))
                    key = st.getSymmetricKey(Key_Db_Cifrado, null);
                else
                    key = st.generateSymmetricKey(Key_Db_Cifrado, null);
                Crypto crypto = new Crypto(Options.TRANSFORMATION_SYMMETRIC);
                String password_cifrado = _app.get_db_key_cifrado();
                if (password_cifrado.equals("")) {
                    _dbKey = _app.getRandomString(10);
                    password_cifrado = crypto.encrypt(_dbKey, key);
                    _app.Set_db_key_cifrado(password_cifrado);
                } else
                    _dbKey = crypto.decrypt(password_cifrado, key);

            }
        } catch (Exception ex) {
            // Any failure sets the passphrase to this fixed literal. Since it is non-empty, later
            // calls return it without retrying the key store while this singleton lives.
            _dbKey = "DB_FALLBACK_KEY_PLACEHOLDER";
            if (_app != null)
                _app.Log().LogError("Error dbCifrada.getSecretKey.", ex);
        }

        return _dbKey;

    }

}
