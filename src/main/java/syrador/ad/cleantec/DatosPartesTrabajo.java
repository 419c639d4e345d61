/*
 * Reads and writes work reports and their child rows (service lines, absence lines and
 * questionnaire answers) in the local PDA_ tables through the application's database helper. It
 * also keeps the server history tables (the _Historico ones) pointing at local ids. Every query is
 * built as a string, with text values quoted and any single quote doubled, and with dates written
 * as yyyy-MM-dd HH:mm:ss. Reads map a rowTable into object fields, turning flag columns equal to 1
 * into true and parsing only non-empty date strings. Saves first look up whether the key exists
 * and then choose INSERT or UPDATE; GuardarParte drives the child saves and finally hands the
 * report id to the web-service sender. Most methods catch their own exceptions, log them and
 * return false, null or a partly filled object instead of throwing.
 */
package syrador.ad.cleantec;

import android.util.Base64;

import syrador.ad.cleantec.Objetos.ObjFichaje_Respuesta;
import syrador.ad.cleantec.Objetos.ObjParteTrabajo;
import syrador.ad.cleantec.Objetos.ObjParteTrabajoInasistencia;
import syrador.ad.cleantec.Objetos.ObjParteTrabajoServicio;
import syrador.ad.cleantec.Objetos.ObjWsParteTrabajoInasistencia;
import syrador.ad.cleantec.Objetos.ObjWsParteTrabajoServicio;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Data-access class over the work-report tables; it keeps no state besides the application
 * reference, so each call works only from its arguments and the database.
 */
public class DatosPartesTrabajo
{
	/**
	 * Application object through which the methods reach the database helper (dbHelp), query
	 * helpers (dbFunc), logger, web-service client (wsCl) and sender (envWs); it is set once by
	 * the constructor.
	 */
	private CleanTECApp _app;
	
	public DatosPartesTrabajo( CleanTECApp cleantec )
	{
		_app = cleantec;
	}

	//
	//	getRegistroParte
	//
	public ObjParteTrabajo getRegistroParte( int CodigoParte )
	{
		// Loads the report together with its service lines, absence lines and the answers of each
		// service line.
		return getRegistroParte( CodigoParte, true );
	}

	//
	//	getRegistroParte
	//
	public ObjParteTrabajo getRegistroParte( int CodigoParte, boolean cargarHijos )
	{
		// This object is what the caller gets in every case, so the method never returns null;
		// when the id is negative, no row matches or an error occurs, fields keep the defaults of
		// a new ObjParteTrabajo or whatever was set before the failure.
		ObjParteTrabajo	resultado = new ObjParteTrabajo();
		rowTable row;
		List<rowTable> rst;
		String sql;
		SimpleDateFormat sdFecha;
		
		// Valido parámetros
		if( CodigoParte < 0 )
		{
			// Negative ids are rejected before any query runs, and the untouched new object is
			// returned.
			System.gc();
			return resultado;
		}
		
		try
		{
			// Obtengo el registro de partes del trabajo
			sql = "SELECT * FROM PDA_PartesTrabajo";
			sql += " WHERE IdParte = " + String.valueOf( CodigoParte );
			
			// When no row is returned, resultado stays as constructed and no child query runs.
			row = _app.dbHelp().ExecuteDataRow( sql );
			
			if( row != null )
			{			
				// Every date column is read with this pattern; text in any other form makes parse
				// throw ParseException, which skips the remaining fields and children and is only
				// logged by the catch below.
				sdFecha = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss", Locale.FRANCE );
				
				// IdParte comes from the argument rather than from the row, so it matches the
				// value used in the child queries below.
				resultado.IdParte = CodigoParte;
				
				// Fecha
				String strValor = row.getString( "Fecha" );
				// A null or empty string leaves the field at the object's default date; the same
				// guard is repeated for each date column that follows.
				if( strValor != null && !strValor.equals( "" ) )
				{
					resultado.Fecha = sdFecha.parse( strValor );
				}
				
				// Hora Inicio
				strValor = row.getString( "HoraInicio" );
				if( strValor != null && !strValor.equals( "" ) )
				{
					resultado.HoraInicio = sdFecha.parse( strValor );
				}
				
				// Hora Fin
				strValor = row.getString( "HoraFin" );
				if( strValor != null && !strValor.equals( "" ) )
				{
					resultado.HoraFin = sdFecha.parse( strValor );
				}

				// Hora Modificado
				strValor = row.getString( "HoraModificado" );
				if( strValor != null && !strValor.equals( "" ) )
				{
					resultado.HoraModificado = sdFecha.parse( strValor );
				}

				// Código de Zona
				resultado.CodigoZona = row.getString( "CodigoZona" );

				// Código de Turno
				resultado.CodigoTurno = row.getInt( "CodigoTurno" );

				// Código de Empleado
				resultado.CodigoEmpleado = row.getInt( "CodigoEmpleado" );

				// Observaciones
				resultado.Observaciones = row.getString( "Observaciones" );

				// Finalizado
				int intValor = row.getInt( "Finalizado" );
				// Flag columns are stored as integers: only exactly 1 sets the field to true, and
				// 0 or any other value leaves the default.
				if( intValor == 1 )
				{
					resultado.Finalizado = true;
				}

				// Hora Entrada
				strValor = row.getString( "HoraEntrada" );
				if( strValor != null && !strValor.equals( "" ) )
				{
					resultado.HoraEntrada = sdFecha.parse( strValor );
				}

				// Hora Salida
				strValor = row.getString( "HoraSalida" );
				if( strValor != null && !strValor.equals( "" ) )
				{
					resultado.HoraSalida = sdFecha.parse( strValor );
				}

				// Traspasado
				intValor = row.getInt( "Traspasado" );
				if( intValor == 1 )
				{
					resultado.Traspasado = true;
				}

				// Area
				resultado.Area = row.getString( "Area" );

				// Serie
				resultado.Serie = row.getString( "Serie" );

				// Numero
				resultado.Numero = row.getInt( "Numero" );

				// RowGuid
				resultado.RowGuid = row.getString( "RowGuid" );

				// The signature is kept as Base64 text; a NULL or empty column leaves Firma unset,
				// otherwise it is decoded to the byte array that GuardarParte later binds as a
				// query parameter.
				if( !row.isNull( "Firma" ) )
				{
					String strFirma = row.getString( "Firma" );
					if( !strFirma.equals( "" ) )
					{
						// Base64.DEFAULT accepts text with line breaks as well as plain Base64.
						resultado.Firma = Base64.decode( strFirma, Base64.DEFAULT );
					}
				}
				
				// Obtengo los registros hijos, si así se indica
				if( cargarHijos )
				{
					// Obtengo los registros de servicios
					sql = "SELECT * FROM PDA_PartesTrabajo_Servicios";
					sql += " WHERE IdParte = " + String.valueOf( CodigoParte );
						
					// Service lines are mapped by the row overload, which also loads each line's
					// questionnaire answers; a row that maps to null is skipped.
					rst = _app.dbHelp().ExecuteDataRows( sql );
					if( rst != null )
					{
						for( rowTable row_servicio : rst )
						{
							// A ParseException from a bad date in one line ends the loop and the
							// rest of the load, and is caught by the outer handler.
							ObjParteTrabajoServicio reg_servicio = getRegistroServicio( row_servicio );
							
							if( reg_servicio != null )
							{
								resultado.Servicios.add( reg_servicio );
							}
						}
					}
					
					// Obtengo los registros de inasistencias
					sql = "SELECT * FROM PDA_PartesTrabajo_Inasistencias";
					sql += " WHERE IdParte = " + String.valueOf( CodigoParte );
						
					rst = _app.dbHelp().ExecuteDataRows( sql );
					if( rst != null )
					{
						for( rowTable row_inasistencia : rst )
						{
							ObjParteTrabajoInasistencia reg_inasistencia = getRegistroInasistencia( row_inasistencia );
							
							if( reg_inasistencia != null )
							{
								resultado.Inasistencias.add( reg_inasistencia );
							}
						}
					}
				}
			}
		}
		catch( Exception e )
		{
			// A failure part-way returns the fields and child lines loaded so far, with no signal
			// to the caller except the log entry.
			if( _app != null )
				_app.Log().LogError( "Error DatosPartesTrabajo.getRegistroParte.", e );
		}
		finally
		{
			// Runs on both the success and the error path, after the catch.
			System.gc();
		}
		
		return resultado;
	}
	
	//
	//	getRegistroServicio
	//
	public ObjParteTrabajoServicio getRegistroServicio( int CodigoParte, int NumeroLinea )
	{
		// Result cases: null for a negative id or line number, or when no row matches (the row
		// overload maps a null row to null); the empty service object if the query or the mapping
		// throws, because resultado is not reassigned then.
		ObjParteTrabajoServicio resultado = new ObjParteTrabajoServicio();
		rowTable row;
		String sql;
		
		// Valido parámetros
		if( CodigoParte < 0 || NumeroLinea < 0 )
		{
			// Validation failure returns null here, unlike getRegistroParte, which returns an
			// empty object.
			resultado = null;
			return resultado;
		}
		
		try
		{
			sql = "SELECT * FROM PDA_PartesTrabajo_Servicios ";
			sql += " WHERE IdParte = " + String.valueOf( CodigoParte );
			sql += " 	AND NumeroLinea = " + String.valueOf( NumeroLinea );
			sql += " ";
		
			row = _app.dbHelp().ExecuteDataRow( sql );
			
			// An exception inside the row overload, such as a ParseException, leaves resultado as
			// the new empty object.
			resultado = getRegistroServicio( row );
		}
		catch( Exception e )
		{
			if( _app != null )
				_app.Log().LogError( "Error DatosPartesTrabajo.getRegistroServicio.", e );
		}
		
		return resultado;
	}

