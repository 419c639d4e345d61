package syrador.ad.cleantec;
import android.util.Base64;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import org.ksoap2.serialization.SoapObject;

@SuppressWarnings("SpellCheckingInspection")
public class TablasCache {

    /** CLASE PARA CONTENER LOS PARAMETROS ENVIADOS EN LA TAREA DE DESCARGA DE FICHEROS */
    private class ParamsDescarga{
        public String
            urlDescarga = ""
            ,nombFichero = ""
        ;
    }

    private CleanTECApp _app = null;

    /** Indica si el nombre de fichero recibido queda dentro de la carpeta indicada. */
    private static boolean ficheroEnCarpeta(String carpeta, String nombre) {
        try {
            String base = new File(carpeta + "/").getCanonicalFile().getPath();
            // The trailing separator keeps a sibling folder whose name merely starts with the same
            // text from passing the prefix test.
            if (!base.endsWith(File.separator)) { base += File.separator; }
            String ruta = new File(carpeta + "/" + nombre).getCanonicalFile().getPath();
            // The length test rejects the folder itself, so only a file below it counts.
            return ruta.startsWith(base) && ruta.length() > base.length();
        } catch (IOException e) {
            return false;
        }
    }

    //region ActualizarEmpleados_Ficheros() - Actualiza tabla Fichero de los empleados a partir de la consulta de Internet.
    /**
     * Actualiza tabla Fichero de los empleados a partir de la consulta de Internet.
     * @param empleados_Ficheros SoapObject con las datos de los Ficheros de Empleados recibidos de Internet.
     * @return true: Tabla actualizada sin errores de descarga. null: Quedan ficheros por recibir. false: Datos nulos, error de descarga o error al actualizar.
     */
    public synchronized Boolean ActualizarEmpleados_Ficheros(SoapObject empleados_Ficheros)
    {
        Boolean res = false;
        try
        {
            if (empleados_Ficheros == null) { return false; }
            /// Preparar la tabla de empleados_ficheros..
            String sql = this._app.dbHelp().sqlEmpFl;
            this._app.dbHelp().ExecuteNonQuery(sql);

            String sUltimoFicheroRecibido = "";
            String sCarpetaFicheros = this._app.CarpetaFicheros();

            // Recorrer los Ficheros de los empleados
            int iCont = 0;
            boolean hayErrorDescarga = false;
            String sListaEmpleados = ""; int nEmp = 0; boolean existe;
            // A fixed locale makes parsing and formatting independent of the device default
            // locale.
            SimpleDateFormat fmt0 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
            ThreadGroup myThreadGroup = null;
            // Each property of the response is a group whose first property holds the rows. A
            // property that is not a SoapObject makes the cast throw, and the call returns false.
            for (int n=0; n < empleados_Ficheros.getPropertyCount(); n=n+1) {
                SoapObject x = (SoapObject) empleados_Ficheros.getProperty(n);
                if ((x != null) && (x.getPropertyCount() > 0)) {
                    SoapObject procesos = (SoapObject) x.getProperty(0);
                    if (procesos.getPropertyCount() > 0 ) {
                        Date dtHoraJ;
                        dtHoraJ = new FechaVacia().getDate();
                        Date dtLastUpd = new FechaVacia().getDate();
                        for (int m = 0; m < procesos.getPropertyCount(); m = m + 1)
                        {
                            SoapObject i = (SoapObject) procesos.getProperty(m);
                            // Both keys are required. The later checks for CodigoEmpleado and
                            // NumeroFichero therefore always pass, and a non-numeric value makes
                            // parseInt throw, so the call returns false.
                            if ((i != null) && ((i.hasProperty("CodigoEmpleado") && i.hasProperty("NumeroFichero")))) {

                                int lNroFichero = 0;
                                int lCodEmpleado = 0;
                                String sNombFichero = "";
                                String sFichero = "";
                                String sRutaFichero = "";
                                int lTipoFichero = 0;
                                Date dtFechaMod = new Date();
                                String sObservaciones = "";
                                String sArea = "";
                                String sGUID = "";
                                String sTipoDocumento = "";
                                boolean bBorrado = false;
                                String sUrlDescarga = "";


                                if (i.hasProperty("CodigoEmpleado"))
                                { lCodEmpleado = Integer.parseInt(i.getProperty("CodigoEmpleado").toString()); }
                                if (i.hasProperty("NumeroFichero"))
                                { lNroFichero = Integer.parseInt(i.getProperty("NumeroFichero").toString()); }
                                if (i.hasProperty("TipoFichero"))
                                { lTipoFichero = Integer.parseInt(i.getProperty("TipoFichero").toString()); }
                                if (i.hasProperty("NombreFichero"))
                                { sNombFichero = i.getProperty("NombreFichero").toString(); if (sNombFichero.equals("anyType{}")) { sNombFichero = "";} }
                                if (i.hasProperty("Fichero"))
                                { sFichero = i.getProperty("Fichero").toString(); if (sFichero.equals("anyType{}")) { sFichero = "";} }
                                if (i.hasProperty("RutaFichero"))
                                { sRutaFichero = i.getProperty("RutaFichero").toString(); if (sRutaFichero.equals("anyType{}")) { sRutaFichero = "";} }
                                if (i.hasProperty("FechaModificado"))
                                { dtFechaMod = fmt0.parse(i.getProperty("FechaModificado").toString().substring(0, 19).replace("T", " ")); }
                                if (i.hasProperty("Observaciones"))
                                { sObservaciones = i.getProperty("Observaciones").toString(); if (sObservaciones.equals("anyType{}")) { sObservaciones = "";} }
                                if (i.hasProperty("Area"))
                                {sArea = i.getProperty("Area").toString(); if (sArea.equals("anyType{}")) { sArea = "";} }
                                if (i.hasProperty("rowguid"))
                                { sGUID = i.getProperty("rowguid").toString(); if (sGUID.equals("anyType{}")) { sGUID = "";} }
                                if (i.hasProperty("TipoDocumento"))
                                { sTipoDocumento = i.getProperty("TipoDocumento").toString(); if (sTipoDocumento.equals("anyType{}")) { sTipoDocumento = "";} }
                                if (i.hasProperty("Borrado"))
                                { bBorrado = i.getProperty("Borrado").toString().equals("true"); }
                                if (i.hasProperty("Hora_Servidor"))
                                {
                                    dtHoraJ = fmt0.parse(i.getProperty("Hora_Servidor").toString().substring(0, 19).replace("T", " "));
                                    // The start date is fixed once per group, from the first row
                                    // carrying Hora_Servidor. If a resume id is stored, the
                                    // earlier start date is kept. Otherwise this server time is
                                    // saved as the new start.
                                    if (dtLastUpd.equals(new FechaVacia().getDate())) {
                                        if (!this._app.getLastIdEmpleadosFicheros().equals("")) { dtLastUpd = this._app.getFechaIniEmpleadosFicheros(); }
                                        else { this._app.SetFechaIniEmpleadosFicheros(dtHoraJ); }
                                        // A start date with a year below 2017 counts as unset and
                                        // is replaced by the server time.
                                        if (this._app.GetYear(dtLastUpd) < 2017) { dtLastUpd = dtHoraJ; }
                                    }
                                }
                                if (i.hasProperty("LASTID"))
                                { sUltimoFicheroRecibido = i.getProperty("LASTID").toString(); if (sUltimoFicheroRecibido.equals("anyType{}")) { sUltimoFicheroRecibido = ""; } }

                                String sNombreFicheroDescargado = "";
                                if (i.hasProperty("UrlDescarga"))
                                { sUrlDescarga = i.getProperty("UrlDescarga").toString(); if (sUrlDescarga.equals("anyType{}")) { sUrlDescarga = ""; } }
                                // A GUID that would resolve outside the files folder, or is empty,
                                // is never downloaded. It is logged as a download error and the
                                // row is still stored with an empty RutaFichero.
                                boolean guidEnCarpeta = ficheroEnCarpeta(sCarpetaFicheros, sGUID);
                                if (sUrlDescarga.equals("") == false && !guidEnCarpeta) {
                                    this._app.Log().LogError("Error Descarga Fichero (Empleados): " + sGUID, null);
                                    hayErrorDescarga = true;
                                }
                                else if (sUrlDescarga.equals("") == false) {
                                    ParamsDescarga pm = new ParamsDescarga();
                                    pm.urlDescarga = sUrlDescarga;
                                    pm.nombFichero = sGUID;
                                    boolean iniciarDescarga = true;
                                    // SI EL FICHERO YA ESTA EN LA CARPETA Y ES MAS NUEVO ==> NO DESCARGAR LOS DATOS DEL WS..
                                    File fileFichero = new File(sCarpetaFicheros + "/" + sGUID);
                                    // An existing local file is reused without download only if
                                    // the server date is not empty and the file was modified after
                                    // it. Its path is then stored as RutaFichero.
                                    if (fileFichero.exists()) {
                                        if (dtFechaMod.equals(new FechaVacia().getDate()) == false) {
                                            // SI LA FECHA DE MODIFICACION DE DATOS DE TABLET < FECHA DE MODIFICADO DEL FICHERO ==> NO DESCARGAR LOS DATOS DEL WS..
                                            if (fileFichero.lastModified() > dtFechaMod.getTime()) {
                                                sNombreFicheroDescargado = sCarpetaFicheros + "/" + sGUID;
                                                iniciarDescarga = false;
                                            }
                                        }
                                    }
                                    if (iniciarDescarga) {
                                        // One group is shared by every download thread started in
                                        // this call and is created only when the first download is
                                        // needed.
                                        if (myThreadGroup == null) { myThreadGroup = new ThreadGroup("tareaDescargaFicheroWs_Hil"); }
                                        // SI EL FICHERO NO EXISTE O ES MÁS ANTIGUO QUE LO RECIBIDO ==> DESCARGAR LOS DATOS DEL WS..
                                        tareaDescargaFicheroWs_Hilo tarea1 = new tareaDescargaFicheroWs_Hilo(this._app, pm);
                                        Thread thread1 = new Thread(myThreadGroup, tarea1);
                                        thread1.setName("tareaDescargaFicheroWs_Hilo");
                                        thread1.start();
                                        nEmp = 0;
                                        // Waits at most 30 polls of 550 ms, about 16.5 seconds,
                                        // then reads whatever the task reports.
                                        while (nEmp < 30) {
                                            if (!thread1.isAlive()) {
                                                break;
                                            }
                                            Thread.sleep(500 + 50); // Espera de nuevo..
                                            nEmp = nEmp + 1;
                                        }
                                        // Obtener el valor si es correcto...
                                        sNombreFicheroDescargado = tarea1.FicheroDescargado();
                                        // Both null and empty mean the file is not available
                                        // locally. Either case marks a download error, and
                                        // RutaFichero is stored empty.
                                        if (sNombreFicheroDescargado == null) {
                                            this._app.Log().LogError("Error Descarga Fichero (Empleados): " + sGUID, null);
                                            sNombreFicheroDescargado = "";
                                            hayErrorDescarga = true;
                                        }
                                        else if (sNombreFicheroDescargado.equals("")) {
                                            this._app.Log().LogError("Error Descarga Fichero (Empleados): " + sGUID, null);
                                            hayErrorDescarga = true;
                                        }
                                        // A download still running after the wait is interrupted,
                                        // so it does not outlive this call.
                                        if (thread1.isAlive()) { thread1.interrupt(); }
                                        System.gc();
                                    }
                                }

                                if (bBorrado) {
                                    if (!sGUID.equals("")) {
                                        // Rows are deleted by rowguid, with single quotes doubled
                                        // for the SQL literal. The local file is removed only when
                                        // the GUID resolves inside the files folder.
                                        sql = "DELETE FROM Empleados_Ficheros WHERE rowguid = '" + sGUID.replace("'", "''") + "' ";
                                        this._app.dbHelp().ExecuteNonQuery(sql);
                                        File fichero = new File(this._app.CarpetaFicheros() + "/" + sGUID);
                                        if (ficheroEnCarpeta(this._app.CarpetaFicheros(), sGUID) && fichero.exists()) {
                                            fichero.delete();
                                        }
                                    }
                                }
                                else {
                                    // Añadir a la Lista los empleados..
                                    if (!sListaEmpleados.equals("")) { sListaEmpleados += String.valueOf(lCodEmpleado); }

                                    // A row is identified by employee and file number.
                                    // ExecuteScalar_Int returning null means no row exists, so an
                                    // INSERT follows. The tab is only SQL whitespace.
                                    sql = "SELECT NumeroFichero FROM Empleados_Ficheros  WHERE CodigoEmpleado = " + String.valueOf(lCodEmpleado) +
                                        "\tAND NumeroFichero = " + String.valueOf(lNroFichero);
                                    Integer ResultadoSQL = this._app.dbHelp().ExecuteScalar_Int(sql);
                                    existe = ResultadoSQL != null;
                                    if (!existe) {
                                        // INSERT
                                        sql = " INSERT INTO Empleados_Ficheros ( " +
                                                " CodigoEmpleado, NumeroFichero, TipoFichero, NombreFichero, " +
                                                " Fichero, RutaFichero, FechaModificado, Observaciones, " +
                                                " Area, TipoDocumento, rowguid, HoraModif " +
                                                " ) VALUES ( " +
                                                " " + String.valueOf(lCodEmpleado) + ", ";
                                        sql += " " + String.valueOf(lNroFichero) + ", ";
                                        sql += " " + String.valueOf(lTipoFichero) + ", ";
                                        sql += " '" + sNombFichero.replace("'", "''") + "', ";
                                        // File content goes in as a bound parameter, decoded from
                                        // Base64 into bytes. It is the only placeholder, so the
                                        // list holds exactly one value.
                                        if (sFichero.equals("")) { sql += " NULL, "; } else { sql += " ?, "; }
                                        // The path sent by the server is replaced by the local
                                        // path of the downloaded or reused file, or by an empty
                                        // string when there is none.
                                        sRutaFichero = sNombreFicheroDescargado;
                                        sql += " '" + sRutaFichero.replace("'", "''") + "', ";
                                        sql += " '" + fmt0.format(dtFechaMod) + "', ";
                                        sql += " '" + sObservaciones.replace("'", "''") + "', ";
                                        sql += " '" + sArea.replace("'", "''") + "', ";
                                        sql += " '" + sTipoDocumento.replace("'", "''") + "', ";
                                        sql += " '" + sGUID.replace("'", "''") + "', ";
                                        sql += " DateTime('now') ";
                                        sql += " ) ";
                                        if (sFichero.equals(""))
                                        { this._app.dbHelp().ExecuteNonQuery(sql); }
                                        else
                                        {
                                            List<Object> lis = new ArrayList<Object>();
                                            lis.add(Base64.decode(sFichero, Base64.DEFAULT));
                                            this._app.dbHelp().ExecuteNonQuery(sql, lis);
                                        }
                                    }
                                    else {
                                        // UPDATE
                                        sql = " UPDATE Empleados_Ficheros SET ";
                                        sql += " TipoFichero = " + String.valueOf(lTipoFichero) + ", ";
                                        sql += " NombreFichero = '" + sNombFichero.replace("'", "''") + "', ";
                                        // Same as in the INSERT: the content is either cleared to
                                        // NULL or bound as the single parameter.
                                        if (sFichero.equals("")) { sql += " Fichero = NULL, "; } else { sql += " Fichero = ?, "; }
                                        sRutaFichero = sNombreFicheroDescargado;
                                        sql += " RutaFichero = '" + sRutaFichero.replace("'", "''") + "', ";
                                        sql += " FechaModificado = '" + fmt0.format(dtFechaMod) + "', ";
                                        sql += " Observaciones = '" + sObservaciones.replace("'", "''") + "', ";
                                        sql += " Area = '" + sArea.replace("'", "''") + "', ";
                                        sql += " TipoDocumento = '" + sTipoDocumento.replace("'", "''") + "', ";
                                        sql += " rowguid = '" + sGUID.replace("'", "''") + "' ";
                                        sql += "  , HoraModif = DateTime('now') ";
                                        sql += " WHERE CodigoEmpleado = " + String.valueOf(lCodEmpleado) + "\tAND NumeroFichero = " + String.valueOf(lNroFichero);
                                        if (sFichero.equals(""))
                                        { this._app.dbHelp().ExecuteNonQuery(sql); }
                                        else
                                        {
                                            List<Object> lis = new ArrayList<Object>();
                                            lis.add(Base64.decode(sFichero, Base64.DEFAULT));
                                            this._app.dbHelp().ExecuteNonQuery(sql, lis);
                                        }
                                    }
                                    // The resume id moves only while no download has failed in
                                    // this call. After the first failure later rows are still
                                    // stored, but the next sync resumes from the last row before
                                    // it.
                                    if (hayErrorDescarga == false) {
                                        // The id has the form employee/file, e.g. employee 12 and
                                        // file 3 give "12/3".
                                        sUltimoFicheroRecibido = String.valueOf(lCodEmpleado) + "/" + String.valueOf(lNroFichero);
                                        this._app.SetLastIdEmpleadosFicheros(sUltimoFicheroRecibido);
                                    }
                                }
                                iCont++;
                            } // if ((i != null) && ((i.hasProperty("CodigoEmpleado") && i.hasProperty("NumeroFichero")))) {
                        } // for (int m = 0; m < procesos.getPropertyCount(); m = m + 1)
                        if (!dtLastUpd.equals(new FechaVacia().getDate())) {
                            // The load date is committed, and the resume id cleared, only when
                            // nothing is pending and no download failed. Otherwise the next sync
                            // starts from the same point.
                            if ((sUltimoFicheroRecibido.equals("")) && (hayErrorDescarga == false)) {
                                this._app.SetFechaCargaEmpleadosFicheros(dtLastUpd);
                                this._app.SetLastIdEmpleadosFicheros("");
                            }
                        }
                        // Actualizar ID..
                        if (!sUltimoFicheroRecibido.equals("")) {
                            // Asks the service for the next batch from the resume id, once per
                            // group that left an id.
                            this._app.wsCl().datosTabla("empleados_ficheros", true, false, sUltimoFicheroRecibido);
                        }
                    }
                } // if ((x != null) && (x.getPropertyCount() > 0)) {
            }
            // Actualizar la tabla de Información-Sincronización
            ActualizarInfoSync("Empleados_Ficheros", iCont);
            // A non-empty id here, either LASTID from the server or the last row stored without
            // download errors, means more data is pending. The result is then null, even if this
            // batch had download errors.
            if (!sUltimoFicheroRecibido.equals("")) {
                res = null;
            }
            else { if (hayErrorDescarga == false) { res = true; } }

            if (myThreadGroup != null) { myThreadGroup.destroy(); }

        }
        catch(Exception ex) {
            // Marcar error y borrar la tabla...
            this._app.Log().LogError("Error TablasCache.ActualizarEmpleados_Ficheros.", ex);
            try { this._app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Tmp_Empleados_Ficheros "); } catch (Exception ignored) {}
        }
        finally {
            System.gc();
        }
        return res;
    }
    //endregion

    //region Actualizar_Terminales_ConfigEmpleados() - Actualiza Tabla Terminales_ConfigEmpleados a partir de la consulta de Internet.
    /**
     * Actualiza Tabla Terminales_ConfigEmpleados a partir de la consulta de Internet.
     * @param terminales_ConfigEmpleados SoapObject con las datos de los Terminales_ConfigEmpleados recibidos de Internet.
     * @return true: Tabla actualizada. false: No se ha actualizado la tabla.
     */
    private synchronized boolean Actualizar_Terminales_ConfigEmpleados(SoapObject terminales_ConfigEmpleados)
    {
        boolean res = false;
        try
        {
            if (terminales_ConfigEmpleados == null) { return false; }

            /// Copiar la estructura a la tabla temporal de terminales_configempleados.
            String sql = this._app.dbHelp().sqlTermConfEmpld.replace("IF NOT EXISTS Terminales_ConfigEmpleados ", "IF NOT EXISTS Tmp_Terminales_ConfigEmpleados ");
            getApp().dbHelp().ExecuteNonQuery(sql);
            // Clears rows left in the temporary table by an earlier run that did not reach the
            // swap.
            getApp().dbHelp().ExecuteNonQuery("DELETE FROM Tmp_Terminales_ConfigEmpleados ");
            // Añadir el campo Orden a la tabla si no lo tiene..
            if (getApp().dbHelp().ExisteColumna("Tmp_Terminales_ConfigEmpleados", "Orden") == false) {
                getApp().dbHelp().ExecuteNonQuery("ALTER TABLE Tmp_Terminales_ConfigEmpleados ADD COLUMN Orden int ");
            }

            int iCont = 0;

            // Recorrer los Terminales_ConfigEmpleados recibidos ...
            for (int n=0; n < terminales_ConfigEmpleados.getPropertyCount(); n=n+1) {
                SoapObject x = (SoapObject) terminales_ConfigEmpleados.getProperty(n);
                if ((x != null) && (x.getPropertyCount() > 0)) {
                    SoapObject inspecciones = (SoapObject) x.getProperty(0);

                    if (inspecciones.getPropertyCount() > 0 ) {
                        for (int m = 0; m < inspecciones.getPropertyCount(); m = m + 1)
                        {
                            SoapObject i = (SoapObject) inspecciones.getProperty(m);
                            // Rows without CodTerminal or NumLinea are skipped and not counted.
                            if ((i != null) &&
                                (
                                    (i.hasProperty("CodTerminal") &&
                                    i.hasProperty("NumLinea"))
                                )
                            ) {

                                int lCodTerminal = 0; int lNumLinea = 0;
                                String sDescripcion = "";
                                String sListaEmpleados = "";
                                String sGruposEmpleados = "";
                                String sOpcionesInicio = "";
                                String sFiltros = "";
                                String sParametros = "";
                                String sGUID = "";
                                int lOrden = 0;

                                if (i.hasProperty("CodTerminal"))
                                { lCodTerminal = Integer.parseInt(i.getProperty("CodTerminal").toString()); }
                                if (i.hasProperty("NumLinea"))
                                { lNumLinea = Integer.parseInt(i.getProperty("NumLinea").toString()); }
                                if (i.hasProperty("Descripcion"))
                                { sDescripcion = i.getProperty("Descripcion").toString(); if (sDescripcion.equals("anyType{}")) { sDescripcion = "";} }
                                if (i.hasProperty("ListaEmpleados"))
                                { sListaEmpleados = i.getProperty("ListaEmpleados").toString(); if (sListaEmpleados.equals("anyType{}")) { sListaEmpleados = "";} }
                                if (i.hasProperty("GruposEmpleados"))
                                { sGruposEmpleados = i.getProperty("GruposEmpleados").toString(); if (sGruposEmpleados.equals("anyType{}")) { sGruposEmpleados = "";} }
                                if (i.hasProperty("OpcionesInicio"))
                                { sOpcionesInicio = i.getProperty("OpcionesInicio").toString(); if (sOpcionesInicio.equals("anyType{}")) { sOpcionesInicio = "";} }
                                if (i.hasProperty("Filtros"))
                                { sFiltros = i.getProperty("Filtros").toString(); if (sFiltros.equals("anyType{}")) { sFiltros = "";} }
                                if (i.hasProperty("Parametros"))
                                { sParametros = i.getProperty("Parametros").toString(); if (sParametros.equals("anyType{}")) { sParametros = "";} }
                                // A non-numeric Orden makes parseInt throw, so nothing is swapped
                                // and false is returned.
                                if (i.hasProperty("Orden"))
                                { lOrden = Integer.parseInt(i.getProperty("Orden").toString());}
                                if (i.hasProperty("rowguid"))
                                { sGUID = i.getProperty("rowguid").toString(); if (sGUID.equals("anyType{}")) { sGUID = "";} }

                                // Generar el SQL para insertar los datos de la configuración...
                                sql = "INSERT INTO Tmp_Terminales_ConfigEmpleados ( ";
                                sql += " CodTerminal, NumLinea, Descripcion, ListaEmpleados, GruposEmpleados, ";
                                sql += " OpcionesInicio, Filtros, Parametros, rowguid, Orden ";
                                sql += " ) VALUES ( ";
                                sql += " " + String.valueOf(lCodTerminal) + ", ";
                                sql += " " + String.valueOf(lNumLinea) + ", ";
                                sql += " '" + sDescripcion.replace("'", "''") + "' ";
                                sql += " , '" + sListaEmpleados.replace("'", "''") + "' ";
                                sql += " , '" + sGruposEmpleados.replace("'", "''") + "' ";
                                sql += " , '" + sOpcionesInicio.replace("'", "''") + "' ";
                                sql += " , '" + sFiltros.replace("'", "''") + "' ";
                                sql += " , '" + sParametros.replace("'", "''") + "' ";
                                sql += " , '" + sGUID.replace("'", "''") + "' ";
                                sql += " , " + String.valueOf(lOrden);
                                sql += " ) ";
                                this._app.dbHelp().ExecuteNonQuery(sql);
                                iCont++;
                            }
                        }  // for (int m = 0; m < inspecciones.getPropertyCount(); m = m + 1) {
                    }
                } // ((x != null) && (x.getPropertyCount() > 0)) {
            }  // for (int n=0; n < terminales_ConfigEmpleados.getPropertyCount(); n=n+1) {
            // Pasar los datos a la Tabla real...
            getApp().dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Terminales_ConfigEmpleados");
            getApp().dbHelp().ExecuteNonQuery("ALTER TABLE Tmp_Terminales_ConfigEmpleados RENAME TO Terminales_ConfigEmpleados");
            // Actualizar la tabla de Sincronización
            ActualizarInfoSync("Terminales_ConfigEmpleados", iCont);
            // Indicar que la Actualización se ha hecho correctamente
            res = true;
        }
        catch (Exception ex) {
            this._app.Log().LogError("Error TablasCache.Actualizar_Terminales_ConfigEmpleados.", ex);
            res = false;
        }

        return res;
    }
    //endregion

}
