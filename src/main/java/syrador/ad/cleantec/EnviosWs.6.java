package syrador.ad.cleantec;

import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import syrador.ad.cleantec.Objetos.ObjEmpleadoExterno;
import syrador.ad.cleantec.Objetos.ObjSitio;
import syrador.ad.cleantec.Objetos.ObjTarea;
import syrador.ad.cleantec.Objetos.ObjWsEmpleadoExterno;
import syrador.ad.cleantec.Objetos.ObjWsEmpleadoHuella;
import syrador.ad.cleantec.Objetos.ObjWsResult;
import syrador.ad.cleantec.Objetos.ObjWsSitio;
import syrador.ad.cleantec.Objetos.ObjWsTareaRecurso;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.kobjects.base64.Base64;

/**
 * Builds web-service objects from local tables and sends them. The Resultado methods apply the
 * server's answer back to the local database. Every method catches and logs its own exceptions, so
 * callers never see a failure.
 */
public class EnviosWs {
	//region Variables
	private CleanTECApp _app;

	/**
	 * Last failed NumeroError and its SystemClock.elapsedRealtime() time, used to suppress
	 * duplicate error toasts.
	 */
	private int _lastErrNo = 0;
	private long _lastErr = 0;							//Momento del último error de la Respuesta del WebService

	//endregion

	public void TransmitirSitio(int codSitio, boolean eliminarCaid){
		// Zero means no site. Negative codes are accepted.
		if ( codSitio == 0 ){
			return;
		}

		try{
			// With eliminarCaid set, the send is skipped when there is no connection. Otherwise it
			// is attempted regardless.
			if ( eliminarCaid && !_app.CheckInternet()){
				return;
			}

			ObjWsSitio obj = new ObjWsSitio();

			ObjSitio objSitio = _app.dtSitios().getRegistroSitio(codSitio);

			obj.CodigoInterno = objSitio.CodigoInterno;
			obj.Codigo = objSitio.Codigo;
			obj.Descripcion = objSitio.Descripcion;

			obj.CodigoZona = objSitio.CodigoZona;
			obj.CodigoTipo = objSitio.CodigoTipo;
			obj.CodigoArea = objSitio.CodigoArea;
			obj.Latitud = objSitio.Latitud;
			obj.Longitud = objSitio.Longitud;

			obj.CodigoAlternativo = objSitio.CodigoAlternativo;
			obj.CodigoAmbito = objSitio.CodigoAmbito;
			obj.RegistroPadre = objSitio.RegistroPadre;
			obj.RowGuid = objSitio.RowGuid;
			obj.Observaciones = objSitio.Observaciones;

			obj.TipoVia = objSitio.TipoVia;
			obj.Direccion1 = objSitio.Direccion1;
			obj.Direccion2 = objSitio.Direccion2;
			obj.Bloque = objSitio.Bloque;
			obj.Portal = objSitio.Portal;
			obj.Letra = objSitio.Letra;
			obj.Escalera = objSitio.Escalera;
			obj.Piso = objSitio.Piso;
			obj.Mano = objSitio.Mano;
			obj.Poblacion = objSitio.Poblacion;
			obj.Provincia = objSitio.Provincia;
			obj.CodigoPostal = objSitio.CodigoPostal;
			obj.Pais = objSitio.Pais;
			obj.Telefono = objSitio.Telefono;
			obj.TelfMovil = objSitio.TelfMovil;
			obj.Contacto = objSitio.Contacto;
			obj.EMail = objSitio.Email;

			// The image is encoded and sent only when present and marked modified. Otherwise
			// ImagenBase64 is left unset.
			if (objSitio.Imagen != null && objSitio.ImgModif ){
				obj.ImagenBase64 = Base64.encode(objSitio.Imagen);
			}

			obj.CodCliente = objSitio.CodCliente;
			obj.CodigoMunicipio = objSitio.CodigoMunicipio;

			obj.ReferenciaCatastral = objSitio.ReferenciaCatastral;

			_app.wsCl().GuardarSitio(obj);

		}catch (Exception ex) {
			_app.Log().LogError("Error EnviosWs.TransmitirSitio.", ex);
		}
	}

