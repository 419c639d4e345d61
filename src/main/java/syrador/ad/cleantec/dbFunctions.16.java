package syrador.ad.cleantec;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Site, calendar, schedule, status and warehouse lookups on the local database. Each query method
 * catches and logs its own exceptions and returns its neutral value ("", 0 or false), so callers
 * cannot tell a missing row from a failed query.
 */
public class dbFunctions {
	private CleanTECApp _app;

	public boolean Sitio_ConCoordenadasGps(int CodigoSitio) {
		boolean bSitio_ConCoordenadasGps = false;
		try {
			if (CodigoSitio==0) return false;
			String sql = " SELECT CodigoInterno FROM Sitios";
			sql = sql + " WHERE Latitud <> 0 AND Longitud <> 0 ";
			sql = sql + " AND CodigoInterno = " + String.valueOf(CodigoSitio);
			Integer iCodigoSel = _app.dbHelp().ExecuteScalar_Int(sql);
			if (iCodigoSel != null ) {
				bSitio_ConCoordenadasGps = true;
			}	
		} catch (Exception ex) {
			_app.Log().LogError("Error dbFunctions.Sitio_ConCoordenadasGps.", ex);
		}
		return bSitio_ConCoordenadasGps;
	}

	public boolean Sitio_ConDireccionValida(int CodigoSitio) {
		boolean bSitio_ConDireccionValida = false;
		try {
			if (CodigoSitio==0) return false;
			String sql = " SELECT CodigoInterno FROM Sitios";
			sql = sql + " WHERE Direccion1 <> '' AND Poblacion <> '' ";
			sql = sql + " AND CodigoInterno = " + String.valueOf(CodigoSitio);
			Integer iCodigoSel = _app.dbHelp().ExecuteScalar_Int(sql);
			if (iCodigoSel != null ) {
				bSitio_ConDireccionValida = true;
			}	
		} catch (Exception ex) {
			_app.Log().LogError("Error dbFunctions.Sitio_ConDireccionValida.", ex);
		}
		return bSitio_ConDireccionValida;
	}

	public String Sitio_CoordenadasGps(int CodigoSitio) {
		String sSitio_CoordenadasGps = "";
		try {
			if (CodigoSitio==0) return "";
			String sql = " SELECT Latitud, Longitud FROM Sitios";
			sql = sql + " WHERE Latitud <> 0 AND Longitud <> 0 ";
			sql = sql + " AND CodigoInterno = " + String.valueOf(CodigoSitio);
			rowTable rTbl = _app.dbHelp().ExecuteDataRow(sql);
			if (rTbl != null ) {
				// The decimal comma is swapped for a dot because the comma also separates the two
				// values, e.g. "40,5" and "-3,7" become "40.5,-3.7".
				sSitio_CoordenadasGps = rTbl.getString("Latitud").replace(",", ".") +
						"," + rTbl.getString("Longitud").replace(",", ".");
			}	
		} catch (Exception ex) {
			_app.Log().LogError("Error dbFunctions.Sitio_CoordenadasGps.", ex);
		}
		return sSitio_CoordenadasGps;
	}

	public Integer Sitio_RadioGPS(int CodigoSitio) {
		Integer iSitio_RadioGPS = 0;
		try {
			if (CodigoSitio==0) return iSitio_RadioGPS;
			// The terminal parameter is the default radius. It is replaced only when the site has
			// coordinates and a positive radioGPS, so a zero or negative site value keeps the
			// default.
			iSitio_RadioGPS = _app.dbFunc().ValorIntParametro(SqlKeys.sitio_radio_gps);
			String sql = " SELECT radioGPS FROM Sitios ";
			sql += " WHERE CodigoInterno = " + String.valueOf(CodigoSitio);
			sql = sql + " AND Latitud <> 0 AND Longitud <> 0 ";
			rowTable rTbl = _app.dbHelp().ExecuteDataRow(sql);
			if (rTbl != null && rTbl.getInt("radioGPS")>0) {
				iSitio_RadioGPS = rTbl.getInt("radioGPS");
			}	
		} catch (Exception ex) {
			_app.Log().LogError("Error dbFunctions.Sitio_RadioGPS.", ex);
		}
		return iSitio_RadioGPS;
	}	

