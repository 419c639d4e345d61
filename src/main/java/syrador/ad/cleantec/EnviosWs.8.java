package syrador.ad.cleantec;

import android.content.Intent;
import android.os.SystemClock;
import syrador.ad.cleantec.Objetos.ObjParteServicio;
import syrador.ad.cleantec.Objetos.ObjWsParteServicioIncidencia;
import syrador.ad.cleantec.Objetos.ObjWsParteServicioProducto;
import syrador.ad.cleantec.Objetos.ObjWsParteServicioProductoLoteNumeroSerie;
import syrador.ad.cleantec.Objetos.ObjWsResult;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Sends locally stored partes de servicio and their child rows to the web service, and applies the
 * results back to the local tables. A row counts as sent once its Traspasado column is 1; rows
 * with 0 or NULL stay pending and are picked up again on the next pass.
 */
public class EnviosWs {
	
	private CleanTECApp _app;
	
	/**
	 * Shared by every Resultado handler, so an error number shown for one kind of record also
	 * silences the same number from another kind for the next minute.
	 */
	private int _lastErrNo = 0;
	private long _lastErr = 0;
	
	/**
	 * Handles the server's answer for a parte header. On success it stores the Serie and Numero
	 * returned by the server, notifies listeners, and then pushes all pending child rows of that
	 * parte. A null result or an id of 0 or less is ignored.
	 */
	public void ResultadoGuardarParteServicio(ObjWsResult result, int idParteServicioCompletado)
	{
		if(result!=null && idParteServicioCompletado>0)
		{
			try
			{
				if(result.Guardado)
				{
					// The literal "anyType{}" is stored as an empty serie instead of that text.
					if(result.Serie.equals("anyType{}")) result.Serie="";
					
					String sql;
					Intent intent;
					
					//Actualizo en local
					sql = " UPDATE Pda_Partes_Servicios SET " +
							" Traspasado = 1, " +
							" Serie = '" + result.Serie.replace("'", "''") + "', " +
							" Numero = " + String.valueOf(result.Numero) + " " +
							" WHERE IdParteServicio = " + String.valueOf(idParteServicioCompletado);
					// The header must be marked Traspasado before the child transmissions below
					// run, because their queries only select children whose parent already has
					// Traspasado = 1; in the other order nothing would be sent.
					_app.dbHelp().ExecuteNonQuery(sql);
					
            		intent = new Intent("syrador.ad.cleantec.ws_parteservicio_guardado");
            		intent.putExtra("IdParteServicio", idParteServicioCompletado);
					_app.sendBroadcast(intent);
					
					//Aviso para que se actualice el número de pendientes
					intent = new Intent("syrador.ad.cleantec.update_ws_pendientes");
	            	// Counted after the update so the broadcast already reflects this parte.
	            	intent.putExtra("pendientes", RegistrosPendientes());
	            	_app.sendBroadcast(intent);
	            	
	            	TransmitirParteServicioIncidencias(idParteServicioCompletado);
	            	TransmitirParteServicioFicheros(idParteServicioCompletado);
	            	TransmitirParteServicioProductos(idParteServicioCompletado);
	            	TransmitirParteServicioProductosLotesNumerosSerie(idParteServicioCompletado);
	            	TransmitirParteServicioPausas(idParteServicioCompletado);
				}
				else
				{
					// Shows each error number at most once per 60060 ms (about one minute).
					// Because _lastErr starts at 0, the very first error is hidden only if its
					// number is 0 and it arrives within about a minute of boot.
					if(result.NumeroError==_lastErrNo && SystemClock.elapsedRealtime()-_lastErr<60060)
						return;
					_lastErrNo=result.NumeroError;
					_lastErr=SystemClock.elapsedRealtime();
					
					String mensError;
					mensError = "Error Guardar Parte Servicio WS (" + String.valueOf(idParteServicioCompletado) + ")" +
	            				"[" + String.valueOf(result.NumeroError) + "]" + " " + result.Mensaje;
					_app.myToastShort(mensError);
				}
			}
			catch(Exception e)
			{
				_app.Log().LogError("Error EnviosWs.ResultadoGuardarParteServicioCompletado.", e);
			}
		}
	}	
	public void ParteServicioCompletadoTransmitido(String rowguid)
	{
		try
		{
			// An empty rowguid does nothing. A null rowguid throws, and the exception is caught
			// and logged.
			if(!rowguid.equals(""))
			{
				String sql;
				
				//Actualizo en local
				sql = " UPDATE Pda_Partes_Servicios_DatosIncompletos SET Traspasado = 1 " +
						" WHERE rowguid = '" + rowguid.replace("'", "''") + "' ";
				_app.dbHelp().ExecuteNonQuery(sql);
				
				//Aviso para que se actualice el número de pendientes
				Intent intent = new Intent("syrador.ad.cleantec.update_ws_pendientes");
            	intent.putExtra("pendientes", RegistrosPendientes());
            	_app.sendBroadcast(intent);
			}
		}
		catch(Exception e)
		{
			_app.Log().LogError("Error EnviosWs.ParteServicioCompletadoTransmitido.", e);
		}
	}

