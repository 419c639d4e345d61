package syrador.ad.cleantec;
import java.text.SimpleDateFormat;
import java.util.Locale;
import org.ksoap2.serialization.SoapObject;

/**
 * Refreshes local cache tables from SOAP responses. Each table is rebuilt in a Tmp_ copy and
 * swapped in only after every row has been inserted.
 */
public class TablasCache
{

	private CleanTECApp _app;



	//**************************************************************************************
	//*                        ACTUALIZAR HORARIOS LINEA
	//**************************************************************************************
	public synchronized boolean ActualizarHorariosLin( SoapObject oResultados )
	{
		boolean bRet = false;

		try
		{

			// With no response, nothing is touched. The result is a failure only when a parameter
			// that relies on this table is active; otherwise the missing data counts as success.
			if ( oResultados == null )
			{
				if ( _app.dbFunc().ValorBooleanoParametro( SqlKeys.Activo_PartesTrabajo ) ||
						_app.dbFunc().ValorBooleanoParametro( SqlKeys.Term_FichajeEmpleado ) )
				{
					return false;
				}

				return true;
			}


			// crea tabla temporal
			String sSql = _app.dbHelp().sqlHorariosLin;
			// The temporary table is built from the real table's CREATE text with only the name
			// swapped. The search text must match sqlHorariosLin exactly, trailing space included.
			// If it does not match, nothing is replaced and the DELETE below fails on a missing
			// Tmp_HorariosLin.
			sSql = sSql.replace( "IF NOT EXISTS HorariosLin ", "IF NOT EXISTS Tmp_HorariosLin " );
			_app.dbHelp().ExecuteNonQuery( sSql );

			// borra datos de la tabla temporal
			sSql = "DELETE FROM Tmp_HorariosLin ";
			// Because of IF NOT EXISTS, a temporary table left over from an earlier run would keep
			// its old rows, so it is emptied before filling.
			_app.dbHelp().ExecuteNonQuery( sSql );


			// inserta datos en tabla temporal
			SoapObject oTablas, oDatos;
			// A fixed locale keeps parsing and formatting independent of the device settings. Both
			// formats share one pattern, so a parsed value is written back in the same layout.
			SimpleDateFormat sdfs = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss", Locale.FRANCE );
			SimpleDateFormat sdfb = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss", Locale.FRANCE );

			SimpleDateFormat fAnyo =  new SimpleDateFormat( "yyyy" , Locale.FRANCE );


			int iRegsInsert = 0;
			// An empty response, or one where every row is skipped, still replaces HorariosLin
			// with an empty table and returns true.
			for ( int i = 0; i < oResultados.getPropertyCount(); i++ )
			{
				oTablas = (SoapObject) oResultados.getProperty( i );

				if ( oTablas == null )
					continue;
				if ( oTablas.getPropertyCount() <= 0 )
					continue;

				// Only the first child of each table element is read as the row list. Any further
				// children are ignored.
				oDatos = (SoapObject) oTablas.getProperty( 0 );

				if ( oDatos.getPropertyCount() <= 0 )
					continue;

				for ( int j = 0; j < oDatos.getPropertyCount(); j++ )
				{
					SoapObject si = (SoapObject) oDatos.getProperty( j );
					

					if ( si == null )
						continue;


					// Rows without both key fields are skipped silently and are not counted in
					// iRegsInsert.
					if( !si.hasProperty( "IdHorario" ) || !si.hasProperty( "NumLinea" ) )
					{
						continue;
					}

					// valores por defecto de cada registro
					java.util.Date dFecIni = ( new FechaVacia() ).getDate();
					java.util.Date dFecFin = ( new FechaVacia() ).getDate();
					java.util.Date dHorIni = ( new FechaVacia() ).getDate();
					java.util.Date dHorFin = ( new FechaVacia() ).getDate();

					String sFechaIni = "NULL";
					String sFechaFin = "NULL";
					
					int iIdHorario = 0;
					int iNumLinea = 0;
					String sDescripcion = "";
					String sArea = "";
					String sCodigoZona="";
					boolean dLunes=true;
					boolean dMartes=true;
					boolean dMiercoles=true;
					boolean dJueves=true;
					boolean dViernes=true;
					boolean dSabado=true;					
					boolean dDomingo=true;					
					boolean bPorDefecto = false;
					int iMargenEntradaMinutos = 0;
					int iMargenSalidaMinutos = 0;
					int iMargenEntradaAntes = 0;
					int iMargenEntradaDespues = 0;
					int iMargenSalidaAntes = 0;		
					int iMargenSalidaDespues = 0;


					// A non-numeric value makes parseInt throw. The whole update is then
					// abandoned, not just this record.
					iIdHorario = ( si.hasProperty( "IdHorario" ) ) ? 
							Integer.parseInt( si.getProperty( "IdHorario" ).toString() ) : 0;	
							
							
					iNumLinea = ( si.hasProperty( "NumLinea" ) ) ?
							Integer.parseInt( si.getProperty( "NumLinea" ).toString() ) : 0;	
							
					if( si.hasProperty( "Descripcion" ) )
					{
						sDescripcion = si.getProperty( "Descripcion" ).toString();
						// An empty SOAP element comes through toString as the text anyType{}. It
						// is stored as an empty string.
						if( sDescripcion.equals( "anyType{}" ) ) sDescripcion = "";	
					}	
					
					if( si.hasProperty( "Area" ) )
					{
						sArea = si.getProperty( "Area" ).toString();
						if( sArea.equals( "anyType{}" ) ) sArea = "";	
					}							
					
					if( si.hasProperty( "CodigoZona" ) )
					{
						sCodigoZona = si.getProperty( "CodigoZona" ).toString();
						if( sCodigoZona.equals( "anyType{}" ) ) sCodigoZona = "";	
					}																
			
					if( si.hasProperty( "FechaIni" ) )
					{
						// Only the first 19 characters are used, in the form yyyy-MM-ddTHH:mm:ss,
						// so fractions and zone offsets are dropped. A shorter value throws and
						// aborts the whole update.
						dFecIni = sdfs.parse( si.getProperty( "FechaIni" ).toString().substring( 0, 19 ).replace( "T", " " ) );
						// A date in year 1900 is stored as an unquoted SQL NULL instead of a date.
						// Real dates are quoted literals.
						if ( !fAnyo.format( dFecIni ).equals( "1900" ) )
							sFechaIni = "'" + sdfb.format( dFecIni ) + "'";
					}	
						
					if( si.hasProperty( "FechaFin" ) )
					{
						dFecFin = sdfs.parse( si.getProperty( "FechaFin" ).toString().substring( 0, 19 ).replace( "T", " " ) );
						if ( !fAnyo.format( dFecFin ).equals( "1900" ) )
							sFechaFin = "'" + sdfb.format( dFecFin ) + "'";
					}
					
					if( si.hasProperty( "HoraIni" ) )
					{
						// Start and end times have no 1900 check and are always written as quoted
						// values. The default is used when the property is absent.
						dHorIni = sdfs.parse( si.getProperty( "HoraIni" ).toString().substring( 0, 19 ).replace( "T", " " ) );
					}	
					
					if( si.hasProperty( "HoraFin" ) )
					{
						dHorFin = sdfs.parse( si.getProperty( "HoraFin" ).toString().substring( 0, 19 ).replace( "T", " " ) );
					}
			
					if( si.hasProperty( "DLunes" ) )
					{
						// Day flags default to true. Only the exact text "false" turns one off, so
						// any other value, including an empty element, keeps the day active.
						dLunes = ( si.getProperty( "DLunes" ).toString().equals( "false" ) ) ? false : true;
					}	
							
					if( si.hasProperty( "DMartes" ) )
					{
						dMartes = ( si.getProperty( "DMartes" ).toString().equals( "false" ) ) ? false : true;
					}
			
					if( si.hasProperty( "DMiercoles" ) )
					{
						dMiercoles = ( si.getProperty( "DMiercoles" ).toString().equals( "false" ) ) ? false : true;
					}
			
					if( si.hasProperty( "DJueves" ) )
					{
						dJueves = ( si.getProperty( "DJueves" ).toString().equals( "false" ) ) ? false : true;
					}
			
					if( si.hasProperty( "DViernes" ) )
					{
						dViernes = ( si.getProperty( "DViernes" ).toString().equals( "false" ) ) ? false : true;
					}
			
					if( si.hasProperty( "DSabado" ) )
					{
						dSabado = ( si.getProperty( "DSabado" ).toString().equals( "false" ) ) ? false : true;
					}
					if( si.hasProperty( "DDomingo" ) )
					{
						dDomingo = ( si.getProperty( "DDomingo" ).toString().equals( "false" ) ) ? false : true;
					}														
					if( si.hasProperty( "Defecto" ) )
					{
						// Unlike the day flags, this defaults to false. Only the exact text "true"
						// sets it.
						bPorDefecto = ( si.getProperty( "Defecto" ).toString().equals( "true" ) ) ? true : false;
					}
							
					iMargenEntradaMinutos = ( si.hasProperty( "MargenEntradaMinutos" ) ) ?
							Integer.parseInt( si.getProperty( "MargenEntradaMinutos" ).toString() ) : 0;	
							
					iMargenSalidaMinutos = ( si.hasProperty( "MargenSalidaMinutos" ) ) ?
							Integer.parseInt( si.getProperty( "MargenSalidaMinutos" ).toString() ) : 0;	

					iMargenEntradaAntes = ( si.hasProperty( "MargenEntradaAntes" ) ) ?
							Integer.parseInt( si.getProperty( "MargenEntradaAntes" ).toString() ) : 0;	

					iMargenEntradaDespues = ( si.hasProperty( "MargenEntradaDespues" ) ) ?
							Integer.parseInt( si.getProperty( "MargenEntradaDespues" ).toString() ) : 0;	


					iMargenSalidaAntes = ( si.hasProperty( "MargenSalidaAntes" ) ) ?
							Integer.parseInt( si.getProperty( "MargenSalidaAntes" ).toString() ) : 0;	


					iMargenSalidaDespues = ( si.hasProperty( "MargenSalidaDespues" ) ) ?
							Integer.parseInt( si.getProperty( "MargenSalidaDespues" ).toString() ) : 0;	
							
							
					// Inserta registros en tabla temporal
					sSql = 	" INSERT INTO Tmp_HorariosLin" +					
								" (  IdHorario, NumLinea, FechaIni, FechaFin, HoraIni, HoraFin, " +								
								" DLunes, DMartes, DMiercoles, DJueves, DViernes, DSabado, DDomingo, " +
								" Defecto, Descripcion, Area, CodigoZona, MargenEntradaMinutos, MargenSalidaMinutos, "+
								" MargenEntradaAntes, MargenEntradaDespues, MargenSalidaAntes, MargenSalidaDespues  ) VALUES (  " +
								String.valueOf( iIdHorario ) + ", " +
								String.valueOf( iNumLinea ) + ", " +
								sFechaIni + ", " +
								sFechaFin + ", " +
								"'" + sdfb.format( dHorIni ) + "', " +
								"'" + sdfb.format( dHorFin ) + "', " +
								
								String.valueOf( ( dLunes ) ? 1 : 0 ) + ", "+
								String.valueOf( ( dMartes ) ? 1 : 0 ) + ", "+
								String.valueOf( ( dMiercoles ) ? 1 : 0 ) + ", "+
								String.valueOf( ( dJueves ) ? 1 : 0 ) + ", "+
								String.valueOf( ( dViernes ) ? 1 : 0 ) + ", "+
								String.valueOf( ( dSabado ) ? 1 : 0 ) + ", "+
								String.valueOf( ( dDomingo ) ? 1 : 0 ) + ", "+
								
								String.valueOf( ( bPorDefecto ) ? 1 : 0 ) + ", "+
								
								"'" + sDescripcion.replace( "'", "''" ) + "', " +
								"'" + sArea.replace( "'", "''" ) + "', " + 
								"'" + sCodigoZona.replace( "'", "''" ) + "', " + 
								
								String.valueOf( iMargenEntradaMinutos ) + ", "+
								String.valueOf( iMargenSalidaMinutos ) + ", "+
								String.valueOf( iMargenEntradaAntes ) + ", "+
								String.valueOf( iMargenEntradaDespues ) + ", "+
								String.valueOf( iMargenSalidaAntes ) + ", "+
								String.valueOf( iMargenSalidaDespues ) + "  ) ";
								
					_app.dbHelp().ExecuteNonQuery( sSql );					
					iRegsInsert += 1;								
				}			
			}


			// Borra tabla original y la reemplaza por la que acaba de crear con la información actualizada
			_app.dbHelp().ExecuteNonQuery( "DROP TABLE IF EXISTS HorariosLin" );
			// The rename fails while a table named HorariosLin exists, so the old table is dropped
			// first. Until the drop, any failure leaves the previous cache intact.
			_app.dbHelp().ExecuteNonQuery( "ALTER TABLE Tmp_HorariosLin " +
					"RENAME TO HorariosLin" );
			// Records the number of rows actually inserted; skipped rows are not included.
			this.ActualizarInfoSync( "HorariosLin", iRegsInsert );

			bRet = true;
		}
		catch ( Exception ex )
		{
			// On any failure, the temporary table is dropped so the next run starts from scratch.
			// Errors from that drop are ignored, so the original exception stays the one logged.
			_app.Log().LogError( "Error TablasCache.ActualizarHorariosLin.", ex );
			try { _app.dbHelp().ExecuteNonQuery( "DROP TABLE IF EXISTS Tmp_HorariosLin" ); }
			catch (Exception ex1) {}
		}
		return bRet;
	}


