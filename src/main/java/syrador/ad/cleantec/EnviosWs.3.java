package syrador.ad.cleantec;

import android.content.Intent;
import android.os.SystemClock;
import syrador.ad.cleantec.Objetos.ObjFichajeEmpleado;
import syrador.ad.cleantec.Objetos.ObjTarea;
import syrador.ad.cleantec.Objetos.ObjWsFichajeEmpleado;
import syrador.ad.cleantec.Objetos.ObjWsIncidencia;
import syrador.ad.cleantec.Objetos.ObjWsRespuesta;
import syrador.ad.cleantec.Objetos.ObjWsResult;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Builds web service objects from local rows and sends them. The Resultado methods apply the
 * server's answer: on success they set Traspasado = 1 and broadcast the new pending count, and on
 * failure they show a throttled toast.
 */
public class EnviosWs {
	private CleanTECApp _app;
	
	/**
	 * Does nothing for a null row, or when checking is requested and there is no internet. Errors
	 * are logged and never rethrown. The server's answer is handled by ResultadoGuardarIncidencia.
	 */
	public void TransmitirIncidencia(rowTable row, boolean con_chequeo){
		if (row == null)
			return;
		try {
			if (con_chequeo) {
				if (!_app.CheckInternet())
					return;
			}
			ObjWsIncidencia inci = new ObjWsIncidencia();
			ObjTarea tarea;
			tarea = _app.dtTareas().getRegistroTarea(row.getInt("IdTarea"), false);
			// If the task is not found locally, the service data is looked up by RowIdSvc. With an
			// empty RowIdSvc, the not-found task's fields are used as they are.
			if (tarea.idInterno<=0){
				if (!row.getString("RowIdSvc").equals(""))
					tarea = _app.dtTareas().getDatosServicio(row.getString("RowIdSvc"));
			}

			inci.IdTarea = row.getInt("IdTarea");
			inci.TipoServicio = row.getInt("TipoServicio");

			inci.TipoIncidencia = row.getInt("TipoIncidencia");
			inci.Observaciones = row.getString("Observaciones");

			if (row.getInt("Traspasado")==1)
				inci.Traspasado = true;

			inci.Serie = tarea.Serie;
			inci.Numero = tarea.Numero;
			inci.NumeroServicio = tarea.NumeroServicio;
			inci.CodigoCalif = row.getInt("CodigoCalif");
			inci.NumIncidencia = row.getInt("NumIncidencia");
			inci.RowGuid = row.getString("RowGuid");
			inci.NumFichero = row.getInt("NumFichero");
			inci.GrupoTiposIncidencias = row.getInt("GrupoTiposIncidencias");

			String sdf = "yyyy-MM-dd HH:mm:ss";
			// The stored date must match this pattern exactly. A parse failure ends in the catch
			// block and the incidence is not sent.
			SimpleDateFormat format = new SimpleDateFormat(sdf, Locale.FRANCE);
			String sfecha = row.getString("FechaPrevistaFinIncidencia");
			if (!sfecha.equals("")){
				Date fecha = format.parse(sfecha);
				inci.FechaPrevistaFinIncidencia = _app.ConvertHoraWS(fecha);
			}else{
				// An empty date is sent as the FechaVacia date, never as null.
				FechaVacia fv = new FechaVacia();
				inci.FechaPrevistaFinIncidencia = _app.ConvertHoraWS(fv.getDate());
			}


			inci.rowIdFichero = row.getString("rowIdFichero");
			// A non-empty RowGuid from the local file table takes precedence over the rowIdFichero
			// stored on the incidence.
			if (inci.NumFichero>0) {
				String sql = " SELECT RowGuid FROM PDA_Tareas_Ficheros  WHERE IdTarea = " + String.valueOf(inci.IdTarea);
				sql += " AND NumeroFichero = " + String.valueOf(inci.NumFichero);
				sql += " AND RowGuid <> '' ";
				String rowFichero = _app.dbHelp().ExecuteScalar_String(sql);
				if (rowFichero!=null && !rowFichero.equals(""))
					inci.rowIdFichero = rowFichero;
			}
			_app.wsCl().GuardarIncidencia(inci);

		} catch (Exception e) {
			_app.Log().LogError("Error EnviosWs.TransmitirIncidencia.", e);
		}
	}

