package syrador.ad.cleantec;

import android.content.Intent;
import android.text.TextUtils;

import org.ksoap2.serialization.SoapObject;
import org.w3c.dom.Document;

/**
 * Reads and writes terminal parameters kept in the local PARAMETROS and PARAMETROS_XML tables, and
 * replaces both tables with the lists received from the web service.
 */
public class dbFunctions {
	private CleanTECApp _app;
	
	/**
	 * 0 means no login code is cached.
	 */
	private int _codEmpleado_Login = 0;
	
	private int _filtroRecorrido = 0;
	
	/**
	 * Above 0 means employee-specific configuration is active and overrides the general
	 * parameters.
	 */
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

	private String _sqlLServPend = "";
	private String _lCampServPend = "";
	private String _lCampServPend_Sitio = "";
	private String _sqlLServCompl = "";
	private String _sqlLPartesServPend = "";
	private String _lCampPartesServPend = "";
	private String _lCampServ_pda = "";
	private String _sqlLServ_pda = "";
	private String _sqlLServEspera_pda = "";
	private String _sqlLParteServ_pda = "";
	private String _sqlLCargasDescargas_pda = "";
	private String _lCampSitios = "";
	private String _lOrdenSitios = "";

	public dbFunctions(CleanTECApp oApp){
		try {			
			_app = oApp;
		} catch (Exception ex) {
			_app.Log().LogError("Error al Iniciar dbFunctions.", ex);
		}
	}
	
	public boolean ValorBooleanoParametro(String clave){
		boolean devuelve = true;
		
		int tipoLicParte = _app.TipoLicencia();
		// With licence type 1, these three keys are always false, whatever is stored.
		if (tipoLicParte == 1){
			if (clave.equals(SqlKeys.Activo_PartesTrabajo)) return false;
			if (clave.equals(SqlKeys.Term_FinalizarServicios)) return false;
			if (clave.equals(SqlKeys.Term_AsignarServPend)) return false;
		}
		
		String sValor = ValorParametro(clave);
		sValor = sValor.toLowerCase();

		// Matching is case-insensitive because the value was lowercased. An empty or missing value
		// gives false, and "-1" counts as true.
		if (!sValor.equals("1") && !sValor.equals("true") && !sValor.equals("yes") && 
				!sValor.equals("t") && !sValor.equals("-1")) devuelve = false;
		return devuelve;
	}

	public int ValorIntParametro(String clave){
		return ValorIntParametro(clave, 0);
	}
	public int ValorIntParametro(String clave, int defecto){
		if (clave == null) return defecto;
		if (clave.equals("")) return defecto;
		
		//Si clave = Term_CodEmpleado, y tenemos infomrmación del login guardada, 
		//la tomamos para que no tengamos que buscar en base de datos.
		if (clave.equals(SqlKeys.Term_CodEmpleado) && _codEmpleado_Login > 0)
			return _codEmpleado_Login;
		  
		int devuelve = defecto;
		String valorNum = ValorParametro(clave);
		// An empty or non-numeric value returns the default.
		if (!valorNum.equals("") && _app.isNumeric(valorNum)) devuelve = Integer.parseInt(valorNum);   
		
		return devuelve;
	}
	
	public long ValorLongParametro(String clave){
		return ValorLongParametro(clave, 0);
	}
	public long ValorLongParametro(String clave, long defecto){
		if (clave == null) return defecto;
		if (clave.equals("")) return defecto;
		  
		long devuelve = defecto;
		String valorNum = ValorParametro(clave);
		if (!valorNum.equals("") && _app.isNumeric(valorNum)) devuelve = Long.parseLong(valorNum);   
 		
		return devuelve;		
	}
	
	public Double ValorDoubleParametro(String clave){
		Double devuelve = 0.0;
		
		String valorNum = ValorParametro(clave);
		// Accepts a comma as the decimal separator, so "2,5" becomes 2.5. A missing or non-numeric
		// value gives 0.0.
		valorNum = valorNum.replace(",", ".");
		if (_app.isNumeric(valorNum)) devuelve = Double.parseDouble(valorNum);   
		
		return devuelve;		
	}	

