package syrador.ad.cleantec;
import syrador.ad.cleantec.Objetos.ObjTarea;
import syrador.ad.cleantec.Objetos.ObjWsTarea;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Every step reads rows with Traspasado = 0 or NULL and sends them one by one. Parent records
 * (tasks, fichajes, transfers, work reports, service reports) are sent before their child lines.
 * For incidences, answers and files the child queries require the parent task to have Traspasado =
 * 1.
 */
public class EnviosWs
{
	// Clase para la gestion de la transmision de datos de control a traves del servicio Web 


	private CleanTECApp _app;
	/**
	 * 0 means no default task type.
	 */
	private int _tipServDef = 0;
	

				
	/**
	 * Sends everything pending in a fixed order. With no connection it returns at once and nothing
	 * is sent. An exception outside the inner try blocks is logged and ends the pass, so every
	 * later step waits for the next call.
	 */
	public void TransmitirPendiente()
	{
		try {
			
			// No connection means no changes. Every pending row keeps its flag and is retried on
			// the next call.
			if ( !_app.CheckInternet() ) return;

			
			// Los cambios de estado van en su propio try para que un error en ellos
			// no impida procesar el resto de pendientes.
									
			try {		

				// Traspasado NULL counts as not sent, the same as 0.
				List<rowTable> listadoCE = _app.dbHelp().ExecuteDataRows( " SELECT * FROM PDA_Tareas_CambioEstado WHERE ( Traspasado = 0 OR Traspasado IS NULL ) " );
				
				if ( listadoCE != null ) {
				
					for ( rowTable dr : listadoCE ) {
						
						CleanTECWS.ParamActEstdServc params = _app.wsCl().new ParamActEstdServc();		
						params.IdLin = dr.getInt("Id");
						params.rowIdSvc = dr.getString("RowGuid");
						params.codEstado = dr.getInt("CodigoEstado");	
						
						// The fixed locale keeps the numeric fields from depending on the device
						// locale.
						SimpleDateFormat sdfHoraLocal = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
						String fechaLocal = dr.getString("FechaHora");
						// An empty FechaHora leaves fechaModif unset. A parse failure leaves the
						// inner try, so the remaining state changes wait for the next pass.
						if ( ! fechaLocal.equals("") ) {
							Date fechaHoraLocal = sdfHoraLocal.parse( fechaLocal );
							params.fechaModif = _app.ConvertHoraWS( fechaHoraLocal );
						}
						
						_app.wsCl().ActualizarEstadoServicio( params );	
					}			
				
				} // listadoCE != null 
				

			} 
			catch ( Exception ex ) {
				// Only a missing table is handled, by creating it so the next pass can read it.
				// Any other error is dropped, its rows stay pending, and the rest of
				// TransmitirPendiente still runs.
				if ( ex.getMessage().toLowerCase().indexOf( "no such table" ) >= 0 ) {	// Si no existe la creo
					_app.dbHelp().ExecuteNonQuery( _app.dbHelp().sqlPdaTarCambEstd );
				}
			}
				
			
			// Quito la marca "En espera" a las tareas cuya hora de inicio
			// es anterior a 48 horas antes de la fecha actual
			String qup = " UPDATE PDA_Tareas SET EnEspera = 0 "; 
			qup += " WHERE EnEspera = 1 AND HoraIni < '";
			final SimpleDateFormat sdfa = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
			Date dact = new Date(); // Obtiene la fecha del sistema
			// 172800000 ms is 48 h × 3600 s × 1000 ms. The cutoff is now minus two days, in the
			// device's default time zone.
			long ms = dact.getTime() - 172800000L; // 48 horas antes
			dact.setTime( ms );			
			// HoraIni is compared as text. The zero-padded "yyyy-MM-dd HH:mm:ss" pattern makes
			// text order match time order, so the stored values must use this same pattern.
			qup += sdfa.format( dact ) + "' ";
			// This must run before the pending-task query below, which skips EnEspera = 1. Tasks
			// released here are then sent in this same pass instead of the next one.
			_app.dbHelp().ExecuteNonQuery( qup );
			
			// ------------------------------------------------------------------- //
						
			
			// Servicios de limpieza pendientes de trasmitir
			String qstr = 
					" SELECT IdTarea, ParteServicios FROM PDA_Tareas " +
					" WHERE ( Traspasado = 0 OR Traspasado IS NULL ) " +
					"\tAND ( EnEspera = 0 OR EnEspera IS NULL ) ";
			// Matches the early return in TransmitirTarea for idSitio < 0, so such tasks are never
			// even selected.
			qstr += " AND ( IdSitio >= 0 ) ";
			List<rowTable> listado = _app.dbHelp().ExecuteDataRows( qstr );

			if ( listado != null ) {
	
				for ( rowTable dr : listado ) {
					boolean parteServ = false;
					// Only the exact value 1 sends the task through the service-report call. Any
					// other value, including NULL read as an int, uses the plain task call.
					if ( dr.getInt("ParteServicios") == 1 ) { parteServ = true; }						
					TransmitirTarea( dr.getInt("IdTarea"), false, parteServ );		
				}			
		
			} // listado != null 
			
			// Incidencias pendientes
			TransmitirIncidencias( 0 );

			// Respuestas de los servicios pendientes
			TransmitirRespuestas( 0 );

			// Ficheros de los servicios pendientes
			TransmitirFicheros( 0 );

			// Productos de los servicios pendientes
			TransmitirTareasProductos( 0 );

			// Recursos de los servicios pendientes
			TransmitirTareasRecursos( 0 );

			// Estados GPS de los servicios pendientes
			TransmitirTareasGpsEstados( 0 );
			
			// Códigos asociados de los servicios
			TransmitirCodigosAsociados();
			
			// Códigos seguimiento adicionales
			TransmitirTareasCodigosAdicionales( 0 );
		
			
			// Servicios de jornada (registro de fichaje) pendientes de transmitir
			qstr = 
					" SELECT IdFichaje FROM PDA_FichajeEmpleado " +
					" WHERE Traspasado = 0 OR Traspasado IS NULL ";
			listado = _app.dbHelp().ExecuteDataRows( qstr );

			if ( listado != null ) {
	
				for ( rowTable dr : listado ) {
						
					TransmitirFichajeEmpleado( dr.getInt("IdFichaje") , false );		
		
				}			
		
			}
			
			// Respuesta de los servicios de jornada (registro de fichaje) pendientes de transmitir
			qstr = 
					" SELECT * FROM PDA_FichajeEmpleado_Respuestas " +
					" WHERE ( Traspasado = 0 OR Traspasado IS NULL ) ";
			listado = _app.dbHelp().ExecuteDataRows( qstr );

			if ( listado != null ) {				
				for ( rowTable dr : listado ) {
					TransmitirFichajeEmpleadoRespuesta( dr, false );						
				}			
			}
			
			// Ficheros de los servicios de jornada (registro de fichaje) pendientes de transmitir
			qstr = 
					" SELECT * FROM PDA_FichajeEmpleado_Ficheros " +
					" WHERE ( Traspasado = 0 OR Traspasado IS NULL ) ";
			listado = _app.dbHelp().ExecuteDataRows( qstr );

			if ( listado != null ) {				
				for ( rowTable dr : listado ) {
					TransmitirFichajeEmpleadoFichero( dr, false );						
				}			
			}
			
			// Traspasos de activos pendientes de transmitir
			qstr = 
					" SELECT IdTraspaso FROM PDA_TraspasosActivos " + 
					" WHERE Traspasado = 0 OR Traspasado IS NULL ";
			listado = _app.dbHelp().ExecuteDataRows( qstr );

			if ( listado != null ) {
	
				for ( rowTable dr : listado ) {
						
					TransmitirTraspasoActivos( dr.getInt("IdTraspaso"), false );		
		
				}			
		
			}

			// Lineas de los traspasos de activos pendientes de transmitir
			TransmitirTraspasoActivosLineas();


			// Partes de trabajo pendientes de tranmisitir
			qstr = 
					" SELECT IdParte FROM PDA_PartesTrabajo " + 
					" WHERE ( Traspasado = 0 OR Traspasado IS NULL ) ";
			listado = _app.dbHelp().ExecuteDataRows( qstr );

			if ( listado != null ) {
	
				for ( rowTable dr : listado ) {
						
					TransmitirParteTrabajo( dr.getInt("IdParte"), false );		
		
				}			
		
			}
			
			// Lineas de los partes de trabajo pendientes de transmitir
			TransmitirParteTrabajoServicios( 0 );	

			// Inasistencias de los partes de trabajo pendientes de transmitir
			TransmitirParteTrabajoInasistencias( 0 );				
			
			// Respuestas de los partes de trabajo pendientes de transmitir
			TransmitirParteTrabajoRespuestas( 0, 0 );				
			
			// Sitios pendientes de transmitir
			qstr = 
					" SELECT CodigoInterno FROM Sitios " + 
					" WHERE ( NOT RegModif IS NULL ) ";
			// Sites and external employees are pending when RegModif is not NULL. They do not use
			// a Traspasado flag.
			listado = _app.dbHelp().ExecuteDataRows( qstr );

			if ( listado != null ) {
				for ( rowTable dr : listado ) {			
					TransmitirSitio( dr.getInt("CodigoInterno"), false );			
				}
			}

			// Empleados externos pendientes de transmitir
			qstr = 
					" SELECT CodigoInterno FROM EmpleadosExternos " + 
					" WHERE ( NOT RegModif IS NULL ) ";
			listado = _app.dbHelp().ExecuteDataRows( qstr );

			if ( listado != null ) {
				for ( rowTable dr : listado ) {			
					TransmitirEmpleadoExterno( dr.getInt("CodigoInterno"), false );			
				}
			}
			
			// Asignar terminales a servicios pendientes de transmitir
			qstr = 
					" SELECT Serie, Numero, NumeroServicio, CodTerminal FROM PDA_AsignarServicios " + 
					" WHERE ( Traspasado = 0 OR Traspasado IS NULL ) " ;
			listado = _app.dbHelp().ExecuteDataRows( qstr );

			if ( listado != null ) {
				for ( rowTable dr : listado ) {			
					TransmitirAsignarServicio( dr.getString("Serie"), dr.getInt("Numero"), dr.getInt("NumeroServicio"), dr.getInt("CodTerminal"), false );			
				}
			}

			// Asignar empleados a servicios pendientes de transmitir
			qstr = 
					" SELECT Serie, Numero, NumeroServicio, CodEmpleado FROM PDA_AsignarEmpleadoServicios " + 
					" WHERE ( Traspasado = 0 OR Traspasado IS NULL ) " ;
			listado = _app.dbHelp().ExecuteDataRows( qstr );

			if ( listado != null ) {
				for ( rowTable dr : listado ) {			
					TransmitirAsignarEmpleadoServicio( dr.getString("Serie"), dr.getInt("Numero"), dr.getInt("NumeroServicio"), dr.getInt("CodEmpleado"), false );			
				}
			}

			// Huellas dactilares de empleados pendientes de transmitir
			qstr = 
					" SELECT CodigoEmpleado, NumeroHuella FROM Empleados_Huellas " + 
					" WHERE ( Traspasado = 0 OR Traspasado IS NULL ) ";
			listado = _app.dbHelp().ExecuteDataRows( qstr );

			if ( listado != null ) {
				for ( rowTable dr : listado ) {			
					TransmitirEmpleadoHuella( dr.getInt("CodigoEmpleado"), dr.getInt("NumeroHuella"), false );			
				}
			}

			// Incidencias cerradas pendientes de transmitir
			qstr = 
					" SELECT Serie, Numero FROM PDA_Incidencias_Cerradas " + 
					" WHERE ( Traspasado = 0 OR Traspasado IS NULL ) " ;
			listado = _app.dbHelp().ExecuteDataRows( qstr );

			if ( listado != null ) {
				for ( rowTable dr : listado ) {			
					Transmitir_SegIncidencia( dr.getString("Serie"), dr.getInt("Numero"), false );			
				}
			}

			// Revisión de fichajes pendientes de transmitir
			qstr = 
					" SELECT PSerie, PNumero, NumeroLinea FROM PDA_Revision_Fichajes " + 
					" WHERE ( Traspasado = 0 OR Traspasado IS NULL ) ";
			listado = _app.dbHelp().ExecuteDataRows( qstr );

			if ( listado != null ) {
				for ( rowTable dr : listado ) {			
					Transmitir_RevFichaje( dr.getString("PSerie"), dr.getInt("PNumero"), dr.getInt("NumeroLinea"), false );			
				}
			}

			// Respuestas de la revisión de fichajes pendientes de transmitir
			qstr = 
					" SELECT PSerie, PNumero, NumeroLinea, NumeroPregunta FROM PDA_Revision_Fichajes_Respuestas " + 
					" WHERE ( Traspasado = 0 OR Traspasado IS NULL ) ";
			listado = _app.dbHelp().ExecuteDataRows( qstr );

			if ( listado != null ) {
				for ( rowTable dr : listado ) {			
					Transmitir_RevFichajeRespuesta( dr.getString("PSerie"), dr.getInt("PNumero"), dr.getInt("NumeroLinea"), dr.getInt("NumeroPregunta"), false );			
				}
			}

			// Servicios con datos completados pendientes de transmitir
			qstr = 
					" SELECT IdTarea, rowguid FROM PDA_Tareas_DatosIncompletos " + 
					" WHERE DatosCompletos = 1 AND ( Traspasado = 0 OR Traspasado IS NULL ) ";
			// Only rows whose data has already been completed (DatosCompletos = 1) are reported.
			// They are identified to the web service by rowguid.
			listado = _app.dbHelp().ExecuteDataRows( qstr );

			if ( listado != null ) {
				for ( rowTable dr : listado ) {			
					
					_app.wsCl().MarcarServicioDatosCompletos( dr.getString("rowguid") );			
					
				}
			}
			
			// Partes de servicios con datos completados pendientes de transmitir
			qstr = 
					" SELECT IdParteServicio, rowguid FROM Pda_Partes_Servicios_DatosIncompletos " + 
					" WHERE DatosCompletos = 1 AND ( Traspasado = 0 OR Traspasado IS NULL ) ";
			
			listado = _app.dbHelp().ExecuteDataRows( qstr );

			if ( listado != null ) {
				for ( rowTable dr : listado ) {			
					
					_app.wsCl().MarcarParteServicioDatosCompletos( dr.getString("rowguid") );			
					
				}
			}

			// Partes de servicios pendientes de transmitir
			try {
				
				qstr = 
						" SELECT IdParteServicio FROM PDA_Partes_Servicios " + 
						" WHERE ( Traspasado = 0 OR Traspasado IS NULL ) ";
				// This has its own try so that a missing PDA_Partes_Servicios table is created and
				// does not stop the steps after it.
				listado = _app.dbHelp().ExecuteDataRows( qstr );
	
				if ( listado != null ) {
					for ( rowTable dr : listado ) {			
						TransmitirParteServicio( dr.getInt("IdParteServicio"), false );			
					}
				}
							
			} 
			catch ( Exception ex ) {
				if ( ex.getMessage().toLowerCase().indexOf( "no such table" ) >= 0 ) {	// Si no existe la creo
					_app.dbHelp().ExecuteNonQuery( _app.dbHelp().sqlPdaPartesServicios );
				}
			}
			
			// Lineas de los partes de servicios pendientes de transmitir
			TransmitirParteServicioIncidencias( 0 );	

			TransmitirParteServicioFicheros( 0 );	

			TransmitirParteServicioProductos( 0 );	

			TransmitirParteServicioProductosLotesNumerosSerie( 0 );	

			TransmitirParteServicioPausas( 0 );	


			
			// Traspasos de almacén pendientes de transmitir
			qstr = 
					" SELECT Id FROM PDA_Almacen_Traspasos " + 
					" WHERE ( Traspasado = 0 OR Traspasado IS NULL ) ";
			listado = _app.dbHelp().ExecuteDataRows( qstr );

			if ( listado != null ) {
				for ( rowTable dr : listado ) {			
					TransmitirAlmacenTraspaso( dr.getInt("Id"), false );			
				}
			}			

			// Partes de servicios de traspasos de almacén pendientes de transmitir
			TransmitirAlmacenTraspasoPartesServicios( 0 );

			// Movimientos de traspasos de almacén pendientes de transmitir
			TransmitirAlmacenTraspasoMovimientos( 0 );

			// Lotes y números de serie de los movimientos de traspasos de almacén pendientes de transmitir
			TransmitirAlmacenTraspasoMovimientoLotesNumerosSerie( 0, 0 );

			// Transmite los log de servicios
			TransmitirLogServicios( false );
						
			// Transmite registros de beacons procesados por bluetooth
			TransmitirRegistrosBeaconsBluetooth( 0 );		
			
			// Transmite contactos de sitios
			TransmitirSitiosContactos( 0, 0 );		
			
			// Transmite eventos del dispositivo
			TransmitirEventosDispositivo();	
			
			// Transmite ficheros de empleado
			TransmitirFicherosEmpleados( 0 );	
			
			// Transmite códigos asociados
			TransmitirCodigosAsociados();	
						
			// Transmite tags asociados a empleados
			Transmitir_TagsNfc_Empleados();	

			
		} catch(Exception ex) {
			// Any error ends the whole pass here. The rows not reached keep their pending state.
			_app.Log().LogError( "Error EnviosWs.TransmitirPendiente.", ex );
		}
			
	}
		
