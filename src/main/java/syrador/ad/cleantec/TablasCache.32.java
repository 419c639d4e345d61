package syrador.ad.cleantec;
import android.util.Base64;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import org.ksoap2.serialization.SoapObject;

/**
 * Rebuilds Servicios_Completados_Ficheros from a SOAP payload. Rows go into
 * Tmp_Servicios_Completados_Ficheros, which replaces the live table only once every row is in. Any
 * failure leaves the live table unchanged.
 */
public class TablasCache {
	private CleanTECApp _app;

//*******************************************************************************************************************************************************
//
//	Servicios_Completados_Ficheros
//
	//
	public synchronized Boolean ActualizarServiciosCompletados_Ficheros(SoapObject aParam){
		try{
			//
			// ACTUALIZAR local: true si no hay error
			//
			Boolean ret = false;
			try{ 

				// A null payload returns false before any table is touched.
				if (aParam == null){
					return(ret);
				}

				// parametros para descarga (true: no descargar)
				boolean NO_Descargar = _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_FichServcCompl_DescgUrl);

				// copia temporal
				_app.dbHelp().ExecuteNonQuery(_app.dbHelp().sqlSrvCmplFls.replace("IF NOT EXISTS Servicios_Completados_Ficheros ", "IF NOT EXISTS Tmp_Servicios_Completados_Ficheros "));
				// The temporary table may already exist from an earlier call, so it is emptied.
				_app.dbHelp().ExecuteNonQuery("DELETE FROM Tmp_Servicios_Completados_Ficheros ");

				// acabar y registrar el update!!
				Boolean ret1;


				// add columna new
				if (!_app.dbHelp().ExisteColumna("Tmp_Servicios_Completados_Ficheros", "UrlDescarga")){
					// Added here so the live table has these columns after the rename.
					_app.dbHelp().ExecuteNonQuery("ALTER TABLE Tmp_Servicios_Completados_Ficheros ADD COLUMN UrlDescarga nvarchar(512) ");	
				}

				// add columna new
				if (!_app.dbHelp().ExisteColumna("Tmp_Servicios_Completados_Ficheros", "TipoDocumento")){
					_app.dbHelp().ExecuteNonQuery("ALTER TABLE Tmp_Servicios_Completados_Ficheros ADD COLUMN TipoDocumento nvarchar(20) ");	
				}

				// Ruta de los ficheros locales
				String nombCarpetaDetalles = _app.CarpetaFicheros();


				// rellenar tabla temporal
				int tmpIns =  0;
				// Each wrapper's services sit under its first child only.
				for (int iSSC1=0; iSSC1 < aParam.getPropertyCount(); iSSC1++){
					SoapObject oServCmpl1 = (SoapObject) aParam.getProperty(iSSC1);
					if (oServCmpl1==null || oServCmpl1.getPropertyCount()<=0) continue;

					SoapObject oServCmpl = (SoapObject)oServCmpl1.getProperty(0);
					if (oServCmpl.getPropertyCount()<=0) continue;
					for (int iSSC=0; iSSC < oServCmpl.getPropertyCount(); iSSC++){
						SoapObject servicio = (SoapObject) oServCmpl.getProperty(iSSC);
						if (servicio == null) continue;
						// Entries without both NumeroServicio and UrlDescarga are skipped and not
						// counted.
						if (!(servicio.hasProperty("NumeroServicio") && servicio.hasProperty("UrlDescarga"))) continue;

						String serie = ""; Integer numero = 0; Integer numserv = 0; Integer numfich = 0;
						Integer tipfich = 0; String nomfich = ""; String fichero = ""; String ruta = ""; String obs = "";
						String area = ""; String rowguid = "";	String UrlDescarga = ""; String TipoDocumento = ""; long rguLenFile = 0;

						if (servicio.hasProperty("Serie")){
							serie = servicio.getProperty("Serie").toString();
							// ksoap2 renders an empty element as "anyType{}", so it is treated as
							// "".
							if (serie.equals("anyType{}")) serie = "";
						}

						// A non-numeric value throws, which aborts the whole update and returns
						// false.
						if (servicio.hasProperty("Numero")) numero = Integer.parseInt(servicio.getProperty("Numero").toString());
						if (servicio.hasProperty("NumeroServicio")) numserv = Integer.parseInt(servicio.getProperty("NumeroServicio").toString());
						if (servicio.hasProperty("NumeroFichero")) numfich = Integer.parseInt(servicio.getProperty("NumeroFichero").toString());
						if (servicio.hasProperty("TipoFichero")) tipfich = Integer.parseInt(servicio.getProperty("TipoFichero").toString());
						if (servicio.hasProperty("NombreFichero")){
							nomfich = servicio.getProperty("NombreFichero").toString();
							if (nomfich.equals("anyType{}")) nomfich = "";
						}
						if (servicio.hasProperty("Fichero")){
							fichero = servicio.getProperty("Fichero").toString();
							if (fichero.equals("anyType{}")) fichero = "";
						}
						if (servicio.hasProperty("RutaFichero")){
							ruta = servicio.getProperty("RutaFichero").toString();
							if (ruta.equals("anyType{}")) ruta = "";
						}
						if (servicio.hasProperty("Observaciones")){
							obs = servicio.getProperty("Observaciones").toString();
							if (obs.equals("anyType{}")) obs = "";
						}
						if (servicio.hasProperty("Area")){
							area = servicio.getProperty("Area").toString();
							if (area.equals("anyType{}")) area = "";
						}
						if (servicio.hasProperty("rowguid")){
							rowguid = servicio.getProperty("rowguid").toString();
							if (rowguid.equals("anyType{}")) rowguid = "";
						}

						if (servicio.hasProperty("LENFL")){
							rguLenFile = Long.parseLong(servicio.getProperty("LENFL").toString());
						}

						if (servicio.hasProperty("TipoDocumento")){
							TipoDocumento = servicio.getProperty("TipoDocumento").toString();
							if (TipoDocumento.equals("anyType{}")) TipoDocumento = "";
						}

						// Descarga Fichero
						String nombFichDescgOut = "";
						if ( servicio.hasProperty("UrlDescarga") ){
							UrlDescarga = servicio.getProperty("UrlDescarga").toString();
							if (UrlDescarga.equals("anyType{}")) UrlDescarga = "";

							if (!UrlDescarga.equals("") && !NO_Descargar) {
								ParamsDescarga parmsDesg = new ParamsDescarga();
								parmsDesg.urlDescarga = UrlDescarga;
								// rowguid is the local file name, so an empty rowguid resolves to
								// the folder itself and fails the folder check.
								parmsDesg.nombFichero = rowguid;

								// si ya esta/quedo, lo marco
								boolean bDescFing = true;
								if (!rutaDentroDeCarpeta(nombCarpetaDetalles, parmsDesg.nombFichero)) {
									_app.Log().LogError("Error Descarga Fichero (ServiciosCompletados): "+parmsDesg.nombFichero, null);
									nombFichDescgOut = "";
									bDescFing = false;
								} else {
									File tmpFich = new File(nombCarpetaDetalles+"/"+parmsDesg.nombFichero);
									if (tmpFich.exists()){
										// An existing file is reused only when the server sends a
										// positive LENFL equal to its size.
										if (rguLenFile > 0 && tmpFich.length() == rguLenFile){
											nombFichDescgOut = nombCarpetaDetalles+"/"+parmsDesg.nombFichero;
											bDescFing = false;
										}
									}
								}

								if (bDescFing) {
									// get() blocks until the download task ends, so files are
									// fetched one at a time.
									nombFichDescgOut = (String)new tareaDescargaFicheroWs2().execute(parmsDesg).get();

									if (nombFichDescgOut==null) {
										nombFichDescgOut = "";
										_app.Log().LogError("Error Descarga Fichero (ServiciosCompletados): "+parmsDesg.nombFichero, null);
									}

									System.gc();
								}
								// The stored UrlDescarga stays non-empty only when downloading is
								// turned off.
								UrlDescarga = "";
							}else{
								if (NO_Descargar)
									nombFichDescgOut = "";
								else
									UrlDescarga = "";
							}
						}

						// Insert Tmp_Servicios_Completados_Ficheros
						String tmpSql = " INSERT INTO Tmp_Servicios_Completados_Ficheros ( " +
								" Serie, Numero, NumeroServicio, NumeroFichero, TipoFichero, NombreFichero, " +
								" Fichero, RutaFichero, Observaciones, Area, UrlDescarga, TipoDocumento, rowguid " +
								" ) VALUES ( " +
								" '"+serie.replace("'", "''")+"', ";
						tmpSql += " "+String.valueOf(numero)+", ";
						tmpSql += " "+String.valueOf(numserv)+", ";
						tmpSql += " "+String.valueOf(numfich)+", ";
						tmpSql += " "+String.valueOf(tipfich)+", ";
						tmpSql += " '"+nomfich.replace("'", "''")+"', ";
						// The content is bound as a parameter and not inlined. An empty value
						// stores NULL.
						tmpSql += (fichero.equals("")) ? " NULL, " : " ?, ";
						// RutaFichero stores the local path of the downloaded file, or "" when
						// there is none.
						tmpSql += " '"+nombFichDescgOut.replace("'", "''")+"', ";
						tmpSql += " '"+obs.replace("'", "''")+"', ";
						tmpSql += " '"+area.replace("'", "''")+"', ";
						tmpSql += " '"+UrlDescarga.replace("'", "''")+"', ";
						tmpSql += " '"+TipoDocumento.replace("'", "''")+"', ";
						tmpSql += " '"+rowguid.replace("'", "''")+"' ";
						tmpSql += " ) ";

						if (fichero.equals("")){
							_app.dbHelp().ExecuteNonQuery(tmpSql);
						}else{
							// contenido del fichero (base64) como parametro binario
							List<Object> params = new ArrayList<Object>();
							params.add(Base64.decode(fichero, 0));
							_app.dbHelp().ExecuteNonQuery(tmpSql, params);
						}

						tmpIns ++;
					}
				}

				// acabar
				_app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Servicios_Completados_Ficheros ");
				_app.dbHelp().ExecuteNonQuery("ALTER TABLE Tmp_Servicios_Completados_Ficheros RENAME TO Servicios_Completados_Ficheros");
				ret1= true;

				// registrar el update
				ActualizarInfoSync("Servicios_Completados_Ficheros", tmpIns);

				ret = ret1;
			} catch (Exception e) {
				_app.Log().LogError("Error TablasCache.ActualizarServiciosCompletados_Ficheros.", e);

				try{
					// A failed cleanup is ignored so that the call still returns false.
					_app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Tmp_Servicios_Completados_Ficheros ");
				}catch(Exception ex){}
			};

			return(ret);
		}finally{
			System.gc();
		}
	}

	// comprueba que el fichero queda dentro de la carpeta indicada
	private static boolean rutaDentroDeCarpeta(String carpeta, String nombre) {
		try {
			String base = new File(carpeta).getCanonicalFile().getPath();
			if (!base.endsWith(File.separator)) base += File.separator;
			String fich = new File(carpeta + "/" + nombre).getCanonicalFile().getPath();
			return fich.startsWith(base) && fich.length() > base.length();
		} catch (IOException e) {
			return false;
		}
	}

	// parametros de descarga de fichero
	private class ParamsDescarga{
		public String urlDescarga = "";
		public String nombFichero = "";
	}
	
//*******************************************************************************************************************************************************
//
//	Fin Servicios Completados Ficheros
//
	
}
