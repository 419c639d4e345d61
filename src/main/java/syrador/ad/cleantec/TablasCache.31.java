package syrador.ad.cleantec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import org.ksoap2.serialization.SoapObject;

/**
 * Each method rebuilds one local cache table from a SOAP response. The methods are synchronized on
 * the instance so two loads never share a temporary table at the same time.
 */
public class TablasCache {

	private CleanTECApp _app;

	/**
	 * Replaces Servicios_Completados_Incidencias with the rows in rawData. Returns true when the
	 * swap finished, false after any exception.
	 */
	public synchronized boolean ActualizarServiciosCompletados_Incidencias(SoapObject rawData){
		boolean ok;
		try{
			if (rawData == null) {
				// When no data arrived, nothing is touched and the result is the inverse of the
				// Term_ServiciosCompletados parameter: true only when that parameter reads false.
				return !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_ServiciosCompletados);
			}

			// Se carga en una tabla temporal que luego sustituye a la definitiva
			String sql = _app.dbHelp().sqlSrvCmplIncd.replace("IF NOT EXISTS Servicios_Completados_Incidencias ", "IF NOT EXISTS Tmp_Servicios_Completados_Incidencias ");
			_app.dbHelp().ExecuteNonQuery(sql);
			// Clears rows left by an earlier run whose cleanup failed, since CREATE IF NOT EXISTS
			// keeps an existing temporary table.
			_app.dbHelp().ExecuteNonQuery("DELETE FROM Tmp_Servicios_Completados_Incidencias ");
			int cant = 0;
			// Each top-level property is expected to be a SoapObject whose first child holds the
			// rows; any other type throws on the cast and aborts the load.
			for (int i=0; i<rawData.getPropertyCount(); i++){
				SoapObject regInfo = (SoapObject)rawData.getProperty(i);
				if (regInfo != null && regInfo.getPropertyCount() > 0) {

					SoapObject data = (SoapObject) regInfo.getProperty(0);

					if (data.getPropertyCount() > 0) {
						for (int d = 0; d < data.getPropertyCount(); d++) {

							SoapObject columnas = (SoapObject)data.getProperty(d);
							// Rows without NumeroServicio are skipped and not counted.
							if (columnas != null && columnas.hasProperty("NumeroServicio")){

								// Both formats use the same pattern and a fixed locale, so the
								// digits do not depend on the device locale; parsing and
								// formatting share the default time zone, which keeps the stored
								// text equal to the received wall-clock time.
								SimpleDateFormat formatFechaMostrar = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
								SimpleDateFormat formatFechaGuardar = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
								int seleccionColumna = -1;

								String serie = "";
								int numero = 0;
								int NumeroServicio = 0;
								int TipoServicio = 0;
								int TipoIncidencia = 0;
								String codigoOficio = "";
								int NumIncidencia = 0;
								int CodigoCalificacion = 0;
								String Observaciones = "";
								int GrupoTiposIncidencias = 0;
								// Used when the response has no FechaPrevistaFinIncidencia column.
								Date fechaIncidencia = new FechaVacia().getDate();

								if (columnas.hasProperty("Serie")){
									seleccionColumna = columnas.indexOfProperty("Serie");
									serie = columnas.getProperty(seleccionColumna).toString();
									// An empty or nil SOAP element turns into the text "anyType{}"
									// through toString, so it is stored as an empty string.
									if (serie.equals("anyType{}")) {serie = "";}
								}
								if (columnas.hasProperty("Numero")){
									seleccionColumna = columnas.indexOfProperty("Numero");
									// Integer.parseInt throws on text that is not a whole number,
									// including the "anyType{}" of an empty element, and that
									// aborts the whole load rather than skipping the row.
									numero = Integer.parseInt(columnas.getProperty(seleccionColumna).toString());
								}
								if (columnas.hasProperty("NumeroServicio")){
									seleccionColumna = columnas.indexOfProperty("NumeroServicio");
									NumeroServicio = Integer.parseInt(columnas.getProperty(seleccionColumna).toString());
								}
								if (columnas.hasProperty("TipoServicio")){
									seleccionColumna = columnas.indexOfProperty("TipoServicio");
									TipoServicio = Integer.parseInt(columnas.getProperty(seleccionColumna).toString());
								}
								if (columnas.hasProperty("TipoIncidencia")){
									seleccionColumna = columnas.indexOfProperty("TipoIncidencia");
									TipoIncidencia = Integer.parseInt(columnas.getProperty(seleccionColumna).toString());
								}
								if (columnas.hasProperty("CodigoOficio")){
									seleccionColumna = columnas.indexOfProperty("CodigoOficio");
									codigoOficio = columnas.getProperty(seleccionColumna).toString();
									if (codigoOficio.equals("anyType{}")) {codigoOficio = "";}
								}
								if (columnas.hasProperty("NumIncidencia")){
									seleccionColumna = columnas.indexOfProperty("NumIncidencia");
									NumIncidencia = Integer.parseInt(columnas.getProperty(seleccionColumna).toString());
								}
								if (columnas.hasProperty("CodigoCalificacion")){
									seleccionColumna = columnas.indexOfProperty("CodigoCalificacion");
									CodigoCalificacion = Integer.parseInt(columnas.getProperty(seleccionColumna).toString());
								}
								if (columnas.hasProperty("Observaciones")){
									seleccionColumna = columnas.indexOfProperty("Observaciones");
									Observaciones = columnas.getProperty(seleccionColumna).toString();
									if (Observaciones.equals("anyType{}")) {Observaciones = "";}
								}
								if (columnas.hasProperty("GrupoTiposIncidencias")){
									seleccionColumna = columnas.indexOfProperty("GrupoTiposIncidencias");
									GrupoTiposIncidencias = Integer.parseInt(columnas.getProperty(seleccionColumna).toString());
								}
								if (columnas.hasProperty("FechaPrevistaFinIncidencia")){
									seleccionColumna = columnas.indexOfProperty("FechaPrevistaFinIncidencia");
									String FechaString = columnas.getProperty(seleccionColumna).toString();
									// Keeps the first 19 characters of an xsd:dateTime and swaps
									// the T for a space, so fractions and any offset are dropped
									// and the wall-clock text is kept. A value shorter than 19
									// characters throws, which aborts the whole load.
									fechaIncidencia = formatFechaMostrar.parse(FechaString.substring(0, 19).replace("T", " "));
								}

								// Single quotes are doubled so text values stay inside their SQL
								// string literals.
								String sqlUpsert = " INSERT INTO Tmp_Servicios_Completados_Incidencias (  Serie, Numero, " +
										"NumeroServicio, TipoServicio, TipoIncidencia,  CodigoOficio, NumIncidencia, " +
										"CodigoCalificacion, Observaciones,  GrupoTiposIncidencias, " +
										"FechaPrevistaFinIncidencia  ) VALUES (  '" + serie.replace("'", "''") + "',  " +
										String.valueOf(numero) + ",  " +
										String.valueOf(NumeroServicio) + ",  " +
										String.valueOf(TipoServicio) + ",  " +
										String.valueOf(TipoIncidencia) + ",  '" +
										codigoOficio.replace("'", "''") + "',  " +
										String.valueOf(NumIncidencia) + ",  " +
										String.valueOf(CodigoCalificacion) + ",  '" +
										Observaciones.replace("'", "''") + "',  " +
										String.valueOf(GrupoTiposIncidencias) + ",  '" +
										formatFechaGuardar.format(fechaIncidencia) + "'  ) ";

								_app.dbHelp().ExecuteNonQuery(sqlUpsert);//guarda los datos
								cant++;

							}
						}
					}
				}
			}

			// The old table is dropped only after every row has loaded into the temporary one, so
			// any exception before this point leaves the existing table as it was and only the
			// temporary table is discarded.
			_app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Servicios_Completados_Incidencias ");
			_app.dbHelp().ExecuteNonQuery("ALTER TABLE Tmp_Servicios_Completados_Incidencias RENAME TO Servicios_Completados_Incidencias");
			// The count holds only the rows actually inserted, not the number of elements
			// received.
			ActualizarInfoSync("Servicios_Completados_Incidencias", cant);
			ok = true;
		} catch (Exception e){
			_app.Log().LogError("Error TablasCache.ActualizarServiciosCompletados_Incidencias.", e);
			ok = false;
			// Failures while dropping the temporary table are ignored; the next run clears it with
			// its DELETE.
			try{
				_app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Tmp_Servicios_Completados_Incidencias");
			} catch (Exception ignored){ }
		}
		return ok;
	}

	/**
	 * Replaces Servicios_Completados_Productos with the rows in rawData. Same null, swap and error
	 * rules as the incidence load.
	 */
	public synchronized boolean ActualizarServiciosCompletados_Productos(SoapObject rawData){
		boolean ok;
		try{
			if (rawData == null) {
				return !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_ServiciosCompletados);
			}

			// Same rule as the other loads: the replace must match the statement text exactly,
			// trailing space included, or no temporary table is created.
			String sql = _app.dbHelp().sqlSrvCmplPrd.replace("IF NOT EXISTS Servicios_Completados_Productos ", "IF NOT EXISTS Tmp_Servicios_Completados_Productos ");
			_app.dbHelp().ExecuteNonQuery(sql);
			_app.dbHelp().ExecuteNonQuery("DELETE FROM Tmp_Servicios_Completados_Productos ");
			int cant = 0;
			for (int i=0; i<rawData.getPropertyCount(); i++){
				SoapObject regInfo = (SoapObject)rawData.getProperty(i);
				if (regInfo != null && regInfo.getPropertyCount() > 0) {

					SoapObject data = (SoapObject) regInfo.getProperty(0);

					if (data.getPropertyCount() > 0) {
						for (int d = 0; d < data.getPropertyCount(); d++) {

							SimpleDateFormat formatFechaMostrar = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
							// Used only to read the year of a parsed date.
							SimpleDateFormat formatFechaGuardar = new SimpleDateFormat("yyyy", Locale.FRANCE);

							int seleccionColumna = -1;
							SoapObject columnas = (SoapObject)data.getProperty(d);
							if (columnas != null && columnas.hasProperty("NumeroServicio")){

								String serie = "";
								int numero = 0;
								int NumeroServicio = 0;
								int NumLinea = 0;
								int CodigoProducto = 0;
								String Descripcion = "";
								Double CantidadSugerida = 0.00;
								Double Cantidad = 0.00;
								Double PrecioVenta = 0.00;
								Double PrecioCompra = 0.00;
								Double DtoVenta = 0.00;
								Double DtoCompra = 0.00;
								String Observaciones = "";
								int EsCompra = 0;
								String NumeroSerie = "";
								String Lote = "";
								String CodigoAmbito = "";
								Date FechaInicio = new FechaVacia().getDate();
								Date FechaFin = new FechaVacia().getDate();
								// Las fechas del año 1900 se guardan como NULL
								String SFechaInicio = "NULL";
								String SFechaFin = "NULL";

								if (columnas.hasProperty("Serie")){
									seleccionColumna = columnas.indexOfProperty("Serie");
									serie = columnas.getProperty(seleccionColumna).toString();
									if (serie.equals("anyType{}")) {serie = "";}
								}
								if (columnas.hasProperty("Numero")){
									seleccionColumna = columnas.indexOfProperty("Numero");
									numero = Integer.parseInt(columnas.getProperty(seleccionColumna).toString());
								}
								if (columnas.hasProperty("NumeroServicio")){
									seleccionColumna = columnas.indexOfProperty("NumeroServicio");
									NumeroServicio = Integer.parseInt(columnas.getProperty(seleccionColumna).toString());
								}
								if (columnas.hasProperty("NumLinea")){
									seleccionColumna = columnas.indexOfProperty("NumLinea");
									NumLinea = Integer.parseInt(columnas.getProperty(seleccionColumna).toString());
								}
								if (columnas.hasProperty("CodigoProducto")){
									seleccionColumna = columnas.indexOfProperty("CodigoProducto");
									CodigoProducto = Integer.parseInt(columnas.getProperty(seleccionColumna).toString());
								}
								if (columnas.hasProperty("Descripcion")){
									seleccionColumna = columnas.indexOfProperty("Descripcion");
									Descripcion = columnas.getProperty(seleccionColumna).toString();
									if (Descripcion.equals("anyType{}")) {Descripcion = "";}
								}
								if (columnas.hasProperty("CantidadSugerida")){
									seleccionColumna = columnas.indexOfProperty("CantidadSugerida");
									// Missing decimal columns stay at 0.00.
									CantidadSugerida = _app.ToDouble(columnas.getProperty(seleccionColumna).toString());
								}
								if (columnas.hasProperty("Cantidad")){
									seleccionColumna = columnas.indexOfProperty("Cantidad");
									Cantidad = _app.ToDouble(columnas.getProperty(seleccionColumna).toString());
								}
								if (columnas.hasProperty("PrecioVenta")){
									seleccionColumna = columnas.indexOfProperty("PrecioVenta");
									PrecioVenta = _app.ToDouble(columnas.getProperty(seleccionColumna).toString());
								}
								if (columnas.hasProperty("PrecioCompra")){
									seleccionColumna = columnas.indexOfProperty("PrecioCompra");
									PrecioCompra = _app.ToDouble(columnas.getProperty(seleccionColumna).toString());
								}
								if (columnas.hasProperty("DtoVenta")){
									seleccionColumna = columnas.indexOfProperty("DtoVenta");
									DtoVenta = _app.ToDouble(columnas.getProperty(seleccionColumna).toString());
								}
								if (columnas.hasProperty("DtoCompra")){
									seleccionColumna = columnas.indexOfProperty("DtoCompra");
									DtoCompra = _app.ToDouble(columnas.getProperty(seleccionColumna).toString());
								}
								if (columnas.hasProperty("Observaciones")){
									seleccionColumna = columnas.indexOfProperty("Observaciones");
									Observaciones = columnas.getProperty(seleccionColumna).toString();
									if (Observaciones.equals("anyType{}")) {Observaciones = "";}
								}
								if (columnas.hasProperty("EsCompra")){
									seleccionColumna = columnas.indexOfProperty("EsCompra");
									String strEsCompra = columnas.getProperty(seleccionColumna).toString();
									// Only the exact text "true" gives 1; anything else, including
									// a different case, stays 0.
									if (strEsCompra.equals("true")){EsCompra = 1;}
								}
								if (columnas.hasProperty("NumeroSerie")){
									seleccionColumna = columnas.indexOfProperty("NumeroSerie");
									NumeroSerie = columnas.getProperty(seleccionColumna).toString();
									if (NumeroSerie.equals("anyType{}")) {NumeroSerie = "";}
								}
								if (columnas.hasProperty("Lote")){
									seleccionColumna = columnas.indexOfProperty("Lote");
									Lote = columnas.getProperty(seleccionColumna).toString();
									if (Lote.equals("anyType{}")) {Lote = "";}
								}
								if (columnas.hasProperty("CodigoAmbito")){
									seleccionColumna = columnas.indexOfProperty("CodigoAmbito");
									CodigoAmbito = columnas.getProperty(seleccionColumna).toString();
									if (CodigoAmbito.equals("anyType{}")) {CodigoAmbito = "";}
								}
								if (columnas.hasProperty("FechaInicio")){
									seleccionColumna = columnas.indexOfProperty("FechaInicio");
									String FechaString = columnas.getProperty(seleccionColumna).toString();
									FechaInicio = formatFechaMostrar.parse(FechaString.substring(0, 19).replace("T", " "));
									// Only the year is compared; a date in 1900 leaves the column
									// as NULL, and so does a missing column.
									if (!formatFechaGuardar.format(FechaInicio).equals("1900")) {
										SFechaInicio = "'" + formatFechaMostrar.format(FechaInicio) + "'";
									}
								}
								if (columnas.hasProperty("FechaFin")){
									seleccionColumna = columnas.indexOfProperty("FechaFin");
									String FechaString = columnas.getProperty(seleccionColumna).toString();
									FechaFin = formatFechaMostrar.parse(FechaString.substring(0, 19).replace("T", " "));
									if (!formatFechaGuardar.format(FechaFin).equals("1900")) {
										SFechaFin = "'" + formatFechaMostrar.format(FechaFin) + "'";
									}
								}

								String sqlUpsert = " INSERT INTO Tmp_Servicios_Completados_Productos (  Serie, Numero, " +
										"NumeroServicio, NumLinea, CodigoProducto,  Descripcion, CantidadSugerida, Cantidad, " +
										"PrecioVenta, PrecioCompra,  DtoVenta, DtoCompra, Observaciones, EsCompra, NumeroSerie, " +
										"Lote,  CodigoAmbito, FechaInicio, FechaFin  ) VALUES (  '" +
										serie.replace("'", "''") + "',  " +
										String.valueOf(numero) + ",  " +
										String.valueOf(NumeroServicio) + ",  " +
										String.valueOf(NumLinea) + ",  " +
										String.valueOf(CodigoProducto) + ",  '" +
										Descripcion.replace("'", "''") + "',  " +
										String.valueOf(CantidadSugerida).replace(",", ".") + ",  " +
										String.valueOf(Cantidad).replace(",", ".") + ",  " +
										String.valueOf(PrecioVenta).replace(",", ".") + ",  " +
										String.valueOf(PrecioCompra).replace(",", ".") + ",  " +
										String.valueOf(DtoVenta).replace(",", ".") + ",  " +
										String.valueOf(DtoCompra).replace(",", ".") + ",  '" +
										Observaciones.replace("'", "''") + "',  " +
										String.valueOf(EsCompra) + ",  '" +
										NumeroSerie.replace("'", "''") + "',  '" +
										Lote.replace("'", "''") + "',  '" +
										CodigoAmbito.replace("'", "''") + "',  " +
										SFechaInicio + ", " +
										SFechaFin + "  ) ";

								_app.dbHelp().ExecuteNonQuery(sqlUpsert);//guarda los datos
								cant++;

							}
						}
					}
				}
			}

			// Swap happens only after every product row is in the temporary table; an earlier
			// failure keeps the old table.
			_app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Servicios_Completados_Productos ");
			_app.dbHelp().ExecuteNonQuery("ALTER TABLE Tmp_Servicios_Completados_Productos RENAME TO Servicios_Completados_Productos");
			ActualizarInfoSync("Servicios_Completados_Productos", cant);
			ok = true;
		} catch (Exception e){
			_app.Log().LogError("Error TablasCache.ActualizarServiciosCompletados_Productos.", e);
			ok = false;
			try{
				_app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Tmp_Servicios_Completados_Productos");
			} catch (Exception ignored){ }
		}
		return ok;
	}

	/**
	 * Replaces Servicios_Completados_Respuestas with the rows in rawData. Same null, swap and
	 * error rules as the other two loads.
	 */
	public synchronized boolean ActualizarServiciosCompletados_Respuestas(SoapObject rawData){
		boolean ok;
		try{
			if (rawData == null) {
				return !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_ServiciosCompletados);
			}

			// Again the replace depends on the exact statement text, trailing space included.
			String sql = _app.dbHelp().sqlSrvCmplResp.replace("IF NOT EXISTS Servicios_Completados_Respuestas ", "IF NOT EXISTS Tmp_Servicios_Completados_Respuestas ");
			_app.dbHelp().ExecuteNonQuery(sql);
			_app.dbHelp().ExecuteNonQuery("DELETE FROM Tmp_Servicios_Completados_Respuestas ");
			int cant = 0;
			for (int i=0; i<rawData.getPropertyCount(); i++){
				SoapObject regInfo = (SoapObject)rawData.getProperty(i);
				if (regInfo != null && regInfo.getPropertyCount() > 0) {

					SoapObject data = (SoapObject) regInfo.getProperty(0);

					if (data.getPropertyCount() > 0) {
						for (int d = 0; d < data.getPropertyCount(); d++) {

							int seleccionColumna = -1;
							SoapObject columnas = (SoapObject)data.getProperty(d);
							if (columnas != null && columnas.hasProperty("NumeroServicio")){

								String serie = "";
								int numero = 0;
								int NumeroServicio = 0;
								int CodigoCuestionario = 0;
								int NumeroPregunta = 0;
								String Respuesta = "";
								String Observaciones = "";
								String CodigoRespuesta = "";
								int NoVisible = 0;
								int NoAplica = 0;
								int NoPeriodicidad = 0;
								int Periodicidad = 0;
								String RespuestaMemo = "";
								int NumeroFichero = 0;
								int NumeroFicheroFirma = 0;
								String FormasPlano = "";

								if (columnas.hasProperty("Serie")){
									seleccionColumna = columnas.indexOfProperty("Serie");
									serie = columnas.getProperty(seleccionColumna).toString();
									if (serie.equals("anyType{}")) {serie = "";}
								}
								if (columnas.hasProperty("Numero")){
									seleccionColumna = columnas.indexOfProperty("Numero");
									numero = Integer.parseInt(columnas.getProperty(seleccionColumna).toString());
								}
								if (columnas.hasProperty("NumeroServicio")){
									seleccionColumna = columnas.indexOfProperty("NumeroServicio");
									NumeroServicio = Integer.parseInt(columnas.getProperty(seleccionColumna).toString());
								}
								if (columnas.hasProperty("CodigoCuestionario")){
									seleccionColumna = columnas.indexOfProperty("CodigoCuestionario");
									CodigoCuestionario = Integer.parseInt(columnas.getProperty(seleccionColumna).toString());
								}
								if (columnas.hasProperty("NumeroPregunta")){
									seleccionColumna = columnas.indexOfProperty("NumeroPregunta");
									NumeroPregunta = Integer.parseInt(columnas.getProperty(seleccionColumna).toString());
								}
								if (columnas.hasProperty("Respuesta")){
									seleccionColumna = columnas.indexOfProperty("Respuesta");
									Respuesta = columnas.getProperty(seleccionColumna).toString();
									if (Respuesta.equals("anyType{}")) {Respuesta = "";}
								}
								if (columnas.hasProperty("RespuestaMemo")){
									seleccionColumna = columnas.indexOfProperty("RespuestaMemo");
									RespuestaMemo = columnas.getProperty(seleccionColumna).toString();
									if (RespuestaMemo.equals("anyType{}")) {RespuestaMemo = "";}
								}
								if (columnas.hasProperty("Observaciones")){
									seleccionColumna = columnas.indexOfProperty("Observaciones");
									Observaciones = columnas.getProperty(seleccionColumna).toString();
									if (Observaciones.equals("anyType{}")) {Observaciones = "";}
								}
								if (columnas.hasProperty("CodigoRespuesta")){
									seleccionColumna = columnas.indexOfProperty("CodigoRespuesta");
									CodigoRespuesta = columnas.getProperty(seleccionColumna).toString();
									if (CodigoRespuesta.equals("anyType{}")) {CodigoRespuesta = "";}
								}
								if (columnas.hasProperty("NoVisible")){
									seleccionColumna = columnas.indexOfProperty("NoVisible");
									String strNoVisible = columnas.getProperty(seleccionColumna).toString();
									// Boolean columns are stored as 1 only for the exact text
									// "true", otherwise 0.
									if (strNoVisible.equals("true")){NoVisible = 1;}
								}
								if (columnas.hasProperty("NoAplica")){
									seleccionColumna = columnas.indexOfProperty("NoAplica");
									String strNoAplica = columnas.getProperty(seleccionColumna).toString();
									if (strNoAplica.equals("true")){NoAplica = 1;}
								}
								if (columnas.hasProperty("NoPeriodicidad")){
									seleccionColumna = columnas.indexOfProperty("NoPeriodicidad");
									String strNoPeriodicidad = columnas.getProperty(seleccionColumna).toString();
									if (strNoPeriodicidad.equals("true")){NoPeriodicidad = 1;}
								}
								if (columnas.hasProperty("Periodicidad")){
									seleccionColumna = columnas.indexOfProperty("Periodicidad");
									Periodicidad = Integer.parseInt(columnas.getProperty(seleccionColumna).toString());
								}
								if (columnas.hasProperty("NumeroFichero")){
									seleccionColumna = columnas.indexOfProperty("NumeroFichero");
									NumeroFichero = Integer.parseInt(columnas.getProperty(seleccionColumna).toString());
								}
								if (columnas.hasProperty("FormasPlano")){
									seleccionColumna = columnas.indexOfProperty("FormasPlano");
									FormasPlano = columnas.getProperty(seleccionColumna).toString();
									if (FormasPlano.equals("anyType{}")) {FormasPlano = "";}
								}
								if (columnas.hasProperty("NumeroFicheroFirma")){
									seleccionColumna = columnas.indexOfProperty("NumeroFicheroFirma");
									NumeroFicheroFirma = Integer.parseInt(columnas.getProperty(seleccionColumna).toString());
								}

								String sqlUpsert = " INSERT INTO Tmp_Servicios_Completados_Respuestas (  Serie, Numero, " +
										"NumeroServicio, CodigoCuestionario, NumeroPregunta,  Respuesta, Observaciones, " +
										"CodigoRespuesta, NoVisible, NoAplica,  NoPeriodicidad, Periodicidad, " +
										"RespuestaMemo, NumeroFichero, NumeroFicheroFirma, FormasPlano  ) VALUES (  '" +
										serie.replace("'", "''") + "',  " +
										String.valueOf(numero) + ",  " +
										String.valueOf(NumeroServicio) + ",  " +
										String.valueOf(CodigoCuestionario) + ",  " +
										String.valueOf(NumeroPregunta) + ",  '" +
										Respuesta.replace("'", "''") + "',  '" +
										Observaciones.replace("'", "''") + "',  '" +
										CodigoRespuesta.replace("'", "''") + "',  " +
										String.valueOf(NoVisible) + ",  " +
										String.valueOf(NoAplica) + ",  " +
										String.valueOf(NoPeriodicidad) + ",  " +
										String.valueOf(Periodicidad) + ",  '" +
										RespuestaMemo.replace("'", "''") + "',  " +
										String.valueOf(NumeroFichero) + ",  " +
										String.valueOf(NumeroFicheroFirma) + ",  '" +
										FormasPlano.replace("'", "''") + "'  ) ";

								_app.dbHelp().ExecuteNonQuery(sqlUpsert);//guarda los datos
								cant++;

							}
						}
					}
				}
			}

			// Swap happens only after every answer row is in the temporary table; an earlier
			// failure keeps the old table.
			_app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Servicios_Completados_Respuestas ");
			_app.dbHelp().ExecuteNonQuery("ALTER TABLE Tmp_Servicios_Completados_Respuestas RENAME TO Servicios_Completados_Respuestas");
			ActualizarInfoSync("Servicios_Completados_Respuestas", cant);
			ok = true;
		} catch (Exception e){
			_app.Log().LogError("Error TablasCache.ActualizarServiciosCompletados_Respuestas.", e);
			ok = false;
			try{
				_app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Tmp_Servicios_Completados_Respuestas");
			} catch (Exception ignored){ }
		}
		return ok;
	}

}