	public void TransmitirRespuesta(rowTable row, boolean con_chequeo){
		if (row == null)
			return;
		try {
			if (con_chequeo) {
				if (!_app.CheckInternet())
					return;
			}

			ObjWsRespuesta resp = new ObjWsRespuesta();
			ObjTarea tarea;
			tarea = _app.dtTareas().getRegistroTarea(row.getInt("IdTarea"), false);
			if (tarea.idInterno<=0){
				if (!row.getString("RowIdSvc").equals(""))
					tarea = _app.dtTareas().getDatosServicio(row.getString("RowIdSvc"));
			}

			resp.IdTarea = row.getInt("IdTarea");
			resp.CodigoCuestionario = row.getInt("CodigoCuestionario");

			resp.NumeroPregunta = row.getInt("NumeroPregunta");
			resp.Respuesta = row.getString("Respuesta");
			// A null answer is sent as the literal text "NULL", not as an empty string.
			if (row.IsNull("Respuesta")){
				resp.Respuesta = "NULL";
			}

			resp.Observaciones = row.getString("Observaciones");
			resp.CodigoRespuesta = row.getString("CodigoRespuesta");

			if (row.getInt("Traspasado")==1)
				resp.Traspasado = true;

			resp.Serie = tarea.Serie;
			resp.Numero = tarea.Numero;
			resp.NumeroServicio = tarea.NumeroServicio;
			resp.RowidServicio = tarea.RowGuid;
			// Falls back to the row's own service id when the task has no RowGuid.
			if (tarea.RowGuid.equals("")){
				resp.RowidServicio = row.getString("RowIdSvc");
			}

			if (row.getInt("NoVisible")==1)
				resp.NoVisible = true;
			resp.Periodicidad = row.getInt("Periodicidad");
			resp.RespuestaMemo = row.getString("RespuestaMemo");
			resp.NumeroFichero = row.getInt("NumeroFichero");
			resp.NumeroFicheroFirma = row.getInt("NumeroFicheroFirma");
			resp.FormasPlano = row.getString("FormasPlano");
			// Answers flagged NoAplica or NoPeriodicidad are never sent. They are only marked as
			// transferred locally so they stop counting as pending.
			if (row.getInt("NoAplica")==1 || row.getInt("NoPeriodicidad")==1){
				String sql = " UPDATE PDA_Tareas_Respuestas SET  Traspasado = 1  ";
				sql += " WHERE IdTarea = " + row.getString("IdTarea") + " ";
				sql += " 	AND CodigoCuestionario = " + row.getString("CodigoCuestionario");
				sql += "	AND NumeroPregunta = " + row.getString("NumeroPregunta");
				_app.dbHelp().ExecuteNonQuery(sql);
				return;
			}
			_app.wsCl().GuardarRespuesta(resp);

		} catch (Exception e) {
			_app.Log().LogError("Error EnviosWs.TransmitirRespuesta.", e);
		}
	}

	/**
	 * Only the internet check runs on the caller's thread. The upload itself runs on the
	 * background executor, so this returns before the file is sent.
	 */
	public void TransmitirFichero(final rowTable row, boolean con_chequeo){
		if (row == null)
			return;
		try {
			if (con_chequeo) {
				if (!_app.CheckInternet())
					return;
			}
			Runnable obj = new TransmitirFicheroRun(row);
			DefaultExecutorSupplier.getInstance().forBackgroundTasks()
					.execute(obj);
		} catch (Exception ex) {
			_app.Log().LogError("Error EnviosWs.TransmitirFichero.", ex);
		}
	}

	/**
	 * Error-throttling state shared by all Resultado methods. A time of 0 means no error has been
	 * recorded yet.
	 */
	private int _lastErrNo = 0;
	private long _lastErr = 0;