	//
	//	getRegistroServicio
	//
	public ObjParteTrabajoServicio getRegistroServicio( rowTable row ) throws ParseException
	{
		// Maps one PDA_PartesTrabajo_Servicios row; date parse errors are not caught here but
		// propagate as ParseException to the caller, while errors while loading answers are caught
		// and logged.
		ObjParteTrabajoServicio resultado = new ObjParteTrabajoServicio();
		String sql;
		List<rowTable> rst;
		SimpleDateFormat sdFecha;
		
		// A null row gives null, which both callers in this class treat as "no line".
		if( row == null )
			return null;
		
		// Same pattern as the other date reads, so the format GuardarServicio writes can be parsed
		// back.
		sdFecha = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss", Locale.FRANCE );
		
		resultado.IdParte = row.getInt( "IdParte" );
		resultado.NumeroLinea = row.getInt( "NumeroLinea" );
		
		// Hora Entrada
		String strFecha = row.getString( "HoraEntrada" );
		// Only an empty string is treated as a missing time here; other date reads in this class
		// also check for null first.
		if( !strFecha.equals( "" ) )
			resultado.HoraEntrada = sdFecha.parse( strFecha );
		
		// Hora Salida
		strFecha = row.getString( "HoraSalida" );
		if( !strFecha.equals( "" ) )
			resultado.HoraSalida = sdFecha.parse( strFecha );
		
		resultado.MotivoEntrada = row.getInt( "MotivoEntrada" );
		resultado.MotivoSalida = row.getInt( "MotivoSalida" );
		resultado.CodigoEmpleado = row.getInt( "CodigoEmpleado" );
		resultado.CodigoSitio = row.getInt( "CodigoSitio" );
		resultado.CodigoZona = row.getString( "CodigoZona" );
		resultado.Observaciones = row.getString( "Observaciones" );
		resultado.TipoServicio = row.getInt( "TipoServicio" );
		resultado.TipoServicio_Salida = row.getInt( "TipoServicio_Salida" );
		
		// Traspasado marks a line that has already been transferred; BorrarServicio reads the same
		// column to decide whether to notify the web service.
		int intValor = row.getInt( "Traspasado" );
		if( intValor == 1 )
		{
			resultado.Traspasado = true;
		}
		
		resultado.Area = row.getString( "Area" );
		resultado.RowGuid = row.getString( "RowGuid" );
		resultado.FirmaEntrada = row.getString( "FirmaEntrada" );
		resultado.FirmaSalida = row.getString( "FirmaSalida" );
		
		// Position and cell data (Cellid, Lac) recorded at entry; the Sald_ group below holds the
		// same values for exit, and GuardarServicio writes both groups back in the same order.
		resultado.Entd_Latitud = row.getDouble( "Entd_Latitud" );
		resultado.Entd_Longitud = row.getDouble( "Entd_Longitud" );
		resultado.Entd_Cellid = row.getInt( "Entd_Cellid" );
		resultado.Entd_Lac = row.getInt( "Entd_Lac" );
		
		// Exit counterpart of the Entd_ fields above.
		resultado.Sald_Latitud = row.getDouble( "Sald_Latitud" );
		resultado.Sald_Longitud = row.getDouble( "Sald_Longitud" );
		resultado.Sald_Cellid = row.getInt( "Sald_Cellid" );
		resultado.Sald_Lac = row.getInt( "Sald_Lac" );
		
		// Respuestas de los cuestionarios
		try
		{
			// Answers are keyed by report id and line number, so this query must come after both
			// fields have been set from the row.
			sql = "SELECT * FROM PDA_PartesTrabajo_Servicios_Respuestas ";
			sql += " WHERE IdParte = " + String.valueOf( resultado.IdParte );
			sql += " 	AND NumeroLinea = " + String.valueOf( resultado.NumeroLinea );
			
			// If this query or a mapping fails, the error is logged and the service is still
			// returned with the answers read so far.
			rst = _app.dbHelp().ExecuteDataRows( sql );
			if( rst != null )
			{
				for( rowTable row_respuesta : rst )
				{
					ObjFichaje_Respuesta r = new ObjFichaje_Respuesta();
					
					r.IdParte = resultado.IdParte;
					r.NumeroLinea = resultado.NumeroLinea;
					r.CodCuestionario = row_respuesta.getInt( "CodigoCuestionario" );
					r.CodigoRespuesta = row_respuesta.getString( "CodigoRespuesta" );
					r.NumPregunta = row_respuesta.getInt( "NumeroPregunta" );
					r.Observaciones = row_respuesta.getString( "Observaciones" );
					r.Respuesta = row_respuesta.getString( "Respuesta" );
					
					// EsSalida separates the answers given at exit from those given at entry;
					// together with the question keys it identifies one answer in
					// GuardarRespuesta.
					intValor = row_respuesta.getInt( "EsSalida" );
					if( intValor == 1 )
					{
						r.EsSalida = true;
					}
					
					intValor = row_respuesta.getInt( "NoVisible" );
					if( intValor == 1 )
					{
						r.NoVisible = true;
					}

					intValor = row_respuesta.getInt( "NoPeriodicidad" );
					if( intValor == 1 )
					{
						r.NoPeriodicidad = true;
					}
					
					r.Periodicidad = row_respuesta.getInt( "Periodicidad" );
					r.RespuestaMemo = row_respuesta.getString( "RespuestaMemo" );
					
					// This calls the service object's own GuardarRespuesta, not this class's
					// method of the same name, so nothing is written to the database here.
					resultado.GuardarRespuesta( r );
				}
			}
		}
		catch( Exception e )
		{
			if( _app != null )
				_app.Log().LogError( "Error DatosPartesTrabajo.getRegistroServicio.", e );
		}
		
		return resultado;
	}

	//
	//	getRegistroInasistencia
	//
	public ObjParteTrabajoInasistencia getRegistroInasistencia( int CodigoParte, int NumeroLinea )
	{
		// Same result cases as getRegistroServicio(int, int): null for negative keys or no row, an
		// empty object after an exception.
		ObjParteTrabajoInasistencia resultado = new ObjParteTrabajoInasistencia();
		rowTable row;
		String sql;
		
		// Valido parámetros
		if( CodigoParte < 0 || NumeroLinea < 0 )
		{
			// Negative keys return null before any query runs.
			resultado = null;
			return resultado;
		}
		
		try
		{
			sql = "SELECT * FROM PDA_PartesTrabajo_Inasistencias ";
			sql += " WHERE IdParte = " + String.valueOf( CodigoParte );
			sql += " 	AND NumeroLinea = " + String.valueOf( NumeroLinea );
			sql += " ";
		
			row = _app.dbHelp().ExecuteDataRow( sql );
			
			// A null row becomes null here, because the row overload returns null for it.
			resultado = getRegistroInasistencia( row );
		}
		catch( Exception e )
		{
			if( _app != null )
				_app.Log().LogError( "Error DatosPartesTrabajo.getRegistroInasistencia.", e );
		}
		
		return resultado;
	}

	//
	//	getRegistroInasistencia
	//
	public ObjParteTrabajoInasistencia getRegistroInasistencia( rowTable row ) throws ParseException
	{
		// No date columns are read, so the ParseException declared by the signature is never
		// raised by this body.
		ObjParteTrabajoInasistencia resultado = new ObjParteTrabajoInasistencia();
		
		if( row == null )
			return null;
		
		// Key columns first; IdParte and NumeroLinea together identify the line, as in every
		// absence query in this class.
		resultado.IdParte = row.getInt( "IdParte" );
		resultado.NumeroLinea = row.getInt( "NumeroLinea" );
		resultado.CodigoEmpleado = row.getInt( "CodigoEmpleado" );
		resultado.Motivo = row.getInt( "Motivo" );
		resultado.Observaciones = row.getString( "Observaciones" );

		// Traspasado
		int intValor = row.getInt( "Traspasado" );
		// Only exactly 1 counts as transferred; GuardarInasistencia writes 0 on every save.
		if( intValor == 1 )
		{
			resultado.Traspasado = true;
		}
		
		resultado.Area = row.getString( "Area" );
		resultado.RowGuid = row.getString( "RowGuid" );
		
		// Parcial
		intValor = row.getInt( "Parcial" );
		if( intValor == 1 )
		{
			resultado.Parcial = true;
		}

		// Horas is a fractional number of hours; GuardarInasistencia writes it back as an SQL
		// decimal with a dot.
		resultado.Horas = row.getDouble( "Horas" );
	
		return resultado;
	}
	
	//
	//	GuardarParte
	//
	public boolean GuardarParte( ObjParteTrabajo reg_guardar )
	{
		// Saves only the report header, with Traspasado written as 0 and the entry and exit times
		// recalculated when empty.
		return GuardarParte( reg_guardar, false );	
	}

	//
	//	GuardarParte
	//
	public boolean GuardarParte( ObjParteTrabajo reg_guardar, boolean guardar_hijos )
	{
		// Traspasado is written as 0 unless the three-argument form is used.
		return GuardarParte( reg_guardar, guardar_hijos, false );	
	}
	
