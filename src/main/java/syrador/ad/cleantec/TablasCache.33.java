package syrador.ad.cleantec;

import org.ksoap2.serialization.SoapObject;

public class TablasCache
{
	private CleanTECApp _app;	

	/**
	 * Rebuilds Traspasos_Pendientes from the rows received: it fills a temporary table, then swaps
	 * it in. Synchronized so that two refreshes never share the Tmp table. A response with no
	 * tables replaces the cache with an empty table and records a count of 0.
	 */
	synchronized public Boolean ActualizarTraspasos_Pendientes( SoapObject soTabla )
	{
		String query = "";		
		
		Boolean bResultado = false;
		
		try
		{
			/* Sin datos recibidos no hay nada que actualizar */
			if( soTabla == null )
			{
				// Null input returns false without touching any table.
				bResultado = false;
				return false;
			}
			
			// Tabla temporal del cache *************************************************************************
			query = _app.dbHelp().sqlTraspPend.replace("IF NOT EXISTS Traspasos_Pendientes ", "IF NOT EXISTS Tmp_Traspasos_Pendientes ");
			_app.dbHelp().ExecuteNonQuery( query );
	
			// CREATE IF NOT EXISTS keeps a Tmp table left over from an earlier run, so it is
			// emptied here before any row is inserted.
			_app.dbHelp().ExecuteNonQuery("DELETE FROM Tmp_Traspasos_Pendientes ");
			
			int iSO= 0, iTabla= 0;
			
			// Inicializamos datos
			String  Serie		= "";
			int  Numero			= 0;
			int  TipoActivo		= 0;
			int  CodigoOrigen	= 0;
			int  CodigoDestino	= 0;
			
			String  Observaciones= "";
			
			String  Serv_Serie	= "";
			int  Serv_Numero	= 0;
			int  Serv_NumServicio = 0;
			
			String  Serv_Serie2	= "";
			int  Serv_Numero2	= 0;
			int  Serv_NumServicio2 = 0;
			
			String  rowguid		= "";
			
			SoapObject soLinkCab = null;
			SoapObject soTabNew = null;
			SoapObject soTabla2 = null;
			int iGuardados= 0;
			
			// Recorremos SO y obtenemos las tablas en forma de SO
			for( iSO=0; iSO< soTabla.getPropertyCount(); iSO++ )
			{
				// Each property is expected to be a SoapObject whose first child holds the rows.
				// Any other type throws and aborts the refresh.
				soLinkCab = (SoapObject)soTabla.getProperty( iSO );
				if( soLinkCab != null && soLinkCab.getPropertyCount() > 0 )
				{
					soTabNew = (SoapObject) soLinkCab.getProperty( 0 );
					if( soTabNew.getPropertyCount() > 0 )
					{
						// Recorremos la tabla y obtenemos cada linea
						for( iTabla=0; iTabla< soTabNew.getPropertyCount(); iTabla++ )
						{
							soTabla2 = (SoapObject)soTabNew.getProperty( iTabla );
	
							// Alta
							if( soTabla2 != null && soTabla2.hasProperty("Serie") && soTabla2.hasProperty("Numero") && soTabla2.hasProperty("Serv_Serie") && soTabla2.hasProperty("Serv_Numero") )
							{
								// Inicializamos
								Serie		= "";
								Numero		= 0;
								TipoActivo	= 0;
								CodigoOrigen= 0;
								CodigoDestino= 0;
								
								Observaciones= "";
								
								Serv_Serie	= "";
								Serv_Numero = 0;
								Serv_NumServicio = 0;

								Serv_Serie2	= "";
								Serv_Numero2= 0;
								Serv_NumServicio2 = 0;
								
								rowguid		= "";
								
								// Obtenemos valores
								if(soTabla2.hasProperty("Serie"))				Serie = soTabla2.getProperty("Serie").toString();
								// ksoap2 renders an element with no content as "anyType{}", so
								// that value is stored as an empty string.
								if( Serie.equals("anyType{}"))					Serie = "";
								// Integer.parseInt throws on an empty, "anyType{}" or non-numeric
								// value. The exception aborts the whole refresh, and the current
								// Traspasos_Pendientes is left untouched.
								if(soTabla2.hasProperty("Numero"))				Numero = Integer.parseInt( soTabla2.getProperty("Numero").toString() );
								if(soTabla2.hasProperty("TipoActivo"))			TipoActivo = Integer.parseInt( soTabla2.getProperty("TipoActivo").toString() );
								if(soTabla2.hasProperty("CodigoOrigen"))		CodigoOrigen = Integer.parseInt( soTabla2.getProperty("CodigoOrigen").toString() );
								if(soTabla2.hasProperty("CodigoDestino"))		CodigoDestino = Integer.parseInt( soTabla2.getProperty("CodigoDestino").toString() );
								
								if(soTabla2.hasProperty("Observaciones"))		Observaciones = soTabla2.getProperty("Observaciones").toString();
								if( Observaciones.equals("anyType{}"))			Observaciones = "";
								
								if(soTabla2.hasProperty("Serv_Serie"))			Serv_Serie = soTabla2.getProperty("Serv_Serie").toString();
								if( Serv_Serie.equals("anyType{}"))				Serv_Serie = "";
								if(soTabla2.hasProperty("Serv_Numero"))			Serv_Numero = Integer.parseInt( soTabla2.getProperty("Serv_Numero").toString() );
								if(soTabla2.hasProperty("Serv_NumServicio"))	Serv_NumServicio = Integer.parseInt( soTabla2.getProperty("Serv_NumServicio").toString() );
								
								if(soTabla2.hasProperty("Serv_Serie2"))			Serv_Serie2 = soTabla2.getProperty("Serv_Serie2").toString();
								if( Serv_Serie2.equals("anyType{}"))				Serv_Serie2 = "";
								if(soTabla2.hasProperty("Serv_Numero2"))			Serv_Numero2 = Integer.parseInt( soTabla2.getProperty("Serv_Numero2").toString() );
								if(soTabla2.hasProperty("Serv_NumServicio2"))	Serv_NumServicio2 = Integer.parseInt( soTabla2.getProperty("Serv_NumServicio2").toString() );
								
								if(soTabla2.hasProperty("rowguid"))				rowguid = soTabla2.getProperty("rowguid").toString();
								if( rowguid.equals("anyType{}"))				rowguid = "";
								
								query = "";
								query = query + " INSERT INTO Tmp_Traspasos_Pendientes (  Serie, Numero, TipoActivo, CodigoOrigen, CodigoDestino,  ";
								query = query + " Observaciones, Serv_Serie, Serv_Numero, Serv_NumServicio,  Serv_Serie2, Serv_Numero2, Serv_NumServicio2, ";
								query = query + " rowguid ";
								query = query + " ) VALUES ( ";

								// Single quotes are doubled to form an SQL literal, so a'b is
								// written as 'a''b'.
								query = query + " '" + Serie.replace("'", "''") + "', ";
								query = query + " " + String.valueOf(Numero) + ", ";
								query = query + " " + String.valueOf(TipoActivo) + ", ";
								query = query + " " + String.valueOf(CodigoOrigen) + ", ";
								query = query + " " + String.valueOf(CodigoDestino) + ", ";

								query = query + " '" + Observaciones.replace("'", "''") + "', ";
								query = query + " '" + Serv_Serie.replace("'", "''") + "', ";
								query = query + " " + String.valueOf(Serv_Numero) + ", ";
								query = query + " " + String.valueOf(Serv_NumServicio) + ", ";
								
								query = query + " '" + Serv_Serie2.replace("'", "''") + "', ";
								query = query + " " + String.valueOf(Serv_Numero2) + ", ";
								query = query + " " + String.valueOf(Serv_NumServicio2) + ", ";
	
								query = query + " '" + rowguid.replace("'", "''") + "' ";

								query = query + " ) ";
								_app.dbHelp().ExecuteNonQuery( query );
								
								iGuardados++;
							}
						}
						
					}
				} 
			}
			
			// Reemplazamos las tablas
			_app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Traspasos_Pendientes ");
			_app.dbHelp().ExecuteNonQuery("ALTER TABLE Tmp_Traspasos_Pendientes RENAME TO Traspasos_Pendientes");
			
			// Records how many rows were actually inserted, not how many were received.
			ActualizarInfoSync("Traspasos_Pendientes",iGuardados);
				
			bResultado = true;				
		}
		catch(Exception excepcion ) 
		{
			// On any failure the result is false and the temporary table is discarded, so the next
			// call starts from a new one.
			_app.Log().LogError("Error TablasCache.ActualizarTraspasos_Pendientes.", excepcion );

			try
			{
				_app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Tmp_Traspasos_Pendientes ");
			}
			catch( Exception e2) { }			
			bResultado = false;
		}
		finally
		{	
			System.gc();
		}
		
		return bResultado;
	}

