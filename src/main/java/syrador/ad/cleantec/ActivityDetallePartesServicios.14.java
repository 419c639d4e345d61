package syrador.ad.cleantec;

import syrador.ad.cleantec.Objetos.ObjParteServicio;
import syrador.ad.cleantec.Objetos.ObjParteServicioActividad;
import syrador.ad.cleantec.Objetos.ObjParteServicioIncidencia;
import syrador.ad.cleantec.Objetos.ObjParteServicioMaterial;
import syrador.ad.cleantec.Objetos.ObjParteServicioProducto;
import syrador.ad.cleantec.Objetos.ObjParteServicioProductoLoteNumeroSerie;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Service-part detail screen. It lists a part's activities and incidents, and builds its materials
 * from each activity's product list, reconciling them with the products already stored on the
 * part.
 */
public class ActivityDetallePartesServicios extends BaseActivity {

	private boolean _ParteServCompl;
	private ObjParteServicio _objParteServicio = new ObjParteServicio();
	private String _GrpSvc_NoCheck_UnidProds = "";


	/////////////////////////////// ACTIVIDADES ////////////////////////////////////////////////////
	private String SqlActividadesServicios(int tipoServicio, boolean tecnico) {
		String res = "";
		try {
			String sql = "";
			// A completed part reads its own Pda_Tareas. Otherwise pending services are
			// left-joined to Pda_Tareas, and COALESCE puts 0 in IdFiltro when no task exists yet.
			if(_ParteServCompl) {
				sql = " SELECT S.Serie || '/' || S.Numero || '/' || S.NumeroServicio || '/' || S.IdTarea AS IdFiltro, " +
						" S.Serie || '/' || S.Numero || '/' || S.NumeroServicio AS Id, " +
						" TS.CodigoInterno, ( TS.Codigo || ' - ' || TS.Descripcion ) AS Descripcion, S.Unidades " +
						" FROM Pda_Partes_Servicios AS PS " +
						" INNER JOIN Pda_Tareas AS S ON S.Serie = PS.Serie AND S.Numero = PS.Numero " +
						" INNER JOIN TiposServicios TS ON TS.CodigoInterno = S.TipoServicio ";
			}
			else {
                sql = " SELECT S.Serie || '/' || S.Numero || '/' || S.NumeroServicio || '/' || COALESCE(S2.IdTarea,0) AS IdFiltro, " +
                        " S.Serie || '/' || S.Numero || '/' || S.NumeroServicio AS Id, " +
                        " TS.CodigoInterno, ( TS.Codigo || ' - ' || TS.Descripcion ) AS Descripcion, S.Unidades " +
                        " FROM Partes_Servicios_Pendientes AS PS " +
                        " INNER JOIN Servicios_Pendientes AS S ON S.Serie = PS.Serie AND S.Numero = PS.Numero " +
                        " LEFT JOIN Pda_Tareas AS S2 ON S.Serie = S2.Serie AND S.Numero = S2.Numero AND S.NumeroServicio = S2.NumeroServicio " +
						" INNER JOIN TiposServicios TS ON TS.CodigoInterno = S.TipoServicio ";
			}

			sql += " WHERE " + condicionFiltroSQLPartesServiciosSeleccionados() + " ";

			// A tipoServicio of 0 or less adds no type filter. tecnico keeps only services that
			// have a questionnaire.
			if(tipoServicio > 0) sql += "\tAND S.TipoServicio = " + String.valueOf(tipoServicio)  + " ";
			if(tecnico) sql += "\tAND S.CodigoCuestionario > 0 ";

			sql += " ORDER BY S.Serie, S.Numero, S.NumeroServicio ";

			res = sql;
		}
		catch (Exception ex) {
			String errmsg = "Error ActivityDetallePartesServicios.SqlActividadesServicios.";
			getApp().Log().LogError(errmsg, ex);
		}
		// Returns an empty string if building the query fails, so callers must handle "".
		return res;
	}

