/*
 * Asks a SOAP web service which employees can be assigned to a list of pending services, and turns
 * the outcome into either a local table update or a failure broadcast. The public entry point
 * checks its inputs and connectivity. It then either hands the work to a new thread or calls the
 * request method and the response processor in turn on the caller's thread. The request method
 * builds the envelope from the filters, the service codes and, when required, the device id and
 * token. It retries once after a network failure and always tries to release the transport and
 * delete the temporary file. A failed or empty response marks the table as not synchronized and
 * broadcasts -1 downloaded services.
 */
package syrador.ad.cleantec;
import android.content.Intent;
import android.util.Base64;
import syrador.ad.cleantec.Objetos.ObjWsFiltrosAsignarEmpleado;
import java.io.EOFException;
import java.io.File;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.MarshalFloat;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpResponseException;
import org.ksoap2.transport.HttpTransportSE;

public class CleanTECWS
{
    /**
     * Endpoint of the web service; while it equals the empty string, the request method returns
     * null before building anything.
     */
    private String _url					= "";
    /**
     * Application object that supplies logging, settings, database helpers and the table cache;
     * the code below uses it both directly and through getApp().
     */
    private CleanTECApp _app			= null;
    
    //===================================================================================
    // SERVICIOS LLAMADOR PARA DATOS+TABLAS. ======== asignar empleado.
    //===================================================================================
    
    private void Procesar_RespWs_datosTablaServiciosAsignarEmpleado(SoapObject result, boolean fromHilo)
    {
        // There are three failure cases: a null response, a response with no properties, or a null
        // first property. Each one marks Servicios_Pendientes_AsignEmpld as failed, broadcasts
        // ServiciosDescargados = -1 and returns. Any exception is logged and swallowed, so callers
        // never see a failure from here.
        try {
            
		  //Verifica el resultado.
		  if (result == null)
		  {
		      //Indica que la actualización se finalizó con error.
		      _app.TablaSincronizada("Servicios_Pendientes_AsignEmpld", false, true, true);
		      //=====================    
		      //Actualiza Todas las Actividades (Incluyendo la principal).
		      Intent loIntent = new Intent("syrador.ad.cleantec.ws_servicios_asign_empleado");
		      // Every failure branch sends the same -1 extra on the same action, so listeners
		      // cannot tell the three cases apart.
		      loIntent.putExtra("ServiciosDescargados", -1);
		      getApp().sendBroadcast(loIntent); 
		      
		      // Returning here keeps the table update below from running without data.
		      return;
		  }
		  
		  //Obtiene el SoapObject de datos.
		  int cant = result.getPropertyCount(); 
		  // Zero properties is treated like a null response, because getProperty(0) below would
		  // have nothing to read.
		  if (cant <= 0)
		  {
		      //Indica que la actualización se finalizó con error.
		      _app.TablaSincronizada("Servicios_Pendientes_AsignEmpld", false, true, true);
		      //=====================    
			  //Actualiza Todas las Actividades (Incluyendo la principal).
			  Intent loIntent = new Intent("syrador.ad.cleantec.ws_servicios_asign_empleado");
			  loIntent.putExtra("ServiciosDescargados", -1);
			  getApp().sendBroadcast(loIntent); 
			  
			  return; 	  
		  } 
		  
		  // Only the first property is used; it is the object applied to the cache below.
		  SoapObject oTb = (SoapObject)result.getProperty(0);
		  if (oTb == null)
		  {
		      //Indica que la actualización se finalizó con error.
		      _app.TablaSincronizada("Servicios_Pendientes_AsignEmpld", false, true, true);
		      //===================== 
		      
		      //Actualiza Todas las Actividades (Incluyendo la principal).
		      Intent loIntent = new Intent("syrador.ad.cleantec.ws_servicios_asign_empleado");
		      loIntent.putExtra("ServiciosDescargados", -1);
		      getApp().sendBroadcast(loIntent); 
		      
		      return;
		  } 
		  
		  TablasCache.ParamsActualizarTabla prm = _app.dtCache().new ParamsActualizarTabla();
		  prm.soapParams = oTb; prm.nombreTabla = "Servicios_Pendientes_AsignEmpld"; prm.tablaUnica = true;
		  
		  // When fromHilo is true, the table is written on a new thread and this method returns at
		  // once, so the table may not be updated yet when it returns. Otherwise the write
		  // finishes before returning.
		  if (fromHilo)  // == true  <<< BackGround
		  {
		      new Thread(new ActualizarTablaThread(this._app, oTb, "Servicios_Pendientes_AsignEmpld", true)).start();
		  }
		  else  //  false  <<< En Caliente
		  {
			  //Actualiza tablas Servicios_Pendientes_AsignEmpld.
			  //---------------------------------------------------  
			  //Aplica XML >>> SQLite.
			  getApp().dtCache().ActualizarTabla (oTb, "Servicios_Pendientes_AsignEmpld");
		  }  
		
      } catch (Exception ex) {
          getApp().Log().LogError("Error Procesar_RespWs_datosTablaServiciosAsignarEmpleado.", ex);
      }
      
  }
    
