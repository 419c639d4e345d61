package syrador.ad.cleantec;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import org.w3c.dom.Document;

public class dbFunctions {

private int _codEmpleado_Login = 0;
private int _filtroRecorrido = 0;
private int _nLin_ConfEmpld = 0;
private boolean _ConfEmpld_OpInit = false;
private Document _OpcInicio = null;

private String _cEmp_flt_Areas = "";
private String _cEmp_flt_Zonas = "";
private String _cEmp_flt_TipServ = "";
private String _cEmp_flt_GrEmpl = "";
private String _cEmp_flt_Recorrd = "";

private boolean _ConfEmpld_ParamInit = false;
private Document _ParamsEmpld = null;

private CleanTECApp _app;

public boolean EsEmpleadoEncargado( int codigo ) {
    boolean result = false;

    if( codigo <= 0)
        return false;

    try {
        String GruposEmpleadosEncargados = _app.dbFunc().ValorParametro( SqlKeys.PartTr_GprEncarg );

        if( GruposEmpleadosEncargados.equals("") )
            return false;

        String SQL = " SELECT EP.CodigoInterno  FROM Empleados AS EP  WHERE EP.CodigoInterno = " + String.valueOf( codigo );

        if( GruposEmpleadosEncargados.equals("") == false ) {

            if( GruposEmpleadosEncargados.indexOf( ";" ) >= 0 ) {

                SQL += " AND ( ";

                String[] Codigos = GruposEmpleadosEncargados.split(";");

                int nCont = 0;
                for( int i = 0; i < Codigos.length; i++ ) {
                    if( Codigos[i].equals("") == false ) {

                        if( nCont > 0 )
                            SQL += " OR ";

                        SQL += " EP.CodigoGrupo LIKE '" + Codigos[i] + "%' ";

                        nCont++;
                    }
                }

                SQL += " ) ";
            }
            else {
                SQL += " AND EP.CodigoGrupo LIKE '" + GruposEmpleadosEncargados + "%' ";
            }
        }

        Integer valor = _app.dbHelp().ExecuteScalar_Int( SQL );

        if( valor != null )
            result = true;

    }
    catch(Exception ex) {
        _app.Log().LogError("Error dbFunctions.EsEmpleadoEncargado.", ex);
    }

    return result;
}

public rowTable getLineaHorario( int nHorario, Date dtFecha ) {
    rowTable result = null;

    if( nHorario <= 0 )
        return result;

    try {
        List<rowTable> horas;

        if( dtFecha == null )
            dtFecha = new Date();

        Date dtToday = new Date();

        SimpleDateFormat FormatoFecha = new SimpleDateFormat( "yyyy-MM-dd", Locale.FRANCE );

        String SQL = "SELECT NumLinea FROM HorariosLin WHERE IdHorario = " + String.valueOf( nHorario ) +
                " AND FechaIni <= '" + FormatoFecha.format( dtToday ) + " 00:00:00'  AND FechaFin >= '" + FormatoFecha.format( dtToday ) + " 00:00:00' ";

        if( _app.dbHelp().ExecuteDataRow( SQL ) == null ) {
            SQL = "SELECT * FROM HorariosLin WHERE IdHorario = " + String.valueOf( nHorario ) +
                    " AND ( Defecto = 1   OR ( FechaIni IS NULL AND FechaFin IS NULL  ) ) ";

            SQL = SQL + " AND " + campo_dia(dtToday) + " = 1 ";

            horas = _app.dbHelp().ExecuteDataRows( SQL );
        }
        else {
            SQL = "SELECT * FROM HorariosLin WHERE IdHorario = " + String.valueOf( nHorario ) +
                    " AND FechaIni <= '" + FormatoFecha.format( dtToday ) + " 00:00:00'  AND FechaFin >= '" + FormatoFecha.format( dtToday ) + " 00:00:00' ";

            SQL = SQL + " AND " + campo_dia(dtToday) + " = 1 ";

            horas = _app.dbHelp().ExecuteDataRows( SQL );
        }

        if( horas == null )
            return result;

        if( horas.size() == 1 ) {
            result = horas.get(0);
        }
        else if( horas.size() > 1 ) {
            // Se elige la linea cuya hora de inicio esta mas cerca de la hora indicada

            final Calendar calHora = Calendar.getInstance();
            final Calendar calHorLin = Calendar.getInstance();

            calHora.set( 2000, 1, 1, _app.GetHours( dtFecha ), _app.GetMinutes( dtFecha ) );

            SimpleDateFormat FormatoFechaHora = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss", Locale.FRANCE );

            int nRow = -1;
            int nMin = -1;

            int nCont = 0;

            for( rowTable dbRow : horas ) {
              Date dtHorI = FormatoFechaHora.parse( dbRow.getString( "HoraIni" ) );

                calHorLin.set(2000, 1, 1, _app.GetHours(dtHorI), _app.GetMinutes(dtHorI));

                int nDiff = Math.abs(( ( (int) (( calHora.getTimeInMillis() - calHorLin.getTimeInMillis() ) / ( (long) 1000 ) ) ) / ( (int) 60 )));

                if( nRow < 0 ) {
                    nRow = 0;
                    nMin = nDiff;
                }
                else {
                    if( nDiff < nMin ) {
                        nRow = nCont;
                        nMin = nDiff;
                    }
                }

                nCont++;
            }

            result = horas.get(nRow);
        }
    }
    catch(Exception ex) {
        _app.Log().LogError("Error dbFunctions.getLineaHorario.", ex);
    }

    return result;
}

public List<rowTable> getLineasHorario( int nHorario ) {
    List<rowTable> result = null;

    if( nHorario <= 0 )
        return result;

    try {
        Date dtToday = new Date();

        SimpleDateFormat FormatoFecha = new SimpleDateFormat( "yyyy-MM-dd", Locale.FRANCE );

        String SQL = "SELECT NumLinea FROM HorariosLin WHERE IdHorario = " + String.valueOf( nHorario ) +
                " AND FechaIni <= '" + FormatoFecha.format( dtToday ) + " 00:00:00'  AND FechaFin >= '" + FormatoFecha.format( dtToday ) + " 00:00:00' ";

        if( _app.dbHelp().ExecuteDataRow( SQL ) == null ) {
            SQL = "SELECT * FROM HorariosLin WHERE IdHorario = " + String.valueOf( nHorario ) +
                    " AND ( Defecto = 1   OR ( FechaIni IS NULL AND FechaFin IS NULL  ) ) ";

            SQL = SQL + " AND " + campo_dia(dtToday) + " = 1 ";

            result = _app.dbHelp().ExecuteDataRows( SQL );
        }
        else {
            SQL = "SELECT * FROM HorariosLin WHERE IdHorario = " + String.valueOf( nHorario ) +
                    " AND FechaIni <= '" + FormatoFecha.format( dtToday ) + " 00:00:00'  AND FechaFin >= '" + FormatoFecha.format( dtToday ) + " 00:00:00' ";

            SQL = SQL + " AND " + campo_dia(dtToday) + " = 1 ";

            result = _app.dbHelp().ExecuteDataRows( SQL );
        }
    }
    catch(Exception ex) {
        _app.Log().LogError("Error dbFunctions.getLineasHorario.", ex);
    }

    return result;
}

public boolean HayFichajeEntradaEmpleado() {
    return HayFichajeEntradaEmpleado( ValorIntParametro( SqlKeys.Term_CodEmpleado ) );
}

public boolean HayFichajeEntradaEmpleado(int codigo) {
    boolean result = false;
    try {
        if( codigo <= 0 )
            codigo = ValorIntParametro( SqlKeys.Term_CodEmpleado );

        if( codigo <= 0 )
            return false;

        SimpleDateFormat dtFormato = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.FRANCE);
        Date dtHoy = new Date();

        Date dtDesd = new Date( dtHoy.getTime() - 43200000L );   // 12 h. -> 43200000 l / 86400000 -> 24 h.
        Date dtHast = new Date( dtHoy.getTime() +   300000L );   //  5 min. posterior

        String sSQL = " SELECT CodigoEmpleado FROM PDA_FichajeEmpleado  WHERE CodigoEmpleado = " + String.valueOf( codigo ) ;
        sSQL += "\tAND HoraEntrada > '" + dtFormato.format( dtDesd ) + ":00' ";
        sSQL += "\tAND HoraEntrada <= '" + dtFormato.format( dtHast ) + ":00' ";
        sSQL += "\tAND HoraSalida IS NULL ";

        Integer num = _app.dbHelp().ExecuteScalar_Int( sSQL );

        if( num != null )
            result = true;
    }
    catch(Exception ex) {
        _app.Log().LogError("Error dbFunctions.HayFichajeEntradaEmpleado.", ex);
    }
    return result;
}

