/*
 * Stores service tasks in the device's local SQLite tables and converts them to and from ObjTarea.
 * Loaders build a task from one of three sources: a saved PDA_Tareas row with its child lines, a
 * downloaded Servicios_Pendientes row overlaid with whatever was already saved for the same
 * Serie/Numero/NumeroServicio, or a Servicios_Completados row. GuardarTarea writes the header
 * first, because that write fixes the IdTarea that every child saver keys its lines by; each line
 * write resets Traspasado to 0 so the line is sent again. The Borrar methods delete a local row
 * and, when that row had already been sent, ask the web-service client to delete it remotely.
 * Image helpers write bitmaps to disk and shrink files that exceed a configured size.
 */
package syrador.ad.cleantec;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import syrador.ad.cleantec.Objetos.ObjParteServicioFichero;
import syrador.ad.cleantec.Objetos.ObjTarea;
import syrador.ad.cleantec.Objetos.ObjTareaCodigoAdicional;
import syrador.ad.cleantec.Objetos.ObjTareaFichero;
import syrador.ad.cleantec.Objetos.ObjTareaIncidencia;
import syrador.ad.cleantec.Objetos.ObjTareaProducto;
import syrador.ad.cleantec.Objetos.ObjTareaRecurso;
import syrador.ad.cleantec.Objetos.ObjTareaRespuesta;
import syrador.ad.cleantec.Objetos.ObjTraspasoActivos;
import syrador.ad.cleantec.Objetos.ObjTraspasoActivosLin;
import syrador.ad.cleantec.Objetos.ObjWsFichero;
import syrador.ad.cleantec.Objetos.ObjWsIncidencia;
import syrador.ad.cleantec.Objetos.ObjWsTareaCodigoAdicional;
import syrador.ad.cleantec.Objetos.ObjWsTareaProducto;
import syrador.ad.cleantec.Objetos.ObjWsTareaRecurso;

import java.io.File;
import java.io.FileOutputStream;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * The only state is the app reference. Each method builds its SQL from its arguments, runs it
 * through _app.dbHelp(), and logs failures through _app.Log() instead of throwing them. Callers
 * therefore get default objects or false, not exceptions.
 */
public class DatosTareas {
		
	/**
	 * Application object that gives access to the database helpers (dbHelp, dbFunc), parameter
	 * lookups, the web-service clients, the log and Android system services. The methods here
	 * reach the database and the network only through this reference.
	 */
	private CleanTECApp _app;
	
	/**
	 * Only keeps the app. Nothing is opened or read until a method is called.
	 */
	public DatosTareas( CleanTECApp app )
	{
		_app = app;
	}
	
	/**
	 * Resolves a service GUID to its identifying keys only: Serie, Numero, NumeroServicio and
	 * RowGuid. A saved task in PDA_Tareas wins over a pending service. When several saved rows
	 * share the GUID, the DESC order puts the newest IdTarea first, and that id goes to idInterno.
	 * A null or empty GUID, no match in either table, or an exception all return the fresh
	 * ObjTarea.
	 */
	public ObjTarea getDatosServicio( String rowguid )
	{
		ObjTarea tarea = new ObjTarea();
		
		try
		{
			if ( rowguid == null ) { return tarea; }
			if ( rowguid.equals( "" ) ) { return tarea; }
			
			String SQL_Tarea = "SELECT * FROM PDA_Tareas WHERE rowguid = '" + rowguid + "' ORDER BY IdTarea DESC ";
			rowTable dbTabla = new rowTable( _app, SQL_Tarea ); 
			
			if ( dbTabla.conDatos == true )
			{
				//Encontrado en registros traspasados
				
				tarea.idInterno = dbTabla.getInt( "IdTarea" );
				tarea.Serie = dbTabla.getString( "Serie" );
				tarea.Numero = dbTabla.getInt( "Numero" );
				tarea.NumeroServicio = dbTabla.getInt( "NumeroServicio" );
				tarea.RowGuid = rowguid;
				
				return tarea;
			}
			else
			{
				//Buscar en pendientes
				
				String SQL_Pend = " SELECT * FROM Servicios_Pendientes WHERE RowGuid = '" + rowguid + "' ";
				// Fallback for services that were downloaded but never saved on the device. These
				// rows have no IdTarea, so idInterno keeps whatever ObjTarea set it to.
				dbTabla = new rowTable( _app, SQL_Pend );
				
				if ( dbTabla.conDatos == true )
				{
					//Encontrado en pendientes
					
					tarea.Serie = dbTabla.getString( "Serie" );
					tarea.Numero = dbTabla.getInt( "Numero" );
					tarea.NumeroServicio = dbTabla.getInt( "NumeroServicio" );
					tarea.RowGuid = rowguid;
					
					return tarea;
				}
			}
		}
		catch ( Exception ex )
		{
			if ( _app != null ) { _app.Log().LogError( "Error DatosTareas.getDatosServicio.", ex ); }
		}
		
		return tarea;
	}
	
	/**
	 * Convenience overload that loads the task together with every child line type: files,
	 * incidents, answers, products, resources and extra codes.
	 */
	public ObjTarea getRegistroTarea( int IdInterno )
	{
		return getRegistroTarea( IdInterno, true );
	}
	
	/**
	 * Builds a saved task from PDA_Tareas by IdTarea. Date-time columns are parsed with the
	 * pattern that GuardarTarea writes, and an empty string leaves the field as ObjTarea
	 * initialised it. A value that does not parse throws ParseException into the outer catch, so
	 * the caller receives the object filled up to that column. LeerDetalles=false skips the six
	 * child queries. The Borrar methods use that mode when they only need the header keys and
	 * GUID. The asset transfer is loaded in both modes.
	 */
	public ObjTarea getRegistroTarea( int IdInterno, boolean LeerDetalles )
	{
		ObjTarea tarea = new ObjTarea();
		
		try
		{
			// Only negative ids are rejected here, so id 0 still runs a query. A missing row then
			// returns the fresh object on the next check.
			if ( IdInterno < 0 ) { return tarea; };
			
			String SQL = "SELECT * FROM PDA_Tareas WHERE IdTarea = " + String.valueOf( IdInterno );
			rowTable dtTarea = new rowTable( _app, SQL );
			
			if ( dtTarea.conDatos == false ) { return tarea; }
				
			// Locale.FRANCE fixes digits and calendar whatever the device locale is. The two
			// patterns are the same ones the save methods use, so values round-trip.
			SimpleDateFormat sdfFechaHora = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss", Locale.FRANCE );
			SimpleDateFormat sdfFecha = new SimpleDateFormat( "yyyy-MM-dd", Locale.FRANCE );
				
			tarea.idInterno = IdInterno;
			tarea.idSitio = dtTarea.getInt( "IdSitio" );
			
			String strFecha = dtTarea.getString( "Fecha" );
			if ( !strFecha.equals( "" ) ) { tarea.Fecha = sdfFechaHora.parse( strFecha ); }
			
			String strHIni = dtTarea.getString( "HoraIni" );
			if ( !strHIni.equals( "" ) ) { tarea.HIni = sdfFechaHora.parse( strHIni ); }
			
			String strHFin = dtTarea.getString( "HoraFin" );
			if ( !strHFin.equals( "" ) ) { tarea.HFin = sdfFechaHora.parse( strHFin ); }
				
			tarea.codZona = dtTarea.getString( "CodigoZona" );
			tarea.codArea = dtTarea.getString( "CodigoArea" );
			tarea.TipoServicio = dtTarea.getInt( "TipoServicio" );
			// All three loaders call set_Estado with true when they read the stored state.
			// GuardarTarea later asks EstadoCambiado() whether a status change must be logged.
			tarea.set_Estado( dtTarea.getInt( "Estado" ), true );
			tarea.idEmpleado = dtTarea.getInt( "CodigoEmpleado" );
			tarea.idVehiculo = dtTarea.getInt( "CodigoVehiculo" );
			tarea.Observaciones = dtTarea.getString( "Observaciones" );
			// A 0/1 column becomes true only on an exact 1. Any other value leaves the field as
			// ObjTarea initialised it; the same rule applies to every flag read below.
			if ( dtTarea.getInt( "Traspasado" ) == 1 ) { tarea.Traspasado = true; }
			tarea.CodCuestionario = dtTarea.getInt( "CodigoCuestionario" );
			
			tarea.Serie = dtTarea.getString( "Serie" );
			tarea.Numero = dtTarea.getInt( "Numero" );
			tarea.NumeroServicio = dtTarea.getInt( "NumeroServicio" );
			
			// Coordinates are stored as text. An empty value keeps the default, and a non-numeric
			// value throws NumberFormatException into the outer catch.
			String strGpsLatitud = dtTarea.getString( "GpsLatitud" );
			if ( !strGpsLatitud.equals("") ) { tarea.GpsLatitud = Double.valueOf( strGpsLatitud ); }
			
			String strGpsLongitud = dtTarea.getString( "GpsLongitud" );
			if ( !strGpsLongitud.equals("") ) { tarea.GpsLongitud = Double.valueOf( strGpsLongitud ); }
			
			tarea.CellId = dtTarea.getInt( "CellId" );
			tarea.CellLac = dtTarea.getInt( "CellLac" );
			
			if ( dtTarea.getInt( "Gps" ) == 1 ) { tarea.Gps = true; }
			
			tarea.RowGuid = dtTarea.getString( "RowGuid" );
			
			tarea.Incd_Serie = dtTarea.getString( "Incd_Serie" );
			tarea.Incd_Numero = dtTarea.getInt( "Incd_Numero" );
			
			tarea.Proveedor = dtTarea.getInt( "Proveedor" );
			if ( dtTarea.getInt( "EnEspera" ) == 1 ) { tarea.EnEspera = true; }
			tarea.Periodicidad = dtTarea.getInt( "Periodicidad" );
			
			tarea.CodigoSeguimiento = dtTarea.getString( "CodigoSeguimiento" );
			tarea.CodCliente = dtTarea.getInt( "CodCliente" );
			
			tarea.Incd_CodEstado = dtTarea.getInt( "Incd_CodEstado" );
			
			tarea.CodigoContenedor = dtTarea.getInt( "CodigoContenedor" );
			
			tarea.GrupoEstados = dtTarea.getInt( "GrupoEstados" );
			tarea.GrupoTiposIncidencias = dtTarea.getInt( "GrupoTiposIncidencias" );
            tarea.CodigoRecorrido = dtTarea.getInt( "CodigoRecorrido" );
            tarea.Unidades = dtTarea.getInt( "Unidades" );
            tarea.CodigoAgrupacion = dtTarea.getString( "CodigoAgrupacion" );
			
			tarea.GrupoServicios = dtTarea.getString( "GrupoServicios" );
			
			tarea.NumLineaCausaProblema = dtTarea.getInt( "NumLineaCausaProblema" );
			if ( dtTarea.getInt( "ParteServicios" ) == 1 ) { tarea.ParteServicios = true; }
	        tarea.SitiosHijo = dtTarea.getString( "SitiosHijo" );
	        
	        String strHoraModificado = dtTarea.getString( "HoraModificado" );
	        if ( !strHoraModificado.equals( "" ) ) { tarea.HoraModificado = sdfFechaHora.parse( strHoraModificado ); }
			tarea.CodSegAdicional = dtTarea.getString( "CodSegAdicional" );
			
			// Every child query keys on IdTarea. A null result from ExecuteDataRows is replaced by
			// an empty list, so the loop simply runs zero times when a task has no lines of that
			// type.
			if ( LeerDetalles )
			{
				//Leer Ficheros asociados
				SQL = "SELECT * FROM PDA_Tareas_Ficheros WHERE IdTarea = " + String.valueOf( IdInterno );
				
				List<rowTable> dtFicheros = _app.dbHelp().ExecuteDataRows( SQL );
				if ( dtFicheros == null ) { dtFicheros = new ArrayList<rowTable>(); }
				for( rowTable row : dtFicheros )
				{
					ObjTareaFichero fichero = new ObjTareaFichero();
					fichero.IdTarea = IdInterno;
					fichero.NumFichero = row.getInt( "NumeroFichero" );
					fichero.TipoFichero = row.getInt( "TipoFichero" );
					fichero.NombreFichero = row.getString( "NombreFichero" );
					fichero.RutaFichero = row.getString( "RutaFichero" );
					fichero.Observaciones = row.getString( "Observaciones" );
					if ( row.getInt( "Traspasado" ) == 1 ) { fichero.Traspasado = true; }
					if ( row.getInt( "EsFirma" ) == 1 ) { fichero.EsFirma = true; }
					fichero.rowguid = row.getString( "RowGuid" );
					
					if ( row.getInt( "DescManual" ) == 1 ) { fichero.DescManual = true; }
					fichero.TipoDocumento = row.getString( "TipoDocumento" );
					
					tarea.Ficheros.add( fichero );
				}
				
				//Leer Incidencias asociadas
				SQL = "SELECT * FROM PDA_Tareas_Incidencias WHERE IdTarea = " + String.valueOf( IdInterno );
				List<rowTable> dtIncidencias = _app.dbHelp().ExecuteDataRows( SQL );
				if ( dtIncidencias == null ) { dtIncidencias = new ArrayList<rowTable>(); }
				for( rowTable row : dtIncidencias )
				{
					ObjTareaIncidencia incidencia = new ObjTareaIncidencia();
					incidencia.IdTarea = IdInterno;
					incidencia.TipoServicio = row.getInt( "TipoServicio" );
					incidencia.TipoIncidencia = row.getInt( "TipoIncidencia" );
					incidencia.Observaciones = row.getString( "Observaciones" );
					if ( row.getInt( "Traspasado" ) == 1 ) { incidencia.Traspasado = true; }
					incidencia.CodigoCalif = row.getInt( "CodigoCalif" );
					incidencia.NumIncidencia = row.getInt( "NumIncidencia" );
					incidencia.RowGuid = row.getString( "RowGuid" );
					incidencia.NumFichero = row.getInt( "NumFichero" );
					incidencia.GrupoTiposIncidencias = row.getInt( "GrupoTiposIncidencias" );
					
					String strFepf = row.getString( "FechaPrevistaFinIncidencia" );
					if ( !strFepf.equals("") ) { incidencia.FechaPrevistaFinIncidencia = sdfFechaHora.parse( strFepf ); }
					
					incidencia.rowIdFichero = row.getString( "rowIdFichero" );
					
					tarea.Incidencias.add( incidencia );
				}
				
				//Leer Respuestas asociadas
				SQL = "SELECT * FROM PDA_Tareas_Respuestas WHERE IdTarea = " + String.valueOf( IdInterno );
				List<rowTable> dtPreguntas = _app.dbHelp().ExecuteDataRows( SQL );
				if ( dtPreguntas == null ) { dtPreguntas = new ArrayList<rowTable>(); }
				for( rowTable row : dtPreguntas )
				{
					ObjTareaRespuesta respuesta = new ObjTareaRespuesta();
					respuesta.Modificada = false;
					respuesta.IdTarea = IdInterno;
					respuesta.CodCuestionario = row.getInt( "CodigoCuestionario" );
					respuesta.NumPregunta = row.getInt( "NumeroPregunta" );
					respuesta.Respuesta = row.getString( "Respuesta" );
					// getString runs first and is then overridden, so an SQL NULL answer stays
					// null in the object. GuardarRespuesta writes null back as NULL, which keeps
					// an unanswered question distinct from an empty answer.
					if ( row.IsNull( "Respuesta" ) ) { respuesta.Respuesta = null; }
					respuesta.Observaciones = row.getString( "Observaciones" );
					respuesta.CodigoRespuesta = row.getString( "CodigoRespuesta" );
					if ( row.getInt( "Traspasado" ) == 1 ) { respuesta.Traspasado = true; }
					if ( row.getInt( "NoVisible" ) == 1 ) { respuesta.NoVisible = true; }
					if ( row.getInt( "NoAplica" ) == 1 ) { respuesta.NoAplica = true; }
					if ( row.getInt( "NoPeriodicidad" ) == 1 ) { respuesta.NoPeriodicidad = true; }
					respuesta.Periodicidad = row.getInt( "Periodicidad" );
					respuesta.RespuestaMemo = row.getString( "RespuestaMemo" );
					respuesta.NumeroFichero = row.getInt( "NumeroFichero" );
					respuesta.NumeroFicheroFirma = row.getInt( "NumeroFicheroFirma" );
					respuesta.FormasPlano = row.getString( "FormasPlano" );
					
					tarea.Respuestas.add( respuesta );
				}
				
				//Leer Productos
				SQL = "SELECT * FROM PDA_Tareas_Productos WHERE IdTarea = " + String.valueOf( IdInterno );
				List<rowTable> dtProductos = _app.dbHelp().ExecuteDataRows( SQL );
				if ( dtProductos == null ) { dtProductos = new ArrayList<rowTable>(); }
				for( rowTable row : dtProductos )
				{
					ObjTareaProducto producto = new ObjTareaProducto();
					producto.IdTarea = IdInterno;
					producto.NumLinea = row.getInt( "NumLinea" );
					producto.CodigoProducto = row.getInt( "CodigoProducto" );
					producto.Descripcion = row.getString( "Descripcion" );
					producto.CantidadSugerida = row.getDouble( "CantidadSugerida" );
					producto.Cantidad = row.getDouble( "Cantidad" );
					producto.PrecioVenta = row.getDouble( "PrecioVenta" );
					producto.PrecioCompra = row.getDouble( "PrecioCompra" );
					producto.DtoVenta = row.getDouble( "DtoVenta" );
					producto.DtoCompra = row.getDouble( "DtoCompra" );
					producto.Observaciones = row.getString( "Observaciones" );
					if ( row.getInt( "Traspasado" ) == 1 ) { producto.Traspasado = true; }
					if ( row.getInt( "EsCompra" ) == 1 ) { producto.EsCompra = true; }
					
					// Optional product columns are guarded with IsNull, so NULL keeps the
					// ObjTareaProducto default instead of whatever getString would return.
					if ( ! row.IsNull( "rowguid" ) ) { producto.RowGuid = row.getString( "rowguid" ); }
					
					// Nuevos campos
					if ( !row.IsNull( "NumeroSerie" ) ) { producto.NumeroSerie = row.getString( "NumeroSerie" ); }
					if ( !row.IsNull( "Lote" ) ) { producto.Lote = row.getString( "Lote" ); }
					if ( !row.IsNull( "CodigoAmbito" ) ) { producto.CodigoAmbito = row.getString( "CodigoAmbito" ); } 
					
					if ( !row.IsNull( "FechaInicio" ) )
					{
						String strFechaActivacion = row.getString( "FechaInicio" ); 
						// Product validity dates are date-only ('yyyy-MM-dd'), unlike the
						// date-time columns elsewhere. GuardarProducto writes them with this same
						// pattern, or NULL for the empty-date sentinel.
						if ( !strFechaActivacion.equals( "" ) ) { producto.FechaInicio = sdfFecha.parse( strFechaActivacion ); }
					}
					
					if ( !row.IsNull( "FechaFin" ) )
					{
						String strFechaDesactivacion = row.getString( "FechaFin" ); 
						if ( !strFechaDesactivacion.equals( "" ) ) { producto.FechaFin = sdfFecha.parse( strFechaDesactivacion ); }
					}
					
					tarea.Productos.add( producto );
				}
				
				//Leer Recursos
				SQL = "SELECT * FROM PDA_Tareas_Recursos WHERE IdTarea = " + String.valueOf( IdInterno );
				List<rowTable> dtRecursos = _app.dbHelp().ExecuteDataRows( SQL );
				if ( dtRecursos == null ) { dtRecursos = new ArrayList<rowTable>(); }
				
				for( rowTable row : dtRecursos )
				{
					ObjTareaRecurso recurso = new ObjTareaRecurso();
					recurso.IdTarea = IdInterno;
					recurso.NumLinea = row.getInt( "NumLinea" );
					recurso.TipoLinea = row.getInt( "TipoLinea" );
					recurso.Codigo = row.getString( "Codigo" );
					recurso.CodigoInterno = row.getInt( "CodigoInterno" );
					recurso.CodigoOficio = row.getString( "CodigoOficio" );
					recurso.Unidades = row.getInt( "Unidades" );
					recurso.Observaciones = row.getString( "Observaciones" );
					recurso.NumContacto = row.getInt( "NumContacto" );
					if ( row.getInt( "Traspasado" ) == 1 ) { recurso.Traspasado = true; }
					if ( ! row.IsNull( "rowguid" ) ) { recurso.RowGuid = row.getString( "rowguid" ); }
					
					// Resource start and end times are read only when the column is non-NULL and
					// non-empty; otherwise the ObjTareaRecurso defaults remain. GuardarRecurso
					// turns those defaults back into NULL.
					if ( !row.IsNull( "HoraInicio" ) )
					{
						String strHoraInicio = row.getString( "HoraInicio" );
						if ( !strHoraInicio.equals( "" ) ) { recurso.HoraInicio = sdfFechaHora.parse( strHoraInicio ); }
					}
					
					if ( !row.IsNull( "HoraFin" ) )
					{
						String strHoraFin = row.getString( "HoraFin" );
						if ( !strHoraFin.equals( "" ) ) { recurso.HoraFin = sdfFechaHora.parse( strHoraFin ); }
					}
					
					tarea.Recursos.add( recurso );
				}
				
				//Leer Codigos Adicionales
				SQL = "SELECT * FROM PDA_Tareas_CodigosAdicionales WHERE IdTarea = " + String.valueOf( IdInterno );
				List<rowTable> dtAdicionales = _app.dbHelp().ExecuteDataRows( SQL );
				if ( dtAdicionales == null ) { dtAdicionales = new ArrayList<rowTable>(); }
				
				for( rowTable row : dtAdicionales )
				{
					ObjTareaCodigoAdicional adicional = new ObjTareaCodigoAdicional();
					adicional.IdTarea = IdInterno;
					adicional.NumLinea = row.getInt( "NumLinea" );
					adicional.Codigo = row.getString( "Codigo" );
					adicional.Cantidad = row.getInt( "Cantidad" );
					if ( row.getInt( "Traspasado" ) == 1 ) { adicional.Traspasado = true; }
					if ( ! row.IsNull( "rowguid" ) ) { adicional.RowGuid = row.getString( "rowguid" ); }
					
					tarea.CodigosAdicionales.add( adicional );
				}
			}
			
			// Only service types that dbFunc reports as asset transfers look for a linked
			// PDA_TraspasosActivos row. The id returned by the scalar query is then loaded in full
			// by the app's transfer data class.
			if ( _app.dbFunc().EsTraspaso_TipoServicio( tarea.TipoServicio ) )
			{
				//Traspaso
				String SQL_Traspaso = "SELECT IdTraspaso FROM PDA_TraspasosActivos  WHERE Serv_IdTarea = " + String.valueOf( IdInterno );
				Integer IdTraspCargado = _app.dbHelp().ExecuteScalar_Int( SQL_Traspaso );
				if ( IdTraspCargado != null )
				{
					tarea.objTraspAct = _app.dtTraspAct().getRegistroTraspaso( IdTraspCargado.intValue() );
				}
			}
		}
		catch ( Exception ex )
		{
			if ( _app != null ) { _app.Log().LogError( "Error DatosTareas.getRegistroTarea.", ex ); }
		}
		
		return tarea;
	}

