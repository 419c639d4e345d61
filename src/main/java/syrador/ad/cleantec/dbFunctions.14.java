package syrador.ad.cleantec;

import android.content.Intent;
import android.os.SystemClock;
import android.util.SparseIntArray;
import syrador.ad.cleantec.Objetos.ObjTarea;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Database queries used by the app. Every method catches its own exceptions and logs them, so
 * callers get the default result (true, false, 0 or null) instead of an exception.
 */
public class dbFunctions {

	private int _filtroRecorrido = 0;
	private CleanTECApp _app = null;

	/**
	 * Tells whether an employee may receive a quantity of a product for a task line. Only the
	 * rules found in ProductosNoEntregar and ProductosEntregaMax can refuse the delivery; when no
	 * rule matches, or a query throws, the result is true.
	 */
	public boolean SePuedeEntregarProducto( int idTarea, int tipoLinea, int codigoEmpleado, int codigoProducto, int cantidad ) {
		boolean resultado		= true;
		String select			= "";
		Integer regs			= 0;
		Integer quantity		= 0;
		Integer maxQuantity		= 0;
		String tipoProd			= "";
		String tiposProd		= "";
		
		// A non-positive quantity or product code is never restricted and runs no query.
		if ((cantidad <= 0) || (codigoProducto <= 0)) return true;
		
		try {
			select  = " SELECT CodigoTipo FROM Productos WHERE CodigoTipo <> '' AND CodigoInterno = " + String.valueOf(codigoProducto);
			tipoProd = 	_app.dbHelp().ExecuteScalar_String(select);
			if (tipoProd != null) {
				// Lists every prefix of the product's type code, so a rule set on a shorter parent
				// code also matches. For example, "ABC" gives 'A', 'AB', 'ABC'.
				for (int i = 1; i <= tipoProd.length(); i++) {
					if (i > 1) tiposProd += ", ";
					tiposProd += "'" + tipoProd.substring(0, i) + "'";
				}
			}

			select  = " SELECT CodigoProducto FROM ProductosNoEntregar ";
			select  += " WHERE ( CodigoProducto = " + String.valueOf(codigoProducto);
			if (!tiposProd.equals("")) select += " OR TipoProducto IN ( " + tiposProd + " ) ";
			select  += " ) ";
			// A rule matches at three levels: this line type and this employee, this line type and
			// any employee (0), or a global rule where both are 0.
			select  += " AND ( ";
			select  += " ( TipoLinea = " + String.valueOf(tipoLinea) + " AND CodigoEmpleado = " + String.valueOf(codigoEmpleado) + " ) ";
			select  += " OR ( TipoLinea = " + String.valueOf(tipoLinea) + " AND CodigoEmpleado = 0 ) ";
			select  += " OR ( TipoLinea = 0 AND CodigoEmpleado = 0 ) ";
			select  += " ) ";

			regs = _app.dbHelp().ExecuteScalar_Int(select);
			// Any matching row in ProductosNoEntregar blocks the delivery, whatever the quantity.
			if ((regs != null) && (regs > 0)) {
				return false;
			}
			
			select  = " SELECT Cantidad FROM ProductosEntregaMax ";
			select  += " WHERE Cantidad > 0 AND ( CodigoProducto = " + String.valueOf(codigoProducto);
			if (!tiposProd.equals("")) select += " OR TipoProducto IN ( " + tiposProd + " ) ";
			select  += " ) ";
			select  += " AND ( ";
			select  += " ( TipoLinea = " + String.valueOf(tipoLinea) + " AND CodigoEmpleado = " + String.valueOf(codigoEmpleado) + " ) ";
			select  += " OR ( TipoLinea = " + String.valueOf(tipoLinea) + " AND CodigoEmpleado = 0 ) ";
			select  += " OR ( TipoLinea = 0 AND CodigoEmpleado = 0 ) ";
			select  += " ) ";

			maxQuantity = _app.dbHelp().ExecuteScalar_Int(select);
			// With no positive maximum configured, the delivery is allowed without checking what
			// was already delivered.
			if (maxQuantity == null) return true;
			if ((cantidad > 0) && (cantidad > maxQuantity)) return false;
			
			// Total already delivered to this employee for this product or type, across the tasks
			// joined through PDA_Tareas_Recursos.
			select  = " SELECT SUM( Cantidad ) AS Cantidad FROM PDA_Tareas_Productos AS P ";
			select  += " INNER JOIN PDA_Tareas_Recursos AS R ";
			select  += "\tON P.IdTarea = R.IdTarea ";
			select  += " WHERE R.TipoLinea = " + String.valueOf(tipoLinea);
			select  += " \tAND R.CodigoInterno = " + String.valueOf(codigoEmpleado);
			select  += " \tAND ( P.CodigoProducto = " + String.valueOf(codigoProducto);
			if (!tiposProd.equals(""))
				select += " OR  P.CodigoProducto IN ( SELECT CodigoInterno FROM Productos WHERE CodigoTipo IN ( " + tiposProd + " ) ) ";
			select  += " ) ";
			// The current task is left out, so its own lines are not counted twice with cantidad.
			if (idTarea > 0) select += " AND P.IdTarea <> " + String.valueOf(idTarea);

			quantity = _app.dbHelp().ExecuteScalar_Int(select);
			if (quantity == null) quantity = 0;

			// For example, with a maximum of 10, 7 already delivered and 4 requested, the total is
			// 11, which is over 10, so the delivery is refused.
			if ((quantity + cantidad) > maxQuantity) return false;
		} catch (Exception e) {
			_app.Log().LogError("Error dbFunctions.SePuedeEntregarProducto.", e);
		}
		
		return resultado;
	}