	public String Sitio_DireccionValida(int CodigoSitio) {
		String sSitio_DireccionValida = "";
		try {
			if (CodigoSitio==0) return "";
			String sql = " SELECT TipoVia, Direccion1, Portal, Poblacion ";
			sql += " FROM Sitios";
			sql = sql + " WHERE Direccion1 <> '' AND Poblacion <> '' ";
			sql = sql + " AND CodigoInterno = " + String.valueOf(CodigoSitio);
			rowTable rTbl = _app.dbHelp().ExecuteDataRow(sql);
			if (rTbl != null ) {
				// The result has the form "<TipoVia> <Direccion1>, <Portal>, <Poblacion>". TipoVia
				// and Portal are left out when empty, and the query already requires Direccion1
				// and Poblacion.
				if (!rTbl.getString("TipoVia").equals("")) {
					sSitio_DireccionValida = rTbl.getString("TipoVia") + " ";
				}
				else {
					sSitio_DireccionValida = "";	
				}
				sSitio_DireccionValida = sSitio_DireccionValida + 
						 rTbl.getString("Direccion1") + ", ";
				if (!rTbl.getString("Portal").equals("")) {
					sSitio_DireccionValida = sSitio_DireccionValida + 
							 rTbl.getString("Portal") + ", ";					
				}

				sSitio_DireccionValida = sSitio_DireccionValida + 
										 rTbl.getString("Poblacion");
			}	
		} catch (Exception ex) {
			_app.Log().LogError("Error dbFunctions.Sitio_DireccionValida.", ex);
		}
		return sSitio_DireccionValida;
	}	

	public boolean EsFestivo(java.util.Date DiaFecha) {
		boolean bEsFestivo = false;
		try {
			// Locale.FRANCE fixes the digits and the pattern whatever the device locale is, so the
			// SQL literal always reads like "yyyy-MM-dd 00:00:00".
			SimpleDateFormat sdfFecha = new SimpleDateFormat("yyyy-MM-dd",Locale.FRANCE);
			
			String sql = " SELECT IdFecha FROM Calendario_Laboral ";
			// The day is compared at midnight against an inclusive FechaIni..FechaFin range, so a
			// one-day holiday needs FechaIni and FechaFin to cover that midnight.
			sql = sql + " WHERE FechaIni <= '" + sdfFecha.format(DiaFecha) + " 00:00:00' ";
			sql = sql + " \tAND FechaFin >= '" + sdfFecha.format(DiaFecha) + " 00:00:00' ";
			sql = sql + "\tAND Festivo = 1 ";
			Integer iCodigoSel = _app.dbHelp().ExecuteScalar_Int(sql);
			if (iCodigoSel != null ) {
				bEsFestivo = true;
			}
		} catch (Exception ex) {
			_app.Log().LogError("Error dbFunctions.EsFestivo.", ex);
		}
		return bEsFestivo;
	}

