package syrador.ad.cleantec;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class dbFunctions {
    private String _sqlLServCompl = "";
    private CleanTECApp _app;

    /**
     * Builds an "AND ( ... )" clause limiting TR.HoraIni to today's ranges of the employee's
     * schedule. It returns "" when there is no employee code, no schedule, no schedule lines, or
     * on any error.
     */
    public String SqlFiltroHorarioEmpleado() {
        String strSQL = "";
        int nCodigoEmpleado = ValorIntParametro(SqlKeys.Term_CodEmpleado);
        try {
            if (nCodigoEmpleado > 0) {
                int nCodigoHorario = 0;
                String strConsulta;

                // An open clock-in (no exit time) takes priority. Its shift's schedule is used,
                // taking the most recent IdFichaje first.
                boolean hayFichajeEntrada = HayFichajeEntradaEmpleado(nCodigoEmpleado);
                if (hayFichajeEntrada) {
                    strConsulta = " SELECT T.CodigoHorario FROM PDA_FichajeEmpleado AS F ";
                    strConsulta += " INNER JOIN Turnos AS T ON F.CodigoTurno = T.CodigoInterno ";
                    strConsulta += " WHERE F.CodigoEmpleado = " + String.valueOf(nCodigoEmpleado);
                    strConsulta += "\tAND F.HoraSalida IS NULL ";
                    strConsulta += " ORDER BY F.IdFichaje DESC ";

                    Integer iCodHorario = _app.dbHelp().ExecuteScalar_Int(strConsulta);
                    if (iCodHorario != null)
                        nCodigoHorario = (int)iCodHorario;
                }


                // Fallback when there is no usable clock-in schedule: the employee's own schedule
                // wins over the schedule of the employee's shift.
                if (nCodigoHorario <= 0) {
                    /* obtenemos los campos del empleado */
                    strConsulta = "SELECT E.CodigoHorario, T.CodigoHorario AS HorarioTurno ";
                    strConsulta += " FROM Empleados AS E ";
                    strConsulta += " LEFT JOIN Turnos AS T ON E.CodigoTurno = T.CodigoInterno ";
                    strConsulta += " WHERE E.CodigoInterno = " + String.valueOf(nCodigoEmpleado);
                    strConsulta += " AND ( E.CodigoHorario > 0 OR T.CodigoHorario > 0 ) ";

                    rowTable rwEmpleado = _app.dbHelp().ExecuteDataRow(strConsulta);
                    if (rwEmpleado != null) {
                        if (rwEmpleado.getInt("CodigoHorario") > 0) {
                            nCodigoHorario = rwEmpleado.getInt("CodigoHorario");
                        } else if (rwEmpleado.getInt("HorarioTurno") > 0) {
                            nCodigoHorario = rwEmpleado.getInt("HorarioTurno");
                        }
                    }
                }

                if (nCodigoHorario > 0) {
                    List<rowTable> lstItems = getLineasHorario(nCodigoHorario);
                    if ((lstItems != null) && (lstItems.size() > 0)) {
                        // A fixed locale keeps the formatted text independent of the device
                        // locale.
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.FRANCE);
                        SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
                        Date dateIni;
                        Date dateFin;
                        Calendar c = Calendar.getInstance();
                        Calendar c2 = Calendar.getInstance();
                        c.setTime(new Date());
                        int nAno = c.get(Calendar.YEAR);
                        int nMes = c.get(Calendar.MONTH);
                        int nDia = c.get(Calendar.DATE);

                        strSQL = " AND ( ";
                        for (int i = 0; i < lstItems.size(); i++) {
                            if (i > 0) {
                                strSQL += " OR ";
                            }

                            rowTable rw = lstItems.get(i);
                            dateIni = df2.parse(rw.getString("HoraIni"));
                            dateFin = df2.parse(rw.getString("HoraFin"));
                            c2.setTime(dateIni);
                            // Equal start and end count as same-day. The range is then empty,
                            // because the upper bound below is exclusive.
                            if (!dateFin.before(dateIni)) {
                                // Only hour and minute are kept from the stored times. The date is
                                // always the one read before the loop, and seconds are forced to
                                // 0.
                                c.set(nAno, nMes, nDia, c2.get(Calendar.HOUR_OF_DAY),c2.get(Calendar.MINUTE), 0);
                                dateIni = c.getTime();
                                c2.setTime(dateFin);
                                c.set(nAno, nMes, nDia, c2.get(Calendar.HOUR_OF_DAY),c2.get(Calendar.MINUTE), 0);
                                dateFin = c.getTime();
                            } else {
                                /* horario que pasa de un día al siguiente */
                                if (c.get(Calendar.HOUR_OF_DAY) > 12) {
                                    c2.setTime(dateIni);
                                    c.set(nAno, nMes, nDia, c2.get(Calendar.HOUR_OF_DAY),c2.get(Calendar.MINUTE), 0);
                                    dateIni = c.getTime();

                                    c2.setTime(dateFin);
                                    c.set(nAno, nMes, nDia, c2.get(Calendar.HOUR_OF_DAY),c2.get(Calendar.MINUTE), 0);
                                    c.add(Calendar.DATE, 1);
                                    dateFin = c.getTime();
                                } else {
                                    c2.setTime(dateIni);
                                    c.set(nAno, nMes, nDia, c2.get(Calendar.HOUR_OF_DAY),c2.get(Calendar.MINUTE), 0);
                                    c.add(Calendar.DATE, -1);
                                    dateIni = c.getTime();

                                    c2.setTime(dateFin);
                                    c.set(nAno, nMes, nDia, c2.get(Calendar.HOUR_OF_DAY),c2.get(Calendar.MINUTE), 0);
                                    dateFin = c.getTime();
                                }
                            }

                            // The range is half-open, start inclusive and end exclusive. The
                            // seconds are appended as ":00" because df has no seconds field.
                            strSQL += " TR.HoraIni >= '" + df.format(dateIni) + ":00' ";
                            strSQL += " AND TR.HoraIni < '" + df.format(dateFin) + ":00' ";
                        }
                        strSQL += " ) ";
                    }
                }
            }
        } catch (Exception e) {
            _app.Log().LogError("Error dbFunctions.SqlFiltroHorarioEmpleado.", e);
        }
        return strSQL;
    }


    //---------------------------------------------------------------------
    // Devuelve el sql de todos los servicios finalizados
    //---------------------------------------------------------------------

    public String sqlLServiciosCompletados() {
        String strSQL = this.sqlLServiciosCompletados(-9);
        return strSQL;
    }

    /**
     * Builds the completed-services query. -9 means no site filter; any other value is the site
     * code to filter by.
     */
    public String sqlLServiciosCompletados(int intTipoFiltro) {
        String strSQL = "";
        // Only the unfiltered query (-9) is cached. The cached text keeps its @ placeholders, so
        // the employee and per-employee filters are still filled in on every call. Parameters read
        // while building, such as the transfer join type, stay as they were on the first build.
        if ((intTipoFiltro != -9) || (_sqlLServCompl.equals(""))) {
            boolean blnLeerCamposCompls = false;

            // With -9 the parameterless field list is used; otherwise the complementary fields are
            // not read.
            strSQL = " SELECT " + ((intTipoFiltro == -9) ? LCampos_ServiciosPendientes() : LCampos_ServiciosPendientes(blnLeerCamposCompls));
            strSQL += " FROM Servicios_Completados AS TR ";
            strSQL += " LEFT JOIN Sitios AS ST ";
            strSQL += "   ON TR.CodigoSitio = ST.CodigoInterno ";
            strSQL += " LEFT JOIN Vehiculos AS VH ";
            strSQL += "   ON TR.CodigoVehiculo = VH.CodigoInterno ";
            strSQL += " LEFT JOIN TiposServicios AS TS ";
            strSQL += "   ON TR.TipoServicio = TS.CodigoInterno ";
            strSQL += " LEFT JOIN TiposServicios_Estados AS TSE ";
            strSQL += "\tON TSE.CodigoTipoServicio = TR.TipoServicio AND TSE.CodigoEstado = TR.CodigoEstado ";
            strSQL += " LEFT JOIN Cuestionarios AS CU ";
            strSQL += "   ON TR.CodigoCuestionario = CU.CodigoInterno ";
            strSQL += " LEFT JOIN Periodicidades AS PE ";
            strSQL += "   ON TR.Periodicidad = PE.CodigoInterno ";

            /* incidencias */
            strSQL += " LEFT JOIN Incidencias AS IC ";
            strSQL += "  ON TR.Incd_Serie = IC.Serie AND TR.Incd_Numero = IC.Numero ";

            strSQL += " LEFT JOIN Contenedores AS CTD ";
            strSQL += "  ON TR.CodigoContenedor = CTD.CodigoInterno ";

            /* cliente */
            strSQL += " LEFT JOIN Clientes AS CLI ";
            strSQL += "  ON TR.CodCliente = CLI.CodigoInterno ";

            /* empleado */
            strSQL += " LEFT JOIN Empleados AS EP ";
            strSQL += "  ON TR.CodigoEmpleado = EP.CodigoInterno ";


            /* zona */
            strSQL += " LEFT JOIN Zonas AS ZN ";
            strSQL += "  ON TR.CodigoZona = ZN.Codigo ";

            /* departamentos */
            strSQL += " LEFT JOIN Areas AS AR ";
            strSQL += "  ON TR.Area = AR.Codigo ";

            /* Se añade el traspaso pendiente que se ha generado desde el servicio */
            if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_SoloServPendTraspasos)) {
                // With this parameter on, only services that have a pending transfer are returned.
                strSQL += " INNER JOIN Traspasos_Pendientes AS TRP";
            } else {
                strSQL += " LEFT JOIN Traspasos_Pendientes AS TRP";
            }
            // A service matches a transfer through either of its two service references. It yields
            // one row per matching transfer.
            strSQL += "  ON ( TR.Serie = TRP.Serv_Serie AND TR.Numero = TRP.Serv_Numero AND TR.NumeroServicio = TRP.Serv_NumServicio ) ";
            strSQL += " OR ( TR.Serie = TRP.Serv_Serie2 AND TR.Numero = TRP.Serv_Numero2 AND TR.NumeroServicio = TRP.Serv_NumServicio2 ) ";


            /* destino de traspaso pendiente */
            strSQL += " LEFT JOIN Sitios AS TRD "; // Traspaso pendiente
            strSQL += " ON TRP.CodigoDestino = TRD.CodigoInterno ";

            strSQL += " LEFT JOIN TiposSitios AS TST ";
            strSQL += " ON ST.CodigoTipo = TST.Codigo ";

            strSQL += " LEFT JOIN Municipios AS MP";
            strSQL += " ON ST.CodigoMunicipio = MP.CodigoInterno ";

            //Grupos de estados
            if (_app.DBVersion() >= 4.4) {
                strSQL += " LEFT JOIN GruposEstados_Estados AS GET";
                strSQL += " ON TR.GrupoEstados = GET.CodigoGrupo AND TR.CodigoEstado = GET.CodigoEstado ";
            }
            strSQL += " LEFT JOIN TiposServicios_Asociaciones AS TSA";
            strSQL += " ON TR.CodigoAsociacion = TSA.CodigoInterno ";

            strSQL += " WHERE TR.NumeroServicio <> 0 ";
            if (intTipoFiltro != -9) {
                if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_MostrarServiciosComplPadre)) {
                    // The list covers the site itself plus its parent site, when it has one.
                    strSQL += " AND TR.CodigoSitio <> 0 AND TR.CodigoSitio IN ( ";
                    strSQL += " SELECT S.CodigoInterno FROM Sitios S WHERE S.CodigoInterno = " + String.valueOf(intTipoFiltro);
                    strSQL += " UNION ";
                    strSQL += " SELECT SP.RegistroPadre FROM Sitios SP WHERE SP.CodigoInterno = " + String.valueOf(intTipoFiltro) + " AND SP.RegistroPadre > 0 ";
                    strSQL += " ) ";
                } else {
                    strSQL += " AND TR.CodigoSitio <> 0 AND TR.CodigoSitio = " + String.valueOf(intTipoFiltro);
                }
            }
            /* Filtrado por código de empleado */
            if (!ValorBooleanoParametro(SqlKeys.Term_NoFiltSvcPend_LoginEmpld)) {
                if (ValorBooleanoParametro(SqlKeys.Term_IdentificarEmpleado) || ValorBooleanoParametro(SqlKeys.Terminales_LoginRequerido)) {
                    // Rows with no employee (0) stay visible to everyone.
                    strSQL += " AND ( TR.CodigoEmpleado = 0 OR TR.CodigoEmpleado = @EMPLEADO ) ";
                }
            }
            /* Filtrado de los tipos de servicio */
            if (ValorBooleanoParametro(SqlKeys.Term_MostrarParteServicioAmpliado)) {
                String strTSVC = _app.dbFunc().ValorParametro(SqlKeys.Term_TipServ_Filtrar_ServPend);
                // Semicolons and spaces are normalised before the split. For example, "1; 2;x"
                // becomes "1,2,x", and the loop below drops "x" as non-numeric, leaving "1, 2".
                strTSVC = strTSVC.trim().replace(";", ",").replace(" ", "");
                if (!strTSVC.equals("")) {
                    String strVsTSVC = "";
                    String[] vCodTSVC = strTSVC.split(",");
                    for (String item : vCodTSVC) {
                        if (_app.isNumeric(item)) {
                            if (!strVsTSVC.equals("")) {
                                strVsTSVC += ", ";
                            }
                            strVsTSVC += item;
                        }
                    }

                    // If no code survives, no filter is added, so all service types are shown.
                    if (!strVsTSVC.equals("")) {
                        strSQL += " AND TR.TipoServicio IN ( " + strVsTSVC + " ) ";
                    }

                }
            }
            strSQL += " @FILTRO_CEMP_TIPOS_SERVICIOS "; /* $$$$ - Configuración empleados */
            strSQL += " @FILTRO_CEMP_RECORRIDOS "; /* $$$$ - Configuración empleados */
            strSQL += " @FILTRO_CEMP_AREAS "; /* $$$$ - Configuración empleados */
            strSQL += " @FILTRO_CEMP_ZONAS "; /* $$$$ - Configuración empleados */


            strSQL += " ORDER BY TR.Fecha, TR.HoraIni ";

            if (intTipoFiltro == -9) {
                _sqlLServCompl = strSQL;
            }
        } else {
            strSQL = _sqlLServCompl;
        }

        // This runs on both the fresh and the cached path. Every placeholder is replaced, with an
        // empty string when its filter does not apply, so none reaches the database.
        strSQL = strSQL.replace("@EMPLEADO", String.valueOf(ValorIntParametro(SqlKeys.Term_CodEmpleado)));
        if (!cEmp_flt_TiposServicios().equals("")) {
            strSQL = strSQL.replace("@FILTRO_CEMP_TIPOS_SERVICIOS", " AND TR.TipoServicio IN ( " + cEmp_flt_TiposServicios() + " ) ");
        } else {
            strSQL = strSQL.replace("@FILTRO_CEMP_TIPOS_SERVICIOS", "");
        }
        if ((!cEmp_flt_Recorridos().equals(""))&&
                ValorBooleanoParametro(SqlKeys.Term_FiltrarSitios_Recorrido)) {
            // This applies only when the employee has routes and the parameter is on. Only route
            // lines with TipoPunto 0 supply sites.
            strSQL = strSQL.replace("@FILTRO_CEMP_RECORRIDOS", " AND TR.CodigoSitio IN ( SELECT CodigoSitio FROM RecorridosLin WHERE TipoPunto = 0 AND CodigoRecorrido IN ( " + cEmp_flt_Recorridos() + " ) ) ");
        } else {
            strSQL = strSQL.replace("@FILTRO_CEMP_RECORRIDOS", "");
        }
        if (!cEmp_flt_Areas().equals("")) {
            String[] vCFiltr = cEmp_flt_Areas().split(",");
            strSQL = strSQL.replace("@FILTRO_CEMP_AREAS",
                    FiltroSql_StringArray(vCFiltr, "TR", "Area"));
        } else {
            strSQL = strSQL.replace("@FILTRO_CEMP_AREAS", "");
        }
        if (!cEmp_flt_Zonas().equals("")) {
            String[] vCFiltr = cEmp_flt_Zonas().split(",");
            strSQL = strSQL.replace("@FILTRO_CEMP_ZONAS",
                    FiltroSql_StringArray(vCFiltr, "TR", "CodigoZona", false, "ST", "CodigoZona"));
        } else {
            strSQL = strSQL.replace("@FILTRO_CEMP_ZONAS", "");
        }
        return strSQL;
    }
}