	public void ResultadoGuardarSitio(ObjWsResult result, int codSitio){
		if(result == null || codSitio == 0){
			return;
		}
		try{
			if(result.Guardado){
				_app.Update_NewSite(codSitio, result.Numero);

				// Quotes are doubled because this is the only escaping applied to strings built
				// into the SQL.
				String SqlUpdate = " UPDATE Sitios SET CodigoInterno = " + String.valueOf(result.Numero) +
						", RegModif = NULL ";
				// Serie is written only when it holds a value. "anyType{}" is treated like an
				// empty Serie.
				if (!result.Serie.equals("") && !result.Serie.equals("anyType{}") ) {
					SqlUpdate += " , Codigo = '" + result.Serie.replace("'", "''") + "' ";
				}
				SqlUpdate += " WHERE CodigoInterno = " + String.valueOf(codSitio) + " ";
				_app.dbHelp().ExecuteNonQuery(SqlUpdate);

				// A negative codSitio is replaced here by the server's result.Numero. Tasks and
				// child sites still pointing at the negative code are repointed, and the tasks are
				// set back to Traspasado = 0 so they are sent again with the new code. This must
				// run after the Sitios update, which uses the same old code in its WHERE.
				if ( codSitio < 0 ){
					SqlUpdate = " UPDATE PDA_Tareas SET Traspasado = 0, IdSitio = " + String.valueOf(result.Numero) +
							"  WHERE IdSitio = " + String.valueOf(codSitio) + " ";
					_app.dbHelp().ExecuteNonQuery(SqlUpdate);

					SqlUpdate = " UPDATE Sitios SET RegistroPadre = " + String.valueOf(result.Numero) +
							"  WHERE RegistroPadre = " + String.valueOf(codSitio) + " ";
					_app.dbHelp().ExecuteNonQuery(SqlUpdate);
				}

				// The broadcast carries RegistrosPendientes() computed after the update, so
				// listeners see the count without this record.
				Intent intent = new Intent("syrador.ad.cleantec.update_ws_pendientes");
				intent.putExtra("pendientes", RegistrosPendientes());
				_app.sendBroadcast(intent);
			}else{
				//Evitar Mensaje de error repetido
				if ( result.NumeroError == _lastErrNo && SystemClock.elapsedRealtime() - _lastErr < 60060 ){
					return;
				}
				_lastErrNo = result.NumeroError;
				_lastErr = SystemClock.elapsedRealtime();

				String strMsg = "Error Guardar Sitio WS (" + String.valueOf(codSitio) + ")[" + String.valueOf(result.NumeroError) + "] " + result.Mensaje;
				_app.myToastShort(strMsg);
			}
		}
		catch(Exception ex){
			_app.Log().LogError("Error EnviosWs.ResultadoGuardarSitio.", ex);
		}
	}

	public void ResultadoGuardarTareaRecurso(ObjWsResult result, int idTarea, int NumLinea){
		// Zero or negative keys are ignored, since no local row could match them.
		if(result == null || idTarea <= 0 || NumLinea <= 0){
			return;
		}
		try{
			if(result.Guardado){
				String SqlUpdate = " UPDATE PDA_Tareas_Recursos" +
						" SET  Traspasado = 1 " +
						" WHERE IdTarea = " + String.valueOf(idTarea) + "\t" +
						"AND NumLinea = " + String.valueOf(NumLinea);

				_app.dbHelp().ExecuteNonQuery(SqlUpdate);

				// Called after the line is marked sent.
				ServicioConDatosPendientes(idTarea, "", true);

				Intent intent = new Intent("syrador.ad.cleantec.update_ws_pendientes");
				intent.putExtra("pendientes", RegistrosPendientes());
				_app.sendBroadcast(intent);
			}else{
				//Evitar Mensaje de error repetido
				if ( result.NumeroError == _lastErrNo && SystemClock.elapsedRealtime() - _lastErr < 60060 ){
					return;
				}
				_lastErrNo = result.NumeroError;
				_lastErr = SystemClock.elapsedRealtime();

				String strMsg = "Error Guardar Recurso WS (" + String.valueOf(idTarea) + ")[" + String.valueOf(result.NumeroError) + "] " + result.Mensaje;
				_app.myToastShort(strMsg);
			}
		}
		catch(Exception ex){
			_app.Log().LogError("Error EnviosWs.ResultadoGuardarTareaRecurso.", ex);
		}
	}