	//
	//	GuardarParte
	//
	public boolean GuardarParte( ObjParteTrabajo reg_guardar, boolean guardar_hijos, boolean traspasado )
	{
		// Stamps the modification time, fills in missing times and then inserts or updates the
		// header row. After that it reads back the new id, links the history tables, optionally
		// saves and deletes child lines, and finally hands the report to the web-service sender.
		// Returns false for a null report or for any exception that reaches the outer catch;
		// child-line failures do not change the result.
		boolean resultado;
		String sql, strTraspasado, strFinalizado, strIncompleto;
		String strHoraInicio, strHoraFin, strHoraEntrada, strHoraSalida;
		SimpleDateFormat sdFecha, sdFechaHora;
		int NuevoRegistro;
		
		if( reg_guardar == null )
		{
			return false;
		}
		
		try
		{
			// Stamped before the SQL is built, so both INSERT and UPDATE store the time of this
			// save, and the caller's object sees it too.
			reg_guardar.HoraModificado = new Date();
			
			// For a transferred save the times are kept as given; otherwise an empty entry or exit
			// (equal to FechaVacia's date) triggers a recalculation from the shift, which itself
			// only acts under its own conditions.
			if( !traspasado )
			{
				if( reg_guardar.HoraEntrada.equals( new FechaVacia().getDate() ) || reg_guardar.HoraSalida.equals( new FechaVacia().getDate() ) )
				{
					CalcularHoraEntradaSalida( reg_guardar );
				}
			}
			
			// A finished report whose HoraFin is still empty gets the current time as its end.
			if( reg_guardar.Finalizado == true )
			{
				if( reg_guardar.HoraFin.equals( new FechaVacia().getDate() ) )
					reg_guardar.HoraFin = new Date();
				// Boolean fields are turned into the literals 1 or 0 that are concatenated into
				// the SQL.
				strFinalizado = "1";
			}
			else
			{
				strFinalizado = "0";
			}
			if( traspasado == true )
			{
				strTraspasado = "1";
			}
			else
			{
				strTraspasado = "0";
			}
			if( reg_guardar.Incompleto == true )
			{
				strIncompleto = "1";
			}
			else
			{
				strIncompleto = "0";
			}
			
			// Fecha is written with only its day part; the other date fields use the full date and
			// time pattern.
			sdFecha = new SimpleDateFormat( "yyyy-MM-dd", Locale.FRANCE );
			sdFechaHora = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss", Locale.FRANCE );
			
			/**** Parte de Trabajo ****/
			if( reg_guardar.IdParte >= 0 )
			{
				// A non-negative id is looked up to choose between UPDATE and INSERT; a negative
				// id always means INSERT.
				sql = " SELECT IdParte FROM PDA_PartesTrabajo ";
				sql += " WHERE IdParte = " + String.valueOf( reg_guardar.IdParte );
		
				// Compruebo si el código de parte informado existe ya
				if( _app.dbHelp().ExecuteScalar_Int( sql ) != null )
				{
					// El código informado existe
					NuevoRegistro = 0;
				}
				else
				{
					// El código informado no existe
					NuevoRegistro = 1;
				}
			}
			else
			{
				// No hay código informado
				NuevoRegistro = 1;
			}
			
			// Empty dates are written as the bare SQL NULL, otherwise as a quoted date and time
			// string; the same rule is applied to the other three times.
			if( !reg_guardar.HoraInicio.equals( new FechaVacia().getDate() ) )
				strHoraInicio = "'" + sdFechaHora.format( reg_guardar.HoraInicio ) + "'";
			else
				strHoraInicio = "NULL";
			if( !reg_guardar.HoraFin.equals( new FechaVacia().getDate() ) )
				strHoraFin = "'" + sdFechaHora.format( reg_guardar.HoraFin ) + "'";
			else
				strHoraFin = "NULL";
			if( !reg_guardar.HoraEntrada.equals( new FechaVacia().getDate() ) )
				strHoraEntrada = "'" + sdFechaHora.format( reg_guardar.HoraEntrada ) + "'";
			else
				strHoraEntrada = "NULL";
			if( !reg_guardar.HoraSalida.equals( new FechaVacia().getDate() ) )
				strHoraSalida = "'" + sdFechaHora.format( reg_guardar.HoraSalida ) + "'";
			else
				strHoraSalida = "NULL";
			
			// INSERT path: if a shift is set and the entry is still empty, the times are
			// recalculated again, then an empty RowGuid is replaced with a new random UUID before
			// the column list is built.
			if( NuevoRegistro != 0 )
			{
				// Insertar el parte de trabajo
				if( reg_guardar.CodigoTurno > 0 && reg_guardar.HoraEntrada.equals( new FechaVacia().getDate() ) )
				{
					// Si no hay horas de entrada y salida, las calculo a partir del turno
					CalcularHoraEntradaSalida( reg_guardar );
				}
				
				// The RowGuid links the local row to the history tables that are updated further
				// down, so it must be set before those queries run.
				if( reg_guardar.RowGuid.equals( "" ) )
					reg_guardar.RowGuid = UUID.randomUUID().toString();
				
				sql = "INSERT INTO PDA_PartesTrabajo (";
				sql += "  Fecha, HoraInicio, HoraFin, HoraModificado, CodigoZona, CodigoTurno, ";
				sql += " CodigoEmpleado, Observaciones, Finalizado, HoraEntrada, HoraSalida, Traspasado, ";
				sql += " Area, Serie, Numero, RowGuid, Firma, Incompleto ";
				sql += " ) VALUES (";
				// The time part is written as 00:00:00 whatever time Fecha holds; for example, a
				// Fecha of 14:35 on some day is stored as that day at 00:00:00.
				sql += " '" + sdFecha.format( reg_guardar.Fecha ) + " 00:00:00' ";
				sql += ", " + strHoraInicio;
				sql += ", " + strHoraFin;
				sql += ", '" + sdFechaHora.format( reg_guardar.HoraModificado ) + "' ";
				// Each text value is quoted with any single quote doubled, for example O'Neil
				// becomes 'O''Neil'.
				sql += ", '" + reg_guardar.CodigoZona.replace( "'", "''" ) + "' ";
				sql += ", " + String.valueOf( reg_guardar.CodigoTurno );
				sql += ", " + String.valueOf( reg_guardar.CodigoEmpleado );
				sql += ", '" + reg_guardar.Observaciones.replace( "'", "''" ) + "' ";
				sql += ", " + strFinalizado;
				sql += ", " + strHoraEntrada;
				sql += ", " + strHoraSalida;
				sql += ", " + strTraspasado;
				sql += ", '" + reg_guardar.Area.replace( "'", "''" ) + "' ";
				sql += ", '" + reg_guardar.Serie.replace( "'", "''" ) + "' ";
				sql += ", " + String.valueOf( reg_guardar.Numero );
				sql += ", '" + reg_guardar.RowGuid.replace( "'", "''" ) + "' ";
				
				// The signature column gets either NULL or a ? placeholder, so there are 18
				// columns and 18 values in either case; the ? is bound to the byte array in the
				// parameterized call below.
				if( reg_guardar.Firma == null )
				{
					sql += " , NULL ";
				}
				else
				{
					sql += " , ? ";
				}
				
				sql += " , " + strIncompleto;
				
				sql += " ) ";
			}
			else
			{
				// Actualizar el parte de trabajo
				sql = "UPDATE PDA_PartesTrabajo SET ";
				// UPDATE writes every column, so fields left at their defaults on the object
				// overwrite the stored values.
				sql += " Fecha = '" + sdFecha.format( reg_guardar.Fecha ) + " 00:00:00' ";
				sql += ", HoraInicio = " + strHoraInicio;
				sql += ", HoraFin = " + strHoraFin;
				sql += ", HoraModificado = '" + sdFechaHora.format( reg_guardar.HoraModificado ) + "' ";
				sql += ", CodigoZona = '" + reg_guardar.CodigoZona.replace( "'", "''" ) + "' ";
				sql += ", CodigoTurno = " + String.valueOf( reg_guardar.CodigoTurno );
				sql += ", CodigoEmpleado = " + String.valueOf( reg_guardar.CodigoEmpleado );
				sql += ", Observaciones = '" + reg_guardar.Observaciones.replace( "'", "''" ) + "' ";
				sql += ", Finalizado = " + strFinalizado;
				sql += ", HoraEntrada = " + strHoraEntrada;
				sql += ", HoraSalida = " + strHoraSalida;
				sql += ", Traspasado = " + strTraspasado;
				sql += ", Area = '" + reg_guardar.Area.replace( "'", "''" ) + "' ";
				sql += ", Serie = '" + reg_guardar.Serie.replace( "'", "''" ) + "' ";
				sql += ", Numero = " + String.valueOf( reg_guardar.Numero );
				sql += ", RowGuid = '" + reg_guardar.RowGuid.replace( "'", "''" ) + "' ";

				// As on insert, the placeholder appears only when a signature exists, which keeps
				// the SQL in step with the single-item parameter list.
				if( reg_guardar.Firma == null )
				{
					sql += " , Firma = NULL ";
				}
				else
				{
					sql += " , Firma = ? ";
				}
				
				sql += " , Incompleto = " + strIncompleto;
				
				// The update is keyed only by IdParte.
				sql += " WHERE IdParte = " + String.valueOf( reg_guardar.IdParte );
			}
	
			// Guardo la firma
			if( reg_guardar.Firma != null )
			{
				// The one parameter is the raw signature bytes, which match the single ? in the
				// SQL built above.
				List< Object > params = new ArrayList< Object >();
				params.add( reg_guardar.Firma );
				
				// The parameterized overload is used only when the SQL holds a placeholder; the
				// plain one handles the NULL case.
				_app.dbHelp().ExecuteNonQuery( sql, params );
			}
			else
			{
				_app.dbHelp().ExecuteNonQuery( sql );
			}
			
			// Obtengo el código del parte de trabajo
			if( reg_guardar.IdParte < 0 || NuevoRegistro != 0 )
			{
				// After an insert the new id is read back as the largest IdParte in the table and
				// copied into each service and absence line, so the child saves below use it.
				Integer CurrentValue = _app.dbHelp().ExecuteScalar_Int( "SELECT MAX(IdParte) AS IdTarea FROM PDA_PartesTrabajo " );
				if( CurrentValue != null )
				{
					reg_guardar.IdParte = CurrentValue;
				}
				
				// Actualizo el código de parte en los registros linea
				if( reg_guardar.Servicios != null )
				{
					// Ids are updated in place on the caller's objects, so the caller sees the new
					// id even when guardar_hijos is false.
					for( ObjParteTrabajoServicio reg_servicio : reg_guardar.Servicios )
					{
						reg_servicio.IdParte = reg_guardar.IdParte;
					}
				}
				
				if( reg_guardar.Inasistencias != null )
				{
					for( ObjParteTrabajoInasistencia reg_inasistencia : reg_guardar.Inasistencias )
					{
						reg_inasistencia.IdParte = reg_guardar.IdParte;
					}
				}
			}
			
			// Actualizo el código de parte en la tabla histórico
			sql = " SELECT Serie, Numero FROM PartesTrabajo_Historico ";
			// The history row is matched by RowGuid; when one exists, the local id is stored on it
			// and on the history service and absence rows that share its Serie and Numero.
			sql += " WHERE RowGuid = '" + reg_guardar.RowGuid.replace( "'", "''" ) + "' ";
			
			// No matching history row means the report was created only on this device, and no
			// history table is touched.
			rowTable rw_historico = _app.dbHelp().ExecuteDataRow( sql );
			if( rw_historico != null )
			{
				// Partes de trabajo
				sql = " UPDATE PartesTrabajo_Historico SET ";
				sql += " PDA_IdParte = " + String.valueOf( reg_guardar.IdParte );
				sql += " WHERE RowGuid = '" + reg_guardar.RowGuid.replace( "'", "''" ) + "' ";
				_app.dbHelp().ExecuteNonQuery( sql );
								
				// Servicios
				sql = " UPDATE PartesTrabajo_Servicios_Historico SET ";
				sql += " PDA_IdParte = " + String.valueOf( reg_guardar.IdParte );
				// String.valueOf turns a null Serie into the text null before it is escaped and
				// quoted.
				sql += " WHERE Serie = '" + String.valueOf( rw_historico.getString( "Serie" ) ).replace( "'", "''" ) + "' ";
				sql += " AND Numero = " + String.valueOf( rw_historico.getInt( "Numero" ) );
				_app.dbHelp().ExecuteNonQuery( sql );
				
				// Inasistencias
				sql = " UPDATE PartesTrabajo_Inasistencias_Historico SET ";
				sql += " PDA_IdParte = " + String.valueOf( reg_guardar.IdParte );
				sql += " WHERE Serie = '" + String.valueOf( rw_historico.getString( "Serie" ) ).replace( "'", "''" ) + "' ";
				sql += " AND Numero = " + String.valueOf( rw_historico.getInt( "Numero" ) );
				_app.dbHelp().ExecuteNonQuery( sql );
			}
			
			/**** Servicios ****/
			if( guardar_hijos == true )
			{
				// Deleted lines are removed before the remaining lines are saved, each after
				// receiving the current report id, which may have just changed on insert.
				if( reg_guardar.ServiciosBorrados != null )
				{
					for( ObjParteTrabajoServicio reg_servicio_borrar : reg_guardar.ServiciosBorrados )
					{
						reg_servicio_borrar.IdParte = reg_guardar.IdParte;
						
						BorrarServicio( reg_servicio_borrar );
					}
				}
				
				// The boolean results of the child saves are ignored; a failing line is only
				// logged by its own method and the report save still returns true.
				if( reg_guardar.Servicios != null )
				{
					for( ObjParteTrabajoServicio reg_servicio : reg_guardar.Servicios )
					{
						reg_servicio.IdParte = reg_guardar.IdParte;
						
						GuardarServicio( reg_servicio );
					}
				}
				
				/**** Inasistencias ****/
				
				if( reg_guardar.InasistenciasBorrados != null )
				{
					for( ObjParteTrabajoInasistencia reg_inasistencia_borrar : reg_guardar.InasistenciasBorrados )
					{
						reg_inasistencia_borrar.IdParte = reg_guardar.IdParte;
					
						BorrarInasistencia( reg_inasistencia_borrar );
					}
				}
				
				if( reg_guardar.Inasistencias != null )
				{
					for( ObjParteTrabajoInasistencia reg_inasistencia : reg_guardar.Inasistencias )
					{
						reg_inasistencia.IdParte = reg_guardar.IdParte;
						
						GuardarInasistencia( reg_inasistencia );
					}
				}
			}
			
			// Transmito el parte de trabajo
			_app.envWs().TransmitirParteTrabajo( reg_guardar.IdParte, true );
			
			// Reached only after the sender has been called; any exception thrown up to this point
			// is logged and gives false instead.
			resultado = true;
		}
		catch( Exception e )
		{
			if( _app != null )
				_app.Log().LogError( "Error DatosPartesTrabajo.GuardarParte.", e );
			
			// Rows already written before the failure stay in the database.
			resultado = false;
		}
		
		return resultado;
	}
	
