package syrador.ad.cleantec;
import com.google.common.base.Strings;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds SQL text for the local tables from terminal parameters. Errors are logged and an empty
 * result is returned.
 */
public class dbFunctions {

	/**
	 * Empty until the first list query is built. After that it holds the query with its @
	 * placeholders.
	 */
	private String _sqlLServ_pda = "";
	private CleanTECApp _app;

	public String sqlLServicios_pda(String pCodGrupoServs) {
		String str_LServ_pda = null;
		String sQ = null;
		SimpleDateFormat dfm = new SimpleDateFormat("yyyy-MM-dd", java.util.Locale.FRANCE);
		java.util.Date dA = new java.util.Date();
		// Default cutoff is one day back (86,400,000 ms, which fits in int). A parameter above 0
		// sets N days, -1 sets now, and 0 or other negatives keep the one-day default.
		java.util.Date dD = new java.util.Date(dA.getTime() - (1000 * 60 * 60 * 24));
		Long nDias;

		nDias = new Long(_app.dbFunc().ValorIntParametro(SqlKeys.Term_ServiciosCompletadosMostrarDesde));
		if (nDias > 0) {
			// The long literals keep the product in long. For 3 days it is 3 * 86,400,000 =
			// 259,200,000 ms.
			nDias = nDias * 24l * 60l * 60l * 1000l;

			dD = new java.util.Date(dA.getTime() - nDias);
		} else  if (nDias == -1) {
			dD = new java.util.Date(dA.getTime());
		}


		// This path must do the same substitutions as the first build below. Any placeholder added
		// to the template needs a replace here too, or it reaches SQL as literal text.
		if (!_sqlLServ_pda.equals("")) {
			str_LServ_pda = _sqlLServ_pda.replace("@EMPLEADO", String.valueOf(ValorIntParametro(SqlKeys.Term_CodEmpleado))).replace("@Fecha", dfm.format(dD));
			
			if ( !cEmp_flt_TiposServicios().equals("")) {
				str_LServ_pda = str_LServ_pda.replace( "@FILTRO_CEMP_TIPOS_SERVICIOS", " AND TR.TipoServicio IN ( " + cEmp_flt_TiposServicios() + " ) ");
			}
			else {
				str_LServ_pda = str_LServ_pda.replace( "@FILTRO_CEMP_TIPOS_SERVICIOS", "");
			}

			if ( !cEmp_flt_Recorridos().equals("")) {
				if (ValorBooleanoParametro(SqlKeys.Term_FiltSvcPend_RecorridoAsignado)) {
					str_LServ_pda = str_LServ_pda.replace( "@FILTRO_CEMP_RECORRIDOS", " AND TR.CodigoRecorrido IN ( " + cEmp_flt_Recorridos() + " ) ");
				} else if (ValorBooleanoParametro(SqlKeys.Term_FiltrarSitios_Recorrido)) {
					str_LServ_pda = str_LServ_pda.replace( "@FILTRO_CEMP_RECORRIDOS", " AND TR.CodigoSitio IN ( SELECT CodigoSitio FROM RecorridosLin WHERE TipoPunto = 0 AND CodigoRecorrido IN ( " + cEmp_flt_Recorridos() + " ) ) ");
				} else {
					str_LServ_pda = str_LServ_pda.replace( "@FILTRO_CEMP_RECORRIDOS", "");
				}
			}
			else {
				str_LServ_pda = str_LServ_pda.replace( "@FILTRO_CEMP_RECORRIDOS", "");
			}

			if ( !cEmp_flt_Areas().equals("")) {
				str_LServ_pda = str_LServ_pda.replace("@FILTRO_CEMP_AREAS", FiltroSql_StringArray(cEmp_flt_Areas().split(","), "TR", "CodigoArea") );
			}
			else {
				str_LServ_pda = str_LServ_pda.replace("@FILTRO_CEMP_AREAS", "");
			}

			if (!cEmp_flt_Zonas().equals("") ) {			
				str_LServ_pda = str_LServ_pda.replace("@FILTRO_CEMP_ZONAS",  FiltroSql_StringArray(cEmp_flt_Zonas().split(","), "TR", "CodigoZona", false, "ST", "CodigoZona"));
			}
			else {
				str_LServ_pda = str_LServ_pda.replace("@FILTRO_CEMP_ZONAS", "");
			}
		}
		else {
			String sCampos = lCampos_Servicios_Pda();
			
			sQ = " SELECT " + sCampos;
			sQ = sQ + " FROM PDA_Tareas AS TR ";
			sQ = sQ + " LEFT JOIN Sitios AS ST ";
			sQ = sQ + "   ON TR.IdSitio = ST.CodigoInterno ";
			sQ = sQ + " LEFT JOIN Vehiculos AS VH ";
			sQ = sQ + "   ON TR.CodigoVehiculo = VH.CodigoInterno ";
			sQ = sQ + " LEFT JOIN TiposServicios AS TS ";
			sQ = sQ + "   ON TR.TipoServicio = TS.CodigoInterno ";
			sQ = sQ + " LEFT JOIN TiposServicios_Estados AS TSE ";
			sQ = sQ + "\tON TSE.CodigoTipoServicio = TR.TipoServicio AND TSE.CodigoEstado = TR.Estado ";
			
			sQ = sQ + " LEFT JOIN Cuestionarios AS CU ";
			sQ = sQ + "   ON TR.CodigoCuestionario = CU.CodigoInterno ";
			sQ = sQ + " LEFT JOIN Periodicidades AS PE ";
			sQ = sQ + "   ON TR.Periodicidad = PE.CodigoInterno ";

			sQ = sQ + " LEFT JOIN PDA_TraspasosActivos AS MV ";
			sQ = sQ + "  ON TR.IdTarea = MV.Serv_IdTarea ";
			sQ = sQ + " LEFT JOIN Sitios AS ST2 ";
			sQ = sQ + "  ON ST2.CodigoInterno = MV.CodigoDestino ";
			sQ = sQ + " LEFT JOIN Incidencias AS IC ";
			sQ = sQ + "  ON TR.Incd_Serie = IC.Serie AND TR.Incd_Numero = IC.Numero ";
			sQ = sQ + " LEFT JOIN Contenedores AS CTD ";
			sQ = sQ + "  ON TR.CodigoContenedor = CTD.CodigoInterno ";
			sQ = sQ + " LEFT JOIN Clientes AS CLI ";
			sQ = sQ + "  ON TR.CodCliente = CLI.CodigoInterno ";
			sQ = sQ + " LEFT JOIN Empleados AS EP ";
			sQ = sQ + "  ON TR.CodigoEmpleado = EP.CodigoInterno ";
			sQ = sQ + " LEFT JOIN Zonas AS ZN ";
			sQ = sQ + "  ON TR.CodigoZona = ZN.Codigo ";
			sQ = sQ + " LEFT JOIN Areas AS AR ";
			sQ = sQ + "  ON TR.CodigoArea = AR.Codigo ";
			sQ = sQ + " LEFT JOIN TiposSitios AS TST ";
			sQ = sQ + " ON ST.CodigoTipo = TST.Codigo ";
			// The aggregated transfer-lines join is added only when the field list refers to it.
			if ( ( sCampos.toLowerCase(java.util.Locale.FRANCE).indexOf("lineas_traspaso") > 0 )  
					|| ( sCampos.toLowerCase(java.util.Locale.FRANCE).indexOf("lineastraspaso") > 0 ) )  {
				sQ = sQ + " LEFT JOIN ( ";
				sQ = sQ + " SELECT TRC.Serv_IdTarea, group_concat( TRS.Descripcion, '; ' ) AS LineasTraspaso ";
				sQ = sQ + " FROM PDA_TraspasosActivos AS TRC ";
				sQ = sQ + " INNER JOIN PDA_TraspasosActivos_Lineas AS TRL ON TRC.IdTraspaso = TRL.IdTraspaso ";
				sQ = sQ + " INNER JOIN Sitios AS TRS ON TRL.CodigoActivo = TRS.CodigoInterno ";
				sQ = sQ + " GROUP BY TRC.Serv_IdTarea ";
				sQ = sQ + " ) AS LNT ";
				sQ = sQ + " \tON LNT.Serv_IdTarea = TR.IdTarea ";
			}
			sQ = sQ + " LEFT JOIN Municipios AS MP ON ST.CodigoMunicipio = MP.CodigoInterno ";

			// This join is added only from database version 4.4 on.
			if ( _app.DBVersion() >= 4.4 ) {
				sQ = sQ + " LEFT JOIN GruposEstados_Estados AS GET ON TR.GrupoEstados = GET.CodigoGrupo AND TR.Estado = GET.CodigoEstado ";
			}

			sQ = sQ + " WHERE ( TR.Traspasado = 0 ";
			
			// The date is compared as text from the start of the cutoff day, so the stored format
			// must sort like 'yyyy-MM-dd HH:mm:ss'.
			sQ = sQ + "\tOR TR.Fecha >= '@Fecha 00:00:00' ) ";
			
			if (!ValorBooleanoParametro(SqlKeys.Term_NoFiltSvcPend_LoginEmpld)) {
				if ( (ValorBooleanoParametro(SqlKeys.Term_IdentificarEmpleado)) || (ValorBooleanoParametro(SqlKeys.Terminales_LoginRequerido)) ) {
					sQ = sQ + " AND ( TR.CodigoEmpleado = 0 OR TR.CodigoEmpleado = @EMPLEADO ) ";
				}
			}
			
			if ( ((pCodGrupoServs != null) && (pCodGrupoServs.length() > 0)) ) {
				sQ = sQ + " AND EXISTS ( ";
				sQ = sQ + "\tSELECT * FROM GruposServiciosLin GSL ";
				sQ = sQ + "\tINNER JOIN GruposServicios GS ON GS.Codigo = GSL.CodigoGrupo ";
				sQ = sQ + "\tWHERE GSL.TipoServicio = TS.CodigoInterno ";
				// Prefix match on the group code, with single quotes doubled.
				sQ = sQ + "AND GS.Codigo LIKE '" + pCodGrupoServs.replace("'", "''") + "%' ";
				sQ = sQ + " ) ";
			}

			sQ = sQ + " @FILTRO_CEMP_TIPOS_SERVICIOS ";
			
			sQ = sQ + " @FILTRO_CEMP_RECORRIDOS ";
			
			sQ = sQ + " @FILTRO_CEMP_AREAS ";
			
			sQ = sQ + " @FILTRO_CEMP_ZONAS ";
			
			// Orden para el filtro general
			sQ = sQ + " ORDER BY TR.IdTarea DESC ";
			
			// The template is cached with its placeholders still in it, before any substitution.
			// Later calls take the branch at 31, so the group filter, the version check and the
			// login condition stay as they were on the first call, whatever pCodGrupoServs is
			// passed later.
			_sqlLServ_pda = sQ;
			
			sQ = sQ.replace("@EMPLEADO", String.valueOf(ValorIntParametro(SqlKeys.Term_CodEmpleado)));
			sQ = sQ.replace("@Fecha", dfm.format(dD));

			if ( !cEmp_flt_TiposServicios().equals("")) {
				sQ = sQ.replace( "@FILTRO_CEMP_TIPOS_SERVICIOS", " AND TR.TipoServicio IN ( " + cEmp_flt_TiposServicios() + " ) ");
			}
			else {
				sQ = sQ.replace( "@FILTRO_CEMP_TIPOS_SERVICIOS", "");
			}

			if ( !cEmp_flt_Recorridos().equals("")) {
				if (ValorBooleanoParametro(SqlKeys.Term_FiltSvcPend_RecorridoAsignado)) {
					sQ = sQ.replace( "@FILTRO_CEMP_RECORRIDOS", " AND TR.CodigoRecorrido IN ( " + cEmp_flt_Recorridos() + " ) ");
				} else if (ValorBooleanoParametro(SqlKeys.Term_FiltrarSitios_Recorrido)) {
					sQ = sQ.replace( "@FILTRO_CEMP_RECORRIDOS", " AND TR.CodigoSitio IN ( SELECT CodigoSitio FROM RecorridosLin WHERE TipoPunto = 0 AND CodigoRecorrido IN ( " + cEmp_flt_Recorridos() + " ) ) ");
				} else {
					sQ = sQ.replace( "@FILTRO_CEMP_RECORRIDOS", "");
				}
			}
			else {
				sQ = sQ.replace( "@FILTRO_CEMP_RECORRIDOS", "");
			}

			if ( !cEmp_flt_Areas().equals("")) {
				sQ = sQ.replace("@FILTRO_CEMP_AREAS", FiltroSql_StringArray(cEmp_flt_Areas().split(","), "TR", "CodigoArea") );
			}
			else {
				sQ = sQ.replace("@FILTRO_CEMP_AREAS", "");
			}

			if ( !cEmp_flt_Zonas().equals("")) {
				sQ = sQ.replace("@FILTRO_CEMP_ZONAS",  FiltroSql_StringArray(cEmp_flt_Zonas().split(","), "TR", "CodigoZona", false, "ST", "CodigoZona") );
			}
			else {
				sQ = sQ.replace("@FILTRO_CEMP_ZONAS", "");
			}
			
			str_LServ_pda = sQ;
		}
		
		return str_LServ_pda;
	}
	
