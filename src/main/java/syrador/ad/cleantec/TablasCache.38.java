package syrador.ad.cleantec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import org.ksoap2.serialization.SoapObject;

/**
 * Loads tables sent by the web service into the local database. The methods are synchronized, so
 * two updates on one instance never interleave their temp-table swaps or paged loads.
 */
public class TablasCache {

	private CleanTECApp _app;
	
	//Sincroniza los planos de ámbito en la tabla Planos.
	public synchronized boolean Actualizar_Planos(SoapObject soEntrada)
	{
		boolean blnResultado = false;
		
		try
		{
			if (soEntrada == null)
			{
				blnResultado = !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_Planos_Ambitos);
				return blnResultado;
			}
			
			//Crear tabla temporal Tmp_Planos.
			String strSqlSync = _app.dbHelp().sqlPlanos;
			// The match is literal and includes the trailing space. If the create statement is
			// written differently, no Tmp_Planos is created and the statements below that use it
			// throw.
			strSqlSync = strSqlSync.replace("IF NOT EXISTS Planos ", "IF NOT EXISTS Tmp_Planos ");
			
			getApp().dbHelp().ExecuteNonQuery(strSqlSync);
			
			// Clears rows left in the temp table by an earlier run that failed before the rename.
			getApp().dbHelp().ExecuteNonQuery("DELETE FROM Tmp_Planos ");
			
			int intPlanos = 0;
			
			String strRowGuid = "";
			String strCodigo = "";
			String strDescripcion = "";
			String strCodigoZona = "";
			String strCodigoArea = "";
			int intCodigoInterno = 0;
			
			// Each top-level property wraps one table, and its first child holds the rows.
			for(int iTabla=0;iTabla<soEntrada.getPropertyCount();iTabla++){
				
				SoapObject soTabla = (SoapObject)soEntrada.getProperty(iTabla);
				
				if (soTabla != null && soTabla.getPropertyCount() > 0)
				{
					SoapObject soTabla2 = (SoapObject)soTabla.getProperty(0);
					
					if (soTabla2.getPropertyCount() > 0)
					{
						for(int i=0;i<soTabla2.getPropertyCount();i++)
						{
							SoapObject soDatos = (SoapObject)soTabla2.getProperty(i);
							
							if (soDatos != null)
							{
								// Rows without rowguid or CodigoInterno are skipped and not
								// counted.
								if (soDatos.hasProperty("rowguid") && soDatos.hasProperty("CodigoInterno"))
								{
									strRowGuid = "";
									strCodigo = "";
									strDescripcion = "";
									strCodigoZona = "";
									strCodigoArea = "";
									intCodigoInterno = 0;
									
									if (soDatos.hasProperty("CodigoInterno"))
									{
										// An empty or non-numeric value throws, which aborts the
										// whole rebuild.
										intCodigoInterno = Integer.parseInt(soDatos.getProperty("CodigoInterno").toString());
									}
									
									if (soDatos.hasProperty("Codigo"))
									{
										strCodigo = soDatos.getProperty("Codigo").toString();
										
										// ksoap2 renders an empty element as "anyType{}", so it is
										// stored as an empty string.
										if (strCodigo.equals("anyType{}"))
										{
											strCodigo = "";
										}
									}
									
									if (soDatos.hasProperty("Descripcion"))
									{
										strDescripcion = soDatos.getProperty("Descripcion").toString();
										
										if (strDescripcion.equals("anyType{}"))
										{
											strDescripcion = "";
										}
									}
									
									if (soDatos.hasProperty("CodigoZona"))
									{
										strCodigoZona = soDatos.getProperty("CodigoZona").toString();
										
										if (strCodigoZona.equals("anyType{}"))
										{
											strCodigoZona = "";
										}
									}
									
									if (soDatos.hasProperty("CodigoArea"))
									{
										strCodigoArea = soDatos.getProperty("CodigoArea").toString();
										
										if (strCodigoArea.equals("anyType{}"))
										{
											strCodigoArea = "";
										}
									}		
									
									
									if (soDatos.hasProperty("rowguid"))
									{
										strRowGuid = soDatos.getProperty("rowguid").toString();
										
										if (strRowGuid.equals("anyType{}"))
										{
											strRowGuid = "";
										}
									}
									
									// A row whose rowguid is empty is dropped even though it
									// passed the check above.
									if (!strRowGuid.equals(""))
									{
										//Grabamos el plano en la tabla Tmp_Planos.
										
										String strSql = "INSERT INTO Tmp_Planos (  CodigoInterno, Codigo, Descripcion,  CodigoZona, CodigoArea, rowguid  ) VALUES (  "
												+ String.valueOf(intCodigoInterno) + ",  "
												+ "'" +  strCodigo.replace("'", "''") + "',  "
												+ "'" +  strDescripcion.replace("'", "''") + "',  "
												+ "'" +  strCodigoZona.replace("'", "''") + "',  "
												+ "'" +  strCodigoArea.replace("'", "''") + "',  "
												+ "'" +  strRowGuid.replace("'", "''") + "' ";
										
										strSql +=  " ) ";
										
										_app.dbHelp().ExecuteNonQuery(strSql);
										
										intPlanos += 1;
									}
								}
							}
						}
					}
				}
			}
			
			// Drop then rename swaps in the new table only after every row has been written.
			getApp().dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Planos");
			getApp().dbHelp().ExecuteNonQuery("ALTER TABLE Tmp_Planos RENAME TO Planos");
				
			ActualizarInfoSync("Planos",intPlanos);
				
			blnResultado = true;
		}
		catch (Exception e) { 
			_app.Log().LogError("Error TablasCache.Actualizar_Planos.", e); 
		}
	