	//**************************************************************************************
	//*                        ACTUALIZAR TIPOS DE INCIDENCIAS
	//**************************************************************************************	
	public synchronized boolean ActualizarTiposIncidencias( SoapObject oResultados )
	{
		boolean bRet = false;

		try
		{

			if ( oResultados == null )
			{
				if ( _app.dbFunc().ValorBooleanoParametro( SqlKeys.Activo_SeguimientoIncidencias ) ||
						_app.dbFunc().ValorBooleanoParametro( SqlKeys.Term_CerrarSegIncidencias ) )
				{ return false; }

				return true;
			}


			// crea tabla temporal
			String sSql = _app.dbHelp().sqlTiposIncd;
			// The search text must match sqlTiposIncd exactly, trailing space included.
			sSql = sSql.replace( "IF NOT EXISTS TiposIncidencias ", "IF NOT EXISTS Tmp_TiposIncidencias " );
			_app.dbHelp().ExecuteNonQuery( sSql );

			// borra datos de la tabla temporal
			sSql = "DELETE FROM Tmp_TiposIncidencias ";
			_app.dbHelp().ExecuteNonQuery( sSql );


			// inserta datos en tabla temporal
			SoapObject oTablas, oDatos;

			int iRegsInsert = 0;
			for ( int i = 0; i < oResultados.getPropertyCount(); i++ )
			{
				oTablas = (SoapObject) oResultados.getProperty( i );

				if ( oTablas == null )
					continue;
				if ( oTablas.getPropertyCount() <= 0 )
					continue;

				oDatos = (SoapObject) oTablas.getProperty( 0 );

				if ( oDatos.getPropertyCount() <= 0 )
					continue;				

				for ( int j = 0; j < oDatos.getPropertyCount(); j++ )
				{
					SoapObject si = (SoapObject) oDatos.getProperty( j );

					if ( si == null )
						continue;

					// Rows without CodigoInterno are skipped and not counted.
					if( !si.hasProperty( "CodigoInterno" ) )
					{
						continue;
					}					
					
					int iCodigoInterno = 0;
					String sCodigo = "", sDescripcion = "";
					int iCodigoCuestionario = 0;
					int iIdIcono = 0;
					int iEstadoDefecto = 0;
					int iTipoActivo = 0;
					String sArea= "";
					int iGrupoEstados = 0;


					iCodigoInterno = ( si.hasProperty( "CodigoInterno" ) ) ? 
							Integer.parseInt( si.getProperty( "CodigoInterno" ).toString() ) : 0;

					if( si.hasProperty( "Codigo" ) )
					{
						sCodigo = si.getProperty( "Codigo" ).toString();
						if( sCodigo.equals( "anyType{}" ) ) sCodigo = "";	
					}	
					
					
					if( si.hasProperty( "Descripcion" ) )
					{
						sDescripcion = si.getProperty( "Descripcion" ).toString();
						if( sDescripcion.equals( "anyType{}" ) ) sDescripcion = "";	
					}						
					
					iCodigoCuestionario = ( si.hasProperty( "CodigoCuestionario" ) ) ? 
							Integer.parseInt( si.getProperty( "CodigoCuestionario" ).toString() ) : 0;

					iIdIcono = ( si.hasProperty( "IdIcono" ) ) ? 
							Integer.parseInt( si.getProperty( "IdIcono" ).toString() ) : 0;


					iEstadoDefecto = ( si.hasProperty( "EstadoDefecto" ) ) ? 
							Integer.parseInt( si.getProperty( "EstadoDefecto" ).toString() ) : 0;

					iTipoActivo = ( si.hasProperty( "TipoActivo" ) ) ? 
							Integer.parseInt( si.getProperty( "TipoActivo" ).toString() ) : 0;

					if( si.hasProperty( "Area" ) )
					{
						sArea = si.getProperty( "Area" ).toString();
						if( sArea.equals( "anyType{}" ) ) sArea = "";
					}

					iGrupoEstados = ( si.hasProperty( "GrupoEstados" ) ) ?
							Integer.parseInt( si.getProperty( "GrupoEstados" ).toString() ) : 0;										

					// Inserta registros en tabla temporal
					sSql = 	" INSERT INTO Tmp_TiposIncidencias" +					
								" (  CodigoInterno, Codigo, Descripcion, CodigoCuestionario, " +								
								"  IdIcono, EstadoDefecto, TipoActivo, Area, GrupoEstados\t ) VALUES (  " +
								String.valueOf( iCodigoInterno ) + ", " +
								"'" + sCodigo.replace( "'", "''" ) + "', " + 
								"'" + sDescripcion.replace( "'", "''" ) + "', " +
								String.valueOf( iCodigoCuestionario ) + ", "+
								String.valueOf( iIdIcono ) + ", "+
								String.valueOf( iEstadoDefecto ) + ", "+
								String.valueOf( iTipoActivo ) + ", "+								
								"'" + sArea.replace( "'", "''" ) + "', " + 
								String.valueOf( iGrupoEstados ) + " " +
								" ) ";

					_app.dbHelp().ExecuteNonQuery( sSql );					
					iRegsInsert += 1;								
				}			
			}


			// Borra tabla original y la reemplaza por la que acaba de crear con la información actualizada
			_app.dbHelp().ExecuteNonQuery( "DROP TABLE IF EXISTS TiposIncidencias" );
			_app.dbHelp().ExecuteNonQuery( "ALTER TABLE Tmp_TiposIncidencias " +
					"RENAME TO TiposIncidencias" );
			this.ActualizarInfoSync( "TiposIncidencias", iRegsInsert );

			bRet = true;
		}
		catch ( Exception ex )
		{
			_app.Log().LogError( "Error TablasCache.ActualizarTiposIncidencias.", ex );
			try { _app.dbHelp().ExecuteNonQuery( "DROP TABLE IF EXISTS Tmp_TiposIncidencias " ); }
			catch (Exception ex1) {}
		}
		return bRet;
	}

