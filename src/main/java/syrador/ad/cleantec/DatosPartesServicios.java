/*
 * Stores and reads service reports in the device's local SQL database: a header row with child
 * incidents, files, product lines with their lot and serial rows, repair tasks and pauses. Three
 * loaders build an ObjParteServicio from the PDA tables by internal id, from the pending table by
 * series and number (overlaid with PDA data when such a row exists), or from the completed tables.
 * GuardarParteServicio writes the header, applies the queued deletions, saves every child through
 * the per-child save methods and then starts transmission. Deleting a child that was already
 * transmitted also tells the web service, and two image helpers write and shrink capture files.
 */
package syrador.ad.cleantec;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import syrador.ad.cleantec.Objetos.ObjParteServicio;
import syrador.ad.cleantec.Objetos.ObjParteServicioFichero;
import syrador.ad.cleantec.Objetos.ObjParteServicioIncidencia;
import syrador.ad.cleantec.Objetos.ObjParteServicioPausa;
import syrador.ad.cleantec.Objetos.ObjParteServicioProducto;
import syrador.ad.cleantec.Objetos.ObjParteServicioProductoLoteNumeroSerie;
import syrador.ad.cleantec.Objetos.ObjTarea;
import syrador.ad.cleantec.Objetos.ObjWsParteServicioFichero;
import syrador.ad.cleantec.Objetos.ObjWsParteServicioIncidencia;
import syrador.ad.cleantec.Objetos.ObjWsParteServicioProducto;
import syrador.ad.cleantec.Objetos.ObjWsParteServicioProductoLoteNumeroSerie;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * An instance holds only the application reference. Every query is built as a string, with text
 * quoted by textoSql or an inline replace, and run through _app.dbHelp(), so the methods share no
 * state other than the database itself.
 */
public class DatosPartesServicios 
{
	/**
	 * Gives access to the database helper, the logger, parameters, the tasks data class, the web
	 * service client and the transmission service. Several catch blocks check it for null before
	 * logging.
	 */
	private CleanTECApp _app;
	
	public DatosPartesServicios(CleanTECApp app)
	{
		_app = app;
	}
	
	/**
	 * Doubles every single quote so the value can sit inside a '...' SQL literal, for example
	 * O'Neil becomes O''Neil. String.valueOf turns a null argument into the text "null" instead of
	 * throwing, whereas the direct .replace calls used elsewhere throw a NullPointerException on a
	 * null field, which lands in the caller's catch block.
	 */
	private static String textoSql(String valor)
	{
		return String.valueOf(valor).replace("'", "''");
	}
	
	/**
	 * Loads the report together with all its children.
	 */
	public ObjParteServicio getRegistroParteServicio(int nIdParteServicio)
	{
		return getRegistroParteServicio(nIdParteServicio, true);
	}
	/**
	 * Never returns null: a negative id, a missing row or any exception gives back an
	 * ObjParteServicio that is empty or only partly filled, and the caller cannot tell these cases
	 * apart. With bCargarDetalles false only the header fields are read, which is how the delete
	 * helpers obtain Serie and Numero cheaply.
	 */
	public ObjParteServicio getRegistroParteServicio(int nIdParteServicio, boolean bCargarDetalles)
	{
		ObjParteServicio objParteServicio = new ObjParteServicio();
		String strSql="";
		try
		{
			// A negative id marks a report that has not been stored yet (GuardarParteServicio
			// inserts when idInterno is negative), so there is nothing to query.
			if (nIdParteServicio < 0)
				return objParteServicio;
			
			strSql = "SELECT * ";
			strSql += "FROM PDA_Partes_Servicios ";
			strSql += "WHERE IdParteServicio = " + String.valueOf(nIdParteServicio);
			// conDatos is false when the query matched no row; the method then returns the empty
			// object without touching the detail tables.
			rowTable rw = new rowTable(_app, strSql);
			if (rw.conDatos == false)
				return objParteServicio;
			
			// Same pattern and fixed locale as the formatters that write these columns, so stored
			// text parses back. Empty date columns are skipped because parse would throw on them,
			// and that exception would abort the rest of the load through the catch below.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
			
			objParteServicio.idInterno = nIdParteServicio;
			objParteServicio.Serie = rw.getString("Serie");
			objParteServicio.Numero = rw.getInt("Numero");
			String strFecha = rw.getString("Fecha");
			if (strFecha.equals("") == false)
				objParteServicio.Fecha = df.parse(strFecha);
			objParteServicio.CodigoZona = rw.getString("CodigoZona");
			objParteServicio.CodigoSitio = rw.getInt("CodigoSitio");
			objParteServicio.TipoServicio = rw.getInt("TipoServicio");
			objParteServicio.CodigoEmpleado = rw.getInt("CodigoEmpleado");
			objParteServicio.Observaciones = rw.getString("Observaciones");
			// ObservacionesAdicionales exists only in the pending table, so it is fetched by Serie
			// and Numero. That call also reloads the PDA header and children when a PDA row
			// matches, so it runs a whole second set of queries just to read this one field.
			objParteServicio.ObservacionesAdicionales = getRegistroParteServicioPendiente(objParteServicio.Serie, objParteServicio.Numero).ObservacionesAdicionales;
			objParteServicio.RowGuid = rw.getString("RowGuid");
			objParteServicio.Area = rw.getString("Area");
			objParteServicio.CodigoVehiculo = rw.getInt("CodigoVehiculo");
			objParteServicio.CodigoRecorrido = rw.getInt("CodigoRecorrido");
			String strHIni = rw.getString("HoraIni");
			if (strHIni.equals("") == false)
				objParteServicio.HIni = df.parse(strHIni);
			String strHFin = rw.getString("HoraFin");
			if (strHFin.equals("") == false)
				objParteServicio.HFin = df.parse(strHFin);
			objParteServicio.CodigoTurno = rw.getInt("CodigoTurno");
			objParteServicio.GrupoTiposIncidencias = rw.getInt("GrupoTiposIncidencias");
			// Flags are stored as integers; only the value 1 sets true, and any other value leaves
			// the object's default.
			if (rw.getInt("Finalizado")==1)
				objParteServicio.Finalizado=true;
			if (rw.getInt("Traspasado")==1)
				objParteServicio.Traspasado = true;
			// The column is also checked for null because it is written as an empty string when
			// there is no counter date, both here on insert and in ActualizarBDContador.
			String strFechaContadorSeg = rw.getString("fechaContadorSegundos");
			if (strFechaContadorSeg != null && strFechaContadorSeg.equals("") == false)
				objParteServicio.fechaContadorSegundos = df.parse(strFechaContadorSeg);
			// This pair of counter fields is what ActualizarBDContador writes back without saving
			// the rest of the header.
			objParteServicio.segundosDuracion = rw.getInt("segundosDuracion");
			
			
			// Each child table is read with an ORDER BY so the lists on the object keep a stable
			// order; for example incidents are sorted by service type first, then by incident
			// number.
			if (bCargarDetalles)
			{
				strSql = "SELECT * ";
				strSql += "FROM PDA_Partes_Servicios_Incidencias ";
				strSql += " WHERE IdParteServicio = " + String.valueOf(nIdParteServicio) + " ";
				strSql += " ORDER BY TipoServicio ASC, NumIncidencia ASC ";
				// A null list is treated the same as no rows.
				List<rowTable> incidencias = _app.dbHelp().ExecuteDataRows(strSql);
				if (incidencias != null)
				{
					for (rowTable rowInc : incidencias)
					{
						ObjParteServicioIncidencia objIncidencia = new ObjParteServicioIncidencia();
						objIncidencia.IdParteServicio = nIdParteServicio;
						objIncidencia.TipoServicio = rowInc.getInt("TipoServicio");
						objIncidencia.TipoIncidencia = rowInc.getInt("TipoIncidencia");
						objIncidencia.CodigoOficio = rowInc.getString("CodigoOficio");
						objIncidencia.NumIncidencia = rowInc.getInt("NumIncidencia");
						objIncidencia.CodigoCalificacion = rowInc.getInt("CodigoCalificacion");
						objIncidencia.Observaciones = rowInc.getString("Observaciones");
						objIncidencia.GrupoTiposIncidencias = rowInc.getInt("GrupoTiposIncidencias");
						
						String strFechaPrevista = rowInc.getString("FechaPrevistaFinIncidencia");
						if (strFechaPrevista != null && strFechaPrevista.equals("") == false)
							objIncidencia.FechaPrevistaFinIncidencia = df.parse(strFechaPrevista);
						
						objIncidencia.RowGuid = rowInc.getString("RowGuid");
						if (rowInc.getInt("Traspasado")==1)
							objIncidencia.Traspasado = true;
						
						objIncidencia.NumFichero = rowInc.getInt("NumFichero");
						objIncidencia.Unidades = rowInc.getInt("Unidades");
						
						objParteServicio.Incidencias.add(objIncidencia);
					}
				}
				
				strSql = "SELECT * ";
				strSql += "FROM PDA_Partes_Servicios_Ficheros ";
				strSql += " WHERE IdParteServicio = " + String.valueOf(nIdParteServicio) + " ";
				strSql += " ORDER BY NumeroFichero ASC ";
				List<rowTable> ficheros = _app.dbHelp().ExecuteDataRows(strSql);
				if (ficheros != null)
				{
					for (rowTable rowFich : ficheros)
					{
						ObjParteServicioFichero objFichero = new ObjParteServicioFichero();
						objFichero.IdParteServicio = nIdParteServicio;
						// The column NumeroFichero is mapped to the object's NumFichero; the save
						// and delete methods use the same pair as the key together with
						// IdParteServicio.
						objFichero.NumFichero = rowFich.getInt("NumeroFichero");
						objFichero.TipoFichero = rowFich.getInt("TipoFichero");
						objFichero.NombreFichero = rowFich.getString("NombreFichero");
						objFichero.RutaFichero = rowFich.getString("RutaFichero");
						objFichero.Observaciones = rowFich.getString("Observaciones");
						if (rowFich.getInt("EsFirma") == 1)
							objFichero.EsFirma = true;
						objFichero.rowguid = rowFich.getString("RowGuid");
						if (rowFich.getInt("DescManual") == 1)
							objFichero.DescManual = true;
						
						// Files loaded here are always marked as transferred, whatever the stored
						// Traspasado column holds.
						objFichero.Traspasado = true;
						
						objParteServicio.Ficheros.add(objFichero);
					}
				}
				
				strSql = "SELECT * ";
				strSql += "FROM PDA_Partes_Servicios_Productos ";
				strSql += " WHERE IdParteServicio = " + String.valueOf(nIdParteServicio) + " ";
				strSql += " ORDER BY NumLinea ASC ";
				List<rowTable> productos = _app.dbHelp().ExecuteDataRows(strSql);
				if (productos != null)
				{
					for (rowTable rowProd : productos)
					{
						ObjParteServicioProducto objProducto = new ObjParteServicioProducto();
						objProducto.IdParteServicio = nIdParteServicio;
						objProducto.NumLinea = rowProd.getInt("NumLinea");
						objProducto.CodigoProducto = rowProd.getInt("CodigoProducto");
						objProducto.Descripcion = rowProd.getString("Descripcion");
						objProducto.CantidadSugerida = rowProd.getDouble("CantidadSugerida");
						// A negative suggested quantity is read as a withdrawn product:
						// CantidadSugerida -2 gives Retirado true, while 0 or 3 give false.
						if (objProducto.CantidadSugerida < 0)
							objProducto.Retirado = true;
						else
							objProducto.Retirado = false;
						objProducto.Cantidad = rowProd.getDouble("Cantidad");
						objProducto.PrecioVenta = rowProd.getDouble("PrecioVenta");
						objProducto.PrecioCompra = rowProd.getDouble("PrecioCompra");
						objProducto.DtoVenta = rowProd.getDouble("DtoVenta");
						objProducto.DtoCompra = rowProd.getDouble("DtoCompra");
						objProducto.Observaciones = rowProd.getString("Observaciones");
						if (rowProd.getInt("EsCompra") == 1)
							objProducto.EsCompra = true;
						if (rowProd.getInt("Traspasado") == 1)
							objProducto.Traspasado = true;
						// The two identifiers are copied only when the column is not null,
						// otherwise the object's defaults stay in place.
						if (!rowProd.IsNull("rowguid"))
							objProducto.RowGuid = rowProd.getString("rowguid");
						if (!rowProd.IsNull("RowIdServicio"))
							objProducto.RowIdServicio = rowProd.getString("RowIdServicio");
						if (rowProd.getInt("ModificadoUsuario") == 1)
							objProducto.ModificadoUsuario = true;
						
						objParteServicio.Productos.add(objProducto);
						
						
						// One extra query per product line; the lot and serial rows are keyed by
						// the report id plus the line number and kept in Id order.
						strSql = "SELECT * ";
						strSql += "FROM PDA_Partes_Servicios_Productos_LotesNumerosSerie ";
						strSql += " WHERE IdParteServicio = " + String.valueOf(objProducto.IdParteServicio) + " ";
						strSql += " AND NumLinea = " + String.valueOf(objProducto.NumLinea) + " ";
						strSql += " ORDER BY Id ASC ";
						List<rowTable> lotes = _app.dbHelp().ExecuteDataRows(strSql);
						if (lotes != null)
						{
							for (rowTable rowLote : lotes)
							{
								ObjParteServicioProductoLoteNumeroSerie objLote = new ObjParteServicioProductoLoteNumeroSerie();
								objLote.IdParteServicio = objProducto.IdParteServicio;
								objLote.NumLinea = objProducto.NumLinea;
								objLote.Id = rowLote.getInt("Id");
								objLote.Lote = rowLote.getString("Lote");
								objLote.NumeroSerie = rowLote.getString("NumeroSerie");
								objLote.Cantidad = rowLote.getDouble("Cantidad");
								if (rowLote.getInt("Traspasado") == 1)
									objLote.Traspasado = true;
								if (rowLote.IsNull("rowguid") == false)
									objLote.RowGuid = rowLote.getString("rowguid");
								objProducto.LotesNumerosSerie.add(objLote);
							}
						}
					}
				}
				
				// Repairs are tasks with the same Serie and Numero whose tracking code is the
				// repair prefix, a dash, the series, a slash and the number; for Serie A and
				// Numero 15 that is the prefix followed by -A/15.
				strSql = "SELECT * ";
				strSql += "FROM PDA_Tareas ";
				strSql += " WHERE Serie = '" + textoSql(objParteServicio.Serie) + "' AND Numero = " + String.valueOf(objParteServicio.Numero);
				strSql += "  AND CodigoSeguimiento = '" + ObjParteServicio.PrefijoCodigoSeguimientoReparacion + "-" + textoSql(objParteServicio.Serie) + "/" + String.valueOf(objParteServicio.Numero) + "' ";
				strSql += " ORDER BY IdTarea ASC ";
				List<rowTable> reparaciones = _app.dbHelp().ExecuteDataRows(strSql);
				if (reparaciones != null)
				{
					for (rowTable rowTarea : reparaciones)
					{
						ObjTarea objReparacion = new ObjTarea();
						objReparacion.idInterno = rowTarea.getInt("idTarea");
						objReparacion.idSitio = rowTarea.getInt("IdSitio");
						String strFecha2 = rowTarea.getString("Fecha");
						if (strFecha2.equals("") == false)
							objReparacion.Fecha = df.parse(strFecha2);
						String strHini2 = rowTarea.getString("HoraIni");
						if (strHini2.equals("") == false)
							objReparacion.HIni = df.parse(strHini2);
						String strHFin2 = rowTarea.getString("HoraFin");
						if (strHFin2.equals("") == false)
							objReparacion.HFin = df.parse(strHFin2);
						objReparacion.codZona = rowTarea.getString("CodigoZona");
						objReparacion.codArea = rowTarea.getString("CodigoArea");
						objReparacion.TipoServicio = rowTarea.getInt("TipoServicio");
						objReparacion.set_Estado(rowTarea.getInt("Estado"), true);
						objReparacion.idEmpleado = rowTarea.getInt("CodigoEmpleado");
						objReparacion.idVehiculo = rowTarea.getInt("CodigoVehiculo");
						objReparacion.Observaciones = rowTarea.getString("Observaciones");
						if (rowTarea.getInt("Traspasado") == 1)
							objReparacion.Traspasado = true;
						objReparacion.CodCuestionario = rowTarea.getInt("CodigoCuestionario");
						objReparacion.Serie = rowTarea.getString("Serie");
						objReparacion.Numero = rowTarea.getInt("Numero");
						objReparacion.NumeroServicio = rowTarea.getInt("NumeroServicio");
						
						// GPS coordinates are stored as text; non-numeric text makes
						// Double.valueOf throw, which ends the load in the catch below with the
						// lists filled so far.
						String strGpsLatitud = rowTarea.getString("GpsLatitud");
						if (strGpsLatitud.equals("") == false)
							objReparacion.GpsLatitud = Double.valueOf(strGpsLatitud);
						String strGpsLongitud = rowTarea.getString("GpsLongitud");
						if (strGpsLongitud.equals("") == false)
							objReparacion.GpsLongitud = Double.valueOf(strGpsLongitud);
						objReparacion.CellId    = rowTarea.getInt("CellId");
						objReparacion.CellLac   = rowTarea.getInt("CellLac");
						if(rowTarea.getInt("Gps")==1)
							objReparacion.Gps = true;
						objReparacion.RowGuid = rowTarea.getString("RowGuid");
						objReparacion.Incd_Serie = rowTarea.getString("Incd_Serie");
						objReparacion.Incd_Numero   = rowTarea.getInt("Incd_Numero");
						objReparacion.Proveedor     = rowTarea.getInt("Proveedor");
						if (rowTarea.getInt("EnEspera")==1)
							objReparacion.EnEspera=true;
						objReparacion.Periodicidad = rowTarea.getInt("Periodicidad");
						objReparacion.CodigoSeguimiento = rowTarea.getString("CodigoSeguimiento");
						objReparacion.CodCliente = rowTarea.getInt("CodCliente");
						objReparacion.Incd_CodEstado = rowTarea.getInt("Incd_CodEstado");
						objReparacion.CodigoContenedor = rowTarea.getInt("CodigoContenedor");
						objReparacion.GrupoEstados = rowTarea.getInt("GrupoEstados");
						objReparacion.GrupoTiposIncidencias = rowTarea.getInt("GrupoTiposIncidencias");
						objReparacion.Unidades = rowTarea.getInt("Unidades");
						objReparacion.CodigoRecorrido = rowTarea.getInt("CodigoRecorrido");
						objReparacion.CodigoAgrupacion = rowTarea.getString("CodigoAgrupacion");
						objReparacion.GrupoServicios = rowTarea.getString("GrupoServicios");
						objReparacion.NumLineaCausaProblema = rowTarea.getInt("NumLineaCausaProblema");
						if (rowTarea.getInt("ParteServicios") == 1)
							objReparacion.ParteServicios = true;
						objReparacion.CodSegAdicional = rowTarea.getString("CodSegAdicional");
						
						objParteServicio.Reparaciones.add(objReparacion);
					}
				}
				
				// Pauses are ordered by NumLinea, so the last element of the list is the one
				// ActualizarBDContador saves.
				strSql = "SELECT * ";
				strSql += "FROM Pda_Partes_Servicios_pausas ";
				strSql += " WHERE IdParteServicio = " + String.valueOf(nIdParteServicio) + " ";
				strSql += " ORDER BY NumLinea ASC ";
				List<rowTable> pausas = _app.dbHelp().ExecuteDataRows(strSql);
				if (pausas != null)
				{
					for (rowTable rowPausa : pausas)
					{
						ObjParteServicioPausa objPausa = new ObjParteServicioPausa();
						objPausa.RowGuid = rowPausa.getString("RowGuid");
						objPausa.IdParteServicio = nIdParteServicio;
						objPausa.NumLinea = rowPausa.getInt("NumLinea");
						String strHInicioPausa = rowPausa.getString("HoraInicio");
						if (strHInicioPausa.equals("") == false)
							objPausa.HoraInicio = df.parse(strHInicioPausa);
						String strHFinPausa = rowPausa.getString("HoraFin");
						if (strHFinPausa.equals("") == false)
							objPausa.HoraFin = df.parse(strHFinPausa);
						objParteServicio.Pausas.add(objPausa);
					}
				}
			}
		}
		catch (Exception ex)
		{
			// Any failure is logged and the method still returns the object in whatever state it
			// reached, possibly with some children already added.
			if (_app != null)
			{
				_app.Log().LogError("Error DatosPartesServicios.getRegistroParteServicio.", ex);
			}
		}
		
		return objParteServicio;
	}
	
