package syrador.ad.cleantec;

import com.google.common.base.Joiner;
import java.util.List;

/**
 * Builds the SQL text for the pending-services list. The last query without a site or service type
 * is cached with its placeholders still in it.
 */
public class dbFunctions {

    private CleanTECApp _app;

    /**
     * Empty means no unfiltered query has been built yet. Once set, it is never rebuilt, so later
     * changes to join or order parameters do not reach the unfiltered list.
     */
    private String _sqlLServPend = "";

    public String sqlLServiciosPendientes(int codSitio, int tipoServ) {
        return sqlLServiciosPendientes( codSitio, tipoServ, null );
    }

    public String sqlLServiciosPendientes(int codSitio, int tipoServ, List<Integer> tipos) {

        // A positive site drops tipos and any area or hour filter.
        if( codSitio > 0 ) return sqlLServiciosPendientes( codSitio, tipoServ, "", "", "" );

        // Zero or negative sites are turned into the unfiltered call, so tipoServ is ignored here.
        return sqlLServiciosPendientes( -9, 0, "", "", "", tipos );
    }

    public String sqlLServiciosPendientes(int codSitio, int tipoServ, String area, String horaIni, String horaFin) {
        return sqlLServiciosPendientes( codSitio, tipoServ, area, horaIni, horaFin, null );
    }