	//**************************************************************************************
	//*                        ACTUALIZAR TIPOS DE INCIDENCIAS Y SUS ESTADOS
	//**************************************************************************************	
	public synchronized boolean ActualizarTiposIncidencias_Estados( SoapObject oResultados )
	{
		boolean bRet = false;

		try
		{

			if ( oResultados == null )
			{
				if ( _app.dbFunc().ValorBooleanoParametro( SqlKeys.Activo_SeguimientoIncidencias ) ||
						_app.dbFunc().ValorBooleanoParametro( SqlKeys.Term_CerrarSegIncidencias ) )
				{ return false; }

				return true;
			}


			// crea tabla temporal
			String sSql = _app.dbHelp().sqlTiposIncd_Estd;
			// The search text must match sqlTiposIncd_Estd exactly, trailing space included.
			sSql = sSql.replace( "IF NOT EXISTS TiposIncidencias_Estados ", "IF NOT EXISTS Tmp_TiposIncidencias_Estados " );
			_app.dbHelp().ExecuteNonQuery( sSql );

			// borra datos de la tabla temporal
			sSql = "DELETE FROM Tmp_TiposIncidencias_Estados ";
			_app.dbHelp().ExecuteNonQuery( sSql );


			// inserta datos en tabla temporal
			SoapObject oTablas, oDatos;

			int iRegsInsert = 0;
			for ( int i = 0; i < oResultados.getPropertyCount(); i++ )
			{
				oTablas = (SoapObject) oResultados.getProperty( i );

				if ( oTablas == null )
					continue;
				if ( oTablas.getPropertyCount() <= 0 )
					continue;

				oDatos = (SoapObject) oTablas.getProperty( 0 );

				if ( oDatos.getPropertyCount() <= 0 )
					continue;				

				for ( int j = 0; j < oDatos.getPropertyCount(); j++ )
				{
					SoapObject si = (SoapObject) oDatos.getProperty( j );

					if ( si == null )
						continue;

					if( !si.hasProperty( "CodigoTipoIncidencia" ) || !si.hasProperty( "CodigoEstado" ) )
					{
						continue;
					}					
					
					int iCodigoTipoIncidencia = 0;
					int iCodigoEstado = 0;
					String sCodigo = "";
					String sEstado = "";
					int iIdIcono = 0;
					String sColor = "";
					int iOrden = 0;					
					boolean dApertura = false;	
					boolean dCierre = false;	
					String sArea = "";				
	


					iCodigoTipoIncidencia = ( si.hasProperty( "CodigoTipoIncidencia" ) ) ? 
							Integer.parseInt( si.getProperty( "CodigoTipoIncidencia" ).toString() ) : 0;
					iCodigoEstado = ( si.hasProperty( "CodigoEstado" ) ) ? 
							Integer.parseInt( si.getProperty( "CodigoEstado" ).toString() ) : 0;

					if( si.hasProperty( "Codigo" ) )
					{
						sCodigo = si.getProperty( "Codigo" ).toString();
						if( sCodigo.equals( "anyType{}" ) ) sCodigo = "";	
					}						
					
					if( si.hasProperty( "Estado" ) )
					{
						sEstado = si.getProperty( "Estado" ).toString();
						if( sEstado.equals( "anyType{}" ) ) sEstado = "";	
					}
					
					if( si.hasProperty( "Color" ) )
					{
						sColor = si.getProperty( "Color" ).toString();
						if( sColor.equals( "anyType{}" ) ) sColor = "";	
					}

					iIdIcono = ( si.hasProperty( "IdIcono" ) ) ? 
							Integer.parseInt( si.getProperty( "IdIcono" ).toString() ) : 0;

					iOrden = ( si.hasProperty( "Orden" ) ) ? 
							Integer.parseInt( si.getProperty( "Orden" ).toString() ) : 0;
							
					// Apertura and Cierre are false unless the property is present with the exact
					// text "true".
					dApertura = ( si.hasProperty( "Apertura" ) && si.getProperty( "Apertura" ).toString().equals( "true" ) ) ? true : false;
					
					dCierre = ( si.hasProperty( "Cierre" ) && si.getProperty( "Cierre" ).toString().equals( "true" ) ) ? true : false;

					if( si.hasProperty( "Area" ) )
					{
						sArea = si.getProperty( "Area" ).toString();
						if( sArea.equals( "anyType{}" ) ) sArea = "";	
					}
												

					// Inserta registros en tabla temporal
					sSql = 	" INSERT INTO Tmp_TiposIncidencias_Estados" +					
								" (  CodigoTipoIncidencia, CodigoEstado, Codigo, Estado, Color, IdIcono, "+								
								"  Orden, Apertura, Cierre, Area" +
								"\t ) VALUES (  " +
								String.valueOf( iCodigoTipoIncidencia ) + ", " +
								String.valueOf( iCodigoEstado ) + ", " +
								"'" + sCodigo.replace( "'", "''" ) + "', " + 
								"'" + sEstado.replace( "'", "''" ) + "', " +
								"'" + sColor.replace( "'", "''" ) + "', " +
								String.valueOf( iIdIcono ) + ", "+
								String.valueOf( iOrden ) + ", "+
								String.valueOf( ( dApertura ) ? 1 : 0 ) + ", "+
								String.valueOf( ( dCierre ) ? 1 : 0 ) + ", "+
								"'" + sArea.replace( "'", "''" ) + "'" +
								" ) ";

					_app.dbHelp().ExecuteNonQuery( sSql );					
					iRegsInsert += 1;								
				}			
			}


			// Borra tabla original y la reemplaza por la que acaba de crear con la información actualizada
			_app.dbHelp().ExecuteNonQuery( "DROP TABLE IF EXISTS TiposIncidencias_Estados" );
			_app.dbHelp().ExecuteNonQuery( "ALTER TABLE Tmp_TiposIncidencias_Estados " +
					"RENAME TO TiposIncidencias_Estados" );
			this.ActualizarInfoSync( "TiposIncidencias_Estados", iRegsInsert );

			bRet = true;
		}
		catch ( Exception ex )
		{
			_app.Log().LogError( "Error TablasCache.ActualizarTiposIncidencias_Estados.", ex );
			try { _app.dbHelp().ExecuteNonQuery( "DROP TABLE IF EXISTS Tmp_TiposIncidencias_Estados " ); }
			catch (Exception ex1) {}
		}
		return bRet;
	}	
	