	public String CoordenadasUrlSitio(int CodigoSitio) {
		String sCoordenadasUrlSitio = "";
		try {
			// The terminal's current position takes precedence over the stored site coordinates. A
			// zero latitude or longitude counts as no fix.
			if ((_app.GpsLatitud() != 0) && (_app.GpsLongitud() != 0)) {
				sCoordenadasUrlSitio = "lat=" + String.valueOf(_app.GpsLatitud()).replace(",", ".") +
										"&lng="+ String.valueOf(_app.GpsLongitud()).replace(",", ".");
			}
			else 
				if (CodigoSitio > 0) {
					String sql = "SELECT ST.Latitud, ST.Longitud ";
					sql += " FROM Sitios AS ST ";
					sql += " WHERE ST.CodigoInterno = " + String.valueOf(CodigoSitio);
					sql += "  AND ST.Latitud <> 0 AND ST.Longitud <> 0 ";
					// Site coordinates outside the valid latitude and longitude ranges are treated
					// like missing ones.
					sql += " AND ST.Latitud BETWEEN -90 AND 90 AND ST.Longitud BETWEEN -180 AND 180 ";		   
					rowTable rTbl = _app.dbHelp().ExecuteDataRow(sql);
					if (rTbl != null ) 
						if (!rTbl.IsNull("Latitud") && !rTbl.IsNull("Longitud")) {
							sCoordenadasUrlSitio = "lat=" +   
												String.valueOf(rTbl.getDouble("Latitud")).replace(",", ".") + 
												"&lng=" + String.valueOf(rTbl.getDouble("Longitud")).replace(",", ".");
			      		}
			    }					

		} catch (Exception ex) {
			_app.Log().LogError("Error dbFunctions.CoordenadasStrSitio.", ex);
		}
		return sCoordenadasUrlSitio;
	}

	public String EstadosPermitidos(int CodigoGrupo, int CodigoEstado) {
		String sEstadosPermitidos = "";
		try {
			if (CodigoGrupo > 0 && CodigoEstado > 0) {
				String sql = " SELECT EstadosPermitidos FROM GruposEstados_Estados ";
				sql = sql + " WHERE EstadosPermitidos <> ''";
				sql = sql + " AND CodigoGrupo = " + String.valueOf(CodigoGrupo);
				sql = sql + " AND CodigoEstado = " + String.valueOf(CodigoEstado);
				String sTbl = _app.dbHelp().ExecuteScalar_String(sql);
				if (sTbl != null) {
					// Either ';' or ',' may separate the values. Non-numeric entries are dropped
					// and the rest are rejoined as "a, b, c", e.g. "3;5, x,7" gives "3, 5, 7".
					String[] aValores = sTbl.trim().replace(";", ",").split(",");
					int aValoresL = aValores.length;
					sEstadosPermitidos = "";
					for (int i=0; i<aValoresL; i++) {
						String sVal = aValores[i];
						if (_app.isNumeric(sVal.trim()) ) {
							// If a value passes isNumeric but Integer.valueOf throws, the list
							// built up to that point is returned.
							int iCodigo = Integer.valueOf(sVal.trim()); 
							if (!sEstadosPermitidos.equals("")) 
								sEstadosPermitidos = sEstadosPermitidos + ", ";		
							sEstadosPermitidos = sEstadosPermitidos + String.valueOf(iCodigo);
						}
					}	
				}
			}
		} catch (Exception ex) {
			_app.Log().LogError("Error dbFunctions.EstadosPermitidos.", ex);
		}
		return sEstadosPermitidos;
	}	

