package syrador.ad.cleantec;
import android.util.Base64;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import org.ksoap2.serialization.SoapObject;

/** Clase para actualización/manejo de las tablas de cache */
public class TablasCache
{
	private CleanTECApp _app;

    private class ParamsDescarga
    {
        public String urlDescarga = "";
        public String nombFichero = "";
    }
	
	/** Actualiza la tabla TiposSitios_Ficheros desde los datos recibidos por el ws */
	public synchronized Boolean Actualizar_TiposSitios_Ficheros(SoapObject oTabla)
	{
        Boolean bRet = null;
        
		try
		{
			if (oTabla == null) return false;

			boolean bSinDescarga = _app.dbFunc().ValorBooleanoParametro( SqlKeys.Term_FichTipSitios_DescgUrl);
			
			String sql = _app.dbHelp().sqlTipSitFl;
			_app.dbHelp().ExecuteNonQuery(sql);
			
			String sLastId = "";
            String sCarpetaFicheros = _app.CarpetaFicheros();
			boolean bHuboError = false;
			int nRegistros = 0;

			for (int j = 0; j < oTabla.getPropertyCount(); j++)
			{
				SoapObject oRegTablas = (SoapObject)oTabla.getProperty(j);

				if (oRegTablas != null && oRegTablas.getPropertyCount() > 0)
				{
					SoapObject oProps = (SoapObject)oRegTablas.getProperty(0);
				
					if (oProps.getPropertyCount() > 0)
					{
						//Agregar los datos en la DB
						SimpleDateFormat oFormatoFecha = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
                        Date oFModifServer = new FechaVacia().getDate();
						Date oFInicio = new FechaVacia().getDate();
						
						for (int i = 0; i < oProps.getPropertyCount(); i++)
						{
							SoapObject oDatos = (SoapObject) oProps.getProperty(i);
							if (oDatos == null || !oDatos.hasProperty("CodigoTipoSitio") || !oDatos.hasProperty("NumeroFichero")) continue;
							
							//Obtenemos los datos recibidos
							String sCodigoTipoSitio = "";
							if (oDatos.hasProperty("CodigoTipoSitio"))
							{
								sCodigoTipoSitio = oDatos.getProperty("CodigoTipoSitio").toString();
								if (sCodigoTipoSitio.equals("anyType{}")) sCodigoTipoSitio = "";
							}

							int nNumeroFichero = 0;
							if (oDatos.hasProperty("NumeroFichero"))
							{
                                String sAux = oDatos.getProperty("NumeroFichero").toString();
								nNumeroFichero = Integer.parseInt(sAux);
							}
							
							int nTipoFichero = 0;
							if (oDatos.hasProperty("TipoFichero"))
							{
                                String sAux = oDatos.getProperty("TipoFichero").toString();
								nTipoFichero = Integer.parseInt(sAux);
							}
							
							String sNombreFichero = "";
							if (oDatos.hasProperty("NombreFichero"))
							{
								sNombreFichero = oDatos.getProperty("NombreFichero").toString();
								if (sNombreFichero.equals("anyType{}")) sNombreFichero = "";
							}
							
							String sFichero = "";
							if (oDatos.hasProperty("Fichero"))
							{
								sFichero = oDatos.getProperty("Fichero").toString();
								if (sFichero.equals("anyType{}")) sFichero = "";
							}
							
							String sRutaFichero = "";
							if (oDatos.hasProperty("RutaFichero"))
							{
								sRutaFichero = oDatos.getProperty("RutaFichero").toString();
								if (sRutaFichero.equals("anyType{}")) sRutaFichero = "";
							}
							
							Date oFechaModificado = new Date();
							if (oDatos.hasProperty("FechaModificado"))
							{
								String sAux = oDatos.getProperty("FechaModificado").toString();
								sAux = sAux.substring(0, 19).replace("T", " ");
								oFechaModificado = oFormatoFecha.parse(sAux);
							}
							
							String sObservaciones = "";
							if (oDatos.hasProperty("Observaciones"))
							{
								sObservaciones = oDatos.getProperty("Observaciones").toString();
								if (sObservaciones.equals("anyType{}")) sObservaciones = "";
							}
							
							String sArea = "";
							if (oDatos.hasProperty("Area"))
							{
								sArea = oDatos.getProperty("Area").toString();
								if (sArea.equals("anyType{}")) sArea = "";
							}
							
							String sRowGuid = "";
							if (oDatos.hasProperty("rowguid"))
							{
								sRowGuid = oDatos.getProperty("rowguid").toString();
								if (sRowGuid.equals("anyType{}")) sRowGuid = "";
							}
							
							boolean bRegBorrado = false;
							if (oDatos.hasProperty("Borrado"))
							{
								String sAux = oDatos.getProperty("Borrado").toString();
								if (sAux.equals("true")) bRegBorrado = true;
							}
							
							//Obtenemos la fecha del servidor al primer registro recibido
							if (oDatos.hasProperty("Hora_Servidor"))
							{
								String sAux = oDatos.getProperty("Hora_Servidor").toString();
								sAux = sAux.substring(0,19).replace("T", " ");
								Date oFechaServer = oFormatoFecha.parse(sAux);

								if (oFInicio.equals(new FechaVacia().getDate()))
                                {
                                    if (!_app.getLastIdTiposSitiosFicheros().equals(""))
                                        oFInicio = _app.getFechaIniTiposSitiosFicheros();
                                    else
                                        _app.SetFechaIniTiposSitiosFicheros(oFechaServer);

                                    //La fecha de inicio no puede ser anterior a 2017
                                    if (_app.GetYear(oFInicio) < 2017) oFInicio = oFechaServer;
                                }
							}
							
							//Obtenemos el ultimo Id recibido para saber si estamos al dia
							if (oDatos.hasProperty("LASTID"))
							{
								sLastId = oDatos.getProperty("LASTID").toString();
								if (sLastId.equals("anyType{}")) sLastId = "";
							}

							String sUrlDescarga = "";
							if (oDatos.hasProperty("UrlDescarga"))
							{
								sUrlDescarga = oDatos.getProperty("UrlDescarga").toString();
								if (sUrlDescarga.equals("anyType{}")) sUrlDescarga = "";
							}

                            //Ahora ya podemos ejecutar la descarga
                            //Pero solo si la url esta rellenada y la conf. no esta sin descargas
                            String sRutaRealFichero = "";

                            if (sUrlDescarga.equals("")) {
                                if (bSinDescarga) sUrlDescarga = "";
                            } else {
                                if (!bSinDescarga) {

                                    ParamsDescarga oParamsDesc = new ParamsDescarga();
                                    oParamsDesc.urlDescarga = sUrlDescarga;
                                    oParamsDesc.nombFichero = sRowGuid;

                                    boolean bEjecutarDescg = true;

                                    // si el fichero existe y su fecha de modificación es más reciente que
                                    // la importada para el registro, en lugar de descargarlo desde el host
                                    // se usa el fichero existente
                                    File fFichero = new File(sCarpetaFicheros + "/" + sRowGuid);
                                    if (fFichero.exists()) {
                                        if (!oFechaModificado.equals(new FechaVacia().getDate())) {
                                            if (fFichero.lastModified() > oFechaModificado.getTime()) {
                                                sRutaRealFichero = sCarpetaFicheros + "/" + sRowGuid;
                                                bEjecutarDescg = false;
                                            }
                                        }
                                    }

                                    if (bEjecutarDescg) {
                                        tareaDescargaFicheroWs2 descargaWs = new tareaDescargaFicheroWs2();
                                        sRutaRealFichero = descargaWs.execute(oParamsDesc).get();
                                        if (sRutaRealFichero == null) {
                                            sRutaRealFichero = "";

                                            String sMsg = "Error Descarga Fichero (TiposSitios): " + sRowGuid;
                                            _app.Log().LogError(sMsg, null);

                                            bHuboError = true;
                                        }
                                        System.gc();
                                    }

                                    sUrlDescarga = "";
                                }
                            }
							
							//Si el registro viene borrado
							if (bRegBorrado)
							{
								if (!sRowGuid.equals(""))
								{
									sql = "DELETE FROM TiposSitios_Ficheros WHERE rowguid = '" + sRowGuid.replace("'", "''") + "' ";
									_app.dbHelp().ExecuteNonQuery(sql);

                                    //Borramos el archivo del dispositivo
                                    File fFichero = new File(_app.CarpetaFicheros() + "/" + sRowGuid);
                                    if (fFichero.exists()) fFichero.delete();
								}
							}
							else
							{
								//Antes de insertar comprobamos si esta en la tabla válida
								sql = "SELECT NumeroFichero FROM TiposSitios_Ficheros " +
										" WHERE CodigoTipoSitio = '" + sCodigoTipoSitio.replace("'", "''") + "' " +
										"	AND NumeroFichero = " + String.valueOf(nNumeroFichero);

								Integer nAux = _app.dbHelp().ExecuteScalar_Int(sql);
								
								//No hay registro y por tanto hay que insertar
								if (nAux == null)
								{
									sql = " INSERT INTO TiposSitios_Ficheros (" +
											"  CodigoTipoSitio, NumeroFichero, TipoFichero, NombreFichero, " +
											" Fichero, RutaFichero, FechaModificado, Observaciones, " +
                                            " Area, UrlDescarga, rowguid" +
											"  ) VALUES ( " +
											" '" + sCodigoTipoSitio.replace("'", "''") + "', ";
											
									sql += " " + String.valueOf(nNumeroFichero) + ", ";
									sql += " " + String.valueOf(nTipoFichero) + ", ";
									sql += " '" + sNombreFichero.replace("'", "''") + "', ";
									if (sFichero.equals(""))
                                        sql += " NULL, ";
                                    else
                                        sql += " ?, ";
                                    sql += " '" + sRutaRealFichero.replace("'", "''") + "', ";
									sql += " '" + oFormatoFecha.format(oFechaModificado) + "', ";
									sql += " '" + sObservaciones.replace("'", "''") + "', ";
									sql += " '" + sArea.replace("'", "''") + "', ";
									sql += " '" + sUrlDescarga.replace("'", "''") + "', ";
									sql += " '" + sRowGuid.replace("'", "''") + "' ";
									sql += " ) ";

                                    if (sFichero.equals(""))
                                        _app.dbHelp().ExecuteNonQuery(sql);
                                    else
                                    {
                                        List<Object> parmentros = new ArrayList<Object>();
                                        parmentros.add(Base64.decode(sFichero, Base64.DEFAULT));
                                        _app.dbHelp().ExecuteNonQuery(sql, parmentros);
                                    }
								}
								else
								{
									sql = " UPDATE TiposSitios_Ficheros SET " +
											" TipoFichero = " + String.valueOf(nTipoFichero) + ", ";
									sql += " NombreFichero = '" + sNombreFichero.replace("'", "''") + "', ";

                                    if (sFichero.equals(""))
									    sql += " Fichero = NULL, ";
                                    else
                                        sql += " Fichero = ?, ";

                                    sql += " RutaFichero = '" + sRutaRealFichero.replace("'", "''") + "', ";
									sql += " FechaModificado = '" + oFormatoFecha.format(oFechaModificado) + "', ";
									sql += " Observaciones = '" + sObservaciones.replace("'", "''") + "', ";
									sql += " Area = '" + sArea.replace("'", "''") + "', ";
									sql += " UrlDescarga = '" + sUrlDescarga.replace("'", "''") + "', ";
									sql += " rowguid = '" + sRowGuid.replace("'", "''") + "' ";
									sql += " WHERE CodigoTipoSitio = '" + sCodigoTipoSitio.replace("'", "''") + "' " +
											"	AND NumeroFichero = " + String.valueOf(nNumeroFichero);

                                    if (sFichero.equals(""))
                                        _app.dbHelp().ExecuteNonQuery(sql);
                                    else
                                    {
                                        List<Object> parmentros = new ArrayList<Object>();
                                        parmentros.add(Base64.decode(sFichero, Base64.DEFAULT));
                                        _app.dbHelp().ExecuteNonQuery(sql, parmentros);
                                    }
								}
								
								//Una vez insertado guardamos el LASTID recibido
                                if (!bHuboError) {
                                    String sParametro = sCodigoTipoSitio + "/" + String.valueOf(nNumeroFichero);
                                    _app.SetLastIdTiposSitiosFicheros(sParametro);
                                }
							}
							
							nRegistros++;
						}

						//Si se han cargado todos los datos existentes guardamos la fecha de actualización válida
						if (!oFInicio.equals(new FechaVacia().getDate()) && sLastId.equals("") && !bHuboError)
			            {
			                _app.SetFechaCargaTiposSitiosFicheros(oFInicio);
			                _app.SetLastIdTiposSitiosFicheros(sLastId);
			            }

						if (!sLastId.equals(""))
						{
							//Obtenemos los datos pendientes
							_app.wsCl().datosTabla("tipossitios_ficheros", true, false, sLastId);
						}
					}
				}
			}

            ActualizarInfoSync("TiposSitios_Ficheros", nRegistros);

			if (!sLastId.equals(""))
			{
				//Quedan datos pendientes por recibir
				bRet = null;
			}
			else
			{
				if (!bHuboError)
                    bRet = true;
                else
                    bRet = false;
			}
		}
		catch (Exception e)
		{
			//Almacenamos el error
			_app.Log().LogError("Error TablasCache.Actualizar_TiposSitios_Ficheros.", e);
			bRet = false;
			
			try
			{
				String sSql = "DROP TABLE IF EXISTS Tmp_TiposSitios_Ficheros ";
				_app.dbHelp().ExecuteNonQuery(sSql);
			}
			catch (Exception ex) {}
		}
		finally
		{
			//Forzamos la liberación de recursos
			System.gc();
		}
		return bRet;
	}
}