	/**
	 * Reads the pending row by Serie and Numero and, when a PDA report with the same Serie and
	 * Numero exists, takes its id, overlays most header fields with the PDA values and loads every
	 * child from the PDA tables. Without a PDA row, idInterno keeps the object's default and all
	 * child lists stay empty. Finalizado and Traspasado are not read in this method.
	 */
	public ObjParteServicio getRegistroParteServicioPendiente(String strSerie, int nNumero)
	{
		ObjParteServicio objParteServicio = new ObjParteServicio();
		String strSql="";
		try
		{
			// Only negative numbers are rejected here; zero still runs the query, whereas the
			// completed-table loader rejects zero as well.
			if (nNumero < 0)
				return objParteServicio;
			
			strSql = "SELECT * ";
			strSql += "FROM Partes_Servicios_Pendientes ";
			strSql += "WHERE Serie = '" + textoSql(strSerie) + "' AND Numero = " + String.valueOf(nNumero);
			rowTable rw = new rowTable(_app, strSql);
			// With no pending row the method stops, even if a PDA report with this Serie and
			// Numero exists.
			if (rw.conDatos == false)
				return objParteServicio;
			
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
			
			objParteServicio.Serie = rw.getString("Serie");
			objParteServicio.Numero = rw.getInt("Numero");
			String strFecha = rw.getString("Fecha");
			if (strFecha.equals("") == false)
				objParteServicio.Fecha = df.parse(strFecha);
			objParteServicio.CodigoZona = rw.getString("CodigoZona");
			objParteServicio.CodigoSitio = rw.getInt("CodigoSitio");
			objParteServicio.TipoServicio = rw.getInt("TipoServicio");
			objParteServicio.CodigoEmpleado = rw.getInt("CodigoEmpleado");
			objParteServicio.Observaciones = rw.getString("Observaciones");
			objParteServicio.ObservacionesAdicionales = rw.getString("ObservacionesAdicionales");
			objParteServicio.RowGuid = rw.getString("RowGuid");
			objParteServicio.Area = rw.getString("Area");
			objParteServicio.CodigoVehiculo = rw.getInt("CodigoVehiculo");
			objParteServicio.CodigoRecorrido = rw.getInt("CodigoRecorrido");
			String strHIni = rw.getString("HoraIni");
			if (strHIni.equals("") == false)
				objParteServicio.HIni = df.parse(strHIni);
			String strHFin = rw.getString("HoraFin");
			if (strHFin.equals("") == false)
				objParteServicio.HFin = df.parse(strHFin);
			objParteServicio.CodigoTurno = rw.getInt("CodigoTurno");
			objParteServicio.GrupoTiposIncidencias = rw.getInt("GrupoTiposIncidencias");
			
			// A null scalar means no PDA report has this Serie and Numero, and the method then
			// returns the header taken from the pending table alone.
			strSql = " SELECT IdParteServicio ";
			strSql += "FROM PDA_Partes_Servicios  ";
			strSql += "WHERE Serie = '" + textoSql(strSerie) + "' ";
			strSql += "	AND Numero = " + String.valueOf(nNumero) + " ";
			Integer nIdParteServicio = _app.dbHelp().ExecuteScalar_Int(strSql);
			if (nIdParteServicio != null)
			{
				objParteServicio.idInterno = nIdParteServicio.intValue();
				
				strSql = "SELECT * ";
				strSql += "FROM PDA_Partes_Servicios ";
				strSql += "WHERE IdParteServicio = " + nIdParteServicio.toString();
				rw = new rowTable(_app, strSql);
				
				// From here the PDA values replace the pending values read above; Serie, Numero
				// and ObservacionesAdicionales keep what came from the pending row.
				strFecha = rw.getString("Fecha");
				if (strFecha.equals("") == false)
					objParteServicio.Fecha = df.parse(strFecha);
				objParteServicio.CodigoZona = rw.getString("CodigoZona");
				objParteServicio.CodigoSitio = rw.getInt("CodigoSitio");
				objParteServicio.TipoServicio = rw.getInt("TipoServicio");
				objParteServicio.CodigoEmpleado = rw.getInt("CodigoEmpleado");
				objParteServicio.Observaciones = rw.getString("Observaciones");
				objParteServicio.RowGuid = rw.getString("RowGuid");
				objParteServicio.Area = rw.getString("Area");
				objParteServicio.CodigoVehiculo = rw.getInt("CodigoVehiculo");
				objParteServicio.CodigoRecorrido = rw.getInt("CodigoRecorrido");
				strHIni = rw.getString("HoraIni");
				if (strHIni.equals("") == false)
					objParteServicio.HIni = df.parse(strHIni);
				strHFin = rw.getString("HoraFin");
				if (strHFin.equals("") == false)
					objParteServicio.HFin = df.parse(strHFin);
				objParteServicio.CodigoTurno = rw.getInt("CodigoTurno");
				objParteServicio.GrupoTiposIncidencias = rw.getInt("GrupoTiposIncidencias");
				String strFechaContadorSeg = rw.getString("fechaContadorSegundos");
				if (strFechaContadorSeg != null && strFechaContadorSeg.equals("") == false)
					objParteServicio.fechaContadorSegundos = df.parse(strFechaContadorSeg);
				objParteServicio.segundosDuracion = rw.getInt("segundosDuracion");
				
				
				// Children are loaded by the id just found, with the same column mapping and
				// ordering as in getRegistroParteServicio.
				strSql = "SELECT * ";
				strSql += "FROM PDA_Partes_Servicios_Incidencias ";
				strSql += " WHERE IdParteServicio = " + nIdParteServicio.toString() + " ";
				strSql += " ORDER BY TipoServicio ASC, NumIncidencia ASC ";
				List<rowTable> incidencias = _app.dbHelp().ExecuteDataRows(strSql);
				if (incidencias != null)
				{
					for (rowTable rowInc : incidencias)
					{
						ObjParteServicioIncidencia objIncidencia = new ObjParteServicioIncidencia();
						objIncidencia.IdParteServicio = nIdParteServicio.intValue();
						objIncidencia.TipoServicio = rowInc.getInt("TipoServicio");
						objIncidencia.TipoIncidencia = rowInc.getInt("TipoIncidencia");
						objIncidencia.CodigoOficio = rowInc.getString("CodigoOficio");
						objIncidencia.NumIncidencia = rowInc.getInt("NumIncidencia");
						objIncidencia.CodigoCalificacion = rowInc.getInt("CodigoCalificacion");
						objIncidencia.Observaciones = rowInc.getString("Observaciones");
						objIncidencia.GrupoTiposIncidencias = rowInc.getInt("GrupoTiposIncidencias");
						
						String strFechaPrevista = rowInc.getString("FechaPrevistaFinIncidencia");
						if (strFechaPrevista != null && strFechaPrevista.equals("") == false)
							objIncidencia.FechaPrevistaFinIncidencia = df.parse(strFechaPrevista);
						
						objIncidencia.RowGuid = rowInc.getString("RowGuid");
						if (rowInc.getInt("Traspasado")==1)
							objIncidencia.Traspasado = true;
						
						objIncidencia.NumFichero = rowInc.getInt("NumFichero");
						objIncidencia.Unidades = rowInc.getInt("Unidades");
						
						objParteServicio.Incidencias.add(objIncidencia);
					}
				}
				
				strSql = "SELECT * ";
				strSql += "FROM PDA_Partes_Servicios_Ficheros ";
				strSql += " WHERE IdParteServicio = " + nIdParteServicio.toString() + " ";
				strSql += " ORDER BY NumeroFichero ASC ";
				List<rowTable> ficheros = _app.dbHelp().ExecuteDataRows(strSql);
				if (ficheros != null)
				{
					for (rowTable rowFich : ficheros)
					{
						ObjParteServicioFichero objFichero = new ObjParteServicioFichero();
						objFichero.NumFichero = rowFich.getInt("NumeroFichero");
						objFichero.TipoFichero = rowFich.getInt("TipoFichero");
						objFichero.NombreFichero = rowFich.getString("NombreFichero");
						objFichero.RutaFichero = rowFich.getString("RutaFichero");
						objFichero.Observaciones = rowFich.getString("Observaciones");
						if (rowFich.getInt("EsFirma") == 1)
							objFichero.EsFirma = true;
						objFichero.rowguid = rowFich.getString("RowGuid");
						if (rowFich.getInt("DescManual") == 1)
							objFichero.DescManual = true;
						
						objFichero.Traspasado = true;
						
						objParteServicio.Ficheros.add(objFichero);
					}
				}
				
				strSql = "SELECT * ";
				strSql += "FROM PDA_Partes_Servicios_Productos ";
				strSql += " WHERE IdParteServicio = " + nIdParteServicio.toString() + " ";
				strSql += " ORDER BY NumLinea ASC ";
				List<rowTable> productos = _app.dbHelp().ExecuteDataRows(strSql);
				if (productos != null)
				{
					for (rowTable rowProd : productos)
					{
						ObjParteServicioProducto objProducto = new ObjParteServicioProducto();
						objProducto.IdParteServicio = nIdParteServicio.intValue();
						objProducto.NumLinea = rowProd.getInt("NumLinea");
						objProducto.CodigoProducto = rowProd.getInt("CodigoProducto");
						objProducto.Descripcion = rowProd.getString("Descripcion");
						objProducto.CantidadSugerida = rowProd.getDouble("CantidadSugerida");
						if (objProducto.CantidadSugerida < 0)
							objProducto.Retirado = true;
						else
							objProducto.Retirado = false;
						objProducto.Cantidad = rowProd.getDouble("Cantidad");
						objProducto.PrecioVenta = rowProd.getDouble("PrecioVenta");
						objProducto.PrecioCompra = rowProd.getDouble("PrecioCompra");
						objProducto.DtoVenta = rowProd.getDouble("DtoVenta");
						objProducto.DtoCompra = rowProd.getDouble("DtoCompra");
						objProducto.Observaciones = rowProd.getString("Observaciones");
						if (rowProd.getInt("EsCompra") == 1)
							objProducto.EsCompra = true;
						if (rowProd.getInt("Traspasado") == 1)
							objProducto.Traspasado = true;
						if (!rowProd.IsNull("rowguid"))
							objProducto.RowGuid = rowProd.getString("rowguid");
						if (!rowProd.IsNull("RowIdServicio"))
							objProducto.RowIdServicio = rowProd.getString("RowIdServicio");
						if (rowProd.getInt("ModificadoUsuario") == 1)
							objProducto.ModificadoUsuario = true;
						
						objParteServicio.Productos.add(objProducto);
						
						
						strSql = "SELECT * ";
						strSql += "FROM PDA_Partes_Servicios_Productos_LotesNumerosSerie ";
						strSql += " WHERE IdParteServicio = " + String.valueOf(objProducto.IdParteServicio) + " ";
						strSql += " AND NumLinea = " + String.valueOf(objProducto.NumLinea) + " ";
						strSql += " ORDER BY Id ASC ";
						List<rowTable> lotes = _app.dbHelp().ExecuteDataRows(strSql);
						if (lotes != null)
						{
							for (rowTable rowLote : lotes)
							{
								ObjParteServicioProductoLoteNumeroSerie objLote = new ObjParteServicioProductoLoteNumeroSerie();
								objLote.IdParteServicio = objProducto.IdParteServicio;
								objLote.NumLinea = objProducto.NumLinea;
								objLote.Id = rowLote.getInt("Id");
								objLote.Lote = rowLote.getString("Lote");
								objLote.NumeroSerie = rowLote.getString("NumeroSerie");
								objLote.Cantidad = rowLote.getDouble("Cantidad");
								if (rowLote.getInt("Traspasado") == 1)
									objLote.Traspasado = true;
								if (rowLote.IsNull("rowguid") == false)
									objLote.RowGuid = rowLote.getString("rowguid");
								objProducto.LotesNumerosSerie.add(objLote);
							}
						}
					}
				}
				
				// The repair query uses the Serie and Numero read from the pending row, with the
				// same tracking-code rule as the PDA loader.
				strSql = "SELECT * ";
				strSql += "FROM PDA_Tareas ";
				strSql += " WHERE Serie = '" + textoSql(objParteServicio.Serie) + "' AND Numero = " + String.valueOf(objParteServicio.Numero);
				strSql += "  AND CodigoSeguimiento = '" + ObjParteServicio.PrefijoCodigoSeguimientoReparacion + "-" + textoSql(objParteServicio.Serie) + "/" + String.valueOf(objParteServicio.Numero) + "' ";
				strSql += " ORDER BY IdTarea ASC ";
				List<rowTable> reparaciones = _app.dbHelp().ExecuteDataRows(strSql);
				if (reparaciones != null)
				{
					for (rowTable rowTarea : reparaciones)
					{
						ObjTarea objReparacion = new ObjTarea();
						objReparacion.idInterno 					= rowTarea.getInt("idTarea");
						objReparacion.idSitio 						= rowTarea.getInt("IdSitio");
						String strFecha2 = rowTarea.getString("Fecha");
						if (strFecha2.equals("") == false)
							objReparacion.Fecha = df.parse(strFecha2);
						String strHini2 = rowTarea.getString("HoraIni");
						if (strHini2.equals("") == false)
							objReparacion.HIni = df.parse(strHini2);
						String strHFin2 = rowTarea.getString("HoraFin");
						if (strHFin2.equals("") == false)
							objReparacion.HFin = df.parse(strHFin2);
						objReparacion.codZona 						= rowTarea.getString("CodigoZona");
						objReparacion.codArea 						= rowTarea.getString("CodigoArea");
						objReparacion.TipoServicio 					= rowTarea.getInt("TipoServicio");
						objReparacion.set_Estado(rowTarea.getInt("Estado"), true);
						objReparacion.idEmpleado 					= rowTarea.getInt("CodigoEmpleado");
						objReparacion.idVehiculo 					= rowTarea.getInt("CodigoVehiculo");
						objReparacion.Observaciones 				= rowTarea.getString("Observaciones");
						if (rowTarea.getInt("Traspasado") == 1)
							objReparacion.Traspasado = true;
						objReparacion.CodCuestionario    			= rowTarea.getInt("CodigoCuestionario");
						objReparacion.Serie 						= rowTarea.getString("Serie");
						objReparacion.Numero 						= rowTarea.getInt("Numero");
						objReparacion.NumeroServicio 				= rowTarea.getInt("NumeroServicio");
						
						String strGpsLatitud = rowTarea.getString("GpsLatitud");
						if (strGpsLatitud.equals("") == false)
							objReparacion.GpsLatitud = Double.valueOf(strGpsLatitud);
						String strGpsLongitud = rowTarea.getString("GpsLongitud");
						if (strGpsLongitud.equals("") == false)
							objReparacion.GpsLongitud = Double.valueOf(strGpsLongitud);
						objReparacion.CellId    = rowTarea.getInt("CellId");
						objReparacion.CellLac   = rowTarea.getInt("CellLac");
						if(rowTarea.getInt("Gps")==1)
							objReparacion.Gps = true;
						objReparacion.RowGuid   = rowTarea.getString("RowGuid");
						objReparacion.Incd_Serie    = rowTarea.getString("Incd_Serie");
						objReparacion.Incd_Numero   = rowTarea.getInt("Incd_Numero");
						objReparacion.Proveedor     = rowTarea.getInt("Proveedor");
						if (rowTarea.getInt("EnEspera")==1)
							objReparacion.EnEspera=true;
						objReparacion.Periodicidad = rowTarea.getInt("Periodicidad");
						objReparacion.CodigoSeguimiento = rowTarea.getString("CodigoSeguimiento");
						objReparacion.CodCliente = rowTarea.getInt("CodCliente");
						objReparacion.Incd_CodEstado = rowTarea.getInt("Incd_CodEstado");
						objReparacion.CodigoContenedor = rowTarea.getInt("CodigoContenedor");
						objReparacion.GrupoEstados = rowTarea.getInt("GrupoEstados");
						objReparacion.GrupoTiposIncidencias = rowTarea.getInt("GrupoTiposIncidencias");
						objReparacion.Unidades = rowTarea.getInt("Unidades");
						objReparacion.CodigoRecorrido = rowTarea.getInt("CodigoRecorrido");
						objReparacion.CodigoAgrupacion = rowTarea.getString("CodigoAgrupacion");
						objReparacion.GrupoServicios = rowTarea.getString("GrupoServicios");
						objReparacion.NumLineaCausaProblema = rowTarea.getInt("NumLineaCausaProblema");
						if (rowTarea.getInt("ParteServicios") == 1)
							objReparacion.ParteServicios = true;
						objReparacion.CodSegAdicional = rowTarea.getString("CodSegAdicional");
						
						objParteServicio.Reparaciones.add(objReparacion);
					}
				}
				
				// Pauses are attached only when the PDA report exists, because they are keyed by
				// its id.
				strSql = "SELECT * ";
				strSql += "FROM Pda_Partes_Servicios_pausas ";
				strSql += " WHERE IdParteServicio = " + nIdParteServicio.toString() + " ";
				strSql += " ORDER BY NumLinea ASC ";
				List<rowTable> pausas = _app.dbHelp().ExecuteDataRows(strSql);
				if (pausas != null)
				{
					for (rowTable rowPausa : pausas)
					{
						ObjParteServicioPausa objPausa = new ObjParteServicioPausa();
						objPausa.RowGuid = rowPausa.getString("RowGuid");
						objPausa.IdParteServicio = nIdParteServicio.intValue();
						objPausa.NumLinea = rowPausa.getInt("NumLinea");
						String strHInicioPausa = rowPausa.getString("HoraInicio");
						if (strHInicioPausa.equals("") == false)
							objPausa.HoraInicio = df.parse(strHInicioPausa);
						String strHFinPausa = rowPausa.getString("HoraFin");
						if (strHFinPausa.equals("") == false)
							objPausa.HoraFin = df.parse(strHFinPausa);
						objParteServicio.Pausas.add(objPausa);
					}
				}
			}
		}
		catch (Exception ex)
		{
			if (_app != null)
			{
				_app.Log().LogError("Error DatosPartesServicios.getRegistroParteServicioPendiente.", ex);
			}
		}
		
		return objParteServicio;
	}
	