// Parametros ----------------------------------------------------------------------------

public boolean ValidarPassTerminal( String sPass ) {

    try {

        String sPasswordTerminal = ValorParametro( SqlKeys.Term_Password );
        String sPassHash = ValorParametro( SqlKeys.Term_PasswordHash );

        if( sPasswordTerminal.equals("") && sPassHash.equals("") )
            return true;

        try { sPasswordTerminal = new TrippleDes().decrypt( sPasswordTerminal );  } catch( Exception ignored) {  }

        if( sPasswordTerminal.equals("") && sPassHash.equals("") )
            return true;

        if( sPass == null)
            return false;

        if( sPass.endsWith("\n") )
            sPass = sPass.replace("\n","");

        if( sPasswordTerminal.equals( sPass ) )
            return true;

        if( sPassHash.equals("") == false && getSHA256Hash( sPass ).equals( sPassHash ) )
            return true;
    }
    catch(Exception ex) {
        _app.Log().LogError("Error dbFunctions.ValidarPassTerminal.", ex);
    }
    return false;
}

public boolean ValidarPassEmpleado(String sCod, String sPass) {
    boolean bResult = false;

    String sCodigo = sCod;
    String sPassword = sPass;

    try {

        _codEmpleado_Login = 0;
        _nLin_ConfEmpld = 0;
        _ConfEmpld_OpInit = false;
        _ConfEmpld_ParamInit = false;
        _OpcInicio = null;
        _ParamsEmpld = null;

        _cEmp_flt_Areas = "";
        _cEmp_flt_Zonas = "";
        _cEmp_flt_TipServ = "";
        _cEmp_flt_GrEmpl = "";
        _cEmp_flt_Recorrd = "";

        if( sPass == null )
            return false;

        if( sPass.equals("") )
            return false;

        if( sPass.endsWith("\n") )
            sPassword = sPass.replace("\n","");

        if( sCod.endsWith("\n") )
            sCodigo = sCod.replace("\n","");

        String sPwd_Hash = getSHA256Hash( sPassword );
        String sPwd_Encrp = new TrippleDes().encrypt( sPassword );

        if( sPwd_Encrp.endsWith("\n") )
            sPwd_Encrp = sPwd_Encrp.replace("\n","");

        String sSQL = " SELECT CodigoInterno FROM Empleados  WHERE ( Password = '" + sPwd_Encrp.replace("'", "''") + "' ";
        sSQL += "    OR PassWord_Hash = '" + sPwd_Hash + "' ) ";

        if( _app.DBVersion() >= 5.14 ) {
            // Controlar que los Empleados sean o no de una licencia adecuada al Terminal Android
            if( ValorBooleanoParametro( SqlKeys.Terminales_LicenciaLoginEmpleado ) ) {
                sSQL += " AND TipoLoginAndroid IN ( 10, 11 ) ";
            }
            else if( ValorBooleanoParametro( SqlKeys.Terminales_ControlLoginEmpleado ) ) {
                sSQL += " AND TipoLoginAndroid > 0 ";
            }
        }

        if( sCodigo.equals("") == false )
            sSQL += " AND codigo = '" + sCodigo.replace("'", "''") + "' ";

        Integer nEmpleado = _app.dbHelp().ExecuteScalar_Int( sSQL );

        if( nEmpleado != null ) {
            if( nEmpleado > 0 ) {
                _codEmpleado_Login = nEmpleado;

                Comprobar_ConfigEmpld();
                AsignaLicencia( _codEmpleado_Login );

                return true;
            }
        }
        else {
            // Comprobar los hashes con semilla de cada empleado
            sSQL = "SELECT CodigoInterno, PassWord_Hash, rowguid FROM Empleados WHERE PassWord_Hash <> '' AND rowguid <> '' ";

            if( _app.DBVersion() >= 5.14 ) {
                // Controlar que los Empleados sean o no de una licencia adecuada al Terminal Android
                if( ValorBooleanoParametro( SqlKeys.Terminales_LicenciaLoginEmpleado ) ) {
                    sSQL += " AND TipoLoginAndroid IN ( 10, 11 ) ";
                }
                else if( ValorBooleanoParametro( SqlKeys.Terminales_ControlLoginEmpleado ) ) {
                    sSQL += " AND TipoLoginAndroid > 0 ";
                }
            }

            if( sCodigo.equals("") == false )
                sSQL += " AND codigo = '" + sCodigo.replace("'", "''") + "' ";

            List<rowTable> empleados = _app.dbHelp().ExecuteDataRows( sSQL );

            String sHashCalc;

            if( empleados != null ) {
                for( rowTable dbRow : empleados ) {
                    sHashCalc = getSHA256Hash( dbRow.getString( "rowguid" ).toLowerCase() + " $| " + sPassword );

                    if( sHashCalc.equals( dbRow.getString( "PassWord_Hash" ) ) ) {
                        _codEmpleado_Login = dbRow.getInt( "CodigoInterno" );

                        Comprobar_ConfigEmpld();
                        AsignaLicencia( _codEmpleado_Login );

                        return true;
                    }

                    sHashCalc = getSHA256Hash( String.valueOf( dbRow.getInt( "CodigoInterno" ) ) + " $| " + sPassword );

                    if( sHashCalc.equals( dbRow.getString( "PassWord_Hash" ) ) ) {
                        _codEmpleado_Login = dbRow.getInt( "CodigoInterno" );

                        Comprobar_ConfigEmpld();
                        AsignaLicencia( _codEmpleado_Login );

                        return true;
                    }
                }
            }
        }
    }
    catch(Exception ex) {
        _app.Log().LogError("Error dbFunctions.ValidarPassEmpleado.", ex);
    }
    return bResult;
}

