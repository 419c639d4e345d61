package syrador.ad.cleantec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import org.ksoap2.serialization.SoapObject;

/*
 * Refreshes local cache tables from SOAP responses: sites and scopes, incident groups,
 * service groups and service-group lines.
 */
public class TablasCache {
    private CleanTECApp _app;

    /**
     * Returns true when the load is complete and null when a LASTID came back and the next page
     * was requested. Returns false when entrada is null or any step throws. With modoBanco, LASTID
     * is ignored and rows go straight into Sitios_Ambitos with DescargaManual set to now. The
     * methods are synchronized because they rebuild Tmp_ tables in the same database.
     */
    public synchronized Boolean ActualizarSitiosAmbitos(SoapObject entrada, boolean modoBanco) {
        int codSitio;
        String codAmbito;

        Boolean interrumpir = false;

        String lastid = "";
        String lastdata = "";
        try {
            if(entrada==null)
                return false;

            // Crear Table AUX para operar:
            String sqlTmp = _app.dbHelp().sqlSitios_Ambt;
            _app.dbHelp().ExecuteNonQuery(sqlTmp);
            // The replace matches only the exact text "IF NOT EXISTS Sitios_Ambitos ", trailing
            // space included. If sqlSitios_Ambt is worded differently, this just reruns the main
            // CREATE and Tmp_Sitios_Ambitos is never created.
            sqlTmp = sqlTmp.replace("IF NOT EXISTS Sitios_Ambitos ", "IF NOT EXISTS Tmp_Sitios_Ambitos ");
            _app.dbHelp().ExecuteNonQuery(sqlTmp);

            // Recuperar LastId:
            if(!modoBanco)
                lastid = _app.getLastIdSitiosAmbitos();

            // Limpiar tabla temporal....
            int tRegTmpBefore = 0;
            int tRegReadTotal = 0;
            // An empty lastid means a fresh load, so counting starts from the main table only when
            // rows are written there directly. A continued page instead counts the table being
            // filled, so the total spans all pages.
            if(lastid.equals("")) {

                if(!modoBanco)
                    _app.dbHelp().ExecuteNonQuery("DELETE FROM Tmp_Sitios_Ambitos ");

                if(_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarSitiosModif) || modoBanco)
                    tRegTmpBefore = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM Sitios_Ambitos ");

            } else {

                String sqlCnt1 = "";
                if(_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarSitiosModif))
                    sqlCnt1 = " SELECT COUNT(*) FROM Sitios_Ambitos ";
                else
                    sqlCnt1 = " SELECT COUNT(*) FROM Tmp_Sitios_Ambitos ";

                tRegTmpBefore = _app.dbHelp().ExecuteScalar_Int(sqlCnt1);
            }

            // Leer datos de RESPONSE y ESCRIBIR tabla TMP...
            SoapObject Respuesta0 = null;
            SoapObject Respuesta = null;
            SoapObject Dato = null;