	/**
	 * Same rebuild-and-swap as ActualizarTraspasos_Pendientes, applied to
	 * TraspasosLineas_Pendientes.
	 */
	synchronized public Boolean ActualizarTraspasosLineas_Pendientes( SoapObject soTabla )
	{
		String query = "";		
		
		Boolean bResultado = false;
		
		try
		{
			/* Sin datos recibidos no hay nada que actualizar */
			if( soTabla == null )
			{
				bResultado = false;
				return false;
			}
			
			// Tabla temporal del cache *************************************************************************
			query = _app.dbHelp().sqlTraspLinsPend.replace("IF NOT EXISTS TraspasosLineas_Pendientes ", "IF NOT EXISTS Tmp_TraspasosLineas_Pendientes ");
			_app.dbHelp().ExecuteNonQuery( query );
	
			_app.dbHelp().ExecuteNonQuery("DELETE FROM Tmp_TraspasosLineas_Pendientes ");
			
			int iSO= 0, iTabla= 0;
			
			// Inicializamos datos
			String  Serie		= "";
			int  Numero			= 0;
			int  NumeroLinea	= 0;
			
			int  TipoActivo		= 0;
			int  CodigoActivo	= 0;
			
			String  Observaciones= "";
			
			String  rowguid		= "";
			
			SoapObject soLinkCab = null;
			SoapObject soTabNew = null;
			SoapObject soTabla2 = null;
			int iGuardados= 0;
			
			// Recorremos SO y obtenemos las tablas en forma de SO
			for( iSO=0; iSO< soTabla.getPropertyCount(); iSO++ )
			{
				soLinkCab = (SoapObject)soTabla.getProperty( iSO );
				if( soLinkCab != null && soLinkCab.getPropertyCount() > 0 )
				{
					soTabNew = (SoapObject) soLinkCab.getProperty( 0 );
					if( soTabNew.getPropertyCount() > 0 )
					{
						// Recorremos la tabla y obtenemos cada linea
						for( iTabla=0; iTabla< soTabNew.getPropertyCount(); iTabla++ )
						{
							soTabla2 = (SoapObject)soTabNew.getProperty( iTabla );
	
							// Alta
							if( soTabla2 != null && soTabla2.hasProperty("Serie") && soTabla2.hasProperty("Numero") && soTabla2.hasProperty("NumeroLinea") )
							{
								// Inicializamos
								Serie		= "";
								Numero		= 0;
								NumeroLinea	= 0;
								TipoActivo	= 0;
								CodigoActivo= 0;
								
								Observaciones= "";

								rowguid		= "";
								
								// Obtenemos valores
								if(soTabla2.hasProperty("Serie"))				Serie = soTabla2.getProperty("Serie").toString();
								if( Serie.equals("anyType{}"))					Serie = "";
								if(soTabla2.hasProperty("Numero"))				Numero = Integer.parseInt( soTabla2.getProperty("Numero").toString() );
								// A NumeroLinea that is present but not numeric throws and aborts
								// the whole refresh.
								if(soTabla2.hasProperty("NumeroLinea"))			NumeroLinea = Integer.parseInt( soTabla2.getProperty("NumeroLinea").toString() );
								
								if(soTabla2.hasProperty("TipoActivo"))			TipoActivo = Integer.parseInt( soTabla2.getProperty("TipoActivo").toString() );
								if(soTabla2.hasProperty("CodigoActivo"))		CodigoActivo = Integer.parseInt( soTabla2.getProperty("CodigoActivo").toString() );
								
								if(soTabla2.hasProperty("Observaciones"))		Observaciones = soTabla2.getProperty("Observaciones").toString();
								if( Observaciones.equals("anyType{}"))			Observaciones = "";
								
								if(soTabla2.hasProperty("rowguid"))				rowguid = soTabla2.getProperty("rowguid").toString();
								if( rowguid.equals("anyType{}"))				rowguid = "";
								
								query = "";
								query = query + " INSERT INTO Tmp_TraspasosLineas_Pendientes (  Serie, Numero, NumeroLinea, TipoActivo, CodigoActivo, ";
								query = query + "  Observaciones, rowguid ";
								query = query + " ) VALUES ( ";

								query = query + " '" + Serie.replace("'", "''") + "', ";
								query = query + " " + String.valueOf(Numero) + ", ";
								query = query + " " + String.valueOf(NumeroLinea) + ", ";
								query = query + " " + String.valueOf(TipoActivo) + ", ";
								query = query + " " + String.valueOf(CodigoActivo) + ", ";

								query = query + " '" + Observaciones.replace("'", "''") + "', ";
	
								query = query + " '" + rowguid.replace("'", "''") + "' ";

								query = query + " ) ";
								_app.dbHelp().ExecuteNonQuery( query );
								
								iGuardados++;
							}
						}
					}
				} 
			}
			
			// Reemplazamos las tablas
			_app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS TraspasosLineas_Pendientes ");
			_app.dbHelp().ExecuteNonQuery("ALTER TABLE Tmp_TraspasosLineas_Pendientes RENAME TO TraspasosLineas_Pendientes");
			
			ActualizarInfoSync("TraspasosLineas_Pendientes",iGuardados);
				
			bResultado = true;				
		}
		catch(Exception excepcion ) 
		{
			_app.Log().LogError("Error TablasCache.ActualizarTraspasosLineas_Pendientes.", excepcion );

			try
			{
				_app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Tmp_TraspasosLineas_Pendientes ");
			}
			catch( Exception e2) { }			
			bResultado = false;
		}
		finally
		{	
			System.gc();
		}
		
		return bResultado;
	}
}
