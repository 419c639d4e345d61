package syrador.ad.cleantec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import org.ksoap2.serialization.SoapObject;

/**
 * Refreshes local SQLite cache tables from SOAP responses by filling a Tmp_ table and swapping it
 * in. The methods are synchronized, so calls on one instance never interleave their drops and
 * renames.
 */
public class TablasCache {
	/**
	 * Every method uses it without a null check, so it must be set before any call.
	 */
	private CleanTECApp _app = null; 
	
	/**
	 * Rebuilds Partes_Servicios_Pendientes from a SOAP response. Rows go into a Tmp_ copy, which
	 * then replaces the live table. Returns true on success, and false after any error other than
	 * a single failed insert.
	 */
	public synchronized boolean ActualizarPartesServiciosPendientes(SoapObject soParte) {
		boolean bRet = true;
		
		try {
		
			if (soParte == null) {
				// With no response, the result says whether that is acceptable. It is true if
				// Activo_ServiciosPendientes is off, and otherwise true only if
				// Activo_PartesServicios is off. It is false only when both parameters are on, and
				// nothing is written in this case.
				bRet = ! _app.dbFunc().ValorBooleanoParametro(SqlKeys.Activo_ServiciosPendientes);
				if (bRet == false) bRet = ! _app.dbFunc().ValorBooleanoParametro(SqlKeys.Activo_PartesServicios);
				return bRet;
			}
			
			//Crear Tablas temporales
			String sSQL = _app.dbHelp().sqlPartesServPend.replace("IF NOT EXISTS Partes_Servicios_Pendientes ", "IF NOT EXISTS Tmp_Partes_Servicios_Pendientes ");
			_app.dbHelp().ExecuteNonQuery(sSQL);
			
			//Borrar en tabla temporal
			_app.dbHelp().ExecuteNonQuery("DELETE FROM Tmp_Partes_Servicios_Pendientes ");

			//Insertar en tabla temporal
			int iRegs = 0;
			
			for (int i=0; i<soParte.getPropertyCount(); i++) {
				SoapObject soTabla = (SoapObject) soParte.getProperty(i);
				if (soTabla != null) {
					if (soTabla.getPropertyCount() > 0) {
						// Only the first child of each table node is read, and its children are
						// the rows. A first child that is not a SoapObject throws
						// ClassCastException and aborts the refresh.
						SoapObject soReg = (SoapObject) soTabla.getProperty(0);
						if (soReg.getPropertyCount() > 0) {
							for (int r=0; r< soReg.getPropertyCount(); r++) {
								SoapObject soDato = (SoapObject) soReg.getProperty(r);
								
								if (soDato != null) {
									// Entries without Numero are skipped entirely.
									if (soDato.hasProperty("Numero") == true) {
										//para sqlite
										SimpleDateFormat sdfParseTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
										SimpleDateFormat sdfParseDate = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);
										SimpleDateFormat sdfSqlTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
										
										//Campos
										String sSerie = "";
										int iSerie = 0;
										// Used when the response has no Fecha; the stored value is
										// whatever FechaVacia yields.
										Date dtFecha = new FechaVacia().getDate();
										String sCodigoZona = "";
										int iCodigoSitio = 0;
										int iTipoServicio = 0;
										int iCodigoEmpleado = 0;
										String sObservaciones = "";
										String sRowGuid = "";
										String sArea = "";
										int iCodigoVehiculo = 0;
										int iCodigoRecorrido = 0; 
										Date dtHoraIni = new FechaVacia().getDate();
										int iCodigoTurno = 0;
										int iGrupoTiposIncidencias = 0;
										String sObsAdicionales = "";
										
										//recuperar el campo serie
										if (soDato.hasProperty("Serie") == true) {
											sSerie = soDato.getProperty("Serie").toString();
											// The text "anyType{}" is how an empty element reads
											// after toString, and it is stored as an empty string.
											if (sSerie.equals("anyType{}")) sSerie = "";
										}
										//recuperar el campo numero
										if (soDato.hasProperty("Numero") == true) iSerie = Integer.parseInt(soDato.getProperty("Numero").toString());
										
										//recuperar el campo fecha
										//puede recuperar string en formato fecha y hora o formato fecha
										if (soDato.hasProperty("Fecha") == true) {
											String strFecha = soDato.getProperty("Fecha").toString();
											// Fecha comes either as a 10-character date
											// (yyyy-MM-dd) or as a date-time. For a date-time,
											// only the first 19 characters are kept and the T
											// becomes a space, so "yyyy-MM-ddTHH:mm:ss.fff+01:00"
											// is read as "yyyy-MM-dd HH:mm:ss", dropping fractions
											// and any zone offset. Any other value shorter than 19
											// characters throws and aborts the refresh.
											if (strFecha.length() == 10) {
												dtFecha = sdfParseDate.parse(soDato.getProperty("Fecha").toString());
											} 
											else {
												strFecha = soDato.getProperty("Fecha").toString();
												strFecha = strFecha.substring(0, 19);
												strFecha = strFecha.replace("T", " ");
												dtFecha = sdfParseTime.parse(strFecha);
												
											}
										}
										
										//recuperar el campo CodigoZona
										if (soDato.hasProperty("CodigoZona") == true) {
											sCodigoZona = soDato.getProperty("CodigoZona").toString();
											if (sCodigoZona.equals("anyType{}")) sCodigoZona = ""; 
										}
										//recuperar el campo CodigoSitio
										if (soDato.hasProperty("CodigoSitio") == true) iCodigoSitio = Integer.parseInt(soDato.getProperty("CodigoSitio").toString());
										
										//recuperar el campo TipoServicio
										if (soDato.hasProperty("Tipo") == true) iTipoServicio = Integer.parseInt(soDato.getProperty("Tipo").toString());
										
										//recuperar el campo CodigoEmpleado
										if (soDato.hasProperty("CodigoEmpleado") == true) iCodigoEmpleado = Integer.parseInt(soDato.getProperty("CodigoEmpleado").toString());
										
										//recuperar el campo Observaciones
										if (soDato.hasProperty("Observaciones") == true) {
											sObservaciones = soDato.getProperty("Observaciones").toString();
											if (sObservaciones.equals("anyType{}")) sObservaciones = "";
										}
										
										//recuperar el campo RowGuid
										if (soDato.hasProperty("rowguid") == true) {
											sRowGuid = soDato.getProperty("rowguid").toString();
											if (sRowGuid.equals("anyType{}")) sRowGuid = "";
										} 
										
										//recuperar el campo Area
										if (soDato.hasProperty("Area") == true) {
											sArea = soDato.getProperty("Area").toString();
											if (sArea.equals("anyType{}")) sArea = "";
										}
										
										//recuperar el campo CodigoVehiculo
										if (soDato.hasProperty("CodigoVehiculo") == true) iCodigoVehiculo = Integer.parseInt(soDato.getProperty("CodigoVehiculo").toString());
										//recuperar el campo CodigoRecorrido
										if (soDato.hasProperty("CodigoRecorrido") == true) iCodigoRecorrido = Integer.parseInt(soDato.getProperty("CodigoRecorrido").toString());
										//recuperar el campo HoraIni
										if (soDato.hasProperty("HoraIni") == true) {
											String strHoraIni = soDato.getProperty("HoraIni").toString();
											// HoraIni has no date-only branch, so it must be at
											// least 19 characters long. A shorter value throws and
											// aborts the refresh.
											strHoraIni = strHoraIni.substring(0, 19);
											strHoraIni = strHoraIni.replace("T", " ");
											dtHoraIni = sdfParseTime.parse(strHoraIni);
										}
										//recuperar el campo CodigoTurno
										if (soDato.hasProperty("CodigoTurno") == true) iCodigoTurno = Integer.parseInt(soDato.getProperty("CodigoTurno").toString());
										
										//CodigoGrupoTiposIncidencias
										if (soDato.hasProperty("GrupoTiposIncidencias") == true) iGrupoTiposIncidencias = Integer.parseInt(soDato.getProperty("GrupoTiposIncidencias").toString());
										
										//Obs. Adicionales
										if (soDato.hasProperty("ObservacionesAdicionales") == true) {
											sObsAdicionales = soDato.getProperty("ObservacionesAdicionales").toString();
											if (sObsAdicionales.equals("anyType{}")) sObsAdicionales = "";
										}
										
										//Ver si tiene que insertarse en la tabla de partes pendientes
										boolean bSeleccionarParte = true;
										
										//Verificar que no existe
										Integer iParteId = null;
										sSQL = "";
										sSQL = "SELECT Numero FROM Tmp_Partes_Servicios_Pendientes ";
										// Single quotes are doubled so the value stays inside the
										// SQL literal: d'Area becomes d''Area.
										sSQL += " WHERE Serie = '" + sSerie.replace("'", "''") + "' ";
										sSQL += " \tAND Numero = " + String.valueOf(iSerie) + " ";
										iParteId = _app.dbHelp().ExecuteScalar_Int(sSQL);
										
										// Serie and Numero together identify a row. The first
										// occurrence in the response wins, and later duplicates
										// are skipped without being counted.
										if (iParteId != null) bSeleccionarParte = false;
										
										//Verificar que no esta finalizado en la pda
										sSQL = "";
										sSQL = " SELECT IdParteServicio FROM Pda_Partes_Servicios ";
						 				sSQL += " WHERE ( Finalizado = 1 ) ";
						 				sSQL += " \tAND Serie = '" + sSerie.replace("'", "''") + "' ";
						 				sSQL += " \tAND Numero = " + String.valueOf(iSerie) + " ";
										// A row already finished on the device (Finalizado = 1 in
										// Pda_Partes_Servicios) is also left out, so it does not
										// reappear as pending.
										iParteId = _app.dbHelp().ExecuteScalar_Int(sSQL);
										if (iParteId != null) bSeleccionarParte = false;
				 				
										if (bSeleccionarParte == true) {
											try {
												//Insertar en la tabla
												sSQL = "";
												sSQL += " INSERT INTO Tmp_Partes_Servicios_Pendientes ( ";
												sSQL += " Serie, Numero, Fecha, CodigoZona, CodigoSitio, ";
												sSQL += " TipoServicio, CodigoEmpleado, Observaciones, RowGuid, ";
												sSQL += " Area, CodigoVehiculo, CodigoRecorrido, ";
												sSQL += " HoraIni, CodigoTurno, GrupoTiposIncidencias, ";
												sSQL += " ObservacionesAdicionales ";
												sSQL += " ) VALUES ( ";
												sSQL += " '" + sSerie.replace("'", "''") + "', ";
												sSQL += " " + String.valueOf(iSerie) + ", ";
												sSQL += " '" + sdfSqlTime.format(dtFecha) + "', ";
												sSQL += " '" + sCodigoZona.replace("'", "''") + "', ";
												sSQL += " " + String.valueOf(iCodigoSitio) + ", ";
												sSQL += " " + String.valueOf(iTipoServicio) + ", ";
												sSQL += " " + String.valueOf(iCodigoEmpleado) + ", ";
												sSQL += " '" + sObservaciones.replace("'", "''") + "', ";
												sSQL += " '" + sRowGuid.replace("'", "''") + "', ";
												sSQL += " '" + sArea.replace("'", "''") + "', ";
												sSQL += " " + String.valueOf(iCodigoVehiculo) + ", ";
												sSQL += " " + String.valueOf(iCodigoRecorrido) + ", ";
												sSQL += " '" + sdfSqlTime.format(dtHoraIni) + "', ";
												sSQL += " " + String.valueOf(iCodigoTurno) + ", ";
												sSQL += " " + String.valueOf(iGrupoTiposIncidencias) + ", ";
												sSQL += " '" + sObsAdicionales.replace("'", "''") + "' ";
												sSQL += " ) ";
												_app.dbHelp().ExecuteNonQuery(sSQL);    
												// iRegs counts only rows actually inserted, not rows
												// received. This is the figure passed to
												// ActualizarInfoSync.
												iRegs++;
											}
											catch (Exception e) {
												_app.Log().LogError("Error TablasCache.ActualizarPartesServiciosPendientes (Insert).", e);
											}
										}
									}
								}	
							}
						}
					}
				}
			}
			
			//Activar la tabla actualizada, borrar la tabla antigua y renombrar la nueva
			_app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Partes_Servicios_Pendientes ");
			_app.dbHelp().ExecuteNonQuery("ALTER TABLE Tmp_Partes_Servicios_Pendientes RENAME TO Partes_Servicios_Pendientes");
			
			//Actualizar INFO_SYNC
			ActualizarInfoSync("Partes_Servicios_Pendientes", iRegs);
			bRet = true; 
		}
		catch (Exception e) {
			_app.Log().LogError("Error TablasCache.ActualizarPartesServiciosPendientes.", e);
			//Borro la tabla temp, 
			try {
				_app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Tmp_Partes_Servicios_Pendientes");
			}
			catch (Exception ee) { 
			}
			bRet = false;
		}   