	public void TransmitirTareasRecursos(int idTarea){

		try{
			// A positive idTarea limits the query to that task, and any other value takes all
			// tasks. In both cases a line is sent only once its task has Traspasado = 1 and is not
			// EnEspera.
			String SqlP =  (idTarea > 0 ?
					" SELECT P.* FROM PDA_Tareas_Recursos AS P " +
							" INNER JOIN PDA_Tareas AS T ON T.IdTarea = P.IdTarea " +
							" WHERE ( P.Traspasado = 0 OR P.Traspasado IS NULL ) " +
							"\tAND ( T.EnEspera = 0 OR T.EnEspera IS NULL ) " +
							" AND P.IdTarea = " + String.valueOf(idTarea)
							:
							" SELECT P.* FROM PDA_Tareas_Recursos AS P " +
									" INNER JOIN PDA_Tareas AS T ON T.IdTarea = P.IdTarea " +
									" WHERE ( P.Traspasado = 0 OR P.Traspasado IS NULL ) " +
									"\tAND ( T.EnEspera = 0 OR T.EnEspera IS NULL ) ") +
					" AND T.Traspasado = 1 ";

			List<rowTable> list = _app.dbHelp().ExecuteDataRows(SqlP);
			if (list != null) {
				for (rowTable row : list) {
					TransmitirTareaRecurso(row, false);
				}
			}

			// Only for a full run, the second query picks pending lines whose IdTarea matches no
			// row in PDA_Tareas. Those lines are tied to a different task through RowIdSvc =
			// rowguid, and that task must also be sent and not waiting.
			if ( idTarea <= 0 ){
				//comprobar lineas con IdTarea por Servicio
				SqlP = " SELECT P.* FROM PDA_Tareas_Recursos AS P " +
						" LEFT JOIN PDA_Tareas AS H ON H.IdTarea = P.IdTarea " +
						" INNER JOIN PDA_Tareas AS T ON T.IdTarea <> P.IdTarea AND T.rowguid = P.RowIdSvc " +
						" WHERE ( P.Traspasado = 0 OR P.Traspasado IS NULL ) " +
						"\tAND ( T.EnEspera = 0 OR T.EnEspera IS NULL ) " +
						" AND H.IdTarea IS NULL AND P.RowIdSvc <> '' ";
						SqlP += " AND T.Traspasado = 1 ";

				list = _app.dbHelp().ExecuteDataRows(SqlP);
				if (list != null) {
					for (rowTable row : list) {
						TransmitirTareaRecurso(row, false);
					}
				}
			}

		}
		catch(Exception ex){
			_app.Log().LogError("Error EnviosWs.TransmitirTarasRecursos.", ex);
		}
	}

