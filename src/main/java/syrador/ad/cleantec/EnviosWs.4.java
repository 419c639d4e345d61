package syrador.ad.cleantec;

import android.content.Intent;
import android.os.SystemClock;
import syrador.ad.cleantec.Objetos.ObjFichajeEmpleado;
import syrador.ad.cleantec.Objetos.ObjTarea;
import syrador.ad.cleantec.Objetos.ObjTraspasoActivos;
import syrador.ad.cleantec.Objetos.ObjTraspasoActivosLin;
import syrador.ad.cleantec.Objetos.ObjWsParteTrabajoRespuesta;
import syrador.ad.cleantec.Objetos.ObjWsResult;
import syrador.ad.cleantec.Objetos.ObjWsTareaCodigoAdicional;
import syrador.ad.cleantec.Objetos.ObjWsTareaProducto;
import syrador.ad.cleantec.Objetos.ObjWsTraspasoActivos;
import syrador.ad.cleantec.Objetos.ObjWsTraspasoActivosLinea;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Sends locally stored records to the web service and applies its answers. A record counts as sent
 * once its row has Traspasado = 1.
 */
public class EnviosWs {
	
	/**
	 * _lastErrNo and _lastErr are shared by every result handler. A failure toast is skipped when
	 * it repeats the last error number within 60060 ms.
	 */
	private int _lastErrNo = 0;
	private long _lastErr = 0;
	private CleanTECApp _app;
	
	/**
	 * Builds one questionnaire answer for a fichaje and sends it. When comprobarConexion is false,
	 * no connectivity check is made.
	 */
	public void TransmitirFichajeEmpleadoRespuesta( rowTable rRes, boolean comprobarConexion ){
		if( rRes == null ) return;
		try {
			
			if( comprobarConexion ){
				if ( !_app.CheckInternet() )
					return;
			}
			
			ObjWsParteTrabajoRespuesta par = new ObjWsParteTrabajoRespuesta();
			ObjFichajeEmpleado f = _app.dbFunc().getRegistroFichajeEmpleado(rRes.getInt("IdFichaje"));
			if( f == null ) return;
			
			// A fichaje needs a positive NumeroLinea to have its answers sent, so answers wait
			// until the fichaje itself has been saved.
			if( f.IdFichaje <= 0 || f.NumeroLinea <= 0 ) return;
			
			par.IdParte = f.IdFichaje;
			par.Serie = f.Serie;
			par.Numero = f.Numero;
			par.NumeroLinea = f.NumeroLinea;
			par.RowGuidFichaje = f.RowGuid;
			// EsSalida = 1 selects the exit service type. Any other value uses the entry type.
			if( rRes.getInt("EsSalida") == 1 ){
				par.EsSalida = true;
				par.TipoServicio = f.TipoServicio_Salida;
			}
			else{
				par.EsSalida = false;
				par.TipoServicio = f.TipoServicio;
			}
			
			par.CodigoCuestionario = rRes.getInt("CodigoCuestionario");
			par.NumeroPregunta = rRes.getInt("NumeroPregunta");
			par.Respuesta = rRes.getString("Respuesta");
			par.Observaciones = rRes.getString("Observaciones");
			par.CodigoRespuesta = rRes.getString("CodigoRespuesta");
			// NoVisible is only set to true here. Otherwise the object's default is kept.
			if( rRes.getInt("NoVisible") == 1 )
				par.NoVisible = true;
			par.Periodicidad = rRes.getInt("Periodicidad");
			par.RespuestaMemo = rRes.getString("RespuestaMemo");
			par.NumeroFichero = rRes.getInt("NumeroFichero");
			
			_app.wsCl().GuardarParteTrabajoRespuesta(par);
			
		} catch( Exception e ) { _app.Log().LogError("Error EnviosWs.TransmitirFichajeEmpleadoRespuesta.", e); }
	}
	
