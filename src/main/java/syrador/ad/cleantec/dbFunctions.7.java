package syrador.ad.cleantec;
import java.util.List;

/*
 * Funciones relacionadas con control de la BD
 */

public class dbFunctions {
	private CleanTECApp _app;
private String _lCampServPend="", _lCampServPend_Sitio="";
    
	public String descripcion_Recorrido(int CodigoInterno) {
		String r = "";
		if (CodigoInterno<=0) {
			return "";
		}
		try {
			String qry = " SELECT Descripcion " +
					     " FROM Recorridos " +
					     " WHERE CodigoInterno = " + String.valueOf(CodigoInterno);
			String s = _app.dbHelp().ExecuteScalar_String(qry);
			if (s!=null) {r = s;}
		} catch (Exception e) {
    		_app.Log().LogError("Error dbFunctions.descripcion_Recorrido.", e);
    	}
		return r;
	}
	
	public String texto_Recorrido(int CodigoInterno) {
		String r = "";
		if (CodigoInterno<=0) {
			return "";
		}
		try {
			String qry = " SELECT ( Codigo || ' - ' || Descripcion ) " +
						 " FROM Recorridos " +
						 " WHERE CodigoInterno = " + String.valueOf(CodigoInterno);
			String s = _app.dbHelp().ExecuteScalar_String(qry);
			if (s!=null) {r = s;}
		} catch (Exception e) {
    		_app.Log().LogError("Error dbFunctions.texto_Recorrido.", e);
    	}
		return r;
	}

	public String texto_Proveedor(int CodigoInterno) {
		String r = "";
		if (CodigoInterno<=0) {
			return "";
		}
		try {
			String qry = " SELECT ( Codigo || ' - ' || NombreProveedor ) " +
						 " FROM Proveedores " +
						 " WHERE CodigoInterno = " + String.valueOf(CodigoInterno);
			String s = _app.dbHelp().ExecuteScalar_String(qry);
			if (s!=null) {r = s;}
		} catch (Exception e) {
    		_app.Log().LogError("Error dbFunctions.texto_Proveedor.", e);
    	}
		return r;
	}
	
	public String texto_Clientes(int CodigoInterno) {
		String r = "";
		if (CodigoInterno<=0) {
			return "";
		}
		try {
			String qry = " SELECT ( Codigo || ' - ' || NombreCliente ) " +
						 " FROM Clientes " +
						 " WHERE CodigoInterno = " + String.valueOf(CodigoInterno);
			String s = _app.dbHelp().ExecuteScalar_String(qry);
			if (s!=null) {r = s;}
		} catch (Exception e) {
    		_app.Log().LogError("Error dbFunctions.texto_Clientes.", e);
    	}
		return r;
	}

	public String TipoServicio_Descripcion(int CodigoInterno) {
		String r = "";
		if (CodigoInterno<=0) {
			return "";
		}
		try {
			String qry = " SELECT Descripcion " +
					     " FROM TiposServicios " +
					     " WHERE CodigoInterno = " + String.valueOf(CodigoInterno);
			String s = _app.dbHelp().ExecuteScalar_String(qry);
			if (s!=null) {r = s;}
		} catch (Exception e) {
    		_app.Log().LogError("Error dbFunctions.TipoServicio_Descripcion.", e);
    	}
		return r;
	}

	public String Cliente_Nombre(int CodigoInterno) {
		String r = "";
		if (CodigoInterno<=0) {
			return "";
		}
		try {
			String qry = " SELECT NombreCliente " +
					     " FROM Clientes " +
					     " WHERE CodigoInterno = " + String.valueOf(CodigoInterno);
			String s = _app.dbHelp().ExecuteScalar_String(qry);
			if (s!=null) {r = s;}
		} catch (Exception e) {
    		_app.Log().LogError("Error dbFunctions.Cliente_Nombre.", e);
    	}
		return r;
	}
	