	/**
	 * Reads a report from the completed tables, where every child table is keyed by Serie and
	 * Numero rather than by an internal id. idInterno is never set, so the IdParteServicio copied
	 * into files and products is the object's default value. Returns an empty object for a number
	 * of zero or less, a missing row or any exception.
	 */
	public ObjParteServicio getRegistroParteServicioCompletado(String strSerie, int nNumero)
	{
		ObjParteServicio objParteServicio = new ObjParteServicio();
		String strSql="";
		try
		{
			if (nNumero <= 0)
				return objParteServicio;
			
			strSql = "SELECT * ";
			strSql += "FROM Partes_Servicios_Completados ";
			// Both values are placed in the literal text of the query, the series quoted by
			// textoSql.
			strSql += "WHERE Serie = '" + textoSql(strSerie) + "'	AND Numero = " + String.valueOf(nNumero) + " ";
			rowTable rw = new rowTable(_app, strSql);
			if (rw.conDatos == false)
				return objParteServicio;
			
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
			
			objParteServicio.Serie = rw.getString("Serie");
			objParteServicio.Numero = rw.getInt("Numero");
			String strFecha = rw.getString("Fecha");
			if (strFecha.equals("") == false)
				objParteServicio.Fecha = df.parse(strFecha);
			objParteServicio.CodigoZona = rw.getString("CodigoZona");
			objParteServicio.CodigoSitio = rw.getInt("CodigoSitio");
			objParteServicio.TipoServicio = rw.getInt("TipoServicio");
			objParteServicio.CodigoEmpleado = rw.getInt("CodigoEmpleado");
			objParteServicio.Observaciones = rw.getString("Observaciones");
			objParteServicio.RowGuid = rw.getString("RowGuid");
			objParteServicio.Area = rw.getString("Area");
			objParteServicio.CodigoVehiculo = rw.getInt("CodigoVehiculo");
			objParteServicio.CodigoRecorrido = rw.getInt("CodigoRecorrido");
			String strHIni = rw.getString("HoraIni");
			if (strHIni.equals("") == false)
				objParteServicio.HIni = df.parse(strHIni);
			String strHFin = rw.getString("HoraFin");
			if (strHFin.equals("") == false)
				objParteServicio.HFin = df.parse(strHFin);
			objParteServicio.CodigoTurno = rw.getInt("CodigoTurno");
			objParteServicio.GrupoTiposIncidencias = rw.getInt("GrupoTiposIncidencias");
			// Unlike the pending loader, the completed header does carry a Traspasado flag.
			if (rw.getInt("Traspasado")==1)
				objParteServicio.Traspasado = true;
			
			
			// Completed incidents are not given an IdParteServicio, and their Traspasado,
			// NumFichero and Unidades columns are not read.
			strSql = "SELECT * ";
			strSql += "FROM Partes_Servicios_Completados_Incidencias ";
			strSql += " WHERE Serie = '" + textoSql(strSerie) + "' ";
			strSql += "	AND Numero = " + String.valueOf(nNumero) + " ";
			strSql += " ORDER BY TipoServicio ASC, NumIncidencia ASC ";
			List<rowTable> incidencias = _app.dbHelp().ExecuteDataRows(strSql);
			if (incidencias != null)
			{
				for (rowTable rowInc : incidencias)
				{
					ObjParteServicioIncidencia objIncidencia = new ObjParteServicioIncidencia();
					objIncidencia.TipoServicio = rowInc.getInt("TipoServicio");
					objIncidencia.TipoIncidencia = rowInc.getInt("TipoIncidencia");
					objIncidencia.CodigoOficio = rowInc.getString("CodigoOficio");
					objIncidencia.NumIncidencia = rowInc.getInt("NumIncidencia");
					objIncidencia.CodigoCalificacion = rowInc.getInt("CodigoCalificacion");
					objIncidencia.Observaciones = rowInc.getString("Observaciones");
					objIncidencia.GrupoTiposIncidencias = rowInc.getInt("GrupoTiposIncidencias");
					
					// There is no null check here, so a null date column throws and ends the load
					// in the catch below.
					String strFechaPrevista = rowInc.getString("FechaPrevistaFinIncidencia");
					if (strFechaPrevista.equals("") == false)
						objIncidencia.FechaPrevistaFinIncidencia = df.parse(strFechaPrevista);
					
					objIncidencia.RowGuid = rowInc.getString("RowGuid");
					
					objParteServicio.Incidencias.add(objIncidencia);
				}
			}
			
			strSql = "SELECT * ";
			strSql += "FROM Partes_Servicios_Completados_Ficheros ";
			strSql += " WHERE Serie = '" + textoSql(strSerie) + "' ";
			strSql += "	AND Numero = " + String.valueOf(nNumero) + " ";
			strSql += " ORDER BY NumeroFichero ASC ";
			List<rowTable> ficheros = _app.dbHelp().ExecuteDataRows(strSql);
			if (ficheros != null)
			{
				for (rowTable rowFich : ficheros)
				{
					ObjParteServicioFichero objFichero = new ObjParteServicioFichero();
					objFichero.IdParteServicio = objParteServicio.idInterno;
					objFichero.NumFichero = rowFich.getInt("NumeroFichero");
					objFichero.TipoFichero = rowFich.getInt("TipoFichero");
					objFichero.NombreFichero = rowFich.getString("NombreFichero");
					objFichero.RutaFichero = rowFich.getString("RutaFichero");
					objFichero.Observaciones = rowFich.getString("Observaciones");
					objFichero.rowguid = rowFich.getString("rowguid");
					
					objParteServicio.Ficheros.add(objFichero);
				}
			}
			
			strSql = "SELECT * ";
			strSql += "FROM Partes_Servicios_Completados_Productos ";
			strSql += " WHERE Serie = '" + textoSql(strSerie) + "' ";
			strSql += "	AND Numero = " + String.valueOf(nNumero) + " ";
			strSql += " ORDER BY NumLinea ASC ";
			List<rowTable> productos = _app.dbHelp().ExecuteDataRows(strSql);
			if (productos != null)
			{
				for (rowTable rowProd : productos)
				{
					ObjParteServicioProducto objProducto = new ObjParteServicioProducto();
					objProducto.IdParteServicio = objParteServicio.idInterno;
					objProducto.NumLinea = rowProd.getInt("NumLinea");
					objProducto.CodigoProducto = rowProd.getInt("CodigoProducto");
					objProducto.Descripcion = rowProd.getString("Descripcion");
					objProducto.CantidadSugerida = rowProd.getDouble("CantidadSugerida");
					if (objProducto.CantidadSugerida < 0)
						objProducto.Retirado = true;
					else
						objProducto.Retirado = false;
					objProducto.Cantidad = rowProd.getDouble("Cantidad");
					objProducto.PrecioVenta = rowProd.getDouble("PrecioVenta");
					objProducto.PrecioCompra = rowProd.getDouble("PrecioCompra");
					objProducto.DtoVenta = rowProd.getDouble("DtoVenta");
					objProducto.DtoCompra = rowProd.getDouble("DtoCompra");
					objProducto.Observaciones = rowProd.getString("Observaciones");
					if (rowProd.getInt("EsCompra") == 1)
						objProducto.EsCompra = true;
					if (!rowProd.IsNull("rowguid"))
						objProducto.RowGuid = rowProd.getString("rowguid");
					if (!rowProd.IsNull("RowIdServicio"))
						objProducto.RowIdServicio = rowProd.getString("RowIdServicio");
					if (rowProd.getInt("ModificadoUsuario") == 1)
						objProducto.ModificadoUsuario = true;
					
					objParteServicio.Productos.add(objProducto);
					
					
					// Lots in the completed tables are matched on Serie, Numero and the product's
					// NumLinea.
					strSql = "SELECT * ";
					strSql += "FROM Partes_Servicios_Completados_Productos_LotesNumerosSerie ";
					strSql += " WHERE Serie = '" + textoSql(strSerie) + "' ";
					strSql += "	AND Numero = " + String.valueOf(nNumero) + " ";
					strSql += "	AND NumLinea = " + String.valueOf(objProducto.NumLinea) + " ";
					strSql += " ORDER BY Id ASC ";
					List<rowTable> lotes = _app.dbHelp().ExecuteDataRows(strSql);
					if (lotes != null)
					{
						for (rowTable rowLote : lotes)
						{
							ObjParteServicioProductoLoteNumeroSerie objLote = new ObjParteServicioProductoLoteNumeroSerie();
							objLote.IdParteServicio = objProducto.IdParteServicio;
							objLote.NumLinea = objProducto.NumLinea;
							objLote.Id = rowLote.getInt("Id");
							objLote.Lote = rowLote.getString("Lote");
							objLote.NumeroSerie = rowLote.getString("NumeroSerie");
							objLote.Cantidad = rowLote.getDouble("Cantidad");
							if (rowLote.getInt("Traspasado") == 1)
								objLote.Traspasado = true;
							if (rowLote.IsNull("rowguid") == false)
								objLote.RowGuid = rowLote.getString("rowguid");
							objProducto.LotesNumerosSerie.add(objLote);
						}
					}
				}
			}
			
			// Repairs of a completed report come from the completed services table, selected by
			// the same tracking-code rule as for PDA reports.
			strSql = "SELECT * ";
			strSql += "FROM Servicios_Completados ";
			strSql += " WHERE Serie = '" + textoSql(objParteServicio.Serie) + "' AND Numero = " + String.valueOf(objParteServicio.Numero);
			strSql += "  AND CodigoSeguimiento = '" + ObjParteServicio.PrefijoCodigoSeguimientoReparacion + "-" + textoSql(objParteServicio.Serie) + "/" + String.valueOf(objParteServicio.Numero) + "' ";
			strSql += " ORDER BY IdTarea ASC ";
			List<rowTable> reparaciones = _app.dbHelp().ExecuteDataRows(strSql);
			if (reparaciones != null)
			{
				for (rowTable rowTarea : reparaciones)
				{
					ObjTarea objReparacion = new ObjTarea();
					objReparacion.idInterno 					= rowTarea.getInt("idTarea");
					objReparacion.idSitio 						= rowTarea.getInt("IdSitio");
					String strFecha2 = rowTarea.getString("Fecha");
					if (strFecha2.equals("") == false)
						objReparacion.Fecha = df.parse(strFecha2);
					String strHini2 = rowTarea.getString("HoraIni");
					if (strHini2.equals("") == false)
						objReparacion.HIni = df.parse(strHini2);
					String strHFin2 = rowTarea.getString("HoraFin");
					if (strHFin2.equals("") == false)
						objReparacion.HFin = df.parse(strHFin2);
					objReparacion.codZona 						= rowTarea.getString("CodigoZona");
					objReparacion.codArea 						= rowTarea.getString("CodigoArea");
					objReparacion.TipoServicio 					= rowTarea.getInt("TipoServicio");
					objReparacion.set_Estado(rowTarea.getInt("Estado"), true);
					objReparacion.idEmpleado 					= rowTarea.getInt("CodigoEmpleado");
					objReparacion.idVehiculo 					= rowTarea.getInt("CodigoVehiculo");
					objReparacion.Observaciones 				= rowTarea.getString("Observaciones");
					if (rowTarea.getInt("Traspasado") == 1)
						objReparacion.Traspasado = true;
					objReparacion.CodCuestionario    			= rowTarea.getInt("CodigoCuestionario");
					objReparacion.Serie 						= rowTarea.getString("Serie");
					objReparacion.Numero 						= rowTarea.getInt("Numero");
					objReparacion.NumeroServicio 				= rowTarea.getInt("NumeroServicio");
					
					String strGpsLatitud = rowTarea.getString("GpsLatitud");
					if (strGpsLatitud.equals("") == false)
						objReparacion.GpsLatitud = Double.valueOf(strGpsLatitud);
					String strGpsLongitud = rowTarea.getString("GpsLongitud");
					if (strGpsLongitud.equals("") == false)
						objReparacion.GpsLongitud = Double.valueOf(strGpsLongitud);
					objReparacion.CellId    = rowTarea.getInt("CellId");
					objReparacion.CellLac   = rowTarea.getInt("CellLac");
					if(rowTarea.getInt("Gps")==1)
						objReparacion.Gps = true;
					objReparacion.RowGuid   = rowTarea.getString("RowGuid");
					objReparacion.Incd_Serie    = rowTarea.getString("Incd_Serie");
					objReparacion.Incd_Numero   = rowTarea.getInt("Incd_Numero");
					objReparacion.Proveedor     = rowTarea.getInt("Proveedor");
					if (rowTarea.getInt("EnEspera")==1)
						objReparacion.EnEspera=true;
					objReparacion.Periodicidad = rowTarea.getInt("Periodicidad");
					objReparacion.CodigoSeguimiento = rowTarea.getString("CodigoSeguimiento");
					objReparacion.CodCliente = rowTarea.getInt("CodCliente");
					objReparacion.Incd_CodEstado = rowTarea.getInt("Incd_CodEstado");
					objReparacion.CodigoContenedor = rowTarea.getInt("CodigoContenedor");
					objReparacion.GrupoEstados = rowTarea.getInt("GrupoEstados");
					objReparacion.GrupoTiposIncidencias = rowTarea.getInt("GrupoTiposIncidencias");
					objReparacion.Unidades = rowTarea.getInt("Unidades");
					objReparacion.CodigoRecorrido = rowTarea.getInt("CodigoRecorrido");
					objReparacion.CodigoAgrupacion = rowTarea.getString("CodigoAgrupacion");
					objReparacion.GrupoServicios = rowTarea.getString("GrupoServicios");
					objReparacion.NumLineaCausaProblema = rowTarea.getInt("NumLineaCausaProblema");
					
					objParteServicio.Reparaciones.add(objReparacion);
				}
			}
		}
		catch (Exception ex)
		{
			if (_app != null)
			{
				_app.Log().LogError("Error DatosPartesServicios.getRegistroParteServicioCompletado.", ex);
			}
		}
		
		return objParteServicio;
	}
	