	public String ValorStringParametro(String clave){
		String devuelve = "";
		
		try{
			if (clave.equals("")) return "";

			// Single quotes are doubled so the key stays inside the SQL literal. For example,
			// O'Brien becomes O''Brien.
			String sLSql = " SELECT VALOR FROM PARAMETROS WHERE CLAVE = '" + clave.replace("'", "''") + "' AND VALOR <> '' ";
			devuelve = _app.dbHelp().ExecuteScalar_String(sLSql);
			
			// "anyType{}" is how ksoap2 serialises an empty element, so it is read as "".
			// ValorParametro does not make this conversion.
			if (devuelve == null || devuelve.equals("anyType{}")) devuelve = ""; 

			//Si hay configuración específica del empleado, su valor prevalece sobre el general
			if (_nLin_ConfEmpld > 0) {
				String parmEspec = ValorParametro_ConfEmpleado(clave);
				if (parmEspec != null && !parmEspec.equals("")) devuelve = parmEspec;
			}
			
		}catch(Exception ex){
			_app.Log().LogError("Error dbFunctions.ValorStringParametro.", ex);
		}
		return devuelve;		
	}
	
	public String ValorParametro(String clave){
		String devuelve = "";
		
		try{
			if (clave.equals("")) return "";

			String sLSql = " SELECT VALOR FROM PARAMETROS WHERE CLAVE = '" + clave.replace("'", "''") + "' AND VALOR <> '' ";
			devuelve = _app.dbHelp().ExecuteScalar_String(sLSql);
			
			if (devuelve == null) devuelve = ""; 

			if (clave.equals("Term_1ServPend_AbrirDirect")){
				int act = 1;
			}
			
			//Si hay configuración específica del empleado, su valor prevalece sobre el general
			if (_nLin_ConfEmpld > 0) {
				String parmEspec = ValorParametro_ConfEmpleado(clave);
				if (parmEspec != null && !parmEspec.equals("")) devuelve = parmEspec;
			}
			
		}catch(Exception ex){
			_app.Log().LogError("Error dbFunctions.ValorParametro.", ex);
		}
		return devuelve;		
	}

	public String ValorParametroXml(String clave){
		String devuelve = "";
		
		try{
			if (clave.equals("")) return "";

			String sLSql = " SELECT XML FROM PARAMETROS_XML WHERE CLAVE = '" + clave.replace("'", "''") + "' ";
			String valor = _app.dbHelp().ExecuteScalar_String(sLSql);
			
			// A missing row yields "".
			if (valor != null) devuelve = valor;
			
		}catch(Exception ex){
			_app.Log().LogError("Error dbFunctions.ValorParametroXml.", ex);
		}
		return devuelve;		
	}

	
	public boolean GuardarParametro(String clave, String valor){
		boolean devuelve = false;
		
		try{
			// A null key or "anyType{}" is treated as empty, and nothing is written.
			if (clave == null || clave.equals("anyType{}")) clave = "";
			if (clave.equals("")) return false;

			String sSql = " SELECT CLAVE FROM PARAMETROS WHERE CLAVE = '" + clave.replace("'", "''") + "' ";
			String sClave = _app.dbHelp().ExecuteScalar_String(sSql);
			
			if (sClave != null){
				sSql = " UPDATE PARAMETROS SET VALOR = '" + valor.replace("'", "''") + "'  " + 
						" WHERE CLAVE = '" + clave.replace("'", "''") + "' ";
			}
			else{
				sSql = "INSERT INTO PARAMETROS (  CLAVE, VALOR  ) " +
						"VALUES (  '" + clave.replace("'", "''") + "',  '" + valor.replace("'", "''") + "'  ) ";
			}
			_app.dbHelp().ExecuteNonQuery(sSql);
			
		}catch(Exception ex){
			_app.Log().LogError("Error dbFunctions.GuardarParametro.", ex);
		}
		return devuelve;		
	}
	