public void AsignaLicencia( int nCodigo ) {
    try {
        if( _app.DBVersion() >= 5.14 ) {
            if( ValorBooleanoParametro( SqlKeys.Terminales_LicenciaLoginEmpleado ) ) {
                String sSQL = " SELECT TipoLoginAndroid FROM Empleados WHERE CodigoInterno = "  + String.valueOf( nCodigo ) ;
                Integer nTipo = _app.dbHelp().ExecuteScalar_Int( sSQL );
                if( nTipo != null ) {
                    if( nTipo == 10 )
                        _app.SetTipoLicencia( 0 );
                    else if( nTipo == 11 )
                        _app.SetTipoLicencia( 1 );
                }
            }
        }
    }
    catch(Exception ex) {
        _app.Log().LogError("Error dbFunctions.AsignaLicencia.", ex);
    }
}

public boolean ValidarPassCodigoEmpleado( String sCod  ) {
    boolean result = false;

    String sCodigo = sCod;

    try {

        if( sCodigo.endsWith("\n") )
            sCodigo = sCodigo.replace("\n","");

        String sSQL = " SELECT CodigoInterno FROM Empleados  WHERE codigo = '" + sCodigo.replace("'", "''")  + "' ";

        Integer nEmpleado = _app.dbHelp().ExecuteScalar_Int( sSQL );

        if( nEmpleado != null ) {
            if( nEmpleado > 0 )
                return true;
        }
    }
    catch(Exception ex) {
        _app.Log().LogError("Error dbFunctions.ValidarPassCodigoEmpleado.", ex);
    }
    return result;
}