    /**
     * Returns silently when the filters are null, when the service list is null or empty, or when
     * CheckInternet reports no connection.
     */
    public void datosTablaEmpleadosAsignarServicios(ObjWsFiltrosAsignarEmpleado pFiltros, String [] pListaServicios,
                                                    boolean bFromHilo) {
        
          try {
            
            if (pFiltros == null) return;  
            if (pListaServicios == null) return;
            if (pListaServicios.length <= 0) return;
            
            if (!getApp().CheckInternet()) return;
            
            // In background mode, a Hilo_datosTablaEmpleadosAsignarServicios runnable with the
            // same arguments runs on a new thread. In direct mode, this call blocks through the
            // whole request: up to two attempts, a 10 second pause between them, and a possible 10
            // second token wait.
            if (bFromHilo)  //BackGround.
            {
                //Despacha Hilo.
                new Thread(new Hilo_datosTablaEmpleadosAsignarServicios(pFiltros, pListaServicios)).start();
            }
            else  //EnCaliente.
            {
                //Intenta obtener la Respuesta del Webservice.
                SoapObject response = ws_datosTablaEmpleadosAsignarServicios (pFiltros, pListaServicios);
                
                //Procesar Y/O Aplicar los Datos de Respuesta.
                Procesar_RespWs_datosTablaEmpleadosAsignarServicios (response);
            }
              
        } catch (Exception ex) {
            getApp().Log().LogError("Error datosTablaEmpleadosAsignarServicios.", ex);
        }      
  }    

    /**
     * Returns the response body, or null when a precondition fails, when the online assignment
     * parameter is off, or when the call fails before the response is read.
     */
    private SoapObject ws_datosTablaEmpleadosAsignarServicios (ObjWsFiltrosAsignarEmpleado pFiltros, String [] pListaServicios) {
       
        HttpTransportSE androidHttpTransport = null;
        // The transport writes the response into this file. Deletion is attempted after a success
        // and again in finally.
        File tempLocation = null;
        //Respuesta obtenida (se devuelve aun si falla un paso posterior).
        SoapObject result = null;
        
        try {
            
    		  //Constantes.  
    		  final String NAMESPACE = "http://tempuri.org/";
    		  final String METHOD_NAME = "datosTablaEmpleadosAsignarServicios"; 
    		  
    		  //Obtiene la url. No es necesario que el usuario ingrese estos datos.
    		  if (_url.equals("")) return null;
              
              if (pFiltros == null) return null;
              if (pListaServicios == null) return null;
              if (pListaServicios.length <= 0) return null;
              	
              if (!getApp().CheckInternet()) return null;                                 
            
              _app.Log().LogDebug(" ws_datosTablaEmpleadosAsignarServicios.");
              
              //Solo si el parametro de asignacion en linea esta habilitado.
              if (!_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_Servc_AsignEmpld_OnLine)) return null;
              
              //Archivo temporal donde se vuelca la respuesta.
              tempLocation = File.createTempFile("Empleados_Asign_ServcPend", ".xml", getApp().getCacheDir());
            
              /************************************************************
              * Parámetros de entrada.
              ************************************************************/
              
              //Estructura input del WS.
              SoapObject pRequest = new SoapObject(NAMESPACE, METHOD_NAME);
              // The terminal IMEI is always sent; filtros is serialized through the
              // FiltrosAsignarEmpleado mapping registered on the envelope.
              pRequest.addProperty("Imei", _app.ImeiTerminal());    
              
              //Parametros Filtros.
              pRequest.addProperty("filtros", pFiltros); 
              
              //Parametro: listaServicios: Lista de codigos de Servicios a Evaluar.
              SoapObject pLista = new SoapObject (NAMESPACE, "listaServicios"); //Lista.
              // Each service code becomes one child named string inside listaServicios, in array
              // order; codes A and B give two string children, A first.
              for(int i = 0; i < pListaServicios.length; i++) { pLista.addProperty("string", pListaServicios[i]); }
              pRequest.addSoapObject(pLista);
              
              //Si el parametro existe y es Verdadero, se verifica que el Token sea siempre enviado.
              boolean bTokObligatorio = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio);
              