	/**
	 * Ignored for a null result or a non-positive task id.
	 */
	public void ResultadoGuardarTarea(ObjWsResult res, int idtarea) {
		if (res == null) {
			return;
		}
		if (idtarea <= 0) {
			return;
		}
		try {

			if (res.Guardado == true) {
				String sql;
				// A response of "anyType{}" is treated as an empty value so it is never stored as
				// text in Serie.
				if (res.Serie.equals("anyType{}"))
					res.Serie = "";
				// Single quotes are doubled so the server text stays inside the SQL string
				// literal.
				sql = " UPDATE PDA_Tareas SET  Traspasado = 1, Serie = '"
						+ res.Serie.replace("'", "''") + "',   Numero = "
						+ String.valueOf(res.Numero) + ",   NumeroServicio = "
						+ String.valueOf(res.NumeroServicio) + " ";
				if (!res.CodigoSeguimiento.equals("")
						&& !res.CodigoSeguimiento.equals("anyType{}")) {
					sql += " , CodigoSeguimiento = '"
							+ res.CodigoSeguimiento.replace("'", "''") + "' ";
				}
				sql += " WHERE IdTarea = " + String.valueOf(idtarea);
				_app.dbHelp().ExecuteNonQuery(sql);


				Intent broadcastIntent = new Intent(
						"syrador.ad.cleantec.ws_tarea_guardada");
				broadcastIntent.putExtra("IdTarea", idtarea);
				_app.sendBroadcast(broadcastIntent);

				// Rows for this task are set back to Traspasado = 0 along with the new server
				// numbers, so they count as pending and are sent again with those numbers.
				sql = " UPDATE PDA_TraspasosActivos SET  ";
				sql += " 	Serv_Serie = '" + res.Serie.replace("'", "''") + "',  ";
				sql += " 	Serv_Numero = " + String.valueOf(res.Numero) + ", ";
				sql += " 	Serv_NumServicio = "
						+ String.valueOf(res.NumeroServicio) + ", ";
				sql += " 	Traspasado = 0 ";
				sql += " WHERE Serv_IdTarea = " + String.valueOf(idtarea);
				_app.dbHelp().ExecuteNonQuery(sql);

				Intent broadcastIntent3 = new Intent(
						"syrador.ad.cleantec.update_ws_pendientes");
				broadcastIntent3.putExtra("pendientes", RegistrosPendientes());
				_app.sendBroadcast(broadcastIntent3);

				// Child records are sent only after the local task row has been updated with the
				// server's Serie, Numero and NumeroServicio, so the transmit methods that read the
				// task see those values.
				TransmitirIncidencias(idtarea);
				TransmitirRespuestas(idtarea);
				TransmitirFicheros(idtarea);
				TransmitirTareasProductos(idtarea);
				TransmitirTareasRecursos(idtarea);
				TransmitirTareasGpsEstados(idtarea);
				TransmitirTareasCodigosAdicionales(idtarea);

			} else {
				// The last error number and time are shared by every Resultado method, so the same
				// NumeroError within 60060 ms of the previous toast is not shown again, even if it
				// came for a different kind of record.
				if (res.NumeroError == _lastErrNo
						&& SystemClock.elapsedRealtime() - _lastErr < 60060)
					return;
				_lastErrNo = res.NumeroError;
				_lastErr = SystemClock.elapsedRealtime();
				String msg_err = "Error Guardar Tarea WS (" + String.valueOf(idtarea) + ")["
						+ String.valueOf(res.NumeroError) + "] " + res.Mensaje;
				_app.myToastShort(msg_err);
			}
		} catch (Exception ex) {
			_app.Log().LogError("Error EnviosWs.ResultadoGuardarTarea.", ex);
		}
	}

	public void ResultadoGuardarIncidencia(ObjWsResult res, int idtarea,
			int tsvc, int tinc, int numincidencia, int grtinc) {
		if (res == null) {
			return;
		}
		if (idtarea <= 0) {
			return;
		}
		try {
			if (res.Guardado == true) {
				String sql;
				sql = " UPDATE PDA_Tareas_Incidencias SET  Traspasado = 1  ";
				sql += " WHERE IdTarea = " + String.valueOf(idtarea) + " ";
				sql += " 	AND TipoServicio = " + String.valueOf(tsvc);
				sql += "	AND TipoIncidencia = " + String.valueOf(tinc);
				sql += "	AND NumIncidencia = " + String.valueOf(numincidencia);
				sql += "	AND GrupoTiposIncidencias = "
						+ String.valueOf(grtinc);
				_app.dbHelp().ExecuteNonQuery(sql);

				ServicioConDatosPendientes(idtarea, "", true);

				Intent broadcastIntent4 = new Intent(
						"syrador.ad.cleantec.update_ws_pendientes");
				broadcastIntent4.putExtra("pendientes", RegistrosPendientes());
				_app.sendBroadcast(broadcastIntent4);

			} else {
				if (res.NumeroError == _lastErrNo
						&& SystemClock.elapsedRealtime() - _lastErr < 60060)
					return;
				_lastErrNo = res.NumeroError;
				_lastErr = SystemClock.elapsedRealtime();
				String msg_err = "Error Guardar Incidencia WS ("
						+ String.valueOf(idtarea) + ")["
						+ String.valueOf(res.NumeroError) + "] " + res.Mensaje;
				_app.myToastShort(msg_err);
			}
		} catch (Exception ex) {
			_app.Log().LogError("Error EnviosWs.ResultadoGuardarIncidencia.", ex);
		}
	}