            for (int i0 = 0; i0 < entrada.getPropertyCount(); i0++) {

                Respuesta0 = (SoapObject) entrada.getProperty(i0);
                if(Respuesta0==null) continue;
                if(Respuesta0.getPropertyCount()<=0) continue;

                Respuesta = (SoapObject) Respuesta0.getProperty(0);
                // Each top-level property wraps one result object at index 0 whose children are
                // the rows. A different shape fails the cast and aborts the whole load through the
                // catch.
                if(Respuesta.getPropertyCount()<=0) continue;
                for (int i = 0; i < Respuesta.getPropertyCount(); i++) {
                    Dato = (SoapObject) Respuesta.getProperty(i);
                    if (Dato == null) continue;
                    // Rows without CodigoSitio are skipped and not counted, so they move neither
                    // lastid nor lastdata.
                    if(!Dato.hasProperty("CodigoSitio")) continue;

                    codSitio = 0;
                    if (Dato.hasProperty("CodigoSitio"))
                        codSitio = Integer.parseInt(Dato.getProperty("CodigoSitio").toString());

                    codAmbito = "";
                    if (Dato.hasProperty("CodigoAmbito")) {
                        codAmbito = Dato.getProperty("CodigoAmbito").toString();
                        // ksoap2 renders an empty element as "anyType{}" through toString, so it
                        // is stored as an empty string.
                        if (codAmbito.equals("anyType{}")) codAmbito = "";
                    }

                    // Reset on every row, so after the loop lastid is the LASTID of the last row
                    // only. A last row without LASTID ends paging even if earlier rows had one.
                    lastid = "";
                    if (Dato.hasProperty("LASTID"))
                        if(!modoBanco) {
                            lastid = Dato.getProperty("LASTID").toString();
                            if (lastid.equals("anyType{}")) lastid = "";
                        }

                    String TablaIns = "Tmp_Sitios_Ambitos";

                    boolean Add = true;
                    // With Term_CargarSitiosModif or modoBanco, rows go into the main table and an
                    // existing (CodigoSitio, CodigoAmbito) pair is skipped. Otherwise every row
                    // goes to the temp table with no duplicate check.
                    if(_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarSitiosModif) || modoBanco) {
                        TablaIns = "Sitios_Ambitos";
                        String sql1 = " SELECT CodigoSitio FROM Sitios_Ambitos WHERE CodigoSitio = " + String.valueOf(codSitio);
                        sql1 += " AND CodigoAmbito = '" + codAmbito.replace("'","''") + "' ";
                        Integer tReg1 = _app.dbHelp().ExecuteScalar_Int(sql1);
                        // ExecuteScalar_Int yields null when no row matches, so non-null means the
                        // pair already exists.
                        if(tReg1!=null) Add = false;
                    }

                    if(Add) {

                        String sql = " INSERT INTO " + TablaIns + " (  CodigoSitio, CodigoAmbito ";
                        if (modoBanco)
                            sql += " , DescargaManual ";
                        sql += " ) VALUES (  " + String.valueOf(codSitio) + ",  '" + codAmbito.replace("'","''") + "' ";
                        if (modoBanco)
                            sql += " , DateTime('now') ";
                        sql += " ) ";

                        _app.dbHelp().ExecuteNonQuery(sql);
                    }

                    // Counted even when skipped as a duplicate, so the figure is the starting
                    // count plus rows read, not rows inserted.
                    tRegTmpBefore += 1;
                    tRegReadTotal += 1;
                    lastdata = String.valueOf(codSitio) + "/" + codAmbito;
                } //i

            } //i0

            // Reiniciar LastId:
            if (lastid.equals("") && !modoBanco)
                if(_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarSitiosModif))
                    _app.SetLastIdSitiosAmbitos("");

            // Siguiendo 'LastId':
            if (!lastid.equals("") && (tRegTmpBefore <=0 || tRegReadTotal <= 0))
                lastid = "";

            // Guardar LastId:
            if (!lastid.equals("")) {
                // Reached only when the last row carried a LASTID and at least one row was read.
                // An empty page instead clears a LASTID carried over from storage and ends paging.
                // The stored key is lastdata, the site and scope of the last row (e.g. "12/A"),
                // while lastid is what the next request sends.
                _app.SetLastIdSitiosAmbitos(lastdata);

                _app.wsCl().datosTabla ("sitios_ambitos" ,true, false,lastid);
            }

            // Runs once paging ends in temp-table mode. Rows of the main table missing from the
            // new set are kept when DescargaManual is newer than the cutoff, then the temp table
            // replaces the main one.
            if (lastid.equals("") && !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarSitiosModif)) {

                // 1296000000 ms is 15 days (15 × 86,400,000), so a run on day D compares against
                // "D−15 00:00:00". The fixed locale keeps the digits independent of the device
                // locale. The string comparison relies on DescargaManual having the "YYYY-MM-DD
                // HH:MM:SS" form that DateTime('now') writes in UTC, while this date uses the
                // device time zone.
                SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);
                Date d = new Date();

                String sql = " INSERT INTO Tmp_Sitios_Ambitos "
                        + " SELECT C.* FROM Sitios_Ambitos AS C "
                        + " LEFT JOIN Tmp_Sitios_Ambitos AS T ON T.CodigoSitio = C.CodigoSitio "
                        + "AND T.CodigoAmbito = C.CodigoAmbito "
                        + " WHERE T.CodigoSitio IS NULL "
                        + "AND C.DescargaManual > '" + dateformat.format(new Date(d.getTime() - 1296000000)) + " 00:00:00' ";
                _app.dbHelp().ExecuteNonQuery(sql);

                // The drop must come first, since SQLite will not rename a table onto a name that
                // already exists.
                _app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Sitios_Ambitos");
                _app.dbHelp().ExecuteNonQuery("ALTER TABLE Tmp_Sitios_Ambitos RENAME TO Sitios_Ambitos");

            }

            // Guardar InfoSync:
            ActualizarInfoSync("Sitios_Ambitos",tRegTmpBefore);

            // OK? null si se siguen pidiendo datos por LastId
            if(lastid.equals(""))
                interrumpir = true;
            else
                interrumpir = null;

        } catch (Exception ex) {
            _app.Log().LogError("Error TablasCache.ActualizarSitiosAmbitos ("+ lastid +").", ex);
            // In modoBanco the temp table is kept.
            if(!modoBanco)
                try {
                    _app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Tmp_Sitios_Ambitos ");
                } catch (Exception ex2) {
                }
        }

        // Stays false if the catch ran.
        return interrumpir;
    }

    /**
     * Full replace on every call: the temp table is emptied, filled with all rows and swapped in,
     * with no paging. Returns false on null input or any error.
     */
    public synchronized boolean ActualizarGruposIncidencias(SoapObject entrada) {
        boolean ok = false;
        if(entrada==null)
            return false;

        try {

            // Crear Table AUX para operar:
            String sqlTmp = _app.dbHelp().sqlGrupIncd;
            _app.dbHelp().ExecuteNonQuery(sqlTmp);
            sqlTmp = sqlTmp.replace("IF NOT EXISTS GruposIncidencias ", "IF NOT EXISTS Tmp_GruposIncidencias ");
            _app.dbHelp().ExecuteNonQuery(sqlTmp);

            // Limpiar tabla temporal....
            _app.dbHelp().ExecuteNonQuery("DELETE FROM Tmp_GruposIncidencias ");

            // Leer datos de RESPONSE y ESCRIBIR tabla TMP...
            SoapObject Respuesta0 = null;
            SoapObject Respuesta = null;
            SoapObject Dato = null;
            int tRegReadTotal = 0;

            for (int i0 = 0; i0 < entrada.getPropertyCount(); i0++) {

                Respuesta0 = (SoapObject) entrada.getProperty(i0);
                if(Respuesta0==null) continue;
                if(Respuesta0.getPropertyCount()<=0) continue;

                Respuesta = (SoapObject) Respuesta0.getProperty(0);
                if(Respuesta.getPropertyCount()<=0) continue;
                for (int i = 0; i < Respuesta.getPropertyCount(); i++) {
                    Dato = (SoapObject) Respuesta.getProperty(i);
                    if (Dato == null) continue;
                    if(!Dato.hasProperty("Codigo")) continue;

                    String iCodigo = "";
                    if (Dato.hasProperty("Codigo")) {
                        iCodigo = Dato.getProperty("Codigo").toString();
                        if (iCodigo.equals("anyType{}")) iCodigo = "";
                    }
                    String iDescripcion = "";
                    if (Dato.hasProperty("Descripcion")) {
                        iDescripcion = Dato.getProperty("Descripcion").toString();
                        if (iDescripcion.equals("anyType{}")) iDescripcion = "";
                    }
                    int iIdIcono = 0;
                    if (Dato.hasProperty("IdIcono"))
                        iIdIcono = Integer.parseInt(Dato.getProperty("IdIcono").toString());

                    String iArea = "";
                    if (Dato.hasProperty("Area")) {
                        iArea = Dato.getProperty("Area").toString();
                        if (iArea.equals("anyType{}")) iArea = "";
                    }

                    String sql = " INSERT INTO Tmp_GruposIncidencias (  Codigo, Descripcion, IdIcono, Area  ) VALUES (  '" + iCodigo.replace("'","''") + "',  '" + iDescripcion.replace("'","''") + "',  " + String.valueOf(iIdIcono) + ",  '" + iArea.replace("'","''") + "'  ) ";

                    _app.dbHelp().ExecuteNonQuery(sql);

                    tRegReadTotal += 1;
                } //i

            } //i0

            // Actualizar TABLA PRINCIPAL....
            _app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS GruposIncidencias");
            _app.dbHelp().ExecuteNonQuery("ALTER TABLE Tmp_GruposIncidencias RENAME TO GruposIncidencias");

            // Guardar InfoSync:
            ActualizarInfoSync("GruposIncidencias",tRegReadTotal);

            ok = true;

        } catch (Exception ex) {
            _app.Log().LogError("Error TablasCache.ActualizarGruposIncidencias.", ex);
            try {
                _app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Tmp_GruposIncidencias ");
            } catch (Exception ex2) {
            }
        }

        return ok;
    }

    /**
     * Same full replace as ActualizarGruposIncidencias. Only the Tmp_ CREATE is run here; the main
     * table need not exist, because it is dropped with IF EXISTS and replaced by the rename.
     */
    public synchronized boolean ActualizarGruposServicios(SoapObject entrada) {
        boolean ok = false;
        if(entrada==null)
            return false;

        try {

            // Crear Table AUX para operar y Limpiar tabla temporal:
            String sqlTmp = _app.dbHelp().sqlGrupSrv;
            sqlTmp = sqlTmp.replace("IF NOT EXISTS GruposServicios ", "IF NOT EXISTS Tmp_GruposServicios ");
            _app.dbHelp().ExecuteNonQuery(sqlTmp);
            _app.dbHelp().ExecuteNonQuery("DELETE FROM Tmp_GruposServicios ");

            // Leer datos de RESPONSE y ESCRIBIR tabla TMP...
            SoapObject Respuesta0 = null;
            SoapObject Respuesta = null;
            SoapObject Dato = null;
            int tRegReadTotal = 0;

            for (int i0 = 0; i0 < entrada.getPropertyCount(); i0++) {

                Respuesta0 = (SoapObject) entrada.getProperty(i0);
                if(Respuesta0==null) continue;
                if(Respuesta0.getPropertyCount()<=0) continue;

                Respuesta = (SoapObject) Respuesta0.getProperty(0);
                if(Respuesta.getPropertyCount()<=0) continue;
                for (int i = 0; i < Respuesta.getPropertyCount(); i++) {
                    Dato = (SoapObject) Respuesta.getProperty(i);
                    if (Dato == null) continue;
                    if(!Dato.hasProperty("Codigo")) continue;

                    String iCodigo = "";
                    if (Dato.hasProperty("Codigo")) {
                        iCodigo = Dato.getProperty("Codigo").toString();
                        if (iCodigo.equals("anyType{}")) iCodigo = "";
                    }
                    String iDescripcion = "";
                    if (Dato.hasProperty("Descripcion")) {
                        iDescripcion = Dato.getProperty("Descripcion").toString();
                        if (iDescripcion.equals("anyType{}")) iDescripcion = "";
                    }
                    int iIdIcono = 0;
                    if (Dato.hasProperty("IdIcono"))
                        iIdIcono = Integer.parseInt(Dato.getProperty("IdIcono").toString());

                    String iArea = "";
                    if (Dato.hasProperty("Area")) {
                        iArea = Dato.getProperty("Area").toString();
                        if (iArea.equals("anyType{}")) iArea = "";
                    }

                    boolean iRequiereCodSegAdicional = false;
                    // Only the text "true", in any letter case, sets the flag, and it is stored as
                    // 1 or 0.
                    if (Dato.hasProperty("RequiereCodSegAdicional"))
                        if (Dato.getProperty("RequiereCodSegAdicional").toString().toLowerCase().equals("true"))
                            iRequiereCodSegAdicional = true;

                    String sql = " INSERT INTO Tmp_GruposServicios (  Codigo, Descripcion, IdIcono, Area, RequiereCodSegAdicional  ) VALUES (  '" + iCodigo.replace("'","''") + "',  '" + iDescripcion.replace("'","''") + "',  " + String.valueOf(iIdIcono) + ",  '" + iArea.replace("'","''") + "'  , " + String.valueOf(iRequiereCodSegAdicional ? 1 : 0) + "  ) ";
                    _app.dbHelp().ExecuteNonQuery(sql);

                    tRegReadTotal += 1;
                } //i

            } //i0

            // Actualizar TABLA PRINCIPAL....
            _app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS GruposServicios");
            _app.dbHelp().ExecuteNonQuery("ALTER TABLE Tmp_GruposServicios RENAME TO GruposServicios");

            // Guardar InfoSync:
            ActualizarInfoSync("GruposServicios",tRegReadTotal);

            ok = true;

        } catch (Exception ex) {
            _app.Log().LogError("Error TablasCache.ActualizarGruposServicios.", ex);
            try {
                _app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Tmp_GruposServicios ");
            } catch (Exception ex2) {
            }
        }

        return ok;
    }

    /**
     * Same paging and merge scheme as ActualizarSitiosAmbitos, without modoBanco. Rows are keyed
     * on (CodigoGrupo, TipoServicio, CodigoCuestionario, Periodicidad), and Term_CargarSitiosModif
     * is also the mode switch here.
     */
    public synchronized Boolean ActualizarGruposServiciosLin(SoapObject entrada) {
        String iCodigoGrupo;
        int iTipoServicio;
        int iCodigoCuestionario;
        int iPeriodicidad;

        Boolean interrumpir = false;

        String lastid = "";
        String lastdata = "";
        try {
            if(entrada==null)
                return false;

            // Crear Table AUX para operar:
            String sqlTmp = _app.dbHelp().sqlGrupSrvL;
            _app.dbHelp().ExecuteNonQuery(sqlTmp);
            sqlTmp = sqlTmp.replace("IF NOT EXISTS GruposServiciosLin ", "IF NOT EXISTS Tmp_GruposServiciosLin ");
            _app.dbHelp().ExecuteNonQuery(sqlTmp);

            // Recuperar LastId:
            lastid = _app.getLastIdGruposServiciosLin();

            // Limpiar tabla temporal....
            int tRegTmpBefore = 0;
            int tRegReadTotal = 0;
            // Unlike ActualizarSitiosAmbitos, the temp table is always emptied on a fresh load.
            if(lastid.equals("")) {

                _app.dbHelp().ExecuteNonQuery("DELETE FROM Tmp_GruposServiciosLin ");

                if(_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarSitiosModif))
                    tRegTmpBefore = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM GruposServiciosLin ");

            } else {

                String sqlCnt1 = "";
                if(_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarSitiosModif))
                    sqlCnt1 = " SELECT COUNT(*) FROM GruposServiciosLin ";
                else
                    sqlCnt1 = " SELECT COUNT(*) FROM Tmp_GruposServiciosLin ";

                tRegTmpBefore = _app.dbHelp().ExecuteScalar_Int(sqlCnt1);
            }

            // Leer datos de RESPONSE y ESCRIBIR tabla TMP...
            SoapObject Respuesta0 = null;
            SoapObject Respuesta = null;
            SoapObject Dato = null;

            for (int i0 = 0; i0 < entrada.getPropertyCount(); i0++) {

                Respuesta0 = (SoapObject) entrada.getProperty(i0);
                if(Respuesta0==null) continue;
                if(Respuesta0.getPropertyCount()<=0) continue;

                Respuesta = (SoapObject) Respuesta0.getProperty(0);
                if(Respuesta.getPropertyCount()<=0) continue;
                for (int i = 0; i < Respuesta.getPropertyCount(); i++) {
                    Dato = (SoapObject) Respuesta.getProperty(i);
                    if (Dato == null) continue;
                    if(!Dato.hasProperty("CodigoGrupo")) continue;

                    iCodigoGrupo = "";
                    if (Dato.hasProperty("CodigoGrupo")) {
                        iCodigoGrupo = Dato.getProperty("CodigoGrupo").toString();
                        if (iCodigoGrupo.equals("anyType{}")) iCodigoGrupo = "";
                    }
                    iTipoServicio = 0;
                    if (Dato.hasProperty("TipoServicio"))
                        iTipoServicio = Integer.parseInt(Dato.getProperty("TipoServicio").toString());

                    iCodigoCuestionario = 0;
                    if (Dato.hasProperty("CodigoCuestionario"))
                        iCodigoCuestionario = Integer.parseInt(Dato.getProperty("CodigoCuestionario").toString());

                    iPeriodicidad = 0;
                    if (Dato.hasProperty("Periodicidad"))
                        iPeriodicidad = Integer.parseInt(Dato.getProperty("Periodicidad").toString());

                    // Reset per row as in ActualizarSitiosAmbitos, so only the last row's LASTID
                    // decides whether paging continues.
                    lastid = "";
                    if (Dato.hasProperty("LASTID"))
                        lastid = Dato.getProperty("LASTID").toString();
                    if (lastid.equals("anyType{}")) lastid = "";

                    String TablaIns = "Tmp_GruposServiciosLin";

                    boolean Add = true;
                    // Duplicate detection applies only when rows go straight into the main table;
                    // a match on all four key columns skips the insert.
                    if(_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarSitiosModif)) {
                        TablaIns = "GruposServiciosLin";
                        String sql1 = " SELECT CodigoGrupo FROM GruposServiciosLin ";
                        sql1 += " WHERE CodigoGrupo = '" + iCodigoGrupo.replace("'","''") + "' ";
                        sql1 += " AND TipoServicio = " + String.valueOf(iTipoServicio);
                        sql1 += " AND CodigoCuestionario = " + String.valueOf(iCodigoCuestionario);
                        sql1 += " AND Periodicidad = " + String.valueOf(iPeriodicidad);
                        Integer tReg1 = _app.dbHelp().ExecuteScalar_Int(sql1);
                        if(tReg1!=null) Add = false;
                    }

                    if(Add) {

                        String sql = " INSERT INTO " + TablaIns + " (  CodigoGrupo, TipoServicio, CodigoCuestionario, Periodicidad ";
                        sql += " ) VALUES (  '" + iCodigoGrupo.replace("'","''") + "',  " + String.valueOf(iTipoServicio) + ",  " + String.valueOf(iCodigoCuestionario) + ",  " + String.valueOf(iPeriodicidad) + " ";
                        sql += " ) ";

                        _app.dbHelp().ExecuteNonQuery(sql);
                    }

                    tRegTmpBefore += 1;
                    tRegReadTotal += 1;
                    // CodigoGrupo is stored with quotes already doubled. For example, O'K with
                    // TipoServicio 2, CodigoCuestionario 7 and Periodicidad 30 gives
                    // "O''K/2/7/30".
                    lastdata = iCodigoGrupo.replace("'","''") + "/" + String.valueOf(iTipoServicio) + "/" + String.valueOf(iCodigoCuestionario) + "/" + String.valueOf(iPeriodicidad);
                } //i

            } //i0

            // Reiniciar LastId:
            if (lastid.equals(""))
                if(_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarSitiosModif))
                    _app.SetLastIdGruposServiciosLin("");

            // Siguiendo 'LastId':
            if (!lastid.equals("") && (tRegTmpBefore <=0 || tRegReadTotal <= 0))
                lastid = "";

            // Guardar LastId:
            if (!lastid.equals("")) {
                // Reached only when the last row had a LASTID and rows were read. The stored key
                // is lastdata, while lastid goes into the next request.
                _app.SetLastIdGruposServiciosLin(lastdata);

                _app.wsCl().datosTabla("GruposServiciosLin", true, false, lastid);
            }

            // Merge step as in ActualizarSitiosAmbitos: recent rows missing from the new set are
            // kept, then the temp table replaces the main one.
            if (lastid.equals("") && !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarSitiosModif)) {
                // The cutoff is 15 days back at midnight (1296000000 ms = 15 × 86,400,000).
                SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);
                Date d = new Date();

                String sql = " INSERT INTO Tmp_GruposServiciosLin ";
                sql += " SELECT C.* FROM GruposServiciosLin AS C ";
                sql += " LEFT JOIN Tmp_GruposServiciosLin AS T ON T.CodigoGrupo = C.CodigoGrupo ";
                sql += "AND T.TipoServicio = C.TipoServicio ";
                sql += " AND T.CodigoCuestionario = C.CodigoCuestionario ";
                sql += "AND T.Periodicidad = C.Periodicidad ";
                sql += " WHERE T.CodigoGrupo IS NULL ";
                sql += "AND C.DescargaManual > '" + dateformat.format(new Date(d.getTime() - 1296000000)) + " 00:00:00' ";
                _app.dbHelp().ExecuteNonQuery(sql);

                // Dropped before the rename, since SQLite will not rename onto an existing table
                // name.
                _app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS GruposServiciosLin");
                _app.dbHelp().ExecuteNonQuery("ALTER TABLE Tmp_GruposServiciosLin RENAME TO GruposServiciosLin");
            }

            // Guardar InfoSync:
            ActualizarInfoSync("GruposServiciosLin",tRegTmpBefore);

            // OK? null si se siguen pidiendo datos por LastId
            if(lastid.equals(""))
                interrumpir = true;
            else
                interrumpir = null;

        } catch (Exception ex) {
            _app.Log().LogError("Error TablasCache.ActualizarGruposServiciosLin ("+ lastid +").", ex);
            try {
                _app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Tmp_GruposServiciosLin ");
            } catch (Exception ex2) {
            }
        }

        // False if the catch ran, true when done, null while pages are still being requested.
        return interrumpir;
    }

}
