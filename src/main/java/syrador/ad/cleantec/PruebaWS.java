/*
 * Exercises the SOAP web service. ProbarWebService sends one GuardarServicio request filled with
 * fixed sample data to the URL from the app settings, then stores the returned saved flag and
 * message in the public fields guardado and msgWs. ImeiTerminal reads the device identifier
 * through TelephonyManager and caches it in _imei. Both methods read from mContext, so they need
 * the Context constructor.
 */
package syrador.ad.cleantec;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import syrador.ad.cleantec.Objetos.ObjResult;
import syrador.ad.cleantec.Objetos.ObjServicio;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.MarshalFloat;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

// ***************************************************************************
//
//  Nombre:       PruebaWS
//  Descripci&oacute;n:  Clase de prueba del WebService
//
// ****************************************************************************
public class PruebaWS {
	
	private static final String namespace    = "http://tempuri.org/";
	private static final String Metodo_InformacionSitio = "InformacionSitio";
	private static final String accionSoap_InformacionSitio = "http://tempuri.org/InformacionSitio";
	private static final String Metodo_GuardarServicio = "GuardarServicio";
	private static final String accionSoap_GuardarServicio = "http://tempuri.org/GuardarServicio";

	private Logger logTxt = null;
	private Context mContext = null;
	private String _imei = "";
	/**
	 * Results of the last call that returned a body; they keep their previous values when the call
	 * throws or returns no body.
	 */
	public Boolean guardado = false;
	public String msgWs = "";
	
	public PruebaWS()
	{
		
	}
	
	public PruebaWS(Context context)
	{
		mContext = context;
	}
	
	public void ProbarWebService()
	{
		try
		{
		SoapObject Request;
					
			Request = new SoapObject(namespace, Metodo_GuardarServicio);
			ObjServicio objRequest = new ObjServicio();
			objRequest.Imei = "10001234567890";
			objRequest.TNfc = "5454054";
			objRequest.Lac  = 10008;
			objRequest.cId  = 16519;
			// Shifts the start time by the zone offset so that the Date's UTC fields equal the
			// local wall-clock time: with an offset of +2 h (7,200,000 ms), local 10:00 becomes a
			// Date whose UTC time reads 10:00.
			int localOffset = TimeZone.getDefault().getOffset(new Date().getTime());
			Calendar hInicio = Calendar.getInstance();
	        hInicio.add(Calendar.MILLISECOND, localOffset);
			objRequest.HIni = hInicio.getTime();
			Request.addProperty("ObjServ",objRequest);
		
            SoapSerializationEnvelope sobre = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			// dotNet mode shapes the envelope for .NET-style services; the mapping serializes
			// ObjServicio under the tempuri namespace, and the two marshals handle its Date and
			// float fields.
			sobre.dotNet = true;
			sobre.setOutputSoapObject(Request);
			sobre.addMapping(namespace, ObjServicio.ObjServicio_CLASS.getSimpleName(),ObjServicio.ObjServicio_CLASS);
			new MarshalDate().register(sobre);
            new MarshalFloat().register(sobre);
	  
            // The address is the web-service URL of the app's settings.
            String url = ((CleanTECApp) mContext.getApplicationContext()).wsUrl();
            HttpTransportSE transporte = new HttpTransportSE(url);
			// debug makes the transport keep raw dumps of the request and response.
			transporte.debug = true;
			
            transporte.call(accionSoap_GuardarServicio, sobre);	
		  
			// bodyIn holds the parsed response, from which ObjResult reads the saved flag and the
			// message.
			SoapObject RespServ = (SoapObject)sobre.bodyIn;
			if (RespServ != null)
			{		
				ObjResult _result = new ObjResult(RespServ);
				guardado = _result.Guardado;
				msgWs    = _result.Mensaje;
			}
	          
		} 
		catch (Exception excepcion) {
				//Imposible acceder al WebService
			Log.e("syrador.ad.cleantec", "ERROR ProbarWebService: " + excepcion.toString());
			System.out.println("Se ha producido un error");
		}
	}
	
	/**
	 * Returns the cached identifier; on failure it keeps the previous value, which starts out
	 * empty.
	 */
	public String ImeiTerminal() {
		try {
	        TelephonyManager TelephonyMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
	        _imei = getDeviceID(TelephonyMgr);
            _imei.startsWith("000");
		}
		catch (Exception e) {
		  Log.e("syrador.ad.cleantec", "Error determinar Imei. " + e.toString());
		  System.out.println("Se ha producido un error");
		  if (logTxt != null) logTxt.LogError("Error determinar Imei. " + e.toString(),e);
		}
		return _imei;
	}
	
	/**
	 * A null manager and a null ID both give an empty string, so callers never receive null.
	 */
	public String getDeviceID(TelephonyManager phonyManager){

	    if (phonyManager == null) { return ""; }

	    String id = phonyManager.getDeviceId();

	    if (id == null) { id = ""; }	    
	    return id;
	}

}
