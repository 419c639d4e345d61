/*
 * Refreshes the app's local cache of server tables on a background thread. run lowers the thread
 * priority and calls ActualizarDatosCache. That method gives up early when there is no app, no
 * positive database version or no internet; otherwise it announces the update, reports terminal
 * details to the server and waits for parameter sync. It then clears cached state and requests
 * tables one after another in a fixed order, either downloading each one through wsCl().datosTabla
 * or, when a terminal parameter or the database version rules it out, only marking it synchronized
 * through TablaSincronizada. A separate chain, SincronizarSiguienteTabla with its listener, walks
 * _tablasSync by index and starts one TablaCacheThread per table.
 */
package syrador.ad.cleantec;

import android.content.Intent;
import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;

public class ActualizarCache implements Runnable {
	/**
	 * Supplies the database helpers, web client, parameters, logging and broadcasts used by every
	 * step; when null, ActualizarDatosCache returns at once without doing anything.
	 */
	private CleanTECApp _app = null;
	/**
	 * Table names consumed in list order by SincronizarSiguienteTabla, with _ixTabla holding the
	 * position of the next name to start.
	 */
	private ArrayList<String> _tablasSync = new ArrayList<>();
	/**
	 * Only ever incremented and never reset, so once it reaches the list size every later call to
	 * SincronizarSiguienteTabla takes the end branch.
	 */
	private int _ixTabla = 0;
	
	/**
	 * Only stores the app; no work starts until run or ActualizarDatosCache is called.
	 */
	public ActualizarCache(CleanTECApp app) {
		_app = app;
	}

	@Override
	public void run() {
		// Background priority keeps the long chain of network and database calls below the UI
		// thread in the scheduler before the synchronous update begins.
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		ActualizarDatosCache();
	}
	