	//
	//	GuardarServicio
	//
	public boolean GuardarServicio( ObjParteTrabajoServicio reg_guardar )
	{
		// Saves the line with Traspasado written as 0.
		return GuardarServicio( reg_guardar, false );
	}
	
	//
	//	GuardarServicio
	//
	public boolean GuardarServicio( ObjParteTrabajoServicio reg_guardar, boolean traspasado )
	{
		// Upserts one service line, its questionnaire answers and its history link; the line
		// number is assigned on the caller's object when it is zero or negative, so the caller
		// sees the final value.
		boolean resultado;
		String sql;
		SimpleDateFormat sdFecha;
		Integer CurrentValue_int;
		String strTraspasado, strIncompleto;
		String strHoraEntrada, strHoraSalida;
		int NuevoRegistro;

		if( reg_guardar == null )
		{
			return false;
		}
		
		try
		{
			// Boolean fields are turned into the literals 1 or 0 for the SQL.
			if( traspasado == true )
			{
				strTraspasado = "1";
			}
			else
			{
				strTraspasado = "0";
			}
			
			if( reg_guardar.Incompleto == true )
			{
				strIncompleto = "1";
			}
			else
			{
				strIncompleto = "0";
			}

			// Obtengo el número de línea
			if( reg_guardar.NumeroLinea <= 0 )
			{
				sql = "SELECT MAX( NumeroLinea ) FROM PDA_PartesTrabajo_Servicios ";
				sql += " WHERE IdParte = " + String.valueOf( reg_guardar.IdParte );
				
				CurrentValue_int = _app.dbHelp().ExecuteScalar_Int( sql );
				
				// A null result, meaning no lines yet, starts numbering at 1.
				if( CurrentValue_int == null )
					reg_guardar.NumeroLinea = 1;
				else
					reg_guardar.NumeroLinea = CurrentValue_int + 1;
			}
			
			sdFecha = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss", Locale.FRANCE );
			
			// Compruebo si está creado el registro
			sql = " SELECT NumeroLinea FROM PDA_PartesTrabajo_Servicios ";
			// The existence check runs even for a number just assigned; a fresh highest-plus-one
			// number finds no row and leads to INSERT.
			sql += " WHERE IdParte = " + String.valueOf( reg_guardar.IdParte );
			sql += " 	AND NumeroLinea = " + String.valueOf( reg_guardar.NumeroLinea );
			
			// Compruebo si el número de línea existe ya
			if( _app.dbHelp().ExecuteScalar_Int( sql ) != null )
			{
				// El número de línea informado existe
				NuevoRegistro = 0;
			}
			else
			{
				// El número de línea informado no existe
				NuevoRegistro = 1;
			}
		
			// Empty times are written as SQL NULL, as in GuardarParte.
			if( !reg_guardar.HoraEntrada.equals( new FechaVacia().getDate() ) )
				strHoraEntrada = "'" + sdFecha.format( reg_guardar.HoraEntrada ) + "'";
			else
				strHoraEntrada = "NULL";
			if( !reg_guardar.HoraSalida.equals( new FechaVacia().getDate() ) )
				strHoraSalida = "'" + sdFecha.format( reg_guardar.HoraSalida ) + "'";
			else
				strHoraSalida = "NULL";
			
			if( NuevoRegistro != 0 )
			{
				// Insertar el registro
				if( reg_guardar.RowGuid.equals( "" ) )
					reg_guardar.RowGuid = UUID.randomUUID().toString();
				
				// The 26 columns listed must stay in the same order as the 26 values appended
				// below, with the GPS block last.
				sql = " INSERT INTO PDA_PartesTrabajo_Servicios (";
				sql += "  IdParte, NumeroLinea, HoraEntrada, HoraSalida, MotivoEntrada, MotivoSalida, ";
				sql += "  CodigoEmpleado, CodigoSitio, CodigoZona, Observaciones, ";
				sql += "  TipoServicio, TipoServicio_Salida, Traspasado, Area, RowGuid, Incompleto, ";
				sql += "  FirmaEntrada, FirmaSalida, ";
				
				// GPS y Antenas
				sql += " Entd_Latitud, Entd_Longitud, Entd_Cellid, Entd_Lac, ";
				sql += " Sald_Latitud, Sald_Longitud, Sald_Cellid, Sald_Lac ";
				// Fin GPS y Antenas
				
				sql += " ) VALUES (";
				sql += " " + String.valueOf( reg_guardar.IdParte ) + " ";
				sql += ", " + String.valueOf( reg_guardar.NumeroLinea ) + " ";
				sql += ", " + strHoraEntrada;
				sql += ", " + strHoraSalida;
				sql += ", " + String.valueOf( reg_guardar.MotivoEntrada ) + " ";
				sql += ", " + String.valueOf( reg_guardar.MotivoSalida ) + " ";
				sql += ", " + String.valueOf( reg_guardar.CodigoEmpleado ) + " ";
				sql += ", " + String.valueOf( reg_guardar.CodigoSitio ) + " ";
				sql += ", '" + reg_guardar.CodigoZona.replace( "'", "''" ) + "' ";
				sql += ", '" + reg_guardar.Observaciones.replace( "'", "''" ) + "' ";
				sql += ", " + String.valueOf( reg_guardar.TipoServicio ) + " ";
				sql += ", " + String.valueOf( reg_guardar.TipoServicio_Salida ) + " ";
				sql += ", " + strTraspasado;
				sql += ", '" + reg_guardar.Area.replace( "'", "''" ) + "' ";
				sql += ", '" + reg_guardar.RowGuid.replace( "'", "''" ) + "' ";
				sql += ", " + strIncompleto;
				sql += ", '" + reg_guardar.FirmaEntrada.replace( "'", "''" ) + "' ";
				sql += ", '" + reg_guardar.FirmaSalida.replace( "'", "''" ) + "' ";
				
				// GPS y Antenas
				sql += ", ";
				// Any comma is replaced with a dot so the value reads as an SQL decimal; for
				// example, 40.4168 is unchanged, because Double's string form uses a dot.
				sql += " " + String.valueOf( reg_guardar.Entd_Latitud ).replace( ",", "." );
				sql += ", ";
				sql += " " + String.valueOf( reg_guardar.Entd_Longitud ).replace( ",", "." );
				sql += ", ";
				sql += " " + String.valueOf( reg_guardar.Entd_Cellid );
				sql += ", ";
				sql += " " + String.valueOf( reg_guardar.Entd_Lac );

				sql += ", ";
				sql += " " + String.valueOf( reg_guardar.Sald_Latitud ).replace( ",", "." );
				sql += ", ";
				sql += " " + String.valueOf( reg_guardar.Sald_Longitud ).replace( ",", "." );
				sql += ", ";
				sql += " " + String.valueOf( reg_guardar.Sald_Cellid );
				sql += ", ";
				sql += " " + String.valueOf( reg_guardar.Sald_Lac );
				// Fin GPS y Antenas
				
				sql += " ) ";
			}
			else
			{
				// Actualizar el registro
				sql = "UPDATE PDA_PartesTrabajo_Servicios SET ";
				sql += " HoraEntrada = " + strHoraEntrada;
				sql += ", HoraSalida = " + strHoraSalida;
				sql += ", MotivoEntrada = " + String.valueOf( reg_guardar.MotivoEntrada ) + " ";
				sql += ", MotivoSalida = " + String.valueOf( reg_guardar.MotivoSalida ) + " ";
				sql += ", CodigoEmpleado = " + String.valueOf( reg_guardar.CodigoEmpleado ) + " ";
				sql += ", CodigoSitio = " + String.valueOf( reg_guardar.CodigoSitio ) + " ";
				sql += ", CodigoZona = '" + reg_guardar.CodigoZona.replace( "'", "''" ) + "' ";
				sql += ", Observaciones = '" + reg_guardar.Observaciones.replace( "'", "''" ) + "' ";
				sql += ", TipoServicio = " + String.valueOf( reg_guardar.TipoServicio ) + " ";
				sql += ", TipoServicio_Salida = " + String.valueOf( reg_guardar.TipoServicio_Salida ) + " ";
				sql += ", Traspasado = " + strTraspasado;
				sql += ", Area = '" + reg_guardar.Area.replace( "'", "''" ) + "' ";
				sql += ", Incompleto = " + strIncompleto;
				// Entry and exit signatures are stored as quoted text, unlike the report's Firma,
				// which is bound as bytes.
				sql += ", FirmaEntrada = '" + reg_guardar.FirmaEntrada.replace( "'", "''" ) + "' ";
				sql += ", FirmaSalida = '" + reg_guardar.FirmaSalida.replace( "'", "''" ) + "' ";
				
				// GPS y Antenas
				sql += ", Entd_Latitud = " + String.valueOf( reg_guardar.Entd_Latitud ).replace( ",", "." );
				sql += ", Entd_Longitud = " + String.valueOf( reg_guardar.Entd_Longitud ).replace( ",", "." );
				sql += ", Entd_Cellid = " + String.valueOf( reg_guardar.Entd_Cellid );
				sql += ", Entd_Lac = " + String.valueOf( reg_guardar.Entd_Lac );
				
				sql += ", Sald_Latitud = " + String.valueOf( reg_guardar.Sald_Latitud ).replace( ",", "." );
				sql += ", Sald_Longitud = " + String.valueOf( reg_guardar.Sald_Longitud ).replace( ",", "." );
				sql += ", Sald_Cellid = " + String.valueOf( reg_guardar.Sald_Cellid );
				sql += ", Sald_Lac = " + String.valueOf( reg_guardar.Sald_Lac );
				// Fin GPS y Antenas
				
				sql += " WHERE IdParte = " + String.valueOf( reg_guardar.IdParte );
				sql += " 	AND NumeroLinea = " + String.valueOf( reg_guardar.NumeroLinea );
			}
	
			// The line row is written before its answers, and the answers take their key from it.
			_app.dbHelp().ExecuteNonQuery( sql );
		 
			// Guardo las respuestas del cuestionario
			for( ObjFichaje_Respuesta r : reg_guardar.Respuestas )
			{
				// Sólo correspondientes a este registro
				r.IdParte = reg_guardar.IdParte;
				// Each answer takes the line's keys, including a line number assigned above,
				// before GuardarRespuesta chooses between insert and update; its result is not
				// checked.
				r.NumeroLinea = reg_guardar.NumeroLinea;
			 
				GuardarRespuesta( r );
			}
			 
			// Actualizo el número de línea en la tabla histórico (con el RowGuid)
			if( !reg_guardar.RowGuid.equals( "" ) )
			{
				// The history service row with the same RowGuid gets the local id and line number;
				// if there is no such row, the update changes nothing.
				sql = " UPDATE PartesTrabajo_Servicios_Historico SET ";
				sql += " PDA_IdParte = " + String.valueOf( reg_guardar.IdParte );
				sql += ", PDA_NumeroLinea = " + String.valueOf( reg_guardar.NumeroLinea );
				sql += " WHERE RowGuid = '" + reg_guardar.RowGuid.replace( "'", "''" ) + "' ";
				_app.dbHelp().ExecuteNonQuery( sql );
			}

	    	// Reached only after the line, the answers and the history link have been written.
	    	resultado = true;
		}
		catch( Exception e )
		{
			if( _app != null )
				_app.Log().LogError( "Error DatosPartesTrabajo.GuardarServicio.", e );
			
			resultado = false;
		}

		return resultado;
	}