	/**
	 * Overload that skips the date columns of the pending row. Fecha and HIni can still be filled
	 * later in the method from a saved task for the same service.
	 */
	public ObjTarea getRegistroServicioPendiente( String Serie, int Numero, int NumeroServicio )
	{
		return getRegistroServicioPendiente( Serie, Numero, NumeroServicio, false );
	}
	
	/**
	 * Builds a task from a downloaded pending service and overlays what the device has already
	 * saved for it. The steps run in this order: header from Servicios_Pendientes, optional extra
	 * columns named by a parameter, the asset transfer when enabled, and pending resources. Then,
	 * if PDA_Tareas holds a task for the same keys, the method takes that task's id and dates, its
	 * saved answers (merged with pending answers when enabled), its files and its resources.
	 */
	public ObjTarea getRegistroServicioPendiente( String Serie, int Numero, int NumeroServicio, boolean LeerFechas )
	{
		ObjTarea tarea = new ObjTarea();
		
		try
		{
			// Non-positive Numero or NumeroServicio returns the fresh object before any query. An
			// empty Serie is not rejected and is simply queried.
			if ( Numero <= 0 || NumeroServicio <= 0 ) { return tarea; };
			
			String SQL = "SELECT * FROM Servicios_Pendientes " + 
							" WHERE Serie = '" + Serie + "' " +
							" 	AND Numero = " + String.valueOf( Numero ) + " " +
							" 	AND NumeroServicio = " + String.valueOf( NumeroServicio ) + " ";
			
			rowTable dtTarea = new rowTable( _app, SQL );
			
			if ( dtTarea.conDatos == false ) { return tarea; }
				
			SimpleDateFormat sdfFechaHora = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss", Locale.FRANCE );
				
			// Pending services name several columns differently from PDA_Tareas: CodigoSitio,
			// Area, CodigoEstado and CodigoProveedor feed idSitio, codArea, Estado and Proveedor.
			tarea.idSitio = dtTarea.getInt( "CodigoSitio" );
			
			if ( LeerFechas )
			{
				String strFecha = dtTarea.getString( "Fecha" );
				if ( !strFecha.equals( "" ) ) { tarea.Fecha = sdfFechaHora.parse( strFecha ); }
				
				String strHIni = dtTarea.getString( "HoraIni" );
				if ( !strHIni.equals( "" ) ) { tarea.HIni = sdfFechaHora.parse( strHIni ); }
				
				String strHFin = dtTarea.getString( "HoraFin" );
				if ( !strHFin.equals( "" ) ) { tarea.HFin = sdfFechaHora.parse( strHFin ); }
			}
			
			tarea.codZona = dtTarea.getString( "CodigoZona" );
			tarea.codArea = dtTarea.getString( "Area" );     // Valor correcto
			tarea.TipoServicio = dtTarea.getInt( "TipoServicio" );
			tarea.set_Estado( dtTarea.getInt( "CodigoEstado" ), true );
			tarea.idEmpleado = dtTarea.getInt( "CodigoEmpleado" );
			tarea.idVehiculo = dtTarea.getInt( "CodigoVehiculo" );
			tarea.Observaciones = dtTarea.getString( "Observaciones" );
			tarea.CodCuestionario = dtTarea.getInt( "CodigoCuestionario" );
			
			// The keys come from the arguments, not the row, so the returned task carries exactly
			// the keys the caller asked for.
			tarea.Serie = Serie;
			tarea.Numero = Numero;
			tarea.NumeroServicio = NumeroServicio;
			tarea.RowGuid = dtTarea.getString( "RowGuid" );
			
			tarea.Incd_Serie = dtTarea.getString( "Incd_Serie" );
			tarea.Incd_Numero = dtTarea.getInt( "Incd_Numero" );
			
			tarea.Proveedor = dtTarea.getInt( "CodigoProveedor" );
			tarea.Periodicidad = dtTarea.getInt( "Periodicidad" );
			
			tarea.CodigoSeguimiento = dtTarea.getString( "CodigoSeguimiento" );
			tarea.CodCliente = dtTarea.getInt( "CodCliente" );
			
			tarea.CodigoContenedor = dtTarea.getInt( "CodigoContenedor" );
			
			tarea.GrupoEstados = dtTarea.getInt( "GrupoEstados" );
			tarea.GrupoTiposIncidencias = dtTarea.getInt( "GrupoTiposIncidencias" );
			
			tarea.CodigoRecorrido = dtTarea.getInt( "CodigoRecorrido" );
			tarea.Unidades = dtTarea.getInt( "Unidades" );
			
			tarea.CodSegAdicional = dtTarea.getString( "CodSegAdicional" );
			
			// The parameter lists column names of Servicios_Pendientes, each read from the same
			// row in order. For 'ColA;ColB,ColC', the semicolon is turned into a comma, the split
			// yields three names, and OtrosDatos gets three values. Names are not trimmed, so a
			// space after a separator becomes part of the column name. A null or empty parameter
			// leaves OtrosDatos as ObjTarea initialised it.
			String Term_Servc_OtrosDatos = _app.dbFunc().ValorParametro( SqlKeys.Term_Servc_OtrosDatos );
			if ( Term_Servc_OtrosDatos != null )
			{
				if ( !Term_Servc_OtrosDatos.equals( "" ) )
				{
					String[] arrOtrosDatos = Term_Servc_OtrosDatos.replace( ";", "," ).split( "," );
					tarea.OtrosDatos = new String[ arrOtrosDatos.length ];
					
					for( int idx=0; idx < arrOtrosDatos.length; idx++ )
					{
						tarea.OtrosDatos[ idx ] = dtTarea.getString( arrOtrosDatos[ idx ] );
					}
				}
			}
			
			// A transfer is loaded only for transfer-type services and only with
			// Term_CargarTraspasosPendientes on. It matches when either the primary keys
			// (Serv_Serie, Serv_Numero, Serv_NumServicio) or the secondary set ending in 2 equal
			// this service.
			if ( _app.dbFunc().EsTraspaso_TipoServicio( tarea.TipoServicio ) && _app.dbFunc().ValorBooleanoParametro( SqlKeys.Term_CargarTraspasosPendientes ) )
			{
				//Traspaso
				String SQL_Traspaso = " SELECT T.* FROM Traspasos_Pendientes AS T " +
									   " WHERE ( Serv_Serie = '" + Serie + "' " +
									"  	AND Serv_Numero = " + String.valueOf( Numero ) + " " + 
									"  	AND Serv_NumServicio = " + String.valueOf( NumeroServicio ) + " ) ";

				SQL_Traspaso += " OR ( Serv_Serie2 = '" + Serie + "' " +
                        "  	AND Serv_Numero2 = " + String.valueOf( Numero ) + " " + 
                        "  	AND Serv_NumServicio2 = " + String.valueOf( NumeroServicio ) + " ) ";				
				
				// ExecuteDataRow yields a single row. A null result means no pending transfer is
				// linked, and objTraspAct stays unset.
				rowTable rstTraspaso = _app.dbHelp().ExecuteDataRow( SQL_Traspaso );
				if ( rstTraspaso!= null )
				{
					//Leer traspaso
					ObjTraspasoActivos traspaso = new ObjTraspasoActivos();					
					traspaso.Serie = rstTraspaso.getString( "Serie" );	
					traspaso.Numero = rstTraspaso.getInt( "Numero" );	
					
					String strFecha = rstTraspaso.getString( "Fecha" ); 
					if ( !strFecha.equals( "" ) ) { traspaso.Fecha = sdfFechaHora.parse( strFecha ); }					
					
					String strHora = rstTraspaso.getString( "Hora" );
					if ( !strHora.equals( "" ) ) { traspaso.Hora = sdfFechaHora.parse( strHora ); }
					
					traspaso.TipoActivo = rstTraspaso.getInt( "TipoActivo" );
					traspaso.CodigoOrigen = rstTraspaso.getInt( "CodigoOrigen" );
					traspaso.CodigoDestino = rstTraspaso.getInt( "CodigoDestino" );				
					traspaso.Observaciones = rstTraspaso.getString( "Observaciones" );					
					traspaso.Serv_Serie = rstTraspaso.getString( "Serv_Serie" );					
					traspaso.Serv_Numero = rstTraspaso.getInt( "Serv_Numero" );					
					traspaso.Serv_NumServicio = rstTraspaso.getInt( "Serv_NumServicio" );					
					traspaso.RowGuid = rstTraspaso.getString( "rowguid" );
					// The transfer is tied to the service through the GUID read from the pending
					// row above, so this line must stay after that read.
					traspaso.Serv_RowGuid = tarea.RowGuid;
					
					// If PDA_TraspasosActivos already holds this transfer's GUID, its local
					// IdTraspaso is copied. Otherwise IdTraspaso keeps the ObjTraspasoActivos
					// default.
					String SQL_Traspaso_Ext = " SELECT IdTraspaso FROM PDA_TraspasosActivos WHERE RowGuid = '" + traspaso.RowGuid + "' ";
					Integer intIdTraspaso = _app.dbHelp().ExecuteScalar_Int( SQL_Traspaso_Ext );
					
					if ( intIdTraspaso != null )
					{
						//Encontrado en traspasos Cargados
						traspaso.IdTraspaso = intIdTraspaso; 
					}
					
					//Leer líneas
					String SQL_TraspasoLineas = " SELECT L.* FROM TraspasosLineas_Pendientes AS L " +
												 " WHERE Serie = '" + traspaso.Serie + "' " +
												"  	AND Numero = " + String.valueOf( traspaso.Numero ) + " ";
					
					// Lines belong to the transfer header by its own Serie and Numero, not by the
					// service keys. Each line reuses the date-time pattern for its Hora.
					List<rowTable> dtTraspasoLineas = _app.dbHelp().ExecuteDataRows( SQL_TraspasoLineas );
					if ( dtTraspasoLineas == null ) { dtTraspasoLineas = new ArrayList<rowTable>(); }
					for( rowTable row : dtTraspasoLineas )
					{
						//Leer línea
						ObjTraspasoActivosLin lineaTraspaso = new ObjTraspasoActivosLin();
						
						lineaTraspaso.IdTraspaso = row.getInt( "IdTraspaso" );
						lineaTraspaso.NumeroLinea = row.getInt( "NumeroLinea" );
						
						lineaTraspaso.TipoActivo = row.getInt( "TipoActivo" );
						lineaTraspaso.CodigoActivo = row.getInt( "CodigoActivo" );
						
						strHora = row.getString( "Hora" );
						if ( !strHora.equals( "" ) ) { lineaTraspaso.Hora = sdfFechaHora.parse( strHora ); }						
						
						lineaTraspaso.Observaciones = row.getString( "Observaciones" );
						
						if ( row.getInt( "Traspasado" ) == 1 ) { lineaTraspaso.Traspasado = true; }						
						
						traspaso.Lineas.add( lineaTraspaso );
					} 
					
					tarea.objTraspAct = traspaso;
				}
			}
			
			// Records whether any pending resource was added. The merge with saved resources
			// further down then searches the list only when it has entries.
			boolean ExisteRecursos = false;
			
			//Leer Recursos
			SQL = " SELECT * FROM Servicios_Pendientes_Recursos " + 
					" WHERE ( Serie = '" + Serie + "' " + 
					"	AND Numero = " + String.valueOf( Numero ) + " " +
					"	AND NumeroServicio = " + String.valueOf( NumeroServicio ) + " ) ";
			
			List<rowTable> dtRecursos = _app.dbHelp().ExecuteDataRows( SQL );
			
			if ( dtRecursos != null )
			{
				for( rowTable row : dtRecursos )
				{
					ObjTareaRecurso recurso = new ObjTareaRecurso();
					// Pending resources are marked unmodified. GuardarRecurso therefore returns
					// early for them and does not copy them into PDA_Tareas_Recursos unless the
					// user changes them.
					recurso.Modificado = false;
					recurso.NumLinea = row.getInt( "NumLinea" );
					recurso.TipoLinea = row.getInt( "TipoLinea" );
					recurso.Codigo = row.getString( "Codigo" );
					recurso.CodigoInterno = row.getInt( "CodigoInterno" );
					recurso.Unidades = row.getInt( "Unidades" );
					recurso.Observaciones = row.getString( "Observaciones" );
					recurso.RowGuid = row.getString( "rowguid" );
					
					if ( !row.isNull( "HoraInicio" ) ) { 					
						String strHoraInicio = row.getString( "HoraInicio" ); 
						if ( !strHoraInicio.equals( "" ) ) { recurso.HoraInicio = sdfFechaHora.parse( strHoraInicio ); }
					}	
						
					if ( !row.isNull( "HoraFin" ) ) { 					
						String strHoraFin = row.getString( "HoraFin" ); 
						if ( !strHoraFin.equals( "" ) ) { recurso.HoraFin = sdfFechaHora.parse( strHoraFin ); }
					}					
											
					tarea.Recursos.add( recurso );
					ExisteRecursos = true;
				}
			}
			
			//Leer datos guardados para el servicio
			SQL = " SELECT IdTarea FROM PDA_Tareas " + 
					" WHERE Serie = '" + Serie + "' " + 
					"	AND Numero = " + String.valueOf( Numero ) + " " +
					"	AND NumeroServicio = " + String.valueOf( NumeroServicio ) + " ";
			
			SQL += " ORDER BY IdTarea DESC ";
			
			// Takes the newest saved task for this service, the one with the highest IdTarea. Its
			// id becomes idInterno, so a later GuardarTarea updates that row instead of inserting
			// another one.
			Integer intServicioCargado = _app.dbHelp().ExecuteScalar_Int( SQL );
			if ( intServicioCargado != null )
			{
				// The full getRegistroTarea runs, child queries included, yet only Fecha and HIni
				// are taken from it. Answers, files and resources are read again below with
				// different flags.
				ObjTarea tareaServicioAbierto = getRegistroTarea( intServicioCargado.intValue() ); 
				
				tarea.Fecha = tareaServicioAbierto.Fecha;
				tarea.HIni = tareaServicioAbierto.HIni;
				tarea.idInterno = intServicioCargado.intValue();
				
				ObjTareaRespuesta respuesta;
				
				//Leer respuestas guardadas para el servicio
				SQL = "SELECT * FROM PDA_Tareas_Respuestas WHERE IdTarea = " + String.valueOf( tarea.idInterno );
				
				List<rowTable> dtPreguntas = _app.dbHelp().ExecuteDataRows( SQL );
				if ( dtPreguntas == null ) { dtPreguntas = new ArrayList<rowTable>(); }
				for( rowTable row : dtPreguntas )
				{
					respuesta = new ObjTareaRespuesta();
					respuesta.IdTarea = tarea.idInterno;
					respuesta.Modificada = false;
					respuesta.CodCuestionario = row.getInt( "CodigoCuestionario" );
					respuesta.NumPregunta = row.getInt( "NumeroPregunta" );
					respuesta.Respuesta = row.getString( "Respuesta" );
					if ( row.IsNull( "Respuesta" ) ) { respuesta.Respuesta = null; }
					respuesta.Observaciones = row.getString( "Observaciones" );
					respuesta.CodigoRespuesta = row.getString( "CodigoRespuesta" );
					if ( row.getInt( "NoVisible" ) == 1 ) { respuesta.NoVisible = true; }
					if ( row.getInt( "NoAplica" ) == 1 ) { respuesta.NoAplica = true; }
					if ( row.getInt( "NoPeriodicidad" ) == 1 ) { respuesta.NoPeriodicidad = true; }
					respuesta.Periodicidad = row.getInt( "Periodicidad" );
					respuesta.RespuestaMemo = row.getString( "RespuestaMemo" );
					respuesta.NumeroFichero = row.getInt( "NumeroFichero" );
					respuesta.NumeroFicheroFirma = row.getInt( "NumeroFicheroFirma" );
					respuesta.FormasPlano = row.getString( "FormasPlano" );
					
					// Answers read from the saved task are flagged Traspasado=true on the object
					// whatever the column holds, unlike getRegistroTarea, which reads the column.
					respuesta.Traspasado = true;
					
					if ( ! row.IsNull( "FechaModificado" ) )
					{
						String strFechaModificado = row.getString( "FechaModificado" ); 
						if ( !strFechaModificado.equals( "" ) ) { respuesta.FechaModificado = sdfFechaHora.parse( strFechaModificado ); }
					}
					
					tarea.Respuestas.add( respuesta );
				}
				
				// Either parameter turns on merging with Servicios_Pendientes_Respuestas. For a
				// question that already has a saved answer, the pending one overwrites it when its
				// FechaModificado is NULL or later than the saved one. For example, saved 10:00
				// and pending 10:05 overwrites, while pending 09:55 keeps the saved answer. A
				// question with no saved answer is added as a new answer built from the pending
				// row.
				if ( _app.dbFunc().ValorBooleanoParametro( SqlKeys.Term_CargarRespServPend ) || _app.dbFunc().ValorBooleanoParametro( SqlKeys.Term_RespServcPend_AlVuelo ) )
				{
					//Leer respuestas para combinar con las traspasadas
					SQL = " SELECT * FROM Servicios_Pendientes_Respuestas " + 
							" WHERE Serie = '" + Serie + "' " + 
							"	AND Numero = " + String.valueOf( Numero ) + " " +
							"	AND NumeroServicio = " + String.valueOf( NumeroServicio ) + " ";
					
					List<rowTable> dtPreguntasPend = _app.dbHelp().ExecuteDataRows( SQL );
					
					if ( dtPreguntasPend != null )
					{
						for( rowTable row : dtPreguntasPend )
						{
							//Buscar respuesta existente
							boolean Combinar = false;
							// Looks up the answer already collected for the same questionnaire and
							// question number; null means the question has no saved answer yet.
							respuesta = tarea.getRespuesta( row.getInt( "CodigoCuestionario" ), row.getInt( "NumeroPregunta" ) );
							if ( respuesta!= null )
							{
								//Se combina si la respuesta pendiente no tiene fecha o es más reciente que la leída del servicio traspasado
								Combinar = row.IsNull( "FechaModificado" ) || sdfFechaHora.parse( row.getString( "FechaModificado" ) ).after( respuesta.FechaModificado );
							}
							else
							{
								//Si la pregunta no existe, crear una nueva y se añade a la ristra de preguntas
								respuesta = new ObjTareaRespuesta();
								respuesta.IdTarea = tarea.idInterno;
								respuesta.Modificada = false;
								respuesta.CodCuestionario = row.getInt( "CodigoCuestionario" );
								respuesta.NumPregunta = row.getInt( "NumeroPregunta" );
								respuesta.Respuesta = row.getString( "Respuesta" );
								if ( row.IsNull( "Respuesta" ) ) { respuesta.Respuesta = null; }
								respuesta.Observaciones = row.getString( "Observaciones" );
								respuesta.CodigoRespuesta = row.getString( "CodigoRespuesta" );
								if ( row.getInt( "NoVisible" ) == 1 ) { respuesta.NoVisible = true; }
								if ( row.getInt( "NoAplica" ) == 1 ) { respuesta.NoAplica = true; }
								if ( row.getInt( "NoPeriodicidad" ) == 1 ) { respuesta.NoPeriodicidad = true; }
								respuesta.Periodicidad = row.getInt( "Periodicidad" );
								respuesta.RespuestaMemo = row.getString( "RespuestaMemo" );
								respuesta.NumeroFichero = row.getInt( "NumeroFichero" );
								respuesta.NumeroFicheroFirma = row.getInt( "NumeroFicheroFirma" );
								respuesta.FormasPlano = row.getString( "FormasPlano" );
								
								respuesta.Traspasado = true;
								
								if ( ! row.IsNull( "FechaModificado" ) )
								{
									String strFechaModificado = row.getString( "FechaModificado" ); 
									if ( !strFechaModificado.equals( "" ) ) { respuesta.FechaModificado = sdfFechaHora.parse( strFechaModificado ); }
								}
								
								tarea.Respuestas.add( respuesta );
							}
							
							// Only the answer text, memo, observations, answer code, NoVisible and
							// the two file numbers are overwritten. NoAplica, NoPeriodicidad,
							// Periodicidad and FormasPlano keep their saved values. NoVisible can
							// be set to true here but is never set back to false.
							if ( Combinar )
							{
								respuesta.Respuesta = row.getString( "Respuesta" );
								if ( row.IsNull( "Respuesta" ) ) { respuesta.Respuesta = null; }
								respuesta.Observaciones = row.getString( "Observaciones" );
								respuesta.CodigoRespuesta = row.getString( "CodigoRespuesta" );
								if ( row.getInt( "NoVisible" ) == 1 ) { respuesta.NoVisible = true; }									
								respuesta.RespuestaMemo = row.getString( "RespuestaMemo" );
								respuesta.NumeroFichero = row.getInt( "NumeroFichero" );
								respuesta.NumeroFicheroFirma = row.getInt( "NumeroFicheroFirma" );									
							}
						}
					}						
				}					
				
				ObjTareaFichero fichero;
				
				//Leer Ficheros guardados para el servicio
				SQL = "SELECT * FROM PDA_Tareas_Ficheros WHERE IdTarea = " + String.valueOf( tarea.idInterno );
				
				List<rowTable> dtFicheros = _app.dbHelp().ExecuteDataRows( SQL );
				if ( dtFicheros == null ) { dtFicheros = new ArrayList<rowTable>(); }
				for( rowTable row : dtFicheros )
				{
					fichero = new ObjTareaFichero();
					fichero.IdTarea = tarea.idInterno;
					fichero.NumFichero = row.getInt( "NumeroFichero" );
					fichero.TipoFichero = row.getInt( "TipoFichero" );
					fichero.NombreFichero = row.getString( "NombreFichero" );
					fichero.RutaFichero = row.getString( "RutaFichero" );
					fichero.Observaciones = row.getString( "Observaciones" );
					if ( row.getInt( "EsFirma" ) == 1 ) { fichero.EsFirma = true; }
					
					fichero.rowguid = row.getString( "RowGuid" );										
					
					if ( row.getInt( "DescManual" ) == 1 ) { fichero.DescManual = true; }
					// Files from the saved task are also flagged Traspasado=true. NumFichero keeps
					// the saved number, so later saves address the same row.
					fichero.Traspasado = true;
					fichero.TipoDocumento = row.getString( "TipoDocumento" );
					
					tarea.Ficheros.add( fichero );
				}
					
				//Leer Recursos guardados y combinarlos con los pendientes
				SQL = "SELECT * FROM PDA_Tareas_Recursos WHERE IdTarea = " + String.valueOf( tarea.idInterno );
				
				// Saved resources are matched to pending ones by rowguid. A match has its fields
				// overwritten by the saved values but keeps its pending NumLinea; an unmatched
				// saved row is appended as a new resource. Both kinds stay Modificado=false.
				List<rowTable> dtRecsGuardados = _app.dbHelp().ExecuteDataRows( SQL );
				if ( dtRecsGuardados != null )
				{
					for( rowTable row : dtRecsGuardados )
					{
						ObjTareaRecurso recursoGuardado = null;
						
						if ( ExisteRecursos )
						{
							for( ObjTareaRecurso recurso : tarea.Recursos )
							{
								// A linear search over the list built so far; the first resource
								// with an equal GUID is taken.
								if ( recurso.RowGuid.equals( row.getString( "rowguid" ) ) )
								{
									recursoGuardado = recurso;
									break;
								}
							}
						}
						
						if ( recursoGuardado == null )
						{
							recursoGuardado = new ObjTareaRecurso();
							recursoGuardado.Modificado = false;
							recursoGuardado.NumLinea = row.getInt( "NumLinea" );
							recursoGuardado.TipoLinea = row.getInt( "TipoLinea" );
							recursoGuardado.Codigo = row.getString( "Codigo" );
							recursoGuardado.CodigoInterno = row.getInt( "CodigoInterno" );
							recursoGuardado.Unidades = row.getInt( "Unidades" );
							recursoGuardado.NumContacto = row.getInt( "NumContacto" );
							recursoGuardado.Observaciones = row.getString( "Observaciones" );								
							recursoGuardado.RowGuid = row.getString( "rowguid" );
								
							if ( !row.isNull( "HoraInicio" ) ) {
								
								String strHoraInicio = row.getString( "HoraInicio" ); 
								if ( !strHoraInicio.equals( "" ) ) { recursoGuardado.HoraInicio = sdfFechaHora.parse( strHoraInicio ); }
							}
							
							if ( !row.isNull( "HoraFin" ) ) {
								
								String strHoraFin = row.getString( "HoraFin" ); 
								if ( !strHoraFin.equals( "" ) ) { recursoGuardado.HoraFin = sdfFechaHora.parse( strHoraFin ); }
							}
							
							tarea.Recursos.add( recursoGuardado );
						}
						else
						{									
							recursoGuardado.TipoLinea = row.getInt( "TipoLinea" );
							recursoGuardado.Codigo = row.getString( "Codigo" );
							recursoGuardado.CodigoInterno = row.getInt( "CodigoInterno" );
							recursoGuardado.Unidades = row.getInt( "Unidades" );
							recursoGuardado.NumContacto = row.getInt( "NumContacto" );
							recursoGuardado.Observaciones = row.getString( "Observaciones" );
							
							if ( !row.isNull( "HoraInicio" ) ) {
								
								String strHoraInicio = row.getString( "HoraInicio" ); 
								if ( !strHoraInicio.equals( "" ) ) { recursoGuardado.HoraInicio = sdfFechaHora.parse( strHoraInicio ); }
							}
							
							if ( !row.isNull( "HoraFin" ) ) {
								
								String strHoraFin = row.getString( "HoraFin" ); 
								if ( !strHoraFin.equals( "" ) ) { recursoGuardado.HoraFin = sdfFechaHora.parse( strHoraFin ); }
							}									
						}
						
					}
				}
			}
		}
		catch ( Exception ex )
		{
			if ( _app != null ) { _app.Log().LogError( "Error DatosTareas.getRegistroServicioPendiente.", ex ); }
		}
		
		return tarea;
	}
	
