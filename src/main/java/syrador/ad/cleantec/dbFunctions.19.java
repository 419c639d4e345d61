package syrador.ad.cleantec;
import android.database.DatabaseUtils;
import android.location.Location;
import android.os.SystemClock;
import syrador.ad.cleantec.Objetos.ObjParteServicioProducto;
import syrador.ad.cleantec.Objetos.ObjTarea;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Database-backed helpers reached through _app. Most catch every exception, log it and return a
 * neutral value: 0, "", false or an empty list.
 */
public class dbFunctions {

	//Aplicación
	private CleanTECApp _app;	
	
	/**
	 * Returns the state code the task should move to automatically, or 0. Preconditions are a task
	 * with idInterno > 0, GrupoEstados > 0 and Estado() ≥ 0. Any exception is logged and yields 0.
	 */
	public int estadoPosibleCambioAuto(ObjTarea objTareaAct, double latitudActual, double longitudActual, 
									   boolean isFromGps, float Accuracy) {
		/*Comprueba si hay algún estado de los definidos en el grupo del estado actual de la tarea, que cumpla condiciones de cambio auto 
		tanto por tiempo como geolocalización (latitud-longitud). 
		Se comprobará que se haya pasado por el estado un tiempo determinado o que la geolocalización actual esté en un radio del sitio del servicio
		o del origen/destino del traspaso activo.
		Devuelve código del estado que cumple las condiciones. 0 si ninguno cumple las condiciones o ya está ese estado.
		*/
		try {
			if (objTareaAct == null) return 0; //No hay tarea
			if (objTareaAct.idInterno <= 0) return 0; //Servicio no válido
			if (objTareaAct.GrupoEstados <= 0) return 0; //Servicio sin grupo de estados		
			if (objTareaAct.Estado() < 0) return 0; //Servicio sin estado
			
			//Fecha en que se pasó a ese estado
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE); //Formato objetos date
			// The newest entry into the current state is taken. Ordering the text by FechaHora
			// DESC only gives date order because the stored format sorts the same way as the date.
			String SqlTxt = " SELECT FechaHora "
						  + " FROM PDA_Tareas_CambioEstado "
						  + " WHERE RowGuid = " + DatabaseUtils.sqlEscapeString(String.valueOf(objTareaAct.RowGuid)) + " AND CodigoEstado = " + String.valueOf(objTareaAct.Estado())
						  + " ORDER BY FechaHora DESC "
						  + " LIMIT 1 ";
			rowTable regEstadoActual = _app.dbHelp().ExecuteDataRow(SqlTxt);
			// No recorded change into the current state means there is no start time for the time
			// rules, so nothing is proposed.
			if (regEstadoActual == null) return 0; //Sin registro del cambio al estado actual
			// An empty FechaHora leaves this at the current time. The difference is then 0
			// minutes, so no time rule can be met on this call.
			Date fechaEstadoActual = new Date();
			String txtFechaEstado = regEstadoActual.getString("FechaHora");
			if (!txtFechaEstado.equals("")) {
				fechaEstadoActual = sdf.parse(txtFechaEstado); //Fecha desde	
			}
			
			_app.Log().LogDebug("dbFunctions.estadoPosibleCambioAuto. NºServicio:" + objTareaAct.Serie + "-" + String.valueOf(objTareaAct.Numero) + "-" + String.valueOf(objTareaAct.NumeroServicio) 
							  + " EstadoActual:" + String.valueOf(objTareaAct.Estado()) + "-" + texto_EstadoTipoServicio(objTareaAct.TipoServicio, objTareaAct.Estado(), objTareaAct.GrupoEstados)
							  + " FechaHoraEstadoActual:" + sdf.format(fechaEstadoActual));
			
			//Estados del Grupo con opción de Cambios automáticos			
			SqlTxt = " SELECT CodigoEstado, CambioAutoDesdeEstados, CambioAutoGPSEntrarEn, CambioAutoGPSSalirDe, CambioAutoMinutos "
				   + " FROM GruposEstados_Estados "
				   + " WHERE CodigoGrupo = " + String.valueOf(objTareaAct.GrupoEstados) 
				   + " ORDER BY Orden ASC ";
			List<rowTable> regsEstadosGrupo = _app.dbHelp().ExecuteDataRows(SqlTxt);
			if (regsEstadosGrupo != null) {
				// Rows come in Orden ascending and the first state whose condition holds ends the
				// whole search. Reordering the group therefore changes which state wins when
				// several qualify.
				for (rowTable regEstadoGrupo : regsEstadosGrupo) {
					int CodigoEstado = regEstadoGrupo.getInt("CodigoEstado");
					String CambioAutoDesdeEstados = regEstadoGrupo.getString("CambioAutoDesdeEstados");
					int CambioAutoGPSEntrarEn = regEstadoGrupo.getInt("CambioAutoGPSEntrarEn");
					int CambioAutoGPSSalirDe = regEstadoGrupo.getInt("CambioAutoGPSSalirDe");
					int CambioAutoMinutos = regEstadoGrupo.getInt("CambioAutoMinutos");
					
					String[] ArrDesdeEstados = CambioAutoDesdeEstados.split(",");
					for (int j=0; j<ArrDesdeEstados.length; j++) {
						String DesdeEstado = ArrDesdeEstados[j];
						if (_app.isNumeric(DesdeEstado)) {
							// The match is by text, so entries must be written as String.valueOf
							// gives them. "3" matches state 3 but "03" does not. Entries that fail
							// isNumeric are skipped.
							if (DesdeEstado.compareTo(String.valueOf(objTareaAct.Estado())) == 0) {
								_app.Log().LogDebug("dbFunctions.estadoPosibleCambioAuto. NºServicio:" + objTareaAct.Serie + "-" + String.valueOf(objTareaAct.Numero) + "-" + String.valueOf(objTareaAct.NumeroServicio) 
												  + " EstadoPosible:" + String.valueOf(CodigoEstado) + "-" + texto_EstadoTipoServicio(objTareaAct.TipoServicio, CodigoEstado, objTareaAct.GrupoEstados)
												  + " EntrarEn:" + String.valueOf(CambioAutoGPSEntrarEn) + "-" + texto_CambioAutoGPS_EntrarEn(CambioAutoGPSEntrarEn)
												  + " SalirDe:" + String.valueOf(CambioAutoGPSSalirDe) + "-" + texto_CambioAutoGPS_SalirDe(CambioAutoGPSSalirDe)
												  + " Minutos:" + String.valueOf(CambioAutoMinutos));				
								
								if ( (CambioAutoMinutos > 0) ) {
									//Comprobar minutos
									Date dateAct = new Date(); //Fecha y hora actuales
									long diff = dateAct.getTime() - fechaEstadoActual.getTime(); //Diferencia Fecha Actual en ms con Fecha Estado Actual
									// toMinutes truncates. If the state was entered at 10:00:00
									// and it is now 10:14:59, the difference is 14 minutes, so a
									// 15-minute rule is not yet met.
									long DiferenciaMinutos = TimeUnit.MILLISECONDS.toMinutes(diff);
									if (DiferenciaMinutos >= CambioAutoMinutos) {
										// Once the minutes are reached, this state decides the
										// result even when it equals the current state. In that
										// case 0 is returned and neither the GPS check nor later
										// states are evaluated.
										if (CodigoEstado != objTareaAct.Estado()) {
											_app.Log().LogDebug("dbFunctions.estadoPosibleCambioAuto. NºServicio:" + objTareaAct.Serie + "-" + String.valueOf(objTareaAct.Numero) + "-" + String.valueOf(objTareaAct.NumeroServicio) 
															  + " EstadoPosible:" + String.valueOf(CodigoEstado) + "-" + texto_EstadoTipoServicio(objTareaAct.TipoServicio, CodigoEstado, objTareaAct.GrupoEstados)
															  + " FechaHoraActual:" + sdf.format(dateAct)
															  + " DiferenciaMinutos:" + String.valueOf(DiferenciaMinutos) + " CumpleCondicion:Si");
											return CodigoEstado;
										} else {
											_app.Log().LogDebug("dbFunctions.estadoPosibleCambioAuto. NºServicio:" + objTareaAct.Serie + "-" + String.valueOf(objTareaAct.Numero) + "-" + String.valueOf(objTareaAct.NumeroServicio) 
															  + " EstadoPosible:" + String.valueOf(CodigoEstado) + "-" + texto_EstadoTipoServicio(objTareaAct.TipoServicio, CodigoEstado, objTareaAct.GrupoEstados)
															  + " FechaHoraActual:" + sdf.format(dateAct)
															  + " DiferenciaMinutos:" + String.valueOf(DiferenciaMinutos) + " CumpleCondicion:No");
											return 0;
										}
									}
								}

								if ( (CambioAutoGPSEntrarEn > 0) || (CambioAutoGPSSalirDe > 0) ) {
									//Comprobar geolocalización
									
									boolean validaGeoloc = true;
									// A coordinate of exactly 0 is treated as missing. Any fix not
									// reported as GPS is also ignored. Accuracy is only logged and
									// never affects the decision.
									if ( (latitudActual == 0) || (longitudActual == 0) || (!isFromGps) ) {
										//Latitud-Longitud no válidas o no disponibles de fuente de GPS
										validaGeoloc = false;
									}
									
									if (validaGeoloc) {
										
										/*El estado actual se cambia a otro al entrar en el radio de referencia o al salir de él.
										Si EntrarEn = 1 o SalirDe = 1, el radio a tener en cuenta será el del sitio del servicio
										Si EntrarEn = 2 o SalirDe = 2, el radio a tener en cuenta será el del Origen del traspaso activo
										Si EntrarEn = 3 o SalirDe = 3, el radio a tener en cuenta será el del Destino del traspaso activo
										Sólo se evalúa el primer caso que aplique
										*/
										
										//Servicio
										int RadioSitio = Sitio_RadioGPS(objTareaAct.idSitio);
										String strCoordenadasSitio = Sitio_CoordenadasGps(objTareaAct.idSitio);										
										String[] parts = strCoordenadasSitio.split(",");
										double latitudSitio = 0;
										double longitudSitio = 0;										
										// Double.parseDouble throws on text that is not a number.
										// That exception reaches the outer catch, and the whole
										// call returns 0. Stored coordinates must be "lat,lon"
										// with both values non-zero.
										if ( (parts.length == 2) && (Double.parseDouble(parts[0]) != 0) && (Double.parseDouble(parts[1]) != 0) ) { //Hay coordenadas
											latitudSitio = Double.parseDouble(parts[0]);
											longitudSitio = Double.parseDouble(parts[1]);
										}									
										
										//Traspasos activos - Origen
										int RadioOrigen = 0;
										double latitudOrigen = 0;
										double longitudOrigen = 0;
										// Without an active transfer, the origin and destination
										// coordinates stay 0, so cases 2 and 3 can never match.
										if (objTareaAct.objTraspAct != null) {
											RadioOrigen = Sitio_RadioGPS(objTareaAct.objTraspAct.CodigoOrigen);
											String strCoordenadasOrigen = Sitio_CoordenadasGps(objTareaAct.objTraspAct.CodigoOrigen);										
											String[] partsOrigen = strCoordenadasOrigen.split(",");									
											if ( (partsOrigen.length == 2) && (Double.parseDouble(partsOrigen[0]) != 0) && (Double.parseDouble(partsOrigen[1]) != 0) ) { //Hay coordenadas
												latitudOrigen = Double.parseDouble(partsOrigen[0]);
												longitudOrigen = Double.parseDouble(partsOrigen[1]);
											}								
										}									
										
										//Traspasos activos - Destino
										int RadioDestino = 0;
										double latitudDestino = 0;
										double longitudDestino = 0;
										if (objTareaAct.objTraspAct != null) {
											RadioDestino = Sitio_RadioGPS(objTareaAct.objTraspAct.CodigoDestino);
											String strCoordenadasDestino = Sitio_CoordenadasGps(objTareaAct.objTraspAct.CodigoDestino);										
											String[] partsDestino = strCoordenadasDestino.split(",");									
											if ( (partsDestino.length == 2) && (Double.parseDouble(partsDestino[0]) != 0) && (Double.parseDouble(partsDestino[1]) != 0) ) { //Hay coordenadas
												latitudDestino = Double.parseDouble(partsDestino[0]);
												longitudDestino = Double.parseDouble(partsDestino[1]);
											}							
										}									

										_app.Log().LogDebug("dbFunctions.estadoPosibleCambioAuto. NºServicio:" + objTareaAct.Serie + "-" + String.valueOf(objTareaAct.Numero) + "-" + String.valueOf(objTareaAct.NumeroServicio)
														  + " Coordenadas:" + String.valueOf(latitudActual) + "," + String.valueOf(longitudActual) + " EsGps:" + String.valueOf(isFromGps) + " Precision:" + String.valueOf(Accuracy)
														  + " ServicioSitio:" + String.valueOf(latitudSitio) + "," + String.valueOf(longitudSitio) + " Radio:" + String.valueOf(RadioSitio)
														  + " TraspasosActivosOrigen:" + String.valueOf(latitudOrigen) + "," + String.valueOf(longitudOrigen) + " Radio:" + String.valueOf(RadioOrigen)
														  + " TraspasosActivosDestino:" + String.valueOf(latitudDestino) + "," + String.valueOf(longitudDestino) + " Radio:" + String.valueOf(RadioDestino));																		
										
										boolean DentroDelRadio = false;
										float[] distanciaRes = new float[1];
										
										// The reference point is picked by whichever flag matches
										// first, and then both flags are tested against that one
										// radius. With EntrarEn = 2 and SalirDe = 1, case 1
										// applies, and entering the service site also triggers the
										// change. Only one case runs per state row.
										if ( (CambioAutoGPSEntrarEn == 1) || (CambioAutoGPSSalirDe == 1) ) {
											//Caso 1: tomar en cuenta el radio de alcance del servicio
											if ( (latitudSitio != 0) && (longitudSitio != 0) && (RadioSitio > 0) ) {
												
												Location.distanceBetween(latitudActual, longitudActual, latitudSitio, longitudSitio, distanciaRes);
												
												// distanceBetween returns metres in element 0, so
												// the radius is compared as metres. A distance equal
												// to the radius counts as inside.
												DentroDelRadio = ( distanciaRes[0] <= RadioSitio);
												
												if ( (DentroDelRadio) && (CambioAutoGPSEntrarEn > 0) ) {
													// A match that points to the state the task is
													// already in returns 0 at once, so no later state
													// row gets a chance.
													if (CodigoEstado != objTareaAct.Estado()) {
														_app.Log().LogDebug("dbFunctions.estadoPosibleCambioAuto. NºServicio:" + objTareaAct.Serie + "-" + String.valueOf(objTareaAct.Numero) + "-" + String.valueOf(objTareaAct.NumeroServicio)
																		  + " EstadoPosible:" + String.valueOf(CodigoEstado) + "-" + texto_EstadoTipoServicio(objTareaAct.TipoServicio, CodigoEstado, objTareaAct.GrupoEstados)
																		  + " DentroDelRadio:" + String.valueOf(DentroDelRadio) + " Distancia(m):" + String.valueOf(distanciaRes[0])
																		  + " CumpleCondicion:Si"); 
														return CodigoEstado;
													} else {
														return 0;
													}
												} else if ( (!DentroDelRadio) && (CambioAutoGPSSalirDe > 0) ) {
													if (CodigoEstado != objTareaAct.Estado()) {
														_app.Log().LogDebug("dbFunctions.estadoPosibleCambioAuto. NºServicio:" + objTareaAct.Serie + "-" + String.valueOf(objTareaAct.Numero) + "-" + String.valueOf(objTareaAct.NumeroServicio)
																		  + " EstadoPosible:" + String.valueOf(CodigoEstado) + "-" + texto_EstadoTipoServicio(objTareaAct.TipoServicio, CodigoEstado, objTareaAct.GrupoEstados)
																		  + " DentroDelRadio:" + String.valueOf(DentroDelRadio) + " Distancia(m):" + String.valueOf(distanciaRes[0])
																		  + " CumpleCondicion:Si"); 
														return CodigoEstado;
													} else {
														return 0;
													}
												} else {
													// Neither enter nor exit applied, so the loop goes
													// on to the next entry and state row.
													_app.Log().LogDebug("dbFunctions.estadoPosibleCambioAuto. NºServicio:" + objTareaAct.Serie + "-" + String.valueOf(objTareaAct.Numero) + "-" + String.valueOf(objTareaAct.NumeroServicio)
																	  + " EstadoPosible:" + String.valueOf(CodigoEstado) + "-" + texto_EstadoTipoServicio(objTareaAct.TipoServicio, CodigoEstado, objTareaAct.GrupoEstados)
																	  + " DentroDelRadio:" + String.valueOf(DentroDelRadio) + " Distancia(m):" + String.valueOf(distanciaRes[0])
																  	  + " CumpleCondicion:No");
												}
												
											}									
										}

										else if ( (CambioAutoGPSEntrarEn == 2) || (CambioAutoGPSSalirDe == 2) ) {
											//Caso 2: tomar en cuenta el radio de alcance del origen del traspaso si lo hay
											if ( (latitudOrigen != 0) && (longitudOrigen != 0) && (RadioOrigen > 0) ) {
												
												Location.distanceBetween(latitudActual, longitudActual, latitudOrigen, longitudOrigen, distanciaRes);
												
												DentroDelRadio = ( distanciaRes[0] <= RadioOrigen);
												
												if ( (DentroDelRadio) && (CambioAutoGPSEntrarEn > 0) ) {
													if (CodigoEstado != objTareaAct.Estado()) {
														_app.Log().LogDebug("dbFunctions.estadoPosibleCambioAuto. NºServicio:" + objTareaAct.Serie + "-" + String.valueOf(objTareaAct.Numero) + "-" + String.valueOf(objTareaAct.NumeroServicio)
																		  + " EstadoPosible:" + String.valueOf(CodigoEstado) + "-" + texto_EstadoTipoServicio(objTareaAct.TipoServicio, CodigoEstado, objTareaAct.GrupoEstados)
																		  + " DentroDelRadio:" + String.valueOf(DentroDelRadio) + " Distancia(m):" + String.valueOf(distanciaRes[0])
																  	  	  + " CumpleCondicion:Si"); 
														return CodigoEstado;
													} else {
														return 0;
													}
												} else if ( (!DentroDelRadio) && (CambioAutoGPSSalirDe > 0) ) {
													if (CodigoEstado != objTareaAct.Estado()) {
														_app.Log().LogDebug("dbFunctions.estadoPosibleCambioAuto. NºServicio:" + objTareaAct.Serie + "-" + String.valueOf(objTareaAct.Numero) + "-" + String.valueOf(objTareaAct.NumeroServicio)
																		  + " EstadoPosible:" + String.valueOf(CodigoEstado) + "-" + texto_EstadoTipoServicio(objTareaAct.TipoServicio, CodigoEstado, objTareaAct.GrupoEstados)
																		  + " DentroDelRadio:" + String.valueOf(DentroDelRadio) + " Distancia(m):" + String.valueOf(distanciaRes[0])
																  	  	  + " CumpleCondicion:Si"); 
														return CodigoEstado;
													} else {
														return 0;
													}
												} else {
													_app.Log().LogDebug("dbFunctions.estadoPosibleCambioAuto. NºServicio:" + objTareaAct.Serie + "-" + String.valueOf(objTareaAct.Numero) + "-" + String.valueOf(objTareaAct.NumeroServicio)
																	  + " EstadoPosible:" + String.valueOf(CodigoEstado) + "-" + texto_EstadoTipoServicio(objTareaAct.TipoServicio, CodigoEstado, objTareaAct.GrupoEstados)
																	  + " DentroDelRadio:" + String.valueOf(DentroDelRadio) + " Distancia(m):" + String.valueOf(distanciaRes[0])
																  	  + " CumpleCondicion:No");
												}
												
											}									
										}

										else if ( (CambioAutoGPSEntrarEn == 3) || (CambioAutoGPSSalirDe == 3) ) {
											//Caso 3: tomar en cuenta el radio de alcance del destino del traspaso si lo hay
											if ( (latitudDestino != 0) && (longitudDestino != 0) && (RadioDestino > 0) ) {
												
												Location.distanceBetween(latitudActual, longitudActual, latitudDestino, longitudDestino, distanciaRes);
												
												DentroDelRadio = ( distanciaRes[0] <= RadioDestino);
												
												if ( (DentroDelRadio) && (CambioAutoGPSEntrarEn > 0) ) {
													if (CodigoEstado != objTareaAct.Estado()) {
														_app.Log().LogDebug("dbFunctions.estadoPosibleCambioAuto. NºServicio:" + objTareaAct.Serie + "-" + String.valueOf(objTareaAct.Numero) + "-" + String.valueOf(objTareaAct.NumeroServicio)
																		  + " EstadoPosible:" + String.valueOf(CodigoEstado) + "-" + texto_EstadoTipoServicio(objTareaAct.TipoServicio, CodigoEstado, objTareaAct.GrupoEstados)
																		  + " DentroDelRadio:" + String.valueOf(DentroDelRadio) + " Distancia(m):" + String.valueOf(distanciaRes[0])
																  		  + " CumpleCondicion:Si"); 
														return CodigoEstado;
													} else {
														return 0;
													}
												} else if ( (!DentroDelRadio) && (CambioAutoGPSSalirDe > 0) ) {
													if (CodigoEstado != objTareaAct.Estado()) {
														_app.Log().LogDebug("dbFunctions.estadoPosibleCambioAuto. NºServicio:" + objTareaAct.Serie + "-" + String.valueOf(objTareaAct.Numero) + "-" + String.valueOf(objTareaAct.NumeroServicio)
																		  + " EstadoPosible:" + String.valueOf(CodigoEstado) + "-" + texto_EstadoTipoServicio(objTareaAct.TipoServicio, CodigoEstado, objTareaAct.GrupoEstados)
																		  + " DentroDelRadio:" + String.valueOf(DentroDelRadio) + " Distancia(m):" + String.valueOf(distanciaRes[0])
																  		  + " CumpleCondicion:Si"); 
														return CodigoEstado;
													} else {
														return 0;
													}
												} else {
													_app.Log().LogDebug("dbFunctions.estadoPosibleCambioAuto. NºServicio:" + objTareaAct.Serie + "-" + String.valueOf(objTareaAct.Numero) + "-" + String.valueOf(objTareaAct.NumeroServicio)
																	  + " EstadoPosible:" + String.valueOf(CodigoEstado) + "-" + texto_EstadoTipoServicio(objTareaAct.TipoServicio, CodigoEstado, objTareaAct.GrupoEstados)
																	  + " DentroDelRadio:" + String.valueOf(DentroDelRadio) + " Distancia(m):" + String.valueOf(distanciaRes[0])
																  	  + " CumpleCondicion:No");
												}
												
											}									
										}
									}
								}								
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// Errors never propagate; the caller always receives a code or 0.
			_app.Log().LogError("Error dbFunctions.estadoPosibleCambioAuto.", e);
		}
		return 0;
	}

	public String texto_CambioAutoGPS_EntrarEn(int codigo) {
		//Texto de la opción de cambio automático a estado si se Entra en
		if (codigo == 1) return "ServicioSitio"; //Tomar como referencia el sitio del servicio
		if (codigo == 2) return "TraspasosActivosOrigen"; //Tomar como referencia el origen de los Traspasos Activos
		if (codigo == 3) return "TraspasosActivosDestino"; //Tomar como referencia el destino de los Traspasos Activos
		// Codes other than 1–3 have no text and give "".
		return "";
	}

	public String texto_CambioAutoGPS_SalirDe(int codigo) {
		//Texto de la opción de cambio automático a estado si se Sale de
		if (codigo == 1) return "ServicioSitio"; //Tomar como referencia el sitio del servicio
		if (codigo == 2) return "TraspasosActivosOrigen"; //Tomar como referencia el origen de los Traspasos Activos
		if (codigo == 3) return "TraspasosActivosDestino"; //Tomar como referencia el destino de los Traspasos Activos
		return "";
	}

	/**
	 * tiempoInicial must come from SystemClock.elapsedRealtime(), not wall-clock time. For
	 * example, 3,725,000 ms elapsed gives "01:02:05". Hours above 99 print with more digits.
	 */
	public String milisegundosAHoras(long tiempoInicial) {
		//Tiempo transcurrido desde tiempoInicial (elapsedRealtime) en formato hh:mm:ss
		try {
			long tiempoTranscurrido = SystemClock.elapsedRealtime() - tiempoInicial;
			long hr = TimeUnit.MILLISECONDS.toHours(tiempoTranscurrido);
			long min = TimeUnit.MILLISECONDS.toMinutes(tiempoTranscurrido - TimeUnit.HOURS.toMillis(hr));
			long seg = TimeUnit.MILLISECONDS.toSeconds(tiempoTranscurrido - TimeUnit.HOURS.toMillis(hr) - TimeUnit.MINUTES.toMillis(min));
			return String.format("%02d:%02d:%02d", hr, min, seg);
		} catch (Exception e) {
			_app.Log().LogError("Error dbFunctions.milisegundosAHoras.", e);
		}
		return "";
	}
	
	public String CampoServicios_Alias(int nroCampo) {
		//Alias que ponemos a un campo de los Servicios
		String Resultado = "";
		try {
			//Valor por defecto si no hay alias en Parámetros: CampoN
			Resultado = "Campo" + String.valueOf(nroCampo);
			
			// If several rows share the key, the lowest VALOR is taken.
			String SqlTxt = " SELECT VALOR "
					  + " FROM PARAMETROS "
					  + " WHERE CLAVE = 'Servicios_Campo" + String.valueOf(nroCampo) + "' "
					  + " ORDER BY VALOR "
					  + " LIMIT 1 ";
			
			String ResScalar = _app.dbHelp().ExecuteScalar_String(SqlTxt, "");
			// An empty result keeps the default "CampoN". For example, field 4 gives "Campo4".
			if (ResScalar.length() > 0) {
				Resultado = ResScalar;
			}
		} catch (Exception e) {
			_app.Log().LogError("Error dbFunctions.CampoServicios_Alias.", e);
		}
		return Resultado;
	}
	
	public ArrayList<String> OtrosDatosVisibles() {
		//Devuelve un array con las opciones del parámetro Term_Servc_OtrosDatos, en minúsculas
		ArrayList<String> Resultado = new ArrayList<String>();
		try {
			String ValParam = _app.dbFunc().ValorParametro(SqlKeys.Term_Servc_OtrosDatos);
			if ( (ValParam != null) && (!ValParam.equals("")) ) {
				// Both ',' and ';' split options, and everything is lowercased. Spaces are kept,
				// so "a, b" yields "a" and " b". An empty or missing parameter gives an empty
				// list.
				Resultado = new ArrayList<String>(Arrays.asList(ValParam.toLowerCase().replace(",", ";").split(";")));
			}
		} catch (Exception e) {
			_app.Log().LogError("Error dbFunctions.OtrosDatosVisibles.", e);
		}
		return Resultado;
	}

	public boolean TipoServicio_ValidarWsNuevoServicio(int tiposervicio) {
		//Devuelve true si el tipo de servicio introducido se debe validar con el web service
		
		if (tiposervicio <= 0) return false; //Tipo de servicio no válido
		
		try {
			String strWebService = ValorParametro(SqlKeys.Term_WebService_ValidarNuevosServicios).trim();
			if (strWebService.equals("")) return false; //Sin web service de validación
			else if ( (!strWebService.startsWith("http://")) && (!strWebService.startsWith("https://")) ) return false; //Web service no válido
			
			// Spaces are removed and ';' is accepted as a separator. "3; 7,12" becomes "3,7,12",
			// so type 7 matches. Matching is by exact text, so "07" does not match 7.
			String strTiposServicio = ValorParametro(SqlKeys.Term_WebService_ValidarTiposServicios).replace(" ", "");
			strTiposServicio = strTiposServicio.replace(";", ",");
			if (strTiposServicio.equals("")) return false; //Sin tipos de servicio
			
			String[] TiposServicios = strTiposServicio.split(",");
			for (String TipoServicio : TiposServicios) {
				if (String.valueOf(tiposervicio).equals(TipoServicio)) return true; //El tipo de servicio está en la lista
			}
		} catch (Exception e) {
			_app.Log().LogError("Error dbFunctions.TipoServicio_ValidarWsNuevoServicio.", e);
		}
		return false;
	}

	public ArrayList<ObjParteServicioProducto> ProductosPrincipalesParteServicios(String Serie, int Numero) {
		/*Devuelve los productos principales de los recursos de los servicios de un parte de servicios
		(Serie y número)*/
		
		ArrayList<ObjParteServicioProducto> Resultado = new ArrayList<ObjParteServicioProducto>();
		try {
			String SqlTxt = " SELECT SR.CodigoInterno, SR.Lote, SR.NumeroSerie, ( S.Unidades * LPL.Unidades ) AS Unidades, "
						  + " 	 SR.Unidades AS UnidadesRecurso "
						  + " FROM Partes_Servicios_Pendientes PS "
						  + " INNER JOIN Servicios_Pendientes S ON S.Serie = PS.Serie AND S.Numero = PS.Numero "
						  + " INNER JOIN Servicios_Pendientes_Recursos SR ON SR.Serie = S.Serie AND SR.Numero = S.Numero AND SR.NumeroServicio = S.NumeroServicio "
						  + " INNER JOIN TiposServicios TS ON TS.CodigoInterno = S.TipoServicio "
						  + " INNER JOIN ListasProductos LP ON LP.CodigoInterno = TS.CodigoListaProductos "
						  + " INNER JOIN ListasProductos_Lineas LPL ON LP.CodigoInterno = LPL.CodigoLista "
						  + " INNER JOIN Productos P ON P.CodigoInterno = LPL.CodigoProducto AND P.CodigoInterno = SR.CodigoInterno "
						  + " WHERE PS.Serie = " + DatabaseUtils.sqlEscapeString(String.valueOf(Serie)) + " AND PS.Numero = " + String.valueOf(Numero) 
						  + " AND SR.TipoLinea = " + String.valueOf(51) //Tipo de línea: producto principal
						  + " AND ( S.Unidades * LPL.Unidades ) > 0 ";
			// Results are ordered by service and then by line, and the list keeps that order.
			SqlTxt = SqlTxt + " ORDER BY SR.NumeroServicio ASC, SR.NumLinea ASC ";
			
			String[][] RsTipos = _app.dbHelp().ExecuteDataTable(SqlTxt);
			if (RsTipos != null) {
				// ExecuteDataTable puts column titles in row 0, so data starts at 1.
				for (int i=1; i<RsTipos.length; i++) {//Fila 0 = títulos
					ObjParteServicioProducto regProductoEnvio = new ObjParteServicioProducto();
					
					regProductoEnvio.CodigoProducto = Integer.valueOf(RsTipos[i][0]); //Código del producto
					regProductoEnvio.Lote = String.valueOf(RsTipos[i][1]); //Lote del producto
					regProductoEnvio.NumeroSerie = String.valueOf(RsTipos[i][2]); //Número de serie del producto
					// The quantity is service units times list-line units. For example, 2 × 3
					// gives 6. Rows where the product is 0 or less are excluded by the query.
					regProductoEnvio.Cantidad = Double.valueOf(RsTipos[i][3]); //Unidades del servicio por unidades de la línea de la lista
					
					// UnidadesRecurso must be an integer string, since "1.5" would throw. On any
					// parse error, the rows added before it are still returned.
					if (Integer.valueOf(RsTipos[i][4]) != 0) {
						//El recurso tiene unidades propias: cantidad a ignorar durante la carga
						regProductoEnvio.CantidadIgnorarDuranteCarga = regProductoEnvio.Cantidad;
					}
					
					Resultado.add(regProductoEnvio);
				}
			}
		} catch (Exception e) {
			if (_app != null) {
				_app.Log().LogError("Error dbFunctions.ProductoPrincipalParteServicios.", e);
			}
		}
		return Resultado;
	}

	public String formatHoursAndMinutes(int totalMinutes) {
		//Devuelve un int de minutos como horas y minutos en texto
		int minutes = totalMinutes % 60;
		String strMinutes = Integer.toString(minutes);
		if (strMinutes.length() == 1) strMinutes = "0" + strMinutes;
		int hours = totalMinutes / 60;
		return hours + ":" + strMinutes;
	}
	
}