	public void ResultadoGuardarRespuesta(ObjWsResult res, int idtarea,
			int codcues, int numpreg) {
		if (res == null) {
			return;
		}
		if (idtarea <= 0) {
			return;
		}
		try {
			if (res.Guardado == true) {
				String sql;
				sql = " UPDATE PDA_Tareas_Respuestas SET  Traspasado = 1  ";
				sql += " WHERE IdTarea = " + String.valueOf(idtarea) + " ";
				sql += " 	AND CodigoCuestionario = "
						+ String.valueOf(codcues);
				sql += "	AND NumeroPregunta = " + String.valueOf(numpreg);
				_app.dbHelp().ExecuteNonQuery(sql);

				ServicioConDatosPendientes(idtarea, "", true);

				Intent broadcastIntent3 = new Intent(
						"syrador.ad.cleantec.update_ws_pendientes");
				broadcastIntent3.putExtra("pendientes", RegistrosPendientes());
				_app.sendBroadcast(broadcastIntent3);

			} else {
				if (res.NumeroError == _lastErrNo
						&& SystemClock.elapsedRealtime() - _lastErr < 60060)
					return;
				_lastErrNo = res.NumeroError;
				_lastErr = SystemClock.elapsedRealtime();
				String msg_err = "Error Guardar Respuesta WS ("
						+ String.valueOf(idtarea) + ")["
						+ String.valueOf(res.NumeroError) + "]  " + res.Mensaje;
				_app.myToastShort(msg_err);
			}
		} catch (Exception ex) {
			_app.Log().LogError("Error EnviosWs.ResultadoGuardarRespuesta.", ex);
		}
	}