	public String lista_TiposServ_Sitio(int pCodSitio) {
		String sQ;
		rowTable rT;
		
		String retorno = "";
		
		if ( pCodSitio != 0 ) {
			try {
				if (	( ValorBooleanoParametro( SqlKeys.Term_FiltTipServTipSitio  ) )  ) {

					sQ = " SELECT CodigoTipo, CodigoArea FROM Sitios WHERE CodigoTipo <> '' AND CodigoInterno = " + String.valueOf(pCodSitio);

					rT = _app.dbHelp().ExecuteDataRow(sQ);

					// No row comes back when the site does not exist or has an empty type.
					if (rT == null) { return ""; }

					retorno = lista_TiposServ_TipoSitio(rT.getString("CodigoTipo"), rT.getString("CodigoArea") );
				}
			} catch(Exception ex) {
				_app.Log().LogError("Error dbFunctions.lista_TiposServ_Sitio.", ex);
			}
		}
		
		return retorno;
	}
	
	public String lista_TiposServ_TipoSitio(String pCodTipoSitio, String pCodigoArea) {
		String sQ;
		String sQA;
		String retorno = "";
		List<rowTable> rTs= null;
		
		int i1, i2;
		String CodAreaIni = "";
		
		try {
			if ( pCodTipoSitio.equals("") ) {
				return "";
			}

			if (	( !ValorBooleanoParametro( SqlKeys.Term_FiltTipServTipSitio  ) )  ) {
				return "";
			}

			if ( !pCodigoArea.equals("") ) {
				// This builds every leading prefix of the area plus the empty area. For "AB1" the
				// list is '', 'A', 'AB', 'AB1', so generic rows and rows for each parent area all
				// match.
				sQA = " '' ";

				i2 = 0;
				for (i1 = 0; i1 < pCodigoArea.length(); i1++) {
					i2 = i2 + 1;
					sQA = sQA + ", '" + pCodigoArea.substring(0, i2).replace("'", "''") + "' ";
				}
			} else {
				// With no area, only rows with an empty area are considered.
				sQA = "";
			}

			sQ = "SELECT TipoServicio, CodigoArea FROM TiposSitios_TiposServicios ";
			sQ = sQ + " WHERE CodigoTipoSitio = '" + pCodTipoSitio.replace("'", "''") + "' ";
			if (!sQA.equals("")) {
				sQ = sQ + " AND CodigoArea IN ( " + sQA + " ) ";
			} else {
				sQ = sQ + " AND CodigoArea = '' ";
			}
			// A longer code that starts with a shorter one sorts above it, so the most specific
			// matching area comes first. Only the rows sharing that first area are kept below.
			sQ = sQ + " ORDER BY CodigoArea DESC ";

			rTs= _app.dbHelp().ExecuteDataRows(sQ);

			if ( (rTs != null) && (rTs.size() > 0) )  {
				i1 = 0;
				for (rowTable rT2 : rTs) {
					if ( i1 == 0 ) {
						CodAreaIni = rT2.getString("CodigoArea");
						retorno = rT2.getString("TipoServicio");
					} else if ( CodAreaIni.equals(rT2.getString("CodigoArea")) ) {
						retorno = retorno + ", " + rT2.getString("TipoServicio");
					}
					i1++;
				}
			}

			// If nothing matched, retry with the site type shortened by one character, down to one
			// character. For "ABC" the order is "ABC", then "AB", then "A".
			if ( ( retorno.equals("") ) && (pCodTipoSitio.length() > 1) ) {
				retorno = lista_TiposServ_TipoSitio(pCodTipoSitio.substring(0, pCodTipoSitio.length() - 1), pCodigoArea);
			}
		} catch(Exception ex) {
			_app.Log().LogError("Error dbFunctions.lista_TiposServ_TipoSitio.", ex);
		}
		
		return retorno;
	}
	
