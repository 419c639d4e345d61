package syrador.ad.cleantec;
import java.util.List;
import org.ksoap2.serialization.SoapObject;

public class TablasCache {
	
	private CleanTECApp _app;
	
	/**
	 * Returns false for null input or when any exception escapes the loop. Rows already written
	 * stay in place, since nothing is rolled back. When the loop finishes, it returns true.
	 */
	public Boolean ActualizarSitiosPlagasAuxDescargaManual(SoapObject oSoap) {
		Boolean ActualizadoOk = false;
		String sLogError = "";
    	if (oSoap == null)
    		return ActualizadoOk;
		try {
			String strTablaTemporal = _app.dbHelp().sqlTablaSitiosPlagasAux;
			_app.dbHelp().ExecuteNonQuery(strTablaTemporal);
			// This relies on the create statement containing exactly "IF NOT EXISTS
			// Sitios_PlagasAux " with that spacing. If the text differs, nothing is replaced and
			// the same statement runs twice.
			strTablaTemporal = strTablaTemporal.replace("IF NOT EXISTS Sitios_PlagasAux ", "IF NOT EXISTS Tmp_Sitios_PlagasAux ");
			_app.dbHelp().ExecuteNonQuery(strTablaTemporal);
			
			int totalElements = 0;
			SoapObject oDiffgram;
			// Siempre se cuenta sobre la tabla definitiva
			if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarSitiosModif) || "".equals(""))
				totalElements = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM Sitios_PlagasAux ");
			else
				totalElements = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM Tmp_Sitios_PlagasAux ");
			