	public void ResultadoGuardarFichajeEmpleado( ObjWsResult res, int id ){
		if( res == null || id <= 0 ) return;
		try {
			if( res.Guardado ){
				// The literal "anyType{}" in Serie is stored as an empty series instead of as
				// text.
				if( res.Serie.equals("anyType{}") ) res.Serie = "";
				// Single quotes in Serie are doubled so the value stays inside the SQL string
				// literal. The numeric fields are concatenated as they are.
				String fSQL = 
						  " UPDATE PDA_FichajeEmpleado SET "
						+ " Traspasado = 1, Serie = '" + res.Serie.replace("'", "''") + "',"
						+ "   Numero = " + String.valueOf(res.Numero) + ","
						+ "   NumeroLinea = " + String.valueOf(res.NumeroLinea)
						+ "  WHERE IdFichaje = " + String.valueOf(id);
				_app.dbHelp().ExecuteNonQuery(fSQL);
				
				// The pending count is read after the UPDATE, so listeners get the count without
				// this record.
				Intent intent = new Intent("syrador.ad.cleantec.update_ws_pendientes");
				intent.putExtra("pendientes", RegistrosPendientes());
				_app.sendBroadcast(intent);
				
				// Answers go out only after the UPDATE above has stored the Serie, Numero and
				// NumeroLinea returned by the service, because the check at the start of
				// TransmitirFichajeEmpleadoRespuesta needs them.
				TransmitirFichajeEmpleadoRespuestas(id);
			}
			else{
				// SystemClock.elapsedRealtime is used, so wall clock changes do not affect the
				// throttle. For example, error 5 at t=0 shows a toast, error 5 again at t=30000 is
				// skipped, and error 5 at t=61000 is shown. A different error number is always
				// shown.
				if( res.NumeroError == _lastErrNo && ( SystemClock.elapsedRealtime() - _lastErr ) < 60060 )
					return;
				_lastErrNo = res.NumeroError;
				_lastErr = SystemClock.elapsedRealtime();
				String s = "Error Guardar Fichaje Empleado WS (" + String.valueOf(id) + ")[" + String.valueOf(res.NumeroError) + "]  "+ res.Mensaje;
				_app.myToastShort(s);
			}
		} catch( Exception e ) { _app.Log().LogError("Error EnviosWs.ResultadoGuardarFichajeEmpleado.", e); }
	}
	
	public void TransmitirTraspasoActivos( int id, boolean comprobarConexion ) {
		if( id <= 0 ) return;
		try {
			if( comprobarConexion ){
				if ( !_app.CheckInternet() )
					return;
			}
			ObjWsTraspasoActivos traspaso = new ObjWsTraspasoActivos();
			ObjTraspasoActivos o = _app.dtTraspAct().getRegistroTraspaso(id);
			if( o == null ) return;
			if( o.IdTraspaso <= 0 ) return;
			
			traspaso.IdTraspaso = o.IdTraspaso;
			traspaso.Fecha = _app.ConvertHoraWS(o.Fecha);
			traspaso.Hora = _app.ConvertHoraWS(o.Hora);
			traspaso.TipoActivo = o.TipoActivo;
			traspaso.CodigoOrigen = o.CodigoOrigen;
			traspaso.CodigoDestino = o.CodigoDestino;
			traspaso.Observaciones = o.Observaciones;
			traspaso.Serv_Serie = o.Serv_Serie;
			traspaso.Serv_Numero = o.Serv_Numero;
			traspaso.Serv_NumServicio = o.Serv_NumServicio;
			traspaso.Serv_RowGuid = o.Serv_RowGuid;
			traspaso.Serv_IdTarea = o.Serv_IdTarea;
			traspaso.Traspasado = o.Traspasado;
			traspaso.Serie = o.Serie;
			traspaso.Numero = o.Numero;
			traspaso.RowGuid = o.RowGuid;
			
			_app.wsCl().GuardarTraspasoActivos( traspaso );
			
		} catch( Exception e ) { _app.Log().LogError("Error EnviosWs.TransmitirTraspasoActivos.", e); }
	}
	
	public void ResultadoGuardarTraspasoActivos( ObjWsResult res, int id ){
		if( res == null || id <= 0 ) return;
		try {
			if( res.Guardado ){
				if( res.Serie.equals("anyType{}") ) res.Serie = "";
				String fSQL = 
						  " UPDATE PDA_TraspasosActivos SET "
						+ " Traspasado = 1, Serie = '" + res.Serie.replace("'", "''") + "',"
						+ "   Numero = " + String.valueOf(res.Numero) 
						+ "  WHERE IdTraspaso = " + String.valueOf(id);
				_app.dbHelp().ExecuteNonQuery(fSQL);
				
				Intent intent = new Intent("syrador.ad.cleantec.update_ws_pendientes");
				intent.putExtra("pendientes", RegistrosPendientes());
				_app.sendBroadcast(intent);
				
				// Lines are sent only after the header is saved. Each line carries the header's
				// Serie and Numero, which are known only at this point.
				TransmitirTraspasoActivosLineas(id, false);
			}
			else{
				if( res.NumeroError == _lastErrNo && ( SystemClock.elapsedRealtime() - _lastErr ) < 60060 )
					return;
				_lastErrNo = res.NumeroError;
				_lastErr = SystemClock.elapsedRealtime();
				String s = "Error Guardar Traspaso Activos WS (" + String.valueOf(id) + ")[" + String.valueOf(res.NumeroError) + "] "+ res.Mensaje;
				_app.myToastShort(s);
			}
		} catch( Exception e ) { _app.Log().LogError("Error EnviosWs.ResultadoGuardarTraspasoActivos.", e); }
	}
	