public void AsignarEmpleadoTerminal( int nEmpleado ) {
    try {
        _codEmpleado_Login = nEmpleado;

        Comprobar_ConfigEmpld();
        AsignaLicencia( nEmpleado );

    }
    catch(Exception ex) {
        _app.Log().LogError("Error dbFunctions.AsignarEmpleadoTerminal.", ex);
    }
}

public int codEmpleado_Login() {
    return _codEmpleado_Login;
}


// Registro de errores SDK Huella -----------------------------------------------------------------

public void RegistrarLogHuella( int codError, String sMensaje, int nCalidad, int nEmpleado ) {

    String sMens = sMensaje;

    if( sMens == null )
        sMens = "";

    try {

        if( sMens.equals("") ) {

            if( codError == -2000 )
                sMens = "Algorithm initialization failure";
            else if( codError == -2001 )
                sMens = "Wrong feature format";
            else if( codError == -2002 )
                sMens = "Bad image quality";
            else if( codError == -2003 )
                sMens = "Not the same fingerprint";
            else if( codError == -2004 )
                sMens = "1:1  verify  score  is  low";
            else if( codError == -2005 )
                sMens = "No finger when inputting image";
            else if( codError == -2006 )
                sMens = "No match result in 1:N identify";
            else if( codError == -2007 )
                sMens = "Specified  ID  crossing line";
            else if( codError == -2008 )
                sMens = "Database is full";
            else if( codError == -2010 )
                sMens = "Can\u2019t find algorithm database";
            else if( codError == -2011 )
                sMens = "Algorithm  database  is  not initialized";
            else if( codError == -2012 )
                sMens = "Algorithm  database  is  initialized again";
            else if( codError == -2013 )
                sMens = "Specified ID is enrolled";
            else if( codError == -2014 )
                sMens = "Specified ID is not enrolled";

            else if( codError == -1007 )
                sMens = "DECODE_ERROR";
            else if( codError == -1002 )
                sMens = "DEVICE_BUSY";
            else if( codError == -1012 )
                sMens = "DEVICE_NOT_FOUND";
            else if( codError == -1003 )
                sMens = "DEVICE_NOT_OPEN";
            else if( codError == -1013 )
                sMens = "DEVICE_REOPEN";
            else if( codError == -1008 )
                sMens = "INIT_FAIL";
            else if( codError == -2005 )
                sMens = "NO_FINGER";
            else if( codError == -1005 )
                sMens = "NO_PERMISSION";
            else if( codError == -1011 )
                sMens = "NOT_ENOUGH_MEMORY";
            else if( codError == -1010 )
                sMens = "NOT_SUPPORT";
            else if( codError == -1004 )
                sMens = "TIMEOUT";
            else if( codError == -1009 )
                sMens = "UNKNOWN_ERROR";
            else if( codError == -1000 )
                sMens = "RESULT_FAIL";
            else if( codError == -1001 )
                sMens = "WRONG_CONNECTION";
            else if( codError == -1006 )
                sMens = "WRONG_PARAMETER";
        }

        String sSQL;

        sSQL = " INSERT INTO PDA_LogHuellas (  Fecha, Hora, NumError, Mensaje, Calidad, CodEmpleado ";
        sSQL += " ) VALUES ( ";
        sSQL += " Date('now'), DateTime('now'), ";
        sSQL += " " + String.valueOf( codError ) + ", ";
        sSQL += " '" + sMens.replace("'", "''") + "', ";
        sSQL += " " + String.valueOf( nCalidad ) + ", ";
        sSQL += " " + String.valueOf( nEmpleado ) + " ";
        sSQL += " ) ";

        _app.dbHelp().ExecuteNonQuery( sSQL );

    }
    catch(Exception ex) {
        _app.Log().LogError("Error dbFunctions.RegistrarLogHuella.", ex);
    }
}
// Registro de errores SDK Huella -----------------------------------------------------------------