	/**
	 * Runs synchronously on the calling thread and returns only after the last request, the
	 * cleanup and the optimize step. Any exception is logged rather than rethrown, so a failure
	 * partway through leaves every later table unrequested and skips LimpiarDatosViejos.
	 */
	public void ActualizarDatosCache() {
		try {
			// Naming the thread makes this work identifiable in thread dumps and in the debugger.
			Thread.currentThread().setName("ActualizarCache.ActualizarDatosCache.");
			
			if (_app == null) {
				return;
			}
			// A version of zero or less is treated as having no usable local database. The same
			// numeric value is compared against the thresholds further down to decide which tables
			// are fetched.
			if (_app.DBVersion() <= 0) {
				return;
			}
			if (_app.CheckInternet() == false) {
				return;
			}
			
			// The action string and the "msg" extra carry the localized text to whatever receiver
			// listens for toast messages.
			Intent toast = new Intent("syrador.ad.cleantec.msg_toast");
			toast.putExtra("msg", _app.getString(R.string.msg_actualizando_cache));
			_app.sendBroadcast(toast);
			
			// The status notification appears unless the Terminal_NoNotifCache parameter is true;
			// the broadcast above is sent either way.
			if (!_app.dbFunc().ValorBooleanoParametro(SqlKeys.Terminal_NoNotifCache)) {
				_app.LanzarNotificacionEstado(R.string.msg_actualizando_cache);
			}
			
			// Sends the app version, device name and OS as release plus SDK level, for example "13
			// (33)", before any table is loaded.
			_app.wsCl().ActualizarParametroTerminal(SqlKeys.Term_VersionApp, String.valueOf(_app.VersionAplicacion()));
			_app.wsCl().ActualizarParametroTerminal(SqlKeys.Term_DeviceName, _app.getDeviceName());
			_app.wsCl().ActualizarParametroTerminal(SqlKeys.Term_VersionOs, Build.VERSION.RELEASE + " (" + String.valueOf(Build.VERSION.SDK_INT) + ")");
			
			// Esperar (hasta 12 intentos) a que termine la sincronización de parámetros
			if (_app.getSyncParams()) {
				// Polls up to 12 times at 10-second intervals, roughly 120 seconds at most, and
				// then continues even if parameter sync is still running. An interrupted sleep is
				// swallowed without counting as an attempt, so interruptions lengthen the wait.
				int i = 0;
				while (i < 12 && _app.getSyncParams()) {
					try {
						Thread.sleep(10000);
						i++;
					} catch (Exception ignored) {
					}
				}
			}
			
			// Replaces the in-memory cache map, drops the Tmp_Sitios table and resets every
			// last-id marker to empty, so the table loads that follow start with empty markers.
			_app._arrCache = new HashMap<>();
			_app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Tmp_Sitios");
			_app.SetLastIdSitios("");
			_app.SetLastIdSitiosAmbitos("");
			_app.SetLastIdListasProductosLineas("");
			_app.SetLastIdSitiosContratos("");
			_app.SetLastIdClientes("");
			_app.SetLastIdGruposServiciosLin("");
			_app.SetLastIdProductos("");
			_app.SetLastIdTiposServicios("");
			_app.SetLastIdSitiosPlagasAux("");
			_app.SetLastIdSitiosContactos("");
			_app.SetLastIdSitiosContactosAmbitos("");
			
			// These tables are requested on every run regardless of parameters.
			_app.wsCl().datosTabla("Areas");
			_app.wsCl().datosTabla("Zonas");
			_app.wsCl().datosTabla("Empleados");
			_app.wsCl().datosTabla("Cuestionarios_Opciones");
			_app.wsCl().datosTabla("Cuestionarios_Preguntas");
			_app.wsCl().datosTabla("Series");
			_app.wsCl().datosTabla("Sitios");
			_app.wsCl().datosTabla("TiposServicios");
			_app.wsCl().datosTabla("TiposServicios_Asociaciones");
			_app.wsCl().datosTabla("TiposServicios_Estados");
			_app.wsCl().datosTabla("TiposServicios_Incidencias");
			_app.wsCl().datosTabla("TiposSitios");
			_app.wsCl().datosTabla("Turnos");
			_app.wsCl().datosTabla("Vehiculos");
			_app.wsCl().datosTabla("Sitios_Codigos");
			_app.wsCl().datosTabla("sitios_contratos");
			
			// Pending services take one of three paths. In zip mode DescargarDatosZip(false) is
			// called, and partes_servicios_pendientes is only marked when service parts are
			// inactive. Otherwise the tables are fetched one by one. When the feature is off, both
			// tables are marked synchronized.
			if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Activo_ServiciosPendientes)) {
				if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_ServiciosPendientesZip)) {
					_app.dtCache2().DescargarDatosZip(false);
					
					if (!_app.dbFunc().ValorBooleanoParametro(SqlKeys.Activo_PartesServicios)) {
						_app.TablaSincronizada("partes_servicios_pendientes", true, false);
					}
				} else {
					if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Activo_PartesServicios)) {
						_app.wsCl().datosTabla("partes_servicios_pendientes");
					} else {
						_app.TablaSincronizada("partes_servicios_pendientes", true, false);
					}
					_app.wsCl().datosTabla("servicios_pendientes");
				}
			} else {
				_app.TablaSincronizada("partes_servicios_pendientes", true, false);
				_app.TablaSincronizada("servicios_pendientes", true, false);
			}
			
			_app.wsCl().datosTabla("motivos");
			
			// Any one of the four flags, such as fingerprint clock-in, is enough to load the
			// clock-in codes and schedules; with all four false the three tables are only marked.
			if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Activo_PartesTrabajo)
					|| _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_FichajeEmpleado)
					|| _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_FichajeHuella)
					|| _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_FiltServPendHorEmpleado)) {
				_app.wsCl().datosTabla("empleados_codigosfichaje");
				_app.wsCl().datosTabla("horarios");
				_app.wsCl().datosTabla("horarioslin");
			} else {
				_app.TablaSincronizada("empleados_codigosfichaje", true, false);
				_app.TablaSincronizada("horarios", true, false);
				_app.TablaSincronizada("horarioslin", true, false);
			}
			
			// The same pair of flags also controls CalificacionIncidencias further down.
			if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Activo_SeguimientoIncidencias)
					|| _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CerrarSegIncidencias)) {
				_app.wsCl().datosTabla("tiposincidencias");
				_app.wsCl().datosTabla("tiposincidencias_estados");
				_app.wsCl().datosTabla("incidencias");
			} else {
				_app.TablaSincronizada("tiposincidencias", true, false);
				_app.TablaSincronizada("tiposincidencias_estados", true, false);
				_app.TablaSincronizada("incidencias", true, false);
			}
			
			_app.wsCl().datosTabla("oficios");

			// Term_CargarProductos also controls ProductosNoEntregar, ProductosEntregaMax,
			// productos_ambitos and productos_lotesnumerosserie below.
			if (!_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarProductos)) {
				_app.TablaSincronizada("tiposproductos", true, false);
				_app.TablaSincronizada("productos", true, false);
			} else {
				_app.wsCl().datosTabla("tiposproductos");
				_app.wsCl().datosTabla("productos");
			}
			
			if (!_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_AsignarProveedor)) {
				_app.TablaSincronizada("proveedores", true, false);
			} else {
				_app.wsCl().datosTabla("proveedores");
			}
			
			_app.wsCl().datosTabla("ambitos");
			
			// sitios_ambitos is loaded unless Term_NoSitiosAmbitos is set. Even then it is loaded
			// when Term_Servc_InfAmbtSitio, after trimming, holds something other than empty or
			// "."; for example " . " trims to "." and the table is only marked.
			if (!_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_NoSitiosAmbitos)) {
				_app.wsCl().datosTabla("sitios_ambitos");
			} else {
				String tmpAmb = _app.dbFunc().ValorParametro(SqlKeys.Term_Servc_InfAmbtSitio).trim();
				if (tmpAmb.equals("") || tmpAmb.equals(".")) {
					_app.TablaSincronizada("sitios_ambitos", true, false);
				} else {
					_app.wsCl().datosTabla("sitios_ambitos");
				}
			}
			
			_app.wsCl().datosTabla("gruposservicios");
			_app.wsCl().datosTabla("gruposservicioslin");
			_app.wsCl().datosTabla("gruposservicios_causasproblemas");
			
			if (!_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichTipServ)) {
				_app.TablaSincronizada("tiposservicios_ficheros", true, false);
			} else {
				_app.wsCl().datosTabla("tiposservicios_ficheros");
			}
			
			_app.wsCl().datosTabla("periodicidades");
			_app.wsCl().datosTabla("cuestionarios");
			
			// The full sitios_ficheros load takes priority. Without it, the
			// sitios_ficheros_servpend variant is fetched only when both its own flag and pending
			// services are active; otherwise sitios_ficheros is marked synchronized.
			if (!_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichSitios)) {
				if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichSitServPend)
						&& _app.dbFunc().ValorBooleanoParametro(SqlKeys.Activo_ServiciosPendientes)) {
					_app.wsCl().datosTabla("sitios_ficheros_servpend");
				} else {
					_app.TablaSincronizada("sitios_ficheros", true, false);
				}
			} else {
				_app.wsCl().datosTabla("sitios_ficheros");
			}
			
			// Clients are needed whenever either service-level or site-level client assignment is
			// enabled.
			if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_AsignarClienteServc)
					|| _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_AsignarClienteSitio)) {
				_app.wsCl().datosTabla("clientes");
			} else {
				_app.TablaSincronizada("clientes", true, false);
			}
			
			_app.wsCl().datosTabla("TiposServicios_CalifIncd");
			_app.wsCl().datosTabla("TiposSitios_TiposServicios");
			
			if (!_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_EmpleadosExternos)) {
				_app.TablaSincronizada("empleadosexternos", true, false);
			} else {
				_app.wsCl().datosTabla("empleadosexternos");
			}
			
			_app.wsCl().datosTabla("GruposEmpleados");
			
			if (!_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarProductos)) {
				_app.TablaSincronizada("ProductosNoEntregar", true, false);
				_app.TablaSincronizada("ProductosEntregaMax", true, false);
			} else {
				_app.wsCl().datosTabla("ProductosNoEntregar");
				_app.wsCl().datosTabla("ProductosEntregaMax");
			}
			
			if (!_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarContenedores)) {
				_app.TablaSincronizada("Contenedores", true, false);
			} else {
				_app.wsCl().datosTabla("Contenedores");
			}
			
			// Either flag loads the product lists and their lines. The employee-group link table
			// is fetched only with Term_EntregaProductos; with only Term_CargarListasProductos set
			// it is marked synchronized.
			if (!_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_EntregaProductos)
					&& !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarListasProductos)) {
				_app.TablaSincronizada("ListasProductos", true, false);
				_app.TablaSincronizada("ListasProductos_Lineas", true, false);
				_app.TablaSincronizada("ListasProductos_GruposEmpleados", true, false);
			} else {
				_app.wsCl().datosTabla("ListasProductos");
				_app.wsCl().datosTabla("ListasProductos_Lineas");
				if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_EntregaProductos)) {
					_app.wsCl().datosTabla("ListasProductos_GruposEmpleados");
				} else {
					_app.TablaSincronizada("ListasProductos_GruposEmpleados", true, false);
				}
			}
			
			if (!_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_AsignarServPend)) {
				_app.TablaSincronizada("Terminales", true, false);
			} else {
				_app.wsCl().datosTabla("Terminales");
			}
			
			if (!_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_ServiciosCompletados)) {
				_app.TablaSincronizada("Servicios_Completados", true, false);
				_app.TablaSincronizada("Servicios_Completados_Incidencias", true, false);
				_app.TablaSincronizada("Servicios_Completados_Productos", true, false);
				_app.TablaSincronizada("Servicios_Completados_Respuestas", true, false);
				_app.TablaSincronizada("Servicios_Completados_Ficheros", true, false);
			} else {
				_app.wsCl().datosTabla("Servicios_Completados");
				_app.wsCl().datosTabla("Servicios_Completados_Incidencias");
				_app.wsCl().datosTabla("Servicios_Completados_Productos");
				_app.wsCl().datosTabla("Servicios_Completados_Respuestas");
				_app.wsCl().datosTabla("Servicios_Completados_Ficheros");
			}
			
			// When transfers are enabled but zip mode is on, these two tables are neither fetched
			// nor marked in this method.
			if (!_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarTraspasosPendientes)) {
				_app.TablaSincronizada("Traspasos_Pendientes", true, false);
				_app.TablaSincronizada("TraspasosLineas_Pendientes", true, false);
			} else if (!_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_ServiciosPendientesZip)) {
				_app.wsCl().datosTabla("Traspasos_Pendientes");
				_app.wsCl().datosTabla("TraspasosLineas_Pendientes");
			}
			
			// DBVersion is compared as a plain number, so for example 3.48 falls below 3.481 and
			// the three tables are only marked synchronized.
			if (_app.DBVersion() >= 3.481) {
				_app.wsCl().datosTabla("Cuestionarios_Visibilidad");
				_app.wsCl().datosTabla("Cuestionarios_RespuestasCascada");
				_app.wsCl().datosTabla("Cuestionarios_Grupos");
			} else {
				_app.TablaSincronizada("Cuestionarios_Visibilidad", true, false);
				_app.TablaSincronizada("Cuestionarios_RespuestasCascada", true, false);
				_app.TablaSincronizada("Cuestionarios_Grupos", true, false);
			}
			
			// The table is marked when pending-service answers are not loaded or are answered on
			// the fly. In zip mode with loading enabled, it is neither fetched nor marked here.
			if (!_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarRespServPend)
					|| _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_RespServcPend_AlVuelo)) {
				_app.TablaSincronizada("Servicios_Pendientes_Respuestas", true, false);
			} else {
				if (!_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_ServiciosPendientesZip)) {
					if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_RespServcPend_AlVuelo)) {
						_app.TablaSincronizada("Servicios_Pendientes_Respuestas", true, false);
					} else {
						_app.wsCl().datosTabla("Servicios_Pendientes_Respuestas");
					}
				}
			}
			
			// && binds tighter than ||, so the test is (PartesTrabajo and
			// FichajeCargarIncompletos) or ((FichajeEmpleado or FichajeHuella) and
			// FichajeEmpldCargarIncompletos).
			if ((_app.dbFunc().ValorBooleanoParametro(SqlKeys.Activo_PartesTrabajo) && _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_FichajeCargarIncompletos))
					|| (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_FichajeEmpleado) || _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_FichajeHuella)) && _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_FichajeEmpldCargarIncompletos)) {
				_app.wsCl().datosTabla("PartesTrabajo_Incompletos");
				_app.wsCl().datosTabla("PartesTrabajo_Servicios_Incompletos");
			} else {
				_app.TablaSincronizada("PartesTrabajo_Incompletos", true, false);
				_app.TablaSincronizada("PartesTrabajo_Servicios_Incompletos", true, false);
			}

			// History tables require both work parts to be active and their loading to be enabled.
			if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Activo_PartesTrabajo)
					&& _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarPartesTrabajo)) {
				_app.wsCl().datosTabla("PartesTrabajo_Historico");
				_app.wsCl().datosTabla("PartesTrabajo_Servicios_Historico");
				_app.wsCl().datosTabla("PartesTrabajo_Inasistencias_Historico");
			} else {
				_app.TablaSincronizada("PartesTrabajo_Historico", true, false);
				_app.TablaSincronizada("PartesTrabajo_Servicios_Historico", true, false);
				_app.TablaSincronizada("PartesTrabajo_Inasistencias_Historico", true, false);
			}
			
			if (!_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_Planos_Ambitos)) {
				_app.TablaSincronizada("Planos", true, false);
			} else {
				_app.wsCl().datosTabla("Planos");
			}
			
			if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_FichajeHuella)
					|| _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_RegistrarHuellas)
					|| _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_AltaServcHuella)) {
				// The check is a case-sensitive substring match on Build.MODEL. Devices whose
				// model contains QuaneTia load Empleados_Huellas_Tipo2 instead of Empleados_Huellas.
				if (Build.MODEL.indexOf("QuaneTia") >= 0) {
					_app.wsCl().datosTabla("Empleados_Huellas_Tipo2");
				} else {
					_app.wsCl().datosTabla("Empleados_Huellas");
				}
			} else {
				_app.TablaSincronizada("Empleados_Huellas", true, false);
			}
			
			if (!_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichTipoSitios)) {
				_app.TablaSincronizada("tipossitios_ficheros", true, false);
			} else {
				_app.wsCl().datosTabla("tipossitios_ficheros");
			}
			
			if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Activo_SeguimientoIncidencias)
					|| _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CerrarSegIncidencias)) {
				_app.wsCl().datosTabla("CalificacionIncidencias");
			} else {
				_app.TablaSincronizada("CalificacionIncidencias", true, false);
			}
			
			// The version threshold is checked first; at 3.78 or above the table still needs work
			// parts or one of the two clock-in flags.
			if (_app.DBVersion() >= 3.78) {
				if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Activo_PartesTrabajo)
						|| _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_FichajeEmpleado)
						|| _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_FichajeHuella)) {
					_app.wsCl().datosTabla("empleados_filtrosturnos");
				} else {
					_app.TablaSincronizada("empleados_filtrosturnos", true, false);
				}
			} else {
				_app.TablaSincronizada("empleados_filtrosturnos", true, false);
			}
			
			if (!_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarMunicipios)) {
				_app.TablaSincronizada("municipios", true, false);
			} else {
				_app.wsCl().datosTabla("municipios");
			}
			// This is an inverted comparison: below 3.88 the table is only marked synchronized,
			// and from 3.88 it is fetched.
			if (_app.DBVersion() < 3.88) {
				_app.TablaSincronizada("gruposincidencias", true, false);
			} else {
				_app.wsCl().datosTabla("gruposincidencias");
			}
			
			// The route tables are marked only when all three route-related flags are false; any
			// one of them loads all three tables.
			if (!_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_SelectFiltroRecorrido)
					&& !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarRecorridos)
					&& !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_ServPend_OrdenRecorrido)) {
				_app.TablaSincronizada("recorridos", true, false);
				_app.TablaSincronizada("recorridoslin", true, false);
				_app.TablaSincronizada("recorridos_tiposservicios", true, false);
			} else {
				_app.wsCl().datosTabla("recorridos");
				_app.wsCl().datosTabla("recorridoslin");
				_app.wsCl().datosTabla("recorridos_tiposservicios");
			}
			
			if (!_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_ComprobacionFichajes)) {
				_app.TablaSincronizada("partestrabajo_servicios_respuestas_historico", true, false);
			} else {
				_app.wsCl().datosTabla("partestrabajo_servicios_respuestas_historico");
			}
			
			// Works like the transfers block: with resources enabled and zip mode on, the table is
			// neither fetched nor marked here.
			if (!_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_ServPendRecursos)) {
				_app.TablaSincronizada("Servicios_Pendientes_Recursos", true, false);
			} else if (!_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_ServiciosPendientesZip)) {
				_app.wsCl().datosTabla("Servicios_Pendientes_Recursos");
			}

			// The labour calendar shares the Term_SelectFiltroRecorrido flag with the route tables
			// above.
			if (!_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_SelectFiltroRecorrido)) {
				_app.TablaSincronizada("calendariolaboral", true, false);
			} else {
				_app.wsCl().datosTabla("calendariolaboral");
			}
			
			if (_app.DBVersion() >= 4.4) {
				_app.wsCl().datosTabla("GruposEstados");
				_app.wsCl().datosTabla("GruposEstados_Estados");
			} else {
				_app.TablaSincronizada("GruposEstados", true, false);
				_app.TablaSincronizada("GruposEstados_Estados", true, false);
			}
			
			if (!_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarHorariosEmpleados)) {
				_app.TablaSincronizada("Empleados_Horarios", true, false);
			} else {
				_app.wsCl().datosTabla("Empleados_Horarios");
			}
			
			if (_app.DBVersion() >= 5.08) {
				_app.wsCl().datosTabla("GruposTiposIncidencias");
				_app.wsCl().datosTabla("GruposTiposIncidencias_Incidencias");
			} else {
				_app.TablaSincronizada("GruposTiposIncidencias", true, false);
				_app.TablaSincronizada("GruposTiposIncidencias_Incidencias", true, false);
			}
			
			// The three completed-parts tables share one condition, each needing both
			// Term_ServiciosCompletados and Activo_PartesServicios; below 5.22 all three are
			// marked synchronized.
			if (_app.DBVersion() >= 5.22) {
				if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_ServiciosCompletados)
						&& _app.dbFunc().ValorBooleanoParametro(SqlKeys.Activo_PartesServicios)) {
					_app.wsCl().datosTabla("partes_servicios_completados");
				} else {
					_app.TablaSincronizada("partes_servicios_completados", true, false);
				}
				
				if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_ServiciosCompletados)
						&& _app.dbFunc().ValorBooleanoParametro(SqlKeys.Activo_PartesServicios)) {
					_app.wsCl().datosTabla("partes_servicios_completados_incidencias");
				} else {
					_app.TablaSincronizada("partes_servicios_completados_incidencias", true, false);
				}
				
				if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_ServiciosCompletados)
						&& _app.dbFunc().ValorBooleanoParametro(SqlKeys.Activo_PartesServicios)) {
					_app.wsCl().datosTabla("partes_servicios_completados_productos");
				} else {
					_app.TablaSincronizada("partes_servicios_completados_productos", true, false);
				}
			} else {
				_app.TablaSincronizada("partes_servicios_completados", true, false);
				_app.TablaSincronizada("partes_servicios_completados_incidencias", true, false);
				_app.TablaSincronizada("partes_servicios_completados_productos", true, false);
			}
			
			// Sitios_Padres requires version 5.24 or higher, at least one of the parent/child view
			// flags, and the multiple-parents setting.
			if (_app.DBVersion() >= 5.24
					&& (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_VerDatosSitiosHijos)
					|| _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_VerDatosSitioPadre))
					&& _app.dbFunc().ValorBooleanoParametro(SqlKeys.Sitios_MultiplesPadres)) {
				_app.wsCl().datosTabla("Sitios_Padres");
			} else {
				_app.TablaSincronizada("Sitios_Padres", true, false);
			}
			
			if (_app.DBVersion() >= 5.35
					&& _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarListasProductos)) {
				_app.wsCl().datosTabla("TiposServicios_ListasProductos");
			} else {
				_app.TablaSincronizada("TiposServicios_ListasProductos", true, false);
			}
			
			// Another inverted comparison: versions below 5.43 mark almacenes synchronized, and
			// higher versions fetch it.
			if (_app.DBVersion() < 5.43) {
				_app.TablaSincronizada("almacenes", true, false);
			} else {
				_app.wsCl().datosTabla("almacenes");
			}
			
			if (_app.DBVersion() >= 5.59) {
				_app.wsCl().datosTabla("Cuestionarios_BloqEstado");
			} else {
				_app.TablaSincronizada("Cuestionarios_BloqEstado", true, false);
			}
			
			if (_app.DBVersion() >= 5.64) {
				_app.wsCl().datosTabla("TiposServicios_NumFotos");
			} else {
				_app.TablaSincronizada("TiposServicios_NumFotos", true, false);
			}
			
			// Version and parameter must both hold; for example, version 4.4 with
			// Term_CargarTipDocs set still only marks TiposDocumentos.
			if (_app.DBVersion() >= 4.5
					&& _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarTipDocs)) {
				_app.wsCl().datosTabla("TiposDocumentos");
			} else {
				_app.TablaSincronizada("TiposDocumentos", true, false);
			}
			
			if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarProductos)) {
				_app.wsCl().datosTabla("productos_ambitos");
			} else {
				_app.TablaSincronizada("productos_ambitos", true, false);
			}
			
			if (_app.DBVersion() >= 7.13) {
				_app.wsCl().datosTabla("Cuestionarios_Obligatoriedad");
			} else {
				_app.TablaSincronizada("Cuestionarios_Obligatoriedad", true, false);
			}
			
			if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarSitiosContactos)) {
				_app.wsCl().datosTabla("sitios_contactos");
				_app.wsCl().datosTabla("sitios_contactos_ambitos");
			} else {
				_app.TablaSincronizada("sitios_contactos", true, false);
				_app.TablaSincronizada("sitios_contactos_ambitos", true, false);
			}
			
			// The parameter is read by literal key and its raw length is tested without trimming,
			// so unlike the check on Term_Servc_InfAmbtSitio, a value of only spaces still loads
			// sitios_plagasaux.
			if (_app.dbFunc().ValorParametro("wsad_skpl_codigozonaplagas").length() > 0) {
				_app.wsCl().datosTabla("sitios_plagasaux");
			} else {
				_app.TablaSincronizada("sitios_plagasaux", true, false);
			}
			
			if (_app.DBVersion() >= 7.84
					&& _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarResxStrings)) {
				_app.wsCl().datosTabla("resx_strings");
			} else {
				_app.TablaSincronizada("resx_strings", true, false);
			}
			
			if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_VerFicherosEmpleado)) {
				_app.wsCl().datosTabla("empleados_ficheros");
			} else {
				_app.TablaSincronizada("empleados_ficheros", true, false);
			}
			
			if (_app.DBVersion() >= 7.87) {
				_app.wsCl().datosTabla("tiposservicios_grupoestadosareas");
			} else {
				_app.TablaSincronizada("tiposservicios_grupoestadosareas", true, false);
			}
			
			if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarProductos)
					&& _app.DBVersion() >= 8.02) {
				_app.wsCl().datosTabla("productos_lotesnumerosserie");
			} else {
				_app.TablaSincronizada("productos_lotesnumerosserie", true, false);
			}
			
			// The employee terminal configuration needs either employee identification or
			// mandatory login, and version 8.69 or higher.
			if ((_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_IdentificarEmpleado)
					|| _app.dbFunc().ValorBooleanoParametro(SqlKeys.Terminales_LoginRequerido))
					&& _app.DBVersion() >= 8.69) {
				_app.wsCl().datosTabla("Terminales_ConfigEmpleados");
			} else {
				_app.TablaSincronizada("Terminales_ConfigEmpleados", true, false);
			}
			
			_app.wsCl().ObtenerTraducciones();
			
			// Limpiar datos viejos
			_app.LimpiarDatosViejos();
			
			// Optimizar
			_app.dbHelp().ExecuteNonQuery("PRAGMA optimize;");
		} catch (Exception ex) {
			// Both the early exits and this catch leave the broadcast and notification with no
			// completion message from this method.
			_app.Log().LogError("Error CleanTECApp.ActualizarDatosCache.", ex);
		}
	}
	
	/**
	 * Starts at most one TablaCacheThread per call. Each TablaSincrinizada callback on
	 * tabSyncListener calls this again, so tables advance one start per callback. With three
	 * names, calls at indexes 0, 1 and 2 start threads, and the fourth call removes the listener.
	 */
	private void SincronizarSiguienteTabla() {
		try {
			// Past the end of the list, the listener is removed so further sync notifications stop
			// re-entering this method.
			if (_ixTabla >= _tablasSync.size()) {
				if (tabSyncListener != null) {
					_app.removeTablaSincronizadaListener(tabSyncListener);
				}
				return;
			}
			
			String tabla = _tablasSync.get(_ixTabla);
			// The index advances before the thread starts, so a callback that arrives quickly
			// already sees the next position.
			_ixTabla++;
			
			// Each table gets its own thread, so this method returns without waiting for the
			// download to finish.
			Thread tabThread = new Thread(new TablaCacheThread(_app, tabla));
			tabThread.start();
		} catch (Exception ex) {
			// A failure here is logged and no thread is started, so the chain only continues if
			// another callback arrives.
			_app.Log().LogError("Error CleanTECApp.SincronizarSiguienteTabla.", ex);
		}
	}
	
	/**
	 * Created with the instance, so the listener exists before SincronizarSiguienteTabla can try
	 * to remove it.
	 */
	private TablaSincronizadaListener tabSyncListener = new TablaSincronizadaListener() {
		@Override
		public void TablaSincrinizada(String table) {
			SincronizarSiguienteTabla();
		}
	};
}
