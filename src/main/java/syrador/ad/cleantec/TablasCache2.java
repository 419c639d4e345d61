/*
 * Downloads a zip of pending-work tables from the server, unpacks it into the app cache directory
 * and rebuilds one local database table per XML file inside it. DescargarDatosZip starts an
 * AsyncTask that fetches the zip over HTTP. The task's onPostExecute starts a plain thread to run
 * ProcesarZip, which extracts each entry and hands every file to its own worker
 * (ProcesarXmlThread, or the procesarXml AsyncTask when threads are off). The worker picks an
 * Actualizar_* method from the file name. Each of those fills a Tmp_ table, swaps it in for the
 * real one, records the row count in PDA_InfoSync, and reports the result to the app through
 * TablaSincronizada. The Actualizar_* methods are synchronized on this instance, so the concurrent
 * workers for one download load their tables one at a time.
 */
package syrador.ad.cleantec;

import android.os.AsyncTask;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.bind.DatatypeConverter;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Each instance holds the _tablaUnica flag that is forwarded to TablaSincronizada, and it is the
 * lock shared by all the table loaders.
 */
public class TablasCache2 {

	// Creamos variable de la clase principal //
	private CleanTECApp _app;
	/**
	 * Not read by the loaders themselves; it is passed as the third argument of TablaSincronizada
	 * after each table, and copied into each ProcesarXmlThread when that thread is created.
	 */
	private boolean _tablaUnica = false;
	/**
	 * Chooses how ProcesarZip dispatches each extracted XML file: true starts one plain Thread per
	 * file, false runs a procesarXml AsyncTask instead.
	 */
	private boolean _usarHilos = true;
	//**************************************************************************//
	// Funcion TablasCache2
	//**************************************************************************//
	// Constructor de la clase TablasCache2 con inicializaciones //
	
	public TablasCache2(CleanTECApp app) {//Constructor de Tablas2
		
		// Only stores the app reference; _tablaUnica keeps its default of false.
		try{
			this._app = app;
		} catch (Exception ex) {
			this._app.Log().LogError("Error al Iniciar TablasCache2.", ex);
		}	
	}
	
	/**
	 * Same as the one-argument constructor, but also sets the flag that later table results carry.
	 */
	public TablasCache2(CleanTECApp app, boolean esTablaUnica){ //Constructor con parametros de Tablas2
		try{
			this._app = app;
			this._tablaUnica = esTablaUnica;
		} catch (Exception ex) {
			this._app.Log().LogError("Error al Iniciar TablasCache2.", ex);
		}
	}
	//**************************************************************************//
	// Funcion DescargaZipDatos
	//**************************************************************************//
	// Funcion para descargar el Datos.zip del servidor //
	public void DescargarDatosZip(){
		try{
			// Returns at once; the download runs in the AsyncTask's background and its completion
			// starts the zip processing. AsyncTask.execute is meant to be called from the main
			// thread.
			new tareaDescargaZipDatos().execute();
		} catch (Exception ex) {
			this._app.Log().LogError("Error TablasCache2.DescargarDatosZip.", ex);
		}
	}
	
	
	public void DescargarDatosZip(boolean esTablaUnica){
		try{
			// The flag is set before the task starts, so the ProcesarXmlThread workers created
			// later for this download copy the new value.
			this._tablaUnica = esTablaUnica;
			
			new tareaDescargaZipDatos().execute();
		} catch (Exception ex) {
			this._app.Log().LogError("Error TablasCache2.DescargarDatosZip.", ex);
		}
	}	
	
	// SubFuncion asincrona de tarea. //
	private class tareaDescargaZipDatos extends AsyncTask<Boolean, Void, String[]> { 
		   	/**
		   	 * Returns a one-element array holding the absolute path of the downloaded Datos.zip,
		   	 * or null when there is no connection, no service URL, a non-200 reply, an empty body,
		   	 * or any exception. Before connecting it waits 10 s when a token is both mandatory and
		   	 * already requested.
		   	 */
		   	protected String[] doInBackground(Boolean... Params) {
		   		HttpURLConnection conexionHttp = null;
		   		
		   		try {
			   		//*Salir si no hay conexión*//
		   			if (_app.CheckInternet() == false)
						return null;
		   			//*Obtener la URL del servidor*//
					String urlWs = _app.wsUrl();
					// With an empty base URL nothing is downloaded. Otherwise, if the token is
					// mandatory and a request for it is pending, the thread sleeps 10000 ms before
					// building the request, giving that request time to finish.
					if (urlWs.equals(""))
						return null;
												
					//*Esperar si el token es obligatorio y se ha solicitado*//
					if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio))
						if (_app.wsCl().Token_Solicitado())
							Thread.sleep(10000);
					
					//*Cambiar el Servicio que descarga los datos*//
					urlWs = urlWs.substring(0, urlWs.lastIndexOf("/"));
					// The last path segment of the service URL is replaced by GetData.aspx. For a
					// base ending in /Svc/Main.asmx, the cut at the last slash keeps /Svc, and the
					// result ends in /Svc/GetData.aspx?Imei= followed by the terminal IMEI.
					urlWs = urlWs + "/GetData.aspx?Imei=" + _app.ImeiTerminal();

					//*Añadir el parametro SinRespuestas si la descarga de Respuestas al vuelo está activa*//
					boolean rsAlv = _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_RespServcPend_AlVuelo);
					// When answers are fetched on demand, SinRespuestas=1 is added, so the zip is
					// requested without the answers table.
					if (rsAlv)
						urlWs = urlWs + "&SinRespuestas=1";
					
					//*Añadir el parametro Token si es obligatorio*/
					if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)) {
						// The device id and current token are sent only when the token parameter
						// is enabled; the same flag that controlled the wait above is read again
						// here.
						urlWs = urlWs + "&IdDevice=" + _app.GetDeviceId();
						urlWs = urlWs + "&token=" + _app.get_ws_Token();
					}

					//*Ubicación para dejar los datos.zip*//
					String sVal_RutaInicialArchivoXML  = _app.getCacheDir().getAbsolutePath() + File.separator;			//Obtenemos la ruta absoluta de la carpeta de caché.
					// The zip always goes to a fixed name in the cache directory, so each download
					// overwrites the previous one.
					sVal_RutaInicialArchivoXML = sVal_RutaInicialArchivoXML + "Datos.zip";									//Guardamos en la ruta especificada el Datos.zip
					File fl = new File(sVal_RutaInicialArchivoXML);																//Convertimos en un archivo nuevo 
					// Deleting first matters: on a non-200 reply nothing is written, the file
					// stays absent, File.length() returns 0 and the method returns null instead of
					// reprocessing an old zip.
					if (fl.exists()) // Borrar el ZIP anterior si existe
						fl.delete();

					URL url = new URL(urlWs);
					
					
					conexionHttp = (HttpURLConnection) url.openConnection();									//Abrimos Conexión de la url
					// 180000 ms, that is 3 minutes, for both connecting and each read, since the
					// zip can be large.
					conexionHttp.setReadTimeout(180000); /* milliseconds *///180 s o 3min
					conexionHttp.setConnectTimeout(180000); /* milliseconds */
					
////////////////////////////////////////////Autorización Básica en .GET////////////////////////////////////////////////
	
				    //*Autorización Básica usuario:contraseña*//
				    if ((!_app.wsUser().equals(""))&&(!_app.wsPass().equals(""))) {
				        // The header is only added when both user and password are non-empty; its
				        // value is "Basic " followed by the Base64 of user:password encoded as
				        // UTF-8.
				        String userCredentials = _app.wsUser()+ ":" + _app.wsPass();		//Variable para ver las credenciales del usuario
						String basicAuth = "Basic " + DatatypeConverter.printBase64Binary(userCredentials.getBytes("UTF-8"));
						
						//Agregar el parametro Authorization y su valor a la autorización básica antes generada.
						conexionHttp.setRequestProperty ("Authorization", basicAuth);
				    } 
				    	   
