package syrador.ad.cleantec;

import android.content.Intent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import org.ksoap2.serialization.SoapObject;

/**
 * Stores service rows received over SOAP into local tables and signals the result.
 */
public class TablasCache {

    private boolean _imp_servc_pend = false;
    private CleanTECApp _app;

    /**
     * Loads downloaded services into a local table. In assignment mode the rows go into
     * Servicios_Pendientes_AsignEmpld, and the result is broadcast. Otherwise they go into
     * Tmp_Servicios_Pendientes, which then replaces Servicios_Pendientes.
     */
    public synchronized boolean ActualizarServiciosPendientes( SoapObject tablaServ, boolean AsignacionEmpleado ) {
        String HdlLogTag = "TablasCache.ActualizarServiciosPendientes";

        SoapObject rowTabla;
        SoapObject rowCampos;
        SoapObject rowServ;
        int i, iF, iC;

        int numServ, numSerie, codSitio, tipoServ, codEstado;
        int codEmpleado, codVehiculo, codContenedor, GrupoEstados, GrupoTiposIncidencias;
        int codRecorrido;
        String sSerie, CodigoZona, CodigoArea, OtrosDatos[], OficiosD;
        int Duracion;

        Date dFecha, dHoraIni, dHoraFin;
        String[] OS_Aux;
        int nServs=0, nNuevos=0, nLogServs=0;
        // Only becomes true once the rows are stored and the result is about to be broadcast
        boolean resultado = false;

        try {
            // With no table, the result is false when the matching feature parameter is on and
            // true when it is off.
            if ( tablaServ == null ) {
                if ( AsignacionEmpleado ) {
                    if ( _app.dbFunc().ValorBooleanoParametro( SqlKeys.Term_Servc_AsignEmpld_OnLine ) ) {
                        return false;
                    } else {
                        return true;
                    }
                } else {
                    if ( _app.dbFunc().ValorBooleanoParametro( SqlKeys.Activo_ServiciosPendientes ) ) {
                        return false;
                    } else {
                        return true;
                    }
                }
            } else {
                if ( ! AsignacionEmpleado ) {
                    // Because the method is synchronized, other threads wait for the lock instead
                    // of reaching this test. The test turns away a nested call on the same thread
                    // while an import is marked running.
                    if ( _imp_servc_pend )
                        return false;
                    _imp_servc_pend = true;
                }
            }

            int Term_Sonido_NuevoServPend = _app.dbFunc().ValorIntParametro( SqlKeys.Term_Sonido_NuevoServPend );
            boolean Term_Vibrar_NuevoServPend = _app.dbFunc().ValorBooleanoParametro( SqlKeys.Term_Vibrar_NuevoServPend );

            // Assignment downloads never sound, vibrate or write the download log.
            if (AsignacionEmpleado) {
                Term_Sonido_NuevoServPend = 0;
                Term_Vibrar_NuevoServPend = false;
            }

            List<Integer> TiposServicios_Notificar = new ArrayList<Integer>();
            if (Term_Sonido_NuevoServPend > 0 || Term_Vibrar_NuevoServPend) {
                // Entries that are not numeric are dropped.
                String[] sTipServEliminar = _app.dbFunc()
                    .ValorParametro( SqlKeys.Term_TipServ_Notif_NuevoServPend ).trim().split(",");
                for ( String cTipServ:sTipServEliminar )
                    if ( _app.isNumeric( cTipServ ) )
                        TiposServicios_Notificar.add( Integer.valueOf( cTipServ ) );
            }

            boolean Term_LogDescgServc = _app.dbFunc().ValorBooleanoParametro( SqlKeys.Term_LogDescgServc );
            if (AsignacionEmpleado)
                Term_LogDescgServc = false;

            String Term_Servc_OtrosDatos = _app.dbFunc().ValorParametro( SqlKeys.Term_Servc_OtrosDatos );
            OtrosDatos = null;
            if (Term_Servc_OtrosDatos != null && ! Term_Servc_OtrosDatos.equals("")) {
                // Semicolons and commas both separate names. Each name becomes both a column and
                // an inserted value.
                Term_Servc_OtrosDatos = Term_Servc_OtrosDatos.replace(";", ",");
                OtrosDatos = Term_Servc_OtrosDatos.split(",");
            }

            String tmp_Servicios_Pendientes = "Tmp_Servicios_Pendientes";
            if ( AsignacionEmpleado )
                tmp_Servicios_Pendientes = "Servicios_Pendientes_AsignEmpld";

            // The create statement is retargeted by plain text replacement. It only matches "IF
            // NOT EXISTS Servicios_Pendientes " with its trailing space. If that text differs, the
            // statement creates the live table and not the target one.
            String sqlServPendAux = _app.dbHelp().sqlServPend.replace( "IF NOT EXISTS Servicios_Pendientes ", "IF NOT EXISTS " + tmp_Servicios_Pendientes + " " );
            _app.dbHelp().ExecuteNonQuery( sqlServPendAux );
            // The table is emptied on every run so it holds only this download. The assignment
            // table is refilled in place, so a failure part way leaves it with the rows inserted
            // so far.
            _app.dbHelp().ExecuteNonQuery( "DELETE FROM " + tmp_Servicios_Pendientes );

            String Campo = "";

            Campo = "NuevoServicio";
            // Missing columns are added because the INSERT below names all of them.
            if ( ! _app.dbHelp().ExisteColumna( tmp_Servicios_Pendientes, Campo ) )
                _app.dbHelp().ExecuteNonQuery( "ALTER TABLE " + tmp_Servicios_Pendientes + " ADD COLUMN " + Campo + " int " );

            Campo = "CodigoRecorrido";
            if ( ! _app.dbHelp().ExisteColumna( tmp_Servicios_Pendientes, Campo ) )
                _app.dbHelp().ExecuteNonQuery( "ALTER TABLE " + tmp_Servicios_Pendientes + " ADD COLUMN " + Campo + " int " );

            if ( OtrosDatos != null ) {
                for ( String col_Aux : OtrosDatos ) {
                    Campo = col_Aux;
                    if ( ! _app.dbHelp().ExisteColumna( tmp_Servicios_Pendientes, Campo ) )
                        _app.dbHelp().ExecuteNonQuery( "ALTER TABLE " + tmp_Servicios_Pendientes + " ADD COLUMN " + Campo + " nvarchar(250) " );
                }
            }

            Campo = "CodigoAsociacion";
            if ( ! _app.dbHelp().ExisteColumna( tmp_Servicios_Pendientes, Campo ) )
                _app.dbHelp().ExecuteNonQuery( "ALTER TABLE " + tmp_Servicios_Pendientes + " ADD COLUMN " + Campo + " int " );


            if (AsignacionEmpleado) {

                Campo = "Duracion";
                if ( ! _app.dbHelp().ExisteColumna( tmp_Servicios_Pendientes, Campo ) )
                    _app.dbHelp().ExecuteNonQuery( "ALTER TABLE " + tmp_Servicios_Pendientes + " ADD COLUMN " + Campo + " int " );

                Campo = "Oficios";
                if ( ! _app.dbHelp().ExisteColumna( tmp_Servicios_Pendientes, Campo ) )
                    _app.dbHelp().ExecuteNonQuery( "ALTER TABLE " + tmp_Servicios_Pendientes + " ADD COLUMN " + Campo + " nvarchar(1000) " );

            } else {
                // Only the live table gets this column here, and the tracking-code lookup below
                // reads it from there.
                Campo = "CodSegAdicional";
                if ( ! _app.dbHelp().ExisteColumna( "Servicios_Pendientes", Campo ) )
                    _app.dbHelp().ExecuteNonQuery( "ALTER TABLE Servicios_Pendientes ADD COLUMN " + Campo + " nvarchar(30) " );

            }

            // Each property of the response is a table whose first property holds the rows. Null
            // or empty entries, and rows without NumeroServicio, are skipped.
            for(i=0; i < tablaServ.getPropertyCount() ; ++i) {
                rowTabla = (SoapObject) tablaServ.getProperty(i);
                if ( rowTabla == null ) continue;
                if ( rowTabla.getPropertyCount() <= 0 ) continue;
                rowCampos = (SoapObject) rowTabla.getProperty(0);
                if ( rowCampos.getPropertyCount() <= 0 ) continue;

                for(iF=0; iF < rowCampos.getPropertyCount() ; ++iF) {

                    rowServ = (SoapObject) rowCampos.getProperty(iF);
                    if ( rowServ == null || ! rowServ.hasProperty("NumeroServicio") )
                        continue;

                    // A fixed locale keeps parsing and formatting independent of the device
                    // locale.
                    SimpleDateFormat fechaHora = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
                    SimpleDateFormat soloFecha = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);
                    SimpleDateFormat fechaServ = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);

                    // These dates are used unchanged when the row has no such property.
                    dFecha = new FechaVacia().getDate();
                    dHoraIni = new FechaVacia().getDate();
                    dHoraFin = new FechaVacia().getDate();

                    // There is one slot per OtrosDatos name at the same index, so values line up
                    // with their columns in the INSERT.
                    OS_Aux = ( OtrosDatos != null ? new String[OtrosDatos.length] : null );

                    sSerie = "";
                    if (rowServ.hasProperty("Serie")) {
                        sSerie = rowServ.getProperty("Serie").toString();
                        // ksoap2 renders an empty element as the text anyType{}, which is stored
                        // as an empty string.
                        if (sSerie.equals("anyType{}"))
                            sSerie = "";
                    }
                    numSerie = 0;
                    if (rowServ.hasProperty("Numero"))
                        numSerie = Integer.parseInt(rowServ.getProperty("Numero").toString());
                    numServ = 0;
                    if (rowServ.hasProperty("NumeroServicio"))
                        numServ = Integer.parseInt(rowServ.getProperty("NumeroServicio").toString());
                    if (rowServ.hasProperty("Fecha")) {
                        String sFecha = rowServ.getProperty("Fecha").toString();
                        if (sFecha.length() == 10) {
                            dFecha = soloFecha.parse(sFecha);
                        } else {
                            // Anything other than a 10-character date is cut to its first 19
                            // characters and its T becomes a space, so
                            // yyyy-MM-ddTHH:mm:ss.fff+hh:mm turns into yyyy-MM-dd HH:mm:ss. A
                            // shorter value makes substring throw, which aborts the import.
                            dFecha = fechaHora.parse(sFecha.substring(0, 19).replace("T", " "));
                        }
                    }
                    if (rowServ.hasProperty("HoraIni"))
                        dHoraIni = fechaHora.parse(rowServ.getProperty("HoraIni").toString().substring(0, 19).replace("T", " "));
                    if (rowServ.hasProperty("HoraFin"))
                        dHoraFin = fechaHora.parse(rowServ.getProperty("HoraFin").toString().substring(0, 19).replace("T", " "));
                    if (rowServ.hasProperty("CodigoZona")) {
                        CodigoZona = rowServ.getProperty("CodigoZona").toString();
                        if (CodigoZona.equals("anyType{}"))
                            CodigoZona = "";
                    } else {
                        CodigoZona = "";
                    }
                    codSitio = 0;
                    if (rowServ.hasProperty("CodigoSitio"))
                        codSitio = Integer.parseInt(rowServ.getProperty("CodigoSitio").toString());
                    if (rowServ.hasProperty("Area")) {
                        CodigoArea = rowServ.getProperty("Area").toString();
                        if (CodigoArea.equals("anyType{}"))
                            CodigoArea = "";
                    } else {
                        CodigoArea = "";
                    }
                    tipoServ = 0;
                    if (rowServ.hasProperty("Tipo"))
                        tipoServ = Integer.parseInt(rowServ.getProperty("Tipo").toString());
                    codEstado = 0;
                    if (rowServ.hasProperty("CodigoEstado"))
                        codEstado = Integer.parseInt(rowServ.getProperty("CodigoEstado").toString());
                    codEmpleado = 0;
                    if (rowServ.hasProperty("CodigoEmpleado"))
                        codEmpleado = Integer.parseInt(rowServ.getProperty("CodigoEmpleado").toString());
                    codVehiculo = 0;
                    if (rowServ.hasProperty("CodigoVehiculo"))
                        codVehiculo = Integer.parseInt(rowServ.getProperty("CodigoVehiculo").toString());
                    codContenedor = 0;
                    if (rowServ.hasProperty("CodigoContenedor"))
                        codContenedor = Integer.parseInt(rowServ.getProperty("CodigoContenedor").toString());
                    String Observaciones = "";
                    if (rowServ.hasProperty("Observaciones")) {
                        Observaciones = rowServ.getProperty("Observaciones").toString();
                        if (Observaciones.equals("anyType{}"))
                            Observaciones = "";
                    }
                    int codCuestionario = 0;
                    if (rowServ.hasProperty("CodigoCuestionario"))
                        codCuestionario = Integer.parseInt(rowServ.getProperty("CodigoCuestionario").toString());
                    String RowGuid = "";
                    if (rowServ.hasProperty("rowguid")) {
                        RowGuid = rowServ.getProperty("rowguid").toString();
                        if (RowGuid.equals("anyType{}"))
                            RowGuid = "";
                    }
                    String Incd_Serie = "";
                    if (rowServ.hasProperty("Incd_Serie")) {
                        Incd_Serie = rowServ.getProperty("Incd_Serie").toString();
                        if (Incd_Serie.equals("anyType{}"))
                            Incd_Serie = "";
                    }
                    int Incd_Numero = 0;
                    if (rowServ.hasProperty("Incd_Numero"))
                        Incd_Numero = Integer.parseInt(rowServ.getProperty("Incd_Numero").toString());
                    int codProveedor = 0;
                    if (rowServ.hasProperty("CodigoProveedor"))
                        codProveedor = Integer.parseInt(rowServ.getProperty("CodigoProveedor").toString());
                    int Periodicidad = 0;
                    if (rowServ.hasProperty("Periodicidad"))
                        Periodicidad = Integer.parseInt(rowServ.getProperty("Periodicidad").toString());
                    String CodigoSeguimiento = "";
                    if (rowServ.hasProperty("CodigoSeguimiento")) {
                        CodigoSeguimiento = rowServ.getProperty("CodigoSeguimiento").toString();
                        if ( CodigoSeguimiento.equals("anyType{}") )
                            CodigoSeguimiento = "";
                    }
                    String CodSegAdicional = "";
                    if (rowServ.hasProperty("CodSegAdicional")) {
                        CodSegAdicional = rowServ.getProperty("CodSegAdicional").toString();
                        if ( CodSegAdicional.equals("anyType{}") )
                            CodSegAdicional = "";
                    }
                    int codCliente = 0;
                    if (rowServ.hasProperty("CodigoCliente"))
                        codCliente = Integer.parseInt(rowServ.getProperty("CodigoCliente").toString());
                    GrupoEstados = 0;
                    if (rowServ.hasProperty("GrupoEstados"))
                        GrupoEstados = Integer.parseInt(rowServ.getProperty("GrupoEstados").toString());
                    int Unidades = 0;
                    if (rowServ.hasProperty("Unidades"))
                        Unidades = Integer.parseInt(rowServ.getProperty("Unidades").toString());
                    GrupoTiposIncidencias = 0;
                    if (rowServ.hasProperty("GrupoTiposIncidencias"))
                        GrupoTiposIncidencias = Integer.parseInt(rowServ.getProperty("GrupoTiposIncidencias").toString());
                    codRecorrido = 0;
                    if (rowServ.hasProperty("CodigoRecorrido"))
                        codRecorrido = Integer.parseInt(rowServ.getProperty("CodigoRecorrido").toString());
                    if (OtrosDatos != null) {
                        for ( iC = 0; iC < OtrosDatos.length; iC++ ) {
                            if ( rowServ.hasProperty( OtrosDatos[iC] ) ) {
                                OS_Aux[iC] = rowServ.getProperty( OtrosDatos[iC] ).toString();
                            } else {
                                OS_Aux[iC] = "";
                            }
                            if (OS_Aux[iC].equals("anyType{}")) {
                                OS_Aux[iC] = "";
                            }
                        }
                    }
                    int CodigoAsociacion = 0;
                    if (rowServ.hasProperty("CodigoAsociacion"))
                        CodigoAsociacion = Integer.parseInt(rowServ.getProperty("CodigoAsociacion").toString());
                    Duracion = 0;
                    OficiosD = "";
                    // These values are read only for the assignment table, the only one given
                    // these columns above.
                    if (AsignacionEmpleado) {
                        if (rowServ.hasProperty("Duracion"))
                            Duracion = Integer.parseInt(rowServ.getProperty("Duracion").toString());

                        if (rowServ.hasProperty("Oficios")) {
                            OficiosD = rowServ.getProperty("Oficios").toString();
                            if (OficiosD.equals("anyType{}"))
                                OficiosD = "";
                        }
                    }

                    // The target table was emptied at the start, so this only finds a repeat of
                    // the same Serie, Numero and NumeroServicio within this download. The first
                    // occurrence is kept and later ones are skipped.
                    String sql = "SELECT NumeroServicio FROM " + tmp_Servicios_Pendientes;
                           sql += " WHERE Serie = '" + sSerie.replace("'", "''") + "' ";
                           sql += " \tAND Numero = " + String.valueOf(numSerie) + " ";
                           sql += " \tAND NumeroServicio = " + String.valueOf(numServ) + " ";
                    Integer existe = _app.dbHelp().ExecuteScalar_Int(sql);
                    boolean servPendNuevo = false;
                    if (existe == null) servPendNuevo = true;

                    // Services with a task still waiting to be transferred are not loaded again
                    sql = " SELECT IdTarea FROM PDA_Tareas "
                        + " WHERE ( Traspasado = 0 OR Traspasado IS NULL ) ";
                    sql += " \tAND Serie = '" + sSerie.replace("'", "''") + "' ";
                    sql += " \tAND Numero = " + String.valueOf(numSerie) + " ";
                    sql += " \tAND NumeroServicio = " + String.valueOf(numServ) + " ";
                    if ( _app.dbHelp().ExecuteScalar_Int( sql ) != null )
                        servPendNuevo = false;

                    if ( ! servPendNuevo )
                        continue;

                    // A failure inside this block is logged and the loop moves to the next row.
                    // That row is not counted in nServs.
                    try {

                        sql = "SELECT NumeroServicio FROM Servicios_Pendientes ";
                        sql += " WHERE Serie = '" + sSerie.replace("'", "''") + "' ";
                        sql += " \tAND Numero = " + String.valueOf(numSerie) + " ";
                        sql += " \tAND NumeroServicio = " + String.valueOf(numServ);
                        existe = _app.dbHelp().ExecuteScalar_Int(sql);

                        // A service missing from the current table is flagged as new
                        int NuevoServicio;
                        if (existe == null) {
                            if (CodSegAdicional.equals("") && ! _app.dbFunc().GrupoServicios_RequiereCodSegAdicional( tipoServ ).equals("") ) {
                                sql  = "SELECT CodSegAdicional FROM Servicios_Pendientes ";
                                sql += " WHERE Serie = '" + sSerie.replace("'", "''") + "' ";
                                sql += " \tAND Numero = " + String.valueOf(numSerie) + " ";
                                sql += " \tAND NumeroServicio = " + String.valueOf(numServ);
                                sql += "  AND CodSegAdicional <> '' ";
                                CodSegAdicional = _app.dbHelp().ExecuteScalar_String(sql, "");
                            }
                            NuevoServicio = 1;
                        } else {
                            NuevoServicio = 0;
                        }

                        // Column names and values are built as two separate lists that must stay
                        // in the same order: fixed columns, then each OtrosDatos column, then
                        // CodigoAsociacion, then Duracion and Oficios in assignment mode only.
                        // Text values have single quotes doubled, while column names from the
                        // parameter go in as given.
                        sql = " INSERT INTO " + tmp_Servicios_Pendientes;
                        sql += " (  Serie, Numero, NumeroServicio, Fecha, HoraIni, HoraFin, ";
                        sql += " CodigoZona, CodigoSitio, Area, TipoServicio, CodigoEstado, ";
                        sql += " CodigoEmpleado, CodigoVehiculo, CodigoContenedor, ";
                        sql += " Observaciones, CodigoCuestionario, RowGuid,  ";
                        sql += " Incd_Serie, Incd_Numero, CodigoProveedor, Periodicidad, ";
                        sql += " CodigoSeguimiento, CodSegAdicional, CodCliente, GrupoEstados, ";
                        sql += " Unidades, GrupoTiposIncidencias, CodigoRecorrido, NuevoServicio ";
                        if (OtrosDatos != null) {
                            for (iC = 0; iC < OtrosDatos.length; iC++)
                                sql += " , " + OtrosDatos[iC] + " ";
                        }

                        sql += " , CodigoAsociacion ";

                        if (AsignacionEmpleado) {
                            sql += " , Duracion, Oficios ";
                        }

                        sql += " ) VALUES ( ";
                        sql += " '" + sSerie.replace("'", "''") + "', ";
                        sql += " " + String.valueOf(numSerie) + ", ";
                        sql += " " + String.valueOf(numServ) + ", ";
                        sql += " '" + fechaServ.format(dFecha) + "', ";
                        sql += " '" + fechaServ.format(dHoraIni) + "', ";
                        sql += " '" + fechaServ.format(dHoraFin) + "', ";
                        sql += " '" + CodigoZona.replace("'", "''") + "', ";
                        sql += " " + String.valueOf(codSitio) + ", ";
                        sql += " '" + CodigoArea.replace("'", "''") + "', ";
                        sql += " " + String.valueOf(tipoServ) + ", ";
                        sql += " " + String.valueOf(codEstado) + ", ";
                        sql += " " + String.valueOf(codEmpleado) + ", ";
                        sql += " " + String.valueOf(codVehiculo) + ", ";
                        sql += " " + String.valueOf(codContenedor) + ", ";
                        sql += " '" + Observaciones.replace("'", "''") + "', ";
                        sql += " " + String.valueOf(codCuestionario) + ", ";
                        sql += " '" + RowGuid.replace("'", "''") + "', ";
                        sql += " '" + Incd_Serie.replace("'", "''") + "', ";
                        sql += " " + String.valueOf(Incd_Numero) + ", ";
                        sql += " " + String.valueOf(codProveedor) + ", ";
                        sql += " " + String.valueOf(Periodicidad) + ", ";
                        sql += " '" + CodigoSeguimiento.replace("'", "''") + "', ";
                        sql += " '" + CodSegAdicional.replace("'", "''") + "', ";
                        sql += " " + String.valueOf(codCliente) + ", ";
                        sql += " " + String.valueOf(GrupoEstados) + ", ";
                        sql += " " + String.valueOf(Unidades) + ", ";
                        sql += " " + String.valueOf(GrupoTiposIncidencias) + ", ";
                        sql += " " + String.valueOf(codRecorrido) + ", ";
                        sql += " " + String.valueOf(NuevoServicio) + " ";
                        if (OtrosDatos != null) {
                            for (iC = 0; iC < OS_Aux.length; iC++) {
                                sql += " , '" + OS_Aux[iC].replace("'", "''") + "' ";
                            }
                        }

                        sql += " , " + String.valueOf(CodigoAsociacion) + " ";

                        if (AsignacionEmpleado) {
                            sql += " , " + String.valueOf(Duracion) + " ";
                            sql += " , '" + OficiosD.replace("'", "''") + "' ";
                        }

                        sql +=  " ) ";
                        _app.dbHelp().ExecuteNonQuery( sql );
                        nServs++;

                        // An entry is logged only on a service's first arrival, when the live
                        // table does not hold it yet. datetime('now', 'localtime') is SQLite's
                        // local time stamp. Entries are sent after the loop when any were written.
                        if (Term_LogDescgServc && ! AsignacionEmpleado) {
                            sql = "SELECT NumeroServicio FROM Servicios_Pendientes ";
                            sql += " WHERE Serie = '" + sSerie.replace("'", "''") + "' ";
                            sql += " \tAND Numero = " + String.valueOf(numSerie) + " ";
                            sql += " \tAND NumeroServicio = " + String.valueOf(numServ);

                            if (_app.dbHelp().ExecuteScalar_Int(sql) == null) {

                                sql = " INSERT INTO PDA_LOG_Servicios ( ";
                                sql += " RowGuid, FechaHora, TipoLog ";
                                sql += " ) VALUES ( ";
                                sql += " '" + RowGuid.replace("'", "''") + "', ";
                                sql += " datetime('now', 'localtime'),  0 ) ";
                                _app.dbHelp().ExecuteNonQuery(sql);
                                nLogServs++;

                            }
                        }

                        // Decide whether this service triggers the new-service notification
                        if ( (Term_Sonido_NuevoServPend > 0 || Term_Vibrar_NuevoServPend) && nNuevos == 0 && ! AsignacionEmpleado ) {
                            // An empty type list means every type notifies. The nNuevos == 0 test
                            // above stops further checks after the first qualifying service, so
                            // nNuevos ends at 0 or 1: ten new services still give 1 and a single
                            // alert.
                            boolean notificar = TiposServicios_Notificar.size() <= 0
                                    || ArrayContains( TiposServicios_Notificar, tipoServ );

                            // The route filter applies only when a route is filtered
                            // (Get_FiltroRecorrido > 0) and both site and type are positive. With
                            // Term_FiltSvcPend_RecorridoAsignado set, the service must carry that
                            // route code and a type in the route. Otherwise its site and its type
                            // must both be in the route.
                            if ( notificar && codSitio > 0 && tipoServ > 0
                                    && _app.dbFunc().Get_FiltroRecorrido() > 0
                                    && ( getApp().dbFunc().ValorBooleanoParametro( SqlKeys.Term_FiltSvcPend_RecorridoAsignado )
                                        ? codRecorrido != _app.dbFunc().Get_FiltroRecorrido()
                                            || ! _app.dbFunc().TipoServicioEnRecorrido( tipoServ )
                                        : ! _app.dbFunc().SitioEnRecorrido( codSitio )
                                            || ! _app.dbFunc().TipoServicioEnRecorrido( tipoServ ) ) )
                                notificar = false;

                            // The live table is checked for this key in the same state, so a known
                            // service whose CodigoEstado changed also counts for the alert.
                            if ( notificar ) {
                                sql = "SELECT NumeroServicio FROM Servicios_Pendientes ";
                                sql += " WHERE Serie = '" + sSerie.replace("'", "''") + "' ";
                                sql += " \tAND Numero = " + String.valueOf(numSerie) + " ";
                                sql += " \tAND NumeroServicio = " + String.valueOf(numServ);
                                sql += " \tAND CodigoEstado = " + String.valueOf(codEstado);
                                if ( _app.dbHelp().ExecuteScalar_Int(sql) == null )
                                    nNuevos++;
                            }
                        }

                    } catch (Exception ee) {
                        _app.Log().LogError("Error " + HdlLogTag + " (Insert).", ee);
                    }

                }

            }