// Filtro de Recorridos -----------------------------------------------------------------

public void Set_FiltroRecorrido( int nRecorrido ) {
    _filtroRecorrido = nRecorrido;
}

public int Get_FiltroRecorrido() {
    return _filtroRecorrido;
}

public String GetTiposServiciosRecorrido() {
    return GetTiposServiciosRecorrido( _filtroRecorrido );
}

public String GetTiposServiciosRecorrido( int nRecorrido ) {
    String result = "";

    if( nRecorrido <= 0 )
        return "";

    try {
        String sSQL = " SELECT CodigoTipoServicio FROM Recorridos_TiposServicios WHERE CodigoRecorrido = " + String.valueOf( nRecorrido );

        List<rowTable> tipos = _app.dbHelp().ExecuteDataRows( sSQL );

        if( tipos != null && tipos.size() > 0 ) {
            result = "";

            for( rowTable dbRow : tipos ) {
                if( result.equals("") == false )
                    result += ", ";

                result += dbRow.getString( "CodigoTipoServicio" );
            }
        }
    }
    catch(Exception ex) {
        _app.Log().LogError("Error dbFunctions.GetTiposServiciosRecorrido.", ex);
    }

    return result;
}

public String SqlFiltroRecorrido() {
    int nRecorrido = _filtroRecorrido;
    String result = "";

    if( nRecorrido > 0 ) {
        if( _app.dbFunc().ValorBooleanoParametro( SqlKeys.Term_FiltSvcPend_RecorridoAsignado ) ) {
            result = " AND TR.CodigoRecorrido = " + String.valueOf( _filtroRecorrido );
        }
        else {
            String sSQL = " AND TR.CodigoSitio IN ( SELECT CodigoSitio FROM RecorridosLin WHERE CodigoRecorrido = " + String.valueOf( _filtroRecorrido ) + " ) ";

            String sTipos = GetTiposServiciosRecorrido( _filtroRecorrido );

            if( sTipos.equals("") == false )
                sSQL += " AND TR.TipoServicio IN ( " + sTipos + " ) ";

            result = sSQL;
        }
    }

    return result;
}