		return blnResultado;
	}
	/***
	* Función que llena la tabla Empleados_Huellas
	***/
	public synchronized Boolean Actualizar_Empleados_Huellas(SoapObject soDatos){
		Boolean Resultado = false;
		try{
			if(soDatos == null){
				return Resultado;
			}
			
			String strLastId = "";
			
			int intOffSet = 0;
			try{
				
				String strEmpleadosHuellas50 = _app.dbHelp().sqlEmplHue;
				_app.dbHelp().ExecuteNonQuery(strEmpleadosHuellas50);
				
				// The count starts from the rows already stored, so the figure passed to
				// ActualizarInfoSync is existing rows plus the records handled in this call.
				Integer intCount = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM Empleados_Huellas ");
				
				intOffSet = intCount != null ? intCount.intValue() : 0;
			
				String strRowGuid = "";
				String strDatosHuella = "";
				String strBorrado = "";
	            String strLastIdSet = "";
	            
	            
				for(int iTabla=0;iTabla<soDatos.getPropertyCount();iTabla++){
					
					SoapObject soTabla = (SoapObject)soDatos.getProperty(iTabla);
					
					if (soTabla != null && soTabla.getPropertyCount() > 0)
					{
						SoapObject soTabla2 = (SoapObject)soTabla.getProperty(0);
						
						if (soTabla2.getPropertyCount() > 0)
						{
							
							SimpleDateFormat origFormatSD1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.FRANCE);
							Date dtFechaModificado = new FechaVacia().getDate();
							//Fecha mínima de carga; se toma de la hora del servidor de los registros.
							Date dtFechaMinima = new FechaVacia().getDate();
							
							for(int i=0;i<soTabla2.getPropertyCount();i++){
								
								SoapObject so = (SoapObject)soTabla2.getProperty(i);
								
								if (so != null && so.hasProperty("CodigoEmpleado") && so.hasProperty("NumeroHuella"))
								{
									strRowGuid = "";
				                    strDatosHuella = "";
				                    strBorrado = "";
				                    // Falls back to the current time when the record has no
				                    // FechaModificado.
				                    dtFechaModificado = new Date();
									
				                    int intCodigoEmpleado = so.hasProperty("CodigoEmpleado") ? Integer.parseInt(so.getProperty("CodigoEmpleado").toString()) : 0;
				                    int intNumeroHuella = so.hasProperty("NumeroHuella") ? Integer.parseInt(so.getProperty("NumeroHuella").toString()) : 0;
				                    
				                    
									if (so.hasProperty("DatosHuella")) 
									{
										strDatosHuella = so.getProperty("DatosHuella").toString();
										if (strDatosHuella.equals("anyType{}")) strDatosHuella = "";
									}
				                    int bDef = 0;
									if (so.hasProperty("Borrado"))
									{
										strBorrado = so.getProperty("Borrado").toString();
										
										// Only the literal "true" marks a record as deleted. Any
										// other value, including a missing one, gives 0.
										bDef = strBorrado.equals("true") ? 1 : 0;
									}
									
									if (so.hasProperty("FechaModificado")){
										// Keeps the first 19 characters and swaps the T, so
										// "yyyy-MM-ddTHH:mm:ss.fff+zz:zz" becomes "yyyy-MM-dd
										// HH:mm:ss". A value shorter than 19 characters throws.
										dtFechaModificado = origFormatSD1.parse(so.getProperty("FechaModificado").toString().substring(0,19).replace("T"," "));
									}
									if(so.hasProperty("rowguid")){
										strRowGuid = so.getProperty("rowguid").toString();
										if (strRowGuid.equals("anyType{}")) strRowGuid = "";
									}
									if(so.hasProperty("Hora_Servidor")){
										Date dtOrig = origFormatSD1.parse(so.getProperty("Hora_Servidor").toString().substring(0,19).replace("T"," "));
										// Set only once per page, from the first record that
										// carries Hora_Servidor. With a saved last ID the load
										// continues from the stored start date. Otherwise this
										// record's server time becomes the new start date.
										if(dtFechaMinima.equals(new FechaVacia().getDate())){
											if(!_app.getLastIdEmplHuellas().equals("")){
												dtFechaMinima = _app.getFechaIniEmplHuellas();
											}else{
												_app.SetFechaIniEmplHuellas(dtOrig);
											}
											
											int year = _app.GetYear(dtFechaMinima);
											// A date before 2017 is treated as unusable and
											// replaced by the server time.
											if (year < 2017) {
												dtFechaMinima = dtOrig;
											}
										}
									}
									if (so.hasProperty("LASTID")) {
										// Once set, it is never cleared for the rest of the
										// records and tables in this call.
										strLastIdSet = so.getProperty("LASTID").toString();
										if (strLastIdSet.equals("anyType{}")) strLastIdSet = "";
									}
									
									//Comprobar que registro existe.
									
									String strSqlCom = "SELECT NumeroHuella, DatosHuella, Borrado FROM Empleados_Huellas "
													 + " WHERE CodigoEmpleado = " + String.valueOf(intCodigoEmpleado)
													 + "\tAND NumeroHuella = " + String.valueOf(intNumeroHuella);

									rowTable drFila = _app.dbHelp().ExecuteDataRow(strSqlCom);
									
									if (drFila == null)
									{
										//Insert de la huella.
										if (strRowGuid.equals("")) strRowGuid = UUID.randomUUID().toString();
										
										String strSqlIns = " INSERT INTO Empleados_Huellas ( CodigoEmpleado, NumeroHuella, DatosHuella, Traspasado, Borrado, FechaModificado, FpDbActualizado, rowguid  ) VALUES (  " 
												+ String.valueOf(intCodigoEmpleado) + ", ";
										
										strSqlIns += " " + String.valueOf(intNumeroHuella) + ", ";
										
										strSqlIns += " '" + strDatosHuella.replace("'", "''") + "', ";
										// New rows are written with Traspasado = 1 and
										// FpDbActualizado = 0.
										strSqlIns += " 1, " + String.valueOf(bDef) + ", ";
										strSqlIns += " '" + origFormatSD1.format(dtFechaModificado) + "', 0, " ;
										strSqlIns += " '" + strRowGuid.replace("'", "''") + "' ) ";
										
										_app.dbHelp().ExecuteNonQuery(strSqlIns);
									}
									else
									{
										//Update de la huella.
										
										int bModificado = drFila.getString("DatosHuella").equals(strDatosHuella) 
												&& bDef == drFila.getInt("Borrado") ? 0 : 1;
								    
								    	if (bModificado != 0)
								    	{
								    		String strSqlUpd = " UPDATE Empleados_Huellas SET  " 
								    				+ " DatosHuella = '" + strDatosHuella.replace("'", "''") + "', ";
								    		strSqlUpd += " Traspasado = 1, Borrado = " + String.valueOf(bDef) + ", ";
								    		strSqlUpd += " FechaModificado = '" + origFormatSD1.format(dtFechaModificado) + "', FpDbActualizado = 0 ";
								    		strSqlUpd += " WHERE CodigoEmpleado = " + String.valueOf(intCodigoEmpleado) 
								    				+ " \tAND NumeroHuella = " + String.valueOf(intNumeroHuella);
								    		
								    		_app.dbHelp().ExecuteNonQuery(strSqlUpd);
								    	}												
									}
									
									// Key of the last record handled, for example "12/3". It is
									// saved on error so the load can resume from there.
									strLastId = String.valueOf(intCodigoEmpleado) + "/" + String.valueOf(intNumeroHuella);
									
									intOffSet = intOffSet + 1;
								}
							}
							
							// With no LASTID the load is complete: the start date becomes the load
							// date and the saved last ID is cleared.
							if (!dtFechaMinima.equals(new FechaVacia().getDate())){
								if (strLastIdSet.equals("")){
									_app.SetFechaCargaEmplHuellas(dtFechaMinima);
									_app.SetLastIdEmplHuellas("");
								}
							}
							
							if (!strLastIdSet.equals("")){
								_app.SetLastIdEmplHuellas(strLastId);
								// Asks for the next page, passing the server's LASTID.
								_app.wsCl().datosTabla("empleados_huellas", true, false,strLastIdSet);
							}
						}
					}
				}
				
				ActualizarInfoSync("Empleados_Huellas",intOffSet);
				
				//Se devuelve null cuando se ha recibido un LASTID.
				if (strLastIdSet.equals("")){
					Resultado = true;
				}else{
					Resultado = null;
				}
				
				if (intOffSet > 0)
				{
					// Because the count includes rows already stored, this runs whenever the table
					// is not empty.
					_app.Actualiza_FingerPrintDb_Hilo();
				}
			}
			catch (Exception e) {
				
				// Saves progress before logging, so a later call can continue from the last key
				// that was handled.
				_app.SetLastIdEmplHuellas(strLastId);
				
				_app.Log().LogError("Error TablasCache.Actualizar_Empleados_Huellas.", e);
				
				try{
					// Any failure here is ignored, so it cannot hide the original error.
					_app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Tmp_Empleados_Huellas ");
				}catch(Exception a){
				}
			
			}
		} 
		finally {
			// Also runs after the early return on null input.
			System.gc();}
		return Resultado;
	}
	
	//Sincroniza los municipios en la tabla Municipios.
	public synchronized boolean Actualizar_Municpios(SoapObject soEntrada)
	{
		
		boolean blnResultado = false;
		
		try
		{
			if (soEntrada == null)
			{
				blnResultado = !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarMunicipios);
				return blnResultado;
			}
			
			//Crear tabla temporal Tmp_Municipios.
			String strSqlSync = _app.dbHelp().sqlMunicp;
			// Literal match including the trailing space. If it fails, no Tmp_Municipios is
			// created and the statements below throw.
			strSqlSync = strSqlSync.replace("IF NOT EXISTS Municipios ", "IF NOT EXISTS Tmp_Municipios ");
			
			getApp().dbHelp().ExecuteNonQuery(strSqlSync);
			
			// Removes rows left by an earlier run that failed before the rename.
			getApp().dbHelp().ExecuteNonQuery("DELETE FROM Tmp_Municipios ");
			
			int intMunicipios = 0;
			
			String strRowGuid = "";
			String strMunicipio = "";
			String strCodPostal = "";
			String strCodigo = "";
			String strPersonaContacto = "";
			String strTelefono1 = "";
			String strTelefono2 = "";
			String strFax = "";
			String strEmail = "";
			String strCodigoZona = "";
			String strCodigoArea = "";
			int intCodigoCliente = 0;
			int intCodigoInterno = 0;
			double dblLatitud = 0;
			double dblLongitud = 0;
			String strObservaciones = "";
			String strProvincia = "";
			
			for(int iTabla=0;iTabla<soEntrada.getPropertyCount();iTabla++){
				
				SoapObject soTabla = (SoapObject)soEntrada.getProperty(iTabla);
				
				if (soTabla != null && soTabla.getPropertyCount() > 0)
				{
					SoapObject soTabla2 = (SoapObject)soTabla.getProperty(0);
					
					if (soTabla2.getPropertyCount() > 0)
					{
						for(int i=0;i<soTabla2.getPropertyCount();i++)
						{
							SoapObject soDatos = (SoapObject)soTabla2.getProperty(i);
							
							if (soDatos != null)
							{
								if (soDatos.hasProperty("rowguid") && soDatos.hasProperty("CodigoInterno"))
								{
									strRowGuid = "";
									strMunicipio = "";
									strCodPostal = "";
									strCodigo = "";
									strPersonaContacto = "";
									strTelefono1 = "";
									strTelefono2 = "";
									strFax = "";
									strEmail = "";
									strCodigoZona = "";
									strCodigoArea = "";
									intCodigoCliente = 0;
									intCodigoInterno = 0;
									dblLatitud = 0;
									dblLongitud = 0;
									strObservaciones = "";				
									strProvincia = "";
									
									if (soDatos.hasProperty("CodigoInterno"))
									{
										// "anyType{}" or any other non-numeric text throws here
										// and aborts the whole rebuild. The same applies to
										// CodigoCliente.
										intCodigoInterno = Integer.parseInt(soDatos.getProperty("CodigoInterno").toString());
									}
									
									if (soDatos.hasProperty("Codigo"))
									{
										strCodigo = soDatos.getProperty("Codigo").toString();
										
										if (strCodigo.equals("anyType{}"))
										{
											strCodigo = "";
										}
									}
									
									if (soDatos.hasProperty("Municipio"))
									{
										strMunicipio = soDatos.getProperty("Municipio").toString();
										
										if (strMunicipio.equals("anyType{}"))
										{
											strMunicipio = "";
										}
									}
									
									if (soDatos.hasProperty("CodPostal"))
									{
										strCodPostal = soDatos.getProperty("CodPostal").toString();
										
										if (strCodPostal.equals("anyType{}"))
										{
											strCodPostal = "";
										}
									}					
									
									if (soDatos.hasProperty("PersonaContacto"))
									{
										strPersonaContacto = soDatos.getProperty("PersonaContacto").toString();
										
										if (strPersonaContacto.equals("anyType{}"))
										{
											strPersonaContacto = "";
										}
									}
									if (soDatos.hasProperty("Telefono1"))
									{
										strTelefono1 = soDatos.getProperty("Telefono1").toString();
										
										if (strTelefono1.equals("anyType{}"))
										{
											strTelefono1 = "";
										}
									}
									if (soDatos.hasProperty("Telefono2"))
									{
										strTelefono2 = soDatos.getProperty("Telefono2").toString();
										
										if (strTelefono2.equals("anyType{}"))
										{
											strTelefono2 = "";
										}
									}
									if (soDatos.hasProperty("Fax"))
									{
										strFax = soDatos.getProperty("Fax").toString();
										
										if (strFax.equals("anyType{}"))
										{
											strFax = "";
										}
									}
									if (soDatos.hasProperty("Email"))
									{
										strEmail = soDatos.getProperty("Email").toString();
										
										if (strEmail.equals("anyType{}"))
										{
											strEmail = "";
										}
									}
									if (soDatos.hasProperty("CodigoZona"))
									{
										strCodigoZona = soDatos.getProperty("CodigoZona").toString();
										
										if (strCodigoZona.equals("anyType{}"))
										{
											strCodigoZona = "";
										}
									}
									if (soDatos.hasProperty("CodigoArea"))
									{
										strCodigoArea = soDatos.getProperty("CodigoArea").toString();
										
										if (strCodigoArea.equals("anyType{}"))
										{
											strCodigoArea = "";
										}
									}
									if (soDatos.hasProperty("CodigoCliente"))
									{
										intCodigoCliente = Integer.parseInt(soDatos.getProperty("CodigoCliente").toString());
									}
									if (soDatos.hasProperty("Latitud"))
									{
										dblLatitud = _app.ToDouble(soDatos.getProperty("Latitud").toString());
									}
									if (soDatos.hasProperty("Longitud"))
									{
										dblLongitud = _app.ToDouble(soDatos.getProperty("Longitud").toString());
									}
									if (soDatos.hasProperty("rowguid"))
									{
										strRowGuid = soDatos.getProperty("rowguid").toString();
										
										if (strRowGuid.equals("anyType{}"))
										{
											strRowGuid = "";
										}
									}
									if (soDatos.hasProperty("Observaciones"))
									{
										strObservaciones = soDatos.getProperty("Observaciones").toString();
										
										if (strObservaciones.equals("anyType{}"))
										{
											strObservaciones = "";
										}
									}
									if (soDatos.hasProperty("Provincia"))
									{
										strProvincia = soDatos.getProperty("Provincia").toString();
										
										if (strProvincia.equals("anyType{}"))
										{
											strProvincia = "";
										}
									}
									
									// Rows with an empty rowguid are not written and not counted.
									if (!strRowGuid.equals(""))
									{
										//Grabamos el municipio en la tabla Tmp_Municipios.
										
										String strSql = "INSERT INTO Tmp_Municipios (  CodigoInterno, Codigo, Municipio, CodPostal, PersonaContacto,  "
												+ "Telefono1, Telefono2, Fax, Email,  "
												+ " CodigoZona, CodigoArea, CodigoCliente, Latitud, Longitud,  Observaciones, rowguid, Provincia  ) VALUES (  "
												+ String.valueOf(intCodigoInterno) + ",  "
												+ "'" +  strCodigo.replace("'", "''") + "',  "
												+ "'" +  strMunicipio.replace("'", "''") + "',  "
												+ "'" +  strCodPostal.replace("'", "''") + "',  "
												+ "'" +  strPersonaContacto.replace("'", "''") + "',  "
												+ "'" +  strTelefono1.replace("'", "''") + "',  "
												+ "'" +  strTelefono2.replace("'", "''") + "',  "
												+ "'" +  strFax.replace("'", "''") + "',  "
												+ "'" +  strEmail.replace("'", "''") + "',  "
												+ "'" +  strCodigoZona.replace("'", "''") + "',  "
												+ "'" +  strCodigoArea.replace("'", "''") + "',  "
												+ String.valueOf(intCodigoCliente) + ",  "
												+ String.valueOf(dblLatitud).replace(",", ".") + ",  "
												+ String.valueOf(dblLongitud).replace(",", ".") + ",  "
												+ "'" +  strObservaciones.replace("'", "''") + "',  "
												+ "'" +  strRowGuid.replace("'", "''") + "',  "
												+ "'" +  strProvincia.replace("'", "''") + "' ";
										
										strSql +=  " ) ";
										
										_app.dbHelp().ExecuteNonQuery(strSql);
										
										intMunicipios += 1;
									}
								}
							}
						}
					}
				}
			}
			
			// The old table is replaced only after all rows have been inserted.
			getApp().dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Municipios");
			getApp().dbHelp().ExecuteNonQuery("ALTER TABLE Tmp_Municipios RENAME TO Municipios");
				
			ActualizarInfoSync("Municipios",intMunicipios);
				
			blnResultado = true;
		}
		catch (Exception e) { 
			_app.Log().LogError("Error TablasCache.Actualizar_Municipios.", e); 
		}
	
		return blnResultado;
	}
}