	public boolean HayServiciosPendientesHoy() {
		boolean bHayServiciosPendientes = false;
		try {
			SimpleDateFormat sdfSql = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);
			String sFechaActual = sdfSql.format(new java.util.Date());				
			
			String sql = " SELECT COUNT(*) AS Cuenta";
			sql += " FROM Servicios_Pendientes AS TR ";
			sql += " LEFT JOIN Sitios AS ST ON ST.CodigoInterno = TR.CodigoSitio ";
			// Services dated up to today at midnight are counted, so overdue ones are included.
			sql += " WHERE TR.Fecha <= '" + sFechaActual + " 00:00:00' ";
			// Term_NoFiltSvcPend_LoginEmpld switches off the employee filter. Otherwise it applies
			// only when the terminal identifies an employee or requires login, and rows with
			// CodigoEmpleado 0 still pass.
			if (!ValorBooleanoParametro(SqlKeys.Term_NoFiltSvcPend_LoginEmpld)) {
				if (ValorBooleanoParametro(SqlKeys.Term_IdentificarEmpleado) ||
					ValorBooleanoParametro(SqlKeys.Terminales_LoginRequerido)  ) {
					sql += " AND ( TR.CodigoEmpleado = 0 OR " + 
						"TR.CodigoEmpleado = " +  String.valueOf(ValorIntParametro(SqlKeys.Term_CodEmpleado)) + " ) ";
				}	
			}
			if (ValorBooleanoParametro(SqlKeys.Term_FiltServPendHorEmpleado)) {
				sql += SqlFiltroHorarioEmpleado();
			}				
			if (ValorBooleanoParametro(SqlKeys.Term_SelectFiltroRecorrido)) {
				sql += SqlFiltroRecorrido();
			}				 
			if (!cEmp_flt_TiposServicios().equals("")) {
				sql += " AND TR.TipoSericio IN ( " + cEmp_flt_TiposServicios() + " ) ";			
			}
			if (!cEmp_flt_Recorridos().equals("")) {
				// Filtering by the assigned route takes precedence. The site-in-route filter is
				// only tried when that parameter is off.
				if (ValorBooleanoParametro(SqlKeys.Term_FiltSvcPend_RecorridoAsignado)) {
					sql += " AND TR.CodigoRecorrido IN ( " + cEmp_flt_Recorridos() + " ) ";
				}	
				else {
					if (ValorBooleanoParametro(SqlKeys.Term_FiltrarSitios_Recorrido)) {
						sql += " AND TR.CodigoSitio > 0 ";
						sql += " AND TR.CodigoSitio IN ( SELECT CodigoSitio FROM RecorridosLin";
						sql += " WHERE TipoPunto = 0";
						sql += " AND CodigoRecorrido IN ( " + cEmp_flt_Recorridos() + " ) ) ";
					}
				}
			}				 
			if (!cEmp_flt_Areas().equals("")) {
				String[] aAreas = cEmp_flt_Areas().split(",");
				sql += FiltroSql_StringArray(aAreas, "TR", "Area");	
			}	
			if (!cEmp_flt_Zonas().equals("")) {
				String[] aZonas = cEmp_flt_Zonas().split(",");
				// Zones are also checked against the site's CodigoZona, which is why Sitios is
				// joined as ST.
				sql += FiltroSql_StringArray(aZonas, "TR", "CodigoZona", 
											false, "ST", "CodigoZona");	
			}
			Integer iCuenta = _app.dbHelp().ExecuteScalar_Int(sql);
			// A null count, meaning no result, is treated the same as zero.
			if (iCuenta!=null && iCuenta > 0) {
				bHayServiciosPendientes = true;
			}
		} catch (Exception ex) {
			_app.Log().LogError("Error dbFunctions.HayServiciosPendientesHoy.", ex);
		}
		return bHayServiciosPendientes;
	}	



	public String Sitio_Url(int CodigoSitio) {
		String sSitio_Url = "";
		try {
			if (CodigoSitio==0) return "";
			String sql = " SELECT URL ";
			sql += " FROM Sitios ";
			sql += " WHERE CodigoInterno = " + String.valueOf(CodigoSitio);
			String sSitio_UrlSel = _app.dbHelp().ExecuteScalar_String(sql,"");
			if (sSitio_UrlSel != null ) {
				sSitio_Url = sSitio_UrlSel;
			}	
		} catch (Exception ex) {
			_app.Log().LogError("Error dbFunctions.Sitio_Url.", ex);
		}
		return sSitio_Url;
	}


	/**
	 * Only builds the SQL text and does not run it. When Term_TextoCodigoSitio is set, its text
	 * becomes the column header for Codigo.
	 */
	public String sqlLSitiosHijo(int CodigoPadre) {
		String sSqlLSitiosHijo = "";
		
		String sTextoCodigo = ValorParametro(SqlKeys.Term_TextoCodigoSitio);
	
	  	String sql = "";	
		if (!sTextoCodigo.equals(""))	
		     sql = " SELECT ST.CodigoInterno, ST.Codigo  AS [" + sTextoCodigo + "] ";
		else 
			 sql = " SELECT ST.CodigoInterno, ST.Codigo ";
			
		sql += " , ST.Descripcion, TS.Descripcion AS Tipo, " + " ST.TipoVia, ST.Direccion1," + 
			   " ST.Direccion2, ST.Bloque, ST.Portal," + " ST.Letra, ST.Escalera, ST.Piso, ST.Mano, " + 
			   " ST.Poblacion, ST.Provincia, ST.CodigoPostal, ST.ReferenciaCatastral ";
		sql = sql + " FROM Sitios ST "; 
		sql = sql + " LEFT JOIN TiposSitios TS";
		sql = sql + " \tON TS.Codigo = ST.CodigoTipo ";
		sql = sql + " WHERE ST.CodigoInterno IN ( ";
		sql = sql + " \tSELECT SH.CodigoInterno FROM Sitios SH";
		sql = sql + " \tWHERE SH.RegistroPadre = " + String.valueOf(CodigoPadre);
		// RegistroPadre > 0 stops CodigoPadre 0 from listing every site that has no parent.
		sql = sql + " AND SH.RegistroPadre > 0  ) ";
		// The Sitios_Padres branch is only added when DBVersion() is at least 5.24 and the
		// multiple-parents parameter is on.
		if (_app.DBVersion() >= 5.24) {
			if (ValorBooleanoParametro(SqlKeys.Sitios_MultiplesPadres)) {
				sql = sql + " OR ST.CodigoInterno IN ( ";                                
				sql = sql + "  SELECT P.CodigoSitio FROM Sitios_Padres AS P";
				sql = sql + " WHERE P.RegistroPadre = " + String.valueOf(CodigoPadre);
				sql = sql + " ) ";
			}	
		}	
		sql += " ORDER BY ST.Codigo asc"; 

		sSqlLSitiosHijo = sql;
		return sSqlLSitiosHijo; 
	}

  /**
   * Only builds the SQL text. It returns the direct parent from RegistroPadre and, when multiple
   * parents apply, also the parents listed in Sitios_Padres.
   */
  public String sqlLSitioPadre(int CodigoSitio) {
    String sSqlLSitioPadre = "";
    String sTextoCodigo;
	
	sTextoCodigo = ValorParametro(SqlKeys.Term_TextoCodigoSitio);
	
    String sql = "";
    if (!sTextoCodigo.equals("")) {
         sql = " SELECT ST.CodigoInterno, ST.Codigo  AS [" + sTextoCodigo + "] ";
    } else {
         sql = " SELECT ST.CodigoInterno, ST.Codigo ";
    }
      
    sql += " ,  ST.Descripcion, TS.Descripcion AS Tipo, " + " ST.TipoVia, ST.Direccion1," + 
		   " ST.Direccion2, ST.Bloque, ST.Portal," + " ST.Letra, ST.Escalera, ST.Piso, ST.Mano, " + 
		   " ST.Poblacion, ST.Provincia, ST.CodigoPostal, ST.ReferenciaCatastral ";
    sql = sql + " FROM Sitios s "; 
    sql = sql + " JOIN Sitios ST on ST.codigointerno = s.RegistroPadre ";
	sql = sql + " LEFT JOIN TiposSitios TS";
    sql = sql + " ON TS.Codigo = ST.CodigoTipo ";
	sql = sql + " WHERE S.CodigoInterno = " + String.valueOf(CodigoSitio);
	
    if (_app.DBVersion() >= 5.24) {
	   if (ValorBooleanoParametro(SqlKeys.Sitios_MultiplesPadres)) {
	       // UNION drops a parent that appears through both paths. The column names come from the
	       // first SELECT, so this branch needs no alias.
	       sql += " UNION ";
		   sql += " SELECT ST.CodigoInterno, ST.Codigo ";
           sql += ",  ST.Descripcion, TS.Descripcion AS Tipo, " + " ST.TipoVia, ST.Direccion1," + 
		   " ST.Direccion2, ST.Bloque, ST.Portal," + " ST.Letra, ST.Escalera, ST.Piso, ST.Mano, " + 
		   " ST.Poblacion, ST.Provincia, ST.CodigoPostal, ST.ReferenciaCatastral ";
           sql += " FROM Sitios ST  LEFT JOIN TiposSitios TS ON TS.Codigo = ST.CodigoTipo ";
           sql += " WHERE ST.CodigoInterno IN ( ";
           sql += " SELECT P.RegistroPadre FROM Sitios_Padres AS P WHERE P.CodigoSitio = " + String.valueOf(CodigoSitio) + " ";
           sql += " ) ";
	  	}
    }	
	// Sorting is by position (Codigo) because the first branch may rename that column.
	sql += " ORDER BY 2 ";
  
    sSqlLSitioPadre = sql;
    return sSqlLSitioPadre;
  }

	public int CodHorario_EmpleadoFecha(int CodigoEmpleado) {
		java.util.Date DiaActual = new java.util.Date();
		return CodHorario_EmpleadoFecha(CodigoEmpleado, DiaActual); 
	}

	public int CodHorario_EmpleadoFecha(int CodigoEmpleado, java.util.Date DiaFecha) {
		int iCodHorario_EmpleadoFecha = 0;
		try {
			if (CodigoEmpleado <= 0) return 0;
			// The FechaVacia date stands for "no date" and is replaced by today.
			if (DiaFecha.equals( new FechaVacia().getDate() )) {
				DiaFecha = new java.util.Date(); 
			}	
			SimpleDateFormat sdfFecha = new SimpleDateFormat("yyyy-MM-dd",Locale.FRANCE);
			String sql = " SELECT CodigoHorario FROM Empleados_Horarios";
			sql = sql + " WHERE CodigoEmpleado = " + String.valueOf(CodigoEmpleado);
			// Only working entries with a real schedule count. The day must fall inside the
			// inclusive FechaInicio..FechaFin range at midnight.
			sql = sql + " AND CodigoHorario > 0 AND NoLaborable = 0 ";
			sql = sql + " AND FechaInicio <= '" + sdfFecha.format(DiaFecha) + " 00:00:00'";
			sql = sql + " AND FechaFin >= '" + sdfFecha.format(DiaFecha) + " 00:00:00' ";
			Integer iHorario = _app.dbHelp().ExecuteScalar_Int(sql);
			if (iHorario != null) {
				iCodHorario_EmpleadoFecha = iHorario;
			}
		} catch (Exception ex) {
			_app.Log().LogError("Error dbFunctions.CodHorario_EmpleadoFecha.", ex);
		}
		return iCodHorario_EmpleadoFecha;
	}

	public int grupoTiposIncidenciasTipoServicio(int CodigoTipoServicio ) {
		int iGrupoTiposIncidenciasTipoServicio = 0;
		try {
			String sql = " SELECT GrupoTiposIncidencias ";
			sql += " FROM TiposServicios ";
			sql += " WHERE CodigoInterno = " + String.valueOf(CodigoTipoServicio) + " ";
			Integer iGrupo = _app.dbHelp().ExecuteScalar_Int(sql);
			if (iGrupo != null && iGrupo > 0) {
				iGrupoTiposIncidenciasTipoServicio = iGrupo;
			}
		} catch (Exception ex) {
			// This is the only method here that checks _app for null before logging.
			if (_app != null) _app.Log().LogError("Error dbFunctions.grupoTiposIncidenciasTipoServicio.", ex);
		}
		return iGrupoTiposIncidenciasTipoServicio;
	}	 

	public String texto_Causa(String CodigoGrupo, int NumLinea) {
		String sTextoCausa = "";
		try {
			if (CodigoGrupo == null) return "";
			if (CodigoGrupo.length() == 0) return "";
			if (NumLinea <= 0) return "";
			String sql = " SELECT Causa ";
			sql += " FROM GruposServicios_CausasProblemas ";
			// Comillas duplicadas para el literal SQL
			sql += " WHERE CodigoGrupo = '" + CodigoGrupo.replace("'", "''") + "'";
			sql += " AND NumLinea = " + String.valueOf(NumLinea) + " ";
			sTextoCausa = _app.dbHelp().ExecuteScalar_String(sql,"");
		} catch (Exception ex) {
			_app.Log().LogError("Error dbFunctions.texto_Causa.", ex);
		}
		return sTextoCausa;
	}
	
	public String texto_CausaProblema(String CodigoGrupo, int NumLinea) {
		String sTextoCausaProblema = "";
		try {
			if (CodigoGrupo == null) return "";
			if (CodigoGrupo.length() == 0) return "";
			if (NumLinea <= 0) return "";
			// The result reads "Causa - DescripcionProblema".
			String sql = " SELECT ( Causa || ' - ' || DescripcionProblema ) ";
			sql += " FROM GruposServicios_CausasProblemas ";
			// Comillas duplicadas para el literal SQL
			sql += " WHERE CodigoGrupo = '" + CodigoGrupo.replace("'", "''") + "'";
			sql += " AND NumLinea = " + String.valueOf(NumLinea) + " ";
			sTextoCausaProblema = _app.dbHelp().ExecuteScalar_String(sql,"");
		} catch (Exception ex) {
			_app.Log().LogError("Error dbFunctions.texto_CausaProblema.", ex);
		}
		return sTextoCausaProblema;
	}
	
	public int listaProductos_CausaProblema(String CodigoGrupo, int NumLinea) {
		int iListaProductos_CausaProblema = 0;
		try {
			if (CodigoGrupo == null) return 0;
			if (CodigoGrupo.length() == 0) return 0;
			if (NumLinea <= 0) return 0;
			String sql = " SELECT CodigoListaProductos ";
			sql += " FROM GruposServicios_CausasProblemas ";
			// Comillas duplicadas para el literal SQL
			sql += " WHERE CodigoGrupo = '" + CodigoGrupo.replace("'", "''") + "'";
			sql += " AND NumLinea = " + String.valueOf(NumLinea) + " ";
			iListaProductos_CausaProblema = _app.dbHelp().ExecuteScalar_Int(sql,0);
		} catch (Exception ex) {
			_app.Log().LogError("Error dbFunctions.listaProductos_CausaProblema.", ex);
		}
		return iListaProductos_CausaProblema;
	}

	public boolean TipoServicioEsPeticionCliente(int codigoTipo) {
		boolean bTipoServicioEsPeticionCliente = false;
		if (codigoTipo <= 0) return false;
		try {
			String sGrupoPeticionesCliente = _app.dbFunc().ValorParametro(SqlKeys.Term_GrupoTiposServiciosPeticionesCliente);					
			String sql = "\tSELECT COUNT(*) FROM GruposServiciosLin GSL" +
						 " \tINNER JOIN GruposServicios GS ON GS.Codigo = GSL.CodigoGrupo" + 
						 " \tWHERE GSL.TipoServicio = " + codigoTipo + " AND GS.Codigo LIKE '" + sGrupoPeticionesCliente + "%' ";
			Integer iCuenta = _app.dbHelp().ExecuteScalar_Int(sql);
			if (iCuenta != null ) {
				if (iCuenta > 0) {
					bTipoServicioEsPeticionCliente = true;
				}
			}
		} catch (Exception ex) {
			_app.Log().LogError("Error dbFunctions.TipoServicioEsPeticionCliente.", ex);
		}
		return bTipoServicioEsPeticionCliente;
	}
	
	public int CodigoInternoVehiculoTerminal() {
		int iCodigoInternoVehiculoTerminal = 0;
		try {
			int iCodigoEmpleado = ValorIntParametro(SqlKeys.Term_CodEmpleado);
			if (iCodigoEmpleado > 0) {
				String sql = " SELECT CodigoVehiculo ";
				sql += " FROM Empleados ";
				sql += " WHERE CodigoInterno = " + String.valueOf(iCodigoEmpleado);
				iCodigoInternoVehiculoTerminal = _app.dbHelp().ExecuteScalar_Int(sql, 0);
			}
			// Buscar por parámetro...
			if (iCodigoInternoVehiculoTerminal <= 0) {
				iCodigoInternoVehiculoTerminal = ValorIntParametro(SqlKeys.Term_CodVehiculo);
			}	
		} catch (Exception ex) {
			_app.Log().LogError("Error dbFunctions.CodigoInternoVehiculoTerminal.", ex);
		}
		return iCodigoInternoVehiculoTerminal;
	}

	public int codigoAlmacenVehiculoLimpio(int codigoInternoVehiculo) {
		int iCodAlmacen = 0;
		if (codigoInternoVehiculo <= 0) return 0;
		try {
			String sql = " SELECT CodigoAlmacen_Limpio ";
			sql += " FROM Vehiculos ";
			sql += " WHERE CodigoInterno = " + String.valueOf(codigoInternoVehiculo);
			String sCodigo = _app.dbHelp().ExecuteScalar_String(sql);
			// A non-numeric value makes Integer.valueOf throw. The exception is logged and 0 is
			// returned.
			if (sCodigo != null)
				iCodAlmacen = Integer.valueOf(sCodigo);
		} catch (Exception ex) {
			_app.Log().LogError("Error dbFunctions.codigoAlmacenVehiculoLimpio.", ex);
		}
		return iCodAlmacen;		
	}

	public int codigoAlmacenVehiculoSucio(int codigoInternoVehiculo) {
		int iCodAlmacen = 0;
		if (codigoInternoVehiculo <= 0) return 0;
		try {
			String sql = " SELECT CodigoAlmacen_Sucio ";
			sql += " FROM Vehiculos ";
			sql += " WHERE CodigoInterno = " + String.valueOf(codigoInternoVehiculo);
			String sCodigo = _app.dbHelp().ExecuteScalar_String(sql);
			// A non-numeric value makes Integer.valueOf throw. The exception is logged and 0 is
			// returned.
			if (sCodigo != null)
				iCodAlmacen = Integer.valueOf(sCodigo);
		} catch (Exception ex) {
			_app.Log().LogError("Error dbFunctions.codigoAlmacenVehiculoSucio.", ex);
		}
		return iCodAlmacen;		
	}

	public int codigoAlmacenVehiculoDesechableReciclable(int codigoInternoVehiculo) {
		int iCodAlmacen = 0;
		if (codigoInternoVehiculo <= 0) return 0;
		try {
			String sql = " SELECT CodigoAlmacen_DesechableReciclable ";
			sql += " FROM Vehiculos ";
			sql += " WHERE CodigoInterno = " + String.valueOf(codigoInternoVehiculo);
			String sCodigo = _app.dbHelp().ExecuteScalar_String(sql);
			// A non-numeric value makes Integer.valueOf throw. The exception is logged and 0 is
			// returned.
			if (sCodigo != null)
				iCodAlmacen = Integer.valueOf(sCodigo);
		} catch (Exception ex) {
			_app.Log().LogError("Error dbFunctions.codigoAlmacenVehiculoDesechableReciclable.", ex);
		}
		return iCodAlmacen;		
	}

	public int productoMaxDiasTransito(int codigoProducto) {
		String sCodigo = ""; 
		if (codigoProducto <= 0) return 0;
		try {
			String sql = " SELECT MaxDiasTransito ";
			sql += " FROM Productos ";
			sql += " WHERE CodigoInterno = " + String.valueOf(codigoProducto) + " ";
			sCodigo = _app.dbHelp().ExecuteScalar_String(sql);
			if (sCodigo != null) {
				// Zero, negative, missing and non-numeric values all result in 0.
				if(Integer.valueOf(sCodigo) > 0) {
				   return Integer.valueOf(sCodigo);
				}
			}
		} catch (Exception ex) {
			_app.Log().LogError("Error dbFunctions.productoMaxDiasTransito.", ex);
		}
		return 0;		
	}	

}