            // The live table is replaced only after every row has been processed: it is dropped
            // and the temporary table is renamed in its place. The next run's CREATE IF NOT EXISTS
            // then builds a fresh temporary table. An exception before this point leaves the live
            // table as it was.
            if ( ! AsignacionEmpleado ) {
                _app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Servicios_Pendientes ");
                _app.dbHelp().ExecuteNonQuery("ALTER TABLE Tmp_Servicios_Pendientes RENAME TO Servicios_Pendientes");
            }

            if ( AsignacionEmpleado )
                ActualizarInfoSync("Servicios_Pendientes_AsignEmpld", nServs);
            else
                ActualizarInfoSync("Servicios_Pendientes", nServs);

            if ( _app.dbFunc().ValorBooleanoParametro( SqlKeys.Term_CargarSitiosServPendHuerfanos ) ) {
                if ( ! AsignacionEmpleado) {
                    // Sites referenced by pending services but missing locally
                    String sql  = " SELECT COUNT(*) FROM Servicios_Pendientes AS S ";
                    sql += " LEFT JOIN Sitios AS T ON S.CodigoSitio = T.CodigoInterno ";
                    sql += " WHERE S.CodigoSitio > 0 AND T.CodigoInterno IS NULL ";
                    // COUNT(*) always returns one row. Orphan sites are requested only when
                    // getLastIdSitios is empty, with a date two days back.
                    if ( _app.dbHelp().ExecuteScalar_Int( sql ) > 0 && _app.getLastIdSitios().equals("") ) {
                        Calendar cal = Calendar.getInstance();
                        cal.add( Calendar.DATE, -2 );
                        _app.wsCl().datosTabla("Sitios_Huerfanos",  true, true,
                        "", null, cal.getTime());
                    }
                }

            }