	//
	//	BorrarServicio
	//
	public boolean BorrarServicio( ObjParteTrabajoServicio reg_borrar )
	{
		// Returns false for null or when the line is not found. Otherwise it deletes the local row
		// and its history row, and if the line had been transferred it asks the web service to
		// delete it too, identified by the parent report's Serie and Numero.
		boolean resultado;
		String sql;
		Integer CurrentValue_int;

		if( reg_borrar == null )
		{
			return false;
		}

		try
		{
			sql = " SELECT Traspasado FROM PDA_PartesTrabajo_Servicios ";
			sql += " WHERE IdParte = " + String.valueOf( reg_borrar.IdParte );
			sql += " 	AND NumeroLinea = " + String.valueOf( reg_borrar.NumeroLinea );
			
			// Reading Traspasado also serves as the existence check: no value means there is
			// nothing to delete.
			CurrentValue_int = _app.dbHelp().ExecuteScalar_Int( sql );
			if( CurrentValue_int == null )
			{
				return false;
			}
	
			// Elimino el registro linea
			sql = "DELETE FROM PDA_PartesTrabajo_Servicios ";
			sql += " WHERE IdParte = " + String.valueOf( reg_borrar.IdParte );
			sql += " 	AND NumeroLinea = " + String.valueOf( reg_borrar.NumeroLinea );
	
			// The local row is deleted first; a later failure in the web-service call does not
			// restore it.
			_app.dbHelp().ExecuteNonQuery( sql );
			
			// Borro el número de línea de la tabla histórico
			if( !reg_borrar.RowGuid.equals( "" ) )
			{
				// The history row is matched by local id and RowGuid together.
				sql = "DELETE FROM PartesTrabajo_Servicios_Historico ";
				sql += " WHERE PDA_IdParte = " + String.valueOf( reg_borrar.IdParte );
				sql += " 	AND RowGuid = '" + reg_borrar.RowGuid.replace( "'", "''" ) + "' ";
				_app.dbHelp().ExecuteNonQuery( sql );
			}
			
			// Only lines already transferred (Traspasado equal to 1) are reported to the server; a
			// failure in this inner block is logged and the method still returns true.
			if( CurrentValue_int == 1 )
			{
				// Marco como borrado el registro
				try
				{
					// Transmito el registro de servicio
					ObjWsParteTrabajoServicio reg_ws = new ObjWsParteTrabajoServicio();

					reg_ws.IdParte = reg_borrar.IdParte;
					reg_ws.NumeroLinea = reg_borrar.NumeroLinea;
					
					// The parent is read without children only for its Serie and Numero;
					// getRegistroParte never returns null, so a missing parent supplies default
					// values.
					ObjParteTrabajo reg_parte = _app.dtPartTrabj().getRegistroParte( reg_borrar.IdParte, false );

					reg_ws.Serie = reg_parte.Serie;
					reg_ws.Numero = reg_parte.Numero;

					// The server identifies the line by the parent's Serie and Numero plus the
					// local line number.
					_app.wsCl().BorrarParteTrabajoServicio( reg_ws );
				}
				catch( Exception e )
				{
					_app.Log().LogError( "Error DatosPartesTrabajo.BorrarParteServicio (Ws).", e );
				}
			}

			// True once the local delete has run, whether or not the server was notified.
			resultado = true;
		}
		catch( Exception e )
		{
			if( _app != null )
				_app.Log().LogError( "Error DatosPartesTrabajo.BorrarServicio.", e );
			
			resultado = false;
		}

		return resultado;
	}