	/**
	 * Devuelve una lista con la distancia a que se encuentra cada sitio del emplazamiento GPS 
	 * @param	distMaxima	Distancia máxima del sitio a la posición actual del dispositivo
	 * @return	Lista de sitios con su distancia
	 */
	public SparseIntArray ListaSitiosFichaje( int distMaxima ) {
		SparseIntArray resultado			= new SparseIntArray();
		String select						= "";
		List<rowTable> rows  				= null;
		Double distancia					= 0.0;
		Double latitudSitio					= 0.0;
		Double longitudSitio				= 0.0;
		//@formatter:off
		try {
			// A latitude or longitude of exactly 0.0 counts as no position.
			if ((_app.GpsLatitud() == 0.0) || (_app.GpsLongitud() == 0.0) ||
				(distMaxima <= 0)) {
				_app.dbFunc().ValorBooleanoParametro("log_depuracion");
				return resultado;
			}
			// UltPosGps is compared against elapsedRealtime, so it must be on that clock. A fix
			// older than 900900 ms, about 15 minutes, gives an empty result.
			if ((SystemClock.elapsedRealtime() - _app.UltPosGps()) > 900900L) {
				_app.dbFunc().ValorBooleanoParametro("log_depuracion");
				return resultado;
			}
			select	= 	" SELECT ST.CodigoInterno, -1.0 AS Distancia, " +
						"\tST.Latitud, ST.Longitud " +
						" FROM Sitios ST " +
						" WHERE ST.CodigoInterno <> 0 " +
						" AND ST.PuntoFichaje = 1 " +
						" AND ST.Latitud <> 0 AND ST.Longitud <> 0 ";
			//@formatter:on

			if (!cEmp_flt_Areas().equals("")) select += FiltroSql_StringArray(cEmp_flt_Areas().split(","), "ST", "CodigoArea");
			if (!cEmp_flt_Zonas().equals("")) select += FiltroSql_StringArray(cEmp_flt_Zonas().split(","), "ST", "CodigoZona");

			rows = _app.dbHelp().ExecuteDataRows(select);
			if (rows != null) {
				for (rowTable row : rows) {
					latitudSitio = row.getDouble("Latitud");
					longitudSitio = row.getDouble("Longitud");
					distancia = _app.DistanciaGps(latitudSitio, longitudSitio, _app.GpsLatitud(), _app.GpsLongitud());
					// A null or negative distance leaves the site out. For example, 12.5 is stored
					// as 13.
					if ((distancia != null) && (distancia >= 0.0) && (distancia <= distMaxima)) {
						row.setString("Distancia", String.valueOf(distancia));
						resultado.put(row.getInteger("CodigoInterno"), (int) Math.round(distancia));
					}
				}
			}
		} catch (Exception e) {
			_app.Log().LogError("Error dbFunctions.ListaSitiosFichaje.", e);
		} // fin try/catch
		
		return resultado;
	}