	public void ResultadoGuardarFichero(ObjWsResult res, int idtarea,
			int numfich) {
		if (res == null) {
			return;
		}
		if (idtarea <= 0) {
			return;
		}
		try {
			if (res.Guardado == true) {
				String sql;
				sql = " UPDATE PDA_Tareas_Ficheros SET  Traspasado = 1  ";
				sql += " WHERE IdTarea = " + String.valueOf(idtarea) + " ";
				sql += "	AND NumeroFichero = " + String.valueOf(numfich);
				_app.dbHelp().ExecuteNonQuery(sql);

				ServicioConDatosPendientes(idtarea, "", true);

				Intent broadcastIntent3 = new Intent(
						"syrador.ad.cleantec.update_ws_pendientes");
				broadcastIntent3.putExtra("pendientes", RegistrosPendientes());
				_app.sendBroadcast(broadcastIntent3);
			} else {
				// For a server "FicheroBase64 Vacio" error, the file is marked as transferred only
				// if the task is dated before 00:00 of yesterday and the file no longer exists on
				// disk. Otherwise the row stays pending and the normal error toast applies.
				if (res.Mensaje.indexOf("FicheroBase64 Vacio")>=0){
					SimpleDateFormat sdf5 = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);
					Date dtAhora = new Date();
					// Example: run on day D at any hour, this gives a cutoff of D-1 00:00, so a
					// task dated earlier on D-1 does not qualify.
					Date dtAyer = new Date(dtAhora.getTime() - 24 * 60 * 60 * 1000);
					String sql = " SELECT IdTarea FROM PDA_Tareas WHERE IdTarea = " + String.valueOf(idtarea);
					sql += " AND Fecha < '" + sdf5.format(dtAyer) + " 00:00:00' ";
					Integer exist = _app.dbHelp().ExecuteScalar_Int(sql);
					// A non-null result means the task exists and is older than the cutoff.
					if (exist!=null){
						sql = " SELECT RutaFichero FROM PDA_Tareas_Ficheros   ";
						sql += " WHERE RutaFichero <> ''  AND IdTarea = " + String.valueOf(idtarea);
						sql += "	AND NumeroFichero = " + String.valueOf(numfich);
						rowTable row = _app.dbHelp().ExecuteDataRow(sql);
						if (row!=null){
							File f = new File(row.getString("RutaFichero"));
							if (!f.exists()){
								sql = " UPDATE PDA_Tareas_Ficheros SET  Traspasado = 1  ";
								sql += " WHERE IdTarea = " + String.valueOf(idtarea) + " ";
								sql += "	AND NumeroFichero = " + String.valueOf(numfich);
								_app.dbHelp().ExecuteNonQuery(sql);

								Intent broadcastIntent3 = new Intent(
										"syrador.ad.cleantec.update_ws_pendientes");
								broadcastIntent3.putExtra("pendientes", RegistrosPendientes());
								_app.sendBroadcast(broadcastIntent3);
								return;
							}
						}
					}
				}
				if (res.NumeroError == _lastErrNo
						&& SystemClock.elapsedRealtime() - _lastErr < 60060)
					return;
				_lastErrNo = res.NumeroError;
				_lastErr = SystemClock.elapsedRealtime();
				String msg_err = "Error Guardar Fichero WS ("
						+ String.valueOf(idtarea) + ")["
						+ String.valueOf(res.NumeroError) + "] " + res.Mensaje;
				_app.myToastShort(msg_err);
			}
		} catch (Exception ex) {
			_app.Log().LogError("Error EnviosWs.ResultadoGuardarFichero.", ex);
		}
	}


	/**
	 * Sends every code still pending without checking internet per code. Each code is confirmed
	 * later through CodigoAsociadoTrasmitido.
	 */
	public void TransmitirCodigosAsociados() {
		try {
			String sql = " SELECT * FROM Sitios_Codigos  WHERE ( Traspasado = 0 ) ";
			List<rowTable> rows = _app.dbHelp().ExecuteDataRows(sql);
			if (rows!=null){
				for (rowTable r : rows) {
					TransmitirCodigoAsociado(r, false);
				}
			}
		} catch (Exception e) {
			_app.Log().LogError("Error EnviosWs.TransmitirCodigosAsociados.", e);
		}
	}

	public void TransmitirCodigoAsociado(rowTable row, boolean con_chequeo){
		if (row == null)
			return;
		try {
			if (con_chequeo)
				if (!_app.CheckInternet())
					return;
			String Codigo = row.getString("Codigo");
			int IdSitio = row.getInt("IdSitio");
			_app.wsCl().Asociar_TagSitio(Codigo, IdSitio);
		} catch (Exception ex) {
			_app.Log().LogError("Error EnviosWs.TransmitirCodigoAsociado.", ex);
		}
	}

	/**
	 * Ignores an empty code or a non-positive site id.
	 */
	public void CodigoAsociadoTrasmitido(String codigo, int idsitio) {
		try {
			if (codigo.equals(""))
				return;
			if (idsitio <= 0)
				return;
			String sql;
			sql = " UPDATE Sitios_Codigos SET  Traspasado = 1  ";
			sql += " WHERE Codigo = '" + codigo.replace("'", "''") + "' ";
			sql += " 	AND IdSitio = " + String.valueOf(idsitio);
			_app.dbHelp().ExecuteNonQuery(sql);

			Intent broadcastIntent3 = new Intent(
					"syrador.ad.cleantec.update_ws_pendientes");
			broadcastIntent3.putExtra("pendientes", RegistrosPendientes());
			_app.sendBroadcast(broadcastIntent3);

		} catch (Exception ex) {
			_app.Log().LogError("Error EnviosWs.CodigoAsociadoTrasmitido.", ex);
		}
	}

	/**
	 * Rebroadcasts the current pending count without changing any data.
	 */
	public void ActualizarTransPendientes(){
		Intent broadcastIntent4 = new Intent(
				"syrador.ad.cleantec.update_ws_pendientes");
		broadcastIntent4.putExtra("pendientes",
				RegistrosPendientes());
		_app.sendBroadcast(broadcastIntent4);
	}


	/**
	 * Skips ids of 0 or less, a missing record, and records whose IdFichaje is 0 or less.
	 */
	public void TransmitirFichajeEmpleado(final int id, boolean con_chequeo){
		if (id <= 0)
			return;
		try {
			if (con_chequeo) 
				if (!_app.CheckInternet())
					return;

			ObjWsFichajeEmpleado soap_fichaje = new ObjWsFichajeEmpleado();

			ObjFichajeEmpleado fichaje = _app.dbFunc().getRegistroFichajeEmpleado(id);
			if (fichaje==null)
				return;

			if (fichaje.IdFichaje<=0)
				return;

			soap_fichaje.IdFichaje = fichaje.IdFichaje;
			soap_fichaje.CodigoEmpleado = fichaje.CodigoEmpleado;
			soap_fichaje.CodigoTurno = fichaje.CodigoTurno;
			soap_fichaje.Fecha = _app.ConvertHoraWS(fichaje.Fecha);
			soap_fichaje.IdSitioEntrada = fichaje.IdSitioEntrada;
			soap_fichaje.HoraEntrada = _app.ConvertHoraWS(fichaje.HoraEntrada);
			soap_fichaje.MotivoEntrada = fichaje.MotivoEntrada;
			soap_fichaje.IdSitioSalida = fichaje.IdSitioSalida;
			soap_fichaje.HoraSalida = _app.ConvertHoraWS(fichaje.HoraSalida);
			soap_fichaje.MotivoSalida = fichaje.MotivoSalida;
			soap_fichaje.Traspasado = fichaje.Traspasado;
			soap_fichaje.Serie = fichaje.Serie;
			soap_fichaje.Numero = fichaje.Numero;
			soap_fichaje.NumeroLinea = fichaje.NumeroLinea;
			soap_fichaje.RowGuid = fichaje.RowGuid;
			soap_fichaje.TipoServicio = fichaje.TipoServicio;
			soap_fichaje.TipoServicio_Salida = fichaje.TipoServicio_Salida;

			soap_fichaje.Entd_Latitud = fichaje.Entd_Latitud;
			soap_fichaje.Entd_Longitud = fichaje.Entd_Longitud;
			soap_fichaje.Entd_Cellid = fichaje.Entd_Cellid;
			soap_fichaje.Entd_Lac = fichaje.Entd_Lac;
			soap_fichaje.Sald_Latitud = fichaje.Sald_Latitud;
			soap_fichaje.Sald_Longitud = fichaje.Sald_Longitud;
			soap_fichaje.Sald_Cellid = fichaje.Sald_Cellid;
			soap_fichaje.Sald_Lac = fichaje.Sald_Lac;

			// The offset is taken at each punch's own instant, so a DST change between entry and
			// exit is reflected. Example: UTC+2 gives 7200000 / 1000 / 60 = 120. Placeholder
			// (empty) times leave the offset at its default.
			TimeZone timeZone = TimeZone.getDefault();
			if (!fichaje.HoraEntrada.equals(new FechaVacia().getDate())){
				int TimeOffSet_Entrada = timeZone.getOffset(fichaje.HoraEntrada.getTime()) / 1000 / 60;   // offset en minutos
				soap_fichaje.UtcOffset_Entrada = TimeOffSet_Entrada;
			}
			if (!fichaje.HoraSalida.equals(new FechaVacia().getDate())){
				int TimeOffSet_Salida = timeZone.getOffset(fichaje.HoraSalida.getTime()) / 1000 / 60;   // offset en minutos
				soap_fichaje.UtcOffset_Salida = TimeOffSet_Salida;
			}
			_app.wsCl().GuardarFichajeEmpleado(soap_fichaje);

		} catch (Exception ex) {
			_app.Log().LogError("Error EnviosWs.TransmitirFichajeEmpleado.", ex);
		}
	}
	/**
	 * Only answers with Traspasado 0 or NULL are sent, and each one repeats the internet check.
	 */
	public void TransmitirFichajeEmpleadoRespuestas(int IdFichaje){
		if (IdFichaje <= 0)
			return;
		try {
			String sql = " SELECT * FROM PDA_FichajeEmpleado_Respuestas  ";
			sql += " WHERE ( Traspasado = 0 OR Traspasado IS NULL ) ";
			sql += "  AND IdFichaje = " + String.valueOf(IdFichaje);

			List<rowTable> rows = _app.dbHelp().ExecuteDataRows(sql);
			if (rows!=null){
				for (rowTable r : rows) {
					TransmitirFichajeEmpleadoRespuesta(r, true);
				}
			}
		} catch (Exception e) {
			_app.Log().LogError("Error EnviosWs.TransmitirFichajeEmpleadoRespuestas.", e);
		}
	}


}