	/**
	 * Sends the incidences of tasks that are not on hold and were already sent. IdTarea > 0 limits
	 * it to one task. IdTarea <= 0 sends all of them and also the orphan rows matched by rowguid.
	 * Errors are logged, not thrown.
	 */
	public void TransmitirIncidencias( int IdTarea ) {
		// Incidencias pendientes de trasmitir
		// ( Todas excepto las de las tareas en espera (no procesadas) )
		try {
			
			String qstr = 
					" SELECT I.* FROM PDA_Tareas_Incidencias AS I " + 
					" INNER JOIN PDA_Tareas AS T ON T.IdTarea = I.IdTarea " +
					" WHERE ( I.Traspasado = 0 OR I.Traspasado IS NULL ) " +
					"\tAND ( T.EnEspera = 0 OR T.EnEspera IS NULL ) ";
			if ( IdTarea > 0 ) qstr += " AND I.IdTarea = " + String.valueOf( IdTarea );
			// IdTarea > 0 limits the query to one task. Zero or a negative value means every task.
			qstr += " AND T.Traspasado = 1 "; // Para que no traspase las incidencias si el servicio no se ha traspasado antes
			List<rowTable> listado = _app.dbHelp().ExecuteDataRows( qstr );

			if ( listado != null ) {
	
				for ( rowTable dr : listado ) {
					TransmitirIncidencia( dr, false );		
				}			
		
			}

			// With IdTarea <= 0, a second pass picks up orphan rows whose IdTarea no longer exists
			// in PDA_Tareas (H.IdTarea IS NULL). They are matched to a task under another IdTarea
			// through RowIdSvc = rowguid. Rows with an empty RowIdSvc are excluded.
			if ( IdTarea <= 0 ) {
				// Busco también de la tabla de Tareas con rowguid por si se hubiera movido y tuviera un nuevo IdTarea en función del rowguid
				qstr = 
						" SELECT F.* FROM PDA_Tareas_Incidencias AS F " + 
						" LEFT JOIN PDA_Tareas AS H ON H.IdTarea = F.IdTarea " +
						" INNER JOIN PDA_Tareas AS T ON T.IdTarea <> F.IdTarea AND T.rowguid = F.RowIdSvc " +
						" WHERE ( F.Traspasado = 0 OR F.Traspasado IS NULL ) " +
						"\tAND ( T.EnEspera = 0 OR T.EnEspera IS NULL ) " +
						" AND H.IdTarea IS NULL AND F.RowIdSvc <> '' ";
				qstr += " AND T.Traspasado = 1 "; // Para que no traspase las incidencias si el servicio no se ha traspasado antes
				listado = _app.dbHelp().ExecuteDataRows( qstr );

				if ( listado != null ) {

					for ( rowTable dr : listado ) {
						TransmitirIncidencia( dr, false );		
					}			

				}
			}
							
		} catch(Exception ex) {
			_app.Log().LogError( "Error EnviosWs.TransmitirIncidencias.", ex );
		}
	}
	
