package syrador.ad.cleantec;

import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Routes every query to _db1 when it is set and to _db0 otherwise. With neither set, queries
 * return their default value, null or an empty list.
 */
public class dbCleanTEC {

    private CleanTECApp _app;

    private dbNoCifrada _db0;
    private dbCifrada _db1;

    private boolean _createPend;

    private boolean _FaltaTabla;

    /**
     * Returns false on any error, including an unknown table, so a failed lookup looks the same as
     * a missing column.
     */
    public boolean ExisteColumna(String lcTabla, String lcColumna) {
        List<rowTable> laDatosRows;
        String lcColNombre;

        try {
            laDatosRows = ExecuteDataRows("PRAGMA table_info(" + lcTabla + ") ");
            if (laDatosRows != null) {
                for (rowTable curDR : laDatosRows) {
                    lcColNombre = curDR.getString("name");
                    // Both names are lowercased with one fixed locale, so the match does not
                    // depend on the device's language setting.
                    if (lcColNombre.toLowerCase(Locale.FRANCE).equals(lcColumna.toLowerCase(Locale.FRANCE)))
                        return true;
                }
            }
        }
        catch (Exception ex) {
            if (_app != null)
                _app.Log().LogError("Error dbCleanTEC.ExisteColumna.", ex);
            else {
                Log.e("syrador.ad.cleantec", "Error dbCleanTEC.ExisteColumna. " + ex.toString());
                System.out.println("Se ha producido un error");
            }
        }
        return false;
    }

    public String[][] ExecuteDataTable(String comandSQL)
            throws Exception {
        // The defaults are lnUsarSinculizada true, lnAvisarConexion false and lnDistribucion
        // false.
        return ExecuteDataTable(comandSQL, true);
    }

    public String[][] ExecuteDataTable(String comandSQL, boolean lnUsarSinculizada)
            throws Exception {
        return ExecuteDataTable(comandSQL, lnUsarSinculizada, false);
    }

    public String[][] ExecuteDataTable(String comandSQL, boolean lnUsarSinculizada, boolean lnAvisarConexion)
            throws Exception {
        return ExecuteDataTable(comandSQL, lnUsarSinculizada, lnAvisarConexion, false);
    }

    public String[][] ExecuteDataTable(String comandSQL, boolean lnUsarSinculizada, boolean lnAvisarConexion, boolean lnDistribucion)
            throws Exception {
        String[][] DataDt = null;

        // A null command throws NullPointerException here, outside the try, so it is not logged.
        if (comandSQL.equals(""))
            return null;

        try {
            if (_db1 != null)
                DataDt = _db1.ExecuteDataTable(comandSQL, lnUsarSinculizada, lnAvisarConexion, lnDistribucion);
            else if (_db0 != null)
                DataDt = _db0.ExecuteDataTable(comandSQL, lnUsarSinculizada, lnAvisarConexion, lnDistribucion);
            return DataDt;
        }
        catch (Exception ex) {
            if (_app != null)
                _app.Log().LogError("Error dbCleanTEC.ExecuteDataTable.", ex);
            throw ex;
        }
    }

    public Integer ExecuteScalar_Int(String comandSQL)
            throws Exception {
        return ExecuteScalar_Int(comandSQL, null);
    }

    public Integer ExecuteScalar_Int(String comandSQL, Integer valor)
            throws Exception {
        Integer Result = valor;

        if (comandSQL.equals(""))
            return Result;

        try {
            // While _createPend is set, the caller's default is returned without touching either
            // database.
            if (_createPend)
                return Result;
            if (_db1 != null)
                Result = _db1.ExecuteScalar_Int(comandSQL, valor);
            else if (_db0 != null)
                Result = _db0.ExecuteScalar_Int(comandSQL, valor);
            return Result;
        }
        catch (Exception ex) {
            String lcMsg = ex.getMessage();
            if (lcMsg != null) {
                if (lcMsg.indexOf("no such table") >= 0) {
                    // Only the first "no such table" error leads to table creation and a single
                    // retry. Later ones are logged and rethrown.
                    if (!_FaltaTabla) {
                        // Missing table: create the tables once and retry the query
                        _FaltaTabla = true;
                        onCreate_Delayed();
                        try {
                            if (_db1 != null)
                                return _db1.ExecuteScalar_Int(comandSQL, valor);
                            else if (_db0 != null)
                                return _db0.ExecuteScalar_Int(comandSQL, valor);
                        }
                        catch (Exception ex1) {
                            // An error on the retry is rethrown without logging.
                            throw ex1;
                        }
                    }
                }
            }
            if (_app != null)
                _app.Log().LogError("Error dbCleanTEC.ExceculteScalar_Int.", ex);
            throw ex;

        }
    }

