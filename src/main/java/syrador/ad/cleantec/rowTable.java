/*
 * Copies one row from a database cursor into parallel arrays of column names and string values,
 * then serves typed reads from those arrays. Two constructors read the current row of a cursor the
 * caller already has; the SQL constructor runs a query through the app's database helper, picking
 * the encrypted or plain path, reads the first row and closes its cursor. SQL NULL is stored as
 * null and blobs as Base64 text. Getters find columns by index or by a trimmed, lower-cased name
 * and convert text to int or double, with defaults for missing or non-numeric values.
 */
package syrador.ad.cleantec;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.util.Base64;

import java.util.Locale;

import net.sqlcipher.CrossProcessCursorWrapper;
import net.sqlcipher.CursorWindow;

public class rowTable {

    /**
     * Set only after every column of the row has been copied; it stays false on no rows, empty SQL
     * or any caught exception.
     */
    public boolean conDatos = false;
    private CleanTECApp _app;
    private String[] _arrColumnas = null;
    private String[] _arrDatos = null;
    /**
     * These values match the Cursor FIELD_TYPE codes returned by CursorWindow.getType.
     */
    protected final static int FIELD_TYPE_NULL = 0;
    protected final static int FIELD_TYPE_INTEGER = 1;
    protected final static int FIELD_TYPE_FLOAT = 2;
    protected final static int FIELD_TYPE_STRING = 3;
    protected final static int FIELD_TYPE_BLOB = 4;

    /**
     * Reads the row the cursor is positioned on and neither moves nor closes the cursor. On an
     * exception the arrays may be partly filled while conDatos is false.
     */
    public rowTable(CleanTECApp app, net.sqlcipher.Cursor dataSet) {
        this._app = app;
        try {
            if (dataSet == null)
                return;
            if (dataSet.getColumnCount() <= 0)
                return;
            _arrColumnas = new String[dataSet.getColumnCount()];
            _arrDatos = new String[dataSet.getColumnCount()];
            int t;
            for (int i = 0; i < dataSet.getColumnCount(); i++) {
                _arrColumnas[i] = dataSet.getColumnName(i);
                if (dataSet.isNull(i)) _arrDatos[i] = null;
                else {
                    // Any cursor that is neither a wrapper nor an sqlcipher SQLiteCursor fails the
                    // cast in getType and ends in the catch.
                    if (dataSet instanceof CrossProcessCursorWrapper){
                        t = getType_Wrapper((CrossProcessCursorWrapper) dataSet, i);
                    }else{
                        t = getType(dataSet, i);
                    }
                    // Blobs become Base64 strings so the row can be held in a String array;
                    // getString returns the encoded text.
                    if (t == FIELD_TYPE_BLOB) _arrDatos[i] = Base64.encodeToString(dataSet.getBlob(i), Base64.DEFAULT);
                    else _arrDatos[i] = dataSet.getString(i);
                }
            }
            conDatos = true;
        } catch (Exception e) {
            conDatos=false;
            if (this._app != null) this._app.Log().LogError("Error rowTable (2).", e);
            else System.out.println("Se ha producido un error");
        }
    }

    /**
     * Same copy for a plain Android cursor. getType casts it to SQLiteCursor, so other cursor
     * classes end in the catch.
     */
    public rowTable(CleanTECApp app, android.database.Cursor dataSet) {
        this._app = app;
        try {
            if (dataSet == null)
                return;
            if (dataSet.getColumnCount() <= 0)
                return;
            _arrColumnas = new String[dataSet.getColumnCount()];
            _arrDatos = new String[dataSet.getColumnCount()];
            int t;
            for (int i = 0; i < dataSet.getColumnCount(); i++) {
                _arrColumnas[i] = dataSet.getColumnName(i);
                if (dataSet.isNull(i)) _arrDatos[i] = null;
                else {
                    t = getType(dataSet, i);
                    if (t == FIELD_TYPE_BLOB) _arrDatos[i] = Base64.encodeToString(dataSet.getBlob(i), Base64.DEFAULT);
                    else _arrDatos[i] = dataSet.getString(i);
                }
            }
            conDatos = true;
        } catch (Exception e) {
            conDatos = false;
            if (this._app != null) this._app.Log().LogError("Error rowTable (2).", e);
            else System.out.println("Se ha producido un error");
        }
    }