	//
	//	GuardarInasistencia
	//
	public boolean GuardarInasistencia( ObjParteTrabajoInasistencia reg_guardar )
	{
		// Upserts one absence line and its history link, assigning the line number on the caller's
		// object when it is zero or negative.
		boolean resultado;
		String sql;
		Integer CurrentValue_int;
		String strParcial;
		int NuevoRegistro;

		if( reg_guardar == null )
		{
			return false;
		}

		try
		{
			// Boolean a String
			if( reg_guardar.Parcial == true )
			{
				strParcial = "1";
			}
			else
			{
				strParcial = "0";
			}

			// Obtengo el número de línea
			if( reg_guardar.NumeroLinea <= 0 )
			{
				// Same numbering rule as services: the highest line for the report plus one, or 1
				// when there are none.
				sql = "SELECT MAX( NumeroLinea ) FROM PDA_PartesTrabajo_Inasistencias";
				sql += " WHERE IdParte = " + String.valueOf( reg_guardar.IdParte );
				
				CurrentValue_int = _app.dbHelp().ExecuteScalar_Int( sql );
				
				if( CurrentValue_int == null )
					reg_guardar.NumeroLinea = 1;
				else
					reg_guardar.NumeroLinea = CurrentValue_int + 1;
			}
			
			// Compruebo si está creado el registro
			sql = " SELECT NumeroLinea FROM PDA_PartesTrabajo_Inasistencias";
			sql += " WHERE IdParte = " + String.valueOf( reg_guardar.IdParte );
			sql += " 	AND NumeroLinea = " + String.valueOf( reg_guardar.NumeroLinea );
			
			// Compruebo si el número de línea existe ya
			if( _app.dbHelp().ExecuteScalar_Int( sql ) != null )
			{
				// El número de línea informado existe
				NuevoRegistro = 0;
			}
			else
			{
				// El número de línea informado no existe
				NuevoRegistro = 1;
			}
		
			// A new row also gets a random RowGuid when its own is empty.
			if( NuevoRegistro != 0 )
			{
				// Insertar el registro
				if( reg_guardar.RowGuid.equals( "" ) )
					reg_guardar.RowGuid = UUID.randomUUID().toString();
				
				sql = " INSERT INTO PDA_PartesTrabajo_Inasistencias (";
				sql += "  IdParte, NumeroLinea, ";
				sql += "  CodigoEmpleado, Motivo, Observaciones, ";
				sql += "  Traspasado, Area, RowGuid, Parcial, Horas ";
				sql += " ) VALUES (";
				sql += " " + String.valueOf( reg_guardar.IdParte ) + " ";
				sql += ", " + String.valueOf( reg_guardar.NumeroLinea ) + " ";
				sql += ", " + String.valueOf( reg_guardar.CodigoEmpleado ) + " ";
				sql += ", " + String.valueOf( reg_guardar.Motivo ) + " ";
				sql += ", '" + reg_guardar.Observaciones.replace( "'", "''" ) + "' ";
				// Traspasado is written as 0 on both insert and update, with no way for the caller
				// to set it, unlike GuardarServicio.
				sql += ", " + "0";
				sql += ", '" + reg_guardar.Area.replace( "'", "''" ) + "' ";
				sql += ", '" + reg_guardar.RowGuid.replace( "'", "''" ) + "' ";
				sql += ", " + strParcial;
				// Comma replaced with a dot so the value reads as a decimal; for example, 2.5
				// hours stays 2.5.
				sql += ", " + String.valueOf( reg_guardar.Horas ).replace( ",", "." );
				sql += " ) ";
			}
			else
			{
				// Actualizar el registro
				sql = "UPDATE PDA_PartesTrabajo_Inasistencias SET ";
				sql += " CodigoEmpleado = " + String.valueOf( reg_guardar.CodigoEmpleado ) + " ";
				sql += ", Motivo = " + String.valueOf( reg_guardar.Motivo ) + " ";
				sql += ", Observaciones = '" + reg_guardar.Observaciones.replace( "'", "''" ) + "' ";
				sql += ", Traspasado = " + "0";
				sql += ", Area = '" + reg_guardar.Area.replace( "'", "''" ) + "' ";
				sql += ", Parcial = " + strParcial;
				sql += ", Horas = " + String.valueOf( reg_guardar.Horas ).replace( ",", "." );
				sql += " WHERE IdParte = " + String.valueOf( reg_guardar.IdParte );
				sql += " 	AND NumeroLinea = " + String.valueOf( reg_guardar.NumeroLinea );
			}
	
			_app.dbHelp().ExecuteNonQuery( sql );
		 
			// Actualizo el número de línea en la tabla histórico (con el RowGuid)
			if( !reg_guardar.RowGuid.equals( "" ) )
			{
				// Links the history absence row with the same RowGuid to the local id and line
				// number.
				sql = " UPDATE PartesTrabajo_Inasistencias_Historico SET ";
				sql += " PDA_IdParte = " + String.valueOf( reg_guardar.IdParte );
				sql += ", PDA_NumeroLinea = " + String.valueOf( reg_guardar.NumeroLinea );
				sql += " WHERE RowGuid = '" + reg_guardar.RowGuid.replace( "'", "''" ) + "' ";
				_app.dbHelp().ExecuteNonQuery( sql );
			}

	    	resultado = true;
		}
		catch( Exception e )
		{
			if( _app != null )
				_app.Log().LogError( "Error DatosPartesTrabajo.GuardarInasistencia.", e );
			
			resultado = false;
		}

		return resultado;
	}

	//
	//	BorrarInasistencia
	//
	public boolean BorrarInasistencia( ObjParteTrabajoInasistencia reg_borrar )
	{
		// Mirror of BorrarServicio for absence lines: false when not found, otherwise local and
		// history deletes, then a web-service delete only if the line had been transferred.
		boolean resultado;
		String sql;
		Integer CurrentValue_int;

		if( reg_borrar == null )
		{
			return false;
		}

		try
		{
			sql = " SELECT Traspasado FROM PDA_PartesTrabajo_Inasistencias ";
			sql += " WHERE IdParte = " + String.valueOf( reg_borrar.IdParte );
			sql += " 	AND NumeroLinea = " + String.valueOf( reg_borrar.NumeroLinea );
			
			// A missing Traspasado value means no such line, and nothing is deleted.
			CurrentValue_int = _app.dbHelp().ExecuteScalar_Int( sql );
			if( CurrentValue_int == null )
			{
				return false;
			}

			// Elimino el registro linea
			sql = "DELETE FROM PDA_PartesTrabajo_Inasistencias ";
			sql += " WHERE IdParte = " + String.valueOf( reg_borrar.IdParte );
			sql += " 	AND NumeroLinea = " + String.valueOf( reg_borrar.NumeroLinea );

			_app.dbHelp().ExecuteNonQuery( sql );
			
			// Borro el número de línea de la tabla histórico
			if( !reg_borrar.RowGuid.equals( "" ) )
			{
				sql = "DELETE FROM PartesTrabajo_Inasistencias_Historico ";
				sql += " WHERE PDA_IdParte = " + String.valueOf( reg_borrar.IdParte );
				sql += " 	AND RowGuid = '" + reg_borrar.RowGuid.replace( "'", "''" ) + "' ";
				_app.dbHelp().ExecuteNonQuery( sql );
			}
			
			// The web-service call's failure is logged inside this block and does not affect the
			// true result.
			if( CurrentValue_int == 1 )
			{
				try
				{
					// Transmito el registro de inasistencia
					ObjWsParteTrabajoInasistencia reg_ws = new ObjWsParteTrabajoInasistencia();

					reg_ws.IdParte = reg_borrar.IdParte;
					reg_ws.NumeroLinea = reg_borrar.NumeroLinea;
					
					ObjParteTrabajo reg_parte = _app.dtPartTrabj().getRegistroParte( reg_borrar.IdParte, false );

					reg_ws.Serie = reg_parte.Serie;
					reg_ws.Numero = reg_parte.Numero;

					_app.wsCl().BorrarParteTrabajoInasistencia( reg_ws );
				}
				catch( Exception e )
				{
					_app.Log().LogError( "Error DatosPartesTrabajo.BorrarParteInasistencia (Ws).", e );
				}
			}

			resultado = true;
		}
		catch( Exception e )
		{
			if( _app != null )
				_app.Log().LogError( "Error DatosPartesTrabajo.BorrarInasistencia.", e );
			
			resultado = false;
		}

		return resultado;
	}