	private ArrayList<ObjParteServicioActividad> ListadoActividades(ObjParteServicio objParteServicio, boolean mostrarIncidencias, boolean todos) {
		ArrayList<ObjParteServicioActividad> arrayList = new ArrayList<ObjParteServicioActividad>();
		try {
			SimpleDateFormat SDF = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);

			String sql = " SELECT TS.CodigoInterno, ( TS.Codigo || ' - ' || TS.Descripcion ) AS Descripcion, " +
					" SUM(S.Unidades) AS Unidades " +
					" FROM";
			// An idInterno above 0 selects the PDA tables. Otherwise the pending tables are used.
			if (objParteServicio.idInterno > 0) // Es Parte PDA.
				sql += " PDA_Partes_Servicios AS PS ";
			else
				sql += " Partes_Servicios_Pendientes AS PS ";
			if (objParteServicio.idInterno > 0) // Es Parte PDA.
				sql += " INNER JOIN PDA_Tareas AS S ";
			else
				sql += " INNER JOIN Servicios_Pendientes AS S ";
			sql +=	" ON S.Serie = PS.Serie AND S.Numero = PS.Numero " +
					" INNER JOIN TiposServicios TS ON TS.CodigoInterno = S.TipoServicio ";

			if(todos)
				sql += " WHERE " + condicionFiltroSQLPartesServiciosSeleccionados() + " ";
			else
				sql += " WHERE PS.Serie = '" + String.valueOf(objParteServicio.Serie).replace("'", "''") + "' AND PS.Numero = " + String.valueOf(objParteServicio.Numero) + " ";
			sql += " GROUP BY TS.CodigoInterno, ( TS.Codigo || ' - ' || TS.Descripcion ) ";

			String[][] dt = getApp().dbHelp().ExecuteDataTable(sql);

			if(dt != null) {
				// Row 0 is skipped; data rows start at 1.
				for(int i = 1; i < dt.length; i++) {
					int _CodigoTipoServicio = Integer.valueOf(dt[i][0]);
					String _TipoServicio = String.valueOf(dt[i][1]);
					int _Unidades = Integer.valueOf(dt[i][2]);
					ObjParteServicioActividad r = new ObjParteServicioActividad();
					r.CodigoTipoServicio = _CodigoTipoServicio;
					r.TipoServicio = _TipoServicio;
					r.Unidades = _Unidades;
					arrayList.add(r);
					// Each incident row is added right after its activity row, so the list reads
					// activity, then its incidents.
					for(ObjParteServicioIncidencia inc : objParteServicio.Incidencias) {
						if(inc.TipoServicio == r.CodigoTipoServicio) {
							int _CodigoTipoIncidencia = inc.TipoIncidencia;
							String _TipoIncidencia = "";
							if (_CodigoTipoIncidencia > 0)
								_TipoIncidencia = _app.dbFunc().texto_IncidenciaServicio(
										inc.TipoServicio,
										inc.TipoIncidencia,
										inc.GrupoTiposIncidencias);

                            String _FechaPrevistaFinIncidencia = "";
                            if(inc.FechaPrevistaFinIncidencia != null) {
                                Calendar cal2 = Calendar.getInstance();
                                cal2.setTime(inc.FechaPrevistaFinIncidencia);
                                int ano2 = cal2.get(Calendar.YEAR);
                                // Years up to 1900 count as no date and leave the text empty.
                                if(ano2 > 1900) {
                                    _FechaPrevistaFinIncidencia = SDF.format(cal2.getTime());
                                }
                            }

							ObjParteServicioActividad ri = new ObjParteServicioActividad();
							ri.RowGuidIncidencia = inc.RowGuid;
                            ri.NumIncidencia = inc.NumIncidencia;
							ri.CodigoTipoServicio = _CodigoTipoServicio;
							ri.TipoServicio = _TipoServicio;
							ri.CodigoTipoIncidencia = inc.TipoIncidencia;
							ri.TipoIncidencia = _TipoIncidencia;
                            ri.FechaPrevistaFinIncidencia = _FechaPrevistaFinIncidencia;
							ri.Unidades = inc.Unidades;
							arrayList.add(ri);
						}
					}
				}
			}

			for(ObjParteServicioActividad a : arrayList) {
				if(a.CodigoTipoIncidencia > 0) {
				    // Incident rows are ordered by NumIncidencia and flagged with colour 1. They
				    // get no UnidadesRealizadas.
				    a.Orden = a.NumIncidencia;
                    a.ColorIncidencia = 1;
				}
				else {
					// Realized units are the activity's units minus its incident units, floored at
					// 0. For example, 8 units with incidents of 3 and 2 gives 3; incidents
					// totalling 10 gives 0. A global incidence takes all units, giving 0.
					int horasIncidencias = 0;
					if(existeIncidenciaGlobal(objParteServicio)) {
						horasIncidencias = a.Unidades;
					}
					else {
						for(ObjParteServicioActividad ac : arrayList) {
							if(ac.CodigoTipoIncidencia > 0 && ac.TipoServicio == a.TipoServicio)
								horasIncidencias += ac.Unidades;
						}
					}
					a.UnidadesRealizadas = a.Unidades - horasIncidencias;
					if(a.UnidadesRealizadas < 0) a.UnidadesRealizadas = 0;
				}
			}

			// Quitar incidencias.
			if(!mostrarIncidencias) {
				// Removal runs after the loop, because removing while iterating arrayList would
				// throw ConcurrentModificationException.
				ArrayList<ObjParteServicioActividad> arrayToRemove = new ArrayList<ObjParteServicioActividad>();
				for(ObjParteServicioActividad a : arrayList) {
					if(a.CodigoTipoIncidencia > 0) arrayToRemove.add(a);
				}
				for(ObjParteServicioActividad a : arrayToRemove) {
					arrayList.remove(a);
				}
			}
		}
		catch (Exception ex) {
			if(_app != null) {
				String errmsg = "Error ActivityDetallePartesServicios.ListadoActividades.";
				_app.Log().LogError(errmsg, ex);
			}
		}
		return arrayList;
	}

	/////////////////////////////// MATERIALES ////////////////////////////////////////////////////
	private ArrayList<ObjParteServicioMaterial> ListadoMateriales(ObjParteServicio objParteServicio) {
		ArrayList<ObjParteServicioMaterial> arrayList = new ArrayList<ObjParteServicioMaterial>();
		try {
			// Activities without incident rows, with UnidadesRealizadas already computed.
			ArrayList<ObjParteServicioActividad> arrayListActividades = ListadoActividades(objParteServicio, false, false);

			// Materials of a completed part are taken as stored from _objParteServicio, with no
			// recalculation.
			if(_ParteServCompl) {
				for(ObjParteServicioProducto pr : _objParteServicio.Productos) {
					ObjParteServicioMaterial mt = new ObjParteServicioMaterial();
					mt.CodigoInternoProducto = pr.CodigoProducto;
					mt.CodigoProducto = getApp().dbFunc().codigo_Producto(pr.CodigoProducto);
					mt.Producto = getApp().dbFunc().descripcion_Producto(pr.CodigoProducto);
					mt.desechable = pr.Desechable;
					// Cantidad sugerida negativa: producto retirado.
					if(pr.CantidadSugerida < 0) {
						mt.Retirado = true;
					}
					else {
						mt.Retirado = false;
					}
					mt.Unidades = pr.CantidadSugerida;
					mt.UnidadesUsadas = pr.Cantidad;
					mt.LotesNumerosSerie = pr.LotesNumerosSerie;
					arrayList.add(mt);
				}
			}
			else {

				ArrayList<ObjParteServicioProducto> aProductosPrincipales =
						ListadoParteServicioProductosPrincipales(objParteServicio);
				// A second call builds a second list. Retired lines draw their lots from it and
				// the other lines from the first, since each allocation reduces ppr.Cantidad.
				ArrayList<ObjParteServicioProducto> aProductosPrincipalesRetirados =
						ListadoParteServicioProductosPrincipales(objParteServicio);

				for(ObjParteServicioActividad ac : arrayListActividades) {
					// Only activities with realized units contribute materials.
					if(ac.UnidadesRealizadas > 0) {
						// Actividades del grupo configurado no controlan las unidades de sus productos.
						boolean _NoCheckUnidades = false;
						// An empty group code skips the lookup. The LIKE matches group codes
						// starting with it, and any non-null result means this service type is in
						// the group.
						if(!_GrpSvc_NoCheck_UnidProds.equals("")) {
							String sql_GrpPrd = " SELECT TipoServicio FROM GruposServiciosLin " +
									" WHERE CodigoGrupo LIKE '" + _GrpSvc_NoCheck_UnidProds.replace("'","''") + "%' ";
							sql_GrpPrd = sql_GrpPrd + "    AND TipoServicio = " + ac.CodigoTipoServicio;
							Object objScalar = getApp().dbHelp().ExecuteScalar_Int(sql_GrpPrd);
							if(objScalar != null) _NoCheckUnidades = true;
						}

						boolean desechable = false;
						boolean unidadesCero = true; // Se cumple si la linea de la lista tiene unidades = 0.
						String sql = " SELECT P.CodigoInterno, P.Codigo, P.Descripcion, " +
								" LPL.Unidades * " + ac.Unidades + " AS Unidades, " +
								" LPL.Unidades * " + ac.UnidadesRealizadas + " AS UnidadesRealizadas, " +
								" CASE WHEN P.Desechable = 1 THEN 1 WHEN TS.Desechable = 1 THEN 1 ELSE 0 END AS Desechable, " +
								" CASE WHEN LPL.Unidades = 0 THEN 1 ELSE 0 END AS UnidadesCero " +
								" FROM TiposServicios TS " +
								" INNER JOIN ListasProductos LP ON LP.CodigoInterno = TS.CodigoListaProductos " +
								" INNER JOIN ListasProductos_Lineas LPL ON LP.CodigoInterno = LPL.CodigoLista " +
								" INNER JOIN Productos P ON P.CodigoInterno = LPL.CodigoProducto " +
								" WHERE TS.CodigoInterno = " + String.valueOf(ac.CodigoTipoServicio) + " ";
						String[][] dt = getApp().dbHelp().ExecuteDataTable(sql);
						if (dt != null) {
							for (int i = 1; i < dt.length; i++) {
								int _CodigoInternoProducto = Integer.valueOf(dt[i][0]);
								String _CodigoProducto = String.valueOf(dt[i][1]);
								String _Producto = String.valueOf(dt[i][2]);
								Double _Unidades = Double.valueOf(dt[i][3]);
								Double _UnidadesRealizadas = Double.valueOf(dt[i][4]);
								if (Integer.valueOf(dt[i][5]) > 0) desechable = true;
								if (Integer.valueOf(dt[i][6]) > 0) unidadesCero = true;
								else unidadesCero = false;
								boolean _Retirado = false;
								// Negative list units mark the product as retired.
								if(_Unidades < 0) _Retirado = true;

								ObjParteServicioMaterial oPrd = null;
								// A material is keyed by product, desechable, retired flag and an
								// empty RowIdServicio. The last match wins. Matching lines from
								// several activities accumulate into one material.
								for (ObjParteServicioMaterial prd : arrayList) {
									if (prd.CodigoInternoProducto == _CodigoInternoProducto &&
											prd.desechable == desechable &&
											prd.Retirado == _Retirado &&
											prd.RowIdServicio.length() == 0)
										oPrd = prd;
								}

								if (oPrd == null) {
									oPrd = new ObjParteServicioMaterial();
									oPrd.CodigoInternoProducto = _CodigoInternoProducto;
									oPrd.desechable = desechable;
									oPrd.UnidadesCero = unidadesCero;
									oPrd.Retirado = _Retirado;
									arrayList.add(oPrd);
								}

								oPrd.CodigoInternoProducto = _CodigoInternoProducto;
								oPrd.CodigoProducto = _CodigoProducto;
								oPrd.Producto = _Producto;
								// Both totals grow by the list quantity times realized units. For
								// example, 2 per unit with 3 realized units adds 6.
								oPrd.Unidades = oPrd.Unidades + _UnidadesRealizadas;
								oPrd.UnidadesUsadas = oPrd.UnidadesUsadas + _UnidadesRealizadas;
								oPrd.NoCheckUnidades = _NoCheckUnidades;
								desechable = false;
								unidadesCero = true;
							}
						}
					}
				}

				for(ObjParteServicioMaterial a : arrayList) {

					boolean existe = false;
					for (ObjParteServicioProducto pr : objParteServicio.Productos) {
						if (pr.CodigoProducto == a.CodigoInternoProducto &&
							pr.Desechable == a.desechable &&
							pr.Retirado == a.Retirado &&
							pr.RowIdServicio.length() == 0) {
							existe = true;

							// The suggested quantity is always refreshed from the activities.
							pr.CantidadSugerida = a.Unidades;
							boolean esConsumible = getApp().dbFunc().producto_EsConsumible(a.CodigoInternoProducto);
							// The stored quantity wins for zero-unit lines, consumables and
							// user-edited lines. Otherwise the recalculated quantity overwrites
							// it.
							if (pr.UnidadesCero || esConsumible || pr.ModificadoUsuario)
								a.UnidadesUsadas = pr.Cantidad;
							else
								pr.Cantidad = a.UnidadesUsadas;

							// Lotes y Numeros de Serie.
							if(pr.LotesNumerosSerie.size() == 0) {
								if(!pr.Retirado) {
									for (ObjParteServicioProducto ppr : aProductosPrincipales) {
										if (ppr.CodigoProducto == pr.CodigoProducto &&
												(ppr.Lote.length() > 0 || ppr.NumeroSerie.length() > 0) &&
												pr.Cantidad > 0 && ppr.Cantidad > 0) {

											ObjParteServicioProductoLoteNumeroSerie lns = new ObjParteServicioProductoLoteNumeroSerie();
											lns.IdParteServicio = pr.IdParteServicio;
											lns.NumLinea = pr.NumLinea;
											// Lot entries are numbered from 1 in the order they
											// are added.
											lns.Id = pr.LotesNumerosSerie.size() + 1;
											lns.Lote = ppr.Lote;
											lns.NumeroSerie = ppr.NumeroSerie;
											// An entry takes at most what the lot still holds, and
											// the lot is reduced by that much. For example, lot 10
											// and need 4 gives an entry of 4 with 6 left; lot 3
											// and need 4 gives an entry of 3 with 0 left.
											if (ppr.Cantidad >= pr.Cantidad) {
												lns.Cantidad = pr.Cantidad;
												ppr.Cantidad = ppr.Cantidad - pr.Cantidad;
											} else {
												lns.Cantidad = ppr.Cantidad;
												ppr.Cantidad = ppr.Cantidad - ppr.Cantidad;
											}
											pr.LotesNumerosSerie.add(lns);
										}
									}
								}
								else {
									for (ObjParteServicioProducto ppr : aProductosPrincipalesRetirados) {
										if (ppr.CodigoProducto == pr.CodigoProducto &&
												(ppr.Lote.length() > 0 || ppr.NumeroSerie.length() > 0) &&
												Math.abs(pr.Cantidad) > 0 && ppr.Cantidad > 0) {

											ObjParteServicioProductoLoteNumeroSerie lns = new ObjParteServicioProductoLoteNumeroSerie();
											lns.IdParteServicio = pr.IdParteServicio;
											lns.NumLinea = pr.NumLinea;
											lns.Id = pr.LotesNumerosSerie.size() + 1;
											lns.Lote = ppr.Lote;
											lns.NumeroSerie = ppr.NumeroSerie;
											// Retired quantities stay negative. For example, need
											// -4 from lot 10 gives an entry of -4 with 6 left;
											// need -4 from lot 3 gives an entry of -3 with 0 left.
											if (ppr.Cantidad >= Math.abs(pr.Cantidad)) {
												lns.Cantidad = pr.Cantidad;
												ppr.Cantidad = ppr.Cantidad - Math.abs(pr.Cantidad);
											} else {
												lns.Cantidad = - Math.abs(ppr.Cantidad);
												ppr.Cantidad = ppr.Cantidad - ppr.Cantidad;
											}
											pr.LotesNumerosSerie.add(lns);
										}
									}
								}
							}
							a.LotesNumerosSerie = pr.LotesNumerosSerie;
							// A single lot without a serial number always carries the line's full
							// quantity.
							if(a.LotesNumerosSerie.size() == 1 && a.LotesNumerosSerie.get(0).NumeroSerie.length() == 0) {
								a.LotesNumerosSerie.get(0).Cantidad = pr.Cantidad;
							}
						}
					}
					// A material with no product line gets a new line, with the next line number
					// and a fresh RowGuid.
					if(!existe) {
						ObjParteServicioProducto pr = new ObjParteServicioProducto();
						pr.IdParteServicio = objParteServicio.idInterno;
						pr.NumLinea = objParteServicio.SiguienteNumeroProducto();
						pr.RowGuid = UUID.randomUUID().toString();
						pr.CodigoProducto = a.CodigoInternoProducto;
						pr.Desechable = a.desechable;
						pr.RowIdServicio = "";
						pr.Descripcion = getApp().dbFunc().texto_Producto(pr.CodigoProducto);
						pr.CantidadSugerida = a.Unidades;
						pr.Cantidad = a.UnidadesUsadas;
						pr.UnidadesCero = a.UnidadesCero;
						pr.Retirado = a.Retirado;
						pr.NoCheckUnidades = a.NoCheckUnidades;

						// Lotes y Numeros de Serie.
						if(pr.LotesNumerosSerie.size() == 0) {
							if(!pr.Retirado) {
								for (ObjParteServicioProducto ppr : aProductosPrincipales) {
									if (ppr.CodigoProducto == pr.CodigoProducto &&
											(ppr.Lote.length() > 0 || ppr.NumeroSerie.length() > 0) &&
											pr.Cantidad > 0 && ppr.Cantidad > 0) {

										ObjParteServicioProductoLoteNumeroSerie lns = new ObjParteServicioProductoLoteNumeroSerie();
										lns.IdParteServicio = pr.IdParteServicio;
										lns.NumLinea = pr.NumLinea;
										lns.Id = pr.LotesNumerosSerie.size() + 1;
										lns.Lote = ppr.Lote;
										lns.NumeroSerie = ppr.NumeroSerie;
										if (ppr.Cantidad >= pr.Cantidad) {
											lns.Cantidad = pr.Cantidad;
											ppr.Cantidad = ppr.Cantidad - pr.Cantidad;
										} else {
											lns.Cantidad = ppr.Cantidad;
											ppr.Cantidad = ppr.Cantidad - ppr.Cantidad;
										}
										pr.LotesNumerosSerie.add(lns);
									}
								}
							}
							else {
								for (ObjParteServicioProducto ppr : aProductosPrincipalesRetirados) {
									if (ppr.CodigoProducto == pr.CodigoProducto &&
											(ppr.Lote.length() > 0 || ppr.NumeroSerie.length() > 0) &&
											Math.abs(pr.Cantidad) > 0 && ppr.Cantidad > 0) {

										ObjParteServicioProductoLoteNumeroSerie lns = new ObjParteServicioProductoLoteNumeroSerie();
										lns.IdParteServicio = pr.IdParteServicio;
										lns.NumLinea = pr.NumLinea;
										lns.Id = pr.LotesNumerosSerie.size() + 1;
										lns.Lote = ppr.Lote;
										lns.NumeroSerie = ppr.NumeroSerie;
										if (ppr.Cantidad >= Math.abs(pr.Cantidad)) {
											lns.Cantidad = pr.Cantidad;
											ppr.Cantidad = ppr.Cantidad - Math.abs(pr.Cantidad);
										} else {
											lns.Cantidad = - Math.abs(ppr.Cantidad);
											ppr.Cantidad = ppr.Cantidad - ppr.Cantidad;
										}
										pr.LotesNumerosSerie.add(lns);
									}
								}
							}
						}
						objParteServicio.Productos.add(pr);
					}
				}

				// Borrar materiales no existentes en actividades del Parte de Trabajo.
				List<ObjParteServicioProducto> borrarProductos = new ArrayList<ObjParteServicioProducto>();
				// Only lines with an empty RowIdServicio are candidates. Lines tied to a service
				// are never removed here.
				for (ObjParteServicioProducto pr : objParteServicio.Productos) {
					if(pr.RowIdServicio.length() == 0) {
						boolean existe = false;
						for (ObjParteServicioMaterial a : arrayList) {
							if (pr.CodigoProducto == a.CodigoInternoProducto && pr.Desechable == a.desechable &&
									pr.Retirado == a.Retirado &&
									pr.RowIdServicio.length() == 0) {
								existe = true;
							}
						}
						if (!existe) {
							borrarProductos.add(pr);
						}
					}
				}
				// Removed lines are kept in ProductosBorrados rather than just dropped. Removal
				// runs after the scan to avoid modifying Productos while iterating it.
				for (ObjParteServicioProducto pr : borrarProductos) {
					objParteServicio.ProductosBorrados.add(pr);
					objParteServicio.Productos.remove(pr);
				}
			}
		}
		catch (Exception ex) {
			if(_app != null) {
				String errmsg = "Error ActivityDetallePartesServicios.ListadoMateriales.";
				_app.Log().LogError(errmsg, ex);
			}
		}
		return arrayList;
	}

	/**
	 * Returns the part's main products grouped by code, lot and serial number, with quantities
	 * summed into the first occurrence. Returns an empty list for a null part or a null result.
	 */
	private ArrayList<ObjParteServicioProducto> ListadoParteServicioProductosPrincipales(ObjParteServicio objParteServicio) {
		ArrayList<ObjParteServicioProducto> arrayList = new ArrayList<ObjParteServicioProducto>();
		if (objParteServicio != null) {
			try {
				ArrayList<ObjParteServicioProducto> arrayListBD = getApp().dbFunc().ProductosPrincipalesParteServicios(objParteServicio.Serie, objParteServicio.Numero);
				if(arrayListBD != null) {
					// Agrupar productos por codigo, lote y numero de serie.
					for (ObjParteServicioProducto ppr : arrayListBD) {
						boolean existeAgrupado = false;
						for (ObjParteServicioProducto appr : arrayList) {
							if (ppr.CodigoProducto == appr.CodigoProducto &&
									ppr.Lote.compareTo(appr.Lote) == 0 &&
									ppr.NumeroSerie.compareTo(appr.NumeroSerie) == 0) {
								existeAgrupado = true;
								appr.Cantidad = appr.Cantidad + ppr.Cantidad;
							}
						}
						if (!existeAgrupado) arrayList.add(ppr);
					}
				}
			}
			catch (Exception ex) {
				if(_app != null) {
					String errmsg = "Error ActivityDetallePartesServicios.ListadoActividadesProductosPrincipales.";
					_app.Log().LogError(errmsg, ex);
				}
			}
		}
		return arrayList;
	}

}