	/**
	 * Builds a task for a service already stored in Servicios_Completados, together with its
	 * incident, product, answer and file tables, all keyed by Serie/Numero/NumeroServicio. No
	 * PDA_Tareas row is involved, so the task gets a random idInterno instead of a database id.
	 * Each child is passed to the task's own Guardar method rather than added to a list directly.
	 */
	public ObjTarea getRegistroServicioCompletado( String Serie, int Numero, int NumeroServicio )
	{
		ObjTarea tarea = new ObjTarea();
		
		try
		{
			if ( Numero <= 0 || NumeroServicio <= 0 ) { return tarea; };
			
			String SQL = "SELECT * FROM Servicios_Completados " + 
							" WHERE Serie = '" + Serie + "' " +
							" 	AND Numero = " + String.valueOf( Numero ) + " " +
							" 	AND NumeroServicio = " + String.valueOf( NumeroServicio ) + " ";
			
			rowTable dtTarea = new rowTable( _app, SQL );
			
			if ( dtTarea.conDatos == false ) { return tarea; }
			
			// nextInt(8001) yields 0..8000, so idInterno falls in 1001201..1009201. Every child
			// line below is stamped with this same value.
			tarea.idInterno = new SecureRandom().nextInt( 8001 ) + 1001201;
				
			tarea.idSitio = dtTarea.getInt( "CodigoSitio" );
				
			SimpleDateFormat sdfFechaHora = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss", Locale.FRANCE );
			SimpleDateFormat sdfFecha = new SimpleDateFormat( "yyyy-MM-dd", Locale.FRANCE );
			
			String strFecha = dtTarea.getString( "Fecha" );
			if ( !strFecha.equals( "" ) ) { tarea.Fecha = sdfFechaHora.parse( strFecha ); }
			
			String strHIni = dtTarea.getString( "HoraIni" );
			if ( !strHIni.equals( "" ) ) { tarea.HIni = sdfFechaHora.parse( strHIni ); }
			
			String strHFin = dtTarea.getString( "HoraFin" );
			if ( !strHFin.equals( "" ) ) { tarea.HFin = sdfFechaHora.parse( strHFin ); }
			
			tarea.codZona = dtTarea.getString( "CodigoZona" );
			tarea.codArea = dtTarea.getString( "Area" );     // Valor correcto
			tarea.TipoServicio = dtTarea.getInt( "TipoServicio" );
			tarea.set_Estado( dtTarea.getInt( "CodigoEstado" ), true );
			tarea.idEmpleado = dtTarea.getInt( "CodigoEmpleado" );
			tarea.idVehiculo = dtTarea.getInt( "CodigoVehiculo" );
			tarea.Observaciones = dtTarea.getString( "Observaciones" );
			tarea.CodCuestionario = dtTarea.getInt( "CodigoCuestionario" );
			
			tarea.Serie = Serie;
			tarea.Numero = Numero;
			tarea.NumeroServicio = NumeroServicio;
			tarea.RowGuid = dtTarea.getString( "RowGuid" );
			
			tarea.Incd_Serie = dtTarea.getString( "Incd_Serie" );
			tarea.Incd_Numero = dtTarea.getInt( "Incd_Numero" );
				
			tarea.Proveedor = dtTarea.getInt( "CodigoProveedor" );
			tarea.Periodicidad = dtTarea.getInt( "Periodicidad" );
			
			tarea.CodigoSeguimiento = dtTarea.getString( "CodigoSeguimiento" );
			tarea.CodCliente = dtTarea.getInt( "CodCliente" );
			
			tarea.CodigoContenedor = dtTarea.getInt( "CodigoContenedor" );
			
			tarea.GrupoEstados = dtTarea.getInt( "GrupoEstados" );
			tarea.GrupoTiposIncidencias = dtTarea.getInt( "GrupoTiposIncidencias" );
			
			tarea.GrupoServicios = dtTarea.getString( "GrupoServicios" );
			
			tarea.NumLineaCausaProblema = dtTarea.getInt( "NumLineaCausaProblema" );
			if ( dtTarea.getInt( "ParteServicios" ) == 1 ) { tarea.ParteServicios = true; }
	        tarea.SitiosHijo = dtTarea.getString( "SitiosHijo" );
	        
	        String strHoraModificado = dtTarea.getString( "HoraModificado" );
	        if ( !strHoraModificado.equals( "" ) ) { tarea.HoraModificado = sdfFechaHora.parse( strHoraModificado ); }
			
			tarea.CodSegAdicional = dtTarea.getString( "CodSegAdicional" );
			
			//Leer las incidencias
			String SqlIncd = "SELECT * FROM Servicios_Completados_Incidencias " + 
								" WHERE Serie = '" + Serie + "' " +
								" 	AND Numero = " + String.valueOf( Numero ) + " " +
								" 	AND NumeroServicio = " + String.valueOf( NumeroServicio ) + " ";
			
			List<rowTable> dtIncidencias = _app.dbHelp().ExecuteDataRows( SqlIncd );
			if ( dtIncidencias != null )
			{
				for( rowTable dtIncd : dtIncidencias )
				{
					ObjTareaIncidencia objIncd = new ObjTareaIncidencia();
					objIncd.IdTarea = tarea.idInterno;
					objIncd.TipoServicio = dtIncd.getInt( "TipoServicio" );
					objIncd.TipoIncidencia = dtIncd.getInt( "TipoIncidencia" );
					objIncd.CodigoCalif = dtIncd.getInt( "CodigoCalificacion" );
					objIncd.Observaciones = dtIncd.getString( "Observaciones" );
					objIncd.Observaciones = dtIncd.getString( "Observaciones" );
					objIncd.NumIncidencia = dtIncd.getInt( "NumIncidencia" );
					objIncd.GrupoTiposIncidencias = dtIncd.getInt( "GrupoTiposIncidencias" );
					
					// Incidents are read with CodigoCalificacion here, the column name of the
					// completed table, instead of CodigoCalif.
					tarea.GuardarIncidencia( objIncd );
				}
			}
			
			//Leer los códigos producto
			String SqlProductos = "SELECT * FROM Servicios_Completados_Productos " + 
									" WHERE Serie = '" + Serie + "' " +
									" 	AND Numero = " + String.valueOf( Numero ) + " " +
									" 	AND NumeroServicio = " + String.valueOf( NumeroServicio ) + " ";
			
			List<rowTable> dtProductos = _app.dbHelp().ExecuteDataRows( SqlProductos );
			if ( dtProductos != null )
			{
				for( rowTable dtProd : dtProductos )
				{
					ObjTareaProducto objProd = new ObjTareaProducto();
					objProd.IdTarea = tarea.idInterno;
					objProd.Cantidad = dtProd.getDouble( "Cantidad" );
					objProd.CodigoProducto = dtProd.getInt( "CodigoProducto" );
					objProd.Descripcion = dtProd.getString( "Descripcion" );
					objProd.DtoCompra = dtProd.getDouble( "DtoCompra" );
					objProd.DtoVenta = dtProd.getDouble( "DtoVenta" );
					if ( dtProd.getInt( "EsCompra" ) == 1 ) { objProd.EsCompra = true; }
					
					objProd.NumLinea = dtProd.getInt( "NumLinea" );
					objProd.Observaciones = dtProd.getString( "Observaciones" );
					objProd.PrecioCompra = dtProd.getDouble( "PrecioCompra" );
					objProd.PrecioVenta = dtProd.getDouble( "PrecioVenta" );
					
					if ( !dtProd.IsNull( "NumeroSerie" ) ) { objProd.NumeroSerie = dtProd.getString( "NumeroSerie" ); }
					if ( !dtProd.IsNull( "Lote" ) ) { objProd.Lote = dtProd.getString( "Lote" ); }
					if ( !dtProd.IsNull( "CodigoAmbito" ) ) { objProd.CodigoAmbito = dtProd.getString( "CodigoAmbito" ); } 
					
					if ( !dtProd.IsNull( "FechaInicio" ) )
					{
						String strFechaActivacion = dtProd.getString( "FechaInicio" ); 
						if ( !strFechaActivacion.equals( "" ) ) { objProd.FechaInicio = sdfFecha.parse( strFechaActivacion ); }
					}
					
					if ( !dtProd.IsNull( "FechaFin" ) )
					{
						String strFechaDesactivacion = dtProd.getString( "FechaFin" ); 
						if ( !strFechaDesactivacion.equals( "" ) ) { objProd.FechaFin = sdfFecha.parse( strFechaDesactivacion ); }
					}
					
					tarea.GuardarProducto( objProd );
				}
			}
			
			//Leer las respuestas del cuestionario
			String SqlResp = "SELECT * FROM Servicios_Completados_Respuestas " + 
								" WHERE Serie = '" + Serie + "' " +
								" 	AND Numero = " + String.valueOf( Numero ) + " " +
								" 	AND NumeroServicio = " + String.valueOf( NumeroServicio ) + " ";
			
			List<rowTable> dtRespuestas = _app.dbHelp().ExecuteDataRows( SqlResp );
			if ( dtRespuestas != null )
			{
				for( rowTable dtResp : dtRespuestas )
				{
					ObjTareaRespuesta objResp = new ObjTareaRespuesta();
					objResp.Modificada = false;
					objResp.IdTarea = tarea.idInterno;
					objResp.CodCuestionario = dtResp.getInt( "CodigoCuestionario" );
					objResp.NumPregunta = dtResp.getInt( "NumeroPregunta" );
					objResp.Respuesta = dtResp.getString( "Respuesta" );
					objResp.Observaciones = dtResp.getString( "Observaciones" );
					objResp.CodigoRespuesta = dtResp.getString( "CodigoRespuesta" );
					// Flags in the completed answers table are compared as the string "1" rather
					// than read with getInt.
					if ( dtResp.getString( "NoVisible" ).equals( "1" ) ) { objResp.NoVisible = true; }
					if ( dtResp.getString( "NoAplica" ).equals( "1" ) ) { objResp.NoAplica = true; }
					if ( dtResp.getString( "NoPeriodicidad" ).equals( "1" ) ) { objResp.NoPeriodicidad = true; }
					objResp.Periodicidad = dtResp.getInt( "Periodicidad" );
					objResp.RespuestaMemo = dtResp.getString( "RespuestaMemo" );
					objResp.NumeroFichero = dtResp.getInt( "NumeroFichero" );
					objResp.NumeroFicheroFirma = dtResp.getInt( "NumeroFicheroFirma" );
					objResp.FormasPlano = dtResp.getString( "FormasPlano" );
					
					tarea.GuardarRespuesta( objResp );
				}
			}
			
			//Leer los ficheros asociados
			String SqlFic = "SELECT * FROM Servicios_Completados_Ficheros " + 
							" WHERE Serie = '" + Serie + "' " +
							" 	AND Numero = " + String.valueOf( Numero ) + " " +
							" 	AND NumeroServicio = " + String.valueOf( NumeroServicio ) + " ";
			
			List<rowTable> dtFicheros = _app.dbHelp().ExecuteDataRows( SqlFic );
			if ( dtFicheros != null )
			{
				for( rowTable dtFic : dtFicheros )
				{
					ObjTareaFichero objFic = new ObjTareaFichero();
					objFic.IdTarea = tarea.idInterno;
					objFic.NumFichero = dtFic.getInt( "NumeroFichero" );
					objFic.TipoFichero = dtFic.getInt( "TipoFichero" );
					objFic.NombreFichero = dtFic.getString( "NombreFichero" );
					objFic.RutaFichero = dtFic.getString( "RutaFichero" );
					objFic.Observaciones = dtFic.getString( "Observaciones" );
					
					objFic.rowguid = dtFic.getString( "rowguid" );
					
					tarea.GuardarFichero( objFic );
				}
			}
		}
		catch ( Exception ex )
		{
			if ( _app != null ) { _app.Log().LogError( "Error DatosTareas.getRegistroServicioCompletado.", ex ); }
		}
		
		return tarea;
	}
	