    public Double ExecuteScalar_Double(String comandSQL)
            throws Exception {
        Double Result = null;

        if (comandSQL.equals(""))
            return Result;

        try {
            if (_createPend)
                return Result;
            if (_db1 != null)
                Result = _db1.ExecuteScalar_Double(comandSQL);
            else if (_db0 != null)
                Result = _db0.ExecuteScalar_Double(comandSQL);
            return Result;
        }
        catch (Exception ex) {
            if (_app != null)
                _app.Log().LogError("Error dbCleanTEC.ExecuteScalar_Double.", ex);
            throw ex;

        }
    }

    public String ExecuteScalar_String(String comandSQL)
            throws Exception {
        return ExecuteScalar_String(comandSQL, null);
    }

    public String ExecuteScalar_String(String comandSQL, String valor)
            throws Exception {
        String Result = valor;

        if (comandSQL.equals(""))
            return Result;

        try {
            if (_createPend)
                return Result;
            if (_db1 != null)
                Result = _db1.ExecuteScalar_String(comandSQL, valor);
            else if (_db0 != null)
                Result = _db0.ExecuteScalar_String(comandSQL, valor);
            return Result;
        }
        catch (Exception ex) {
            if (_app != null)
                _app.Log().LogError("Error dbCleanTEC.ExecuteScalar_String.", ex);
            throw ex;
        }
    }

    public Date ExecuteScalar_Date(String comandSQL)
            throws Exception {
        return ExecuteScalar_Date(comandSQL, null);
    }

    public Date ExecuteScalar_Date(String comandSQL, Date valor)
            throws Exception {
        Date Result = valor;

        if (comandSQL.equals(""))
            return Result;

        try {
            if (_createPend)
                return Result;
            if (_db1 != null)
                Result = _db1.ExecuteScalar_Date(comandSQL, valor);
            else if (_db0 != null)
                Result = _db0.ExecuteScalar_Date(comandSQL, valor);
            return Result;
        }
        catch (Exception ex) {
            if (_app != null)
                _app.Log().LogError("Error dbCleanTEC.ExecuteScalar_Date.", ex);
            throw ex;

        }
    }

    public void ExecuteNonQuery(String comandSQL)
            throws Exception {
        // By default, errors are logged before being rethrown.
        ExecuteNonQuery(comandSQL, true);
    }

    public void ExecuteNonQuery(String comandSQL, boolean lnAvisarConexion)
            throws Exception {
        if (comandSQL.equals(""))
            return;

        try {
            if (_db1 != null)
                _db1.ExecuteNonQuery(comandSQL, lnAvisarConexion);
            else if (_db0 != null)
                _db0.ExecuteNonQuery(comandSQL, lnAvisarConexion);
        }
        catch (Exception ex) {
            // With lnAvisarConexion false, errors are still rethrown but not logged.
            if (_app != null && lnAvisarConexion)
                _app.Log().LogError("Error dbCleanTEC.ExecuteNonQuery.", ex);
            throw ex;
        }
    }

    public void ExecuteNonQuery(String comandSQL, List<byte[]> params)
            throws Exception {
        if (comandSQL.equals(""))
            return;

        try {
            if (_db1 != null)
                _db1.ExecuteNonQuery(comandSQL, params);
            else if (_db0 != null)
                _db0.ExecuteNonQuery(comandSQL, params);
        }
        catch (Exception ex) {
            if (_app != null)
                _app.Log().LogError("Error dbCleanTEC.ExecuteNonQuery.", ex);
            throw ex;
        }
    }

    public List<rowTable> ExecuteDataRows(String comandSQL)
            throws Exception {

        List<rowTable> laDt = new ArrayList<>();

        // An empty command gives an empty list, not null, unlike the other Execute methods.
        if (comandSQL.equals(""))
            return laDt;

        try {
            if (_db1 != null)
                laDt = _db1.ExecuteDataRows(comandSQL);
            else if (_db0 != null)
                laDt = _db0.ExecuteDataRows(comandSQL);
            return laDt;
        }
        catch (Exception ex) {
            String lcMsg = ex.getMessage();
            if (lcMsg != null) {
                if (lcMsg.indexOf("no such table") >= 0) {
                    if (!_FaltaTabla) {
                        // Missing table: create the tables once and retry the query
                        _FaltaTabla = true;
                        onCreate_Delayed();
                        try {
                            if (_db1 != null)
                                return _db1.ExecuteDataRows(comandSQL);
                            else if (_db0 != null)
                                return _db0.ExecuteDataRows(comandSQL);
                        }
                        catch (Exception ex1) {
                            throw ex1;
                        }
                    }
                }
            }
            if (_app != null)
                _app.Log().LogError("Error dbCleanTEC.ExecuteDataRows.", ex);
            throw ex;
        }
    }

