package syrador.ad.cleantec;
import android.os.Debug;
import android.util.Log;

import com.github.anrwatchdog.ANRWatchDog;
import java.util.Locale;
import org.ksoap2.serialization.SoapObject;

/**
 * Rebuilds the local cache tables from web service responses, one table per call, through an
 * app-wide CleanTECApp.
 */
public class TablasCache {
	private CleanTECApp _app;
	private boolean _imp_servc_pend=false;
	
	public TablasCache(CleanTECApp app) {
		try
		{
			_app =app;
			if (getApp().BugReport()) {
				// Only values above 5 are used, multiplied by 1000 to give milliseconds (7 gives a
				// 7000 ms timeout). Values of 5 or less fall back to the library's default
				// timeout.
				int num =getApp().dbFunc().ValorIntParametro(SqlKeys.Term_ANR_TimeOut);
				if (num>5){
					new ANRWatchDog(num*1000).start();
				} else {
					new ANRWatchDog().start();
				}
			}			
		} catch (Exception e) {
			// _app is assigned before anything that can throw, so the error can still be logged
			// here.
			_app.Log().LogError("Error al Iniciar CleanTECApp.",e);
		}
	}
	
    /**
     * Instancia local de la APLICACION
     */
    private CleanTECApp getApp() 
	{
    	return _app;
    }