	/**
	 * Removes a pending service once it has been handled. First it copies into the saved task
	 * those pending answers that would otherwise be lost. The result becomes true as soon as the
	 * Servicios_Pendientes row is deleted, even if a later step throws and is logged.
	 */
	public boolean BorrarServicioPendiente( String Serie, int Numero, int NumeroServicio )
	{
		// Invalid keys return false before the try block, without touching the database.
		if ( Numero <= 0 || NumeroServicio <= 0 ) { return false; };
		boolean Borrado = false;
		
		try
		{
			//Cuestionario
			String SQL = " SELECT IdTarea, rowguid FROM PDA_Tareas " + 
							" WHERE Serie = '" + Serie + "' " + 
							"	AND Numero = " + String.valueOf( Numero ) + " " +
							"	AND NumeroServicio = " + String.valueOf( NumeroServicio ) + " ";
			
			// Answers are copied only into the newest saved task for this service; without a saved
			// task the copy is skipped and only the deletions run.
			SQL += " ORDER BY IdTarea DESC ";
			
			rowTable dt = _app.dbHelp().ExecuteDataRow( SQL );
			if ( dt != null )
			{
				int IdTarea = dt.getInt( "IdTarea" );
				String rowGuid = dt.getString( "rowguid" );
				
				// The LEFT JOIN with the R.IdTarea IS NULL test keeps only pending answers that
				// the saved task lacks, and the insert copies only those marked NoAplica or
				// NoPeriodicidad. Example: pending questions 1, 2 and 3, with 2 and 3 flagged,
				// where the saved task already has 3: only question 2 is inserted. The copies are
				// stamped Traspasado 1, the current local time, and the task GUID as RowIdSvc.
				SQL = " INSERT INTO PDA_Tareas_Respuestas " +
						" ( IdTarea, CodigoCuestionario, NumeroPregunta, NoAplica, NoPeriodicidad, Traspasado, FechaModificado, RowIdSvc ) " +
						" SELECT " + String.valueOf( IdTarea ) + ", P.CodigoCuestionario, P.NumeroPregunta, P.NoAplica, P.NoPeriodicidad, 1 AS Traspasado, datetime('now', 'localtime') ";

				SQL += " , '" + rowGuid + "' ";
				
				SQL += " FROM Servicios_Pendientes_Respuestas P ";
				
				SQL += " LEFT JOIN PDA_Tareas_Respuestas AS R " + 
						 " ON R.IdTarea = " + String.valueOf( IdTarea ) + " " + 
						 "    AND P.CodigoCuestionario = R.CodigoCuestionario AND P.NumeroPregunta = R.NumeroPregunta ";
				
				SQL += " WHERE P.Serie = '" + Serie + "' " +
						" 	AND P.Numero = " + String.valueOf( Numero ) + " " +
						" 	AND P.NumeroServicio = " + String.valueOf( NumeroServicio ) + " ";
				
				SQL += " AND ( P.NoAplica = 1 OR P.NoPeriodicidad = 1 ) ";
				SQL += " AND R.IdTarea IS NULL ";
				
				//Ejecutar Sql copia de preguntas pendientes
				_app.dbHelp().ExecuteNonQuery( SQL );
				
				// With Term_OptimizarGuardarCuest on, answered pending questions are also copied
				// with their text, memo, observations and code. The same anti-join keeps existing
				// saved answers untouched.
				if ( _app.dbFunc().ValorBooleanoParametro( SqlKeys.Term_OptimizarGuardarCuest ) )
				{
					SQL = " INSERT INTO PDA_Tareas_Respuestas " +
							" ( IdTarea, CodigoCuestionario, NumeroPregunta, " +
							" Respuesta, RespuestaMemo, Observaciones, CodigoRespuesta, Traspasado, FechaModificado, RowIdSvc ) " +
							" SELECT " + String.valueOf( IdTarea ) + ", P.CodigoCuestionario, P.NumeroPregunta, " +
							" P.Respuesta, P.RespuestaMemo, P.Observaciones, P.CodigoRespuesta, 1 AS Traspasado, datetime('now', 'localtime') ";

					SQL += " , '" + rowGuid + "' ";
					
					SQL += " FROM Servicios_Pendientes_Respuestas P ";
					
					SQL += " LEFT JOIN PDA_Tareas_Respuestas AS R " + 
							 " ON R.IdTarea = " + String.valueOf( IdTarea ) + " " + 
							 "    AND P.CodigoCuestionario = R.CodigoCuestionario AND P.NumeroPregunta = R.NumeroPregunta ";
					
					SQL += " WHERE P.Serie = '" + Serie + "' " +
							" 	AND P.Numero = " + String.valueOf( Numero ) + " " +
							" 	AND P.NumeroServicio = " + String.valueOf( NumeroServicio ) + " ";
					
					// Only answers with a non-empty Respuesta are copied. Under SQL rules, a NULL
					// Respuesta also fails the <> '' test and is skipped.
					SQL += " AND P.Respuesta <> '' "; 
					SQL += " AND R.IdTarea IS NULL ";
					
					//Ejecutar Sql copia de respuestas pendientes
					_app.dbHelp().ExecuteNonQuery( SQL );
				}				
			}
			
			//Borrar el registro del servicio pendiente
			SQL = "DELETE FROM Servicios_Pendientes " + 
					" WHERE Serie = '" + Serie + "' " + 
					"	AND Numero = " + String.valueOf( Numero ) + " " +
					"	AND NumeroServicio = " + String.valueOf( NumeroServicio ) + " ";

			//Ejecutar Sql
			_app.dbHelp().ExecuteNonQuery( SQL );
			// Set right after the header row is deleted. The answer and transfer deletions that
			// follow do not change the return value.
			Borrado = true;
			
			//Borrar las respuestas del servicio pendiente
			SQL = "DELETE FROM Servicios_Pendientes_Respuestas " + 
					" WHERE Serie = '" + Serie + "' " + 
					"	AND Numero = " + String.valueOf( Numero ) + " " +
					"	AND NumeroServicio = " + String.valueOf( NumeroServicio ) + " ";
			
			//Ejecutar Sql
			_app.dbHelp().ExecuteNonQuery( SQL );
			
			//Traspasos
			SQL = "SELECT Serie, Numero FROM Traspasos_Pendientes " + 
					" WHERE Serv_Serie = '" + Serie + "' " + 
					" 	AND Serv_Numero = " + String.valueOf( Numero ) + " " +
					" 	AND Serv_NumServicio = " + String.valueOf( NumeroServicio ) + " ";
			
			// One transfer header is read. Its Serie and Numero, columns 0 and 1 of the SELECT,
			// select the lines to delete, and the headers are then deleted by the service keys.
			dt = _app.dbHelp().ExecuteDataRow( SQL );
			if ( dt != null )
			{
				//Borrar las líneas de traspasos
				SQL = "DELETE FROM TraspasosLineas_Pendientes " + 
						" WHERE Serie = '" + dt.getString( 0 ) + "' " + 
						" 	AND Numero = " + String.valueOf( dt.getInt( 1 ) ) + " ";
				
				//Ejecutar Sql
				_app.dbHelp().ExecuteNonQuery( SQL );
				
				//Borrar los registros de traspasos pendientes
				SQL = "DELETE FROM Traspasos_Pendientes " + 
						" WHERE Serv_Serie = '" + Serie + "' " + 
						" 	AND Serv_Numero = " + String.valueOf( Numero ) + " " +	
						" 	AND Serv_NumServicio = " + String.valueOf( NumeroServicio ) + " ";
				
				//Ejecutar Sql
				_app.dbHelp().ExecuteNonQuery( SQL );
			}
		}
		catch ( Exception ex )
		{
			if ( _app != null ) { _app.Log().LogError( "Error DatosTareas.BorrarServicioPendiente.", ex ); }
		}
		
		return Borrado;
	}
	
	/**
	 * Writes a task and all its lines, then queues it for sending. The header goes first because
	 * it decides IdTarea, which is stamped on every line before that line's saver runs. The
	 * status-change records are written before reset_EstadoCambiado clears the flag, and
	 * transmission comes last. The method returns false on a null task or on any exception, and
	 * can then leave the header written while some lines are not.
	 */
	public boolean GuardarTarea( ObjTarea tarea )
	{
		if ( tarea == null ) { return false; }
		
		try
		{
			String strGps, strEnEspera, strParteServicios;
			if( tarea.Gps == true ) { strGps = "1"; } else { strGps = "0"; }
			if( tarea.EnEspera == true ) { strEnEspera = "1"; } else { strEnEspera = "0"; }
			if( tarea.ParteServicios == true ) { strParteServicios = "1";} else { strParteServicios = "0"; }
			
			SimpleDateFormat sdfFechaHora = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss", Locale.FRANCE );
			SimpleDateFormat sdfFecha = new SimpleDateFormat( "yyyy-MM-dd", Locale.FRANCE );
			
			// A new task, with a negative idInterno, that carries a service number is first
			// matched against saved tasks with the same keys. The newest match's IdTarea is
			// adopted, so opening the same service twice updates one row instead of creating two.
			if ( tarea.idInterno < 0 )
			{
				//Si el servicio tiene idServicio, se comprueba si es repetido, leyendo el idInterno guardado
				if ( tarea.NumeroServicio > 0 ) { 
					
					String SQL_BuscarServicio = " SELECT IdTarea FROM PDA_Tareas ";
					SQL_BuscarServicio += " WHERE Serie = '" + tarea.Serie + "' ";
					SQL_BuscarServicio += "  	AND Numero = '" + String.valueOf( tarea.Numero ) + "' ";
					SQL_BuscarServicio += "  	AND NumeroServicio = '" + String.valueOf( tarea.NumeroServicio ) + "' ";	
					
					SQL_BuscarServicio += " ORDER BY IdTarea DESC ";
					
					Integer intServicioExistente = _app.dbHelp().ExecuteScalar_Int( SQL_BuscarServicio );
					if ( intServicioExistente != null) {
						
						tarea.idInterno = intServicioExistente.intValue();
					}										
				}								
			}
			
			// A GUID is generated only for a task still headed for INSERT that has none; an
			// existing row keeps the GUID it was loaded with. It must exist before the line below,
			// which derives the tracking code from it.
			if ( tarea.idInterno < 0 && tarea.RowGuid.equals( "" ) ) { tarea.RowGuid = UUID.randomUUID().toString(); }
			
			// The tracking code is generated only when it is empty and Term_GenerarCodSeg is on;
			// an existing code is never replaced.
			if ( tarea.CodigoSeguimiento.equalsIgnoreCase( "" ) && _app.dbFunc().ValorBooleanoParametro( SqlKeys.Term_GenerarCodSeg ) ) {
				
				tarea.CodigoSeguimiento = _app.dbFunc().GenerarCodSeguimientoServicio( tarea.RowGuid );
			}
			
			String SQL;
			
			if ( tarea.idInterno < 0 )
			{
				// The INSERT stores Fecha as its date part plus ' 00:00:00', while the UPDATE
				// below stores the full date-time. Traspasado starts at 0, and HoraModificado
				// comes from SQLite's local clock. Fields passed through replace("'", "''") have
				// their quotes doubled so the text stays inside its literal.
				SQL = "INSERT INTO PDA_Tareas ( " +
						" IdSitio, Fecha, HoraIni, HoraFin, " +
						" CodigoZona, CodigoArea, TipoServicio, Estado, CodigoEmpleado, " +
						" CodigoVehiculo, Observaciones, Traspasado, CodigoCuestionario, " +
						" Serie, Numero, NumeroServicio, GpsLatitud, GpsLongitud, " +
						" CellId, CellLac, Gps, RowGuid, " +
						" Incd_Serie, Incd_Numero, Proveedor, EnEspera, Periodicidad, " +
						" CodigoSeguimiento, CodCliente, Incd_CodEstado, CodigoContenedor, GrupoEstados, GrupoTiposIncidencias, " +
						" Unidades, CodigoRecorrido, CodigoAgrupacion, " +
						" GrupoServicios, NumLineaCausaProblema, ParteServicios, " +
						" SitiosHijo, HoraModificado, CodSegAdicional " +
						" ) VALUES ( " +
						" " + String.valueOf( tarea.idSitio ) + ", " +
						" '" + sdfFecha.format( tarea.Fecha ) + " 00:00:00', " +
						" '" + sdfFechaHora.format( tarea.HIni ) + "', " +
						" '" + sdfFechaHora.format( tarea.HFin ) + "', " +
						" '" + tarea.codZona + "', " +
						" '" + tarea.codArea + "', " +
						" " + String.valueOf( tarea.TipoServicio ) + ", " +
						" " + String.valueOf( tarea.Estado() ) + ", " +
						" " + String.valueOf( tarea.idEmpleado ) + ", " +
						" " + String.valueOf( tarea.idVehiculo ) + ", " +
						" '" + tarea.Observaciones.replace( "'", "''" ) + "', " +
						" 0, " +
						" " + String.valueOf( tarea.CodCuestionario ) + ", " +
						" '" + tarea.Serie + "', " +
						" " + String.valueOf( tarea.Numero ) + ", " +
						" " + String.valueOf( tarea.NumeroServicio ) + ", " +
						" " + tarea.GpsLatitud + ", " +
						" " + tarea.GpsLongitud + ", " +
						" " + String.valueOf( tarea.CellId ) + ", " +
						" " + String.valueOf( tarea.CellLac ) + ", " +
						" " + strGps + ", " +
						" '" + tarea.RowGuid + "', " +
						" '" + tarea.Incd_Serie + "', " +
						" " + String.valueOf( tarea.Incd_Numero ) + ", " +
						" " + String.valueOf( tarea.Proveedor ) + ", " +
						" " + strEnEspera + ", " +
						" " + String.valueOf( tarea.Periodicidad ) + ", " +
						" '" + tarea.CodigoSeguimiento.replace( "'", "''" ) + "', " +
						" " + String.valueOf( tarea.CodCliente ) + ", " +
						" " + String.valueOf( tarea.Incd_CodEstado ) + ", " +
						" " + String.valueOf( tarea.CodigoContenedor ) + ", " +
						" " + String.valueOf( tarea.GrupoEstados ) + ", " +
						" " + String.valueOf( tarea.GrupoTiposIncidencias ) + ", " +
						" " + String.valueOf( tarea.Unidades ) + ", " +
						" " + String.valueOf( tarea.CodigoRecorrido ) + ", " +
						" '" + tarea.CodigoAgrupacion.replace( "'", "''" ) + "', " +
						" '" + tarea.GrupoServicios.replace( "'", "''" ) + "', " +
						" " + String.valueOf( tarea.NumLineaCausaProblema ) + ", " +
						" " + strParteServicios + ", " +
						" '" + tarea.SitiosHijo.replace( "'", "''" ) + "', " +
						" datetime('now', 'localtime'), " +
						" '" + tarea.CodSegAdicional.replace( "'", "''" ) + "' " +
						" ) ";
			}
			else
			{
				// The update addresses the row only by IdTarea and resets Traspasado to 0, which
				// marks the header as changed and due for sending again.
				SQL = " UPDATE PDA_Tareas SET  " + 
							" IdSitio = " + String.valueOf( tarea.idSitio ) + ", " +
							" Fecha = '" + sdfFechaHora.format( tarea.Fecha ) + "', " +
							" HoraIni = '" + sdfFechaHora.format( tarea.HIni ) + "', " +
							" HoraFin = '" + sdfFechaHora.format( tarea.HFin ) + "', " +
							" CodigoZona = '" + tarea.codZona + "', " +
							" CodigoArea = '" + tarea.codArea + "', " +
							" TipoServicio = " + String.valueOf( tarea.TipoServicio ) + ", " +
							" Estado = " + String.valueOf( tarea.Estado() ) + ", " +
							" CodigoEmpleado = " + String.valueOf( tarea.idEmpleado ) + ", " +
							" CodigoVehiculo = " + String.valueOf( tarea.idVehiculo ) + ", " +
							" Observaciones = '" + tarea.Observaciones.replace( "'", "''" ) + "', " +
							" Traspasado = 0, " +
							" CodigoCuestionario = " + String.valueOf( tarea.CodCuestionario ) + ", " +
							
							" Serie = '" + tarea.Serie + "', " +
							" Numero = " + String.valueOf( tarea.Numero ) + ", " +
							" NumeroServicio = " + String.valueOf( tarea.NumeroServicio ) + ", " +
							" GpsLatitud = " + tarea.GpsLatitud + ", " +
							" GpsLongitud = " + tarea.GpsLongitud + ", " +
							" CellId = " + String.valueOf( tarea.CellId ) + ", " +
							" CellLac = " + String.valueOf( tarea.CellLac ) + ", " +
							" 	Gps = " + strGps + ", " +
							
							" 	Incd_Serie = '" + tarea.Incd_Serie + "', " +
							" 	Incd_Numero = " + String.valueOf( tarea.Incd_Numero ) + ", " +
							" 	Proveedor = " + String.valueOf( tarea.Proveedor ) + ", " +
							" 	EnEspera = " + strEnEspera + ", " +
							" 	Periodicidad = " + String.valueOf( tarea.Periodicidad ) + ", " +
							" 	CodigoSeguimiento = '" + tarea.CodigoSeguimiento.replace( "'", "''" ) + "', " +
							" 	CodCliente = " + String.valueOf( tarea.CodCliente ) + ", " +	
							" 	Incd_CodEstado = " + String.valueOf( tarea.Incd_CodEstado ) + ", " +
							" 	CodigoContenedor = " + String.valueOf( tarea.CodigoContenedor ) + ", " +
							" 	GrupoEstados = " + String.valueOf( tarea.GrupoEstados ) + ", " +
								" 	GrupoTiposIncidencias = " + String.valueOf( tarea.GrupoTiposIncidencias ) + ", " +
								" 	Unidades = " + String.valueOf( tarea.Unidades ) + ", " +
								" 	CodigoRecorrido = " + String.valueOf( tarea.CodigoRecorrido ) + ", " +
								" 	CodigoAgrupacion = '" + tarea.CodigoAgrupacion.replace( "'", "''" ) + "', " +
							" 	GrupoServicios = '" + tarea.GrupoServicios.replace( "'", "''" ) + "', " +
								" 	NumLineaCausaProblema = " + String.valueOf( tarea.NumLineaCausaProblema ) + ", " +
								" 	ParteServicios = " + strParteServicios + ", " +
								" 	SitiosHijo = '" + tarea.SitiosHijo.replace( "'", "''" ) + "', " +
								" 	HoraModificado = datetime('now', 'localtime'), " +
								" 	CodSegAdicional = '" + tarea.CodSegAdicional.replace( "'", "''" ) + "' ";			
				
				SQL += " WHERE IdTarea = " + String.valueOf( tarea.idInterno );
			}
			
			if ( tarea.idInterno < 0 )
			{
				//Ejecutar Sql
				_app.dbHelp().ExecuteNonQuery( SQL );
			
				//Recoger el IdTarea generado
				String strSQL = "SELECT MAX(IdTarea) AS IdTarea FROM PDA_Tareas ";
				// The new id is read back as MAX(IdTarea), on the assumption that the row just
				// inserted holds the highest id. If the scalar is null, idInterno stays negative,
				// and the lines below are stamped with that value.
				Integer intIdTarea = _app.dbHelp().ExecuteScalar_Int( strSQL );
				if ( intIdTarea != null ) { tarea.idInterno = intIdTarea.intValue(); }
			}
			else
			{
				//Ejecutar Sql
				_app.dbHelp().ExecuteNonQuery( SQL );
			}
			
			//Actualizar incidencia si existe vínculo con la tarea
			if ( tarea.Incd_Numero > 0 && tarea.Incd_CodEstado > 0)
			{
				// When the task is linked to an incident and carries a target state (both values
				// above zero), the incident row in Incidencias is moved to that state.
				SQL = " UPDATE Incidencias SET CodigoEstado = " + String.valueOf( tarea.Incd_CodEstado );
				SQL += " WHERE Serie = '" + tarea.Incd_Serie + "'";
				SQL += " AND Numero = " + String.valueOf( tarea.Incd_Numero );
				
				//Ejecutar Sql
				_app.dbHelp().ExecuteNonQuery( SQL );
			}
			
			//Graba registro para traspaso del estado
			if ( tarea.EstadoCambiado() && _app.dbFunc().ValorBooleanoParametro( SqlKeys.Term_EnvCambEstdServc ) )
			{
				// The change is logged in PDA_Tareas_CambioEstado, keyed by the task GUID and
				// stamped with the device time, only when EstadoCambiado() reports a change and
				// Term_EnvCambEstdServc is on. Traspasado 0 marks the entry as not yet sent.
				SQL = " INSERT INTO PDA_Tareas_CambioEstado ( RowGuid, FechaHora, CodigoEstado, Traspasado ";
				SQL += " ) VALUES ( ";
				SQL += " '" + tarea.RowGuid + "', datetime('now','localtime'), ";
				SQL += " " + String.valueOf( tarea.Estado() ) + ", 0 ";
				SQL += " ) ";
				
				//Ejecutar Sql
				_app.dbHelp().ExecuteNonQuery( SQL );					
			}
			
			//Graba registro para auditoría posición gps cambio de estado
			if ( tarea.EstadoCambiado() && tarea.NumeroServicio > 0 && _app.dbFunc().ValorBooleanoParametro( SqlKeys.Term_ServcGpsCambioEstado ) ) {
				
				// GPS audit of a status change, written only for tasks with a service number and
				// with Term_ServcGpsCambioEstado on. Coordinates start at 0.0 and are replaced
				// only by a fix younger than 900900 ms on SystemClock.elapsedRealtime(). For
				// example, a fix 600000 ms old is used, while one 1000000 ms old is not.
				Double codGPSLatitud, codGPSLongitud;
				String strGpsE;
				boolean valGpsE = false;
				
				codGPSLatitud = 0.0;
				codGPSLongitud = 0.0;
				
				//Sólo se usa la última posición si tiene menos de 900900 ms
				if ( (_app.UltPosGps() > 0) && (SystemClock.elapsedRealtime() - _app.UltPosGps()) < 900900 )
				{
					codGPSLatitud = _app.GpsLatitud();
					codGPSLongitud = _app.GpsLongitud();
					
					valGpsE = _app.EsGps();
				}
				
				int intCellId = 0;
				int intCellLac = 0;
				
				try
				{			
					// Cell id and area code come from the telephony service. Any exception,
					// including the cast failing when the location is not a GsmCellLocation,
					// leaves both at 0.
					TelephonyManager tlfManager = (TelephonyManager) _app.getSystemService( Context.TELEPHONY_SERVICE );
					
					if ( tlfManager != null )
					{
						GsmCellLocation cellLocation = (GsmCellLocation) tlfManager.getCellLocation();
						
						if ( cellLocation != null )
						{
							intCellId = cellLocation.getCid();
							intCellLac = cellLocation.getLac();	
						} 
					}
				}
				catch ( Exception ex )
				{
					//Sin datos de red móvil
				}		

				// A row is written only if at least one position source produced data: a non-zero
				// cell id or a non-zero latitude.
				if ( ( intCellId != 0 ) || ( !codGPSLatitud.equals( 0.0 ) ) )
				{
					if ( valGpsE == true ) { strGpsE = "1"; } else { strGpsE = "0"; }
					
					int intNumLinea = 1;
					Integer intNumLinea_BuscarServicio;
					String rowGuidTarea, strSqlTareaGuid;						
					
					strSqlTareaGuid = "SELECT MAX( NumLinea ) FROM PDA_Tareas_GpsEstados WHERE IdTarea = " + String.valueOf( tarea.idInterno );																																																																																				
							
					// NumLinea continues the task's own sequence: MAX+1, or 1 when the task has no
					// rows yet and the scalar is null.
					intNumLinea_BuscarServicio = _app.dbHelp().ExecuteScalar_Int( strSqlTareaGuid );
					if ( intNumLinea_BuscarServicio == null ) { intNumLinea = 1; } else { intNumLinea = intNumLinea_BuscarServicio + 1; }
					
					// The GUID is read again from PDA_Tareas by id rather than taken from the
					// object, and stored as RowIdSvc to link the audit row to its service.
					strSqlTareaGuid = " SELECT rowguid FROM PDA_Tareas WHERE IdTarea = " + String.valueOf( tarea.idInterno );											
									
					rowGuidTarea = _app.dbHelp().ExecuteScalar_String( strSqlTareaGuid );
					
					// Grabar o actualizar para el envío por ws
					SQL = " INSERT INTO PDA_Tareas_GpsEstados ( ";					
					SQL += " IdTarea, NumLinea, FechaHora, CodigoEstado, GpsLatitud, GpsLongitud, CellId, CellLac, Gps, Traspasado, rowguid, RowIdSvc ";
					SQL += " ) VALUES ( ";
					
					SQL += " " + String.valueOf( tarea.idInterno ) + ", " + intNumLinea + ", datetime('now','localtime'),  ";
					SQL += " " + String.valueOf( tarea.Estado() ) + ", " + codGPSLatitud + ", " + codGPSLongitud + ", ";
					SQL += " " + String.valueOf( intCellId ) + ", " + String.valueOf( intCellLac ) + ", " + strGpsE + ", 0, ";
			
					SQL += " '" + UUID.randomUUID().toString() + "', ";
					SQL += " '" + rowGuidTarea + "' ";
					
					SQL += " ) ";
									
					_app.dbHelp().ExecuteNonQuery( SQL );
				}					
			}

			//Envío del estado del servicio si seleccionado
			if ( _app.dbFunc().ValorBooleanoParametro( SqlKeys.Term_EnvCambEstdServc ) && tarea.NumeroServicio > 0 )
			{ 							
				// Every unsent status change of this task (Traspasado 0 or NULL) is pushed to the
				// web service, one call per row. Each call carries the row's Id, GUID, state, and
				// time converted by ConvertHoraWS. This method does not change Traspasado on these
				// rows.
				SQL = " SELECT * FROM PDA_Tareas_CambioEstado " +
						" WHERE ( Traspasado = 0 OR Traspasado IS NULL ) ";
				
				SQL += " AND RowGuid = '" + tarea.RowGuid + "' ";
				
				List<rowTable> dtPendientes = _app.dbHelp().ExecuteDataRows( SQL );
				
				if ( dtPendientes != null )
				{
					for( rowTable dt : dtPendientes )
					{									
						// ParamActEstdServc is an inner class of CleanTECWS, so it is created
						// through the client instance with a qualified new.
						CleanTECWS.ParamActEstdServc objParametrosCES = _app.wsCl().new ParamActEstdServc();
						objParametrosCES.IdLin = dt.getInt( "Id" );
						objParametrosCES.rowIdSvc = dt.getString( "RowGuid" );
						objParametrosCES.codEstado = dt.getInt( "CodigoEstado" );
						
						String strFechaHora = dt.getString( "FechaHora" );
						if ( !strFechaHora.equals( "" ) ) { objParametrosCES.fechaModif = _app.ConvertHoraWS( sdfFechaHora.parse( strFechaHora ) ); }									
						
						_app.wsCl().ActualizarEstadoServicio( objParametrosCES );
					}
				}
			}
			
			// Clears the change flag only after both status-change checks above. Moving this line
			// earlier would stop the CambioEstado and GPS rows from being written.
			tarea.reset_EstadoCambiado();

			//Incidencias
			if ( tarea.IncidenciasBorradas != null )
			{
				// Deleted incidents and files are removed before the current lists are saved. Each
				// one is stamped with the task id first, because a new task only received its id
				// above.
				for(ObjTareaIncidencia incidencia : tarea.IncidenciasBorradas)
				{
					incidencia.IdTarea = tarea.idInterno;
					BorrarIncidencia( incidencia );
				}
			}
			
			//Ficheros borrados
			if ( tarea.FicherosBorrados != null )
			{
				for(ObjTareaFichero fichero : tarea.FicherosBorrados)
				{
					fichero.IdTarea = tarea.idInterno;
					BorrarFichero( fichero );
				}
			}
			
			// Incidents are saved in list order. GuardarIncidencia numbers a new one as
			// MAX(NumIncidencia)+1 for this IdTarea, so this order sets their numbers.
			for(ObjTareaIncidencia incidencia : tarea.Incidencias)
			{
				incidencia.IdTarea = tarea.idInterno;
				GuardarIncidencia( incidencia );
			}
			
			//Eliminar Cuestionarios huérfanos de respuestas
			SQL = "SELECT * FROM PDA_Tareas_Respuestas  WHERE IdTarea = " + String.valueOf( tarea.idInterno ) + " " +
					" 	AND CodigoCuestionario <> " + String.valueOf( tarea.CodCuestionario );
			
			// Answers for any questionnaire other than the task's current CodCuestionario are
			// deleted one row at a time. For example, after switching from questionnaire 4 to 7,
			// every row with code 4 goes. This runs before the current answers are saved.
			List<rowTable> dtPreguntas = _app.dbHelp().ExecuteDataRows( SQL );
			if ( dtPreguntas != null )
			{
				for( rowTable row : dtPreguntas )
				{
					SQL = "DELETE FROM PDA_Tareas_Respuestas WHERE IdTarea = " + String.valueOf( tarea.idInterno ) + " AND CodigoCuestionario = " + row.getString( "CodigoCuestionario" ) + " AND NumeroPregunta = " + row.getString( "NumeroPregunta" );
					
					//Ejecutar Sql
					_app.dbHelp().ExecuteNonQuery( SQL );
				}
			}
			
			//Respuestas
			for(ObjTareaRespuesta respuesta : tarea.Respuestas)
			{
				// Answers are upserted by IdTarea, questionnaire and question. With
				// Term_OptimizarGuardarCuest on, unchanged existing answers are skipped.
				respuesta.IdTarea = tarea.idInterno;
				GuardarRespuesta( respuesta );
			}
			
			//Ficheros
			for(ObjTareaFichero fichero : tarea.Ficheros)
			{
				// GuardarFichero may replace a non-positive NumFichero on the object with the next
				// free number, so the list reflects the stored numbers afterwards.
				fichero.IdTarea = tarea.idInterno;
				GuardarFichero( fichero );
			}
			
			//Productos
			if ( tarea.Productos != null )
			{
				// Products, resources and extra codes are saved before their deleted lists are
				// processed, the reverse of the order used for incidents and files above.
				for(ObjTareaProducto producto : tarea.Productos)
				{
					producto.IdTarea = tarea.idInterno;
					GuardarProducto( producto );
				}
			}
			
			if ( tarea.ProductosBorrados != null )
			{
				for(ObjTareaProducto producto : tarea.ProductosBorrados)
				{
					producto.IdTarea = tarea.idInterno;
					BorrarProducto( producto );
				}
			}
			
			//Recursos
			if ( tarea.Recursos != null )
			{
				// GuardarRecurso skips resources whose Modificado flag is false, so untouched
				// lines loaded from pending services are not written.
				for(ObjTareaRecurso recurso : tarea.Recursos)
				{					
					recurso.IdTarea = tarea.idInterno;
					GuardarRecurso( recurso );
				}
			}
			
			if ( tarea.RecursosBorrados != null )
			{
				for(ObjTareaRecurso recurso : tarea.RecursosBorrados)
				{
					recurso.IdTarea = tarea.idInterno;
					BorrarRecurso( recurso );
				}
			}
			
			//Códigos adicionales
			if ( tarea.CodigosAdicionales != null )
			{
				for(ObjTareaCodigoAdicional adicional : tarea.CodigosAdicionales)
				{
					adicional.IdTarea = tarea.idInterno;
					GuardarCodigoAdicional( adicional );
				}
			}
			
			if ( tarea.CodigosAdicionalesBorrados != null )
			{
				for(ObjTareaCodigoAdicional adicional : tarea.CodigosAdicionalesBorrados)
				{
					adicional.IdTarea = tarea.idInterno;
					BorrarCodigoAdicional( adicional );
				}
			}
			
			//Si el servicio no está en espera, enviarlo.
			if ( ! tarea.EnEspera )
			{
				// Tasks on hold are stored but not queued. Any other task is handed to the sender
				// by id, with the flag true and its ParteServicios value, after all its lines are
				// in the database.
				_app.envWs().TransmitirTarea( tarea.idInterno, true, tarea.ParteServicios );
			}

			return true;
		}
		catch(Exception e)
		{
			if ( _app != null ) { _app.Log().LogError( "Error DatosTareas.GuardarTarea.", e ); }
			return false;
		}
	}
	