	//
	//	CalcularHoraEntradaSalida
	//
	public void CalcularHoraEntradaSalida( ObjParteTrabajo reg_parte )
	{
		// Fills HoraEntrada and HoraSalida from the shift's timetable on the day of Fecha. It
		// returns at once for a saved report (IdParte above 0) whose entry year is above 2000.
		// Otherwise it needs CodigoTurno above 0 and either IdParte at or below 0 or an entry year
		// of exactly 1900. Errors are logged and leave the times as they were.
		rowTable row;
		String sql;
		SimpleDateFormat sdFecha;
		Calendar cParam;
		int anio, meses, dia;

		if( reg_parte == null )
		{
			return;
		}

		try
		{
			// El código del parte es < 0? Es un parte nuevo o la entrada está en 1900
			cParam = Calendar.getInstance();
			// The entry year decides the cases below, so HoraEntrada is read before anything else.
			cParam.setTime( reg_parte.HoraEntrada );
			
			// For example, IdParte 12 with an entry year above 2000 returns here; IdParte 12 with
			// an entry year of 1900 falls through to the shift check.
			if( reg_parte.IdParte > 0 && cParam.get( Calendar.YEAR ) > 2000 )
			{
				return;
			}
			
			// En caso contrario, hay un código de turno?
			if( reg_parte.CodigoTurno > 0 && reg_parte.IdParte <= 0 || ( reg_parte.CodigoTurno > 0 && cParam.get( Calendar.YEAR ) == 1900 ) )
			{
				// Hay código turno, cargo horas de entradas y salidas de ese turno
				sql = " SELECT MIN( HL.HoraIni ) AS HoraIni, MAX( HL.HoraFin ) AS HoraFin ";
				// Takes the earliest start and latest end over the timetable lines of the shift's
				// schedule that are marked default or have no date range, restricted to lines
				// active on the report's weekday.
				sql += " 	FROM HorariosLin AS HL ";
				sql += " 	INNER JOIN Turnos AS TR ";
				sql += " 	\tON TR.CodigoHorario = HL.IdHorario ";
				sql += " WHERE TR.CodigoInterno = " + String.valueOf( reg_parte.CodigoTurno );
				sql += ( " 	 AND ( HL.Defecto = 1 OR ( HL.FechaIni IS NULL AND HL.FechaFin IS NULL ) )" );
				// campo_dia supplies the name of the per-day flag column for Fecha, and that
				// column must equal 1.
				sql += " AND HL." + _app.dbFunc().campo_dia( reg_parte.Fecha ) + " = 1 ";
				
				row = _app.dbHelp().ExecuteDataRow( sql );
	
				// An empty HoraIni, meaning no matching timetable lines, leaves both times
				// unchanged.
				if( row != null )
				{
					// Only the hour and minute come from the timetable; year, month and day come
					// from Fecha, and the seconds are left as parsed.
					if( !row.getString( "HoraIni" ).equals( "" ) )
					{
						sdFecha = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss", Locale.FRANCE );
						
						// The timetable times must use the same yyyy-MM-dd HH:mm:ss pattern, or
						// parse throws and the catch logs the error.
						Date de = sdFecha.parse( row.getString( "HoraIni" ) );
						Date hs = sdFecha.parse( row.getString( "HoraFin" ) );
						Calendar cActual = Calendar.getInstance();
						
						cActual.setTime( reg_parte.Fecha );
						anio = cActual.get( Calendar.YEAR );
						meses = cActual.get( Calendar.MONTH );
						dia = cActual.get( Calendar.DAY_OF_MONTH );
						
						cActual.setTime( de );
						// For example, a timetable start of 22:00 on report day D gives an entry
						// of D at 22:00.
						cActual.set( anio, meses, dia, cActual.get( Calendar.HOUR_OF_DAY ), cActual.get( Calendar.MINUTE ) );
						reg_parte.HoraEntrada = cActual.getTime();
	
						cActual.setTime( hs );
						cActual.set( anio, meses, dia, cActual.get( Calendar.HOUR_OF_DAY ), cActual.get( Calendar.MINUTE ) );
						reg_parte.HoraSalida = cActual.getTime();
	
						// Si la salida es antes de la entrada, sumo un día...
						if( reg_parte.HoraSalida.before( reg_parte.HoraEntrada ) )
						{
							// Sumo un día a la fecha en curso
							cActual.add( Calendar.DATE, 1 );
							// An overnight shift, such as 22:00 to 06:00, first gives an exit at
							// 06:00 on D, which is before the entry, so the exit moves to D+1 at
							// 06:00.
							reg_parte.HoraSalida = cActual.getTime();
						}
					}
				}
			}
		}
		catch( Exception e )
		{
			if( _app != null )
				_app.Log().LogError( "Error DatosPartesTrabajo.CalcularHoraEntradaSalida.", e );
		}
	}
	
	//
	//	CargarParteHistorico
	//
	public ObjParteTrabajo CargarParteHistorico( String Serie, int Numero )
	{
		// Builds a report from the server history tables by Serie and Numero, marks it Historico,
		// and marks it and its lines Traspasado. Where a local copy exists (matched by RowGuid),
		// its header values and lines replace the history values.
		ObjParteTrabajo resultado = new ObjParteTrabajo();
		String sql;
		List<rowTable> rst;
		SimpleDateFormat sdFecha;
		// Serie escapada para las consultas
		String serieSql = String.valueOf( Serie ).replace( "'", "''" );
		
		try
		{
			// Set before any early return, so even an empty result is marked as coming from
			// history.
			resultado.Historico = true;
			
			if( Numero <= 0 )
				return resultado;

			// Nothing is loaded unless the Term_CargarPartesTrabajo parameter is on.
			if( !_app.dbFunc().ValorBooleanoParametro( SqlKeys.Term_CargarPartesTrabajo ) )
				return resultado;
			
			// Obtengo el registro
			sql = "SELECT * FROM PartesTrabajo_Historico ";
			sql += " WHERE Serie = '" + serieSql + "' ";
			sql += " AND Numero = " + String.valueOf( Numero );
				
			rowTable row = _app.dbHelp().ExecuteDataRow( sql );
			if( row == null )
			{
				return resultado;
			}
			
			// Serie and Numero are set from the arguments only when a history row exists.
			resultado.Serie = Serie;
			resultado.Numero = Numero;
			sdFecha = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss", Locale.FRANCE );
			
			// Area
			resultado.Area = row.getString( "Area" );

			// Código de Empleado
			resultado.CodigoEmpleado = row.getInt( "CodigoEmpleado" );
			
			// Código de Turno
			resultado.CodigoTurno = row.getInt( "CodigoTurno" );
			
			// Código de Zona
			resultado.CodigoZona = row.getString( "CodigoZona" );
			
			// Fecha
			String strFecha = row.getString( "Fecha" );
			if( strFecha != null && !strFecha.equals( "" ) )
			{
				resultado.Fecha = sdFecha.parse( strFecha );
			}
			
			// Finalizado
			int intValor = row.getInt( "Finalizado" );
			if( intValor == 1 )
				resultado.Finalizado = true;
			
			// Firma
			if( !row.isNull( "Firma" ) )
			{
				String strFirma = row.getString( "Firma" );
				if( !strFirma.equals( "" ) )
				{
					// Decoded from Base64 exactly as in getRegistroParte.
					resultado.Firma = Base64.decode( strFirma, Base64.DEFAULT );
				}
			}

			// Hora Entrada
			strFecha = row.getString( "HoraEntrada" );
			if( strFecha != null && !strFecha.equals( "" ) )
			{
				resultado.HoraEntrada = sdFecha.parse( strFecha );
			}
			
			// Hora Salida
			strFecha = row.getString( "HoraSalida" );
			if( strFecha != null && !strFecha.equals( "" ) )
			{
				resultado.HoraSalida = sdFecha.parse( strFecha );
			}
			
			// Hora de Inicio
			strFecha = row.getString( "HoraInicio" );
			if( strFecha != null && !strFecha.equals( "" ) )
			{
				resultado.HoraInicio = sdFecha.parse( strFecha );
			}
			
			// Hora de Fin
			strFecha = row.getString( "HoraFin" );
			if( strFecha != null && !strFecha.equals( "" ) )
			{
				resultado.HoraFin = sdFecha.parse( strFecha );
			}
			
			// IdParte
			resultado.IdParte = row.getInt( "PDA_IdParte" );
			
			// Observaciones
			resultado.Observaciones = row.getString( "Observaciones" );
			
			// RowGuid
			resultado.RowGuid = row.getString( "RowGuid" );
			
			// Traspasado
			resultado.Traspasado = true;
			 
			// Cargo los datos de la tabla partestrabajo (los datos en local sobrescriben los del servidor)
			sql = " SELECT IdParte FROM PDA_PartesTrabajo ";
			sql += " WHERE RowGuid = '" + String.valueOf( row.getString( "RowGuid" ) ).replace( "'", "''" ) + "' ";
			 
			// The local report is looked up by RowGuid rather than by PDA_IdParte; when found, its
			// id and header fields replace the history values, while Traspasado and Historico stay
			// true.
			Integer CurrentValue_int = _app.dbHelp().ExecuteScalar_Int( sql );
			if( CurrentValue_int != null )
			{
				resultado.IdParte = CurrentValue_int;
				 
				// Cargo el parte
				ObjParteTrabajo p = getRegistroParte( CurrentValue_int, false );
				 
				// The local copy is read without children; its lines are matched one by one below.
				resultado.Area = p.Area;
				resultado.CodigoEmpleado = p.CodigoEmpleado;
				resultado.CodigoTurno = p.CodigoTurno;
				resultado.CodigoZona = p.CodigoZona;
				resultado.Fecha = p.Fecha;
				resultado.HoraEntrada = p.HoraEntrada;
				resultado.HoraSalida = p.HoraSalida;
				resultado.HoraInicio = p.HoraInicio;
				resultado.HoraFin = p.HoraFin;
				resultado.Firma = p.Firma;
				resultado.Finalizado = p.Finalizado;
				resultado.Observaciones = p.Observaciones;
				resultado.RowGuid = p.RowGuid;
				resultado.Serie = p.Serie;
				resultado.Numero = p.Numero;
			}
			 
			// Servicios
			sql = "SELECT * FROM PartesTrabajo_Servicios_Historico ";
			sql += " WHERE Serie = '" + serieSql + "' ";
			sql += " AND Numero = " + String.valueOf( Numero );
			
			rst = _app.dbHelp().ExecuteDataRows( sql );
			if( rst != null )
			{
				for( rowTable rw : rst )
				{
					 // Each history line starts from the history values, with IdParte set to the
					 // local id resolved above, or to PDA_IdParte when no local copy was found.
					 ObjParteTrabajoServicio s = new ObjParteTrabajoServicio();
					 
					 // Area
					 s.Area = rw.getString( "Area" );

					 // Código de Empleado
					 s.CodigoEmpleado = rw.getInt( "CodigoEmpleado" );
					 
					 // Código de Sitio
					 s.CodigoSitio = rw.getInt( "CodigoSitio" );
					 
					 // Código de Zona
					 s.CodigoZona = rw.getString( "CodigoZona" );
					 
					 // Hora de Entrada
					 strFecha = rw.getString( "HoraEntrada" );
					 if( !strFecha.equals( "" ) )
						 s.HoraEntrada = sdFecha.parse( strFecha );
					 
					 // Hora de Salida
					 strFecha = rw.getString( "HoraSalida" );
					 if( !strFecha.equals( "" ) )
						 s.HoraSalida = sdFecha.parse( strFecha );
					 
					 // IdParte
					 s.IdParte = resultado.IdParte;
					 
					 // Motivo entrada
					 s.MotivoEntrada = rw.getInt( "MotivoEntrada" );
					 
					 // Motivo Salida
					 s.MotivoSalida = rw.getInt( "MotivoSalida" );
					 
					 // Número de línea
					 s.NumeroLinea = rw.getInt( "NumeroLinea" );
					 
					 // Observaciones
					 s.Observaciones = rw.getString( "Observaciones" );
					 
					 // RowGuid
					 s.RowGuid = rw.getString( "RowGuid" );
					 
					 // Tipo Servicio
					 s.TipoServicio = rw.getInt( "TipoServicio" );
					 
					 // Tipo servicio salida
					 s.TipoServicio_Salida = rw.getInt( "TipoServicio_Salida" );
					 
					 // Traspasado
					 s.Traspasado = true;
					 
					 // Obtengo el servicio original (los datos en local sobreescriben los del servidor)
					 if( resultado.IdParte > 0 )
					 {
						 // A local line with the same RowGuid under this report replaces the
						 // history line entirely, including its Traspasado flag and answers.
						 sql = "SELECT NumeroLinea FROM PDA_PartesTrabajo_Servicios ";
						 sql += " WHERE IdParte = " + String.valueOf( resultado.IdParte );
						 sql += " AND RowGuid = '" + String.valueOf( s.RowGuid ).replace( "'", "''" ) + "' ";
						 
						 CurrentValue_int = _app.dbHelp().ExecuteScalar_Int( sql );
						 if( CurrentValue_int != null )
						 {
							 // The local line is reloaded by id and line number through
							 // getRegistroServicio, so its answers are loaded as well.
							 s = getRegistroServicio( resultado.IdParte, CurrentValue_int );
						 }
					 }
					 
					 resultado.Servicios.add( s );
				}
			}
			 
			// Inasistencias
			sql = "SELECT * FROM PartesTrabajo_Inasistencias_Historico ";
			sql += " WHERE Serie = '" + serieSql + "' ";
			sql += " AND Numero = " + String.valueOf( Numero );
			
			rst = _app.dbHelp().ExecuteDataRows( sql );

			if( rst != null )
			{
				for( rowTable rw : rst )
				{
					// Absence lines follow the same rule: history values first, replaced by the
					// local line with the same RowGuid when one exists.
					ObjParteTrabajoInasistencia i = new ObjParteTrabajoInasistencia();
					
					// Area
					i.Area = rw.getString( "Area" );

					// Código Empleado
					i.CodigoEmpleado = rw.getInt( "CodigoEmpleado" );
					
					// Motivo
					i.Motivo = rw.getInt( "Motivo" );
					 
					// Número línea
					i.NumeroLinea = rw.getInt( "NumeroLinea" );
					 
					// Observaciones
					i.Observaciones = rw.getString( "Observaciones" );
					 
					// RowGuid
					i.RowGuid = rw.getString( "RowGuid" );
					
					// Parcial
					intValor = rw.getInt( "Parcial" );
					if( intValor == 1 )
						i.Parcial = true;
					
					// Horas
					i.Horas = rw.getDouble( "Horas" );	
					
					// Traspasado
					i.Traspasado = true;
					 
					// Obtengo la inasistencia original (los datos en local sobreescriben los del servidor)
					if( resultado.IdParte > 0 )
					{
						// Only checked when a local report id is known.
						sql = "SELECT NumeroLinea FROM PDA_PartesTrabajo_Inasistencias ";
						sql += " WHERE IdParte = " + String.valueOf( resultado.IdParte );
						sql += " AND RowGuid = '" + String.valueOf( i.RowGuid ).replace( "'", "''" ) + "' ";
						
						CurrentValue_int = _app.dbHelp().ExecuteScalar_Int( sql );
						if( CurrentValue_int != null )
						{
							i = getRegistroInasistencia( resultado.IdParte, CurrentValue_int );
						}
					}
					 
					resultado.Inasistencias.add( i );
				}
			}
		}
		catch( Exception e )
		{
			// An error leaves a partly filled report that is still marked Historico.
			_app.Log().LogError( "Error DatosPartesTrabajo.CargarParteHistorico.", e );
		}
		
		return resultado;
	}