    /**
     * Empty SQL returns with no data. Null SQL throws inside the try and is caught, leaving
     * conDatos false. A query with no rows leaves both arrays null, so every getter falls back to
     * its default.
     */
    public rowTable(CleanTECApp app, String strSQL) {
        this._app = app;
        try {
            if ((strSQL.equals(""))) return;
            if (_app.dbHelp().dbCifrada()){
                net.sqlcipher.Cursor dataSet = _app.dbHelp().Ger_CursorCifrado(strSQL, false);
                if (dataSet != null) {
                    if (dataSet.moveToFirst()) {
                        _arrColumnas = new String[dataSet.getColumnCount()];
                        _arrDatos = new String[dataSet.getColumnCount()];
                        int t;
                        for (int i = 0; i < dataSet.getColumnCount(); i++) {
                            _arrColumnas[i] = dataSet.getColumnName(i);
                            if (dataSet.isNull(i)) _arrDatos[i] = null;
                            else {
                                if (dataSet instanceof CrossProcessCursorWrapper){
                                    t = getType_Wrapper((CrossProcessCursorWrapper) dataSet, i);
                                }else{
                                    t = getType(dataSet, i);
                                }
                                if (t == FIELD_TYPE_BLOB) _arrDatos[i] = Base64.encodeToString(dataSet.getBlob(i), Base64.DEFAULT);
                                else _arrDatos[i] = dataSet.getString(i);
                            }
                        }
                        conDatos = true;
                    }
                    // Closed whether or not a row was found; an exception during the column loop
                    // skips this close.
                    dataSet.close();
                }
            }else{
                Cursor dataSet = _app.dbHelp().Ger_CursorNoCifrado(strSQL, false);
                if (dataSet != null) {
                    if (dataSet.moveToFirst()) {
                        _arrColumnas = new String[dataSet.getColumnCount()];
                        _arrDatos = new String[dataSet.getColumnCount()];
                        int t;
                        for (int i = 0; i < dataSet.getColumnCount(); i++) {
                            _arrColumnas[i] = dataSet.getColumnName(i);
                            if (dataSet.isNull(i)) _arrDatos[i] = null;
                            else {
                                t = getType(dataSet, i);
                                if (t == FIELD_TYPE_BLOB) _arrDatos[i] = Base64.encodeToString(dataSet.getBlob(i), Base64.DEFAULT);
                                else _arrDatos[i] = dataSet.getString(i);
                            }
                        }
                        conDatos = true;
                    }
                    dataSet.close();
                }
            }
        } catch (Exception e) {
            conDatos = false;
            if (this._app != null) this._app.Log().LogError("Error rowTable (1).", e);
            else System.out.println("Se ha producido un error");
        }
    }

    public boolean isNull(int columna) {
        return IsNull(columna);
    }

    /**
     * Also true when there is no row or the index is past the last column.
     */
    public boolean IsNull(int columna) {
        if ((_arrColumnas != null) && (_arrDatos != null) && (columna < _arrDatos.length)){
            return _arrDatos[columna] == null;
        }
        return true;
    }

    public boolean isNull(String columna) {
        return IsNull(columna);
    }

    /**
     * The loop does not stop at a match, so with duplicate names the last matching column decides;
     * an unknown name gives true.
     */
    public boolean IsNull(String columna) {
        boolean flg = true;
        if (_arrColumnas != null) {
            columna = columna.toLowerCase(Locale.FRANCE).trim();
            for (int i = 0; i < _arrColumnas.length; i++) {
                if (columna.equals(_arrColumnas[i].toLowerCase(Locale.FRANCE).trim()))
                    flg = IsNull(i);
            }
        }
        return flg;
    }

    public String getString(int columna) {
        return getString(columna, "");
    }

    /**
     * def applies only to a SQL NULL value; with no row or an index past the end the result is ""
     * and not def.
     */
    public String getString(int columna, String def) {
        if ((_arrColumnas!=null) && (_arrDatos!=null) && (columna < _arrDatos.length) ) {
            if (_arrDatos[columna] == null) return def;
            return _arrDatos[columna];
        }
        return "";
    }