	/**
	 * An id of 0 or less sends every pending incident. Otherwise only the incidents of that parte
	 * are sent.
	 */
	public void TransmitirParteServicioIncidencias(int idParteServicio) {
		try
		{
			//Si no hay id parte servicio mando todos los pendientes.
			String sql;
			if(idParteServicio<=0) sql = " SELECT I.* " +
					" FROM Pda_Partes_Servicios_Incidencias AS I " +
					" INNER JOIN Pda_Partes_Servicios AS T ON T.IdParteServicio = I.IdParteServicio " +
					" WHERE ( I.Traspasado = 0 OR I.Traspasado IS NULL ) ";
            else sql = " SELECT I.* " +
					" FROM Pda_Partes_Servicios_Incidencias AS I " +
					" INNER JOIN Pda_Partes_Servicios AS T ON T.IdParteServicio = I.IdParteServicio " +
					" WHERE ( I.Traspasado = 0 OR I.Traspasado IS NULL ) " +
					" AND I.IdParteServicio = " + String.valueOf(idParteServicio);
			
			// Appended after the WHERE of either branch, so it always adds to the filter: children
			// go out only once their parent header has been accepted.
			sql += " AND T.Traspasado = 1 ";
			
			List<rowTable> rows = _app.dbHelp().ExecuteDataRows(sql);
			if(rows!=null)
			{
				for(rowTable row : rows)
				{
					// false skips the connectivity check for each row.
					TransmitirParteServicioIncidencia(row, false);
				}
			}
		}
		catch(Exception e)
		{
			_app.Log().LogError("Error EnviosWs.TransmitirIncidenciasParteServicio.", e);
		}
	}
	/**
	 * When siHayInternet is true, the row is only sent if CheckInternet passes. Otherwise it is
	 * sent without checking.
	 */
	public void TransmitirParteServicioIncidencia(rowTable row, boolean siHayInternet) {
		try {
			if(row!=null)
			{
				if(siHayInternet==false || _app.CheckInternet())
				{
					ObjWsParteServicioIncidencia objIncidencia = new ObjWsParteServicioIncidencia();
					// Serie and Numero are taken from the header, not from the row. If the header
					// is not found, the exception is logged and the row stays pending.
					ObjParteServicio objParteServicio = _app.dtPartesServicios().getRegistroParteServicio(row.getInt("IdParteServicio"), false);
					
	                objIncidencia.IdParteServicio = row.getInt("IdParteServicio");
					objIncidencia.Serie = objParteServicio.Serie;
					objIncidencia.Numero = objParteServicio.Numero;
	                objIncidencia.TipoServicio = row.getInt("TipoServicio");
	                objIncidencia.TipoIncidencia = row.getInt("TipoIncidencia");
	                objIncidencia.CodigoOficio = row.getString("CodigoOficio");
	                objIncidencia.NumIncidencia = row.getInt("NumIncidencia");
	                objIncidencia.CodigoCalificacion = row.getInt("CodigoCalificacion");
	                objIncidencia.Observaciones = row.getString("Observaciones");
	                objIncidencia.GrupoTiposIncidencias = row.getInt("GrupoTiposIncidencias");
	                objIncidencia.NumFichero = row.getInt("NumFichero");
	                objIncidencia.Unidades = row.getInt("Unidades");
	                // The date column is expected in "yyyy-MM-dd HH:mm:ss". An empty value is sent
	                // as the FechaVacia date instead.
	                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
	                String fecha = row.getString("FechaPrevistaFinIncidencia");
	                if(!fecha.equals(""))
	                	objIncidencia.FechaPrevistaFinIncidencia = _app.ConvertHoraWS(sdf.parse(fecha));
	                else
	                	objIncidencia.FechaPrevistaFinIncidencia = _app.ConvertHoraWS(new FechaVacia().getDate());
					objIncidencia.RowGuid = row.getString("RowGuid");
	                // Flags are set only when the column is exactly 1. Any other value leaves the
	                // object's default.
	                if(row.getInt("Traspasado")==1) objIncidencia.Traspasado = true;
	                
	            	_app.wsCl().GuardarParteServicioIncidencia(objIncidencia);
				}
			}
		} catch (Exception e) {
			_app.Log().LogError("Error EnviosWs.TransmitirParteServicioIncidencia.", e);
		}
	}
	public void ResultadoGuardarParteServicioIncidencia(ObjWsResult result, int idParteServicio, int tipoServicio, int tipoIncidencia, int numIncidencia, int grupoTiposIncidencias)
	{
		// The update below matches on all five key values, so each one must be the same as in the
		// row that was sent.
		if(result!=null && idParteServicio>0)
		{
			try
			{
				if(result.Guardado)
				{
					//Actualizo en local
					String sql = " UPDATE Pda_Partes_Servicios_Incidencias SET " +
							" Traspasado = 1 " +
							" WHERE IdParteServicio = " + String.valueOf(idParteServicio) +
							" \tAND TipoServicio = " + String.valueOf(tipoServicio) +
							"\tAND TipoIncidencia = " + String.valueOf(tipoIncidencia) +
							"\tAND NumIncidencia = " + String.valueOf(numIncidencia) +
							"\tAND GrupoTiposIncidencias = " + String.valueOf(grupoTiposIncidencias);
					_app.dbHelp().ExecuteNonQuery(sql);
					
					//Compruebo si este parte todavia tiene pendientes algo
					ParteServicioConDatosPendientes(idParteServicio, "", true);
					
					//Aviso para que se actualice el número de pendientes
					Intent intent = new Intent("syrador.ad.cleantec.update_ws_pendientes");
	            	intent.putExtra("pendientes", RegistrosPendientes());
	            	_app.sendBroadcast(intent);
				}
				else
				{
					if(result.NumeroError==_lastErrNo && SystemClock.elapsedRealtime()-_lastErr<60060)
						return;
					_lastErrNo=result.NumeroError;
					_lastErr=SystemClock.elapsedRealtime();
							
					String mensError;
					mensError = "Error Guardar Parte Servicio Incidencia WS (" + String.valueOf(idParteServicio) + ")" +
	            				"[" + String.valueOf(result.NumeroError) + "]" + " " + result.Mensaje;
					_app.myToastShort(mensError);
				}
			}
			catch(Exception e)
			{
				_app.Log().LogError("Error EnviosWs.ResultadoGuardarParteServicioIncidencia.", e);
			}
		}
	}
	
