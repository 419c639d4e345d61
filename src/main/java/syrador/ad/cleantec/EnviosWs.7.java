package syrador.ad.cleantec;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.SystemClock;
import syrador.ad.cleantec.Objetos.ObjParteServicio;
import syrador.ad.cleantec.Objetos.ObjWsParteServicio;
import syrador.ad.cleantec.Objetos.ObjWsResult;
import syrador.ad.cleantec.Objetos.ObjWsRevFichaje;
import syrador.ad.cleantec.Objetos.ObjWsRevFichajeRespuesta;
import syrador.ad.cleantec.Objetos.ObjWsSegIncidencia;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Builds web-service objects from local PDA tables, sends them, and records the results back in
 * the local tables. Public methods catch and log every exception instead of throwing, so a failed
 * record is simply not sent or not marked.
 */
public class EnviosWs {
	private CleanTECApp _app;

	private int _lastErrNo = 0;
	private long _lastErr = 0;

	/**
	 * Sends nothing for a non-positive number or when no matching closed incident exists. With
	 * libreWifi set, internet access is checked first, and the call returns silently without it.
	 */
	public void Transmitir_SegIncidencia(String pSerie, int pNumero, boolean libreWifi){
		if (pNumero <= 0) return;

		try {
			if (libreWifi) {
				if (!_app.CheckInternet()) return;
			}

			String sql = " SELECT * FROM PDA_Incidencias_Cerradas ";
			sql += " WHERE Serie = " + DatabaseUtils.sqlEscapeString(pSerie) + " ";
			sql += " AND Numero = " + String.valueOf(pNumero);

			rowTable dr = _app.dbHelp().ExecuteDataRow(sql);
			if(dr == null) return;

			ObjWsSegIncidencia objSegIncidencia = new ObjWsSegIncidencia();

			objSegIncidencia.Serie = pSerie;
			objSegIncidencia.Numero = pNumero;

			// Only a value of 1 marks the incident closed and sends closing time and date. Any
			// other value leaves Cerrada at its default and both fields unset.
			if(dr.getInt("Cerrada") == 1){
				//Cerrada
				objSegIncidencia.Cerrada = true;

				@SuppressLint("SimpleDateFormat")
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.FRANCE);

				// Stored timestamps are expected as "yyyy-MM-dd HH:mm:ss" in the default time
				// zone. An empty string leaves the field unset, and a malformed one throws, is
				// logged, and the record is not sent.
				if (!dr.getString("HoraCierre").equals("")) {
					objSegIncidencia.HoraCierre = _app.ConvertHoraWS(format.parse(dr.getString("HoraCierre")));
				}

				@SuppressLint("SimpleDateFormat")
				SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd",Locale.FRANCE);

				if (!dr.getString("FechaCierre").equals("")) {
					objSegIncidencia.FechaCierre = _app.ConvertHoraWS(format2.parse(dr.getString("FechaCierre")));
				}
			}

			objSegIncidencia.CodigoEstado = dr.getInt("CodigoEstado");
			objSegIncidencia.Observaciones = dr.getString("Observaciones");
			objSegIncidencia.RowGuid = dr.getString("RowGuid");

			_app.wsCl().GuardarSeguimientoIncidencia(objSegIncidencia);

		} catch (Exception e) {
			_app.Log().LogError("Error EnviosWs.Transmitir_SegIncidencia.",e);
		}

	}

	/**
	 * Sends nothing when pNumeroLinea is not positive or the row is absent. Dates follow the same
	 * empty/unparseable rules as in Transmitir_SegIncidencia.
	 */
	public void Transmitir_RevFichaje(String pSerie, int pNumero, int pNumeroLinea, boolean libreWifi){
		if (pNumeroLinea <= 0) return;

		try {
			if (libreWifi) {
				if (!_app.CheckInternet()) return;
			}

			String sql = " SELECT * FROM PDA_Revision_Fichajes ";
			sql += " WHERE PSerie = " + DatabaseUtils.sqlEscapeString(pSerie) + " ";
			sql += " AND PNumero = " + String.valueOf(pNumero);
			sql += " AND NumeroLinea = " + String.valueOf(pNumeroLinea);

			rowTable dr = _app.dbHelp().ExecuteDataRow(sql);
			if(dr == null) return;

			TimeZone tz = TimeZone.getDefault();

			ObjWsRevFichaje obj = new ObjWsRevFichaje();

			obj.PSerie = pSerie;
			obj.PNumero = pNumero;
			obj.NumeroLinea = pNumeroLinea;

			@SuppressLint("SimpleDateFormat")
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd",Locale.FRANCE);

			if (!dr.getString("Fecha").equals("")) {
				obj.Fecha = _app.ConvertHoraWS(format.parse(dr.getString("Fecha")));
			}

			@SuppressLint("SimpleDateFormat")
			SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.FRANCE);

			if (!dr.getString("HoraEntrada").equals("")) {
				obj.HoraEntrada = _app.ConvertHoraWS(format2.parse(dr.getString("HoraEntrada")));
				// Offset of the device's default time zone at that moment, in minutes. For
				// example, 7200000 ms / 1000 / 60 = 120. It is taken per timestamp, so entry and
				// exit can differ across a daylight-saving change.
				obj.UtcOffset_Entrada = tz.getOffset( format2.parse(dr.getString("HoraEntrada")).getTime() ) / 1000 / 60;
			}

			if (!dr.getString("HoraSalida").equals("")) {
				obj.HoraSalida = _app.ConvertHoraWS(format2.parse(dr.getString("HoraSalida")));
				obj.UtcOffset_Salida = tz.getOffset( format2.parse(dr.getString("HoraSalida")).getTime() ) / 1000 / 60;
			}

			obj.CodigoEmpleado = dr.getInt("CodigoEmpleado");
			obj.CodigoSitio = dr.getInt("CodigoSitio");
			obj.CodigoSitio_Salida = dr.getInt("CodigoSitio_Salida");
			obj.TipoServicio = dr.getInt("TipoServicio");
			obj.TipoServicio_Salida = dr.getInt("TipoServicio_Salida");

			obj.rowguid = dr.getString("rowguid");

			_app.wsCl().GuardarRevFichaje(obj);
		} catch (Exception e) {
			_app.Log().LogError("Error EnviosWs.Transmitir_RevFichaje.",e);
		}

	}

	/**
	 * Traspasado is set to 1 only after the server reports Guardado. The broadcast is sent after
	 * that update.
	 */
	public void ResultadoGuardarRevFichaje(ObjWsResult r, String pSerie, int pNumero, int pNumeroLinea){
		if (r != null && pNumero > 0) {
			try {
				if (r.Guardado) {

					String sql = " UPDATE PDA_Revision_Fichajes SET Traspasado = 1 ";
					sql += " WHERE PSerie = " + DatabaseUtils.sqlEscapeString(pSerie) + " ";
					sql += " AND PNumero = " + String.valueOf(pNumero);
					sql += " AND NumeroLinea = " + String.valueOf(pNumeroLinea);

					_app.dbHelp().ExecuteNonQuery(sql);

					Intent intent = new Intent("syrador.ad.cleantec.update_ws_pendientes");
					intent.putExtra("pendientes", RegistrosPendientes());
					_app.sendBroadcast(intent);

				} else {
					// Repeated failures are throttled: a toast appears when the error number
					// differs from the last one shown, or when at least 60060 ms (1000 * 60 + 60,
					// just over a minute) have passed since then. _lastErrNo and _lastErr are
					// shared with ResultadoGuardarRevFichajeRespuesta, so either handler resets
					// the window for both.
					if (r.NumeroError != _lastErrNo || SystemClock.elapsedRealtime() - _lastErr >= (1000 * 60 + 60)){
						_lastErrNo = r.NumeroError;
						_lastErr = SystemClock.elapsedRealtime();
						String msgError = "Error Guardar Rev. Fichaje WS (" + pSerie + "-" + String.valueOf(pNumero) + ")";
						msgError += "[" + String.valueOf(r.NumeroError) + "] " + r.Mensaje;
						_app.myToastShort(msgError);
					}

				}
			} catch (Exception e) {
				_app.Log().LogError("Error EnviosWs.ResultadoGuardarRevFichaje.",e);
			}

		}
	}

	/**
	 * Sends one answer, identified by series, number, line and question. It returns silently for a
	 * non-positive line, no connection with libreWifi set, or no row.
	 */
	public void Transmitir_RevFichajeRespuesta(String pSerie, int pNumero, int pNumeroLinea, int pNumeroPregunta, boolean libreWifi){
		if (pNumeroLinea <= 0) return;

		try {
			if (libreWifi) {
				if (!_app.CheckInternet()) return;
			}

			String sql = " SELECT * FROM PDA_Revision_Fichajes_Respuestas ";
			sql += " WHERE PSerie = " + DatabaseUtils.sqlEscapeString(pSerie) + " ";
			sql += " AND PNumero = " + String.valueOf(pNumero);
			sql += " AND NumeroLinea = " + String.valueOf(pNumeroLinea);
			sql += " AND NumeroPregunta = " + String.valueOf(pNumeroPregunta);

			rowTable dr = _app.dbHelp().ExecuteDataRow(sql);
			if(dr == null) return;

			ObjWsRevFichajeRespuesta obj = new ObjWsRevFichajeRespuesta();

			obj.PSerie = pSerie;
			obj.PNumero = pNumero;
			obj.NumeroLinea = pNumeroLinea;
			obj.NumeroPregunta = pNumeroPregunta;

			@SuppressLint("SimpleDateFormat")
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd",Locale.FRANCE);

			if (!dr.getString("Fecha").equals("")) {
				obj.Fecha = _app.ConvertHoraWS(format.parse(dr.getString("Fecha")));
			}

			// Only 1 sets EsSalida. Any other stored value leaves the default.
			if(dr.getInt("EsSalida") == 1){
				//EsSalida
				obj.EsSalida = true;
			}

			obj.Serie = dr.getString("Serie");
			obj.Numero = dr.getInt("Numero");
			obj.NumeroServicio = dr.getInt("NumeroServicio");
			obj.CodigoCuestionario = dr.getInt("CodigoCuestionario");
			obj.Respuesta = dr.getString("Respuesta");
			obj.TipoServicio = dr.getInt("TipoServicio");
			obj.CodigoEmpleado = dr.getInt("CodigoEmpleado");

			obj.rowguid = dr.getString("rowguid");
			obj.RowidServicio = dr.getString("RowidServicio");
			obj.RespuestaMemo = dr.getString("RespuestaMemo");

			_app.wsCl().GuardarRevFichajeRespuesta(obj);
		} catch (Exception e) {
			_app.Log().LogError("Error EnviosWs.Transmitir_RevFichajeRespuesta.",e);
		}

	}

	/**
	 * Flags the answer as transmitted only on a successful save, then broadcasts. Failures only
	 * raise a throttled toast.
	 */
	public void ResultadoGuardarRevFichajeRespuesta(ObjWsResult r, String pSerie, int pNumero, int pNumeroLinea, int pNumeroPregunta){
		if (r != null && pNumero > 0) {
			try {
				if (r.Guardado) {

					String sql = " UPDATE PDA_Revision_Fichajes_Respuestas SET Traspasado = 1 ";
					sql += " WHERE PSerie = " + DatabaseUtils.sqlEscapeString(pSerie) + " ";
					sql += " AND PNumero = " + String.valueOf(pNumero);
					sql += " AND NumeroLinea = " + String.valueOf(pNumeroLinea);
					sql += " AND NumeroPregunta = " + String.valueOf(pNumeroPregunta);

					_app.dbHelp().ExecuteNonQuery(sql);

					Intent intent = new Intent("syrador.ad.cleantec.update_ws_pendientes");
					intent.putExtra("pendientes", RegistrosPendientes());
					_app.sendBroadcast(intent);

				} else {
					// Same throttle as ResultadoGuardarRevFichaje, sharing its state: an error
					// number just shown by either handler stays silent here for about a minute.
					if (r.NumeroError != _lastErrNo || SystemClock.elapsedRealtime() - _lastErr >= (1000 * 60 + 60)){
						_lastErrNo = r.NumeroError;
						_lastErr = SystemClock.elapsedRealtime();
						String msgError = "Error Guardar Rev. Fichaje Resp. WS (" + pSerie + "-" + String.valueOf(pNumero) + ")";
						msgError += "[" + String.valueOf(r.NumeroError) + "] " + r.Mensaje;
						_app.myToastShort(msgError);
					}
				}
			} catch (Exception e) {
				_app.Log().LogError("Error EnviosWs.ResultadoGuardarRevFichajeRespuesta.",e);
			}

		}
	}

	public boolean ServicioConDatosPendientes(int pIdTarea, String pRowguid){
		return ServicioConDatosPendientes(pIdTarea, pRowguid, false);
	}
	/**
	 * Checks the pending tables in a fixed order and stops at the first one with a row not yet
	 * transmitted (Traspasado NULL or 0). When something is pending, the DatosIncompletos row is
	 * created or reset to incomplete. When nothing is pending and comprobarCompletos is set, the
	 * existing row is marked complete and the server is told.
	 */
	public boolean ServicioConDatosPendientes(int pIdTarea, String pRowguid, boolean comprobarCompletos){
		boolean r = false;
		if (pIdTarea <= 0) return r;
		try {
			// Schemas older than 4.81 lack these tables, so the service is reported as having
			// nothing pending.
			if ( _app.DBVersion() < 4.81) return r;

			String sql = " SELECT IdTarea FROM PDA_Tareas_Ficheros";
			sql += " WHERE IdTarea = " + String.valueOf(pIdTarea);
			sql += " AND ( Traspasado IS NULL OR Traspasado = 0 ) ";

			//Buscamos ficheros pendientes
			Integer pdaTar = _app.dbHelp().ExecuteScalar_Int(sql);
			if (pdaTar != null) r = true;

			if (!r){
				//Buscamos incidencias pendientes
				sql = " SELECT IdTarea FROM PDA_Tareas_Incidencias";
				sql += " WHERE IdTarea = " + String.valueOf(pIdTarea);
				sql += " AND ( Traspasado IS NULL OR Traspasado = 0 ) ";
				pdaTar = _app.dbHelp().ExecuteScalar_Int(sql);
				if (pdaTar != null) r = true;

			}

			if (!r){
				//Buscamos respuestas pendientes
				sql = " SELECT IdTarea FROM PDA_Tareas_Respuestas";
				sql += " WHERE IdTarea = " + String.valueOf(pIdTarea);
				sql += " AND ( Traspasado IS NULL OR Traspasado = 0 ) ";
				pdaTar = _app.dbHelp().ExecuteScalar_Int(sql);
				if (pdaTar != null) r = true;

			}

			if (!r){
				//Buscamos recursos pendientes
				sql = " SELECT IdTarea FROM PDA_Tareas_Recursos";
				sql += " WHERE IdTarea = " + String.valueOf(pIdTarea);
				sql += " AND ( Traspasado IS NULL OR Traspasado = 0 ) ";
				pdaTar = _app.dbHelp().ExecuteScalar_Int(sql);
				if (pdaTar != null) r = true;

			}

			if (!r){
				//Buscamos productos pendientes
				sql = " SELECT IdTarea FROM PDA_Tareas_Productos";
				sql += " WHERE IdTarea = " + String.valueOf(pIdTarea);
				sql += " AND ( Traspasado IS NULL OR Traspasado = 0 ) ";
				pdaTar = _app.dbHelp().ExecuteScalar_Int(sql);
				if (pdaTar != null) r = true;

			}

			if (!r){
				//Buscamos gps pendientes
				try {
					sql = " SELECT IdTarea FROM PDA_Tareas_GpsEstados";
					sql += " WHERE IdTarea = " + String.valueOf(pIdTarea);
					sql += " AND ( Traspasado IS NULL OR Traspasado = 0 ) ";
					pdaTar = _app.dbHelp().ExecuteScalar_Int(sql);
					if (pdaTar != null) r = true;
				} catch(Exception e){
					// When the table does not exist yet, it is created and the check counts as
					// nothing pending. Any other error is swallowed here, and the service is also
					// treated as having nothing pending.
					if (e.getMessage().toLowerCase().indexOf("no such table") >= 0) {
						_app.dbHelp().ExecuteNonQuery(_app.dbHelp().sqlTarGpsEstd);
					}
				}
			}



			if (r){
				sql = " SELECT IdTarea FROM PDA_Tareas_DatosIncompletos";
				sql += " WHERE IdTarea = " + String.valueOf(pIdTarea);
				pdaTar = _app.dbHelp().ExecuteScalar_Int(sql);
				if (pdaTar != null){
					sql = " UPDATE PDA_Tareas_DatosIncompletos SET DatosCompletos = 0, Traspasado = 0 ";
					sql += " WHERE IdTarea = " + String.valueOf(pIdTarea);
					_app.dbHelp().ExecuteNonQuery(sql);
				} else {
					// A new marker row is inserted only with a non-empty rowguid. With an empty
					// one, the pending state is returned but not recorded.
					if (!pRowguid.equals("")) {
						sql =  " INSERT INTO PDA_Tareas_DatosIncompletos ( ";
						sql += " IdTarea, rowguid, DatosCompletos, Traspasado ";
						sql += " ) VALUES ( ";
						sql += " " + String.valueOf(pIdTarea) + ", " + DatabaseUtils.sqlEscapeString(pRowguid) + ", ";
						sql += " 0, 0 ) ";
						_app.dbHelp().ExecuteNonQuery(sql);
					}
				}
			} else if (!r && comprobarCompletos){
				//Marcar como completado
				sql = " SELECT rowguid FROM PDA_Tareas_DatosIncompletos";
				sql += " WHERE IdTarea = " + String.valueOf(pIdTarea);
				String rowguidAux = _app.dbHelp().ExecuteScalar_String(sql);
				if (rowguidAux != ""){
					sql = " UPDATE PDA_Tareas_DatosIncompletos SET DatosCompletos = 1, Traspasado = 0 ";
					sql += " WHERE IdTarea = " + String.valueOf(pIdTarea);
					_app.dbHelp().ExecuteNonQuery(sql);
					_app.wsCl().MarcarServicioDatosCompletos(rowguidAux);
				}
			}

		} catch (Exception e) {
			_app.Log().LogError("Error EnviosWs.ServicioConDatosPendientes.",e);
		}
		return r;
	}

	/**
	 * The row is matched by rowguid. An empty rowguid changes nothing and sends no broadcast.
	 */
	public void ServicioCompletadoTransmitido(String pRowguid) {
		try {
			if (!pRowguid.equals("")){
				String sql = " UPDATE PDA_Tareas_DatosIncompletos SET Traspasado = 1 ";
				sql += " WHERE rowguid = " + DatabaseUtils.sqlEscapeString(pRowguid) + " ";
				_app.dbHelp().ExecuteNonQuery(sql);

				Intent intent = new Intent("syrador.ad.cleantec.update_ws_pendientes");
				intent.putExtra("pendientes", RegistrosPendientes());
				_app.sendBroadcast(intent);
			}
		} catch (Exception e) {
			_app.Log().LogError("Error EnviosWs.ServicioCompletadoTransmitido.",e);
		}
	}

	/**
	 * Once the server has stored the log entry, the local row is deleted rather than flagged. Ids
	 * of zero or below are ignored.
	 */
	public void LogServicioGuardadoWs(int pId){
		if (pId > 0) {
			try {
				String sql = " DELETE FROM PDA_LOG_Servicios ";
				sql += " WHERE Id = " + String.valueOf(pId);

				_app.dbHelp().ExecuteNonQuery(sql);

				Intent intent = new Intent("syrador.ad.cleantec.update_ws_pendientes");
				intent.putExtra("pendientes", RegistrosPendientes());
				_app.sendBroadcast(intent);
			} catch (Exception e) {
				_app.Log().LogError("Error EnviosWs.LogServicioGuardadoWs.",e);
			}
		}

	}

	/**
	 * Nothing is sent for a non-positive id or, with libreWifi set, without internet access. Any
	 * exception while loading or converting the parte is logged, and nothing is sent.
	 */
	public void TransmitirParteServicio(int pIdParteServicio, boolean libreWifi){
		if (pIdParteServicio <= 0) return;

		try {
			if (libreWifi) {
				if (!_app.CheckInternet()) return;
			}

			ObjWsParteServicio objPS = new ObjWsParteServicio();
			ObjParteServicio os = _app.dtPartesServicios().getRegistroParteServicio(pIdParteServicio, false);
			int CodigoSitio = os.CodigoSitio;
			objPS.IdParteServicio = os.idInterno;
			objPS.Serie = os.Serie;
			objPS.Numero = os.Numero;
			objPS.Fecha = _app.ConvertHoraWS(os.Fecha);
			objPS.CodigoZona = os.CodigoZona;
			objPS.CodigoSitio = os.CodigoSitio;
			objPS.TipoServicio = os.TipoServicio;
			objPS.CodigoEmpleado = os.CodigoEmpleado;
			objPS.Observaciones = os.Observaciones;
			objPS.RowGuid = os.RowGuid;
			objPS.Area = os.Area;
			objPS.CodigoVehiculo = os.CodigoVehiculo;
			objPS.CodigoRecorrido = os.CodigoRecorrido;

			objPS.HoraIni = _app.ConvertHoraWS(os.HIni);
			objPS.HoraFin = _app.ConvertHoraWS(os.HFin);
			objPS.CodigoTurno = os.CodigoTurno;
			objPS.GrupoTiposIncidencias = os.GrupoTiposIncidencias;
			objPS.Finalizado = os.Finalizado;

			objPS.Traspasado = os.Traspasado;

			objPS.GpsLatitud = os.GpsLatitud;
			objPS.GpsLongitud = os.GpsLongitud;
			objPS.CellId = os.CellId;
			objPS.CellLac = os.CellLac;
			objPS.Gps = os.Gps;

			// Passing true means that when nothing is pending, the incomplete marker is flipped to
			// complete. The server is notified of that before the parte itself is sent below.
			objPS.DatosIncompletos = ParteServicioConDatosPendientes(os.idInterno, os.RowGuid, true);

			_app.wsCl().GuardarParteServicio(objPS);
		} catch (Exception e) {
			_app.Log().LogError("Error EnviosWs.TransmitirParteServicio.",e);
		}

	}

	public boolean ParteServicioConDatosPendientes(int pIdParteServicio, String pRowguid){
		return ParteServicioConDatosPendientes(pIdParteServicio, pRowguid, false);
	}

	/**
	 * Same scheme as ServicioConDatosPendientes, applied to a parte de servicio, with schema 5.36
	 * as the minimum.
	 */
	public boolean ParteServicioConDatosPendientes(int pIdParteServicio, String pRowguid, boolean comprobarCompletos){
		boolean r = false;
		if (pIdParteServicio <= 0) return r;
		try {
			if ( _app.DBVersion() < 5.36) return r;

			try {
				String sql = " SELECT IdParteServicio FROM PDA_Partes_Servicios_Ficheros";
				sql += " WHERE IdParteServicio = " + String.valueOf(pIdParteServicio);
				sql += " AND ( Traspasado IS NULL OR Traspasado = 0 ) ";
				Integer pP = _app.dbHelp().ExecuteScalar_Int(sql);
				if (pP != null) r = true;
			} catch (Exception _e) {
				// A missing ficheros table is created and the search goes on with the next table.
				// Other errors here are swallowed the same way.
				if (_e.getMessage().toLowerCase().indexOf("no such table") >= 0) {
					_app.dbHelp().ExecuteNonQuery(_app.dbHelp().sqlPdaPartesServiciosFicheros);
				}
			}

			if (!r){
				//Buscamos incidencias pendientes
				String sql = " SELECT IdParteServicio FROM PDA_Partes_Servicios_Incidencias";
				sql += " WHERE IdParteServicio = " + String.valueOf(pIdParteServicio);
				sql += " AND ( Traspasado IS NULL OR Traspasado = 0 ) ";
				Integer pP = _app.dbHelp().ExecuteScalar_Int(sql);
				if (pP != null) r = true;

			}

			if (!r){
				//Buscamos productos pendientes
				try {
				String sql = " SELECT IdParteServicio FROM PDA_Partes_Servicios_Productos";
				sql += " WHERE IdParteServicio = " + String.valueOf(pIdParteServicio);
				sql += " AND ( Traspasado IS NULL OR Traspasado = 0 ) ";
				Integer pP = _app.dbHelp().ExecuteScalar_Int(sql);
				if (pP != null) r = true;
				} catch (Exception _e) {
					if (_e.getMessage().toLowerCase().indexOf("no such table") >= 0) {
						_app.dbHelp().ExecuteNonQuery(_app.dbHelp().sqlPartesServiciosProdt);
					}
				}
			}

			if (!r){
				//Buscamos lotes/números de serie pendientes
				String sql = " SELECT IdParteServicio FROM Pda_Partes_Servicios_Productos_LotesNumerosSerie";
				sql += " WHERE IdParteServicio = " + String.valueOf(pIdParteServicio);
				sql += " AND ( Traspasado IS NULL OR Traspasado = 0 ) ";
				Integer pP = _app.dbHelp().ExecuteScalar_Int(sql);
				if (pP != null) r = true;

			}

			if (!r){
				//Buscamos pausas pendientes
				String sql = " SELECT IdParteServicio FROM Pda_Partes_Servicios_Pausas";
				sql += " WHERE IdParteServicio = " + String.valueOf(pIdParteServicio);
				sql += " AND ( Traspasado IS NULL OR Traspasado = 0 ) ";
				Integer pP = _app.dbHelp().ExecuteScalar_Int(sql);
				if (pP != null) r = true;

			}

			if (r){
				String sql = " SELECT IdParteServicio FROM Pda_Partes_Servicios_DatosIncompletos";
				sql += " WHERE IdParteServicio = " + String.valueOf(pIdParteServicio);
				Integer pP = _app.dbHelp().ExecuteScalar_Int(sql);
				if (pP != null){
					sql = " UPDATE Pda_Partes_Servicios_DatosIncompletos SET DatosCompletos = 0, Traspasado = 0 ";
					sql += " WHERE IdParteServicio = " + String.valueOf(pIdParteServicio);
					_app.dbHelp().ExecuteNonQuery(sql);
				} else {
					if (!pRowguid.equals("")) {
						sql =  " INSERT INTO Pda_Partes_Servicios_DatosIncompletos ( ";
						sql += " IdParteServicio, rowguid, DatosCompletos, Traspasado ";
						sql += " ) VALUES ( ";
						sql += " " + String.valueOf(pIdParteServicio) + ", " + DatabaseUtils.sqlEscapeString(pRowguid) + ", ";
						sql += " 0, 0 ) ";
						_app.dbHelp().ExecuteNonQuery(sql);
					}
				}
			} else if (!r && comprobarCompletos){
				//Marcar como completado
				String sql = " SELECT rowguid FROM Pda_Partes_Servicios_DatosIncompletos";
				sql += " WHERE IdParteServicio = " + String.valueOf(pIdParteServicio);
				String rowguidAux = _app.dbHelp().ExecuteScalar_String(sql);
				if (rowguidAux != ""){
					sql = " UPDATE Pda_Partes_Servicios_DatosIncompletos SET DatosCompletos = 1, Traspasado = 0 ";
					sql += " WHERE IdParteServicio = " + String.valueOf(pIdParteServicio);
					_app.dbHelp().ExecuteNonQuery(sql);
					_app.wsCl().MarcarParteServicioDatosCompletos(rowguidAux);
				}
			}

		} catch (Exception e) {
			_app.Log().LogError("Error EnviosWs.ParteServicioConDatosPendientes.",e);
		}
		return r;
	}

}