	public String Cliente_Codigo(int CodigoInterno) {
		String r = "";
		if (CodigoInterno<=0) {
			return "";
		}
		try {
			String qry = " SELECT Codigo " +
					     " FROM Clientes " +
					     " WHERE CodigoInterno = " + String.valueOf(CodigoInterno);
			String s = _app.dbHelp().ExecuteScalar_String(qry);
			if (s!=null) {r = s;}
		} catch (Exception e) {
    		_app.Log().LogError("Error dbFunctions.Cliente_Codigo.", e);
    	}
		return r;
	}

	public String Cliente_CodigoPostal(int CodigoInterno) {
		String r = "";
		if (CodigoInterno<=0) {
			return "";
		}
		try {
			String qry = " SELECT CodPostal " +
					     " FROM Clientes " +
					     " WHERE CodigoInterno = " + String.valueOf(CodigoInterno);
			String s = _app.dbHelp().ExecuteScalar_String(qry);
			if (s!=null) {r = s;}
		} catch (Exception e) {
    		_app.Log().LogError("Error dbFunctions.Cliente_CodigoPostal.", e);
    	}
		return r;
	}

	public String texto_Municpio(int CodigoInterno) {
		String r = "";
		if (CodigoInterno<=0) {
			return "";
		}
		try {
			String qry = " SELECT Municipio " +
						 " FROM Municipios " +
						 " WHERE CodigoInterno = " + String.valueOf(CodigoInterno);
			String s = _app.dbHelp().ExecuteScalar_String(qry);
			if (s!=null) {r = s;}
		} catch (Exception e) {
    		_app.Log().LogError("Error dbFunctions.texto_Municpio.", e);
    	}
		return r;
	}
	
	public String texto_Periodicidad(int CodigoInterno) {
		String r = "";
		if (CodigoInterno<=0) {
			return "";
		}
		try {
			String qry = " SELECT ( Codigo || ' - ' || Descripcion ) " +
						 " FROM Periodicidades " +
						 " WHERE CodigoInterno = " + String.valueOf(CodigoInterno);
			String s = _app.dbHelp().ExecuteScalar_String(qry);
			if (s!=null) {r = s;}
		} catch (Exception e) {
    		_app.Log().LogError("Error dbFunctions.texto_Periodicidad.", e);
    	}
		return r;
	}
	
	public int CodigoEmpleado_Tarjeta(String Tarjeta) {
		return CodigoEmpleado_Tarjeta(Tarjeta, false);
	}
	
	public int CodigoEmpleado_Tarjeta(String Tarjeta, boolean TermMov) {
		int r = 0;
		try {
			if (Tarjeta.equals("")) {return 0;}
			String qry = "SELECT CodigoInterno FROM Empleados WHERE NumeroTarjeta = '" + Tarjeta.replace("'", "''") + "' ";
			if ( TermMov && (_app.DBVersion()>=5.14) ) {
				if (ValorBooleanoParametro(SqlKeys.Terminales_LicenciaLoginEmpleado)) {
					qry += " AND TipoLoginAndroid IN ( 10, 11 ) ";
				} else if (ValorBooleanoParametro(SqlKeys.Terminales_ControlLoginEmpleado)) {
					qry += " AND TipoLoginAndroid > 0 ";
				}				
			}						
			Integer s = _app.dbHelp().ExecuteScalar_Int(qry);
			if (s!=null) {r = s;} 
		} catch (Exception e) {
    		_app.Log().LogError("Error dbFunctions.CodigoEmpleado_Tarjeta.", e);
    	}
		return r;
	}