	/**
	 * rowP must be a PDA_Tareas_Recursos row. A null row sends nothing.
	 */
	public void TransmitirTareaRecurso(rowTable rowP, boolean eliminarCaid){
		if ( rowP == null){
			return;
		}

		try{
			if ( eliminarCaid && !_app.CheckInternet()){
				return;
			}

			ObjWsTareaRecurso obj = new ObjWsTareaRecurso();

			ObjTarea objTarea = _app.dtTareas().getRegistroTarea(rowP.getInt("IdTarea"), false);
			// If IdTarea finds no task, the task data is loaded through the line's RowIdSvc
			// instead.
			if ( objTarea.idInterno <= 0 ){
				if ( !rowP.getString("RowIdSvc").equals("") ){
					objTarea = _app.dtTareas().getDatosServicio(rowP.getString("RowIdSvc"));
				}
			}

			obj.IdTarea = rowP.getInt("IdTarea");
			obj.NumLinea = rowP.getInt("NumLinea");

			obj.TipoLinea = rowP.getInt("TipoLinea");
			obj.Codigo = rowP.getString("Codigo");
			obj.CodigoInterno = rowP.getInt("CodigoInterno");
			obj.CodigoOficio = rowP.getString("CodigoOficio");

			obj.Unidades = rowP.getInt("Unidades");
			obj.Observaciones = rowP.getString("Observaciones");
			obj.NumContacto = rowP.getInt("NumContacto");
			obj.RowIdLinea = rowP.getString("rowguid");

			obj.Serie = objTarea.Serie;
			obj.Numero = objTarea.Numero;
			obj.NumeroServicio = objTarea.NumeroServicio;
			obj.RowIdServicio = objTarea.RowGuid;
			// If the task has no RowGuid, the line's own RowIdSvc is sent as the service row id.
			if ( objTarea.RowGuid.equals("") ){
				obj.RowIdServicio = rowP.getString("RowIdSvc");
			}

			// Stored hours must match "yyyy-MM-dd HH:mm:ss", for example "2021-03-04 07:05:00". A
			// parse failure aborts the whole send into the catch, so the line stays pending.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
			String strHora;
			if ( !rowP.isNull("HoraInicio") ) {
				strHora = rowP.getString("HoraInicio");
				if (strHora.length() > 0){
					obj.HoraInicio = _app.ConvertHoraWS( sdf.parse( strHora ) );
				}
			}
			if ( !rowP.isNull("HoraFin") ) {
				strHora = rowP.getString("HoraFin");
				if (strHora.length() > 0){
					obj.HoraFin = _app.ConvertHoraWS( sdf.parse( strHora ) );
				}
			}

			_app.wsCl().GuardarTareaRecurso(obj);

		}catch (Exception ex) {
			_app.Log().LogError("Error EnviosWs.TransmitirTareaRecurso.", ex);
		}
	}

	public void TransmitirEmpleadoExterno(int codEmpl, boolean eliminarCaid){
		// Zero means no employee. Negative codes are accepted.
		if ( codEmpl == 0 ){
			return;
		}

		try{
			if ( eliminarCaid && !_app.CheckInternet()){
				return;
			}

			ObjWsEmpleadoExterno obj = new ObjWsEmpleadoExterno();

			ObjEmpleadoExterno objEmp = _app.dtEmpleadosExternos().getRegistroEmpleadoExterno(codEmpl);
			obj.CodigoInterno = objEmp.CodigoInterno;
			obj.Codigo = objEmp.Codigo;
			obj.Nombre = objEmp.Nombre;
			obj.Apellidos = objEmp.Apellidos;

			obj.CodigoZona = objEmp.CodigoZona;
			obj.CodigoGrupo = objEmp.CodigoGrupo;
			obj.CodigoArea = objEmp.CodigoArea;
			obj.NumeroTarjeta = objEmp.NumeroTarjeta;
			obj.Nif = objEmp.Nif;
			obj.CodigoTurno = objEmp.CodigoTurno;
			obj.CodigoHorario = objEmp.CodigoHorario;
			obj.RowGuid = objEmp.RowGuid;
			obj.Observaciones = objEmp.Observaciones;

			if (objEmp.Imagen != null && objEmp.ImgModif ){
				obj.ImagenBase64 = Base64.encode(objEmp.Imagen);
			}

			_app.wsCl().GuardarEmpleadoExterno(obj);

		}catch (Exception ex) {
			_app.Log().LogError("Error EnviosWs.TransmitirEmpleadoExterno.", ex);
		}
	}