public boolean SitioEnRecorrido( int nSitio ) {
    boolean result = false;

    if( nSitio <= 0 )
        return false;

    try {
        // Sin recorrido filtrado se admite cualquier sitio
        if( _filtroRecorrido <= 0 )
            return true;

        String sSQL = " SELECT CodigoSitio FROM RecorridosLin  WHERE CodigoRecorrido = " + String.valueOf( _filtroRecorrido ) +
                " \tAND CodigoSitio = " + String.valueOf( nSitio );

        if( _app.dbHelp().ExecuteScalar_Int( sSQL ) != null )
            result = true;
    }
    catch(Exception ex) {
        _app.Log().LogError("Error dbFunctions.SitioEnRecorrido.", ex);
    }

    return result;
}

public boolean TipoServicioEnRecorrido( int nTipoServicio ) {
    boolean result = false;

    if( nTipoServicio <= 0 )
        return false;

    try {
        if( _filtroRecorrido > 0 ) {
            String sSQL = " SELECT CodigoTipoServicio FROM Recorridos_TiposServicios  WHERE CodigoRecorrido = " + String.valueOf( _filtroRecorrido ) +
                    " AND CodigoTipoServicio > 0 ";

            // Solo se restringe si el recorrido tiene tipos de servicio asignados
            if( _app.dbHelp().ExecuteScalar_Int( sSQL ) != null ) {
                sSQL = " SELECT CodigoTipoServicio FROM Recorridos_TiposServicios  WHERE CodigoRecorrido = " + String.valueOf( _filtroRecorrido ) +
                        " AND CodigoTipoServicio = " + String.valueOf( nTipoServicio );

                if( _app.dbHelp().ExecuteScalar_Int( sSQL ) != null )
                    result = true;

                return result;
            }
        }

        return true;
    }
    catch(Exception ex) {
        _app.Log().LogError("Error dbFunctions.TipoServicioEnRecorrido.", ex);
    }

    return result;
}

}