////////////////////////////////////////////////Descarga de Datos////////////////////////////////////////////////
					//Codigo 200 indica respuesta correcta//
					if (conexionHttp.getResponseCode() == 200) {					
						
			            // The body is copied in 1024-byte blocks until read returns -1. The
			            // finally block closes both streams even if a write fails, and the
			            // exception then reaches the outer catch.
			            InputStream input_stream = conexionHttp.getInputStream(); 
						FileOutputStream output = null;
						try {
						output = new FileOutputStream(fl);
			            
			            int bytes = 0;
			            byte[] block = new byte[1024];
			            //Mientras haya información lo escribe en nuestro archivo .zip//
			            while ((bytes = input_stream.read(block)) != -1) {
			            	output.write(block, 0, bytes);        
			            }
						} finally {
							if (output != null) output.close();
							input_stream.close();
						}
				    }
					// disconnect here and again in finally is harmless. The size test decides the
					// result: a zero-length or missing file gives null, so onPostExecute does
					// nothing.
					conexionHttp.disconnect();   					
					if (fl.length() > 0)
						return new String[] {sVal_RutaInicialArchivoXML};
					else
						return null;
			            
		   		} catch (ConnectException cex) {
					// An unreachable server is treated as a normal offline case and returns null
					// without logging.
					return null;
				} catch (Exception ex) {
					if (_app != null)
						_app.Log().LogError("Error TablasCache2.tareaDescargaZipDatos.doInBackground.", ex );
					return null;
				} finally {
					// Runs on every exit path, including the early returns, and releases the
					// connection when one was opened.
					if (conexionHttp != null)
						conexionHttp.disconnect();
				}
		   	}
			
		   	/**
		   	 * Runs on the main thread. It accepts only a non-null array whose first element is a
		   	 * non-empty path, and moves the unzip and database work to a new thread so the main
		   	 * thread is not blocked.
		   	 */
		   	protected void onPostExecute(final String[] ZipFile) {
		   		try {
			   		if (ZipFile != null)
						if (ZipFile.length > 0)
							if (!ZipFile[0].equals(""))
								new Thread(new Runnable() {
									public void run() {
										try {
											// Exceptions thrown by ProcesarZip are logged here.
											// ProcesarZip also catches and logs its own, so this
											// catch only sees errors thrown before its try block.
											ProcesarZip(ZipFile[0]);
										} catch (Exception ex) {
											if (_app != null)
												_app.Log().LogError("Error TablasCache2.tareaDescargaZipDatos.onPostExecute.", ex );
										}
									}
								}).start();
		   		} catch (Exception ex) {
					if (_app != null)
						_app.Log().LogError("Error TablasCache2.tareaDescargaZipDatos.onPostExecute.", ex );	
		   		}
			}
	}
	
	//**************************************************************************//
	// Funcion ProcesarZip
	//**************************************************************************//

	@SuppressWarnings("resource")
	private void ProcesarZip(String sFL_Zip) throws Exception{
		// A null path only triggers a garbage collection request and returns; the empty-path and
		// missing-file checks further on return the same way through finally.
		if (sFL_Zip == null) {
			System.gc();
			return;
		}
		ZipInputStream zis = null;
		BufferedOutputStream bos = null;
		
		try{
			if (sFL_Zip.equals(""))	return;
		
			File fl = new File(sFL_Zip);
			if (!fl.exists()) return;
			if (fl.length() <= 0) return;	
			
			String sVal_RutaInicialArchivoXML = _app.getCacheDir().getAbsolutePath(); 
			sVal_RutaInicialArchivoXML = sVal_RutaInicialArchivoXML + File.separator;
			// The canonical form of the cache directory, with a trailing separator, is the prefix
			// every extracted entry must keep.
			String sVal_RutaCanonica = new File(sVal_RutaInicialArchivoXML).getCanonicalPath() + File.separator;
			
			FileInputStream f_in;
			f_in = new FileInputStream(fl);
			
			zis = new ZipInputStream(f_in);
			ZipEntry ze = null;
			int size;
		    byte[] buffer = new byte[2048];	   

		    // Entries are handled in zip order. Each one is written in full before its worker
		    // starts, so the worker never reads a partly written file. The workers then run
		    // concurrently with the extraction of later entries.
		    while ((ze = zis.getNextEntry()) != null){
		    	String sFL_Name = ze.getName();
		    	sFL_Name = sVal_RutaInicialArchivoXML + sFL_Name;
		    	f_in = null;
			    bos = null;

			    File DatNew = new File(sFL_Name);									//Convertimos en un archivo nuevo 
				// Entry names are resolved against the cache directory. Any entry whose canonical
				// path leaves that directory, for example one named ../x.xml, is skipped and not
				// extracted.
				if (!DatNew.getCanonicalPath().startsWith(sVal_RutaCanonica))
					continue;
				if (DatNew.exists())
					DatNew.delete();	

		    	// Reads from zis only return the bytes of the current entry and give -1 at its
		    	// end. Each file is closed before its worker is started.
		    	bos = new BufferedOutputStream(new FileOutputStream(sFL_Name));
		     	while ((size = zis.read(buffer, 0, buffer.length)) != -1)
		     		bos.write(buffer, 0, size);
		     	bos.close();
		     	bos = null;
		     	
		     	// The worker receives the full path of the extracted file, and its name decides
		     	// which table is rebuilt. Unrecognised names are still dispatched but load
		     	// nothing.
		     	if (_usarHilos == false)
		     		new procesarXml().execute(sFL_Name);								//Ruta del Xml a utilizar
		     	else {
			     	Runnable tareaXML = new ProcesarXmlThread(_app, _tablaUnica, sFL_Name);
					Thread hilo = new Thread(tareaXML);
					hilo.start();
		     	}
		    }
		    // Closing the zip stream closes the FileInputStream it wraps. The finally block
		    // repeats both closes for the exception paths.
		    zis.close();
		    
		} catch (SecurityException ex) {
			if (_app != null)
				_app.Log().LogError("Error TablasCache2.ProcesarZip(0).", ex );
		} catch (Exception ex) {
			if (_app != null)
				_app.Log().LogError("Error TablasCache2.ProcesarZip.", ex );
		} finally {
			try { if (bos != null) bos.close(); } catch (Exception ex) { }
			try { if (zis != null) zis.close(); } catch (Exception ex) { }
			System.gc();
		}
	}
	
	/**
	 * AsyncTask variant of the per-file loader. It dispatches on the file name, and its
	 * main-thread onPostExecute reports the table only when a loader actually ran.
	 */
	private class procesarXml extends AsyncTask<String, Void, Boolean> {
		
		private String _fl_xml = "";
		
		protected Boolean doInBackground(String... sXML_FileName) {
			Boolean bRespuesta = null;
			try {
		   		if (sXML_FileName != null)
		   			if (sXML_FileName.length > 0) {
				   		_fl_xml = sXML_FileName[0];
				   		File fl_xml = new File(_fl_xml);
				   		if (fl_xml.exists()) {
				   			if (fl_xml.length() > 0) {
						        // Only these six exact names load a table. Any other name, an
						        // empty file or a missing file leaves bRespuesta null.
						        if (fl_xml.getName().equals("partes_servicios_pendientes.xml"))
						        	bRespuesta = Actualizar_Partes_Servicios_Pendientes(fl_xml); 
						        else if (fl_xml.getName().equals("traspasos_pendientes.xml"))
						        	bRespuesta = Actualizar_Traspasos_Pendientes(fl_xml); 
						        else if (fl_xml.getName().equals("traspasoslineas_pendientes.xml"))
						        	bRespuesta = Actualizar_TraspasosLineas_Pendientes(fl_xml); 
						        else if (fl_xml.getName().equals("servicios_pendientes.xml"))
						        	bRespuesta = Actualizar_Servicios_Pendientes(fl_xml); 
						        else if (fl_xml.getName().equals("servicios_pendientes_respuestas.xml"))
						        	bRespuesta = Actualizar_Servicios_Pendientes_Respuestas(fl_xml); 
						        else if (fl_xml.getName().equals("servicios_pendientes_recursos.xml"))
						        	bRespuesta = Actualizar_Servicios_Pendientes_Recursos(fl_xml); 
				   			}
				   		}
		   			}
			    } catch (Exception ex) {
					_app.Log().LogError("Error TablasCache2.procesarXml.doInBackground.", ex );
			    }
			// null means no loader ran or an exception was logged; true or false is the loader's
			// own result.
			return bRespuesta;
		}
		
		
		protected void onPostExecute(Boolean bResultado) {
			try {
				// Unlike ProcesarXmlThread, nothing is reported to the app for unrecognised files.
				if (bResultado == null) return;
				
				String sval_TablaXmlEnviada = _fl_xml;
				// The path is reduced to the bare table name. For example,
				// /cache/servicios_pendientes.xml loses .xml at the last dot and everything up to
				// the last slash, leaving servicios_pendientes.
				sval_TablaXmlEnviada = sval_TablaXmlEnviada.substring(0, sval_TablaXmlEnviada.lastIndexOf("."));
				if (sval_TablaXmlEnviada.lastIndexOf("/") > 0)
					sval_TablaXmlEnviada = sval_TablaXmlEnviada.substring(sval_TablaXmlEnviada.lastIndexOf("/") + 1);
				
		        _app.TablaSincronizada(sval_TablaXmlEnviada, bResultado, _tablaUnica);
			} catch (Exception ex) {
				_app.Log().LogError("Error TablasCache2.procesarXml.onPostExecute.", ex );	
			}			
		}	 		
	}

	
	/**
	 * Runnable variant used when _usarHilos is true. It copies the app, flag and file path at
	 * construction and calls the outer synchronized loaders, so two such threads for the same
	 * TablasCache2 load their tables one after the other.
	 */
	private class ProcesarXmlThread implements Runnable {
		
		CleanTECApp _app = null;
		private Boolean _tablaUnica = false;
		private String _flOut = "";
		//*Constructor y Parametros*//
	    public ProcesarXmlThread(CleanTECApp app, boolean tablaUnica, String flOut) {
	        this._app = app;
	        this._tablaUnica = tablaUnica;
	        this._flOut = flOut;
	    }
	    
	    //*Ejecución de la tarea en el hilo*//
	    public void run() {
	    	
			try {
				if (_app == null) return;
				if (_flOut.equals("")) return;
				
				// Starts false, so an existing non-empty file with an unrecognised name is still
				// reported to TablaSincronizada, as failed.
				Boolean bResultado = false;
				File fl = new File(_flOut);
				if (fl.exists()) {
					if (fl.length() > 0) {
				        if (fl.getName().equals("partes_servicios_pendientes.xml"))
				        	bResultado = Actualizar_Partes_Servicios_Pendientes(fl); 
				        else if (fl.getName().equals("traspasos_pendientes.xml"))
				        	bResultado = Actualizar_Traspasos_Pendientes(fl); 
				        else if (fl.getName().equals("traspasoslineas_pendientes.xml"))
				        	bResultado = Actualizar_TraspasosLineas_Pendientes(fl); 
				        else if (fl.getName().equals("servicios_pendientes.xml"))
				        	bResultado = Actualizar_Servicios_Pendientes(fl); 
				        else if (fl.getName().equals("servicios_pendientes_respuestas.xml"))
				        	bResultado = Actualizar_Servicios_Pendientes_Respuestas(fl); 
				        else if (fl.getName().equals("servicios_pendientes_recursos.xml"))
				        	bResultado = Actualizar_Servicios_Pendientes_Recursos(fl); 

						//*Indicar que la tabla ya fue sincronizada*//
						String sval_TablaXmlEnviada = _flOut;
						// Same reduction as in procesarXml: strip the extension at the last dot,
						// then keep the text after the last slash, to give the table name.
						sval_TablaXmlEnviada = sval_TablaXmlEnviada.substring(0, sval_TablaXmlEnviada.lastIndexOf("."));
						
						if (sval_TablaXmlEnviada.lastIndexOf("/") > 0)
							sval_TablaXmlEnviada = sval_TablaXmlEnviada.substring(sval_TablaXmlEnviada.lastIndexOf("/") + 1);
							
						// Reported only for existing non-empty files; a missing or empty file
						// produces no call.
						_app.TablaSincronizada(sval_TablaXmlEnviada, bResultado, _tablaUnica);	
					}
				}
				
			} catch (Exception ex) {
				if (_app != null)
					_app.Log().LogError("Error TablasCache2.ProcesarXmlThread.run.", ex );	
			}
	    }
	}
	

	//**************************************************************************//
	// FUNCIONES PARA ACTUALIZAR LAS TABLAS USADAS EN CACHÉ//
	//**************************************************************************//
	
	
	/////////***Partes_Servicios_Pendientes.xml***/////////
	private synchronized boolean Actualizar_Partes_Servicios_Pendientes( File fl_Xml) {
		// Rebuilds Partes_Servicios_Pendientes from the XML. Rows go into
		// Tmp_Partes_Servicios_Pendientes, which then replaces the real table and is counted in
		// InfoSync. Returns true on success, and false on null or missing input or any exception
		// outside the per-row inserts.
		boolean bval_Return = false;
		
		try {

			if (fl_Xml== null)
				return false;
			if (!fl_Xml.exists())
				return false;
			
		    Document doc;
		    DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		    DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
		    doc = dBuilder.parse(fl_Xml);
		    
		    //*Crear tabla temporal *//
			String sVal_FieldName_Servicios  = _app.dbHelp().sqlPartesServPend;
			// The CREATE statement of the real table is reused with the name swapped, so the
			// temporary table gets the same columns. The replace only matches when the statement
			// contains exactly "IF NOT EXISTS Partes_Servicios_Pendientes " with that trailing
			// space.
			sVal_FieldName_Servicios = sVal_FieldName_Servicios.replace("IF NOT EXISTS Partes_Servicios_Pendientes ", "IF NOT EXISTS Tmp_Partes_Servicios_Pendientes ");
			_app.dbHelp().ExecuteNonQuery(sVal_FieldName_Servicios);
			
			//*Borrar Tabla Antigua*//
			_app.dbHelp().ExecuteNonQuery("DELETE FROM Tmp_Partes_Servicios_Pendientes ");
			
			long lngContador = 0;         
			// Records are taken from elements named after the table; if there are none, generic
			// "tabla" elements are used instead.
			NodeList ndTabla = doc.getElementsByTagName("Partes_Servicios_Pendientes");
			if (ndTabla == null)
				ndTabla = doc.getElementsByTagName("tabla");
			else if (ndTabla.getLength() <= 0)
				ndTabla = doc.getElementsByTagName("tabla");
			
			if (ndTabla != null) {
				
				for (int i_Reg = 0; i_Reg < ndTabla.getLength(); i_Reg++) {
					Node ndReg = null;
					ndReg = ndTabla.item(i_Reg);
					if (ndReg != null)
					{
						
						// A record with no Numero element at any depth is ignored.
						if (!NodeExists(ndReg, "Numero") ) continue;
						
						//*Saltar si ya se ha cargado o si el parte está finalizado*//
						String sSerie = GetNodeString(ndReg, "Serie");
						// Apostrophes are stripped from the series only for the lookup queries
						// below; the INSERT uses GetNodeString, which keeps them doubled.
						sSerie = sSerie.replace("'", "");
						int iNumero = tryParseInt(GetNodeInteger(ndReg, "Numero"));
						String sQuery  = "SELECT Numero FROM Tmp_Partes_Servicios_Pendientes ";
						sQuery += " WHERE Serie = '" + sSerie + "' ";
						sQuery += " AND Numero = " + String.valueOf(iNumero) + " ";
						// A key already inserted from this same file counts as a duplicate, so
						// only the first record for each Serie and Numero is kept.
						boolean bEsNuevo = (_app.dbHelp().ExecuteScalar_Int(sQuery) == null);
						
						sQuery  = " SELECT IdParteServicio FROM PDA_Partes_Servicios ";
						sQuery += " WHERE Finalizado = 1 ";
						sQuery += " AND Serie = '" + sSerie + "' ";
						sQuery += " AND Numero = " + String.valueOf(iNumero) + " ";
						// A part that is already marked Finalizado = 1 in PDA_Partes_Servicios is
						// not loaded again.
						if (_app.dbHelp().ExecuteScalar_Int(sQuery) != null)
							bEsNuevo = false;
						
						if (bEsNuevo == false) continue;
						
							// A failure in one INSERT, or in GetNodeDate while building it, is
							// logged and only that record is skipped; the counter counts
							// successful inserts only.
							try {
							sVal_FieldName_Servicios  = " INSERT INTO Tmp_Partes_Servicios_Pendientes (" +
										  "  Serie, Numero, Fecha, " + 
										  " CodigoZona, CodigoSitio, Area, TipoServicio, " + 
										  " CodigoEmpleado, CodigoVehiculo, Observaciones, RowGuid, " +
										  "  CodigoRecorrido, HoraIni, CodigoTurno, GrupoTiposIncidencias, " +
										  " ObservacionesAdicionales " + 
										  " ) VALUES ( " + 
										  " " + GetNodeString(ndReg, "Serie") + ", " +
										  " " + GetNodeInteger(ndReg, "Numero") + ", " +
										  " " + GetNodeDate(ndReg, "Fecha") + ", " +
										  " " + GetNodeString(ndReg, "CodigoZona") + ", " +
										  " " + GetNodeInteger(ndReg, "CodigoSitio") + ", " +
										  " " + GetNodeString(ndReg, "Area") + ", " +
										  " " + GetNodeInteger(ndReg, "TipoServicio") + ", " +
										  " " + GetNodeInteger(ndReg, "CodigoEmpleado") + ", " +
										  " " + GetNodeInteger(ndReg, "CodigoVehiculo") + ", " +
										  " " + GetNodeString(ndReg, "Observaciones") + ", " +
										  " " + GetNodeString(ndReg, "rowguid") + ", " + 
										  " " + GetNodeInteger(ndReg, "CodigoRecorrido") + ", " + 
										  " " + GetNodeDate(ndReg, "HoraIni") + ", " + 
										  " " + GetNodeInteger(ndReg, "CodigoTurno") + ", " + 
										  " " + GetNodeInteger(ndReg, "GrupoTiposIncidencias") + ", " + 
  										  " " + GetNodeString(ndReg, "ObservacionesAdicionales") + 
										  " ) ";
							
							//************* Inserta REAL *************************** 
								_app.dbHelp().ExecuteNonQuery(sVal_FieldName_Servicios);
								lngContador++;
							} catch (Exception ex) {
								_app.Log().LogError("Error TablasCache2.ActualizarPartesServiciosPendientes (Insert).", ex);
							}
					}
				}
			}
			
			//*Intercambio de tabla Real por tabla Temporal*//
			_app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Partes_Servicios_Pendientes");     
			// The swap happens only after the loop, so an exception before this point leaves the
			// existing real table untouched and the catch drops the temporary one.
			_app.dbHelp().ExecuteNonQuery("ALTER TABLE Tmp_Partes_Servicios_Pendientes RENAME TO Partes_Servicios_Pendientes");  

			//*InfoSync*//
			ActualizarInfoSync("Partes_Servicios_Pendientes", (int) lngContador);
			bval_Return = true;
			
		} catch (Exception ex) {
			_app.Log().LogError("Error TablasCache2.ActualizarPartesServiciosPendientes.", ex);
			
			// Intento borrar siempre la tabla temporal si existe
			try {	
				// Removing the temporary table means a failed run leaves nothing half-filled
				// behind; later runs create and empty it again anyway.
				_app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Tmp_Partes_Servicios_Pendientes ");	
			} catch (Exception ex1) { }
			
			bval_Return = false;
		}

		return bval_Return;
	}
	
	/////////***Traspasos_Pendientes.xml***/////////
	private synchronized boolean Actualizar_Traspasos_Pendientes( File fl_Xml) {
		// Same temp-table rebuild as for parts, for Traspasos_Pendientes. There is no per-row try
		// here, so one failing INSERT aborts the whole load, keeps the old table and returns
		// false.
		boolean bval_Return = false;
		
		try {

			if (fl_Xml== null)
				return false;
			if (!fl_Xml.exists())
				return false;
			
		    Document doc;
		    DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		    DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
		    doc = dBuilder.parse(fl_Xml);
		    
		    //*Crear tabla temporal *//
			String sVal_FieldName_Servicios  = _app.dbHelp().sqlTraspPend;
			sVal_FieldName_Servicios = sVal_FieldName_Servicios.replace("IF NOT EXISTS Traspasos_Pendientes ", "IF NOT EXISTS Tmp_Traspasos_Pendientes ");
			_app.dbHelp().ExecuteNonQuery(sVal_FieldName_Servicios);
			
			//*Borrar Tabla Antigua*//
			_app.dbHelp().ExecuteNonQuery("DELETE FROM Tmp_Traspasos_Pendientes ");
			
			long lngContador = 0;         
			NodeList ndTabla = doc.getElementsByTagName("Traspasos_Pendientes");
			if (ndTabla == null)
				ndTabla = doc.getElementsByTagName("tabla");
			else if (ndTabla.getLength() <= 0)
				ndTabla = doc.getElementsByTagName("tabla");
			
			if (ndTabla != null) {
				
				for (int i_Reg = 0; i_Reg < ndTabla.getLength(); i_Reg++) {
					Node ndReg = null;
					ndReg = ndTabla.item(i_Reg);
					if (ndReg != null)
					{
						
						// All four key elements must be present, otherwise the record is skipped
						// without counting.
						if (!NodeExists(ndReg, "Serie") ) continue;
						if (!NodeExists(ndReg, "Numero") ) continue;
						if (!NodeExists(ndReg, "Serv_Serie") ) continue;
						if (!NodeExists(ndReg, "Serv_Numero") ) continue;
						
						sVal_FieldName_Servicios  = " INSERT INTO Tmp_Traspasos_Pendientes (" +
									  "  Serie, Numero, TipoActivo, CodigoOrigen, CodigoDestino, " + 
									  "  Observaciones, Serv_Serie, Serv_Numero, Serv_NumServicio, " +
									  " Serv_Serie2, Serv_Numero2, Serv_NumServicio2, " +
									  " rowguid " + 
									  " ) VALUES ( " + 
									  " " + GetNodeString(ndReg, "Serie") + ", " +
									  " " + GetNodeInteger(ndReg, "Numero") + ", " +
									  " " + GetNodeInteger(ndReg, "TipoActivo") + ", " +
									  " " + GetNodeInteger(ndReg, "CodigoOrigen") + ", " +
									  " " + GetNodeInteger(ndReg, "CodigoDestino") + ", " +
									  " " + GetNodeString(ndReg, "Observaciones") + ", " +
									  " " + GetNodeString(ndReg, "Serv_Serie") + ", " +
									  " " + GetNodeInteger(ndReg, "Serv_Numero") + ", " +
									  " " + GetNodeInteger(ndReg, "Serv_NumServicio") + ", " +
									  " " + GetNodeString(ndReg, "Serv_Serie2") + ", " +
									  " " + GetNodeInteger(ndReg, "Serv_Numero2") + ", " +
									  " " + GetNodeInteger(ndReg, "Serv_NumServicio2") + ", " +
									  " " + GetNodeString(ndReg, "rowguid") + " " +  
									  " ) ";
						
						//************* Inserta REAL *************************** 
						_app.dbHelp().ExecuteNonQuery(sVal_FieldName_Servicios);
						lngContador++;					
					}
				}
			}

			//*Intercambio de tabla Real por tabla Temporal*//
			_app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Traspasos_Pendientes");     
			// DROP and then RENAME run as separate statements, and the real table name is missing
			// between them.
			_app.dbHelp().ExecuteNonQuery("ALTER TABLE Tmp_Traspasos_Pendientes RENAME TO Traspasos_Pendientes");  

			//*InfoSync*//
			ActualizarInfoSync("Traspasos_Pendientes", (int) lngContador);
			bval_Return = true;
			
		} catch (Exception ex) {
			_app.Log().LogError("Error TablasCache2.ActualizarTraspasos_Pendientes.", ex);
			
			// Intento borrar siempre la tabla temporal si existe
			try {	
				_app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Tmp_Traspasos_Pendientes ");	
			} catch (Exception ex1) { }
			
			bval_Return = false;
		}

		return bval_Return;
	}
	
	/////////***TraspasosLineas_Pendientes.xml***/////////
	private synchronized boolean Actualizar_TraspasosLineas_Pendientes( File fl_Xml) {
		// Rebuilds TraspasosLineas_Pendientes the same way. Records need Serie, Numero and
		// NumeroLinea, and any insert failure aborts the whole load.
		boolean bval_Return = false;
		
		try {

			if (fl_Xml== null)
				return false;
			if (!fl_Xml.exists())
				return false;
			
		    Document doc;
		    DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		    DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
		    doc = dBuilder.parse(fl_Xml);
		    
		    //*Crear tabla temporal *//
			String sVal_FieldName_Servicios  = _app.dbHelp().sqlTraspLinsPend;
			sVal_FieldName_Servicios = sVal_FieldName_Servicios.replace("IF NOT EXISTS TraspasosLineas_Pendientes ", "IF NOT EXISTS Tmp_TraspasosLineas_Pendientes ");
			_app.dbHelp().ExecuteNonQuery(sVal_FieldName_Servicios);
			
			//*Borrar Tabla Antigua*//
			_app.dbHelp().ExecuteNonQuery("DELETE FROM Tmp_TraspasosLineas_Pendientes ");
			
			int lngContador = 0;         
			NodeList ndTabla = doc.getElementsByTagName("TraspasosLineas_Pendientes");
			if (ndTabla == null)
				ndTabla = doc.getElementsByTagName("tabla");
			else if (ndTabla.getLength() <= 0)
				ndTabla = doc.getElementsByTagName("tabla");
			
			if (ndTabla != null) {
				
				for (int i_Reg = 0; i_Reg < ndTabla.getLength(); i_Reg++) {
					Node ndReg = null;
					ndReg = ndTabla.item(i_Reg);
					if (ndReg != null)
					{
						
						if (!NodeExists(ndReg, "Serie") ) continue;
						if (!NodeExists(ndReg, "Numero") ) continue;
						if (!NodeExists(ndReg, "NumeroLinea") ) continue;
						
						sVal_FieldName_Servicios  = " INSERT INTO Tmp_TraspasosLineas_Pendientes (" +
									  "  Serie, Numero, NumeroLinea, TipoActivo, CodigoActivo, " + 
									  "  Observaciones, rowguid " + 
									  " ) VALUES ( " + 
									  " " + GetNodeString(ndReg, "Serie") + ", " +
									  " " + GetNodeInteger(ndReg, "Numero") + ", " +
									  " " + GetNodeInteger(ndReg, "NumeroLinea") + ", " +
									  " " + GetNodeInteger(ndReg, "TipoActivo") + ", " +
									  " " + GetNodeInteger(ndReg, "CodigoActivo") + ", " +
									  " " + GetNodeString(ndReg, "Observaciones") + ", " +
									  " " + GetNodeString(ndReg, "rowguid") + " " + 
									  " ) ";
						
						//************* Inserta REAL *************************** 
						_app.dbHelp().ExecuteNonQuery(sVal_FieldName_Servicios);
						lngContador++;					
					}
				}
			}

			//*Intercambio de tabla Real por tabla Temporal*//
			_app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS TraspasosLineas_Pendientes");     
			_app.dbHelp().ExecuteNonQuery("ALTER TABLE Tmp_TraspasosLineas_Pendientes RENAME TO TraspasosLineas_Pendientes");  

			//*InfoSync*//
			ActualizarInfoSync("TraspasosLineas_Pendientes", lngContador);
			bval_Return = true;
			
		} catch (Exception ex) {
			_app.Log().LogError("Error TablasCache2.ActualizarTraspasosLineas_Pendientes.", ex);
			bval_Return = false;
			
			// Intento borrar siempre la tabla temporal si existe
			try {	
				_app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Tmp_TraspasosLineas_Pendientes ");	
			} catch (Exception ex1) { }
		}

		return bval_Return;
	}
	
	/////////***Servicios_Pendientes.xml***/////////
	private synchronized boolean Actualizar_Servicios_Pendientes( File fl_Xml) {
		boolean bval_Return = false;
		String sQuery = "";
		
		try {

			if (fl_Xml== null)
				return false;
			if (!fl_Xml.exists())
				return false;
			
			// Notification settings are read once per load. The list of service types is built
			// only when sound or vibration is on, so lTiposServ is non-null exactly in the branch
			// below that tests the same condition.
			int iSonido = _app.dbFunc().ValorIntParametro(SqlKeys.Term_Sonido_NuevoServPend);
			boolean bVibrar = _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_Vibrar_NuevoServPend);
			List<Integer> lTiposServ = null;
			if ((iSonido > 0) || (bVibrar)) {
				lTiposServ = new ArrayList<Integer>();
				// The parameter is a comma list of type codes, and entries the app does not accept
				// as numeric are dropped. For example, " 3,5,x " is trimmed and split into 3, 5
				// and x, and the list becomes [3, 5].
				String arrTS[] = _app.dbFunc().ValorParametro(SqlKeys.Term_TipServ_Notif_NuevoServPend).trim().split(",");
				for (String sTipoServ: arrTS) {
					if (_app.isNumeric(sTipoServ))
						lTiposServ.add(Integer.valueOf(sTipoServ));
				}
			}
			
			boolean bLogDescg = _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_LogDescgServc);
			
			//*Campos Extra*//
			String sCampoExtra = _app.dbFunc().ValorParametro(SqlKeys.Term_Servc_OtrosDatos);
			String arrCampoExtra[] = null;
			// Extra columns come from a parameter where both ; and , separate names. For example,
			// "A;B,C" becomes A, B and C. Each name is added as an nvarchar(250) column and filled
			// from the record element of the same name.
			if (sCampoExtra != null)
				if (!sCampoExtra.equals(""))
					arrCampoExtra = sCampoExtra.replace(";", ",").split(",");
			
		    Document doc;
		    DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		    DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
		    doc = dBuilder.parse(fl_Xml);
			    
		    //*Crear tabla temporal *//
			String sVal_FieldName_Servicios  = _app.dbHelp().sqlServPend;
			sVal_FieldName_Servicios = sVal_FieldName_Servicios.replace("IF NOT EXISTS Servicios_Pendientes ", "IF NOT EXISTS Tmp_Servicios_Pendientes ");
			_app.dbHelp().ExecuteNonQuery(sVal_FieldName_Servicios);
			
			//*Borrar Tabla Antigua*//
			_app.dbHelp().ExecuteNonQuery("DELETE FROM Tmp_Servicios_Pendientes ");
			
			// Columns that older table definitions lack are added to the temporary table, so the
			// INSERT column list below always matches it.
			if (!_app.dbHelp().ExisteColumna("Tmp_Servicios_Pendientes", "NuevoServicio"))
				_app.dbHelp().ExecuteNonQuery("ALTER TABLE Tmp_Servicios_Pendientes ADD COLUMN NuevoServicio int ");

			if (!_app.dbHelp().ExisteColumna("Tmp_Servicios_Pendientes", "CodigoRecorrido"))
				_app.dbHelp().ExecuteNonQuery("ALTER TABLE Tmp_Servicios_Pendientes ADD COLUMN CodigoRecorrido int ");
			
			//*Bucle para crear los Campos Extra indicados en el parametro Term_Servc_OtrosDatos*//
			if (arrCampoExtra != null)
				for (String sNCampo: arrCampoExtra)
					if (!_app.dbHelp().ExisteColumna("Tmp_Servicios_Pendientes", sNCampo))
						_app.dbHelp().ExecuteNonQuery("ALTER TABLE Tmp_Servicios_Pendientes ADD COLUMN " + sNCampo + " nvarchar(250) ");	

			if (!_app.dbHelp().ExisteColumna("Tmp_Servicios_Pendientes", "CodigoAsociacion"))
				_app.dbHelp().ExecuteNonQuery("ALTER TABLE Tmp_Servicios_Pendientes ADD COLUMN CodigoAsociacion int ");
			
			int lngContador = 0; 
			int lngLog = 0;
			boolean notificar = false;
			NodeList ndTabla = doc.getElementsByTagName("Servicios_Pendientes");
			if (ndTabla == null)
				ndTabla = doc.getElementsByTagName("tabla");
			else if (ndTabla.getLength() <= 0)
				ndTabla = doc.getElementsByTagName("tabla");
			
			if (ndTabla != null) {
				
				for (int i_Reg = 0; i_Reg < ndTabla.getLength(); i_Reg++) {
					Node ndReg = null;
					ndReg = ndTabla.item(i_Reg);
					if (ndReg != null)
					{
						
						// A record without NumeroServicio is ignored.
						if (!NodeExists(ndReg, "NumeroServicio") ) continue;
						
						String sSerie = GetNodeString(ndReg, "Serie");
						sSerie = sSerie.replace("'", "");
						int iNumero = tryParseInt(GetNodeInteger(ndReg, "Numero"));
						int iNumServ = tryParseInt(GetNodeInteger(ndReg, "NumeroServicio"));
						int iTipoServ = tryParseInt(GetNodeInteger(ndReg, "Tipo"));
						int iCodSitio = tryParseInt(GetNodeInteger(ndReg, "CodigoSitio"));
						int iEstado  = tryParseInt(GetNodeInteger(ndReg, "CodigoEstado"));
						sQuery  = "SELECT NumeroServicio FROM Tmp_Servicios_Pendientes ";
						sQuery += " WHERE Serie = '" + sSerie + "' ";
						sQuery += " AND Numero = " + String.valueOf(iNumero) + " ";
						sQuery += " AND NumeroServicio = " + String.valueOf(iNumServ) + " ";
						Integer iResult = _app.dbHelp().ExecuteScalar_Int(sQuery);
						// A key already inserted from this file is a duplicate and is skipped.
						boolean bEsNuevo = (iResult == null);	
						
						sQuery  = " SELECT IdTarea FROM PDA_Tareas ";
						sQuery += " WHERE ( Traspasado = 0 OR Traspasado IS NULL ) ";
						sQuery += " AND Serie = '" + sSerie + "' ";
						sQuery += " AND Numero = " + String.valueOf(iNumero) + " ";
						sQuery += " AND NumeroServicio = " + String.valueOf(iNumServ) + " ";
						iResult = _app.dbHelp().ExecuteScalar_Int(sQuery);
						// A service that still has a local task not yet transferred (Traspasado 0
						// or NULL) in PDA_Tareas is also left out of the new list.
						bEsNuevo = (iResult == null) ? bEsNuevo : false;
						
						if (bEsNuevo == false) continue;
						
						try {
							String sCodSegAdic = GetNodeString(ndReg, "CodSegAdicional");
							//Si existe en el Destino
							sQuery  = "SELECT NumeroServicio FROM Servicios_Pendientes ";
							sQuery += " WHERE Serie = '" + sSerie + "' ";
							sQuery += " AND Numero = " + String.valueOf(iNumero) + " ";
							sQuery += " AND NumeroServicio = " + String.valueOf(iNumServ);
							iResult = _app.dbHelp().ExecuteScalar_Int(sQuery);
							// bEsNuevo now means something different: whether the key is absent
							// from the current real Servicios_Pendientes, still the old table at
							// this point. Its value is stored in the NuevoServicio column.
							bEsNuevo = (iResult == null);
							
							//Dar CodigoSeguimiento Adicional como Nuevo				
							if (bEsNuevo){
								// GetNodeString gives "NULL" for a missing element and "''" for
								// empty text. In either of those cases (the second only when the
								// service type's group requires a value), a non-empty
								// CodSegAdicional for the same key is looked up in the current
								// table. An empty result becomes the SQL literal '' and a found
								// value is quoted with apostrophes doubled.
								if ((sCodSegAdic.equals("NULL"))||
									((sCodSegAdic.equals("''"))&&(!_app.dbFunc().GrupoServicios_RequiereCodSegAdicional(iTipoServ ).equals(""))))
								{
									sQuery  = "SELECT CodSegAdicional FROM Servicios_Pendientes ";
									sQuery += " WHERE Serie = '" + sSerie.replace("'", "''") + "' ";
									sQuery += " AND Numero = " + String.valueOf(iNumero) + " ";
									sQuery += " AND NumeroServicio = " + String.valueOf(iNumServ) + " ";
									sQuery += " AND CodSegAdicional <> '' ";
									sCodSegAdic = _app.dbHelp().ExecuteScalar_String( sQuery, "");
									if (sCodSegAdic.equals(""))
										sCodSegAdic = "''";
									else
										sCodSegAdic = "'" + sCodSegAdic.replace("'", "''") + "'" ;
								}
								bEsNuevo  = true;
							}
						
						// The column list and the VALUES list below must stay in the same order,
						// with the extra columns appended to both in the same array order.
						sVal_FieldName_Servicios  = " INSERT INTO Tmp_Servicios_Pendientes (" +
									  "  Serie, Numero, NumeroServicio, Fecha, HoraIni, HoraFin, " + 
									  " CodigoZona, CodigoSitio, Area, TipoServicio, CodigoEstado, " + 
									  " CodigoEmpleado, CodigoVehiculo, CodigoContenedor, " +
									  " Observaciones, CodigoCuestionario, RowGuid,  " + 
									  " Incd_Serie, Incd_Numero, CodigoProveedor, Periodicidad, " + 
									  "  CodigoSeguimiento, CodCliente, GrupoEstados, Unidades, GrupoTiposIncidencias, CodigoRecorrido, " +
									  " NuevoServicio, CodigoAsociacion," + 
									  " CodSegAdicional ";
						
						//*Añadir Campos Extra*//
						if (arrCampoExtra != null)
							for (String sNCampo: arrCampoExtra)
								sVal_FieldName_Servicios += " , " + sNCampo + " ";
								
						// Values come from GetNode* helpers that already return SQL literals:
						// quoted strings, integers that default to 0, quoted dates, or NULL.
						// NuevoServicio is written as 1 or 0 from bEsNuevo.
						sVal_FieldName_Servicios += " ) VALUES ( " + 
										  " " + GetNodeString(ndReg, "Serie") + ", " +
										  " " + GetNodeInteger(ndReg, "Numero") + ", " +
										  " " + GetNodeInteger(ndReg, "NumeroServicio") + ", " +
										  " " + GetNodeDate(ndReg, "Fecha") + ", " +
										  " " + GetNodeDate(ndReg, "HoraIni") + ", " +
										  " " + GetNodeDate(ndReg, "HoraFin") + ", " +
										  
										  " " + GetNodeString(ndReg, "CodigoZona") + ", " +
										  " " + GetNodeInteger(ndReg, "CodigoSitio") + ", " +
										  " " + GetNodeString(ndReg, "Area") + ", " +
										  " " + GetNodeInteger(ndReg, "Tipo") + ", " +
										  " " + GetNodeInteger(ndReg, "CodigoEstado") + ", " +
										  " " + GetNodeInteger(ndReg, "CodigoEmpleado") + ", " +
										  " " + GetNodeInteger(ndReg, "CodigoVehiculo") + ", " +
										  " " + GetNodeInteger(ndReg, "CodigoContenedor") + ", " +
										  
										  " " + GetNodeString(ndReg, "Observaciones" ) + ", " + 
										  " " + GetNodeInteger(ndReg, "CodigoCuestionario" ) + ", " + 
										  " " + GetNodeString(ndReg, "rowguid") + ", " +	
										  " " + GetNodeString(ndReg, "Incd_Serie") + ", " +
										  " " + GetNodeInteger(ndReg, "Incd_Numero") + ", " +
										  " " + GetNodeInteger(ndReg, "CodigoProveedor") + ", " +
										  
										  " " + GetNodeInteger(ndReg, "Periodicidad") + ", " +
										  " " + GetNodeString(ndReg, "CodigoSeguimiento") + ", " +
										  " " + GetNodeInteger(ndReg, "CodigoCliente") + ", " +
										  " " + GetNodeInteger(ndReg, "GrupoEstados") + ", " +
										  " " + GetNodeInteger(ndReg, "Unidades") + ", " +
										  " " + GetNodeInteger(ndReg, "GrupoTiposIncidencias") + ", " + 
										  " " + GetNodeInteger(ndReg, "CodigoRecorrido") + ", " + 
										  " " + String.valueOf((bEsNuevo) ? 1 : 0) + " " + " , " +
										  
										  " " + GetNodeInteger(ndReg, "CodigoAsociacion") + " " + " , " +
										  " " + (sCodSegAdic) + " ";
								
						//*Insertar Campos Extra*//
						if (arrCampoExtra != null)
							for (String sNCampo: arrCampoExtra)
								sVal_FieldName_Servicios += " , " + GetNodeString(ndReg, sNCampo);
							
						// Any exception while building or running the INSERT is caught below, so
						// only that record is lost.
						sVal_FieldName_Servicios += " ) ";
						
						//************* Inserta REAL *************************** 
							sQuery = sVal_FieldName_Servicios;
							_app.dbHelp().ExecuteNonQuery(sVal_FieldName_Servicios);
							lngContador++;		
							
							// With download logging on, each inserted service not yet in the
							// current real table adds a PDA_LOG_Servicios row with TipoLog 0.
							// lngLog counts these rows so they can be sent after the swap.
							if (bLogDescg) {
								sQuery  = "SELECT NumeroServicio FROM Servicios_Pendientes ";
								sQuery += " WHERE Serie = '" + sSerie + "' ";
								sQuery += " AND Numero = " + String.valueOf(iNumero) + " ";
								sQuery += " AND NumeroServicio = " + String.valueOf(iNumServ);
								iResult = _app.dbHelp().ExecuteScalar_Int(sQuery);
								boolean bExiste = (iResult != null);
								
								if (!bExiste) {
									sQuery  = " INSERT INTO PDA_LOG_Servicios ( ";
									sQuery += " RowGuid, FechaHora, TipoLog ";
									sQuery += " ) VALUES ( ";
									sQuery += " " + GetNodeString(ndReg, "rowguid") + ", ";
									sQuery += " datetime('now', 'localtime'), 0 ";
									sQuery += " ) ";
									_app.dbHelp().ExecuteNonQuery(sQuery );
									lngLog++;
								}
							}
								
							// Only the first qualifying service sets notificar; once it is true
							// the whole check is skipped for later records. An empty type list
							// makes every type qualify.
							if ((iSonido > 0) || (bVibrar)) {
								//*Sin tipos de servicio configurados se notifican todos*//
								if ((notificar == false) && ((lTiposServ.size() <= 0) || (ArrayContains(lTiposServ, iTipoServ)))) {
									//*Asegurar si debe de filtrar los servicios notificados por el Recorrido Actual*//
									if ((iCodSitio > 0) && (iTipoServ > 0) && (_app.dbFunc().Get_FiltroRecorrido() > 0)) {
										//*El servicio debe ser del Recorrido Actual*//
										if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_FiltSvcPend_RecorridoAsignado)) {
											String codRecorrido = GetNodeInteger(ndReg, "CodigoRecorrido");
											// GetNodeInteger never returns null and returns "0"
											// when the element is missing, so parseInt gets an
											// integer string here.
											int iCodRec = (codRecorrido != null) ? Integer.parseInt(codRecorrido) : 0;;
											if ((iCodRec != _app.dbFunc().Get_FiltroRecorrido()) || (!_app.dbFunc().TipoServicioEnRecorrido(iTipoServ)))
												continue;
										//*El servicio debe tener un Sitio y Tipo de Servicio contenido en el Recorrido Actual
										} else {
											// Without the assigned-route setting, both the site
											// and the service type must belong to the current
											// route; otherwise this record does not trigger a
											// notification.
											if (!_app.dbFunc().SitioEnRecorrido(iCodSitio) || (!_app.dbFunc().TipoServicioEnRecorrido(iTipoServ)))
												continue;
										}
									}
									
									
									//*Si no contiene una existencia previa en la base de datos, es un servicio nuevo*//
									sQuery  = "SELECT NumeroServicio FROM Servicios_Pendientes ";
									sQuery += " WHERE Serie = '" + sSerie + "' ";
									sQuery += " AND Numero = " + String.valueOf(iNumero) + " ";
									sQuery += " AND NumeroServicio = " + String.valueOf(iNumServ);
									sQuery += " AND CodigoEstado = " + String.valueOf(iEstado);
									iResult = _app.dbHelp().ExecuteScalar_Int(sQuery);
									// A record counts as new when no row with the same key and the
									// same CodigoEstado exists in the current table, so a status
									// change also notifies.
									boolean bExiste = (iResult != null);
									if (!bExiste)
										notificar = true;
								}	
							}	

						} catch (Exception ex) {
							_app.Log().LogError("Error TablasCache2.ActualizarServiciosPendientes (Insert).", ex);
						}
					}
				}
			}
			
			//*Intercambio de tabla Real por tabla Temporal*//
			_app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Servicios_Pendientes");     
			// After the swap, Servicios_Pendientes holds the new data. The orphan-site count and
			// everything after it work on the new rows.
			_app.dbHelp().ExecuteNonQuery("ALTER TABLE Tmp_Servicios_Pendientes RENAME TO Servicios_Pendientes"); 

			//*InfoSync*//
			ActualizarInfoSync("Servicios_Pendientes", lngContador);
			bval_Return = true;
			
			//*Descargar Sitios Huerfanos*//
			boolean bCargarSitiosHuerfanos = _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarSitiosServPendHuerfanos);
			// Counts services whose CodigoSitio is above 0 but has no matching CodigoInterno in
			// Sitios.
			if (bCargarSitiosHuerfanos) {
				sQuery  = " SELECT COUNT(*) FROM Servicios_Pendientes AS S ";
				sQuery += " LEFT JOIN Sitios AS T ON S.CodigoSitio = T.CodigoInterno ";
				sQuery += " WHERE S.CodigoSitio > 0 AND T.CodigoInterno IS NULL ";
				int iSitiosHuerfanos = _app.dbHelp().ExecuteScalar_Int( sQuery);
				if (iSitiosHuerfanos > 0) {
					//*Indicar fecha minima de 2 días*//
					Calendar cFecha = Calendar.getInstance();
					// When orphans exist, the Sitios_Huerfanos data is requested with a minimum
					// date two days before now.
					cFecha.add(Calendar.DATE, - 2); 
					//*Descargar sitios huérfanos*//
					_app.wsCl().datosTabla("Sitios_Huerfanos", true, true, "", null, cFecha.getTime());
				}
			}
			
			//*Si es un servicio nuevo, lanzar notificacion*//
			if (notificar) {
				// The notification fires at most once per load. iSonido is passed on as the sound
				// to play.
				if (iSonido > 0)
					_app.SonidoNotificacion(iSonido);
				if (bVibrar)
					_app.VibrarTerminal();
			
				// With the popup setting on, the dialog shows when the screen is on, or when it is
				// off only if the locked-screen setting is also on. With the popup setting off, it
				// shows only when the screen is off and the locked-screen setting is on.
				if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_InfoServPend_PopUp)) {
					if (_app.IsScreenOn()) {
						_app.DialogoServiciosPendientes();
					} else if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_InfoServPend_PantBloq)) {
						_app.DialogoServiciosPendientes();
					}
				} else {
					if ((_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_InfoServPend_PantBloq)) && (!_app.IsScreenOn()))
						_app.DialogoServiciosPendientes();
				}	
			}
			
			//*Enviar Log de descarga*//
			if (lngLog > 0) {
				// Log rows are sent only if this load wrote at least one.
				_app.envWs().TransmitirLogServicios(false);
			}
			
		} catch (Exception ex) {
			_app.Log().LogError("Error TablasCache2.ActualizarServiciosPendientes.", ex);
			
			// Intento borrar siempre la tabla temporal si existe
			try {	
				_app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Tmp_Servicios_Pendientes ");	
			} catch (Exception ex1) { }
			
			bval_Return = false;
		}

		return bval_Return;
	}
	
	/////////***Servicios_Pendientes_Respuestas.xml***/////////
	private synchronized boolean Actualizar_Servicios_Pendientes_Respuestas( File fl_Xml) {
		// Rebuilds Servicios_Pendientes_Respuestas. Files larger than 10,000,000 bytes go to the
		// streaming XmlPull loader; Java monitors are reentrant, so calling that synchronized
		// method from here does not block.
		boolean bval_Return = false;
		
		try {

			if (fl_Xml== null)
				return false;
			if (!fl_Xml.exists())
				return false;

			//*Si el tamaño es superior a 10MB cargamos los datos por XmlPull*//
			if (fl_Xml.length() > 10000000L)
				return Actualizar_Servicios_Pendientes_Respuestas_XmlPull(fl_Xml);

		    // Smaller files are parsed whole into a DOM tree before anything is inserted.
		    Document doc;
		    DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		    DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
		    doc = dBuilder.parse(fl_Xml);
		    
		    //*Crear tabla temporal, vacía *//
			CrearTmpServiciosPendientesRespuestas();
			String sVal_FieldName_Servicios;
			
			long lngContador = 0;         
			NodeList ndTabla = doc.getElementsByTagName("Servicios_Pendientes_Respuestas");
			if (ndTabla == null)
				ndTabla = doc.getElementsByTagName("tabla");
			else if (ndTabla.getLength() <= 0)
				ndTabla = doc.getElementsByTagName("tabla");
			
			if (ndTabla != null) {
				
				for (int i_Reg = 0; i_Reg < ndTabla.getLength(); i_Reg++) {
					Node ndReg = null;
					ndReg = ndTabla.item(i_Reg);
					if (ndReg != null)
					{
						
						if (!NodeExists(ndReg, "NumeroServicio") ) continue;
						
						// Passing "NULL" as the default makes GetNodeDate return "NULL" when the
						// element is missing or empty; that case is replaced by the current time.
						String sFMod = GetNodeDate(ndReg, "FechaModificado", "NULL");
						if (sFMod.equals("NULL")) {
							SimpleDateFormat formatofecha; 
					    	// The pattern gives values such as yyyy-MM-dd HH:mm:ss with digits
					    	// only, and is quoted for SQL.
					    	formatofecha = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
					    	sFMod = "'" + formatofecha.format(new Date()) + "'"; 
						}
						sVal_FieldName_Servicios  = " INSERT INTO Tmp_Servicios_Pendientes_Respuestas (" +
									  "  Serie, Numero, NumeroServicio, CodigoCuestionario, NumeroPregunta, " + 
									  " Respuesta, Observaciones, CodigoRespuesta, NoVisible, NoAplica, " + 
									  "  NoPeriodicidad, Periodicidad, RespuestaMemo, NumeroFichero, NumeroFicheroFirma, " +
									  " FormasPlano, FechaModificado, FechaCarga " +  
									  " ) VALUES ( " + 
									  " " + GetNodeString(ndReg, "Serie") + ", " +
									  " " + GetNodeInteger(ndReg, "Numero") + ", " +
									  " " + GetNodeInteger(ndReg, "NumeroServicio") + ", " +
									  " " + GetNodeInteger(ndReg, "CodigoCuestionario") + ", " +
									  " " + GetNodeInteger(ndReg, "NumeroPregunta") + ", " +
									  
									  " " + GetNodeString(ndReg, "Respuesta") + ", " +
									  " " + GetNodeString(ndReg, "Observaciones") + ", " +
									  " " + GetNodeString(ndReg, "CodigoRespuesta") + ", " +
									  " " + GetNodeInteger(ndReg, "NoVisible") + ", " +
									  " " + GetNodeInteger(ndReg, "NoAplica") + ", " +
									  
									  " " + GetNodeInteger(ndReg, "NoPeriodicidad" ) + ", " + 
									  " " + GetNodeInteger(ndReg, "Periodicidad" ) + ", " + 
									  " " + GetNodeString(ndReg, "RespuestaMemo") + ", " +
									  " " + GetNodeInteger(ndReg, "NumeroFichero") + ", " +
									  " " + GetNodeInteger(ndReg, "NumeroFicheroFirma") + ", " +
									  
									  " " + GetNodeString(ndReg, "FormasPlano") + ", " +	
									  " " + sFMod + ", " +
									  " datetime('now', 'localtime') " +
									  
									  " ) ";
						
						//************* Inserta REAL *************************** 
						_app.dbHelp().ExecuteNonQuery(sVal_FieldName_Servicios);
						lngContador++;
					}
				}
			}
			
			//*Intercambio de tabla Real por tabla Temporal*//
			_app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Servicios_Pendientes_Respuestas");     
			_app.dbHelp().ExecuteNonQuery("ALTER TABLE Tmp_Servicios_Pendientes_Respuestas RENAME TO Servicios_Pendientes_Respuestas");  

			//*InfoSync*//
			ActualizarInfoSync("Servicios_Pendientes_Respuestas", (int) lngContador);
			bval_Return = true;
			
		} catch (Exception ex) {
			_app.Log().LogError("Error TablasCache2.Actualizar_Servicios_Pendientes_Respuestas.", ex);
			
			// Intento borrar siempre la tabla temporal si existe
			try {	
				_app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Tmp_Servicios_Pendientes_Respuestas ");	
			} catch (Exception ex1) { }
			
			bval_Return = false;
		}

		return bval_Return;
	}

	/////////***Servicios_Pendientes_Respuestas.xml Carga desde XmlPull***/////////
	private synchronized boolean Actualizar_Servicios_Pendientes_Respuestas_XmlPull(File fl_xml) {
		// Streaming version of the answers load. It reads one event at a time, so the whole file
		// is never held in memory. Fields are collected per tabla element and inserted at its end
		// tag, with the same table swap and InfoSync update as the DOM version.
		if (fl_xml == null) return false;
		boolean bval_Return = false;
		FileInputStream file_in = null;
		
		try {	
			if (!fl_xml.exists()) return false;
			
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		    factory.setNamespaceAware(false);
		    // Namespace handling is off, so getName() returns the tag names exactly as written.
		    XmlPullParser xpp = factory.newPullParser();
		    file_in = new FileInputStream(fl_xml);
		    xpp.setInput( file_in , null );
		    
		    //*Crear tabla temporal, vacía *//
			CrearTmpServiciosPendientesRespuestas();
			String sVal_FieldName_Servicios;
			
			String sSerie = "";
			String sRespuesta = "";
			String sObservaciones = "";
			String sCodigoRespuesta = "";
			String sRespuestaMemo = "";
			String sFormasPlano = "";
			
			int iNumero = 0;
			int iNumeroServicio = 0;
			int iCodigoCuestionario = 0;
			int iNumeroPregunta = 0;
			int iNoVisible = 0;
			
			int iNoAplica = 0;
			int iNoPeriodicidad = 0;
			int iPeriodicidad = 0;
			int iNumeroFichero = 0;
			
			int iNumeroFicheroFirma = 0;
			String sFechaModificado = "";
			SimpleDateFormat formatofecha = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
			
			int eventType = xpp.getEventType();
	      	long lngContador = 0; 
			// Text, whitespace and similar events have no name. Every START_TAG branch below calls
			// nextText, which advances to that field's END_TAG, and xpp.next() at the bottom then
			// moves past it.
			while (eventType != XmlPullParser.END_DOCUMENT) {
			if (xpp.getName() == null) {
				eventType = xpp.next();
				continue;
			}
			
			// Each new tabla start resets all fields, so a value missing from one record is never
			// taken from the previous one; strings reset to "" and numbers to 0.
			if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("tabla")) {
				sSerie = "";
				sRespuesta = "";
				sObservaciones = "";
				sCodigoRespuesta = "";
				sRespuestaMemo = "";
				sFormasPlano = "";	
				iNumero = 0;
				iNumeroServicio = 0;
				iCodigoCuestionario = 0;
				iNumeroPregunta = 0;
				iNoVisible = 0;
				
				iNoAplica = 0;
				iNoPeriodicidad = 0;
				iPeriodicidad = 0;
				iNumeroFichero = 0;
				iNumeroFicheroFirma = 0;
				sFechaModificado = "";
			}
		
			// Numeric fields stay 0 when their text is empty. Non-numeric text makes parseInt
			// throw, which aborts the whole load through the outer catch.
			if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("Serie")) {
				sSerie = xpp.nextText();
			} else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("Numero")) {
				String xmlVal = xpp.nextText();
				if (!xmlVal.equals("")) iNumero = Integer.parseInt(xmlVal);
			} else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("NumeroServicio")) {
				String xmlVal = xpp.nextText();
				if (!xmlVal.equals("")) iNumeroServicio = Integer.parseInt(xmlVal);
			} else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("CodigoCuestionario")) {
				String xmlVal = xpp.nextText();
				if (!xmlVal.equals("")) iCodigoCuestionario = Integer.parseInt(xmlVal);
			} else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("NumeroPregunta")) {
				String xmlVal = xpp.nextText();
				if (!xmlVal.equals("")) iNumeroPregunta = Integer.parseInt(xmlVal);
			} else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("Respuesta")) {
				sRespuesta = xpp.nextText();
			} else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("Observaciones")) {
				sObservaciones = xpp.nextText();
			} else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("CodigoRespuesta")) {
				sCodigoRespuesta = xpp.nextText();
			} else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("NoVisible")) {
				String xmlVal = xpp.nextText();
				// Only "true" or "1" sets a flag; any other text leaves it at 0.
				if ((xmlVal.equals("true")) || (xmlVal.equals("1"))) 
					iNoVisible = 1;
			} else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("NoAplica")) {
				String xmlVal = xpp.nextText();
				if ((xmlVal.equals("true")) || (xmlVal.equals("1"))) 
					iNoAplica = 1;
			} else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("NoPeriodicidad")) {
				String xmlVal = xpp.nextText();
				if ((xmlVal.equals("true")) || (xmlVal.equals("1"))) 
					iNoPeriodicidad = 1;
			} else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("Periodicidad")) {
				String xmlVal = xpp.nextText();
				if (!xmlVal.equals("")) iPeriodicidad = Integer.parseInt(xmlVal);
			} else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("RespuestaMemo")) {
				sRespuestaMemo = xpp.nextText();
			} else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("NumeroFichero")) {
				String xmlVal = xpp.nextText();
				if (!xmlVal.equals("")) iNumeroFichero = Integer.parseInt(xmlVal);
			} else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("FormasPlano")) {
				sFormasPlano = xpp.nextText();
			} else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("NumeroFicheroFirma")) {
				String xmlVal = xpp.nextText();
				if (!xmlVal.equals("")) iNumeroFicheroFirma = Integer.parseInt(xmlVal);
			} else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("FechaModificado")) {
				sFechaModificado = xpp.nextText();
			}
		      
			// A record is inserted only at a tabla end tag with NumeroServicio above 0, so records
			// without a service number are dropped.
			if ((iNumeroServicio > 0) && (eventType == XmlPullParser.END_TAG && xpp.getName().equals("tabla"))) {
				String sFMod;
				// A missing date becomes now. A given one is cut to its first 19 characters with T
				// turned into a space, then parsed and reformatted. A value shorter than 19
				// characters throws and aborts the load.
				if (sFechaModificado.equals(""))
					sFMod = "'" + formatofecha.format(new Date()) + "'";
				else
					sFMod = "'" + formatofecha.format(formatofecha.parse(sFechaModificado.substring(0, 19).replace("T", " "))) + "'";
				sVal_FieldName_Servicios  = " INSERT INTO Tmp_Servicios_Pendientes_Respuestas (" +
											  "  Serie, Numero, NumeroServicio, CodigoCuestionario, NumeroPregunta, " + 
											  " Respuesta, Observaciones, CodigoRespuesta, NoVisible, NoAplica, " + 
											  "  NoPeriodicidad, Periodicidad, RespuestaMemo, NumeroFichero, NumeroFicheroFirma, FormasPlano, FechaModificado, FechaCarga " + 
											  " ) VALUES ( " + 
											  " " + "'" + sSerie.replace("'", "''") + "', " +
											  " " + String.valueOf(iNumero) + ", " +
											  " " + String.valueOf(iNumeroServicio) + ", " +
											  " " + String.valueOf(iCodigoCuestionario) + ", " +
											  " " + String.valueOf(iNumeroPregunta) + ", " +
									  
											  " " + "'" + sRespuesta.replace("'", "''") + "', " +
											  " " + "'" + sObservaciones.replace("'", "''") + "', " +
											  " " + "'" + sCodigoRespuesta.replace("'", "''") + "', " +
											  " " + String.valueOf(iNoVisible) + ", " +
											  " " + String.valueOf(iNoAplica) + ", " +
									  
											  " " + String.valueOf(iNoPeriodicidad ) + ", " + 
											  " " + String.valueOf(iPeriodicidad ) + ", " + 
											  " " + "'" + sRespuestaMemo.replace("'", "''") + "', " +
											  " " + String.valueOf(iNumeroFichero) + ", " +
											  " " + String.valueOf(iNumeroFicheroFirma) + ", " +
											  " " + "'" + sFormasPlano.replace("'", "''") + "', " +  
											  " " + sFMod + ", " +
											  " datetime('now', 'localtime') " +
									  
											  " ) ";	
				//************* Inserta REAL *************************** 
				_app.dbHelp().ExecuteNonQuery(sVal_FieldName_Servicios);
				lngContador++;
			}  
			
		    eventType = xpp.next();	
			}   
			
			// The file is closed before the table swap, and the reference is cleared so the
			// finally block does not close it again.
			file_in.close();
			file_in = null;
			
			//*Intercambio de tabla Real por tabla Temporal*//
			_app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Servicios_Pendientes_Respuestas");     
			_app.dbHelp().ExecuteNonQuery("ALTER TABLE Tmp_Servicios_Pendientes_Respuestas RENAME TO Servicios_Pendientes_Respuestas");  

			//*InfoSync*//
			ActualizarInfoSync("Servicios_Pendientes_Respuestas", (int) lngContador);
			
			bval_Return = true;
			
		} catch (Exception ex) {
			_app.Log().LogError("Error TablasCache2.Actualizar_Servicios_Pendientes_Respuestas_XmlPull.", ex);
			
			// Intento borrar siempre la tabla temporal si existe
			try {	
				_app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Tmp_Servicios_Pendientes_Respuestas ");	
			} catch (Exception ex1) { }
			
			bval_Return = false;
		}
		
		finally {
			// Closes the input on the early-return and exception paths.
			try { if (file_in != null) file_in.close(); } catch (Exception ex1) { }
		}
		//returns "true" si todo fue bien, "false" si hay alguna excepcion
		return bval_Return;
	}
	///////////***Servicios_Pendientes_Recursos.xml***/////////
	private synchronized boolean Actualizar_Servicios_Pendientes_Recursos( File fl_Xml) {
		// Rebuilds Servicios_Pendientes_Recursos with the same temp-table swap. Records need
		// NumeroServicio. There is no per-row try, so a failed insert or date parse aborts the
		// load and keeps the old table.
		boolean bval_Return = false;
		
		try {

			if (fl_Xml== null)
				return false;
			if (!fl_Xml.exists())
				return false;
			
		    Document doc;
		    DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		    DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
		    doc = dBuilder.parse(fl_Xml);
		    
		    //*Crear tabla temporal *//
			String sVal_FieldName_Servicios  = _app.dbHelp().sqlSvPendRec;
			sVal_FieldName_Servicios = sVal_FieldName_Servicios.replace("IF NOT EXISTS Servicios_Pendientes_Recursos ", "IF NOT EXISTS Tmp_Servicios_Pendientes_Recursos ");
			_app.dbHelp().ExecuteNonQuery(sVal_FieldName_Servicios);
			
			//*Borrar Tabla Antigua*//
			_app.dbHelp().ExecuteNonQuery("DELETE FROM Tmp_Servicios_Pendientes_Recursos ");
			
			int lngContador = 0;         
			NodeList ndTabla = doc.getElementsByTagName("Servicios_Pendientes_Recursos");
			if (ndTabla == null)
				ndTabla = doc.getElementsByTagName("tabla");
			else if (ndTabla.getLength() <= 0)
				ndTabla = doc.getElementsByTagName("tabla");
			
			if (ndTabla != null) {
				
				for (int i_Reg = 0; i_Reg < ndTabla.getLength(); i_Reg++) {
					Node ndReg = null;
					ndReg = ndTabla.item(i_Reg);
					if (ndReg != null)
					{
						
						if (!NodeExists(ndReg, "NumeroServicio") ) continue;
						
						sVal_FieldName_Servicios  = " INSERT INTO Tmp_Servicios_Pendientes_Recursos (" +
									  "  Serie, Numero, NumeroServicio, NumLinea, TipoLinea, " + 
									  " Codigo, CodigoInterno, Unidades, Observaciones, NumeroSerie, Lote, " + 
									  "  HoraInicio, HoraFin, rowguid " + 
									  " ) VALUES ( " + 
									  " " + GetNodeString(ndReg, "Serie") + ", " +
									  " " + GetNodeInteger(ndReg, "Numero") + ", " +
									  " " + GetNodeInteger(ndReg, "NumeroServicio") + ", " +
									  " " + GetNodeInteger(ndReg, "NumLinea") + ", " +
									  " " + GetNodeInteger(ndReg, "TipoLinea") + ", " +
									  " " + GetNodeString(ndReg, "Codigo") + ", " +
									  
									  " " + GetNodeInteger(ndReg, "CodigoInterno") + ", " +
									  " " + GetNodeInteger(ndReg, "Unidades") + ", " +
									  " " + GetNodeString(ndReg, "Observaciones") + ", " +
									  " " + GetNodeString(ndReg, "NumeroSerie") + ", " +
									  " " + GetNodeString(ndReg, "Lote") + ", " +
									  
									  " " + GetNodeDate(ndReg, "HoraInicio") + ", " +
									  " " + GetNodeDate(ndReg, "HoraFin") + ", " + 
									  " " + GetNodeString(ndReg, "rowguid") +  
									  
									  " ) ";
						
						//************* Inserta REAL *************************** 
						_app.dbHelp().ExecuteNonQuery(sVal_FieldName_Servicios);
						lngContador++;
					}
				}
			}

			//*Intercambio de tabla Real por tabla Temporal*//
			_app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Servicios_Pendientes_Recursos");     
			_app.dbHelp().ExecuteNonQuery("ALTER TABLE Tmp_Servicios_Pendientes_Recursos RENAME TO Servicios_Pendientes_Recursos");  

			//*InfoSync*//
			ActualizarInfoSync("Servicios_Pendientes_Recursos", lngContador);
			bval_Return = true;
			
		} catch (Exception ex) {
			_app.Log().LogError("Error TablasCache2.ActualizarServiciosPendientes_Recursos.", ex);
			
			// Intento borrar siempre la tabla temporal si existe
			try {	
				_app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Tmp_Servicios_Pendientes_Recursos ");	
			} catch (Exception ex1) { }
			
			bval_Return = false;
		}

		return bval_Return;
	}

	//**************************************************************************//
	// Funciones Privadas
	//**************************************************************************//
	
    //*****************//
    //Tmp_Servicios_Pendientes_Respuestas creada, vacía y con todas sus columnas
    private void CrearTmpServiciosPendientesRespuestas() throws Exception {
		// Prepares Tmp_Servicios_Pendientes_Respuestas for both answer loaders. It creates the
		// table from the real table's CREATE statement, empties it, and adds FechaCarga,
		// NumeroFicheroFirma and FechaModificado when missing, so the shared INSERT column list
		// always fits.
		String sVal_FieldName_Servicios  = _app.dbHelp().sqlServPendResp;
		sVal_FieldName_Servicios = sVal_FieldName_Servicios.replace("IF NOT EXISTS Servicios_Pendientes_Respuestas ", "IF NOT EXISTS Tmp_Servicios_Pendientes_Respuestas ");
		_app.dbHelp().ExecuteNonQuery(sVal_FieldName_Servicios);
		
		//*Borrar Tabla Antigua*//
		_app.dbHelp().ExecuteNonQuery("DELETE FROM Tmp_Servicios_Pendientes_Respuestas ");
		
		if (!_app.dbHelp().ExisteColumna("Tmp_Servicios_Pendientes_Respuestas", "FechaCarga"))
			_app.dbHelp().ExecuteNonQuery("ALTER TABLE Tmp_Servicios_Pendientes_Respuestas ADD COLUMN FechaCarga datetime ");

		if (!_app.dbHelp().ExisteColumna("Tmp_Servicios_Pendientes_Respuestas", "NumeroFicheroFirma"))
			_app.dbHelp().ExecuteNonQuery("ALTER TABLE Tmp_Servicios_Pendientes_Respuestas ADD COLUMN NumeroFicheroFirma int ");
		
		if (!_app.dbHelp().ExisteColumna("Tmp_Servicios_Pendientes_Respuestas", "FechaModificado"))
			_app.dbHelp().ExecuteNonQuery("ALTER TABLE Tmp_Servicios_Pendientes_Respuestas ADD COLUMN FechaModificado datetime ");
    }
    
    //*****************//
    //Actualizar InfoSync
    private void ActualizarInfoSync(String sTabla, int iNumReg) {
    	// Upserts the sync record for a table. The name is reduced to its base and lowercased, for
    	// example /x/Servicios_Pendientes.xml becomes servicios_pendientes. UltimaSync is set to
    	// local now and NumRegistros to iNumReg. Errors are only logged.
    	try {
    		if (sTabla.lastIndexOf("/") > 0)
    			sTabla = sTabla.substring(sTabla.lastIndexOf("/") + 1);
    		
    		if (sTabla.endsWith(".xml"))
    			sTabla = sTabla.substring(0, sTabla.lastIndexOf("."));
		
			// Locale.FRANCE fixes the lowercase rules, so the key does not depend on the device
			// language.
			String sQuery = "SELECT Tabla FROM PDA_InfoSync WHERE Tabla = '" + sTabla.toLowerCase(Locale.FRANCE) + "' ";
			
			String val = _app.dbHelp().ExecuteScalar_String(sQuery);
			// A null scalar means no row exists yet, so a new row is inserted with UltimoError
			// NULL; otherwise the existing row is updated.
			if (val == null) {
				sQuery = "INSERT INTO PDA_InfoSync (  Tabla, NumRegistros, UltimaSync, UltimoError  ) VALUES (  '" + sTabla.toLowerCase(Locale.FRANCE) + "', " + String.valueOf(iNumReg) + ", DateTime('now','localtime'), NULL ) ";
			} else {
				sQuery = " UPDATE PDA_InfoSync SET UltimaSync = DateTime('now', 'localtime'), NumRegistros = " + String.valueOf(iNumReg) + "  WHERE Tabla = '" + sTabla.toLowerCase(Locale.FRANCE) + "' ";
			}
			
			_app.dbHelp().ExecuteNonQuery(sQuery );
			
    	} catch (Exception ex) {
			_app.Log().LogError("Error TablasCache2.ActualizarInfoSync.", ex );
    	}
    }
    
    
	//*****************//
    //Node existe los valores necesarios
    
    private boolean NodeExists(Node nd, String sNodeValue) {
		
		// getElementsByTagName searches all descendants, not just direct children, so a nested
		// element with the same name also counts as present. A null node or empty name gives
		// false.
		if (nd == null) return false;
		if (sNodeValue.equals("")) return false;
		
		Element el = (Element) nd;
		NodeList xmlNodeValue = el.getElementsByTagName(sNodeValue);	

		if (xmlNodeValue != null)
			if (xmlNodeValue.getLength() > 0) 
				return true;
			
		return false;
	}    

    //*****************//
    //Obtener Texto de Nodo
    private String GetNodeString(Node nd, String sNodeValue) {
		// Returns an SQL string literal, or NULL when the element is missing.
		return GetNodeString(nd, sNodeValue, null);
	}    

    private String GetNodeString(Node nd, String sNodeValue, String sDefValue) {   		
		String sret = "NULL";
    	// A default other than null or "NULL" is wrapped in quotes as it is, without doubling
    	// apostrophes; otherwise the fallback is NULL.
    	String sDefRet = ((sDefValue != null) && (!sDefValue.equals("NULL"))) ? ("'" + sDefValue + "'") : "NULL";
    	
		if (NodeExists(nd, sNodeValue)) {
			Element el = (Element) nd;
			NodeList xmlNodeValue = el.getElementsByTagName(sNodeValue);
	
			if (xmlNodeValue != null) {
				// Only the first matching element is read. Its text has each apostrophe doubled
				// and is wrapped in quotes, so O'Neil becomes 'O''Neil' and empty text becomes ''.
				String sVal = xmlNodeValue.item(0).getTextContent();
				if (sVal == null)	return sret;
				sret =  "'" + sVal.replace("'", "''") + "'";
			}
		} else {
			sret = sDefRet;
		}
		return sret;
	}
    
    //*****************//
    //Obtener SI/No de Nodo
    private String GetNodeBoolean(Node nd, String sNodeValue) {
		// Returns "1" or "0" from the element's text, or the default literal when the element is
		// missing.
		return GetNodeBoolean(nd, sNodeValue, null);
	} 

    private String GetNodeBoolean(Node nd, String sNodeValue, String sDefValue) {   		
    	String sret = "NULL";
    	String sDefRet = ((sDefValue != null) && (!sDefValue.equals("NULL"))) ? ("'" + sDefValue + "'") : "NULL";
    	
		if (NodeExists(nd, sNodeValue)) {

			Element el = (Element) nd;
			NodeList xmlNodeValue = el.getElementsByTagName(sNodeValue);
	
			if (xmlNodeValue != null) {
				String sVal = xmlNodeValue.item(0).getTextContent();
				if (sVal == null)
					return sret;
				// Only "true" or "1" map to 1; any other present text, including empty, maps to 0.
				sret =  (sVal.equals("true") || (sVal.equals("1"))) ? "1" : "0";
			}
			
		} else {
			sret = sDefRet;
		}
		return sret;
	}
    
    //*****************//
    //Obtener Numero de Nodo
    private String GetNodeInteger(Node nd, String sNodeValue) {
		// Returns an integer literal as a string, and "0" when the element is missing or unusable.
		return GetNodeInteger(nd, sNodeValue, null);
	}    

    private String GetNodeInteger(Node nd, String sNodeValue, String sDefValue) {   		
		String sret = "NULL";
    	// The default is used only when the app's isNumeric accepts it. Parsing and printing it
    	// again normalises it, so 007 becomes 7.
    	String sDefRet = (sDefValue != null && (!sDefValue.equals("NULL")) && _app.isNumeric(sDefValue)) ? String.valueOf(Integer.valueOf(Integer.parseInt(sDefValue))) : "NULL";
		if (NodeExists(nd, sNodeValue)) {
			Element el = (Element) nd;
			NodeList xmlNodeValue = el.getElementsByTagName(sNodeValue);
	
			if (xmlNodeValue != null) {
				String sVal = xmlNodeValue.item(0).getTextContent();
				if (sVal == null){
					sret = "NULL";
				} else {
					if (_app.isNumeric(sVal))
						sret =  String.valueOf(Integer.valueOf(Integer.parseInt(sVal)));
					else
						sret = sDefRet;
				}
			}
		} else {
			sret = sDefRet;
		}
    	// Every NULL outcome is turned into 0, so this method never yields NULL; the tryParseInt
    	// callers and the parseInt at the CodigoRecorrido check rely on that.
    	if (sret.equals("NULL"))
    		sret = "0";
		return sret;
	}
    
    //*****************//
    //Obtener Double de Nodo
    private String GetNodeDouble(Node nd, String sNodeValue) {
		// Returns a decimal literal with a dot separator, or the default, or NULL when the value
		// cannot be read.
		return GetNodeDouble(nd, sNodeValue, null);
	}    

    private String GetNodeDouble(Node nd, String sNodeValue, String sDefValue) {   		
		String sret = "NULL";
    	String sDefRet = (sDefValue != null && (!sDefValue.equals("NULL")) && _app.isNumeric(sDefValue)) ? String.valueOf(Double.valueOf(_app. ToDouble(sDefValue))).replace(",", ".") : "NULL";
		if (NodeExists(nd, sNodeValue)) {
			Element el = (Element) nd;
			NodeList xmlNodeValue = el.getElementsByTagName(sNodeValue);
	
			if (xmlNodeValue != null) {
				String sVal = xmlNodeValue.item(0).getTextContent();
				if (sVal == null){
					return sret;
				} else {
					if (_app.isNumeric(sVal)) {
						Double dVal = _app.ToDouble(sVal);
						// English symbols, no grouping and up to 340 fraction digits give plain
						// notation. For example, 1.5 prints as 1.5 and 1.0E-5 as 0.00001, never in
						// exponent form.
						DecimalFormat dc = new DecimalFormat( "0", DecimalFormatSymbols.getInstance( Locale.ENGLISH ));
						dc.setMaximumFractionDigits(340);
						return dc.format(dVal).replace(",", ".");
					}
					sret = sDefRet;
				}
			}
		} else {
			sret = sDefRet;
		}
		return sret;
	}
    
    //*****************//
    //Obtener Fecha de Nodo
    private String GetNodeDate(Node nd, String sNodeValue) throws ParseException {
		// Returns a quoted yyyy-MM-dd HH:mm:ss literal, or NULL.
		return GetNodeDate(nd, sNodeValue, null);
	} 

    private String GetNodeDate(Node nd, String sNodeValue, String sDefValue) throws ParseException {   		
    	SimpleDateFormat formatofecha; 
        Calendar myCal = Calendar.getInstance();
        myCal.set(1900, 0, 1, 1, 0, 0);
    	formatofecha = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
    	new SimpleDateFormat("yyyy", Locale.FRANCE);
    	
    	String sret = "NULL";
    	// A usable default goes through the same 19-character cut as element values; a default
    	// shorter than 19 characters makes substring throw before the element is even checked.
    	String sDefRet = ((sDefValue != null) && (!sDefValue.equals("NULL"))) ? "'" + formatofecha.format(formatofecha.parse(sDefValue.substring(0, 19).replace("T", " "))) + "'" : "NULL";
    	
		if (NodeExists(nd, sNodeValue)) {
			Element el = (Element) nd;
			NodeList xmlNodeValue = el.getElementsByTagName(sNodeValue);
	
			if (xmlNodeValue != null) {
				String sVal = xmlNodeValue.item(0).getTextContent();
				if (sVal == null)
					return sret;
				// Empty text falls back to the default, which is NULL when none is given.
				// Non-empty text is cut to 19 characters with T made a space, then parsed and
				// reformatted in the fixed pattern.
				if (!sVal.equals(""))
					sret =  "'" + formatofecha.format(formatofecha.parse(sVal.substring(0, 19).replace("T", " "))) + "'";
				else
					sret = sDefRet;
			}
		} else {
			sret = sDefRet;
		}
		return sret;
	}
    
    /**
     * Linear scan comparing int values; a null list contains nothing.
     */
    private boolean ArrayContains(List<Integer> arrVals, int iVal) {
    	if (arrVals == null) return false;
    	
    	for (Integer iNum: arrVals) {
    		if ((iNum.intValue()) == iVal)
    			return true;
    	}
    	
    	return false;
    }
    
    /**
     * Any parse failure, including null or non-numeric text, gives 0, which the lookup queries
     * then use as the key value.
     */
    private int tryParseInt(String sVal) {
    	try {
    		return Integer.parseInt(sVal);
    	} catch (Exception ex) {
    		return 0;
    	}
    }
}