	/**
	 * Saves a report and all of its children, then starts its transmission. The order matters:
	 * resolve the id, insert or update the header, read the new id, delete the queued removals,
	 * save the children with that id, save the repair tasks, and only then transmit. Returns false
	 * for a null report, when any child save reports failure, or on any exception; in every case
	 * rows already written are left in place, and no rollback is attempted here.
	 */
	public boolean GuardarParteServicio(ObjParteServicio objParteServicio)
	{
		boolean bResultado = false;
		
		if (objParteServicio == null)
			return false;
		
		try 
		{
			// The flag is turned into the literal text 1 or 0 for the SQL statement.
			String bFinalizado;
			if (objParteServicio.Finalizado)
				bFinalizado = "1";
			else 
				bFinalizado = "0";
			
			boolean bObservaciones = objParteServicio.Gps;
				
			
			// Two formats are used: a full timestamp, and a day-only pattern used by the INSERT,
			// which stores Fecha as that day at 00:00:00, while the UPDATE path writes Fecha with
			// its full time.
			SimpleDateFormat df_export = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
			SimpleDateFormat df_export_dia = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);
			
			// Buscamos el IdInterno por Serie, Numero y RowGuid
			if (objParteServicio.idInterno < 0 && objParteServicio.Numero > 0 && objParteServicio.RowGuid.equals("") == false)
			{
				// Lets a report that arrives with a RowGuid but no local id update the row it
				// matches instead of inserting a second copy. The block runs only when the number
				// is positive and the RowGuid is not empty.
				String strSql = " SELECT IdParteServicio ";
				strSql += "FROM Pda_Partes_Servicios  ";
				strSql += "WHERE Serie = '" + textoSql(objParteServicio.Serie) +"' ";
				strSql += "	AND Numero = " + String.valueOf(objParteServicio.Numero) + " ";
				strSql += "	AND RowGuid = '" + textoSql(objParteServicio.RowGuid) + "'  ";
				
				Integer nIdParteServicio = _app.dbHelp().ExecuteScalar_Int(strSql);
				
				if (nIdParteServicio != null)
					objParteServicio.idInterno = nIdParteServicio;
			}
			
			
			String sql = "";
			// A new report gets a random UUID when it has no RowGuid, and is inserted with
			// Traspasado 0 so it counts as not yet sent. Fecha, HIni and HFin must be non-null:
			// formatting a null Date throws, and the method then returns false without writing
			// anything.
			if (objParteServicio.idInterno < 0)
			{
				if (objParteServicio.RowGuid.equals(""))
				{
					java.util.UUID uuid = java.util.UUID.randomUUID();
					objParteServicio.RowGuid = uuid.toString();
				}
				
				sql =  "INSERT INTO Pda_Partes_Servicios (  ";
				sql +=  "    Serie, Numero, Fecha,  ";
				sql +=  "    CodigoZona, CodigoSitio, TipoServicio, CodigoEmpleado,  ";
				sql +=  "    Observaciones, RowGuid, Area, CodigoVehiculo,  ";
				sql +=  "    CodigoRecorrido, HoraIni, HoraFin, CodigoTurno, GrupoTiposIncidencias,  ";
				sql +=  "    Finalizado, Traspasado,  ";
				sql +=  "    fechaContadorSegundos, segundosDuracion ";
				sql +=  "  ) VALUES (  ";
				sql +=  "	'" + textoSql(objParteServicio.Serie) + "',  ";
				sql +=  "	 " + String.valueOf(objParteServicio.Numero) + ",  ";
				sql +=  "	'" + df_export_dia.format(objParteServicio.Fecha) + " 00:00:00',  ";
				sql +=  "	'" + textoSql(objParteServicio.CodigoZona) + "',  ";
				sql +=  "	 " + String.valueOf(objParteServicio.CodigoSitio) + ",  ";
				sql +=  "	 " + String.valueOf(objParteServicio.TipoServicio) + ",  ";
				sql +=  "	 " + String.valueOf(objParteServicio.CodigoEmpleado) + ",  ";
				sql +=  "	'" + objParteServicio.Observaciones.replace("'", "''") + "',  ";
				sql +=  "	'" + textoSql(objParteServicio.RowGuid) + "',  ";
				sql +=  "	'" + textoSql(objParteServicio.Area) + "',  ";
				sql +=  "	 " + String.valueOf(objParteServicio.CodigoVehiculo) + ",  ";
				sql +=  "	 " + String.valueOf(objParteServicio.CodigoRecorrido) + ",  ";
				sql +=  "	'" + df_export.format(objParteServicio.HIni) + "',  ";
				sql +=  "	'" + df_export.format(objParteServicio.HFin) + "',  ";
				sql +=  "	 " + String.valueOf(objParteServicio.CodigoTurno) + ",  ";
				sql +=  "	 " + String.valueOf(objParteServicio.GrupoTiposIncidencias) + ",  ";
				sql +=  "	 " + bFinalizado + ",  ";
				sql +=  "	0,  ";
				// With no counter date an empty string is stored, which the loaders skip when
				// parsing.
				sql +=  "	'" + (objParteServicio.fechaContadorSegundos != null ? df_export.format(objParteServicio.fechaContadorSegundos) : "") + "',  ";
				sql +=  "	 " + String.valueOf(objParteServicio.segundosDuracion) + "  ";
				sql +=  "  ) ";
			}
			else 
			{
				// The update rewrites every editable header field and resets Traspasado to 0, so
				// each save marks the report to be sent again. Serie, Numero and RowGuid are not
				// changed by an update.
				sql = " UPDATE Pda_Partes_Servicios SET  ";
				sql += " Fecha = '" + df_export.format(objParteServicio.Fecha) + "', ";
				sql += " CodigoZona = '" + textoSql(objParteServicio.CodigoZona) + "', ";
				sql += " CodigoSitio = " + String.valueOf(objParteServicio.CodigoSitio) + ", ";
				sql += " TipoServicio = " + String.valueOf(objParteServicio.TipoServicio) + ", ";
				sql += " CodigoEmpleado = " + String.valueOf(objParteServicio.CodigoEmpleado) + ", ";
				sql += " Observaciones = '" + objParteServicio.Observaciones.replace("'", "''") + "', ";
				sql += " Area = '" + textoSql(objParteServicio.Area) + "', ";
				sql += " CodigoVehiculo = " + String.valueOf(objParteServicio.CodigoVehiculo) + ", ";
				sql += " CodigoRecorrido = " + String.valueOf(objParteServicio.CodigoRecorrido) + ", ";
				sql += " HoraIni = '" + df_export.format(objParteServicio.HIni) + "', ";
				sql += " HoraFin = '" + df_export.format(objParteServicio.HFin) + "', ";
				sql += " CodigoTurno = " + String.valueOf(objParteServicio.CodigoTurno) + ", ";
				sql += " GrupoTiposIncidencias = " + String.valueOf(objParteServicio.GrupoTiposIncidencias) + ", ";
				sql += " Finalizado = " + bFinalizado + ", ";
				sql += " Traspasado = 0, ";
				sql += " fechaContadorSegundos = '" + (objParteServicio.fechaContadorSegundos != null ? df_export.format(objParteServicio.fechaContadorSegundos) : "") + "', ";
				sql += " segundosDuracion = " + String.valueOf(objParteServicio.segundosDuracion) + " ";
				sql += " WHERE IdParteServicio = " + String.valueOf(objParteServicio.idInterno) + " ";
			}
			_app.dbHelp().ExecuteNonQuery(sql);
			
			
			// For a new report the id is read back as the highest IdParteServicio in the table,
			// which is the inserted row when ids grow with each insert. All children below are
			// keyed by this value, so it has to be read before any child is saved.
			if (objParteServicio.idInterno < 0)
			{
				sql = "SELECT MAX(IdParteServicio) AS IdParteServicio FROM Pda_Partes_Servicios ";
				Integer nIdInterno = _app.dbHelp().ExecuteScalar_Int(sql);
				if (nIdInterno != null)
					objParteServicio.idInterno = nIdInterno;
			}
			
			
			// Borramos las incidencias eliminadas
			if (objParteServicio.IncidenciasBorradas != null)
			{
				// Deletions run before the saves and each removed object is stamped with the
				// current report id, since the delete helpers look up the row by IdParteServicio
				// plus the child's own number.
				for (ObjParteServicioIncidencia incidenciaBorrar: objParteServicio.IncidenciasBorradas)
				{
					incidenciaBorrar.IdParteServicio = objParteServicio.idInterno;
					BorrarParteServicioIncidencia(incidenciaBorrar);
				}
			}
			
			// Borramos los ficheros eliminados
			if (objParteServicio.FicherosBorrados != null)
			{
				for (ObjParteServicioFichero ficheroBorrar: objParteServicio.FicherosBorrados)
				{
					ficheroBorrar.IdParteServicio = objParteServicio.idInterno;
					BorrarParteServicioFichero(ficheroBorrar);
				}
			}
			
			// Borramos los productos eliminados
			if (objParteServicio.ProductosBorrados != null)
			{
				for (ObjParteServicioProducto parteServicioProductoBorrar: objParteServicio.ProductosBorrados)
				{
					parteServicioProductoBorrar.IdParteServicio = objParteServicio.idInterno;
					// Lots of a removed product are deleted before the product, each stamped with
					// the product's report id and line number, which form the lot's key.
					for (ObjParteServicioProductoLoteNumeroSerie lotesBorrar : parteServicioProductoBorrar.LotesNumerosSerieBorrados)
					{
						lotesBorrar.IdParteServicio = parteServicioProductoBorrar.IdParteServicio;
						lotesBorrar.NumLinea = parteServicioProductoBorrar.NumLinea;
						BorrarParteServicioProductoLoteNumeroSerie(lotesBorrar);
					}
					BorrarParteServicioProducto(parteServicioProductoBorrar);
				}
			}
			
			// Borramos las reparaciones eliminadas
			if (objParteServicio.ReparacionesBorradas != null)
			{
				for (ObjTarea reparacionBorrar: objParteServicio.ReparacionesBorradas)
				{
					// The repair is flagged as belonging to a report before it is handed to the
					// tasks data class for deletion.
					reparacionBorrar.ParteServicios = true;
					_app.dtTareas().BorrarTarea(reparacionBorrar);
				}
			}
				
				
			// A child failure clears this flag but the loops go on, so one bad child does not stop
			// the rest from being saved.
			boolean bHijosGuardados = true;
			for (ObjParteServicioIncidencia incidencia: objParteServicio.Incidencias)
			{
				incidencia.IdParteServicio = objParteServicio.idInterno;
				if (GuardarParteServicioIncidencia(incidencia) == false)
					bHijosGuardados = false;
			}
			
			for (ObjParteServicioFichero fichero : objParteServicio.Ficheros)
			{
				fichero.IdParteServicio = objParteServicio.idInterno;
				if (GuardarParteServicioFichero(fichero) == false)
					bHijosGuardados = false;
			}
			
			// GuardarParteServicioProducto may give the product a new NumLinea when it inserts;
			// the lots are stamped with NumLinea only after that call, so they attach to the line
			// number actually stored.
			for (ObjParteServicioProducto parteServicioProducto : objParteServicio.Productos)
			{
				parteServicioProducto.IdParteServicio = objParteServicio.idInterno;
				if (GuardarParteServicioProducto(parteServicioProducto) == false)
					bHijosGuardados = false;
				for (ObjParteServicioProductoLoteNumeroSerie lotes : parteServicioProducto.LotesNumerosSerie)
				{
					lotes.IdParteServicio = parteServicioProducto.IdParteServicio;
					lotes.NumLinea = parteServicioProducto.NumLinea;
					if (GuardarParteServicioProductoLoteNumeroSerie(lotes) == false)
						bHijosGuardados = false;
				}
			}
			
			// Repairs are saved through the tasks data class, and their result does not affect the
			// return value.
			for (ObjTarea reparacion : objParteServicio.Reparaciones)
			{
				reparacion.ParteServicios = true;
				_app.dtTareas().GuardarTarea(reparacion);
			}

			// Transmission starts only after all local rows are written, so it sees the final
			// state of the parte and its children. If a child row could not be stored, nothing is
			// transmitted and false is returned.
			if (bHijosGuardados == false)
				return false;
			_app.envWs().TransmitirParteServicio(objParteServicio.idInterno, true);
			
			// True means the parent row, the child rows and the transmission call completed. The
			// boolean results of the removals are not checked.
			bResultado = true;
		} 
		catch (Exception ex)
		{
			// Any exception, such as a null date or text field in the header, ends here, and the
			// method returns false.
			if (_app != null)
				_app.Log().LogError("Error DatosPartesServicios.GuardarParteServicio.", ex);
		}
		
