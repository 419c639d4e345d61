package syrador.ad.cleantec;

import android.content.Intent;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import org.ksoap2.serialization.SoapObject;

//Clase de gestión de la información cacheada en tablas locales de la BBDD.
public class TablasCache {
	
	private CleanTECApp _app;
	
	/**
	 * Rebuilds the employee cache from a SOAP diffgram. With asig false, rows go to Tmp_Empleados,
	 * which then replaces Empleados. With asig true, they go to Empleados_Asign_ServcPend, which
	 * is filled in place. Returns false on null input or on any error before the data is saved.
	 * synchronized keeps two loads on this instance from filling the same table at once.
	 */
	public synchronized boolean ActualizarEmpleados(SoapObject objeto, boolean asig) {
		
		int cuenta=0, codigoInterno, codigoTurno, codigoHorario, margenFichajes, tipoLoginAndroid;
		String codigo, empleado, codigoGrupo, codigoZona, codigoArea, nombre, apellidos, numeroTarjeta, idTermFichaje;
		String idEmpleadoFichaje, password, passwordHashed, rowguid, sqlInsert, sqlEmpleados;
		int cuentaServicios=0, duracionServicios=0, presente=0;
		boolean resultado = false;
		Date horaEntrada = new FechaVacia().getDate();
		// Fixed locale and pattern, so parsing HoraEntrada and writing it back into SQL use the
		// same text form whatever the device locale is.
		SimpleDateFormat mysqlSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
		
		if (objeto==null)  return false;  
		
		try {
			
			sqlEmpleados = _app.dbHelp().sqlEmpleados;  
			
			// The replace only changes the DDL if sqlEmpleados contains "IF NOT EXISTS Empleados "
			// exactly, including the trailing space.
			if (!asig) {
				//Creamos la tabla temporal donde insertaremos las entradas descargadas...
				String sqlCrearTemp = sqlEmpleados.replace("IF NOT EXISTS Empleados ", "IF NOT EXISTS Tmp_Empleados"); 
				_app.dbHelp().ExecuteNonQuery(sqlCrearTemp);
				//Vaciamos la tabla temporal...
				String deleteTemp = "DELETE FROM Tmp_Empleados";
				// CREATE IF NOT EXISTS keeps a table left by an earlier run, so its old rows are
				// deleted here before inserting.
				_app.dbHelp().ExecuteNonQuery(deleteTemp);
			} else {
				//Creamos la tabla temporal donde insertaremos las entradas descargadas...
				String sqlCrearTemp = sqlEmpleados.replace("IF NOT EXISTS Empleados ", "IF NOT EXISTS Empleados_Asign_ServcPend"); 
				_app.dbHelp().ExecuteNonQuery(sqlCrearTemp);
				//Vaciamos la tabla temporal...
				String deleteTemp = "DELETE FROM Empleados_Asign_ServcPend";
				_app.dbHelp().ExecuteNonQuery(deleteTemp);
			}
			
			//Si es para recargar Asignaciones de empleados a servicios pendientes de realizar
			//y no existe la columnas CuentaServicios, DuracionServicios, DuracionHHmm, Presente y HoraEntrada en la tabla Empleados_Asign_ServcPend la creamos...
			if (asig) {
				// The table is created from the Empleados DDL, which lacks these columns. Each one
				// is added only if missing, so repeated loads do not fail on ALTER.
				if (!_app.dbHelp().ExisteColumna("Empleados_Asign_ServcPend", "CuentaServicios")) 
					_app.dbHelp().ExecuteNonQuery("ALTER TABLE Empleados_Asign_ServcPend ADD COLUMN CuentaServicios int ");
				if (!_app.dbHelp().ExisteColumna("Empleados_Asign_ServcPend", "DuracionServicios")) 
					_app.dbHelp().ExecuteNonQuery("ALTER TABLE Empleados_Asign_ServcPend ADD COLUMN DuracionServicios int ");
				if (!_app.dbHelp().ExisteColumna("Empleados_Asign_ServcPend", "DuracionHHmm")) 
					_app.dbHelp().ExecuteNonQuery("ALTER TABLE Empleados_Asign_ServcPend ADD COLUMN DuracionHHmm varchar(10) ");
				if (!_app.dbHelp().ExisteColumna("Empleados_Asign_ServcPend", "Presente")) 
					_app.dbHelp().ExecuteNonQuery("ALTER TABLE Empleados_Asign_ServcPend ADD COLUMN Presente int ");
				if (!_app.dbHelp().ExisteColumna("Empleados_Asign_ServcPend", "HoraEntrada")) 
					_app.dbHelp().ExecuteNonQuery("ALTER TABLE Empleados_Asign_ServcPend ADD COLUMN HoraEntrada datetime ");
			}
			
			// Expected shape: each property is a diffgram, its first child is the NewDataSet, and
			// that child's children are the employee rows.
			for (int i=0; i<objeto.getPropertyCount(); i++) {  //diffgr:diffgram
			
				SoapObject diffGram = (SoapObject)objeto.getProperty(i);
				
				if (diffGram!=null && diffGram.getPropertyCount()>0) {  //  NewDataSet
					
					SoapObject newDataSet = (SoapObject)diffGram.getProperty(0);
					
					if (newDataSet.getPropertyCount()>0) { //  Tabla Datos
					
						for (int y=0; y<newDataSet.getPropertyCount(); y++) {  //   Empleado
						
							SoapObject empleados = (SoapObject)newDataSet.getProperty(y);
							
							// Rows without CodigoInterno are skipped and not counted.
							if (empleados!=null && empleados.hasProperty("CodigoInterno")) {
								
								// Reset for every row so a field missing in this row never keeps
								// the previous row's value.
								codigo= "";          empleado= "";        codigoGrupo= "";      codigoZona= "";        codigoArea= ""; 
								nombre= "";          apellidos= "";       numeroTarjeta= "";    idTermFichaje= "";     idEmpleadoFichaje= "";
								password= "";        passwordHashed= "";  rowguid= "";          
								codigoInterno= 0;    codigoTurno= 0;      codigoHorario= 0;     margenFichajes= 0;     tipoLoginAndroid= 0;
								
								cuentaServicios = 0;     duracionServicios = 0;      presente = 0;       horaEntrada = new FechaVacia().getDate();
								
								// parseInt throws on any non-numeric text, which aborts the whole
								// load and goes to the catch block.
								codigoInterno = empleados.hasProperty("CodigoInterno") ? Integer.parseInt(empleados.getProperty("CodigoInterno").toString()) : 0;
								
								if (empleados.hasProperty("Codigo")) {
									codigo = empleados.getProperty("Codigo").toString();
									// ksoap2 renders an empty or nil element as "anyType{}", so
									// that text is stored as an empty string.
									if (codigo.equals("anyType{}"))  codigo = "";
								}  
								
								if (empleados.hasProperty("Empleado")) {
									empleado = empleados.getProperty("Empleado").toString();
									if (empleado.equals("anyType{}"))  empleado = "";
								}
								
								if (empleados.hasProperty("CodigoGrupo")) {
									codigoGrupo = empleados.getProperty("CodigoGrupo").toString();
									if (codigoGrupo.equals("anyType{}"))  codigoGrupo = "";
								}
								
								if (empleados.hasProperty("CodigoZona")) {
									codigoZona = empleados.getProperty("CodigoZona").toString();
									if (codigoZona.equals("anyType{}"))  codigoZona = "";
								}
								
								if (empleados.hasProperty("CodigoArea")) {
									codigoArea = empleados.getProperty("CodigoArea").toString();
									if (codigoArea.equals("anyType{}"))  codigoArea = "";
								}
								
								if (empleados.hasProperty("Nombre")) {
									nombre = empleados.getProperty("Nombre").toString();
									if (nombre.equals("anyType{}"))  nombre = "";
								}
								
								if (empleados.hasProperty("Apellidos")) {
									apellidos = empleados.getProperty("Apellidos").toString();
									if (apellidos.equals("anyType{}"))  apellidos = "";
								}
								
								if (empleados.hasProperty("NumeroTarjeta")) {
									numeroTarjeta = empleados.getProperty("NumeroTarjeta").toString();
									if (numeroTarjeta.equals("anyType{}"))  numeroTarjeta = "";
								}
								
								if (empleados.hasProperty("IdTermFichaje")) {
									idTermFichaje = empleados.getProperty("IdTermFichaje").toString();
									if (idTermFichaje.equals("anyType{}"))  idTermFichaje = "";
								}
								
								if (empleados.hasProperty("IdEmpleadoFichaje")) {
									idEmpleadoFichaje = empleados.getProperty("IdEmpleadoFichaje").toString();
									if (idEmpleadoFichaje.equals("anyType{}"))  idEmpleadoFichaje = "";
								}
								
								if (empleados.hasProperty("PassWord")) {
									password = empleados.getProperty("PassWord").toString();
									if (password.equals("anyType{}"))  password = "";
								}
								
								codigoTurno = empleados.hasProperty("CodigoTurno") ? Integer.parseInt(empleados.getProperty("CodigoTurno").toString()) : 0;
								
								codigoHorario = empleados.hasProperty("CodigoHorario") ? Integer.parseInt(empleados.getProperty("CodigoHorario").toString()) : 0;
								
								margenFichajes = empleados.hasProperty("MargenFichajes") ? Integer.parseInt(empleados.getProperty("MargenFichajes").toString()) : 0;
								
								tipoLoginAndroid = empleados.hasProperty("TipoLoginAndroid") ? Integer.parseInt(empleados.getProperty("TipoLoginAndroid").toString()) : 0;
								
								if (empleados.hasProperty("PassWord_Hash")) {
									passwordHashed = empleados.getProperty("PassWord_Hash").toString();
									if (passwordHashed.equals("anyType{}"))  passwordHashed = "";
								}
								
								int codigoVehiculo = empleados.hasProperty("CodigoVehiculo") ? Integer.parseInt(empleados.getProperty("CodigoVehiculo").toString()) : 0;
								
								//Información adicional para las asignaciones pendientes de realizar...
								if(asig) {
									cuentaServicios = empleados.hasProperty("CuentaServicios") ? Integer.parseInt(empleados.getProperty("CuentaServicios").toString()) : 0;
									duracionServicios = empleados.hasProperty("DuracionServicios") ? Integer.parseInt(empleados.getProperty("DuracionServicios").toString()) : 0;
									// Presente is 1 only when the value is exactly "true";
									// anything else gives 0.
									presente = empleados.hasProperty("Presente") && empleados.getProperty("Presente").toString().equals("true") ? 1 : 0;
									// Keeps the first 19 characters and swaps the T, so
									// "yyyy-MM-ddTHH:mm:ss.fff+zz:zz" becomes "yyyy-MM-dd
									// HH:mm:ss". A shorter value throws and aborts the load.
									if (presente == 1 && empleados.hasProperty("HoraEntrada"))
										horaEntrada = mysqlSdf.parse(empleados.getProperty("HoraEntrada").toString().substring(0, 19).replace("T", " "));
								}
								
								if (empleados.hasProperty("rowguid")) {
									rowguid = empleados.getProperty("rowguid").toString();
									if (rowguid.equals("anyType{}"))  rowguid = "";
								}
								
								// The column list built here and the value list built below must
								// stay in the same order and under the same conditions (asig,
								// duracionServicios > 0, presente == 1), or the INSERT fails on a
								// count mismatch.
								sqlInsert = " INSERT INTO " + (!asig ? "Tmp_Empleados" : "Empleados_Asign_ServcPend") + 
            						" (  CodigoInterno, Codigo, Empleado,  CodigoGrupo, CodigoZona, CodigoArea, Nombre,  Apellidos, NumeroTarjeta,  IdTermFichaje, IdEmpleadoFichaje, " + 
            				        "    Password, CodigoTurno, CodigoHorario,  MargenFichajes, TipoLoginAndroid, PassWord_Hash, CodigoVehiculo  ";
								if(asig)  
									sqlInsert += " , CuentaServicios, DuracionServicios  ";
								// With zero duration, DuracionHHmm is left out and stays NULL.
								if(asig && duracionServicios>0)
									sqlInsert += " , DuracionHHmm  ";
								// For a non-present employee, Presente and HoraEntrada are left
								// out and stay NULL.
								if(asig && presente==1)
            				        sqlInsert += " , Presente, HoraEntrada  ";
								if(!asig)  
									sqlInsert += " , rowguid ";
								// Text values are embedded as SQL literals, so each single quote
								// is doubled.
								sqlInsert += " ) VALUES (  " + 
            				        String.valueOf(codigoInterno) + ",  '" + codigo.replace("'", "''") + "',  '" + empleado.replace("'", "''") + "',  '" + 
            				        codigoGrupo.replace("'", "''") + "',  '" + codigoZona.replace("'", "''") + "',  '" + codigoArea.replace("'", "''") + "',  '" + 
            				        nombre.replace("'", "''") + "',  '" + apellidos.replace("'", "''") + "',  '" + numeroTarjeta.replace("'", "''") + "',  '" + 
            				        idTermFichaje.replace("'", "''") + "',  '" + idEmpleadoFichaje.replace("'", "''") + "',  '" + password.replace("'", "''") + "',  " + 
            				        String.valueOf(codigoTurno) + ",  " + String.valueOf(codigoHorario) + ",  " + String.valueOf(margenFichajes) + ",  " + 
            				        String.valueOf(tipoLoginAndroid) + ",  '" + passwordHashed.replace("'", "''") + "',  " + String.valueOf(codigoVehiculo) + " ";
								if(asig) {
									sqlInsert += " , " + String.valueOf(cuentaServicios);
									sqlInsert += " , " + String.valueOf(duracionServicios);
									if(duracionServicios>0)
										sqlInsert += " , '" + getApp().dbFunc().formatHoursAndMinutes(duracionServicios) + "' ";
									
									if(presente==1) {
										sqlInsert += " , 1 ";
										// horaEntrada still holds the empty-date value when
										// HoraEntrada was missing; that is stored as NULL.
										if(horaEntrada.equals(new FechaVacia().getDate()))
											sqlInsert += " , NULL ";
										else
											sqlInsert += " , '" + mysqlSdf.format(horaEntrada) + "' ";
									}
								}
								if(!asig)
            				        sqlInsert += " , '" + rowguid.replace("'", "''") + "' ";
            				    sqlInsert += " ) ";
            				            
            				    _app.dbHelp().ExecuteNonQuery(sqlInsert);
            				    
								cuenta++;
								
							}
						}
					} 
				} 
			}
			
			// Empleados is replaced only after every row was inserted into the temp table. A
			// failure earlier leaves the previous Empleados intact.
			if(!asig) {
				_app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Empleados");
				_app.dbHelp().ExecuteNonQuery("ALTER TABLE Tmp_Empleados RENAME TO Empleados");
				ActualizarInfoSync("empleados", cuenta);
			} else { 
				ActualizarInfoSync("Empleados_Asign_ServcPend", cuenta);
			}
			
			//Los datos ya están guardados: un fallo al notificar no cambia el resultado
			resultado = true;
			
			//Lanza evento notificando que finalizó la descarga de los empleados asignados...
			if(asig) {
				// Listeners receive the number of rows loaded; the failure path below sends -2
				// instead.
				Intent ws = new Intent("syrador.ad.cleantec.ws_empleados_asign_servicios");
				ws.putExtra("EmpleadosDescargados", cuenta);
				getApp().sendBroadcast(ws);
			}
			
			return resultado;
			
		} catch (Exception e) {
			
			_app.Log().LogError("Error TablasCache.ActualizarEmpleados.", e);
			
			try {
				// Dropping the temp table leaves Empleados as it was. In asig mode, the partly
				// filled table is kept and only the failure broadcast is sent.
				if(!asig)  
					_app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Tmp_Empleados");
				else {
					//Lanza evento notificando que falló la descarga de los empleados asignados...
					Intent ws = new Intent("syrador.ad.cleantec.ws_empleados_asign_servicios");
					ws.putExtra("EmpleadosDescargados", -2);
					getApp().sendBroadcast(ws);
				}
			} catch (Exception e0) {  }
			
			// Still true if the error came from the broadcast after the data was saved.
			return resultado;
		}
	}
	
	
	/**
	 * Same diffgram walk as ActualizarEmpleados, but the temp table then replaces
	 * EmpleadosExternos. Rows with a negative CodigoInterno in the old table are kept across the
	 * reload. Returns false on null input or any error.
	 */
	public synchronized boolean ActualizarEmpleadosExternos(SoapObject objeto) {
		
		int cuenta=0, codigoInterno, codigoTurno, codigoHorario;
		String codigo, empleado, codigoGrupo, codigoZona, codigoArea, nombre, apellidos, numeroTarjeta, nif, rowguid, sqlInsert, observaciones;
		
		
		if (objeto==null)  return false;
		
		try {
			
			//Creamos la tabla temporal donde insertaremos las entradas descargadas...
			String sqlCrearTemp = _app.dbHelp().sqlEmplExt.replace("IF NOT EXISTS EmpleadosExternos ", "IF NOT EXISTS Tmp_EmpleadosExternos "); 
			// The replace depends on the exact text "IF NOT EXISTS EmpleadosExternos " in
			// sqlEmplExt. The temp table gets the same column layout.
			_app.dbHelp().ExecuteNonQuery(sqlCrearTemp);
			//Vaciamos la tabla temporal...
			_app.dbHelp().ExecuteNonQuery("DELETE FROM Tmp_EmpleadosExternos ");
			
			
			for (int i=0; i<objeto.getPropertyCount(); i++) {  //diffgr:diffgram
			
				SoapObject diffGram = (SoapObject)objeto.getProperty(i);
				
				if (diffGram!=null && diffGram.getPropertyCount()>0) {  //  NewDataSet
					
					SoapObject newDataSet = (SoapObject)diffGram.getProperty(0);
					
					if (newDataSet.getPropertyCount()>0) { //  Tabla Datos
					
						for (int y=0; y<newDataSet.getPropertyCount(); y++) {  //   Empleado externo
						
							SoapObject empleados = (SoapObject)newDataSet.getProperty(y);
							
							// Rows without CodigoInterno are skipped and not counted.
							if (empleados!=null && empleados.hasProperty("CodigoInterno")) {
								
								codigo= "";          empleado= "";        codigoGrupo= "";      codigoZona= "";        codigoArea= ""; 
								nombre= "";          apellidos= "";       numeroTarjeta= "";    nif= "";               rowguid= ""; 
								codigoInterno= 0;    codigoTurno= 0;      codigoHorario= 0;     observaciones= "";
								
								// A non-numeric CodigoInterno, CodigoTurno or CodigoHorario throws
								// and aborts the whole load.
								codigoInterno = empleados.hasProperty("CodigoInterno") ? Integer.parseInt(empleados.getProperty("CodigoInterno").toString()) : 0;
								
								if (empleados.hasProperty("Codigo")) {
									codigo = empleados.getProperty("Codigo").toString();
									if (codigo.equals("anyType{}"))  codigo = "";
								}  
								
								if (empleados.hasProperty("Empleado")) {
									empleado = empleados.getProperty("Empleado").toString();
									if (empleado.equals("anyType{}"))  empleado = "";
								}
								
								if (empleados.hasProperty("CodigoGrupo")) {
									codigoGrupo = empleados.getProperty("CodigoGrupo").toString();
									if (codigoGrupo.equals("anyType{}"))  codigoGrupo = "";
								}
								
								if (empleados.hasProperty("CodigoZona")) {
									codigoZona = empleados.getProperty("CodigoZona").toString();
									if (codigoZona.equals("anyType{}"))  codigoZona = "";
								}
								
								if (empleados.hasProperty("CodigoArea")) {
									codigoArea = empleados.getProperty("CodigoArea").toString();
									if (codigoArea.equals("anyType{}"))  codigoArea = "";
								}
								
								if (empleados.hasProperty("Nombre")) {
									nombre = empleados.getProperty("Nombre").toString();
									if (nombre.equals("anyType{}"))  nombre = "";
								}
								
								if (empleados.hasProperty("Apellidos")) {
									apellidos = empleados.getProperty("Apellidos").toString();
									if (apellidos.equals("anyType{}"))  apellidos = "";
								}
								
								if (empleados.hasProperty("NumeroTarjeta")) {
									numeroTarjeta = empleados.getProperty("NumeroTarjeta").toString();
									if (numeroTarjeta.equals("anyType{}"))  numeroTarjeta = "";
								}
								
								if (empleados.hasProperty("Nif")) {
									nif = empleados.getProperty("Nif").toString();
									if (nif.equals("anyType{}"))  nif = "";
								}
								
								if (empleados.hasProperty("rowguid")) {
									rowguid = empleados.getProperty("rowguid").toString();
									if (rowguid.equals("anyType{}"))  rowguid = "";
								}
								
								codigoTurno = empleados.hasProperty("CodigoTurno") ? Integer.parseInt(empleados.getProperty("CodigoTurno").toString()) : 0;
								
								codigoHorario = empleados.hasProperty("CodigoHorario") ? Integer.parseInt(empleados.getProperty("CodigoHorario").toString()) : 0;
								
								if (empleados.hasProperty("Observaciones")) {
									observaciones = empleados.getProperty("Observaciones").toString();
									if (observaciones.equals("anyType{}"))  observaciones = "";
								}
								
								sqlInsert = " INSERT INTO Tmp_EmpleadosExternos (  CodigoInterno, Codigo, Empleado,  CodigoGrupo, CodigoZona, CodigoArea, Nombre,  Apellidos, NumeroTarjeta,  Nif, rowguid, " + 
            				        "    CodigoTurno, CodigoHorario, Observaciones  ) VALUES (  " + 
            				        String.valueOf(codigoInterno) + ",  '" + codigo.replace("'", "''") + "',  '" + empleado.replace("'", "''") + "',  '" + 
            				        codigoGrupo.replace("'", "''") + "',  '" + codigoZona.replace("'", "''") + "',  '" + codigoArea.replace("'", "''") + "',  '" + 
            				        nombre.replace("'", "''") + "',  '" + apellidos.replace("'", "''") + "',  '" + numeroTarjeta.replace("'", "''") + "',  '" + 
            				        nif.replace("'", "''") + "',  '" + rowguid.replace("'", "''") + "',  " + 
            				        String.valueOf(codigoTurno) + ",  " + String.valueOf(codigoHorario) + ",  '" + observaciones.replace("'", "''") + "'  ) ";
            				                           
            				    // Quotes are doubled in every text value because values are
            				    // embedded as literals.
            				    _app.dbHelp().ExecuteNonQuery(sqlInsert);
            				    
								cuenta++;
								
							}
						}
					} 
				} 
			}
			
			
			//Conservamos en la tabla temporal los empleados locales (CodigoInterno negativo) de la tabla EmpleadosExternos
			_app.dbHelp().ExecuteNonQuery(" INSERT INTO Tmp_EmpleadosExternos " + 
										  " SELECT * FROM EmpleadosExternos " + 
										  " WHERE CodigoInterno < 0 ");
			
			
			// The local rows must be copied into the temp table before this DROP. SELECT * relies
			// on both tables coming from the same DDL, so their column order matches.
			_app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS EmpleadosExternos");
			_app.dbHelp().ExecuteNonQuery("ALTER TABLE Tmp_EmpleadosExternos RENAME TO EmpleadosExternos");
			// cuenta counts only downloaded rows, not the preserved local ones.
			ActualizarInfoSync("empleadosexternos", cuenta);
			
			
			return true;
			
		} catch (Exception e) {
			
			_app.Log().LogError("Error TablasCache.ActualizarEmpleadosExternos.", e);
			
			try {
				// Only the temp table is dropped, so EmpleadosExternos keeps its previous rows
				// when the failure happened before the swap.
				_app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Tmp_EmpleadosExternos");
			} catch (Exception e0) {  }
			
			return false;
		}
	}
	
		
	
}