	/**
	 * Deletes the task's header row by IdTarea. If that row had already been sent (Traspasado 1),
	 * it also asks the web service to delete the task, choosing the service-report variant when
	 * ParteServicios is set. A web-service failure is logged and still returns true, because the
	 * local delete happened. Child line tables are not touched by this method.
	 */
	public boolean BorrarTarea( ObjTarea tarea )
	{
		if ( tarea == null ) { return false; };
		boolean Borrado = false;
		
		try
		{
			//Si una tarea es borrada exclusivamente desde la PDA, tiene que ser borrada en el wsADS.
			//Comprobar si el servicio estaba ya traspasado antes de borrarlo.
			
			String SQL = " SELECT Traspasado FROM PDA_Tareas  WHERE IdTarea = " + String.valueOf( tarea.idInterno );
			
			// Traspasado is read before the delete, because the row holding it is gone afterwards.
			// A null result means there is no such row, and the method returns false.
			Integer intTraspasado = _app.dbHelp().ExecuteScalar_Int( SQL );
			
			if ( intTraspasado == null ) { return false; }			
			
			//Borrar el registro del servicio
			SQL = "DELETE FROM PDA_Tareas  WHERE IdTarea = " + String.valueOf( tarea.idInterno );
	
			//Ejecutar Sql
			_app.dbHelp().ExecuteNonQuery( SQL );
			Borrado = true;
			
			//Traspaso del Borrado al wsADS
			if ( intTraspasado.intValue() == 1 )
			{
				try
				{
					if ( tarea.ParteServicios ) { 
						
						_app.wsCl().BorrarTareaParteServicio( tarea );
					}
					else {
						
						_app.wsCl().BorrarTarea( tarea );
					}					
				}
				catch ( Exception ex1 )
				{
					_app.Log().LogError( "Error DatosTareas.BorrarTarea (Ws).", ex1 );
				}
			}								
		}
		catch ( Exception ex )
		{
			_app.Log().LogError( "Error DatosTareas.BorrarTarea.", ex );
		}
		
		return Borrado;
	}
	
	/**
	 * Upserts one incident keyed by IdTarea, TipoServicio, TipoIncidencia and NumIncidencia.
	 * NumIncidencia 0 always inserts. A non-zero number inserts only when no row with all four
	 * keys exists, and the number is then replaced by a fresh one. The method returns true once
	 * the statement has run.
	 */
	public boolean GuardarIncidencia( ObjTareaIncidencia incidencia )
	{
		if ( incidencia == null ) { return false; };
		boolean Guardado = false;
		
		try
		{
			boolean NuevoRegistro;	
			
			SimpleDateFormat sdfFechaHora = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss", Locale.FRANCE ); 
			SimpleDateFormat sdfFecha = new SimpleDateFormat( "yyyy-MM-dd", Locale.FRANCE );			
			
			// Existence is checked on all four key columns; the value selected is only used to
			// tell null from non-null.
			if ( incidencia.NumIncidencia != 0 )
			{
				//Existe el registro?
				String SQL = " SELECT TipoIncidencia FROM PDA_Tareas_Incidencias " +
							 " WHERE IdTarea = " + String.valueOf( incidencia.IdTarea ) +
							 " 	AND TipoServicio = " + String.valueOf( incidencia.TipoServicio ) +
							 " 	AND TipoIncidencia = " + String.valueOf( incidencia.TipoIncidencia ) +
							 "	AND NumIncidencia = " + String.valueOf( incidencia.NumIncidencia );
				
				Integer intTipoIncd = _app.dbHelp().ExecuteScalar_Int( SQL );
				if ( intTipoIncd == null )
				{
					NuevoRegistro = true;				
				}
				else
				{
					NuevoRegistro = false;
				}
			}
			else
			{
				NuevoRegistro = true;
			}
			
			String SQL;

			if ( NuevoRegistro )
			{
				//Crear registro
				if ( incidencia.RowGuid.equals( "" ) ) { incidencia.RowGuid = UUID.randomUUID().toString(); }
				
				//Generar el Número secuencial de la incidencia
				String SqlNum = "SELECT MAX(NumIncidencia) AS NumIncidencia " +
						 			" FROM PDA_Tareas_Incidencias " +
						 			" WHERE NumIncidencia > 0 " +
						 			" AND IdTarea = " + String.valueOf( incidencia.IdTarea );
				
				// New numbers are per task: the highest positive NumIncidencia plus one, or 1 when
				// there is none. For example, a caller's number 5 with a stored maximum of 2
				// becomes 3. The clamp below keeps the result at least 1.
				Integer intNumIncd = _app.dbHelp().ExecuteScalar_Int( SqlNum );
				if ( intNumIncd != null )
				{
					incidencia.NumIncidencia = intNumIncd.intValue() + 1;
				}
				else
				{
					incidencia.NumIncidencia = 1;
				}
				
				if ( incidencia.NumIncidencia <= 0 ) { incidencia.NumIncidencia = 1; }

				//Recoger rowid principal del servicio
				String strSqlTareaGuid = " SELECT rowguid FROM PDA_Tareas WHERE IdTarea = " + String.valueOf( incidencia.IdTarea );											
				
				String rowGuidTarea = _app.dbHelp().ExecuteScalar_String( strSqlTareaGuid );
				
				// FechaPrevistaFinIncidencia is stored as its date part with time 00:00:00 on both
				// paths. RowIdSvc links the incident to its task's GUID, and Traspasado starts at
				// 0.
				SQL = " INSERT INTO PDA_Tareas_Incidencias ( " +
						" IdTarea, TipoServicio, TipoIncidencia, NumIncidencia, Observaciones, " +
						" Traspasado, CodigoCalif, NumFichero, RowGuid, GrupoTiposIncidencias, " +
						" FechaPrevistaFinIncidencia, rowIdFichero, RowIdSvc " +
						" ) VALUES ( " +
						" " + String.valueOf( incidencia.IdTarea ) + ", " + String.valueOf( incidencia.TipoServicio ) + ", " +
						" " + String.valueOf( incidencia.TipoIncidencia ) + ", " + String.valueOf( incidencia.NumIncidencia ) + ", " +
						" '" + incidencia.Observaciones.replace( "'", "''" ) + "', 0, " + String.valueOf( incidencia.CodigoCalif ) + ", " +
						" " + String.valueOf( incidencia.NumFichero ) + ", '" + incidencia.RowGuid + "', " +
						" " + String.valueOf( incidencia.GrupoTiposIncidencias ) + ", " +
						" '" + sdfFecha.format( incidencia.FechaPrevistaFinIncidencia ) + " 00:00:00', " +
						" '" + incidencia.rowIdFichero + "', " +
						" '" + rowGuidTarea + "' " +
						" ) ";
			}
			else
			{
				//Actualizar registro
				SQL = " UPDATE PDA_Tareas_Incidencias SET " +
						" 	Observaciones = '" + incidencia.Observaciones.replace( "'", "''" ) + "', " +
						" 	Traspasado = 0, " + 
						" 	CodigoCalif = " + String.valueOf( incidencia.CodigoCalif ) + ", " +
						" 	NumFichero = " + String.valueOf( incidencia.NumFichero ) + ", " +				
						" 	GrupoTiposIncidencias = " + String.valueOf( incidencia.GrupoTiposIncidencias ) + ", " +
						" 	FechaPrevistaFinIncidencia = '" + sdfFecha.format( incidencia.FechaPrevistaFinIncidencia ) + " 00:00:00', " +
						"	rowIdFichero = '" + incidencia.rowIdFichero + "' " +
						" WHERE IdTarea = " + String.valueOf( incidencia.IdTarea ) +
						" 	AND TipoServicio = " + String.valueOf( incidencia.TipoServicio ) +
						" 	AND TipoIncidencia = " + String.valueOf( incidencia.TipoIncidencia ) +
						"   AND NumIncidencia = " + String.valueOf( incidencia.NumIncidencia );
			}
			
			//Ejecutar Sql
			_app.dbHelp().ExecuteNonQuery( SQL );
			
			Guardado = true;
		}
		catch ( Exception ex )
		{
			if ( _app != null ) { _app.Log().LogError( "Error DatosTareas.GuardarIncidencia.", ex ); }
		}
		
		return Guardado;
	}
	