	//
	//	GuardarRespuesta
	//
	public boolean GuardarRespuesta( ObjFichaje_Respuesta reg_guardar )
	{
		// Upserts one questionnaire answer keyed by IdParte, NumeroLinea, CodigoCuestionario,
		// NumeroPregunta and EsSalida, so the same question can hold one entry answer and one exit
		// answer.
		boolean resultado;
		String sql, strEsSalida;
		String strNoVisible, strNoPeriodicidad;

		if( reg_guardar == null )
		{
			return false;
		}

		try
		{
			// Boolean fields are turned into 1 or 0; EsSalida is also part of the lookup key.
			if( reg_guardar.EsSalida == true )
				strEsSalida = "1";
			else
				strEsSalida = "0";
			
			if( reg_guardar.NoVisible == true )
				strNoVisible = "1";
			else
				strNoVisible = "0";
			
			if( reg_guardar.NoPeriodicidad == true )
				strNoPeriodicidad = "1";
			else
				strNoPeriodicidad = "0";
			
			// The existence check uses the full five-part key; a match leads to UPDATE, otherwise
			// INSERT.
			sql = " SELECT NumeroPregunta FROM PDA_PartesTrabajo_Servicios_Respuestas ";
			sql += " WHERE IdParte = " + String.valueOf( reg_guardar.IdParte );
			sql += " 	AND NumeroLinea = " + String.valueOf( reg_guardar.NumeroLinea );
			sql += " 	AND CodigoCuestionario = " + String.valueOf( reg_guardar.CodCuestionario );
			sql += " 	AND NumeroPregunta = " + String.valueOf( reg_guardar.NumPregunta );
			sql += " 	AND EsSalida = " + strEsSalida;
			
			// Compruebo si el número de pregunta existe ya
			if( _app.dbHelp().ExecuteScalar_Int( sql ) != null )
			{
				// El número de pregunta informado existe
				sql = " UPDATE PDA_PartesTrabajo_Servicios_Respuestas SET ";
				
				// A null Respuesta is stored as SQL NULL; RespuestaMemo, Observaciones and
				// CodigoRespuesta are always quoted text on both branches.
				if( reg_guardar.Respuesta == null )
					sql += "  Respuesta = NULL, ";
				else
					sql += "  Respuesta = '" + reg_guardar.Respuesta.replace( "'", "''" ) + "', ";

				sql += " RespuestaMemo = '" + reg_guardar.RespuestaMemo.replace( "'", "''" ) + "', ";
				
				sql += " Observaciones = '" + reg_guardar.Observaciones.replace( "'", "''" ) + "', ";
				sql += "  CodigoRespuesta = '" + reg_guardar.CodigoRespuesta.replace( "'", "''" ) + "', ";
				// Every save resets Traspasado to 0.
				sql += "  Traspasado = 0, ";
				sql += " NoVisible = " + strNoVisible + ", ";
				sql += "  NoPeriodicidad = " + strNoPeriodicidad + ", ";
				sql += "  Periodicidad = " + String.valueOf( reg_guardar.Periodicidad ) + " ";
				sql += " WHERE IdParte = " + String.valueOf( reg_guardar.IdParte );
				sql += " 	AND NumeroLinea = " + String.valueOf( reg_guardar.NumeroLinea );
				sql += " 	AND CodigoCuestionario = " + String.valueOf( reg_guardar.CodCuestionario );
				sql += " 	AND NumeroPregunta = " + String.valueOf( reg_guardar.NumPregunta );
				sql += " 	AND EsSalida = " + strEsSalida;
				sql += " ";
			}
			else
			{
				// El número de pregunta informado no existe
				sql = " INSERT INTO PDA_PartesTrabajo_Servicios_Respuestas (";
				sql += " IdParte, NumeroLinea, EsSalida, CodigoCuestionario, NumeroPregunta, ";
				sql += "  Respuesta, Observaciones, CodigoRespuesta, Traspasado, ";
				sql += " NoVisible, NoPeriodicidad, Periodicidad, RespuestaMemo ";
				sql += "  ) VALUES (";
				sql += " " + String.valueOf( reg_guardar.IdParte );
				sql += ", " + String.valueOf( reg_guardar.NumeroLinea );
				sql += ", " + strEsSalida;
				sql += ", " + String.valueOf( reg_guardar.CodCuestionario );
				sql += ", " + String.valueOf( reg_guardar.NumPregunta );
				
				if( reg_guardar.Respuesta == null )
					sql += ", NULL ";
				else
					sql += ", '" + reg_guardar.Respuesta.replace( "'", "''" ) + "' ";
				
				sql += ", '" + reg_guardar.Observaciones.replace( "'", "''" ) + "' ";
				sql += ", '" + reg_guardar.CodigoRespuesta.replace( "'", "''" ) + "' ";
				sql += ", " + "0";
				sql += ", " + strNoVisible;
				sql += ", " + strNoPeriodicidad;
				sql += ", " + String.valueOf( reg_guardar.Periodicidad );
				sql += ", '" + reg_guardar.RespuestaMemo.replace( "'", "''" ) + "' ";
				sql += " ) ";
			}
	
			// A single statement runs, either the UPDATE or the INSERT built above.
			_app.dbHelp().ExecuteNonQuery( sql );
		 
			resultado = true;
		}
		catch( Exception e )
		{
			if( _app != null )
				_app.Log().LogError( "Error DatosPartesTrabajo.GuardarRespuesta.", e );
			
			// Any exception, including one from a text field that is null, is logged and reported
			// as false.
			resultado = false;
		}

		return resultado;
	}
}