	public void TransmitirAsignarServicio(String Serie, int Numero, int NumeroServicio, int CodigoEmpleado, boolean eliminarCaid){
		try{
			// Inside the try, so a null Serie is logged instead of thrown.
			if ( Serie.equals("") || Numero <= 0 || NumeroServicio <= 0 || CodigoEmpleado <= 0 ){
				return;
			}

			if ( eliminarCaid && !_app.CheckInternet()){
				return;
			}

			_app.wsCl().AsignarServicio(Serie, Numero, NumeroServicio, CodigoEmpleado);

		}catch (Exception ex) {
			_app.Log().LogError("Error EnviosWs.TransmitirServicioAsignado.", ex);
		}
	}

	public void ResultadoGuardarEmpleadoHuella(ObjWsResult result, int codigoEmpleado, int numeroHuella){
		if(result == null || codigoEmpleado <= 0 || numeroHuella <= 0){
			return;
		}
		try{
			if(result.Guardado){
				String SqlUpdate = " UPDATE Empleados_Huellas" +
						" SET Traspasado = 1 " +
						" WHERE CodigoEmpleado = " + String.valueOf(codigoEmpleado) +
						" AND NumeroHuella = " + String.valueOf(numeroHuella);

				_app.dbHelp().ExecuteNonQuery(SqlUpdate);

				Intent intent = new Intent("syrador.ad.cleantec.update_ws_pendientes");
				intent.putExtra("pendientes", RegistrosPendientes());
				_app.sendBroadcast(intent);
			}else{
				//Evitar Mensaje de error repetido
				if ( result.NumeroError == _lastErrNo && SystemClock.elapsedRealtime() - _lastErr < 60060 ){
					return;
				}
				_lastErrNo = result.NumeroError;
				_lastErr = SystemClock.elapsedRealtime();

				String strMsg = "Error Guardar EmpleadoHuella WS (" + String.valueOf(codigoEmpleado) + ")[" + String.valueOf(result.NumeroError) + "] " + result.Mensaje;
				_app.myToastShort(strMsg);
			}
		}
		catch(Exception ex){
			_app.Log().LogError("Error EnviosWs.ResultadoGuardarEmpleadoHuella.", ex);
		}
	}

	public void ResultadoGuardarSegIncidencia(ObjWsResult result, String Serie, int Numero){
		// Serie may be empty. Only a non-positive Numero is rejected.
		if(result == null || Numero <= 0){
			return;
		}
		try{
			// On success the pending closed-incidence row is deleted rather than flagged.
			if(result.Guardado){
				String SqlUpdate = " DELETE FROM PDA_Incidencias_Cerradas " +
						" WHERE Serie = '" + Serie.replace("'", "''") + "'" +
						" AND Numero = " + String.valueOf(Numero);

				_app.dbHelp().ExecuteNonQuery(SqlUpdate);

				Intent intent = new Intent("syrador.ad.cleantec.update_ws_pendientes");
				intent.putExtra("pendientes", RegistrosPendientes());
				_app.sendBroadcast(intent);
			}else{
				//Evitar Mensaje de error repetido
				if ( result.NumeroError == _lastErrNo && SystemClock.elapsedRealtime() - _lastErr < 60060 ){
					return;
				}
				_lastErrNo = result.NumeroError;
				_lastErr = SystemClock.elapsedRealtime();

				String strMsg = "Error Guardar SegIncidencia WS (" + Serie + "-" + String.valueOf(Numero) + ")[" + String.valueOf(result.NumeroError) + "] " + result.Mensaje;
				_app.myToastShort(strMsg);
			}
		}
		catch(Exception ex){
			_app.Log().LogError("Error EnviosWs.ResultadoGuardarSegIncidencia.", ex);
		}
	}

