package syrador.ad.cleantec;

import android.content.Intent;
import android.text.TextUtils;

import org.ksoap2.serialization.SoapObject;
import org.w3c.dom.Document;
import syrador.ad.cleantec.Objetos.ObjSitioTipoServicio;
import syrador.ad.cleantec.Objetos.ObjTareaRespuesta;
import java.util.ArrayList;
import java.util.List;
import syrador.ad.cleantec.Objetos.ObjAsociacionTipoServ;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import syrador.ad.cleantec.Objetos.ObjFichajeEmpleado;
import java.util.Calendar;
import com.google.common.base.Joiner;
import syrador.ad.cleantec.Objetos.ObjFiltroPartesServicios;
import com.google.common.base.Strings;
import android.os.SystemClock;
import android.util.SparseIntArray;
import syrador.ad.cleantec.Objetos.ObjTarea;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import java.security.MessageDigest;
import java.util.Formatter;
import android.database.DatabaseUtils;
import android.location.Location;
import syrador.ad.cleantec.Objetos.ObjParteServicioProducto;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import android.os.AsyncTask;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.NodeList;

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
			_app.CargarTipoLicencia();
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

    /** Lista las Respuestas de Autocuestionario actuales de un Sitio
     @param IdSitio: Código Principal del Sitio
     @param blnAplicarRegistrosHijos: Indica que se aplicarán las respuestas de los registros hijos
     @return Lista de respuestas de autocuestionario, quedándose con el valor numérico mayor de cada pregunta
     */
    public List<ObjTareaRespuesta> listado_SitioRespuestasAutoCuestionario(int IdSitio,boolean blnAplicarRegistrosHijos){
        // A site id of 0 returns null, not an empty list. Any exception below is logged and also
        // returns null.
        if (IdSitio == 0) return null;
        try {
            List<ObjTareaRespuesta> ListaRespAutoc = new ArrayList<ObjTareaRespuesta>();
            //Prepara la consulta de respuestas
            String SQLIns =" SELECT A.RespuestasAutoCuestionario " +
                    " FROM Sitios_PlagasAux A ";
            if (!blnAplicarRegistrosHijos){
                SQLIns +=" WHERE A.CodigoSitio = " + String.valueOf(IdSitio);

            }else{
                // With child records, the site's own row is not read. The inner query takes sites
                // PC whose parent ST has RegistroPadre = IdSitio, so the answers come from sites
                // two levels below IdSitio. The join to Sitios_PlagasAux keeps only PC sites that
                // have an answer row, and ST.CodigoInterno <> 0 leaves out record 0 as a parent.
                SQLIns += " WHERE A.CodigoSitio IN ( " +
                        "    SELECT PC.codigointerno " +
                        "    FROM Sitios ST " +
                        "    INNER JOIN Sitios PC on PC.RegistroPadre = ST.CodigoInterno " +
                        "    INNER JOIN Sitios_PlagasAux PL on PL.CodigoSitio = PC.CodigoInterno " +
                        "    WHERE ST.CodigoInterno <> 0 " +
                        "    AND ST.RegistroPadre = " + String.valueOf(IdSitio) +
                        " ) ";
            }

            List<rowTable> datos = _app.dbHelp().ExecuteDataRows(SQLIns);
            //Procesa los resultados
            if (datos != null) {
                for(rowTable row : datos){
                    //Prepara los datos actuales de cabecera
                    String RespuestasAutoCuestionario = row.getString("RespuestasAutoCuestionario");
                    if (RespuestasAutoCuestionario.length() > 0){
                        //Si tiene datos el campo debe componerse
                        //Ejemplo:  "1-12-0;2-1-1;2-2-3"
                        String[] RespAutoC = RespuestasAutoCuestionario.split(";");
                        for (int jj=0; jj < RespAutoC.length; jj++){
                            // Each entry must split into exactly three parts: questionnaire,
                            // question and value. Anything else is ignored. A negative value such
                            // as "1-2--1" splits into "1", "2", "", "1" and is dropped. An empty
                            // piece between two ";" gives one part and is dropped too.
                            String[] RespuestaAutocuest = RespAutoC[jj].split("-");
                            if (RespuestaAutocuest.length == 3) {
                                int CodCuestionario = (tryParseInt(RespuestaAutocuest[0])) ? Integer.parseInt(RespuestaAutocuest[0]) : 0;
                                int NumPregunta = (tryParseInt(RespuestaAutocuest[1])) ? Integer.parseInt(RespuestaAutocuest[1]) : 0;
                                String ValorRespuesta = RespuestaAutocuest[2];

                                // Non-numeric or zero codes were turned into 0 above, so those
                                // entries never reach the list.
                                if (CodCuestionario > 0 && NumPregunta > 0){
                                    //Uno a uno va comprobando las respuestas agrupadas
                                    boolean blnExiste = false;
                                    // Each questionnaire and question pair is added only once, so
                                    // at most one stored answer matches. List order follows the
                                    // first appearance of each pair across the rows.
                                    for(ObjTareaRespuesta ResAu : ListaRespAutoc){
                                        if (ResAu.CodCuestionario == CodCuestionario && ResAu.NumPregunta == NumPregunta){
                                            //Si existe ya almacenada una respuesta, actualiza el dato solo si es númerica y mayor que la ya almacenada
                                            if (tryParseInt(ResAu.Respuesta) && tryParseInt(ValorRespuesta)) {
                                                int RespNumAnter = Integer.parseInt(ResAu.Respuesta);
                                                int RespNumActual = Integer.parseInt(ValorRespuesta);
                                                if (RespNumActual > RespNumAnter) {
                                                    ResAu.Respuesta = ValorRespuesta;
                                                }
                                            }
                                            blnExiste = true;
                                        }
                                    }
                                    if (!blnExiste){
                                        //Añade la respuesta si no tenía datos
                                        ObjTareaRespuesta ResAu = new ObjTareaRespuesta();
                                        ResAu.CodCuestionario = CodCuestionario;
                                        ResAu.NumPregunta = NumPregunta;
                                        ResAu.Respuesta = ValorRespuesta;
                                        ListaRespAutoc.add(ResAu);
                                    }
                                }
                            }
                        }
                    }

                }
            }

            // Returns an empty list when the query gives no rows or null.
            return ListaRespAutoc;
        } catch (Exception e) { _app.Log().LogError("Error dbFunctions.listado_SitioRespuestasAutoCuestionario.",e);  return null; }
    }

    /**
     * Integer.parseInt rejects null, blanks, spaces and values outside the int range, and accepts
     * a leading "+" or "-". Each of those cases returns false instead of throwing.
     */
    public boolean tryParseInt(String value) {
        try {
            Integer.parseInt(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** Devuelve el Código - Nombre de un Turno de Trabajo
     * @param IdTurno : Código Principal del Turno
     * @return Texto del código y nombre
     */
    public String texto_Turno(int IdTurno){
        String str_Texto = "";
        // Ids of zero or below return "" without querying.
        if (IdTurno <= 0) return str_Texto;
        try {
            String sql =" SELECT ( Codigo || ' - ' || Descripcion ) " +
                    " FROM Turnos " +
                    " WHERE CodigoInterno = " + String.valueOf(IdTurno);
            String dato = _app.dbHelp().ExecuteScalar_String(sql);
            // A null result becomes "", so callers always receive a non-null text from this
            // method.
            if (dato != null) str_Texto = dato;
        } catch (Exception e) { _app.Log().LogError("Error dbFunctions.texto_Turno.",e);  }
        return str_Texto;
    }

    /** Devuelve el Matricula - Descripción de un Vehículo
     * @param IdVehiculo : Código Principal del Vehículo
     * @return Texto de la Matrícula y Descripción
     */
    public String texto_Vehiculo(int IdVehiculo){
        String str_Texto = "";
        if (IdVehiculo <= 0) return str_Texto;
        try {
            String sql =" SELECT ( Matricula || ' - ' || Descripcion ) " +
                    " FROM Vehiculos " +
                    " WHERE CodigoInterno = " + String.valueOf(IdVehiculo);
            str_Texto = _app.dbHelp().ExecuteScalar_String(sql,"");
        } catch (Exception e) { _app.Log().LogError("Error dbFunctions.texto_Vehiculo.",e);  }
        return str_Texto;
    }

    /** Devuelve el Código - Descripción de un Almacén
     * @param IdAlmacen : Código Principal del Almacén
     * @return Texto del código y descripción
     */
    public String texto_Almacen(int IdAlmacen){
        String str_Texto = "";
        if (IdAlmacen <= 0) return str_Texto;
        try {
            String sql =" SELECT ( Codigo || ' - ' || Descripcion ) " +
                    " FROM Almacenes " +
                    " WHERE CodigoInterno = " + String.valueOf(IdAlmacen);
            str_Texto = _app.dbHelp().ExecuteScalar_String(sql,"");
        } catch (Exception e) { _app.Log().LogError("Error dbFunctions.texto_Almacen.",e);  }
        return str_Texto;
    }

    /** Devuelve el Código - Descripción de un Contenedor
     * @param IdContenedor : Código Principal del Contenedor
     * @return Texto del código y descripción
     */
    public String texto_Contendor(int IdContenedor){
        String str_Texto = "";
        if (IdContenedor <= 0) return str_Texto;
        try {
            String sql =" SELECT ( Codigo || ' - ' || Descripcion ) " +
                    " FROM Contenedores " +
                    " WHERE CodigoInterno = " + String.valueOf(IdContenedor);
            str_Texto = _app.dbHelp().ExecuteScalar_String(sql,"");
        } catch (Exception e) { _app.Log().LogError("Error dbFunctions.texto_Contendor.",e);  }
        return str_Texto;
    }

//***************************************************************
//********************* DATOS DE FORMULARIOS ********************
//***************************************************************
    /** Devuelve el IdTerminal - Descripción de un Terminal
     * @param IdTerminal : Código Principal del Terminal
     * @return Texto de IdTerminal y descripción
     */
    public String texto_Terminal(int IdTerminal){
        String str_Texto = "";
        if (IdTerminal <= 0) return str_Texto;
        try {
            String sql =" SELECT ( IdTerminal || ' - ' || Descripcion ) " +
                    " FROM Terminales " +
                    " WHERE CodigoInterno = " + String.valueOf(IdTerminal);
            String dato = _app.dbHelp().ExecuteScalar_String(sql);
            if (dato != null) str_Texto = dato;
        } catch (Exception e) { _app.Log().LogError("Error dbFunctions.texto_Terminal.",e);  }
        return str_Texto;
    }

    /** Devuelve el Código - Descripción de una Serie de Tipo de Servicio
     * @param Serie: Código Identificador de la Serie del Documento
     * @return Texto del código y descripción
     */
    public String texto_SerieServicio(String Serie){
        String str_Texto = "";
        try {
            // A null Serie throws inside the try block and is caught and logged, so the method
            // returns "". Apostrophes are doubled to keep the value one SQL literal; for example,
            // O'B is sent as 'O''B'.
            if (Serie.equals("")) return "";
            String sql =" SELECT ( Serie || ' - ' || Descripcion ) " +
                    " FROM Series " +
                    " WHERE Serie = '" + Serie.replace("'", "''") + "' " +
                    " AND TipoOperacion = 1 ";
            String dato = _app.dbHelp().ExecuteScalar_String(sql);
            if (dato != null) str_Texto = dato;
        } catch (Exception e) { _app.Log().LogError("Error dbFunctions.texto_SerieServicio.",e);  }
        return str_Texto;
    }

//***************************************************************
//********************* EMPLEADOS **************************
//***************************************************************

    /** Devuelve el Código - Nombre y Apellidos de un Empleado
     * @param IdEmpleado : Código Principal del Empleado
     * @return Texto del código y nombre de empleado
     */
    public String texto_Empleado(int IdEmpleado){
        String str_Texto = "";
        if (IdEmpleado <= 0) return str_Texto;
        try {
            String sql = " SELECT ";
            // When ValorBooleanoParametro is true for Term_Ocultar_CodEmpleado, the employee code
            // is left out and only the name and surnames are returned.
            if (!ValorBooleanoParametro(SqlKeys.Term_Ocultar_CodEmpleado)) {
                sql += " ( Codigo || ' - ' || Nombre || ' ' || Apellidos ) ";
            }else{
                sql += " ( Nombre || ' ' || Apellidos ) ";
            }
            sql +=" FROM Empleados " +
                    " WHERE CodigoInterno = " + String.valueOf(IdEmpleado);
            str_Texto = _app.dbHelp().ExecuteScalar_String(sql,"");
        } catch (Exception e) { _app.Log().LogError("Error dbFunctions.texto_Empleado.",e);  }
        return str_Texto;
    }

    /** Devuelve el Nombre y Apellidos de un Empleado
     * @param IdEmpleado : Código Principal del Empleado
     * @return Texto Nombre y Apellidos empleado
     */
    public String nombre_Empleado(int IdEmpleado){
        String str_Texto = "";
        if (IdEmpleado <= 0) return str_Texto;
        try {
            String sql =" SELECT ( Nombre || ' ' || Apellidos ) " +
                    " FROM Empleados " +
                    " WHERE CodigoInterno = " + String.valueOf(IdEmpleado);
            str_Texto = _app.dbHelp().ExecuteScalar_String(sql,"");
        } catch (Exception e) { _app.Log().LogError("Error dbFunctions.nombre_Empleado.",e);  }
        return str_Texto;
    }

    /** Devuelve el Grupo de Empleado
     * @param IdEmpleado : Código Principal del Empleado
     * @return Texto del Código de Grupo del empleado
     */
    public String codGrupo_Empleado(int IdEmpleado){
        String str_Texto = "";
        if (IdEmpleado <= 0) return str_Texto;
        try {
            String sql =" SELECT CodigoGrupo " +
                    " FROM Empleados " +
                    " WHERE CodigoInterno = " + String.valueOf(IdEmpleado);
            str_Texto = _app.dbHelp().ExecuteScalar_String(sql,"");
        } catch (Exception e) { _app.Log().LogError("Error dbFunctions.codGrupo_Empleado.",e);  }
        return str_Texto;
    }

    /** Devuelve el código de un Empleado
     * @param IdEmpleado : Código Principal del Empleado
     * @return Texto del código
     */
    public String codigo_Empleado(int IdEmpleado){
        String str_Texto = "";
        if (IdEmpleado <= 0) return str_Texto;
        try {
            // Returns "" before querying when the same parameter is true, so the code is never
            // read in that case.
            if (ValorBooleanoParametro(SqlKeys.Term_Ocultar_CodEmpleado)) return "";
            String sql =" SELECT Codigo " +
                    " FROM Empleados " +
                    " WHERE CodigoInterno = " + String.valueOf(IdEmpleado);
            str_Texto = _app.dbHelp().ExecuteScalar_String(sql,"");
        } catch (Exception e) { _app.Log().LogError("Error dbFunctions.codigo_Empleado.",e);  }
        return str_Texto;
    }

    /** Devuelve el Código - Nombre y Apellidos de un Empleado Externo
     * @param IdEmpleado : Código Principal del Empleado Externo
     * @return Texto del código y nombre de empleado
     */
    public String texto_EmpleadoExterno(int IdEmpleado){
        String str_Texto = "";
        // Only 0 is rejected here, because negative ids are temporary ids of external employees
        // and are valid input.
        if (IdEmpleado == 0) return str_Texto;
        try {
            String sql =" SELECT ( Codigo || ' - ' || Nombre || ' ' || Apellidos ) " +
                    " FROM EmpleadosExternos " +
                    " WHERE CodigoInterno = " + String.valueOf(IdEmpleado);
            str_Texto = _app.dbHelp().ExecuteScalar_String(sql,"");
            //Si no existe y tiene el código temporal negativo, intenta cargar el definitivo.
            if (str_Texto.equals("") && IdEmpleado < 0) {
                //Carga el ID de empleado definitivo, si aplicaba
                int NewIdEmplExt = _app.Get_IdNewEmplExt(IdEmpleado);
                if (NewIdEmplExt > 0) {
                    //Carga los datos con el código definitivo del empleado
                    sql =" SELECT ( Codigo || ' - ' || Nombre || ' ' || Apellidos ) " +
                            " FROM EmpleadosExternos " +
                            " WHERE CodigoInterno = " + String.valueOf(NewIdEmplExt);
                    str_Texto = _app.dbHelp().ExecuteScalar_String(sql,"");
                }
            }
        } catch (Exception e) { _app.Log().LogError("Error dbFunctions.texto_EmpleadoExterno.",e);  }
        return str_Texto;
    }

    /** Devuelve el Grupo del Empleado Externo
     * @param IdEmpleado : Código Principal del Empleado Externo
     * @return Texto del Codigo de Grupo de Empleado
     */
    public String codGrupo_EmpleadoExterno(int IdEmpleado){
        String str_Texto = "";
        if (IdEmpleado == 0) return str_Texto;
        try {
            String sql =" SELECT CodigoGrupo " +
                    " FROM EmpleadosExternos " +
                    " WHERE CodigoInterno = " + String.valueOf(IdEmpleado);
            str_Texto = _app.dbHelp().ExecuteScalar_String(sql,"");
            //Si no existe y tiene el código temporal negativo, intenta cargar el definitivo.
            if (str_Texto.equals("") && IdEmpleado < 0) {
                //Carga el ID de empleado definitivo, si aplicaba
                int NewIdEmplExt = _app.Get_IdNewEmplExt(IdEmpleado);
                if (NewIdEmplExt > 0) {
                    //Carga los datos con el código definitivo del empleado
                    sql =" SELECT CodigoGrupo " +
                            " FROM EmpleadosExternos " +
                            " WHERE CodigoInterno = " + String.valueOf(NewIdEmplExt);
                    str_Texto = _app.dbHelp().ExecuteScalar_String(sql,"");
                }
            }
        } catch (Exception e) { _app.Log().LogError("Error dbFunctions.codGrupo_EmpleadoExterno.",e);  }
        return str_Texto;
    }

//***************************************************************
//***************** TIPOS DE SERVICIO ************************
//***************************************************************
    /** Devuelve el Código - Descipción de un  Tipo de Servicio
     * @param CodigoInternoTipoServ : Código Principal del Tipo Servicio
     * @return Texto del código y nombre del Tipo de Servicio
     */
    public String texto_TipoServicio(int CodigoInternoTipoServ){
        String str_Texto = "";
        if (CodigoInternoTipoServ <= 0) return str_Texto;
        try {
            String sql =" SELECT ( Codigo || ' - ' || Descripcion ) " +
                    " FROM TiposServicios " +
                    " WHERE CodigoInterno = " + String.valueOf(CodigoInternoTipoServ);
            str_Texto = _app.dbHelp().ExecuteScalar_String(sql,"");
        } catch (Exception e) { _app.Log().LogError("Error dbFunctions.texto_TipoServicio.",e);  }
        return str_Texto;
    }

    /** Devuelve la Descipción de un  Tipo de Servicio
     * @param CodigoInternoTipoServ : Código Principal del Tipo Servicio
     * @return Texto del nombre del Tipo de Servicio
     */
    public String descripcion_TipoServicio(int CodigoInternoTipoServ){
        String str_Texto = "";
        if (CodigoInternoTipoServ <= 0) return str_Texto;
        try {
            String sql =" SELECT Descripcion " +
                    " FROM TiposServicios " +
                    " WHERE CodigoInterno = " + String.valueOf(CodigoInternoTipoServ);
            str_Texto = _app.dbHelp().ExecuteScalar_String(sql,"");
        } catch (Exception e) { _app.Log().LogError("Error dbFunctions.nombre_TipoServicio.",e);  }
        return str_Texto;
    }

    /** Devuelve el Grupo de Tipo de Incidencia de un  Tipo de Servicio
     * @param CodigoInternoTipoServ : Código Principal del Tipo Servicio
     * @return Código Interno de Grupo de Incidencias
     */
    public int grupoTiposIncidencias_TipoServicio(int CodigoInternoTipoServ){
        int intValor = 0;
        if (CodigoInternoTipoServ <= 0) return intValor;
        try {
            String sql =" SELECT GrupoTiposIncidencias " +
                    " FROM TiposServicios " +
                    " WHERE CodigoInterno = " + String.valueOf(CodigoInternoTipoServ);
            intValor = _app.dbHelp().ExecuteScalar_Int(sql, 0);
        } catch (Exception e) { _app.Log().LogError("Error dbFunctions.grupoTiposIncidencias_TipoServicio.",e);  }
        return intValor;
    }

    /** Devuelve el Código - Descipción de un  Cuestionario
     * @param CodigoInternoCuest : Código Principal del Cuestionario
     * @return Texto del código y nombre del Cuestionario
     */
    public String texto_Cuestionario(int CodigoInternoCuest){
        String str_Texto = "";
        if (CodigoInternoCuest <= 0) return str_Texto;
        try {
            String sql =" SELECT ( Codigo || ' - ' || Descripcion ) " +
                    " FROM Cuestionarios " +
                    " WHERE CodigoInterno = " + String.valueOf(CodigoInternoCuest);
            str_Texto = _app.dbHelp().ExecuteScalar_String(sql,"");
        } catch (Exception e) { _app.Log().LogError("Error dbFunctions.texto_Cuestionario.",e);  }
        return str_Texto;
    }

    /** Devuelve Grupo de Estados de un Tipo de Servicio
     * @param TipServ : Código Principal del Tipo de Servicio
     */
    public int GrupoEstados_TipoServicio(int TipServ){
        // An empty area skips the area-specific lookup and goes straight to the default group of
        // the service type.
        return GrupoEstados_TipoServicio(TipServ, "");
    }
    /** Devuelve Grupo de Estados de un Tipo de Servicio
     * @param TipServ: Código Principal del Tipo de Servicio
     * @param CodArea: Número de Código de Área de Personal del Visitante.
     */
    public int GrupoEstados_TipoServicio(int TipServ, String CodArea){
        int intRegId = 0;
        // Ids of zero or below return 0 as the group.
        if (TipServ <= 0) return intRegId;
        try {
            // Builds an IN list of every leading prefix of CodArea, plus ''. For "ABC" the list is
            // '', 'A', 'AB', 'ABC'. A row with an empty CodigoArea therefore matches any area.
            // Apostrophes are doubled so each prefix stays one SQL literal.
            if (!CodArea.equals("")){
                //Compone la lista con todos los prefijos del Código de Área
                String strCodArea = " '' ";
                for (int init = 0; init < CodArea.length(); init++){
                    int fin = init + 1;
                    strCodArea += ", '" + CodArea.substring(0, fin).replace("'", "''") + "' ";
                }

                //Comprueba si existe un Grupo de Estados para el Área de Visitante
                String sql_estados = " SELECT T.GrupoEstados";
                sql_estados += " FROM TiposServicios_GrupoEstadosAreas AS T ";
                sql_estados += " INNER JOIN GruposEstados AS G ON G.CodigoInterno = T.GrupoEstados ";
                sql_estados += " WHERE T.TipoServicio = " + String.valueOf(TipServ);
                // Only positive groups that exist in GruposEstados are considered, because of the
                // inner join.
                sql_estados += " AND T.GrupoEstados > 0 ";
                sql_estados += " AND T.CodigoArea IN ( " + strCodArea + " ) ";
                //Da prioridad a los Áreas de Personal más largos.
                sql_estados += " ORDER BY T.CodigoArea DESC ";
                Integer dato = _app.dbHelp().ExecuteScalar_Int(sql_estados);
                // A null result means no area-specific group, so the method falls through to the
                // default group of the service type.
                if (dato != null) return dato;
            }

            //Devuelve el grupo por defecto del tipo de servicio.
            String sql = " SELECT GrupoEstados";
            sql += " FROM TiposServicios ";
            // A service type without a positive group yields no row, and the method returns 0.
            sql += " WHERE GrupoEstados > 0 ";
            sql += " AND CodigoInterno = " + String.valueOf(TipServ);
            Integer dato = _app.dbHelp().ExecuteScalar_Int(sql);
            // A null result keeps 0.
            if (dato != null) intRegId = dato;
        } catch (Exception e) { _app.Log().LogError("Error dbFunctions.GrupoEstados_TipoServicio.",e);  }
        return intRegId;
    }

    /** Devuelve Estado por Defecto de un Grupo de Estados
     * @param GrupoEstados : Código Principal del Grupo de Estados
     */
    public int EstadoDefecto_GrupoEstados(int GrupoEstados){
        int intRegId = 0;
        if (GrupoEstados <= 0) return intRegId;
        try {
            String sql = " SELECT EstadoDefecto";
            sql += " FROM GruposEstados ";
            // A group without a positive default state returns 0.
            sql += " WHERE EstadoDefecto > 0 ";
            sql += " AND CodigoInterno = " + String.valueOf(GrupoEstados);
            Integer dato = _app.dbHelp().ExecuteScalar_Int(sql);
            if (dato != null) intRegId = dato;
        } catch (Exception e) { _app.Log().LogError("Error dbFunctions.EstadoDefecto_GrupoEstados.",e);  }
        return intRegId;
    }

    /** Devuelve Estado por Defecto de un Tipo de Servicio
     * @param TipServ : Código Principal del Tipo de Servicio
     */
    public int EstadoDefecto_TipoServicio(int TipServ){
        int intRegId = 0;
        if (TipServ <= 0) return intRegId;
        try {
            String sql = " SELECT EstadoDefecto";
            sql += " FROM TiposServicios ";
            // Types without a positive default state return the fallback value 0.
            sql += " WHERE EstadoDefecto > 0 ";
            sql += " AND CodigoInterno = " + String.valueOf(TipServ);
            intRegId = _app.dbHelp().ExecuteScalar_Int(sql, 0);
        } catch (Exception e) { _app.Log().LogError("Error dbFunctions.EstadoDefecto_TipoServicio.",e);  }
        return intRegId;
    }

    /** Devuelve Nombre del Estado indicado para un Tipo de Servicio
     * @param TipServ : Código Principal del Tipo de Servicio
     * @param CodEstado : Número identificador de estado
     * @param GrupoEstados : Código Principal del Grupo de Estados Asociado
     * @return Texto de nombre de estado o por defecto Completado, cancelado o Pendiente.
     */
    public String texto_EstadoTipoServicio(int TipServ, int CodEstado, int GrupoEstados){
        String str_Texto = "";
        // Needs a positive CodEstado and at least one positive owner: the group of states or the
        // service type.
        if ((TipServ <= 0 && GrupoEstados <= 0) || CodEstado <= 0) return str_Texto;
        try{
            //Si tiene indicado un Grupo de Estados, intenta cargar el estado:
            if (GrupoEstados > 0){
                String sql = " SELECT Estado";
                sql += " FROM GruposEstados_Estados ";
                sql += " WHERE CodigoGrupo = " + String.valueOf(GrupoEstados);
                // The tab is only whitespace inside the SQL text.
                sql += " \tAND CodigoEstado = " + String.valueOf(CodEstado);
                str_Texto = _app.dbHelp().ExecuteScalar_String(sql);
                if (str_Texto == null) str_Texto = "";
            }else {
                //Si no tiene indicado un Grupo de Estados, intenta cargar el estado del Tipo de Servicio:
                String sql = " SELECT Estado ";
                sql += " FROM TiposServicios_Estados ";
                sql += " WHERE CodigoTipoServicio = " + String.valueOf(TipServ);
                sql += " \tAND CodigoEstado = " + String.valueOf(CodEstado);
                str_Texto = _app.dbHelp().ExecuteScalar_String(sql);
                if (str_Texto == null) str_Texto = "";
            }
            // When no text is found, states 1, 2 and 3 fall back to the completed, cancelled and
            // pending labels from the resources, and any other code returns "". Apostrophes in
            // those labels come back doubled.
            if (str_Texto.equals("")) {
                if (CodEstado == 1) str_Texto = _app.getResources().getString(R.string.lb_completado).replace("'","''");
                else if (CodEstado == 2) str_Texto = _app.getResources().getString(R.string.lb_cancelado).replace("'","''");
                else if (CodEstado == 3) str_Texto = _app.getResources().getString(R.string.lb_pendiente).replace("'","''");
            }
        } catch (Exception e) { _app.Log().LogError("Error dbFunctions.texto_EstadoTipoServicio.",e);  }
        return str_Texto;
    }

    /** Devuelve el Código - Nombre de una Zona de Dirección Postal.
     * @param CodigoZona : Código de Zona de Dirección
     * @return Texto con ( Codigo - Descripción)
     */
    public String texto_Zona(String CodigoZona) {
        String str_Texto = "";
        try {
            //Comprobaciones previas.
            if (CodigoZona.equals("")) return "";
            String sql = " SELECT ( Codigo || ' - ' || Descripcion )";
            sql += " FROM Zonas";
            sql += " WHERE Codigo = '" + CodigoZona.replace("'", "''") + "' ";
            str_Texto = _app.dbHelp().ExecuteScalar_String(sql,"");
        } catch (Exception e) { _app.Log().LogError("Error dbFunctions.texto_Zona.",e);  }
        return str_Texto;
    }

    /** Devuelve el Código - Nombre de un Áreas de Habitualidad.
     * @param CodigoArea : Código de un Áreas de Habitualidad
     * @return Texto con ( Codigo - Descripción)
     */
    public String texto_Area(String CodigoArea) {
        String str_Texto = "";
        try {
            //Comprobaciones previas.
            if (CodigoArea.equals("")) return "";
            String sql = " SELECT ( Codigo || ' - ' || Descripcion )";
            sql += " FROM Areas";
            sql += " WHERE Codigo = '" + CodigoArea.replace("'", "''") + "' ";
            str_Texto = _app.dbHelp().ExecuteScalar_String(sql);
        } catch (Exception e) { _app.Log().LogError("Error dbFunctions.texto_Area.",e);  }
        return str_Texto;
    }

    /** Devuelve el Código - Nombre de un Ámbito  .
     * @param CodigoAmbito : Código de un Ámbito .
     * @return Texto con ( Codigo - Descripción)
     */
    public String texto_Ambito(String CodigoAmbito ) {
        String str_Texto = "";
        // A null code returns "" before the query is built.
        if (CodigoAmbito == null) return "";
        try {
            //Comprobaciones previas.
            if (CodigoAmbito.equals("")) return "";
            //Carga la descripción del Ámbito
            String sql = " SELECT ( Codigo || ' - ' || Descripcion )";
            sql += " FROM Ambitos";
            sql += " WHERE Codigo = '" + CodigoAmbito.replace("'", "''") + "' ";
            String dato = _app.dbHelp().ExecuteScalar_String(sql);
            if (dato != null) str_Texto = dato;
        } catch (Exception e) { _app.Log().LogError("Error dbFunctions.texto_Ambito.",e);  }
        return str_Texto;
    }

    /** Devuelve la Descripción de un Ámbito  .
     * @param CodigoAmbito : Código de un Ámbito .
     * @return Texto con Descripción
     */
    public String descripcion_Ambito(String CodigoAmbito ) {
        String str_Texto = "";
        try {
            //Comprobaciones previas.
            if (CodigoAmbito.equals("")) return "";
            //Carga la descripción del Ámbito
            String sql = " SELECT Descripcion" ;
            sql += " FROM Ambitos";
            sql += " WHERE Codigo = '" + CodigoAmbito.replace("'", "''") + "' ";
            str_Texto = _app.dbHelp().ExecuteScalar_String(sql);
        } catch (Exception e) { _app.Log().LogError("Error dbFunctions.descripcion_Ambito.",e);  }
        return str_Texto;
    }

    /** Contabiliza el número de Grupos de Servicio definidos en la Terminal
     * @return Número de Grupos de Servicio.
     */
    public int recuento_GruposServicios(){
        int intCount = 0;
        try {
            // Counts every row in GruposServicios, with no filter.
            String sql = " SELECT COUNT(*) ";
            sql += " FROM GruposServicios ";
            intCount = _app.dbHelp().ExecuteScalar_Int(sql);
        } catch (Exception e) { _app.Log().LogError("Error dbFunctions.recuento_GruposServicios.",e);  }
        return intCount;
    }

    /** Devuelve el Código - Nombre de un Grupo de Servicios.
     * @param CodigoGrupoServ : Código del Grupo de Servicios
     * @return Texto con ( Codigo - Descripción)
     */
    public String texto_GrupoServicios(String CodigoGrupoServ) {
        String str_Texto = "";
        try {
            //Comprobaciones previas.
            if (CodigoGrupoServ.equals("")) return "";
            String sql = " SELECT ( Codigo || ' - ' || Descripcion )";
            sql += " FROM GruposServicios";
            sql += " WHERE Codigo = '" + CodigoGrupoServ.replace("'", "''") + "' ";
            str_Texto = _app.dbHelp().ExecuteScalar_String(sql);
        } catch (Exception e) { _app.Log().LogError("Error dbFunctions.texto_GrupoServicios.",e);  }
        return str_Texto;
    }

    /** Devuelve el Código - Nombre de un Grupo de Empleados.
     * @param CodigoGrupo: Código del Grupo de Empleados
     * @return Texto con ( Codigo - Descripción)
     */
    public String texto_GrupoEmpleados(String CodigoGrupo) {
        String str_Texto = "";
        try {
            //Comprobaciones previas.
            if (CodigoGrupo.equals("")) return "";
            //Carga el texto del grupo
            String sql = " SELECT ( Codigo || ' - ' || Descripcion )";
            sql += " FROM GruposEmpleados";
            sql += " WHERE Codigo = '" + CodigoGrupo.replace("'", "''") + "' ";
            str_Texto = _app.dbHelp().ExecuteScalar_String(sql);
        } catch (Exception e) { _app.Log().LogError("Error dbFunctions.texto_GrupoEmpleados.",e);  }
        return str_Texto;
    }

    /** Devuelve el Código - Nombre de un Tipo de Sitios
     * @param CodigoTipoSitio: Código del Tipo de Sitio
     * @return Texto con ( Codigo - Descripción)
     */
    public String texto_TipoSitio(String CodigoTipoSitio) {
        String str_Texto = "";
        try {
            //Comprobaciones previas.
            if (CodigoTipoSitio.equals("")) return "";
            String sql = " SELECT ( Codigo || ' - ' || Descripcion )";
            sql += " FROM TiposSitios";
            sql += " WHERE Codigo = '" + CodigoTipoSitio.replace("'", "''") + "' ";
            String dato = _app.dbHelp().ExecuteScalar_String(sql);
            if (dato != null) str_Texto = dato;
        } catch (Exception e) { _app.Log().LogError("Error dbFunctions.texto_TipoSitio.",e);  }
        return str_Texto;
    }

    /** Devuelve el Id único de Sitio identificando el Código de Sitio, sin Código de Barras.
     * @param CodigoSitio: Código de Sitio
     */
    public ObjSitioTipoServicio IdSitio_CodigoBarras(String CodigoSitio){
        // Calls the two-argument overload with "" as the second argument.
        return IdSitio_CodigoBarras(CodigoSitio, "");
    }

	/** Obtenemos el código interno del sitio a partir del código de barras. */
	public ObjSitioTipoServicio IdSitio_CodigoBarras(String CodigoBarras, String CodigoAlternativo) {
		ObjSitioTipoServicio CodigoInterno = new ObjSitioTipoServicio();
		// Declaramos las variable que vamos a utilizar.
		String sSql = "";

		try {
			// An empty barcode returns the new, unfilled object without querying.
			if (CodigoBarras.equals("")) return CodigoInterno;

			// Comprobamos en el código de barras y otros códigos asociados a los sitios.
			sSql = " SELECT SC.IdSitio, SC.TipoServicio FROM Sitios_Codigos AS SC "
					 + " INNER JOIN Sitios AS ST ON ST.CodigoInterno = SC.IdSitio "
					 + " WHERE ( SC.Codigo = '" + CodigoBarras.replace("'", "''") + "' ";
			if (!CodigoAlternativo.equals("")) sSql = sSql + " OR SC.Codigo = '" + CodigoAlternativo.replace("'", "''") + "'  ";
			sSql = sSql + " ) ";
			// Area and zone filters are appended after the closing bracket, so they apply to both
			// barcode alternatives together.
			if (!this.cEmp_flt_Areas().equals("")) { // Si hay un filtro de áreas.
				sSql = sSql + this.FiltroSql_StringArray(this.cEmp_flt_Areas().split(","), "ST", "CodigoArea");
			}
			if (!this.cEmp_flt_Zonas().equals("")) { // Si hay un filtro de zonas.
				sSql = sSql + this.FiltroSql_StringArray(this.cEmp_flt_Zonas().split(","), "ST", "CodigoZona");
			}
			rowTable drFila = _app.dbHelp().ExecuteDataRow(sSql);
			if (drFila != null) {
				CodigoInterno.IdSitio = drFila.getInt("IdSitio");
				CodigoInterno.TipoServicio = drFila.getInt("TipoServicio");
				// A service type that points to a missing TiposServicios row is reset to 0 rather
				// than returned.
				if (CodigoInterno.TipoServicio > 0) { // Si tiene un tipo de servicio asociado.
					if (this.rowTipoServicio(CodigoInterno.TipoServicio) == null) {
						// Si no existe el tipo de servicio, ponemos un cero.
						CodigoInterno.TipoServicio = 0;
					}
				}
			}

			// Si no se localizó, intentamos localizar por el código alternativo del sitio.
			if (drFila == null) {
				sSql = " SELECT CodigoInterno FROM Sitios AS ST " // Obtiene el Id del sitio.
							+ " WHERE  ( CodigoAlternativo = '" + CodigoBarras.replace("'", "''") + "' ";
				if (!CodigoAlternativo.equals("")) sSql = sSql + " OR CodigoAlternativo = '" + CodigoAlternativo.replace("'", "''") + "'  ";
				sSql = sSql + " ) ";
				if (!this.cEmp_flt_Areas().equals("")) { // Si hay un filtro de áreas.
					sSql = sSql + this.FiltroSql_StringArray(this.cEmp_flt_Areas().split(","), "ST", "CodigoArea");
				}
				if (!this.cEmp_flt_Zonas().equals("")) { // Si hay un filtro de zonas.
					sSql = sSql + this.FiltroSql_StringArray(this.cEmp_flt_Zonas().split(","), "ST", "CodigoZona");
				}
				drFila = _app.dbHelp().ExecuteDataRow(sSql);
				if (drFila != null) CodigoInterno.IdSitio = drFila.getInt(0);
			}
		} catch(Exception ex) {
			_app.Log().LogError("Error dbFunctions.IdSitio_CodigoBarras.", ex);
		}
		return CodigoInterno;
	}

	/** Obtenemos el código interno del sitio a partir del código del usuario. */
	public int codigoInternoSitioPorCodigo(String codigoSitio) {
		// Declaramos las variable que vamos a utilizar.
		String sSql;
		int codigoInterno = 0;
		try {
			if (codigoSitio == null) return 0;
			if (codigoSitio.length() == 0) return 0;

			// Montamos la sentencia SQL.
			sSql = " SELECT CodigoInterno FROM Sitios " // Obtiene el Id del sitio.
						 + " WHERE Codigo = '" + codigoSitio.replace("'", "''") + "' ";
			codigoInterno = _app.dbHelp().ExecuteScalar_Int(sSql, 0);
		} catch(Exception ex) {
			_app.Log().LogError("Error dbFunctions.codigoInternoSitioPorCodigo.", ex);
		}
		return codigoInterno;
	}	

	/** Obtenemos la descripción del sitio a partir del código interno. */
	public String Sitio_Descripcion(int codigoSitio) {
		// Declaramos las variable que vamos a utilizar.
		String sSql;
		try {
			if (codigoSitio <= 0) return "";
			
			// Montamos la sentencia SQL.
			sSql = " SELECT Descripcion FROM Sitios "
						 + " WHERE CodigoInterno = " + codigoSitio + " ";
			String res = _app.dbHelp().ExecuteScalar_String(sSql);
			if (res != null) {
				// Both null and empty results return "".
				if (res.length() > 0) return res;
			}
		} catch(Exception ex) {
			_app.Log().LogError("Error dbFunctions.Sitio_Descripcion.", ex);
		}
		return "";
	}
	
	/** Obtenemos el código del sitio a partir del código interno. */
	public String Sitio_Codigo(int codigoSitio) {
		// Declaramos las variable que vamos a utilizar.
		String sSql;
		try {
			if (codigoSitio <= 0) return "";
			
			// Montamos la sentencia SQL.
			sSql = " SELECT Codigo FROM Sitios "
						 + " WHERE CodigoInterno = " + codigoSitio + " ";
			String res = _app.dbHelp().ExecuteScalar_String(sSql);
			if (res != null) {
				if (res.length() > 0) return res;
			}
		} catch(Exception ex) {
			_app.Log().LogError("Error dbFunctions.Sitio_Codigo.", ex);
		}
		return "";
	}
	
	/** Obtenemos el código postal del sitio a partir del código interno */
	public String Sitio_CodigoPostal(int codigoSitio) {
		// Declaramos las variable que vamos a utilizar.
		String sSql;
		try {
			if (codigoSitio <= 0) return "";
			
			// Montamos la sentencia SQL.
			sSql = " SELECT CodigoPostal FROM Sitios "
						 + " WHERE CodigoInterno = " + codigoSitio + " ";
			String res = _app.dbHelp().ExecuteScalar_String(sSql);
			if (res != null) {
				if (res.length() > 0) return res;
			}
		} catch(Exception ex) {
			_app.Log().LogError("Error dbFunctions.Sitio_CodigoPostal.", ex);
		}
		return "";
	}
	
	/** Obtenemos el código alternativo del sitio a partir del código interno. */
	public String CodigoAlternativo_Sitio(int codigoSitio) {
		// Declaramos las variable que vamos a utilizar.
		String sSql;
		
		try { 
			if (codigoSitio <= 0) return "";
			
			// Montamos la sentencia SQL.
			sSql = " SELECT CodigoAlternativo FROM Sitios "
						 + " WHERE CodigoInterno = " + codigoSitio + " ";
			String res = _app.dbHelp().ExecuteScalar_String(sSql);
			if (res != null) {
				if (res.length() > 0) return res;
			}
		} catch(Exception ex) {
			_app.Log().LogError("Error dbFunctions.CodigoAlternativo_Sitio.", ex);
		}
		return "";
	}
	
	/** Obtenemos el número del contacto principal (el de menor número) del sitio a partir de su código interno. */
	public int Sitio_Contacto_Principal(int idSitio) {
		// Declaramos las variable que vamos a utilizar.
		String sSql;
		
		try {
			if (idSitio <= 0) return 0;
			
			// Montamos la sentencia SQL.
			sSql = " SELECT NumContacto FROM Sitios_Contactos "
						 + " WHERE CodigoSitio = " + idSitio + " "
						 + " ORDER BY NumContacto ASC LIMIT 1 ";
			int res = _app.dbHelp().ExecuteScalar_Int(sSql, 0);
			// A result of 0 is treated as no contact.
			if (res != 0) return res;
		} catch(Exception ex) {
			_app.Log().LogError("Error dbFunctions.Sitio_Contacto_Nombre.", ex);
		}
		return 0;
	}

	/** Obtenemos el email del sitio a partir del código interno. */
	public String Sitio_Email(int codigoSitio) {
		// Declaramos las variable que vamos a utilizar.
		String sSql;
		
		try {
			if (codigoSitio <= 0) return "";
			sSql = " SELECT Email FROM Sitios "
						+ " WHERE CodigoInterno = " + codigoSitio + " ";
			String sRes = _app.dbHelp().ExecuteScalar_String(sSql);
			if (sRes != null)
				if (sRes.length() > 0) return sRes;
		} catch(Exception ex) {
			_app.Log().LogError("Error dbFunctions.Sitio_Email.", ex);
		}
		return "";
	}

	/** Obtenemos el nombre de un contacto desde la tabla del mantenimiento de sitios a partir del código interno del sitio y el número de contacto. */
	public String Sitio_Contacto_Nombre(int idSitio, int nContacto) {
		// Declaramos las variable que vamos a utilizar.
		String sSql;
		
		try {
			if ((idSitio <= 0) || (nContacto <= 0)) return "";
			
			// Montamos la sentencia SQL.
			sSql = " SELECT NombreContacto FROM Sitios_Contactos "
						 + " WHERE CodigoSitio = " + idSitio + " "
						 + " AND NumContacto = " + nContacto + " ";
			String res = _app.dbHelp().ExecuteScalar_String(sSql);
			if (res != null) {
				if (res.length() > 0) return res;
			}
		} catch(Exception ex) {
			_app.Log().LogError("Error dbFunctions.Sitio_Contacto_Nombre.", ex);
		}
		return "";
	}
	
	/** Obtenemos el teléfono del sitio a partir del código interno. */
	public String Sitio_Telefono(int codigoSitio) {
		// Declaramos las variable que vamos a utilizar.
		String sSql;
		
		try {
			if (codigoSitio <= 0) return "";
			
			// Montamos la sentencia SQL.
			sSql = "SELECT S.Telefono FROM Sitios S "
						 + " WHERE S.CodigoInterno = " + codigoSitio + " ";
			String res = _app.dbHelp().ExecuteScalar_String(sSql);
			if (res != null) {
				if (res.length() > 0) return res;
			}
		} catch(Exception ex) {
			_app.Log().LogError("Error dbFunctions.Sitio_Contacto_Telefono.", ex);
		}
		return "";
	}
	
	/** Obtenemos el código de área del sitio a partir del código interno. */
	public String Sitio_CodigoArea(int codigoSitio) {
		// Declaramos las variable que vamos a utilizar.
		String sSql;
		
		try {
			if (codigoSitio <= 0) return "";
			
			// Montamos la sentencia SQL.
			sSql = " SELECT CodigoArea FROM Sitios "
						 + " WHERE CodigoInterno = " + codigoSitio + " ";
			String res = _app.dbHelp().ExecuteScalar_String(sSql);
			if (res != null) {
				if (res.length() > 0) return res;
			}
		} catch(Exception ex) {
			_app.Log().LogError("Error dbFunctions.Sitio_CodigoArea.", ex);
		}
		return "";
	}
	
	/** Obtenemos el código de cliente del sitio a partir del código interno. */
	public int Sitio_CodCliente(int codigoSitio) {
		// Declaramos las variable que vamos a utilizar.
		String sSql;
		int res = 0;
		
		try {
			if (codigoSitio <= 0) return 0;
			
			sSql = "SELECT S.CodCliente FROM Sitios S "
						 + " WHERE S.CodigoInterno = " + codigoSitio + " ";
			res = _app.dbHelp().ExecuteScalar_Int(sSql, 0);
			
		} catch(Exception ex) {
			_app.Log().LogError("Error dbFunctions.Sitio_CodCliente.", ex);
		}
		return res;
	}
	
	/**
	 * Finds a clock-in site (PuntoFichaje = 1) by a code, first in Sitios_Codigos and then in
	 * CodigoAlternativo. Returns 0 when not found.
	 */
	public int getSitioFichaje(String codigo) {
		// Declaramos las variable que vamos a utilizar.
		String sSql;
		int sitioInterno = 0;

		try {
			// A null code throws here; the exception is logged and 0 is returned.
			if (codigo.equals("")) return 0;

			// Buscamos el código en el Código de barras y Códigos alternativos de sitios.
			sSql = " SELECT STC.IdSitio FROM Sitios_Codigos AS STC "
					 + " INNER JOIN Sitios AS ST ON ST.CodigoInterno = STC.IdSitio "
					 + " WHERE ST.PuntoFichaje = 1 "
					 + " AND STC.Codigo = '" + codigo.replace("'", "''") + "' ";
			sitioInterno = _app.dbHelp().ExecuteScalar_Int(sSql, 0);
			
			// Si no se localizó, intentamos localizar por el código alternativo del sitio.
			if (sitioInterno == 0) {
				sSql = " SELECT CodigoInterno FROM Sitios "
					 + " WHERE PuntoFichaje = 1 "
					 + " AND CodigoAlternativo = '" + codigo.replace("'", "''") + "' ";
				sitioInterno = _app.dbHelp().ExecuteScalar_Int(sSql, 0);
			}

		} catch(Exception ex) {
			_app.Log().LogError("Error dbFunctions.getSitioFichaje.", ex);
		}
		return sitioInterno;
	}

	/** Obtenemos el registro del maestro de sitios desde el código interno del mismo. */
	public rowTable rowSitio(int codigoSitio) {
		// Declaramos las variable que vamos a utilizar.
		String sSql;
		rowTable dr = null;

		try {
			// Only 0 is rejected here, so negative codes still run the query.
			if (codigoSitio == 0) return null;
			
			// Montamos la sentencia SQL.
			sSql = " SELECT * FROM Sitios "
						 + " WHERE CodigoInterno = " + String.valueOf(codigoSitio) + "";
			dr = _app.dbHelp().ExecuteDataRow(sSql);
			
		} catch(Exception ex) {
			_app.Log().LogError("Error dbFunctions.rowSitio.", ex);
		}
		return dr;
	}

	/** Obtenemos el registro del maestro de empleados desde el código interno del mismo. */
	public rowTable rowEmpleado(int codigoEmpleado) {
		// Declaramos las variable que vamos a utilizar.
		String sSql;
		rowTable dr = null;

		try {
			if (codigoEmpleado <= 0) return null;
			
			// Montamos la sentencia SQL.
			sSql = " SELECT * FROM Empleados "
						 + " WHERE CodigoInterno = " + String.valueOf(codigoEmpleado);
			dr = _app.dbHelp().ExecuteDataRow(sSql);
			
		} catch(Exception ex) {
			_app.Log().LogError("Error dbFunctions.rowEmpleado.", ex);
		}
		return dr;
	}

	/** Obtenemos el registro del maestro de turnos desde el código interno del mismo. */
	public rowTable rowTurno(int codigoTurno) {
		// Declaramos las variable que vamos a utilizar.
		String sSql;
		rowTable dr = null;

		try {
			if (codigoTurno <= 0) return null;
			
			// Montamos la sentencia SQL.
			sSql = " SELECT * FROM Turnos "
						 + " WHERE CodigoInterno = " + String.valueOf(codigoTurno);
			dr = _app.dbHelp().ExecuteDataRow(sSql);
			
		} catch(Exception ex) {
			_app.Log().LogError("Error dbFunctions.rowTurno.", ex);
		}
		return dr;
	}
	
	/** Obtenemos el registro del maestro de motivos desde el código interno del mismo. */
	public rowTable rowMotivo(int codigoMotivo) {
		// Declaramos las variable que vamos a utilizar.
		String sSql;
		rowTable dr = null;

		try {
			if (codigoMotivo <= 0) return null;
			
			// Montamos la sentencia SQL.
			sSql = " SELECT * FROM Motivos "
						 + " WHERE CodigoInterno = " + String.valueOf(codigoMotivo);
			dr = _app.dbHelp().ExecuteDataRow(sSql);
			
		} catch(Exception ex) {
			_app.Log().LogError("Error dbFunctions.rowMotivo.", ex);
		}
		return dr;
	}
	

	/** Obtenemos el registro del maestro de horario desde el código interno del mismo. */
	public rowTable rowHorario(int idHorario) {
		// Declaramos las variable que vamos a utilizar.
		String sSql;
		rowTable dr = null;

		try {
			if (idHorario <= 0) return null;
			
			// Montamos la sentencia SQL.
			sSql = " SELECT * FROM Horarios "
						 + " WHERE IdHorario = " + String.valueOf(idHorario);
			dr = _app.dbHelp().ExecuteDataRow(sSql);
			
		} catch(Exception ex) {
			_app.Log().LogError("Error dbFunctions.rowHorario.", ex);
		}
		return dr;
	}
	
	/** Obtenemos el registro del maestro de servicios desde el código interno del mismo. */
	public rowTable rowTipoServicio(int codigoServicio) {
		// Declaramos las variable que vamos a utilizar.
		String sSql;
		rowTable dr = null;

		try {
			if (codigoServicio <= 0) return null;
			
			// Montamos la sentencia SQL.
			sSql = " SELECT * FROM TiposServicios "
						 + " WHERE CodigoInterno = " + String.valueOf(codigoServicio);
			dr = _app.dbHelp().ExecuteDataRow(sSql);
			
		} catch(Exception ex) {
			_app.Log().LogError("Error dbFunctions.rowTipoServicio.", ex);
		}
		return dr;
	}

	/**
	 * Returns the questionnaire of the service type, or 0 when the type is not positive, not
	 * found, or an exception is logged.
	 */
	public int CodigoCuestionarioTipoServicio(int codigoServicio) {
		// Declaramos las variable que vamos a utilizar.
		String sSql;
		int dr = 0;

		try {
			if (codigoServicio <= 0) return 0;
			
			// Montamos la sentencia SQL.
			sSql = " SELECT CodigoCuestionario FROM TiposServicios "
						 + " WHERE CodigoInterno = " + String.valueOf(codigoServicio);
			dr = _app.dbHelp().ExecuteScalar_Int(sSql, 0);
			
		} catch(Exception ex) {
			_app.Log().LogError("Error dbFunctions.CodigoCuestionarioTipoServicio.", ex);
		}
		return dr;
	}

	/**
	 * Returns the questionnaire code for a task, or 0 when the service type is not positive or
	 * nothing is found.
	 */
	public int CodigoCuestionarioTarea(int idTarea, int codTipoServicio, Date fecha, int codSitio) {
		int codCuestionario = 0;
		// Tipo de servicio no definido devolvemos un 0.
		if (codTipoServicio <= 0) return 0; 
		try {
			// Sin sitio definido.
			if ((codTipoServicio > 0) && (codSitio == 0) && (idTarea <= 0)) {
				return this.CodigoCuestionarioTipoServicio(codTipoServicio);
			}
			
			// Con id de tarea, obtenemos el código del cuestionario de la tarea.
			if (idTarea >= 0) {
				// SELECT de la tabla de tareas de las PDAs.
				String sSql = " SELECT CodigoCuestionario FROM PDA_Tareas_Respuestas "
							+ " WHERE IdTarea = " + String.valueOf(idTarea);
				codCuestionario = _app.dbHelp().ExecuteScalar_Int(sSql, 0);
			}

			// Obtenemos el código del cuestionario de la asociación. Primero con frecuencia D o S y luego de todas las frecuencias con el campo del día.
			ObjAsociacionTipoServ dr = this.CodigoCuestionarioAsociacion(codTipoServicio, fecha, codSitio);
			// The second pass drops the frequency restriction and keeps only the weekday check.
			if (dr == null) dr = this.CodigoCuestionarioAsociacion(codTipoServicio, fecha, codSitio, true);
			if (dr != null) codCuestionario = dr.CodigoCuestionario;
			// Si no se localizó el código del cuestionario, obtenemos el código del cuestionario del tipo de servicio.
			if (codCuestionario <= 0) 
				codCuestionario = this.CodigoCuestionarioTipoServicio(codTipoServicio);
			
		} catch(Exception ex) {
			_app.Log().LogError("Error dbFunctions.CodigoCuestionarioTarea.", ex);
		}
		return codCuestionario;
	}
	
	/** Obtenemos el código del cuestionario a partir de las asociaciones a tiposde servicio. */
	public ObjAsociacionTipoServ CodigoCuestionarioAsociacion(int codigoServicio, Date fecha, int codigoSitio) {
		return this.CodigoCuestionarioAsociacion(codigoServicio, fecha, codigoSitio, false);
	}
	
	/** Obtenemos el código del cuestionario a partir de las asociaciones a tiposde servicio. */
	public ObjAsociacionTipoServ CodigoCuestionarioAsociacion(int codigoServicio, Date fecha, int codigoSitio, boolean soloCampoDia) {
		// Declaramos las variable que vamos a utilizar.
		String sSql;
		ObjAsociacionTipoServ objAsoc = null;
		try {
			// Sin sitio definido o sin tipo de servicio, devolvemos null.
			if ((codigoServicio <= 0) || (codigoSitio == 0)) return null; 
			
			// Obtenemos el registro del sitio.
			rowTable dr = this.rowSitio(codigoSitio);
			if (dr == null) return null; // Si no se obtuvo datos del sitio, devolvemos null.
			
			// Montamos la sentencia SQL.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);
			sSql = " SELECT CodigoCuestionario, CodigoSitio, CodigoArea, CodigoZona, CodigoTipo, CodigoInterno,   "
						 + " Periodicidad, CodigoRecorrido, CodigoAgrupacion, FiltroRecorrido  FROM TiposServicios_Asociaciones AS TSA "
						 + " WHERE CodigoTipoServicio = " + String.valueOf(codigoServicio) // Comprobación de las fechas y del día asociado a la asociación.
						 + " \tAND ( ( FechaIni IS NULL OR FechaIni = '1900-01-01 00:00:00' OR FechaIni <= '" + df.format(fecha) + " 00:00:00' )   "
						 + " AND ( FechaFin IS NULL OR FechaFin = '1900-01-01 00:00:00' OR FechaFin >= '" + df.format(fecha) + " 00:00:00' ) ) "
						 + "  AND ( " // Zona, tipo y área.
						 + " \t( CodigoSitio = " + String.valueOf(codigoSitio) + " OR CodigoSitio = 0 ) ";
			// Si el sitio tiene una zona asignada.
			if (!dr.getString("CodigoZona").equals("")) { 
				// Montamos el filtro de Zonas.
				String sZona = dr.getString("CodigoZona");
				String filtZonas = "";
				// Builds every leading prefix of the site's zone, so associations defined at any
				// parent level match. For example, zone "ABC" gives 'A', 'AB', 'ABC'.
				for (int i = 0; i < sZona.length(); i++) {
					if (!filtZonas.equals("")) filtZonas = filtZonas + ", ";
					filtZonas = filtZonas + ("'" + sZona.substring(0, (i + 1)) + "'");
				}
				// The extra '' lets associations with no zone apply to every site. A site without
				// a zone only matches those.
				sSql = sSql + " AND CodigoZona IN ( '', " + filtZonas + " ) ";
			} else { // Si no tiene zonas asignada, devuelve vacias.
				sSql = sSql + " AND CodigoZona = '' ";
			}
			// Si el sitio tiene tipo de zona asignado.
			if (!dr.getString("CodigoTipo").equals("")) {
				// Montamos el filtro de Tipos de Zonas.
				String sTipo = dr.getString("CodigoTipo");
				String filtTipos = "";
				for (int i = 0; i < sTipo.length(); i++) {
					if (!filtTipos.equals("")) filtTipos = filtTipos + ", ";
					filtTipos = filtTipos + ("'" + sTipo.substring(0, (i + 1)) + "'");
				}
				sSql = sSql + " AND CodigoTipo IN ( '', " + filtTipos + " ) ";
			} else { // Si no tiene tipo de zonas asignada, devuelve vacias.
				sSql = sSql + " AND CodigoTipo = '' ";
			}
			// Si el sitio tiene area asignado.
			if (!dr.getString("CodigoArea").equals("")) {
				// Montamos el filtro de Areas.
				String sArea = dr.getString("CodigoArea");
				String filtArea = "";
				for (int i = 0; i < sArea.length(); i++) {
					if (!filtArea.equals("")) filtArea = filtArea + ", ";
					filtArea = filtArea + ("'" + sArea.substring(0, (i + 1)) + "'");
				}
				sSql = sSql + " AND CodigoArea IN ( '', " + filtArea + " ) ";
			} else { // Si no tiene área asignada, devuelve vacias.
				sSql = sSql + " AND CodigoArea = '' ";
			}
			// Si el sitio tiene código postal asignado.
			if (!dr.getString("CodigoPostal").equals("")) {
				// Montamos el filtro de códigos postales.
				String sPostal = dr.getString("CodigoPostal");
				String filtPostal = "";
				for (int i = 0; i < sPostal.length(); i++) {
					if (!filtPostal.equals("")) filtPostal = filtPostal + ", ";
					filtPostal = filtPostal + ("'" + sPostal.substring(0, (i + 1)) + "'");
				}
				sSql = sSql + " AND CodigoPostal IN ( '', " + filtPostal + " )  ";
			} else { // Si no tiene código postal asignado, devuelve vacias.
				sSql = sSql + " AND CodigoPostal = '' ";
			}
			sSql = sSql + " ) ";
			// Si el sitio tiene tipo de zona asignado, excluimos las asociaciones que lo excluyen.
			if (!dr.getString("CodigoTipo").equals("")) {
				// Montamos el filtro de Tipos de Zonas.
				String sTipo = dr.getString("CodigoTipo");
				String filtTipos = "";
				for (int i = 0; i < sTipo.length(); i++) {
					if (!filtTipos.equals("")) filtTipos = filtTipos + ", ";
					filtTipos = filtTipos + ("'" + sTipo.substring(0, (i + 1)) + "'");
				}
				// Uses the same prefixes as the type filter. An association is dropped when its
				// excluded type is the site's type or any parent of it.
				sSql = sSql + " AND NOT CodigoTipoExcluir IN ( " + filtTipos + " ) ";
			}

			// Obtenemos el campo del día de la semana correspondiente a la fecha.
			String campo_dia = this.campo_dia(fecha);
			// Filtramos por el día y, si no es solo por el día, también por frecuencia D, S o vacía.
			if (soloCampoDia) {
				sSql = sSql + " AND " + campo_dia + " = 1 ";
			} else {
				sSql = sSql + " AND ( TipoFrecuencia IN ( 'D', 'S', '' ) AND "
							+ campo_dia + " = 1 ) ";
			}
			// Comprobamos el recorrido del sitio.
			if ((_app.DBVersion() >= 5.23) && (codigoSitio > 0)) {
				sSql = sSql + " AND ( TSA.FiltroRecorrido IS NULL OR TSA.FiltroRecorrido = 0 "
							+ " OR TSA.FiltroRecorrido IN  ( SELECT CodigoRecorrido FROM RecorridosLin WHERE TipoPunto = 0 AND CodigoSitio = "
							+ String.valueOf(codigoSitio) + " ) ) ";
			}
			// Ordenamos por sitio y recorrido del más restrictivo al menos.
			sSql = sSql + " ORDER BY TSA.CodigoSitio DESC, TSA.FiltroRecorrido DESC ";
			List<rowTable> dt = _app.dbHelp().ExecuteDataRows(sSql);
			rowTable tre = null;
			if (dt != null) {
				if (dt.size() == 1) {
					boolean espacio = true;
					// Comprobamos que la fila devuelta está dentro de los valores del sitio.
					if ((!dr.getString("CodigoZona").equals("")) && (!dt.get(0).getString(3).equals("")))
						if (!dr.getString("CodigoZona").startsWith(dt.get(0).getString(3)))
							espacio = false;
					if ((!dr.getString("CodigoTipo").equals("")) && (!dt.get(0).getString(4).equals("")))
						if (!dr.getString("CodigoTipo").startsWith(dt.get(0).getString(4)))
							espacio = false;
					if (espacio) {
						objAsoc = new ObjAsociacionTipoServ();
						objAsoc.TipoServicio = codigoServicio;
						// Index 0 is CodigoCuestionario and 5 is CodigoInterno. Columns 6 to 8 are
						// only copied when not null, so otherwise the object keeps its own values.
						objAsoc.CodigoCuestionario = dt.get(0).getInt(0);
						objAsoc.CodigoInterno = dt.get(0).getInt(5);						
						if (!dt.get(0).isNull(6)) objAsoc.Periodicidad = dt.get(0).getInt(6);
						if (!dt.get(0).isNull(7)) objAsoc.CodigoRecorrido = dt.get(0).getInt(7);
						if (!dt.get(0).isNull(8)) objAsoc.CodigoAgrupacion = dt.get(0).getString(8);
					}
				} else { // Si hay varios registros devueltos, hay que empezar a comprobar cual encaja mejor con el sitio.
					// With several rows, the choice is made by EncontrarAsociacion on the ordered
					// list. A null result leaves the return value null.
					tre = this.EncontrarAsociacion(dt, dr);
					if (tre != null) {
						objAsoc = new ObjAsociacionTipoServ();
						objAsoc.TipoServicio = codigoServicio;
						objAsoc.CodigoCuestionario = tre.getInt(0);
						objAsoc.CodigoInterno = tre.getInt(5);
						if (!tre.isNull(6)) objAsoc.Periodicidad = tre.getInt(6);
						if (!tre.isNull(7)) objAsoc.CodigoRecorrido = tre.getInt(7);
						if (!tre.isNull(8)) objAsoc.CodigoAgrupacion = tre.getString(8);
					}
				}
			}
		} catch(Exception ex) {
			_app.Log().LogError("Error dbFunctions.CodigoCuestionarioAsociacion.", ex);
		}
		return objAsoc;
	}

	/** Obtenemos la asociación de tipo de servicio para la fecha y el sitio. */
	public ObjAsociacionTipoServ TipoServicioAsociacion(Date fecha, int codigoSitio) {
		// Defaults soloCampoDia to false.
		return TipoServicioAsociacion(fecha, codigoSitio, false);
	}
	
	/** Obtenemos la asociación de tipo de servicio para la fecha y el sitio. */
	public ObjAsociacionTipoServ TipoServicioAsociacion(Date fecha, int codigoSitio, boolean soloCampoDia) {
		// Defaults codigoServicio to "".
		return TipoServicioAsociacion(fecha, codigoSitio, soloCampoDia, "");
	}

	/** Obtenemos la asociación de tipo de servicio para la fecha y el sitio. */
	public ObjAsociacionTipoServ TipoServicioAsociacion(Date fecha, int codigoSitio, boolean soloCampoDia, String codigoServicio) {
		return TipoServicioAsociacion(fecha, codigoSitio, soloCampoDia, codigoServicio, "");
	}
	
	
	public ObjAsociacionTipoServ TipoServicioAsociacion(Date Fecha, int CodigoSitio, boolean IgnorarRotacion, String fTiposServicios, String ListNotIn) {
		ObjAsociacionTipoServ retorno = null;
		ObjAsociacionTipoServ asociacion = null;
		
		try {
			if (CodigoSitio == 0)
				return retorno;
			
			//Datos del sitio.
			rowTable row = this.rowSitio(CodigoSitio);
			
			if (row == null)
				return retorno;

			
			String sQuery = "";
			
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);
			
			
			sQuery = " SELECT CodigoTipoServicio, CodigoSitio, CodigoArea, CodigoZona, CodigoTipo, " +
					" 	CodigoInterno, CodigoCuestionario, Periodicidad,    CodigoRecorrido, CodigoAgrupacion, FiltroRecorrido " +
					" FROM TiposServicios_Asociaciones AS TSA " +
					" WHERE  ( ( FechaIni IS NULL OR FechaIni = '1900-01-01 00:00:00' OR FechaIni <= '" + df.format(Fecha) + " 00:00:00' ) " +
					"   AND ( FechaFin IS NULL OR FechaFin = '1900-01-01 00:00:00' OR FechaFin >= '" + df.format(Fecha) + " 00:00:00' ) ) " +
					"  AND ( " +
					" 	( CodigoSitio = " + String.valueOf(CodigoSitio) + " OR CodigoSitio = 0 ) ";
			
			if ( !fTiposServicios.equals("") ) {
				sQuery += " AND CodigoTipoServicio IN ( " + fTiposServicios + " ) ";
			}
			if ( !ListNotIn.equals("") ) {
				sQuery += " AND CodigoTipoServicio IN ( " + ListNotIn + " ) ";
			}
			
			
			//Si tiene código zona.
			if ( !row.getString("CodigoZona").equals("") ) {
				String ValorSitio = row.getString("CodigoZona");
				
				String ListOfAnd = "";
				for(int i = 0; i < ValorSitio.length(); i++) {
					if ( !ListOfAnd.equals("") )
						ListOfAnd += ", ";
								
					ListOfAnd += "'" + ValorSitio.substring(0,i+1).replace("'", "''") + "'";
				}
				
				sQuery += " AND CodigoZona IN ( '', " + ListOfAnd + " )  ";
				
			} else {
				sQuery += " AND CodigoZona = '' ";
			}
			//Si tiene TipoSitio.
			if ( !row.getString("CodigoTipo").equals("") ) {
				String ValorSitio = row.getString("CodigoTipo");
				
				String ListOfAnd = "";
				for(int i = 0; i < ValorSitio.length(); i++) {
					if ( !ListOfAnd.equals("") )
						ListOfAnd += ", ";
								
					ListOfAnd += "'" + ValorSitio.substring(0,i+1).replace("'", "''") + "'";
				}
				
				sQuery += " AND CodigoTipo IN ( '', " + ListOfAnd + " ) ";
			} else {
				sQuery += " AND CodigoTipo = '' ";
			}
			//Si tiene código área.
			if ( !row.getString("CodigoArea").equals("") ) {
				String ValorSitio = row.getString("CodigoArea");
				
				String ListOfAnd = "";
				for(int i = 0; i < ValorSitio.length(); i++) {
					if ( !ListOfAnd.equals("") )
						ListOfAnd += ", ";
								
					ListOfAnd += "'" + ValorSitio.substring(0,i+1).replace("'", "''") + "'";
				}
				
				sQuery += " AND CodigoArea IN ( '', " + ListOfAnd + " ) ";
				
			} else {
				sQuery += " AND CodigoArea = '' ";
			}
			
			//Si tiene código dirección - postal.
			if ( !row.getString("CodigoPostal").equals("") ) {
				String ValorSitio = row.getString("CodigoPostal");
				
				String ListOfAnd = "";
				for(int i = 0; i < ValorSitio.length(); i++) {
					if ( !ListOfAnd.equals("") )
						ListOfAnd += ", ";
								
					ListOfAnd += "'" + ValorSitio.substring(0,i+1).replace("'", "''") + "'";
				}
				
				sQuery += " AND CodigoPostal IN ( '', " + ListOfAnd + " )  ";
			
			} else {
				sQuery += " AND CodigoPostal = '' ";
			}
			
			sQuery += " ) ";
			
			
			//Excluir tipos de sitios.
			if ( !row.getString("CodigoTipo").equals("") ) {
				String ValorSitio = row.getString("CodigoTipo");
				
				String ListOfAnd = "";
				for(int i = 0; i < ValorSitio.length(); i++) {
					if ( !ListOfAnd.equals("") )
						ListOfAnd += ", ";
								
					ListOfAnd += "'" + ValorSitio.substring(0,i+1).replace("'", "''") + "'";
				}
				
				sQuery += " AND NOT CodigoTipoExcluir IN ( " + ListOfAnd + " ) ";
			}
			

			//Filtro por frecuencia.
			String corDia = campo_dia(Fecha);
			if ( IgnorarRotacion ) {
				 sQuery += " AND " + corDia + " = 1 ";
			} else {
				sQuery += " AND ( TipoFrecuencia IN ( 'D', 'S', '' ) AND " + corDia + " = 1 ) ";
			}
			
			//Buscar si existe una con "CodigoSitio" con valor y la que tiene el "FiltroRecorrido" con valor, para poder priorizar.
			if ( _app.DBVersion() >= 5.23 && CodigoSitio > 0 )
				sQuery += " AND ( TSA.FiltroRecorrido IS NULL OR TSA.FiltroRecorrido = 0 OR TSA.FiltroRecorrido IN  ( SELECT CodigoRecorrido FROM RecorridosLin WHERE TipoPunto = 0 AND CodigoSitio = " + String.valueOf(CodigoSitio) + " ) ) ";
			 
		
			sQuery += " ORDER BY TSA.CodigoSitio DESC, TSA.FiltroRecorrido DESC ";
			
			List<rowTable> rows = _app.dbHelp().ExecuteDataRows(sQuery);
			
			if ( rows != null )
				if ( rows.size() > 0 ) {
					if ( rows.size() == 1 ) {
						boolean Encontrado2 = true;
						
						if ( !row.getString("CodigoZona").equals("") && !rows.get(0).getString(3).equals("") ) {
							
							if ( !row.getString("CodigoZona").startsWith(rows.get(0).getString(3)) )
								Encontrado2 = false;
							
						}
						
						if ( !row.getString("CodigoTipo").equals("") && !rows.get(0).getString(4).equals("") ) {
							
							if ( !row.getString("CodigoTipo").startsWith(rows.get(0).getString(4)) )
								Encontrado2 = false;

						}
							
						
						if ( Encontrado2 ) {
							asociacion = new ObjAsociacionTipoServ();
							
							asociacion.TipoServicio = rows.get(0).getInt(0);
							asociacion.CodigoInterno = rows.get(0).getInt(5);
							
							if ( !rows.get(0).isNull(6) )
								asociacion.CodigoCuestionario = rows.get(0).getInt(6);
							
							if ( !rows.get(0).isNull(7) )
								asociacion.Periodicidad = rows.get(0).getInt(7);
							
							if ( !rows.get(0).isNull(8) )
								asociacion.CodigoRecorrido = rows.get(0).getInt(8);
							
							if ( !rows.get(0).isNull(9) )
								asociacion.CodigoAgrupacion = rows.get(0).getString(9);															


							return asociacion;
						}
					
					//Buscar la asociación encontrada.
					} else {
						rowTable rsEncontrado = EncontrarAsociacion(rows,row);
						
						if ( rsEncontrado != null ) {
							asociacion = new ObjAsociacionTipoServ();
							
							asociacion.TipoServicio = rsEncontrado.getInt(0);
							asociacion.CodigoInterno = rsEncontrado.getInt(5);
							
							if ( !rsEncontrado.isNull(6) )
								asociacion.CodigoCuestionario = rsEncontrado.getInt(6);
							
							if ( !rsEncontrado.isNull(7) )
								asociacion.Periodicidad = rsEncontrado.getInt(7);														
							
							if ( !rsEncontrado.isNull(8) )
								asociacion.CodigoRecorrido = rsEncontrado.getInt(8);				
							
							if ( !rsEncontrado.isNull(9) )
								asociacion.CodigoAgrupacion = rsEncontrado.getString(9);	
														
							
							return asociacion;
						}
					}
				}
			
		
		} catch(Exception ex) {
			_app.Log().LogError("Error dbFunctions.CodigoCuestionarioAsociacion.", ex);
		}
		
		return asociacion;
	}

	//Buscar la asociación de tipo de servicio que mejor coincide con el sitio.
	private rowTable EncontrarAsociacion(List<rowTable> rows, rowTable rsSitio) {
		rowTable RowRet = null;
		
		try {
			if ( rows == null )
				return RowRet;
			if ( rsSitio == null )
				return RowRet;
			if ( rows.size() <= 0 )
				return RowRet;
			
			int Id_CodigoInterno = rsSitio.getInt("CodigoInterno");
			String Id_Zona = rsSitio.getString("CodigoZona");
			String Id_Tipo = rsSitio.getString("CodigoTipo");
			String Id_Area = rsSitio.getString("CodigoArea");		

			if ( rows.size() == 1 ) {
				boolean Encontrado2 = true;
				
				if ( rows.get(0).getInt("CodigoSitio") > 0 && rows.get(0).getInt("CodigoSitio") != rsSitio.getInt("CodigoInterno") )
					Encontrado2 = false;

				
				if ( !Id_Zona.equals("") && !rows.get(0).getString("CodigoZona").equals("") ) {
					
					if ( !Id_Zona.startsWith(rows.get(0).getString("CodigoZona")) )
						Encontrado2 = false;
					
				}
				
				if ( !Id_Tipo.equals("") && !rows.get(0).getString("CodigoTipo").equals("") ) {
					
					if ( !Id_Tipo.startsWith(rows.get(0).getString("CodigoTipo")) )
						Encontrado2 = false;

				}
					
				
				if ( Encontrado2 ) {
					return rows.get(0);
				}
				
			} else {
				
				//Ver si hay uno con el sitio confrontado.
				for( int i = 0; i < rows.size(); i++)
					if ( rows.get(i).getInt("CodigoSitio") == rsSitio.getInt("CodigoInterno") )
						return rows.get(i);
				
				
				
				//Si hay uno con el filtro informado por "FiltroRecorrido".
				for( int i = 0; i < rows.size(); i++) {
					if ( !rows.get(i).isNull("FiltroRecorrido") && rows.get(i).getInt("FiltroRecorrido") > 0 ) {
						return rows.get(i);
					}
				}
				
				
				
					
				//Se informaron con un determinado nivel de profundidad de zonas o tipos.
				ArrayList<String> ZonasEvaluacion = new ArrayList<String>();
				
				if ( !Id_Zona.equals("") ) {
					int longZonas = Id_Zona.length();
					while ( longZonas >= 1 ) {
						ZonasEvaluacion.add(Id_Zona.substring(0, longZonas));
						
						longZonas--;
					}
				}
				
				ArrayList<String> TiposEvaluacion = new ArrayList<String>();
				
				if ( !Id_Tipo.equals("") ) {
					int longTipo = Id_Tipo.length();
					while ( longTipo >= 1 ) {
						TiposEvaluacion.add(Id_Tipo.substring(0, longTipo));
						
						longTipo--;
					}
				}
				
				
				ArrayList<String> AreasEvaluacion = new ArrayList<String>();
				
				if ( !Id_Area.equals("") ) {
					int longArea = Id_Area.length();
					while ( longArea >= 1 ) {
						AreasEvaluacion.add(Id_Area.substring(0, longArea));
						
						longArea--;
					}
				}
				
				
				//Buscar la mejor coincidencia posible.
				if ( ZonasEvaluacion.size() > 0 && TiposEvaluacion.size() > 0 && AreasEvaluacion.size() > 0 ) {
					for(String RecorridoZ : ZonasEvaluacion)
						for(String RecorridoT : TiposEvaluacion)
							for(String RecorridoA : AreasEvaluacion)
								for( int i = 0; i < rows.size(); i++)
									if ( rows.get(i).getString("CodigoZona").equals(RecorridoZ) &&
										 rows.get(i).getString("CodigoTipo").equals(RecorridoT) &&
										 rows.get(i).getString("CodigoArea").equals(RecorridoA) ) {
										
										return rows.get(i);
									}
				}
				
				//Zona + Tipo
				if ( ZonasEvaluacion.size() > 0 && TiposEvaluacion.size() > 0 ) {
					for(String RecorridoZ : ZonasEvaluacion)
						for(String RecorridoT : TiposEvaluacion)
							for( int i = 0; i < rows.size(); i++)
								if ( rows.get(i).getString("CodigoZona").equals(RecorridoZ) &&
									 rows.get(i).getString("CodigoTipo").equals(RecorridoT) && 
									 rows.get(i).getString("CodigoArea").equals("") ) {
									
									return rows.get(i);
								}
					
				}
				
				//Solo Zona + Area
				if ( ZonasEvaluacion.size() > 0 && AreasEvaluacion.size() > 0 ) {
					for(String RecorridoZ : ZonasEvaluacion)
						for(String RecorridoA : AreasEvaluacion)
							for( int i = 0; i < rows.size(); i++)
								if ( rows.get(i).getString("CodigoZona").equals(RecorridoZ) &&
									 rows.get(i).getString("CodigoArea").equals(RecorridoA) ) {
									
									return rows.get(i);
								}
					
				}
				
				//Solo Tipo + Area
				if ( TiposEvaluacion.size() > 0 && AreasEvaluacion.size() > 0 ) {					
					for(String RecorridoT : TiposEvaluacion)
						for(String RecorridoA : AreasEvaluacion)
							for( int i = 0; i < rows.size(); i++)
								if ( rows.get(i).getString("CodigoTipo").equals(RecorridoT) &&
									 rows.get(i).getString("CodigoArea").equals(RecorridoA) ) {
									
									return rows.get(i);
								}
					
				}

				
				//Que sólo cuente con la Zona.
				if ( ZonasEvaluacion.size() > 0 ) {
					for(String RecorridoZ : ZonasEvaluacion)
						for( int i = 0; i < rows.size(); i++)
							if ( rows.get(i).getString("CodigoZona").equals(RecorridoZ) && 
								 rows.get(i).getString("CodigoArea").equals("") ) {
								
								return rows.get(i);
							}
				}
				
				//Que sólo cuente con el Tipo.
				if ( TiposEvaluacion.size() > 0 ) {
					for(String RecorridoT : TiposEvaluacion)
						for( int i = 0; i < rows.size(); i++)
							if ( rows.get(i).getString("CodigoTipo").equals(RecorridoT) && 
								 rows.get(i).getString("CodigoArea").equals("") ) {
								
								return rows.get(i);
							}
					
				}
				
				
				//Que sólo cuente con el Área.
				if ( AreasEvaluacion.size() > 0 ) {					
					for(String RecorridoA : AreasEvaluacion)
						for( int i = 0; i < rows.size(); i++)
							if ( rows.get(i).getString("CodigoArea").equals(RecorridoA) ) {
								
								return rows.get(i);
							}
					
				}				
			}
		
		} catch(Exception ex) {
			_app.Log().LogError("Error dbFunctions.EncontrarAsociacion.", ex);
		}
		
		return RowRet;
	}	
	
	public String campo_dia( Date Fecha ) {
		String ret = "DLunes";
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(Fecha);
		
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		if ( dayOfWeek == Calendar.MONDAY ) 
			ret = "DLunes";
		else if (dayOfWeek == Calendar.TUESDAY)
			ret = "DMartes";
		else if (dayOfWeek == Calendar.WEDNESDAY)
			ret = "DMiercoles";		
		else if (dayOfWeek == Calendar.THURSDAY)
			ret = "DJueves";
		else if (dayOfWeek == Calendar.FRIDAY)
			ret = "DViernes";
		else if (dayOfWeek == Calendar.SATURDAY)
			ret = "DSabado";
		else if (dayOfWeek == Calendar.SUNDAY)
			ret = "DDomingo";
		

		return ret;
	}
	
	//Leo un código para asociarlo a un sitio existente.
	/**
	 * Sólo asocia un código al objeto.
	 */
	public Boolean Asociar_TagSitio(String Tag, int CodigoSitio) {
		return Asociar_TagSitio(Tag,CodigoSitio,0);
	}
	
	public Boolean Asociar_TagSitio(String Tag, int CodigoSitio, int CodigoTipoServ) {
		Boolean retorno = false;
		
		try
		{			
			if ( Tag.equals("") )
				return retorno;
			
			if ( CodigoSitio == 0 )
				return retorno;
			
			String cQuery = "";
			
			cQuery = " INSERT INTO Sitios_Codigos (  IdSitio, Codigo, Traspasado, TipoServicio  )" +
					" VALUES (  " + String.valueOf(CodigoSitio) + ",  '" + Tag.replace("'", "''") + "', 0,  " + String.valueOf(CodigoTipoServ) + "  )  ";
			
			this._app.dbHelp().ExecuteNonQuery(cQuery);



			retorno = true;
					
		} catch(Exception ex) {
			_app.Log().LogError("Error dbFunctions.Asociar_TagSitio.", ex);
		}
		
		return retorno;
	}		
	
	public ObjFichajeEmpleado getRegistroFichajeEmpleado(int IdFichaje) {
		ObjFichajeEmpleado FichajeEmpleado = new ObjFichajeEmpleado();
		
		try
		{
			//Sin Id válido se devuelve el objeto vacío.
			if ( IdFichaje <= 0 )
				return FichajeEmpleado;
			
			
			//Incluye el bloqueo de fichajes según los motivos de entrada y salida.
			String cQuery = "SELECT fi.* , case when me.BloquearFichajes = 1 or ms.BloquearFichajes = 1 then 1 else 0 end BloquearFichajes "
					+ " FROM PDA_FichajeEmpleado fi "
					+ " left join motivos me on me.codigointerno =  fi.MotivoEntrada "
					+ " left join motivos ms on ms.codigointerno =  fi.MotivoSalida "
					+ " WHERE fi.IdFichaje = " + String.valueOf(IdFichaje) + " ";
			
			rowTable rowDatos = new rowTable(this._app, cQuery);
			if ( !rowDatos.conDatos ) 
				return FichajeEmpleado;
			
			SimpleDateFormat dfHora = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);
			
			FichajeEmpleado.IdFichaje = IdFichaje;
			FichajeEmpleado.CodigoEmpleado = rowDatos.getInt("CodigoEmpleado");
			FichajeEmpleado.CodigoTurno = rowDatos.getInt("CodigoTurno");
			String Fecha_txt = rowDatos.getString("Fecha");
			if ( Fecha_txt != null && !Fecha_txt.equals("") )
				FichajeEmpleado.Fecha = df.parse(Fecha_txt);
			FichajeEmpleado.IdSitioEntrada = rowDatos.getInt("IdSitioEntrada");
			
			String HoraEntrada = rowDatos.getString("HoraEntrada");
			
			if ( !HoraEntrada.equals("") )
				FichajeEmpleado.HoraEntrada = dfHora.parse(HoraEntrada);
			
			FichajeEmpleado.MotivoEntrada = rowDatos.getInt("MotivoEntrada");
			FichajeEmpleado.IdSitioSalida = rowDatos.getInt("IdSitioSalida");			
			String HoraSalida = rowDatos.getString("HoraSalida");
			
			if ( HoraSalida != null && !HoraSalida.equals("") )
				FichajeEmpleado.HoraSalida = dfHora.parse(HoraSalida);
			
			FichajeEmpleado.MotivoSalida = rowDatos.getInt("MotivoSalida");
			
			
			if ( rowDatos.getInt("Traspasado") == 1 )
				FichajeEmpleado.Traspasado = true;
			
			FichajeEmpleado.Serie = rowDatos.getString("Serie");
			FichajeEmpleado.Numero = rowDatos.getInt("Numero");
			FichajeEmpleado.NumeroLinea = rowDatos.getInt("NumeroLinea");
			FichajeEmpleado.RowGuid = rowDatos.getString("RowGuid");
			
			//Servicio ent-sal.
			FichajeEmpleado.TipoServicio = rowDatos.getInt("TipoServicio");
			FichajeEmpleado.TipoServicio_Salida = rowDatos.getInt("TipoServicio_Salida");
			
			//Posición de entrada y salida del fichaje.
			FichajeEmpleado.Entd_Latitud = rowDatos.getDouble("Entd_Latitud");
			FichajeEmpleado.Entd_Longitud = rowDatos.getDouble("Entd_Longitud");
			
			FichajeEmpleado.Entd_Cellid = rowDatos.getInt("Entd_Cellid");
			FichajeEmpleado.Entd_Lac = rowDatos.getInt("Entd_Lac");	
			
			FichajeEmpleado.Sald_Latitud = rowDatos.getDouble("Sald_Latitud");
			FichajeEmpleado.Sald_Longitud = rowDatos.getDouble("Sald_Longitud");
			
			FichajeEmpleado.Sald_Cellid = rowDatos.getInt("Sald_Cellid");
			FichajeEmpleado.Sald_Lac = rowDatos.getInt("Sald_Lac");			
			
		} catch(Exception ex) {
			_app.Log().LogError("Error dbFunctions.getRegistroFichajeEmpleado.", ex);
		}
		
		return FichajeEmpleado;
		
	}
	
	
	public boolean EsSitio_RegistroPadre(int CodigoSitio) {
		boolean retorno = false;
		
		try
		{
			//Parámetros.
			if (CodigoSitio == 0) 
				return false;
			
			String sQuery = "SELECT TS.RegistroPadre FROM TiposSitios AS TS " +
							" INNER JOIN Sitios AS ST ON ST.CodigoTipo = TS.Codigo " +
							" WHERE NOT TS.RegistroPadre IS NULL AND ST.CodigoInterno = " + String.valueOf(CodigoSitio) + " ";
			
			Integer RegPadre = _app.dbHelp().ExecuteScalar_Int(sQuery);
			
			if (RegPadre != null) 
				if ( RegPadre == 1 )
					retorno = true;
			
		} catch(Exception ex) {
			_app.Log().LogError("Error dbFunctions.EsSitio_RegistroPadre.", ex);
		}
		
		return retorno;
	}
	
	//Devuelve el valor o cero
	public int RegistroPadre_Sitio(int CodigoSitio) {
		int retorno = 0;
		
		try
		{
			//Parámetros.
			if (CodigoSitio == 0) 
				return retorno;			
			
			String sQuery = "SELECT RegistroPadre FROM Sitios WHERE RegistroPadre > 0 AND CodigoInterno = " + String.valueOf(CodigoSitio);
			
			Integer RegPadre = _app.dbHelp().ExecuteScalar_Int(sQuery);
			if ( RegPadre != null ) {
				retorno = RegPadre;
			} else {
				//Parámetro para saber que se usan los múltiples padres.

				
				if ( _app.DBVersion() >= 5.24 ) {
					if ( this.ValorBooleanoParametro(SqlKeys.Sitios_MultiplesPadres) ) {
						String sQueryP = "SELECT RegistroPadre FROM Sitios_Padres WHERE RegistroPadre > 0 AND CodigoSitio = " + String.valueOf(CodigoSitio);
						
						Integer rsPad = _app.dbHelp().ExecuteScalar_Int(sQueryP);
						
						if ( rsPad != null ) 
							retorno = rsPad;
					}
				}
				
			}

		} catch(Exception ex) {
			_app.Log().LogError("Error dbFunctions.RegistroPadre_Sitio.", ex);
		}
		
		return retorno;
	}	
	
	public boolean EsSitio_Traspasable(int CodigoSitio) {
		return EsSitio_Traspasable(CodigoSitio,0);
	}
	
	public boolean EsSitio_Traspasable(int CodigoSitio, int CodigoCliente) {
		boolean retorno = false;
		
		try
		{
			//Parámetros.
			if (CodigoSitio == 0) 
				return retorno;
			
			String sQuery = "SELECT TS.Traspasable FROM TiposSitios AS TS " +
							" INNER JOIN Sitios AS ST ON ST.CodigoTipo = TS.Codigo " +
							" WHERE NOT TS.Traspasable IS NULL AND ST.CodigoInterno = " + String.valueOf(CodigoSitio) + " ";
			
			if ( CodigoCliente > 0 )
				sQuery += " AND ST.RegistroPadre = " + String.valueOf(CodigoCliente);

			Integer RegPadre = _app.dbHelp().ExecuteScalar_Int(sQuery);
			if (RegPadre != null) 
				if ( RegPadre == 1 )
					retorno = true;
			
		} catch(Exception ex) {
			_app.Log().LogError("Error dbFunctions.EsSitio_Traspasable.", ex);
		}
		
		return retorno;
	}
	
	//TiposSitios.Direccion
	public boolean EsSitio_ConDireccion(int CodigoSitio) {
		boolean retorno = false;
		
		try
		{
			//Parámetros.
			if (CodigoSitio == 0) 
				return retorno;
			
			String sQuery = "SELECT TS.Direccion FROM TiposSitios AS TS " +
							" INNER JOIN Sitios AS ST ON ST.CodigoTipo = TS.Codigo " +
							" WHERE NOT TS.Direccion IS NULL AND ST.CodigoInterno = " + String.valueOf(CodigoSitio) + " ";
			
			Integer RegPadre = _app.dbHelp().ExecuteScalar_Int(sQuery);
			if (RegPadre != null) 
				if ( RegPadre == 1 )
					retorno = true;
			
		} catch(Exception ex) {
			_app.Log().LogError("Error dbFunctions.EsSitio_ConDireccion.", ex);
		}
		
		return retorno;
	}	
	
	
	
	public boolean TipoSitio_ConDireccion(String CodigoTipoSitio) {
		boolean retorno = false;
		
		try
		{
			//Parámetros.
			if (CodigoTipoSitio == null) 
				return retorno;
			
			if ( CodigoTipoSitio.equals("") ) 
				return retorno;
			
			String sQuery = "SELECT TS.Direccion FROM TiposSitios AS TS " +
							" WHERE NOT TS.Direccion IS NULL AND TS.Codigo = '" + CodigoTipoSitio.replace("'", "''") + "' ";
			
			Integer RegPadre = _app.dbHelp().ExecuteScalar_Int(sQuery);
			if (RegPadre != null) 
				if ( RegPadre == 1 )
					retorno = true;
			
		} catch(Exception ex) {
			_app.Log().LogError("Error dbFunctions.TipoSitio_ConDireccion.", ex);
		}
		
		return retorno;
	}
	
	/**
	 * True only when the site type's PadreObligatorio is exactly 1. Null or empty input returns
	 * false without a query.
	 */
	public boolean TipoSitio_PadreObligatorio( String tipoSitio  ) {
		
    	boolean  Result = false;    
    	
    	if ( tipoSitio == null ) {
		
    		return Result;
    		
		}
		
	    try {
	    	
		    if ( tipoSitio.equals("")  ) {
				
				return Result;
			
			}
	    		    		    	
		    	String pSql = "" ;
		    	
		    	pSql = "SELECT TS.PadreObligatorio FROM TiposSitios AS TS ";
		    	pSql += " WHERE TS.PadreObligatorio > 0";
				// Single quotes are doubled so the code stays one SQL literal, e.g. O'B becomes
				// 'O''B'.
				pSql += " AND TS.Codigo = '" + tipoSitio.replace( "'", "''") + "' ";
				
				Integer resul =  _app.dbHelp().ExecuteScalar_Int( pSql );
				
				if (  resul!= null ) { 	
			
					// The WHERE already drops values of 0 or less, and this check also rejects 2
					// and above.
					if ( resul == 1 ) {
						
						Result = true;
						
					}			
			
				}	
		    
	    } catch( Exception e ) {
	    	
	    	 _app.Log().LogError( "Error dbFunctions.TipoSitio_PadreObligatorio." , e );
	    	
	    }

		return Result;
		
	}
    
	/**
	 * True only when TraspasoActivos is exactly 1 for the service type; codes of 0 or less return
	 * false without a query.
	 */
	public boolean EsTraspaso_TipoServicio( int tipoServicio  ) {
		
    	boolean  Result = false;    
		
	    if ( tipoServicio <= 0  ) {
			
			return Result;
		
		}
		
	    try {

		    	String pSql = "" ;
		    	
		    	pSql += " SELECT TraspasoActivos ";
		    	pSql += " FROM TiposServicios ";
		    	pSql += " WHERE TraspasoActivos > 0";
				pSql += " AND CodigoInterno = ";
				pSql += String.valueOf( tipoServicio ) ;
				
				Integer resul =  _app.dbHelp().ExecuteScalar_Int( pSql );
				
				if (  resul!= null ) { 	
			
					if ( resul == 1 ) {
						
						Result = true;
						
					}			
			
				}	
		    
	    } catch( Exception e ) {
	    	
	    	 _app.Log().LogError( "Error dbFunctions.EsTraspaso_TipoServicio." , e );
	    	
	    }

		return Result;
		
	}
    
	
	/**
	 * Returns 0 when the service type has no row or its Periodicidad is 0 or less, since the WHERE
	 * filters those out.
	 */
	public int Periodicidad_TipoServicio( int tipoServicio  ) {
		
    	int  Result = 0;    
		
	    if ( tipoServicio <= 0  ) {
			
			return Result;
		
		}
		
	    try {
		    	
		    	String pSql = "" ;
		    	
		    	pSql += " SELECT Periodicidad ";
		    	pSql += " FROM TiposServicios ";
		    	pSql += " WHERE Periodicidad > 0";
				pSql += " AND CodigoInterno = ";
				pSql += String.valueOf( tipoServicio ) ;
				
				Integer resul =  _app.dbHelp().ExecuteScalar_Int( pSql );
				
				if (  resul!= null ) { 	
			
					Result = resul.intValue();
			
				}	
		    
	    } catch( Exception e ) {
	    	
	    	 _app.Log().LogError( "Error dbFunctions.Periodicidad_TipoServicio." , e );
	    	
	    }

		return Result;
		
	}
	
	/**
	 * Starts from the service type's count and replaces it with the per-site-type count when one
	 * exists.
	 */
	public int NumFotosOblig_TipoServicio( int tipoServicio , String tipoSitio ) {
		
    	int  Result = 0;    
		
	    if ( tipoServicio <= 0  ) {
			
			return Result;
		
		}		   
		
	    try {

	    	String pSql = "" ;

	    	pSql += " SELECT NumFotosOblig ";
	    	pSql += " FROM TiposServicios ";
	    	pSql += " WHERE NumFotosOblig > 0";
			pSql += " AND CodigoInterno = ";
			pSql += String.valueOf( tipoServicio ) ;

			Integer resul =  _app.dbHelp().ExecuteScalar_Int( pSql );

			if (  resul!= null ) { 	

				Result = resul.intValue();

			}	
			
			// This query runs second so it takes precedence. It has no "> 0" filter, so a stored 0
			// here overrides a positive service-level count.
			if ( tipoSitio != null  ) {		

				if ( ! tipoSitio.equals("")  ) {
					
					pSql = " SELECT NumFotosOblig";
					pSql += " FROM TiposServicios_NumFotos ";
					
					pSql += " WHERE TipoServicio = " + String.valueOf( tipoServicio ) ;
			    	pSql += "   AND TipoSitio = '" + tipoSitio.replace( "'", "''");
			    	pSql += "' ";
						
					Integer resul2 =  _app.dbHelp().ExecuteScalar_Int( pSql );
					
					if (  resul2!= null ) { 	
				
						Result = resul2.intValue();
				
					}
					
				}
				
			}
	      
	    } catch( Exception e ) {
	    	
	    	 _app.Log().LogError( "Error dbFunctions.NumFotosOblig_TipoServicio." , e );
	    	
	    }

		return Result;
		
	}   
	
	
	
	/**
	 * Returns 0 when the type has no row or NumFirmasOblig is 0 or less.
	 */
	public int NumFirmasOblig_TipoServicio( int tipoServicio   ) {
		
    	int  Result = 0;    
		
	    if ( tipoServicio <= 0  ) {
			
			return Result;
		
		}
		
	    try {
		    	
		    	String pSql = "" ;
		    	
		    	pSql += " SELECT NumFirmasOblig ";
		    	pSql += " FROM TiposServicios ";
		    	pSql += " WHERE NumFirmasOblig > 0";
				pSql += " AND CodigoInterno = ";
				pSql += String.valueOf( tipoServicio ) ;
				
				Integer resul =  _app.dbHelp().ExecuteScalar_Int( pSql );
				
				if (  resul!= null ) { 	
			
					Result = resul.intValue();
			
				}	
		    
	    } catch( Exception e ) {
	    	
	    	 _app.Log().LogError( "Error dbFunctions.NumFirmasOblig_TipoServicio." , e );
	    	
	    }

		return Result;
		
	}
    
	
	/**
	 * Counts pending services after applying the terminal's parameter filters and the cEmp_flt_*
	 * filters. Returns 0 on any error.
	 */
	public int CuentaServiciosPendientes() {
		
		int Result = 0 ;
		
		try {
			   
	    	String pSql = "";
	    	
	    	pSql = "SELECT COUNT(*) FROM Servicios_Pendientes AS TR ";
	    	
	    	//Incluimos la tabla de sitios para poder aplicar un filtro por el campo codzona
	    	pSql += " LEFT JOIN Sitios AS ST";
	    	pSql += " ON ST.CodigoInterno = ";
	    	pSql += "TR.CodigoSitio ";
	    	
	    	// This always-present condition lets every optional filter below start with " AND ".
	    	pSql = pSql + " WHERE TR.NumeroServicio <> ";
	    	pSql = pSql + String.valueOf(0) + " ";
	    	
	    	
	    	if ( ValorBooleanoParametro( SqlKeys.Term_FiltServPendHorEmpleado ) ) {
	    		
		    	pSql += SqlFiltroHorarioEmpleado();
		    	
	    	}
	    	
	    	// The employee filter applies unless Term_NoFiltSvcPend_LoginEmpld is set, and then
	    	// only when employees are identified or login is required.
	    	if (  ! ValorBooleanoParametro(SqlKeys.Term_NoFiltSvcPend_LoginEmpld)  ) {
	    		
	    		if ( ValorBooleanoParametro( SqlKeys.Term_IdentificarEmpleado ) 
	    			|| ValorBooleanoParametro( SqlKeys.Terminales_LoginRequerido )	 ) {
	    			
	    			int mCodigoEmpleado = ValorIntParametro( SqlKeys.Term_CodEmpleado );
	    			
	    			if ( mCodigoEmpleado > 0 ) {
	    				
	    				// Keeps unassigned rows (employee 0) next to the employee's own. For
	    				// employee 7 this adds "AND ( TR.CodigoEmpleado = 0 OR TR.CodigoEmpleado =
	    				// 7 )".
	    				pSql = pSql + " AND ";
	    				
	    				pSql = pSql + "( TR.CodigoEmpleado = ";
	    				pSql = pSql + String.valueOf(0) + " ";
	    				
	    				pSql = pSql + "OR TR.CodigoEmpleado = " ;
	    				pSql = pSql + String.valueOf( mCodigoEmpleado  ) + " ) " ;
	    				
	    			}
	    			
	    		}
	    		
	    	}
	    	
	    	
	    	if ( _filtroRecorrido > 0 ) {
	    		
	    		// With this parameter the route is matched on the service's own CodigoRecorrido.
	    		// Otherwise the service's site must belong to the route, optionally restricted to
	    		// the route's service types.
	    		if ( ValorBooleanoParametro( SqlKeys.Term_FiltSvcPend_RecorridoAsignado ) ) {
	    			
	    			pSql = pSql + " AND ";
	    			
	    			pSql = pSql + "TR.CodigoRecorrido = ";
	    			pSql = pSql + String.valueOf( _filtroRecorrido ) ; 
	    			
	    		} else {
	    			
	    			pSql = pSql + " AND ";
	    			
	    			pSql = pSql + "TR.CodigoSitio" ;
	    			pSql = pSql + " IN ( SELECT CodigoSitio" ;
	    			pSql = pSql + " FROM RecorridosLin";
	    			
	    			pSql = pSql + " WHERE CodigoRecorrido = ";
	    			pSql = pSql + String.valueOf( _filtroRecorrido ) ; 
	    			pSql = pSql + " ) ";
	    			
	    			String mFiltroTipos = GetTiposServiciosRecorrido( _filtroRecorrido ) ;
	    			
	    			if ( ! mFiltroTipos.equals("") ) {
	    				
	    				pSql = pSql + " AND ";
	    				
	    				pSql = pSql + "TR.TipoServicio IN" ;
		    			pSql = pSql + " ( " + mFiltroTipos + " ) ";
	    				
	    			}
	    			
	    		}
	    		
	    	}
	    			    	
	    	// A list of service types in the parameter. Separators ";" and spaces are normalised,
	    	// and entries that are not numeric are dropped. For example "3; 5;x" gives "3, 5".
	    	String mFiltroTiposServicio = _app.dbFunc().ValorParametro( SqlKeys.Term_TipServ_Filtrar_ServPend ).trim();
	    	
	    	if ( ! mFiltroTiposServicio.equals("") ){	    		
	    		
	    		mFiltroTiposServicio = mFiltroTiposServicio.replace(";" , ",") ;
	    		mFiltroTiposServicio = mFiltroTiposServicio.replace(" " , "");
	    				    		
	    		String [] mListaTipos = mFiltroTiposServicio.split( "," ) ;
	    		
	    		String TipoTxt = "";
	    		String mListaTiposNumericos = "";
	    		
	    		for ( String mTipoServ : mListaTipos ) {
	    			
	    			if ( _app.isNumeric(mTipoServ) ){
	    				
	    				TipoTxt = mTipoServ;
	    						    				
	    				if (  ! mListaTiposNumericos.equals("") ) {
	    					
	    					mListaTiposNumericos += ", ";
	    					
	    				}
	    				
	    				mListaTiposNumericos +=  TipoTxt ;
	    				    				
	    			}
	    			
	    		}
	    		
	    		// If every entry was dropped, no type filter is added, rather than an empty IN
	    		// list.
	    		if ( !  mListaTiposNumericos.equals("") ) {
	    			
	    			pSql = pSql + " AND TR.TipoServicio IN";
	    			pSql = pSql + " "  ;
	    			pSql = pSql + "( "  + mListaTiposNumericos + " ) ";
	    			
	    		}
	    		
	    	}	
	    	
	    	// The cEmp_flt_* values are inserted into the SQL as they are returned, so they must
	    	// already be comma-separated SQL values.
	    	if ( ! cEmp_flt_TiposServicios().equals("") ) {
	    		
	    		pSql += " AND TR.TipoServicio IN";
    			pSql += " "  ;
    			pSql += "( "  + cEmp_flt_TiposServicios() + " ) ";
	    		
	    	}
	    	
	    	if ( ! cEmp_flt_Recorridos().equals("") ) {
	    		
	    		if ( ValorBooleanoParametro( SqlKeys.Term_FiltSvcPend_RecorridoAsignado ) ) {
	    			
	    			pSql += " AND TR.CodigoRecorrido IN ( " 
	    			 	+ cEmp_flt_Recorridos() + " ) ";
	    			
	    		} else {
	    			
	    			pSql += " AND TR.CodigoSitio" ;
	    			pSql += " IN ( SELECT CodigoSitio" ;
	    			pSql += " FROM RecorridosLin";
	    			
	    			pSql += " WHERE CodigoRecorrido";
	    			pSql += " IN ( "  ;
	    			pSql += cEmp_flt_Recorridos()  + " ) ";	    			 
	    			pSql += ") ";
	    			
	    		}
	    	    			    		
	    	}	  
	    	
	    	//filtro por grupos
	    	
	    	if  ( ! cEmp_flt_Areas().equals("") ) {
	    		
	    		// Areas and zones are split on "," only, unlike the parameter list above.
	    		String [] ListaStrings = cEmp_flt_Areas().split(",") ;	    		
	    		
	    		pSql += FiltroSql_StringArray( ListaStrings , "TR"  , "Area" );
	    		
	    	}
	    	
	    	if  ( ! cEmp_flt_Zonas().equals("") ) {
	    		
	    		String [] ListaZonas = cEmp_flt_Zonas().split(",") ;	    		
	    		
	    		// The zone filter refers to the alias ST, which is why Sitios is LEFT JOINed
	    		// above. Removing the join breaks this filter.
	    		pSql += FiltroSql_StringArray( ListaZonas , "TR"  , "CodigoZona" 	,  false  , "ST" , "CodigoZona" );
	    		
	    	}
	    	
	    	Integer	mNumResul =  _app.dbHelp().ExecuteScalar_Int( pSql );
			
			if (  mNumResul!= null ) { 
				
				Result = mNumResul ;
				
			}	
			
		} catch (  Exception ex ) {
			
			 _app.Log().LogError( "Error dbFunctions.CuentaServiciosPendientes." , ex );
			
		}		
		
		return Result ;
		
	}
	
	
	/**
	 * Same filters as CuentaServiciosPendientes except for the type, route and group filters from
	 * cEmp_flt_*. There is no Sitios join here, so a zone filter would need one.
	 */
	public int CuentaPartesServiciosPendientes() {
		
		int Result = 0 ;

		
		try {
			   
	    	String pSql = "";
	    	
	    	pSql = "SELECT COUNT(*) FROM Partes_Servicios_Pendientes AS TR ";
	    	
	    	pSql = pSql + " WHERE TR.Numero <> ";
	    	pSql = pSql + String.valueOf(0) + " ";
	    	
	    	
	    	if ( ValorBooleanoParametro( SqlKeys.Term_FiltServPendHorEmpleado ) ) {
	    		
		    	pSql = pSql + SqlFiltroHorarioEmpleado();
		    	
	    	}
	    	
	    	if (  ! ValorBooleanoParametro(SqlKeys.Term_NoFiltSvcPend_LoginEmpld)  ) {
	    		
	    		if ( ValorBooleanoParametro( SqlKeys.Term_IdentificarEmpleado )
	    			|| ValorBooleanoParametro( SqlKeys.Terminales_LoginRequerido )	 ) {
	    			
	    			int mCodigoEmpleado = ValorIntParametro( SqlKeys.Term_CodEmpleado );
	    			
	    			if ( mCodigoEmpleado > 0 ) {
	    				
	    				pSql = pSql + " AND ";
	    				
	    				pSql = pSql + "( TR.CodigoEmpleado = ";
	    				pSql = pSql + String.valueOf(0) + " ";
	    				
	    				pSql = pSql + "OR TR.CodigoEmpleado = " ;
	    				pSql = pSql + String.valueOf( mCodigoEmpleado  ) + " ) " ;
	    				
	    			}
	    			
	    		}
	    		
	    	}
	    	
	    	
	    	if ( _filtroRecorrido > 0 ) {
	    		
	    		if ( ValorBooleanoParametro( SqlKeys.Term_FiltSvcPend_RecorridoAsignado ) ) {
	    			
	    			pSql = pSql + " AND ";
	    			
	    			pSql = pSql + "TR.CodigoRecorrido = ";
	    			pSql = pSql + String.valueOf( _filtroRecorrido ) ; 
	    			
	    		} else {
	    			
	    			pSql = pSql + " AND ";
	    			
	    			pSql = pSql + "TR.CodigoSitio" ;
	    			pSql = pSql + " IN ( SELECT CodigoSitio" ;
	    			pSql = pSql + " FROM RecorridosLin";
	    			
	    			pSql = pSql + " WHERE CodigoRecorrido = ";
	    			pSql = pSql + String.valueOf( _filtroRecorrido ) ; 
	    			pSql = pSql + " ) ";
	    			
	    			String mFiltroTipos = GetTiposServiciosRecorrido( _filtroRecorrido ) ;
	    			
	    			if ( ! mFiltroTipos.equals("") ) {
	    				
	    				pSql = pSql + " AND ";
	    				
	    				pSql = pSql + "TR.TipoServicio IN" ;
		    			pSql = pSql + " ( " + mFiltroTipos + " ) ";
	    				
	    			}
	    			
	    		}
	    		
	    	}
	    	
		    	Integer	mNumResul =  _app.dbHelp().ExecuteScalar_Int( pSql );	    	
							
		    	if (  mNumResul!= null ) { 
					
					Result = mNumResul ;
					
				}	
		    			
		} catch (  Exception ex ) {
			
			 _app.Log().LogError( "Error dbFunctions.CuentaPartesServiciosPendientes." , ex );
			
		}		
		
		return Result ;
		
	}
	

	/**
	 * Completed services are filtered only by the cEmp_flt_* values; no schedule, employee or
	 * _filtroRecorrido filter applies.
	 */
	public int CuentaServiciosCompletados() {
		
		int Result = 0 ;

		
		try {
			   
	    	String pSql = "";
	    	
	    	pSql = "SELECT COUNT(*) FROM Servicios_Completados AS TR ";
	    	
	    	//Incluimos la tabla de sitios para poder aplicar un filtro por el campo codzona
	    	pSql += " LEFT JOIN Sitios AS ST";
	    	pSql += " ON ST.CodigoInterno = ";
	    	pSql += "TR.CodigoSitio ";	    	
	    	
	    	pSql = pSql + " WHERE TR.Numero > ";
	    	pSql = pSql + String.valueOf(0) + " ";
	    	
	    	    	
	    	if ( ! cEmp_flt_TiposServicios().equals("") ) {
	    		
	    		pSql += " AND TR.TipoServicio IN";
    			pSql += " "  ;
    			pSql += "( "  + cEmp_flt_TiposServicios() + " ) ";
	    		
	    	}
	    	
	    	if ( ! cEmp_flt_Recorridos().equals("") ) {
	    		
	    		// Route filtering here depends on Term_FiltrarSitios_Recorrido and only uses route
	    		// lines with TipoPunto = 0.
	    		if ( ValorBooleanoParametro( SqlKeys.Term_FiltrarSitios_Recorrido ) ) {
	    			
	    			pSql += " AND TR.CodigoSitio";
	    			pSql += " IN ( SELECT CodigoSitio" ;
	    			pSql += " FROM RecorridosLin";	    			
	    			
	    			pSql += " WHERE TipoPunto = 0";
	    			pSql += " AND ";
	    			
	    			pSql += "CodigoRecorrido";
	    			pSql += " IN ( "  ;
	    			pSql += cEmp_flt_Recorridos()  + " ) ";	    			 
	    			pSql += ") ";
	    			
	    		}
	    		
	    	}
	    	
	    	//filtro por grupos
	    	
	    	if  ( ! cEmp_flt_Areas().equals("") ) {
	    		
	    		String [] ListaStrings = cEmp_flt_Areas().split(",") ;	    		
	    		
	    		pSql += FiltroSql_StringArray( ListaStrings , "TR"  , "Area" );
	    		
	    	}
	    	
	    	if  ( ! cEmp_flt_Zonas().equals("") ) {
	    		
	    		String [] ListaZonas = cEmp_flt_Zonas().split(",") ;	    		
	    		
	    		pSql += FiltroSql_StringArray( ListaZonas , "TR"  , "CodigoZona" 	,  false  , "ST" , "CodigoZona" );
	    		
	    	}
		    	
		    	Integer	mNumResul =  _app.dbHelp().ExecuteScalar_Int( pSql );	
				
		    	if (  mNumResul!= null ) { 
					
					Result = mNumResul ;
					
				}	
				
		} catch (  Exception ex ) {
			
			 _app.Log().LogError( "Error dbFunctions.CuentaServiciosCompletados." , ex );
			
		}		
		
		return Result ;
		
	}
	
	/**
	 * True when the site, or the record RegistroPadre_Sitio returns for it, has an incident whose
	 * first returned Numero is above 0.
	 */
	public boolean Sitio_ConIncidencias( int codigoSitio ) {
		
    	boolean  Result = false;    

		
	    if ( codigoSitio <= 0  ) {
			
			return Result;
		
		}
		
	    try {
		    	
		    	String mSql = "";
		    	
		    	int mCodigoAgrup = _app.dbFunc().RegistroPadre_Sitio(codigoSitio);
		    	
		    	mSql = "SELECT Numero";
				mSql += " FROM Incidencias";
				
				mSql += " WHERE CodigoSitio" ;
				mSql += " = " + String.valueOf(codigoSitio);				
		    	
		    	// The OR joins two conditions on the same column, so it is equivalent to an IN of
		    	// both codes.
		    	if ( mCodigoAgrup > 0 ) {
			    	
			    	mSql += " OR CodigoSitio = ";
					mSql += String.valueOf(mCodigoAgrup);
					
		    	}
		    	
	    		Integer  resul =  _app.dbHelp().ExecuteScalar_Int( mSql );
    			
	    		if (  resul!= null ) {									
	    
	    			if ( resul.intValue() > 0 ) {
	    				
	    				Result = true;
	    				
	    			}
	    			
	    		}
		    
	    } catch( Exception ex ) {
	    	
	    	_app.Log().LogError( "Error dbFunctions.Sitio_ConIncidencias." , ex );
	    	
	    }

		return Result;
	}
		
	/**
	 * Returns "" for codes of 0 or less, unknown codes or errors.
	 */
	public String texto_TipoIncidencia( int codigoTipo ) {
    	
    	String  Result = "";
		
	    if ( codigoTipo <= 0  ) {
			
			return Result;
		
		}
		
	    try {	    	
		    	
		    	String mSql = "";
	    
	    		mSql = " SELECT TI.Descripcion ";
	    		mSql += " FROM TiposIncidencias ";
	    		mSql += "AS TI ";
	    
	    		mSql += "  WHERE TI.CodigoInterno = ";
	    		mSql += String.valueOf(codigoTipo);				
	    			       
				String resul =  _app.dbHelp().ExecuteScalar_String( mSql );
				
				if (  resul!= null ) { 
					
					Result = resul ;
					
				}	
		    
		} catch( Exception ex ) {
				
	    	_app.Log().LogError( "Error dbFunctions.texto_TipoIncidencia." , ex );
	    	
		}
		    
		return Result;
    	
    }
    
    public String texto_CalificacionIncidencia( int codigo ) {
    	
    	String  Result = "";
		
	    if ( codigo <= 0  ) {
			
			return Result;
		
		}
		
	    try {
	    	
	    	String mSql = "";
    
    		mSql = " SELECT TI.Calificacion ";
    		mSql += " FROM CalificacionIncidencias ";
    		mSql += "AS TI ";
    
    		mSql += "  WHERE TI.CodigoInterno = ";
    		mSql += String.valueOf(codigo);				
    			       
			String resul =  _app.dbHelp().ExecuteScalar_String( mSql );
			
			if (  resul!= null ) { 
				
				Result = resul ;
				
			}		    		    
			
	    } catch( Exception ex ) {
	    	
	    	_app.Log().LogError( "Error dbFunctions.texto_CalificacionIncidencia." , ex );
	    	
	    }	    	    	   
	    
	    return Result;
    	
    }
    
    /**
     * Builds "Serie/Numero - Descripcion". A null serie is matched as the text "null", since
     * String.valueOf turns null into that string.
     */
    public String texto_SeguimientoIncidencia( String serie , int numero ) {
    	
    	String  Result = "";
		
	    if ( numero <= 0  ) {
			
			return Result;
		
		}
		
	    try {
	    	 
	    	String mSql = "";
	    	
	    	mSql = " SELECT  ( " ;
	    	mSql += "I.Serie || '/' || ";
	    	mSql += "I.Numero";
	    	mSql += " || ' - ' || ";
	    	mSql += "TI.Descripcion )  " ;
	    	
	    	mSql += "FROM Incidencias ";
	    	mSql += "AS I ";
	    	
	    	// Because of the LEFT JOIN, an incident without a matching type still returns a row.
	    	// In SQL, concatenating with a NULL description gives NULL, so the result is then "".
	    	mSql += " LEFT JOIN TiposIncidencias AS TI";
	    	mSql += " ON I.TipoIncidencia = ";
	    	mSql += "TI.CodigoInterno ";

	    	mSql += " WHERE I.Serie = ";
	    	mSql += "'" ;
	    	mSql += String.valueOf(serie).replace( "'", "''");
	    	mSql += "' AND I.Numero = ";
	    	mSql += String.valueOf(numero);				
	    			       
				String resul =  _app.dbHelp().ExecuteScalar_String( mSql );
				
				if (  resul!= null ) { 
					
					Result = resul ;
					
				}		    		    		    
					    
	    } catch( Exception ex ) {
	    	
	    	_app.Log().LogError( "Error dbFunctions.texto_SeguimientoIncidencia." , ex );
	    	
	    }	    
	    
	    return Result;
    	
    }
    
    /**
     * Text of the incident's current state. From DB version 4.4, an incident with a state group is
     * resolved through the group. Otherwise, or when no grouped row is found, the per-type state
     * table is used.
     */
    public String texto_EstadoSeguimientoIncd( String Serie , int Numero ) {
    	
    	String Result = "";
    	
    	if ( Numero <= 0  ) {
			
			return Result;
		
		}
			    	
	    try {
	    	
	    	String mSerie = String.valueOf(Serie).replace( "'", "''");
	    		    	
	    	// If this query finds no row, execution falls through to the per-type query below.
	    	if ( _app.DBVersion() >= 4.4 ) {
	    		
	    		String mSql = " SELECT ";
	    		
	    		mSql += "I.CodigoEstado";
	    		mSql += ", I.GrupoEstados";
	    		
	    		mSql += ", I.TipoIncidencia";
	    		
	    		mSql += " FROM Incidencias AS ";
	    		mSql += "I ";
							    	
		    	mSql += " WHERE I.Serie = ";
		    	mSql += "'" ;
		    	mSql += mSerie + "' AND I.Numero = ";
		    	mSql += String.valueOf(Numero) ;	    		
	    	
		    	mSql += "\tAND I.GrupoEstados > " ;
	    		mSql += String.valueOf(0) + " ";
	    	
	    		rowTable resul =  _app.dbHelp().ExecuteDataRow( mSql );
    			
	    		if (  resul!= null ) {									
	    			
	    			int intestado = resul.getInt( "CodigoEstado" );
	    			int intgrupo = resul.getInt( "GrupoEstados" );
	    			
	    			int inttipo = resul.getInt( "TipoIncidencia" );
	    			
	    			return texto_EstadoIncidencia ( inttipo , intestado , intgrupo );
	    			
	    		}
	    		
	    	}
    		
    		String mSql = " SELECT E.Estado ";
    		mSql += " FROM Incidencias AS ";
    		mSql += "I ";
    		
			mSql += " INNER JOIN TiposIncidencias_Estados AS ";
        	mSql += "E ";
        	
        	mSql += " \tON I.TipoIncidencia" ;
    	    mSql += " = E.CodigoTipoIncidencia";
    	    mSql += " AND E.CodigoEstado = ";
    	    mSql += "I.CodigoEstado";
    	    mSql += " ";
	    	    	
	    	mSql += " WHERE I.Serie = ";
	    	mSql += "'" ;
	    	mSql += mSerie + "' AND I.Numero = ";
	    	mSql += String.valueOf(Numero) ;
    		
			String resul =  _app.dbHelp().ExecuteScalar_String( mSql );
			
			if (  resul!= null ) { 
				
				Result = resul;
				
			}
			
	    } catch( Exception a ) {
	    	
	    	_app.Log().LogError( "Error dbFunctions.texto_EstadoSeguimientoIncd." , a );
	    	
	    }

    	return Result;    	
    	
    }
    
    /**
     * Like the two-argument version, but names the given codigoEstado instead of the incident's
     * current one.
     */
    public String texto_EstadoSeguimientoIncd( String Serie , int Numero , int codigoEstado ) {
    	
    	String Result = "";
    	

    	if ( Numero <= 0  ) {
			
			return Result;
		}
    	
    	if ( codigoEstado <= 0 ){
    		
    		 return Result;
    	}

    			    	
	    try {
    		
    		String mSql = "";
    		
    		String mSerie = String.valueOf(Serie).replace( "'", "''");
    		    		
    		// En la versión 4.4 se añaden los grupos de estados.
    		
    		if ( _app.DBVersion() >= 4.4 ) {
    			
    			mSql = " SELECT ";
    			mSql += "GrupoEstados";
    			mSql += " FROM Incidencias AS I";
    			mSql += " WHERE GrupoEstados > ";
    			mSql += String.valueOf(0) ;
    			mSql += "  AND I.Serie = ";
    			mSql += "'" + mSerie + "'" + " AND I.Numero = ";
    			mSql += String.valueOf(Numero) ;    			    			

    			//Estados de grupo
    			Integer resulEstGr =  _app.dbHelp().ExecuteScalar_Int( mSql );
    			
    			// Once the incident has a group, the group's answer is final. An empty result is
    			// returned without trying the per-type table.
    			if (  resulEstGr!= null ) { 
    				
    				int mEstGrupos = resulEstGr;
    				
    				String pSql = "";
    				
    				pSql = " SELECT ";
    				
    				pSql += "Estado";
		    		pSql += " FROM GruposEstados_Estados ";
		    		pSql += " WHERE CodigoGrupo";
		    		pSql += " = " + String.valueOf(  mEstGrupos);
		    		pSql += " \tAND CodigoEstado";
		    		pSql += " = " + String.valueOf(  codigoEstado);
		    		
		    		//Obtenemos el estado del grupo.
		    		
		    		String mEstado =  _app.dbHelp().ExecuteScalar_String( pSql );
		    		
					if (  mEstado!= null ) { 
						
						Result = mEstado ;
						
					}	   
		    	
	    			return Result ;
	    		
	    			}
	    											
    			} 
    			
    		mSql = " SELECT  E.Estado ";
    		mSql += " FROM Incidencias AS ";
    		mSql += "I ";
    		
			mSql += " INNER JOIN TiposIncidencias_Estados AS";
        	mSql += " ";
        	mSql += "E ";
        	
        	mSql += " \tON I.TipoIncidencia" ;
    	    mSql += " = E.CodigoTipoIncidencia";
    	    mSql += " AND E.CodigoEstado = ";        	    
    	    mSql += String.valueOf( codigoEstado );
	    	
	    	mSql += " WHERE I.Serie = ";
	    	mSql += "'" ;
	    	mSql += mSerie + "' AND I.Numero = ";
	    	mSql += String.valueOf(Numero) ;
	    	    		
			String resul =  _app.dbHelp().ExecuteScalar_String( mSql );
			
			if (  resul!= null ) { 
				
				Result = resul;
				
			}
			
	    } catch( Exception a ) {
	    	
	    	_app.Log().LogError( "Error dbFunctions.texto_EstadoSeguimientoIncd." , a );
	    	
	    }

    	return Result;    	
    	
    }
    
    /**
     * Needs a type or a group, plus a state above 0. The group wins when both are given.
     */
    public String texto_EstadoIncidencia( int codigoTipo  , int codigoEstado , int codigoGrupo ) {
    	
    	String  Result = "";

    	
	    if ( codigoTipo <= 0  && codigoGrupo <= 0  ) {			
			
			return Result;		
		}   	
    	
    	
    	if ( codigoEstado <= 0  ) {
			
			return Result;
		
		}
	    
	    try {
	    	
	    	String Sql = "";
	    	
	    	if ( codigoGrupo > 0 ) {
	    		
	    		Sql = " SELECT G.Estado";
	    		Sql += " FROM GruposEstados_Estados AS G ";
	    		Sql += " WHERE G.CodigoGrupo = ";
	    		Sql += String.valueOf( codigoGrupo );
	    		Sql += " \tAND G.CodigoEstado = ";
	    		Sql += String.valueOf( codigoEstado );
	    		
	    	} else {
	    	
		    	Sql = " SELECT E.Estado ";
		    	Sql += " FROM TiposIncidencias_Estados AS E ";
		    	Sql += " WHERE E.CodigoTipoIncidencia = ";
		    	Sql += String.valueOf( codigoTipo );
		    	Sql += " AND E.CodigoEstado = ";
		    	Sql += String.valueOf( codigoEstado );
		    	
	    	}
	    	
	    	String resul =  _app.dbHelp().ExecuteScalar_String( Sql );
	    	
	    	if (  resul!= null ) { 
				
				Result = resul ;
				
			}
	    					    
	    } catch( Exception a ) {
	    	
	    	_app.Log().LogError( "Error dbFunctions.texto_EstadoIncidencia." , a );
	    	
	    }
	    
	    
	    return Result;
    	
    }
    
    /**
     * A group state counts as closing when its Tipo is 1 or 2. A type state counts as closing when
     * its Cierre is 1.
     */
    public boolean es_EstadoIncidenciaCierre( int codigoTipo  , int codigoEstado , int codigoGrupo ) {
    	
    	boolean  Result = false;

    	
	    if ( codigoTipo <= 0  && codigoGrupo <= 0  ) {			
			
			return Result;		
		}   	
    	
    	
    	if ( codigoEstado <= 0  ) {
			
			return Result;
		
		}
	    
	    try {
	    	
	    	// En la versión 4.4 se añaden los grupos de estados.
			
	    	if ( codigoGrupo > 0 ) {
	    	
		    	String pSql = "";
		    	
		    	pSql = " SELECT ";
		    	
		    	pSql += "Tipo";
	    		pSql += " FROM GruposEstados_Estados";
	    		pSql += " WHERE Tipo";
	    		pSql += " > " + String.valueOf(0) + " ";
	    		pSql += " AND CodigoGrupo";
	    		pSql += " = " + String.valueOf(  codigoGrupo);
	    		pSql += " AND CodigoEstado";
	    		pSql += " = " + String.valueOf(  codigoEstado);			    		    		  
	    		
	    		Integer resul =  _app.dbHelp().ExecuteScalar_Int( pSql );
		    	
		    	if (  resul!= null ) { 
					
		    		int estadoGrupo = resul ;
					
		    		if ( (estadoGrupo == 2) || estadoGrupo == 1 ) {
			   				    			
		    			Result = true;
		    			
		    		}
				}
		    	
	    	} else {
		    	
		    	String Sql = "";
		    	
		    	Sql = " SELECT E.Cierre ";
		    	Sql += " FROM TiposIncidencias_Estados AS E ";
		    	
		    	Sql += " WHERE E.CodigoTipoIncidencia = ";
		    	Sql += String.valueOf( codigoTipo );
		    	Sql += " AND E.CodigoEstado = ";
		    	Sql += String.valueOf( codigoEstado );
		    	
		    	Sql += "\tAND Cierre = " ;
	    		Sql += String.valueOf( 1 ) + " ";
		    	
		    	Integer resul =  _app.dbHelp().ExecuteScalar_Int( Sql );
		    	
		    	// The SQL already requires Cierre = 1, so any returned row means closing.
		    	if (  resul!= null ) { 
					
					Result = true;
				    				 
				}
		    	
	    	}
	    					    
	    } catch( Exception a ) {
	    	
	    	_app.Log().LogError( "Error dbFunctions.es_EstadoIncidenciaCierre." , a );
	    	
	    }

    	
    	return Result;
    }
    
    /**
     * State 1 is treated as pending without a query. Otherwise the state must have Tipo 3, in the
     * group table when a group is given or else in the service-type table.
     */
    public boolean es_EstadoServicioPendiente( int codigoTipo  , int codigoEstado , int codigoGrupo ) {
    	
    	boolean  Result = false;    	
    	
		if ( codigoTipo <= 0  && codigoGrupo <= 0  ) {
			
			return Result;
		
		}
		
		if ( codigoEstado <= 0 ) {
			
			return Result;
			
		}
		
		if ( codigoEstado ==  1 ) {
			
			return true;
			
		}
		
	    
	    try {
	    	
	    	String Sql = "";
	    	
	    	Integer resul = null ;
	    	
	    	if ( codigoGrupo > 0 ) {
	    		
		    	Sql = " SELECT Tipo";
		    	Sql += " FROM GruposEstados_Estados";
		    	Sql += " WHERE Tipo > 0 ";
		    	Sql += " AND CodigoGrupo = ";
		    	Sql += String.valueOf( codigoGrupo );
		    	Sql += " AND CodigoEstado = ";
		    	Sql += String.valueOf( codigoEstado );
		    	
		    	resul =  _app.dbHelp().ExecuteScalar_Int( Sql );
		    	
				if (  resul!= null ) { 
					
					int mTipoEstado = resul ;
					
					if ( mTipoEstado == Constantes.TipoEstadoServicio.Pendiente ) {
		   				    			
						Result = true;
						
					}
					
				}
	    		
	    	} else {		    	
		    	
		    	Sql = " SELECT E.Tipo ";
		    	Sql += " FROM TiposServicios_Estados AS E ";
		    	Sql += " WHERE E.CodigoTipoServicio = ";
		    	Sql += String.valueOf( codigoTipo );
		    	Sql += " AND E.CodigoEstado = ";
		    	Sql += String.valueOf( codigoEstado );
		    	
		    	Sql += "\tAND Tipo = " ;
	    		Sql += String.valueOf( 3 ) + " ";
		    	
				resul =  _app.dbHelp().ExecuteScalar_Int( Sql );	    		
				
				if (  resul!= null ) { 
					
					Result = true;
					
				}
	    		
	    	}
					    
	    } catch( Exception a ) {
	    	
	    	_app.Log().LogError( "Error dbFunctions.es_EstadoServicioPendiente." , a );
	    	
	    }

    	
    	return Result;
    }
    
    /**
     * Returns a comma-separated list of state codes that always starts with "0,3". Codes whose
     * Tipo is 0 or 3 for the group, or else for the service type, are appended. For example,
     * returned codes 5 and 8 give "0,3,5,8".
     */
    public String estadosServicioPendiente( int codigoTipo , int codigoGrupo ) {
    	
    	String Result = "0,3";    	
    	    	
    	try {

	    	if ( codigoTipo <= 0 && codigoGrupo <= 0 ) {
	    		
	    		return Result;
	    		
	    	} 
		
	    	String mSql = "";	    	
	    		    	
	    	mSql = " SELECT CodigoEstado ";
    		mSql += " FROM ";
    		
	    	if ( codigoGrupo > 0 ) {
	    			    		
	    		mSql += "GruposEstados_Estados ";
	    		
	    		mSql += " WHERE ";
				
				mSql += "Tipo IN";				
				mSql += " ( " ;				
				mSql += "0, 3" ;				
				mSql += " ) ";
				
				mSql += "AND " ;
				mSql += "CodigoGrupo = ";
				mSql += String.valueOf( codigoGrupo );
				mSql += " ";	    			
	    		
	    	} else {
	    		
	    		mSql += "TiposServicios_Estados ";		    					    			
	    		
	    		mSql += " WHERE ";
				
				mSql += "Tipo IN";
				mSql += " ( " ;				
				mSql += "0, 3" ;		
				mSql += " ) AND ";
				
				mSql += "CodigoTipoServicio";				
				mSql += " = " + String.valueOf( codigoTipo );
				
				mSql += " ";
	    		
	    	}	    		
    		
    		String[][] lista = _app.dbHelp().ExecuteDataTable(mSql) ;
    		
    		if ( lista != null ) {
    	    	
    			// The loop starts at index 1, so row 0 of the returned table is not appended.
    			for ( int i=1; i < lista.length; i++ )
				{
    	    		
    	    		// A value that is not numeric throws here. The error is logged and the codes
    	    		// appended so far are returned.
    	    		int ElEstado = Integer.valueOf( lista[i][0] ) ;
    	    		
    	    		Result += ",";
    	    		
    	    		Result += String.valueOf( ElEstado );
    	    		
    	    	}	
    		
    		}
    	
	    } catch( Exception a ) {
	    		
	    	_app.Log().LogError( "Error dbFunctions.estadosServicioPendiente." , a );
	    	
	    }
    	
    	return Result;
    }

    // #region Servicios Pendientes

    public boolean esServicioPendiente(String serie, int numero, int numeroServicio) {
        // Identifica si la tarea es pendiente en Pda_Tareas o en Servicios_Pendientes

        try {
            // Comillas escapadas para el literal SQL
            String serieSql = serie == null ? null : serie.replace("'", "''");

            // Servicios_Pendientes
            String query = " SELECT COUNT(*) FROM Servicios_Pendientes ";
            // Doubling single quotes keeps the serie inside the SQL literal. A null serie is
            // concatenated as the text null, so it only matches a row whose Serie is that text.
            query += " WHERE Serie = '" + serieSql + "' ";
            query += " AND Numero = " + String.valueOf(numero) + " ";
            query += " AND NumeroServicio = " + String.valueOf(numeroServicio) + " ";

            Integer recuento = _app.dbHelp().ExecuteScalar_Int(query);
            // A row in Servicios_Pendientes is enough on its own, and Pda_Tareas is not consulted.
            if (recuento > 0) { return true; }
            // Servicios_Pendientes

            query = " SELECT TipoServicio, GrupoEstados  FROM Pda_Tareas  WHERE Serie = '" + serieSql + "' ";
            query += " AND Numero = " + String.valueOf(numero) + " ";
            query += " AND NumeroServicio = " + String.valueOf(numeroServicio) + " ";

            int codigoTipoServicio = 0;
            int codigoGrupo = 0;

            rowTable registro = _app.dbHelp().ExecuteDataRow(query);
            if (registro != null) {
                codigoTipoServicio = registro.getInt(0);
                codigoGrupo = registro.getInt(1);
            }
            // With no Pda_Tareas row, or a type of zero or less, the task is not pending. The
            // group is never used without a valid type.
            if (codigoTipoServicio <= 0) { return false; }

            // Pda_Tareas.Estado
            String estadosPendiente = estadosServicioPendiente(codigoTipoServicio, codigoGrupo);
            query = " SELECT COUNT(*) FROM Pda_Tareas ";
            query += " WHERE Serie = '" + serieSql + "' ";
            query += " AND Numero = " + String.valueOf(numero) + " ";
            query += " AND NumeroServicio = " + String.valueOf(numeroServicio) + " ";
            // The pending states are inserted into the IN list exactly as returned.
            query += " AND Estado IN ( " + estadosPendiente + " ) ";

            recuento = _app.dbHelp().ExecuteScalar_Int(query);
            if (recuento != null && recuento > 0) { return true; }

            return false;
        }
        catch(Exception e) {
            // Any failure ends as false, so an error reads the same as "not pending".
            _app.Log().LogError("Error dbFunctions.esServicioPendiente.", e, true);
        }
        return false;
    }

    // #endregion

    // #region Tareas Pendientes

    public boolean esTareaPendiente(int idTarea) {
        // Identifica si la tarea es pendiente

        try {
            int codigoTipoServicio = 0;
            int codigoGrupo = 0;

            String query = " SELECT TipoServicio, GrupoEstados  FROM Pda_Tareas ";
            // Same rules as esServicioPendiente, but keyed only by IdTarea and without the
            // Servicios_Pendientes check.
            query += " WHERE IdTarea = " + String.valueOf(idTarea) + " ";

            rowTable registro = _app.dbHelp().ExecuteDataRow(query);
            if (registro != null) {
                codigoTipoServicio = registro.getInt(0);
                codigoGrupo = registro.getInt(1);
            }
            if (codigoTipoServicio <= 0) { return false; }

            String estadosPendiente = estadosServicioPendiente(codigoTipoServicio, codigoGrupo);
            query = " SELECT COUNT(*) FROM Pda_Tareas ";
            query += " WHERE IdTarea = " + String.valueOf(idTarea) + " ";
            query += " AND Estado IN ( " + estadosPendiente + " ) ";

            // A missing value falls back to 0, which counts as not pending.
            int recuento = _app.dbHelp().ExecuteScalar_Int(query, 0);
            if (recuento > 0) { return true; }

            return false;
        }
        catch(Exception e) {
            _app.Log().LogError("Error dbFunctions.esTareaPendiente.", e, true);
        }
        return false;
    }

    // #endregion

    // #region Servicios Completados

    public boolean es_EstadoServicioCompletado(int codigoTipoServicio, int codigoEstado, int codigoGrupo) {
        // The && binds before the ||, so this reads as (no type and no group) or no valid state. A
        // positive group with no type still gets a lookup.
        if (codigoTipoServicio <= 0 && codigoGrupo <= 0 || codigoEstado <= 0) { return false; }
        // State 1 is treated as completed before any table is read, whatever the type or group.
        if (codigoEstado == 1) { return true; }

        String query = "";

        try {
            // A positive group always takes precedence over the service type. The type is then not
            // used in the query.
            if (codigoGrupo > 0) {
                // Grupos Estados
                query = " SELECT Tipo FROM GruposEstados_Estados WHERE Tipo > 0 ";
                query += " AND CodigoGrupo = " + String.valueOf(codigoGrupo);
                query += " AND CodigoEstado = " + String.valueOf(codigoEstado);

                Integer recuento = _app.dbHelp().ExecuteScalar_Int(query);
                if (recuento != null && recuento == 1) { return true; }
                else { return false; }
            } else {
                // Estados Servicio
                query = " SELECT E.Tipo ";
                query += " FROM TiposServicios_Estados AS E ";
                query += " WHERE E.CodigoTipoServicio = " + String.valueOf(codigoTipoServicio);
                query += " AND E.CodigoEstado = " + String.valueOf(codigoEstado);
                // Any matching row means completed. The returned value itself is only checked for
                // null.
                query += "\tAND Tipo = 1 ";

                Integer codigoTipo = _app.dbHelp().ExecuteScalar_Int(query);
                if (codigoTipo != null) { return true; }
                else { return false; }
            }
        }
        catch(Exception e) {
            _app.Log().LogError("Error dbFunctions.es_EstadoServicioCompletado.", e);
        }
        return false;
    }

    public String estadosServicioCompletado(int codigoTipoServicio, int codigoGrupo) {
        // The list always starts with state 1, so the IN clause built from it is never empty and
        // state 1 counts as completed for every type and group. For example, table rows at index 1
        // and 2 holding 5 and 7 give "1,5,7". A table that also lists 1 repeats it, which IN
        // ignores.
        String strCodigosEstados = "1"; // Estado por defecto
        if (codigoTipoServicio <= 0 && codigoGrupo <= 0) { return strCodigosEstados; }

        String query = "";

        try {
            if (codigoGrupo > 0) {
                // Grupos Estados
                query = " SELECT CodigoEstado ";
                query += " FROM GruposEstados_Estados ";
                query += " WHERE Tipo = 1 ";
                query += "AND CodigoGrupo = " + String.valueOf(codigoGrupo) + " ";

                String[][] datosTabla = _app.dbHelp().ExecuteDataTable(query);
                if (datosTabla != null) {
                    // Counting starts at index 1, so row 0 of the returned table is never added.
                    // Each value passes through Integer.valueOf, so only integers reach the IN
                    // list. A non-numeric value throws, and the catch returns the codes gathered
                    // up to that row.
                    for (int i = 1; i < datosTabla.length; i++) {
                        int codigoEstado =  Integer.valueOf(datosTabla[i][0]);
                        strCodigosEstados += "," + String.valueOf(codigoEstado);
                    }
                }
                return strCodigosEstados;
            } else {
                // Estados Servicio
                query = " SELECT CodigoEstado ";
                query += " FROM TiposServicios_Estados ";
                query += " WHERE Tipo = 1 ";
                query += "AND CodigoTipoServicio = " + String.valueOf(codigoTipoServicio) + " ";

                String[][] datosTabla = _app.dbHelp().ExecuteDataTable(query);
                if (datosTabla != null) {
                    for (int i = 1; i < datosTabla.length; i++) {
                        int codigoEstado =  Integer.valueOf(datosTabla[i][0]);
                        strCodigosEstados += "," + String.valueOf(codigoEstado);
                    }
                }
                return strCodigosEstados;
            }
        }
        catch(Exception e) {
            _app.Log().LogError("Error dbFunctions.estadosServicioCompletados.", e);
        }
        return strCodigosEstados;
    }

    public boolean esServicioCompletado(String serie, int numero, int numeroServicio) {
        // Identifica si la tarea es realizada o pendiente en Servicios_Completados o Pda_Tareas

        try {
            // Pendientes
            if (esServicioPendiente(serie, numero, numeroServicio) == true) { return false; }
            // Pendientes

            // Comillas escapadas para el literal SQL
            String serieSql = serie == null ? null : serie.replace("'", "''");

            // Reached only when the service is not pending, so a service that is still pending is
            // never reported as completed. Type and group come from Servicios_Completados first,
            // and from Pda_Tareas only when that table has no row.
            String query = " SELECT TipoServicio, GrupoEstados  FROM Servicios_Completados  WHERE Serie = '" + serieSql + "' ";
            query += " AND Numero = " + String.valueOf(numero) + " ";
            query += " AND NumeroServicio = " + String.valueOf(numeroServicio) + " ";

            int codigoTipoServicio = 0;
            int codigoGrupo = 0;

            rowTable registro = _app.dbHelp().ExecuteDataRow(query);
            if (registro != null) {
                codigoTipoServicio = registro.getInt(0);
                codigoGrupo = registro.getInt(1);
            }
            else {
                query = " SELECT TipoServicio, GrupoEstados  FROM Pda_Tareas  WHERE Serie = '" + serieSql + "' ";
                query += " AND Numero = " + String.valueOf(numero) + " ";
                query += " AND NumeroServicio = " + String.valueOf(numeroServicio) + " ";

                registro = _app.dbHelp().ExecuteDataRow(query);
                if (registro != null) {
                    codigoTipoServicio = registro.getInt(0);
                    codigoGrupo = registro.getInt(1);
                }
            }

            // With no row in either table, or a type of zero or less, the service is not
            // completed.
            if (codigoTipoServicio <= 0) { return false; }

            // Servicios_Completados.CodigoEstado
            String estadosCompletado = estadosServicioCompletado(codigoTipoServicio, codigoGrupo);
            query = " SELECT COUNT(*) FROM Servicios_Completados ";
            query += " WHERE Serie = '" + serieSql + "' ";
            query += " AND Numero = " + String.valueOf(numero) + " ";
            query += " AND NumeroServicio = " + String.valueOf(numeroServicio) + " ";
            // The same state list is checked against CodigoEstado here and against Estado in
            // Pda_Tareas below. A match in either table is enough.
            query += " AND CodigoEstado IN ( " + estadosCompletado + " ) ";

            int recuento = _app.dbHelp().ExecuteScalar_Int(query);
            if (recuento > 0) { return true; }
            // Servicios_Completados.CodigoEstado

            // Pda_Tareas.Estado
            query = " SELECT COUNT(*) FROM Pda_Tareas ";
            query += " WHERE Serie = '" + serieSql + "' ";
            query += " AND Numero = " + String.valueOf(numero) + " ";
            query += " AND NumeroServicio = " + String.valueOf(numeroServicio) + " ";
            query += " AND Estado IN ( " + estadosCompletado + " ) ";

            Integer recuentoNullable = _app.dbHelp().ExecuteScalar_Int(query);
            if (recuentoNullable != null && recuentoNullable > 0) { return true; }
            // Pda_Tareas.Estado

            return false;
        }
        catch(Exception e) {
            _app.Log().LogError("Error dbFunctions.esServicioCompletado.", e, true);
        }
        return false;
    }

    // #endregion

    // #region Servicios Cancelados

    public boolean es_EstadoServicioCancelado(int codigoTipoServicio, int codigoEstado, int codigoGrupo) {
        if (codigoTipoServicio <= 0 && codigoGrupo <= 0 || codigoEstado <= 0) { return false; }
        // State 2 is treated as cancelled before any table is read, whatever the type or group.
        if (codigoEstado == 2) { return true; }

        String query = "";

        try {
            if (codigoGrupo > 0) {
                // Grupos Estados
                query = " SELECT Tipo FROM GruposEstados_Estados WHERE Tipo > 0 ";
                query += " AND CodigoGrupo = " + String.valueOf(codigoGrupo);
                query += " AND CodigoEstado = " + String.valueOf(codigoEstado);

                Integer recuento = _app.dbHelp().ExecuteScalar_Int(query);
                // Only a Tipo of exactly 2 gives true here.
                if (recuento != null && recuento == 2) { return true; }
                else { return false; }
            } else {
                // Estados Servicio
                query = " SELECT E.Tipo ";
                query += " FROM TiposServicios_Estados AS E ";
                query += " WHERE E.CodigoTipoServicio = " + String.valueOf(codigoTipoServicio);
                query += " AND E.CodigoEstado = " + String.valueOf(codigoEstado);
                // Any row with Tipo 2 for this type and state means cancelled.
                query += "\tAND Tipo = 2 ";

                Integer codigoTipo = _app.dbHelp().ExecuteScalar_Int(query);
                if (codigoTipo != null) { return true; }
                else { return false; }
            }
        }
        catch(Exception e) {
            _app.Log().LogError("Error dbFunctions.es_EstadoServicioCancelado.", e);
        }
        return false;
    }

    public String estadosServicioCancelado(int codigoTipoServicio, int codigoGrupo) {
        // The list always starts with state 2, so the IN clause is never empty. For example, rows
        // at index 1 and 2 holding 8 and 9 give "2,8,9".
        String strCodigosEstados = "2"; // Estado Tipo Cancelado por defecto
        if (codigoTipoServicio <= 0 && codigoGrupo <= 0) { return strCodigosEstados; }

        String query = "";

        try {
            if (codigoGrupo > 0) {
                // Grupos Estados
                query = " SELECT CodigoEstado ";
                query += " FROM GruposEstados_Estados ";
                query += " WHERE Tipo = 2 ";
                query += "AND CodigoGrupo = " + String.valueOf(codigoGrupo) + " ";

                String[][] datosTabla = _app.dbHelp().ExecuteDataTable(query);
                if (datosTabla != null) {
                    // Row 0 is skipped, and values are parsed as integers exactly as in
                    // estadosServicioCompletado.
                    for (int i = 1; i < datosTabla.length; i++) {
                        int codigoEstado =  Integer.valueOf(datosTabla[i][0]);
                        strCodigosEstados += "," + String.valueOf(codigoEstado);
                    }
                }
                return strCodigosEstados;
            } else {
                // Estados Servicio
                query = " SELECT CodigoEstado ";
                query += " FROM TiposServicios_Estados ";
                query += " WHERE Tipo = 2 ";
                query += "AND CodigoTipoServicio = " + String.valueOf(codigoTipoServicio) + " ";

                String[][] datosTabla = _app.dbHelp().ExecuteDataTable(query);
                if (datosTabla != null) {
                    for (int i = 1; i < datosTabla.length; i++) {
                        int codigoEstado =  Integer.valueOf(datosTabla[i][0]);
                        strCodigosEstados += "," + String.valueOf(codigoEstado);
                    }
                }
                return strCodigosEstados;
            }
        }
        catch(Exception e) {
            _app.Log().LogError("Error dbFunctions.estadosServicioCancelado.", e);
        }
        return strCodigosEstados;
    }

    public boolean esServicioCancelado(String serie, int numero, int numeroServicio) {
        // Identifica si la tarea es realizada, pendiente o cancelada en Servicios_Completados o Pda_Tareas

        try {
            // Pendientes
            if (esServicioPendiente(serie, numero, numeroServicio) == true) { return false; }
            // Pendientes

            // Comillas escapadas para el literal SQL
            String serieSql = serie == null ? null : serie.replace("'", "''");

            // Same order as esServicioCompletado: pending services are excluded first. Type and
            // group come from Servicios_Completados, falling back to Pda_Tareas.
            String query = " SELECT TipoServicio, GrupoEstados  FROM Servicios_Completados ";
            query += " WHERE Serie = '" + serieSql + "' ";
            query += " AND Numero = " + String.valueOf(numero) + " ";
            query += " AND NumeroServicio = " + String.valueOf(numeroServicio) + " ";

            int codigoTipoServicio = 0;
            int codigoGrupo = 0;

            rowTable registro = _app.dbHelp().ExecuteDataRow(query);
            if (registro != null) {
                codigoTipoServicio = registro.getInt(0);
                codigoGrupo = registro.getInt(1);
            }
            else {
                query = " SELECT TipoServicio, GrupoEstados  FROM Pda_Tareas ";
                query += " WHERE Serie = '" + serieSql + "' ";
                query += " AND Numero = " + String.valueOf(numero) + " ";
                query += " AND NumeroServicio = " + String.valueOf(numeroServicio) + " ";

                registro = _app.dbHelp().ExecuteDataRow(query);
                if (registro != null) {
                    codigoTipoServicio = registro.getInt(0);
                    codigoGrupo = registro.getInt(1);
                }
            }

            // With no row in either table, or a type of zero or less, the service is not
            // cancelled.
            if (codigoTipoServicio <= 0) { return false; }

            // Servicios_Completados.CodigoEstado
            String estadosCancelado = estadosServicioCancelado(codigoTipoServicio, codigoGrupo);
            query = " SELECT COUNT(*) FROM Servicios_Completados ";
            query += " WHERE Serie = '" + serieSql + "' ";
            query += " AND Numero = " + String.valueOf(numero) + " ";
            query += " AND NumeroServicio = " + String.valueOf(numeroServicio) + " ";
            // The cancelled states are matched in Servicios_Completados first, then in Pda_Tareas.
            // A match in either is enough.
            query += " AND CodigoEstado IN ( " + estadosCancelado + " ) ";

            int recuento = _app.dbHelp().ExecuteScalar_Int(query);
            if (recuento > 0) { return true; }
            // Servicios_Completados.CodigoEstado

            // Pda_Tareas.Estado
            query = " SELECT COUNT(*) FROM Pda_Tareas ";
            query += " WHERE Serie = '" + serieSql + "' ";
            query += " AND Numero = " + String.valueOf(numero) + " ";
            query += " AND NumeroServicio = " + String.valueOf(numeroServicio) + " ";
            query += " AND Estado IN ( " + estadosCancelado + " ) ";

            recuento = _app.dbHelp().ExecuteScalar_Int(query);
            if (recuento > 0) { return true; }
            // Pda_Tareas.Estado

            return false;
        }
        catch(Exception e) {
            _app.Log().LogError("Error dbFunctions.esServicioAnulado.", e, true);
        }
        return false;
    }

    // #endregion

    // #region Seguimiento Incidencias

    public String CodSeg_SeguimientoIncidencia(String serie, int numero) {
        String strCodigo = "";

        // A number of zero or less returns an empty code without querying.
        if (numero <= 0) { return strCodigo; }

        try {
            // Comillas escapadas para el literal SQL
            String serieSql = serie == null ? null : serie.replace("'", "''");

            String query = " SELECT CodigoSeguimiento ";
            query += " FROM Incidencias AS I ";
            query += " WHERE I.Serie = '" + serieSql + "'";
            query += " AND I.Numero = " + String.valueOf(numero);

            String codigo = _app.dbHelp().ExecuteScalar_String(query);
            // No incident row, or a null code, gives an empty string.
            if (codigo != null) { strCodigo = codigo; }
        }
        catch(Exception e) {
            _app.Log().LogError("Error dbFunctions.CodSeg_SeguimientoIncidencia.", e);
        }
        return strCodigo;
    }

    // #endregion

    // #region TiposProductos

    public int recuento_TiposProducto() {
        int recuento = 0;

        try {
            String query = " SELECT COUNT(*) ";
            query += " FROM TiposProductos ";
            recuento = _app.dbHelp().ExecuteScalar_Int(query);
        }
        catch(Exception e) {
            _app.Log().LogError("Error dbFunctions.recuento_TiposProducto.", e);
        }
        return recuento;
    }

    public String texto_TipoProducto(String strCodigo) {
        String strTexto = "";

        try {
            // Null and empty codes both return an empty string before any query.
            if (TextUtils.isEmpty(strCodigo)) { return ""; }

            // In SQLite, || yields NULL when any operand is NULL. A null Descripcion therefore
            // gives NULL, and the method returns an empty string.
            String query = " SELECT ( Codigo || ' - ' || Descripcion ) ";
            query += " FROM TiposProductos ";
            query += " WHERE Codigo = '" + strCodigo.replace("'", "''") + "' ";

            String texto = _app.dbHelp().ExecuteScalar_String(query);
            if (texto != null) { strTexto = texto; }
        }
        catch(Exception e) {
            _app.Log().LogError("Error dbFunctions.texto_TipoProducto.", e);
        }
        return strTexto;
    }

    // #endregion

    // #region Productos

    public String texto_Producto(int codigoInterno) {
        String strTexto = "";

        if (codigoInterno <= 0) { return strTexto; }

        try {
            // As above, a null Codigo or Descripcion makes the whole text NULL, and the result is
            // an empty string.
            String query = " SELECT ( Codigo || ' - ' || Descripcion ) ";
            query += " FROM Productos ";
            query += " WHERE CodigoInterno = " + String.valueOf(codigoInterno);

            String texto = _app.dbHelp().ExecuteScalar_String(query);
            if (texto != null) { strTexto = texto; }
        }
        catch(Exception e) {
            _app.Log().LogError("Error dbFunctions.texto_Producto.", e);
        }
        return strTexto;
    }

    public boolean producto_EsReciclable(int codigoInterno) {
        boolean esReciclable = false;

        if (codigoInterno <= 0) { return esReciclable; }

        try {
            String query = " SELECT Reciclable ";
            query += " FROM Productos ";
            query += " WHERE CodigoInterno = " + String.valueOf(codigoInterno);

            Integer recuento = _app.dbHelp().ExecuteScalar_Int(query);
            // Only a stored value of exactly 1 marks the product recyclable. NULL, 0, other values
            // or a missing product give false.
            if (recuento != null && recuento == 1) { esReciclable = true; }
        }
        catch(Exception e) {
            _app.Log().LogError("Error dbFunctions.producto_EsReciclable.", e);
        }
        return esReciclable;
    }

    public boolean producto_EsConsumible(int codigoInterno) {
        boolean esConsumible = false;

        if (codigoInterno <= 0) { return esConsumible; }

        try {
            String query = " SELECT Consumible ";
            query += " FROM Productos ";
            query += " WHERE CodigoInterno = " + String.valueOf(codigoInterno);

            Integer recuento = _app.dbHelp().ExecuteScalar_Int(query);
            // Only a stored value of exactly 1 marks the product consumable.
            if (recuento != null && recuento == 1) { esConsumible = true; }
        }
        catch(Exception e) {
            _app.Log().LogError("Error dbFunctions.producto_EsConsumible.", e);
        }
        return esConsumible;
    }

    // #endregion

    // #region Incidencias Servicio

    public String texto_IncidenciaServicio(int codigoTipoServicio, int codigoIncidencia, int codigoGrupo) {
        String strTexto = "";

        // A positive service type is required even when a group is given and the type is not part
        // of the query.
        if (codigoTipoServicio <= 0 || codigoIncidencia <= 0) { return strTexto; }

        try {
            String query = "";

            // A positive group chooses the group's incident table instead of the service type's.
            if (codigoGrupo > 0) {
                query = " SELECT ( CodigoIncidencia || ' - ' || Incidencia ) AS Texto ";
                query += " FROM GruposTiposIncidencias_Incidencias ";
                query += " WHERE CodigoGrupo = " + String.valueOf(codigoGrupo);
                query += "\tAND CodigoInterno = " + String.valueOf(codigoIncidencia);
            } else {
                query = " SELECT ( CodigoIncidencia || ' - ' || Incidencia ) AS Texto ";
                query += " FROM TiposServicios_Incidencias ";
                query += " WHERE CodigoTipoServicio = " + String.valueOf(codigoTipoServicio);
                query += "\tAND CodigoInterno = " + String.valueOf(codigoIncidencia);
            }

            String texto = _app.dbHelp().ExecuteScalar_String(query);
            if (texto != null) { strTexto = texto; }
        }
        catch(Exception e) {
            _app.Log().LogError("Error dbFunctions.texto_IncidenciaServicio.", e);
        }
        return strTexto;
    }

    // #endregion

    // #region Calificaciones Incidencia Servicio

    public String texto_CalifIncdServicio(int codigoTipoServicio, int codigoCalificacion) {
        String strTexto = "";

        // Both codes must be positive; otherwise an empty text is returned without querying.
        if (codigoTipoServicio <= 0 || codigoCalificacion <= 0) { return strTexto; }

        try {
            String query = " SELECT ( CodigoCalificacion || ' - ' || Calificacion ) AS Texto ";
            query += " FROM TiposServicios_CalifIncd ";
            query += " WHERE CodigoTipoServicio = " + String.valueOf(codigoTipoServicio);
            query += "\tAND CodigoInterno = " + String.valueOf(codigoCalificacion);

            String texto = _app.dbHelp().ExecuteScalar_String(query);
            if (texto != null) { strTexto = texto; }
        }
        catch(Exception e) {
            _app.Log().LogError("Error dbFunctions.texto_CalifIncdServicio.", e);
        }
        return strTexto;
    }

    // #endregion

    // #region Productos

    public String codigo_Producto(int codigoInterno) {
        String strCodigo = "";

        if (codigoInterno <= 0) { return strCodigo; }

        try {
            String query = " SELECT Codigo ";
            query += " FROM Productos ";
            query += " WHERE CodigoInterno = " + String.valueOf(codigoInterno);

            String texto = _app.dbHelp().ExecuteScalar_String(query);
            if (texto != null) { strCodigo = texto; }
        }
        catch(Exception e) {
            _app.Log().LogError("Error dbFunctions.codigo_Producto.", e);
        }
        return strCodigo;
    }

    public int codigoInterno_Producto(String strCodigo) {
        int codigoInterno = 0;

        try {
            // A null code throws here. The exception is logged and the method returns 0.
            if (strCodigo.equals("")) { return codigoInterno; }

            String query = " SELECT CodigoInterno ";
            query += " FROM Productos ";
            query += " WHERE Codigo = '" + strCodigo.replace("'", "''") + "' ";

            // No matching product gives 0, which callers can tell apart from real internal codes
            // only if those are positive.
            codigoInterno = _app.dbHelp().ExecuteScalar_Int(query, 0);
        }
        catch(Exception e) {
            _app.Log().LogError("Error dbFunctions.codigoInterno_Producto.", e);
        }
        return codigoInterno;
    }

    public String descripcion_Producto(int codigoInterno) {
        String strTexto = "";

        if (codigoInterno <= 0) { return strTexto; }

        try {
            String query = " SELECT Descripcion ";
            query += " FROM Productos ";
            query += " WHERE CodigoInterno = " + String.valueOf(codigoInterno);

            String texto = _app.dbHelp().ExecuteScalar_String(query);
            if (texto != null) { strTexto = texto; }
        }
        catch(Exception e) {
            _app.Log().LogError("Error dbFunctions.descripcion_Producto.", e);
        }
        return strTexto;
    }

    public boolean Producto_ConNumeroSerie(int codigoInterno) {
        boolean resultado = false;

        if (codigoInterno <= 0) { return resultado; }

        try {
            String query = " SELECT P.CodigoInterno ";
            query += " FROM Productos AS P";
            // With a LEFT JOIN, a product whose type has no TiposProductos row still qualifies
            // through its own flag, because TP.NumeroSerie is then NULL.
            query += " LEFT JOIN TiposProductos AS TP ON P.CodigoTipo = TP.Codigo ";
            query += " WHERE P.CodigoInterno = " + String.valueOf(codigoInterno);
            query += "  AND ( P.NumeroSerie = 1 OR TP.NumeroSerie = 1 ) ";

            Integer valor = _app.dbHelp().ExecuteScalar_Int(query);
            // The result depends only on whether a row came back. The returned value itself is not
            // inspected.
            if (valor != null) { resultado = true; } else { resultado = false; }
        }
        catch(Exception e) {
            _app.Log().LogError("Error dbFunctions.Producto_ConNumeroSerie.", e);
        }
        return resultado;
    }

    public boolean Producto_ConLote(int codigoInterno) {
        boolean resultado = false;

        if (codigoInterno <= 0) { return resultado; }

        try {
            String query = " SELECT P.CodigoInterno ";
            query += " FROM Productos AS P";
            query += " LEFT JOIN TiposProductos AS TP ON P.CodigoTipo = TP.Codigo ";
            query += " WHERE P.CodigoInterno = " + String.valueOf(codigoInterno);
            // The same LEFT JOIN rule applies: either the product's own Lote flag or its type's
            // flag is enough.
            query += "  AND ( P.Lote = 1 OR TP.Lote = 1 ) ";

            Integer valor = _app.dbHelp().ExecuteScalar_Int(query);
            // True only when a row satisfying either Lote flag exists.
            if (valor != null) { resultado = true; } else { resultado = false; }
        }
        catch(Exception e) {
            _app.Log().LogError("Error dbFunctions.Producto_ConLote.", e);
        }
        return resultado;
    }

    // #endregion

    // #region Stock WebService (Productos_WS)

    public int stock_ProductoWS(int codigoInterno) {
        int intResultado = 0;

        if (codigoInterno <= 0) { return intResultado; }

        try {
            // Verificar si existe la tabla
            String query = "SELECT name FROM sqlite_master ";
            query += "WHERE type='table' AND name='Productos_WS';";
            String vTabla = _app.dbHelp().ExecuteScalar_String(query);
            if (!"Productos_WS".equals(vTabla)) { return 0; }

            query = " SELECT Stock ";
            query += " FROM Productos_WS ";
            query += " WHERE CodigoInterno = " + String.valueOf(codigoInterno);

            int resultado = _app.dbHelp().ExecuteScalar_Int(query, 0);
            // Zero, negative or missing stock all return 0.
            if (resultado > 0) { intResultado = resultado; }
        }
        catch(Exception e) {
            _app.Log().LogError("Error dbFunctions.stock_ProductoWS.", e);
        }
        return intResultado;
    }

    public String numSerie_ProductoWS(int codigoInterno) {
        String strResultado = "";

        if (codigoInterno <= 0) { return strResultado; }

        try {
            // Verificar si existe la tabla
            String query = "SELECT name FROM sqlite_master ";
            // A missing Productos_WS table returns an empty string without logging.
            query += "WHERE type='table' AND name='Productos_WS';";
            String vTabla = _app.dbHelp().ExecuteScalar_String(query);
            if (!"Productos_WS".equals(vTabla)) { return ""; }

            query = " SELECT StrNumeroSerie ";
            query += " FROM Productos_WS ";
            query += " WHERE CodigoInterno = " + String.valueOf(codigoInterno);
            // Empty serial numbers are excluded, so an empty value and a missing row both give an
            // empty string.
            query += " AND StrNumeroSerie <> '' ";

            String resultado = _app.dbHelp().ExecuteScalar_String(query);
            if (resultado != null) { strResultado = resultado; }
        }
        catch(Exception e) {
            _app.Log().LogError("Error dbFunctions.numSerie_ProductoWS.", e);
        }
        return strResultado;
    }

    public String lote_ProductoWS(int codigoInterno) {
        String strResultado = "";

        if (codigoInterno <= 0) { return strResultado; }

        try {
            // Verificar si existe la tabla
            String query = "SELECT name FROM sqlite_master ";
            // A missing Productos_WS table returns an empty string without logging.
            query += "WHERE type='table' AND name='Productos_WS';";
            String vTabla = _app.dbHelp().ExecuteScalar_String(query);
            if (!"Productos_WS".equals(vTabla)) { return ""; }

            query = " SELECT StrLote ";
            query += " FROM Productos_WS ";
            query += " WHERE CodigoInterno = " + String.valueOf(codigoInterno);
            // Empty lots are excluded, so an empty value and a missing row both give an empty
            // string.
            query += " AND StrLote <> '' ";

            String resultado = _app.dbHelp().ExecuteScalar_String(query);
            if (resultado != null) { strResultado = resultado; }
        }
        catch(Exception e) {
            _app.Log().LogError("Error dbFunctions.lote_ProductoWS.", e);
        }
        return strResultado;
    }
    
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

    // </editor-fold>
    

    // <editor-fold defaultstate="collapsed" desc="Campos para consultas SQL">

    /**
     * Campos de partes de servicios
     */
    private String LCampos_PartesServicios(){
        // An empty cache means the list is not built yet. Once built, later changes to the
        // parameter are not seen.
        if (!_lCampPartesServPend.equals("")) return _lCampPartesServPend;


        // Default list, used when the parameter is empty or reading it fails. EnCurso is '1' only
        // when the PPS row has a date, and both dates fall back to the PS date.
        String camposDatos = " DISTINCT ( PS.Serie || '/' || PS.Numero ) AS IdServicio, " +
            " COALESCE(PPS.fecha, PS.fecha) AS FechaDate, " +
            " CASE WHEN PPS.Fecha IS NOT NULL" +
            " THEN '1' ELSE '0' END As EnCurso, " +
            " PS.Area AS CodigoArea, PS.CodigoZona, PS.CodigoRecorrido, " +
            " strftime( '%d/%m', COALESCE(PPS.Fecha, PS.Fecha) ) AS Fecha, " +
            " ST.Descripcion AS Sitio, " +
            " TS.Descripcion AS Tipo, " +
            " Z.Descripcion AS Zona, " +
            " ( PS.Serie || '-' || PS.Numero ) AS Id, "+
            " ST.CodigoAlternativo As CodigoAlternativo, " +
            " ST.Direccion1 || ' ' || ST.Poblacion || ' ' || ST.CodigoPostal AS DireccionPostal, " +
            " R.Descripcion AS Recorrido ";

        try{
            ArrayList<String> otrosDatosVisibles = _app.dbFunc().OtrosDatosVisibles();
            // Commas are turned into semicolons, so either separator works. Only the whole string
            // is trimmed: "Fecha, Sitio" yields " Sitio", which matches no name and is dropped.
            String datosAdicionales = _app.dbFunc().ValorParametro(SqlKeys.Term_LPartesServPend_Campos).trim().replace(",",";");
            if (!datosAdicionales.equals("")) {
                // These key columns are always kept. Configured fields can only be added after
                // them.
                String camposDatosAux = " DISTINCT ( PS.Serie || '/' || PS.Numero ) AS IdServicio, " +
                    " COALESCE(PPS.fecha, PS.fecha) AS FechaDate, " +
                    " CASE WHEN PPS.Fecha IS NOT NULL" +
                    " THEN '1' ELSE '0' END As EnCurso, " +
                    " PS.Area AS CodigoArea, PS.CodigoZona, PS.CodigoRecorrido ";
                // Only a string with a separator past the first character is read as a list of
                // names. A single name, or one with a leading separator, goes to the next branch.
                if (datosAdicionales.indexOf(";")>0){
                    // Fields are added in parameter order. A repeated name adds its column twice,
                    // and unknown names add nothing.
                    for (String datoAdic : datosAdicionales.split(";")) {
                        String campoDatoAdic = "";
                        if (datoAdic.equals("Fecha"))
                            campoDatoAdic = " strftime( '%d/%m', COALESCE(PPS.Fecha, PS.Fecha) ) AS Fecha ";
                        else if (datoAdic.equals("Sitio"))
                            campoDatoAdic = " ST.Descripcion AS Sitio ";
                        else if (datoAdic.equals("Tipo"))
                            campoDatoAdic = " TS.Descripcion AS Tipo ";
                        else if (datoAdic.equals("Zona"))
                            campoDatoAdic = " Z.Descripcion AS Zona ";
                        else if (datoAdic.equals("Area"))
                            campoDatoAdic = " A.Descripcion AS Area ";
                        else if (datoAdic.equals("Id"))
                            campoDatoAdic = " ( PS.Serie || '-' || PS.Numero ) AS Id ";
                        else if (datoAdic.equals("CodigoAlternativo"))
                            campoDatoAdic = " ST.CodigoAlternativo As CodigoAlternativo ";
                        else if (datoAdic.equals("DireccionPostal"))
                            campoDatoAdic = " ST.Direccion1 || ' ' || ST.Poblacion || ' ' || ST.CodigoPostal AS DireccionPostal ";
                        else if (datoAdic.equals("Recorrido"))
                            campoDatoAdic = " R.Descripcion AS Recorrido ";
                        else if (datoAdic.equals("Campo1") && otrosDatosVisibles.contains("campo1"))
                            campoDatoAdic = " ( SELECT SV.Campo1 FROM Servicios_Pendientes SV WHERE SV.Serie = PS.Serie AND SV.Numero = PS.Numero ORDER BY SV.Campo1 DESC LIMIT 1 ) AS [" + _app.dbFunc().CampoServicios_Alias(1) + "] ";
                        else if (datoAdic.equals("Campo2") && otrosDatosVisibles.contains("campo2"))
                            campoDatoAdic = " ( SELECT SV.Campo2 FROM Servicios_Pendientes SV WHERE SV.Serie = PS.Serie AND SV.Numero = PS.Numero ORDER BY SV.Campo2 DESC LIMIT 1 ) AS [" + _app.dbFunc().CampoServicios_Alias(2) + "] ";
                        else if (datoAdic.equals("Campo3") && otrosDatosVisibles.contains("campo3"))
                            campoDatoAdic = " ( SELECT SV.Campo3 FROM Servicios_Pendientes SV WHERE SV.Serie = PS.Serie AND SV.Numero = PS.Numero ORDER BY SV.Campo3 DESC LIMIT 1 ) AS [" + _app.dbFunc().CampoServicios_Alias(3) + "] ";
                        else if (datoAdic.equals("Campo4") && otrosDatosVisibles.contains("campo4"))
                            campoDatoAdic = " ( SELECT SV.Campo4 FROM Servicios_Pendientes SV WHERE SV.Serie = PS.Serie AND SV.Numero = PS.Numero ORDER BY SV.Campo4 DESC LIMIT 1 ) AS [" + _app.dbFunc().CampoServicios_Alias(4) + "] ";
                        else if (datoAdic.equals("Campo5") && otrosDatosVisibles.contains("campo5"))
                            campoDatoAdic = " ( SELECT SV.Campo5 FROM Servicios_Pendientes SV WHERE SV.Serie = PS.Serie AND SV.Numero = PS.Numero ORDER BY SV.Campo5 DESC LIMIT 1 ) AS [" + _app.dbFunc().CampoServicios_Alias(5) + "] ";
                        else if (datoAdic.equals("Campo6") && otrosDatosVisibles.contains("campo6"))
                            campoDatoAdic = " ( SELECT SV.Campo6 FROM Servicios_Pendientes SV WHERE SV.Serie = PS.Serie AND SV.Numero = PS.Numero ORDER BY SV.Campo6 DESC LIMIT 1 ) AS [" + _app.dbFunc().CampoServicios_Alias(6) + "] ";
                        else if (datoAdic.equals("Campo7") && otrosDatosVisibles.contains("campo7"))
                            campoDatoAdic = " ( SELECT SV.Campo7 FROM Servicios_Pendientes SV WHERE SV.Serie = PS.Serie AND SV.Numero = PS.Numero ORDER BY SV.Campo7 DESC LIMIT 1 ) AS [" + _app.dbFunc().CampoServicios_Alias(7) + "] ";
                        else if (datoAdic.equals("Campo8") && otrosDatosVisibles.contains("campo8"))
                            campoDatoAdic = " ( SELECT SV.Campo8 FROM Servicios_Pendientes SV WHERE SV.Serie = PS.Serie AND SV.Numero = PS.Numero ORDER BY SV.Campo8 DESC LIMIT 1 ) AS [" + _app.dbFunc().CampoServicios_Alias(8) + "] ";
                        else if (datoAdic.equals("Campo9") && otrosDatosVisibles.contains("campo9"))
                            campoDatoAdic = " ( SELECT SV.Campo9 FROM Servicios_Pendientes SV WHERE SV.Serie = PS.Serie AND SV.Numero = PS.Numero ORDER BY SV.Campo9 DESC LIMIT 1 ) AS [" + _app.dbFunc().CampoServicios_Alias(9) + "] ";
                        else if (datoAdic.equals("Campo10") && otrosDatosVisibles.contains("campo10"))
                            campoDatoAdic = " ( SELECT SV.Campo10 FROM Servicios_Pendientes SV WHERE SV.Serie = PS.Serie AND SV.Numero = PS.Numero ORDER BY SV.Campo10 DESC LIMIT 1 ) AS [" + _app.dbFunc().CampoServicios_Alias(10) + "] ";

                        if (!campoDatoAdic.equals("")){
                            // The base list is never empty, so every added field gets a leading
                            // comma.
                            if (!camposDatosAux.equals("")) camposDatosAux += ", ";
                            camposDatosAux += campoDatoAdic;
                        }

                    }
                    camposDatos = camposDatosAux;
                }else if (!datosAdicionales.equals("")){
                    // This text is appended to the SQL unchanged, not mapped to a column like list
                    // entries.
                    camposDatos = " DISTINCT ( PS.Serie || '/' || PS.Numero ) AS IdServicio, " +
                    " COALESCE(PPS.fecha, PS.fecha) AS FechaDate, " +
                    " CASE WHEN PPS.Fecha IS NOT NULL" +
                    " THEN '1' ELSE '0' END As EnCurso, " +
                    " PS.Area AS CodigoArea, PS.CodigoZona, PS.CodigoRecorrido " +
                    ", " + datosAdicionales;
                }else{
                    camposDatos = camposDatosAux;
                }

            }
        }catch(Exception ex){
            // If a failure happens mid-loop, the default list is kept. It is still cached, so the
            // parameter is not read again.
            _app.Log().LogError("Error dbFunctions.LCampos_PartesServiciosPendientes.", ex);
        }

        _lCampPartesServPend = camposDatos;

        return camposDatos;
    }
	
	
	/**
	 * Builds the SQL for the list of service parts. Finalizados picks finalized rows from
	 * PDA_Partes_Servicios; otherwise it picks pending rows not yet finalized on the terminal.
	 * Condiciones is appended verbatim after AND. On any exception the error is logged and
	 * whatever SQL was built so far is returned, possibly empty or cut short.
	 */
	public String sqlLPartesServicios(ObjFiltroPartesServicios Filtro, String Condiciones, boolean PartesPendWifi, boolean Finalizados){

		String					SQL = "";
		String					SQLAux = "";
		ArrayList<String>		OtrosDatos = null;
		SimpleDateFormat  		fdfCal = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);

	
		Exception EXC = null;			
		String 		Campos = LCampos_PartesServicios();
		
		try{		
			
			OtrosDatos = _app.dbFunc().OtrosDatosVisibles();

			SQL = " SELECT " + Campos + " ";
			if (Finalizados){
				SQL += " FROM PDA_Partes_Servicios AS PS ";
				SQL += " LEFT JOIN PDA_Partes_Servicios PPS ";
				SQL += "\tON PS.IdParteServicio = PPS.IdParteServicio ";
			}else{
				SQL += " FROM Partes_Servicios_Pendientes AS PS ";
				SQL += " LEFT JOIN PDA_Partes_Servicios PPS ";
				SQL += "\tON PS.Serie = PPS.Serie AND PS.Numero = PPS.Numero ";
			}
	
			SQL += " LEFT JOIN Sitios AS ST ";
			SQL += "   ON PS.CodigoSitio = ST.CodigoInterno ";
	
			SQL += " LEFT JOIN Areas AS A ";
			SQL += "   ON PS.Area = A.Codigo ";
	
			SQL += " LEFT JOIN Zonas AS Z ";
			SQL += "   ON PS.CodigoZona = Z.Codigo ";
	
			SQL += " LEFT JOIN TiposServicios AS TS ";
			SQL += "   ON PS.TipoServicio = TS.CodigoInterno ";

			SQL += " LEFT JOIN Recorridos AS R ";
			SQL += "\tON PS.CodigoRecorrido = R.CodigoInterno ";

			// STA is joined only when the ambito filter is set, because only that filter refers to
			// STA. Keep this test in step with the one below.
			if ((Filtro != null) && (!Filtro.CodigoAmbito.equals(""))){
				SQL += " LEFT JOIN Sitios_Ambitos AS STA ";
				SQL += " ON ST.CodigoInterno = STA.CodigoSitio ";
			}
	
			// This always-present WHERE term lets every later condition start with AND. It also
			// skips parts numbered 0 or below.
			SQL += " WHERE PS.Numero > 0 ";
			if (Finalizados){
				SQL += " AND PPS.Finalizado = 1 ";
			}else{
				// A NULL Finalizado means the left join found no terminal record, so that part
				// counts as pending too.
				SQL += " AND ( PPS.Finalizado IS NULL OR PPS.Finalizado = 0 ) ";
			}
	
			if (!TextUtils.isEmpty(Condiciones)) {
				SQL += " AND " + Condiciones + " ";
			}

			if (Get_FiltroRecorrido() > 0) {
				if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_FiltSvcPend_RecorridoAsignado)){
					SQL += " AND TR.CodigoRecorrido = " + String.valueOf(Get_FiltroRecorrido());
				}else{
                    SQL += " AND PS.CodigoSitio IN ( SELECT CodigoSitio FROM RecorridosLin WHERE CodigoRecorrido = " + String.valueOf(Get_FiltroRecorrido()) + " ) ";
                    String TiposServicios = GetTiposServiciosRecorrido(Get_FiltroRecorrido());
                    if (!TiposServicios.equals("")) {
                        SQL += " AND PS.TipoServicio IN ( " + TiposServicios + " ) ";
                    }
                }
			}

			
			// Every filter field must be non-null. A null throws, is caught, and leaves the SQL
			// cut short. Numeric filters of 0 or less and empty strings are skipped.
			if (Filtro != null){
				// A date equal to FechaVacia means no bound.
				if (!Filtro.FechaIni.equals(new FechaVacia().getDate()))
				SQL += " AND PS.Fecha >= '" + fdfCal.format(Filtro.FechaIni) + " 00:00:00' ";
				// The upper bound is midnight at the start of FechaFin, so rows timed later that
				// day fall outside it.
				if (!Filtro.FechaFin.equals(new FechaVacia().getDate()))
				SQL += " AND PS.Fecha <= '" + fdfCal.format(Filtro.FechaFin) + " 00:00:00' ";
				// Prefix match, so code "A1" also matches "A10". Single quotes are doubled to stay
				// inside the SQL literal.
				if (!Filtro.CodigoZona.equals(""))
				SQL += " AND PS.CodigoZona LIKE '" + Filtro.CodigoZona.replace("'", "''") + "%' ";
				if (Filtro.CodigoSitio > 0)
				SQL += " AND PS.CodigoSitio = " + String.valueOf(Filtro.CodigoSitio) + " ";
				if (Filtro.TipoServicio > 0)
				SQL += " AND PS.TipoServicio = " + String.valueOf(Filtro.TipoServicio) + " ";
				if (Filtro.CodigoEmpleado > 0)
				SQL += " AND PS.CodigoEmpleado = " + String.valueOf(Filtro.CodigoEmpleado) + " ";
				if (!Filtro.CodigoArea.equals(""))
				SQL += " AND PS.Area LIKE '" + Filtro.CodigoArea.replace("'", "''") + "%' ";
				if (!Filtro.CodigoAmbito.equals("")) {
					SQL += " AND ( ST.CodigoAmbito LIKE '" + Filtro.CodigoAmbito.replace("'", "''") + "%' ";
					SQL += "  OR  STA.CodigoAmbito LIKE '" + Filtro.CodigoAmbito.replace("'", "''") + "%' ) ";
				}
				if (!Filtro.TipoSitio.equals(""))
				SQL += " AND ST.CodigoTipo LIKE '" + Filtro.TipoSitio.replace("'", "''") + "%' ";
				if (!Filtro.GrupoServicios.equals(""))
				SQL += " AND PS.TipoServicio IN   ( SELECT TipoServicio FROM GruposServiciosLin WHERE CodigoGrupo LIKE '" + Filtro.GrupoServicios.replace("'", "''") + "%' ) ";
				// Serie is matched exactly, not by prefix.
				if (!Filtro.Serie.equals(""))
				SQL += " AND PS.Serie = '" + Filtro.Serie.replace("'", "''") + "' ";
				if (Filtro.Numero > 0)
				SQL += " AND PS.Numero = " + String.valueOf(Filtro.Numero) + " ";
				if (Filtro.RecorridoServicio > 0)
				SQL += " AND PS.CodigoRecorrido = " + Filtro.RecorridoServicio + " ";

				// A CampoN filter applies only when "campoN" is in OtrosDatos. A value set on a
				// field that isn't visible is ignored.
				if (!Filtro.Campo1.equals("")
						&& OtrosDatos.contains("campo1")) SQL += " AND EXISTS ( SELECT * FROM Servicios_Pendientes SV WHERE SV.Serie = PS.Serie AND SV.Numero = PS.Numero AND SV.Campo1 = '" + Filtro.Campo1.replace("'", "''") + "' ) ";
				if (!Filtro.Campo2.equals("")
						&& OtrosDatos.contains("campo2")) SQL += " AND EXISTS ( SELECT * FROM Servicios_Pendientes SV WHERE SV.Serie = PS.Serie AND SV.Numero = PS.Numero AND SV.Campo2 = '" + Filtro.Campo2.replace("'", "''") + "' ) ";
				if (!Filtro.Campo3.equals("")
						&& OtrosDatos.contains("campo3")) SQL += " AND EXISTS ( SELECT * FROM Servicios_Pendientes SV WHERE SV.Serie = PS.Serie AND SV.Numero = PS.Numero AND SV.Campo3 = '" + Filtro.Campo3.replace("'", "''") + "' ) ";
				if (!Filtro.Campo4.equals("")
						&& OtrosDatos.contains("campo4")) SQL += " AND EXISTS ( SELECT * FROM Servicios_Pendientes SV WHERE SV.Serie = PS.Serie AND SV.Numero = PS.Numero AND SV.Campo4 = '" + Filtro.Campo4.replace("'", "''") + "' ) ";
				if (!Filtro.Campo5.equals("")
						&& OtrosDatos.contains("campo5")) SQL += " AND EXISTS ( SELECT * FROM Servicios_Pendientes SV WHERE SV.Serie = PS.Serie AND SV.Numero = PS.Numero AND SV.Campo5 = '" + Filtro.Campo5.replace("'", "''") + "' ) ";
				if (!Filtro.Campo6.equals("")
						&& OtrosDatos.contains("campo6")) SQL += " AND EXISTS ( SELECT * FROM Servicios_Pendientes SV WHERE SV.Serie = PS.Serie AND SV.Numero = PS.Numero AND SV.Campo6 = '" + Filtro.Campo6.replace("'", "''") + "' ) ";
				if (!Filtro.Campo7.equals("")
						&& OtrosDatos.contains("campo7")) SQL += " AND EXISTS ( SELECT * FROM Servicios_Pendientes SV WHERE SV.Serie = PS.Serie AND SV.Numero = PS.Numero AND SV.Campo7 = '" + Filtro.Campo7.replace("'", "''") + "' ) ";
				if (!Filtro.Campo8.equals("")
						&& OtrosDatos.contains("campo8")) SQL += " AND EXISTS ( SELECT * FROM Servicios_Pendientes SV WHERE SV.Serie = PS.Serie AND SV.Numero = PS.Numero AND SV.Campo8 = '" + Filtro.Campo8.replace("'", "''") + "' ) ";
				if (!Filtro.Campo9.equals("")
						&& OtrosDatos.contains("campo9")) SQL += " AND EXISTS ( SELECT * FROM Servicios_Pendientes SV WHERE SV.Serie = PS.Serie AND SV.Numero = PS.Numero AND SV.Campo9 = '" + Filtro.Campo9.replace("'", "''") + "' ) ";
				if (!Filtro.Campo10.equals("")
						&& OtrosDatos.contains("campo10")) SQL += " AND EXISTS ( SELECT * FROM Servicios_Pendientes SV WHERE SV.Serie = PS.Serie AND SV.Numero = PS.Numero AND SV.Campo10 = '" + Filtro.Campo10.replace("'", "''") + "' ) ";
			}

			// Partes creados en el terminal que no figuran entre los pendientes
			if (PartesPendWifi){
				// Second SELECT of the UNION. It swaps the status column expression for the
				// constant '2' and repoints " PS." columns to PPS. Both replacements need an exact
				// text match in Campos, leading space included. If they don't match, nothing
				// changes and the row source silently differs.
				SQLAux = " SELECT " + Campos.replace(" CASE WHEN PPS.Fecha IS NOT NULL THEN '1' ELSE '0' END ", " '2' ").replace( " PS.", " PPS." );
				SQLAux += " FROM PDA_Partes_Servicios AS PPS ";
				SQLAux += " LEFT JOIN Partes_Servicios_Pendientes PS ";
				SQLAux += "\tON PS.Serie = PPS.Serie AND PS.Numero = PPS.Numero ";

				SQLAux += " LEFT JOIN Sitios AS ST ";
				SQLAux += "   ON PPS.CodigoSitio = ST.CodigoInterno ";

				SQLAux += " LEFT JOIN Areas AS A ";
				SQLAux += "   ON PPS.Area = A.Codigo ";

				SQLAux += " LEFT JOIN Zonas AS Z ";
				SQLAux += "   ON PPS.CodigoZona = Z.Codigo ";

				SQLAux += " LEFT JOIN TiposServicios AS TS ";
				SQLAux += "   ON PPS.TipoServicio = TS.CodigoInterno ";

				SQLAux += " LEFT JOIN Recorridos AS R ";
				SQLAux += "\tON PPS.CodigoRecorrido = R.CodigoInterno ";

				if ((Filtro != null) && (!Filtro.CodigoAmbito.equals(""))) {
					SQLAux += " LEFT JOIN Sitios_Ambitos AS STA ";
					SQLAux += " ON ST.CodigoInterno = STA.CodigoSitio ";
				}

				// Anti-join. PS.Serie is NULL only when no pending row matched, so this keeps
				// parts that exist on the terminal only. It also keeps only unfinished parts,
				// whatever Finalizados says.
				SQLAux += " WHERE PS.Serie IS NULL AND ( PPS.Finalizado IS NULL OR PPS.Finalizado = 0 ) ";

                if (Get_FiltroRecorrido() > 0) {
                    if (ValorBooleanoParametro(SqlKeys.Term_FiltSvcPend_RecorridoAsignado)){
                        SQLAux += " AND TR.CodigoRecorrido = " + String.valueOf(Get_FiltroRecorrido());
                    }else{
                        SQLAux += " AND PPS.CodigoSitio IN ( SELECT CodigoSitio FROM RecorridosLin WHERE CodigoRecorrido = " + String.valueOf(Get_FiltroRecorrido()) + " ) ";
                        String TiposServicios = GetTiposServiciosRecorrido(Get_FiltroRecorrido());
                        if (!TiposServicios.equals("")) {
                            SQLAux += " AND PPS.TipoServicio IN ( " + TiposServicios + " ) ";
                        }
                    }
                }

				// These filters mirror the block above, but on PPS columns. A change to one block
				// must be made in the other as well.
				if (Filtro != null){
					if (!Filtro.FechaIni.equals(new FechaVacia().getDate()))
						SQLAux += " AND PPS.Fecha >= '" + fdfCal.format(Filtro.FechaIni) + " 00:00:00' ";
					if (!Filtro.FechaFin.equals(new FechaVacia().getDate()))
						SQLAux += " AND PPS.Fecha <= '" + fdfCal.format(Filtro.FechaFin) + " 00:00:00' ";
					if (!Filtro.CodigoZona.equals(""))
						SQLAux += " AND PPS.CodigoZona LIKE '" + Filtro.CodigoZona.replace("'", "''") + "%' ";
					if (Filtro.CodigoSitio > 0)
						SQLAux += " AND PPS.CodigoSitio = " + String.valueOf(Filtro.CodigoSitio) + " ";
					if (Filtro.TipoServicio > 0)
						SQLAux += " AND PPS.TipoServicio = " + String.valueOf(Filtro.TipoServicio) + " ";
					if (Filtro.CodigoEmpleado > 0)
						SQLAux += " AND PPS.CodigoEmpleado = " + String.valueOf(Filtro.CodigoEmpleado) + " ";
					if (!Filtro.CodigoArea.equals(""))
						SQLAux += " AND PPS.Area LIKE '" + Filtro.CodigoArea.replace("'", "''") + "%' ";
					if (!Filtro.CodigoAmbito.equals("")) {
						SQLAux += " AND ( ST.CodigoAmbito LIKE '" + Filtro.CodigoAmbito.replace("'", "''") + "%' ";
						SQLAux += "  OR  STA.CodigoAmbito LIKE '" + Filtro.CodigoAmbito.replace("'", "''") + "%' ) ";
					}
					if (!Filtro.TipoSitio.equals(""))
						SQLAux += " AND ST.CodigoTipo LIKE '" + Filtro.TipoSitio.replace("'", "''") + "%' ";
					if (!Filtro.GrupoServicios.equals(""))
						SQLAux += " AND PPS.TipoServicio IN   ( SELECT TipoServicio FROM GruposServiciosLin WHERE CodigoGrupo LIKE '" + Filtro.GrupoServicios.replace("'", "''") + "%' ) ";
					if (!Filtro.Serie.equals(""))
						SQLAux += " AND PPS.Serie = '" + Filtro.Serie.replace("'", "''") + "' ";
					if (Filtro.Numero > 0)
						SQLAux += " AND PPS.Numero = " + String.valueOf(Filtro.Numero) + " ";
					if (Filtro.RecorridoServicio > 0)
						SQLAux += " AND PPS.CodigoRecorrido = " + Filtro.RecorridoServicio + " ";

					if (!Filtro.Campo1.equals("")
							&& OtrosDatos.contains("campo1")) SQLAux += " AND EXISTS ( SELECT * FROM Servicios_Pendientes SV WHERE SV.Serie = PPS.Serie AND SV.Numero = PPS.Numero AND SV.Campo1 = '" + Filtro.Campo1.replace("'", "''") + "' ) ";
					if (!Filtro.Campo2.equals("")
							&& OtrosDatos.contains("campo2")) SQLAux += " AND EXISTS ( SELECT * FROM Servicios_Pendientes SV WHERE SV.Serie = PPS.Serie AND SV.Numero = PPS.Numero AND SV.Campo2 = '" + Filtro.Campo2.replace("'", "''") + "' ) ";
					if (!Filtro.Campo3.equals("")
							&& OtrosDatos.contains("campo3")) SQLAux += " AND EXISTS ( SELECT * FROM Servicios_Pendientes SV WHERE SV.Serie = PPS.Serie AND SV.Numero = PPS.Numero AND SV.Campo3 = '" + Filtro.Campo3.replace("'", "''") + "' ) ";
					if (!Filtro.Campo4.equals("")
							&& OtrosDatos.contains("campo4")) SQLAux += " AND EXISTS ( SELECT * FROM Servicios_Pendientes SV WHERE SV.Serie = PPS.Serie AND SV.Numero = PPS.Numero AND SV.Campo4 = '" + Filtro.Campo4.replace("'", "''") + "' ) ";
					if (!Filtro.Campo5.equals("")
							&& OtrosDatos.contains("campo5")) SQLAux += " AND EXISTS ( SELECT * FROM Servicios_Pendientes SV WHERE SV.Serie = PPS.Serie AND SV.Numero = PPS.Numero AND SV.Campo5 = '" + Filtro.Campo5.replace("'", "''") + "' ) ";
					if (!Filtro.Campo6.equals("")
							&& OtrosDatos.contains("campo6")) SQLAux += " AND EXISTS ( SELECT * FROM Servicios_Pendientes SV WHERE SV.Serie = PPS.Serie AND SV.Numero = PPS.Numero AND SV.Campo6 = '" + Filtro.Campo6.replace("'", "''") + "' ) ";
					if (!Filtro.Campo7.equals("")
							&& OtrosDatos.contains("campo7")) SQLAux += " AND EXISTS ( SELECT * FROM Servicios_Pendientes SV WHERE SV.Serie = PPS.Serie AND SV.Numero = PPS.Numero AND SV.Campo7 = '" + Filtro.Campo7.replace("'", "''") + "' ) ";
					if (!Filtro.Campo8.equals("")
							&& OtrosDatos.contains("campo8")) SQLAux += " AND EXISTS ( SELECT * FROM Servicios_Pendientes SV WHERE SV.Serie = PPS.Serie AND SV.Numero = PPS.Numero AND SV.Campo8 = '" + Filtro.Campo8.replace("'", "''") + "' ) ";
					if (!Filtro.Campo9.equals("")
							&& OtrosDatos.contains("campo9")) SQLAux += " AND EXISTS ( SELECT * FROM Servicios_Pendientes SV WHERE SV.Serie = PPS.Serie AND SV.Numero = PPS.Numero AND SV.Campo9 = '" + Filtro.Campo9.replace("'", "''") + "' ) ";
					if (!Filtro.Campo10.equals("")
							&& OtrosDatos.contains("campo10")) SQLAux += " AND EXISTS ( SELECT * FROM Servicios_Pendientes SV WHERE SV.Serie = PPS.Serie AND SV.Numero = PPS.Numero AND SV.Campo10 = '" + Filtro.Campo10.replace("'", "''") + "' ) ";

				}

				// UNION needs the same column count in both SELECTs, which the shared Campos
				// gives. UNION also drops rows that are identical in every column.
				if ( SQLAux.length() > 0) SQL = SQL + " UNION " + SQLAux;
			}

			// Appended after the UNION, so it orders the combined result. Rows with a terminal
			// date come first, then oldest date, then site code.
			SQL += " ORDER BY CASE WHEN PPS.Fecha IS NOT NULL THEN '1' ELSE '0' END DESC, COALESCE(PPS.fecha, PS.fecha) ASC, ST.CodigoAlternativo ASC ";
		}catch(Exception e){
			EXC=e;
		}
		
		if (EXC!=null) _app.Log().LogError("Error dbFunctions.sqlLPartesServiciosPendientes.",EXC);

		return SQL;
	}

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
        return this.sqlLServiciosCompletados(-9);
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

	/**
	 * Tells whether an employee may receive a quantity of a product for a task line. Only the
	 * rules found in ProductosNoEntregar and ProductosEntregaMax can refuse the delivery; when no
	 * rule matches, or a query throws, the result is true.
	 */
	public boolean SePuedeEntregarProducto( int idTarea, int tipoLinea, int codigoEmpleado, int codigoProducto, int cantidad ) {
		boolean resultado		= true;
		String select			= "";
		Integer regs			= 0;
		Integer quantity		= 0;
		Integer maxQuantity		= 0;
		String tipoProd			= "";
		String tiposProd		= "";
		
		// A non-positive quantity or product code is never restricted and runs no query.
		if ((cantidad <= 0) || (codigoProducto <= 0)) return true;
		
		try {
			select  = " SELECT CodigoTipo FROM Productos WHERE CodigoTipo <> '' AND CodigoInterno = " + String.valueOf(codigoProducto);
			tipoProd = 	_app.dbHelp().ExecuteScalar_String(select);
			if (tipoProd != null) {
				// Lists every prefix of the product's type code, so a rule set on a shorter parent
				// code also matches. For example, "ABC" gives 'A', 'AB', 'ABC'.
				for (int i = 1; i <= tipoProd.length(); i++) {
					if (i > 1) tiposProd += ", ";
					tiposProd += "'" + tipoProd.substring(0, i) + "'";
				}
			}

			select  = " SELECT CodigoProducto FROM ProductosNoEntregar ";
			select  += " WHERE ( CodigoProducto = " + String.valueOf(codigoProducto);
			if (!tiposProd.equals("")) select += " OR TipoProducto IN ( " + tiposProd + " ) ";
			select  += " ) ";
			// A rule matches at three levels: this line type and this employee, this line type and
			// any employee (0), or a global rule where both are 0.
			select  += " AND ( ";
			select  += " ( TipoLinea = " + String.valueOf(tipoLinea) + " AND CodigoEmpleado = " + String.valueOf(codigoEmpleado) + " ) ";
			select  += " OR ( TipoLinea = " + String.valueOf(tipoLinea) + " AND CodigoEmpleado = 0 ) ";
			select  += " OR ( TipoLinea = 0 AND CodigoEmpleado = 0 ) ";
			select  += " ) ";

			regs = _app.dbHelp().ExecuteScalar_Int(select);
			// Any matching row in ProductosNoEntregar blocks the delivery, whatever the quantity.
			if ((regs != null) && (regs > 0)) {
				return false;
			}
			
			select  = " SELECT Cantidad FROM ProductosEntregaMax ";
			select  += " WHERE Cantidad > 0 AND ( CodigoProducto = " + String.valueOf(codigoProducto);
			if (!tiposProd.equals("")) select += " OR TipoProducto IN ( " + tiposProd + " ) ";
			select  += " ) ";
			select  += " AND ( ";
			select  += " ( TipoLinea = " + String.valueOf(tipoLinea) + " AND CodigoEmpleado = " + String.valueOf(codigoEmpleado) + " ) ";
			select  += " OR ( TipoLinea = " + String.valueOf(tipoLinea) + " AND CodigoEmpleado = 0 ) ";
			select  += " OR ( TipoLinea = 0 AND CodigoEmpleado = 0 ) ";
			select  += " ) ";

			maxQuantity = _app.dbHelp().ExecuteScalar_Int(select);
			// With no positive maximum configured, the delivery is allowed without checking what
			// was already delivered.
			if (maxQuantity == null) return true;
			if ((cantidad > 0) && (cantidad > maxQuantity)) return false;
			
			// Total already delivered to this employee for this product or type, across the tasks
			// joined through PDA_Tareas_Recursos.
			select  = " SELECT SUM( Cantidad ) AS Cantidad FROM PDA_Tareas_Productos AS P ";
			select  += " INNER JOIN PDA_Tareas_Recursos AS R ";
			select  += "\tON P.IdTarea = R.IdTarea ";
			select  += " WHERE R.TipoLinea = " + String.valueOf(tipoLinea);
			select  += " \tAND R.CodigoInterno = " + String.valueOf(codigoEmpleado);
			select  += " \tAND ( P.CodigoProducto = " + String.valueOf(codigoProducto);
			if (!tiposProd.equals(""))
				select += " OR  P.CodigoProducto IN ( SELECT CodigoInterno FROM Productos WHERE CodigoTipo IN ( " + tiposProd + " ) ) ";
			select  += " ) ";
			// The current task is left out, so its own lines are not counted twice with cantidad.
			if (idTarea > 0) select += " AND P.IdTarea <> " + String.valueOf(idTarea);

			quantity = _app.dbHelp().ExecuteScalar_Int(select);
			if (quantity == null) quantity = 0;

			// For example, with a maximum of 10, 7 already delivered and 4 requested, the total is
			// 11, which is over 10, so the delivery is refused.
			if ((quantity + cantidad) > maxQuantity) return false;
		} catch (Exception e) {
			_app.Log().LogError("Error dbFunctions.SePuedeEntregarProducto.", e);
		}
		
		return resultado;
	}

	/**
	 * Devuelve una lista con la distancia a que se encuentra cada sitio del emplazamiento GPS 
	 * @param	distMaxima	Distancia máxima del sitio a la posición actual del dispositivo
	 * @return	Lista de sitios con su distancia
	 */
	public SparseIntArray ListaSitiosFichaje( int distMaxima ) {
		SparseIntArray resultado			= new SparseIntArray();
		String select						= "";
		List<rowTable> rows  				= null;
		Double distancia					= 0.0;
		Double latitudSitio					= 0.0;
		Double longitudSitio				= 0.0;
		//@formatter:off
		try {
			// A latitude or longitude of exactly 0.0 counts as no position.
			if ((_app.GpsLatitud() == 0.0) || (_app.GpsLongitud() == 0.0) ||
				(distMaxima <= 0)) {
				_app.dbFunc().ValorBooleanoParametro("log_depuracion");
				return resultado;
			}
			// UltPosGps is compared against elapsedRealtime, so it must be on that clock. A fix
			// older than 900900 ms, about 15 minutes, gives an empty result.
			if ((SystemClock.elapsedRealtime() - _app.UltPosGps()) > 900900L) {
				_app.dbFunc().ValorBooleanoParametro("log_depuracion");
				return resultado;
			}
			select	= 	" SELECT ST.CodigoInterno, -1.0 AS Distancia, " +
						"\tST.Latitud, ST.Longitud " +
						" FROM Sitios ST " +
						" WHERE ST.CodigoInterno <> 0 " +
						" AND ST.PuntoFichaje = 1 " +
						" AND ST.Latitud <> 0 AND ST.Longitud <> 0 ";
			//@formatter:on

			if (!cEmp_flt_Areas().equals("")) select += FiltroSql_StringArray(cEmp_flt_Areas().split(","), "ST", "CodigoArea");
			if (!cEmp_flt_Zonas().equals("")) select += FiltroSql_StringArray(cEmp_flt_Zonas().split(","), "ST", "CodigoZona");

			rows = _app.dbHelp().ExecuteDataRows(select);
			if (rows != null) {
				for (rowTable row : rows) {
					latitudSitio = row.getDouble("Latitud");
					longitudSitio = row.getDouble("Longitud");
					distancia = _app.DistanciaGps(latitudSitio, longitudSitio, _app.GpsLatitud(), _app.GpsLongitud());
					// A null or negative distance leaves the site out. For example, 12.5 is stored
					// as 13.
					if ((distancia != null) && (distancia >= 0.0) && (distancia <= distMaxima)) {
						row.setString("Distancia", String.valueOf(distancia));
						resultado.put(row.getInteger("CodigoInterno"), (int) Math.round(distancia));
					}
				}
			}
		} catch (Exception e) {
			_app.Log().LogError("Error dbFunctions.ListaSitiosFichaje.", e);
		} // fin try/catch
		
		return resultado;
	}

	/**
	 * Devuelve una lista con la distancia a que se encuentra cada sitio del entorno
	 * @param	distMaxima	Distancia máxima del sitio a la posición actual del dispositivo
	 * @return	Lista de sitios con su distancia
	 */
	public SparseIntArray ListaSitiosGps( int distMaxima ) {
		SparseIntArray resultado			= new SparseIntArray();
		String select						= "";
		List<rowTable> rows  				= null;
		Double distancia					= 0.;
		Double latitudSitio					= 0.;
		Double longitudSitio				= 0.;
		boolean sinCoordenadas				= false;
		//@formatter:off
		try {
			if ((_app.GpsLatitud() == 0.0) || (_app.GpsLongitud() == 0.0) ||
				(distMaxima <= 0)) {
				_app.dbFunc().ValorBooleanoParametro("log_depuracion");
				return resultado;
			}
			
			// Fixes older than 1801800 ms, about 30 minutes, are not used.
			if ((SystemClock.elapsedRealtime() - _app.UltPosGps()) > 1801800L) {
				_app.dbFunc().ValorBooleanoParametro("log_depuracion");
				return resultado;
			}
			
			sinCoordenadas = _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_MostrarSitiosSinCoordenadas);
	
			select	= 	" SELECT ST.CodigoInterno, -1.0 AS Distancia, " +
						"\tST.Latitud, ST.Longitud " +
						" FROM Sitios ST " +
						" WHERE ST.CodigoInterno <> 0 ";
			// When the parameter is on, sites without coordinates are also read.
			if (!sinCoordenadas) select += " AND ST.Latitud <> 0 AND ST.Longitud <> 0 ";
			//@formatter:on
			
			rows = _app.dbHelp().ExecuteDataRows(select);
			if (rows != null) {
				for (rowTable row : rows) {
					latitudSitio = row.getDouble("Latitud");
					longitudSitio = row.getDouble("Longitud");
					// Sites without coordinates skip the distance check, so they are added
					// whatever distMaxima is.
					if ((latitudSitio == 0.) || (longitudSitio == 0.)) {
						row.setString("Distancia", String.valueOf(Double.MAX_VALUE));
						resultado.put(row.getInteger("CodigoInterno"), (int) Math.round(Double.MAX_VALUE));
					} else {
						distancia = _app.DistanciaGps(latitudSitio, longitudSitio, _app.GpsLatitud(), _app.GpsLongitud());
						if ((distancia != null) && (distancia >= 0.) && (distancia <= distMaxima)) {
							row.setString("Distancia", String.valueOf(distancia));
							resultado.put(row.getInteger("CodigoInterno"), (int) Math.round(distancia));
						}
					}
				}
			}
		} catch (Exception e) {
			_app.Log().LogError("Error dbFunctions.ListaSitiosGps.", e);
		} // fin try/catch
		
		return resultado;
	}

	public int CuentaPreguntasCuestionario(int idCuestionario) {
		int nPreguntas		= 0;
		String sql			= "";
		Integer nResultado	= 0;

		if (idCuestionario <= 0) return 0;

		try {
			//@formatter:off
			sql =  " SELECT COUNT(*) AS NumPreguntas FROM Cuestionarios_Preguntas";
			sql += " WHERE CodigoCuestionario = " + String.valueOf(idCuestionario);
			// A NULL Descatalogado counts as active.
			sql += " AND ( Descatalogado = 0 OR Descatalogado IS NULL )  ";
			//@formatter:on
			nResultado = _app.dbHelp().ExecuteScalar_Int(sql);
			if (nResultado != null) nPreguntas = nResultado;
		} catch (Exception e) {
			_app.Log().LogError("Error dbFunctions.CuentaPreguntasCuestionario.", e);
		}

		return nPreguntas;
	}

	/**
	 * Indica si el grupo de estados está marcado como 'Estado Obligatorio'
	 * @param idGrupo		Id del grupo a comprobar
	 * @return				Verdadero si el grupo está marcado como de estado Obligatorio
	 */
	public boolean GrupoEstadosObligatorio(int idGrupo) {
		boolean resultado		= false;
		String sql				= "";
		
		if (idGrupo <= 0) return false;
		
		try {
			//@formatter:off
			sql =  " SELECT CodigoInterno FROM GruposEstados ";
			sql += " WHERE EstadoObligatorio = 1 AND CodigoInterno = " + String.valueOf(idGrupo);
			//@formatter:on
			if (_app.dbHelp().ExecuteScalar_Int(sql) != null) resultado = true;
		} catch (Exception e) {
			_app.Log().LogError("Error dbFunctions.GrupoEstadosObligatorio.", e);
		}
		return resultado;
	}

	/**
	 * Indica si alguno de los estados del grupo es 'Estado Apertura'
	 * @param idGrupo		Id del grupo a comprobar
	 * @return				Verdadero si el grupo tiene algún estado 'Apertura'
	 */
	public boolean GrupoEstados_ConApertura(int idGrupo) {
		boolean resultado		= false;
		String select			= "";

		if (idGrupo <= 0) return false;
		
		try {
			//@formatter:off
			select = " SELECT CodigoEstado FROM GruposEstados_Estados ";
			select += " WHERE Apertura = 1 AND CodigoGrupo = " + String.valueOf(idGrupo);
			//@formatter:on
			if (_app.dbHelp().ExecuteScalar_Int(select) != null) resultado = true;
		} catch (Exception e) {
			_app.Log().LogError("Error dbFunctions.GrupoEstados_ConApertura.", e);
		}
		return resultado;
	}

	/**
	 * Obtiene el id del estado 'Apertura'
	 * @param idGrupo		Id del grupo de estados a analizar
	 * @return				Id del estado 'Apertura' si algún estado está marcado así (sino devuelve 0)
	 */
	public int GrupoEstados_CodigoEstadoApertura(int idGrupo) {
		String select	= "";
		Integer orden	= 0;
		
		if (idGrupo <= 0) return 0;

		try {
			//@formatter:off
			select  = " SELECT CodigoEstado FROM GruposEstados_Estados ";
			select  += " WHERE Apertura = 1 AND CodigoGrupo = " + String.valueOf(idGrupo) + " ";
			// With several opening states, the lowest state code is returned.
			select  += " ORDER BY CodigoEstado ASC LIMIT 1 ";
			//@formatter:on
			orden = _app.dbHelp().ExecuteScalar_Int(select);
			if (orden != null) return orden;
		} catch (Exception e) {
			_app.Log().LogError("Error dbFunctions.GrupoEstados_CodigoEstadoApertura.", e);
		}
		return 0;
	}

	public boolean TipoServicio_ConEstados(int codTipo) {
		String select		= "";
		boolean resultado	= false;
		Integer grupo		= 0;
		
		if (codTipo <= 0) return false;
		
		try {
			// From DB version 4.4, a type with a state group is answered only from that group; it
			// never falls back to TiposServicios_Estados.
			if (_app.DBVersion() >= 4.4) {
				select  = " SELECT GrupoEstados FROM TiposServicios ";
				select  += " WHERE CodigoInterno = " + String.valueOf(codTipo) + " AND GrupoEstados > 0 ";
				grupo = _app.dbHelp().ExecuteScalar_Int(select);
				if (grupo != null) {
					//@formatter:off
					select	= " SELECT CodigoEstado FROM GruposEstados_Estados WHERE CodigoGrupo = " + grupo.toString();
					//@formatter:on

					if (_app.dbHelp().ExecuteScalar_Int(select) != null)
						resultado = true;
					return resultado;
				}
			}
			
			//@formatter:off
			select =	" SELECT CodigoEstado, Estado, CodigoTipoServicio ";  
			select += " FROM TiposServicios_Estados ";
			select +=	" WHERE CodigoTipoServicio = " + String.valueOf(codTipo) + "  ";
			// In this table, only state codes above 3 count as having states.
			select += " AND CodigoEstado > 3 ";
			//@formatter:on
			grupo = _app.dbHelp().ExecuteScalar_Int(select);
			if ((grupo != null) && (grupo > 3)) resultado = true;
		} catch (Exception e) {
			_app.Log().LogError("Error dbFunctions.TipoServicio_ConEstados.", e);
		}
		return resultado;
	}

	/**
	 * Obtiene la lista con los ids de los servicios pendientes existentes en el sitio de cualquier tipo de servicio
	 * @param idSitio	 	Id del sitio a seleccionar los pendientes
	 * @return				Lista de ids de Servicios
	 */
	public List<rowTable> Ids_ServicosPendientes_Sitio(int idSitio) {
		return Ids_ServicosPendientes_Sitio(idSitio, 0);
	}

	/**
	 * Obtiene la lista con los ids de los servicios pendientes existentes en el sitio de cualquier tipo de servicio
	 * @param idSitio	 	Id del sitio a seleccionar los pendientes
	 * @param soloHastaHoy  Solo devuelve las pendientes con fecha anterior o igual al día de hoy
	 * @return				Lista de ids de Servicios
	 */
	public List<rowTable> Ids_ServicosPendientes_Sitio(int idSitio, boolean soloHastaHoy) {
		return Ids_ServicosPendientes_Sitio(idSitio, 0, soloHastaHoy);
	}

	/**
	 * Obtiene la lista con los ids de los servicios pendientes existentes en el sitio del tipo indicado
	 * @param idSitio	 	Id del sitio a seleccionar los pendientes
	 * @param tipoServicio	Id del tipo de servicio
	 * @return				Lista de ids de Servicios
	 */
	public List<rowTable> Ids_ServicosPendientes_Sitio(int idSitio, int tipoServicio) {
		return Ids_ServicosPendientes_Sitio(idSitio, tipoServicio, false);
	}

	/**
	 * Obtiene la lista con los ids de los servicios pendientes existentes en el sitio del tipo indicado
	 * @param idSitio	 	Id del sitio a seleccionar los pendientes
	 * @param tipoServicio	Id del tipo de servicio
	 * @param soloHastaHoy  Solo devuelve las pendientes con fecha anterior o igual al día de hoy
	 * @return				Lista de ids de Servicios
	 */
	public List<rowTable> Ids_ServicosPendientes_Sitio(int idSitio, int tipoServicio, boolean soloHastaHoy) {
		String select						= "";
		List<rowTable> rows  				= null;
		//@formatter:off
		if (idSitio <= 0) return null;
		//@formatter:on
		
		try {
			//@formatter:off
			select	= 	" SELECT DISTINCT ( TR.Serie || '/' || TR.Numero || '/' || TR.NumeroServicio ) AS IdServicio, " +
						" TR.Serie, TR.Numero, TR.NumeroServicio " +
						" FROM Servicios_Pendientes AS TR ";
			//@formatter:on
			//@formatter:off
			select +=	" LEFT JOIN Sitios AS ST " +
						"ON ST.CodigoInterno = TR.CodigoSitio ";
			//@formatter:on

			//@formatter:off
			select +=	" WHERE TR.CodigoSitio = " + idSitio;
			//@formatter:on

			if (tipoServicio > 0) select += " AND TR.TipoServicio = " + String.valueOf(tipoServicio);

			// The fixed locale keeps the date digits as ASCII, so the text comparison against
			// Fecha works. Today's date is compared at 00:00:00.
			if (soloHastaHoy) select += " AND TR.Fecha <= '" + new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE).format(new Date()) + " 00:00:00' ";

			if (ValorBooleanoParametro(SqlKeys.Term_FiltServPendHorEmpleado)) select += SqlFiltroHorarioEmpleado();

			// A route filter either matches the route assigned to the service, or matches sites on
			// the route limited to the route's service types, depending on the parameter.
			if (_filtroRecorrido > 0) {
				if (ValorBooleanoParametro(SqlKeys.Term_FiltSvcPend_RecorridoAsignado)) {
					select += " AND TR.CodigoRecorrido = " + String.valueOf(_filtroRecorrido);
				} else {
					select += " AND TR.CodigoSitio IN ( SELECT CodigoSitio FROM RecorridosLin WHERE CodigoRecorrido = " + String.valueOf(_filtroRecorrido) + " ) ";
					String srtTipos = GetTiposServiciosRecorrido(_filtroRecorrido);
					if (!srtTipos.equals("")) select += " AND TR.TipoServicio IN ( " + srtTipos + " ) ";
				}
			}

			// Filtros por empleado
			if (!cEmp_flt_TiposServicios().equals(""))	// Limitamos por los Tipos de servicios
				select += " AND TR.TipoServicio IN ( " + cEmp_flt_TiposServicios() + " ) ";

			// When neither parameter is set, the employee's routes do not filter anything.
			if (!cEmp_flt_Recorridos().equals("")) { // Limitamos por el Recorrido
				if (ValorBooleanoParametro(SqlKeys.Term_FiltSvcPend_RecorridoAsignado)) {
					select += " AND TR.CodigoRecorrido IN ( " + cEmp_flt_Recorridos() + " ) ";
				} else if (ValorBooleanoParametro(SqlKeys.Term_FiltrarSitios_Recorrido)) {
					select += " AND TR.CodigoSitio IN ( SELECT CodigoSitio FROM RecorridosLin WHERE CodigoRecorrido IN ( " + cEmp_flt_Recorridos() + " ) ) ";
				}
			}

			if (!cEmp_flt_Areas().equals("")) select += FiltroSql_StringArray(cEmp_flt_Areas().split(","), "TR", "Area"); // Limitamos por el Area
			if (!cEmp_flt_Zonas().equals("")) {
				select += FiltroSql_StringArray(cEmp_flt_Zonas().split(","), "TR", "CodigoZona", false, "ST", "CodigoZona"); // Limitamos por la Zona
			}
			
			rows = _app.dbHelp().ExecuteDataRows(select);
		} catch (Exception e) {
			_app.Log().LogError("Error dbFunctions.Ids_ServicosPendientes_Sitio.", e);
		}
		return rows;
	}

	/**
	 * Obtiene la lista con los ids de los servicios en espera existentes en el sitio del tipo indicado
	 * @param idSitio	 	Id del sitio a seleccionar las esperas
	 * @param tipoServicio	Id del tipo de servicio
	 * @return				Lista de ids de Servicios
	 */
	public List<rowTable> Ids_ServicosEnEspera_Sitio(int idSitio, int tipoServicio) {
		String select						= "";
		List<rowTable> rows  				= null;
		
		//@formatter:off
		if (idSitio <= 0) return null;
		//@formatter:on
		
		try {
			//@formatter:off
			select	= 	" SELECT DISTINCT TR.IdTarea, TR.Serie, TR.Numero, TR.NumeroServicio ";
			select +=	" FROM PDA_Tareas AS TR " ;
			// NumeroServicio > 0 keeps only tasks linked to a service.
			select +=	" WHERE TR.NumeroServicio > 0 AND TR.IdSitio = " + idSitio;
			//@formatter:on
			if (tipoServicio > 0) select += " AND TR.TipoServicio = " + String.valueOf(tipoServicio);
			//@formatter:off
			select +=	" AND TR.EnEspera = 1 ";
			//@formatter:on

			rows = _app.dbHelp().ExecuteDataRows(select);
		} catch (Exception e) {
			_app.Log().LogError("Error dbFunctions.Ids_ServicosEnEspera_Sitio.", e);
		}
		return rows;
	}

	/**
	 * Indica si el servicio pendiente tiene cuestionario
	 * @param serieNumero	KEY Serie/Número del servicio
	 * @param idSitio		Id del sitio del servicio
	 * @param tipoServicio	Id del tipo de servicio
	 * @return	Verdadero si tiene algún cuestionario
	 */
	public boolean ServicioPendConCuestionario( String serieNumero, int idSitio, int tipoServicio ) {
		boolean resultado		= false;
		String select			= "";
		ObjTarea tarea			= null;
		Integer nPreguntas		= 0;
		
		if (idSitio <= 0 || tipoServicio <= 0) return false;
		
		try {
			tarea = _app.dtTareas().getRegistroServicioPendiente(serieNumero, idSitio, tipoServicio, true);
			if (tarea == null) return false;
			if (tarea.NumeroServicio <= 0) return false;
			
			if (tarea.CodCuestionario > 0) {
				//@formatter:off
				select  =	" SELECT COUNT(*) FROM Cuestionarios_Preguntas WHERE CodigoCuestionario = " + String.valueOf(tarea.CodCuestionario);
				select	+=  " AND ( Descatalogado = 0 OR Descatalogado IS NULL )  ";
				//@formatter:on
				nPreguntas	= _app.dbHelp().ExecuteScalar_Int(select);
				if (nPreguntas > 0) resultado = true;
			}
		} catch (Exception e) {
			_app.Log().LogError("Error dbFunctions.ServicioPendConCuestionario.", e);
		}
		return resultado;
	}
	
	public boolean FinalizarServicioPendiente( String serieNumero, int idSitio, int tipoServicio ) {
		return FinalizarServicioPendiente(serieNumero, idSitio, tipoServicio, false);
	}

	/**
	 * Moves a pending service into a saved task and then deletes the pending service. A save that
	 * fails leaves the pending service in place.
	 */
	public boolean FinalizarServicioPendiente( String serieNumero, int idSitio, int tipoServicio, boolean gpsAut ) {
		boolean resultado		= false;
		ObjTarea tarea			= null;
		Intent broadcast 		= null;
		
		if (idSitio <= 0 || tipoServicio <= 0) return false;
		
		try {
			tarea = _app.dtTareas().getRegistroServicioPendiente(serieNumero, idSitio, tipoServicio, true);
			if (tarea == null) return false;
			if (tarea.NumeroServicio <= 0) return false;

			int idAux = _app.dbFunc().ValorIntParametro(SqlKeys.Term_CodEmpleado);
			if (idAux > 0) tarea.idEmpleado = idAux;
			
			// This value is in whole minutes, not seconds: milliseconds / 1000 / 60. It must be
			// taken before HFin is overwritten. For example, 10:00 to 10:45:30 gives 45.
			long nSeconds = (tarea.HFin.getTime() - tarea.HIni.getTime()) / 1000 / 60;
			
			tarea.HFin = new Date();
			if (!ValorBooleanoParametro(SqlKeys.Term_MantenerHoraIniServPend)) {
				tarea.Fecha = new Date();
				// The task is moved to now and keeps its duration: HIni = HFin - 45 * 60000 ms.
				// Seconds in the duration are lost.
				tarea.HIni = new Date(tarea.HFin.getTime() - nSeconds * 60000);
			}
			// Any state of 3 or higher goes back to 1.
			if ((tarea.Estado() == 3) || (tarea.Estado() > 3)) tarea.set_Estado(1);
			
			// Posición GPS de descarga
			if (gpsAut) {
				// The position is filled in only when the task lacks latitude or cell id, a fix
				// exists (UltPosGps > 0), and that fix is under 900900 ms old.
				if (((tarea.GpsLatitud == 0) || (tarea.CellId == 0)) && (_app.UltPosGps() > 0) && ((SystemClock.elapsedRealtime() - _app.UltPosGps()) < 900900L)) {
					tarea.GpsLatitud = _app.GpsLatitud();
					tarea.GpsLongitud = _app.GpsLongitud();
					tarea.Gps = _app.EsGps();
				}
			}
			
			if (_app.dtTareas().GuardarTarea(tarea)) {
				// If the delete fails after the save, the task stays saved, the result is false,
				// and no broadcast is sent.
				if (_app.dtTareas().BorrarServicioPendiente( serieNumero, idSitio, tipoServicio )) {
					broadcast = new Intent("syrador.ad.cleantec.cuenta_serv_pendientes");
					// The broadcast carries the pending count taken after the delete.
					broadcast.putExtra("pendientes", _app.dbFunc().CuentaServiciosPendientes());
					_app.sendBroadcast(broadcast);
					resultado = true;
				}
			}
		} catch (Exception e) {
			_app.Log().LogError("Error dbFunctions.FinalizarServicioPendiente.", e);
		}
		return resultado;
	}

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

                int nDiff = Math.abs(( ( (int) (( calHora.getTimeInMillis() - calHorLin.getTimeInMillis() ) / ( (long) 1000 ) ) ) / 60));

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


	// Lista partes de servicio: ---------------------------------
	public String sqlLPartesServicios_pda()
	{
		// yyyy-MM-dd sorts the same as text and as a date, which is what lets the query compare
		// Fecha against a quoted string.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);
		Date dt = new Date();
		Date dtDesde = new Date(dt.getTime() - (24L * 60L * 60L * 1000L));

		// El parámetro indica días hacia atrás; -1 solo muestra los de hoy.
		Long Lsegundos = new Long ((long) _app.dbFunc().ValorIntParametro(SqlKeys.Term_ServiciosCompletadosMostrarDesde));
		if (Lsegundos > 0L){
			// Days to milliseconds: a parameter of 3 gives 3 * 86,400,000 = 259,200,000 ms back. A
			// value of 0, or any negative value other than -1, keeps the one-day default.
			Lsegundos = Lsegundos * 24L * 60L * 60L * 1000L;
			dtDesde = new Date(dt.getTime() - Lsegundos);
		}
		else if (Lsegundos == -1L){
			dtDesde = new Date(dt.getTime());
		}


		// The template keeps @EMPLEADO and @Fecha placeholders and is filled on every call, so the
		// date moves with the clock. The WHERE branch chosen on the first build stays fixed for
		// the life of this instance.
		if (!_sqlLParteServ_pda.equals(""))
			return _sqlLParteServ_pda.replace("@EMPLEADO", String.valueOf(ValorIntParametro(SqlKeys.Term_CodEmpleado))).replace("@Fecha", df.format(dtDesde));
		else {
			_sqlLParteServ_pda = " SELECT PS.IdParteServicio,  strftime( '%d/%m', PS.Fecha ) AS Fecha,  strftime( '%H:%M', PS.HoraIni ) AS Hora,  ST.Descripcion AS Sitio,  TS.Descripcion AS Tipo," +
				"  ( PS.Serie || '/' || PS.Numero ) AS Id," +
				"  ST.CodigoAlternativo As CodigoAlternativo," +
				"  PS.Area, PS.CodigoZona" +
				"  FROM PDA_Partes_Servicios PS" +
				"  LEFT JOIN Sitios AS ST" +
				"    ON PS.CodigoSitio = ST.CodigoInterno" +
				"  LEFT JOIN TiposServicios AS TS" +
				"    ON PS.TipoServicio = TS.CodigoInterno" +
				"  LEFT JOIN Empleados AS EP" +
				"   ON PS.CodigoEmpleado = EP.CodigoInterno" +
				" ";
			// With employee identification or login enabled, rows with employee 0 are listed as
			// well as the current employee's own rows.
			if (ValorBooleanoParametro(SqlKeys.Term_IdentificarEmpleado) || ValorBooleanoParametro(SqlKeys.Terminales_LoginRequerido)) {
				_sqlLParteServ_pda += " WHERE PS.Finalizado = 1 " +
					"\tAND PS.Fecha >= '@Fecha 00:00:00' " +
					" AND ( PS.CodigoEmpleado = 0 OR PS.CodigoEmpleado = @EMPLEADO ) ";
			}
			else{
				_sqlLParteServ_pda += " WHERE PS.Finalizado = 1 " +
					"\tAND PS.Fecha >= '@Fecha 00:00:00' ";
			}
			_sqlLParteServ_pda += " ORDER BY PS.IdParteServicio DESC ";

			return _sqlLParteServ_pda.replace("@EMPLEADO", String.valueOf(ValorIntParametro(SqlKeys.Term_CodEmpleado))).replace("@Fecha", df.format(dtDesde));
		}
	}


	public String sqlLCargasDescargas_pda()
	{
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);
		Date dt = new Date();
		Date dtDesde = new Date(dt.getTime() - (24L * 60L * 60L * 1000L));

		Long Lsegundos = new Long ((long) _app.dbFunc().ValorIntParametro(SqlKeys.Term_ServiciosCompletadosMostrarDesde));
		if (Lsegundos > 0L){
			Lsegundos = Lsegundos * 24L * 60L * 60L * 1000L;
			dtDesde = new Date(dt.getTime() - Lsegundos);
		}
		else if (Lsegundos == -1L){
			dtDesde = new Date(dt.getTime());
		}


		if (!_sqlLCargasDescargas_pda.equals(""))
			return _sqlLCargasDescargas_pda.replace("@EMPLEADO", String.valueOf(ValorIntParametro(SqlKeys.Term_CodEmpleado))).replace("@Fecha", df.format(dtDesde));

		else {
			_sqlLCargasDescargas_pda = " SELECT T.Id,  strftime( '%d/%m', T.Fecha ) AS Fecha,  strftime( '%H:%M', T.Hora ) AS Hora,  T.ProximosDias, " +
				" strftime( '%d/%m', T.Desde ) AS Desde, " +
				" CASE WHEN T.Parcial = 1 THEN 'Si' ELSE '' END AS Parcial,  V.Matricula,  T.CodigoArea" +
				"  FROM PDA_Almacen_Traspasos T" +
				"  LEFT JOIN Vehiculos AS V" +
				"    ON V.CodigoInterno = T.CodigoVehiculo" +
				"  LEFT JOIN Empleados AS EP" +
				"   ON T.CodigoEmpleado = EP.CodigoInterno" +
				" ";

			if (ValorBooleanoParametro(SqlKeys.Term_IdentificarEmpleado) || ValorBooleanoParametro(SqlKeys.Terminales_LoginRequerido)) {
				_sqlLCargasDescargas_pda += " WHERE T.Fecha >= '@Fecha 00:00:00' " + " AND ( T.CodigoEmpleado = 0 OR T.CodigoEmpleado = @EMPLEADO ) ";
			}
			else {
				_sqlLCargasDescargas_pda += " WHERE T.Fecha >= '@Fecha 00:00:00' ";
			}
			_sqlLCargasDescargas_pda += " ORDER BY T.Id DESC ";

			return _sqlLCargasDescargas_pda.replace("@EMPLEADO", String.valueOf(ValorIntParametro(SqlKeys.Term_CodEmpleado))).replace("@Fecha", df.format(dtDesde));
		}
	}


	public String LOrden_Sitios()
	{
		// Orden en la consulta de sitios
		if (!_lOrdenSitios.equals(""))
			return _lOrdenSitios;

		String lOrdenSitios = "";
		// Commas become semicolons so either separator works. Only the whole value is trimmed, so
		// a name with a space beside its separator matches nothing and is dropped.
		String lOrden = _app.dbFunc().ValorParametro(SqlKeys.Term_LSitios_Orden).trim().replace(",", ";");
		if (!lOrden.equals("")) {

			String orden;
			String[] campos = lOrden.split( ";" );
			for (String s : campos) {
				// The expressions use the aliases ST, STP and MC, so any query using this ORDER BY
				// must join under those names.
				if (s.equals( "CodigoInterno" ))
					orden = " ST.CodigoInterno ";

				else if (s.equals( "Codigo" ) || s.equals( "CodigoSitio" ))
					orden = " ST.Codigo ";
				else if (s.equals( "CodigoPadre" ))
					orden = " STP.Codigo ";

				else if (s.equals( "Descripcion" ) || s.equals( "DescripcionSitio" ) || s.equals( "Sitio" ))
					orden = " ST.Descripcion ";

				else if (s.equals( "CodigoTipo" ))
					orden = " ST.CodigoTipo ";

				else if (s.equals( "CodigoZona" ))
					orden = " ST.CodigoZona ";

				else if (s.equals( "CodigoArea" ))
					orden = " ST.CodigoArea ";

				else if (s.equals( "CodigoAmbito" ))
					orden = " ST.CodigoAmbito ";

				else if (s.equals( "Municipio" ))
					orden = " MC.Municipio ";

				else if (s.equals( "CodigoPostal" ))
					orden = " ST.CodigoPostal ";
				else if (s.equals( "Poblacion" ))
					orden = " ST.Poblacion ";
				else if (s.equals( "Provincia" ))
					orden = " ST.Provincia ";
				else
					orden = "";

				if (!orden.equals(""))
				{
					if (!lOrdenSitios.equals( "" ))
						lOrdenSitios += ", ";
					lOrdenSitios += orden;
				}
			}
		}
		// An empty result is stored as empty, so the parameter is read again on the next call.
		_lOrdenSitios = lOrdenSitios;
		return lOrdenSitios;
	}



	public String LCampos_Sitios()
	{
		// Campos en la consulta de sitios
		if (!_lCampSitios.equals( "" ))
			return _lCampSitios;

		String lCampSitios = "";

		String campoZonas = ValorParametro(SqlKeys.Nombre_Zona);

		// Columna adicional con código alternativo de sitios:
		String cdSitio = ValorParametro(SqlKeys.Term_TextoCodigoSitio);
		String cdSitioPadre = ValorParametro( SqlKeys.Term_TextoCodigoPadre ).trim();
		// The parent code column gets the alias CodigoPadre when no label is configured.
		if (cdSitioPadre.equals( "" )) cdSitioPadre = "CodigoPadre";
		{
			lCampSitios += " ST.CodigoInterno,";
			if (!cdSitio.equals( "" ))
				lCampSitios += " ST.Codigo  AS [" + cdSitio + "] ";
			else
				lCampSitios += " ST.Codigo ";
		}
		lCampSitios += " , ST.Descripcion, ";
		lCampSitios += " ST.CodigoTipo, T.Descripcion AS TipoSitio, ";

		if (campoZonas.equals( "" ))
			lCampSitios += " ST.CodigoZona, Z.Descripcion as Zona, ";
		else
			lCampSitios += " ST.CodigoZona AS Codigo" + campoZonas + ", Z.Descripcion AS " + campoZonas + ", ";

		lCampSitios += " ST.CodigoArea, A.Descripcion as Area, ";
		lCampSitios += " ST.CodigoAmbito, M.Descripcion as Ambito ";

		if (ValorBooleanoParametro( SqlKeys.Term_CargarMunicipios )) lCampSitios += " , MC.Municipio ";



		String lCamposPersonal = _app.dbFunc().ValorParametro(SqlKeys.Term_LSitios_Campos).trim().replace(",", ";");
		if (!lCamposPersonal.equals("")){

			// A value with a separator after its first character is read as a list of field names.
			// A value without one, such as "ST.Codigo, ST.Descripcion" before commas are
			// converted, is used as the raw SELECT column list.
			if (lCamposPersonal.indexOf(";") > 0){ // formato campos

				String campo_i = "";
				// The list always starts with a hidden internal id, so every chosen field is
				// preceded by a comma separator.
				lCampSitios = " ST.CodigoInterno AS IdOculto ";
			String[] campos = lCamposPersonal.split(";");
			for (String s : campos) {
				if (s.equals("CodigoInterno")) campo_i = " ST.CodigoInterno ";
				else if (s.equals("Codigo") || s.equals("CodigoSitio")) {
					campo_i = " ST.Codigo ";
					if (!cdSitio.equals( "" ))
						campo_i = " ST.Codigo  AS [" + cdSitio + "] ";
				}
				else if (s.equals("CodigoPadre")) campo_i = " STP.Codigo AS [" + cdSitioPadre + "] ";

				else if (s.equals("Descripcion") || s.equals("DescripcionSitio")) campo_i = " ST.Descripcion ";
				else if (s.equals("DescripcionPadre")) campo_i = " STP.Descripcion AS DescripcionPadre ";
				else if (s.equals("Sitio")) campo_i = " ST.Descripcion AS Sitio ";

				else if (s.equals("CodigoTipo")) campo_i = " ST.CodigoTipo ";
				else if (s.equals("CodigoTipoSitio")) campo_i = " ST.CodigoTipo AS CodigoTipoSitio ";
				else if (s.equals("TipoSitio")) campo_i = " T.Descripcion AS TipoSitio ";


				else if (s.equals("CodigoZona")) {
					if (campoZonas.equals(""))
						campo_i = " ST.CodigoZona ";
					else
						campo_i = " ST.CodigoZona AS Codigo" + campoZonas + " ";
				}
				else if (s.equals("Zona") || s.equals("DescripcionZona")) {
					if (campoZonas.equals(""))
						campo_i = " Z.Descripcion AS Zona ";
					else
						campo_i = " Z.Descripcion AS " + campoZonas + " ";
				}
				else if (s.equals("CodigoArea")) campo_i = " ST.CodigoArea ";
				else if (s.equals("Area") || s.equals("DescripcionArea")) campo_i = " A.Descripcion as Area ";
				else if (s.equals("CodigoAmbito")) campo_i = " ST.CodigoAmbito ";
				else if (s.equals("Ambito") || s.equals("DescripcionAmbito")) campo_i = " M.Descripcion as Ambito ";

				else if (s.equals("Municipio")) campo_i = " MC.Municipio ";
				else if (s.equals("Direccion") || s.equals("Direccion1")) campo_i = " ST.Direccion1 ";
				else if (s.equals("Poblacion")) campo_i = " ST.Poblacion ";
				else if (s.equals("Provincia")) campo_i = " ST.Provincia ";
				else if (s.equals("Portal")) campo_i = " ST.Portal ";
				else if (s.equals("Bloque")) campo_i = " ST.Bloque ";
				else if (s.equals("Letra")) campo_i = " ST.Letra ";
				else if (s.equals("Escalera")) campo_i = " ST.Escalera ";
				else if (s.equals("Piso")) campo_i = " ST.Piso ";
				else if (s.equals("Mano")) campo_i = " ST.Mano ";
				else if (s.equals("CodigoPostal")) campo_i = " ST.CodigoPostal ";
				else if (s.equals("CodigoOpcional1")) {
					campo_i = " ST.CodigoOpcional1 ";
					// The header label for each optional code comes from the matching
					// lb_cod_opcionalN parameter.
					String nomCampoCod = _app.dbFunc().ValorParametro("lb_cod_opcional1");
					if (!nomCampoCod.equals(""))
						campo_i = " ST.CodigoOpcional1  AS [" + nomCampoCod + "] ";
				}
				else if (s.equals("CodigoOpcional2")) {
					campo_i = " ST.CodigoOpcional2 ";
					String nomCampoCod = _app.dbFunc().ValorParametro("lb_cod_opcional2");
					if (!nomCampoCod.equals(""))
						campo_i = " ST.CodigoOpcional2  AS [" + nomCampoCod + "] ";
				}
				else if (s.equals("CodigoOpcional3")) {
					campo_i = " ST.CodigoOpcional3 ";
					String nomCampoCod = _app.dbFunc().ValorParametro("lb_cod_opcional3");
					if (!nomCampoCod.equals(""))
						campo_i = " ST.CodigoOpcional3  AS [" + nomCampoCod + "] ";
				}
				else if (s.equals("CodigoOpcional4")) {
					campo_i = " ST.CodigoOpcional4 ";
					String nomCampoCod = _app.dbFunc().ValorParametro("lb_cod_opcional4");
					if (!nomCampoCod.equals(""))
						campo_i = " ST.CodigoOpcional4  AS [" + nomCampoCod + "] ";
				}
				else if (s.equals("CodigoOpcional5")) {
					campo_i = " ST.CodigoOpcional5 ";
					String nomCampoCod = _app.dbFunc().ValorParametro("lb_cod_opcional5");
					if (!nomCampoCod.equals(""))
						campo_i = " ST.CodigoOpcional5  AS [" + nomCampoCod + "] ";
				}
				else if (s.equals("ReferenciaCatastral")) campo_i = " ST.ReferenciaCatastral ";
				else campo_i = "";


				if (!campo_i.equals("")) {
					if (!lCampSitios.equals( "" ))   lCampSitios += ", ";
					lCampSitios += campo_i;
				}
			} // for


			}// if ";" > 0
			else{ // campo SQL directamente.
				lCampSitios = lCamposPersonal;
			}


		}// lCamposPersonal


		// The default list is never empty, so the result is cached for the life of the instance.
		// Later changes to these parameters are not read again.
		_lCampSitios = lCampSitios;
		return lCampSitios;
	}



	/**
	 * Returns "" when either id is not positive, when no non-empty password exists, or when the
	 * query fails.
	 */
	public String PassAsignarEstado( int idGrupoEstado, int idEstado )
	{
		String res = "";
		if (idGrupoEstado > 0 && idEstado > 0) {
			try {
				String sSql = " SELECT PasswordAsignar FROM GruposEstados_Estados " +
						" WHERE CodigoGrupo = " + String.valueOf( idGrupoEstado ) +
						" AND CodigoEstado = " + String.valueOf( idEstado ) +
						" AND PasswordAsignar <> '' ";

				String pass = _app.dbHelp().ExecuteScalar_String( sSql );
				if (pass != null)
					res = pass;
			} catch (Exception ex) {
				_app.Log().LogError( "Error dbFunctions.PassAsignarEstado.", ex );
			}
		}
		return res;
	}

	/**
	 * Returns "" for null input or when hashing fails.
	 */
	public String getSHA256Hash( String data )
	{
		if (data == null) return "";
		String result = "";
		try
		{
			MessageDigest digest = MessageDigest.getInstance( "SHA-256" );
			byte[] hash = digest.digest( data.getBytes( "UTF-8" ) );
			result = toHexString( hash );
		}
		catch (Exception ex) {
			_app.Log().LogError("Error dbFunctions.getSHA256Hash.", ex);
		}
		return result;
	}

	private String toHexString( byte[] bytes) {
		StringBuilder hexString = new StringBuilder( 2 * bytes.length);
		Formatter formatter = new Formatter(hexString);
		for (byte b: bytes) {
			// A negative byte is formatted as unsigned, so -1 gives "ff". The result is always 64
			// lowercase hex characters for SHA-256.
			formatter.format("%02x", b);
		}
		return hexString.toString();
	}



	public boolean SitiosHijo_TipoServicio( int idTipoServ )
	{
		// Indica si el tipo de servicio necesita que se asigne un sitio hijo paraq poder continuar.
		boolean res = false;
		if (idTipoServ <= 0)
			return res;

		try {
			String sSql = " SELECT SitiosHijo " +
					" FROM TiposServicios " +
					" WHERE SitiosHijo > 0 AND CodigoInterno = " + String.valueOf( idTipoServ );

			Integer encontrado = _app.dbHelp().ExecuteScalar_Int( sSql );
			// Only a value of exactly 1 counts. A value above 1 passes the WHERE clause but still
			// returns false, and no row gives null.
			if (encontrado != null && encontrado == 1)
				res = true;

		} catch (Exception ex) {
			_app.Log().LogError( "Error dbFunctions.SitiosHijo_TipoServicio.", ex );
		}

		return res;
	}


	public boolean EstadoObligatorio_TipoServicio( int idTipoServ )
	{
		// Indica si el tipo de servicio tiene que indicarse estado de salida.
		boolean res = false;
		if (idTipoServ <= 0)
			return res;

		try {
			String sSql = " SELECT EstadoObligatorio " +
					" FROM TiposServicios " +
					" WHERE EstadoObligatorio > 0 AND CodigoInterno = " + String.valueOf( idTipoServ );

			Integer encontrado = _app.dbHelp().ExecuteScalar_Int( sSql );
			if (encontrado != null && encontrado == 1)
				res = true;

		} catch (Exception ex) {
			_app.Log().LogError( "Error dbFunctions.EstadoObligatorio_TipoServicio.", ex );
		}

		return res;
	}


	public boolean EsFechaHoy( Date dt )
	{
		boolean res = false;
		if (dt != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);
			Date dtHoy = new Date(  );
			// The calendar day is compared in the device's default time zone by matching formatted
			// strings.
			if (sdf.format( dt ).equals( sdf.format( dtHoy ) )) res = true;
		}
		return res;
	}



	/**
	 * Returns the source bitmap unchanged when there is no text, when it is smaller than 400x400
	 * with group text or 200x200 without it, or on any error. Otherwise it returns a new bitmap.
	 */
	public Bitmap incluirTextoFirmaBitmap(Bitmap bitmap, String nombre, String tipo, String textoC)
	{
		// Escribe los textos al pie de una copia del bitmap:
		if (nombre == null) nombre = "";
		if (tipo == null) tipo = "";
		if (textoC == null) textoC = "";

		try{
			if (nombre.length() == 0 && tipo.length() == 0 && textoC.length() == 0) return bitmap;
			else if (textoC.length() > 0){
				if (bitmap.getHeight() < 400) return bitmap;
				if (bitmap.getWidth() < 400) return bitmap;
			}
			else{
				if (bitmap.getHeight() < 200) return bitmap;
				if (bitmap.getWidth() < 200) return bitmap;
			}

			// The copy keeps the source size and config, and the source is drawn first so the text
			// lies on top.
			Bitmap bitmapResult = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
			Canvas canvas = new Canvas(bitmapResult);
			canvas.drawBitmap(bitmap, 0f, 0f, null);

			Paint paint = new Paint();
			paint.setColor(Color.BLACK);
			paint.setAntiAlias(true);


			int longAux = 0;
			int longPixels = 1500;
			int tamTexto;
			int altoT = 10;


			if (textoC.length() > 0){ // texto adicional de grupo de estados.
				// Literal backslash-n sequences in the configured text are turned into real line
				// breaks.
				textoC = textoC.replace("\\n", "\n");
				String[] arrayTexto = textoC.split("\n");
				for (String linea: arrayTexto) {
					if (linea.length() > longAux)
						longAux = linea.length();
				}
				// Size comes from the longest line: 30 characters gives 1500 / 30 = 50 px, and 10
				// characters gives 150, capped at 100.
				tamTexto = longPixels / longAux;
				if (tamTexto > 100) tamTexto = 100;
				paint.setTextSize(tamTexto);

				// el texto de grupo de estado lo imprimo separado para cada salto de línea:
				arrayTexto = textoC.split("\n");// nueva division por \n
				// Lines are drawn from the last one upward. The first baseline sits 20 px above
				// the bottom, and each line rises tamTexto + 10.
				for (int i = arrayTexto.length - 1; i >= 0; i--) {
					canvas.drawText(arrayTexto[i], 10, bitmap.getHeight() - altoT - 10, paint);
					// Hueco entre cada línea de texto:
					altoT = altoT + tamTexto + 10;
				}
			}

			if (nombre.length() > 0 || tipo.length() > 0) {
				// altoT carries on from the group text, so type and name are stacked above it. For
				// example, 40 characters gives 2000 / 40 = 50 px.
				longPixels = 2000;
				if (nombre.length() > 0) longAux = nombre.length();
				else longAux = 0;

				if (tipo.length() > longAux) longAux = tipo.length();
				tamTexto = longPixels / longAux;
				if (tamTexto > 100) tamTexto = 100;
				paint.setTextSize(tamTexto);

				// The type is drawn lower and the name above it.
				if (tipo.length() > 0) {
					canvas.drawText(tipo, 10, bitmap.getHeight() - altoT - 10, paint);
					altoT = altoT + tamTexto + 10;
				}

				if (nombre.length() > 0)
					canvas.drawText(nombre, 10, bitmap.getHeight() - altoT - 10, paint);
			}



			return bitmapResult;
		}
		catch (Exception ex) {
			_app.Log().LogError( "Error dbFunctions.incluirTextoBitmap.", ex );
			return bitmap;
		}
	}

			//region Colores

	
	public int ColorAmbito(String _ambito) {
		// Returned for a null or empty scope, for a missing colour and after any error.
		int res_color = Color.TRANSPARENT;
		
		try {
			
			if (_ambito == null) {
				return res_color;
			}
			else if (_ambito.equals("")) {
				return res_color;
			}
			
			
			dbCleanTEC dbH = this._app.dbHelp();
			// Quotes in the code are doubled so the code is matched literally. Rows with an empty
			// Color are skipped.
			String sql = " SELECT Color FROM Ambitos WHERE Codigo = '" + _ambito.replace("'", "''") + "' AND Color <> '' ";
			String value_db = dbH.ExecuteScalar_String(sql);
			
			if (TextUtils.isEmpty(value_db)) {}
			else if (value_db.indexOf(",") > 0) {
				String[] arr_colores = value_db.split(",");
				
				if (arr_colores.length >= 3) {
					int rojo = Integer.valueOf(arr_colores[0]),
							verde = Integer.valueOf(arr_colores[1]),
							azul = Integer.valueOf(arr_colores[2]);
					res_color = Color.rgb(rojo, verde, azul);
				}
				
			}
			
		}
		catch (Exception e) {
			_app.Log().LogError("Error dbFunctions.ColorAmbito.", e);
		}

		return res_color;
	}

			//endregion

			//region Cuestionarios

	
	public boolean CuestionarioConDatosObligatorios(int _codigo_cuestionario) {
		boolean res_bol = false;
		
		try {

			if (_codigo_cuestionario <= 0) {}
			else {

				String sql = " SELECT CodigoCuestionario FROM Cuestionarios_Preguntas WHERE CodigoCuestionario = " + String.valueOf(_codigo_cuestionario) +
					" AND ( Obligatoria = 1 OR ( ImagenObligatoria = 1 AND ImagenOpcional = 1 ) )";
				sql += " AND ( Descatalogado = 0 OR Descatalogado IS NULL )  ";

				dbCleanTEC dbH = this._app.dbHelp();
				Integer result_int = dbH.ExecuteScalar_Int(sql);

				// Any returned value means at least one matching question. A null result means
				// none.
				if (result_int == null) {} else {
					res_bol = true;
				}

			}

		}
		catch (Exception ex) {
			this._app.Log().LogError("Error dbFunctions.CuestionarioConDatosObligatorios.", ex);
		}

		return res_bol;
	}

			//endregion

			//region LOPD

	
	public void OkAceptacionLegal() {

		try {

			int codigo_empleado = this.ValorIntParametro(SqlKeys.Term_CodEmpleado);
			// With no employee configured, nothing is recorded.
			if (codigo_empleado <= 0) {
				return;
			}

			String sql = " SELECT CodigoEmpleado FROM PDA_Empleados_AceptLegal WHERE CodigoEmpleado = " + String.valueOf(codigo_empleado);

			dbCleanTEC dbH = this._app.dbHelp();
			Integer result_int = dbH.ExecuteScalar_Int(sql);

			// The insert happens only once per employee, so repeated calls do not duplicate the
			// row.
			if(result_int != null) {
				return;
			}

			// si hemos llegado aqui insertamos el empleado
			sql = " INSERT INTO PDA_Empleados_AceptLegal ( CodigoEmpleado ) VALUES ( " + String.valueOf(codigo_empleado) + " ) ";
			dbH.ExecuteNonQuery(sql);

		}
		catch (Exception ex) {
			this._app.Log().LogError("Error dbFunctions.OkAceptacionLegal.", ex);
		}

	}

			//endregion

			//region FB

	
	public boolean usarPantallaServicioCambioEstado(int _id_tarea) {
		
		if (_id_tarea <= 0) {
			return false;
		}
		
		try {
			
			
			String sql = "SELECT TipoServicio FROM Pda_Tareas ";
			sql += " WHERE IdTarea = " + String.valueOf(_id_tarea) + " ";

			dbCleanTEC dbH = this._app.dbHelp();
			rowTable row_aux = dbH.ExecuteDataRow(sql);

			int codigo_tipo = 0;
			if (row_aux == null) {}
			else if (row_aux.IsNull(0)) {}
			else {
				codigo_tipo = row_aux.getInt(0);
			}
			
			
			// si se ha obtenido lo buscamos en el maestro de tipos de servicios
			if (codigo_tipo > 0) {
				sql = "SELECT AppPantallaServicioCambioEstado FROM TiposServicios ";
				sql += " WHERE CodigoInterno = " + String.valueOf(codigo_tipo) + " ";
				
				row_aux = dbH.ExecuteDataRow(sql);
				if (row_aux == null) {}
				else if (row_aux.IsNull(0)) {}
				else {
					// Any positive flag value enables the screen. Zero, null or a missing type
					// give false.
					if (row_aux.getInt(0) > 0) {
						return true;
					}
				}
			}

		}
		catch (Exception ex) {
			this._app.Log().LogError("Error dbFunctions.usarPantallaServicioCambioEstado.", ex);
		}
		
		
		// valores por defecto
		return false;
	}

	
	public boolean usarPantallaServicioCambioEstado(String _serie, int _numero, int _servicio) {
		
		if (_numero <= 0 || _servicio <= 0) {
			return false;
		}
		
		try {
			
			
			String sql = "SELECT TipoServicio FROM Pda_Tareas ";
			// String.valueOf turns a null series into the text "null", which is then searched
			// as-is.
			sql += " WHERE Serie = '" + String.valueOf(_serie).replace("'", "''") + "'";
			sql += " \tAND Numero = " + String.valueOf(_numero) + " ";
			sql += " \tAND NumeroServicio = " + String.valueOf(_servicio) + " ";
			
			dbCleanTEC dbH = this._app.dbHelp();
			rowTable row_aux = dbH.ExecuteDataRow(sql);
			
			int codigo_tipo = 0;
			if (row_aux == null) {}
			else if (row_aux.IsNull(0)) {}
			else {
				codigo_tipo = row_aux.getInt(0);
			}
			
			// The type is taken from the summary first and from the pending-services detail only
			// when the summary gives none.
			if (codigo_tipo <= 0) {
				// si no se ha obtenido en resumen (Pda_Tareas) lo buscamos en el detalle.
				
				
				sql = "SELECT TipoServicio FROM Servicios_Pendientes ";
				sql += " WHERE Serie = '" + String.valueOf(_serie).replace("'", "''") + "'";
				sql += " \tAND Numero = " + String.valueOf(_numero) + " ";
				sql += " \tAND NumeroServicio = " + String.valueOf(_servicio) + " ";
				
				row_aux = dbH.ExecuteDataRow(sql);
				if (row_aux == null) {}
				else if (row_aux.IsNull(0)) {}
				else {
					codigo_tipo = row_aux.getInt(0);
				}
			}
			
			// si se ha obtenido lo buscamos en el maestro de tipos de servicios
			if (codigo_tipo > 0) {
				sql = "SELECT AppPantallaServicioCambioEstado FROM TiposServicios ";
				sql += " WHERE CodigoInterno = " + String.valueOf(codigo_tipo) + " ";
				
				row_aux = dbH.ExecuteDataRow(sql);
				if (row_aux == null) {}
				else if (row_aux.IsNull(0)) {}
				else {
					if (row_aux.getInt(0) > 0) {
						return true;
					}
				}
			}

		}
		catch (Exception ex) {
			this._app.Log().LogError("Error dbFunctions.usarPantallaServicioCambioEstado.", ex);
		}
		
		
		// valores por defecto
		return false;
	}

	
	public void ProcesarComandoFirebase(String _cmd) {
		
		if (TextUtils.isEmpty(_cmd)) {
			return;
		}
		
		try {
			
			this._app.Log().LogDebug("dbFunctions.ProcesarComandoFirebase. cmd: " + _cmd);

			// Commands are comma-separated, compared ignoring case, and run in the given order.
			// Empty or unknown entries are skipped, and repeated ones run again. An exception
			// stops the remaining commands.
			String[] comandos = _cmd.split(",");
			for(int ind = 0; ind < comandos.length; ind++) {
				String qry = comandos[ind];

				if (TextUtils.isEmpty(qry)) {
					continue;
				}

				if(qry.toLowerCase().compareTo("ActualizarDatosCacheServPend".toLowerCase()) == 0) {
					this._app.ActualizarDatosCacheServPend();
				}
				else if (qry.toLowerCase().compareTo("ActualizarDatosCacheSitios".toLowerCase()) == 0) {
					this._app.wsCl().datosTabla("Sitios");
					// Contacts load only after Sitios and only when the terminal parameter allows
					// it.
					if(this._app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarSitiosContactos)) {
						this._app.wsCl().datosTabla("sitios_contactos");
					}
				}
				else if (qry.toLowerCase().compareTo("ActualizarDatosCacheClientes".toLowerCase()) == 0) {
					this._app.wsCl().datosTabla("Clientes");
				}
				else if (qry.toLowerCase().compareTo("ActualizarDatosCacheEmpleados".toLowerCase()) == 0) {
					this._app.wsCl().datosTabla("Empleados");
					if(this._app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarHorariosEmpleados)) {
						this._app.wsCl().datosTabla("Empleados_Horarios");
					}
				}
				else if (qry.toLowerCase().compareTo("ActualizarParametros".toLowerCase()) == 0) {
					// The XML parameters are requested before the terminal parameters.
					this._app.wsCl().ParametrosXmlTerminal();
					this._app.wsCl().ParametrosTerminal(true, false);
				}
			}

			
		}
		catch (Exception ex) {
			this._app.Log().LogError("Error dbFunctions.ProcesarComandoFirebase.", ex);
		}
		
	}

			//endregion

			//region Cambio estado tarea

	/**
	 * Comprobará si existe en el cambio de estado el estado indicado
	 * @param _rowguid identificador de la tarea
	 * @param _estado el estado solicitado
	 * @return true si existe en el histórico el estado o si no se puede comprobar, y false si no lo encuentra
	 */
	
	public boolean ExisteCambioEstadoTarea(String _rowguid, int _estado) {
		
		try {
			
			if (TextUtils.isEmpty(_rowguid)) {
				return true;
			}
			// States 3 and below are always reported as existing, without querying, so callers
			// never add history entries for them.
			if (_estado <= 3) {
				return true;
			}
			
			//FILTROS
            //1.Rowguid de la tarea
            //2.Estado igual al parametro.
            //3.si existe en cualquier posicion del historico no se devuelve valor que indique que se debe de cambiar estados en bucle.
            
			
			String sql = " SELECT COUNT(*) FROM PDA_Tareas_CambioEstado ";
			sql += " WHERE RowGuid = '" + _rowguid.replace("'", "''") + "' ";
			sql += " AND CodigoEstado = " + String.valueOf(_estado) + " ";
			sql += " ORDER BY FechaHora LIMIT 1 ";
			
			dbCleanTEC dbH = this._app.dbHelp();
			Integer iResul = dbH.ExecuteScalar_Int(sql);
			// COUNT(*) yields a single row whatever ORDER BY and LIMIT say; any count above zero
			// means the state appears somewhere in the task's history.
			return iResul.intValue() > 0;
			
		} catch (Exception e) {
			_app.Log().LogError("Error dbFunctions.ExisteCambioEstadoTarea.", e);
		}
		
		// valores por defecto
		return true;
	}
	
			//endregion

			//region Strings x Idioma

	
	public String ValorResxString(String _codigo) {
		// An empty language matches only rows whose Idioma is ''.
		return ValorResxString(_codigo, "");
	}

	
	public String ValorResxString(String _codigo, String _idioma) {

		String res_str = "";
		
		try {
			
			// A null code or language throws here and ends in an empty string after logging.
			if (_codigo.equals("")) {
				return res_str;
			}
			
			String sql = "";
			
			sql = " SELECT Value FROM Resx_Strings WHERE Name = '" + _codigo.replace("'", "''") + "' ";
			
			if (_idioma.length() > 0) {
				sql += " AND Idioma = '" + _idioma.replace("'", "''") + "' ";
			}
			else {
				sql += " AND Idioma = '' ";
			}
			
			sql += " LIMIT 1 ";

			dbCleanTEC dbH = this._app.dbHelp();
			String s_result = dbH.ExecuteScalar_String(sql);

			if (s_result == null ) {
				res_str = "";
			}
			else {
				res_str = s_result;
			}

			
		}
		catch (Exception ex) {
			this._app.Log().LogError("Error dbFunctions.ValorResxString.", ex);
		}

		return res_str;
	}

			//endregion



    
    public boolean existeServicioPendienteGrupoTipoServicios(String _codigo_grupo) {
        
        try {
            
            // si el código de grupo viene vacío devolveremos false, ya que no se podrá comprobar.
            if (TextUtils.isEmpty(_codigo_grupo)) {
                return false;
            }
            
            String qry = " SELECT COUNT(*) FROM Servicios_Pendientes AS TR" +
                " WHERE TipoServicio IN (" +
                " \tSELECT GSL.TipoServicio FROM GruposServiciosLin GSL" +
                " \tINNER JOIN GruposServicios GS ON GS.Codigo = GSL.CodigoGrupo" +
                " \tWHERE GS.Codigo LIKE '" + _codigo_grupo.replace("'", "''") + "%' " + // con "%" lo usaremos para poder incluir en el grupo los grupos hijos
                " ) ";
            
            if (cEmp_flt_TiposServicios().equals("")) { }
            else {
                qry += " AND TR.TipoServicio IN ( " + cEmp_flt_TiposServicios() + " ) ";
            }
            // The route filter is added only when there is a route filter,
            // FiltSvcPend_RecorridoAsignado is off and FiltrarSitios_Recorrido is on.
            if (cEmp_flt_Recorridos().equals("")) { }
            else if (ValorBooleanoParametro(SqlKeys.Term_FiltSvcPend_RecorridoAsignado)) { }
            else if (ValorBooleanoParametro(SqlKeys.Term_FiltrarSitios_Recorrido)) {
                // filtramos por recorrido si solamente nos hemos quedado con el recorrido
                qry += " AND TR.CodigoSitio > 0 ";
                qry += " AND TR.CodigoSitio IN ( SELECT CodigoSitio FROM RecorridosLin WHERE TipoPunto = 0 AND CodigoRecorrido IN ( " + cEmp_flt_Recorridos() + " ) ) ";
            }
            
            // A missing count is read as 0.
            if(this._app.dbHelp().ExecuteScalar_Int(qry, 0) > 0) {
                return true;
            }
            
            // si hemos llegado hasta aqui probamos buscando en las tareas
            qry = " SELECT IdTarea FROM Pda_Tareas AS TR" +
                " WHERE TipoServicio IN (" +
                " \tSELECT GSL.TipoServicio FROM GruposServiciosLin GSL" +
                " \tINNER JOIN GruposServicios GS ON GS.Codigo = GSL.CodigoGrupo" +
                " \tWHERE GS.Codigo LIKE '" + _codigo_grupo.replace("'", "''") + "%' " + // con "%" lo usaremos para poder incluir en el grupo los grupos hijos
                " ) ";
            
            List<rowTable> tareas = this._app.dbHelp().ExecuteDataRows(qry);
            if(tareas != null) {
                
                // comprobaremos si alguna de estas tareas es una tarea pendiente
                for (rowTable dr : tareas) {
                    int id_tarea = dr.getInt("IdTarea");
                    if (this.esTareaPendiente(id_tarea)) {
                        return true;
                    }
                }
                
            }
            
            // si hemos llegado hasta aqui es que no hay nada de nada
            return false;
            
        }
        catch (Exception e) {
            this._app.Log().LogError("Error dbFunctions.existeServicioPendienteGrupoTipoServicios.", e);
        }
        
        // Errors are logged and treated as no pending service.
        return false;
    }	
	
	/**
	 * Returns the state code the task should move to automatically, or 0. Preconditions are a task
	 * with idInterno > 0, GrupoEstados > 0 and Estado() ≥ 0. Any exception is logged and yields 0.
	 */
	public int estadoPosibleCambioAuto(ObjTarea objTareaAct, double latitudActual, double longitudActual, 
									   boolean isFromGps, float Accuracy) {
		/*Comprueba si hay algún estado de los definidos en el grupo del estado actual de la tarea, que cumpla condiciones de cambio auto 
		tanto por tiempo como geolocalización (latitud-longitud). 
		Se comprobará que se haya pasado por el estado un tiempo determinado o que la geolocalización actual esté en un radio del sitio del servicio
		o del origen/destino del traspaso activo.
		Devuelve código del estado que cumple las condiciones. 0 si ninguno cumple las condiciones o ya está ese estado.
		*/
		try {
			if (objTareaAct == null) return 0; //No hay tarea
			if (objTareaAct.idInterno <= 0) return 0; //Servicio no válido
			if (objTareaAct.GrupoEstados <= 0) return 0; //Servicio sin grupo de estados		
			if (objTareaAct.Estado() < 0) return 0; //Servicio sin estado
			
			//Fecha en que se pasó a ese estado
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE); //Formato objetos date
			// The newest entry into the current state is taken. Ordering the text by FechaHora
			// DESC only gives date order because the stored format sorts the same way as the date.
			String SqlTxt = " SELECT FechaHora "
						  + " FROM PDA_Tareas_CambioEstado "
						  + " WHERE RowGuid = " + DatabaseUtils.sqlEscapeString(String.valueOf(objTareaAct.RowGuid)) + " AND CodigoEstado = " + String.valueOf(objTareaAct.Estado())
						  + " ORDER BY FechaHora DESC "
						  + " LIMIT 1 ";
			rowTable regEstadoActual = _app.dbHelp().ExecuteDataRow(SqlTxt);
			// No recorded change into the current state means there is no start time for the time
			// rules, so nothing is proposed.
			if (regEstadoActual == null) return 0; //Sin registro del cambio al estado actual
			// An empty FechaHora leaves this at the current time. The difference is then 0
			// minutes, so no time rule can be met on this call.
			Date fechaEstadoActual = new Date();
			String txtFechaEstado = regEstadoActual.getString("FechaHora");
			if (!txtFechaEstado.equals("")) {
				fechaEstadoActual = sdf.parse(txtFechaEstado); //Fecha desde	
			}
			
			_app.Log().LogDebug("dbFunctions.estadoPosibleCambioAuto. NºServicio:" + objTareaAct.Serie + "-" + String.valueOf(objTareaAct.Numero) + "-" + String.valueOf(objTareaAct.NumeroServicio) 
							  + " EstadoActual:" + String.valueOf(objTareaAct.Estado()) + "-" + texto_EstadoTipoServicio(objTareaAct.TipoServicio, objTareaAct.Estado(), objTareaAct.GrupoEstados)
							  + " FechaHoraEstadoActual:" + sdf.format(fechaEstadoActual));
			
			//Estados del Grupo con opción de Cambios automáticos			
			SqlTxt = " SELECT CodigoEstado, CambioAutoDesdeEstados, CambioAutoGPSEntrarEn, CambioAutoGPSSalirDe, CambioAutoMinutos "
				   + " FROM GruposEstados_Estados "
				   + " WHERE CodigoGrupo = " + String.valueOf(objTareaAct.GrupoEstados) 
				   + " ORDER BY Orden ASC ";
			List<rowTable> regsEstadosGrupo = _app.dbHelp().ExecuteDataRows(SqlTxt);
			if (regsEstadosGrupo != null) {
				// Rows come in Orden ascending and the first state whose condition holds ends the
				// whole search. Reordering the group therefore changes which state wins when
				// several qualify.
				for (rowTable regEstadoGrupo : regsEstadosGrupo) {
					int CodigoEstado = regEstadoGrupo.getInt("CodigoEstado");
					String CambioAutoDesdeEstados = regEstadoGrupo.getString("CambioAutoDesdeEstados");
					int CambioAutoGPSEntrarEn = regEstadoGrupo.getInt("CambioAutoGPSEntrarEn");
					int CambioAutoGPSSalirDe = regEstadoGrupo.getInt("CambioAutoGPSSalirDe");
					int CambioAutoMinutos = regEstadoGrupo.getInt("CambioAutoMinutos");
					
					String[] ArrDesdeEstados = CambioAutoDesdeEstados.split(",");
					for (int j=0; j<ArrDesdeEstados.length; j++) {
						String DesdeEstado = ArrDesdeEstados[j];
						if (_app.isNumeric(DesdeEstado)) {
							// The match is by text, so entries must be written as String.valueOf
							// gives them. "3" matches state 3 but "03" does not. Entries that fail
							// isNumeric are skipped.
							if (DesdeEstado.compareTo(String.valueOf(objTareaAct.Estado())) == 0) {
								_app.Log().LogDebug("dbFunctions.estadoPosibleCambioAuto. NºServicio:" + objTareaAct.Serie + "-" + String.valueOf(objTareaAct.Numero) + "-" + String.valueOf(objTareaAct.NumeroServicio) 
												  + " EstadoPosible:" + String.valueOf(CodigoEstado) + "-" + texto_EstadoTipoServicio(objTareaAct.TipoServicio, CodigoEstado, objTareaAct.GrupoEstados)
												  + " EntrarEn:" + String.valueOf(CambioAutoGPSEntrarEn) + "-" + texto_CambioAutoGPS_EntrarEn(CambioAutoGPSEntrarEn)
												  + " SalirDe:" + String.valueOf(CambioAutoGPSSalirDe) + "-" + texto_CambioAutoGPS_SalirDe(CambioAutoGPSSalirDe)
												  + " Minutos:" + String.valueOf(CambioAutoMinutos));				
								
								if ( (CambioAutoMinutos > 0) ) {
									//Comprobar minutos
									Date dateAct = new Date(); //Fecha y hora actuales
									long diff = dateAct.getTime() - fechaEstadoActual.getTime(); //Diferencia Fecha Actual en ms con Fecha Estado Actual
									// toMinutes truncates. If the state was entered at 10:00:00
									// and it is now 10:14:59, the difference is 14 minutes, so a
									// 15-minute rule is not yet met.
									long DiferenciaMinutos = TimeUnit.MILLISECONDS.toMinutes(diff);
									if (DiferenciaMinutos >= CambioAutoMinutos) {
										// Once the minutes are reached, this state decides the
										// result even when it equals the current state. In that
										// case 0 is returned and neither the GPS check nor later
										// states are evaluated.
										if (CodigoEstado != objTareaAct.Estado()) {
											_app.Log().LogDebug("dbFunctions.estadoPosibleCambioAuto. NºServicio:" + objTareaAct.Serie + "-" + String.valueOf(objTareaAct.Numero) + "-" + String.valueOf(objTareaAct.NumeroServicio) 
															  + " EstadoPosible:" + String.valueOf(CodigoEstado) + "-" + texto_EstadoTipoServicio(objTareaAct.TipoServicio, CodigoEstado, objTareaAct.GrupoEstados)
															  + " FechaHoraActual:" + sdf.format(dateAct)
															  + " DiferenciaMinutos:" + String.valueOf(DiferenciaMinutos) + " CumpleCondicion:Si");
											return CodigoEstado;
										} else {
											_app.Log().LogDebug("dbFunctions.estadoPosibleCambioAuto. NºServicio:" + objTareaAct.Serie + "-" + String.valueOf(objTareaAct.Numero) + "-" + String.valueOf(objTareaAct.NumeroServicio) 
															  + " EstadoPosible:" + String.valueOf(CodigoEstado) + "-" + texto_EstadoTipoServicio(objTareaAct.TipoServicio, CodigoEstado, objTareaAct.GrupoEstados)
															  + " FechaHoraActual:" + sdf.format(dateAct)
															  + " DiferenciaMinutos:" + String.valueOf(DiferenciaMinutos) + " CumpleCondicion:No");
											return 0;
										}
									}
								}

								if ( (CambioAutoGPSEntrarEn > 0) || (CambioAutoGPSSalirDe > 0) ) {
									//Comprobar geolocalización
									
									boolean validaGeoloc = true;
									// A coordinate of exactly 0 is treated as missing. Any fix not
									// reported as GPS is also ignored. Accuracy is only logged and
									// never affects the decision.
									if ( (latitudActual == 0) || (longitudActual == 0) || (!isFromGps) ) {
										//Latitud-Longitud no válidas o no disponibles de fuente de GPS
										validaGeoloc = false;
									}
									
									if (validaGeoloc) {
										
										/*El estado actual se cambia a otro al entrar en el radio de referencia o al salir de él.
										Si EntrarEn = 1 o SalirDe = 1, el radio a tener en cuenta será el del sitio del servicio
										Si EntrarEn = 2 o SalirDe = 2, el radio a tener en cuenta será el del Origen del traspaso activo
										Si EntrarEn = 3 o SalirDe = 3, el radio a tener en cuenta será el del Destino del traspaso activo
										Sólo se evalúa el primer caso que aplique
										*/
										
										//Servicio
										int RadioSitio = Sitio_RadioGPS(objTareaAct.idSitio);
										String strCoordenadasSitio = Sitio_CoordenadasGps(objTareaAct.idSitio);										
										String[] parts = strCoordenadasSitio.split(",");
										double latitudSitio = 0;
										double longitudSitio = 0;										
										// Double.parseDouble throws on text that is not a number.
										// That exception reaches the outer catch, and the whole
										// call returns 0. Stored coordinates must be "lat,lon"
										// with both values non-zero.
										if ( (parts.length == 2) && (Double.parseDouble(parts[0]) != 0) && (Double.parseDouble(parts[1]) != 0) ) { //Hay coordenadas
											latitudSitio = Double.parseDouble(parts[0]);
											longitudSitio = Double.parseDouble(parts[1]);
										}									
										
										//Traspasos activos - Origen
										int RadioOrigen = 0;
										double latitudOrigen = 0;
										double longitudOrigen = 0;
										// Without an active transfer, the origin and destination
										// coordinates stay 0, so cases 2 and 3 can never match.
										if (objTareaAct.objTraspAct != null) {
											RadioOrigen = Sitio_RadioGPS(objTareaAct.objTraspAct.CodigoOrigen);
											String strCoordenadasOrigen = Sitio_CoordenadasGps(objTareaAct.objTraspAct.CodigoOrigen);										
											String[] partsOrigen = strCoordenadasOrigen.split(",");									
											if ( (partsOrigen.length == 2) && (Double.parseDouble(partsOrigen[0]) != 0) && (Double.parseDouble(partsOrigen[1]) != 0) ) { //Hay coordenadas
												latitudOrigen = Double.parseDouble(partsOrigen[0]);
												longitudOrigen = Double.parseDouble(partsOrigen[1]);
											}								
										}									
										
										//Traspasos activos - Destino
										int RadioDestino = 0;
										double latitudDestino = 0;
										double longitudDestino = 0;
										if (objTareaAct.objTraspAct != null) {
											RadioDestino = Sitio_RadioGPS(objTareaAct.objTraspAct.CodigoDestino);
											String strCoordenadasDestino = Sitio_CoordenadasGps(objTareaAct.objTraspAct.CodigoDestino);										
											String[] partsDestino = strCoordenadasDestino.split(",");									
											if ( (partsDestino.length == 2) && (Double.parseDouble(partsDestino[0]) != 0) && (Double.parseDouble(partsDestino[1]) != 0) ) { //Hay coordenadas
												latitudDestino = Double.parseDouble(partsDestino[0]);
												longitudDestino = Double.parseDouble(partsDestino[1]);
											}							
										}									

										_app.Log().LogDebug("dbFunctions.estadoPosibleCambioAuto. NºServicio:" + objTareaAct.Serie + "-" + String.valueOf(objTareaAct.Numero) + "-" + String.valueOf(objTareaAct.NumeroServicio)
														  + " Coordenadas:" + String.valueOf(latitudActual) + "," + String.valueOf(longitudActual) + " EsGps:" + String.valueOf(isFromGps) + " Precision:" + String.valueOf(Accuracy)
														  + " ServicioSitio:" + String.valueOf(latitudSitio) + "," + String.valueOf(longitudSitio) + " Radio:" + String.valueOf(RadioSitio)
														  + " TraspasosActivosOrigen:" + String.valueOf(latitudOrigen) + "," + String.valueOf(longitudOrigen) + " Radio:" + String.valueOf(RadioOrigen)
														  + " TraspasosActivosDestino:" + String.valueOf(latitudDestino) + "," + String.valueOf(longitudDestino) + " Radio:" + String.valueOf(RadioDestino));																		
										
										boolean DentroDelRadio = false;
										float[] distanciaRes = new float[1];
										
										// The reference point is picked by whichever flag matches
										// first, and then both flags are tested against that one
										// radius. With EntrarEn = 2 and SalirDe = 1, case 1
										// applies, and entering the service site also triggers the
										// change. Only one case runs per state row.
										if ( (CambioAutoGPSEntrarEn == 1) || (CambioAutoGPSSalirDe == 1) ) {
											//Caso 1: tomar en cuenta el radio de alcance del servicio
											if ( (latitudSitio != 0) && (longitudSitio != 0) && (RadioSitio > 0) ) {
												
												Location.distanceBetween(latitudActual, longitudActual, latitudSitio, longitudSitio, distanciaRes);
												
												// distanceBetween returns metres in element 0, so
												// the radius is compared as metres. A distance equal
												// to the radius counts as inside.
												DentroDelRadio = ( distanciaRes[0] <= RadioSitio);
												
												if ( (DentroDelRadio) && (CambioAutoGPSEntrarEn > 0) ) {
													// A match that points to the state the task is
													// already in returns 0 at once, so no later state
													// row gets a chance.
													if (CodigoEstado != objTareaAct.Estado()) {
														_app.Log().LogDebug("dbFunctions.estadoPosibleCambioAuto. NºServicio:" + objTareaAct.Serie + "-" + String.valueOf(objTareaAct.Numero) + "-" + String.valueOf(objTareaAct.NumeroServicio)
																		  + " EstadoPosible:" + String.valueOf(CodigoEstado) + "-" + texto_EstadoTipoServicio(objTareaAct.TipoServicio, CodigoEstado, objTareaAct.GrupoEstados)
																		  + " DentroDelRadio:" + String.valueOf(DentroDelRadio) + " Distancia(m):" + String.valueOf(distanciaRes[0])
																		  + " CumpleCondicion:Si"); 
														return CodigoEstado;
													} else {
														return 0;
													}
												} else if ( (!DentroDelRadio) && (CambioAutoGPSSalirDe > 0) ) {
													if (CodigoEstado != objTareaAct.Estado()) {
														_app.Log().LogDebug("dbFunctions.estadoPosibleCambioAuto. NºServicio:" + objTareaAct.Serie + "-" + String.valueOf(objTareaAct.Numero) + "-" + String.valueOf(objTareaAct.NumeroServicio)
																		  + " EstadoPosible:" + String.valueOf(CodigoEstado) + "-" + texto_EstadoTipoServicio(objTareaAct.TipoServicio, CodigoEstado, objTareaAct.GrupoEstados)
																		  + " DentroDelRadio:" + String.valueOf(DentroDelRadio) + " Distancia(m):" + String.valueOf(distanciaRes[0])
																		  + " CumpleCondicion:Si"); 
														return CodigoEstado;
													} else {
														return 0;
													}
												} else {
													// Neither enter nor exit applied, so the loop goes
													// on to the next entry and state row.
													_app.Log().LogDebug("dbFunctions.estadoPosibleCambioAuto. NºServicio:" + objTareaAct.Serie + "-" + String.valueOf(objTareaAct.Numero) + "-" + String.valueOf(objTareaAct.NumeroServicio)
																	  + " EstadoPosible:" + String.valueOf(CodigoEstado) + "-" + texto_EstadoTipoServicio(objTareaAct.TipoServicio, CodigoEstado, objTareaAct.GrupoEstados)
																	  + " DentroDelRadio:" + String.valueOf(DentroDelRadio) + " Distancia(m):" + String.valueOf(distanciaRes[0])
																  	  + " CumpleCondicion:No");
												}
												
											}									
										}

										else if ( (CambioAutoGPSEntrarEn == 2) || (CambioAutoGPSSalirDe == 2) ) {
											//Caso 2: tomar en cuenta el radio de alcance del origen del traspaso si lo hay
											if ( (latitudOrigen != 0) && (longitudOrigen != 0) && (RadioOrigen > 0) ) {
												
												Location.distanceBetween(latitudActual, longitudActual, latitudOrigen, longitudOrigen, distanciaRes);
												
												DentroDelRadio = ( distanciaRes[0] <= RadioOrigen);
												
												if ( (DentroDelRadio) && (CambioAutoGPSEntrarEn > 0) ) {
													if (CodigoEstado != objTareaAct.Estado()) {
														_app.Log().LogDebug("dbFunctions.estadoPosibleCambioAuto. NºServicio:" + objTareaAct.Serie + "-" + String.valueOf(objTareaAct.Numero) + "-" + String.valueOf(objTareaAct.NumeroServicio)
																		  + " EstadoPosible:" + String.valueOf(CodigoEstado) + "-" + texto_EstadoTipoServicio(objTareaAct.TipoServicio, CodigoEstado, objTareaAct.GrupoEstados)
																		  + " DentroDelRadio:" + String.valueOf(DentroDelRadio) + " Distancia(m):" + String.valueOf(distanciaRes[0])
																  	  	  + " CumpleCondicion:Si"); 
														return CodigoEstado;
													} else {
														return 0;
													}
												} else if ( (!DentroDelRadio) && (CambioAutoGPSSalirDe > 0) ) {
													if (CodigoEstado != objTareaAct.Estado()) {
														_app.Log().LogDebug("dbFunctions.estadoPosibleCambioAuto. NºServicio:" + objTareaAct.Serie + "-" + String.valueOf(objTareaAct.Numero) + "-" + String.valueOf(objTareaAct.NumeroServicio)
																		  + " EstadoPosible:" + String.valueOf(CodigoEstado) + "-" + texto_EstadoTipoServicio(objTareaAct.TipoServicio, CodigoEstado, objTareaAct.GrupoEstados)
																		  + " DentroDelRadio:" + String.valueOf(DentroDelRadio) + " Distancia(m):" + String.valueOf(distanciaRes[0])
																  	  	  + " CumpleCondicion:Si"); 
														return CodigoEstado;
													} else {
														return 0;
													}
												} else {
													_app.Log().LogDebug("dbFunctions.estadoPosibleCambioAuto. NºServicio:" + objTareaAct.Serie + "-" + String.valueOf(objTareaAct.Numero) + "-" + String.valueOf(objTareaAct.NumeroServicio)
																	  + " EstadoPosible:" + String.valueOf(CodigoEstado) + "-" + texto_EstadoTipoServicio(objTareaAct.TipoServicio, CodigoEstado, objTareaAct.GrupoEstados)
																	  + " DentroDelRadio:" + String.valueOf(DentroDelRadio) + " Distancia(m):" + String.valueOf(distanciaRes[0])
																  	  + " CumpleCondicion:No");
												}
												
											}									
										}

										else if ( (CambioAutoGPSEntrarEn == 3) || (CambioAutoGPSSalirDe == 3) ) {
											//Caso 3: tomar en cuenta el radio de alcance del destino del traspaso si lo hay
											if ( (latitudDestino != 0) && (longitudDestino != 0) && (RadioDestino > 0) ) {
												
												Location.distanceBetween(latitudActual, longitudActual, latitudDestino, longitudDestino, distanciaRes);
												
												DentroDelRadio = ( distanciaRes[0] <= RadioDestino);
												
												if ( (DentroDelRadio) && (CambioAutoGPSEntrarEn > 0) ) {
													if (CodigoEstado != objTareaAct.Estado()) {
														_app.Log().LogDebug("dbFunctions.estadoPosibleCambioAuto. NºServicio:" + objTareaAct.Serie + "-" + String.valueOf(objTareaAct.Numero) + "-" + String.valueOf(objTareaAct.NumeroServicio)
																		  + " EstadoPosible:" + String.valueOf(CodigoEstado) + "-" + texto_EstadoTipoServicio(objTareaAct.TipoServicio, CodigoEstado, objTareaAct.GrupoEstados)
																		  + " DentroDelRadio:" + String.valueOf(DentroDelRadio) + " Distancia(m):" + String.valueOf(distanciaRes[0])
																  		  + " CumpleCondicion:Si"); 
														return CodigoEstado;
													} else {
														return 0;
													}
												} else if ( (!DentroDelRadio) && (CambioAutoGPSSalirDe > 0) ) {
													if (CodigoEstado != objTareaAct.Estado()) {
														_app.Log().LogDebug("dbFunctions.estadoPosibleCambioAuto. NºServicio:" + objTareaAct.Serie + "-" + String.valueOf(objTareaAct.Numero) + "-" + String.valueOf(objTareaAct.NumeroServicio)
																		  + " EstadoPosible:" + String.valueOf(CodigoEstado) + "-" + texto_EstadoTipoServicio(objTareaAct.TipoServicio, CodigoEstado, objTareaAct.GrupoEstados)
																		  + " DentroDelRadio:" + String.valueOf(DentroDelRadio) + " Distancia(m):" + String.valueOf(distanciaRes[0])
																  		  + " CumpleCondicion:Si"); 
														return CodigoEstado;
													} else {
														return 0;
													}
												} else {
													_app.Log().LogDebug("dbFunctions.estadoPosibleCambioAuto. NºServicio:" + objTareaAct.Serie + "-" + String.valueOf(objTareaAct.Numero) + "-" + String.valueOf(objTareaAct.NumeroServicio)
																	  + " EstadoPosible:" + String.valueOf(CodigoEstado) + "-" + texto_EstadoTipoServicio(objTareaAct.TipoServicio, CodigoEstado, objTareaAct.GrupoEstados)
																	  + " DentroDelRadio:" + String.valueOf(DentroDelRadio) + " Distancia(m):" + String.valueOf(distanciaRes[0])
																  	  + " CumpleCondicion:No");
												}
												
											}									
										}
									}
								}								
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// Errors never propagate; the caller always receives a code or 0.
			_app.Log().LogError("Error dbFunctions.estadoPosibleCambioAuto.", e);
		}
		return 0;
	}

	public String texto_CambioAutoGPS_EntrarEn(int codigo) {
		//Texto de la opción de cambio automático a estado si se Entra en
		if (codigo == 1) return "ServicioSitio"; //Tomar como referencia el sitio del servicio
		if (codigo == 2) return "TraspasosActivosOrigen"; //Tomar como referencia el origen de los Traspasos Activos
		if (codigo == 3) return "TraspasosActivosDestino"; //Tomar como referencia el destino de los Traspasos Activos
		// Codes other than 1–3 have no text and give "".
		return "";
	}

	public String texto_CambioAutoGPS_SalirDe(int codigo) {
		//Texto de la opción de cambio automático a estado si se Sale de
		if (codigo == 1) return "ServicioSitio"; //Tomar como referencia el sitio del servicio
		if (codigo == 2) return "TraspasosActivosOrigen"; //Tomar como referencia el origen de los Traspasos Activos
		if (codigo == 3) return "TraspasosActivosDestino"; //Tomar como referencia el destino de los Traspasos Activos
		return "";
	}

	/**
	 * tiempoInicial must come from SystemClock.elapsedRealtime(), not wall-clock time. For
	 * example, 3,725,000 ms elapsed gives "01:02:05". Hours above 99 print with more digits.
	 */
	public String milisegundosAHoras(long tiempoInicial) {
		//Tiempo transcurrido desde tiempoInicial (elapsedRealtime) en formato hh:mm:ss
		try {
			long tiempoTranscurrido = SystemClock.elapsedRealtime() - tiempoInicial;
			long hr = TimeUnit.MILLISECONDS.toHours(tiempoTranscurrido);
			long min = TimeUnit.MILLISECONDS.toMinutes(tiempoTranscurrido - TimeUnit.HOURS.toMillis(hr));
			long seg = TimeUnit.MILLISECONDS.toSeconds(tiempoTranscurrido - TimeUnit.HOURS.toMillis(hr) - TimeUnit.MINUTES.toMillis(min));
			return String.format("%02d:%02d:%02d", hr, min, seg);
		} catch (Exception e) {
			_app.Log().LogError("Error dbFunctions.milisegundosAHoras.", e);
		}
		return "";
	}
	
	public String CampoServicios_Alias(int nroCampo) {
		//Alias que ponemos a un campo de los Servicios
		String Resultado = "";
		try {
			//Valor por defecto si no hay alias en Parámetros: CampoN
			Resultado = "Campo" + String.valueOf(nroCampo);
			
			// If several rows share the key, the lowest VALOR is taken.
			String SqlTxt = " SELECT VALOR "
					  + " FROM PARAMETROS "
					  + " WHERE CLAVE = 'Servicios_Campo" + String.valueOf(nroCampo) + "' "
					  + " ORDER BY VALOR "
					  + " LIMIT 1 ";
			
			String ResScalar = _app.dbHelp().ExecuteScalar_String(SqlTxt, "");
			// An empty result keeps the default "CampoN". For example, field 4 gives "Campo4".
			if (ResScalar.length() > 0) {
				Resultado = ResScalar;
			}
		} catch (Exception e) {
			_app.Log().LogError("Error dbFunctions.CampoServicios_Alias.", e);
		}
		return Resultado;
	}
	
	public ArrayList<String> OtrosDatosVisibles() {
		//Devuelve un array con las opciones del parámetro Term_Servc_OtrosDatos, en minúsculas
		ArrayList<String> Resultado = new ArrayList<String>();
		try {
			String ValParam = _app.dbFunc().ValorParametro(SqlKeys.Term_Servc_OtrosDatos);
			if ( (ValParam != null) && (!ValParam.equals("")) ) {
				// Both ',' and ';' split options, and everything is lowercased. Spaces are kept,
				// so "a, b" yields "a" and " b". An empty or missing parameter gives an empty
				// list.
				Resultado = new ArrayList<String>(Arrays.asList(ValParam.toLowerCase().replace(",", ";").split(";")));
			}
		} catch (Exception e) {
			_app.Log().LogError("Error dbFunctions.OtrosDatosVisibles.", e);
		}
		return Resultado;
	}

	public boolean TipoServicio_ValidarWsNuevoServicio(int tiposervicio) {
		//Devuelve true si el tipo de servicio introducido se debe validar con el web service
		
		if (tiposervicio <= 0) return false; //Tipo de servicio no válido
		
		try {
			String strWebService = ValorParametro(SqlKeys.Term_WebService_ValidarNuevosServicios).trim();
			if (strWebService.equals("")) return false; //Sin web service de validación
			else if ( (!strWebService.startsWith("http://")) && (!strWebService.startsWith("https://")) ) return false; //Web service no válido
			
			// Spaces are removed and ';' is accepted as a separator. "3; 7,12" becomes "3,7,12",
			// so type 7 matches. Matching is by exact text, so "07" does not match 7.
			String strTiposServicio = ValorParametro(SqlKeys.Term_WebService_ValidarTiposServicios).replace(" ", "");
			strTiposServicio = strTiposServicio.replace(";", ",");
			if (strTiposServicio.equals("")) return false; //Sin tipos de servicio
			
			String[] TiposServicios = strTiposServicio.split(",");
			for (String TipoServicio : TiposServicios) {
				if (String.valueOf(tiposervicio).equals(TipoServicio)) return true; //El tipo de servicio está en la lista
			}
		} catch (Exception e) {
			_app.Log().LogError("Error dbFunctions.TipoServicio_ValidarWsNuevoServicio.", e);
		}
		return false;
	}

	public ArrayList<ObjParteServicioProducto> ProductosPrincipalesParteServicios(String Serie, int Numero) {
		/*Devuelve los productos principales de los recursos de los servicios de un parte de servicios
		(Serie y número)*/
		
		ArrayList<ObjParteServicioProducto> Resultado = new ArrayList<ObjParteServicioProducto>();
		try {
			String SqlTxt = " SELECT SR.CodigoInterno, SR.Lote, SR.NumeroSerie, ( S.Unidades * LPL.Unidades ) AS Unidades, "
						  + " 	 SR.Unidades AS UnidadesRecurso "
						  + " FROM Partes_Servicios_Pendientes PS "
						  + " INNER JOIN Servicios_Pendientes S ON S.Serie = PS.Serie AND S.Numero = PS.Numero "
						  + " INNER JOIN Servicios_Pendientes_Recursos SR ON SR.Serie = S.Serie AND SR.Numero = S.Numero AND SR.NumeroServicio = S.NumeroServicio "
						  + " INNER JOIN TiposServicios TS ON TS.CodigoInterno = S.TipoServicio "
						  + " INNER JOIN ListasProductos LP ON LP.CodigoInterno = TS.CodigoListaProductos "
						  + " INNER JOIN ListasProductos_Lineas LPL ON LP.CodigoInterno = LPL.CodigoLista "
						  + " INNER JOIN Productos P ON P.CodigoInterno = LPL.CodigoProducto AND P.CodigoInterno = SR.CodigoInterno "
						  + " WHERE PS.Serie = " + DatabaseUtils.sqlEscapeString(String.valueOf(Serie)) + " AND PS.Numero = " + String.valueOf(Numero) 
						  + " AND SR.TipoLinea = " + String.valueOf(51) //Tipo de línea: producto principal
						  + " AND ( S.Unidades * LPL.Unidades ) > 0 ";
			// Results are ordered by service and then by line, and the list keeps that order.
			SqlTxt = SqlTxt + " ORDER BY SR.NumeroServicio ASC, SR.NumLinea ASC ";
			
			String[][] RsTipos = _app.dbHelp().ExecuteDataTable(SqlTxt);
			if (RsTipos != null) {
				// ExecuteDataTable puts column titles in row 0, so data starts at 1.
				for (int i=1; i<RsTipos.length; i++) {//Fila 0 = títulos
					ObjParteServicioProducto regProductoEnvio = new ObjParteServicioProducto();
					
					regProductoEnvio.CodigoProducto = Integer.valueOf(RsTipos[i][0]); //Código del producto
					regProductoEnvio.Lote = String.valueOf(RsTipos[i][1]); //Lote del producto
					regProductoEnvio.NumeroSerie = String.valueOf(RsTipos[i][2]); //Número de serie del producto
					// The quantity is service units times list-line units. For example, 2 × 3
					// gives 6. Rows where the product is 0 or less are excluded by the query.
					regProductoEnvio.Cantidad = Double.valueOf(RsTipos[i][3]); //Unidades del servicio por unidades de la línea de la lista
					
					// UnidadesRecurso must be an integer string, since "1.5" would throw. On any
					// parse error, the rows added before it are still returned.
					if (Integer.valueOf(RsTipos[i][4]) != 0) {
						//El recurso tiene unidades propias: cantidad a ignorar durante la carga
						regProductoEnvio.CantidadIgnorarDuranteCarga = regProductoEnvio.Cantidad;
					}
					
					Resultado.add(regProductoEnvio);
				}
			}
		} catch (Exception e) {
			if (_app != null) {
				_app.Log().LogError("Error dbFunctions.ProductoPrincipalParteServicios.", e);
			}
		}
		return Resultado;
	}

	public String formatHoursAndMinutes(int totalMinutes) {
		//Devuelve un int de minutos como horas y minutos en texto
		int minutes = totalMinutes % 60;
		String strMinutes = Integer.toString(minutes);
		if (strMinutes.length() == 1) strMinutes = "0" + strMinutes;
		int hours = totalMinutes / 60;
		return hours + ":" + strMinutes;
	}

    // Verifica la última fecha y hora registrada de un servicio en el dispositivo (sitio específico)
    // Solo verifica registros ya realizados para que pueda ser considerado como Fecha Actual del dispositivo
    public Date UlimtaHora_ServicioRegistrado(int codigoSitio) {
        Date millis = new FechaVacia().getDate();

        try {

            // Site 0 skips the query and returns the empty date.
            if (codigoSitio == 0) return millis;

            // The pattern is numeric only. A fixed locale keeps the digits in the form the SQL
            // text expects, whatever the device locale.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);
            Date ahora = new Date();

            String cSel = " SELECT MAX( HoraIni ) AS Hora FROM PDA_Tareas ";
            // Only tasks dated today at 00:00:00 or earlier count. The bound is built as text and
            // compared with Fecha, so tasks stamped later today are left out.
            cSel += " WHERE Fecha <= '" + sdf.format(ahora) + " 00:00:00' AND IdSitio = " + String.valueOf(codigoSitio);

            cSel += " UNION ";

            cSel += " SELECT MAX( HoraFin ) AS Hora FROM PDA_Tareas ";
            cSel += " WHERE Fecha <= '" + sdf.format(ahora) + " 00:00:00' AND IdSitio = " + String.valueOf(codigoSitio);

            // The UNION yields two rows, the latest start time and the latest end time. Sorting
            // descending puts the later of the two first, and the scalar read takes that value.
            cSel += " ORDER BY 1 DESC ";

            // Si no hay resultado se retorna la fecha vacía

            millis = _app.dbHelp().ExecuteScalar_Date(cSel, millis);

        } catch (Exception ex) {
            // _app is checked here, unlike the other handlers, so a missing app object still
            // returns the empty date.
            if (_app != null) _app.Log().LogError("Error dbFunctions.UlimtaHora_ServicioRegistrado.", ex);
        }
        return millis;
    }

    /**
     * An empty filter string accepts every code. Otherwise the code must start with one of the
     * filters, which may be separated by ',' or ';'. Code "0102" passes filter "01,05", and an
     * empty code never passes a non-empty filter.
     */
    public boolean Codigo_CumpleFiltro(String codigoVerificar, String cadenaFiltros) {
        boolean cumple = false;

        try {

            if (!TextUtils.isEmpty(cadenaFiltros)) {
                if (TextUtils.isEmpty(codigoVerificar)) return cumple;

                String[] filtros = cadenaFiltros.replace(";", ",").split(",");
                for (int i = 0; i < filtros.length; i++) {
                    if (!TextUtils.isEmpty(filtros[i])) {
                        if (codigoVerificar.startsWith(filtros[i])) {
                            cumple = true;
                            break;
                        }
                    }
                }
            } else {
                cumple = true;
            }

        } catch (Exception ex) {
            _app.Log().LogError("Error dbFunctions.Codigo_CumpleFiltro.", ex);
        }

        return cumple;
    }

    // Permite asociar un tag leído de NFC a un empleado
    public Boolean Asociar_TagEmpleado(String tagLeido, int codigoEmpleado) {
        Boolean asociado = false;
        try {

            // A null tag throws here and is caught, so the method returns false.
            if (tagLeido.equals("") || codigoEmpleado <= 0) return asociado;

            // Tag con las comillas escapadas para usarlo dentro de las sentencias SQL
            String tagSql = tagLeido.replace("'", "''");

            //   --- Colocando el valor del campo Número de Tarjeta del empleado ---

            String cUpdt = " UPDATE Empleados SET NumeroTarjeta = '" + tagSql + "' WHERE CodigoInterno = " + String.valueOf(codigoEmpleado);
            // Together with the next update this leaves the tag on this employee only in
            // Empleados.
            _app.dbHelp().ExecuteNonQuery(cUpdt);

            // Limpiando el número de tarjeta si el mismo valor se encuentra asociado a otros empleados
            String cUpd = " UPDATE Empleados SET NumeroTarjeta = '' WHERE CodigoInterno <> " + String.valueOf(codigoEmpleado) + " AND NumeroTarjeta = '" + tagSql + "' ";
            _app.dbHelp().ExecuteNonQuery(cUpd);

            // --- Agregar o Actualizar tabla de asociación en base de datos (PDA_AsociarTag_Empleados) ---

            String cSel = " SELECT CodigoEmpleado FROM PDA_AsociarTag_Empleados WHERE CodigoEmpleado = " + String.valueOf(codigoEmpleado);
            Integer codEnTabla = _app.dbHelp().ExecuteScalar_Int(cSel);

            String cSql = "";
            // A null result means the employee has no row yet, so one is inserted. Otherwise the
            // existing tag is replaced.
            if (codEnTabla == null) { // insertar
                cSql = " INSERT INTO PDA_AsociarTag_Empleados (  CodigoEmpleado, TagNfc  ) VALUES (  " + String.valueOf(codigoEmpleado);
                cSql += ",  '" + tagSql + "' )  ";
            } else { // actualizar
                cSql = " UPDATE PDA_AsociarTag_Empleados SET TagNfc = '" + tagSql + "' ";
                cSql += " WHERE CodigoEmpleado = " + String.valueOf(codigoEmpleado);
            }

            _app.dbHelp().ExecuteNonQuery(cSql);

            // Without internet access the association is only stored locally, and the method still
            // reports success.
            if (_app.CheckInternet()) _app.envWs().Transmitir_TagsNfc_Empleados();

            asociado = true;

        } catch (Exception ex) {
            _app.Log().LogError("Error dbFunctions.Asociar_TagEmpleado.", ex);
        }
        return asociado;
    }

    /**
     * Double.parseDouble also accepts forms such as "1.5", "1e3", "NaN", "Infinity" and text with
     * surrounding blanks. All of these return true.
     */
    public boolean isNumeric(String s) {
        if (s == null) return false;
        if (s.equals("")) return false;

        try {
            double d = Double.parseDouble(s);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }


    // ---
    // --- Configuraciones que se deben aplicar en las opciones de inicio y en lecturas dependiendo del empleado que ha realizado el login
    // ---

    public int nLin_ConfEmpld() {
        return _nLin_ConfEmpld;
    }

    // Debe ser realizado después del login (después de asignar el código del empleado en _codEmpleado_Login)
    private void Comprobar_ConfigEmpld() {
        // Every cached value is cleared first, so an early return or an error never leaves the
        // previous employee's filters or options in place.
        _nLin_ConfEmpld = 0; // Número de línea de la tabla Terminales_ConfigEmpleados que corresponde con el empleado
        _ConfEmpld_OpInit = false;
        _ConfEmpld_ParamInit = false;
        _OpcInicio = null;
        _ParamsEmpld = null;

        _cEmp_flt_Areas = ""; // Código de áreas de configuración del empleado
        _cEmp_flt_Zonas = ""; // Código de zonas de configuración del empleado
        _cEmp_flt_TipServ = ""; // Lista de códigos de tipos de servicios (Números enteros) de configuración del empleado
        _cEmp_flt_GrEmpl = ""; // Grupos de empleados
        _cEmp_flt_Recorrd = ""; // Códigos de recorridos

        try {

            if (_codEmpleado_Login <= 0 && _app.DBVersion() < 869.0) return;

            // Obtener todos los registros de configuración disponibles (número de línea, lista de empleados y grupos de empleado)
            List<rowTable> confs = _app.dbHelp().ExecuteDataRows(" SELECT NumLinea, ListaEmpleados, GruposEmpleados FROM Terminales_ConfigEmpleados ORDER BY Orden, NumLinea ");
            if (confs == null) return;
            if (confs.size() <= 0) return;

            // Trimmed so a group stored with padding still prefix-matches.
            String grupoEmpleado = _app.dbHelp().ExecuteScalar_String(" SELECT CodigoGrupo FROM Empleados WHERE CodigoInterno = " + String.valueOf(_codEmpleado_Login)).trim();

            // Rows are read in Orden, NumLinea order and a later match overwrites an earlier one,
            // because each break only leaves the inner code loop. So the last matching row wins,
            // whether it matched by employee code or by group.
            for (rowTable conf : confs) {

                String listaEmpleados = conf.getString("ListaEmpleados").replace(" ", "").replace(";", ",");

                if (!listaEmpleados.equals("")) {
                    String[] codigosEmpleado = listaEmpleados.split(",");
                    for (String codEmp : codigosEmpleado) {
                        if (codEmp.equals(String.valueOf(_codEmpleado_Login))) {
                            _nLin_ConfEmpld = conf.getInt("NumLinea");
                            break;
                        }
                    }
                }

                // Realizar otras verificaciones de acuerdo al grupo de empleado
                if (!grupoEmpleado.equals("")) {

                    String gruposEmpleados = conf.getString("GruposEmpleados").replace(" ", "").replace(";", ",");
                    if (!gruposEmpleados.equals("")) {

                        String[] codigosGrupoEmp = gruposEmpleados.split(",");
                        for (String codGr : codigosGrupoEmp) {
                            if (codGr.equals("")) continue;
                            if (grupoEmpleado.startsWith(codGr)) {
                                _nLin_ConfEmpld = conf.getInt("NumLinea");
                                break;
                            }
                        }
                    }
                }
            }

            if (_nLin_ConfEmpld > 0) {

                // --- Obtener lista de filtros para el empleado ---

                String cSel = " SELECT Filtros FROM Terminales_ConfigEmpleados WHERE NumLinea = " + String.valueOf(_nLin_ConfEmpld);
                // Rows with an empty Filtros column return no value, so filtros stays null and no
                // filter is set.
                cSel += " AND Filtros <> '' ";
                String filtros = _app.dbHelp().ExecuteScalar_String(cSel);

                if (filtros != null) {
                    // The text is parsed only when it starts exactly with "<Filtros>". Leading
                    // blanks or an XML declaration leave all filters empty.
                    if (filtros.startsWith("<Filtros>")) {

                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        InputStream is = new ByteArrayInputStream(filtros.getBytes("UTF-8"));
                        Document doc = db.parse(is);

                        NodeList list = doc.getElementsByTagName("Areas");
                        if (list != null) {
                            // Only the first element of each tag is used. Blanks are removed and
                            // ';' becomes ',', so " 01; 02" is stored as "01,02".
                            if (list.getLength() > 0) _cEmp_flt_Areas = list.item(0).getTextContent().replace(" ", "").replace(";", ",");
                        }

                        list = doc.getElementsByTagName("Zonas");
                        if (list != null) {
                            if (list.getLength() > 0) _cEmp_flt_Zonas = list.item(0).getTextContent().replace(" ", "").replace(";", ",");
                        }

                        list = doc.getElementsByTagName("TiposServicios");
                        if (list != null) {

                            if (list.getLength() > 0) {

                                String texto = list.item(0).getTextContent().replace(" ", "").replace(";", ",");
                                if (!texto.equals("")) {

                                    String[] tipos = texto.split(",");
                                    for (String cod : tipos) {
                                        if (cod.equals("")) continue;
                                        if (isNumeric(cod)) {

                                            if (!_cEmp_flt_TipServ.equals("")) _cEmp_flt_TipServ += ",";
                                            // The code is rewritten as an integer, so "007" is
                                            // stored as "7". This list then holds only integer
                                            // codes.
                                            _cEmp_flt_TipServ += String.valueOf(Integer.parseInt(cod));
                                        }
                                    }
                                }

                            }
                        }

                        list = doc.getElementsByTagName("GruposEmpleados");
                        if (list != null) {
                            if (list.getLength() > 0) _cEmp_flt_GrEmpl = list.item(0).getTextContent().replace(" ", "").replace(";", ",");
                        }

                        list = doc.getElementsByTagName("Recorridos");
                        if (list != null) {

                            if (list.getLength() > 0) {

                                String texto = list.item(0).getTextContent().replace(" ", "").replace(";", ",");
                                if (!texto.equals("")) {

                                    String[] tipos = texto.split(",");
                                    for (String cod : tipos) {
                                        if (cod.equals("")) continue;
                                        if (isNumeric(cod)) {

                                            if (!_cEmp_flt_Recorrd.equals("")) _cEmp_flt_Recorrd += ",";
                                            _cEmp_flt_Recorrd += String.valueOf(Integer.parseInt(cod));
                                        }
                                    }
                                }
                            }
                        }

                    }
                }

                // --- Obtener parámetros para el empleado ---

                cSel = " SELECT Parametros FROM Terminales_ConfigEmpleados WHERE NumLinea = " + String.valueOf(_nLin_ConfEmpld);
                cSel += " AND Parametros <> '' ";
                String parametros = _app.dbHelp().ExecuteScalar_String(cSel);

                if (parametros != null) {
                    if (parametros.startsWith("<Parametros>")) {

                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        InputStream is = new ByteArrayInputStream(parametros.getBytes("UTF-8"));
                        _ParamsEmpld = db.parse(is);

                    }
                }

                // This is set even when no XML was parsed, so ValorParametro_ConfEmpleado returns
                // null from then on instead of querying again.
                _ConfEmpld_ParamInit = true;
            }

        } catch (Exception ex) {
            _app.Log().LogError("Error dbFunctions.Comprobar_ConfigEmpld.", ex);
        }
    }

    // Permite saber si la opción nombre debe estar o no habilitada
    public boolean OpcionInicio_Habilitada(String nombre) {
        try {
            if (_nLin_ConfEmpld <= 0 || nombre.equals("")) return true;
            // Lazy load. Once a load has run and found no usable XML, every option counts as
            // enabled and the table is not queried again.
            if (_OpcInicio == null && _ConfEmpld_OpInit) return true;

            if (!_ConfEmpld_OpInit) {

                String cSel = " SELECT OpcionesInicio FROM Terminales_ConfigEmpleados WHERE NumLinea = " + String.valueOf(_nLin_ConfEmpld);
                cSel += " AND OpcionesInicio <> '' ";
                String options = _app.dbHelp().ExecuteScalar_String(cSel);

                if (options != null) {
                    if (options.startsWith("<OpcionesInicio>")) {

                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        InputStream is = new ByteArrayInputStream(options.getBytes("UTF-8"));
                        _OpcInicio = db.parse(is);
                    }
                }

                _ConfEmpld_OpInit = true;
            }

            if (_OpcInicio != null) {
                NodeList opc = _OpcInicio.getElementsByTagName(nombre);

                if (opc != null) {
                    if (opc.getLength() > 0) {
                        // An option is disabled only when its first tag holds exactly "0" or
                        // "false" in any letter case. A missing tag, any other text or an error
                        // all give true.
                        if (opc.item(0).getTextContent().equals("0") || opc.item(0).getTextContent().toLowerCase().equals("false")) {
                            return false;
                        } else return true;
                    }
                }
            }

            return true;

        } catch (Exception ex) {
            _app.Log().LogError("Error dbFunctions.OpcionInicio_Habilitada.", ex);
            return true;
        }
    }

    // Obtiene el valor de un parámetro configurado como 'Terminales_ConfigEmpleados.Parametros' (campo tipo XML) sin hacer verificación de empleados
    private String ValorParametro_ConfEmpleado(String nombre) {
        try {
            // Returns null when no configuration row applies, the name is empty, the tag is absent
            // or reading fails. Only the first matching tag is read.
            if (_nLin_ConfEmpld <= 0 || nombre.equals("")) return null;
            if (_ParamsEmpld == null && _ConfEmpld_ParamInit) return null;

            if (!_ConfEmpld_ParamInit) {

                String cSel = " SELECT Parametros FROM Terminales_ConfigEmpleados WHERE NumLinea = " + String.valueOf(_nLin_ConfEmpld);
                cSel += " AND Parametros <> '' ";
                String parametros = _app.dbHelp().ExecuteScalar_String(cSel);

                if (parametros != null) {
                    if (parametros.startsWith("<Parametros>")) {

                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        InputStream is = new ByteArrayInputStream(parametros.getBytes("UTF-8"));
                        _ParamsEmpld = db.parse(is);
                    }
                }

                _ConfEmpld_ParamInit = true;
            }

            if (_ParamsEmpld != null) {
                NodeList params = _ParamsEmpld.getElementsByTagName(nombre);

                if (params != null) {
                    if (params.getLength() > 0) return params.item(0).getTextContent();
                }
            }

            return null;

        } catch (Exception ex) {
            _app.Log().LogError("Error dbFunctions.ValorParametro_ConfEmpleado.", ex);
            return null;
        }
    }

    // Obtiene cadena de códigos de áreas configurados para el empleado separados por comas
    public String cEmp_flt_Areas() {
        return _cEmp_flt_Areas;
    }

    // Obtiene cadena de códigos de zonas configurados para el empleado separados por comas
    public String cEmp_flt_Zonas() {
        return _cEmp_flt_Zonas;
    }

    // Obtiene cadena de códigos de tipos de servicios configurados para el empleado separados por comas
    public String cEmp_flt_TiposServicios() {
        return _cEmp_flt_TipServ;
    }

    // Obtiene cadena con códigos de grupos de empleados configurados para el empleado separados por comas
    public String cEmp_flt_GruposEmpleados() {
        return _cEmp_flt_GrEmpl;
    }

    // Obtiene cadena con códigos de tipos de recorridos configurados para el empleado separados por comas
    public String cEmp_flt_Recorridos() {
        return _cEmp_flt_Recorrd;
    }

    // Función complementaria para filtros anteriores
    public String FiltroSql_StringArray(String[] codigos, String tabla, String campo) {
        return FiltroSql_StringArray(codigos, tabla, campo, false);
    }

    // Función complementaria para filtros anteriores (se incluyen los valores vacíos adicionados a los códigos existentes)
    public String FiltroSql_StringArray(String[] codigos, String tabla, String campo, boolean contarCamposVacios) {
        return FiltroSql_StringArray(codigos, tabla, campo, contarCamposVacios, "", "");
    }

    // Función complementaria para filtros anteriores (se incluyen los valores de un campo adicional)
    // Cuando se configura un campo adicional como parámetro de la función se debe colocar el mismo tipo de elementos de codigos
    public String FiltroSql_StringArray(String[] codigos, String tabla, String campo, boolean contarCamposVacios, String tablaCampoAlt, String campoAlt) {

        if (codigos == null || campo.equals("")) return "";
        if (codigos.length <= 0) return "";

        String ret = "";

        if (!tabla.equals("")) {
            // A dot is appended, so "A" and "A." give the same prefix. An empty table name leaves
            // the field unqualified.
            if (!tabla.endsWith(".")) tabla += ".";
        }

        if (!tablaCampoAlt.equals("")) {
            if (!tablaCampoAlt.endsWith(".")) tablaCampoAlt += ".";
        }

        // Construir filtro a partir del arreglo de códigos configurado

        for (int i = 0; i < codigos.length; i++) {
            if (codigos[i].trim().equals("")) continue;

            ret = (ret.equals("")) ? " AND ( " : ret + " OR ";

            // Codes are trimmed and single quotes are doubled. '%' or '_' inside a code still act
            // as LIKE wildcards.
            ret += tabla + campo + " LIKE '" + codigos[i].trim().replace("'", "''") + "%' ";
            if (!tablaCampoAlt.equals("") && !campoAlt.equals("")) ret += " OR " + tablaCampoAlt + campoAlt + " LIKE '" + codigos[i].trim().replace("'", "''") + "%' ";
        }

        // Incluir códigos vacíos (configurados) para crear el filtro

        if (!ret.equals("") && contarCamposVacios) {
            ret += " OR " + tabla + campo + " = '' ";
            if (!tablaCampoAlt.equals("") && !campoAlt.equals("")) ret += " OR " + tablaCampoAlt + campoAlt + " = '' ";
        }

        // Cerrar el paréntesis agrupador de la condición y retornar el filtro

        if (!ret.equals("")) ret += " ) ";

        return ret;
    }

    public String GrupoServicios_RequiereCodSegAdicional(int codTipoServicio) {
        String codigosGr = "";
        try {
            // A non-positive service type gives "".
            if (codTipoServicio <= 0) return codigosGr;
            // Below DB version 8.82 no lookup is made and the result is empty.
            if (_app.DBVersion() < 8.82) return codigosGr;

            String cSel = " SELECT GSL.CodigoGrupo FROM  GruposServiciosLin AS GSL ";
            cSel += "  INNER JOIN GruposServicios AS GS ON GS.Codigo = GSL.CodigoGrupo ";
            cSel += " WHERE GSL.TipoServicio = " + String.valueOf(codTipoServicio);
            cSel += " AND GS.RequiereCodSegAdicional = 1 ";

            String cod = _app.dbHelp().ExecuteScalar_String(cSel, "");

            if (cod != null) codigosGr = cod;

        } catch (Exception ex) {
            _app.Log().LogError("Error dbFunctions.GrupoServicos_RequiereCodSegAdicional.", ex);
        }
        return codigosGr;
    }

    // Verifica si el estado de la tarea no requiere imágenes obligatorias
    public boolean EstadoServicio_NoRequiereImagenesOblig(ObjTarea tarea) {
        if (tarea == null) return false;

        String cEstados = "";

        try {

            if (tarea.TipoServicio > 0) {

                String cSel = " SELECT EstadosImagenesObligatorias FROM TiposServicios ";
                cSel += " WHERE CodigoInterno = " + String.valueOf(tarea.TipoServicio);
                cSel += "    AND EstadosImagenesObligatorias <> '' ";

                cEstados = _app.dbHelp().ExecuteScalar_String(cSel, "").replace(" ", "").replace(";", ",");
            }

            // Obtener códigos desde el cuestionario
            if (cEstados.equals("")) {
                if (tarea.CodCuestionario <= 0) return false;

                String cSel = " SELECT EstadosImagenesObligatorias FROM Cuestionarios ";
                cSel += " WHERE CodigoInterno = " + String.valueOf(tarea.CodCuestionario);
                cSel += "    AND EstadosImagenesObligatorias <> '' ";

                cEstados = _app.dbHelp().ExecuteScalar_String(cSel, "").replace(" ", "").replace(";", ",");
                if (cEstados.equals("")) return false;
            }

        } catch (Exception ex) {
            _app.Log().LogError("Error dbFunctions.EstadoServicio_NoRequiereImagenesOblig.", ex);
            return false;
        }

        try {

            String[] codEstados = cEstados.split(",");
            for (int i = 0; i < codEstados.length; i++) {

                // Se encontró el código del estado de la tarea
                if (codEstados[i].equals(String.valueOf(tarea.Estado()))) {
                    return false;
                }
            }

            return true; // No requiere imágenes

        } catch (Exception ex) {
            _app.Log().LogError("Error dbFunctions.EstadoServicio_NoRequiereImagenesOblig.", ex);
            return true; // No requiere imágenes
        }
    }


    /**
     * Argument holder for the tasks below. Only the first instance passed to execute is read.
     */
    public class confActParametros {
        public SoapObject parametros = null;
        public boolean actFecCarg = true; // Actualizar fechas y horas de carga de transmisiones (automáticas)
    }

    // Actualiza de forma asincrona (Task) los parámetros XML
    public class ActualizarParametrosXmlTask extends AsyncTask<confActParametros, Void, Boolean> {
        /**
         * The result is discarded; callers get no notice on completion.
         */
        @Override
        protected void onPostExecute(Boolean result) {
        }

        @Override
        protected Boolean doInBackground(confActParametros... params) {
            // Names the worker thread so its activity can be told apart in logs and thread dumps.
            Thread.currentThread().setName("dbFunctions.ActualizarParametrosXmlTask.");

            boolean ok = false;
            if (params != null) {
                if (params.length > 0) {
                    confActParametros config = params[0];
                    ok = ActualizarParametrosXml(config.parametros);
                }
            }

            return ok;
        }
    }

    // Actualiza de forma asincrona (Task) los parámetros del sistema de acuerdo al objeto parámetros
    public class ActualizarParametrosTask extends AsyncTask<confActParametros, Void, Boolean> {
        @Override
        protected void onPostExecute(Boolean result) {
        }

        @Override
        protected Boolean doInBackground(confActParametros... params) {
            Thread.currentThread().setName("dbFunctions.ActualizarParametrosTask.");

            boolean ok = false;
            if (params != null) {
                if (params.length > 0) {
                    confActParametros config = params[0];
                    ok = ActualizarParametros(config.parametros, config.actFecCarg);
                } else _app.SetSyncParams(false);
            } else _app.SetSyncParams(false);

            return ok;
        }
    }

}
