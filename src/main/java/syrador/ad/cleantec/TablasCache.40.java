package syrador.ad.cleantec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import org.ksoap2.serialization.SoapObject;

/**
 * Keeps local cache tables in step with SOAP responses. Each method rebuilds one table completely
 * and records how many rows it stored.
 */
public class TablasCache {

	private CleanTECApp _app;

    /**
     * Rebuilds the history answers table from a SOAP response. Rows are loaded into a Tmp copy,
     * which then replaces the real table. With a null response no table is touched, and the result
     * depends only on the parameter. Synchronized, so refreshes on the same instance never share
     * the Tmp table at the same time.
     */
    public synchronized boolean Actualizar_Partestrabajo_Servicios_Respuestas_Historico (SoapObject respBlock) {

        String sCadenaSQL = "";

        SoapObject soapPrimitive = null;

        SoapObject fields = null;

        String sValor = "";
        int iValor = 0;
        boolean bValor = false;

		boolean bOK = false;

		try {

			if (respBlock == null) {

				// Sin datos: el resultado depende del parámetro
				bOK = !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_ComprobacionFichajes);

			} else {

				// Cambiar el nombre de la tabla para poder insertar los registros
				sCadenaSQL = _app.dbHelp().sqlPartTrabj_Serv_Resp_Hist;
				// The replace only matches this exact text, including the trailing space. If the
				// create script words it differently, nothing is replaced and the statement
				// targets the final table instead of the Tmp copy.
				sCadenaSQL = sCadenaSQL.replace("IF NOT EXISTS PartesTrabajo_Servicios_Respuestas_Historico ", "IF NOT EXISTS Tmp_PartesTrabajo_Servicios_Respuestas_Historico ");
				getApp().dbHelp().ExecuteNonQuery(sCadenaSQL);

				// Borrar todos los datos de la tabla temporal
				sCadenaSQL = "DELETE FROM Tmp_PartesTrabajo_Servicios_Respuestas_Historico ";
				// CREATE IF NOT EXISTS keeps a Tmp table left over from an earlier run that failed
				// before the rename, so it is emptied here before any new rows go in.
				getApp().dbHelp().ExecuteNonQuery(sCadenaSQL);

				// Counts only rows actually inserted. This is the number passed to
				// ActualizarInfoSync, not the number of records received.
				int rowCount = 0;
				
				String PSerie = "";
				int PNumero = 0;
				int NumeroLinea = 0; // VALOR POR DEFECTO 0;
				boolean EsSalida = false;
				String Serie = "";
				int Numero = 0;
				int NumeroServicio = 0;
				int CodigoCuestionario = 0;
				int NumeroPregunta = 0;
				String Respuesta = "";
				String Observaciones = "";
				String CodigoRespuesta = "";
				boolean NoVisible = false;
				boolean NoAplica = false;
				boolean NoPeriodicidad = false;
				int Periodicidad = 0;
				String rowGuid = "";
				String rowguidServicio = "";
                String sRespMemo = "";

			    // Recorrer cada uno de los nodos obtenidos
			    for (int i = 0; i < respBlock.getPropertyCount(); i++) {

			    	// DataSet
			    	soapPrimitive = (SoapObject) respBlock.getProperty(i);
			    	// Each top-level property is a DataSet. Only its first child, the diffgram, is
			    	// read, and any further children are ignored.
			    	if (soapPrimitive != null) {

	                    if (soapPrimitive.getPropertyCount() > 0) {

	                    	// Diffgram
	                    	soapPrimitive = (SoapObject) soapPrimitive.getProperty(0);

	                    	if (soapPrimitive.getPropertyCount() > 0) {

	                    		// Recorrer cada uno de los registros
	                    		for (int j = 0; j < soapPrimitive.getPropertyCount(); j++) {

	                                // Each child of the diffgram is one record. A child that is
	                                // not a SoapObject throws ClassCastException and fails the
	                                // whole refresh.
	                                fields = (SoapObject) (soapPrimitive.getProperty(j));
	                                // Records without these three fields are skipped silently and
	                                // are not counted. This also means the hasProperty checks for
	                                // them below always pass.
	                                if ((fields != null) && fields.hasProperty("PSerie") && fields.hasProperty("PNumero")  && fields.hasProperty("NumeroPregunta")) {

	                                	// Reseteo los datos de cada registro
	    	                    		PSerie = ""; PNumero = 0; NumeroLinea = 0; EsSalida = false; Serie = ""; Numero = 0;
	    	                    		// Every value is reset per record, so an optional field
	    	                    		// missing from one record never inherits the previous
	    	                    		// record's value.
	    	                    		NumeroServicio = 0; CodigoCuestionario = 0; NumeroPregunta = 0; Respuesta = ""; Observaciones = "";
	    	                    		CodigoRespuesta = ""; NoVisible = false; NoAplica = false; NoPeriodicidad = false; Periodicidad = 0; 
	    	                    		rowGuid = ""; rowguidServicio = "";
                                        sRespMemo = "";

    	                    			if (fields.hasProperty("PSerie")) {        	                    				
    	    	                    		sValor = fields.getProperty("PSerie").toString();
    	    		      				    // ksoap2 prints an empty or nil element as
    	    		      				    // "anyType{}", so that text is stored as an empty
    	    		      				    // string rather than literally.
    	    		      				    if (sValor.equals("anyType{}")) sValor = "";
    	    		      				    PSerie = sValor;
    	                    			}
    	                    			
    	                    			iValor = 0;
    	                    			if (fields.hasProperty("PNumero")) {
    	    	                    		sValor = fields.getProperty("PNumero").toString();
    	    		      				    // parseInt accepts only plain decimal text. An empty
    	    		      				    // element arriving as "anyType{}" makes it throw,
    	    		      				    // which fails the whole refresh, not just this record.
    	    		      				    iValor = Integer.parseInt(sValor);
    	                    			}
    	                    			PNumero = iValor;
    	                    			
    	                    			iValor = 0;
    	                    			if (fields.hasProperty("NumeroLinea")) {
    	    	                    		sValor = fields.getProperty("NumeroLinea").toString();
    	    		      				    iValor = Integer.parseInt(sValor);
    	                    			}
    	                    			NumeroLinea = iValor;
    	                    			
    	                    			bValor = false;
    	                    			if (fields.hasProperty("EsSalida")) {        	                    				
    	    	                    		sValor = fields.getProperty("EsSalida").toString();
    	    		      				    // Only the exact lowercase text "true" counts. Any
    	    		      				    // other value, or a missing field, is stored as 0.
    	    		      				    if (sValor.equals("true")) bValor = true;
    	                    			}
    	                    			EsSalida = bValor;
    	                    			
    	                    			if (fields.hasProperty("Serie")) {        	                    				
    	    	                    		sValor = fields.getProperty("Serie").toString();
    	    		      				    if (sValor.equals("anyType{}")) sValor = "";
    	    		      				    Serie = sValor;
    	                    			}
    	                    			
    	                    			iValor = 0;
    	                    			if (fields.hasProperty("Numero")) {
    	    	                    		sValor = fields.getProperty("Numero").toString();
    	    		      				    iValor = Integer.parseInt(sValor);
    	                    			}
    	                    			Numero = iValor;
    	                    			
    	                    			iValor = 0;
    	                    			if (fields.hasProperty("NumeroServicio")) {
    	    	                    		sValor = fields.getProperty("NumeroServicio").toString();
    	    		      				    iValor = Integer.parseInt(sValor);
    	                    			}
    	                    			NumeroServicio = iValor;
    	                    			
    	                    			iValor = 0;
    	                    			if (fields.hasProperty("CodigoCuestionario")) {
    	    	                    		sValor = fields.getProperty("CodigoCuestionario").toString();
    	    		      				    iValor = Integer.parseInt(sValor);
    	                    			}
    	                    			CodigoCuestionario = iValor;
    	                    			
    	                    			iValor = 0;
    	                    			if (fields.hasProperty("NumeroPregunta")) {
    	    	                    		sValor = fields.getProperty("NumeroPregunta").toString();
    	    		      				    iValor = Integer.parseInt(sValor);
    	                    			}
    	                    			NumeroPregunta = iValor;
    	                    			
    	                    			if (fields.hasProperty("Respuesta")) {        	                    				
    	    	                    		sValor = fields.getProperty("Respuesta").toString();
    	    		      				    if (sValor.equals("anyType{}")) sValor = "";
    	    		      				    Respuesta = sValor;
    	                    			}

    	                    			if (fields.hasProperty("RespuestaMemo")) {
                                            sValor = fields.getProperty("RespuestaMemo").toString();
                                            if (sValor.equals("anyType{}")) sValor = "";
                                            sRespMemo = sValor;
                                        }

    	                    			if (fields.hasProperty("Observaciones")) {        	                    				
    	    	                    		sValor = fields.getProperty("Observaciones").toString();
    	    		      				    if (sValor.equals("anyType{}")) sValor = "";
    	    		      				    Observaciones = sValor;
    	                    			}
    	                    			
    	                    			if (fields.hasProperty("CodigoRespuesta")) {        	                    				
    	    	                    		sValor = fields.getProperty("CodigoRespuesta").toString();
    	    		      				    if (sValor.equals("anyType{}")) sValor = "";
    	    		      				    CodigoRespuesta = sValor;
    	                    			}
    	                    			
    	                    			bValor = false;
    	                    			if (fields.hasProperty("NoVisible")) {        	                    				
    	    	                    		sValor = fields.getProperty("NoVisible").toString();
    	    		      				    if (sValor.equals("true")) bValor = true;
    	                    			}
    	                    			NoVisible = bValor;

    	                    			bValor = false;
    	                    			if (fields.hasProperty("NoAplica")) {        	                    				
    	    	                    		sValor = fields.getProperty("NoAplica").toString();
    	    		      				    if (sValor.equals("true")) bValor = true;
    	                    			}
    	                    			NoAplica = bValor;

    	                    			bValor = false;
    	                    			if (fields.hasProperty("NoPeriodicidad")) {        	                    				
    	    	                    		sValor = fields.getProperty("NoPeriodicidad").toString();
    	    		      				    if (sValor.equals("true")) bValor = true;
    	                    			}
    	                    			NoPeriodicidad = bValor;

    	                    			iValor = 0;
    	                    			if (fields.hasProperty("Periodicidad")) {
    	    	                    		sValor = fields.getProperty("Periodicidad").toString();
    	    		      				    iValor = Integer.parseInt(sValor);
    	                    			}
    	                    			Periodicidad = iValor;

    	                    			if (fields.hasProperty("rowguid")) {        	                    				
    	    	                    		sValor = fields.getProperty("rowguid").toString();
    	    		      				    if (sValor.equals("anyType{}")) sValor = "";
    	    		      				    rowGuid = sValor;
    	                    			}

    	                    			if (fields.hasProperty("RowidServicio")) {        	                    				
    	    	                    		sValor = fields.getProperty("RowidServicio").toString();
    	    		      				    if (sValor.equals("anyType{}")) sValor = "";
    	    		      				    rowguidServicio = sValor;
    	                    			}

    	                    			// A record whose NumeroServicio or NumeroPregunta is
    	                    			// missing or 0 (missing numbers default to 0) is dropped
    	                    			// and not counted in rowCount.
    	                    			if ((NumeroServicio > 0) && (NumeroPregunta > 0)) {

    	                    				sCadenaSQL = "INSERT INTO Tmp_PartesTrabajo_Servicios_Respuestas_Historico ( "
    	                    					+ " PSerie, PNumero, NumeroLinea, EsSalida, Serie, Numero, NumeroServicio, "
    	                    					+ " CodigoCuestionario, NumeroPregunta, Respuesta, Observaciones, "
    	                    					+ " CodigoRespuesta, NoVisible, NoAplica, rowguid, RowidServicio, "
                                                + " NoPeriodicidad, Periodicidad, RespuestaMemo "
    	                    					+ " ) VALUES ( "
    	                    					+ " '" + PSerie.replace("'", "''") + "', "
    	                    					+ " " + String.valueOf(PNumero) + ", "
    	                    					+ " " + String.valueOf(NumeroLinea) + ", "
    	                    					+ " " + String.valueOf(EsSalida?1:0) + ", "
    	                    					+ " '" + Serie.replace("'", "''") + "', "
    	                    					+ " " + String.valueOf(Numero) + ", "
    	                    					+ " " + String.valueOf(NumeroServicio) + ", "
    	                    					+ " " + String.valueOf(CodigoCuestionario) + ", "
    	                    					+ " " + String.valueOf(NumeroPregunta) + ", "
    	                    					+ " '" + Respuesta.replace("'", "''") + "', "
    	                    					+ " '" + Observaciones.replace("'", "''") + "', "
    	                    					+ " '" + CodigoRespuesta.replace("'", "''") + "', "
    	                    					+ " " + String.valueOf(NoVisible?1:0) + ", "
                                                + " " + String.valueOf(NoAplica?1:0) + ", "
    	                    					+ " '" + rowGuid.replace("'", "''") + "', "
    	                    					+ " '" + rowguidServicio.replace("'", "''") + "', "
    	                    					+ " " + String.valueOf(NoPeriodicidad?1:0) + ", "
    	                    					+ " " + String.valueOf(Periodicidad) + ", "
                                                + " '" + sRespMemo.replace("'", "''") + "' "
    	                    					;
    	                    			
    	    		                        // The closing parenthesis is appended separately. The
    	    		                        // column list and the value list above must stay in
    	    		                        // the same order and have the same length.
    	    		                        sCadenaSQL += " ) ";
    	    		                        
    	    		                        _app.dbHelp().ExecuteNonQuery(sCadenaSQL);

    	    		                        rowCount++;

    	                    			}

                                    }

	                    		}
	                    	}
	                    }
	                }
			    }

				// Borrar la tabla definitiva
				sCadenaSQL = "DROP TABLE IF EXISTS PartesTrabajo_Servicios_Respuestas_Historico";
				// Order matters here. The rename below needs the final table name to be free, so
				// the old table is dropped first. Between these two statements the final table
				// does not exist.
				getApp().dbHelp().ExecuteNonQuery(sCadenaSQL);

				// Cambiar el nombre de la tabla
				sCadenaSQL = "ALTER TABLE Tmp_PartesTrabajo_Servicios_Respuestas_Historico RENAME TO PartesTrabajo_Servicios_Respuestas_Historico";
				// Only rows accepted by the loop are now in the final table. The previous contents
				// are discarded completely, so this is a full replacement, not a merge.
				getApp().dbHelp().ExecuteNonQuery(sCadenaSQL);
				
				// Introducir los datos de configuración de la sincronización para la tabla.
				ActualizarInfoSync("PartesTrabajo_Servicios_Respuestas_Historico", rowCount);
    					
				// True is only reached after the rename and the sync info update have both
				// finished.
				bOK = true;

			}

		} catch (Exception e) {
			// Any failure ends up here, including a non-numeric value in a numeric field, a cast
			// of a non-object node, or a failed statement. Statements already run are not undone,
			// and the method returns false.
			_app.Log().LogError("Error TablasCache.Actualizar_Partestrabajo_Servicios_Respuestas_Historico.", e);
			bOK = false;
		}