	public void TransmitirTraspasoActivosLineas() {
		try {
			// Collects traspasos with unsent lines whose header already has a Numero above 0,
			// meaning the header was accepted. GROUP BY makes one call per traspaso.
			String SQL = "SELECT L.IdTraspaso"
				+ " FROM PDA_TraspasosActivos_Lineas AS L "
				+ " INNER JOIN PDA_TraspasosActivos AS C "
				+ " \tON C.IdTraspaso = L.IdTraspaso "
				+ " WHERE ( L.Traspasado = 0 OR L.Traspasado IS NULL )"
				+ " AND C.Numero > 0 "
				+ " GROUP BY L.IdTraspaso ";
			List<rowTable> rRes = _app.dbHelp().ExecuteDataRows(SQL);
			if( rRes != null ){
				for (rowTable r : rRes)
					TransmitirTraspasoActivosLineas( r.getInt(0), false );
			}
		} catch( Exception e ) { _app.Log().LogError("Error EnviosWs.TransmitirTraspasoActivosLineas.", e); }
	}
	
	public void TransmitirTraspasoActivosLineas( int id, boolean comprobarConexion ) {
		if( id <= 0 ) return;
		try {
			if( comprobarConexion ){
				if ( !_app.CheckInternet() )
					return;
			}
			
			ObjTraspasoActivos traspaso = _app.dtTraspAct().getRegistroTraspaso(id);
			if( traspaso == null ) return;
			if( traspaso.IdTraspaso <= 0 ) return;
			if( traspaso.Lineas == null ) return;
			if( traspaso.Lineas.size() <= 0 ) return;
			
			//Transmitir Lineas
			String imei = _app.ImeiTerminal();
			// All lines of the traspaso go in a single call. The result handler then marks them
			// together.
			ObjWsTraspasoActivosLinea[] Lineas = new ObjWsTraspasoActivosLinea[ traspaso.Lineas.size() ];
			int i = 0;
			for (ObjTraspasoActivosLin l : traspaso.Lineas) {
				Lineas[i] = new ObjWsTraspasoActivosLinea();
				Lineas[i].Imei = imei;
				Lineas[i].IdTraspaso = l.IdTraspaso;
				Lineas[i].TipoActivo = l.TipoActivo;
				Lineas[i].CodigoActivo = l.CodigoActivo;
				Lineas[i].Hora = _app.ConvertHoraWS(l.Hora);
				Lineas[i].Observaciones = l.Observaciones;
				Lineas[i].Traspasado = l.Traspasado;
				Lineas[i].Serie = traspaso.Serie;
				Lineas[i].Numero = traspaso.Numero;
				Lineas[i].NumeroLinea = l.NumeroLinea;
				
				// The same "anyType{}" literal is cleared for each line. A null Serie throws here,
				// and the whole traspaso is not sent.
				if( Lineas[i].Serie.equals("anyType{}") ) Lineas[i].Serie = "";
				
				i++;
			}
			
			_app.wsCl().GuardarTraspasoActivosLineas( id, traspaso.RowGuid, Lineas );
			
		} catch( Exception e ) { _app.Log().LogError("Error EnviosWs.TransmitirTraspasoActivos.", e); }
	}
	
	
	
