package syrador.ad.cleantec;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.ksoap2.serialization.SoapObject;

// **********************************************************************************************
// **** Clase TablasCache: Contiene funciones para la obtención de las tablas cache
// **** a partir de los datos de los web services.
// **********************************************************************************************
public class TablasCache
{

	private CleanTECApp _app = null;

	/**
	 * Carries the URL and target file name to the download task. nombFichero receives the rowguid.
	 */
	private class ParamsDescarga
	{
	    public String urlDescarga = "";
	    public String nombFichero = "";
	}
	

	/*
	 * Actualiza la tabla "Empleados_Horarios" con los datos obtenidos del webservice correspondiente.
	 *  * Parametros de entrada:
	 * 			- resSoap: objeto parseado con datos necesarios para rellenar la tabla.
	 * Salida:	
	 *	Devolveremos True cuando no se produzcan errores en la función, y false si se produce algún error
	 *	 		Ademas devolveremos True si esta desactivada la carga de horarios en las opciones de la aplicacion.
	 */
	public synchronized boolean Actualizar_Empleados_Horarios( SoapObject resSoap )
	{
		// Any exception, including a non-numeric field or a property that is not a SoapObject,
		// leaves the original table untouched and returns false. The swap below is never reached.
		try
		{
			//Comprobamos que se ha obtenido resultado del web service.
			if ( resSoap == null )
			{
				//Retornamos false si la carga de horarios esta activada.
				return ! _app.dbFunc().ValorBooleanoParametro( SqlKeys.Term_CargarHorariosEmpleados );
			}
			
			String sql = "";
			
			
			//Creamos e inicializamos tabla temporal
			sql = _app.dbHelp().sqlEmplHor.replace( "IF NOT EXISTS Empleados_Horarios " , "IF NOT EXISTS Tmp_Empleados_Horarios " ) ;
			this.getApp().dbHelp().ExecuteNonQuery( sql );

			// CREATE IF NOT EXISTS keeps a Tmp table left by an earlier run that failed before the
			// rename, so its rows are cleared here.
			sql = "DELETE FROM Tmp_Empleados_Horarios ";
			this.getApp().dbHelp().ExecuteNonQuery( sql );
			
			//Rellenamos la tabla temporal con los datos obtenidos del web service.
		    int r = 0;
		    int i = 0;
		    int cont = 0;
		    SoapObject so1 = null;
		    SoapObject so2 = null;
		    
		    int CodigoEmpleado = 0;
		    int NumLinea = 0;
		    int CodigoHorario = 0;
		    String NoLaborable = "0";
		    Date FechaInicio = null;
		    Date FechaFin = null;
		    String rowguid = "";
		    
			//Variables para la clase SimpleDateFormat.
	        SimpleDateFormat formatterRead = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.FRANCE);
	        SimpleDateFormat formatterYear = new SimpleDateFormat("yyyy", java.util.Locale.FRANCE);
	        SimpleDateFormat formatterWrite = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.FRANCE);

	        
		 	// Each top-level property holds the table at index 0, and that table's properties are
		 	// the rows.
		 	for( r = 0; r < resSoap.getPropertyCount(); r++)
		 	{
		 		so1 = (SoapObject) resSoap.getProperty( r );
		 		if ( so1 == null ) continue;
		 		if ( so1.getPropertyCount() <= 0 ) continue;
		 		
		 		//El primer elemento (0) es la tabla.
		 		so1 = (SoapObject) so1.getProperty( 0 );
		 		if ( so1.getPropertyCount() <= 0 ) continue;
				
				for( i = 0; i < so1.getPropertyCount(); i++)
				{
					so2 = (SoapObject) so1.getProperty( i );
					if ( so2 == null ) continue;
					if ( ! so2.hasProperty("CodigoEmpleado") ) continue;
					if ( ! so2.hasProperty("NumLinea") ) continue;
					
					//Inicializamos variables;
					CodigoEmpleado = 0;
					NumLinea = 0;
					CodigoHorario = 0;
					NoLaborable = "0";
					String strFechaInicio = "NULL";
					String strFechaFin = "NULL";
					rowguid = "";
					
					//Limpiamos las variables de fecha para que recoja fecha de la maquina.
					FechaInicio = new FechaVacia().getDate();
					FechaFin = new FechaVacia().getDate();
							
					// Both properties are guaranteed by the checks above, so the 0 fallback is
					// never taken for CodigoEmpleado or NumLinea.
					CodigoEmpleado = so2.hasProperty("CodigoEmpleado") ? Integer.parseInt( so2.getProperty("CodigoEmpleado").toString() ):0;
					NumLinea = so2.hasProperty("NumLinea") ? Integer.parseInt( so2.getProperty("NumLinea").toString() ):0;
					CodigoHorario = so2.hasProperty("CodigoHorario") ? Integer.parseInt( so2.getProperty("CodigoHorario").toString() ):0;
					
					// Only the exact text "true" maps to 1. Anything else, or a missing property,
					// stores 0.
					NoLaborable = ( so2.hasProperty("NoLaborable") && so2.getProperty("NoLaborable").toString().equals("true") ) ? "1":"0";
					
					if ( so2.hasProperty("FechaInicio") )
					{
					    // The first 19 characters of a "yyyy-MM-ddTHH:mm:ss..." value are kept and
					    // the T is replaced by a space, so fractions and offsets are dropped. A
					    // value shorter than 19 characters, or one that does not parse, throws,
					    // and the whole update returns false.
					    FechaInicio = formatterRead.parse( so2.getProperty("FechaInicio").toString().substring( 0,19 ).replace("T"," "));
					    // A year of 1900 is treated as an empty date, so the column stays NULL.
					    if ( formatterYear.format( FechaInicio ).equals( "1900" ) == false )
					    {
					    	strFechaInicio  = "'" + formatterWrite.format( FechaInicio ) + "'";
					    }
					}
					
					if ( so2.hasProperty("FechaFin") )
					{
					    FechaFin = formatterRead.parse( so2.getProperty("FechaFin").toString().substring( 0,19 ).replace("T"," "));
					    if ( formatterYear.format( FechaFin ).equals( "1900" ) == false )
					    {
					    	strFechaFin =  "'" + formatterWrite.format( FechaFin ) + "'";
					    }
					}
					
					rowguid = so2.hasProperty("rowguid") ? so2.getProperty("rowguid").toString():"";
					// "anyType{}" is the text ksoap2 gives for an empty element, so it is stored
					// as an empty string.
					if ( rowguid.equals("anyType{}") ) { rowguid  = ""; }
					
					//Hacemos SQL.
					sql  = "INSERT INTO Tmp_Empleados_Horarios (  CodigoEmpleado, NumLinea, CodigoHorario, NoLaborable,  ";
					sql += "FechaInicio, FechaFin, rowguid  ) VALUES (  ";
					sql += String.valueOf( CodigoEmpleado ) +  ",  ";
					sql += String.valueOf( NumLinea ) + ",  ";
					sql += String.valueOf( CodigoHorario ) + ",  ";
					sql += NoLaborable + ",  ";
					sql += strFechaInicio + ",  ";
					sql += strFechaFin + ",  ";
					// Single quotes are doubled so the value stays inside the SQL literal.
					sql += "'" + rowguid.replace("'","''") + "' ";
					sql += " ) ";
					
			    	//Ejecutamos sql.
					_app.dbHelp().ExecuteNonQuery( sql );
					
					// Counts the inserted rows. This is the number passed to ActualizarInfoSync.
					cont++;
				} //Fin i.
			} 
			