		return bOK;
    }

	/**
	 * Same Tmp-table rebuild as the other refresh methods, applied to Calendario_Laboral. With a
	 * null response the result is the negation of the Term_SelectFiltroRecorrido parameter, and no
	 * table is touched.
	 */
	public synchronized boolean Actualizar_Calendario_Laboral (SoapObject respBlock) {

        String sCadenaSQL = "";

        SoapObject soapPrimitive = null;

        SoapObject fields = null;

        String sValor = "";
        int iValor = 0;
        boolean bValor = false;

		boolean bOK = false;
		
        // The fixed pattern is used both to parse the incoming dates and to write them into the
        // SQL. The fixed locale keeps the output independent of the device locale. Parsing uses
        // the device's default time zone.
        SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
        Date dFecha = null;
        Date dFecha2 = null;
        
        String vIdFecha = "";
		String vDescripcion = "";
		String vRowGuid = "";
		String vArea = "";

		try {

			if (respBlock == null) {

				// Sin datos: el resultado depende del parámetro
				bOK = !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_SelectFiltroRecorrido);

			} else {

				// Cambiar el nombre de la tabla para poder insertar los registros
				sCadenaSQL = _app.dbHelp().sqlCalend;
				// As in the other methods, this only redirects the create script if it contains
				// this exact text with the trailing space.
				sCadenaSQL = sCadenaSQL.replace("IF NOT EXISTS Calendario_Laboral ", "IF NOT EXISTS Tmp_Calendario_Laboral ");
				getApp().dbHelp().ExecuteNonQuery(sCadenaSQL);

				// Borrar todos los datos de la tabla temporal
				sCadenaSQL = "DELETE FROM Tmp_Calendario_Laboral ";
				getApp().dbHelp().ExecuteNonQuery(sCadenaSQL);

				int rowCount = 0;
				
			    // Recorrer cada uno de los nodos obtenidos
			    for (int i = 0; i < respBlock.getPropertyCount(); i++) {

			    	// DataSet
			    	soapPrimitive = (SoapObject) respBlock.getProperty(i);
			    	if (soapPrimitive != null) {

	                    if (soapPrimitive.getPropertyCount() > 0) {

	                    	// Diffgram
	                    	soapPrimitive = (SoapObject) soapPrimitive.getProperty(0);

	                    	if (soapPrimitive.getPropertyCount() > 0) {

	                    		// Recorrer cada uno de los registros
	                    		for (int j = 0; j < soapPrimitive.getPropertyCount(); j++) {

	                                fields = (SoapObject) (soapPrimitive.getProperty(j));
	                                
	                                if ((fields != null) && fields.hasProperty("rowguid") && fields.hasProperty("IdFecha") && fields.hasProperty("FechaIni")) {

	                                	// Both dates start at the FechaVacia value for every
	                                	// record, so a record without FechaFin does not reuse the
	                                	// end date of the previous record.
	                                	dFecha = new FechaVacia().getDate();
	                                	dFecha2 = new FechaVacia().getDate();
	                                	
	                                	// Reseteo los datos de cada registro
	                                	vIdFecha = "";
		                            	vDescripcion = "";
		                            	vRowGuid = "";
		                            	vArea = "";

	                    				iValor = 0;
	                    				if (fields.hasProperty("IdFecha")) {
	    	                    			sValor = fields.getProperty("IdFecha").toString();
	    		      					    iValor = Integer.parseInt(sValor);
	                    				}
	                    				// IdFecha is parsed as an int and turned back into text,
	                    				// so it goes into the SQL unquoted as a number.
	                    				vIdFecha = String.valueOf(iValor);
	                    				
    	    		      				// Fechas con formato "yyyy-MM-ddTHH:mm:ss..."
    	    		      				if (fields.hasProperty("FechaIni")) {
	    	    		      				// The first 19 characters hold the date and time to
	    	    		      				// the second. Fractional seconds and any zone offset
	    	    		      				// are cut off, and the 'T' becomes a space to fit the
	    	    		      				// pattern. A value shorter than 19 characters throws
	    	    		      				// and fails the refresh.
	    	    		      				dFecha = (Date) timestampFormat.parse(fields.getProperty("FechaIni").toString().substring(0,19).replace("T", " "));
    		      						}

    		      						if (fields.hasProperty("FechaFin")) {
	    	    		      				dFecha2 = (Date) timestampFormat.parse(fields.getProperty("FechaFin").toString().substring(0,19).replace("T", " "));
    		      						}

    		      						// bValor holds Festivo for this record. It is reset here
    		      						// because the variable is shared across records.
    		      						bValor = false;
    	                    			if (fields.hasProperty("Festivo")) {        	                    				
    	    	                    		sValor = fields.getProperty("Festivo").toString();
    	    		      				    if (sValor.equals("true")) bValor = true;
    	                    			}

    	                    			if (fields.hasProperty("Descripcion")) {        	                    				
    	    	                    		sValor = fields.getProperty("Descripcion").toString();
    	    		      				    if (sValor.equals("anyType{}")) sValor = "";
    	    		      				    vDescripcion = sValor;
    	                    			}
    	                    			
    	    		      				if (fields.hasProperty("rowguid")) {        	                    				
	    	                    			sValor = fields.getProperty("rowguid").toString();
	    		      				    	if (sValor.equals("anyType{}")) sValor = "";
	    		      				    	vRowGuid = sValor;
                    					}
	    	    	                    			
    		      						if (fields.hasProperty("Area")) {        	                    				
	    	                    			sValor = fields.getProperty("Area").toString();
	    		      				    	if (sValor.equals("anyType{}")) sValor = "";
	    		      				    	vArea = sValor;
                    					}
    		      							
	    		      					// rowguid is required by the filter above, but it can
	    		      					// still arrive empty as "anyType{}". Such records are
	    		      					// skipped and not counted.
	    		      					if (!vRowGuid.equals("")) {
    	                    					
	    		      						sCadenaSQL = "INSERT INTO Tmp_Calendario_Laboral ( "
		                    						+ " IdFecha, FechaIni, FechaFin, Festivo, "
		                    						+ " Descripcion, rowguid, Area "
		                    						+ " ) VALUES ( "
		                    						+ " " + vIdFecha + ", "
		                    						+ " '" + timestampFormat.format(dFecha) + "', "
		                    						+ " '" + timestampFormat.format(dFecha2) + "', "
		                    						+ " " + String.valueOf(bValor?1:0) + ", "
		                    						+ " '" + vDescripcion.replace("'", "''") + "', "
		                    						+ " '" + vRowGuid.replace("'", "''") + "', "
		                    						+ " '" + vArea.replace("'", "''") + "' "
		                    						;
	    		      						
	    		      						sCadenaSQL += " ) ";
	    		      						
	    		      						_app.dbHelp().ExecuteNonQuery(sCadenaSQL);

	    		      						rowCount++;
	    		      					}
                                    }

	                    		}
	                    	}
	                    }
	                }
			    }

				// Borrar la tabla definitiva
				sCadenaSQL = "DROP TABLE IF EXISTS Calendario_Laboral";
				// Dropping before the rename frees the name Calendario_Laboral. Until the rename
				// completes, no calendar table exists.
				getApp().dbHelp().ExecuteNonQuery(sCadenaSQL);

				// Cambiar el nombre de la tabla
				sCadenaSQL = "ALTER TABLE Tmp_Calendario_Laboral RENAME TO Calendario_Laboral";
				getApp().dbHelp().ExecuteNonQuery(sCadenaSQL);
				
				// Introducir los datos de configuración de la sincronización para la tabla.
				ActualizarInfoSync("Calendario_Laboral", rowCount);
    					
				bOK = true;

			}

		} catch (Exception e) {
			_app.Log().LogError("Error TablasCache.Actualizar_Calendario_Laboral.", e);
			bOK = false;
		}

		return bOK;
    	
    }

    /**
     * Rebuilds GruposEstados through a Tmp copy. A null response is accepted only when DBVersion
     * is below 4.4. Otherwise it returns false at once, without touching any table.
     */
    public synchronized boolean Actualizar_GruposEstados (SoapObject respBlock) {

        String sCadenaSQL = "";

        SoapObject soapPrimitive = null;

        SoapObject fields = null;

        String sValor = "";
        int iValor = 0;
        boolean bValor = false;

		boolean bOK = false;

		try {

			if (respBlock == null) {

				// Sin datos: correcto solo en versiones de base de datos anteriores a la 4.4
				bOK = (_app.DBVersion() >= 4.4?false:true);
                // The early return only happens when bOK is false. When bOK is true the code falls
                // through to the same return at the end.
                if (!bOK) return bOK;

			} else {

				// Cambiar el nombre de la tabla para poder insertar los registros
				sCadenaSQL = _app.dbHelp().sqlGrpEstd;
				sCadenaSQL = sCadenaSQL.replace("IF NOT EXISTS GruposEstados ", "IF NOT EXISTS Tmp_GruposEstados ");
				getApp().dbHelp().ExecuteNonQuery(sCadenaSQL);

				// Borrar todos los datos de la tabla temporal
				sCadenaSQL = "DELETE FROM Tmp_GruposEstados ";
				getApp().dbHelp().ExecuteNonQuery(sCadenaSQL);

				int rowCount = 0;
				
				int CodigoInterno = 0;
				String Codigo = "";
				String Descripcion = "";
				String CodigoArea = "";
				int EstadoDefecto = 0;
				String Observaciones = "";
				boolean EstadoObligatorio = false;
				String rowGuid = "";

			    // Recorrer cada uno de los nodos obtenidos
			    for (int i = 0; i < respBlock.getPropertyCount(); i++) {

			    	// DataSet
			    	soapPrimitive = (SoapObject) respBlock.getProperty(i);
			    	if (soapPrimitive != null) {

	                    if (soapPrimitive.getPropertyCount() > 0) {

	                    	// Diffgram
	                    	soapPrimitive = (SoapObject) soapPrimitive.getProperty(0);

	                    	if (soapPrimitive.getPropertyCount() > 0) {

	                    		// Recorrer cada uno de los registros
	                    		for (int j = 0; j < soapPrimitive.getPropertyCount(); j++) {

	                                fields = (SoapObject) (soapPrimitive.getProperty(j));
	                                // Records need CodigoInterno and Descripcion to be kept. Every
	                                // record that has both is inserted, with no further value
	                                // check.
	                                if ((fields != null) && fields.hasProperty("CodigoInterno") && fields.hasProperty("Descripcion")) {

	                                	// Reseteo los datos de cada registro
	    	                    		CodigoInterno = 0; Codigo = ""; Descripcion = ""; CodigoArea = ""; EstadoDefecto = 0;
	    	                    		Observaciones = ""; EstadoObligatorio = false; rowGuid = "";
	    	                    		
	    	                    		iValor = 0;
	    	                    		if (fields.hasProperty("CodigoInterno")) {
	    	    	                    	sValor = fields.getProperty("CodigoInterno").toString();
	    	    		      			    iValor = Integer.parseInt(sValor);
	    	                    		}
	    	                    		CodigoInterno = iValor;
	    	                    		
	    	                    		if (fields.hasProperty("Codigo")) {        	                    				
	    	    	                    	sValor = fields.getProperty("Codigo").toString();
	    	    		      			    if (sValor.equals("anyType{}")) sValor = "";
	    	    		      			    Codigo = sValor;
	    	                    		}

	    	                    		if (fields.hasProperty("Descripcion")) {        	                    				
	    	    	                    	sValor = fields.getProperty("Descripcion").toString();
	    	    		      			    if (sValor.equals("anyType{}")) sValor = "";
	    	    		      			    Descripcion = sValor;
	    	                    		}

	    	                    		if (fields.hasProperty("CodigoArea")) {        	                    				
	    	    	                    	sValor = fields.getProperty("CodigoArea").toString();
	    	    		      			    if (sValor.equals("anyType{}")) sValor = "";
	    	    		      			    CodigoArea = sValor;
	    	                    		}

	    	                    		iValor = 0;
	    	                    		if (fields.hasProperty("EstadoDefecto")) {
	    	    	                    	sValor = fields.getProperty("EstadoDefecto").toString();
	    	    		      			    iValor = Integer.parseInt(sValor);
	    	                    		}
	    	                    		EstadoDefecto = iValor;

	    	                    		if (fields.hasProperty("Observaciones")) {        	                    				
	    	    	                    	sValor = fields.getProperty("Observaciones").toString();
	    	    		      			    if (sValor.equals("anyType{}")) sValor = "";
	    	    		      			    Observaciones = sValor;
	    	                    		}

	    	                    		bValor = false;
	    	                    		if (fields.hasProperty("EstadoObligatorio")) {        	                    				
	    	    	                    	sValor = fields.getProperty("EstadoObligatorio").toString();
	    	    		      			    if (sValor.equals("true")) bValor = true;
	    	                    		}
	    	                    		EstadoObligatorio = bValor;
	    	                    		
	    	                    		if (fields.hasProperty("rowguid")) {        	                    				
	    	    	                    	sValor = fields.getProperty("rowguid").toString();
	    	    		      			    if (sValor.equals("anyType{}")) sValor = "";
	    	    		      			    rowGuid = sValor;
	    	                    		}

	                    				// Text values have single quotes doubled so they stay
	                    				// inside their SQL string literal. Numbers and 0/1 flags
	                    				// are written unquoted.
	                    				sCadenaSQL = "INSERT INTO Tmp_GruposEstados ( "
	                    					+ " CodigoInterno, Codigo, Descripcion, CodigoArea, EstadoDefecto, "
	                    					+ " Observaciones, EstadoObligatorio, rowguid "
	                    					+ " ) VALUES ( "
	                    					+ " " + String.valueOf(CodigoInterno) + ", "
	                    					+ " '" + Codigo.replace("'", "''") + "', "
	                    					+ " '" + Descripcion.replace("'", "''") + "', "
	                    					+ " '" + CodigoArea.replace("'", "''") + "', "
	                    					+ " " + String.valueOf(EstadoDefecto) + ", "
	                    					+ " '" + Observaciones.replace("'", "''") + "', "
	                    					+ " " + String.valueOf(EstadoObligatorio?1:0) + ", "
	                    					+ " '" + rowGuid.replace("'", "''") + "' "
	                    					;
	    	                    		
	    	    		                sCadenaSQL += " ) ";
	    	    		                
	    	    		                _app.dbHelp().ExecuteNonQuery(sCadenaSQL);

	    	    		                rowCount++;

                                    }

	                    		}
	                    	}
	                    }
	                }
			    }

				// Borrar la tabla definitiva
				sCadenaSQL = "DROP TABLE IF EXISTS GruposEstados";
				// The name must be free before the Tmp table can take it, so the final table is
				// dropped first.
				getApp().dbHelp().ExecuteNonQuery(sCadenaSQL);

				// Cambiar el nombre de la tabla
				sCadenaSQL = "ALTER TABLE Tmp_GruposEstados RENAME TO GruposEstados";
				getApp().dbHelp().ExecuteNonQuery(sCadenaSQL);
				
				// Introducir los datos de configuración de la sincronización para la tabla.
				ActualizarInfoSync("GruposEstados", rowCount);
    					
				bOK = true;

			}

		} catch (Exception e) {
			_app.Log().LogError("Error TablasCache.Actualizar_GruposEstados.", e);
			bOK = false;
		}

		return bOK;
    }

    /**
     * Rebuilds GruposEstados_Estados through a Tmp copy. The null-response rule is the same
     * DBVersion check as in Actualizar_GruposEstados.
     */
    public synchronized boolean Actualizar_GruposEstados_Estados (SoapObject respBlock) {

        String sCadenaSQL = "";

        SoapObject soapPrimitive = null;

        SoapObject fields = null;

        String sValor = "";
        int iValor = 0;
        boolean bValor = false;

		boolean bOK = false;

		try {

			if (respBlock == null) {

				// Sin datos: correcto solo en versiones de base de datos anteriores a la 4.4
				bOK = (_app.DBVersion() >= 4.4?false:true);
                if (!bOK) return bOK;

			} else {

				// Cambiar el nombre de la tabla para poder insertar los registros
				sCadenaSQL = _app.dbHelp().sqlGrpEstdLin;
				// The Tmp table is only used if the create script contains this exact text,
				// trailing space included.
				sCadenaSQL = sCadenaSQL.replace("IF NOT EXISTS GruposEstados_Estados ", "IF NOT EXISTS Tmp_GruposEstados_Estados ");
				getApp().dbHelp().ExecuteNonQuery(sCadenaSQL);

				// Borrar todos los datos de la tabla temporal
				sCadenaSQL = "DELETE FROM Tmp_GruposEstados_Estados ";
				getApp().dbHelp().ExecuteNonQuery(sCadenaSQL);

				int rowCount = 0;
				
				int vCodigoGrupo = 0;
				int vCodigoEstado = 0;
				String vCodigo = "";
				String vEstado = "";
				int vTipo = 0;
				int vOrden = 0;
				String vEstadosPermitidos = "";
				boolean vApertura = false;
				String vRowguid = "";
				String vTiposDocsObligatorios = "";
				String vPasswordAsignar = "";
				String vColor = "";
				String vCambioAutoDesdeEstados = "";
				int vCambioAutoGPSEntrarEn = 0;
				int vCambioAutoGPSSalirDe = 0;
				int vCambioAutoMinutos = 0;

			    // Recorrer cada uno de los nodos obtenidos
			    for (int i = 0; i < respBlock.getPropertyCount(); i++) {

			    	// DataSet
			    	soapPrimitive = (SoapObject) respBlock.getProperty(i);
			    	if (soapPrimitive != null) {

	                    if (soapPrimitive.getPropertyCount() > 0) {

	                    	// Diffgram
	                    	soapPrimitive = (SoapObject) soapPrimitive.getProperty(0);

	                    	if (soapPrimitive.getPropertyCount() > 0) {

	                    		// Recorrer cada uno de los registros
	                    		for (int j = 0; j < soapPrimitive.getPropertyCount(); j++) {

	                                fields = (SoapObject) (soapPrimitive.getProperty(j));
	                                // Records need both CodigoGrupo and CodigoEstado. The other
	                                // fields are optional and fall back to 0, false or an empty
	                                // string.
	                                if ((fields != null) && fields.hasProperty("CodigoGrupo") && fields.hasProperty("CodigoEstado")) {

	                                	// Reseteo los datos de cada registro
	        							vCodigoGrupo  = 0;
	        							vCodigoEstado = 0;
	        							vCodigo = "";
	        							vEstado = "";
	        							vTipo = 0;
	        							vOrden = 0;
	        							vEstadosPermitidos ="";
	        							vApertura = false;
	        							vRowguid = "";
	        							vTiposDocsObligatorios = "";
	        							vPasswordAsignar = "";
	        							vColor = "";
	        							vCambioAutoDesdeEstados = "";
	        							vCambioAutoGPSEntrarEn = 0;
	        							vCambioAutoGPSSalirDe = 0;
	        							vCambioAutoMinutos = 0;
	    	                    		
	    	                    		iValor = 0;
	    	                    		if (fields.hasProperty("CodigoGrupo")) {
	    	    	                    	sValor = fields.getProperty("CodigoGrupo").toString();
	    	    		      			    iValor = Integer.parseInt(sValor);
	    	                    		}
	    	                    		vCodigoGrupo = iValor;

	    	                    		iValor = 0;
	    	                    		if (fields.hasProperty("CodigoEstado")) {
	    	    	                    	sValor = fields.getProperty("CodigoEstado").toString();
	    	    		      			    iValor = Integer.parseInt(sValor);
	    	                    		}
	    	                    		vCodigoEstado = iValor;
	    	                    		
	    	                    		if (fields.hasProperty("Codigo")) {        	                    				
	    	    	                    	sValor = fields.getProperty("Codigo").toString();
	    	    		      			    if (sValor.equals("anyType{}")) sValor = "";
	    	    		      			    vCodigo = sValor;
	    	                    		}

	    	                    		if (fields.hasProperty("Estado")) {        	                    				
	    	    	                    	sValor = fields.getProperty("Estado").toString();
	    	    		      			    if (sValor.equals("anyType{}")) sValor = "";
	    	    		      			    vEstado = sValor;
	    	                    		}

	    	                    		iValor = 0;
	    	                    		if (fields.hasProperty("Tipo")) {
	    	    	                    	sValor = fields.getProperty("Tipo").toString();
	    	    		      			    iValor = Integer.parseInt(sValor);
	    	                    		}
	    	                    		vTipo = iValor;

	    	                    		iValor = 0;
	    	                    		if (fields.hasProperty("Orden")) {
	    	    	                    	sValor = fields.getProperty("Orden").toString();
	    	    		      			    iValor = Integer.parseInt(sValor);
	    	                    		}
	    	                    		vOrden = iValor;

	    	                    		if (fields.hasProperty("EstadosPermitidos")) {        	                    				
	    	    	                    	sValor = fields.getProperty("EstadosPermitidos").toString();
	    	    		      			    if (sValor.equals("anyType{}")) sValor = "";
	    	    		      			    vEstadosPermitidos = sValor;
	    	                    		}

	    	                    		bValor = false;
	    	                    		if (fields.hasProperty("Apertura")) {        	                    				
	    	    	                    	sValor = fields.getProperty("Apertura").toString();
	    	    		      			    if (sValor.equals("true")) bValor = true;
	    	                    		}
	    	                    		vApertura = bValor;

	    	                    		if (fields.hasProperty("rowguid")) {        	                    				
	    	    	                    	sValor = fields.getProperty("rowguid").toString();
	    	    		      			    if (sValor.equals("anyType{}")) sValor = "";
	    	    		      			    vRowguid = sValor;
	    	                    		}

	    	                    		if (fields.hasProperty("TiposDocsObligatorios")) {        	                    				
	    	    	                    	sValor = fields.getProperty("TiposDocsObligatorios").toString();
	    	    		      			    if (sValor.equals("anyType{}")) sValor = "";
	    	    		      			    vTiposDocsObligatorios = sValor;
	    	                    		}

	    	                    		if (fields.hasProperty("PasswordAsignar")) {        	                    				
	    	    	                    	sValor = fields.getProperty("PasswordAsignar").toString();
	    	    		      			    if (sValor.equals("anyType{}")) sValor = "";
	    	    		      			    vPasswordAsignar = sValor;
	    	                    		}

	    	                    		if (fields.hasProperty("Color")) {        	                    				
	    	    	                    	sValor = fields.getProperty("Color").toString();
	    	    		      			    if (sValor.equals("anyType{}")) sValor = "";
	    	    		      			    vColor = sValor;
	    	                    		}
	    	                    		
	    	                    		if (fields.hasProperty("CambioAutoDesdeEstados")) {        	                    				
	    	    	                    	sValor = fields.getProperty("CambioAutoDesdeEstados").toString();
	    	    		      			    if (sValor.equals("anyType{}")) sValor = "";
	    	    		      			    vCambioAutoDesdeEstados = sValor;
	    	                    		}

	    	                    		iValor = 0;
	    	                    		if (fields.hasProperty("CambioAutoGPSEntrarEn")) {
	    	    	                    	sValor = fields.getProperty("CambioAutoGPSEntrarEn").toString();
	    	    		      			    iValor = Integer.parseInt(sValor);
	    	                    		}
	    	                    		vCambioAutoGPSEntrarEn = iValor;

	    	                    		iValor = 0;
	    	                    		if (fields.hasProperty("CambioAutoGPSSalirDe")) {
	    	    	                    	sValor = fields.getProperty("CambioAutoGPSSalirDe").toString();
	    	    		      			    iValor = Integer.parseInt(sValor);
	    	                    		}
	    	                    		vCambioAutoGPSSalirDe = iValor;

	    	                    		iValor = 0;
	    	                    		if (fields.hasProperty("CambioAutoMinutos")) {
	    	    	                    	sValor = fields.getProperty("CambioAutoMinutos").toString();
	    	    		      			    iValor = Integer.parseInt(sValor);
	    	                    		}
	    	                    		vCambioAutoMinutos = iValor;

	                    				// rowguid is last in both the column list and the value
	                    				// list. Any column added here has to go in the same
	                    				// position in both lists.
	                    				sCadenaSQL = "INSERT INTO Tmp_GruposEstados_Estados ( "
	                    					+ " CodigoGrupo, CodigoEstado, Codigo, Estado, Tipo, "
	                    					+ " Orden, EstadosPermitidos, Apertura, "
	                    					+ " TiposDocsObligatorios, PasswordAsignar, Color, "
	                    					+ " CambioAutoDesdeEstados, CambioAutoGPSEntrarEn, CambioAutoGPSSalirDe, CambioAutoMinutos, "
	                    					+ " rowguid "
	                    					+ " ) VALUES ( "
	                    					+ " " + String.valueOf(vCodigoGrupo) + ", "
	                    					+ " " + String.valueOf(vCodigoEstado) + ", "
	                    					+ " '" + vCodigo.replace("'", "''") + "', "
	                    					+ " '" + vEstado.replace("'", "''") + "', "
	                    					+ " " + String.valueOf(vTipo) + ", "
	                    					+ " " + String.valueOf(vOrden) + ", "
	                    					+ " '" + vEstadosPermitidos.replace("'", "''") + "', "
	                    					+ " " + String.valueOf(vApertura?1:0) + ", "
	                    					+ " '" + vTiposDocsObligatorios.replace("'", "''") + "', "
	                    					+ " '" + vPasswordAsignar.replace("'", "''") + "', "
	                    					+ " '" + vColor.replace("'", "''") + "', "
	                    					+ " '" + vCambioAutoDesdeEstados.replace("'", "''") + "', "
	                    					+ " " + String.valueOf(vCambioAutoGPSEntrarEn) + ", "
	                    					+ " " + String.valueOf(vCambioAutoGPSSalirDe) + ", "
	                    					+ " " + String.valueOf(vCambioAutoMinutos) + ", "
	                    					+ " '" + vRowguid.replace("'", "''") + "' "
	                    					;
	    	                    		
	    	    		                sCadenaSQL += " ) ";
	    	    		                
	    	    		                _app.dbHelp().ExecuteNonQuery(sCadenaSQL);

	    	    		                rowCount++;

                                    }

	                    		}
	                    	}
	                    }
	                }
			    }

				// Borrar la tabla definitiva
				sCadenaSQL = "DROP TABLE IF EXISTS GruposEstados_Estados";
				getApp().dbHelp().ExecuteNonQuery(sCadenaSQL);

				// Cambiar el nombre de la tabla
				sCadenaSQL = "ALTER TABLE Tmp_GruposEstados_Estados RENAME TO GruposEstados_Estados";
				// After the rename, the Tmp name is free again for the next refresh. Until that
				// point the final table is missing.
				getApp().dbHelp().ExecuteNonQuery(sCadenaSQL);
				
				// Introducir los datos de configuración de la sincronización para la tabla.
				ActualizarInfoSync("GruposEstados_Estados", rowCount);
    					
				bOK = true;

			}

		} catch (Exception e) {
			_app.Log().LogError("Error TablasCache.Actualizar_GruposEstados_Estados.", e);
			bOK = false;
		}

		return bOK;
    }

}