	public int CodigoEmpleado_PassWord(String _passW) {
		int r = 0;
		try {
			if (_passW.equals("")) {return 0;}
			if (_passW.endsWith("\n")) {_passW = _passW.replace("\n", "");}
			String hexHash = getSHA256Hash( _passW );
			String cifPass = new TrippleDes().encrypt(_passW);
			if (cifPass.endsWith("\n")) {cifPass = cifPass.replace("\n", "");}
			String qry = "SELECT CodigoInterno FROM Empleados WHERE Password = '" + cifPass.replace("'", "''") + "' ";
			qry += " OR PassWord_Hash = '" + hexHash + "' ";
			Integer s = _app.dbHelp().ExecuteScalar_Int(qry);
			if (s!=null) {
				r = s;
			} else { // Probar PassWord con Clave por Empleado
				String rowguid, sHashCl, pswd;
				List<rowTable> lReg = _app.dbHelp().ExecuteDataRows("SELECT CodigoInterno, PassWord_Hash, rowguid FROM Empleados WHERE PassWord_Hash <> '' AND rowguid <> '' ");
				if (lReg!=null) {
					for (rowTable rg:lReg) {
						rowguid = rg.getString("rowguid");
						pswd = rowguid.toLowerCase() + " $| " + _passW;
						sHashCl = getSHA256Hash( pswd );
						if (sHashCl.equals( rg.getString("PassWord_Hash") )) {
							r = rg.getInt("CodigoInterno");
							break;
						} else {
							pswd = String.valueOf(rg.getInt("CodigoInterno")) + " $| " + _passW;
							sHashCl = getSHA256Hash( pswd );
							if (sHashCl.equals( rg.getString("PassWord_Hash") )) {
								r = rg.getInt("CodigoInterno");
								break;
							}
						}
					}
				}
			}
		} catch (Exception e) {
    		_app.Log().LogError("Error dbFunctions.CodigoEmpleado_PassWord.", e);
    	}
		return r;
	}

	public int CodigoEmpleadoExterno_Tarjeta(String Tarjeta) {
		int r = 0;
		try {
			if (Tarjeta.equals("")) {return 0;}
			String qry = "SELECT CodigoInterno FROM EmpleadosExternos WHERE NumeroTarjeta = '" + Tarjeta.replace("'", "''") + "' ";
			Integer s = _app.dbHelp().ExecuteScalar_Int(qry);
			if (s!=null) {r = s;} 
		} catch (Exception e) {
    		_app.Log().LogError("Error dbFunctions.CodigoEmpleadoExterno_Tarjeta.", e);
    	}
		return r;
	}