    public rowTable ExecuteDataRow(String comandSQL)
            throws Exception {
        rowTable lrRow;

        lrRow = null;

        if (comandSQL.equals(""))
            return null;

        try {
            if (_db1 != null)
                lrRow = _db1.ExecuteDataRow(comandSQL);
            else if (_db0 != null)
                lrRow = _db0.ExecuteDataRow(comandSQL);
            return lrRow;
        }
        catch (Exception ex) {
            if (_app != null)
                _app.Log().LogError("Error dbCleanTEC.ExecuteDataRow.", ex);
            throw ex;
        }
    }

    /**
     * Moves PARAMETROS rows from _db0 into _db1 and then drops _db0. It needs both databases to be
     * open. Errors are logged and swallowed.
     */
    private void CopiarParametros() {

        List<rowTable> laDt;
        try {
            if (_app == null)
                return;

            if (_db0 == null || _db1 == null)
                return;

            laDt = _db0.ExecuteDataRows(" SELECT * FROM PARAMETROS ");

            if (laDt != null) {
                String lcSQL;
                for (rowTable curDr : laDt) {
                    // Single quotes are doubled so each value stays one SQL literal, for example
                    // it's becomes 'it''s'. A null CLAVE is written as the text "null". A null
                    // VALOR throws, which stops the copy and leaves _db0 open and set.
                    lcSQL = "INSERT INTO PARAMETROS (  CLAVE, VALOR  ) VALUES (  '" + String.valueOf(curDr.getString("CLAVE")).replace("'", "''") + "',  '" + curDr.getString("VALOR").replace("'", "''") + "'  ) ";
                    _db1.ExecuteNonQuery(lcSQL);
                }
            }
            // Once _db0 is null, every query goes to _db1 and Ger_CursorNoCifrado returns null.
            _db0.close();
            _db0 = null;

        }
        catch (Exception ex) {
            if (_app != null)
                _app.Log().LogError("Error dbCleanTEC.CopiarParametros.", ex);
        }
    }

    /**
     * Opens _db1 and makes every later query use it. The old rows are copied afterwards. Errors
     * are logged and swallowed.
     */
    public void CifrarBaseDatos() {
        try {
            if (_app == null)
                return;

            _db1 = dbCifrada.getInstance(_app, "dbCleanTEC1", null);
            _db1.ForzarCrearDb();

            // This blocks the calling thread for 101 ms.
            Thread.sleep(101);

            if (_db0 != null) {
                // The copy runs on the main thread about 15 ms later. If this method is called on
                // the main thread, the copy cannot start until the method returns.
                Handler lhndDelayed = new Handler(Looper.getMainLooper());
                lhndDelayed.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CopiarParametros();
                    }
                }, 15);
            }
            // This flag is set before the posted copy has run, so PARAMETROS in _db1 may still be
            // incomplete at this point.
            _app.SetDbCifrada(true);
        }
        catch (Exception ex) {
            if (_app != null)
                _app.Log().LogError("Error dbCleanTEC.CifrarBaseDatos.", ex);
        }
    }

    public Cursor Ger_CursorNoCifrado(String comandSQL)
            throws Exception {
        return Ger_CursorNoCifrado(comandSQL, true);
    }

    public Cursor Ger_CursorNoCifrado(String comandSQL, boolean lnAvisarConexion)
            throws Exception {
        Cursor Result;

        if (comandSQL.equals(""))
            return null;

        Result = null;

        try {
            // Reads only _db0, with no fallback to _db1.
            if (_db0 != null)
                Result = _db0.ExecuteCursorRow(comandSQL, lnAvisarConexion);

            return Result;
        }
        catch (Exception ex) {
            if (_app != null)
                _app.Log().LogError("Error dbCleanTEC.Ger_CursorNoCifrado.", ex);
            throw ex;
        }
    }

    public net.sqlcipher.Cursor Ger_CursorCifrado(String comandSQL)
            throws Exception {
        return Ger_CursorCifrado(comandSQL, true);
    }

    public net.sqlcipher.Cursor Ger_CursorCifrado(String comandSQL, boolean lnAvisarConexion)
            throws Exception {
        net.sqlcipher.Cursor Result;

        if (comandSQL.equals(""))
            return null;

        Result = null;

        try {
            // Reads only _db1, which yields SQLCipher cursors, with no fallback to _db0.
            if (_db1 != null)
                Result = _db1.ExecuteCursorRow(comandSQL, lnAvisarConexion);
            return Result;
        }
        catch (Exception ex) {
            if (_app != null)
                _app.Log().LogError("Error dbCleanTEC.Ger_CursorCifrado.", ex);
            throw ex;
        }
    }

}
