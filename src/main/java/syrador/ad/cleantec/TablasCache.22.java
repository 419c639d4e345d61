package syrador.ad.cleantec;
import android.util.Base64;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import org.ksoap2.serialization.SoapObject;

public class TablasCache {
	private CleanTECApp _app = null;		// Objeto Aplicacion principal
	
	
	// Actualizar grupos servicios - causas problemas
	public synchronized boolean ActualizarGruposServiciosCausasProblemas(SoapObject o) {
		try {
			// Si objeto principal nulo, error
			if (o == null) {
				return false;
			}
			
			// Definir valores para los campos
			String CodigoGrupo_ = "";
			int NumLinea_ = 0;
			String Causa_ = "";
			String CodigoProblema_ = "";
			String DescripcionProblema_ = "";
			int CodigoListaProductos_ = 0;
			int Descatalogado_ = 0;
			String rowguid_ = "";
			
			// Definir variables y objetos
			SoapObject os = null;
			SoapObject os2 = null;
			SoapObject os2d = null;
			
			// Actualizando grupos servicios - causas problemas
			String sql_tmp = _app.dbHelp().sqlGruposServiciosCausasProblemas;
			sql_tmp = sql_tmp.replace("IF NOT EXISTS GruposServicios_CausasProblemas ", 
					"IF NOT EXISTS Tmp_GruposServicios_CausasProblemas ");
			_app.dbHelp().ExecuteNonQuery(sql_tmp);
			_app.dbHelp().ExecuteNonQuery("DELETE FROM Tmp_GruposServicios_CausasProblemas");
			
			// Preparar variables para insert
			int cnt = 0;
			String sql = "";
			// Recorrer las filas del objeto
			for (int i = 0; i < o.getPropertyCount(); i++) {
				// Obtener el objeto fila y verificar si es nulo
				Object obfila = o.getProperty(i);
				os = (SoapObject)obfila;
				if (os == null) {
					continue;
				}
				
				// Obtener la fila 0 y si las propiedades principales existen
				if (os.getPropertyCount() > 0) {
					Object obcampos = os.getProperty(0);
					os2 = (SoapObject)obcampos;
					if (os2.getPropertyCount() > 0) {
						// Recorrer el objeto fila 0
						for (int j = 0; j < os2.getPropertyCount(); j++) {
							// Obtener el objeto fila y verificar si existen las propiedades CodigoGrupo y NumLinea
							Object obfila2 = os2.getProperty(j);
							os2d = (SoapObject)obfila2;
							if (os2d != null && os2d.hasProperty("CodigoGrupo") && os2d.hasProperty("NumLinea")) {
								// Insertar el registro en la base de datos
								
								// Obtener el valor de cada campo del registro
								// CodigoGrupo
								CodigoGrupo_ = "";
								if (os2d.hasProperty("CodigoGrupo")) {
									CodigoGrupo_ = os2d.getProperty("CodigoGrupo").toString();
									if (CodigoGrupo_.equals("anyType{}")) {
										CodigoGrupo_ = "";
									}
								}
								// NumLinea
								NumLinea_ = 0;
								if (os2d.hasProperty("NumLinea")) {
									NumLinea_ = Integer.parseInt(os2d.getProperty("NumLinea").toString());
								}
								// Causa
								Causa_ = "";
								if (os2d.hasProperty("Causa")) {
									Causa_ = os2d.getProperty("Causa").toString();
									if (Causa_.equals("anyType{}")) {
										Causa_ = "";
									}
								}
								// CodigoProblema
								CodigoProblema_ = "";
								if (os2d.hasProperty("CodigoProblema")) {
									CodigoProblema_ = os2d.getProperty("CodigoProblema").toString();
									if (CodigoProblema_.equals("anyType{}")) {
										CodigoProblema_ = "";
									}
								}
								// DescripcionProblema
								DescripcionProblema_ = "";
								if (os2d.hasProperty("DescripcionProblema")) {
									DescripcionProblema_ = os2d.getProperty("DescripcionProblema").toString();
									if (DescripcionProblema_.equals("anyType{}")) {
										DescripcionProblema_ = "";
									}
								}
								// CodigoListaProductos
								CodigoListaProductos_ = 0;
								if (os2d.hasProperty("CodigoListaProductos")) {
									CodigoListaProductos_ = Integer.parseInt(os2d.getProperty("CodigoListaProductos").toString());
								}
								// Descatalogado
								Descatalogado_ = 0;
								if (os2d.hasProperty("Descatalogado") && 
										os2d.getProperty("Descatalogado").toString().equals("true")) {
									Descatalogado_ = 1;
								}
								// rowguid
								rowguid_ = "";
								if (os2d.hasProperty("rowguid")) {
									rowguid_ = os2d.getProperty("rowguid").toString();
									if (rowguid_.equals("anyType{}")) {
										rowguid_ = "";
									}
								}
							
								// Preparar y ejecutar insert
								sql = " INSERT INTO Tmp_GruposServicios_CausasProblemas (  ";
								sql = sql + "CodigoGrupo, NumLinea, Causa, CodigoProblema,  ";
								sql = sql + "DescripcionProblema, CodigoListaProductos, Descatalogado,  ";
								sql = sql + "rowguid  ) VALUES (  ";
								sql = sql + " '" + CodigoGrupo_.replace("'", "''") + "',  ";
								sql = sql + " " + String.valueOf(NumLinea_) + ",  ";
								sql = sql + " '" + Causa_.replace("'", "''") + "',  ";
								sql = sql + " '" + CodigoProblema_.replace("'", "''") + "',  ";
								sql = sql + " '" + DescripcionProblema_.replace("'", "''") + "',  ";
								sql = sql + " " + String.valueOf(CodigoListaProductos_) + ",  ";
								sql = sql + " " + String.valueOf(Descatalogado_) + ",  ";
								sql = sql + " '" + rowguid_.replace("'", "''") + "'  ";
								sql = sql + " ) ";
								_app.dbHelp().ExecuteNonQuery(sql);
								cnt += 1;
							}
						}
					}
				}
			}
			
			// Borrar la tabla original y renombrar la tabla temporal
			_app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS GruposServicios_CausasProblemas");
			_app.dbHelp().ExecuteNonQuery("ALTER TABLE Tmp_GruposServicios_CausasProblemas RENAME TO GruposServicios_CausasProblemas");
			
			ActualizarInfoSync("GruposServicios_CausasProblemas", cnt);
			return true;
		} catch (Exception e)  {
			_app.Log().LogError("Error TablasCache.ActualizarGruposServicios_CausasProblemas.", e);
			try {
				_app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Tmp_GruposServicios_CausasProblemas ");
			} catch (Exception e2) {
			}
			return false;
		}
	}