	public ArrayList<Integer> alista_TiposServ_Sitio(int pCodSitio) {
		String sQ;
		rowTable rT;
		
		ArrayList<Integer> alRetorno = new ArrayList<Integer>();
		
		if ( pCodSitio != 0 ) {
			try {
				if (	( ValorBooleanoParametro( SqlKeys.Term_FiltTipServTipSitio  ) )  ) {

					sQ = " SELECT CodigoTipo, CodigoArea FROM Sitios WHERE CodigoTipo <> '' AND CodigoInterno = " + String.valueOf(pCodSitio);

					rT = _app.dbHelp().ExecuteDataRow(sQ);

					if (rT == null) { return alRetorno; }

					alRetorno = alista_TiposServ_TipoSitio(rT.getString("CodigoTipo"), rT.getString("CodigoArea") );
				}
			} catch(Exception ex) {
				_app.Log().LogError("Error dbFunctions.alista_TiposServ_Sitio.", ex);
			}
		}
		
		return alRetorno;
	}

	public ArrayList<Integer> alista_TiposServ_TipoSitio(String pCodTipoSitio, String pCodigoArea) {
		String sQ;
		String sQA;
		String CodAreaIni = "";
		List<rowTable> rTs= null;
		
		int i1, i2;
		ArrayList<Integer> alRetorno = new ArrayList<Integer>();

		try {

			if (	( pCodTipoSitio.equals("") ) || (!ValorBooleanoParametro( SqlKeys.Term_FiltTipServTipSitio  ))  ) {
				return alRetorno;
			}
			
			if ( !pCodigoArea.equals("") ) {
				sQA = " '' ";

				i2 = 0;
				for (i1 = 0; i1 < pCodigoArea.length(); i1++) {
					i2 = i2 + 1;
					sQA = sQA + ", '" + pCodigoArea.substring(0, i2).replace("'", "''") + "' ";
				}
			} else {
				sQA = "";
			}
			
			sQ = "SELECT TipoServicio, CodigoArea FROM TiposSitios_TiposServicios ";
			sQ = sQ + " WHERE CodigoTipoSitio = '" + pCodTipoSitio.replace("'", "''") + "' ";
			if (!sQA.equals("")) {
				sQ = sQ + " AND CodigoArea IN ( " + sQA + " ) ";
			} else {
				sQ = sQ + " AND CodigoArea = '' ";
			}
			sQ = sQ + " ORDER BY CodigoArea DESC ";
			
			rTs= _app.dbHelp().ExecuteDataRows(sQ);		
			
			if ( (rTs != null) && (rTs.size() > 0) )  {
				i1 = 0;
				for (rowTable rT2 : rTs) {
					if ( i1 == 0 ) {
						CodAreaIni = rT2.getString("CodigoArea");
						alRetorno.add(rT2.getInt("TipoServicio"));
					} else if ( CodAreaIni.equals(rT2.getString("CodigoArea")) ) {
						alRetorno.add(rT2.getInt("TipoServicio"));
					}
					i1++;
				}
			}

			// Same fallback as the string version: drop the last character of the site type and
			// retry while it is longer than one character.
			if (	( alRetorno.size() <= 0 ) && (pCodTipoSitio.length() > 1) ) {
				alRetorno = alista_TiposServ_TipoSitio(pCodTipoSitio.substring(0, pCodTipoSitio.length() - 1), pCodigoArea);
			}
			
		} catch(Exception ex) {
			_app.Log().LogError("Error dbFunctions.alista_TiposServ_TipoSitio.", ex);
		}
		
		return alRetorno;
	}
	