	public void ResultadoGuardarEmpleadoExterno(ObjWsResult result, int codEmp){
		if(result == null || codEmp == 0){
			return;
		}
		try{
			if(result.Guardado){
				_app.Update_NewEmplExt(codEmp, result.Numero);

				String SqlUpdate = " UPDATE EmpleadosExternos SET CodigoInterno = " + String.valueOf(result.Numero) +
						", RegModif = NULL ";
				if ( !result.Serie.equals("") && !result.Serie.equals("anyType{}") ) {
					SqlUpdate += " , Codigo = '" + result.Serie.replace("'", "''") + "' ";
				}
				SqlUpdate += " WHERE CodigoInterno = " + String.valueOf(codEmp) + " ";

				_app.dbHelp().ExecuteNonQuery(SqlUpdate);

				// As with sites, a negative codEmp is replaced by result.Numero. Resource lines of
				// TipoLinea 42 that held the old code are repointed and reset to Traspasado = 0 so
				// they go out again.
				if ( codEmp < 0 ){
					SqlUpdate = " UPDATE PDA_Tareas_Recursos SET Traspasado = 0, CodigoInterno = " + String.valueOf(result.Numero) +
							"  WHERE CodigoInterno = " + String.valueOf(codEmp) + " AND TipoLinea = " + String.valueOf(42);
					_app.dbHelp().ExecuteNonQuery(SqlUpdate);
				}

				Intent intent = new Intent("syrador.ad.cleantec.update_ws_pendientes");
				intent.putExtra("pendientes", RegistrosPendientes());
				_app.sendBroadcast(intent);
			}else{
				//Evitar Mensaje de error repetido
				if ( result.NumeroError == _lastErrNo && SystemClock.elapsedRealtime() - _lastErr < 60060 ){
					return;
				}
				_lastErrNo = result.NumeroError;
				_lastErr = SystemClock.elapsedRealtime();

				String strMsg = "Error Guardar EmpleadoExterno WS (" + String.valueOf(codEmp) + ")[" + String.valueOf(result.NumeroError) + "] " + result.Mensaje;
				_app.myToastShort(strMsg);
			}
		}
		catch(Exception ex){
			_app.Log().LogError("Error EnviosWs.ResultadoGuardarEmpleadoExterno.", ex);
		}
	}