	/**
	 * Deletes one incident by its four key columns. If the incident had already been sent, the
	 * same keys, the parent's service numbers and the incident's GUID, group, due date and file
	 * link are posted to the web-service delete. A missing row returns false; a remote failure is
	 * logged and still returns true.
	 */
	public boolean BorrarIncidencia( ObjTareaIncidencia incidencia )
	{
		if ( incidencia == null ) { return false; };
		boolean Borrado = false;
		
		try
		{
			//Si desde la PDA se borra una incidencia de una tarea, tiene que ser borrada en el wsADS.
			//Comprobar si la incidenca estaba ya traspasada antes de borrarla.
			
			String SQL = " SELECT Traspasado FROM PDA_Tareas_Incidencias  WHERE IdTarea = " + String.valueOf( incidencia.IdTarea ) +
					" 	AND TipoServicio = " + String.valueOf( incidencia.TipoServicio ) + 
					" 	AND TipoIncidencia = " + String.valueOf( incidencia.TipoIncidencia ) +		
					"   AND NumIncidencia = " + String.valueOf( incidencia.NumIncidencia );
			
			// Traspasado must be read before the delete. Null means the row does not exist, and
			// nothing is removed.
			Integer intTraspasado = _app.dbHelp().ExecuteScalar_Int( SQL );
			if ( intTraspasado == null ) { return false; }
			
			//Borrar el registro de la incidencia
			SQL = "DELETE FROM PDA_Tareas_Incidencias  WHERE IdTarea = " + String.valueOf( incidencia.IdTarea ) +
					" 	AND TipoServicio = " + String.valueOf( incidencia.TipoServicio ) + 
					" 	AND TipoIncidencia = " + String.valueOf( incidencia.TipoIncidencia ) +
					"   AND NumIncidencia = " + String.valueOf( incidencia.NumIncidencia );
	
			//Ejecutar Sql
			_app.dbHelp().ExecuteNonQuery( SQL );
			Borrado = true;
			
			//Traspaso del Borrado al wsADS
			if ( intTraspasado.intValue() == 1 )
			{
				try
				{
					//Crear el objeto de incidencia para enviarlo al ws.
					ObjWsIncidencia incidenciaWs = new ObjWsIncidencia();
					// The web-service object combines the incident's keys with the parent task's
					// Serie, Numero and NumeroServicio. The parent is loaded without details
					// because only those header fields are needed.
					incidenciaWs.IdTarea = incidencia.IdTarea;
					incidenciaWs.TipoServicio = incidencia.TipoServicio;
					incidenciaWs.TipoIncidencia = incidencia.TipoIncidencia;
					incidenciaWs.NumIncidencia = incidencia.NumIncidencia;
					
					incidenciaWs.RowGuid = incidencia.RowGuid;
					incidenciaWs.GrupoTiposIncidencias = incidencia.GrupoTiposIncidencias;
					incidenciaWs.FechaPrevistaFinIncidencia = incidencia.FechaPrevistaFinIncidencia;
					incidenciaWs.rowIdFichero = incidencia.rowIdFichero;
					
					//Recoger datos relacionados de la tarea padre.
					ObjTarea tarea = _app.dtTareas().getRegistroTarea( incidencia.IdTarea, false );
					
					incidenciaWs.Serie = tarea.Serie;
					incidenciaWs.Numero = tarea.Numero;
					incidenciaWs.NumeroServicio = tarea.NumeroServicio;
										
					incidenciaWs.CodigoCalif = incidencia.CodigoCalif;
					
					//Llamar al método de borrado remoto del Ws
					_app.wsCl().BorrarIncidencia( incidenciaWs );
				}
				catch ( Exception ex1 )
				{
					_app.Log().LogError( "Error DatosTareas.BorrarIncidencia (Ws).", ex1 );
				}
			}								
		}
		catch ( Exception ex )
		{
			_app.Log().LogError( "Error DatosTareas.BorrarIncidencia.", ex );
		}
		
		return Borrado;
	}
	
	/**
	 * Upserts one questionnaire answer keyed by IdTarea, questionnaire code and question number.
	 * Both paths set FechaModificado to the current local time and Traspasado to 0. RowIdSvc, the
	 * task GUID, is written only on insert.
	 */
	public boolean GuardarRespuesta( ObjTareaRespuesta respuesta )
	{
		if ( respuesta == null ) { return false; };
		boolean Guardado = false;
		
		try
		{
			// The parameter is read on every call, because it decides below whether an unchanged
			// existing answer is written at all.
			boolean optimizar = _app.dbFunc().ValorBooleanoParametro( SqlKeys.Term_OptimizarGuardarCuest );			
			
			boolean NuevoRegistro;
			String strNoVisible, strNoAplica, strNoPeriodicidad;
			if( respuesta.NoVisible ) { strNoVisible = "1"; } else { strNoVisible = "0"; }
			if( respuesta.NoAplica ) { strNoAplica = "1"; } else { strNoAplica = "0"; }
			if( respuesta.NoPeriodicidad ) { strNoPeriodicidad = "1"; } else { strNoPeriodicidad = "0"; }
			
			//Existe el registro?
			String SQL = " SELECT NumeroPregunta FROM PDA_Tareas_Respuestas " +
						 " WHERE IdTarea = " + String.valueOf( respuesta.IdTarea ) +
						 " 	AND CodigoCuestionario = " + String.valueOf( respuesta.CodCuestionario ) +
						 " 	AND NumeroPregunta = " + String.valueOf( respuesta.NumPregunta );
			
			Integer intNumPregunta = _app.dbHelp().ExecuteScalar_Int( SQL );
			if ( intNumPregunta == null )
			{
				NuevoRegistro = true;
			}
			else
			{
				NuevoRegistro = false;
				
				// With optimization on, an existing answer whose Modificada flag is false returns
				// true without any write, so its Traspasado and FechaModificado stay as they are.
				if ( optimizar && !respuesta.Modificada )
				{
					return true;
				}
			}

			if ( NuevoRegistro )
			{
				//Recoger rowid principal del servicio
				String strSqlTareaGuid = " SELECT rowguid FROM PDA_Tareas WHERE IdTarea = " + String.valueOf( respuesta.IdTarea );												
				String rowGuidTarea = _app.dbHelp().ExecuteScalar_String( strSqlTareaGuid );
								
				//Crear registro
				SQL = " INSERT INTO PDA_Tareas_Respuestas ( " +
						" IdTarea, CodigoCuestionario, NumeroPregunta,   Respuesta, Observaciones, " +
						" CodigoRespuesta, Traspasado, NoVisible, NoAplica, NoPeriodicidad, Periodicidad, " +
						" 	RespuestaMemo, NumeroFichero, NumeroFicheroFirma, FormasPlano, RowIdSvc, FechaModificado " +
						" ) VALUES ( " +
						" " + String.valueOf( respuesta.IdTarea ) + ", " + String.valueOf( respuesta.CodCuestionario ) + ", " +
						" " + String.valueOf( respuesta.NumPregunta ) + ", ";
				// A null Respuesta becomes SQL NULL, which the loaders map back to null.
				if ( respuesta.Respuesta == null ) 
				{
					SQL += " NULL, ";
				}
				else
				{
					SQL += " '" + respuesta.Respuesta.replace( "'", "''" ) + "', ";
				}
				SQL +=  " '" + respuesta.Observaciones.replace( "'", "''" ) + "', " +
						" '" + respuesta.CodigoRespuesta.replace( "'", "''" ) + "', 0, " +
						" " + strNoVisible + ", " + strNoAplica + ", " +
						" " + strNoPeriodicidad + ", " + String.valueOf( respuesta.Periodicidad ) + ", " +
						" '" + respuesta.RespuestaMemo.replace( "'", "''" ) + "', " +
						" " + String.valueOf( respuesta.NumeroFichero ) + ", " +
						" " + String.valueOf( respuesta.NumeroFicheroFirma ) + ", " +
						" '" + respuesta.FormasPlano.replace( "'", "''" ) + "', " +
						" '" + rowGuidTarea.replace( "'", "''" ) + "', " +
						" datetime('now', 'localtime') " +
						" ) ";
			}
			else
			{
				//Actualizar registro
				SQL = " UPDATE PDA_Tareas_Respuestas SET ";
						
				if ( respuesta.Respuesta == null ) 
				{
					SQL += " Respuesta = NULL, ";
				}
				else
				{
					SQL += " Respuesta = '" + respuesta.Respuesta.replace( "'", "''" ) + "', ";
				}	
				
				SQL += " RespuestaMemo = '" + respuesta.RespuestaMemo.replace( "'", "''" ) + "', ";
				
				SQL += " Observaciones = '" + respuesta.Observaciones.replace( "'", "''" ) + "',  " +
						" CodigoRespuesta = '" + respuesta.CodigoRespuesta.replace( "'", "''" ) + "',  " +
						" Traspasado = 0, " +
						" NoVisible = " + strNoVisible + ", " + 
						" 	NoAplica = " + strNoAplica + ", " +
						" 	NoPeriodicidad = " + strNoPeriodicidad + ", " +
						" 	Periodicidad = " + String.valueOf( respuesta.Periodicidad ) + ", " +
						" 	NumeroFichero = " + String.valueOf( respuesta.NumeroFichero ) + ", " +
						" 	NumeroFicheroFirma = " + String.valueOf( respuesta.NumeroFicheroFirma ) + ", " +
						" 	FormasPlano = '" + respuesta.FormasPlano.replace( "'", "''" ) + "', " +
						" 	FechaModificado = datetime('now', 'localtime') " +
						" WHERE IdTarea = " + String.valueOf( respuesta.IdTarea ) +
						" 	AND CodigoCuestionario = " + String.valueOf( respuesta.CodCuestionario ) +
						" 	AND NumeroPregunta = " + String.valueOf( respuesta.NumPregunta );
			}
			
			//Ejecutar Sql
			_app.dbHelp().ExecuteNonQuery( SQL );
			
			Guardado = true;
		}
		catch ( Exception ex )
		{
			if ( _app != null ) { _app.Log().LogError( "Error DatosTareas.GuardarRespuesta.", ex ); }
		}
		
		return Guardado;
	}
		
	/**
	 * Upserts one file line keyed by IdTarea and NumeroFichero. A file marked DescManual is not
	 * stored and reports success. A NumFichero of zero or below becomes the task's highest number
	 * plus one (1 when it has none), and that number is then used for the existence check.
	 */
	public boolean GuardarFichero( ObjTareaFichero fichero )
	{
		if ( fichero == null ) { return false; };
		boolean Guardado = false;
		
		try
		{
			if( fichero.DescManual ) { return true; }
			
			boolean NuevoRegistro;
			String strEsFirma;
			if( fichero.EsFirma == true ) { strEsFirma = "1"; } else { strEsFirma = "0"; }
			
			if ( fichero.NumFichero <= 0 )
			{
				//Recoger el nuevo NumFichero correspondiente
				String SqlNum = "SELECT MAX( NumeroFichero ) FROM PDA_Tareas_Ficheros  WHERE IdTarea = " + String.valueOf( fichero.IdTarea );
				Integer intNumFichero = _app.dbHelp().ExecuteScalar_Int( SqlNum );
				if( intNumFichero == null )
				{
					fichero.NumFichero = 1;
				}
				else
				{
					fichero.NumFichero = intNumFichero.intValue() + 1;
				}
			}
			
			//Existe el registro?
			String SQL = " SELECT NumeroFichero FROM PDA_Tareas_Ficheros  WHERE IdTarea = " + String.valueOf( fichero.IdTarea ) +
					" 	AND NumeroFichero = " + String.valueOf( fichero.NumFichero );
			
			//Ejecutar Sql
			Integer intNumFichero = _app.dbHelp().ExecuteScalar_Int( SQL );
			// A null scalar means no row with this IdTarea and NumeroFichero exists, so the line
			// is inserted.
			if ( intNumFichero == null )
			{
				NuevoRegistro = true;				
			}
			else
			{
				NuevoRegistro = false;
			}
		
			if ( NuevoRegistro )
			{
				// A GUID is created only for a new row without one; the update path never changes
				// the stored GUID or RowIdSvc.
				if ( fichero.rowguid.equals( "" ) ) { fichero.rowguid = UUID.randomUUID().toString(); }
				
				//Recoger rowid principal del servicio
				String strSqlTareaGuid = " SELECT rowguid FROM PDA_Tareas WHERE IdTarea = " + String.valueOf( fichero.IdTarea );											
				
				String rowGuidTarea = _app.dbHelp().ExecuteScalar_String( strSqlTareaGuid );
				
				//Crear registro
				SQL = " INSERT INTO PDA_Tareas_Ficheros ( " +
						" IdTarea, NumeroFichero, TipoFichero,   NombreFichero, RutaFichero, Observaciones, " +
						" Traspasado, EsFirma, TipoDocumento, RowGuid, RowIdSvc " +
						" ) VALUES ( " +
						" " + String.valueOf( fichero.IdTarea ) + ", " + String.valueOf( fichero.NumFichero ) + ", " +
						" " + String.valueOf( fichero.TipoFichero ) + ",  '" + fichero.NombreFichero.replace( "'", "''" ) + "', " +
						" '" + fichero.RutaFichero.replace( "'", "''" ) + "', '" + fichero.Observaciones.replace( "'", "''" ) + "', " +
						" 0, " + strEsFirma + ", '" + fichero.TipoDocumento.replace( "'", "''" ) + "', " +
						" '" + fichero.rowguid.replace( "'", "''" ) + "', '" + rowGuidTarea.replace( "'", "''" ) + "' " +
						" ) ";
			}
			else
			{
				//Actualizar registro
				SQL = " UPDATE PDA_Tareas_Ficheros SET " +
						" TipoFichero = " + String.valueOf( fichero.TipoFichero ) + ", " +
						" NombreFichero = '" + fichero.NombreFichero.replace( "'", "''" ) + "', " +
						" RutaFichero = '" + fichero.RutaFichero.replace( "'", "''" ) + "', " +
						" Observaciones = '" + fichero.Observaciones.replace( "'", "''" ) + "', " +
						" Traspasado = 0, " +
						" EsFirma = " + strEsFirma + ", " +
						" TipoDocumento = '" + fichero.TipoDocumento.replace( "'", "''" ) + "' " +
						" WHERE IdTarea = " + String.valueOf( fichero.IdTarea ) +
						" 	AND NumeroFichero = " + String.valueOf( fichero.NumFichero ) + " ";
			}
			
			//Ejecutar Sql
			_app.dbHelp().ExecuteNonQuery( SQL );
			
			Guardado = true;			
		}
		catch ( Exception ex )
		{
			if ( _app != null ) { _app.Log().LogError( "Error DatosTareas.GuardarFichero.", ex ); }
		}
		
		return Guardado;
	}
	
	/**
	 * Deletes one file line by IdTarea and NumeroFichero. If the line had already been sent, the
	 * remote delete also receives the parent's service numbers and GUIDs. A file marked
	 * DescManual, or a missing row, returns false without a delete.
	 */
	public boolean BorrarFichero( ObjTareaFichero fichero )
	{
		if ( fichero == null ) { return false; };
		boolean Borrado = false;
		
		try
		{
			if( fichero.DescManual ) { return false; }
			
			//Si un fichero es borrado exclusivamente desde la PDA, tiene que ser borrado en el wsADS.
			//Comprobar si el fichero estaba ya traspasado antes de borrarlo.
			
			String SQL = " SELECT Traspasado FROM PDA_Tareas_Ficheros  WHERE IdTarea = " + String.valueOf( fichero.IdTarea ) +
					" 	AND NumeroFichero = " + String.valueOf( fichero.NumFichero );
			
			// Traspasado is read first, because it decides the remote delete after the local row
			// is gone.
			Integer intTraspasado = _app.dbHelp().ExecuteScalar_Int( SQL );
			if ( intTraspasado == null ) { return false; }
			
			//Borrar el registro del fichero
			SQL = "DELETE FROM PDA_Tareas_Ficheros  WHERE IdTarea = " + String.valueOf( fichero.IdTarea ) +
					" 	AND NumeroFichero = " + String.valueOf( fichero.NumFichero );
	
			//Ejecutar Sql
			_app.dbHelp().ExecuteNonQuery( SQL );
			Borrado = true;
			
			//Traspaso del Borrado al wsADS
			if ( intTraspasado.intValue() == 1 )
			{
				try
				{
					//Crear el objeto de fichero para enviarlo al ws.
					ObjWsFichero ficheroWs = new ObjWsFichero();
					ficheroWs.IdTarea = fichero.IdTarea;
					ficheroWs.NumeroFichero = fichero.NumFichero;
					ficheroWs.NombreFichero = fichero.NombreFichero;
					
					//Recoger datos relacionados de la tarea padre.
					ObjTarea tarea = _app.dtTareas().getRegistroTarea( fichero.IdTarea, false );
					ficheroWs.Serie = tarea.Serie;
					ficheroWs.Numero = tarea.Numero;
					ficheroWs.NumeroServicio = tarea.NumeroServicio;
					
					//Envío rowid servicio y linea					
					ficheroWs.RowidServicio = tarea.RowGuid;
					ficheroWs.RowGuid = fichero.rowguid;
					
					//Llamar al método de borrado remoto del Ws
					ficheroWs.TipoDocumento = fichero.TipoDocumento;
					// The remote delete is requested only when the parent task has a service
					// number and the file a positive number; otherwise only the local row is
					// removed.
					if ( ficheroWs.NumeroServicio > 0 && ficheroWs.NumeroFichero > 0 ) {
						
						_app.wsCl().BorrarFichero( ficheroWs );
					}
				}
				catch ( Exception ex1 )
				{
					_app.Log().LogError( "Error DatosTareas.BorrarFichero (Ws).", ex1 );
				}
			}								
		}
		catch ( Exception ex )
		{
			_app.Log().LogError( "Error DatosTareas.BorrarFichero.", ex );
		}
		
		return Borrado;
	}	
	
	/**
	 * Overload that writes JPEG; the png flag is fixed to false.
	 */
	public boolean GenerarFicheroImagen( ObjTareaFichero fichero, Bitmap bitmap, boolean OverWrite )
	{
		return GenerarFicheroImagen( fichero, bitmap, OverWrite, false );
	}
	
	/**
	 * Writes to the line's RutaFichero. A line with TipoFichero 0 is not written and returns
	 * false.
	 */
	public boolean GenerarFicheroImagen( ObjTareaFichero fichero, Bitmap bitmap, boolean OverWrite, boolean png )
	{
		if ( fichero == null || bitmap == null ) { return false; }
		if ( fichero.TipoFichero == 0 ) { return false; }
		
		return GenerarFicheroImagen( fichero.RutaFichero, bitmap, OverWrite, png );
	}
	
	/**
	 * Same rules as the task-file overload, for a service-report file object.
	 */
	public boolean GenerarFicheroImagen( ObjParteServicioFichero fichero, Bitmap bitmap, boolean OverWrite, boolean png )
	{
		if ( fichero == null || bitmap == null ) { return false; }
		if ( fichero.TipoFichero == 0 ) { return false; }
		
		return GenerarFicheroImagen( fichero.RutaFichero, bitmap, OverWrite, png );
	}
	
	/**
	 * Writes a bitmap to disk at quality 85, as PNG or JPEG according to the png flag whatever the
	 * file extension, then shrinks the file if it is larger than wsad_maxsize_image in KB. An
	 * existing file is kept unless OverWrite is set, and the size check still runs on it. The
	 * method returns false only when an exception is caught.
	 */
	public boolean GenerarFicheroImagen( String fichero, Bitmap bitmap, boolean OverWrite, boolean png )
	{
		try
		{
			String RutaImg;
			ExifInterface exif = null;
			
			// An empty path produces a fourteen-digit timestamp name in the captures folder. Two
			// calls within the same second therefore share a name, and the second keeps the first
			// file unless OverWrite is set.
			if ( fichero.equals( "" ) )
			{
				//Si no se facilita el nombre de fichero, se crea con el timestamp actual.
				SimpleDateFormat sdf = new SimpleDateFormat( "yyyyMMddHHmmss", Locale.FRANCE );
				String strFichero = "";
				
				//Generar nombre de fichero
				if ( png )
				{
					strFichero = sdf.format( new Date() ) + ".png";
				}
				else
				{
					strFichero = sdf.format( new Date() ) + ".jpg";
				}
				
				RutaImg = _app.CarpetaCapturas() + "/" + strFichero;
			}
			else
			{
				RutaImg = fichero;
				// EXIF tags are read from an existing JPEG before it is overwritten. The
				// ExifInterface stays bound to that path, so saveAttributes below writes the old
				// tags, plus the new dates and comment, into the freshly written file.
				if ( ( RutaImg.endsWith( ".jpg" ) || RutaImg.endsWith( ".jpeg" ) ) && new File( RutaImg ).exists() ) { exif = new ExifInterface( RutaImg ); }
			}
			
			File dtImg = new File( RutaImg );
		
			if ( !dtImg.exists() || OverWrite )
			{
				// The stream is closed in finally, so a failing compress does not leave the file
				// handle open.
				FileOutputStream out = new FileOutputStream( RutaImg );
				try
				{
				
				if ( png )
				{
					bitmap.compress( Bitmap.CompressFormat.PNG, 85, out );
				}
				else
				{
					bitmap.compress( Bitmap.CompressFormat.JPEG, 85, out );
					
					//Save EXIF Profile
					if ( exif != null )
					{
						// EXIF expects 'yyyy:MM:dd HH:mm:ss'. This formatter uses the default
						// locale, unlike the others in this class.
						SimpleDateFormat exifDate = new SimpleDateFormat( "yyyy:MM:dd HH:mm:ss" );
						
						exif.setAttribute( ExifInterface.TAG_DATETIME_ORIGINAL, exifDate.format( new Date() ) );
						exif.setAttribute( ExifInterface.TAG_DATETIME_DIGITIZED, exifDate.format( new Date() ) );
						exif.setAttribute( "CreateDate", exifDate.format( new Date() ) );
						
						exif.setAttribute( ExifInterface.TAG_USER_COMMENT, "Imagen Reducida (0)" );
						exif.setAttribute( ExifInterface.TAG_DATETIME, exifDate.format( new Date() ) );
						
						exif.saveAttributes();
					}
				}
				}
				finally
				{
					out.close();
				}
			}
			
			// A limit of 0 or below disables the size check entirely.
			int imageMaxSize = _app.dbFunc().ValorIntParametro( SqlKeys.wsad_maxsize_image );
			if ( imageMaxSize > 0 ) {
				
				// length() is read after the write. For example, 600000 bytes is 585 KB by integer
				// division, which triggers ResizeImage with a limit of 500.
				if ( dtImg.length() / 1024 > imageMaxSize ) {
					
					ResizeImage( RutaImg, imageMaxSize );
				}
			}						
		}
		catch ( Exception ex )
		{
			_app.Log().LogError( "Error DatosTareas.GenerarFicheroImagen.", ex );
			return false;
		}
		finally
		{
			// Runs on every exit path, including the return false in catch.
			System.gc();
		}
		
		return true;
	}
	