	public String texto_Motivo(int CodigoInterno) {
		String r = "";
		if (CodigoInterno<=0) {
			return "";
		}
		try {
			String qry = " SELECT ( Codigo || ' - ' || Descripcion ) " +
						 " FROM Motivos " +
						 " WHERE CodigoInterno = " + String.valueOf(CodigoInterno);
			String s = _app.dbHelp().ExecuteScalar_String(qry);
			if (s!=null) {r = s;}
		} catch (Exception e) {
    		_app.Log().LogError("Error dbFunctions.texto_Motivo.", e);
    	}
		return r;
	}

	
	/*
	 * LCampos_ServiciosPendientes
	 */
	public String LCampos_ServiciosPendientes() {
		return LCampos_ServiciosPendientes( false );
	}
	public String LCampos_ServiciosPendientes(boolean bSitio) {
		if (bSitio) {
			if ( !_lCampServPend_Sitio.equals("") ) {
				return _lCampServPend_Sitio;
			}
		} else {
			if ( !_lCampServPend.equals("") ) {
				return _lCampServPend;
			}
		}
		String lCampos = " ( TR.Serie || '/' || TR.Numero || '/' || TR.NumeroServicio ) AS IdServicio,  TR.CodigoSitio AS CodIntSitio, TR.TipoServicio AS CodIntTipoServicio, " + 
        		" strftime( '%d/%m', TR.Fecha ) AS Fecha,  strftime( '%H:%M', TR.HoraIni ) AS [H.Ini], ";
		String lbCodFicha = ValorParametro(SqlKeys.Term_TextoCodigoSitio);
		if (!bSitio) {
			if (lbCodFicha.equals("")) {
				lbCodFicha = "Codigo Sitio";
			}
			lCampos = " ( TR.Serie || '/' || TR.Numero || '/' || TR.NumeroServicio ) AS IdServicio,  TR.CodigoSitio AS CodIntSitio, TR.TipoServicio AS CodIntTipoServicio, " + 
            		" strftime( '%d/%m', TR.Fecha ) AS Fecha,  strftime( '%H:%M', TR.HoraIni ) AS [H.Ini], " + 
            		" ST.Codigo AS [" + lbCodFicha + "] , ST.Descripcion AS Sitio, ";
		}
		lCampos += " TS.Descripcion AS TiposServicio, TR.Area, TR.CodigoZona, " + 
                  " TR.CodigoEstado, ";
		if (_app.DBVersion()>=4.4) {
			lCampos += " CASE WHEN TR.GrupoEstados > 0 THEN GET.Estado ELSE TSE.Estado END AS Estado, ";
		} else {
			lCampos += " TSE.Estado, ";
		}
		lCampos += " strftime( '%H:%M', TR.HoraFin ) AS [H.Fin] ";
		
        if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.CodSeg_Servicios) ) {
        	String sNombreCSeg = _app.dbFunc().ValorParametro(SqlKeys.Nombre_CodigoSeguimiento);
        	if (sNombreCSeg.equals("")) {
                lCampos += " , TR.CodigoSeguimiento ";
        	} else {
                lCampos += " , TR.CodigoSeguimiento AS [" + sNombreCSeg + "] ";
        	}
            lCampos += " , TR.CodSegAdicional ";
		}

		String campos_ = _app.dbFunc().ValorParametro(SqlKeys.Term_Servc_OtrosDatos);
        if (campos_!=null && !campos_.equals("")) {
            for (String cs : campos_.replace(";", ",").split(",")) {
            	lCampos += " , TR." + cs + " as [" + _app.dbFunc().ValorParametro("Servicios_" + cs.toLowerCase().replace("c", "C") ) + "]";
            }
		}

		String lCampos2 = _app.dbFunc().ValorParametro(SqlKeys.Term_LServPend_Campos).trim().replace(",", ";");
		if (!lCampos2.equals("")) {
			String cmps = " ( TR.Serie || '/' || TR.Numero || '/' || TR.NumeroServicio ) AS IdOculto,  TR.CodigoSitio AS CodIntSitio, TR.TipoServicio AS CodIntTipoServicio ";
			if (lCampos2.indexOf(";")>0) {
				for (String cmp:lCampos2.split(";")) {
					String s = "";
					if (cmp.equals("IdServicio")) {
						s = " ( TR.Serie || '/' || TR.Numero || '/' || TR.NumeroServicio ) AS IdServicio ";
					} else if (cmp.equals("Fecha")) {
						s = " strftime( '%d/%m', TR.Fecha ) AS Fecha ";
					} else if (cmp.equals("HoraIni")) {
						s = " strftime( '%H:%M', TR.HoraIni ) AS [H.Ini] ";
					} else if (cmp.equals("HoraFin")) {
						s = " strftime( '%H:%M', TR.HoraFin ) AS [H.Fin] ";
					} else if (cmp.equals("CodigoSitio")) {
						if (!bSitio) {
							if (!lbCodFicha.equals("")) {
								s = " ST.Codigo   AS [" + lbCodFicha + "] ";
							} else {
								s = " ST.Codigo  " + " AS CodigoSitio ";
							}
						}
					} else if (cmp.equals("Sitio")) {
						if (!bSitio) {
							s = " ST.Descripcion AS Sitio ";
						}
					} else if (cmp.equals("CodigoActivo")) {
						s = " CASE WHEN ST.Codigo <> '' THEN ST.Codigo " + 
						        " WHEN VH.Matricula <> '' THEN VH.Matricula " + 
						        " WHEN CTD.Codigo <> '' THEN CTD.Codigo ";
						s += " ELSE '' END AS CodigoActivo ";
					} else if (cmp.equals("DescripcionActivo")) {
						s = " CASE WHEN ST.Descripcion <> '' THEN ST.Descripcion " + 
						        " WHEN VH.Descripcion <> '' THEN VH.Descripcion " + 
						        " WHEN CTD.Descripcion <> '' THEN CTD.Descripcion ";
						s += " ELSE '' END AS DescripcionActivo ";
					} else if (cmp.equals("CodigoContenedor")) {
						s = " CTD.Codigo AS CodigoContenedor ";
					} else if (cmp.equals("Contenedor")) {
						s = " CTD.Descripcion AS Contenedor ";
					} else if (cmp.equals("TiposServicio")) {
						s = " TS.Descripcion AS TiposServicio ";
					} else if (cmp.equals("Area")) {
						s = " TR.Area ";
					} else if (cmp.equals("DescripcionArea")) {
						s = " AR.Descripcion AS DescripcionArea ";
					} else if (cmp.equals("Observaciones")) {
						s = " TR.Observaciones ";
					} else if (cmp.equals("Observaciones_Incidencia")) {
						s = " IC.Observaciones AS Observaciones_Incidencia ";
					} else if (cmp.equals("Observ_ServcIncid")) {
						s = " ( TR.Observaciones || ' ' || IC.Observaciones ) AS Observ_ServcIncid ";
					} else if (cmp.equals("Observ_IncidServc")) {
						s = " ( IC.Observaciones || ' ' || TR.Observaciones ) AS Observ_IncidServc ";
					} else if (cmp.equals("CodigoZona")) {
						s = " TR.CodigoZona ";
					} else if (cmp.equals("CodigoEstado")) {
						s = " TR.CodigoEstado ";
					} else if (cmp.equals("Estado")) {
						if (_app.DBVersion()>=4.4) {
							s = " CASE WHEN TR.GrupoEstados > 0 THEN GET.Estado ELSE TSE.Estado END AS Estado ";
						} else {
							s = " TSE.Estado ";
						}
					} else if (cmp.equals("DescripcionZona")) {
						s = " ZN.Descripcion AS DescripcionZona ";
					} else if (cmp.equals("CodIntSitio")) {
						s = " TR.CodigoSitio AS CodIntSitio ";
					} else if (cmp.equals("Cuestionario")) {
						s = " CU.Descripcion AS Cuestionario ";
					} else if (cmp.equals("Periodicidad")) {
						s = " PE.Descripcion AS Periodicidad ";
					} else if (cmp.equals("Direccion")) {
						s = " ST.Direccion1 AS Direccion ";
					} else if (cmp.equals("Poblacion")) {
						s = " ST.Poblacion ";
					} else if (cmp.equals("Municipio")) {
						s = " MP.Municipio ";
					} else if (cmp.equals("Matricula")) {
						s = " VH.Matricula ";
					} else if (cmp.equals("Vehiculo")) {
						s = " VH.Descripcion AS Vehiculo ";
					} else if (cmp.equals("Cliente") || cmp.equals("NombreCliente")) {
						s = " CLI.NombreCliente AS Cliente ";
					} else if (cmp.equals("IdIncidencia")) {
						s = " ( TR.Incd_Serie || '/' || TR.Incd_Numero ) AS IdIncidencia ";
					} else if (cmp.equals("Empleado")) {
						s = " ( EP.Nombre || ' ' || EP.Apellidos ) AS Empleado ";
					} else if (cmp.equals("CodigoSeguimiento")) {
			        	String sNombreCSeg = _app.dbFunc().ValorParametro(SqlKeys.Nombre_CodigoSeguimiento);
			        	if (sNombreCSeg.equals("")) {
			                s = " TR.CodigoSeguimiento ";
			        	} else {
			                s = " TR.CodigoSeguimiento AS [" + sNombreCSeg + "] ";
			        	}
					} else if (cmp.equals("CodSegAdicional")) {
						s = " TR.CodSegAdicional ";
					} else if (cmp.equals("DestinoTraspaso")) {
						s = " TRD.Descripcion AS DestinoTraspaso ";
					} else if (cmp.equals("CodigoTipoSitio")) {
						s = " ST.CodigoTipo AS CodigoTipoSitio ";
					} else if (cmp.equals("TipoSitio")) {
						s = " TST.Descripcion AS TipoSitio ";
					} else if (cmp.equals("CodigoOpcional1")) {
						s = " ST.CodigoOpcional1 ";
						String lNomCamp = _app.dbFunc().ValorParametro("lb_cod_opcional1");
						if (!lNomCamp.equals("")) {
							s = " ST.CodigoOpcional1  AS [" + lNomCamp + "] ";
						}
					} else if (cmp.equals("CodigoOpcional2")) {
						s = " ST.CodigoOpcional2 ";
						String lNomCamp = _app.dbFunc().ValorParametro("lb_cod_opcional2");
						if (!lNomCamp.equals("")) {
							s = " ST.CodigoOpcional2  AS [" + lNomCamp + "] ";
						}
					} else if (cmp.equals("CodigoOpcional3")) {
						s = " ST.CodigoOpcional3 ";
						String lNomCamp = _app.dbFunc().ValorParametro("lb_cod_opcional3");
						if (!lNomCamp.equals("")) {
							s = " ST.CodigoOpcional3  AS [" + lNomCamp + "] ";
						}
					} else if (cmp.equals("CodigoOpcional4")) {
						s = " ST.CodigoOpcional4 ";
						String lNomCamp = _app.dbFunc().ValorParametro("lb_cod_opcional4");
						if (!lNomCamp.equals("")) {
							s = " ST.CodigoOpcional4  AS [" + lNomCamp + "] ";
						}
					} else if (cmp.equals("CodigoOpcional5")) {
						s = " ST.CodigoOpcional5 ";
						String lNomCamp = _app.dbFunc().ValorParametro("lb_cod_opcional5");
						if (!lNomCamp.equals("")) {
							s = " ST.CodigoOpcional5  AS [" + lNomCamp + "] ";
						}
					} else if (cmp.equals("ReferenciaCatastral")) {
						s = " ST.ReferenciaCatastral ";
					} else if (cmp.startsWith("Campo")) {
			            if (campos_!=null && !campos_.equals("")) {
							for (String cs : campos_.replace(";", ",").split(",")) {
								if (cmp.equals(cs)) {
									if (!s.equals("")) {s += " , ";}
									s += " TR." + cs + " as [" + _app.dbFunc().ValorParametro("Servicios_" + cs.toLowerCase().replace("c", "C") ) + "]";
								}
							}
			            }
					} else if (cmp.equals("Asociacion") || cmp.equals("DescripcionAsociacion")) {
						s = " TSA.Descripcion AS Asociacion ";
					}
					// Sólo se añade si hay campo para ese valor
					if (!s.equals("")) {
						if (!cmps.equals("")) {cmps += ", ";}
						cmps += s;
					}
				}
			} else if (!lCampos2.equals("")) { // Todo en una cadena
				cmps = " ( TR.Serie || '/' || TR.Numero || '/' || TR.NumeroServicio ) AS IdOculto, " + 
                        " TR.CodigoSitio AS CodIntSitio, TR.TipoServicio AS CodIntTipoServicio , " + lCampos2;
			}
			lCampos = cmps;
		}
 
		if (bSitio) {
			_lCampServPend_Sitio = lCampos;
		} else {
			_lCampServPend = lCampos;
		}			
		
		return lCampos;
	}

	/*
	 * sqlLServiciosPendientes
	 */
	public String sqlLServiciosPendientes() {
	    return sqlLServiciosPendientes( -9, 0 );
	}



	public String sqlLServiciosPendientes(String lWhere) {
		return sqlLServiciosPendientes(-9, 0, lWhere, "", "");
	}
	
} // $$$$$ dbFunctions $$$$$