	public void ResultadoAsignarServicio(ObjWsResult result, String Serie, int Numero, int NumeroServicio){
		if(result == null || NumeroServicio <= 0){
			return;
		}
		try{
			if(result.Guardado){
				String s;
				// A positive result.NumeroServicio means the server returned a new
				// Serie/Numero/NumeroServicio. Every statement below matches rows on the old keys
				// passed in and rewrites them to the returned ones.
				if ( result.NumeroServicio > 0 ){
					s =    " UPDATE Servicios_Pendientes SET " +
							"\tSerie = '" + result.Serie.replace("'", "''") + "', ";
					s +=   	"\tNumero = " + String.valueOf(result.Numero) + ", ";
					s +=   	"\tNumeroServicio = " + String.valueOf(result.NumeroServicio) + " ";

					if ( result.NumeroLinea > 0 ) {
						// When result.NumeroLinea is positive, it is stored as CodigoEmpleado.
						s += " , CodigoEmpleado = " + String.valueOf(result.NumeroLinea) + " ";
					}

					s +=	" WHERE Serie = '" + Serie.replace("'", "''") + "' ";
					s +=	" \tAND Numero = " + String.valueOf(Numero) + " ";
					s +=	" \tAND NumeroServicio = " + String.valueOf(NumeroServicio) + " ";

					_app.dbHelp().ExecuteNonQuery(s);
				}

				s = "UPDATE PDA_AsignarServicios" +
						" SET Traspasado = 1 ";
				// This replaces the plain statement above, so the new keys are written along with
				// Traspasado = 1. Without a new identity, only the flag changes.
				if ( result.NumeroServicio > 0 ) {
					s = "UPDATE PDA_AsignarServicios" +
							" SET Traspasado = 1 ";
					s += " , Serie = '" + result.Serie.replace("'", "''") + "' ";
					s += " , Numero = " + String.valueOf(result.Numero) + " ";
					s += " , NumeroServicio = " + String.valueOf(result.NumeroServicio) + " ";
				}
				s +=	" WHERE Serie = '" + Serie.replace("'", "''") + "' ";
				s +=	" \tAND Numero = " + String.valueOf(Numero) + " ";
				s +=	" \tAND NumeroServicio = " + String.valueOf(NumeroServicio) + " ";

				_app.dbHelp().ExecuteNonQuery(s);

				if ( result.NumeroServicio > 0 ){
					s =    		"UPDATE Traspasos_Pendientes SET " +
							" Serv_Serie = '" + result.Serie.replace("'", "''") + "' ";
					s +=   	" , Serv_Numero = " + String.valueOf(result.Numero) + " ";
					s +=   	" , Serv_NumServicio = " + String.valueOf(result.NumeroServicio) + " ";

					s +=	" WHERE Serv_Serie = '" + Serie.replace("'", "''") + "' ";
					s +=	" \tAND Serv_Numero = " + String.valueOf(Numero) + " ";
					s +=	" \tAND Serv_NumServicio = " + String.valueOf(NumeroServicio) + " ";

					_app.dbHelp().ExecuteNonQuery(s);
				}

				Intent intent = new Intent("syrador.ad.cleantec.update_ws_pendientes");
				intent.putExtra("pendientes", RegistrosPendientes());
				_app.sendBroadcast(intent);
			}else{
				//Evitar Mensaje de error repetido
				if ( result.NumeroError == _lastErrNo && SystemClock.elapsedRealtime() - _lastErr < 60060 ){
					return;
				}
				_lastErrNo = result.NumeroError;
				_lastErr = SystemClock.elapsedRealtime();

				String strMsg = "Error Asignar Servicio WS (" + Serie + "/" + String.valueOf(Numero) + "/" + String.valueOf(NumeroServicio) + ")[" + String.valueOf(result.NumeroError) + "] " + result.Mensaje;
				_app.myToastShort(strMsg);
			}
		}
		catch(Exception ex){
			_app.Log().LogError("Error EnviosWs.ResultadoAsignarServicio.", ex);
		}
	}

	//region Empleado Huella
	public void TransmitirEmpleadoHuella(int codigoEmpleado, int numeroHuella, boolean eliminarCaid){
		if ( codigoEmpleado <= 0 || numeroHuella <= 0 ){
			return;
		}

		try{
			if ( eliminarCaid && !_app.CheckInternet()){
				return;
			}

			String sql = " SELECT * FROM Empleados_Huellas " +
					" WHERE CodigoEmpleado = " + String.valueOf(codigoEmpleado) +
					" AND NumeroHuella = " + String.valueOf(numeroHuella);

			rowTable rowP = _app.dbHelp().ExecuteDataRow(sql);
			// With no stored fingerprint row, nothing is sent.
			if (rowP == null) {
				return;
			}

			ObjWsEmpleadoHuella obj = new ObjWsEmpleadoHuella();

			obj.CodigoEmpleado = codigoEmpleado;
			obj.NumeroHuella = numeroHuella;
			obj.DatosHuella = rowP.getString("DatosHuella");
			obj.Borrado = rowP.getInt("Borrado");
			obj.RowGuid = rowP.getString("RowGuid");

			//Lectores de huella QuaneTia
			if ( Build.MODEL.indexOf("QuaneTia") >= 0 ){
				obj.TipoHuella = 2;
			}

			_app.wsCl().GuardarEmpleadoHuella(obj);

		}catch (Exception ex) {
			_app.Log().LogError("Error EnviosWs.TransmitirEmpleadoHuella.", ex);
		}
	}
	//endregion
}