	/**
	 * Same rules as TransmitirIncidencias, for PDA_Tareas_Respuestas.
	 */
	public void TransmitirRespuestas( int IdTarea ) {
		// Respuestas pendientes de trasmitir
		// ( Todas excepto las de las tareas en espera (no procesadas) )
		try {
			
			String qstr = 
					" SELECT R.* FROM PDA_Tareas_Respuestas AS R " + 
					" INNER JOIN PDA_Tareas AS T ON T.IdTarea = R.IdTarea " +
					" WHERE ( R.Traspasado = 0 OR R.Traspasado IS NULL ) " +
					"\tAND ( T.EnEspera = 0 OR T.EnEspera IS NULL ) ";
			if ( IdTarea > 0 ) qstr += " AND R.IdTarea = " + String.valueOf( IdTarea );
			qstr += " AND T.Traspasado = 1 ";  // Para que no traspase las respuestas si el servicio no se ha traspasado antes
			List<rowTable> listado = _app.dbHelp().ExecuteDataRows( qstr );

			if ( listado != null ) {
	
				for ( rowTable dr : listado ) {
					TransmitirRespuesta( dr, false );		
				}			
		
			}
			
			
			if ( IdTarea <= 0 ) {
				// Busco también de la tabla de Tareas con rowguid por si se hubiera movido y tuviera un nuevo IdTarea en función del rowguid
				qstr = 
						" SELECT F.* FROM PDA_Tareas_Respuestas AS F " + 
						" LEFT JOIN PDA_Tareas AS H ON H.IdTarea = F.IdTarea " +
						" INNER JOIN PDA_Tareas AS T ON T.IdTarea <> F.IdTarea AND T.rowguid = F.RowIdSvc " +
						" WHERE ( F.Traspasado = 0 OR F.Traspasado IS NULL ) " +
						"\tAND ( T.EnEspera = 0 OR T.EnEspera IS NULL ) " +
						" AND H.IdTarea IS NULL AND F.RowIdSvc <> '' ";
				qstr += " AND T.Traspasado = 1 "; // Para que no traspase las respuestas si el servicio no se ha traspasado antes
				listado = _app.dbHelp().ExecuteDataRows( qstr );

				if ( listado != null ) {

					for ( rowTable dr : listado ) {
						TransmitirRespuesta( dr, false );		
					}			

				}
			}
		} catch(Exception ex) {
			_app.Log().LogError( "Error EnviosWs.TransmitirRespuestas.", ex );
		}
	}
	