	/**
	 * Shrinks an image file in place so that it comes out near or under maxKb. It returns false
	 * without changes for an empty path, a maxKb of zero or below, a missing file, or a file
	 * already within the limit. Otherwise it decodes the image, subsampled when a side exceeds
	 * 1600 px, scales it by an estimated factor, writes a JPEG at quality 85 to a .tmp file and
	 * moves that over the input. It returns true when it wrote the file.
	 */
	public boolean ResizeImage ( String fichero, int maxKb ) {
		
		try {

			// A null path throws here and is caught, returning false.
			if ( fichero.equals( "" ) ) { return false; }

			if ( maxKb <= 0 ) { return false; }

			boolean Escalar = false;

			File dtImg = new File( fichero );

			if ( ! dtImg.exists() ) { return false; }

			// Sizes are compared in whole KB by integer division. For example, 1048575 bytes is
			// 1023 KB and passes a limit of 1023.
			if ( dtImg.length() / 1024 > maxKb ) { Escalar = true; }

			if ( !Escalar ) { return false; } // Omitir ajuste de tamaño del fichero

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// With inJustDecodeBounds set, this first decode fills only outWidth and outHeight and
			// allocates no pixels.
			BitmapFactory.decodeFile( fichero, options );

			//Redimensionar tamaño dentro de la máscara
			int intTamMax = 1600;

			// The long side is capped at 1600 px, keeping the aspect ratio. For example, 3200x2400
			// gives Factor 1.333, reqWidth 1600 and reqHeight (int)(1600/1.333) = 1200. Smaller
			// images decode at full size, with inSampleSize left at its default.
			if ( options.outHeight > intTamMax || options.outWidth > intTamMax ) {

				double Factor = (double) options.outWidth / (double) options.outHeight;
				int reqHeight, reqWidth;

				if ( options.outWidth >= options.outHeight ) {

					reqWidth = intTamMax;
					reqHeight = (int) ( reqWidth / Factor );
				}
				else {

					reqHeight = intTamMax;
					reqWidth = (int) ( reqHeight * Factor );
				}

				options.inSampleSize = calculateInSampleSize( options, reqWidth, reqHeight );
			}

			options.inJustDecodeBounds = false;
			// The second decode reads the pixels with the chosen inSampleSize. The result is then
			// copied to RGB_565, two bytes per pixel.
			Bitmap bmp = BitmapFactory.decodeFile( fichero, options );

			//Conversión a formato RGB_565
			bmp = bmp.copy( Bitmap.Config.RGB_565, true);

			//Recalcular Factor de Tamaño en Kb / Pixels x 2.2 (--> JPG)
			long Pixels = bmp.getWidth() * bmp.getHeight();
			// Factor comes to roughly maxKb*1024*2.2 divided by the file length, because Pixels
			// cancels out; the long division truncates before the final division. Example: maxKb
			// 500, a 2000000-byte file and 1600x1200 pixels give 983040000000 / 909090 ≈ 1081345,
			// and dividing by 1920000 gives about 0.563. A factor of 1 or more skips the rewrite
			// and returns false.
			float Factor = (float) ( maxKb * 1024 * Pixels / (long) ( dtImg.length() / 2.2 ) ) / Pixels;

			//Si es mayor o igual que 1 no se hace escalado.
			if ( Factor < 1 )
			{
					//Redimensionar tamaño dentro de la máscara
					Matrix matrix = new Matrix();
					matrix.postScale( Factor, Factor );
					// The new width and height are the current ones times Factor, truncated. For
					// example, 1600x1200 at 0.5632 becomes 901x675.
					Bitmap resizedBitmap = Bitmap.createScaledBitmap( bmp, (int) ( bmp.getWidth() * Factor ), (int) ( bmp.getHeight() * Factor ), false );
					
					// The result goes to a sibling .tmp file first. The input is deleted and
					// replaced only when the .tmp exists, so an exception while writing leaves the
					// input file as it was.
					FileOutputStream out = new FileOutputStream( fichero + ".tmp" );
								
					try
					{
						resizedBitmap.compress( Bitmap.CompressFormat.JPEG, 85, out );
					}
					finally
					{
						out.close();
					}
					resizedBitmap.recycle();
					
					File dtImgFin = new File( fichero + ".tmp" );

					// The existing file is deleted before renameTo, so the .tmp takes its exact
					// name.
					if ( dtImgFin.exists() )
					{
						dtImg.delete();
						dtImgFin.renameTo( dtImg );
					}
					
					return true;
			
			}
			else {
				//Liberar memoria
				bmp.recycle();
				return false;
			}
		}
		catch ( Exception ex )
		{
			_app.Log().LogError( "Error DatosTareas.ResizeImage.", ex );
			return false;
		}
		finally
		{
			System.gc();
		}
	}
	
	/**
	 * Picks a decode subsampling step from the bounds in options. It returns 1 when the image
	 * already fits; otherwise it returns the smaller of the rounded height and width ratios, so
	 * the decoded image stays about as large as requested. For example, 3200x2400 against
	 * 1600x1200 gives ratios 2 and 2 and returns 2, and 4000x3000 gives round(2.5) = 3 for both.
	 */
	public static int calculateInSampleSize( BitmapFactory.Options options, int reqWidth, int reqHeight ) {
		
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// Exceeding either side is enough to subsample; a zero requested size would make the float
		// ratio infinite, and Math.round would then give Integer.MAX_VALUE.
		if ( height > reqHeight || width > reqWidth ) {

			// Calcula los índices de escala reales
			int heightRatio = Math.round(( float ) height / ( float ) reqHeight );
			int widthRatio = Math.round( ( float ) width / ( float ) reqWidth );

			// Elige el menor de los dos índices de escala para no bajar del tamaño de destino
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}

		return inSampleSize;
	}
	
	/**
	 * Upserts a product line keyed by IdTarea and NumLinea. Start and end dates equal to the
	 * FechaVacia value are stored as SQL NULL, others as 'yyyy-MM-dd'. A new line gets a GUID if
	 * it has none. Every write resets Traspasado to 0, and the update path never changes the
	 * stored GUID.
	 */
	public boolean GuardarProducto( ObjTareaProducto producto )
	{
		if ( producto == null ) { return false; };
		boolean Guardado = false;
		
		try
		{
			boolean NuevoRegistro;
			String strEsCompra;
			if( producto.EsCompra == true ) { strEsCompra = "1"; } else { strEsCompra = "0"; }
			
			// A line number of zero or below becomes the task's highest number plus one, or 1 for
			// the task's first product. The object keeps that number for later saves.
			if ( producto.NumLinea <= 0 )
			{
				//Recoger el nuevo NumLinea correspondiente
				String SqlNum = "SELECT MAX( NumLinea ) FROM PDA_Tareas_Productos  WHERE IdTarea = " + String.valueOf( producto.IdTarea );
				Integer intNumFichero = _app.dbHelp().ExecuteScalar_Int( SqlNum );
				if( intNumFichero == null )
				{
					producto.NumLinea = 1;
				}
				else
				{
					producto.NumLinea = intNumFichero.intValue() + 1;
				}
			}
			
			SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd", Locale.FRANCE );					
			
			String strFechaInicio = "NULL";
			FechaVacia fechaVacia = new FechaVacia();
			
			// The dates are compared with equals against a fresh FechaVacia value; a null date
			// throws here, and the method returns false.
			if ( !producto.FechaInicio.equals( fechaVacia.getDate() ) ) { strFechaInicio = "'" + sdf.format( producto.FechaInicio ) + "'"; }
			
			String strFechaFin = "NULL";
			if ( !producto.FechaFin.equals( fechaVacia.getDate() ) ) { strFechaFin = "'" + sdf.format( producto.FechaFin ) + "'"; }
			
			//Existe el registro?
			String SQL = " SELECT NumLinea FROM PDA_Tareas_Productos  WHERE IdTarea = " + String.valueOf( producto.IdTarea ) +
					" 	AND NumLinea = " + String.valueOf( producto.NumLinea );

			//Ejecutar Sql
			Integer intNumLinea = _app.dbHelp().ExecuteScalar_Int( SQL );
			if ( intNumLinea == null )
			{
				NuevoRegistro = true;				
			}
			else
			{
				NuevoRegistro = false;
			}
		
			if ( NuevoRegistro )
			{
				// The GUID is set on the object too, so a later BorrarProducto can send it as
				// RowIdLinea.
				if ( producto.RowGuid.equals( "" ) ) { producto.RowGuid = UUID.randomUUID().toString(); }					
				
				//Crear registro
				SQL = " INSERT INTO PDA_Tareas_Productos ( " +
						" IdTarea, NumLinea, CodigoProducto, Descripcion, CantidadSugerida, Cantidad,   " +
						" PrecioVenta, PrecioCompra, DtoVenta, DtoCompra,   " +
						" Observaciones, EsCompra, Traspasado, rowguid, NumeroSerie, Lote,   " +
						" CodigoAmbito, FechaInicio, FechaFin  " +
						" ) VALUES ( " +
						" " + String.valueOf( producto.IdTarea ) + ", " + String.valueOf( producto.NumLinea ) + ", " +
						" " + String.valueOf( producto.CodigoProducto ) + ", '" + producto.Descripcion.replace( "'", "''" ) + "', " +
						" " + String.valueOf( producto.CantidadSugerida ).replace( ",", "." ) + ", " + String.valueOf( producto.Cantidad ).replace( ",", "." ) + ", " +
						" " + String.valueOf( producto.PrecioVenta ).replace( ",", "." ) + ", " + String.valueOf( producto.PrecioCompra ).replace( ",", "." ) + ", " +
						" " + String.valueOf( producto.DtoVenta ).replace( ",", "." ) + ", " + String.valueOf( producto.DtoCompra ).replace( ",", "." ) + ", " +
						" '" + producto.Observaciones.replace( "'", "''" ) + "', " +
						" " + strEsCompra + ", 0, " +
						" '" + producto.RowGuid + "', " +
						" '" + producto.NumeroSerie.replace( "'", "''" ) + "', " +
						" '" + producto.Lote.replace( "'", "''" ) + "', " +
						" '" + producto.CodigoAmbito.replace( "'", "''" ) + "', " +
						" " + strFechaInicio + ", " + strFechaFin + " " +
						" ) ";
			}
			else
			{
				//Actualizar registro
				SQL = " UPDATE PDA_Tareas_Productos SET " +
						" CodigoProducto = " + String.valueOf( producto.CodigoProducto ) + ", " +
						" Descripcion = '" + producto.Descripcion.replace( "'", "''" ) + "', " +
						" CantidadSugerida = " + String.valueOf( producto.CantidadSugerida ).replace( ",", "." ) + ", " +
						" Cantidad = " + String.valueOf( producto.Cantidad ).replace( ",", "." ) + ", " +
						" PrecioVenta = " + String.valueOf( producto.PrecioVenta ).replace( ",", "." ) + ", " +
						" PrecioCompra = " + String.valueOf( producto.PrecioCompra ).replace( ",", "." ) + ", " +
						" DtoVenta = " + String.valueOf( producto.DtoVenta ).replace( ",", "." ) + ", " +
						" DtoCompra = " + String.valueOf( producto.DtoCompra ).replace( ",", "." ) + ", " +  
						" Observaciones = '" + producto.Observaciones.replace( "'", "''" ) + "', " +
						" EsCompra = " + strEsCompra + ", " +
						" Traspasado = 0, " + 
						" NumeroSerie = '" + producto.NumeroSerie.replace( "'", "''" ) + "', " +
						" Lote = '" + producto.Lote.replace( "'", "''" ) + "', " +
						" CodigoAmbito = '" + producto.CodigoAmbito.replace( "'", "''" ) + "', " +
						" FechaInicio = " + strFechaInicio + ", FechaFin = " + strFechaFin + " " +
						" WHERE IdTarea = " + String.valueOf( producto.IdTarea ) +
						" 	AND NumLinea = " + String.valueOf( producto.NumLinea );
			}
			
			//Ejecutar Sql
			_app.dbHelp().ExecuteNonQuery( SQL );
			
			Guardado = true;			
		}
		catch ( Exception ex )
		{
			if ( _app != null ) { _app.Log().LogError( "Error DatosTareas.GuardarProducto.", ex ); }
		}
		
		return Guardado;
	}
	
	/**
	 * Deletes a product line by IdTarea and NumLinea. If it had already been sent, the remote
	 * delete receives the parent's Serie, Numero, NumeroServicio and GUID along with the line's
	 * GUID. A missing row returns false; a remote failure is logged and still returns true.
	 */
	public boolean BorrarProducto( ObjTareaProducto producto )
	{
		if ( producto == null ) { return false; }
		boolean Borrado = false;
		
		try
		{
			//Si un producto es borrado exclusivamente desde la PDA, tiene que ser borrado en el wsADS.
			//Comprobar si el Producto estaba ya traspasado antes de borrarlo.
			
			String SQL = " SELECT Traspasado FROM PDA_Tareas_Productos  WHERE IdTarea = " + String.valueOf( producto.IdTarea ) +
					" 	AND NumLinea = " + String.valueOf( producto.NumLinea );
			
			// The flag has to be read before the delete that removes it.
			Integer intTraspasado = _app.dbHelp().ExecuteScalar_Int( SQL );
			if ( intTraspasado == null ) { return false; }
			
			//Borrar el registro del Producto
			SQL = "DELETE FROM PDA_Tareas_Productos  WHERE IdTarea = " + String.valueOf( producto.IdTarea ) +
					" 	AND NumLinea = " + String.valueOf( producto.NumLinea );
	
			//Ejecutar Sql
			_app.dbHelp().ExecuteNonQuery( SQL );
			Borrado = true;
			
			//Traspaso del Borrado al wsADS
			if ( intTraspasado.intValue() == 1 )
			{
				try
				{
					//Crear el objeto de Producto para enviarlo al ws.
					ObjWsTareaProducto productoWs = new ObjWsTareaProducto();
					productoWs.IdTarea = producto.IdTarea;
					productoWs.NumLinea = producto.NumLinea;
					
					//Recoger datos relacionados del servicio padre.
					ObjTarea tarea = _app.dtTareas().getRegistroTarea( producto.IdTarea, false );
					productoWs.Serie = tarea.Serie;
					productoWs.Numero = tarea.Numero;
					productoWs.NumeroServicio = tarea.NumeroServicio;
					
					productoWs.RowIdServicio = tarea.RowGuid;
					productoWs.RowIdLinea = producto.RowGuid;
					
					//Llamar al método de borrado remoto del Ws
					_app.wsCl().BorrarTareaProducto( productoWs );
				}
				catch ( Exception ex1 )
				{
					_app.Log().LogError( "Error DatosTareas.BorrarProducto (Ws).", ex1 );
				}
			}								
		}
		catch ( Exception ex )
		{
			_app.Log().LogError( "Error DatosTareas.BorrarProducto.", ex );
		}
		
		return Borrado;
	}
	
	public boolean GuardarCodigoAdicional( ObjTareaCodigoAdicional adicional )
	{
		if ( adicional == null ) { return false; };
		boolean Guardado = false;
		
		try
		{
			// Line numbers follow the same rule as products: when the number is not positive, the
			// task's highest number plus one, starting at 1.
			if ( adicional.NumLinea <= 0 )
			{
				//Recoger el nuevo NumLinea correspondiente
				String strSqlLinea = "SELECT MAX( NumLinea ) FROM PDA_Tareas_CodigosAdicionales  WHERE IdTarea = " + String.valueOf( adicional.IdTarea );
				Integer intNumFichero = _app.dbHelp().ExecuteScalar_Int( strSqlLinea );
				if( intNumFichero == null )
				{
					adicional.NumLinea = 1;
				}
				else
				{
					adicional.NumLinea = intNumFichero.intValue() + 1;
				}
			}
			
			//Existe el registro?
			String strSqlCodAdicional = " SELECT NumLinea FROM PDA_Tareas_CodigosAdicionales  WHERE IdTarea = " + String.valueOf( adicional.IdTarea ) +
					" 	AND NumLinea = " + String.valueOf( adicional.NumLinea );

			//Ejecutar Sql
			Integer intNumLinea = _app.dbHelp().ExecuteScalar_Int( strSqlCodAdicional );
			String SQL;
			
			// A null scalar means the row is missing, so this branch inserts with a fresh GUID if
			// needed and with the parent's GUID as RowIdSvc. The update path changes only Codigo,
			// Cantidad and Traspasado.
			if ( intNumLinea == null )
			{
				//Crear registro

				if ( adicional.RowGuid.equals( "" ) ) { adicional.RowGuid = UUID.randomUUID().toString(); }
				
				//Recoger rowid principal del servicio
				strSqlCodAdicional = " SELECT rowguid FROM PDA_Tareas WHERE IdTarea = " + String.valueOf( adicional.IdTarea );												
				String rowGuidTarea = _app.dbHelp().ExecuteScalar_String( strSqlCodAdicional );

				SQL = " INSERT INTO PDA_Tareas_CodigosAdicionales ( " +
						" IdTarea, NumLinea, Codigo, Cantidad, Traspasado, rowguid, RowIdSvc " +
						" ) VALUES ( " +
						" " + String.valueOf( adicional.IdTarea ) + ", " + String.valueOf( adicional.NumLinea ) + ", " +
						" '" + adicional.Codigo.replace( "'", "''" ) + "', " + String.valueOf( adicional.Cantidad ).replace( ",", "." ) + ", " +
						" 0, '" + adicional.RowGuid + "', '" + rowGuidTarea + "' " +
						" ) ";
			}
			else
			{
				//Actualizar registro
				SQL = " UPDATE PDA_Tareas_CodigosAdicionales SET " +
						" 	Codigo = '" + adicional.Codigo.replace( "'", "''" ) + "', " +						
						" 	Cantidad = " + String.valueOf( adicional.Cantidad ).replace( ",", "." ) + ", " +
						" 	Traspasado = 0 " +
						" WHERE IdTarea = " + String.valueOf( adicional.IdTarea ) +
						" 	AND NumLinea = " + String.valueOf( adicional.NumLinea );
			}
			
			//Ejecutar Sql
			_app.dbHelp().ExecuteNonQuery( SQL );
			
			Guardado = true;			
		}
		catch ( Exception ex )
		{
			if ( _app != null ) { _app.Log().LogError( "Error DatosTareas.GuardarCodigoAdicional.", ex ); }
		}
		
		return Guardado;
	}
	