		return bRet;   	
	}
	
	/**
	 * Rebuilds Partes_Servicios_Completados the same way, through a Tmp_ copy that replaces the
	 * live table only after all rows are read.
	 */
	public synchronized boolean ActualizarPartesServiciosCompletados(SoapObject soParte) {
    	boolean bRet = true;
    	
  		try {
		
  			if (soParte == null) {
				// Same rule as for pending services, but the first check uses
				// Term_ServiciosCompletados.
				bRet = ! _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_ServiciosCompletados);
  				if (bRet == false) bRet = ! _app.dbFunc().ValorBooleanoParametro(SqlKeys.Activo_PartesServicios);
  				return bRet;
  			}
  			
	    	//Crear Tablas temporales
			String sSQL = _app.dbHelp().sqlPartesServCompletados.replace("IF NOT EXISTS Partes_Servicios_Completados ", "IF NOT EXISTS Tmp_Partes_Servicios_Completados ");
	    	_app.dbHelp().ExecuteNonQuery(sSQL);
	    	
	    	//Borrar en tabla temporal
	    	_app.dbHelp().ExecuteNonQuery("DELETE FROM Tmp_Partes_Servicios_Completados ");

	    	//Insertar en tabla temporal
			int iRegs = 0;
			
			for (int i=0; i<soParte.getPropertyCount(); i++) {
				SoapObject soTabla = (SoapObject) soParte.getProperty(i);
				if (soTabla != null) {
					if (soTabla.getPropertyCount() > 0) {
						SoapObject soReg = (SoapObject) soTabla.getProperty(0);
						if (soReg.getPropertyCount() > 0) {
							for (int r=0; r< soReg.getPropertyCount(); r++) {
								SoapObject soDato = (SoapObject) soReg.getProperty(r);
								
								if (soDato != null) {
									if (soDato.hasProperty("Numero") == true) {
										//para sqlite
										SimpleDateFormat sdfParseTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
										SimpleDateFormat sdfParseDate = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);
										SimpleDateFormat sdfSqlTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
										
										//Campos
										String sSerie = "";
										int iNumero = 0;
										Date dtFecha = new FechaVacia().getDate();
										String sCodigoZona = "";
										int iCodigoSitio = 0;
										int iTipoServicio = 0;
										int iCodigoEmpleado = 0;
										String sObservaciones = "";
										String sRowGuid = "";
										String sArea = "";
										int iCodigoVehiculo = 0;
										int iCodigoRecorrido = 0; 
										Date dtHoraIni = new FechaVacia().getDate();
										int iCodigoTurno = 0;
										int iGrupoTiposIncidencias = 0;
										
										//recuperar el campo serie
										if (soDato.hasProperty("Serie") == true) {
											sSerie = soDato.getProperty("Serie").toString();
											if (sSerie.equals("anyType{}")) sSerie = "";
										}
										//recuperar el campo numero
										if (soDato.hasProperty("Numero") == true) iNumero = Integer.parseInt(soDato.getProperty("Numero").toString());
										
										//recuperar el campo fecha
										//puede recuperar string en formato fecha y hora o formato fecha
										if (soDato.hasProperty("Fecha") == true) {
											String strFecha = soDato.getProperty("Fecha").toString();
											if (strFecha.length() == 10) {
												dtFecha = sdfParseDate.parse(soDato.getProperty("Fecha").toString());
											} 
											else {
												strFecha = soDato.getProperty("Fecha").toString();
												strFecha = strFecha.substring(0, 19);
												strFecha = strFecha.replace("T", " ");
												dtFecha = sdfParseTime.parse(strFecha);
												
											}
										}
										
										//recuperar el campo CodigoZona
										if (soDato.hasProperty("CodigoZona") == true) {
											sCodigoZona = soDato.getProperty("CodigoZona").toString();
											if (sCodigoZona.equals("anyType{}")) sCodigoZona = ""; 
										}
										//recuperar el campo CodigoSitio
										if (soDato.hasProperty("CodigoSitio") == true) iCodigoSitio = Integer.parseInt(soDato.getProperty("CodigoSitio").toString());
										
										//recuperar el campo TipoServicio
										if (soDato.hasProperty("Tipo") == true) iTipoServicio = Integer.parseInt(soDato.getProperty("Tipo").toString());
										
										//recuperar el campo CodigoEmpleado
										if (soDato.hasProperty("CodigoEmpleado") == true) iCodigoEmpleado = Integer.parseInt(soDato.getProperty("CodigoEmpleado").toString());
										
										//recuperar el campo Observaciones
										if (soDato.hasProperty("Observaciones") == true) {
											sObservaciones = soDato.getProperty("Observaciones").toString();
											if (sObservaciones.equals("anyType{}")) sObservaciones = "";
										}
										
										//recuperar el campo RowGuid
										if (soDato.hasProperty("rowguid") == true) {
											sRowGuid = soDato.getProperty("rowguid").toString();
											if (sRowGuid.equals("anyType{}")) sRowGuid = "";
										} 
										
										//recuperar el campo Area
										if (soDato.hasProperty("Area") == true) {
											sArea = soDato.getProperty("Area").toString();
											if (sArea.equals("anyType{}")) sArea = "";
										}
										
										//recuperar el campo CodigoVehiculo
										if (soDato.hasProperty("CodigoVehiculo") == true) iCodigoVehiculo = Integer.parseInt(soDato.getProperty("CodigoVehiculo").toString());
										//recuperar el campo CodigoRecorrido
										if (soDato.hasProperty("CodigoRecorrido") == true) iCodigoRecorrido = Integer.parseInt(soDato.getProperty("CodigoRecorrido").toString());
										//recuperar el campo HoraIni
										if (soDato.hasProperty("HoraIni") == true) {
											String strHoraIni = soDato.getProperty("HoraIni").toString();
											strHoraIni = strHoraIni.substring(0, 19);
											strHoraIni = strHoraIni.replace("T", " ");
											dtHoraIni = sdfParseTime.parse(strHoraIni);
										}
										//recuperar el campo CodigoTurno
										if (soDato.hasProperty("CodigoTurno") == true) iCodigoTurno = Integer.parseInt(soDato.getProperty("CodigoTurno").toString());
										
										//CodigoGrupoTiposIncidencias
										if (soDato.hasProperty("GrupoTiposIncidencias") == true) iGrupoTiposIncidencias = Integer.parseInt(soDato.getProperty("GrupoTiposIncidencias").toString());
										
										
										//Verificar que no existe
										Integer iParteId = null;
										sSQL = "";
										sSQL = "SELECT Numero FROM Tmp_Partes_Servicios_Completados ";
										sSQL += " WHERE Serie = '" + sSerie.replace("'", "''") + "' ";
										sSQL += " \tAND Numero = " + String.valueOf(iNumero) + " ";
										iParteId = _app.dbHelp().ExecuteScalar_Int(sSQL);
										
										// Unlike the pending table, there is no check against
										// Pda_Partes_Servicios. Only repeats of Serie and Numero
										// within the response are skipped.
										if (iParteId == null) {
											try {
												//Insertar en la tabla
												sSQL = "";
												sSQL += " INSERT INTO Tmp_Partes_Servicios_Completados ( ";
												sSQL += " Serie, Numero, Fecha, CodigoZona, CodigoSitio, ";
												sSQL += " TipoServicio, CodigoEmpleado, Observaciones, RowGuid, ";
												sSQL += " Area, CodigoVehiculo, CodigoRecorrido, ";
												sSQL += " HoraIni, CodigoTurno, GrupoTiposIncidencias ";
												sSQL += " ) VALUES ( ";
												sSQL += " '" + sSerie.replace("'", "''") + "', ";
												sSQL += " " + String.valueOf(iNumero) + ", ";
												sSQL += " '" + sdfSqlTime.format(dtFecha) + "', ";
												sSQL += " '" + sCodigoZona.replace("'", "''") + "', ";
												sSQL += " " + String.valueOf(iCodigoSitio) + ", ";
												sSQL += " " + String.valueOf(iTipoServicio) + ", ";
												sSQL += " " + String.valueOf(iCodigoEmpleado) + ", ";
												sSQL += " '" + sObservaciones.replace("'", "''") + "', ";
												sSQL += " '" + sRowGuid.replace("'", "''") + "', ";
												sSQL += " '" + sArea.replace("'", "''") + "', ";
												sSQL += " " + String.valueOf(iCodigoVehiculo) + ", ";
												sSQL += " " + String.valueOf(iCodigoRecorrido) + ", ";
												sSQL += " '" + sdfSqlTime.format(dtHoraIni) + "', ";
												sSQL += " " + String.valueOf(iCodigoTurno) + ", ";
												sSQL += " " + String.valueOf(iGrupoTiposIncidencias) + " ";
												sSQL += " ) ";
												_app.dbHelp().ExecuteNonQuery(sSQL);    
												iRegs++;
											}
											catch (Exception e) {
												_app.Log().LogError("Error TablasCache.ActualizarPartesServiciosCompletados (Insert).", e);
											}
										}
									}
								}	
							}
						}
					}
				}
			}
			
			//Activar la tabla actualizada, borrar la tabla antigua y renombrar la nueva
			_app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Partes_Servicios_Completados ");
			_app.dbHelp().ExecuteNonQuery("ALTER TABLE Tmp_Partes_Servicios_Completados RENAME TO Partes_Servicios_Completados");
			
			//Actualizar INFO_SYNC
			ActualizarInfoSync("Partes_Servicios_Completados", iRegs);
			bRet = true; 
		}
		catch (Exception e) {
			_app.Log().LogError("Error TablasCache.ActualizarPartesServiciosCompletados.", e);
			//Borro la tabla temp, 
			try {
				_app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Tmp_Partes_Servicios_Completados");
			}
			catch (Exception ee) { 
			}
			bRet = false;
		}   
  		
  		return bRet;   	
    }
	
	/**
	 * Rebuilds Partes_Servicios_Completados_Incidencias through a Tmp_ copy. Any error, including
	 * a single failed insert, returns false and leaves the live table unchanged.
	 */
	public synchronized boolean ActualizarPartesServiciosCompletados_Incidencias(SoapObject soParte) {
    	boolean bRet = true;
    	
  		try {
		
  			if (soParte == null) {
				// Same parameters as ActualizarPartesServiciosCompletados, so both tables accept
				// or refuse a missing response together.
				bRet = ! _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_ServiciosCompletados);
  				if (bRet == false) bRet = ! _app.dbFunc().ValorBooleanoParametro(SqlKeys.Activo_PartesServicios);
  				return bRet;
  			}
  			
	    	//Crear Tablas temporales
			String sSQL = _app.dbHelp().sqlPartesServCompletadosIncidencias.replace("IF NOT EXISTS Partes_Servicios_Completados_Incidencias ", "IF NOT EXISTS Tmp_Partes_Servicios_Completados_Incidencias ");
	    	_app.dbHelp().ExecuteNonQuery(sSQL);
	    	
	    	//Borrar en tabla temporal
	    	_app.dbHelp().ExecuteNonQuery("DELETE FROM Tmp_Partes_Servicios_Completados_Incidencias ");

	    	//Insertar en tabla temporal
			int iRegs = 0;
			
			for (int i=0; i<soParte.getPropertyCount(); i++) {
				SoapObject soTabla = (SoapObject) soParte.getProperty(i);
				if (soTabla != null) {
					if (soTabla.getPropertyCount() > 0) {
						SoapObject soReg = (SoapObject) soTabla.getProperty(0);
						if (soReg.getPropertyCount() > 0) {
							for (int r=0; r< soReg.getPropertyCount(); r++) {
								SoapObject soDato = (SoapObject) soReg.getProperty(r);
								
								if (soDato != null) {
									// Every row that has Numero is inserted here. There is no
									// duplicate check, and the INSERT has no inner try, so one
									// failed insert aborts the whole refresh and keeps the old
									// table.
									if (soDato.hasProperty("Numero") == true) {
										//para sqlite
										SimpleDateFormat sdfParseTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
										SimpleDateFormat sdfSqlTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
										
										//Campos
										String sSerie = "";
										int iNumero = 0;
										int iTipoServicio = 0;
										int iTipoIncidencia = 0;
										String sCodigoOficio = "";
										int iNumincidencia = 0;
										int iCodigoCalificacion = 0;
										String sObservaciones = "";
										int iGrupoTiposIncidencias = 0;
										Date dtFechaPrevistaFinIncidencia = new FechaVacia().getDate();
										String sRowGuid = "";
										
										//recuperar el campo serie
										if (soDato.hasProperty("Serie") == true) {
											sSerie = soDato.getProperty("Serie").toString();
											if (sSerie.equals("anyType{}")) sSerie = "";
										}
										//recuperar el campo numero
										if (soDato.hasProperty("Numero") == true) iNumero = Integer.parseInt(soDato.getProperty("Numero").toString());
										
										//recuperar el campo TipoServicio
										if (soDato.hasProperty("TipoServicio") == true) iTipoServicio = Integer.parseInt(soDato.getProperty("TipoServicio").toString());
										
										//recuperar el campo TipoIncidencia
										if (soDato.hasProperty("TipoIncidencia") == true) iTipoIncidencia = Integer.parseInt(soDato.getProperty("TipoIncidencia").toString());
										
										//recuperar el campo CodigoOficio
										if (soDato.hasProperty("CodigoOficio") == true) {
											sCodigoOficio = soDato.getProperty("CodigoOficio").toString();
											if (sCodigoOficio.equals("anyType{}")) sCodigoOficio = ""; 
										}
										//recuperar el campo NumIncidencia
										if (soDato.hasProperty("NumIncidencia") == true) iNumincidencia = Integer.parseInt(soDato.getProperty("NumIncidencia").toString());
										
										//recuperar el campo CodigoCalificacion
										if (soDato.hasProperty("CodigoCalificacion") == true) iCodigoCalificacion = Integer.parseInt(soDato.getProperty("CodigoCalificacion").toString());
										
										//recuperar el campo Observaciones
										if (soDato.hasProperty("Observaciones") == true) {
											sObservaciones = soDato.getProperty("Observaciones").toString();
											if (sObservaciones.equals("anyType{}")) sObservaciones = "";
										}
										
										//recuperar el campo GrupoTiposIncidencias
										if (soDato.hasProperty("GrupoTiposIncidencias") == true) iGrupoTiposIncidencias = Integer.parseInt(soDato.getProperty("GrupoTiposIncidencias").toString());
										
										//recuperar el campo FechaPrevistaFinIncidencia
										if (soDato.hasProperty("FechaPrevistaFinIncidencia") == true) {
											// FechaPrevistaFinIncidencia must be at least 19
											// characters long. It is cut to yyyy-MM-ddTHH:mm:ss
											// and the T is replaced by a space before parsing.
											String strhtoStr = soDato.getProperty("FechaPrevistaFinIncidencia").toString();
											strhtoStr = strhtoStr.substring(0, 19);
											strhtoStr = strhtoStr.replace("T", " ");
											dtFechaPrevistaFinIncidencia = sdfParseTime.parse(strhtoStr);
										}
										
										//recuperar el campo RowGuid
										if (soDato.hasProperty("rowguid") == true) {
											sRowGuid = soDato.getProperty("rowguid").toString();
											if (sRowGuid.equals("anyType{}")) sRowGuid = "";
										}
										
										//Insertar en la tabla
										sSQL = "";
										sSQL += " INSERT INTO Tmp_Partes_Servicios_Completados_Incidencias ( ";
										sSQL += " Serie, Numero, TipoServicio, TipoIncidencia, ";
										sSQL += " CodigoOficio, NumIncidencia, CodigoCalificacion, Observaciones, ";
										sSQL += " GrupoTiposIncidencias, FechaPrevistaFinIncidencia, RowGuid ";
										sSQL += " ) VALUES ( ";
										sSQL += " '" + sSerie.replace("'", "''") + "', ";
										sSQL += " " + String.valueOf(iNumero) + ", ";
										sSQL += " " + String.valueOf(iTipoServicio) + ", ";
										sSQL += " " + String.valueOf(iTipoIncidencia) + ", ";
										sSQL += " '" + sCodigoOficio.replace("'", "''") + "', ";
										sSQL += " " + String.valueOf(iNumincidencia) + ", ";
										sSQL += " " + String.valueOf(iCodigoCalificacion) + ", ";
										sSQL += " '" + sObservaciones.replace("'", "''") + "', ";
										sSQL += " " + String.valueOf(iGrupoTiposIncidencias) + ", ";
										sSQL += " '" + sdfSqlTime.format(dtFechaPrevistaFinIncidencia) + "', ";
										sSQL += " '" + sRowGuid.replace("'", "''") + "' ";
										sSQL += " ) ";
										_app.dbHelp().ExecuteNonQuery(sSQL);    
										iRegs++;
									}
								}	
							}
						}
					}
				}
			}
			
			//Activar la tabla actualizada, borrar la tabla antigua y renombrar la nueva
			_app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Partes_Servicios_Completados_Incidencias ");
			_app.dbHelp().ExecuteNonQuery("ALTER TABLE Tmp_Partes_Servicios_Completados_Incidencias RENAME TO Partes_Servicios_Completados_Incidencias");
			
			//Actualizar INFO_SYNC
			ActualizarInfoSync("Partes_Servicios_Completados_Incidencias", iRegs);
			bRet = true; 
		}
		catch (Exception e) {
			_app.Log().LogError("Error TablasCache.ActualizarPartes_ServiciosCompletados_Incidencias.", e);
			//Borro la tabla temp, 
			try {
				_app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Tmp_Partes_Servicios_Completados_Incidencias");
			}
			catch (Exception ee) { 
			}
			bRet = false;
		}   
  		
  		return bRet;   	
    }
}
