package syrador.ad.cleantec;

import android.content.Intent;
import android.os.SystemClock;
import syrador.ad.cleantec.Objetos.ObjParteTrabajo;
import syrador.ad.cleantec.Objetos.ObjParteTrabajoServicio;
import syrador.ad.cleantec.Objetos.ObjWsParteTrabajo;
import syrador.ad.cleantec.Objetos.ObjWsParteTrabajoInasistencia;
import syrador.ad.cleantec.Objetos.ObjWsParteTrabajoRespuesta;
import syrador.ad.cleantec.Objetos.ObjWsParteTrabajoServicio;
import syrador.ad.cleantec.Objetos.ObjWsResult;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.kobjects.base64.Base64;

/**
 * Sends work parts (partes), their service lines, answers and absences to the web service, and
 * processes each save result. Save results mark local rows Traspasado = 1, which starts the send
 * of each dependent level.
 */
@SuppressWarnings({ "unused"})
public class EnviosWs {
	private CleanTECApp _app;
	private int _lastErrNo = 0;
	private long _lastErr = 0;
	
	/**
	 * Envia a traves de WS un registro de Parte Trabajo L
	 * @param idParte Identificador Parte de Trabajo a enviar
	 * @param checkInternet True, si requiere comprobar conectividad a internet, inmediatamente antes del envío.
	 */
	public void TransmitirParteTrabajo(int idParte, boolean checkInternet) {
		// Ids of 0 or less are ignored.
		if (idParte <= 0) {
			return;
		}
		
		try {
			// Comprobar si disponemos de conexion a Internet
			if (checkInternet) {
				// With no connection the method returns silently. Nothing is marked, so the parte
				// stays pending.
				if (!_app.CheckInternet()) {
					return;
				}
			}
			
			ObjWsParteTrabajo oWs = new ObjWsParteTrabajo(); 
			ObjParteTrabajo registro = _app.dtPartTrabj().getRegistroParte(idParte, false);
			oWs.IdParte = registro.IdParte;
			oWs.Fecha = _app.ConvertHoraWS(registro.Fecha);
			oWs.HoraInicio = _app.ConvertHoraWS(registro.HoraInicio);
			oWs.HoraFin = _app.ConvertHoraWS(registro.HoraFin);
			oWs.HoraModificado = _app.ConvertHoraWS(registro.HoraModificado);
			oWs.CodigoZona = registro.CodigoZona;
			oWs.CodigoTurno = registro.CodigoTurno;
			oWs.CodigoEmpleado = registro.CodigoEmpleado;
			oWs.Observaciones = registro.Observaciones;
			oWs.Finalizado =  registro.Finalizado;
			oWs.HoraEntrada = _app.ConvertHoraWS(registro.HoraEntrada);
			oWs.HoraSalida = _app.ConvertHoraWS(registro.HoraSalida);
			oWs.Traspasado =  registro.Traspasado;
			oWs.Area = registro.Area;
			oWs.Serie = registro.Serie;
			oWs.Numero = registro.Numero;
			oWs.RowGuid = registro.RowGuid;
			// Firma
			if (registro.Firma != null) {
				// Without a signature, FirmaBase64 is left unset.
				oWs.FirmaBase64 = Base64.encode(registro.Firma);
			}
			
			// Calcular UtcOffsets
			TimeZone tz = TimeZone.getDefault();
			// A time equal to the FechaVacia date gets no offset, and its UtcOffset field keeps
			// the value it was created with.
			if (!registro.HoraInicio.equals(new FechaVacia().getDate())) {
				// getOffset gives milliseconds for that instant, including DST, and is sent as
				// minutes. Example: 3600000 / 1000 / 60 = 60 for a time at UTC+1.
				oWs.UtcOffset_HoraInicio = tz.getOffset(registro.HoraInicio.getTime()) / 1000 / 60;
			}
			if (!registro.HoraFin.equals(new FechaVacia().getDate())) {
				oWs.UtcOffset_HoraFin = tz.getOffset(registro.HoraFin.getTime()) / 1000 / 60;
			}
			if (!registro.HoraEntrada.equals(new FechaVacia().getDate())) {
				oWs.UtcOffset_HoraEntrada = tz.getOffset(registro.HoraEntrada.getTime()) / 1000 / 60;
			}
			if (!registro.HoraSalida.equals(new FechaVacia().getDate())) {
				oWs.UtcOffset_HoraSalida = tz.getOffset(registro.HoraSalida.getTime()) / 1000 / 60;
			}
			
			// Envio Webservice
			_app.wsCl().GuardarParteTrabajo(oWs);
		}
		catch(Exception ex) {
			// Every failure is only logged. The caller is not told and the parte stays pending.
			_app.Log().LogError("Error EnviosWs.TransmitirParteTrabajo.", ex);
		}
	}
	