	/**
	 * Same selection rules as the incidents: an id of 0 or less means all pending files.
	 */
	public void TransmitirParteServicioFicheros(int idParteServicio) {
		try
		{
			//Si no hay id parte servicio mando todos los pendientes.
			String sql;
			if(idParteServicio<=0) sql = " SELECT F.* " +
					" FROM PDA_Partes_Servicios_Ficheros AS F " +
					" INNER JOIN PDA_Partes_Servicios AS T ON T.IdParteServicio = F.IdParteServicio " +
					" WHERE ( F.Traspasado = 0 OR F.Traspasado IS NULL ) ";
            else sql = " SELECT F.* " +
					" FROM PDA_Partes_Servicios_Ficheros AS F " +
					" INNER JOIN PDA_Partes_Servicios AS T ON T.IdParteServicio = F.IdParteServicio " +
					" WHERE ( F.Traspasado = 0 OR F.Traspasado IS NULL ) " +
					" AND F.IdParteServicio = " + String.valueOf(idParteServicio);
			
			sql += " AND T.Traspasado = 1 ";
			
			List<rowTable> rows = _app.dbHelp().ExecuteDataRows(sql);
			if(rows!=null)
			{
				for(rowTable row : rows)
				{
					TransmitirParteServicioFichero(row, false);
				}
			}
		}
		catch(Exception e)
		{
			String msg = e.getMessage();
			// On a missing table the table is created so the next call can succeed. A failure to
			// create it is ignored, and the original error is still logged. The pending rows are
			// not retried in this call.
			if(msg!=null && msg.toLowerCase().indexOf("no such table")>=0)
			{
				try
				{
					_app.dbHelp().ExecuteNonQuery(_app.dbHelp().sqlPdaPartesServiciosFicheros);
				}
				catch(Exception e2) {}
			}
			_app.Log().LogError("Error EnviosWs.TransmitirPartesServiciosFicheros.", e);
		}
	}
	/**
	 * Schedules the upload of one file row, with the same connectivity rule as the other
	 * Transmitir methods.
	 */
	public void TransmitirParteServicioFichero(rowTable row, boolean siHayInternet) {
		try {
			if(row!=null)
			{
				if(siHayInternet==false || _app.CheckInternet())
				{
					// The upload runs on a background executor, so this returns at once and the
					// calling loop does not wait. The outcome comes back later through
					// ResultadoGuardarParteServicioFichero.
					DefaultExecutorSupplier.getInstance().forBackgroundTasks()
					.execute(new TransmitirParteServicioFicheroRun(row));
				}
			}
		} catch (Exception e) {
			_app.Log().LogError("Error EnviosWs.TransmitirParteServicioFichero.", e);
		}
	}
	/**
	 * On success marks the file row as sent. On failure it may also retire stale files (see below)
	 * before falling back to the throttled toast.
	 */
	public void ResultadoGuardarParteServicioFichero(ObjWsResult result, int idParteServicio, int numeroFichero)
	{
		if(result!=null && idParteServicio>0)
		{
			try
			{
				if(result.Guardado)
				{
					//Actualizo en local
					String sql = " UPDATE PDA_Partes_Servicios_Ficheros SET " +
							" Traspasado = 1 " +
							" WHERE IdParteServicio = " + String.valueOf(idParteServicio) +
							"\tAND NumeroFichero = " + String.valueOf(numeroFichero);
					_app.dbHelp().ExecuteNonQuery(sql);
					
					//Compruebo si este parte todavia tiene pendientes algo
					ParteServicioConDatosPendientes(idParteServicio, "", true);
					
					//Aviso para que se actualice el número de pendientes
					Intent intent = new Intent("syrador.ad.cleantec.update_ws_pendientes");
	            	intent.putExtra("pendientes", RegistrosPendientes());
	            	_app.sendBroadcast(intent);
				}
				else
				{
					// When the server reports an empty file body, an old record whose file no
					// longer exists on disk is marked as sent so it stops being retried. Any other
					// case falls through to the normal error handling.
					if(result.Mensaje.indexOf("FicheroBase64 Vacio")>=0)
					{
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);
						Date dt = new Date();
						// One day is 86400 * 1000 = 86,400,000 ms, which still fits in an int. The
						// result is only used to format yesterday's date.
						Date dt1 = new Date(dt.getTime() - (86400 * 1000));//esto calcula ayer
                		String sql = " SELECT IdTarea FROM PDA_Partes_Servicios_Ficheros" +
                				" WHERE IdParteServicio = " + String.valueOf(idParteServicio);
                		// Keeps only files dated before yesterday at 00:00:00, so only records at
                		// least a day old qualify. The text comparison works because "yyyy-MM-dd
                		// HH:mm:ss" sorts in date order.
                		sql += " AND Fecha < '" + sdf.format(dt1) + " 00:00:00' ";
                		// A null result means no older file exists for this parte. This query does
                		// not filter by NumeroFichero, so any older file of the same parte is
                		// enough to continue.
                		Integer idtarea = _app.dbHelp().ExecuteScalar_Int(sql);
                		if(idtarea!=null)
                		{
                			//Si el fichero ya no existe lo marco como traspasado para que no de más errores.
	                		sql = " SELECT RutaFichero FROM PDA_Partes_Servicios_Ficheros " +
                					" WHERE RutaFichero <> '' " +
                					" AND IdParteServicio = " + String.valueOf(idParteServicio) +
                					"\tAND NumeroFichero = " + String.valueOf(numeroFichero);
	                		// Rows with an empty RutaFichero are excluded, so they never get
	                		// marked here and fall through to the normal error toast.
	                		rowTable row = _app.dbHelp().ExecuteDataRow(sql);
	                		if(row!=null)
	                		{
	                			File file = new File(row.getString("RutaFichero"));
		                		if(file.exists() == false)
		                		{
			                		//Actualizo en local
									sql = " UPDATE PDA_Partes_Servicios_Ficheros SET " +
											" Traspasado = 1 " +
											" WHERE IdParteServicio = " + String.valueOf(idParteServicio) +
											"\tAND NumeroFichero = " + String.valueOf(numeroFichero);
									_app.dbHelp().ExecuteNonQuery(sql);
									
									//Aviso para que se actualice el número de pendientes
									Intent intent = new Intent("syrador.ad.cleantec.update_ws_pendientes");
					            	intent.putExtra("pendientes", RegistrosPendientes());
					            	_app.sendBroadcast(intent);
									// Returns before the error throttle, so a file skipped this
									// way neither shows a toast nor changes _lastErrNo or
									// _lastErr.
									return;
		                		}
	                		}
                		}
					}
					
					if(result.NumeroError==_lastErrNo && SystemClock.elapsedRealtime()-_lastErr<60060)
						return;
					_lastErrNo=result.NumeroError;
					_lastErr=SystemClock.elapsedRealtime();
					
					String mensError;
					mensError = "Error Guardar Parte Servicio Fichero WS (" + String.valueOf(idParteServicio) + ")" +
	            				"[" + String.valueOf(result.NumeroError) + "]" + " " + result.Mensaje;
					_app.myToastShort(mensError);
				}
			}
			catch(Exception e)
			{
				_app.Log().LogError("Error EnviosWs.ResultadoGuardarParteServicioFichero.", e);
			}
		}
	}
	
	/**
	 * Same selection rules as the incidents, applied to product lines.
	 */
	public void TransmitirParteServicioProductos(int idParteServicio)
	{
		try
		{
			//Si no hay id parte servicio mando todos los pendientes.
			String sql;
			if(idParteServicio<=0) sql = " SELECT P.* " +
					" FROM PDA_Partes_Servicios_Productos AS P " +
					" INNER JOIN PDA_Partes_Servicios AS T ON T.IdParteServicio = P.IdParteServicio " +
					" WHERE ( P.Traspasado = 0 OR P.Traspasado IS NULL ) ";
            else sql = " SELECT P.* " +
					" FROM PDA_Partes_Servicios_Productos AS P " +
					" INNER JOIN PDA_Partes_Servicios AS T ON T.IdParteServicio = P.IdParteServicio " +
					" WHERE ( P.Traspasado = 0 OR P.Traspasado IS NULL ) " +
					" AND P.IdParteServicio = " + String.valueOf(idParteServicio);
			
			sql += " AND T.Traspasado = 1 ";
			
			List<rowTable> rows = _app.dbHelp().ExecuteDataRows(sql);
			if(rows!=null)
			{
				for(rowTable row : rows)
				{
					TransmitirParteServicioProducto(row, false);
				}
			}
		}
		catch(Exception e)
		{
			String msg = e.getMessage();
			if(msg!=null && msg.toLowerCase().indexOf("no such table")>=0)
			{
				try
				{
					// Both the products table and the headers table are created, since the query
					// joins the two.
					_app.dbHelp().ExecuteNonQuery(_app.dbHelp().sqlPartesServiciosProdt);
					_app.dbHelp().ExecuteNonQuery(_app.dbHelp().sqlPdaPartesServicios);
				}
				catch(Exception e2) {}
			}
			_app.Log().LogError("Error EnviosWs.TransmitirPartesServiciosProductos.", e);
		}
	}
	public void TransmitirParteServicioProducto(rowTable row, boolean siHayInternet) {
		try {
			if(row!=null)
			{
				if(siHayInternet==false || _app.CheckInternet())
				{
					ObjWsParteServicioProducto objProducto = new ObjWsParteServicioProducto();
					ObjParteServicio objParteServicio = _app.dtPartesServicios().getRegistroParteServicio(row.getInt("IdParteServicio"), false);
					
	                objProducto.IdParteServicio = row.getInt("IdParteServicio");
					objProducto.Serie = objParteServicio.Serie;
					objProducto.Numero = objParteServicio.Numero;
	                objProducto.RowIdServicio = row.getString("RowIdServicio");
	                objProducto.NumLinea = row.getInt("NumLinea");
	                objProducto.CodigoProducto = row.getInt("CodigoProducto");
	                objProducto.Descripcion = row.getString("Descripcion");
	                objProducto.CantidadSugerida = row.getDouble("CantidadSugerida");
	                objProducto.Cantidad = row.getDouble("Cantidad");
	                objProducto.PrecioVenta = row.getDouble("PrecioVenta");
	                objProducto.PrecioCompra = row.getDouble("PrecioCompra");
	                objProducto.DtoVenta = row.getDouble("DtoVenta");
	                objProducto.DtoCompra = row.getDouble("DtoCompra");
	                objProducto.Observaciones = row.getString("Observaciones");
	                // Only the value 1 turns these booleans on.
	                if(row.getInt("EsCompra")==1) objProducto.EsCompra = true;
	                if(row.getInt("Traspasado")==1) objProducto.Traspasado = true;
	                objProducto.RowIdLinea = row.getString("RowIdLinea");
	                if(row.getInt("Desechable")==1) objProducto.Desechable = true;
	                objProducto.Lote = row.getString("Lote");
	                objProducto.NumeroSerie = row.getString("NumeroSerie");
	                
	            	_app.wsCl().GuardarParteServicioProducto(objProducto);
				}
			}
		} catch (Exception e) {
			_app.Log().LogError("Error EnviosWs.TransmitirParteServicioProducto.", e);
		}
	}
	/**
	 * A numLinea of 0 or less is ignored along with the other guards, so those lines are never
	 * marked here.
	 */
	public void ResultadoGuardarParteServicioProducto(ObjWsResult result, int idParteServicio, int numLinea)
	{
		if(result!=null && idParteServicio>0 && numLinea>0)
		{
			try
			{
				if(result.Guardado)
				{
					//Actualizo en local
					String sql = " UPDATE PDA_Partes_Servicios_Productos SET " +
							" Traspasado = 1 " +
							" WHERE IdParteServicio = " + String.valueOf(idParteServicio) +
							"\tAND NumLinea = " + String.valueOf(numLinea);
					_app.dbHelp().ExecuteNonQuery(sql);
					
					//Compruebo si este parte todavia tiene pendientes algo
					ParteServicioConDatosPendientes(idParteServicio, "", true);
					
					//Aviso para que se actualice el número de pendientes
					Intent intent = new Intent("syrador.ad.cleantec.update_ws_pendientes");
	            	intent.putExtra("pendientes", RegistrosPendientes());
	            	_app.sendBroadcast(intent);
				}
				else
				{
					if(result.NumeroError==_lastErrNo && SystemClock.elapsedRealtime()-_lastErr<60060)
						return;
					_lastErrNo=result.NumeroError;
					_lastErr=SystemClock.elapsedRealtime();
					
					String mensError;
					mensError = "Error Guardar Parte Servicio Producto WS (" + String.valueOf(idParteServicio) + ")" +
	            				"[" + String.valueOf(result.NumeroError) + "]" + " " + result.Mensaje;
					_app.myToastShort(mensError);
				}
			}
			catch(Exception e)
			{
				_app.Log().LogError("Error EnviosWs.ResultadoGuardarParteServicioProducto.", e);
			}
		}
	}
	
	/**
	 * Same selection rules, applied to lot and serial number rows.
	 */
	public void TransmitirParteServicioProductosLotesNumerosSerie(int idParteServicio)
	{
		try
		{
			//Si no hay id parte servicio mando todos los pendientes.
			String sql;
			if(idParteServicio<=0) sql = " SELECT P.* " +
					" FROM Pda_Partes_Servicios_Productos_LotesNumerosSerie AS P " +
					" INNER JOIN PDA_Partes_Servicios AS T ON T.IdParteServicio = P.IdParteServicio " +
					" WHERE ( P.Traspasado = 0 OR P.Traspasado IS NULL ) ";
            else sql = " SELECT P.* " +
					" FROM Pda_Partes_Servicios_Productos_LotesNumerosSerie AS P " +
					" INNER JOIN PDA_Partes_Servicios AS T ON T.IdParteServicio = P.IdParteServicio " +
					" WHERE ( P.Traspasado = 0 OR P.Traspasado IS NULL ) " +
					" AND P.IdParteServicio = " + String.valueOf(idParteServicio);
			
			sql += " AND T.Traspasado = 1 ";
			
			List<rowTable> rows = _app.dbHelp().ExecuteDataRows(sql);
			if(rows!=null)
			{
				for(rowTable row : rows)
				{
					TransmitirParteServicioProductoLoteNumeroSerie(row, false);
				}
			}
		}
		catch(Exception e)
		{
			_app.Log().LogError("Error EnviosWs.TransmitirParteServicioProductosLotesNumerosSerie.", e);
		}
	}
	public void TransmitirParteServicioProductoLoteNumeroSerie(rowTable row, boolean siHayInternet) {
		try {
			if(row!=null)
			{
				if(siHayInternet==false || _app.CheckInternet())
				{
					ObjWsParteServicioProductoLoteNumeroSerie objProducto = new ObjWsParteServicioProductoLoteNumeroSerie();
					ObjParteServicio objParteServicio = _app.dtPartesServicios().getRegistroParteServicio(row.getInt("IdParteServicio"), false);
					
	            	objProducto.IdParteServicio = row.getInt("IdParteServicio");
					objProducto.Serie = objParteServicio.Serie;
					objProducto.Numero = objParteServicio.Numero;
					objProducto.NumLinea = row.getInt("NumLinea");
					objProducto.Id = row.getInt("Id");
					objProducto.Lote = row.getString("Lote");
					objProducto.NumeroSerie = row.getString("NumeroSerie");
					objProducto.Cantidad = row.getDouble("Cantidad");
	                
	            	_app.wsCl().GuardarParteServicioProductoLoteNumeroSerie(objProducto);
				}
			}
		} catch (Exception e) {
			_app.Log().LogError("Error EnviosWs.TransmitirParteServicioProductoLoteNumeroSerie.", e);
		}
	}
	/**
	 * All three keys must be positive. Otherwise the result is dropped and the row stays pending.
	 */
	public void ResultadoGuardarParteServicioProductoLoteNumeroSerie(ObjWsResult result, int idParteServicio, int numLinea, int id)
	{
		if(result!=null && idParteServicio>0 && numLinea>0 && id>0)
		{
			try
			{
				if(result.Guardado)
				{
					//Actualizo en local
					String sql = " UPDATE Pda_Partes_Servicios_Productos_LotesNumerosSerie SET " +
							" Traspasado = 1 " +
							" WHERE IdParteServicio = " + String.valueOf(idParteServicio) +
							"\tAND NumLinea = " + String.valueOf(numLinea) +
							"\tAND Id = " + String.valueOf(id);
					_app.dbHelp().ExecuteNonQuery(sql);
					
					//Compruebo si este parte todavia tiene pendientes algo
					ParteServicioConDatosPendientes(idParteServicio, "", true);
					
					//Aviso para que se actualice el número de pendientes
					Intent intent = new Intent("syrador.ad.cleantec.update_ws_pendientes");
	            	intent.putExtra("pendientes", RegistrosPendientes());
	            	_app.sendBroadcast(intent);
				}
				else
				{
					if(result.NumeroError==_lastErrNo && SystemClock.elapsedRealtime()-_lastErr<60060)
						return;
					_lastErrNo=result.NumeroError;
					_lastErr=SystemClock.elapsedRealtime();
					
					String mensError;
					mensError = "Error Guardar Parte Servicio Producto LoteNumeroSerie WS (" + String.valueOf(idParteServicio) + ")" +
	            				"[" + String.valueOf(result.NumeroError) + "]" + " " + result.Mensaje;
					_app.myToastShort(mensError);
				}
			}
			catch(Exception e)
			{
				_app.Log().LogError("Error EnviosWs.ResultadoGuardarParteServicioProductoLoteNumeroSerie.", e);
			}
		}
	}
	
	/**
	 * Same selection rules, applied to pauses.
	 */
	public void TransmitirParteServicioPausas(int idParteServicio) {
		try
		{
			//Si no hay id parte servicio mando todos los pendientes.
			String sql;
			if(idParteServicio<=0) sql = " SELECT P.* " +
					" FROM Pda_Partes_Servicios_Pausas AS P " +
					" INNER JOIN PDA_Partes_Servicios AS T ON T.IdParteServicio = P.IdParteServicio " +
					" WHERE ( P.Traspasado = 0 OR P.Traspasado IS NULL ) ";
            else sql = " SELECT P.* " +
					" FROM Pda_Partes_Servicios_Pausas AS P " +
					" INNER JOIN PDA_Partes_Servicios AS T ON T.IdParteServicio = P.IdParteServicio " +
					" WHERE ( P.Traspasado = 0 OR P.Traspasado IS NULL ) " +
					" AND P.IdParteServicio = " + String.valueOf(idParteServicio);
			
			sql += " AND T.Traspasado = 1 ";
			
			List<rowTable> rows = _app.dbHelp().ExecuteDataRows(sql);
			if(rows!=null)
			{
				for(rowTable row : rows)
				{
					TransmitirParteServicioPausa(row, false);
				}
			}
		}
		catch(Exception e)
		{
			_app.Log().LogError("Error EnviosWs.TransmitirPartesServiciosPausas.", e);
		}
	}
}