	public void ResultadoGuardarTraspasoActivosLineas( ObjWsResult res, int id ){
		if( res == null || id <= 0 ) return;
		try {
			if( res.Guardado ){
				// Success marks every line of the traspaso as sent, with no filter by line number.
				String fSQL = 
						  " UPDATE PDA_TraspasosActivos_Lineas SET "
						+ " Traspasado = 1 "
						+ " WHERE IdTraspaso = " + String.valueOf(id);
				_app.dbHelp().ExecuteNonQuery(fSQL);
				
				Intent intent = new Intent("syrador.ad.cleantec.update_ws_pendientes");
				intent.putExtra("pendientes", RegistrosPendientes());
				_app.sendBroadcast(intent);
			}
			else{
				if( res.NumeroError == _lastErrNo && ( SystemClock.elapsedRealtime() - _lastErr ) < 60060 )
					return;
				_lastErrNo = res.NumeroError;
				_lastErr = SystemClock.elapsedRealtime();
				String s = "Error Guardar Lineas de Traspaso Activos WS (" + String.valueOf(id) + ")[" + String.valueOf(res.NumeroError) + "] "+ res.Mensaje;
				_app.myToastShort(s);
			}
		} catch( Exception e ) { _app.Log().LogError("Error EnviosWs.ResultadoGuardarTraspasoActivosLineas.", e); }
	}
	
	public void ResultadoGuardarTareaProducto( ObjWsResult res, int idTarea, int linea ){
		if( res == null || idTarea <= 0 || linea <= 0 ) return;
		try {
			if( res.Guardado ){
				// A product line is identified by IdTarea plus NumLinea.
				String fSQL = 
						  " UPDATE PDA_Tareas_Productos SET "
						+ " Traspasado = 1 "
						+ " WHERE IdTarea = " + String.valueOf(idTarea)
						+ "\tAND NumLinea = " + String.valueOf(linea);
				_app.dbHelp().ExecuteNonQuery(fSQL);
				
				// Called after the UPDATE, so it sees this line as already sent.
				ServicioConDatosPendientes(idTarea, "", true);
				
				Intent intent = new Intent("syrador.ad.cleantec.update_ws_pendientes");
				intent.putExtra("pendientes", RegistrosPendientes());
				_app.sendBroadcast(intent);
			}
			else{
				if( res.NumeroError == _lastErrNo && ( SystemClock.elapsedRealtime() - _lastErr ) < 60060 )
					return;
				_lastErrNo = res.NumeroError;
				_lastErr = SystemClock.elapsedRealtime();
				String s = "Error Guardar Producto WS (" + String.valueOf(idTarea) + ")[" + String.valueOf(res.NumeroError) + "] "+ res.Mensaje;
				_app.myToastShort(s);
			}
		} catch( Exception e ) { _app.Log().LogError("Error EnviosWs.ResultadoGuardarTareaProducto.", e); }
	}
	
	public void TransmitirTareasProductos( int idTarea ) {
		try {
			String SQL = " SELECT P.* FROM PDA_Tareas_Productos AS P "
						+ " INNER JOIN PDA_Tareas AS T ON T.IdTarea = P.IdTarea "
						+ " WHERE ( P.Traspasado = 0 OR P.Traspasado IS NULL )"
						+ " \tAND ( T.EnEspera = 0 OR T.EnEspera IS NULL ) ";
			// An idTarea of 0 or less sends the unsent products of every task. Products are sent
			// only for tasks that were already sent and are not on hold.
			if( idTarea > 0 ) SQL += " AND P.IdTarea = " + String.valueOf(idTarea);
			SQL += " AND T.Traspasado = 1 ";
			List<rowTable> rRes = _app.dbHelp().ExecuteDataRows(SQL);
			if( rRes != null ){
				for (rowTable r : rRes)
					TransmitirTareaProducto( r, false );
			}
			
			// The second pass runs only in the all-tasks mode. It picks products whose IdTarea
			// matches no task (H.IdTarea IS NULL) but whose RowIdSvc matches a task rowguid. An
			// empty RowIdSvc is excluded.
			if( idTarea <= 0 ){
				
				//Productos cuya IdTarea no existe, enlazados a su servicio por RowIdSvc
				SQL = " SELECT P.* FROM PDA_Tareas_Productos AS P "
						+ " LEFT JOIN PDA_Tareas AS H ON H.IdTarea = P.IdTarea "
						+ " INNER JOIN PDA_Tareas AS T ON T.IdTarea <> P.IdTarea AND T.rowguid = P.RowIdSvc "
						+ " WHERE ( P.Traspasado = 0 OR P.Traspasado IS NULL )"
						+ " \tAND ( T.EnEspera = 0 OR T.EnEspera IS NULL ) "
						+ " AND H.IdTarea IS NULL AND P.RowIdSvc <> '' ";
				SQL += " AND T.Traspasado = 1 ";
				List<rowTable> rRes2 = _app.dbHelp().ExecuteDataRows(SQL);
				if( rRes2 != null ){
					for (rowTable r : rRes2)
						TransmitirTareaProducto( r, false );
				}
			}
			
		} catch( Exception e ) { _app.Log().LogError("Error EnviosWs.TransmitirTarasProductos.", e); }
	}
	