			int contRegistrosActuales = 0;
			int contInsert = 0;
			for (int i=0 ; i<oSoap.getPropertyCount() ; i++) {
				oDiffgram = (SoapObject)oSoap.getProperty(i);
    	    	if (oDiffgram == null || oDiffgram.getPropertyCount() <= 0)
    	    		continue;
    	    	oDiffgram = (SoapObject)oDiffgram.getProperty(0); //NewDataSet
    	    	if (oDiffgram.getPropertyCount() <= 0)
    	    		continue;
    	    	for (int j=0 ; j<oDiffgram.getPropertyCount() ; j++) {
    	    		SoapObject oTOTAL = (SoapObject)oDiffgram.getProperty(j); //Tabla Resultados
    	    		if (oTOTAL == null)
    	    			continue;
    	    		// Rows without CodigoSitio are skipped, so CodigoSitio below never falls back
    	    		// to 0.
    	    		if (!oTOTAL.hasProperty("CodigoSitio")) {
    	    			continue;
    	    		}
    	    		
    	    		// Non-numeric text, such as "anyType{}" for an empty element, makes parseInt
    	    		// throw. That aborts the whole load through the outer catch, not just this
    	    		// row.
    	    		int CodigoSitio = oTOTAL.hasProperty("CodigoSitio") ? Integer.parseInt(oTOTAL.getProperty("CodigoSitio").toString()) : 0;
    	    		int CodigoProducto = oTOTAL.hasProperty("CodigoProducto") ? Integer.parseInt(oTOTAL.getProperty("CodigoProducto").toString()) : 0;
    	    		int UnidadesProducto = oTOTAL.hasProperty("UnidadesProducto") ? Integer.parseInt(oTOTAL.getProperty("UnidadesProducto").toString()) : 0;
    	    		// ksoap2 renders an empty element as "anyType{}", so it is stored as an empty
    	    		// string.
    	    		String AreaTratada = oTOTAL.hasProperty("AreaTratada") ?
    	    				(oTOTAL.getProperty("AreaTratada").toString().equals("anyType{}") ? "" : oTOTAL.getProperty("AreaTratada").toString()) : "";
    	    		String Observaciones = oTOTAL.hasProperty("Observaciones") ?
    	    				(oTOTAL.getProperty("Observaciones").toString().equals("anyType{}") ? "" : oTOTAL.getProperty("Observaciones").toString()) : "";
    	    		String RespuestasAutoCuestionario = oTOTAL.hasProperty("RespuestasAutoCuestionario") ?
    	    				(oTOTAL.getProperty("RespuestasAutoCuestionario").toString().equals("anyType{}") ? "" : oTOTAL.getProperty("RespuestasAutoCuestionario").toString()) : "";
    	    		// Only the exact lowercase text "true" marks a site as discontinued.
    	    		boolean Descatalogado = oTOTAL.hasProperty("Descatalogado") ? (oTOTAL.getProperty("Descatalogado").toString().equals("true")) : false;
    	    		String CodigoAmbito = oTOTAL.hasProperty("CodigoAmbito") ?
    	    				(oTOTAL.getProperty("CodigoAmbito").toString().equals("anyType{}") ? "" : oTOTAL.getProperty("CodigoAmbito").toString()) : "";

    	    		// A discontinued site is removed along with its tasks not yet sent (Traspasado
    	    		// = 0). Child tables are cleared before PDA_Tareas because their subqueries
    	    		// select from PDA_Tareas. Deleting the tasks first would leave those child
    	    		// rows behind.
    	    		if (Descatalogado) {
    	    			try {
    	    				String borraSitios = " DELETE FROM Sitios_PlagasAux WHERE CodigoSitio = " + String.valueOf(CodigoSitio) + " ";
    	    				_app.dbHelp().ExecuteNonQuery(borraSitios);

    	    				//Tambien se deben borrar las tareas. Se borran las que no hayan sido enviadas al servidor todavía
    	    				borraSitios = "DELETE FROM PDA_Tareas_Incidencias WHERE IdTarea IN ( SELECT IdTarea FROM PDA_Tareas WHERE IdSitio = " + String.valueOf(CodigoSitio) + " AND Traspasado = 0 ) ";
							_app.dbHelp().ExecuteNonQuery(borraSitios);
    	    				borraSitios = "DELETE FROM PDA_Tareas_Respuestas WHERE IdTarea IN ( SELECT IdTarea FROM PDA_Tareas WHERE IdSitio = " + String.valueOf(CodigoSitio) + " AND Traspasado = 0 ) ";
							_app.dbHelp().ExecuteNonQuery(borraSitios);
    	    				borraSitios = "DELETE FROM PDA_Tareas_Ficheros WHERE IdTarea IN ( SELECT IdTarea FROM PDA_Tareas WHERE IdSitio = " + String.valueOf(CodigoSitio) + " AND Traspasado = 0 ) ";
							_app.dbHelp().ExecuteNonQuery(borraSitios);
    	    				borraSitios = "DELETE FROM PDA_Tareas_Productos WHERE IdTarea IN ( SELECT IdTarea FROM PDA_Tareas WHERE IdSitio = " + String.valueOf(CodigoSitio) + " AND Traspasado = 0 ) ";
							_app.dbHelp().ExecuteNonQuery(borraSitios);
    	    				borraSitios = "DELETE FROM PDA_Tareas_Recursos WHERE IdTarea IN ( SELECT IdTarea FROM PDA_Tareas WHERE IdSitio = " + String.valueOf(CodigoSitio) + " AND Traspasado = 0 ) ";
							_app.dbHelp().ExecuteNonQuery(borraSitios);
    	    				borraSitios = "DELETE FROM PDA_Tareas_CodigosAdicionales WHERE IdTarea IN ( SELECT IdTarea FROM PDA_Tareas WHERE IdSitio = " + String.valueOf(CodigoSitio) + " AND Traspasado = 0 ) ";
							_app.dbHelp().ExecuteNonQuery(borraSitios);
    	    				borraSitios = "DELETE FROM PDA_Tareas WHERE IdSitio = " + String.valueOf(CodigoSitio) + " AND Traspasado = 0 ";
							_app.dbHelp().ExecuteNonQuery(borraSitios);
    	    			}
    	    			catch(Exception imagenE) {
    						// A failure here is only logged, and the loop goes on with the next
    						// row.
    						_app.Log().LogError("Error TablasCache.ActualizarSitiosPlagasAux (Descatalogado) (" + sLogError + ").", imagenE);
    					}
    	    			// Discontinued rows are not counted in contInsert.
    	    			continue;
    	    		}
    	    		
    	    		boolean ActualizarRegistros = false;
    	    		
    	    		// Si el sitio no existe en la tabla definitiva se inserta, si no se actualiza
    	    		if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarSitiosModif) || "".equals(""))
    	    		{
    	    			String sSql = " SELECT CodigoSitio FROM Sitios_PlagasAux WHERE CodigoSitio = " +
							String.valueOf(CodigoSitio);
    	    			Integer iCodSitio = _app.dbHelp().ExecuteScalar_Int(sSql);
    	    			// A null result takes the INSERT branch; a found code takes the UPDATE
    	    			// branch.
    	    			ActualizarRegistros = !(iCodSitio != null);
    	    		}
    	    		