	public boolean GuardarParametroXml(String clave, String valor){
		boolean devuelve = false;
		
		try{
			if (clave == null || clave.equals("anyType{}")) clave = "";
			if (clave.equals("")) return false;

			String sSql = " SELECT CLAVE FROM PARAMETROS_XML WHERE CLAVE = '" + clave.replace("'", "''") + "' ";
			String sClave = _app.dbHelp().ExecuteScalar_String(sSql);
			
			if (sClave != null){
				sSql = " UPDATE PARAMETROS_XML SET XML = '" + valor.replace("'", "''") + "'  " + 
						" WHERE CLAVE = '" + clave.replace("'", "''") + "' ";
			}
			else{
				sSql = "INSERT INTO PARAMETROS_XML (  CLAVE, XML  ) " +
						"VALUES (  '" + clave.replace("'", "''") + "',  '" + valor.replace("'", "''") + "'  ) ";
			}
			_app.dbHelp().ExecuteNonQuery(sSql);
			
		}catch(Exception ex){
			_app.Log().LogError("Error dbFunctions.GuardarParametroXml.", ex);
		}
		return devuelve;		
	}
	
	public boolean ActualizarParametros(SoapObject properties){
		return ActualizarParametros(properties, true);
	}
	public boolean ActualizarParametros(SoapObject properties, boolean inicioApp){
		return ActualizarParametros(properties, inicioApp, false);
	}
	public boolean ActualizarParametros(SoapObject properties, boolean inicioApp, boolean incluirAuxiliares){
		boolean succ = true;
		// Null or empty input returns false without touching the tables or the sync flag.
		if (properties == null) return false;
		String sParmActualizados = "";
		int nLinAct = 0;
			
		try{
			if (properties.getPropertyCount() <= 0){
				return false;
			}
			
			//Para evitar que grabe los parámetros con el cifrado 'antiguo'
			Double bdVersion = _app.DBVersion();
			
			for (int i = 0; i < properties.getPropertyCount(); i++) {
                SoapObject parm = (SoapObject) properties.getProperty(i);
                if (parm != null && parm.getProperty("Clave") != null){
                	String clave = parm.getProperty("Clave").toString();
                	
                	String valor = parm.getProperty("Valor").toString();
                	if (clave.equals("")) continue;
                	
                	if (clave.equals("Token_NoValido")){
                		// This key only triggers a new token seed. It is never stored.
                		_app.wsCl().SemillaToken();
                		continue;
                	}
                	else if (clave.equals(SqlKeys.Term_CifrarDb) && valor.compareTo("1") == 0 && bdVersion <= 0){
                		_app.dbHelp().CifrarBaseDatos();
                		continue;
                	}
                	
                	if (valor == null) valor = "";
                	if (valor.equals("anyType{}")) valor = "";
                	
                	String sSql = " SELECT CLAVE, VALOR FROM PARAMETROS WHERE CLAVE = '" + clave.replace("'", "''") + "' ";
                	rowTable rowExistente = _app.dbHelp().ExecuteDataRow(sSql);
                	
                	if (rowExistente != null){
						boolean bUpdate = true;
						//Controlar que el parámetro Contador_CdSg_Servicios no se actualice con un valor < al valor provisional existente
						//al rellenar el nº de servicio pendientes al asignarles alturas
						if (clave.equalsIgnoreCase(SqlKeys.Contador_CodSeg_Servicios)) {
							int nCodSeg = 0; 
							if (!rowExistente.IsNull(1)) nCodSeg = rowExistente.getInt(1);
							
							int nCodSegNuevo = (!valor.equals("") && TextUtils.isDigitsOnly(valor) ? Integer.parseInt(valor) : 0);
							// The counter only moves forward. With 120 stored, an incoming 115 or
							// 120 is ignored, and a non-digit value counts as 0 and is ignored as
							// well.
							if (nCodSegNuevo <= nCodSeg) bUpdate = false;
						} else if (clave.equalsIgnoreCase(SqlKeys.BDVersion)){
						}
						
						if (bUpdate){
                			sSql = " UPDATE PARAMETROS SET VALOR = '" + valor.replace("'","''") + "'  " + 
                                	" WHERE CLAVE = '" + clave.replace("'", "''") + "' ";
                    		_app.dbHelp().ExecuteNonQuery(sSql);

                    		// Refreshes the cached database version, but only when an existing
                    		// BDVersion row is updated, not on insert.
                    		if (clave.equalsIgnoreCase(SqlKeys.BDVersion)) _app.DBVersion(true);
                		}
                	}
                	else{
                		sSql = "INSERT INTO PARAMETROS (  CLAVE, VALOR  ) " +
                               "VALUES (  '" + clave.replace("'", "''") + "',  '" + valor.replace("'", "''") + "'  ) ";
                		_app.dbHelp().ExecuteNonQuery(sSql);
                	}

                	if (clave.equals(SqlKeys.Term_PassConfig) && !valor.trim().equals("")){
                		String sValTrim = valor.trim();
						try{
							// The value is kept encrypted in the table and only the decrypted copy
							// is handed to the app. If decryption fails or yields an empty string,
							// the current password stays.
							String auxPass = (new TrippleDes()).decrypt(sValTrim);
							if (!auxPass.equals(""))  _app.SetAppPass(auxPass);
						}catch (Exception e){
							//Si no se puede descifrar, se mantiene la contraseña actual
                		}
                    }
                	
                    // Counted even when the counter update was refused, so NumRegistros reflects
                    // keys received rather than rows changed.
                    nLinAct += 1;
                    if (sParmActualizados.equals("")) sParmActualizados = "'" + clave.replace("'", "''") + "'";
                    else sParmActualizados += ", '" + clave.replace("'", "''") + "'";
                }		                	
	        }
		
			// When no row was written, nothing is deleted, so the existing table survives a batch
			// made only of skipped keys.
			if (!sParmActualizados.equals("")){
				// Full replacement: every stored key not in this batch is deleted. Keys handled
				// with continue above (Token_NoValido, an applied Term_CifrarDb, empty keys) never
				// enter the list, so any stored row with those keys is removed too.
				String sSql = "DELETE FROM PARAMETROS WHERE CLAVE NOT IN ( " + sParmActualizados + " ) ";
	    		_app.dbHelp().ExecuteNonQuery(sSql);
			}
		
		}catch(Exception ex){
			_app.Log().LogError("Error dbFunctions.ActualizarParametros.", ex);
			_app.SetSyncParams(false);
			return false;
		}
			
		try{
			// At app start only the preload date is set. Later syncs show a toast and a status
			// notification instead.
			if (inicioApp) _app.SetFechaPrecarga();
			else {
				if (_app.EsTabletZk()) _app.myToast(R.string.msg_parametros_actualizados);
				else _app.myToastShort(R.string.msg_parametros_actualizados);
				_app.LanzarNotificacionEstado(R.string.msg_parametros_actualizados);
			}
			_app.ComprobarParamEnvioPosicion();
			
			//Avisamos de la actualización de parámetros
			Intent in = new Intent("syrador.ad.cleantec.msg_webservice");
			// Tells listeners of this broadcast action that the parameters have changed.
			in.putExtra("parametros_actualizados", "1");
			_app.sendBroadcast(in);
			
			//Se vacían las listas de campos y consultas guardadas para que se vuelvan a obtener.
			_lCampServ_pda = "";
			_lCampServPend = "";
			_sqlLServ_pda = "";
			_sqlLServEspera_pda = "";
			_sqlLServPend = "";
			_sqlLServCompl = "";
			_lCampPartesServPend = "";
			_sqlLPartesServPend = "";
			
			_lCampSitios = "";
			_lOrdenSitios = "";
			
			_app.ComprobarNuevaVersion();
			
			//Recargar los parámetros en la aplicación
			_app.RecargarParametrosDB();

			String sSql = _app.dbHelp().ExecuteScalar_String("SELECT Tabla FROM PDA_InfoSync WHERE Tabla = 'PARAMETROS' ");
			if (sSql == null) sSql = "INSERT INTO PDA_InfoSync (  Tabla, NumRegistros, UltimaSync, UltimoError  ) " + 
					"VALUES (  'PARAMETROS', " + String.valueOf(nLinAct) + ", DateTime('now'), NULL ) ";
			else sSql = " UPDATE PDA_InfoSync SET UltimaSync = DateTime('now'), " + 
					" NumRegistros = " + String.valueOf(nLinAct) + " WHERE Tabla = 'PARAMETROS' ";
			_app.dbHelp().ExecuteNonQuery(sSql);
			
			//Si la versión de BD es 8.68 o posterior y el Imei real del terminal es distinto al ImeiTerminal,
			//se actualiza la información del Imei en el servidor.
			if (_app.DBVersion() >=8.68 && !_app.ImeiTerminal().equals(_app.ImeiRealTerminal()))
				_app.wsCl().ActualizarInfoImei();
			
			//Limpiar campo de opciones inicio / resetear filtros de empleado activo
			_ConfEmpld_OpInit = false;
			_ConfEmpld_ParamInit = false;
			
			if (incluirAuxiliares) {
				_app.ActualizarDatosCache();
			}					
						
		}catch(Exception ex){
			_app.Log().LogError("Error dbFunctions.ActualizarParametros.", ex);
		}
		// The sync flag is cleared on success and in the first catch block, so a failed sync does
		// not leave it set.
		_app.SetSyncParams(false);
		return succ;
	}
	