	/**
	 * Envia a traves de WS las lineas de un registro de Parte Trabajo L
	 * @param idParte Identificador Parte de Trabajo a enviar. Si es inferior a uno se recorren todos los registros.
	 */
	public void TransmitirParteTrabajoServicios(int idParte) {
		try {
			String cs = " SELECT I.* FROM PDA_PartesTrabajo_Servicios AS I " +
					" INNER JOIN PDA_PartesTrabajo AS T ON T.IdParte = I.IdParte " +
					" WHERE ( I.Traspasado = 0 OR I.Traspasado IS NULL ) " +
					" \tAND T.Numero > 0 ";
			if (idParte > 0) {
				// An idParte of 0 or less adds no filter, so pending lines of every numbered parte
				// are sent.
				cs += " AND I.IdParte = " + String.valueOf(idParte);
			}
			
			List<rowTable> rows = _app.dbHelp().ExecuteDataRows(cs);
			if (rows != null) {
				for (rowTable row : rows) {
					// Rows in a batch are sent without rechecking connectivity.
					TransmitirParteTrabajoServicio(row, false);
				}
			}
		}
		catch(Exception ex) {
			_app.Log().LogError("Error EnviosWs.TransmitirParteTrabajoServicios.", ex);
		}
	}
	
	/**
	 * Transmitir por Webservices respuestas de servicios de Partes de Trabajo
	 * @param idParte Parte del servicios. Si es inferior a uno se recorren todos los registros.
	 * @param numeroLinea Linea del servicio. Si es inferior a uno se recorren todas las lineas.
	 */
	public void TransmitirParteTrabajoRespuestas(int idParte, int numeroLinea) {
		try {
			String cs = " SELECT I.* FROM PDA_PartesTrabajo_Servicios_Respuestas AS I " +
					" INNER JOIN PDA_PartesTrabajo_Servicios AS T " +
					" ON T.IdParte = I.IdParte " +
					" AND T.NumeroLinea = I.NumeroLinea  " + 
					" WHERE ( I.Traspasado = 0 OR I.Traspasado IS NULL ) " +
					" \tAND T.Traspasado = 1 ";
			if (idParte > 0) {
				cs += " AND I.IdParte = " + String.valueOf(idParte);
			}
			if (numeroLinea > 0) {
				cs += " AND I.NumeroLinea = " + String.valueOf(numeroLinea);
			}
			
			List<rowTable> rows = _app.dbHelp().ExecuteDataRows(cs);
			if (rows != null) {
				for (rowTable row : rows) {
					TransmitirParteTrabajoRespuesta(row, false);
				}
			}
		}
		catch(Exception ex) {
			_app.Log().LogError("Error EnviosWs.TransmitirParteTrabajoRespuestas.", ex);
		}
	}
	
	/**
	 * Transmitir por Webservices inasistencias de los Partes de Trabajo
	 * @param idParte Parte del servicios. Si es inferior a uno se recorren todos los registros.
	 */
	public void TransmitirParteTrabajoInasistencias(int idParte) {
		try {
			String cs = " SELECT I.* FROM PDA_PartesTrabajo_Inasistencias AS I " +
					" INNER JOIN PDA_PartesTrabajo AS T ON T.IdParte = I.IdParte " +
					" WHERE ( I.Traspasado = 0 OR I.Traspasado IS NULL ) " +
					" \tAND T.Numero > 0 ";
			if (idParte > 0) {
				cs += " AND I.IdParte = " + String.valueOf(idParte);
			}
			
			List<rowTable> rows = _app.dbHelp().ExecuteDataRows(cs);
			if (rows != null) {
				for (rowTable row : rows) {
					TransmitirParteTrabajoInasistencia(row, false);
				}
			}
		}
		catch(Exception ex) {
			_app.Log().LogError("Error EnviosWs.TransmitirParteTrabajoInasistencias.", ex);
		}
	}
	