	public String GenerarCodSeguimientoServicio(String pCodigoTemporal) {
		String sR = "";
		String sQ;
		Integer lO = 0;
		Integer i1 = 0;
		Exception ex;
		
		try {
			// comprobar parámetros globales
			if (	( !ValorBooleanoParametro( SqlKeys.Term_GenerarCodSeg  ) ) && 
					( !ValorBooleanoParametro(SqlKeys.Term_GenCodSegIniSvc) )) {
				return "";
			}

			// The web service is asked only when the group parameter is set and the method is
			// available. A blank answer or an exception falls through to local generation.
			if ( !ValorParametro( SqlKeys.Grupo_CodSeg_Servicios ).trim().equals("") ) {
				// Si el servicio web dispone del método, obtener el código desde él
				if ( _app.wsCl().ConMetodo_ObtenerCodigoSeguimientoServicio() ) {
					try {
						
						sR = _app.wsCl().ObtenerCodigoSeguimientoServicio(pCodigoTemporal);
						
						if ((sR != null) && (!sR.trim().equals("")) ) {
							return sR;
						}
					} catch(Exception ex1) {
						_app.Log().LogError("Error dbFunctions.GenerarCodSeguimientoServicio (Ws).", ex1);
					}
				}
			} 

			// Genera el código localmente

			// 1.- CAPTURAR SERIE Y CONTADOR
			String sSerie = ValorParametro( SqlKeys.Serie_CodSeg_Servicios );
			if ( sSerie.equalsIgnoreCase("")  ) return "";

			lO = ValorIntParametro( SqlKeys.Contador_CodSeg_Servicios );
			// The new value is one past the stored counter and is written back below.
			lO = lO + 1;


			// 1.1.- CAPTURAR LONGITUD DE RELLENO DE LA SERIE
			i1 = 0;
			sQ = "SELECT LongitudRelleno FROM Series WHERE LongitudRelleno > 0 "; 
			sQ = sQ + " AND Serie = '" + sSerie.replace("'", "''") + "' AND TipoOperacion = 7";

			Integer nRelleno = _app.dbHelp().ExecuteScalar_Int(sQ);

			if (nRelleno != null) {
				i1 = nRelleno;
			}

			// 2.- GENERAR Y DEVOLVER EL CODIGO
			if (i1 > 0) {
				// The counter is padded with zeros to the series length. Series "S", length 5,
				// counter 42 gives "S/00042". A counter with more digits than the length is not
				// padded.
				sR = sSerie + "/" + Strings.repeat("0", Math.max(0, i1 - String.valueOf(lO).length()) ) + String.valueOf(lO);
			} else {
				sR = sSerie + "/" + String.valueOf(lO);
			}

			// 3.- GUARDAR
			sQ = " UPDATE PARAMETROS SET VALOR = '" + String.valueOf(lO) + "' ";
			sQ = sQ + " WHERE CLAVE = '" + SqlKeys.Contador_CodSeg_Servicios + "' ";

			// The local counter is saved first, then sent to the terminal. If either step throws,
			// the code already built is still returned.
			_app.dbHelp().ExecuteNonQuery(sQ);

			// actualizar el parámetro en el terminal
			_app.wsCl().ActualizarParametroTerminal(SqlKeys.Contador_CodSeg_Servicios, String.valueOf(lO) );
			
		} catch(Exception ex2) {
			// Errors end up here. sR keeps whatever was assigned before the failure.
			ex = ex2;
			_app.Log().LogError("Error dbFunctions.GenerarCodSeguimientoServicio.", ex);
		}
		
		
		return sR;
	}