    public String getString(String columna) {
        return getString(columna,"");
    }

    /**
     * Unlike IsNull(String), this returns at the first matching column; an unknown name gives def.
     */
    public String getString(String columna, String def) {
        if (_arrColumnas != null) {
            columna = columna.toLowerCase(Locale.FRANCE).trim();
            for (int i = 0; i < _arrColumnas.length; i++) {
                if (columna.equals(_arrColumnas[i].toLowerCase(Locale.FRANCE).trim())) {
                    String s = getString(i, def);
                    if (s == null) return def;
                    return s;
                }
            }
        }
        return def;
    }

    /**
     * 0 stands for NULL, empty, non-numeric or out-of-range text.
     */
    public int getInt(int columna) {
        Integer valor = getInteger(columna);
        return valor == null ? 0 : valor;
    }

    /**
     * Text that passes isNumeric but is not an integer, such as "12.5", makes parseInt throw, so
     * the result is null.
     */
    public Integer getInteger(int columna) {
        String s = getString(columna);
        if (s == null) return null;
        if (s.equals("")) return null;
        if (!isNumeric(s)) return null;
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public int getInt(String columna) {
        Integer valor = getInteger(columna);
        return valor == null ? 0 : valor;
    }

    public Integer getInteger(String columna) {
        String s = getString(columna);
        if (s == null) return null;
        if (s.equals("")) return null;
        if (!isNumeric(s)) return null;
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Non-matching text gives 0: "3.25" gives 3.25 and ".5" gives 0.5, but "1e5" and "1,5" fail
     * the pattern.
     */
    public double getDouble(int columna) {
        String s = getString(columna);
        if (s == null) return 0;
        if (s.equals("")) return 0;
        if (!isNumeric(s)) return 0;
        return Double.parseDouble(s);
    }

    public double getDouble(String columna) {
        String s = getString(columna);
        if (s == null) return 0;
        if (s.equals("")) return 0;
        if (!isNumeric(s)) return 0;
        return Double.parseDouble(s);
    }

    /**
     * The pattern takes an optional sign, digits, then an optional dot with at least one digit, so
     * "12." and exponents fail.
     */
    public boolean isNumeric(String s) {
        if (s.equals("")) return false;
        return s.matches("[+-]?\\d*(\\.\\d+)?");
    }

    /**
     * Changes only the in-memory copy, at the first matching column. A null dato makes the column
     * read as NULL, and an unknown name is ignored.
     */
    public void setString(String columna, String dato) {
        if (_arrColumnas != null) {
            for (int i = 0; i < _arrColumnas.length; i++) {
                columna = columna.toLowerCase(Locale.FRANCE).trim();
                if (columna.equals(_arrColumnas[i].toLowerCase(Locale.FRANCE).trim())) {
                    _arrDatos[i] = dato;
                    return;
                }
            }
        }
    }

    //region getType(): tipo de la columna leído de la ventana del cursor en la fila actual

    private int getType(Cursor dataSet, int i) throws Exception {
        // Reads the type from the cursor window at the cursor's current position, so it must run
        // while the row being copied is current.
        SQLiteCursor cursor=(SQLiteCursor) dataSet;
        android.database.CursorWindow window = cursor.getWindow();
        return window.getType(dataSet.getPosition(), i);
    }

    /**
     * When the sqlcipher cursor has no window, the type comes from the cursor itself.
     */
    private int getType(net.sqlcipher.Cursor dataSet, int i) throws Exception {
        net.sqlcipher.database.SQLiteCursor cursor=(net.sqlcipher.database.SQLiteCursor) dataSet;
        CursorWindow window = cursor.getWindow();
        int t;
        if (window != null) {
            t = window.getType(dataSet.getPosition(), i);
        }else{
            t = cursor.getType(i);
        }
        return t;
    }

    /**
     * Same window-first lookup for the sqlcipher wrapper, falling back to the wrapper's own
     * getType.
     */
    private int getType_Wrapper(CrossProcessCursorWrapper dataSet, int i) throws Exception {
        android.database.CursorWindow window = dataSet.getWindow();
        int t;
        if (window != null) {
            t = window.getType(dataSet.getPosition(), i);
        }else{
            t = dataSet.getType(i);
        }
        return t;
    }

    //endregion
}