	/**
	 * Returns true only when the named table was rebuilt, or when no data came back for a table
	 * this terminal has switched off. An unknown name, a null name or any exception returns false.
	 */
	public Boolean ActualizarTabla(SoapObject respuesta,String tabla)
	{
		Boolean resultado=false;
	
		try
		{
			// A fixed locale makes the lowercasing independent of the device language, so the
			// comparisons below match the same way on every device. A null tabla throws here and
			// ends in the catch, returning false.
			tabla = tabla.toLowerCase(Locale.FRANCE);
			// An empty name matches no branch below and returns false.
			if (respuesta == null || tabla.equals(""))
			{
				// Sin datos: se da por correcto si la tabla no esta activa en el terminal
				if (tabla.equals("servicios_pendientes"))
				{
					if (!getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Activo_ServiciosPendientes))
						return true;
				} 
				else if(tabla.equals("Servicios_Pendientes_AsignEmpld".toLowerCase()))
				{
					if (!getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_Servc_AsignEmpld_OnLine))
						return true;
				} 
				else if(tabla.equals("Empleados_Asign_ServcPend".toLowerCase()))
				{
					if (!getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_Servc_AsignEmpld_OnLine))
						return true;
				} 
				else if (tabla.equals("servicios_completados"))
				{
					if (!getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_ServiciosCompletados))
						return true;
				} 
				else if (tabla.equals("servicios_completados_incidencias"))
				{
					if (!getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_ServiciosCompletados))
						return true;
				} 
				else if (tabla.equals("servicios_completados_productos"))
				{
					if (!getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_ServiciosCompletados))
						return true;
				} 
				else if (tabla.equals("servicios_completados_respuestas"))
				{
					if (!getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_ServiciosCompletados))
						return true;
				} 
				else if (tabla.equals("servicios_pendientes_respuestas"))
				{
					// Here no data counts as correct only when both parameters are off, because
					// either one alone needs this table.
					if (!getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarRespServPend) && !getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_RespServcPend_AlVuelo) )
						return true;
				} 
				else if (tabla.equals("servicios_pendientes_recursos"))
				{
					if (!getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_ServPendRecursos))
						return true;
				}
				// Reached when the table's parameter is on or the name is not listed. A missing
				// response for an active table is reported as a failure.
				return resultado;
			}
			else
			{
				tabla = tabla.toLowerCase(Locale.FRANCE);
				// The name stays on the worker thread after this method returns, so later log
				// lines from the same thread still show the last table handled.
				Thread.currentThread().setName("CleanTECWS.ActualizarTabla: "  + tabla);
				if (Debug.isDebuggerConnected())
				{
					Log.i("syrador.ad.cleantec","DBG:ActualizarTabla: " + tabla + "; ");
				}	
				// Every literal compared here must be lower case, because tabla was lowercased
				// above. An unmatched name leaves resultado false.
				if (tabla.equals("areas"))
				{
					resultado = ActualizarAreas(respuesta);
				}
				else if(tabla.equals("zonas"))
				{
					resultado = ActualizarZonas(respuesta);
				}
				else if(tabla.equals("empleados"))
				{
					resultado = ActualizarEmpleados(respuesta);
				} 
				else if(tabla.equals("Empleados_Asign_ServcPend".toLowerCase()))
				{
					resultado = ActualizarEmpleados(respuesta,true);
				} 
				else if (tabla.equals("empleadosexternos"))
				{
					resultado = ActualizarEmpleadosExternos(respuesta);
				} 
				else if (tabla.equals("cuestionarios_opciones"))
				{
					resultado = ActualizarCuestionariosOpciones(respuesta);
				} 
				else if (tabla.equals("cuestionarios_preguntas"))
				{
					resultado = ActualizarCuestionariosPreguntas(respuesta);
				} 
				else if (tabla.equals("series"))
				{
					resultado = ActualizarSeries(respuesta);
				} 
				else if (tabla.equals("sitios"))
				{
					resultado = ActualizarSitios(respuesta);
				} 
				else if(tabla.equals("sitios_huerfanos"))
				{
					// Both sitios_huerfanos and descargamanual_sitios are loaded by the same
					// method.
					resultado = ActualizarSitiosDescargaManual(respuesta);
				}
				else if (tabla.equals("tiposservicios"))
				{
					resultado = ActualizarTiposServicios(respuesta);
				} 
				else if (tabla.equals("tiposservicios_asociaciones"))
				{
					resultado = ActualizarTiposServiciosAsoc(respuesta);
				} 
				else if (tabla.equals("tiposservicios_estados"))
				{
					resultado = ActualizarTiposServiciosEst(respuesta);
				} 
				else if (tabla.equals("tiposservicios_grupoestadosareas"))
				{
					resultado = ActualizarTiposServiciosGrupEst(respuesta);
				} 
				else if (tabla.equals("tiposservicios_incidencias"))
				{
					resultado = ActualizarTiposServiciosInc(respuesta);
				} 
				else if (tabla.equals("grupostiposincidencias"))
				{
					resultado = ActualizarGruposTiposIncidencias(respuesta);
				} 
				else if (tabla.equals("grupostiposincidencias_incidencias"))
				{
					resultado = ActualizarGruposTiposIncidencias_Incidencias(respuesta);
				} 
				else if (tabla.equals("tipossitios"))
				{
					resultado = ActualizarTiposSitios(respuesta);
				} 
				else if (tabla.equals("turnos"))
				{
					resultado = ActualizarTurnos(respuesta);
				} 
				else if (tabla.equals("vehiculos"))
				{
					resultado = ActualizarVehiculos(respuesta);
				} 
				else if (tabla.equals("almacenes"))
				{
					resultado = ActualizarAlmacenes(respuesta);
				} 
				else if (tabla.equals("sitios_codigos"))
				{
					resultado = ActualizarSitiosCodigos(respuesta);
				} 
				else if (tabla.equals("sitios_contratos"))
				{
					resultado = ActualizarSitiosContratos(respuesta);
				} 
				else if (tabla.equals("sitios_padres"))
				{
					resultado = ActualizarSitiosPadres(respuesta);
				} 
				else if (tabla.equals("servicios_pendientes"))
				{
					resultado = ActualizarServiciosPendientes(respuesta);
				} 
				else if(tabla.equals("Servicios_Pendientes_AsignEmpld".toLowerCase()))
				{
					resultado = ActualizarServiciosPendientes(respuesta,true);
				}
				else if (tabla.equals("servicios_pendientes_respuestas"))
				{
					resultado = ActualizarServiciosPendientes_Respuestas(respuesta);
				} 
				else if (tabla.equals("servicios_pendientes_recursos"))
				{
					resultado = ActualizarServiciosPendientes_Recursos(respuesta);
				} 
				else if (tabla.equals("empleados_codigosfichaje"))
				{
					resultado = ActualizarEmpleados_CodigosFichaje(respuesta);
				} 
				else if (tabla.equals("empleados_filtrosturnos"))
				{
					resultado = ActualizarEmpleados_FiltrosTurnos(respuesta);
				} 
				else if (tabla.equals("empleados_huellas") || tabla.equals("empleados_huellas_tipo2"))
				{
					// Both fingerprint table names share one loader.
					resultado = Actualizar_Empleados_Huellas(respuesta);
				} 
				else if (tabla.equals("motivos"))
				{
					resultado = ActualizarMotivos(respuesta);
				} 
				else if (tabla.equals("horarios"))
				{
					resultado = ActualizarHorarios(respuesta);
				} 
				else if (tabla.equals("horarioslin"))
				{
					resultado = ActualizarHorariosLin(respuesta);
				} 
				else if (tabla.equals("tiposincidencias"))
				{
					resultado = ActualizarTiposIncidencias(respuesta);
				} 
				else if (tabla.equals("tiposincidencias_estados"))
				{
					resultado = ActualizarTiposIncidencias_Estados(respuesta);
				} 
				else if (tabla.equals("calificacionincidencias"))
				{
					resultado = Actualizar_CalificacionIncidencias(respuesta);
				} 
				else if (tabla.equals("incidencias"))
				{
					resultado = ActualizarIncidencias(respuesta);
				} 
				else if (tabla.equals("oficios"))
				{
					resultado=ActualizarOficios(respuesta);
				}
				else if (tabla.equals("tiposdocumentos"))
				{
					resultado=ActualizarTiposDocumentos(respuesta);
				} 
				else if (tabla.equals("tiposproductos"))
				{
					resultado=ActualizarTiposProductos(respuesta);
				} 
				else if (tabla.equals("productos"))
				{
					resultado=ActualizarProductos(respuesta);
				} 
				else if (tabla.equals("productosnoentregar") || tabla.equals("productos_no_entregar"))
				{
					resultado=ActualizarProductosNoEntregar(respuesta);
				} 
				else if (tabla.equals("productosentregamax") || tabla.equals("productos_entrega_max"))
				{
					resultado=ActualizarProductosEntregaMax(respuesta);
				} 
				else if (tabla.equals("contenedores"))
				{
					resultado=ActualizarContenedores(respuesta);
				} 
				else if (tabla.equals("proveedores"))
				{
					resultado=ActualizarProveedores(respuesta);
				} 
				else if (tabla.equals("ambitos"))
				{
					resultado=ActualizarAmbitos(respuesta);
				} 
				else if (tabla.equals("periodicidades"))
				{
					resultado=ActualizarPeriodicidades(respuesta);
				} 
				else if (tabla.equals("cuestionarios"))
				{
					resultado=ActualizarCuestionarios(respuesta);
				} 
				else if (tabla.equals("sitios_ambitos"))
				{
					resultado=ActualizarSitiosAmbitos(respuesta);
				} 
				else if (tabla.equals("gruposservicios"))
				{
					resultado=ActualizarGruposServicios(respuesta);
				} 
				else if (tabla.equals("gruposservicioslin"))
				{
					resultado=ActualizarGruposServiciosLin(respuesta);
				} 
				else if (tabla.equals("gruposservicios_causasproblemas"))
				{
					resultado=ActualizarGruposServiciosCausasProblemas(respuesta);
				} 
				else if (tabla.equals("gruposincidencias"))
				{
					resultado=ActualizarGruposIncidencias(respuesta);
				} 
				else if (tabla.equals("gruposempleados"))
				{
					resultado=ActualizarGruposEmpleados(respuesta);
				} 
				else if (tabla.equals("tiposservicios_ficheros"))
				{
					resultado=ActualizarTiposServicios_Ficheros(respuesta);
				} 
				else if (tabla.equals("sitios_ficheros"))
				{
					resultado=ActualizarSitios_Ficheros(respuesta);
				} 
				else if (tabla.equals("sitios_ficheros_servpend"))
				{
					resultado=ActualizarSitios_Ficheros(respuesta,true);
				} 
				else if (tabla.equals("tipossitios_ficheros"))
				{
					resultado=Actualizar_TiposSitios_Ficheros(respuesta);
				} 
				else if (tabla.equals("empleados_ficheros"))
				{
					resultado=ActualizarEmpleados_Ficheros(respuesta);
				} 
				else if (tabla.equals("clientes"))
				{
					resultado=ActualizarClientes(respuesta);
				} 
				else if (tabla.equals("tiposservicios_califincd"))
				{
					resultado=ActualizarTiposServiciosCalif(respuesta);
				} 
				else if (tabla.equals("tipossitios_tiposservicios"))
				{
					resultado=ActualizarTiposSitiosTiposServicios(respuesta);
				} 
				else if (tabla.equals("listasproductos"))
				{
					resultado=ActualizarListasProductos(respuesta);
				} 
				else if (tabla.equals("listasproductos_lineas"))
				{
					resultado=ActualizarListasProductos_Lineas(respuesta);
				} 
				else if (tabla.equals("listasproductos_gruposempleados"))
				{
					resultado=ActualizarListasProductos_GruposEmpleados(respuesta);
				} 
				else if (tabla.equals("terminales"))
				{
					resultado=ActualizarTerminales(respuesta);
				} 
				else if (tabla.equals("servicios_completados"))
				{
					resultado=ActualizarServiciosCompletados(respuesta);
				} 
				else if (tabla.equals("servicios_completados_incidencias"))
				{
					resultado=ActualizarServiciosCompletados_Incidencias(respuesta);
				} 
				else if (tabla.equals("servicios_completados_productos"))
				{
					resultado=ActualizarServiciosCompletados_Productos(respuesta);
				} 
				else if (tabla.equals("servicios_completados_respuestas"))
				{
					resultado=ActualizarServiciosCompletados_Respuestas(respuesta);
				} 
				else if (tabla.equals("servicios_completados_ficheros"))
				{
					resultado=ActualizarServiciosCompletados_Ficheros(respuesta);
				} 
				else if (tabla.equals("traspasos_pendientes"))
				{
					resultado=ActualizarTraspasos_Pendientes(respuesta);
				} 
				else if (tabla.equals("traspasoslineas_pendientes"))
				{
					resultado=ActualizarTraspasosLineas_Pendientes(respuesta);
				} 
				else if (tabla.equals("cuestionarios_visibilidad"))
				{
					resultado=ActualizarCuestionariosVisibilidad(respuesta);
				} 
				else if (tabla.equals("cuestionarios_obligatoriedad"))
				{
					resultado=ActualizarCuestionariosObligatoriedad(respuesta);
				} 
				else if (tabla.equals("cuestionarios_respuestascascada"))
				{
					resultado=ActualizarCuestionariosRespuestasCascada(respuesta);
				} 
				else if (tabla.equals("cuestionarios_bloqestado"))
				{
					resultado=ActualizarCuestionariosBloqEstado(respuesta);
				} 
				else if (tabla.equals("cuestionarios_grupos"))
				{
					resultado=ActualizarCuestionariosGrupos(respuesta);
				} 
				else if (tabla.equals("partestrabajo_incompletos"))
				{
					resultado=Actualizar_PartesTrabajo_Incompletos(respuesta);
				} 
				else if (tabla.equals("partestrabajo_servicios_incompletos"))
				{
					resultado=Actualizar_PartesTrabajo_Servicios_Incompletos(respuesta);
				} 
				else if (tabla.equals("partestrabajo_historico"))
				{
					resultado=Actualizar_PartesTrabajo_Historico(respuesta);
				} 
				else if (tabla.equals("partestrabajo_servicios_historico"))
				{
					resultado=Actualizar_PartesTrabajo_Servicios_Historico(respuesta);
				} 
				else if (tabla.equals("partestrabajo_servicios_respuestas_historico"))
				{
					resultado=Actualizar_Partestrabajo_Servicios_Respuestas_Historico(respuesta);
				} 
				else if (tabla.equals("partestrabajo_inasistencias_historico"))
				{
					resultado=Actualizar_PartesTrabajo_Inasistencias_Historico(respuesta);
				} 
				else if (tabla.equals("planos"))
				{
					resultado=Actualizar_Planos(respuesta);
				} 
				else if (tabla.equals("municipios"))
				{
					resultado=Actualizar_Municpios(respuesta);
				} 
				else if (tabla.equals("recorridos"))
				{
					resultado=Actualizar_Recorridos(respuesta);
				} 
				else if (tabla.equals("recorridoslin"))
				{
					resultado=Actualizar_RecorridosLin(respuesta);
				} 
				else if (tabla.equals("recorridos_tiposservicios"))
				{
					resultado=Actualizar_Recorridos_TiposServicios(respuesta);
				} 
				else if (tabla.equals("calendariolaboral"))
				{
					resultado=Actualizar_Calendario_Laboral(respuesta);
				} 
				else if (tabla.equals("gruposestados"))
				{
					resultado=Actualizar_GruposEstados(respuesta);
				} 
				else if (tabla.equals("gruposestados_estados"))
				{
					resultado=Actualizar_GruposEstados_Estados(respuesta);
				} 
				else if (tabla.equals("empleados_horarios"))
				{
					resultado=Actualizar_Empleados_Horarios(respuesta);
				} 
				else if (tabla.equals("descargamanual_sitios_cuenta"))
				{
					resultado=Actualizar_SitiosManualCuenta(respuesta);
				} 
				else if (tabla.equals("descargamanual_sitios"))
				{
					resultado=ActualizarSitiosDescargaManual(respuesta);
				} 
				else if (tabla.equals("descargamanual_sitios_codigos"))
				{
					resultado=ActualizarSitiosCodigos(respuesta,true);
				} 
				else if (tabla.equals("descargamanual_sitios_padres"))
				{
					resultado=ActualizarSitiosPadres(respuesta,true);
				} 
				else if (tabla.equals("descargamanual_sitios_ambitos"))
				{
					resultado=ActualizarSitiosAmbitos(respuesta,true);
				} 
				else if (tabla.equals("descargamanual_sitios_ficheros"))
				{
					resultado=ActualizarSitios_Ficheros(respuesta,false,true);
				} 
				else if (tabla.equals("sitios_plagasaux"))
				{
					resultado=ActualizarSitiosPlagasAux(respuesta);
				} 
				else if (tabla.equals("descargamanual_sitios_plagasaux"))
				{
					resultado=ActualizarSitiosPlagasAuxDescargaManual(respuesta);
				} 
				else if (tabla.equals("descarga_servicios_ficheros"))
				{
					resultado=Descarga_Servicios_Ficheros(respuesta);
				} 
				else if (tabla.equals("partes_servicios_pendientes"))
				{
					resultado=ActualizarPartesServiciosPendientes(respuesta);
				} 
				else if (tabla.equals("partes_servicios_completados"))
				{
					resultado=ActualizarPartesServiciosCompletados(respuesta);
				} 
				else if (tabla.equals("partes_servicios_completados_incidencias"))
				{
					resultado=ActualizarPartesServiciosCompletados_Incidencias(respuesta);
				} 
				else if (tabla.equals("partes_servicios_completados_productos"))
				{
					resultado=ActualizarPartesServiciosCompletados_Productos(respuesta);
				}
				else if (tabla.equals("tiposservicios_listasproductos"))
				{
					resultado=Actualizar_TiposServicios_ListasProductos(respuesta);
				}
				else if (tabla.equals("tiposservicios_numfotos"))
				{
					resultado=Actualizar_TiposServicios_NumFotos(respuesta);
				}
				else if (tabla.equals("productos_ambitos"))
				{
					resultado=ActualizarProductosAmbitos(respuesta);
				}
				else if (tabla.equals("productos_lotesnumerosserie"))
				{
					resultado=ActualizarProductosLotesNumerosSerie(respuesta);
				} 
				else if (tabla.equals("sitios_contactos"))
				{
					resultado=ActualizarSitiosContactos(respuesta);
				} 
				else if (tabla.equals("sitios_contactos_ambitos"))
				{
					resultado=ActualizarSitiosContactosAmbitos(respuesta);
				} 
				else if (tabla.equals("resx_strings"))
				{
					resultado=ActualizarResxStrings(respuesta);
				} 
				else if (tabla.equals("Terminales_ConfigEmpleados".toLowerCase()))
				{
					resultado=Actualizar_Terminales_ConfigEmpleados(respuesta);
				} 
			}
		} 
		catch (Exception e)
		{
			_app.Log().LogError("Error TablasCache.ActualizarTabla.",e);
		}
		return resultado;
	}

	/**
	 * The rows are first written to Tmp_Areas and only then swapped in for Areas. If anything
	 * fails before the drop, the existing Areas table is left as it was. synchronized keeps two
	 * callers from filling the same Tmp_Areas at once. A response with no rows still succeeds and
	 * replaces Areas with an empty table.
	 */
	public synchronized boolean ActualizarAreas(SoapObject respuesta)
	{
		if (respuesta == null)
		{
			return false;
		} 
		else
		{
			boolean resultado=false;
			try
			{
				int num=0;
				// The temp table gets the same columns as Areas by reusing its create statement.
				// This only works while that statement contains exactly "IF NOT EXISTS Areas "
				// with the trailing space. Otherwise the replace changes nothing and the rows go
				// into a Tmp_Areas that was never created.
				String sql = _app.dbHelp().sqlAreas.replace("IF NOT EXISTS Areas ", "IF NOT EXISTS Tmp_Areas ");
				_app.dbHelp().ExecuteNonQuery(sql);

				// Clears rows left behind by an earlier run whose cleanup drop did not happen.
				_app.dbHelp().ExecuteNonQuery("DELETE FROM Tmp_Areas ");
				SoapObject recs;
				SoapObject recs_rows;
				String sInsert;
				SoapObject rec;
				// Expected shape: each top-level property is a result set. Its first property
				// holds the rows, and each row is a SoapObject with named fields. A property of
				// any other type throws a ClassCastException and fails the whole update.
				for (int ir = 0; ir < respuesta.getPropertyCount(); ++ir)
				{
					recs = (SoapObject)respuesta.getProperty(ir);
					if (recs == null)
						continue;
					if (recs.getPropertyCount() <= 0)
						continue;
					recs_rows = (SoapObject)recs.getProperty(0);
					if (recs_rows.getPropertyCount() <= 0)
						continue;
					for (int r = 0; r < recs_rows.getPropertyCount(); ++r)
					{
						rec = (SoapObject)recs_rows.getProperty(r);
						if (rec == null)
							continue;
						// Rows without a Codigo are skipped and not counted.
						if (!rec.hasProperty("Codigo"))
						{
							continue;
						}
						String Codigo="";
						String Descripcion="";
						
						if (rec.hasProperty("Codigo"))
						{
							Codigo = rec.getProperty("Codigo").toString();
							// ksoap2 renders an empty element as the text "anyType{}", so that
							// text is stored as an empty string.
							if (Codigo.equals("anyType{}"))
							{
								Codigo="";
							}
						}
						if (rec.hasProperty("Descripcion"))
						{
							Descripcion = rec.getProperty("Descripcion").toString();
							if (Descripcion.equals("anyType{}"))
							{
								Descripcion="";
							}
						}
						sInsert = " INSERT INTO Tmp_Areas ";
						sInsert += "(  ";
						sInsert += "Codigo, ";
						sInsert += "Descripcion ";
						sInsert += " ) VALUES ( ";
						// Single quotes are doubled to stay inside the SQL literal. For example,
						// O'Brien is written as 'O''Brien'.
						sInsert += " '" + Codigo.replace("'", "''") + "', ";
						sInsert += " '" + Descripcion.replace("'", "''") + "' ";
						sInsert += " ) ";
						_app.dbHelp().ExecuteNonQuery(sInsert);
						// Counts only rows actually inserted. This count is what gets recorded for
						// the sync.
						++num;
					}		
				}
				// Drop must come before the rename, because SQLite cannot rename onto an existing
				// table name.
				_app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Areas");
				_app.dbHelp().ExecuteNonQuery("ALTER TABLE Tmp_Areas RENAME TO Areas");
				// Records the row count under the lower-case table key.
				ActualizarInfoSync("areas",num);
				resultado=true;
			}
			catch (Exception e)
			{
				_app.Log().LogError("Error TablasCache.ActualizarAreas.",e);
				try {
					// Removes the partial temp table so the next run starts from a fresh create.
					// Errors during this cleanup are ignored so the original failure is what gets
					// logged.
					_app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Tmp_Areas");
				}
				catch (Exception ex) {
					
				}
				
			}
			return resultado;
		}
	}

	/**
	 * Same temp-table-then-swap rebuild as ActualizarAreas, here for Zonas. A failure before the
	 * drop keeps the previous Zonas. An empty response leaves Zonas empty and still returns true.
	 */
	public synchronized boolean ActualizarZonas(SoapObject respuesta)
	{
		if (respuesta == null)
		{
			return false;
		}
		else
		{
			boolean resultado=false;
			try
			{
				int num=0;
				// Relies on the exact text "IF NOT EXISTS Zonas ", trailing space included,
				// appearing in the create statement.
				String sql = _app.dbHelp().sqlZonas.replace("IF NOT EXISTS Zonas ", "IF NOT EXISTS Tmp_Zonas ");
				_app.dbHelp().ExecuteNonQuery(sql);
	
				// Clears rows left behind by an earlier run whose cleanup drop did not happen.
				_app.dbHelp().ExecuteNonQuery("DELETE FROM Tmp_Zonas ");
				SoapObject recs;
				SoapObject recs_rows;
				String sInsert;
				SoapObject rec;
				for (int ir = 0; ir < respuesta.getPropertyCount(); ++ir)
				{
					recs = (SoapObject)respuesta.getProperty(ir);
					if (recs == null)
						continue;
					if (recs.getPropertyCount() <= 0)
						continue;
					recs_rows = (SoapObject)recs.getProperty(0);
					if (recs_rows.getPropertyCount() <= 0)
						continue;
					for (int r = 0; r < recs_rows.getPropertyCount(); ++r)
					{
						rec = (SoapObject)recs_rows.getProperty(r);
						if (rec == null)
							continue;
						// Rows without a Codigo are skipped and not counted.
						if (!rec.hasProperty("Codigo"))
						{
							continue;
						}
						String Codigo="";
						String Descripcion="";
						
						if (rec.hasProperty("Codigo"))
						{
							Codigo = rec.getProperty("Codigo").toString();
							// "anyType{}" is ksoap2's text for an empty element and is stored as
							// an empty string.
							if (Codigo.equals("anyType{}"))
							{
								Codigo="";
							}
						}
						if (rec.hasProperty("Descripcion"))
						{
							Descripcion = rec.getProperty("Descripcion").toString();
							if (Descripcion.equals("anyType{}"))
							{
								Descripcion="";
							}
						}
						sInsert = " INSERT INTO Tmp_Zonas ";
						sInsert += "(  ";
						sInsert += "Codigo, ";
						sInsert += "Descripcion ";
						sInsert += " ) VALUES ( ";
						// Single quotes are doubled so values such as O'Brien stay inside the SQL
						// literal.
						sInsert += " '" + Codigo.replace("'", "''") + "', ";
						sInsert += " '" + Descripcion.replace("'", "''") + "' ";
						sInsert += " ) ";
						_app.dbHelp().ExecuteNonQuery(sInsert);
						++num;
					}
				}
				// Drop must come before the rename, because SQLite cannot rename onto an existing
				// table name.
				_app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Zonas");
				_app.dbHelp().ExecuteNonQuery("ALTER TABLE Tmp_Zonas RENAME TO Zonas");
				ActualizarInfoSync("zonas",num);
				resultado=true;
			}
			catch(Exception e)
			{
				_app.Log().LogError("Error TablasCache.ActualizarZonas.",e);
				try{
					// Removes the partial temp table. Cleanup errors are ignored.
					_app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Tmp_Zonas");
				}
				catch(Exception ex)
				{
					
				}
			}
		return resultado;
	   }
    }
		
	public synchronized boolean ActualizarEmpleados(SoapObject respuesta)
	{
		// The two-argument form is called with true only for Empleados_Asign_ServcPend. Every
		// other caller gets false.
		return ActualizarEmpleados(respuesta, false);
	}
}