              // When the token parameter is on, DeviceId and token are added. If
              // Token_Solicitado() is true, the thread first sleeps 10 seconds before reading the
              // token.
              if (bTokObligatorio) {
            	  //Esperar si solicitó token.
                  if (Token_Solicitado()) Thread.sleep(10000);
                   
                  //Id del Dispositivo
                  pRequest.addProperty ("DeviceId", _app.GetDeviceId()); 
                  
                  //Id del Token   
                  pRequest.addProperty ("token", getApp().get_ws_Token());
              }
              
              /************************************************************
              * Configuración del WS.
              ************************************************************/
              int integerConstant = 110;
              // 110 is the ksoap2 value for SOAP 1.1, and dotNet switches ksoap2 to the encoding
              // style that .NET services use.
              SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(integerConstant);
              envelope.dotNet = true;
              envelope.addMapping(NAMESPACE, "FiltrosAsignarEmpleado", ObjWsFiltrosAsignarEmpleado.ObjWsFiltrosAsignarEmpleado_CLASS);
              envelope.setOutputSoapObject(pRequest);
              
              //Apply Registers.
              MarshalDate marshalEnv        = new MarshalDate();
              // The date, float and base64 marshals let the envelope write and read those types;
              // the same instances are registered again on a rebuilt envelope.
              marshalEnv.register(envelope);
              MarshalFloat marshalEnv2      = new MarshalFloat();
              marshalEnv2.register(envelope);
              MarshalBase64 marshalEnv3     = new MarshalBase64();
              marshalEnv3.register(envelope);
              
              // wsTimeout() is in seconds and the transport takes milliseconds, so a setting of 30
              // gives 30000 ms.
              androidHttpTransport = new HttpTransportSE(_url, getApp().wsTimeout() * 1000); //Standar
              
              // With bug reporting on, rows whose Tabla begins with ' -- ' are deleted first, so
              // PDA_InfoSync keeps a single marker row. That row is inserted with NumRegistros -1
              // and the current time in UltimoError.
              if (_app.BugReport()) {
                  _app.dbHelp().ExecuteNonQuery (" DELETE FROM PDA_InfoSync WHERE Tabla LIKE ' -- %' ");
                  _app.dbHelp().ExecuteNonQuery ("INSERT INTO PDA_InfoSync (  Tabla, NumRegistros, UltimaSync, UltimoError  ) VALUES (  ' -- Empleados_Asign_ServcPend', -1, NULL, DateTime('now') ) ");
              }
              