	/**
	 * Mirrors ActualizarParametros for the XML table: keys not in the batch are deleted, and there
	 * are no special keys.
	 */
	public boolean ActualizarParametrosXml(SoapObject properties){
		boolean succ = true;
		if (properties == null) return false;
		String sParmActualizados = "";
		int nLinAct = 0;

		try{
			if (properties.getPropertyCount() <= 0){
				return false;
			}
			
			for (int i = 0; i < properties.getPropertyCount(); i++) {
				SoapObject parm = (SoapObject) properties.getProperty(i);
				if (parm != null && parm.getProperty("Clave") != null){
					String clave = parm.getProperty("Clave").toString();

					String valor = parm.getProperty("Valor").toString();
					if (clave.equals("")) continue;
					
					if (valor == null) valor = "";
					if (valor.equals("anyType{}")) valor = "";
					
					String sSql = " SELECT CLAVE, XML FROM PARAMETROS_XML WHERE CLAVE = '" + clave.replace("'", "''") + "' ";
					rowTable rowExistente = _app.dbHelp().ExecuteDataRow(sSql);

					if (rowExistente != null){
						sSql = " UPDATE PARAMETROS_XML SET XML = '" + valor.replace("'","''") + "'  " + 
								" WHERE CLAVE = '" + clave.replace("'", "''") + "' ";
						_app.dbHelp().ExecuteNonQuery(sSql);
					}
					else{
						sSql = "INSERT INTO PARAMETROS_XML (  CLAVE, XML  ) " +
								"VALUES (  '" + clave.replace("'", "''") + "',  '" + valor.replace("'", "''") + "'  ) ";
						_app.dbHelp().ExecuteNonQuery(sSql);
					}
					
					nLinAct += 1;
					if (sParmActualizados.equals("")) sParmActualizados = "'" + clave.replace("'", "''") + "'";
					else sParmActualizados += ", '" + clave.replace("'", "''") + "'";
				}		                	
			}
			
			if (!sParmActualizados.equals("")){
				String sSql = "DELETE FROM PARAMETROS_XML WHERE CLAVE NOT IN ( " + sParmActualizados + " ) ";
				_app.dbHelp().ExecuteNonQuery(sSql);
			}

		}catch(Exception ex){
			_app.Log().LogError("Error dbFunctions.ActualizarParametrosXml.", ex);
			_app.SetSyncParams(false);
			return false;
		}
		
		try{
			String sSql = _app.dbHelp().ExecuteScalar_String("SELECT Tabla FROM PDA_InfoSync WHERE Tabla = 'PARAMETROS_XML' ");
			if (sSql == null) sSql = "INSERT INTO PDA_InfoSync (  Tabla, NumRegistros, UltimaSync, UltimoError  ) " +
					"VALUES (  'PARAMETROS_XML', " + String.valueOf(nLinAct) + ", DateTime('now'), NULL ) ";
			else sSql = " UPDATE PDA_InfoSync SET UltimaSync = DateTime('now'), " +
					" NumRegistros = " + String.valueOf(nLinAct) + " WHERE Tabla = 'PARAMETROS_XML' ";
			_app.dbHelp().ExecuteNonQuery(sSql);			
		}catch(Exception ex){
			_app.Log().LogError("Error dbFunctions.ActualizarParametrosXml.", ex);
		}
		_app.SetSyncParams(false);
		return succ;		
	}

	
	public double MargenFichajes(int codigoInterno){
		double devuelve = 0;
		try{
			String sLSql = "";
			
			if (codigoInterno > 0){
				// Uses the employee's own margin when it is non-zero. Otherwise it uses a group
				// whose code is a prefix of the employee's group and whose margin is above 0.
				sLSql = " select case ifnull(e.margenFichajes,0) when 0 then ge.margenFichajes else e.margenFichajes end\n";
				sLSql += " from empleados e\n";
				sLSql += " left join gruposEmpleados ge on e.codigoGrupo like ge.codigo || '%' and ge.margenFichajes > 0\n";
				sLSql += " where e.codigointerno = " + codigoInterno + "\n";
				// The longest matching prefix comes first. For employee group "0102", both groups
				// "01" and "0102" match, and "0102" wins.
				sLSql += " order by length(ge.codigo) desc ";
							
				Double valorNum = _app.dbHelp().ExecuteScalar_Double(sLSql);
				
				if (valorNum != null) devuelve = (double)valorNum;   
			}else{
				devuelve = 0;
			}
			
			// When neither the employee nor a group supplies a margin, or the code is 0 or less,
			// the general parameter is used.
			if (devuelve == 0)
				devuelve = ValorDoubleParametro(SqlKeys.PartTrServ_MotivOblig);
		
		}catch(Exception ex){
			_app.Log().LogError("Error dbFunctions.GetMargenFichajes.", ex);
		}
		return devuelve;		
	}
	