	/**
	 * Deletes one extra-code line by IdTarea and NumLinea, following the same pattern as the
	 * product delete: local delete first, then a logged, best-effort remote delete only when the
	 * line had already been sent.
	 */
	public boolean BorrarCodigoAdicional( ObjTareaCodigoAdicional adicional )
	{
		if ( adicional == null ) { return false; }
		boolean Borrado = false;
		
		try
		{
			//Si un código es borrado exclusivamente desde la PDA, tiene que ser borrado en el wsADS.
			//Comprobar si el Codigo estaba ya traspasado antes de borrarlo.
						
			String strSqlTraspasado = " SELECT Traspasado FROM PDA_Tareas_CodigosAdicionales  WHERE IdTarea = " + String.valueOf( adicional.IdTarea ) +
					" 	AND NumLinea = " + String.valueOf( adicional.NumLinea );
			
			// Null means no such line, and the method returns false without running the DELETE.
			Integer intTraspasado = _app.dbHelp().ExecuteScalar_Int( strSqlTraspasado );
			if ( intTraspasado == null ) { return false; }
			
			//Borrar el registro del Codigo
			String strSqlBorrar = "DELETE FROM PDA_Tareas_CodigosAdicionales  WHERE IdTarea = " + String.valueOf( adicional.IdTarea ) +
					" 	AND NumLinea = " + String.valueOf( adicional.NumLinea );
	
			//Ejecutar Sql
			_app.dbHelp().ExecuteNonQuery( strSqlBorrar );
			Borrado = true;
			
			//Traspaso del Borrado al wsADS
			if ( intTraspasado.intValue() == 1 )
			{
				try
				{
					//Crear el objeto de Codigo para enviarlo al ws.
					ObjWsTareaCodigoAdicional adicionalWs = new ObjWsTareaCodigoAdicional();
					adicionalWs.IdTarea = adicional.IdTarea;
					adicionalWs.NumLinea = adicional.NumLinea;
					
					//Recoger datos relacionados del servicio padre.
					ObjTarea tarea = _app.dtTareas().getRegistroTarea( adicional.IdTarea, false );
					adicionalWs.Serie = tarea.Serie;
					adicionalWs.Numero = tarea.Numero;
					adicionalWs.NumeroServicio = tarea.NumeroServicio;
					
					adicionalWs.RowIdServicio = tarea.RowGuid;
					adicionalWs.RowIdLinea = adicional.RowGuid;
					
					//Llamar al método de borrado remoto del Ws
					_app.wsCl().BorrarTareaCodigoAdicional( adicionalWs );
				}
				catch ( Exception ex1 )
				{
					_app.Log().LogError( "Error DatosTareas.BorrarCodigoAdicional (Ws).", ex1 );
				}
			}								
		}
		catch ( Exception ex )
		{
			_app.Log().LogError( "Error DatosTareas.BorrarCodigoAdicional.", ex );
		}
		
		return Borrado;
	}
	
	/**
	 * Upserts a resource line keyed by IdTarea and NumLinea, but only when Modificado is set; an
	 * unmodified resource returns true with no write. Empty start and end times, meaning values
	 * equal to FechaVacia, are stored as NULL. The line number is taken from the pending copy when
	 * possible, otherwise newly allocated.
	 */
	public boolean GuardarRecurso( ObjTareaRecurso recurso )
	{
		if ( recurso == null ) { return false; }
		
		boolean Guardado = false;
		
		try
		{
			if ( ! recurso.Modificado ) { return true; }
			
			//Recuperar el número de Línea
			if ( ( recurso.NumLinea <= 0 ) && ( !recurso.RowGuid.equals( "" ) ) ) {
				
				// A resource without a line number but with a GUID first tries to reuse its
				// NumLinea from Servicios_Pendientes_Recursos, so a pending line keeps its number
				// when first saved.
				String strSqlBuscarLinea = "SELECT NumLinea FROM Servicios_Pendientes_Recursos  WHERE rowguid = '" + recurso.RowGuid + "' ";				 
				
				Integer intNumLineaLeer = _app.dbHelp().ExecuteScalar_Int( strSqlBuscarLinea );
				if ( intNumLineaLeer != null ) { recurso.NumLinea = intNumLineaLeer.intValue(); } 
			}
			
			// Allocates past both numbering sources. For example, a local maximum of 2 gives 3,
			// and if the task is a service whose pending resources go up to 5, the number is
			// raised to 6. New local lines therefore do not reuse a pending line's number.
			if ( recurso.NumLinea <= 0 )
			{
				//Recoger el nuevo NumLinea correspondiente
				String strSqlLinea = "SELECT MAX( NumLinea ) FROM PDA_Tareas_Recursos  WHERE IdTarea = " + String.valueOf( recurso.IdTarea );
				Integer intNumFichero = _app.dbHelp().ExecuteScalar_Int( strSqlLinea );
				if( intNumFichero == null )
				{
					recurso.NumLinea = 1;
				}
				else
				{
					recurso.NumLinea = intNumFichero.intValue() + 1;
				}
				
				//Calcular el número de línea máximo si existe en pendientes
				strSqlLinea = " SELECT Serie, Numero, NumeroServicio FROM PDA_Tareas ";
				strSqlLinea += "  WHERE IdTarea = " + String.valueOf( recurso.IdTarea ) + " ";
				strSqlLinea += " AND NumeroServicio > 0 ";
				
				// The pending check runs only for tasks with a service number; a null row leaves
				// the locally allocated number.
				rowTable dt = _app.dbHelp().ExecuteDataRow( strSqlLinea );
				if ( dt != null ) {
					
					strSqlLinea = "SELECT MAX( NumLinea ) FROM Servicios_Pendientes_Recursos ";
					strSqlLinea += " WHERE Serie = '" + dt.getString( "Serie" ).replace( "'", "''" ) + "' ";
					strSqlLinea += "    AND Numero = " + String.valueOf( dt.getInt( "Numero" ) ) + " ";
					strSqlLinea += "    AND NumeroServicio = " + String.valueOf( dt.getInt( "NumeroServicio" ) ) + " ";
					
					intNumFichero = _app.dbHelp().ExecuteScalar_Int( strSqlLinea );
					if ( intNumFichero != null ) {
						
						if ( intNumFichero.intValue() >= recurso.NumLinea ) { recurso.NumLinea = intNumFichero.intValue() + 1; }
					} 
				}
			}
			
			//Leer si existe el registro
			String strSqlExiste = " SELECT NumLinea FROM PDA_Tareas_Recursos  WHERE IdTarea = " + String.valueOf( recurso.IdTarea ) +
					" 	AND NumLinea = " + String.valueOf( recurso.NumLinea );
			
			// The insert-or-update choice is made on the final line number, so a pending line
			// saved for the first time is inserted under its pending number.
			Integer intNumLinea = _app.dbHelp().ExecuteScalar_Int( strSqlExiste );
			
			boolean Insertar = false;
			if ( intNumLinea == null )
			{
				Insertar = true;
			}
			
			String strSql;
			
			//Recuperar horas del recurso
			SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss", Locale.FRANCE );
			
			String strHoraInicio = "NULL";
			FechaVacia fechaVacia = new FechaVacia();
			
			// FechaVacia marks an empty time. Such times become SQL NULL; others are formatted
			// with the full date-time pattern.
			if ( !recurso.HoraInicio.equals( fechaVacia.getDate() ) ) { strHoraInicio = "'" + sdf.format( recurso.HoraInicio ) + "'"; }
			
			String strHoraFin = "NULL";
			if ( !recurso.HoraFin.equals( fechaVacia.getDate() ) ) { strHoraFin = "'" + sdf.format( recurso.HoraFin ) + "'"; }
			
			if ( Insertar )
			{
				//Insertar registro
				if ( recurso.RowGuid.equals( "" ) ) { recurso.RowGuid = UUID.randomUUID().toString(); }
				
				//Recoger rowid principal del servicio
				strSql = " SELECT rowguid FROM PDA_Tareas WHERE IdTarea = " + String.valueOf( recurso.IdTarea );												
				String rowGuidTarea = _app.dbHelp().ExecuteScalar_String( strSql );
								
				// RowIdSvc is the parent task's GUID read from PDA_Tareas, so this line can be
				// linked to its service.
				strSql = " INSERT INTO PDA_Tareas_Recursos ( " +
						" IdTarea, NumLinea, TipoLinea, Codigo, CodigoInterno, CodigoOficio, " +
						" Unidades, Observaciones, NumContacto, Traspasado, rowguid,  " +
						" RowIdSvc, HoraInicio, HoraFin  " +
						" ) VALUES ( " +
						" " + String.valueOf( recurso.IdTarea ) + ", " + String.valueOf( recurso.NumLinea ) + ", " +
						" " + String.valueOf( recurso.TipoLinea ) + ", '" + recurso.Codigo.replace( "'", "''" ) + "', " +
						" " + String.valueOf( recurso.CodigoInterno ) + ", '" + recurso.CodigoOficio.replace( "'", "''" ) + "', " +
						" " + String.valueOf( recurso.Unidades ) + ", '" + recurso.Observaciones.replace( "'", "''" ) + "', " +
						" " + String.valueOf( recurso.NumContacto ) + ", 0, " +
						" '" + recurso.RowGuid + "', " +
						" '" + rowGuidTarea + "' " +
						" , " + strHoraInicio + ", " + strHoraFin + " " +
						" ) ";
			}
			else
			{
				//Actualizar registro
				strSql = " UPDATE PDA_Tareas_Recursos SET " +
						" TipoLinea = " + String.valueOf( recurso.TipoLinea ) + ", " +
						" Codigo = '" + recurso.Codigo.replace( "'", "''" ) + "', " +
						" CodigoInterno = " + String.valueOf( recurso.CodigoInterno ).replace( ",", "." ) + ", " +
						" CodigoOficio = '" + recurso.CodigoOficio.replace( "'", "''" ) + "', " +
						" Unidades = " + String.valueOf( recurso.Unidades ).replace( ",", "." ) + ", " +
						" Observaciones = '" + recurso.Observaciones.replace( "'", "''" ) + "', " +
						" NumContacto = " + String.valueOf( recurso.NumContacto ).replace( ",", "." ) + ", " +
						" Traspasado = 0 ";
				
				// HoraInicio and HoraFin are always written, so clearing a time in the object
				// clears the stored value to NULL.
				strSql += " , HoraInicio = " + strHoraInicio;
				strSql += " , HoraFin = " + strHoraFin;
				
						
				strSql += " WHERE IdTarea = " + String.valueOf( recurso.IdTarea ) +
						" 	AND NumLinea = " + String.valueOf( recurso.NumLinea );
			}
			
			_app.dbHelp().ExecuteNonQuery( strSql );
			Guardado = true;
		}
		catch ( Exception ex )
		{
			if ( _app != null ) { _app.Log().LogError( "Error DatosTareas.GuardarRecurso.", ex ); }
		}
		
		return Guardado;
	}
	
	/**
	 * Deletes a resource line by IdTarea and NumLinea. If it had already been sent, a remote
	 * delete with the parent's keys and both GUIDs is attempted. A missing row returns false; a
	 * remote failure is logged and still returns true.
	 */
	public boolean BorrarRecurso( ObjTareaRecurso recurso )
	{
		if ( recurso == null ) { return false; }
		boolean Borrado = false;
		
		try
		{
			//Si un recurso es borrado exclusivamente desde la PDA, tiene que ser borrado en el wsADS.
			//Comprobar si el Recurso estaba ya traspasado antes de borrarlo.
			
			String SQL = " SELECT Traspasado FROM PDA_Tareas_Recursos  WHERE IdTarea = " + String.valueOf( recurso.IdTarea ) +
					" 	AND NumLinea = " + String.valueOf( recurso.NumLinea );
			
			// Read before the delete, because the flag decides whether the web service is called
			// afterwards.
			Integer intTraspasado = _app.dbHelp().ExecuteScalar_Int( SQL );
			if ( intTraspasado == null ) { return false; }
			
			//Borrar el registro del Recurso
			SQL = "DELETE FROM PDA_Tareas_Recursos  WHERE IdTarea = " + String.valueOf( recurso.IdTarea ) +
					" 	AND NumLinea = " + String.valueOf( recurso.NumLinea );
	
			//Ejecutar Sql
			_app.dbHelp().ExecuteNonQuery( SQL );
			Borrado = true;
			
			//Traspaso del Borrado al wsADS
			if ( intTraspasado.intValue() == 1 )
			{
				try
				{
					//Crear el objeto de Recurso para enviarlo al ws.
					ObjWsTareaRecurso recursoWs = new ObjWsTareaRecurso();
					recursoWs.IdTarea = recurso.IdTarea;
					recursoWs.NumLinea = recurso.NumLinea;
					
					//Recoger datos relacionados del servicio padre.
					ObjTarea tarea = _app.dtTareas().getRegistroTarea( recurso.IdTarea, false );
					recursoWs.Serie = tarea.Serie;
					recursoWs.Numero = tarea.Numero;
					recursoWs.NumeroServicio = tarea.NumeroServicio;
					
					recursoWs.RowIdServicio = tarea.RowGuid;
					recursoWs.RowIdLinea = recurso.RowGuid;
					
					// The resource's start and end times travel with the delete request, unlike
					// the other line types.
					recursoWs.HoraInicio = recurso.HoraInicio;
					recursoWs.HoraFin = recurso.HoraFin;
					
					//Llamar al método de borrado remoto del Ws
					_app.wsCl().BorrarTareaRecurso( recursoWs );
				}
				catch ( Exception ex1 )
				{
					_app.Log().LogError( "Error DatosTareas.BorrarRecurso (Ws).", ex1 );
				}
			}								
		}
		catch ( Exception ex )
		{
			_app.Log().LogError( "Error DatosTareas.BorrarRecurso.", ex );
		}
		
		return Borrado;
	}
	
	//Asignar Servicios
	
	public boolean AsignarServicio( String Serie, int Numero, int NumeroServicio, int CodTerminal )
	{
		// Assigns a service to a terminal. It upserts PDA_AsignarServicios with Traspasado 0,
		// copies the terminal's employee onto the pending service, broadcasts the pending count,
		// and queues the assignment for sending. It returns true once the local upsert has run,
		// even if a later step throws and is logged.
		boolean Asignado = false;
		
		try
		{
			// An empty Serie or a non-positive number returns false with no writes; a null Serie
			// throws here and is caught, which also returns false.
			if ( Serie.equals( "" ) || Numero <= 0 || NumeroServicio <= 0 || CodTerminal <= 0 ) { return false; }
			
			String SQL = "SELECT NumeroServicio FROM PDA_AsignarServicios  WHERE Serie = '" + Serie + "' ";
							
			SQL += " 	AND Numero = " + String.valueOf( Numero ) + " ";
			SQL += " 	AND NumeroServicio = " + String.valueOf( NumeroServicio ) + " ";
			
			// One assignment row per service: an existing row is updated in place with the new
			// terminal and is marked unsent again.
			Integer intExiste = _app.dbHelp().ExecuteScalar_Int( SQL );
			
			if ( intExiste == null )
			{
				SQL = " INSERT INTO PDA_AsignarServicios ( ";
				SQL += " 	Serie, Numero, NumeroServicio, CodTerminal, Traspasado ";
				SQL += " ) VALUES ( ";				
				SQL += " '" + Serie + "', ";
				SQL += " " + String.valueOf( Numero ) + ", ";
				SQL += " " + String.valueOf( NumeroServicio ) + ", ";
				SQL += " " + String.valueOf( CodTerminal ) + ", ";
				SQL += " 0 ";
				SQL += " ) ";
			}
			else
			{
				SQL= "UPDATE PDA_AsignarServicios ";
				SQL += "	SET CodTerminal = " + String.valueOf( CodTerminal ) + ", Traspasado = 0 " + 
								" WHERE Serie = '" + Serie + "' ";
				
				SQL += " 	AND Numero = " + String.valueOf( Numero ) + " ";
				SQL += " 	AND NumeroServicio = " + String.valueOf( NumeroServicio ) + " ";
			}
			
			_app.dbHelp().ExecuteNonQuery( SQL );
			
			//Realizada la asignación local			
			Asignado = true;
			
			//Leer si existe un código de empleado vinculado al terminal
			SQL = "SELECT CodigoEmpleado FROM Terminales WHERE CodigoEmpleado > 0 AND CodigoInterno = " + String.valueOf( CodTerminal );						
			// Only a terminal whose row has CodigoEmpleado above zero changes the pending
			// service's employee.
			Integer intIdEmpleado = _app.dbHelp().ExecuteScalar_Int( SQL );
			if ( intIdEmpleado != null && intIdEmpleado > 0 ) {
				
				//Asignamos el código de empleado al servicio pendiente				
				SQL = " UPDATE Servicios_Pendientes SET CodigoEmpleado = " + String.valueOf( intIdEmpleado ); 				
				SQL+= " WHERE Serie = '" + Serie + "' ";
				SQL+= " 	AND Numero = " + String.valueOf( Numero ) + " ";
				SQL+= " 	AND NumeroServicio = " + String.valueOf( NumeroServicio ) + " ";
				
				_app.dbHelp().ExecuteNonQuery( SQL );
			}
			
			//Notificamos a la aplicación del reencolado
            Intent intent = new Intent( "syrador.ad.cleantec.update_ws_pendientes" );
            // The broadcast action carries the value of RegistrosPendientes() under the extra
            // 'pendientes'.
            intent.putExtra( "pendientes", _app.envWs().RegistrosPendientes() );
            _app.sendBroadcast( intent );
            
			//Encolar los datos a traspasar
			_app.envWs().TransmitirAsignarServicio( Serie, Numero, NumeroServicio, CodTerminal, true );
		}
		catch ( Exception ex )
		{
			_app.Log().LogError( "Error DatosTareas.AsignarServicio.", ex );
		}
		
		return Asignado;
	}
	
	public boolean AsignarEmpleadoServicio( String Serie, int Numero, int NumeroServicio, int CodEmpleado )
	{
		// Follows the same flow as AsignarServicio, but for an employee. It upserts
		// PDA_AsignarEmpleadoServicios with Traspasado 0, sets CodigoEmpleado directly on
		// Servicios_Pendientes and Servicios_Pendientes_AsignEmpld, broadcasts the pending count,
		// and queues the transmission. It returns true once the local upsert has run.
		boolean Asignado = false;
		
		try
		{
			// Non-positive numbers or an empty Serie return false before any write.
			if ( Serie.equals( "" ) || Numero <= 0 || NumeroServicio <= 0 || CodEmpleado <= 0 ) { return false; }
			
			String SQL = "SELECT NumeroServicio FROM PDA_AsignarEmpleadoServicios  WHERE Serie = '" + Serie + "' ";
							
			SQL += " 	AND Numero = " + String.valueOf( Numero ) + " ";
			SQL += " 	AND NumeroServicio = " + String.valueOf( NumeroServicio ) + " ";
			
			Integer intExiste = _app.dbHelp().ExecuteScalar_Int( SQL );
			
			if ( intExiste == null )
			{
				SQL = " INSERT INTO PDA_AsignarEmpleadoServicios ( ";
				SQL += " 	Serie, Numero, NumeroServicio, CodEmpleado, Traspasado ";
				SQL += " ) VALUES ( ";				
				SQL += " '" + Serie + "', ";
				SQL += " " + String.valueOf( Numero ) + ", ";
				SQL += " " + String.valueOf( NumeroServicio ) + ", ";
				SQL += " " + String.valueOf( CodEmpleado ) + ", ";
				SQL += " 0 ";
				SQL += " ) ";
			}
			else
			{
				SQL= "UPDATE PDA_AsignarEmpleadoServicios ";
				SQL += "	SET CodEmpleado = " + String.valueOf( CodEmpleado ) + ", Traspasado = 0 " + 
								" WHERE Serie = '" + Serie + "' ";
				
				SQL += " 	AND Numero = " + String.valueOf( Numero ) + " ";
				SQL += " 	AND NumeroServicio = " + String.valueOf( NumeroServicio ) + " ";
			}
			
			_app.dbHelp().ExecuteNonQuery( SQL );
			
			//Realizada la asignación local			
			Asignado = true;
			
			//Asignamos el código de empleado a los servicios pendientes					
			SQL = " UPDATE Servicios_Pendientes SET CodigoEmpleado = " + String.valueOf( CodEmpleado ); 				
			SQL += " WHERE Serie = '" + Serie + "' ";
			SQL += " 	AND Numero = " + String.valueOf( Numero ) + " ";
			SQL += " 	AND NumeroServicio = " + String.valueOf( NumeroServicio ) + " ";
			
			// Unlike AsignarServicio, no terminal lookup is needed: the given employee is written
			// to the pending service directly.
			_app.dbHelp().ExecuteNonQuery( SQL );
			
			// The same employee is also written to Servicios_Pendientes_AsignEmpld for the same
			// keys; zero matching rows leave that table unchanged.
			SQL = " UPDATE Servicios_Pendientes_AsignEmpld SET CodigoEmpleado = " + String.valueOf( CodEmpleado ); 				
			SQL += " WHERE Serie = '" + Serie + "' ";
			SQL += " 	AND Numero = " + String.valueOf( Numero ) + " ";
			SQL += " 	AND NumeroServicio = " + String.valueOf( NumeroServicio ) + " ";
			
			_app.dbHelp().ExecuteNonQuery( SQL );					
			
			//Notificamos a la aplicación del reencolado
            Intent intent = new Intent( "syrador.ad.cleantec.update_ws_pendientes" );
            intent.putExtra( "pendientes", _app.envWs().RegistrosPendientes() );
            _app.sendBroadcast( intent );
            
			//Encolar los datos a traspasar
			_app.envWs().TransmitirAsignarEmpleadoServicio( Serie, Numero, NumeroServicio, CodEmpleado, true );
		}
		catch ( Exception ex )
		{
			_app.Log().LogError( "Error DatosTareas.AsignarEmpleadoServicio.", ex );
		}
		
		return Asignado;
	}
		
}
