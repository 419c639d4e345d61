package syrador.ad.cleantec;
import java.util.Locale;

//=============================================================================
//  Funciones de Base de Datos de uso general en CleanTEC
//=============================================================================
public class dbFunctions 
{
    private CleanTECApp _app;

    private String _sqlLServEspera_pda = "";
    
    
    private String _lCampServ_pda = "";
    /**
     * Builds the column list for the pending-services query. It is computed once per instance and
     * cached in _lCampServ_pda, so parameter changes after the first call do not change the
     * columns. The cache is only written at the end of this method.
     */
    public  String lCampos_Servicios_Pda(  )
    {
        // An empty cache means "not built yet". A built list is never empty, because every path
        // puts at least TR.IdTarea in it.
        if( ! _lCampServ_pda.equals("") )
            return _lCampServ_pda;

        String lCampos = "";
        
        String cod_sts_tab = ValorParametro( SqlKeys.Term_TextoCodigoSitio );

        if( _app.dbFunc().ValorBooleanoParametro( SqlKeys.Servicios_DestTraspLista ) )
            lCampos = " TR.IdTarea, TR.IdSitio AS CodIntSitio,  strftime( '%d/%m', TR.Fecha ) AS Fecha,  strftime( '%H:%M', TR.HoraIni ) AS HoraIni,  strftime( '%H:%M', TR.HoraFin ) AS HoraFin,  ST.Descripcion AS Sitio,  TS.Descripcion AS TiposServicio, TR.CodigoZona "
                               + " , ST2.Descripcion AS DestinoTraspaso ";
        else
        {
                lCampos = " TR.IdTarea, TR.IdSitio AS CodIntSitio,  strftime( '%d/%m', TR.Fecha ) AS Fecha,  strftime( '%H:%M', TR.HoraIni ) AS HoraIni,  strftime( '%H:%M', TR.HoraFin ) AS HoraFin,  ST.Descripcion AS Sitio,  TS.Descripcion AS TiposServicio, TR.CodigoZona"
                        + " ";
        }
        
        lCampos += " , TR.EnEspera ";

        if( _app.dbFunc().ValorBooleanoParametro( SqlKeys.CodSeg_Servicios ) )
        {
            String colCodSeg = _app.dbFunc().ValorParametro( SqlKeys.Nombre_CodigoSeguimiento );

            // An empty label leaves the plain column name. Otherwise the parameter text becomes a
            // bracketed column alias.
            if( colCodSeg.equals("") )
                lCampos += " , TR.CodigoSeguimiento ";
            else
                lCampos += " , TR.CodigoSeguimiento AS [" + colCodSeg + "] ";

            lCampos += " , TR.CodSegAdicional ";
        }
        
        if( _app.DBVersion() >= 4.4 )
            lCampos += " , CASE WHEN GET.Estado IS NOT NULL THEN GET.Estado WHEN TSE.Estado IS NOT NULL THEN TSE.Estado WHEN TR.Estado = 1 THEN 'Completado' WHEN TR.Estado = 2 THEN 'Anulado' ELSE '' END AS Estado ";
        else
            lCampos += " , CASE WHEN TSE.Estado IS NOT NULL THEN TSE.Estado WHEN TR.Estado = 1 THEN 'Completado' WHEN TR.Estado = 2 THEN 'Anulado' ELSE '' END AS Estado ";

        // Commas are turned into semicolons so that either separator works, e.g. "Fecha,Sitio" and
        // "Fecha;Sitio" both become "Fecha;Sitio".
        String Term_LServ_Campos = _app.dbFunc().ValorParametro( SqlKeys.Term_LServ_Campos ).trim().replace(",", ";");
        
        if( ! Term_LServ_Campos.equals("") )
        {
            // A configured column list replaces everything built above. IdOculto and CodIntSitio
            // always stay first so the caller keeps the task id and site id.
            lCampos = " TR.IdTarea AS IdOculto, TR.IdSitio AS CodIntSitio ";
            
            // This branch needs a separator after the first character. A single name, or text
            // starting with ";", goes to the else branch and is appended verbatim as SQL.
            if( Term_LServ_Campos.indexOf(";") > 0 )
            {
                // Items are matched exactly and case-sensitively, and they are not trimmed, so
                // "Fecha; Sitio" yields " Sitio", which matches nothing. Unknown names leave
                // cCampo empty and are skipped.
                for( String cCmp: Term_LServ_Campos.split(";") )
                {
                    String cCampo = "";
                    
                    // CodigoActivo and DescripcionActivo take the first non-empty value among
                    // site, vehicle and container. A NULL compared with <> '' is not true, so a
                    // NULL falls through just like an empty value.
                    if( cCmp.equals("IdServicio") )
                        cCampo = " ( TR.Serie || '/' || TR.Numero || '/' || TR.NumeroServicio ) AS IdServicio ";
                    else
                    if( cCmp.equals("Fecha") )
                        cCampo = " strftime( '%d/%m', TR.Fecha ) AS Fecha ";
                    else
                    if( cCmp.equals("HoraIni") )
                        cCampo = " strftime( '%H:%M', TR.HoraIni ) AS [H.Ini] ";
                    else
                    if( cCmp.equals("HoraFin") )
                        cCampo = " strftime( '%H:%M', TR.HoraFin ) AS [H.Fin] ";
                    else
                    if( cCmp.equals("CodigoSitio") )
                    {
                        if( ! cod_sts_tab.equals("") )
                            cCampo = " ST.Codigo AS [" + cod_sts_tab + "] ";
                        else
                            cCampo = " ST.Codigo AS CodigoSitio ";
                    }
                    else
                    if( cCmp.equals("Sitio") )
                        cCampo = " ST.Descripcion AS Sitio ";
                    else
                    if( cCmp.equals("CodigoActivo") )
                        cCampo = " CASE WHEN ST.Codigo <> '' THEN ST.Codigo "
                               + " WHEN VH.Matricula <> '' THEN VH.Matricula "
                               + " WHEN CTD.Codigo <> '' THEN CTD.Codigo "
                               + " ELSE '' END AS CodigoActivo ";
                    else
                    if( cCmp.equals("DescripcionActivo") )
                        cCampo = " CASE WHEN ST.Descripcion <> '' THEN ST.Descripcion "
                               + " WHEN VH.Descripcion <> '' THEN VH.Descripcion "
                               + " WHEN CTD.Descripcion <> '' THEN CTD.Descripcion "
                               + " ELSE '' END AS DescripcionActivo ";
                    else
                    if( cCmp.equals("CodigoContenedor") )
                        cCampo = " CTD.Codigo AS CodigoContenedor ";
                    else
                    if( cCmp.equals("Contenedor") )
                        cCampo = " CTD.Descripcion AS Contenedor ";
                    else
                    if( cCmp.equals("TiposServicio") )
                        cCampo = " TS.Descripcion AS TiposServicio ";
                    else
                    if( cCmp.equals("Area") )
                        cCampo = " TR.CodigoArea ";
                    else
                    if( cCmp.equals("DescripcionArea") )
                        cCampo = " AR.Descripcion AS DescripcionArea ";
                    else
                    if( cCmp.equals("Observaciones") )
                        cCampo = " TR.Observaciones ";
                    else
                    if( cCmp.equals("Observaciones_Incidencia") )
                        cCampo = " IC.Observaciones AS Observaciones_Incidencia ";
                    else
                    if( cCmp.equals("Observ_ServcIncid") )
                        cCampo = " ( TR.Observaciones || ' ' || IC.Observaciones ) AS Observ_ServcIncid ";
                    else
                    if( cCmp.equals("Observ_IncidServc") )
                        cCampo = " ( IC.Observaciones || ' ' || TR.Observaciones ) AS Observ_IncidServc ";
                    else
                    if( cCmp.equals("CodigoZona") )
                        cCampo = " TR.CodigoZona ";
                    else
                    if( cCmp.equals("DescripcionZona") )
                        cCampo = " ZN.Descripcion AS DescripcionZona ";
                    else
                    if( cCmp.equals("CodIntSitio") )
                        cCampo = " TR.IdSitio AS CodIntSitio ";
                    else
                    if( cCmp.equals("Cuestionario") )
                        cCampo = " CU.Descripcion AS Cuestionario ";
                    else
                    if( cCmp.equals("Periodicidad") )
                        cCampo = " PE.Descripcion AS Periodicidad ";
                    else
                    if( cCmp.equals("Direccion") )
                        cCampo = " ST.Direccion1 AS Direccion ";
                    else
                    if( cCmp.equals("Poblacion") )
                        cCampo = " ST.Poblacion ";
                    else
                    if( cCmp.equals("Municipio") )
                        cCampo = " MP.Municipio ";
                    else
                    if( cCmp.equals("Matricula") )
                        cCampo = " VH.Matricula ";
                    else
                    if( cCmp.equals("Vehiculo") )
                        cCampo = " VH.Descripcion AS Vehiculo ";
                    else
                    if( cCmp.equals("Cliente") || cCmp.equals("NombreCliente") )
                        cCampo = " CLI.NombreCliente AS Cliente ";
                    else
                    if( cCmp.equals("IdIncidencia") )
                        cCampo = " ( TR.Incd_Serie || '/' || TR.Incd_Numero ) AS IdIncidencia ";
                    else
                    if( cCmp.equals("Empleado") )
                        cCampo = " ( EP.Nombre || ' ' || EP.Apellidos ) AS Empleado ";
                    else
                    if( cCmp.equals("IdTarea") )
                        cCampo = " TR.IdTarea ";
                    else
                    if( cCmp.equals("EnEspera") )
                        cCampo = " TR.EnEspera ";
                    else
                    if( cCmp.equals("DestinoTraspaso") )
                        cCampo = " ST2.Descripcion AS DestinoTraspaso ";
                    else
                    if( cCmp.equals("CodigoSeguimiento") )
                    {
                        String colCodSeg2 = _app.dbFunc().ValorParametro( SqlKeys.Nombre_CodigoSeguimiento );
                        
                        if( colCodSeg2.equals("") )
                            cCampo = " TR.CodigoSeguimiento ";
                        else
                            cCampo = " TR.CodigoSeguimiento AS [" + colCodSeg2 + "] ";
                    }
                    else
                    if( cCmp.equals("CodSegAdicional") )
                        cCampo = " TR.CodSegAdicional ";
                    else
                    if( cCmp.equals("Lineas_Traspaso") || cCmp.equals("LineasTraspaso") )
                        cCampo = " LNT.LineasTraspaso ";
                    else
                    if( cCmp.equals("CodigoTipoSitio") )
                        cCampo = " ST.CodigoTipo AS CodigoTipoSitio ";
                    else
                    if( cCmp.equals("TipoSitio") )
                        cCampo = " TST.Descripcion AS TipoSitio ";
                    else
                    if( cCmp.equals("CodigoOpcional1") )
                    {
                        // The plain column is the default. The alias comes from lb_cod_opcionalN
                        // only when that parameter is non-empty. The same pattern applies to
                        // CodigoOpcional2 to 5.
                        cCampo = " ST.CodigoOpcional1 ";

                        String lb_cod_tab2 = _app.dbFunc().ValorParametro( "lb_cod_opcional1" );

                        if( ! lb_cod_tab2.equals("") )
                            cCampo = " ST.CodigoOpcional1 " + " AS [" + lb_cod_tab2 + "] ";
                    }
                    else
                    if( cCmp.equals("CodigoOpcional2") )
                    {
                        cCampo = " ST.CodigoOpcional2 ";

                        String lb_cod_tab2 = _app.dbFunc().ValorParametro( "lb_cod_opcional2" );

                        if( ! lb_cod_tab2.equals("") )
                            cCampo = " ST.CodigoOpcional2 " + " AS [" + lb_cod_tab2 + "] ";
                    }
                    else
                    if( cCmp.equals("CodigoOpcional3") )
                    {
                        cCampo = " ST.CodigoOpcional3 ";

                        String lb_cod_tab2 = _app.dbFunc().ValorParametro( "lb_cod_opcional3" );

                        if( ! lb_cod_tab2.equals("") )
                            cCampo = " ST.CodigoOpcional3 " + " AS [" + lb_cod_tab2 + "] ";
                    }
                    else
                    if( cCmp.equals("CodigoOpcional4") )
                    {
                        cCampo = " ST.CodigoOpcional4 ";

                        String lb_cod_tab2 = _app.dbFunc().ValorParametro( "lb_cod_opcional4" );

                        if( ! lb_cod_tab2.equals("") )
                            cCampo = " ST.CodigoOpcional4 " + " AS [" + lb_cod_tab2 + "] ";
                    }
                    else
                    if( cCmp.equals("CodigoOpcional5") )
                    {
                        cCampo = " ST.CodigoOpcional5 ";

                        String lb_cod_tab2 = _app.dbFunc().ValorParametro( "lb_cod_opcional5" );

                        if( ! lb_cod_tab2.equals("") )
                            cCampo = " ST.CodigoOpcional5 " + " AS [" + lb_cod_tab2 + "] ";
                    }
                    else
                    if( cCmp.equals("ReferenciaCatastral") )
                        cCampo = " ST.ReferenciaCatastral ";
                    else
                    if( cCmp.equals("Estado") )
                    {
                        if( _app.DBVersion() >= 4.4 )
                            cCampo = " CASE WHEN GET.Estado IS NOT NULL THEN GET.Estado WHEN TSE.Estado IS NOT NULL THEN TSE.Estado WHEN TR.Estado = 1 THEN 'Completado' WHEN TR.Estado = 2 THEN 'Anulado' ELSE '' END AS Estado ";
                        else
                            cCampo = " CASE WHEN TSE.Estado IS NOT NULL THEN TSE.Estado WHEN TR.Estado = 1 THEN 'Completado' WHEN TR.Estado = 2 THEN 'Anulado' ELSE '' END AS Estado ";
                    }

                    // lCampos always holds the two leading columns here, so a separating comma is
                    // always added before each recognised field.
                    if( ! cCampo.equals("") )
                    {
                        if( ! lCampos.equals("") )
                            lCampos += ", ";
                        
                        lCampos += cCampo;
                    }
                }
            }
            else
            if( ! Term_LServ_Campos.equals("") )
                lCampos = " TR.IdTarea AS IdOculto, TR.IdSitio AS CodIntSitio , " + Term_LServ_Campos;
        }

        _lCampServ_pda = lCampos;
        
        return lCampos;  
    }    
      