              //Hasta 2 intentos; ante un fallo de red en el primero se espera y se reintenta.
              for (int intento = 0; intento < 2; intento++) {
                  // If attempt 0 fails with a socket, EOF or HTTP response error, the code waits
                  // 10 seconds and goes round again. The same failure in attempt 1 is rethrown to
                  // the outer catch, which logs it and returns null. Other exception types skip
                  // the retry and go straight to the outer catch.
                  try {
                      
                      // The Authorization header is sent only when both user and password are
                      // non-empty; its value is "Basic " plus the Base64 of user:pass with no line
                      // breaks.
                      if (!_app.wsUser().equals("") && !_app.wsPass().equals("")) {
                          //Autenticacion basica.
                          String credenciales = _app.wsUser() + ":" + _app.wsPass();
                          List<HeaderProperty> headers = new ArrayList<>();
                          headers.add(new HeaderProperty("Authorization",
                                  "Basic " + Base64.encodeToString(credenciales.getBytes(), Base64.NO_WRAP)));
                          androidHttpTransport.call(NAMESPACE + METHOD_NAME, envelope, headers, tempLocation);
                      } else {
                          androidHttpTransport.call(NAMESPACE + METHOD_NAME, envelope, null, tempLocation);
                      }
                      // A successful call leaves the loop, so the second attempt runs only after a
                      // caught failure.
                      break;
                      
                  } catch (SocketException | EOFException | HttpResponseException ex) {
                      
                      if (intento > 0) throw ex;
                      
                      // The envelope used by the failed call is replaced by a new one. It gets the
                      // same request, mapping and marshals, so the retry sends the same content.
                      System.gc(); //Libera espacio.
                      Thread.sleep(10000L);
                      
                      //Volver a crear objeto envelope...
                      envelope = new SoapSerializationEnvelope(integerConstant);
                      envelope.dotNet = true;
                      envelope.addMapping(NAMESPACE, "FiltrosAsignarEmpleado", ObjWsFiltrosAsignarEmpleado.ObjWsFiltrosAsignarEmpleado_CLASS);
                      envelope.setOutputSoapObject(pRequest);
                      marshalEnv.register(envelope);
                      marshalEnv2.register(envelope);
                      marshalEnv3.register(envelope);
                  }
              }
              
              _app.Log().LogDebug(" ws_datosTablaEmpleadosAsignarServicios (getResponse): ");
              
              //Comprueba el objeto en el Envelope.
              SoapObject oRsp = (SoapObject)envelope.bodyIn;
              // bodyIn is read first and getResponse() only when bodyIn is null. If bodyIn is not
              // a SoapObject, the cast throws and the outer catch returns null.
              if (oRsp == null) {
                  oRsp = (SoapObject)envelope.getResponse();
              }
              result = oRsp;
              
              //Informa la Respuesta.
              if (result != null) { _app.Log().LogDebug(" ws_datosTablaEmpleadosAsignarServicios (OK): "); }
              
              //Elimina el archivo temporal.
              if (tempLocation != null) {
                  if (tempLocation.exists()) tempLocation.delete();
              }
              
              return result;

        } catch (Exception ex) {
            
              // Returns whatever result holds: null if the failure came before the response was
              // assigned, or the response if only a later step failed.
              _app.Log().LogError("Error ws_datosTablaEmpleadosAsignarServicios.", ex);
              
              return result;
              
        } finally {
            
              //Libera espacio.
              if (androidHttpTransport != null) {
                  // Errors while resetting or disconnecting are swallowed, so cleanup never
                  // replaces the value this method returns.
                  try { androidHttpTransport.reset(); if (androidHttpTransport.getServiceConnection() != null ) androidHttpTransport.getServiceConnection().disconnect(); } catch (Exception ex) { }
              }
              // Repeats the deletion for paths where an exception skipped the one after the
              // response was read.
              if (tempLocation != null) {
                  try { if (tempLocation.exists()) tempLocation.delete(); } catch (Exception ex) { }
              }
              System.gc();
        }
   }
    
    /**
     * Single-argument form used by the direct path of datosTablaEmpleadosAsignarServicios; it
     * forwards to the two-argument form, always with false.
     */
    private void Procesar_RespWs_datosTablaEmpleadosAsignarServicios(SoapObject result) {
        Procesar_RespWs_datosTablaEmpleadosAsignarServicios(result, false);
    }

}