	public String texto_Sitio(int codInterno){
		String texto = "";
		// Code 0 returns "" without querying.
		if (codInterno == 0) return "";
		try{			
			String sLSql = " SELECT ( Codigo || ' - ' || Descripcion ) ";
					
			sLSql += " FROM Sitios ";
			sLSql += " WHERE CodigoInterno = " + String.valueOf(codInterno);
			
			texto = _app.dbHelp().ExecuteScalar_String(sLSql, "");
			
		}catch(Exception ex){
			_app.Log().LogError("Error dbFunctions.texto_Sitio.", ex);
		}
		return texto;
	}

	public String texto_SitioTipoSitio(int codInterno){
		String texto = "";
		if (codInterno == 0) return "";
		try{			
			String sLSql = " SELECT ( s.Codigo || ' - ' || ts.Descripcion ) ";
					
			sLSql += " FROM Sitios s ";
			sLSql += " LEFT JOIN TiposSitios ts ON ts.Codigo = s.CodigoTipo ";
			sLSql += " WHERE s.CodigoInterno = " + String.valueOf(codInterno);
			
			texto = _app.dbHelp().ExecuteScalar_String(sLSql, "");
			
		}catch(Exception ex){
			_app.Log().LogError("Error dbFunctions.texto_SitioTipoSitio.", ex);
		}
		return texto;
	}

	public String texto_SitioObservaciones(int codInterno){
		String texto = "";
		if (codInterno == 0) return "";
		try{			
			String sLSql = " SELECT A.Observaciones ";
			
			sLSql += " FROM Sitios_PlagasAux A ";
			sLSql += " WHERE A.CodigoSitio = " + String.valueOf(codInterno);
			
			// Only one observation row is taken when a site has several.
			sLSql += " LIMIT 1 ";
			
			texto = _app.dbHelp().ExecuteScalar_String(sLSql, "");
			
		}catch(Exception ex){
			_app.Log().LogError("Error dbFunctions.texto_SitioObservaciones.", ex);
		}
		return texto;
	}

}
