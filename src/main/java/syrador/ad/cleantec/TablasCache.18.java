package syrador.ad.cleantec;
import android.util.Log;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import org.ksoap2.serialization.SoapObject;

public class TablasCache {

	private CleanTECApp _app;
	
	/**
	 * Synchronized on this instance so two responses cannot build and swap the same temp table at
	 * once.
	 */
	public synchronized Boolean ActualizarIncidencias(SoapObject jsonResponse)
	{
		Boolean ret = false;
		String sqlExec = "";
		String newLastIdIncidencias = "";
		try
		{
			//Comprobar si estan activados los seguimientos de incidencias
			if (jsonResponse==null){
				// A null response is an error only when incident tracking or the closing of
				// tracked incidents is enabled. With both off, no data is expected, so it counts
				// as success.
				if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Activo_SeguimientoIncidencias) || _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CerrarSegIncidencias))
					return false; //Esta activado y es erroneo
				else
					return true; //El seguimiento esta desactivado, no deberia haber datos pero es el esperado
			}
			
			//LASTID devuelto por el servicio
			String lastIdServicio = "";
			sqlExec = _app.dbHelp().sqlSegIncd;
			// The temp table is created from the real table's script by renaming the table in the
			// text. This only works while that script contains exactly "IF NOT EXISTS Incidencias
			// " with the trailing space; otherwise the inserts into Tmp_Incidencias fail.
			sqlExec = sqlExec.replace("IF NOT EXISTS Incidencias ", "IF NOT EXISTS Tmp_Incidencias ");
  		  	_app.dbHelp().ExecuteNonQuery(sqlExec);
  		  	
  		  	int resCount = 0;
  		  	// A stored LASTID means this response continues a paged download. Rows from earlier
  		  	// pages stay in Tmp_Incidencias and the count starts from them. With no stored LASTID
  		  	// the download starts over from an empty table.
  		  	if (!_app.get_lastId_Incidencias().equals("")){
  		  		Integer res = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM Tmp_Incidencias ");
  		  		if (res!=null)
  		  			resCount = res;
  		  	} else {
  		  		_app.dbHelp().ExecuteNonQuery("DELETE FROM Tmp_Incidencias ");
  		  	}
  		  	
  		  	SoapObject cObjArray = null;
    		SoapObject cObj = null;
    		SoapObject cObjProp = null;
  		  	for (int i_cnt=0;i_cnt<jsonResponse.getPropertyCount();i_cnt++){
  		  		// Each top-level property holds a wrapper whose first child lists the rows.
  		  		// Further children of the wrapper are ignored.
  		  		cObjArray = (SoapObject) jsonResponse.getProperty(i_cnt);
  		  		if (cObjArray!=null && cObjArray.getPropertyCount()>0){
  		  			cObj = (SoapObject) cObjArray.getProperty(0);
  		  			if (cObj.getPropertyCount()>0){  		  				
  		  				// A fixed locale makes the same format parse the service text and write
  		  				// the SQL text regardless of device settings.
  		  				SimpleDateFormat fmtSQL = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",java.util.Locale.FRANCE);
  		  				for (int y_cnt=0;y_cnt<cObj.getPropertyCount();y_cnt++){
  		  					cObjProp = (SoapObject) cObj.getProperty(y_cnt);;
  		  					// Rows without both Serie and Numero are skipped.
  		  					if (cObjProp==null || !cObjProp.hasProperty("Serie") || !cObjProp.hasProperty("Numero"))
  		  						continue;
  		  					
  		  				  	String Serie = "";
  		  				  	int Numero = 0;
  		  					// Missing dates default to the current time.
  		  					Date FechaApertura = new Date();
  		  					Date HoraApertura = new Date();
  		  					int TipoIncidencia = 0;
  		  					int IdIcono = 0;
  		  					int CodigoEstado = 0;
  		  					int CodigoCalificacion = 0;
  		  					String CodigoZona = "";
  		  					int CodigoSitio = 0;  		  					
  		  					int CodigoVehiculo = 0;
  		  					int CodigoEmpleado = 0;
  		  					int CodigoCliente = 0;
  		  					String Area = "";
  		  					int CodigoCuestionario = 0;
  		  					String Observaciones = "";
  		  					String CodigoOficio = "";
  		  					String CodigoSeguimiento = "";
  		  					int GrupoEstados = 0;
  		  					String rowguid = "";
  		  					
  		  					if (cObjProp.hasProperty("Serie")) {
  		  						Serie = cObjProp.getProperty("Serie").toString();
  		  						// An empty element arrives as the text anyType{} and is stored as
  		  						// an empty string.
  		  						if (Serie.equals("anyType{}"))
  		  							Serie = "";  		  							
  		  					} 		  					
  		  					
  		  					if (cObjProp.hasProperty("Numero")) 
  		  						Numero = Integer.parseInt(cObjProp.getProperty("Numero").toString());
  		  					
  		  					if (cObjProp.hasProperty("FechaApertura")) {
  		  						// Only the first 19 characters are kept and the T separator is
  		  						// replaced, so "yyyy-MM-ddTHH:mm:ss.fff" becomes "yyyy-MM-dd
  		  						// HH:mm:ss". Shorter text throws and fails the whole response.
  		  						String wsFecha = cObjProp.getProperty("FechaApertura").toString().substring(0,19).replace("T", " ");
  		  						FechaApertura = fmtSQL.parse(wsFecha);
  		  					}

							if (cObjProp.hasProperty("HoraApertura")) {
  		  						String wsHora = cObjProp.getProperty("HoraApertura").toString().substring(0,19).replace("T", " ");
  		  						HoraApertura = fmtSQL.parse(wsHora);  		  						
  		  					}
  		  					
  		  					if (cObjProp.hasProperty("TipoIncidencia")) 
  		  						TipoIncidencia = Integer.parseInt(cObjProp.getProperty("TipoIncidencia").toString());
  		  					
  		  					if (cObjProp.hasProperty("IdIcono")) 
  		  						IdIcono = Integer.parseInt(cObjProp.getProperty("IdIcono").toString());

  		  					if (cObjProp.hasProperty("CodigoEstado")) 
  		  						CodigoEstado = Integer.parseInt(cObjProp.getProperty("CodigoEstado").toString());

  		  					if (cObjProp.hasProperty("CodigoCalificacion")) 
  		  						CodigoCalificacion = Integer.parseInt(cObjProp.getProperty("CodigoCalificacion").toString());
  		  					
  		  					if (cObjProp.hasProperty("CodigoZona")) {
  		  						CodigoZona = cObjProp.getProperty("CodigoZona").toString();
  		  						if (CodigoZona.equals("anyType{}"))
  		  							CodigoZona = "";
  		  					}
							
  		  					if (cObjProp.hasProperty("CodigoSitio")) 
  		  						CodigoSitio = Integer.parseInt(cObjProp.getProperty("CodigoSitio").toString());

  		  					if (cObjProp.hasProperty("CodigoVehiculo")) 
  		  						CodigoVehiculo = Integer.parseInt(cObjProp.getProperty("CodigoVehiculo").toString());

  		  					if (cObjProp.hasProperty("CodigoEmpleado")) 
  		  						CodigoEmpleado = Integer.parseInt(cObjProp.getProperty("CodigoEmpleado").toString());
  
  		  					if (cObjProp.hasProperty("CodigoCliente")) 
  		  						CodigoCliente = Integer.parseInt(cObjProp.getProperty("CodigoCliente").toString());
  		  				
							if (cObjProp.hasProperty("Area")) {
  		  						Area = cObjProp.getProperty("Area").toString();
  		  						if (Area.equals("anyType{}"))
  		  							Area = "";
  		  					}

  		  					if (cObjProp.hasProperty("CodigoCuestionario")) 
  		  						CodigoCuestionario = Integer.parseInt(cObjProp.getProperty("CodigoCuestionario").toString());
  		  					
  		  					if (cObjProp.hasProperty("Observaciones")) {
  		  						Observaciones = cObjProp.getProperty("Observaciones").toString();
  		  						if (Observaciones.equals("anyType{}"))
  		  							Observaciones = "";
  		  					}
  		  					
							if (cObjProp.hasProperty("CodigoOficio")) {
  		  						CodigoOficio = cObjProp.getProperty("CodigoOficio").toString();
  		  						if (CodigoOficio.equals("anyType{}"))
  		  							CodigoOficio = "";
  		  					}
  		  					
  		  					if (cObjProp.hasProperty("CodigoSeguimiento")) {
  		  						CodigoSeguimiento = cObjProp.getProperty("CodigoSeguimiento").toString();
  		  						if (CodigoSeguimiento.equals("anyType{}"))
  		  							CodigoSeguimiento = "";
  		  					}
  		  					
  		  					if (cObjProp.hasProperty("rowguid")) {
	  		  					rowguid = cObjProp.getProperty("rowguid").toString();
								if (rowguid.equals("anyType{}"))
									rowguid = "";
							}

							if (cObjProp.hasProperty("GrupoEstados")) 
  		  						GrupoEstados = Integer.parseInt(cObjProp.getProperty("GrupoEstados").toString());

							// Each row may carry LASTID. The value from the last row that has it
							// decides below whether paging continues, and an empty element counts
							// as the end.
							if (cObjProp.hasProperty("LASTID")){
							   lastIdServicio = cObjProp.getProperty("LASTID").toString();
							    if (lastIdServicio.equals("anyType{}"))
							         lastIdServicio = "";
							}
  		  						
  		  					// Text values are wrapped in single quotes with inner quotes doubled,
  		  					// so l'aire is written as 'l''aire'.
  		  					sqlExec = " INSERT INTO Tmp_Incidencias ( "
  		  								+ " Serie, Numero, FechaApertura, HoraApertura, TipoIncidencia, IdIcono,   CodigoEstado,"
  		  								+ " CodigoCalificacion, CodigoZona, CodigoSitio, CodigoVehiculo,  CodigoEmpleado, CodigoCliente,"
  		  								+ " Area, CodigoCuestionario,  Observaciones, CodigoOficio, CodigoSeguimiento, GrupoEstados, rowguid "
  		  								+ " ) VALUES ( "
  		  								+ " '" +    Serie.replace("'", "''") + "',  " + String.valueOf(Numero) + ",  '" + fmtSQL.format(FechaApertura) + "',  '" + fmtSQL.format(HoraApertura) + "',  " + String.valueOf(TipoIncidencia) + ",  " + String.valueOf(IdIcono) + ",  "
  		  								+ String.valueOf(CodigoEstado) + ",  " + String.valueOf(CodigoCalificacion) + ",  '" + CodigoZona.replace("'", "''") + "',  " + String.valueOf(CodigoSitio) + ",  " + String.valueOf(CodigoVehiculo) + ",  "
  		  								+ String.valueOf(CodigoEmpleado) + ",  " + String.valueOf(CodigoCliente) + ",  '" + Area.replace("'", "''") + "',  " + String.valueOf(CodigoCuestionario) + ", "
  		  								+ " '" + Observaciones.replace("'", "''") + "',  '" + CodigoOficio.replace("'", "''") + "',  '" + CodigoSeguimiento.replace("'", "''") + "',  " + String.valueOf(GrupoEstados) + ",  '" + rowguid.replace("'", "''") + "' "
										+ " ) ";
  		  					try{
  		  						_app.dbHelp().ExecuteNonQuery(sqlExec,false);
  		  						// Progress key is Serie/Numero. For example, Serie "A" and Numero
  		  						// 125 give "A/125".
  		  						newLastIdIncidencias = Serie + "/" + String.valueOf(Numero);
  		  						resCount++;
  		  					}  catch (Exception e){
  		  						// A row that is already in the table counts as progress. The
  		  						// LASTID still moves to it, but resCount does not grow, so re-sent
  		  						// rows are not counted twice. Any other insert error aborts the
  		  						// whole response.
  		  						if (e.getMessage().indexOf("UNIQUE constraint failed")<0){
  		  							throw e;
  		  						}else{
								  //ya existe, continuamos
  		  							newLastIdIncidencias = Serie + "/" + String.valueOf(Numero);
  		  						}
  		  					}
  		  				}
  		  			}
  		  		}
  		  	}
  		  	//procesar segun el valor del lastid
  		  	if ( lastIdServicio.equals(""))
  		  		_app.SetLastIdIncidencias("");
  		  	// The full set is swapped in only when the service reports no further pages. The old
  		  	// table is dropped and the temp one renamed, so Incidencias is replaced only by a
  		  	// completely downloaded set.
  		  	if ( lastIdServicio.equals("")){
  		  		sqlExec = "DROP TABLE IF EXISTS Incidencias";
  		  		_app.dbHelp().ExecuteNonQuery(sqlExec);
  		  		sqlExec = "ALTER TABLE Tmp_Incidencias RENAME TO Incidencias";
  		  		_app.dbHelp().ExecuteNonQuery(sqlExec);
  		  		ActualizarInfoSync("Incidencias",resCount);
  		  		ret = true; 	  		  		
  		  	} else {
  		  		if (!newLastIdIncidencias.equals(""))
  		  			_app.SetLastIdIncidencias(newLastIdIncidencias);
                //solicitar la tabla a partir del LASTID recibido
            	_app.wsCl().datosTabla("incidencias", true,false,lastIdServicio);
            	// A non-empty LASTID means the service sent only one page. The next page is
            	// requested from that LASTID and null is returned. Callers therefore see three
            	// outcomes: true when the table was swapped in, false on failure, and null while
            	// paging continues. Tmp_Incidencias is kept so the next page appends to it.
            	return null;
  		  	}
		}
		catch (Exception ex){
			// Keep the progress made before the failure so the next request can resume after the
			// last row stored.
			if (!newLastIdIncidencias.equals(""))
				_app.SetLastIdIncidencias(newLastIdIncidencias);
			_app.Log().LogError("Error TablasCache.ActualizarIncidencias.", ex);
			try
			{
				// Remove the partial temp table. Errors here are ignored so the original failure
				// stays the one logged, and the method returns false.
				sqlExec = "DROP TABLE IF EXISTS Tmp_Incidencias ";
  		  		_app.dbHelp().ExecuteNonQuery(sqlExec);				
			} catch (Exception e){}
		}
		return ret;
	}
	
	/**
	 * Full refresh of Oficios: every call rebuilds the data in Tmp_Oficios and swaps it in only
	 * after every row was inserted. A failure while reading or inserting rows leaves the existing
	 * Oficios as it was and returns false. A null response returns false without touching any
	 * table.
	 */
	public synchronized boolean ActualizarOficios(SoapObject jsonResponse){
		boolean ret = false;
		if (jsonResponse==null)
			return ret;
		
		String sqlExec = "";
		try
		{
			sqlExec = _app.dbHelp().sqlOficios;
			sqlExec = sqlExec.replace("IF NOT EXISTS Oficios ", "IF NOT EXISTS Tmp_Oficios ");
  		  	_app.dbHelp().ExecuteNonQuery(sqlExec);
  		  	
  		  	// Clears any rows left in Tmp_Oficios so the table holds only this response.
  		  	_app.dbHelp().ExecuteNonQuery("DELETE FROM Tmp_Oficios ");
  		  	  		  	
  		  	int resCount = 0;
  		  	SoapObject cObjArray = null;
    		SoapObject cObj = null;
    		SoapObject cObjProp = null;
  		  	for (int i_cnt=0;i_cnt<jsonResponse.getPropertyCount();i_cnt++){
  		  		cObjArray = (SoapObject) jsonResponse.getProperty(i_cnt);
  		  		if (cObjArray!=null && cObjArray.getPropertyCount()>0){
  		  			cObj = (SoapObject) cObjArray.getProperty(0);
  		  			if (cObj.getPropertyCount()>0){  		  				
  		  				for (int y_cnt=0;y_cnt<cObj.getPropertyCount();y_cnt++){
  		  					cObjProp = (SoapObject) cObj.getProperty(y_cnt);;
  		  					// Rows without Codigo are skipped.
  		  					if (cObjProp==null || !cObjProp.hasProperty("Codigo"))
  		  						continue;
  		  					
  		  					String Codigo = "";
  		  					String Descripcion = "";
  		  					int IdIcono = 0;
  		  					String Area = "";
  		  					String Observaciones = "";
  		  					  		  					  		  		  					  		  					
  		  					if (cObjProp.hasProperty("Codigo")) {
  		  						Codigo = cObjProp.getProperty("Codigo").toString();
  		  						if (Codigo.equals("anyType{}"))
  		  							Codigo = "";  		  							
  		  					} 		  					
  		  					
  		  					if (cObjProp.hasProperty("Descripcion")) { 
  		  						Descripcion = cObjProp.getProperty("Descripcion").toString();
								if (Descripcion.equals("anyType{}"))
  		  							Descripcion = "";  		  							
							}
  		  						  		  					
  		  					if (cObjProp.hasProperty("IdIcono")) 
  		  						IdIcono = Integer.parseInt(cObjProp.getProperty("IdIcono").toString());

  		  					if (cObjProp.hasProperty("Area")) {
								Area = cObjProp.getProperty("Area").toString();
								if (Area.equals("anyType{}"))
  		  							Area = "";
							}
  		  					
							if (cObjProp.hasProperty("Observaciones")) {
  		  						Observaciones = cObjProp.getProperty("Observaciones").toString();
  		  						if (Observaciones.equals("anyType{}"))
  		  							Observaciones = "";
  		  					}

  		  						
  		  					sqlExec = " INSERT INTO Tmp_Oficios ( "
  		  								+ " Codigo, Descripcion, IdIcono,    Area, Observaciones"
  		  								+ " ) VALUES ( "
  		  								+ " '" +    Codigo.replace("'", "''") + "', "
  		  								 + " '" + Descripcion.replace("'", "''") + "',  "
  		  								 + String.valueOf(IdIcono) + ", "
  		  								 + " '" + Area.replace("'", "''") + "', "
  		  								+ " '" + Observaciones.replace("'", "''") + "' "
										+ " ) ";
  		  					_app.dbHelp().ExecuteNonQuery(sqlExec);
  		  					resCount++;
  		  				}
  		  			}
  		  		}
  		  	}
  		  	
  		  	// Drop and rename run only after all inserts succeeded.
  		  	sqlExec = "DROP TABLE IF EXISTS Oficios";
  		  	_app.dbHelp().ExecuteNonQuery(sqlExec);
  		  	sqlExec = "ALTER TABLE Tmp_Oficios RENAME TO Oficios";
  		  	_app.dbHelp().ExecuteNonQuery(sqlExec);
  		  	ActualizarInfoSync("Oficios",resCount);
  		  	ret = true;

		}
		catch (Exception ex){
			_app.Log().LogError("Error TablasCache.ActualizarOficios.", ex);
			try
			{
				sqlExec = "DROP TABLE IF EXISTS Tmp_Oficios ";
  		  		_app.dbHelp().ExecuteNonQuery(sqlExec);				
			} catch (Exception e){}
		}
		return ret;
	}


	/**
	 * Same full-refresh pattern as ActualizarOficios, applied to TiposDocumentos.
	 */
	public synchronized boolean ActualizarTiposDocumentos(SoapObject jsonResponse){
		boolean ret = false;
		if (jsonResponse==null)
			return ret;
		
		String sqlExec = "";
		try
		{
			sqlExec = _app.dbHelp().sqlTipDocs;
			sqlExec = sqlExec.replace("IF NOT EXISTS TiposDocumentos ", "IF NOT EXISTS Tmp_TiposDocumentos ");
  		  	_app.dbHelp().ExecuteNonQuery(sqlExec);
  		  	
  		  	_app.dbHelp().ExecuteNonQuery("DELETE FROM Tmp_TiposDocumentos ");
  		  	  		  	
  		  	int resCount = 0;
  		  	SoapObject cObjArray = null;
    		SoapObject cObj = null;
    		SoapObject cObjProp = null;
  		  	for (int i_cnt=0;i_cnt<jsonResponse.getPropertyCount();i_cnt++){
  		  		cObjArray = (SoapObject) jsonResponse.getProperty(i_cnt);
  		  		if (cObjArray!=null && cObjArray.getPropertyCount()>0){
  		  			cObj = (SoapObject) cObjArray.getProperty(0);
  		  			if (cObj.getPropertyCount()>0){  		  				
  		  				for (int y_cnt=0;y_cnt<cObj.getPropertyCount();y_cnt++){
  		  					cObjProp = (SoapObject) cObj.getProperty(y_cnt);;
  		  					if (cObjProp==null || !cObjProp.hasProperty("Codigo"))
  		  						continue;
  		  					
  		  					String Codigo = "";
  		  					String Descripcion = "";
  		  					int IdIcono = 0;
  		  					String CodigoArea = "";  		  					
  		  					  		  					  		  		  					  		  					
  		  					if (cObjProp.hasProperty("Codigo")) {
  		  						Codigo = cObjProp.getProperty("Codigo").toString();
  		  						if (Codigo.equals("anyType{}"))
  		  							Codigo = "";  		  							
  		  					} 		  					
  		  					
  		  					if (cObjProp.hasProperty("Descripcion")) { 
  		  						Descripcion = cObjProp.getProperty("Descripcion").toString();
								if (Descripcion.equals("anyType{}"))
  		  							Descripcion = "";  		  							
							}
  		  						  		  					
  		  					if (cObjProp.hasProperty("IdIcono")) 
  		  						IdIcono = Integer.parseInt(cObjProp.getProperty("IdIcono").toString());

  		  					if (cObjProp.hasProperty("CodigoArea")) {
								CodigoArea = cObjProp.getProperty("CodigoArea").toString();
								if (CodigoArea.equals("anyType{}"))
	  		  						CodigoArea = "";
							}
  		  					
  		  						
  		  					sqlExec = " INSERT INTO Tmp_TiposDocumentos ( "
  		  							+ " Codigo, Descripcion, IdIcono, CodigoArea "
  		  							+ " ) VALUES ( "
  		  							+ " '" +    Codigo.replace("'", "''") + "', "
									+ " '" + Descripcion.replace("'", "''") + "',  "
									+ String.valueOf(IdIcono) + ", "
									 + " '" + CodigoArea.replace("'", "''") + "' "
									+ " ) ";
  		  					_app.dbHelp().ExecuteNonQuery(sqlExec);
  		  					resCount++;
  		  				}
  		  			}
  		  		}
  		  	}
  		  	
  		  	sqlExec = "DROP TABLE IF EXISTS TiposDocumentos";
  		  	_app.dbHelp().ExecuteNonQuery(sqlExec);
  		  	sqlExec = "ALTER TABLE Tmp_TiposDocumentos RENAME TO TiposDocumentos";
  		  	_app.dbHelp().ExecuteNonQuery(sqlExec);
  		  	ActualizarInfoSync("TiposDocumentos",resCount);
  		  	ret = true;

		}
		catch (Exception ex){
			_app.Log().LogError("Error TablasCache.ActualizarTiposDocumentos.", ex);
			try
			{
				sqlExec = "DROP TABLE IF EXISTS Tmp_TiposDocumentos ";
  		  		_app.dbHelp().ExecuteNonQuery(sqlExec);				
			} catch (Exception e){}
		}
		return ret;
	}
	
	
	/**
	 * Same full-refresh pattern as ActualizarOficios, applied to TiposProductos.
	 */
	public synchronized boolean ActualizarTiposProductos(SoapObject jsonResponse){
		boolean ret = false;
		if (jsonResponse==null)
			return ret;
		
		String sqlExec = "";
		try
		{
			sqlExec = _app.dbHelp().sqlTiposProductos;
			sqlExec = sqlExec.replace("IF NOT EXISTS TiposProductos ", "IF NOT EXISTS Tmp_TiposProductos ");
  		  	_app.dbHelp().ExecuteNonQuery(sqlExec);
  		  	
  		  	_app.dbHelp().ExecuteNonQuery("DELETE FROM Tmp_TiposProductos ");
  		  	  		  	
  		  	int resCount = 0;
  		  	SoapObject cObjArray = null;
    		SoapObject cObj = null;
    		SoapObject cObjProp = null;
  		  	for (int i_cnt=0;i_cnt<jsonResponse.getPropertyCount();i_cnt++){
  		  		cObjArray = (SoapObject) jsonResponse.getProperty(i_cnt);
  		  		if (cObjArray!=null && cObjArray.getPropertyCount()>0){
  		  			cObj = (SoapObject) cObjArray.getProperty(0);
  		  			if (cObj.getPropertyCount()>0){  		  				
  		  				for (int y_cnt=0;y_cnt<cObj.getPropertyCount();y_cnt++){
  		  					cObjProp = (SoapObject) cObj.getProperty(y_cnt);;
  		  					if (cObjProp==null || !cObjProp.hasProperty("Codigo"))
  		  						continue;
  		  					
  		  					String Codigo = "";
  		  					String Descripcion = "";
  		  					int IdIcono = 0;
  		  					String Area = "";
  		  					int CodigoCuestionario = 0;
  		  					int NumeroSerie = 0;
  		  					int Lote = 0;
  		  					  		  					  		  		  					  		  					
  		  					if (cObjProp.hasProperty("Codigo")) {
  		  						Codigo = cObjProp.getProperty("Codigo").toString();
  		  						if (Codigo.equals("anyType{}"))
  		  							Codigo = "";  		  							
  		  					} 		  					
  		  					
  		  					if (cObjProp.hasProperty("Descripcion")) { 
  		  						Descripcion = cObjProp.getProperty("Descripcion").toString();
								if (Descripcion.equals("anyType{}"))
  		  							Descripcion = "";  		  							
							}
  		  						  		  					
  		  					if (cObjProp.hasProperty("IdIcono")) 
  		  						IdIcono = Integer.parseInt(cObjProp.getProperty("IdIcono").toString());

  		  					if (cObjProp.hasProperty("Area")) {
								Area = cObjProp.getProperty("Area").toString();
								if (Area.equals("anyType{}"))
  		  							Area = "";
							}

  		  					if (cObjProp.hasProperty("CodigoCuestionario")) 
  		  						CodigoCuestionario = Integer.parseInt(cObjProp.getProperty("CodigoCuestionario").toString());
  		  					
  		  					
							if (cObjProp.hasProperty("NumeroSerie")) {
  		  						// Only the exact text "true" sets the flag to 1. Anything else,
  		  						// including an empty element, stores 0.
  		  						NumeroSerie = cObjProp.getProperty("NumeroSerie").toString().equals("true") ? 1 : 0 ;  		  							
  		  					}

  		  					if (cObjProp.hasProperty("Lote")) {
  		  						Lote = cObjProp.getProperty("Lote").toString().equals("true") ? 1 : 0 ;
  		  					}
  		  					
  		  					  		  					
  		  						
  		  					sqlExec = " INSERT INTO Tmp_TiposProductos ( "
  		  								+ " Codigo, Descripcion, IdIcono,    Area, CodigoCuestionario, NumeroSerie, Lote "
  		  								+ " ) VALUES ( "
  		  								+ " '" +    Codigo.replace("'", "''") + "', "
  		  								 + " '" + Descripcion.replace("'", "''") + "',  "
  		  								 + String.valueOf(IdIcono) + ", "
  		  								 + " '" + Area.replace("'", "''") + "',  "
  		  								 + String.valueOf(CodigoCuestionario) + ",  "
  		  								 + String.valueOf(NumeroSerie) + ",  "
  		  								 + String.valueOf(Lote) + " "
										+ " ) ";
  		  					_app.dbHelp().ExecuteNonQuery(sqlExec);
  		  					resCount++;
  		  				}
  		  			}
  		  		}
  		  	}
  		  	
  		  	sqlExec = "DROP TABLE IF EXISTS TiposProductos";
  		  	_app.dbHelp().ExecuteNonQuery(sqlExec);
  		  	sqlExec = "ALTER TABLE Tmp_TiposProductos RENAME TO TiposProductos";
  		  	_app.dbHelp().ExecuteNonQuery(sqlExec);
  		  	ActualizarInfoSync("TiposProductos",resCount);

  		  	ret = true;
		}
		catch (Exception ex){
			_app.Log().LogError("Error TablasCache.ActualizarTiposProductos.", ex);
			try
			{
				sqlExec = "DROP TABLE IF EXISTS Tmp_TiposProductos ";
  		  		_app.dbHelp().ExecuteNonQuery(sqlExec);				
			} catch (Exception e){}
			ret = false;
		}
		return ret;
	}
	
}