	public boolean Tarea_EntregaProductos( int idTarea ) {
		boolean bReturn = false;
		Integer lO = 0;
		String sQ;
		int ident;
		
		try {

			// 1.- SALIR SI EL MÓDULO DE ENTREGA DE PRODUCTOS ESTÁ DESACTIVADO
			if ( idTarea <= 0 ) return false;
			
			if ( !ValorBooleanoParametro( SqlKeys.Term_EntregaProductos ) ) return false;

			// 2.- SALIR SI SET TIPO DE SERVICIO EN BLANCO
			ident = ValorIntParametro( SqlKeys.Term_TipServEntProductos );
			// Returns false when no delivery service type is configured.
			if ( ident <= 0 ) return false;
			
			// 4.- SALIR SI SET SITIO EN BLANCO
			if ( ValorIntParametro( SqlKeys.Term_CodSitio ) <= 0 ) return false;

			// 3.- COMPROBAR SI ES EL MISMO TIPO DE SERVICIO
			sQ = "SELECT TipoServicio FROM PDA_Tareas WHERE IdTarea = " + String.valueOf(idTarea);

			lO = _app.dbHelp().ExecuteScalar_Int(sQ);

			// If the scalar is null, intValue throws. The catch logs it and the method returns
			// false.
			if ( lO.intValue() == ident ) return true;
			
		} catch(Exception ex) {
			_app.Log().LogError("Error dbFunctions.Tarea_EntregaProductos.", ex);
		}
		return bReturn;
	}

}