		return bResultado;
	}
	
	/**
	 * Deletes the pending row or rows with this Serie and Numero. Returns true once the statement
	 * has run, even if nothing matched; a number of zero or less is refused without a query.
	 */
	public boolean BorrarParteServicioPendiente(String strSerie, int nNumero)
	{
		boolean bResultado = false;
		
		if (nNumero <= 0)
			return false;
		
		
		try 
		{
			String sql =  "DELETE FROM Partes_Servicios_Pendientes  ";
			sql += " WHERE Serie = '" + textoSql(strSerie) + "'	 ";
			sql += " AND Numero = " + String.valueOf(nNumero) + " ";
			
			_app.dbHelp().ExecuteNonQuery(sql);
			
			bResultado = true;
		} 
		catch (Exception ex)
		{
			if (_app != null)
				_app.Log().LogError("Error DatosPartesServicios.BorrarParteServicioPendiente.", ex);
		}
		
		return bResultado;
	}
	
	/**
	 * Inserts or updates one incident keyed by IdParteServicio and NumIncidencia. A number of 0,
	 * or one with no stored row, leads to an insert under a fresh number, so a caller-supplied
	 * number that is not in the table is replaced. The chosen number is written back to the
	 * object, and the row is always left with Traspasado 0.
	 */
	public boolean GuardarParteServicioIncidencia(ObjParteServicioIncidencia obj)
	{
		boolean bResultado = false;
		
		if (obj == null)
			return false;
		
		try 
		{
			SimpleDateFormat df_export = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
			SimpleDateFormat df_export_dia = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);
			
			boolean bInsertar = true;
			// Zero means the incident was never stored, so the existence lookup is skipped and an
			// insert follows.
			if (obj.NumIncidencia != 0)
			{
				String strSql = " SELECT TipoIncidencia ";
				strSql += "FROM Pda_Partes_Servicios_Incidencias  ";
				strSql += "WHERE IdParteServicio = " + String.valueOf(obj.IdParteServicio) + " ";
				strSql += "	AND NumIncidencia = " + String.valueOf(obj.NumIncidencia);
				
				Integer nTipo = _app.dbHelp().ExecuteScalar_Int(strSql);
				if (nTipo != null)
					bInsertar = false;
			}
			
			String sql = "";
			if (bInsertar)
			{
				if (obj.RowGuid.equals(""))
				{
					java.util.UUID uuid = java.util.UUID.randomUUID();
					obj.RowGuid = uuid.toString();
				}
				
				// The new number is the highest positive number for this report plus one: with
				// stored incidents 1, 2 and 5 the new one gets 6, and with none MAX returns no
				// value and the number becomes 1.
				String strSql = "SELECT MAX(NumIncidencia) AS NumIncidencia FROM Pda_Partes_Servicios_Incidencias  ";
				strSql += " WHERE NumIncidencia > 0  ";
				strSql += " AND IdParteServicio = " + String.valueOf(obj.IdParteServicio);
				Integer nCodigo = _app.dbHelp().ExecuteScalar_Int(strSql);
				if (nCodigo != null)
					obj.NumIncidencia = nCodigo.intValue() + 1;
				else 
					obj.NumIncidencia = 1;
				// Only reachable if the addition overflows, as with a stored maximum of
				// Integer.MAX_VALUE, in which case the number falls back to 1.
				if (obj.NumIncidencia <= 0)
					obj.NumIncidencia = 1;
				
				sql =  " INSERT INTO Pda_Partes_Servicios_Incidencias (  ";
				sql +=  "    IdParteServicio, NumIncidencia, TipoServicio, TipoIncidencia, CodigoOficio,  ";
				sql +=  "    CodigoCalificacion, Observaciones, GrupoTiposIncidencias,  ";
				sql +=  "    FechaPrevistaFinIncidencia, Traspasado, RowGuid,  ";
				sql +=  "    NumFichero, Unidades  ";
				sql +=  "  ) VALUES (  ";
				sql +=  "	 " + String.valueOf(obj.IdParteServicio) + ",  ";
				sql +=  "	 " + String.valueOf(obj.NumIncidencia) + ",  ";
				sql +=  "	 " + String.valueOf(obj.TipoServicio) + ",  ";
				sql +=  "	 " + String.valueOf(obj.TipoIncidencia) + ",  ";
				sql +=  "	'" + obj.CodigoOficio.replace("'", "''") + "',  ";
				sql +=  "	 " + String.valueOf(obj.CodigoCalificacion) + ",  ";
				sql +=  "	'" + obj.Observaciones.replace("'", "''") + "',  ";
				sql +=  "	 " + String.valueOf(obj.GrupoTiposIncidencias) + ",  ";
				// FechaPrevistaFinIncidencia must be non-null, since formatting null throws and
				// the save returns false. Only the day is kept, stored at 00:00:00.
				sql +=  "	'" + df_export_dia.format(obj.FechaPrevistaFinIncidencia) + " 00:00:00',  ";
				sql +=  "	 0,  ";
				sql +=  "	'" + textoSql(obj.RowGuid) + "',  ";
				sql +=  "	 " + String.valueOf(obj.NumFichero) + ",  ";
				sql +=  "	 " + String.valueOf(obj.Unidades) + "  ";
				sql +=  "  ) ";
			}
			else 
			{
				// RowGuid is left untouched on update; the row is matched on the same two keys
				// used by the lookup above.
				sql =  " UPDATE Pda_Partes_Servicios_Incidencias SET  ";
				sql +=  " 	TipoServicio = " + String.valueOf(obj.TipoServicio) + ",  ";
				sql +=  " 	TipoIncidencia = " + String.valueOf(obj.TipoIncidencia) + ",  ";
				sql +=  " 	CodigoOficio = '" + obj.CodigoOficio.replace("'", "''") + "',  ";
				sql +=  " 	CodigoCalificacion = " + String.valueOf(obj.CodigoCalificacion) + ",  ";
				sql +=  " 	Observaciones = '" + obj.Observaciones.replace("'", "''") + "',  ";
				sql +=  " 	GrupoTiposIncidencias = " + String.valueOf(obj.GrupoTiposIncidencias) + ",  ";
				sql +=  " 	FechaPrevistaFinIncidencia = '" + df_export_dia.format(obj.FechaPrevistaFinIncidencia) + " 00:00:00',  ";
				sql +=  " 	Traspasado = 0,  ";
				sql +=  " 	NumFichero = " + String.valueOf(obj.NumFichero) + ",  ";
				sql +=  " 	Unidades = " + String.valueOf(obj.Unidades) + "  ";
				sql +=  " WHERE IdParteServicio = " + String.valueOf(obj.IdParteServicio) + "  ";
				sql +=  "  AND NumIncidencia = " + String.valueOf(obj.NumIncidencia);
			}
			
			_app.dbHelp().ExecuteNonQuery(sql);
			
			bResultado = true;
		} 
		catch (Exception ex)
		{
			if (_app != null)
				_app.Log().LogError("Error DatosPartesServicios.GuardarParteServicioIncidencia.", ex);
		}
		
		return bResultado;
	}
	
	/**
	 * Deletes one incident locally and, when the stored row had already been transferred
	 * (Traspasado 1), tells the web service as well. Returns false without deleting when no row
	 * matches. A web service failure is logged in its own catch and the method still returns true,
	 * so the local delete stands either way.
	 */
	private boolean BorrarParteServicioIncidencia(ObjParteServicioIncidencia obj)
	{
		boolean bResultado = false;
		
		if (obj == null)
			return false;
		
		try 
		{
			String strSql = " SELECT Traspasado ";
			strSql += "FROM Pda_Partes_Servicios_Incidencias  ";
			strSql += "WHERE IdParteServicio = " +  String.valueOf(obj.IdParteServicio) + " ";
			strSql += "  AND NumIncidencia = " + String.valueOf(obj.NumIncidencia);
			Integer nTraspasado = _app.dbHelp().ExecuteScalar_Int(strSql);
			if (nTraspasado == null)
				return false;
			
			String sql = "DELETE FROM Pda_Partes_Servicios_Incidencias  ";
			sql += "WHERE IdParteServicio = " +  String.valueOf(obj.IdParteServicio) + " ";
			sql += "  AND NumIncidencia = " + String.valueOf(obj.NumIncidencia);
			_app.dbHelp().ExecuteNonQuery(sql);
			
			if (nTraspasado == 1)
			{
				try
				{
					ObjWsParteServicioIncidencia obj2 = new ObjWsParteServicioIncidencia();
					obj2.IdParteServicio = obj.IdParteServicio;
					obj2.TipoServicio = obj.TipoServicio;
					obj2.TipoIncidencia = obj.TipoIncidencia;
					obj2.CodigoOficio = obj.CodigoOficio;
					obj2.NumIncidencia = obj.NumIncidencia;
					obj2.CodigoCalificacion = obj.CodigoCalificacion;
					obj2.Observaciones = obj.Observaciones;
					obj2.GrupoTiposIncidencias = obj.GrupoTiposIncidencias;
					obj2.FechaPrevistaFinIncidencia = obj.FechaPrevistaFinIncidencia;
					obj2.RowGuid = obj.RowGuid;
					obj2.NumFichero = obj.NumFichero;
					obj2.Unidades = obj.Unidades;
					
					// Only the header is needed, for the Serie and Numero the web service
					// identifies the report by, so the child tables are not loaded.
					ObjParteServicio parteServicio = _app.dtPartesServicios().getRegistroParteServicio(obj.IdParteServicio, false);
					obj2.Serie = parteServicio.Serie;
					obj2.Numero = parteServicio.Numero;
					
					_app.wsCl().BorrarParteServicioIncidencia(obj2);
				} 
				catch (Exception ex)
				{
					_app.Log().LogError("Error PartesServicios.BorrarParteServicioIncidencia (Ws).", ex);
				}
			}
			
			bResultado = true;
		} 
		catch (Exception ex)
		{
			_app.Log().LogError("Error DatosPartesServicios.BorrarParteServicioIncidencia.", ex);
		}
		
		return bResultado;
	}
	
	/**
	 * Stores one file row keyed by IdParteServicio and NumeroFichero. Files flagged DescManual are
	 * never written and still count as saved. Unlike incidents and products, a positive number
	 * with no stored row is kept as it is and inserted under that number. Every write sets
	 * Traspasado to 0.
	 */
	public boolean GuardarParteServicioFichero(ObjParteServicioFichero obj)
	{
		boolean bResultado = false;
		
		if (obj == null)
			return false;
		
		try 
		{
			if (obj.DescManual)
				return true;
			
			String bEsFirma;
			if (obj.EsFirma)
				bEsFirma = "1";
			else 
				bEsFirma = "0";
			
			
			// MAX over no rows yields no value, so the first file of a report gets 1; with files 1
			// to 3 stored the next gets 4.
			if (obj.NumFichero <= 0)
			{
				//No dispone de número de fichero, recuperamos el siguiente código
				String strSql = "SELECT MAX( NumeroFichero ) FROM PDA_Partes_Servicios_Ficheros  ";
				strSql += " WHERE IdParteServicio = " + String.valueOf(obj.IdParteServicio);
				
				Integer nMax = _app.dbHelp().ExecuteScalar_Int(strSql);
				if (nMax == null)
					obj.NumFichero = 1;
				else 
					obj.NumFichero = nMax.intValue() + 1;
			}
			
			boolean bInsertar = true;
			// Runs for every file, including one just numbered above, to choose between INSERT and
			// UPDATE.
			String strSql = " SELECT NumeroFichero ";
			strSql += "FROM PDA_Partes_Servicios_Ficheros  ";
			strSql += "WHERE IdParteServicio = " + String.valueOf(obj.IdParteServicio) + " ";
			strSql += " 	AND NumeroFichero = " + String.valueOf(obj.NumFichero);
			
			Integer nTipo = _app.dbHelp().ExecuteScalar_Int(strSql);
			if (nTipo != null)
				bInsertar = false;
			
			
			String sql = "";
			if (bInsertar)
			{
				// A RowGuid is generated only for new rows; the update below neither changes it
				// nor writes the DescManual column.
				if (obj.rowguid.equals(""))
				{
					java.util.UUID uuid = java.util.UUID.randomUUID();
					obj.rowguid = uuid.toString();
				}
				
				sql =  " INSERT INTO PDA_Partes_Servicios_Ficheros (  ";
				sql +=  "     IdParteServicio, NumeroFichero, TipoFichero,  "; 
				sql +=  "     NombreFichero, RutaFichero, Observaciones, Traspasado, EsFirma, RowGuid  ";
				sql +=  "  ) VALUES (  ";
				sql +=  "	 " + String.valueOf(obj.IdParteServicio) + ",  ";
				sql +=  "	 " + String.valueOf(obj.NumFichero) + ",  ";
				sql +=  "	 " + String.valueOf(obj.TipoFichero) + ",  ";
				sql +=  "	'" + obj.NombreFichero.replace("'", "''") + "',  ";
				sql +=  "	'" + obj.RutaFichero.replace("'", "''") + "',  ";
				sql +=  "	'" + obj.Observaciones.replace("'", "''") + "',  ";
				sql +=  "	 0,  ";
				sql +=  "	 " + bEsFirma + ",  ";
				sql +=  "	'" + obj.rowguid.replace("'", "''") + "'  ";
				sql +=  "  ) ";
			}
			else 
			{
				sql =  " UPDATE PDA_Partes_Servicios_Ficheros SET  ";
				sql +=  "     TipoFichero = " + String.valueOf(obj.TipoFichero) + ",  ";
				sql +=  "     NombreFichero = '" + obj.NombreFichero.replace("'", "''") + "',  ";
				sql +=  "     RutaFichero = '" + obj.RutaFichero.replace("'", "''") + "',  ";
				sql +=  "     Observaciones = '" + obj.Observaciones.replace("'", "''") + "',  ";
				sql +=  "     Traspasado = 0,  ";
				sql +=  "     EsFirma = " + bEsFirma + "  ";
				sql +=  "  WHERE IdParteServicio = " + String.valueOf(obj.IdParteServicio) + " ";
				sql +=  " 	AND NumeroFichero = " + String.valueOf(obj.NumFichero);
			}
			_app.dbHelp().ExecuteNonQuery(sql);
			
			bResultado = true;
		} 
		catch (Exception ex)
		{
			if (_app != null)
				_app.Log().LogError("Error DatosPartesServicios.GuardarFichero.", ex);
		}
		
		return bResultado;
	}
	
	/**
	 * Deletes one file row and, when it had been transferred, notifies the web service. DescManual
	 * files are refused and return false. Only the database row is removed; the image on disk is
	 * not touched here.
	 */
	public boolean BorrarParteServicioFichero(ObjParteServicioFichero obj)
	{
		boolean bResultado = false;
		
		if (obj == null)
			return false;
		
		try 
		{
			if (obj.DescManual)
				return false;
			
			String strSql = " SELECT Traspasado ";
			strSql += "FROM PDA_Partes_Servicios_Ficheros  ";
			strSql += "WHERE IdParteServicio = " +  String.valueOf(obj.IdParteServicio) + " ";
			strSql += " 	AND NumeroFichero = " + String.valueOf(obj.NumFichero);
			Integer nTraspasado = _app.dbHelp().ExecuteScalar_Int(strSql);
			if (nTraspasado == null)
				return false;
			
			String sql = "DELETE FROM PDA_Partes_Servicios_Ficheros  ";
			sql += "WHERE IdParteServicio = " +  String.valueOf(obj.IdParteServicio) + " ";
			sql += " 	AND NumeroFichero = " + String.valueOf(obj.NumFichero);
			_app.dbHelp().ExecuteNonQuery(sql);
			
			if (nTraspasado == 1)
			{
				try
				{
					ObjWsParteServicioFichero obj2 = new ObjWsParteServicioFichero();
					
					obj2.IdParteServicio = obj.IdParteServicio;
					obj2.NumeroFichero = obj.NumFichero;
					obj2.NombreFichero = obj.NombreFichero;
					ObjParteServicio parteServicio = _app.dtPartesServicios().getRegistroParteServicio(obj.IdParteServicio, false);
					obj2.Serie = parteServicio.Serie;
					obj2.Numero = parteServicio.Numero;
					// The web service object also carries the report's RowGuid next to the file's
					// own.
					obj2.RowidParteServicio = parteServicio.RowGuid;
					obj2.RowGuid = obj.rowguid;
					
					// The server is called only when both the report number and the file number
					// are positive.
					if (obj2.Numero > 0 && obj2.NumeroFichero > 0)
						_app.wsCl().BorrarParteServicioFichero(obj2);
				}
				catch (Exception ex) 
				{ 
					_app.Log().LogError("Error DatosPartesServicios.BorrarParteServicioFichero (Ws).", ex);
				}

			}
			
			
			bResultado = true;
		} 
		catch (Exception ex)
		{
			_app.Log().LogError("Error DatosPartesServicios.BorrarParteServicioFichero.", ex);
		}
		
		return bResultado;
	}
	
	/**
	 * Writes the bitmap as a JPEG.
	 */
	public boolean GenerarFicheroImagen(ObjParteServicioFichero obj, android.graphics.Bitmap bmp, boolean bSobreEscribir)
	{
		return GenerarFicheroImagen(obj, bmp, bSobreEscribir, false); 
	}
	
	/**
	 * Writes the bitmap to the file's path, creating a new path in the captures folder when
	 * RutaFichero is empty and storing it back on the object. No database row is written here, so
	 * the caller has to save the file object afterwards. Returns false for a null object or
	 * bitmap, for TipoFichero 0, or on an error; returns true once the file exists, whether or not
	 * a resize followed.
	 */
	public boolean GenerarFicheroImagen(ObjParteServicioFichero obj, android.graphics.Bitmap bmp, boolean bSobreEscribir, boolean bPng)
	{
		boolean bResultado = false;

		if (obj == null || bmp == null)
		{
			// Even this early exit asks for a garbage collection, as the finally block does on the
			// normal path.
			System.gc();
			return false;
		}
		
		try
		{			
			if (obj.TipoFichero == 0)
				return false;
			
			String strruta="";

			ExifInterface exif = null;
			if (obj.RutaFichero.equals(""))
			{
				// The file name is the current time to the second, 14 digits followed by .png or
				// .jpg.
				SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.FRANCE);
				String strClave = "";
				if (bPng)
					strClave = df.format(new java.util.Date()) +  ".png";
				else
					strClave = df.format(new java.util.Date()) +  ".jpg";
				
				strruta = _app.CarpetaCapturas() + "/" + strClave;
				obj.RutaFichero = strruta;
			}
			else
			{
				strruta = obj.RutaFichero;
				// EXIF data is opened only for an existing JPEG path. The interface reads the old
				// file's tags before it is overwritten, and saveAttributes below writes them, with
				// the new dates, into the freshly written file.
				if ((strruta.endsWith(".jpg") || strruta.endsWith(".jpeg")) && new java.io.File(strruta).exists())
				{
					exif = new ExifInterface(strruta);
				}
			}

			
			// An existing file is kept as it is unless bSobreEscribir asks for it to be rewritten.
			boolean bCrear = true;
			java.io.File file = new java.io.File(strruta);				
			
			if (file.exists())
				bCrear = false;
			if (bSobreEscribir)
				bCrear = true;
			
			if (bCrear)
			{
				java.io.FileOutputStream out;
				out = new java.io.FileOutputStream(strruta);
				try
				{
				if (bPng)
				{
					// Quality 85 matters only for JPEG; PNG is lossless and ignores the quality
					// value.
					bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 85, out);
				}
				else
				{
					bmp.compress(android.graphics.Bitmap.CompressFormat.JPEG, 85, out);
					
					if (exif != null)
					{
						// EXIF dates use colons in the date part, unlike the other date formats in
						// this class.
						SimpleDateFormat dateformat = new SimpleDateFormat( "yyyy:MM:dd HH:mm:ss" );
		
						exif.setAttribute("DateTimeOriginal", dateformat.format(new java.util.Date()));
						exif.setAttribute("DateTimeDigitized", dateformat.format(new java.util.Date()));
						exif.setAttribute("CreateDate", dateformat.format(new java.util.Date()));
			
						exif.setAttribute("UserComment", "Imagen Reducida (0)");
						exif.setAttribute("DateTime", dateformat.format(new java.util.Date()));
						exif.saveAttributes();
					}
				}
				}
				finally
				{
					// Closing in finally releases the stream even when compression or the EXIF
					// write throws.
					out.close();
				}
			}
			
			// A parameter value of 0 or less disables shrinking. Sizes are whole kilobytes by
			// integer division, so a 1500-byte file counts as 1 KB.
			int nKbMax = _app.dbFunc().ValorIntParametro(SqlKeys.wsad_maxsize_image);
			java.io.File file2 = new java.io.File(strruta);
			long lKb = file2.length() / 1024;
			if (nKbMax > 0 && lKb > nKbMax)
				ResizeImage(strruta, nKbMax);
			
			bResultado = true;
		} 
		catch (Exception ex)
		{
			_app.Log().LogError("Error DatosPartesServicios.GenerarFicheroImagen.", ex);
		}
		finally
		{		
			System.gc();
		}
		
		return bResultado;
	}
	/**
	 * Shrinks an image file in place until it roughly fits nKbMax kilobytes. Returns true only
	 * when a smaller copy was written; an empty path, a limit of 0 or less, a missing file, a file
	 * already within the limit, a computed scale of 1 or more, or an exception all return false.
	 */
	public boolean ResizeImage(String strRutaFichero, int nKbMax) 
	{
		boolean bResultado = true;
		
		try
		{
			if (strRutaFichero.equals("") || nKbMax <= 0)
				return false;
			
			java.io.File file = new java.io.File(strRutaFichero);
			if (file.exists() == false)
			{
				bResultado = false;
			}
			else 
			{
				long lSizeKb = file.length() / 1024;
				if (lSizeKb <= nKbMax)
					return false;
				
				// Redimensionamos
				android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
				// Reads only the dimensions, without allocating pixels, to choose a sample size.
				options.inJustDecodeBounds =true;
				android.graphics.Bitmap b = android.graphics.BitmapFactory.decodeFile(strRutaFichero, options);
				// The longer side is aimed at 1600 pixels. For 4000x3000 the ratio is 1.333, the
				// target becomes 1600x1200, and calculateInSampleSize returns 3, which the decoder
				// rounds down to a power of two, 2, so the image decodes at 2000x1500. A portrait
				// 3000x4000 gets a target of 1200x1600.
				int smax = 1600;
				
				if (options.outHeight>smax || options.outWidth> smax)
				{
					//necesitamos reducir la imagen
					double k = (double) options.outWidth / (double) options.outHeight;//ratio ancho/alto
					int ancho = smax;
					int alto  = smax;
								
					if(options.outWidth >= options.outHeight)
						alto = (int)(smax/k);
					else
						ancho = (int)(k*smax);
							
					options.inSampleSize = calculateInSampleSize(options, ancho, alto);
				}
							
				//se crea el bitmap optimizado en memoria
				options.inJustDecodeBounds = false;				
				// Creamos el bitmap en memoria.
				b = android.graphics.BitmapFactory.decodeFile(strRutaFichero, options).copy(android.graphics.Bitmap.Config.RGB_565,true);
				
				//Calculamos el peso de la imagen
				long iEstimatedSize=0;
				float k1=1;
				
				// The final scale compares the byte limit with the file length divided by 2.2.
				// With nKbMax 500 (512000 bytes), a 2,000,000-byte file and a 2000x1500 bitmap,
				// the long division gives 1,689,601 and dividing by 3,000,000 pixels gives k1 of
				// about 0.563.
				iEstimatedSize = b.getWidth()*b.getHeight();
				k1 = (float) (nKbMax * 1024 * iEstimatedSize / (long) (file.length() / 2.2)) / iEstimatedSize;
				
				// A scale of 1 or more means the decoded size is accepted without rewriting; the
				// bitmap is released and the file is left as it was.
				if (k1>=1)
				{
					//No es necesario reducir la imagen
					b.recycle();
					
					return false;
				}
				else
				{
					Matrix matrix = new Matrix(); 
					matrix.postScale(k1, k1); 
					// Both sides are multiplied by k1 and truncated: with k1 about 0.563,
					// 2000x1500 becomes 1126x844.
					Bitmap resizedBitmap = Bitmap.createScaledBitmap(b, (int)(b.getWidth() * k1), (int)(b.getHeight() * k1), false);

					FileOutputStream out;
					
					// The smaller image is always written as a JPEG at quality 85, first to a .tmp
					// file beside the original, so the original is deleted and replaced only after
					// the new file has been closed.
					out = new java.io.FileOutputStream(strRutaFichero + ".tmp");
					try
					{
						resizedBitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 85, out);
					}
					finally
					{
						out.close();
					}
					resizedBitmap.recycle();
					
					java.io.File file2 = new java.io.File(strRutaFichero + ".tmp");
					if (file2.exists())
					{
						file.delete();
						file2.renameTo(file);
					}					
				}
			}
			
		} 
		catch (Exception ex)
		{
			bResultado = false;
			_app.Log().LogError("Error DatosPartesServicios.ResizeImage.", ex);
		}
		finally
		{
			System.gc();
		}
		
		return bResultado;
	}
	/**
	 * Returns 1 when the image already fits the requested size; otherwise it rounds the height and
	 * width ratios and takes the smaller, so the less-reduced side governs. For 3000x4000 against
	 * 1200x1600 both ratios are 2.5 and round to 3; for 1700x1000 against 1600x941 both round to
	 * 1.
	 */
	public static int calculateInSampleSize(android.graphics.BitmapFactory.Options options, int reqWidth, int reqHeight) 
	{
		int heightRatio;
		int widthRatio;

	    // Raw height and width of image
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;
	    
	    if (height > reqHeight || width > reqWidth) 
	    {
	        heightRatio = Math.round((float) height / (float) reqHeight);
	        widthRatio = Math.round((float) width / (float) reqWidth);
	        // Choose the smallest ratio as inSampleSize value.
	        inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
	    }

	    return inSampleSize;
	}
	
	/**
	 * Inserts or updates one product line keyed by IdParteServicio and NumLinea, with the same
	 * numbering rules as incidents: 0 or an unknown line number leads to an insert under the
	 * highest positive line plus one, written back to the object. Descripcion, Observaciones, Lote
	 * and NumeroSerie must be non-null. Doubles are appended with Java's own formatting, which
	 * uses a dot as the decimal separator whatever the device locale.
	 */
	private boolean GuardarParteServicioProducto(ObjParteServicioProducto parteServicioProducto)
	{
		boolean bResultado = false;
		
		if (parteServicioProducto == null)
			return false;
		
		try 
		{
			String sEsCompra = "";
			if (parteServicioProducto.EsCompra)
				sEsCompra = "1";
			else
				sEsCompra = "0";
			
			String sModificadoUsuario = "";
			if (parteServicioProducto.ModificadoUsuario)
				sModificadoUsuario = "1";
			else
				sModificadoUsuario = "0";
			
			String sDesechable = "";
			if (parteServicioProducto.Desechable)
				sDesechable = "1";
			else
				sDesechable = "0";
			
			SimpleDateFormat df_export = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
			SimpleDateFormat df_export_dia = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);
			
			boolean bInsertar = true;
			// Zero means a line that was never stored, so the existence lookup is skipped.
			if (parteServicioProducto.NumLinea != 0)
			{
				String strSql = " SELECT NumLinea ";
				strSql += "FROM Pda_Partes_Servicios_Productos  ";
				strSql += "WHERE IdParteServicio = " + String.valueOf(parteServicioProducto.IdParteServicio) + " ";
				strSql += "	AND NumLinea = " + String.valueOf(parteServicioProducto.NumLinea);
				
				Integer nTipo = _app.dbHelp().ExecuteScalar_Int(strSql);
				if (nTipo != null)
					bInsertar = false;
			}
			
			String sql = "";
			if (bInsertar)
			{
				if (parteServicioProducto.RowGuid.equals(""))
				{
					java.util.UUID uuid = java.util.UUID.randomUUID();
					parteServicioProducto.RowGuid = uuid.toString();
				}
				
				String strSql = "SELECT MAX(NumLinea) AS NumLinea FROM Pda_Partes_Servicios_Productos  ";
				strSql += " WHERE NumLinea > 0  ";
				strSql += " AND IdParteServicio = " + String.valueOf(parteServicioProducto.IdParteServicio);
				Integer nCodigo = _app.dbHelp().ExecuteScalar_Int(strSql);
				if (nCodigo != null)
					parteServicioProducto.NumLinea = nCodigo.intValue() + 1;
				else 
					parteServicioProducto.NumLinea = 1;
				if (parteServicioProducto.NumLinea <= 0)
					parteServicioProducto.NumLinea = 1;
				
				sql = " INSERT INTO Pda_Partes_Servicios_Productos (  ";
				sql += "    IdParteServicio, NumLinea, CodigoProducto, Descripcion, CantidadSugerida, Cantidad,  ";
				sql += "    PrecioVenta, PrecioCompra, DtoVenta, DtoCompra, Observaciones,  ";
				sql += "    EsCompra, Traspasado, RowGuid, RowIdServicio, ModificadoUsuario, Desechable,  ";
				sql += "    Lote, NumeroSerie ";
				sql += " ) VALUES (  ";
				sql += "	 " + String.valueOf(parteServicioProducto.IdParteServicio) + ",  ";
				sql += "	 " + String.valueOf(parteServicioProducto.NumLinea) + ",  ";
				sql += "	 " + String.valueOf(parteServicioProducto.CodigoProducto) + ",  ";
				sql += "	'" + parteServicioProducto.Descripcion.replace("'", "''") + "',  ";
				sql += "	 " + parteServicioProducto.CantidadSugerida + ",  ";
				sql += "	 " + parteServicioProducto.Cantidad + ",  ";
				sql += "	 " + parteServicioProducto.PrecioVenta + ",  ";
				sql += "	 " + parteServicioProducto.PrecioCompra + ",  ";
				sql += "	 " + parteServicioProducto.DtoVenta + ",  ";
				sql += "	 " + parteServicioProducto.DtoCompra + ",  ";
				sql += "	'" + parteServicioProducto.Observaciones.replace("'", "''") + "',  ";
				sql += "	 " + sEsCompra + ",  ";
				sql += "	 0,  ";
				sql += "	'" + textoSql(parteServicioProducto.RowGuid) + "',  ";
				sql += "	'" + textoSql(parteServicioProducto.RowIdServicio) + "',  ";
				sql += "	 " + sModificadoUsuario + ",  ";
				sql += "	 " + sDesechable + ",  ";
				sql += "	'" + parteServicioProducto.Lote.replace("'", "''") + "',  ";
				sql += "	'" + parteServicioProducto.NumeroSerie.replace("'", "''") + "'  ";
				sql += " ) ";
			}
			else 
			{
				// The update also rewrites RowGuid and RowIdServicio and resets Traspasado to 0 so
				// the line is sent again.
				sql = " UPDATE Pda_Partes_Servicios_Productos SET  ";
				sql += " 	CodigoProducto = " + String.valueOf(parteServicioProducto.CodigoProducto) + ",  ";
				sql += " 	Descripcion = '" + parteServicioProducto.Descripcion.replace("'", "''") + "',  ";
				sql += " 	CantidadSugerida = " + parteServicioProducto.CantidadSugerida + ",  ";
				sql += " 	Cantidad = " + parteServicioProducto.Cantidad + ",  ";
				sql += " 	PrecioVenta = " + parteServicioProducto.PrecioVenta + ",  ";
				sql += " 	PrecioCompra = " + parteServicioProducto.PrecioCompra + ",  ";
				sql += " 	DtoVenta = " + parteServicioProducto.DtoVenta + ",  ";
				sql += " 	DtoCompra = " + parteServicioProducto.DtoCompra + ",  ";
				sql += " 	Observaciones = '" + parteServicioProducto.Observaciones.replace("'", "''") + "',  ";
				sql += " 	EsCompra = " + sEsCompra + ",  ";
				sql += " 	Traspasado = 0,  ";
				sql += " 	RowGuid = '" + textoSql(parteServicioProducto.RowGuid) + "',  ";
				sql += " 	RowIdServicio  = '" + textoSql(parteServicioProducto.RowIdServicio) + "',";
				sql += " 	ModificadoUsuario = " + sModificadoUsuario + ", ";
				sql += " 	Desechable = " + sDesechable + ",   ";
				sql += " 	Lote = '" + parteServicioProducto.Lote.replace("'", "''") + "',   ";
				sql += " 	NumeroSerie = '" + parteServicioProducto.NumeroSerie.replace("'", "''") + "'  ";
				sql += " WHERE IdParteServicio = " + String.valueOf(parteServicioProducto.IdParteServicio) + "  ";
				sql += " 	AND NumLinea = " + String.valueOf(parteServicioProducto.NumLinea);
			}
			
			_app.dbHelp().ExecuteNonQuery(sql);
			
			bResultado = true;
		} 
		catch (Exception ex)
		{
			if (_app != null)
				_app.Log().LogError("Error DatosPartesServicios.GuardarParteServicioProducto.", ex);
		}
		
		return bResultado;
	}

	/**
	 * Deletes one product line by report id and line number, then notifies the web service when
	 * the stored row had been transferred. The line's RowGuid is sent as RowIdLinea. A web service
	 * failure is logged and does not change the true result.
	 */
	private boolean BorrarParteServicioProducto(ObjParteServicioProducto objParteServicioProducto)
	{
		boolean bResultado = false;
		
		if (objParteServicioProducto == null)
			return false;
		
		try 
		{
			String strSql = " SELECT Traspasado ";
			strSql += "FROM Pda_Partes_Servicios_Productos  ";
			strSql += "WHERE IdParteServicio = " +  String.valueOf(objParteServicioProducto.IdParteServicio) + " ";
			strSql += "  AND NumLinea = " + String.valueOf(objParteServicioProducto.NumLinea);
			Integer nTraspasado = _app.dbHelp().ExecuteScalar_Int(strSql);
			if (nTraspasado == null)
				return false;
			
			String sql = "DELETE FROM Pda_Partes_Servicios_Productos  ";
			sql += "WHERE IdParteServicio = " +  String.valueOf(objParteServicioProducto.IdParteServicio) + " ";
			sql += "  AND NumLinea = " + String.valueOf(objParteServicioProducto.NumLinea);
			_app.dbHelp().ExecuteNonQuery(sql);
			
			if (nTraspasado == 1)
			{
				try
				{
					ObjWsParteServicioProducto obj2 = new ObjWsParteServicioProducto();
					obj2.IdParteServicio = objParteServicioProducto.IdParteServicio;
					obj2.NumLinea = objParteServicioProducto.NumLinea;
					obj2.CodigoProducto = objParteServicioProducto.CodigoProducto;
					obj2.Descripcion = objParteServicioProducto.Descripcion;
					obj2.CantidadSugerida = objParteServicioProducto.CantidadSugerida;
					obj2.Cantidad = objParteServicioProducto.Cantidad;
					obj2.PrecioVenta = objParteServicioProducto.PrecioVenta;
					obj2.PrecioCompra = objParteServicioProducto.PrecioCompra;
					obj2.DtoVenta = objParteServicioProducto.DtoVenta;
					obj2.DtoCompra = objParteServicioProducto.DtoCompra;
					obj2.Observaciones = objParteServicioProducto.Observaciones;
					obj2.EsCompra = objParteServicioProducto.EsCompra;
					obj2.Traspasado = objParteServicioProducto.Traspasado;
					obj2.RowIdLinea = objParteServicioProducto.RowGuid;
					obj2.RowIdServicio = objParteServicioProducto.RowIdServicio;
					obj2.Desechable = objParteServicioProducto.Desechable;
					obj2.Lote = objParteServicioProducto.Lote;
					obj2.NumeroSerie = objParteServicioProducto.NumeroSerie;
					
					ObjParteServicio parteServicio = _app.dtPartesServicios().getRegistroParteServicio(objParteServicioProducto.IdParteServicio, false);
					obj2.Serie = parteServicio.Serie;
					obj2.Numero = parteServicio.Numero;
					
					_app.wsCl().BorrarParteServicioProducto(obj2);
				} 
				catch (Exception ex)
				{
					_app.Log().LogError("Error PartesServicios.BorrarParteServicioProducto (Ws).", ex);
				}
			}
			
			bResultado = true;
		} 
		catch (Exception ex)
		{
			_app.Log().LogError("Error DatosPartesServicios.BorrarParteServicioProducto.", ex);
		}
		
		return bResultado;
	}
	
	/**
	 * Inserts or updates one lot or serial row keyed by report id, line number and Id. The Id is
	 * numbered per product line: with Ids 1 and 2 on that line the new row gets 3. Lote and
	 * NumeroSerie must be non-null, and RowGuid is not written by this method.
	 */
	private boolean GuardarParteServicioProductoLoteNumeroSerie(ObjParteServicioProductoLoteNumeroSerie parteServicioProductoLoteNumeroSerie)
	{
		boolean bResultado = false;
		
		if (parteServicioProductoLoteNumeroSerie == null)
			return false;
		
		try 
		{
			boolean bInsertar = true;
			// An Id of 0 means a new row, so the lookup is skipped.
			if (parteServicioProductoLoteNumeroSerie.Id != 0)
			{
				String strSql = " SELECT Id ";
				strSql += "FROM Pda_Partes_Servicios_Productos_LotesNumerosSerie  ";
				strSql += "WHERE IdParteServicio = " + String.valueOf(parteServicioProductoLoteNumeroSerie.IdParteServicio) + " ";
				strSql += "	AND NumLinea = " + String.valueOf(parteServicioProductoLoteNumeroSerie.NumLinea);
				strSql += "	AND Id = " + String.valueOf(parteServicioProductoLoteNumeroSerie.Id);
				
				Integer nTipo = _app.dbHelp().ExecuteScalar_Int(strSql);
				if (nTipo != null)
					bInsertar = false;
			}
			
			String sql = "";
			if (bInsertar)
			{
				// Unlike incidents and products, this maximum is not restricted to positive
				// values; the guard below then keeps the Id at 1 or more.
				String strSql = "SELECT MAX(Id) AS Id FROM Pda_Partes_Servicios_Productos_LotesNumerosSerie  ";
				strSql += " WHERE IdParteServicio = " + String.valueOf(parteServicioProductoLoteNumeroSerie.IdParteServicio);
				strSql += " AND NumLinea = " + String.valueOf(parteServicioProductoLoteNumeroSerie.NumLinea);
				Integer nCodigo = _app.dbHelp().ExecuteScalar_Int(strSql);
				if (nCodigo != null)
					parteServicioProductoLoteNumeroSerie.Id = nCodigo.intValue() + 1;
				else 
					parteServicioProductoLoteNumeroSerie.Id = 1;
				if (parteServicioProductoLoteNumeroSerie.Id <= 0)
					parteServicioProductoLoteNumeroSerie.Id = 1;
				
				sql = " INSERT INTO Pda_Partes_Servicios_Productos_LotesNumerosSerie (  ";
				sql += "    IdParteServicio, NumLinea, Id, Lote, NumeroSerie, Cantidad, Traspasado  ";
				sql += " ) VALUES (  ";
				sql += "	 " + String.valueOf(parteServicioProductoLoteNumeroSerie.IdParteServicio) + ",  ";
				sql += "	 " + String.valueOf(parteServicioProductoLoteNumeroSerie.NumLinea) + ",  ";
				sql += "	 " + String.valueOf(parteServicioProductoLoteNumeroSerie.Id) + ",  ";
				sql += "	'" + parteServicioProductoLoteNumeroSerie.Lote.replace("'", "''") + "',  ";
				sql += "	'" + parteServicioProductoLoteNumeroSerie.NumeroSerie.replace("'", "''") + "',  ";
				sql += "	 " + parteServicioProductoLoteNumeroSerie.Cantidad + ",  ";
				sql += "	 0  ";
				sql += " ) ";
			}
			else 
			{
				sql = " UPDATE Pda_Partes_Servicios_Productos_LotesNumerosSerie SET  ";
				sql += " 	Lote = '" + parteServicioProductoLoteNumeroSerie.Lote.replace("'", "''") + "',  ";
				sql += " 	NumeroSerie = '" + parteServicioProductoLoteNumeroSerie.NumeroSerie.replace("'", "''") + "',  ";
				sql += " 	Cantidad = " + parteServicioProductoLoteNumeroSerie.Cantidad + ",  ";
				sql += " 	Traspasado = 0  ";
				sql += " WHERE IdParteServicio = " + String.valueOf(parteServicioProductoLoteNumeroSerie.IdParteServicio) + "  ";
				sql += " 	AND NumLinea = " + String.valueOf(parteServicioProductoLoteNumeroSerie.NumLinea);
				sql += " 	AND Id = " + String.valueOf(parteServicioProductoLoteNumeroSerie.Id);
			}
			
			_app.dbHelp().ExecuteNonQuery(sql);
			
			bResultado = true;
		} 
		catch (Exception ex)
		{
			if (_app != null)
				_app.Log().LogError("Error DatosPartesServicios.GuardarParteServicioProductoLoteNumeroSerie.", ex);
		}
		
		return bResultado;
	}

	/**
	 * Deletes one lot or serial row and, when it had been transferred, notifies the web service
	 * with the report's Serie and Numero. Returns false without deleting when no row matches the
	 * three keys.
	 */
	private boolean BorrarParteServicioProductoLoteNumeroSerie(ObjParteServicioProductoLoteNumeroSerie objParteServicioProductoLoteNumeroSerie)
	{
		boolean bResultado = false;
		
		if (objParteServicioProductoLoteNumeroSerie == null)
			return false;
		
		try 
		{
			String strSql = " SELECT Traspasado ";
			strSql += "FROM Pda_Partes_Servicios_Productos_LotesNumerosSerie  ";
			strSql += "WHERE IdParteServicio = " +  String.valueOf(objParteServicioProductoLoteNumeroSerie.IdParteServicio) + " ";
			strSql += "  AND NumLinea = " + String.valueOf(objParteServicioProductoLoteNumeroSerie.NumLinea);
			strSql += "  AND Id = " + String.valueOf(objParteServicioProductoLoteNumeroSerie.Id);
			Integer nTraspasado = _app.dbHelp().ExecuteScalar_Int(strSql);
			if (nTraspasado == null)
				return false;
			
			String sql = "DELETE FROM Pda_Partes_Servicios_Productos_LotesNumerosSerie  ";
			sql += "WHERE IdParteServicio = " +  String.valueOf(objParteServicioProductoLoteNumeroSerie.IdParteServicio) + " ";
			sql += "  AND NumLinea = " + String.valueOf(objParteServicioProductoLoteNumeroSerie.NumLinea);
			sql += "  AND Id = " + String.valueOf(objParteServicioProductoLoteNumeroSerie.Id);
			_app.dbHelp().ExecuteNonQuery(sql);
			
			if (nTraspasado == 1)
			{
				try
				{
					ObjWsParteServicioProductoLoteNumeroSerie obj2 = new ObjWsParteServicioProductoLoteNumeroSerie();
					obj2.IdParteServicio = objParteServicioProductoLoteNumeroSerie.IdParteServicio;
					obj2.NumLinea = objParteServicioProductoLoteNumeroSerie.NumLinea;
					obj2.Id = objParteServicioProductoLoteNumeroSerie.Id;
					obj2.Lote = objParteServicioProductoLoteNumeroSerie.Lote;
					obj2.NumeroSerie = objParteServicioProductoLoteNumeroSerie.NumeroSerie;
					obj2.Cantidad = objParteServicioProductoLoteNumeroSerie.Cantidad;
					
					ObjParteServicio parteServicio = _app.dtPartesServicios().getRegistroParteServicio(objParteServicioProductoLoteNumeroSerie.IdParteServicio, false);
					obj2.Serie = parteServicio.Serie;
					obj2.Numero = parteServicio.Numero;
					
					_app.wsCl().BorrarParteServicioProductoLoteNumeroSerie(obj2);
				} 
				catch (Exception ex)
				{
					_app.Log().LogError("Error PartesServicios.BorrarParteServicioProductoLoteNumeroSerie (Ws).", ex);
				}
			}
			
			bResultado = true;
		} 
		catch (Exception ex)
		{
			_app.Log().LogError("Error DatosPartesServicios.BorrarParteServicioProductoLoteNumeroSerie.", ex);
		}
		
		return bResultado;
	}
	
	/**
	 * An empty RowGuid marks a pause that has never been stored: it gets a new UUID on the object,
	 * so the next call updates instead of inserting again, and is inserted with its own NumLinea,
	 * which is not computed here. HoraInicio must be non-null. A stored pause is updated only once
	 * HoraFin is set; a stored pause still open runs no statement and returns true.
	 */
	private boolean GuardarParteServicioPausa(ObjParteServicioPausa obj)
	{
		boolean bResultado = false;
		
		if (obj == null)
			return false;
		
		try
		{
			SimpleDateFormat df_export = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
			
			String sql = "";
			
			if (obj.RowGuid.equals(""))
			{
				if (obj.RowGuid.equals(""))
				{
					java.util.UUID uuid = java.util.UUID.randomUUID();
					obj.RowGuid = uuid.toString();
				}
				sql = " INSERT INTO Pda_Partes_Servicios_Pausas (  ";
				sql += "     IdParteServicio, NumLinea, RowGuid, HoraInicio, HoraFin  ";
				sql += "  ) VALUES (";
				sql += "	 " + String.valueOf(obj.IdParteServicio) + ",";
				sql += "	 " + String.valueOf(obj.NumLinea) + ",";
				sql += "	'" + textoSql(obj.RowGuid) + "',";
				sql += "	'" + df_export.format( obj.HoraInicio ) + "',";
				// An open pause is stored with an empty end time, which the loaders skip when
				// parsing.
				sql += "	'" + (obj.HoraFin == null ? "" : df_export.format( obj.HoraFin )) + "'";
				sql += "  ) ";	
			}
			else if (obj.HoraFin != null)
			{
				// Closing a pause rewrites only HoraFin and resets Traspasado so the change is
				// sent again.
				sql = " UPDATE Pda_Partes_Servicios_Pausas SET  ";
				sql += "	 HoraFin = '" + df_export.format( obj.HoraFin ) + "',";
				sql += "	 Traspasado = 0";
				sql += " 	WHERE IdParteServicio = " + String.valueOf(obj.IdParteServicio) ;
				sql += " 	AND NumLinea = " + String.valueOf(obj.NumLinea) ;
			}
			
			if (sql.equals("") == false)
				_app.dbHelp().ExecuteNonQuery(sql);
			bResultado = true;
		}
		catch (Exception ex)
		{
			if (_app != null)
				_app.Log().LogError("Error DatosPartesServicios.GuardarParteServicioPausa.", ex);
		}
		
		return bResultado;
	}
	
	/**
	 * Writes only the counter date and seconds for an already stored report, matched by idInterno;
	 * a negative id matches no row. Pausas must be non-null. The latest pause is saved before the
	 * UPDATE runs. Errors are logged and nothing is returned.
	 */
	public void ActualizarBDContador(ObjParteServicio objParteServicio)
	{	
		try
		{
			SimpleDateFormat df_export = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
			
			
			String sql = "";
			sql = " UPDATE Pda_Partes_Servicios SET  ";
			// A null counter date is stored as an empty string, the same convention used by
			// GuardarParteServicio.
			sql += " fechaContadorSegundos = '" + (objParteServicio.fechaContadorSegundos == null ? "" : df_export.format(objParteServicio.fechaContadorSegundos)) + "',";
			sql += " segundosDuracion = " + String.valueOf(objParteServicio.segundosDuracion) + " ";
			sql += " WHERE IdParteServicio = " + String.valueOf(objParteServicio.idInterno) + " ";
			
			// Only the last pause is saved, so earlier pauses must already have been stored by
			// earlier calls; each call records whichever pause is current, open or just closed.
			if (objParteServicio.Pausas.size() > 0)
			{
				GuardarParteServicioPausa(objParteServicio.Pausas.get(objParteServicio.Pausas.size() - 1));
			}
			_app.dbHelp().ExecuteNonQuery(sql);
		}
		catch (Exception ex)
		{
			if (_app != null)
				_app.Log().LogError("Error DatosPartesServicios.ActualizarBDContador.", ex);
		}
	}
	
}