    	    		String sSql = "";
    	    		if (ActualizarRegistros)
    	    		{
    	    			sSql = " INSERT INTO ";
    	    			sSql = sSql + "Sitios_PlagasAux";
    	    			sSql = sSql + " (  CodigoSitio, CodigoProducto, UnidadesProducto, AreaTratada, Observaciones, RespuestasAutoCuestionario, CodigoAmbito ";
    	    			sSql = sSql + " , DescargaManual ";
    	    			sSql += " ) VALUES (  " +
    	    							String.valueOf(CodigoSitio) + ",  " +
    	    							String.valueOf(CodigoProducto) + ",  " +
    	    							String.valueOf(UnidadesProducto) + ",  " +
    	    							"'" + AreaTratada.replace("'", "''") + "',  " +
    	    							"'" + Observaciones.replace("'", "''") + "',  " +
    	    							"'" + RespuestasAutoCuestionario.replace("'", "''") + "',  " +
    	    							"'" + CodigoAmbito.replace("'", "''") + "' ";
    	    			// DescargaManual is stamped with SQLite's current UTC time.
    	    			sSql = sSql + " , DateTime('now') ";
    	    			sSql += " ) ";
    	    		}
	    			else
	    			{
    	    			sSql = " UPDATE Sitios_PlagasAux SET " +
    	    				" CodigoProducto = " + String.valueOf(CodigoProducto) + ", " +
    	    				" UnidadesProducto = " + String.valueOf(UnidadesProducto) + ", " +
    	    				" AreaTratada = '" + AreaTratada.replace("'", "''") + "', " +
    	    				" Observaciones = '" + Observaciones.replace("'", "''") + "', " +
    	    				" RespuestasAutoCuestionario = '" + RespuestasAutoCuestionario.replace("'", "''") + "', " +
    	    				" CodigoAmbito = '" + CodigoAmbito.replace("'", "''") + "' ";
    	    			sSql = sSql + " , DescargaManual = DateTime('now') ";
    	    			sSql += " WHERE CodigoSitio = " + String.valueOf(CodigoSitio);
    	    		}

    	    		_app.dbHelp().ExecuteNonQuery(sSql);