	// Actualizar tipos servicios - ficheros
	// Devuelve nulo si quedan registros pendientes (LASTID)
	public synchronized Boolean ActualizarTiposServicios_Ficheros(SoapObject o) {
		try {
			// Si objeto principal nulo, error
			if (o == null) {
				return false;
			}
			
			// Declarar variables y objetos
			int cnt = 0;
			String fecha = "";
			boolean hayerror = false;
			SoapObject os = null;
			SoapObject os2 = null;
			SoapObject os2d = null;
			Date datefecha_y_hora_servidor = null;
			boolean evitar_descargas = _app.dbFunc().ValorBooleanoParametro(
					SqlKeys.Term_FichTipServc_DescgUrl);
			boolean descargar = false;
			
			// Definir el objeto de formato usual de fechas
			SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
			
			// Crear la tabla
			String sql_tmp = _app.dbHelp().sqlTpSrvFl;
			_app.dbHelp().ExecuteNonQuery(sql_tmp);
			
			// Definir valores para los campos
			int TipoServicio_ = 0;
			int NumeroFichero_ = 0;
			int TipoFichero_ = 0;
			String NombreFichero_ = "";
			String Fichero_ = "";
			String RutaFichero_ = "";
			Date FechaModificado_ = null;
			String Observaciones_ = "";
			String Area_ = "";
			String rowguid_ = "";
			String url_descarga = "";
			Date Hora_Servidor_ = null;
			
			// Preparar variables para insert
			String sql = "";
			String carpeta = _app.CarpetaFicheros();
			byte[] data = null;
			ArrayList<Object> parametros = null;
			tareaDescargaFicheroWs2 descargador_fichero = null;
			ParamsDescarga params_descarga = null;
			String LASTID = "";
			
			// Recorrer las filas del objeto
			for (int i = 0; i < o.getPropertyCount(); i++) {
				// Obtener el objeto fila y verificar si es nulo
				Object obfila = o.getProperty(i);
				os = (SoapObject)obfila;
				if (os == null) {
					continue;
				}
				
				// Obtener la fila 0 y si las propiedades principales existen
				if (os.getPropertyCount() > 0) {
					Object obcampos = os.getProperty(0);
					os2 = (SoapObject)obcampos;
					if (os2.getPropertyCount() > 0) {
						// Fecha del servidor para este bloque
						datefecha_y_hora_servidor = new FechaVacia().getDate();
						
						// Recorrer el objeto fila 0
						for (int j = 0; j < os2.getPropertyCount(); j++) {
							// Obtener el objeto fila y verificar si existe la propiedad TipoServicio
							Object obfila2 = os2.getProperty(j);
							os2d = (SoapObject)obfila2;
							if (os2d != null && os2d.hasProperty("TipoServicio") && os2d.hasProperty("NumeroFichero")) {
								// Insertar el registro en la base de datos
								
								// Obtener el valor de cada campo del registro
								
								// TipoServicio
								TipoServicio_ = 0;
								if (os2d.hasProperty("TipoServicio")) {
									TipoServicio_ = Integer.parseInt(os2d.getProperty("TipoServicio").toString());
								}
								// NumeroFichero
								NumeroFichero_ = 0;
								if (os2d.hasProperty("NumeroFichero")) {
									NumeroFichero_ = Integer.parseInt(os2d.getProperty("NumeroFichero").toString());
								}
								// TipoFichero
								TipoFichero_ = 0;
								if (os2d.hasProperty("TipoFichero")) {
									TipoFichero_ = Integer.parseInt(os2d.getProperty("TipoFichero").toString());
								}
								// NombreFichero
								NombreFichero_ = "";
								if (os2d.hasProperty("NombreFichero")) {
									NombreFichero_ = os2d.getProperty("NombreFichero").toString();
									if (NombreFichero_.equals("anyType{}")) {
										NombreFichero_ = "";
									}
								}
								// Fichero
								Fichero_ = "";
								if (os2d.hasProperty("Fichero")) {
									Fichero_ = os2d.getProperty("Fichero").toString();
									if (Fichero_.equals("anyType{}")) {
										Fichero_ = "";
									}
								}
								// RutaFichero
								RutaFichero_ = "";
								if (os2d.hasProperty("RutaFichero")) {
									RutaFichero_ = os2d.getProperty("RutaFichero").toString();
									if (RutaFichero_.equals("anyType{}")) {
										RutaFichero_ = "";
									}
								}
								// FechaModificado
								FechaModificado_ = new Date();
								if (os2d.hasProperty("FechaModificado")) {
									fecha = os2d.getProperty("FechaModificado").toString().substring(0, 19).replace("T", " ");
									FechaModificado_ = dateformat.parse(fecha);
								}
								// Observaciones
								Observaciones_ = "";
								if (os2d.hasProperty("Observaciones")) {
									Observaciones_ = os2d.getProperty("Observaciones").toString();
									if (Observaciones_.equals("anyType{}")) {
										Observaciones_ = "";
									}
								}
								// Area
								Area_ = "";
								if (os2d.hasProperty("Area")) {
									Area_ = os2d.getProperty("Area").toString();
									if (Area_.equals("anyType{}")) {
										Area_ = "";
									}
								}
								// rowguid
								rowguid_ = "";
								if (os2d.hasProperty("rowguid")) {
									rowguid_ = os2d.getProperty("rowguid").toString();
									if (rowguid_.equals("anyType{}")) {
										rowguid_ = "";
									}
								}
								
								// Eliminado
								boolean eliminado = false;
								if (os2d.hasProperty("Borrado") && 
										os2d.getProperty("Borrado").toString().equals("true")) {
									eliminado = true;
								}
								
								// Hora servidor
								Hora_Servidor_ = null;
								if (os2d.hasProperty("Hora_Servidor")) {
									fecha = os2d.getProperty("Hora_Servidor").toString().substring(0, 19).replace("T", " ");
									Hora_Servidor_ = dateformat.parse(fecha);
								}
								if (Hora_Servidor_ != null) {
									// Si fecha fin, asignar
									if (datefecha_y_hora_servidor.equals(new FechaVacia().getDate())) {
										// Verificar si la ultima fecha se obtuvo de inicio,
										// en caso no se haya hecho esto, guardarla
										if (!_app.getLastIdTipServFicheros().equals("")) {
											datefecha_y_hora_servidor = _app.getFechaIniTipServFicheros();
										} else {
											_app.SetFechaIniTipServFicheros(Hora_Servidor_);
										}
										
										// Si la fecha obtenida resulta ser anterior al 2017,
										// tomar la hora del servidor
										if (_app.GetYear(datefecha_y_hora_servidor) < 2017) {
											datefecha_y_hora_servidor = Hora_Servidor_;
										}
									}
								}
								
								// LASTID
								if (os2d.hasProperty("LASTID")) {
									LASTID = os2d.getProperty("LASTID").toString();
									if (LASTID.equals("anyType{}")) {
										LASTID = "";
									}
								}
								
								// UrlDescarga; la ruta del fichero solo se obtiene de la descarga
								url_descarga = "";
								RutaFichero_ = "";
								if (os2d.hasProperty("UrlDescarga")) {
									url_descarga = os2d.getProperty("UrlDescarga").toString();
									if (url_descarga.equals("anyType{}")) {
										url_descarga = "";
									}
									if (!url_descarga.equals("") && !evitar_descargas) {
										params_descarga = new ParamsDescarga();
										params_descarga.urlDescarga = url_descarga;
										params_descarga.nombFichero = rowguid_;
										
										descargar = true;
										RutaFichero_ = "";
										File ff = new File(carpeta + "/" + rowguid_);
										if (ff.exists()) {
											if (!FechaModificado_.equals(new FechaVacia().getDate()) &&
													ff.lastModified() > FechaModificado_.getTime()) {
												descargar = false;
												RutaFichero_ = carpeta + "/" + rowguid_;
											}
										}
										if (descargar) {
											descargador_fichero = new tareaDescargaFicheroWs2();
											RutaFichero_ = descargador_fichero.execute(params_descarga).get();
											if (RutaFichero_ == null) {
												RutaFichero_ = "";
												_app.Log().LogError("Error Descarga Fichero (TiposServicios): " + url_descarga, null);
												hayerror = true;
											}
											System.gc();
										}
										// Fichero descargado localmente, no guardar la URL
										url_descarga = "";
									} else {
										if (!evitar_descargas) {
											url_descarga = "";
										}
										RutaFichero_ = "";
									}
								}
								
								// Si el registro aparece como eliminado, eliminarlo
								// Luego borrar el fichero si existe, si no, insertarlo o actualizarlo
								if (eliminado) {
									if (!rowguid_.equals("")) {
										sql = "DELETE FROM TiposServicios_Ficheros WHERE rowguid = '" + rowguid_.replace("'", "''") + "' ";
										_app.dbHelp().ExecuteNonQuery(sql);
										File ff = new File(_app.CarpetaFicheros() + "/" + rowguid_);
										if (ff.exists()) { ff.delete(); }
									}
								} else {
									// Preparar y ejecutar insert
									parametros = null;
									sql = "SELECT NumeroFichero FROM TiposServicios_Ficheros  "
											+ "WHERE TipoServicio = " + String.valueOf(TipoServicio_) + 
											"\tAND NumeroFichero = " + String.valueOf(NumeroFichero_);
									Integer tmp = _app.dbHelp().ExecuteScalar_Int(sql);
									sql = "";
									if (tmp == null) {
										sql = " INSERT INTO TiposServicios_Ficheros (  ";
										sql = sql + "TipoServicio, NumeroFichero, TipoFichero, NombreFichero,  ";
										sql = sql + "Fichero, RutaFichero, FechaModificado, Observaciones,  ";
										sql = sql + "Area, UrlDescarga, rowguid  ) VALUES (  ";
										sql = sql + " " + String.valueOf(TipoServicio_) + ", ";
										sql = sql + " " + String.valueOf(NumeroFichero_) + ", ";
										sql = sql + " " + String.valueOf(TipoFichero_) + ", ";
										sql = sql + " '" + NombreFichero_.replace("'", "''") + "', ";
										if (Fichero_.equals("")) {
											sql = sql + " NULL, ";
										} else {
											sql = sql + " ?, ";
											parametros = new ArrayList<Object>();
											data = Base64.decode(Fichero_, Base64.DEFAULT);
											parametros.add(data);
										}
										sql = sql + " '" + RutaFichero_.replace("'", "''") + "', ";
										sql = sql + " '" + dateformat.format(FechaModificado_) + "', ";
										sql = sql + " '" + Observaciones_.replace("'", "''") + "', ";
										sql = sql + " '" + Area_.replace("'", "''") + "', ";
										sql = sql + " '" + url_descarga.replace("'", "''") + "', ";
										sql = sql + " '" + rowguid_.replace("'", "''") + "' ";
										sql = sql + " ) ";
										if (Fichero_.equals("")) {
											_app.dbHelp().ExecuteNonQuery(sql);
										} else {
											_app.dbHelp().ExecuteNonQuery(sql, parametros);
										}
									} else {
										sql = " UPDATE TiposServicios_Ficheros SET  ";
										sql = sql + " TipoFichero = " + String.valueOf(TipoFichero_) + ", ";
										sql = sql + " NombreFichero = '" + NombreFichero_.replace("'", "''") + "', ";
										if (Fichero_.equals("")) {
											sql = sql + " Fichero = NULL, ";
										} else {
											sql = sql + " Fichero = ?, ";
											parametros = new ArrayList<Object>();
											data = Base64.decode(Fichero_, Base64.DEFAULT);
											parametros.add(data);
										}
										sql = sql + " RutaFichero = '" + RutaFichero_.replace("'", "''") + "', ";
										sql = sql + " FechaModificado = '" + dateformat.format(FechaModificado_) + "', ";
										sql = sql + " Observaciones = '" + Observaciones_.replace("'", "''") + "', ";
										sql = sql + " Area = '" + Area_.replace("'", "''") + "', ";
										sql = sql + " UrlDescarga = '" + url_descarga.replace("'", "''") + "', ";
										sql = sql + " rowguid = '" + rowguid_.replace("'", "''") + "' ";
										sql = sql + " WHERE TipoServicio = " + String.valueOf(TipoServicio_) + 
												"\tAND NumeroFichero = " + String.valueOf(NumeroFichero_);
										if (Fichero_.equals("")) {
											_app.dbHelp().ExecuteNonQuery(sql);
										} else {
											_app.dbHelp().ExecuteNonQuery(sql, parametros);
										}
									}
									if (!hayerror) {
										String ultimo_id = String.valueOf(TipoServicio_) + "/" + String.valueOf(NumeroFichero_);
										_app.SetLastIdTipServFicheros(ultimo_id);
									}
								}
								cnt += 1;
							}
						}
						
						// Si el bloque se completo sin pendientes ni errores, guardar fecha de carga
						if (!datefecha_y_hora_servidor.equals(new FechaVacia().getDate())
								&& LASTID.equals("") && !hayerror) {
							_app.SetFechaCargaTipServFicheros(datefecha_y_hora_servidor);
							_app.SetLastIdTipServFicheros("");
						}
						// Si quedan registros pendientes, solicitarlos
						if (!LASTID.equals("")) {
							_app.wsCl().datosTabla("tiposservicios_ficheros", true, false, LASTID);
						}
					}
				}
			}
			
			// Actualizando datos de sincronizacion
			ActualizarInfoSync("TiposServicios_Ficheros", cnt);
			
			if (!LASTID.equals("")) {
				return null;
			} else if (hayerror) {
				return false;
			} else {
				return true;
			}
		} catch (Exception e)  {
			_app.Log().LogError("Error TablasCache.ActualizarTiposServicios_Ficheros.", e);
			try {
				_app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Tmp_TiposServicios_Ficheros ");
			} catch (Exception e2) {
			}
			return false;
		} finally {
			System.gc();
		}
	}
	
	// Actualizar sitios - ficheros
	public synchronized Boolean ActualizarSitios_Ficheros(SoapObject o) {
		return ActualizarSitios_Ficheros(o, false); 
	}
	
	public synchronized Boolean ActualizarSitios_Ficheros(SoapObject o, boolean forzar_descarga) {
		return ActualizarSitios_Ficheros(o, forzar_descarga, false); 
	}
	
	// Clase para los parametros de la descarga del fichero
	private class ParamsDescarga {
		public String nombFichero = "";
		public String urlDescarga = "";
	}
}