    /**
     * Passing 0 is the only value that fills the cache.
     */
    public String sqlLServiciosEspera_pda( )
    {
        return sqlLServiciosEspera_pda( 0 );
    }
    
    /**
     * Builds the SQL for tasks on hold, optionally restricted to one service type. Placeholders
     * starting with @ stay in the cached text and are filled in on every call.
     */
    public String sqlLServiciosEspera_pda( int CodTipoServicio )
    {
        // Con la consulta ya guardada, solo se sustituyen los marcadores @... en cada llamada
        if( ! _sqlLServEspera_pda.equals("") && CodTipoServicio <= 0 )
        {
            String sLSQL = _sqlLServEspera_pda.replace( "@EMPLEADO", String.valueOf( ValorIntParametro(SqlKeys.Term_CodEmpleado ) ) );

            if( ! cEmp_flt_TiposServicios().equals("") )
                sLSQL = sLSQL.replace( "@FILTRO_CEMP_TIPOS_SERVICIOS", " AND TR.TipoServicio IN ( " + cEmp_flt_TiposServicios() + " ) " );
            else
                sLSQL = sLSQL.replace( "@FILTRO_CEMP_TIPOS_SERVICIOS", "" );

            if( ! cEmp_flt_Recorridos().equals("") )
            {
              // Route filtering has a set precedence: the assigned route on the task first, then
              // the sites of the employee's routes (TipoPunto = 0). If neither flag is set, there
              // is no route filter even when routes exist.
              if( ValorBooleanoParametro( SqlKeys.Term_FiltSvcPend_RecorridoAsignado ) )
                  sLSQL = sLSQL.replace( "@FILTRO_CEMP_RECORRIDOS", " AND TR.CodigoRecorrido IN ( " + cEmp_flt_Recorridos() + " ) " );
              else
              if( ValorBooleanoParametro( SqlKeys.Term_FiltrarSitios_Recorrido ) ) 
                  sLSQL = sLSQL.replace( "@FILTRO_CEMP_RECORRIDOS", " AND TR.CodigoSitio IN ( SELECT CodigoSitio FROM RecorridosLin WHERE TipoPunto = 0 AND CodigoRecorrido IN ( " + cEmp_flt_Recorridos() + " ) ) " );
              else
                  sLSQL = sLSQL.replace( "@FILTRO_CEMP_RECORRIDOS", "" );
            }
            else
                sLSQL = sLSQL.replace( "@FILTRO_CEMP_RECORRIDOS", "" );

            if( ! cEmp_flt_Areas().equals("") )
                sLSQL = sLSQL.replace( "@FILTRO_CEMP_AREAS", FiltroSql_StringArray( cEmp_flt_Areas().split(","), "TR", "CodigoArea" ) );
            else
                sLSQL = sLSQL.replace( "@FILTRO_CEMP_AREAS", "" );

            if( ! cEmp_flt_Zonas().equals("") )
                sLSQL = sLSQL.replace( "@FILTRO_CEMP_ZONAS", FiltroSql_StringArray( cEmp_flt_Zonas().split(","), "TR", "CodigoZona", false, "ST", "CodigoZona" ) );
            else
                sLSQL = sLSQL.replace( "@FILTRO_CEMP_ZONAS", "" );
            
            return sLSQL;

        }
        
        String lCampos = lCampos_Servicios_Pda();
        
        String sLSQL = "";
        sLSQL += " SELECT " + lCampos;
        sLSQL += " FROM PDA_Tareas AS TR ";

        sLSQL += " LEFT JOIN Sitios AS ST    ON TR.IdSitio = ST.CodigoInterno ";
        sLSQL += " LEFT JOIN Vehiculos AS VH    ON TR.CodigoVehiculo = VH.CodigoInterno ";
        sLSQL += " LEFT JOIN TiposServicios AS TS    ON TR.TipoServicio = TS.CodigoInterno ";
        sLSQL += " LEFT JOIN TiposServicios_Estados AS TSE" ;
        sLSQL += " \tON TSE.CodigoTipoServicio = TR.TipoServicio AND TSE.CodigoEstado = TR.Estado ";
        sLSQL += " LEFT JOIN Cuestionarios AS CU    ON TR.CodigoCuestionario = CU.CodigoInterno ";
        sLSQL += " LEFT JOIN Periodicidades AS PE    ON TR.Periodicidad = PE.CodigoInterno ";

        // This is a plain LEFT JOIN, so a task with several rows in PDA_TraspasosActivos appears
        // once per row.
        sLSQL += " LEFT JOIN PDA_TraspasosActivos AS MV   ON TR.IdTarea = MV.Serv_IdTarea ";
        sLSQL += " LEFT JOIN Sitios AS ST2   ON ST2.CodigoInterno = MV.CodigoDestino ";
        sLSQL += " LEFT JOIN Incidencias AS IC   ON TR.Incd_Serie = IC.Serie AND TR.Incd_Numero = IC.Numero ";

        sLSQL += " LEFT JOIN Contenedores AS CTD   ON TR.CodigoContenedor = CTD.CodigoInterno ";
        sLSQL += " LEFT JOIN Clientes AS CLI   ON TR.CodCliente = CLI.CodigoInterno ";
        sLSQL += " LEFT JOIN Empleados AS EP   ON TR.CodigoEmpleado = EP.CodigoInterno ";
        sLSQL += " LEFT JOIN Zonas AS ZN   ON TR.CodigoZona = ZN.Codigo ";
        sLSQL += " LEFT JOIN Areas AS AR   ON TR.CodigoArea = AR.Codigo ";
        sLSQL += " LEFT JOIN TiposSitios AS TST  ON ST.CodigoTipo = TST.Codigo ";

        // The LNT subquery is joined only when the column list mentions transfer lines.
        // "LNT.LineasTraspaso" contains "lineastraspaso" once lowercased. A fixed locale keeps the
        // lowercasing independent of the device language.
        if(    lCampos.toLowerCase(Locale.FRANCE).indexOf( "lineas_traspaso" ) > 0
            || lCampos.toLowerCase(Locale.FRANCE).indexOf( "lineastraspaso" ) > 0 ) 
        {
            sLSQL += " LEFT JOIN ( ";

                // Grouping gives one row per task, with descriptions joined by "; ", so this join
                // does not multiply task rows.
                sLSQL += " SELECT TRC.Serv_IdTarea, group_concat( TRS.Descripcion, '; ' ) AS LineasTraspaso ";
                sLSQL += " FROM PDA_TraspasosActivos AS TRC ";
                sLSQL += " INNER JOIN PDA_TraspasosActivos_Lineas AS TRL ON TRC.IdTraspaso = TRL.IdTraspaso ";
                sLSQL += " INNER JOIN Sitios AS TRS ON TRL.CodigoActivo = TRS.CodigoInterno ";
                sLSQL += " GROUP BY TRC.Serv_IdTarea ";
            
            sLSQL += " ) AS LNT ";
            sLSQL += " \tON LNT.Serv_IdTarea = TR.IdTarea ";
        }

        sLSQL += " LEFT JOIN Municipios AS MP ON ST.CodigoMunicipio = MP.CodigoInterno ";

        if( _app.DBVersion() >= 4.4 )
            sLSQL += " LEFT JOIN GruposEstados_Estados AS GET ON TR.GrupoEstados = GET.CodigoGrupo AND TR.Estado = GET.CodigoEstado ";

        sLSQL += " WHERE ( TR.EnEspera = 1 ) ";
       
        // A positive type restricts the query to that type. Otherwise the configured product-entry
        // type is excluded, but only when its parameter is > 0.
        if( CodTipoServicio > 0 )
            sLSQL += " AND TR.TipoServicio = " + String.valueOf(CodTipoServicio);
        else
        {
            int TipServEntProductos = _app.dbFunc().ValorIntParametro( SqlKeys.Term_TipServEntProductos ); 

            if( TipServEntProductos > 0 )
                sLSQL += " AND TR.TipoServicio <> " + String.valueOf( TipServEntProductos );
        }

        // Tasks are limited to unassigned ones (0) or the current employee, only when
        // identification or login is required and the no-filter flag is off.
        if( ! ValorBooleanoParametro( SqlKeys.Term_NoFiltSvcPend_LoginEmpld ) )
            if( ValorBooleanoParametro( SqlKeys.Term_IdentificarEmpleado ) || ValorBooleanoParametro( SqlKeys.Terminales_LoginRequerido ) )
                sLSQL += " AND ( TR.CodigoEmpleado = 0 OR TR.CodigoEmpleado = @EMPLEADO ) ";

        // The placeholders are always emitted. Each one is replaced, possibly with an empty
        // string, before returning.
        sLSQL += " @FILTRO_CEMP_TIPOS_SERVICIOS ";

        sLSQL += " @FILTRO_CEMP_RECORRIDOS ";

        sLSQL += " @FILTRO_CEMP_AREAS ";

        sLSQL += " @FILTRO_CEMP_ZONAS ";

        // Newest task ids come first.
        sLSQL += " ORDER BY TR.IdTarea DESC ";

        // Only the unrestricted query is cached. Type-specific queries are rebuilt on each call.
        if( CodTipoServicio == 0 )
            _sqlLServEspera_pda = sLSQL;        

        sLSQL = sLSQL.replace( "@EMPLEADO", String.valueOf( ValorIntParametro(SqlKeys.Term_CodEmpleado ) ) );

        if( ! cEmp_flt_TiposServicios().equals("") )
            sLSQL = sLSQL.replace( "@FILTRO_CEMP_TIPOS_SERVICIOS", " AND TR.TipoServicio IN ( " + cEmp_flt_TiposServicios() + " ) " );
        else
            sLSQL = sLSQL.replace( "@FILTRO_CEMP_TIPOS_SERVICIOS", "" );

        if( ! cEmp_flt_Recorridos().equals("") )
        {
          if( ValorBooleanoParametro( SqlKeys.Term_FiltSvcPend_RecorridoAsignado ) )
              sLSQL = sLSQL.replace( "@FILTRO_CEMP_RECORRIDOS", " AND TR.CodigoRecorrido IN ( " + cEmp_flt_Recorridos() + " ) " );
          else
          if( ValorBooleanoParametro( SqlKeys.Term_FiltrarSitios_Recorrido ) ) 
              sLSQL = sLSQL.replace( "@FILTRO_CEMP_RECORRIDOS", " AND TR.CodigoSitio IN ( SELECT CodigoSitio FROM RecorridosLin WHERE TipoPunto = 0 AND CodigoRecorrido IN ( " + cEmp_flt_Recorridos() + " ) ) " );
          else
                sLSQL = sLSQL.replace( "@FILTRO_CEMP_RECORRIDOS", "" );
        }
        else
            sLSQL = sLSQL.replace( "@FILTRO_CEMP_RECORRIDOS", "" );

        if( ! cEmp_flt_Areas().equals("") )
            sLSQL = sLSQL.replace( "@FILTRO_CEMP_AREAS", FiltroSql_StringArray( cEmp_flt_Areas().split(","), "TR", "CodigoArea" ) );
        else
            sLSQL = sLSQL.replace( "@FILTRO_CEMP_AREAS", "" );

        if( ! cEmp_flt_Zonas().equals("") )
            sLSQL = sLSQL.replace( "@FILTRO_CEMP_ZONAS", FiltroSql_StringArray( cEmp_flt_Zonas().split(","), "TR", "CodigoZona", false, "ST", "CodigoZona" ) );
        else
            sLSQL = sLSQL.replace( "@FILTRO_CEMP_ZONAS", "" );


        return sLSQL;
    }
    
}