	/**
	 * Devuelve una lista con la distancia a que se encuentra cada sitio del entorno
	 * @param	distMaxima	Distancia máxima del sitio a la posición actual del dispositivo
	 * @return	Lista de sitios con su distancia
	 */
	public SparseIntArray ListaSitiosGps( int distMaxima ) {
		SparseIntArray resultado			= new SparseIntArray();
		String select						= "";
		List<rowTable> rows  				= null;
		Double distancia					= 0.;
		Double latitudSitio					= 0.;
		Double longitudSitio				= 0.;
		boolean sinCoordenadas				= false;
		//@formatter:off
		try {
			if ((_app.GpsLatitud() == 0.0) || (_app.GpsLongitud() == 0.0) ||
				(distMaxima <= 0)) {
				_app.dbFunc().ValorBooleanoParametro("log_depuracion");
				return resultado;
			}
			
			// Fixes older than 1801800 ms, about 30 minutes, are not used.
			if ((SystemClock.elapsedRealtime() - _app.UltPosGps()) > 1801800L) {
				_app.dbFunc().ValorBooleanoParametro("log_depuracion");
				return resultado;
			}
			
			sinCoordenadas = _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_MostrarSitiosSinCoordenadas);
	
			select	= 	" SELECT ST.CodigoInterno, -1.0 AS Distancia, " +
						"\tST.Latitud, ST.Longitud " +
						" FROM Sitios ST " +
						" WHERE ST.CodigoInterno <> 0 ";
			// When the parameter is on, sites without coordinates are also read.
			if (!sinCoordenadas) select += " AND ST.Latitud <> 0 AND ST.Longitud <> 0 ";
			//@formatter:on
			
			rows = _app.dbHelp().ExecuteDataRows(select);
			if (rows != null) {
				for (rowTable row : rows) {
					latitudSitio = row.getDouble("Latitud");
					longitudSitio = row.getDouble("Longitud");
					// Sites without coordinates skip the distance check, so they are added
					// whatever distMaxima is.
					if ((latitudSitio == 0.) || (longitudSitio == 0.)) {
						row.setString("Distancia", String.valueOf(Double.MAX_VALUE));
						resultado.put(row.getInteger("CodigoInterno"), (int) Math.round(Double.MAX_VALUE));
					} else {
						distancia = _app.DistanciaGps(latitudSitio, longitudSitio, _app.GpsLatitud(), _app.GpsLongitud());
						if ((distancia != null) && (distancia >= 0.) && (distancia <= distMaxima)) {
							row.setString("Distancia", String.valueOf(distancia));
							resultado.put(row.getInteger("CodigoInterno"), (int) Math.round(distancia));
						}
					}
				}
			}
		} catch (Exception e) {
			_app.Log().LogError("Error dbFunctions.ListaSitiosGps.", e);
		} // fin try/catch
		