	//**************************************************************************************
	//*                        ACTUALIZAR CALIFICACIONES DE INCIDENCIAS
	//**************************************************************************************	
	public synchronized boolean Actualizar_CalificacionIncidencias( SoapObject oResultados )
	{
		boolean bRet = false;

		try
		{

			if ( oResultados == null )
			{
				if ( _app.dbFunc().ValorBooleanoParametro( SqlKeys.Activo_SeguimientoIncidencias ) ||
						_app.dbFunc().ValorBooleanoParametro( SqlKeys.Term_CerrarSegIncidencias ) )
				{ return false; }

				return true;
			}


			// crea tabla temporal
			String sSql = _app.dbHelp().sqlCalifIncd;
			// The search text must match sqlCalifIncd exactly, trailing space included.
			sSql = sSql.replace( "IF NOT EXISTS CalificacionIncidencias ", "IF NOT EXISTS Tmp_CalificacionIncidencias " );
			_app.dbHelp().ExecuteNonQuery( sSql );

			// borra datos de la tabla temporal
			sSql = "DELETE FROM Tmp_CalificacionIncidencias ";
			_app.dbHelp().ExecuteNonQuery( sSql );


			// inserta datos en tabla temporal
			SoapObject oTablas, oDatos;

			int iRegsInsert = 0;
			for ( int i = 0; i < oResultados.getPropertyCount(); i++ )
			{
				oTablas = (SoapObject) oResultados.getProperty( i );

				if ( oTablas == null )
					continue;
				if ( oTablas.getPropertyCount() <= 0 )
					continue;

				oDatos = (SoapObject) oTablas.getProperty( 0 );

				if ( oDatos.getPropertyCount() <= 0 )
					continue;				

				for ( int j = 0; j < oDatos.getPropertyCount(); j++ )
				{
					SoapObject si = (SoapObject) oDatos.getProperty( j );

					if ( si == null )
						continue;

					if( !si.hasProperty( "CodigoInterno" ) || !si.hasProperty( "Calificacion" ) )
					{
						continue;
					}					
					
					int iCodigoInterno = 0;
					String sCodigo = "";
					String sCalificacion = "";
					String sColor = "";
					int iIdIcono = 0;					
					int iOrden = 0;					
					double dValor = 0;			
					String sArea = "";						
	


					iCodigoInterno = ( si.hasProperty( "CodigoInterno" ) ) ? 
							Integer.parseInt( si.getProperty( "CodigoInterno" ).toString() ) : 0;

					if( si.hasProperty( "Codigo" ) )
					{
						sCodigo = si.getProperty( "Codigo" ).toString();
						if( sCodigo.equals( "anyType{}" ) ) sCodigo = "";	
					}						
					
					if( si.hasProperty( "Calificacion" ) )
					{
						sCalificacion = si.getProperty( "Calificacion" ).toString();
						if( sCalificacion.equals( "anyType{}" ) ) sCalificacion = "";	
					}
					
					if( si.hasProperty( "Color" ) )
					{
						sColor = si.getProperty( "Color" ).toString();
						if( sColor.equals( "anyType{}" ) ) sColor = "";	
					}

					iIdIcono = ( si.hasProperty( "IdIcono" ) ) ? 
							Integer.parseInt( si.getProperty( "IdIcono" ).toString() ) : 0;

					iOrden = ( si.hasProperty( "Orden" ) ) ? 
							Integer.parseInt( si.getProperty( "Orden" ).toString() ) : 0;

					dValor = ( si.hasProperty( "Valor" ) ) ? 
							_app.ToDouble( si.getProperty( "Valor" ).toString() ) : 0;


					if( si.hasProperty( "Area" ) )
					{
						sArea = si.getProperty( "Area" ).toString();
						if( sArea.equals( "anyType{}" ) ) sArea = "";	
					}
												

					// Inserta registros en tabla temporal
					sSql = 	" INSERT INTO Tmp_CalificacionIncidencias" +					
								" (  CodigoInterno, Codigo, Calificacion, Color, IdIcono, "+								
								"  Orden, Valor, Area" +
								"\t ) VALUES (  " +
								String.valueOf( iCodigoInterno ) + ", " +
								"'" + sCodigo.replace( "'", "''" ) + "', " + 
								"'" + sCalificacion.replace( "'", "''" ) + "', " +
								"'" + sColor.replace( "'", "''" ) + "', " +
								String.valueOf( iIdIcono ) + ", "+
								String.valueOf( iOrden ) + ", "+
								String.valueOf( dValor ).replace( ",", "." )  + ", "+			
								"'" + sArea.replace( "'", "''" ) + "'" +
								" ) ";

					_app.dbHelp().ExecuteNonQuery( sSql );					
					iRegsInsert += 1;								
				}			
			}


			// Borra tabla original y la reemplaza por la que acaba de crear con la información actualizada
			_app.dbHelp().ExecuteNonQuery( "DROP TABLE IF EXISTS CalificacionIncidencias" );
			_app.dbHelp().ExecuteNonQuery( "ALTER TABLE Tmp_CalificacionIncidencias " +
					"RENAME TO CalificacionIncidencias" );
			this.ActualizarInfoSync( "CalificacionIncidencias", iRegsInsert );

			bRet = true;
		}
		catch ( Exception ex )
		{
			_app.Log().LogError( "Error TablasCache.Actualizar_CalificacionIncidencias.", ex );
			try { _app.dbHelp().ExecuteNonQuery( "DROP TABLE IF EXISTS Tmp_CalificacionIncidencias " ); }
			catch (Exception ex1) {}
		}
		return bRet;
	}	

}