	/**
	 * Guardar por Webservices linea del servicio de un Parte de Trabajos.
	 * @param row Registro Linea del servicio a Guardar.
	 * @param checkInternet True, si requiere comprobar conectividad a internet, inmediatamente antes del envío.
	 */
	public void TransmitirParteTrabajoServicio(rowTable row, boolean checkInternet) {
		if (row == null) {
			return;
		}
		
		try {
			// Comprobar si disponemos de conexion a Internet
			if (checkInternet) {
				if (!_app.CheckInternet()) {
					return;
				}
			}
			
			ObjWsParteTrabajoServicio oWs = new ObjWsParteTrabajoServicio(); 
			ObjParteTrabajo registro = _app.dtPartTrabj().getRegistroParte(row.getInt("IdParte"), false);
			// A line whose parte has no positive Numero is skipped and remains untransmitted until
			// the parte is numbered.
			if (registro.Numero <= 0) {
				return;
			}
			
			// Calcular UtcOffsets
			TimeZone tz = TimeZone.getDefault();
			
			oWs.IdParte = row.getInt("IdParte");
			oWs.Serie = registro.Serie;
			oWs.Numero = registro.Numero;
			oWs.NumeroLinea = row.getInt("NumeroLinea");
			
			SimpleDateFormat sdfSqliteDate = new SimpleDateFormat(
	                "yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
			String tme = row.getString("HoraEntrada");
			// An empty stored time sends the FechaVacia date and leaves UtcOffset_Entrada at its
			// default.
			if (!tme.equals("")) {
				oWs.HoraEntrada = _app.ConvertHoraWS(sdfSqliteDate.parse(tme));
				oWs.UtcOffset_Entrada = tz.getOffset(sdfSqliteDate.parse(tme).getTime()) / 1000 / 60; 
			}
			else {
				oWs.HoraEntrada = _app.ConvertHoraWS(new FechaVacia().getDate());
			}
			
			tme = row.getString("HoraSalida");
			if (!tme.equals("")) {
				oWs.HoraSalida = _app.ConvertHoraWS(sdfSqliteDate.parse(tme));
				oWs.UtcOffset_Salida = tz.getOffset(sdfSqliteDate.parse(tme).getTime()) / 1000 / 60;
			}
			else {
				oWs.HoraSalida = _app.ConvertHoraWS(new FechaVacia().getDate());
			}
			
			oWs.MotivoEntrada = row.getInt("MotivoEntrada");
			oWs.MotivoSalida = row.getInt("MotivoSalida");
			oWs.CodigoEmpleado = row.getInt("CodigoEmpleado");
			oWs.CodigoSitio = row.getInt("CodigoSitio");
			oWs.CodigoZona = row.getString("CodigoZona");
			oWs.Observaciones = row.getString("Observaciones");
			oWs.TipoServicio = row.getInt("TipoServicio");
			oWs.TipoServicio_Salida = row.getInt("TipoServicio_Salida");
			
			// Only a stored 1 sets Traspasado. Any other value, including NULL, leaves the
			// default.
			if (row.getInt("Traspasado") == 1) {
				oWs.Traspasado = true;
			}
			oWs.Area = row.getString("Area");
			oWs.RowGuid = row.getString("RowGuid");
			
			// Firma Entrada
			if (!row.getString("FirmaEntrada").equals("")) {
				// A signature that cannot be read is only logged. The line is still sent without
				// that signature.
				try {
					File f = new File(row.getString("FirmaEntrada"));
					if (f.exists() && f.length() > 0) {
						// The whole file is loaded into memory at its current length before
						// encoding.
						byte[] bytes = new byte[(int)f.length()];
						DataInputStream in = new DataInputStream(new FileInputStream(f));
						in.readFully(bytes);
						in.close();
						oWs.FirmaEntrada = _app.EncodeBase64(bytes);
						// A null from EncodeBase64 becomes "", so the field is never null after a
						// file was read.
						if (oWs.FirmaEntrada == null) {
							oWs.FirmaEntrada = "";
						}
					}
				}
				catch (Exception ex) {
					_app.Log().LogError("Error EnviosWs.TransmitirParteTrabajoServicio.FirmaEntrada.", ex);
				}
			}
			
			// Firma Salida
			if (!row.getString("FirmaSalida").equals("")) {
				try {
					File f = new File(row.getString("FirmaSalida"));
					if (f.exists() && f.length() > 0) {
						byte[] bytes = new byte[(int)f.length()];
						DataInputStream in = new DataInputStream(new FileInputStream(f));
						in.readFully(bytes);
						in.close();
						oWs.FirmaSalida = _app.EncodeBase64(bytes);
						if (oWs.FirmaSalida == null) {
							oWs.FirmaSalida = "";
						}
					}
				}
				catch (Exception ex) {
					_app.Log().LogError("Error EnviosWs.TransmitirParteTrabajoServicio.FirmaSalida.", ex);
				}
			}

			// GPS
			oWs.Entd_Latitud = row.getDouble("Entd_Latitud");
			oWs.Entd_Longitud = row.getDouble("Entd_Longitud");
			oWs.Entd_Cellid = row.getInt("Entd_Cellid");
			oWs.Entd_Lac = row.getInt("Entd_Lac");
			oWs.Sald_Latitud = row.getDouble("Sald_Latitud");
			oWs.Sald_Longitud = row.getDouble("Sald_Longitud");
			oWs.Sald_Cellid = row.getInt("Sald_Cellid");
			oWs.Sald_Lac = row.getInt("Sald_Lac");
			
			// Envio Webservice
			_app.wsCl().GuardarParteTrabajoServicio(oWs);
		}
		catch(Exception ex) {
			_app.Log().LogError("Error EnviosWs.TransmitirParteTrabajoServicio.", ex);
		}
	}
	
	/**
	 * Envia por Webservices una respuesta a una pregunta de un servicio.
	 * @param row Registro con la respuesta.
	 * @param checkInternet True, si requiere comprobar conectividad a internet, inmediatamente antes del envío.
	 */
	public void TransmitirParteTrabajoRespuesta(rowTable row, boolean checkInternet) {
		if (row == null) {
			return;
		}
		
		try {
			// Comprobar si disponemos de conexion a Internet
			if (checkInternet) {
				if (!_app.CheckInternet()) {
					return;
				}
			}
			
			ObjWsParteTrabajoRespuesta oWs = new ObjWsParteTrabajoRespuesta(); 
			ObjParteTrabajo registro = _app.dtPartTrabj().getRegistroParte(row.getInt("IdParte"), false);
			if (registro.Numero <= 0) {
				return;
			}
			// Comprobar que existe el fichaje
			ObjParteTrabajoServicio rs = _app.dtPartTrabj().getRegistroServicio(row.getInt("IdParte"), row.getInt("NumeroLinea"));
			// An answer whose service line (fichaje) no longer exists is not sent. RowGuidFichaje
			// comes from that line.
			if (rs == null) {
				return;
			}
			
			oWs.IdParte = row.getInt("IdParte");
			oWs.Serie = registro.Serie;
			oWs.Numero = registro.Numero;
			oWs.NumeroLinea = row.getInt("NumeroLinea");
			oWs.RowGuidFichaje = rs.RowGuid;
			// EsSalida is set in both branches. The other flags are only ever set to true.
			if (row.getInt("EsSalida") == 1) {
				oWs.EsSalida = true;
			}
			else {
				oWs.EsSalida = false;
			}
			oWs.CodigoCuestionario = row.getInt("CodigoCuestionario");
			oWs.NumeroPregunta = row.getInt("NumeroPregunta");
			oWs.Respuesta = row.getString("Respuesta");
			oWs.Observaciones = row.getString("Observaciones");
			oWs.CodigoRespuesta = row.getString("CodigoRespuesta");
			if (row.getInt("NoVisible") == 1) {
				oWs.NoVisible = true;
			}
			oWs.Periodicidad = row.getInt("Periodicidad");
			oWs.RespuestaMemo = row.getString("RespuestaMemo");
			
			
			// Envio Webservice
			_app.wsCl().GuardarParteTrabajoRespuesta(oWs);
		}
		catch(Exception ex) {
			_app.Log().LogError("Error EnviosWs.TransmitirParteTrabajoRespuesta.", ex);
		}
	}
	
	/**
	 * Transmitir por Webservices inasistencia de un Parte de Trabajo
	 * @param row Registro de inasistencia.
	 * @param checkInternet True, si requiere comprobar conectividad a internet, inmediatamente antes del envío.
	 */
	public void TransmitirParteTrabajoInasistencia(rowTable row, boolean checkInternet) {
		if (row == null) {
			return;
		}

		try {
			// Comprobar si disponemos de conexion a Internet
			if (checkInternet) {
				if (!_app.CheckInternet()) {
					return;
				}
			}
			
			ObjWsParteTrabajoInasistencia oWs = new ObjWsParteTrabajoInasistencia(); 
			ObjParteTrabajo registro = _app.dtPartTrabj().getRegistroParte(row.getInt("IdParte"), false);
			if (registro.Numero <= 0) {
				// Absences follow the same rule as service lines: nothing is sent until the parte
				// has a positive Numero.
				return;
			}
			
			oWs.IdParte = row.getInt("IdParte");
			oWs.Serie = registro.Serie;
			oWs.Numero = registro.Numero;
			oWs.NumeroLinea = row.getInt("NumeroLinea");
			oWs.CodigoEmpleado = row.getInt("CodigoEmpleado");
			oWs.Motivo = row.getInt("Motivo");
			oWs.Observaciones = row.getString("Observaciones");
			if (row.getInt("Traspasado") == 1) {
				oWs.Traspasado = true;
			}
			oWs.Area = row.getString("Area");
			oWs.RowGuid = row.getString("RowGuid");
			if (row.getInt("Parcial") == 1) {
				oWs.Parcial = true;
			}
			oWs.Horas = row.getDouble("Horas");
			
			
			// Envio Webservice
			_app.wsCl().GuardarParteTrabajoInasistencia(oWs);
		}
		catch(Exception ex) {
			_app.Log().LogError("Error EnviosWs.TransmitirParteTrabajoInasistencia.", ex);
		}
	}

	/**
	 * Procesar la respuesta al Guardado de un Parte de Trabajo
	 * @param oWs Objeto con el resultado de la operación.
	 * @param idParte Parte donde procesar el resultado del Guardado.
	 */
	public void ResultadoGuardarParteTrabajo(ObjWsResult oWs, int idParte) {
		if (oWs == null) {
			return;
		}
		if (idParte <= 0) {
			return;
		}

		try {
			if (oWs.Guardado) {
				// Actualizar Registro
				if (oWs.Serie.equals("anyType{}")) {
					oWs.Serie = "";
				}
				// Single quotes in Serie are doubled so the SQL literal stays intact. Example: O'B
				// becomes 'O''B'.
				String cs = " UPDATE PDA_PartesTrabajo SET " +
					" Traspasado = 1, Serie = '" + oWs.Serie.replace("'", "''") + "',  " +
					" Numero = " + String.valueOf(oWs.Numero) + " " +
					" WHERE IdParte = " + String.valueOf(idParte);
				_app.dbHelp().ExecuteNonQuery(cs);
				
				// Comunicar Servicio Local
				Intent ii = new Intent("syrador.ad.cleantec.update_ws_pendientes"); 
				// RegistrosPendientes is called after the UPDATE, so its value is taken with this
				// record already marked.
				ii.putExtra("pendientes", RegistrosPendientes());
				_app.sendBroadcast(ii);
				
				// Envios de los servicios asociados, si procediese
				TransmitirParteTrabajoServicios(idParte);
				TransmitirParteTrabajoInasistencias(idParte);
			}
			else {
				// Controlar que nos se procese el mismo error mas de una vez el el tiempo de un minuto.
				if (oWs.NumeroError == _lastErrNo) {
					// 60060 ms is one minute plus 60 ms. A failure with the same NumeroError
					// inside that window shows no toast. _lastErrNo and _lastErr are shared by all
					// four result handlers, so a repeat from any of them is suppressed. Both
					// fields start at 0, so error number 0 within 60060 ms of boot is also
					// suppressed.
					if ( (SystemClock.elapsedRealtime() - _lastErr) < 60060L ) {
						return;
					}
				}
				
				this._lastErrNo = oWs.NumeroError;
				// elapsedRealtime counts from boot and does not move when the wall clock changes,
				// so the one-minute window holds across time adjustments.
				this._lastErr = SystemClock.elapsedRealtime();

				// Mostrar mensaje
				String mnsj = "Error Guardar Parte Trabajo WS (" + String.valueOf(idParte) + ")[" + String.valueOf(oWs.NumeroError) + "] " + oWs.Mensaje;
				_app.myToastShort(mnsj);
			}
		}
		catch(Exception ex) {
			_app.Log().LogError("Error EnviosWs.ResultadoGuardarParteTrabajo.", ex);
		}
	}

	/**
	 * Procesar la respuesta al Guardado de una linea de servicio 
	 * @param oWs Objeto con el resultado de la operación.
	 * @param idParte Parte donde procesar el resultado del Guardado.
	 * @param numeroLinea Linea donde procesar el resultado del Guardado.
	 */
	public void ResultadoGuardarParteTrabajoServicio(ObjWsResult oWs, int idParte, int numeroLinea) {
		if (oWs == null) {
			return;
		}
		if (idParte <= 0 || numeroLinea <= 0) {
			return;
		}

		try {
			if (oWs.Guardado) {
				// Actualizar Registro
				if (oWs.Serie.equals("anyType{}")) {
					oWs.Serie = "";
				}
				String cs = " UPDATE PDA_PartesTrabajo_Servicios SET Traspasado = 1 " +
					" WHERE IdParte = " + String.valueOf(idParte) +
					" AND NumeroLinea = " + String.valueOf(numeroLinea);
				_app.dbHelp().ExecuteNonQuery(cs);
				
				// Comunicar Servicio Local
				Intent ii = new Intent("syrador.ad.cleantec.update_ws_pendientes");
				ii.putExtra("pendientes", RegistrosPendientes());
				_app.sendBroadcast(ii);
				
				// Envio de las respuestas asociados, si procediese
				TransmitirParteTrabajoRespuestas(idParte, numeroLinea);
			}
			else {
				// Controlar que nos se procese el mismo error mas de una vez el el tiempo de un minuto.
				if (oWs.NumeroError == _lastErrNo) {
					if ( (SystemClock.elapsedRealtime() - _lastErr) < 60060L ) {
						return;
					}
				}
				
				this._lastErrNo = oWs.NumeroError;
				this._lastErr = SystemClock.elapsedRealtime();

				// Mostrar mensaje
				String mnsj = "Error Guardar Fichaje Parte Trabajo WS (" + String.valueOf(idParte) + ")[" + String.valueOf(oWs.NumeroError) + "] " + oWs.Mensaje;
				_app.myToastShort(mnsj);
			}
		}
		catch(Exception ex) {
			_app.Log().LogError("Error EnviosWs.ResultadoGuardarParteTrabajoServicio.", ex);
		}
	}


	/**
	 * Procesar la respuesta al Guardado de una respuesta a una pregunta de fichaje
	 * @param oWs Objeto con el resultado de la operación.
	 * @param idParte Parte donde procesar el resultado del Guardado.
	 * @param numeroLinea Linea donde procesar el resultado del Guardado.
	 * @param esSalida El registro guardado es una salida o entrada.
	 * @param codigoCuestionario Codigo del cuestionario a procesar.
	 * @param numeroPregunta Numero de pregunta procesada.
	 * @param esParte True, si la respuesta es un parte, en otro caso, la respuesta es un fichaje.
	 */
	public void ResultadoGuardarParteTrabajoRespuesta(ObjWsResult oWs, int idParte, int numeroLinea, 
			boolean esSalida, int codigoCuestionario, int numeroPregunta, boolean esParte) {
		if (oWs == null) {
			return;
		}
		// All three values must be positive, or the result is ignored without marking anything.
		if (idParte <= 0 || numeroLinea <= 0 || numeroPregunta <= 0) {
			return;
		}

		try {
			if (oWs.Guardado) {
				// Actualizar Registro
				String es = "0";
				if (esSalida) {
					es = "1";
				}
				
				String cs = "";
				
				// When esParte is false, idParte is used as IdFichaje and numeroLinea is not part
				// of the filter. The guard above still needs numeroLinea > 0.
				if (esParte) {
					cs = " UPDATE PDA_PartesTrabajo_Servicios_Respuestas SET Traspasado = 1 " +
						" WHERE IdParte = " + String.valueOf(idParte) +
						" AND NumeroLinea = " + String.valueOf(numeroLinea);
					cs += " AND EsSalida = " + es + " AND CodigoCuestionario = " + String.valueOf(codigoCuestionario);
					cs += " AND NumeroPregunta = " + String.valueOf(numeroPregunta);
				}
				else {
					cs = " UPDATE PDA_FichajeEmpleado_Respuestas SET Traspasado = 1 " +
							" WHERE IdFichaje = " + String.valueOf(idParte) + " ";
					cs += " AND EsSalida = " + es + " AND CodigoCuestionario = " + String.valueOf(codigoCuestionario);
					cs += " AND NumeroPregunta = " + String.valueOf(numeroPregunta);
				}
				
				_app.dbHelp().ExecuteNonQuery(cs);
				
				// Comunicar Servicio Local
				Intent ii = new Intent("syrador.ad.cleantec.update_ws_pendientes");
				ii.putExtra("pendientes", RegistrosPendientes());
				_app.sendBroadcast(ii);
			}
			else {
				// Controlar que nos se procese el mismo error mas de una vez el el tiempo de un minuto.
				if (oWs.NumeroError == _lastErrNo) {
					if ( (SystemClock.elapsedRealtime() - _lastErr) < 60060L ) {
						return;
					}
				}
				
				this._lastErrNo = oWs.NumeroError;
				this._lastErr = SystemClock.elapsedRealtime();

				// Mostrar mensaje
				String mnsj = "Error Guardar Respuesta Parte Trabajo WS (" + String.valueOf(idParte) + ")[" + String.valueOf(oWs.NumeroError) + "] " + oWs.Mensaje;
				_app.myToastShort(mnsj);
			}
		}
		catch(Exception ex) {
			_app.Log().LogError("Error EnviosWs.ResultadoGuardarParteTrabajoRespuesta.", ex);
		}
	}

	/**
	 * Procesar la respuesta al Guardado de una inasistencia 
	 * @param oWs Objeto con el resultado de la operación.
	 * @param idParte Parte donde procesar el resultado del Guardado.
	 * @param numeroLinea Linea donde procesar el resultado del Guardado.
	 */
	public void ResultadoGuardarParteTrabajoInasistencia(ObjWsResult oWs, int idParte, int numeroLinea) {
		if (oWs == null) {
			return;
		}
		if (idParte <= 0 || numeroLinea <= 0) {
			return;
		}

		try {
			if (oWs.Guardado) {
				// Actualizar Registro
				if (oWs.Serie.equals("anyType{}")) {
					oWs.Serie = "";
				}
				
				String cs = " UPDATE PDA_PartesTrabajo_Inasistencias SET Traspasado = 1 " +
						" WHERE IdParte = " + String.valueOf(idParte) +
						" AND NumeroLinea = " + String.valueOf(numeroLinea);
				
				_app.dbHelp().ExecuteNonQuery(cs);
				
				// Comunicar Servicio Local
				Intent ii = new Intent("syrador.ad.cleantec.update_ws_pendientes");
				ii.putExtra("pendientes", RegistrosPendientes());
				_app.sendBroadcast(ii);
			}
			else {
				// Controlar que nos se procese el mismo error mas de una vez el el tiempo de un minuto.
				if (oWs.NumeroError == _lastErrNo) {
					if ( (SystemClock.elapsedRealtime() - _lastErr) < 60060L ) {
						return;
					}
				}
				
				this._lastErrNo = oWs.NumeroError;
				this._lastErr = SystemClock.elapsedRealtime();

				// Mostrar mensaje
				String mnsj = "Error Guardar Inasistencia Parte Trabajo WS (" + String.valueOf(idParte) + ")[" + String.valueOf(oWs.NumeroError) + "] " + oWs.Mensaje;
				_app.myToastShort(mnsj);
			}
		}
		catch(Exception ex) {
			_app.Log().LogError("Error EnviosWs.ResultadoGuardarParteTrabajoInasistencia.", ex);
		}
	}

}