    /**
     * Only area is defaulted when null. horaIni and horaFin must be non-null, since both paths
     * call equals on them.
     */
    public String sqlLServiciosPendientes(int codSitio, int tipoServ, String area, String horaIni, String horaFin, List<Integer> tipos) {

        if( area == null ) area = "";
        // El área se inserta dentro de un literal SQL: se escapan las comillas simples
        area = area.replace( "'", "''" );
        String sql = "", sqlMenu = "";

        // Última consulta sin filtros por código sitio o tipo servicio solicitados (con horario)
        if( codSitio == -9 && tipoServ == 0 && !_sqlLServPend.equals( "" ) ) {

            // Re-resolved on every call, so the cached query follows the employee currently
            // configured.
            sql = _sqlLServPend.replace( "@EMPLEADO", String.valueOf( ValorIntParametro( SqlKeys.Term_CodEmpleado ) ) );

            if( ValorBooleanoParametro( SqlKeys.Term_FiltServPendHorEmpleado ) ) {
                sql = sql.replace( "@FILTRO_HORARIO_EMPLEADO", SqlFiltroHorarioEmpleado() );
            }
            if( ValorBooleanoParametro( SqlKeys.Term_SelectFiltroRecorrido ) ) {
                sql = sql.replace( "@FILTRO_RECORRIDO", SqlFiltroRecorrido() );
            } else {
                sql = sql.replace( "@FILTRO_RECORRIDO", "" );
            }
            if( area.equals( "" ) ) {
                sql = sql.replace( "@FILTRO_AREA", "" );
            } else if( codSitio <= 0 ) {
                sql = sql.replace( "@FILTRO_AREA", " AND ( TR.Area LIKE '" + area + "%' "
                                                 + " OR TR.CodigoSitio IN ( SELECT CodigoInterno FROM Sitios WHERE CodigoArea LIKE '" + area + "%' ) )  " );
            } else {
                sql = sql.replace( "@FILTRO_AREA", " AND TR.Area LIKE '" + area + "%' " );
            }
            // Contemplar solo Hora Inicio, solo Hora Fin, o Hora Inicio con Hora Fin
            if( horaIni.equals( "" ) && horaFin.equals( "" ) ) {
                sql = sql.replace( "@FILTRO_HORA", "" );
            } else {
                // A single bound becomes a one-hour window, e.g. horaIni "8" with no end gives
                // "between 8 and 8".
                if( horaFin.equals( "" ) ) horaFin = horaIni;
                if( horaIni.equals( "" ) ) horaIni = horaFin;
                horaIni = horaSql( horaIni );
                horaFin = horaSql( horaFin );

                // BETWEEN is inclusive: 8 to 10 matches hours 8, 9 and 10. When start is greater
                // than end, no hour matches. The end-hour test skips rows whose horafin is
                // '19000101'.
                sql = sql.replace( "@FILTRO_HORA", " and ( "
                                 + " cast(strftime('%H',TR.horaini) as INTEGER) between " + horaIni + " and " + horaFin + " "
                                 + "  or  "
                                 + " ( cast(strftime('%H',TR.horafin) as INTEGER) between " + horaIni + " and " + horaFin
                                 + " and TR.horafin != '19000101')) " );
            }

            if( tipos == null ) {
                sql = sql.replace( "@FILTRO_TIPOS_SERVICIOS", "" );
            } else {
                // An empty list adds no filter, because "IN ( )" would not be valid SQL.
                if( tipos.size() > 0 ) {
                    // [3, 7] gives "IN ( 3,7 )". Guava's Joiner throws on a null element.
                    sql = sql.replace( "@FILTRO_TIPOS_SERVICIOS", " AND TR.TipoServicio IN ( " + Joiner.on( "," ).join( tipos ) + " ) " );
                } else {
                    sql = sql.replace( "@FILTRO_TIPOS_SERVICIOS", "" );
                }
            }

            if( !cEmp_flt_TiposServicios().equals( "" ) ) {
                // The text goes into IN ( ... ) verbatim, so it must already be a comma-separated
                // list of SQL values.
                sql = sql.replace( "@FILTRO_CEMP_TIPOS_SERVICIOS", " AND TR.TipoServicio IN ( " + cEmp_flt_TiposServicios() + " ) " );
            } else {
                sql = sql.replace( "@FILTRO_CEMP_TIPOS_SERVICIOS", "" );
            }
            if( !cEmp_flt_Recorridos().equals( "" ) ) {
                // With a route list present, RecorridoAsignado wins over FiltrarSitios_Recorrido.
                // With neither set, routes are not filtered.
                if( ValorBooleanoParametro( SqlKeys.Term_FiltSvcPend_RecorridoAsignado ) )
                    sql = sql.replace( "@FILTRO_CEMP_RECORRIDOS", " AND TR.CodigoRecorrido IN ( " + cEmp_flt_Recorridos() + " ) " );
                else if( ValorBooleanoParametro( SqlKeys.Term_FiltrarSitios_Recorrido ) )
                    sql = sql.replace( "@FILTRO_CEMP_RECORRIDOS", " AND TR.CodigoSitio IN ( SELECT CodigoSitio FROM RecorridosLin WHERE TipoPunto = 0 AND CodigoRecorrido IN ( " + cEmp_flt_Recorridos() + " ) ) " );
                else
                    sql = sql.replace( "@FILTRO_CEMP_RECORRIDOS", "" );
            } else {
                sql = sql.replace( "@FILTRO_CEMP_RECORRIDOS", "" );
            }
            if( !cEmp_flt_Areas().equals( "" ) ) {
                sql = sql.replace( "@FILTRO_CEMP_AREAS", FiltroSql_StringArray( cEmp_flt_Areas().split( "," ), "TR", "Area" ) );
            } else {
                sql = sql.replace( "@FILTRO_CEMP_AREAS", "" );
            }

            if( !cEmp_flt_Zonas().equals( "" ) ) {
                sql = sql.replace( "@FILTRO_CEMP_ZONAS", FiltroSql_StringArray( cEmp_flt_Zonas().split( "," ), "TR", "CodigoZona", false, "ST", "CodigoZona" ) );
            } else {
                sql = sql.replace( "@FILTRO_CEMP_ZONAS", "" );
            }

            return sql;
        } // /códSitio = -9

        sqlMenu = " SELECT " + LCampos_ServiciosPendientes();

        sql = sqlMenu +

              // JOINS
              " FROM Servicios_Pendientes AS TR " +
              " LEFT JOIN Sitios AS ST " +
              "   ON TR.CodigoSitio = ST.CodigoInterno " +
              " LEFT JOIN Vehiculos AS VH " +
              "   ON TR.CodigoVehiculo = VH.CodigoInterno " +
              " LEFT JOIN TiposServicios AS TS " +
              "   ON TR.TipoServicio = TS.CodigoInterno " +
              " LEFT JOIN TiposServicios_Estados AS TSE " +
              "\tON TSE.CodigoTipoServicio = TR.TipoServicio AND TSE.CodigoEstado = TR.CodigoEstado " +
              " LEFT JOIN Cuestionarios AS CU " +
              "   ON TR.CodigoCuestionario = CU.CodigoInterno " +
              " LEFT JOIN Periodicidades AS PE " +
              "   ON TR.Periodicidad = PE.CodigoInterno ";

        // Búsqueda con join a [Incidencias]
        sql += " LEFT JOIN Incidencias AS IC " +
               "  ON TR.Incd_Serie = IC.Serie AND TR.Incd_Numero = IC.Numero ";

        // Join a [Contenedores]
        sql += " LEFT JOIN Contenedores AS CTD " +
               "  ON TR.CodigoContenedor = CTD.CodigoInterno ";
        sql += " LEFT JOIN Clientes AS CLI " +
               "  ON TR.CodCliente = CLI.CodigoInterno ";

        // Join a la tabla de empleados para identificar el empleado asignado a cada servicio pendiente
        sql += " LEFT JOIN Empleados AS EP " +
               "  ON TR.CodigoEmpleado = EP.CodigoInterno ";

        sql += " LEFT JOIN Zonas AS ZN " +
               "  ON TR.CodigoZona = ZN.Codigo ";

        sql += " LEFT JOIN Areas AS AR " +
               "  ON TR.Area = AR.Codigo ";

        String sql_SqlTraspasosPend = "";
        if( ValorBooleanoParametro( SqlKeys.Term_SoloServPendTraspasos ) ) {
            // INNER keeps only services that have a pending transfer. A service matching more than
            // one transfer row appears once per row.
            sql_SqlTraspasosPend = " INNER JOIN Traspasos_Pendientes AS TRP ";
        } else {
            sql_SqlTraspasosPend = " LEFT JOIN Traspasos_Pendientes AS TRP ";
        }
        // A transfer can match a service through either of its two service keys.
        sql += sql_SqlTraspasosPend +
               " ON ( TR.Serie = TRP.Serv_Serie AND TR.Numero = TRP.Serv_Numero AND TR.NumeroServicio = TRP.Serv_NumServicio ) " +
               " OR ( TR.Serie = TRP.Serv_Serie2 AND TR.Numero = TRP.Serv_Numero2 AND TR.NumeroServicio = TRP.Serv_NumServicio2 ) ";
        // This join depends on TRP, so it must stay after the transfer join.
        sql += " LEFT JOIN Sitios AS TRD " +
               " ON TRP.CodigoDestino = TRD.CodigoInterno ";

        sql += " LEFT JOIN TiposSitios AS TST " +
               " ON ST.CodigoTipo = TST.Codigo ";

        // Localidad - Provincia
        sql += " LEFT JOIN Municipios AS MP" +
               " ON ST.CodigoMunicipio = MP.CodigoInterno ";

        // Parametro Term_OrdenServFechaSitio: ordena por el sitio padre antes que por el propio sitio
        if( ValorBooleanoParametro( SqlKeys.Term_OrdenServFechaSitio ) ) {
            // The ORDER BY on st_parent below needs this join. Both depend on the same parameter.
            sql += " LEFT JOIN Sitios AS st_parent" +
                   " ON st_parent.CodigoInterno = ST.RegistroPadre ";
        }

        // GET is joined only from database version 4.4. Any column taken from GET has to follow
        // the same condition.
        if( _app.DBVersion() >= 4.4 )
            sql += " LEFT JOIN GruposEstados_Estados AS GET" +
                   " ON TR.GrupoEstados = GET.CodigoGrupo AND TR.CodigoEstado = GET.CodigoEstado ";

        // Parametro ordenación recorrido
        if( ValorBooleanoParametro( SqlKeys.Term_ServPend_OrdenRecorrido ) ) {
            sql += " LEFT JOIN Recorridos AS RC ON TR.CodigoRecorrido = RC.CodigoInterno ";
            // Services without a site (CodigoSitio 0) get no route line, so RCL.Orden is NULL for
            // them.
            sql += " LEFT JOIN RecorridosLin AS RCL ON TR.CodigoRecorrido = RCL.CodigoRecorrido AND TR.CodigoSitio = RCL.CodigoSitio AND TR.CodigoSitio > 0 ";
        }

        String sql_SqlAsociaciones = " LEFT JOIN TiposServicios_Asociaciones AS TSA" +
                                     " ON TR.CodigoAsociacion = TSA.CodigoInterno ";

        sql += sql_SqlAsociaciones;

        // Rows with NumeroServicio 0 are never listed.
        sql += " WHERE TR.NumeroServicio <> 0 ";

        // Añadir filtro al sitio si se solicitó específico ( es un filtro de lectura de servicios, no inserción )
        if( codSitio != -9 ) sql += " AND TR.CodigoSitio <> 0 AND TR.CodigoSitio = " + String.valueOf( codSitio );

        if( !ValorBooleanoParametro( SqlKeys.Term_NoFiltSvcPend_LoginEmpld ) && ( ValorBooleanoParametro( SqlKeys.Term_IdentificarEmpleado ) || ValorBooleanoParametro( SqlKeys.Terminales_LoginRequerido ) ) ) {
              // Left as a placeholder so the cached copy can take the current employee code on
              // later calls.
              sql += " AND ( TR.CodigoEmpleado = 0 OR TR.CodigoEmpleado = @EMPLEADO ) ";
              // Servicios sin empleado asignado (0) o del empleado logueado
        }

        // Limitar el listado de servicios al horario configurado del empleado
        if( ValorBooleanoParametro( SqlKeys.Term_FiltServPendHorEmpleado ) ) {
            // Only present when the parameter is on at build time.
            sql += " @FILTRO_HORARIO_EMPLEADO ";
        }

        // Añadir filtro al tipo servicio si se solicitó específico
        if( tipoServ > 0 ) sql += " AND TR.TipoServicio = " + String.valueOf( tipoServ );

        // Opción filtrar siempre por recorrido
        if( ValorBooleanoParametro( SqlKeys.Term_SelectFiltroRecorrido ) ) {
            sql += " @FILTRO_RECORRIDO ";
        }

        // These placeholders are always appended, so both paths can replace every one of them.
        sql += " @FILTRO_AREA ";
        sql += " @FILTRO_HORA ";
        sql += " @FILTRO_TIPOS_SERVICIOS ";
        sql += " @FILTRO_CEMP_TIPOS_SERVICIOS ";
        sql += " @FILTRO_CEMP_RECORRIDOS ";
        sql += " @FILTRO_CEMP_AREAS ";
        sql += " @FILTRO_CEMP_ZONAS ";

        // Ordenación invertida configurable -> orderdes
        String orderdes = "";
        // Reverses only Fecha and HoraIni, not the route or site keys between them.
        if( ValorBooleanoParametro( SqlKeys.Term_Servc_Invertir_Orden ) ) orderdes = " desc ";

        // The route ordering takes precedence over the parent-site ordering when both parameters
        // are on.
        if( ValorBooleanoParametro( SqlKeys.Term_ServPend_OrdenRecorrido ) ) {
            // FechaRecorrido + HoraIni Recorrido
            sql += " ORDER BY TR.Fecha " + orderdes + ", RC.Codigo, RCL.Orden, ST.Codigo, TR.HoraIni " + orderdes;
        } else if( ValorBooleanoParametro( SqlKeys.Term_OrdenServFechaSitio ) ) {
            sql += " ORDER BY TR.Fecha " + orderdes + ", st_parent.Descripcion, ST.Descripcion, TR.HoraIni " + orderdes;
        } else {
            sql += " ORDER BY TR.Fecha " + orderdes + ", TR.HoraIni " + orderdes;
        }

        // Al tener la consulta terminada, si no se solicitó un sitio o tipo servicio concretos se almacena la consulta,
        // para recuperarla después (referencia al ID de empleado real).
        // Cualquier indicación a filtro de sitio o tipo de servicio concretos se interpretan como determinar un servicio
        // concreto a realizar (para su edición)
        if( codSitio == -9 && tipoServ == 0 )
            _sqlLServPend = sql;

        // Strings are immutable, so the cached text keeps its placeholders after this replace.
        sql = sql.replace( "@EMPLEADO", String.valueOf( ValorIntParametro( SqlKeys.Term_CodEmpleado ) ) );

        // Limitar el listado de servicios al horario configurado del empleado
        if( ValorBooleanoParametro( SqlKeys.Term_FiltServPendHorEmpleado ) ) {
            // Must run before @FILTRO_HORA is replaced. "@FILTRO_HORA" is a prefix of
            // "@FILTRO_HORARIO_EMPLEADO" and would corrupt it.
            sql = sql.replace( "@FILTRO_HORARIO_EMPLEADO", SqlFiltroHorarioEmpleado() );
        }

        if( ValorBooleanoParametro( SqlKeys.Term_SelectFiltroRecorrido ) ) {
            sql = sql.replace( "@FILTRO_RECORRIDO", SqlFiltroRecorrido() );
        } else {
            sql = sql.replace( "@FILTRO_RECORRIDO", "" );
        }

        if( area.equals( "" ) ) {
            sql = sql.replace( "@FILTRO_AREA", "" );
        } else if( codSitio <= 0 ) {
            sql = sql.replace( "@FILTRO_AREA", " AND ( TR.Area LIKE '" + area + "%' "
                                             + " OR TR.CodigoSitio IN ( SELECT CodigoInterno FROM Sitios WHERE CodigoArea LIKE '" + area + "%' ) )  " );
        } else {
            sql = sql.replace( "@FILTRO_AREA", " AND TR.Area LIKE '" + area + "%' " );
        }

        // Contemplar solo Hora Inicio, solo Hora Fin, o Hora Inicio con Hora Fin
        if( horaIni.equals( "" ) && horaFin.equals( "" ) ) {
            sql = sql.replace( "@FILTRO_HORA", "" );
        } else {
            if( horaFin.equals( "" ) ) horaFin = horaIni;
            if( horaIni.equals( "" ) ) horaIni = horaFin;
            horaIni = horaSql( horaIni );
            horaFin = horaSql( horaFin );

            sql = sql.replace( "@FILTRO_HORA", " and ( "
                             + " cast(strftime('%H',TR.horaini) as INTEGER) between " + horaIni + " and " + horaFin + " "
                             + "  or  "
                             + " ( cast(strftime('%H',TR.horafin) as INTEGER) between " + horaIni + " and " + horaFin
                             + " and TR.horafin != '19000101')) " );
        }

        if( tipos == null ) {
            sql = sql.replace( "@FILTRO_TIPOS_SERVICIOS", "" );
        } else {
            if( tipos.size() > 0 ) {
                sql = sql.replace( "@FILTRO_TIPOS_SERVICIOS", " AND TR.TipoServicio IN ( " + Joiner.on( "," ).join( tipos ) + " ) " );
            } else {
                sql = sql.replace( "@FILTRO_TIPOS_SERVICIOS", "" );
            }
        }

        if( !cEmp_flt_TiposServicios().equals( "" ) ) {
            sql = sql.replace( "@FILTRO_CEMP_TIPOS_SERVICIOS", " AND TR.TipoServicio IN ( " + cEmp_flt_TiposServicios() + " ) " );
        } else {
            sql = sql.replace( "@FILTRO_CEMP_TIPOS_SERVICIOS", "" );
        }
        if( !cEmp_flt_Recorridos().equals( "" ) ) {
            if( ValorBooleanoParametro( SqlKeys.Term_FiltSvcPend_RecorridoAsignado ) )
                sql = sql.replace( "@FILTRO_CEMP_RECORRIDOS", " AND TR.CodigoRecorrido IN ( " + cEmp_flt_Recorridos() + " ) " );
            else if( ValorBooleanoParametro( SqlKeys.Term_FiltrarSitios_Recorrido ) )
                sql = sql.replace( "@FILTRO_CEMP_RECORRIDOS", " AND TR.CodigoSitio IN ( SELECT CodigoSitio FROM RecorridosLin WHERE TipoPunto = 0 AND CodigoRecorrido IN ( " + cEmp_flt_Recorridos() + " ) ) " );
            else
                sql = sql.replace( "@FILTRO_CEMP_RECORRIDOS", "" );
        } else {
            sql = sql.replace( "@FILTRO_CEMP_RECORRIDOS", "" );
        }
        if( !cEmp_flt_Areas().equals( "" ) ) {
            sql = sql.replace( "@FILTRO_CEMP_AREAS", FiltroSql_StringArray( cEmp_flt_Areas().split( "," ), "TR", "Area" ) );
        } else {
            sql = sql.replace( "@FILTRO_CEMP_AREAS", "" );
        }

        if( !cEmp_flt_Zonas().equals( "" ) ) {
            sql = sql.replace( "@FILTRO_CEMP_ZONAS", FiltroSql_StringArray( cEmp_flt_Zonas().split( "," ), "TR", "CodigoZona", false, "ST", "CodigoZona" ) );
        } else {
            sql = sql.replace( "@FILTRO_CEMP_ZONAS", "" );
        }

        return sql;
    }

    // La hora se compara como entero en la consulta
    private static String horaSql(String hora) {
        return String.valueOf( Integer.parseInt( hora.trim() ) );
    }

}