		 	//Reemplazamos la tabla original con la temporal.
		 	this.getApp().dbHelp().ExecuteNonQuery( "DROP TABLE IF EXISTS Empleados_Horarios" );
		 	this.getApp().dbHelp().ExecuteNonQuery( "ALTER TABLE Tmp_Empleados_Horarios RENAME TO Empleados_Horarios" );
		 	
		 	
			//Actualizamos fecha y hora de la infoSync.
			ActualizarInfoSync( "Empleados_Horarios" , cont );

		 			 	
		} catch( Exception e ) { _app.Log().LogError("Error TablasCache.Actualizar_Empleados_Horarios.", e ); return false; }

		return true;
	}
	

	
	/*
	 * Obtiene el número de sitios al que tiene acceso el operario de forma manual y lo guarda en la aplicación.
	 * Parametros de entrada:	
	 *	resSoap: objeto parseado con los datos del web service.
	 * Salida:	
	 *	True si se ha obtenido la cuenta. En caso de error se guarda -2 como cuenta y se devuelve false.
	 *	Si no hay datos, devolveremos True si esta desactivada la descarga de sitios manual.
	 */
	public synchronized boolean Actualizar_SitiosManualCuenta( SoapObject resSoap )
	{
		boolean ok = false;

		try { 
			if ( resSoap == null )
			{
				//Retornamos false si la carga de los sitios manual/cuenta está activada.
				return ! _app.dbFunc().ValorBooleanoParametro( SqlKeys.Term_DescargaSitiosManual );
			}
		
			
		    int r = 0;
		    int i = 0;
		    SoapObject so1 = null;
		    SoapObject so2 = null;
		    
		    int Cuenta = 0;
		    
		    
		 	for( r = 0; r < resSoap.getPropertyCount(); r++)
		 	{
		 		so1 = (SoapObject) resSoap.getProperty( r );
		 		if ( so1 == null ) continue;
		 		if ( so1.getPropertyCount() <= 0 ) continue;
		 		
		 		//El primer elemento (0) es la tabla.
		 		so1 = (SoapObject) so1.getProperty( 0 );
		 		if ( so1.getPropertyCount() <= 0 ) continue;
				
				for( i = 0; i < so1.getPropertyCount(); i++)
				{
					so2 = (SoapObject) so1.getProperty( i );
					if ( so2 == null ) continue;
					if ( ! so2.hasProperty("Cuenta") ) continue;
							
					// If several rows carry Cuenta, each one overwrites the stored count, so the
					// last one wins.
					Cuenta = Integer.parseInt( so2.getProperty("Cuenta").toString() );
		    		_app.SetCuentaSitiosDescarga( Cuenta );
					ok = true;
				} 
		 	}
		 	
		 	//Si no hay cuenta ha habido algún error.
		 	if ( ! ok )
		 	{
		 		// -2 marks that no count was obtained. The catch below stores the same value.
		 		_app.SetCuentaSitiosDescarga( -2 );
		 	}
	 			 	
		} catch( Exception e ) { _app.Log().LogError("Error TablasCache.Actualizar_SitiosManualCuenta.", e ); _app.SetCuentaSitiosDescarga( -2 ); }
		
		return ok;
	}
	
	

    /*
     * Descarga los ficheros correspondientes a los servicios de la función comprobar servicios acceso siempre y
     * cuando el fichero no exista ya en el movil o la carga este contemplada desde el apartado de descarga documentación.
	 * Parametros de entrada:	
	 *	resSoap: objeto parseado con datos necesarios para rellenar la tabla.
	 * Salida:
	 *
	 *	Devolveremos True cuando no se produzcan errores en la función, y false si se produce algún error
     */
	private synchronized Boolean Descarga_Servicios_Ficheros( SoapObject resSoap )
	{
		boolean ok = false;

		int cont = 0;
		try 
		{
			if ( resSoap == null )
			{
				//Sin datos del web service.
				_app.SetCuentaFicherosDescarga( -2 );
				return false;
			}
		
		    int r = 0;
		    int i = 0;

		    SoapObject so1 = null;
		    SoapObject so2 = null;
		    
		    //Ruta donde se guardaran los ficheros de los servicios.
			String strCarpetaFics = _app.CarpetaFicheros();
		    
		    //Variables servicio.
		    Integer IdTarea;
		    String rowidSvc;
		    String UrlDescarga;
		    int NumeroFichero = 0;
		    int TipoFichero;
		    String NombreFichero ;
		    String Observaciones;
		    String rowguid;
		    String TipoDocumento;
		    boolean eliminarFichero;
		    
		    //File con la descripcion del archivo. Utilizado para comprobar que no exista ya en el movil.
		    File theFile;
		    
			//Comprobamos que el ficher no se haya descargado en otra función comprobarAcceso.
		    String sql;
		    Integer numeroFichero;
			
		 	for( r = 0; r < resSoap.getPropertyCount(); r++)
		 	{
		 		so1 = (SoapObject) resSoap.getProperty( r );
		 		if ( so1 == null ) continue;
		 		if ( so1.getPropertyCount() <= 0 ) continue;
		 		
		 		//El primer elemento (0) es la tabla.
		 		so1 = (SoapObject) so1.getProperty( 0 );
		 		if ( so1.getPropertyCount() <= 0 ) continue;
				
				for( i = 0; i < so1.getPropertyCount(); i++)
				{
					so2 = (SoapObject) so1.getProperty( i );
					if ( so2 == null ) continue;
					
					if ( ! ( so2.hasProperty("rowidSvc") && 
							 so2.hasProperty("UrlDescarga") && 
							 so2.hasProperty("rowguid") ) ) continue;

					rowidSvc = so2.getProperty("rowidSvc").toString();
					
					//nos inicializan las variables.
					IdTarea = 0;
					NumeroFichero = 0;
					TipoFichero = 0;
					
					NombreFichero = "";
					Observaciones = "";
					TipoDocumento = "";
					
				    //Comprobamos que el fichero no haya sido descargado por otra opción (Documentación).
					//rowguid se usa como nombre del fichero tanto en servicios como en doc.
					rowguid = "";
					
					Integer nombreFichero = new Integer( 0 );

					if ( so2.hasProperty("NumeroFichero") ) { NumeroFichero = Integer.parseInt( so2.getProperty("NumeroFichero").toString() ); }
					if ( so2.hasProperty("TipoFichero") ) { TipoFichero = Integer.parseInt( so2.getProperty("TipoFichero").toString() ); }
					if ( so2.hasProperty("NombreFichero") ) { NombreFichero = so2.getProperty("NombreFichero").toString(); if ( NombreFichero.equals("anyType{}") ) { NombreFichero  = ""; } }
					if ( so2.hasProperty("Observaciones") ) { Observaciones = so2.getProperty("Observaciones").toString(); if ( Observaciones.equals("anyType{}") ) { Observaciones  = ""; } }
					if ( so2.hasProperty("rowguid") ) { rowguid = so2.getProperty("rowguid").toString(); if ( rowguid.equals("anyType{}") ) { rowguid  = ""; } }
					if ( so2.hasProperty("TipoDocumento") ) { TipoDocumento = so2.getProperty("TipoDocumento").toString(); if ( TipoDocumento.equals("anyType{}") ) { TipoDocumento  = ""; } }
					
					
					//Comprobamos Fichero Manual.
					eliminarFichero = false;
					
					// rowidSvc must match a task's RowGuid. With no matching task IdTarea stays 0
					// and the row is skipped.
					sql = " SELECT IdTarea FROM PDA_Tareas WHERE RowGuid = '" + rowidSvc.replace("'","''") + "' ";
					IdTarea = _app.dbHelp().ExecuteScalar_Int( sql );
					if ( IdTarea == null ) { IdTarea = 0; }
					
					if ( so2.hasProperty("UrlDescarga") && IdTarea > 0 )
					{
						UrlDescarga = so2.getProperty("UrlDescarga").toString();
						if ( UrlDescarga.equals("anyType{}") ) { UrlDescarga  = ""; }
						
					    if ( UrlDescarga.equals( "" ) == false )
					    {
							//Comprobamos que no exista con DescManual = 1.
					   		sql = "SELECT NumeroFichero FROM PDA_Tareas_Ficheros ";
					   		sql += " WHERE IdTarea = " + String.valueOf(IdTarea);
					   		sql += "	AND RowGuid = '" + rowguid.replace("'","''") + "' AND DescManual = 1 ";
					 		// eliminarFichero ends up true when a manual (DescManual = 1) record
					 		// exists or when no record exists at all. Only a non-manual record
					 		// with the file already on disk skips the download.
					 		numeroFichero = _app.dbHelp().ExecuteScalar_Int( sql );
					 		
					 		if ( numeroFichero == null ) 
					 		{
						   		//No exite con DescManual = 1, por lo que comprobamos que no exista con DescManual = 0.
						   		sql = "SELECT NumeroFichero FROM PDA_Tareas_Ficheros ";
						   		sql += " WHERE IdTarea = " + String.valueOf(IdTarea);
						   		sql += "	AND RowGuid = '" + rowguid.replace("'","''") + "' AND ( DescManual = 0 OR DescManual IS NULL ) ";
						 		numeroFichero = _app.dbHelp().ExecuteScalar_Int( sql );
						 		if ( numeroFichero == null )
						 		{
	 								eliminarFichero = true;
						 		}
					 		}
					 		else
					 		{
					 			//Existe con DescManual = 1: se vuelve a descargar.
					 			eliminarFichero = true;
					 		}
				 		    
							//Creamos objeto que luego hará la descarga.
					    	ParamsDescarga desc = new ParamsDescarga();
					    	desc.urlDescarga = UrlDescarga;
					    	desc.nombFichero = rowguid;
					    	
							//Comprobamos que el fichero no exista ya en el movil.
							theFile = new File( strCarpetaFics + "/" + rowguid );
							
							//Descargamos el fichero.
							if ( ! theFile.exists() || eliminarFichero )
							{
							    //Ejecuta el proceso de descarga.
								String ficheroLoc = ( String ) new tareaDescargaFicheroWs2().execute( desc ).get();
								boolean error = false;
								// A null path counts as a failed download. The file is then
								// neither registered nor counted.
								if (  ficheroLoc == null ) { ficheroLoc = ""; _app.Log().LogError( "Error Descarga Fichero (Servicio): " + rowguid , null ); error = true; }
								
								System.gc();
								
								//Solo registramos el fichero si la descarga ha ido bien.
								if ( error == false )
								{
							   		//Comprobamos que no exista con el nombre el rowguid.
							   		sql = "SELECT NumeroFichero FROM PDA_Tareas_Ficheros ";
							   		sql += " WHERE IdTarea = " + String.valueOf(IdTarea);
							   		sql += "	AND RowGuid = '" + rowguid.replace("'","''") + "' ";
							 		// A row is inserted only if none exists for this task and
							 		// rowguid. A forced re-download of an already registered file
							 		// therefore adds no duplicate row, but it is still counted.
							 		if(  _app.dbHelp().ExecuteScalar_Int( sql ) == null )
							 		{
								   		//Comprobamos que no exista con el nombre el NumeroFichero.
								   		sql = "SELECT NumeroFichero FROM PDA_Tareas_Ficheros ";
								   		sql += " WHERE IdTarea = " + String.valueOf(IdTarea);
								   		sql += "	AND NumeroFichero = " + String.valueOf(NumeroFichero) + " ";
								 		// If the incoming NumeroFichero is already taken in this
								 		// task, the next free one after the maximum is used.
								 		// Example: existing 1, 2, 5 with incoming 2 gives 6.
								 		if(  _app.dbHelp().ExecuteScalar_Int( sql ) != null )
								 		{
									   		sql = "SELECT MAX( NumeroFichero ) FROM PDA_Tareas_Ficheros  WHERE IdTarea = " + String.valueOf(IdTarea);
									 		// MAX is not null here because the previous query just
									 		// found a row for this task.
									 		NumeroFichero = _app.dbHelp().ExecuteScalar_Int( sql );
									 		NumeroFichero++;
								 		}
								 		
										//Registramos el fichero en la tabla para poder cargarlo al seleccionarlo desde la tarea correspondiente.
										sql  = " INSERT INTO PDA_Tareas_Ficheros (  IdTarea, NumeroFichero, TipoFichero, NombreFichero,  RutaFichero,";
										sql += " Observaciones, Traspasado, RowGuid,  TipoDocumento, RowIdSvc, DescManual   ) VALUES (  " + String.valueOf( IdTarea ) + ", "; 
										sql += " " + String.valueOf( NumeroFichero ) + ", "; 
										sql += " " + String.valueOf( TipoFichero ) + ", ";
										sql += " '" + NombreFichero.replace("'","''") + "', "; 
										sql += " '" + ficheroLoc.replace("'","''") + "', ";
										sql += " '" + Observaciones.replace("'","''") + "', "; 
										// Traspasado and DescManual are both stored as 1.
										sql += " 1, ";
										sql += " '" + rowguid.replace("'","''") + "',  "; 
										sql += " '" + TipoDocumento.replace("'","''") + "',  ";
										sql += " '" + rowidSvc.replace("'","''") + "',  ";
										sql += " 1 ) ";
					
								    	//Ejecutamos sql.
										_app.dbHelp().ExecuteNonQuery( sql );
							 		}

							 		//Contador de servicios descargados.
							 		cont++;
								}
							}
					    } //Fin UrlDescarga <> ""
					} //Fin Comprobar Fichero manual.

				} //Fin i.
			} 

		 	// Set only if every row was processed without an exception.
		 	ok = true;
	 			 	
		} catch( Exception e ) { _app.Log().LogError("Error TablasCache.Descarga_Servicios_Ficheros.", e );  }
		finally
		{
			System.gc();
			// Runs on every exit path, so the count is reported even after an exception, covering
			// the files handled up to that point.
			_app.SetCuentaFicherosDescarga( cont ); 
		}
		
		return ok;
	}

	
	/*
	 * Actualiza la tabla de TiposServicios_ListasProductos con los datos obtenidos del webservice correspondiente.
	 * Parametros de entrada:	
	 *	resSoap: objeto parseado con datos necesarios para rellenar la tabla.
	 * Salida:
	 *
	 *	Devolveremos True cuando no se produzcan errores en la función, y false si se produce algún error
	 *	Ademas devolveremos True si esta desactivada la carga de listas de productos en las opciones de la aplicacion.
	 */
	private synchronized boolean Actualizar_TiposServicios_ListasProductos( SoapObject resSoap )
	{
		boolean ok = false;

		try 
		{
			int cont = 0;
			if ( resSoap == null )
			{
				//Retornamos false si la carga de listas de productos está activada.
				return ! _app.dbFunc().ValorBooleanoParametro( SqlKeys.Term_CargarListasProductos );
			}
			
			//Nombre de la tabla a utilizar.
			String sqlTabla = "TiposServicios_ListasProductos";
		    
		    //Creamos tabla temporal basada en estructura inicial
			String sqlTiposServLProd = _app.dbHelp().sqlTipServLProd.replace( "IF NOT EXISTS TiposServicios_ListasProductos " , "IF NOT EXISTS Tmp_TiposServicios_ListasProductos " ) ;
			
			// CREATE IF NOT EXISTS leaves an existing Tmp table as it is, so its rows are cleared
			// next and its columns are checked below.
			this.getApp().dbHelp().ExecuteNonQuery( sqlTiposServLProd );
			
			String sqlDelete = "DELETE FROM Tmp_" + sqlTabla;
			this.getApp().dbHelp().ExecuteNonQuery( sqlDelete );
			
			//Comprobamos si la tabla tiene el campo CodigoArea
			if( !getApp().dbHelp().ExisteColumna("Tmp_TiposServicios_ListasProductos","CodigoArea") ){
				// The INSERT below always writes CodigoArea, so the column must exist in the Tmp
				// table before any row is added.
				getApp().dbHelp().ExecuteNonQuery("ALTER TABLE Tmp_TiposServicios_ListasProductos ADD COLUMN CodigoArea nvarchar(20) ");
			}

			
		    int r = 0;
		    int i = 0;

		    SoapObject so1 = null;
		    SoapObject so2 = null;
		    
		    //Variables tabla.
		    int TipoServicio;
		    int NumLinea;
		    String TipoSitio;
		    int ListaProductos;
		    String CodigoArea;
		    
		 	for( r = 0; r < resSoap.getPropertyCount(); r++)
		 	{
		 		so1 = (SoapObject) resSoap.getProperty( r );
		 		if ( so1 == null ) continue;
		 		if ( so1.getPropertyCount() <= 0 ) continue;
		 		
		 		//El primer elemento (0) es la tabla.
		 		so1 = (SoapObject) so1.getProperty( 0 );
		 		if ( so1.getPropertyCount() <= 0 ) continue;
				
				for( i = 0; i < so1.getPropertyCount(); i++)
				{
					so2 = (SoapObject) so1.getProperty( i );
					if ( so2 == null ) continue;
					if ( ! so2.hasProperty("TipoServicio") ) continue;
					if ( ! so2.hasProperty("ListaProductos") ) continue;
					
					//nos inicializan las variables.
					TipoServicio = 0;
					NumLinea = 0;				
					TipoSitio = "";
					CodigoArea = "";
					ListaProductos = 0;
					
					TipoServicio = so2.hasProperty("TipoServicio") ? Integer.parseInt( so2.getProperty("TipoServicio").toString()):0;
					// NumLinea is optional and defaults to 0. TipoServicio and ListaProductos are
					// guaranteed by the checks above.
					NumLinea = so2.hasProperty("NumLinea") ? Integer.parseInt( so2.getProperty("NumLinea").toString()):0;
					if ( so2.hasProperty("TipoSitio") ) { TipoSitio = so2.getProperty("TipoSitio").toString(); if ( TipoSitio.equals("anyType{}") ) { TipoSitio  = ""; } }
					ListaProductos = so2.hasProperty("ListaProductos") ? Integer.parseInt( so2.getProperty("ListaProductos").toString()):0;
					if ( so2.hasProperty("CodigoArea") ) { CodigoArea = so2.getProperty("CodigoArea").toString(); if ( CodigoArea.equals("anyType{}") ) { CodigoArea  = ""; } }
		
					//Hacemos SQL.
					String sqlInsert = "INSERT INTO Tmp_TiposServicios_ListasProductos ( ";
					sqlInsert += " TipoServicio, NumLinea, TipoSitio, CodigoArea, ListaProductos  ) VALUES (  ";
					sqlInsert += String.valueOf( TipoServicio ) +  ",  ";
					sqlInsert += String.valueOf( NumLinea ) + ",  ";
					sqlInsert += "'" + TipoSitio.replace("'","''") + "' ";
					sqlInsert += " ,'" + CodigoArea.replace("'","''") + "' ";
					sqlInsert += " , " + String.valueOf( ListaProductos ) ;
					sqlInsert += " ) ";
					
			    	//Ejecutamos sql.
					_app.dbHelp().ExecuteNonQuery( sqlInsert );
					
		
					cont++;
				} //Fin i.
			} 
			
			//Reemplazamos la tabla original con la temporal.
		 	this.getApp().dbHelp().ExecuteNonQuery( "DROP TABLE IF EXISTS " + sqlTabla );
		 	this.getApp().dbHelp().ExecuteNonQuery( "ALTER TABLE Tmp_" + sqlTabla + " RENAME TO " + sqlTabla );
		 	
			//Actualizamos fecha y hora de la infoSync.
			ActualizarInfoSync( sqlTabla, cont );
		 	
		 	// Reached only after the swap and the infoSync update succeed. Any exception returns
		 	// false.
		 	ok = true;
		 	
		} catch( Exception e ) { _app.Log().LogError("Error TablasCache.Actualizar_TiposServicios_ListasProductos.", e );  }
		
		return ok;
	}
	
} //fin TablasCache