	/**
	 * Same rules as TransmitirIncidencias, for PDA_Tareas_Ficheros.
	 */
	public void TransmitirFicheros( int IdTarea ) {
		// Ficheros pendientes de trasmitir
		// ( Todos excepto los de las tareas en espera (no procesadas) )
		try {
			
			String qstr = 
					" SELECT F.* FROM PDA_Tareas_Ficheros AS F " +
					" INNER JOIN PDA_Tareas AS T ON T.IdTarea = F.IdTarea " +
					" WHERE ( F.Traspasado = 0 OR F.Traspasado IS NULL ) " +
					"\tAND ( T.EnEspera = 0 OR T.EnEspera IS NULL ) ";
			if ( IdTarea > 0 ) qstr += " AND F.IdTarea = " + String.valueOf( IdTarea );
			qstr += " AND T.Traspasado = 1 "; // Para que no traspase los ficheros si el servicio no se ha traspasado antes
			List<rowTable> listado = _app.dbHelp().ExecuteDataRows( qstr );

			if ( listado != null ) {
	
				for ( rowTable dr : listado ) {
					TransmitirFichero( dr, false );		
				}			
		
			}
			
			if ( IdTarea <= 0 ) {
				// Busco también de la tabla de Tareas con rowguid por si se hubiera movido y tuviera un nuevo IdTarea en función del rowguid
				qstr = 
						" SELECT F.* FROM PDA_Tareas_Ficheros AS F " + 
						" LEFT JOIN PDA_Tareas AS H ON H.IdTarea = F.IdTarea " +
						" INNER JOIN PDA_Tareas AS T ON T.IdTarea <> F.IdTarea AND T.rowguid = F.RowIdSvc " +
						" WHERE ( F.Traspasado = 0 OR F.Traspasado IS NULL ) " +
						"\tAND ( T.EnEspera = 0 OR T.EnEspera IS NULL ) " +
						" AND H.IdTarea IS NULL AND F.RowIdSvc <> '' ";
				qstr += " AND T.Traspasado = 1 "; // Para que no traspase los ficheros si el servicio no se ha traspasado antes
				listado = _app.dbHelp().ExecuteDataRows( qstr );

				if ( listado != null ) {

					for ( rowTable dr : listado ) {
						TransmitirFichero( dr, false );		
					}			

				}
			}
			
		} catch(Exception ex) {
			_app.Log().LogError( "Error EnviosWs.TransmitirFicheros.", ex );
		}
	}
	