            if ( nNuevos > 0 && ! AsignacionEmpleado ) {
                if ( Term_Sonido_NuevoServPend > 0 )
                    _app.SonidoNotificacion( Term_Sonido_NuevoServPend );
                if ( Term_Vibrar_NuevoServPend )
                    _app.VibrarTerminal();
                // With the pop-up parameter set, the dialog shows when the screen is on, or when
                // it is off and Term_InfoServPend_PantBloq is set. Without it, the dialog shows
                // only when the screen is off and Term_InfoServPend_PantBloq is set.
                if ( _app.dbFunc().ValorBooleanoParametro( SqlKeys.Term_InfoServPend_PopUp ) ) {
                    if ( _app.IsScreenOn() ) {
                        _app.DialogoServiciosPendientes();
                    } else {
                        if ( _app.dbFunc().ValorBooleanoParametro( SqlKeys.Term_InfoServPend_PantBloq ) ) {
                            _app.DialogoServiciosPendientes();
                        }
                    }
                } else {
                    if ( _app.dbFunc().ValorBooleanoParametro( SqlKeys.Term_InfoServPend_PantBloq ) &&
                            ! _app.IsScreenOn() ) {
                        _app.DialogoServiciosPendientes();
                    }
                }
            }

            if ( nLogServs > 0 ) {
                _app.envWs().TransmitirLogServicios( false );
            }