	public void TransmitirTareaProducto( rowTable r, boolean comprobarConexion ) {
		if( r == null ) return;
		try {
			if( comprobarConexion ){
				if ( !_app.CheckInternet() )
					return;
			}
			
			// Dates are read as yyyy-MM-dd, for example "2020-03-15". An empty string leaves the
			// date unset. An unparsable date throws, and the product is not sent.
			SimpleDateFormat sdfFW = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);
			ObjWsTareaProducto producto = new ObjWsTareaProducto();
			
			// If no task is found by IdTarea (idInterno <= 0), the service is looked up by
			// RowIdSvc instead.
			ObjTarea tarea = _app.dtTareas().getRegistroTarea(r.getInt("IdTarea"), false );
			if( tarea.idInterno <= 0 && !r.getString("RowIdSvc").equals("") )
				tarea = _app.dtTareas().getDatosServicio( r.getString("RowIdSvc") );

			producto.IdTarea = r.getInt("IdTarea");
			producto.NumLinea = r.getInt("NumLinea");
			producto.CodigoProducto = r.getInt("CodigoProducto");
			producto.Descripcion = r.getString("Descripcion");
			producto.Cantidad = r.getDouble("Cantidad");
			producto.PrecioVenta = r.getDouble("PrecioVenta");
			producto.PrecioCompra = r.getDouble("PrecioCompra");
			producto.DtoVenta = r.getDouble("DtoVenta");
			producto.DtoCompra = r.getDouble("DtoCompra");
			producto.Observaciones = r.getString("Observaciones");
			if( r.getInt("Traspasado") == 1 ) producto.Traspasado = true;
			if( r.getInt("EsCompra") == 1 ) producto.EsCompra = true;
			// RowIdLinea keeps its default when the rowguid column is null.
			if( !r.IsNull("rowguid") ) producto.RowIdLinea = r.getString("rowguid");
			producto.Serie = tarea.Serie;
			producto.Numero = tarea.Numero;
			producto.NumeroServicio = tarea.NumeroServicio;
			producto.RowIdServicio = tarea.RowGuid;
			// If the service has no rowguid, the product's own RowIdSvc is sent as the service id.
			if( tarea.RowGuid.equals("") ) producto.RowIdServicio = r.getString("RowIdSvc");
			
			producto.NumeroSerie = r.getString("NumeroSerie");
			producto.Lote = r.getString("Lote");
			
			producto.CodigoAmbito = r.getString("CodigoAmbito");
			
			String fec = r.getString("FechaInicio");
			if( !fec.equals("") ) producto.FechaInicio = _app.ConvertHoraWS(sdfFW.parse(fec));
			
			fec = r.getString("FechaFin");
			if( !fec.equals("") ) producto.FechaFin = _app.ConvertHoraWS(sdfFW.parse(fec));
			
			_app.wsCl().GuardarTareaProducto(producto);
			
		} catch( Exception e ) { _app.Log().LogError("Error EnviosWs.TransmitirTareaProducto.", e); }
	}
	
	public void ResultadoGuardarTareaCodigoAdicional( ObjWsResult res, int idTarea, int linea ){
		if( res == null || idTarea <= 0 || linea <= 0 ) return;
		try {
			if( res.Guardado ){
				String fSQL = 
						  " UPDATE PDA_Tareas_CodigosAdicionales SET "
						+ " Traspasado = 1 "
						+ " WHERE IdTarea = " + String.valueOf(idTarea)
						+ "\tAND NumLinea = " + String.valueOf(linea);
				_app.dbHelp().ExecuteNonQuery(fSQL);
				
				ServicioConDatosPendientes(idTarea, "", true);
				
				Intent intent = new Intent("syrador.ad.cleantec.update_ws_pendientes");
				intent.putExtra("pendientes", RegistrosPendientes());
				_app.sendBroadcast(intent);
			}
			else{
				if( res.NumeroError == _lastErrNo && ( SystemClock.elapsedRealtime() - _lastErr ) < 60060 )
					return;
				_lastErrNo = res.NumeroError;
				_lastErr = SystemClock.elapsedRealtime();
				String s = "Error Guardar CodigoAdicional WS (" + String.valueOf(idTarea) + ")[" + String.valueOf(res.NumeroError) + "] "+ res.Mensaje;
				_app.myToastShort(s);
			}
		} catch( Exception e ) { _app.Log().LogError("Error EnviosWs.ResultadoGuardarTareaCodigoAdicional.", e); }
	}
	
	public void TransmitirTareasCodigosAdicionales( int idTarea ) {
		try {
			String SQL = " SELECT P.* FROM PDA_Tareas_CodigosAdicionales AS P "
						+ " INNER JOIN PDA_Tareas AS T ON T.IdTarea = P.IdTarea "
						+ " WHERE ( P.Traspasado = 0 OR P.Traspasado IS NULL )"
						+ " \tAND ( T.EnEspera = 0 OR T.EnEspera IS NULL ) ";
			// Same rules as for products: an idTarea of 0 or less means all tasks, and only tasks
			// already sent and not on hold are included.
			if( idTarea > 0 ) SQL += " AND P.IdTarea = " + String.valueOf(idTarea);
			SQL += " AND T.Traspasado = 1 ";
			List<rowTable> rRes = _app.dbHelp().ExecuteDataRows(SQL);
			if( rRes != null ){
				for (rowTable r : rRes)
					TransmitirTareaCodigoAdicional( r, false );
			}
			
			// The second pass matches orphaned codes to their service by RowIdSvc, as for
			// products.
			if( idTarea <= 0 ){
				
				//Codigos adicionales cuya IdTarea no existe, enlazados a su servicio por RowIdSvc
				SQL = " SELECT P.* FROM PDA_Tareas_CodigosAdicionales AS P "
						+ " LEFT JOIN PDA_Tareas AS H ON H.IdTarea = P.IdTarea "
						+ " INNER JOIN PDA_Tareas AS T ON T.IdTarea <> P.IdTarea AND T.rowguid = P.RowIdSvc "
						+ " WHERE ( P.Traspasado = 0 OR P.Traspasado IS NULL )"
						+ " \tAND ( T.EnEspera = 0 OR T.EnEspera IS NULL ) "
						+ " AND H.IdTarea IS NULL AND P.RowIdSvc <> '' ";
				SQL += " AND T.Traspasado = 1 ";
				List<rowTable> rRes2 = _app.dbHelp().ExecuteDataRows(SQL);
				if( rRes2 != null ){
					for (rowTable r : rRes2)
						TransmitirTareaCodigoAdicional( r, false );
				}
			}
			
		} catch( Exception e ) { _app.Log().LogError("Error EnviosWs.TransmitirTarasCodigosAdicionales.", e); }
	}
	
	public void TransmitirTareaCodigoAdicional( rowTable r, boolean comprobarConexion ) {
		if( r == null ) return;
		try {
			if( comprobarConexion ){
				if ( !_app.CheckInternet() )
					return;
			}
			ObjWsTareaCodigoAdicional codAdd = new ObjWsTareaCodigoAdicional();
			
			// Falls back to the service found by RowIdSvc when the task id no longer resolves.
			ObjTarea tarea = _app.dtTareas().getRegistroTarea(r.getInt("IdTarea"), false );
			if( tarea.idInterno <= 0 && !r.getString("RowIdSvc").equals("") )
				tarea = _app.dtTareas().getDatosServicio( r.getString("RowIdSvc") );
			
			codAdd.IdTarea = r.getInt("IdTarea");
			codAdd.NumLinea = r.getInt("NumLinea");
			codAdd.Codigo = r.getString("Codigo");
			codAdd.Cantidad = r.getInt("Cantidad");
			if( !r.IsNull("rowguid") ) codAdd.RowIdLinea = r.getString("rowguid");
			codAdd.Serie = tarea.Serie;
			codAdd.Numero = tarea.Numero;
			codAdd.NumeroServicio = tarea.NumeroServicio;
			codAdd.RowIdServicio = tarea.RowGuid;
			// If the service has no rowguid, the line's RowIdSvc is used.
			if( tarea.RowGuid.equals("") ) codAdd.RowIdServicio = r.getString("RowIdSvc");
			
			_app.wsCl().GuardarTareaCodigoAdicional(codAdd);
			
		} catch( Exception e ) { _app.Log().LogError("Error EnviosWs.TransmitirTareaCodigoAdicional.", e); }
	}
	
}