	/**
	 * IdTarea <= 0 is ignored. EstoyEnInterfaz = true makes the method check the connection
	 * itself, because the batch caller has already done so. Tasks with idSitio < 0 are never sent.
	 * Errors are logged, not thrown.
	 */
	public void TransmitirTarea( int IdTarea, boolean EstoyEnInterfaz, boolean ParteServicios ) {	
		
		// Transmite un servicio de limpieza al servicio Web
		
		if ( IdTarea <= 0 ) return;
		
		try {
			
			if ( EstoyEnInterfaz ) {
				if ( !_app.CheckInternet() ) return;
			}
			
			ObjWsTarea tarObj = new ObjWsTarea();
			
			ObjTarea st = _app.dtTareas().getRegistroTarea( IdTarea , false );
			
			if ( st.idSitio < 0 ) return ;
			
			// Creamos objeto con los datos del servicio		
			tarObj.IdTarea = st.idInterno;			
			tarObj.IdSitio = st.idSitio;
			tarObj.Fecha = _app.ConvertHoraWS( st.Fecha );
			tarObj.HoraIni = _app.ConvertHoraWS( st.HIni );
			tarObj.HoraFin = _app.ConvertHoraWS( st.HFin );
			tarObj.CodigoZona = st.codZona;
			tarObj.TipoServicio = st.TipoServicio;					
			tarObj.Estado = st.Estado();
			tarObj.CodigoEmpleado = st.idEmpleado;			
			tarObj.CodigoVehiculo = st.idVehiculo;
			tarObj.Observaciones = st.Observaciones;			
			tarObj.Traspasado = st.Traspasado;
			tarObj.CodigoCuestionario = st.CodCuestionario;
			tarObj.Serie = st.Serie;
			tarObj.Numero = st.Numero;
			tarObj.NumeroServicio = st.NumeroServicio;
			tarObj.GpsLatitud = st.GpsLatitud;
			tarObj.GpsLongitud = st.GpsLongitud;
			tarObj.CellId = st.CellId;
			tarObj.CellLac = st.CellLac;
			tarObj.Gps = st.Gps;
			tarObj.RowGuid = st.RowGuid;
			tarObj.Incd_Serie = st.Incd_Serie;				
			tarObj.Incd_Numero = st.Incd_Numero;
			tarObj.CodigoProveedor = st.Proveedor;
			tarObj.Periodicidad = st.Periodicidad;
			tarObj.CodigoSeguimiento = st.CodigoSeguimiento;
			tarObj.CodCliente = st.CodCliente;
			tarObj.Incd_CodEstado = st.Incd_CodEstado;
			tarObj.CodigoContenedor = st.CodigoContenedor;
			tarObj.GrupoEstados = st.GrupoEstados;
			tarObj.GrupoTiposIncidencias = st.GrupoTiposIncidencias;
			tarObj.Unidades = st.Unidades;
			tarObj.CodigoRecorrido = st.CodigoRecorrido;
			tarObj.CodigoAgrupacion = st.CodigoAgrupacion;
			tarObj.GrupoServicios = st.GrupoServicios;
			tarObj.NumLineaCausaProblema = st.NumLineaCausaProblema;
			tarObj.SitiosHijo = st.SitiosHijo;
			tarObj.HoraModificado = st.HoraModificado;
			tarObj.CodSegAdicional = st.CodSegAdicional;
						
			// A task type of 0 or less is replaced only when a default above 0 is set.
			if ( (tarObj.TipoServicio <= 0 ) && (_tipServDef > 0) ) {		// Tipo de servicio por defecto
				tarObj.TipoServicio = _tipServDef;
			}
			
			
			// Para controlar si se ha de añadir indicador de que se han completado los datos del servicio
			tarObj.DatosIncompletos = ServicioConDatosPendientes( st.idInterno, st.RowGuid );
		
									
	        // Envío del servicio
			if (ParteServicios) {
				_app.wsCl().GuardarTareaParteServicio( tarObj );
			} else {
				_app.wsCl().GuardarTarea( tarObj );			
			}
						
		} catch(Exception ex) {
			_app.Log().LogError( "Error EnviosWs.TransmitirTarea.", ex );
		}
		
		
	}
	
}