            if ( AsignacionEmpleado ) {
                resultado = true;
                // Receivers get the number of rows inserted.
                Intent intent = new Intent( "syrador.ad.cleantec.ws_servicios_asign_empleado" );
                intent.putExtra( "ServiciosDescargados", nServs );
                getApp().sendBroadcast( intent );
            }

            return true;

        } catch (Exception ee) {

            _app.Log().LogError("Error " + HdlLogTag + ".", ee);

            if ( ! AsignacionEmpleado ) {
                try {
                    // Only the temporary table is dropped, so the live table stays as it was. An
                    // error here is ignored so that the logged error stays the first one.
                    _app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Tmp_Servicios_Pendientes" );
                }  catch ( Exception e ) {
                }
            }

            if ( AsignacionEmpleado ) {
                Intent intent = new Intent( "syrador.ad.cleantec.ws_servicios_asign_empleado" );
                // -2 tells receivers the download failed, which is distinct from a successful
                // count of 0.
                intent.putExtra( "ServiciosDescargados", -2 );
                getApp().sendBroadcast( intent );
            }

            return resultado;
        } finally {
            // The flag is cleared on every exit of a non-assignment call, including the early
            // returns above.
            if ( ! AsignacionEmpleado )
                _imp_servc_pend = false;
        }

    }


}