		return resultado;
	}

	public int CuentaPreguntasCuestionario(int idCuestionario) {
		int nPreguntas		= 0;
		String sql			= "";
		Integer nResultado	= 0;

		if (idCuestionario <= 0) return 0;

		try {
			//@formatter:off
			sql =  " SELECT COUNT(*) AS NumPreguntas FROM Cuestionarios_Preguntas";
			sql += " WHERE CodigoCuestionario = " + String.valueOf(idCuestionario);
			// A NULL Descatalogado counts as active.
			sql += " AND ( Descatalogado = 0 OR Descatalogado IS NULL )  ";
			//@formatter:on
			nResultado = _app.dbHelp().ExecuteScalar_Int(sql);
			if (nResultado != null) nPreguntas = nResultado;
		} catch (Exception e) {
			_app.Log().LogError("Error dbFunctions.CuentaPreguntasCuestionario.", e);
		}

		return nPreguntas;
	}

	/**
	 * Indica si el grupo de estados está marcado como 'Estado Obligatorio'
	 * @param idGrupo		Id del grupo a comprobar
	 * @return				Verdadero si el grupo está marcado como de estado Obligatorio
	 */
	public boolean GrupoEstadosObligatorio(int idGrupo) {
		boolean resultado		= false;
		String sql				= "";
		
		if (idGrupo <= 0) return false;
		
		try {
			//@formatter:off
			sql =  " SELECT CodigoInterno FROM GruposEstados ";
			sql += " WHERE EstadoObligatorio = 1 AND CodigoInterno = " + String.valueOf(idGrupo);
			//@formatter:on
			if (_app.dbHelp().ExecuteScalar_Int(sql) != null) resultado = true;
		} catch (Exception e) {
			_app.Log().LogError("Error dbFunctions.GrupoEstadosObligatorio.", e);
		}
		return resultado;
	}

	/**
	 * Indica si alguno de los estados del grupo es 'Estado Apertura'
	 * @param idGrupo		Id del grupo a comprobar
	 * @return				Verdadero si el grupo tiene algún estado 'Apertura'
	 */
	public boolean GrupoEstados_ConApertura(int idGrupo) {
		boolean resultado		= false;
		String select			= "";

		if (idGrupo <= 0) return false;
		
		try {
			//@formatter:off
			select = " SELECT CodigoEstado FROM GruposEstados_Estados ";
			select += " WHERE Apertura = 1 AND CodigoGrupo = " + String.valueOf(idGrupo);
			//@formatter:on
			if (_app.dbHelp().ExecuteScalar_Int(select) != null) resultado = true;
		} catch (Exception e) {
			_app.Log().LogError("Error dbFunctions.GrupoEstados_ConApertura.", e);
		}
		return resultado;
	}

	/**
	 * Obtiene el id del estado 'Apertura'
	 * @param idGrupo		Id del grupo de estados a analizar
	 * @return				Id del estado 'Apertura' si algún estado está marcado así (sino devuelve 0)
	 */
	public int GrupoEstados_CodigoEstadoApertura(int idGrupo) {
		String select	= "";
		Integer orden	= 0;
		
		if (idGrupo <= 0) return 0;

		try {
			//@formatter:off
			select  = " SELECT CodigoEstado FROM GruposEstados_Estados ";
			select  += " WHERE Apertura = 1 AND CodigoGrupo = " + String.valueOf(idGrupo) + " ";
			// With several opening states, the lowest state code is returned.
			select  += " ORDER BY CodigoEstado ASC LIMIT 1 ";
			//@formatter:on
			orden = _app.dbHelp().ExecuteScalar_Int(select);
			if (orden != null) return orden;
		} catch (Exception e) {
			_app.Log().LogError("Error dbFunctions.GrupoEstados_CodigoEstadoApertura.", e);
		}
		return 0;
	}

	public boolean TipoServicio_ConEstados(int codTipo) {
		String select		= "";
		boolean resultado	= false;
		Integer grupo		= 0;
		
		if (codTipo <= 0) return false;
		
		try {
			// From DB version 4.4, a type with a state group is answered only from that group; it
			// never falls back to TiposServicios_Estados.
			if (_app.DBVersion() >= 4.4) {
				select  = " SELECT GrupoEstados FROM TiposServicios ";
				select  += " WHERE CodigoInterno = " + String.valueOf(codTipo) + " AND GrupoEstados > 0 ";
				grupo = _app.dbHelp().ExecuteScalar_Int(select);
				if (grupo != null) {
					//@formatter:off
					select	= " SELECT CodigoEstado FROM GruposEstados_Estados WHERE CodigoGrupo = " + grupo.toString();
					//@formatter:on

					if (_app.dbHelp().ExecuteScalar_Int(select) != null)
						resultado = true;
					return resultado;
				}
			}
			
			//@formatter:off
			select =	" SELECT CodigoEstado, Estado, CodigoTipoServicio ";  
			select += " FROM TiposServicios_Estados ";
			select +=	" WHERE CodigoTipoServicio = " + String.valueOf(codTipo) + "  ";
			// In this table, only state codes above 3 count as having states.
			select += " AND CodigoEstado > 3 ";
			//@formatter:on
			grupo = _app.dbHelp().ExecuteScalar_Int(select);
			if ((grupo != null) && (grupo > 3)) resultado = true;
		} catch (Exception e) {
			_app.Log().LogError("Error dbFunctions.TipoServicio_ConEstados.", e);
		}
		return resultado;
	}

	/**
	 * Obtiene la lista con los ids de los servicios pendientes existentes en el sitio de cualquier tipo de servicio
	 * @param idSitio	 	Id del sitio a seleccionar los pendientes
	 * @return				Lista de ids de Servicios
	 */
	public List<rowTable> Ids_ServicosPendientes_Sitio(int idSitio) {
		return Ids_ServicosPendientes_Sitio(idSitio, 0);
	}

	/**
	 * Obtiene la lista con los ids de los servicios pendientes existentes en el sitio de cualquier tipo de servicio
	 * @param idSitio	 	Id del sitio a seleccionar los pendientes
	 * @param soloHastaHoy  Solo devuelve las pendientes con fecha anterior o igual al día de hoy
	 * @return				Lista de ids de Servicios
	 */
	public List<rowTable> Ids_ServicosPendientes_Sitio(int idSitio, boolean soloHastaHoy) {
		return Ids_ServicosPendientes_Sitio(idSitio, 0, soloHastaHoy);
	}

	/**
	 * Obtiene la lista con los ids de los servicios pendientes existentes en el sitio del tipo indicado
	 * @param idSitio	 	Id del sitio a seleccionar los pendientes
	 * @param tipoServicio	Id del tipo de servicio
	 * @return				Lista de ids de Servicios
	 */
	public List<rowTable> Ids_ServicosPendientes_Sitio(int idSitio, int tipoServicio) {
		return Ids_ServicosPendientes_Sitio(idSitio, tipoServicio, false);
	}

	/**
	 * Obtiene la lista con los ids de los servicios pendientes existentes en el sitio del tipo indicado
	 * @param idSitio	 	Id del sitio a seleccionar los pendientes
	 * @param tipoServicio	Id del tipo de servicio
	 * @param soloHastaHoy  Solo devuelve las pendientes con fecha anterior o igual al día de hoy
	 * @return				Lista de ids de Servicios
	 */
	public List<rowTable> Ids_ServicosPendientes_Sitio(int idSitio, int tipoServicio, boolean soloHastaHoy) {
		String select						= "";
		List<rowTable> rows  				= null;
		//@formatter:off
		if (idSitio <= 0) return null;
		//@formatter:on
		
		try {
			//@formatter:off
			select	= 	" SELECT DISTINCT ( TR.Serie || '/' || TR.Numero || '/' || TR.NumeroServicio ) AS IdServicio, " +
						" TR.Serie, TR.Numero, TR.NumeroServicio " +
						" FROM Servicios_Pendientes AS TR ";
			//@formatter:on
			//@formatter:off
			select +=	" LEFT JOIN Sitios AS ST " +
						"ON ST.CodigoInterno = TR.CodigoSitio ";
			//@formatter:on

			//@formatter:off
			select +=	" WHERE TR.CodigoSitio = " + idSitio;
			//@formatter:on

			if (tipoServicio > 0) select += " AND TR.TipoServicio = " + String.valueOf(tipoServicio);

			// The fixed locale keeps the date digits as ASCII, so the text comparison against
			// Fecha works. Today's date is compared at 00:00:00.
			if (soloHastaHoy) select += " AND TR.Fecha <= '" + new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE).format(new Date()) + " 00:00:00' ";

			if (ValorBooleanoParametro(SqlKeys.Term_FiltServPendHorEmpleado)) select += SqlFiltroHorarioEmpleado();

			// A route filter either matches the route assigned to the service, or matches sites on
			// the route limited to the route's service types, depending on the parameter.
			if (_filtroRecorrido > 0) {
				if (ValorBooleanoParametro(SqlKeys.Term_FiltSvcPend_RecorridoAsignado)) {
					select += " AND TR.CodigoRecorrido = " + String.valueOf(_filtroRecorrido);
				} else {
					select += " AND TR.CodigoSitio IN ( SELECT CodigoSitio FROM RecorridosLin WHERE CodigoRecorrido = " + String.valueOf(_filtroRecorrido) + " ) ";
					String srtTipos = GetTiposServiciosRecorrido(_filtroRecorrido);
					if (!srtTipos.equals("")) select += " AND TR.TipoServicio IN ( " + srtTipos + " ) ";
				}
			}

			// Filtros por empleado
			if (!cEmp_flt_TiposServicios().equals(""))	// Limitamos por los Tipos de servicios
				select += " AND TR.TipoServicio IN ( " + cEmp_flt_TiposServicios() + " ) ";

			// When neither parameter is set, the employee's routes do not filter anything.
			if (!cEmp_flt_Recorridos().equals("")) { // Limitamos por el Recorrido
				if (ValorBooleanoParametro(SqlKeys.Term_FiltSvcPend_RecorridoAsignado)) {
					select += " AND TR.CodigoRecorrido IN ( " + cEmp_flt_Recorridos() + " ) ";
				} else if (ValorBooleanoParametro(SqlKeys.Term_FiltrarSitios_Recorrido)) {
					select += " AND TR.CodigoSitio IN ( SELECT CodigoSitio FROM RecorridosLin WHERE CodigoRecorrido IN ( " + cEmp_flt_Recorridos() + " ) ) ";
				}
			}

			if (!cEmp_flt_Areas().equals("")) select += FiltroSql_StringArray(cEmp_flt_Areas().split(","), "TR", "Area"); // Limitamos por el Area
			if (!cEmp_flt_Zonas().equals("")) {
				select += FiltroSql_StringArray(cEmp_flt_Zonas().split(","), "TR", "CodigoZona", false, "ST", "CodigoZona"); // Limitamos por la Zona
			}
			
			rows = _app.dbHelp().ExecuteDataRows(select);
		} catch (Exception e) {
			_app.Log().LogError("Error dbFunctions.Ids_ServicosPendientes_Sitio.", e);
		}
		return rows;
	}

	/**
	 * Obtiene la lista con los ids de los servicios en espera existentes en el sitio del tipo indicado
	 * @param idSitio	 	Id del sitio a seleccionar las esperas
	 * @param tipoServicio	Id del tipo de servicio
	 * @return				Lista de ids de Servicios
	 */
	public List<rowTable> Ids_ServicosEnEspera_Sitio(int idSitio, int tipoServicio) {
		String select						= "";
		List<rowTable> rows  				= null;
		
		//@formatter:off
		if (idSitio <= 0) return null;
		//@formatter:on
		
		try {
			//@formatter:off
			select	= 	" SELECT DISTINCT TR.IdTarea, TR.Serie, TR.Numero, TR.NumeroServicio ";
			select +=	" FROM PDA_Tareas AS TR " ;
			// NumeroServicio > 0 keeps only tasks linked to a service.
			select +=	" WHERE TR.NumeroServicio > 0 AND TR.IdSitio = " + idSitio;
			//@formatter:on
			if (tipoServicio > 0) select += " AND TR.TipoServicio = " + String.valueOf(tipoServicio);
			//@formatter:off
			select +=	" AND TR.EnEspera = 1 ";
			//@formatter:on

			rows = _app.dbHelp().ExecuteDataRows(select);
		} catch (Exception e) {
			_app.Log().LogError("Error dbFunctions.Ids_ServicosEnEspera_Sitio.", e);
		}
		return rows;
	}

	/**
	 * Indica si el servicio pendiente tiene cuestionario
	 * @param serieNumero	KEY Serie/Número del servicio
	 * @param idSitio		Id del sitio del servicio
	 * @param tipoServicio	Id del tipo de servicio
	 * @return	Verdadero si tiene algún cuestionario
	 */
	public boolean ServicioPendConCuestionario( String serieNumero, int idSitio, int tipoServicio ) {
		boolean resultado		= false;
		String select			= "";
		ObjTarea tarea			= null;
		Integer nPreguntas		= 0;
		
		if (idSitio <= 0 || tipoServicio <= 0) return false;
		
		try {
			tarea = _app.dtTareas().getRegistroServicioPendiente(serieNumero, idSitio, tipoServicio, true);
			if (tarea == null) return false;
			if (tarea.NumeroServicio <= 0) return false;
			
			if (tarea.CodCuestionario > 0) {
				//@formatter:off
				select  =	" SELECT COUNT(*) FROM Cuestionarios_Preguntas WHERE CodigoCuestionario = " + String.valueOf(tarea.CodCuestionario);
				select	+=  " AND ( Descatalogado = 0 OR Descatalogado IS NULL )  ";
				//@formatter:on
				nPreguntas	= _app.dbHelp().ExecuteScalar_Int(select);
				if (nPreguntas > 0) resultado = true;
			}
		} catch (Exception e) {
			_app.Log().LogError("Error dbFunctions.ServicioPendConCuestionario.", e);
		}
		return resultado;
	}
	
	public boolean FinalizarServicioPendiente( String serieNumero, int idSitio, int tipoServicio ) {
		return FinalizarServicioPendiente(serieNumero, idSitio, tipoServicio, false);
	}

	/**
	 * Moves a pending service into a saved task and then deletes the pending service. A save that
	 * fails leaves the pending service in place.
	 */
	public boolean FinalizarServicioPendiente( String serieNumero, int idSitio, int tipoServicio, boolean gpsAut ) {
		boolean resultado		= false;
		ObjTarea tarea			= null;
		Intent broadcast 		= null;
		
		if (idSitio <= 0 || tipoServicio <= 0) return false;
		
		try {
			tarea = _app.dtTareas().getRegistroServicioPendiente(serieNumero, idSitio, tipoServicio, true);
			if (tarea == null) return false;
			if (tarea.NumeroServicio <= 0) return false;

			int idAux = _app.dbFunc().ValorIntParametro(SqlKeys.Term_CodEmpleado);
			if (idAux > 0) tarea.idEmpleado = idAux;
			
			// This value is in whole minutes, not seconds: milliseconds / 1000 / 60. It must be
			// taken before HFin is overwritten. For example, 10:00 to 10:45:30 gives 45.
			long nSeconds = (tarea.HFin.getTime() - tarea.HIni.getTime()) / 1000 / 60;
			
			tarea.HFin = new Date();
			if (!ValorBooleanoParametro(SqlKeys.Term_MantenerHoraIniServPend)) {
				tarea.Fecha = new Date();
				// The task is moved to now and keeps its duration: HIni = HFin - 45 * 60000 ms.
				// Seconds in the duration are lost.
				tarea.HIni = new Date(tarea.HFin.getTime() - nSeconds * 60000);
			}
			// Any state of 3 or higher goes back to 1.
			if ((tarea.Estado() == 3) || (tarea.Estado() > 3)) tarea.set_Estado(1);
			
			// Posición GPS de descarga
			if (gpsAut) {
				// The position is filled in only when the task lacks latitude or cell id, a fix
				// exists (UltPosGps > 0), and that fix is under 900900 ms old.
				if (((tarea.GpsLatitud == 0) || (tarea.CellId == 0)) && (_app.UltPosGps() > 0) && ((SystemClock.elapsedRealtime() - _app.UltPosGps()) < 900900L)) {
					tarea.GpsLatitud = _app.GpsLatitud();
					tarea.GpsLongitud = _app.GpsLongitud();
					tarea.Gps = _app.EsGps();
				}
			}
			
			if (_app.dtTareas().GuardarTarea(tarea)) {
				// If the delete fails after the save, the task stays saved, the result is false,
				// and no broadcast is sent.
				if (_app.dtTareas().BorrarServicioPendiente( serieNumero, idSitio, tipoServicio )) {
					broadcast = new Intent("syrador.ad.cleantec.cuenta_serv_pendientes");
					// The broadcast carries the pending count taken after the delete.
					broadcast.putExtra("pendientes", _app.dbFunc().CuentaServiciosPendientes());
					_app.sendBroadcast(broadcast);
					resultado = true;
				}
			}
		} catch (Exception e) {
			_app.Log().LogError("Error dbFunctions.FinalizarServicioPendiente.", e);
		}
		return resultado;
	}
}