    	    		totalElements++;
    	    		contRegistrosActuales++;
    	    		// This counts updates as well as inserts. It is the value passed to
    	    		// SetCuentaSitiosPlagasAuxDescarga.
    	    		contInsert++;
	    		}
			}
			
			if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarSitiosModif) || "".equals(""))
				ActualizarInfoSync("Sitios_PlagasAux", (_app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM Sitios_PlagasAux ")).intValue());
			ActualizadoOk = (!"".equals("") ? false : true);
			
			_app.SetCuentaSitiosPlagasAuxDescarga(contInsert);
		}
		catch(Exception e) {
			_app.Log().LogError("Error TablasCache.ActualizarSitiosPlagasAux (" + sLogError + ").", e);
		}
		return ActualizadoOk;
	}
	
	/**
	 * Builds the strings into Tmp_Resx_Strings and then swaps it in. An empty response still
	 * replaces Resx_Strings with an empty table and returns true.
	 */
	public synchronized boolean ActualizarResxStrings(SoapObject oSoap) {
		boolean ActualizadoOk = false;
		if (oSoap == null)
    		return ActualizadoOk;
    	try {
			String strTempTableCreate = _app.dbHelp().sqlResxStrings;
			// If this replace does not match, the create targets Resx_Strings. The DELETE on
			// Tmp_Resx_Strings then fails and the method returns false.
			strTempTableCreate = strTempTableCreate.replace("IF NOT EXISTS Resx_Strings ", "IF NOT EXISTS Tmp_Resx_Strings ");
			_app.dbHelp().ExecuteNonQuery(strTempTableCreate);

			// The table may survive from an earlier run, so leftover rows are cleared first.
			_app.dbHelp().ExecuteNonQuery("DELETE FROM Tmp_Resx_Strings ");

			int contTotal = 0;
    		for (int i = 0 ; i < oSoap.getPropertyCount() ; i++)
    		{
    			SoapObject oDiffgram = (SoapObject)oSoap.getProperty(i);
            	if (oDiffgram == null || oDiffgram.getPropertyCount() <= 0)
            		continue;
            	SoapObject oNewDataSet = (SoapObject)oDiffgram.getProperty(0);
            	if (oNewDataSet.getPropertyCount() <= 0)
            		continue;
            	for (int j=0 ; j<oNewDataSet.getPropertyCount() ; j++) {
            		SoapObject oResultado = (SoapObject)oNewDataSet.getProperty(j); //Tabla Resultados
            		if (oResultado == null)
            			continue;
    				if (!oResultado.hasProperty("Name")) {
						continue;
					}

    				String Idioma = "";
    				if (oResultado.hasProperty("Idioma")) {
						Idioma = oResultado.getProperty("Idioma").toString();
						if (Idioma.equals("anyType{}"))
							Idioma = "";
					}

    				String Name = "";
				    if (oResultado.hasProperty("Name")) {
					    Name = oResultado.getProperty("Name").toString();
					    if (Name.equals("anyType{}"))
						    Name = "";
				    }

				    String Value = "";
				    if (oResultado.hasProperty("Value")) {
					    Value = oResultado.getProperty("Value").toString();
					    if (Value.equals("anyType{}"))
						    Value = "";
				    }

    				String strTempTableResx = " INSERT INTO Tmp_Resx_Strings (  Idioma, Name, Value  ) VALUES (  " +
    						"'" + Idioma.replace("'", "''") + "',  " +
    						"'" + Name.replace("'", "''") + "',  " +
							"'" + Value.replace("'", "''") + "'  ) ";
    				_app.dbHelp().ExecuteNonQuery(strTempTableResx);
					contTotal++;
            	}
			}

			// The drop must come before the rename, because SQLite refuses to rename onto an
			// existing table.
			_app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Resx_Strings");
			_app.dbHelp().ExecuteNonQuery("ALTER TABLE Tmp_Resx_Strings RENAME TO Resx_Strings");
			
			ActualizarInfoSync("Resx_Strings", contTotal);
    		ActualizadoOk = true;
    	}
		catch(Exception e5) {
			_app.Log().LogError("Error TablasCache.ActualizarResxStrings.", e5);
			try {
				// Any failure before the drop leaves the old Resx_Strings intact. Only the
				// temporary table is discarded.
				_app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Tmp_Resx_Strings ");
			}
			catch(Exception e) {
			}
		}
    	return ActualizadoOk;
	}
	
	/**
	 * Compares trimmed text. A null list gives false, while a null element or a null crit throws.
	 */
	private boolean ArrayContains(
			List<String> tArray,
			String crit) {
		if (tArray == null)
			return false;
		for (String cadena : tArray) {
			if (cadena.trim().equals(crit.trim()))
				return true;
		}
		return false;
	}
	
	public void CargarProductosWs() {
		CargarProductosWs(0);
	}

	public void CargarProductosWs(int codEmpleadoSel) {
		String final_url = "";
		try {
			final_url = getApp().dbFunc().ValorParametro(SqlKeys.Term_WSSelecionProductos);
			// An empty configured URL means no load is attempted.
			if (final_url.equals(""))
				return;
			
			// The parameters are appended with "&", so the configured URL must already carry a
			// query string.
			final_url = final_url + "&imei=" + getApp().ImeiTerminal();
			
			// A code of 0 or less falls back to the terminal's configured employee.
			final_url = codEmpleadoSel <= 0 ? final_url + "&idEmpleado=" + String.valueOf(getApp().dbFunc().ValorIntParametro(SqlKeys.Term_CodEmpleado)) : final_url + "&idEmpleado=" + String.valueOf(codEmpleadoSel);
			Thread th = new Thread(new Hilo_CargaProductosWS(final_url));
			// The load runs on its own thread and this method returns at once. Exceptions thrown
			// inside that thread do not reach the catch below.
			th.start();
		}
		catch(Exception e) {
			_app.Log().LogError("Error TablasCache.CargarProductosWs (" + final_url + ").", e);
		}
	}

}
