/*
 * Carries an 18-field record between a ksoap2 SOAP exchange and plain Java fields. The SoapObject
 * constructor copies a server reply into the fields. getProperty, getPropertyInfo, setProperty and
 * getPropertyCount let ksoap2 read and write those same fields by position. All four index methods
 * share one fixed order from 0 to 17, so adding or moving a field means changing every switch and
 * the count together. Fields start as empty strings, zero or false, and keep those values when the
 * SoapObject is null or an optional property is absent.
 */
package syrador.ad.cleantec.Objetos;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class ObjWsRespuesta implements KvmSerializable {
	public static Class<ObjWsRespuesta> ObjWsRespuesta_CLASS = ObjWsRespuesta.class;
	/**
	 * Indices 0 to 9, Imei through Traspasado, are required: the SoapObject constructor reads each
	 * of them without a hasProperty check.
	 */
	public String Imei ="";
	public int IdTarea = 0;
	public String Serie ="";
	public int Numero =0;
	public int NumeroServicio =0;
	public int CodigoCuestionario =0;
	public int NumeroPregunta =0;
	public String Respuesta ="";
	public String Observaciones ="";
	public boolean Traspasado = false;
	
	/**
	 * Indices 10 and 11 keep "" unless the reply carries them.
	 */
	public String CodigoRespuesta = "";
	public String RowidServicio = "";
	
	/**
	 * Indices 12 to 17 each keep their default (false, 0 or "") when the reply lacks that
	 * property.
	 */
	public boolean NoVisible = false;
	public int Periodicidad =0;
	public String RespuestaMemo="";
	public int NumeroFichero = 0;
	public String FormasPlano = "";
	public int NumeroFicheroFirma = 0;

	public ObjWsRespuesta () {
		
	}
	/**
	 * Accepts either the record itself or a container whose first property is the record, and a
	 * null argument leaves every default in place. The int properties go through Integer.parseInt,
	 * so non-numeric text in any of them raises NumberFormatException.
	 */
	public ObjWsRespuesta(SoapObject soapObject) {
		if (soapObject != null)
	    {
			// La respuesta puede venir envuelta en un objeto contenedor
			if(!soapObject.hasProperty("Imei"))
				soapObject = (SoapObject)soapObject.getProperty(0);

			// Only one level is unwrapped: if property 0 of the container is not a SoapObject, the
			// cast throws ClassCastException.
			this.Imei = soapObject.getProperty("Imei").toString();
			this.IdTarea = Integer.parseInt(soapObject.getProperty("IdTarea").toString());
			this.Serie = soapObject.getProperty("Serie").toString();
			this.Numero = Integer.parseInt(soapObject.getProperty("Numero").toString());
			this.NumeroServicio = Integer.parseInt(soapObject.getProperty("NumeroServicio").toString());
			this.CodigoCuestionario = Integer.parseInt(soapObject.getProperty("CodigoCuestionario").toString());
			this.NumeroPregunta = Integer.parseInt(soapObject.getProperty("NumeroPregunta").toString());
			this.Respuesta = soapObject.getProperty("Respuesta").toString();
			this.Observaciones = soapObject.getProperty("Observaciones").toString();
			// Boolean.parseBoolean yields true only for "true" in any letter case, so "1" or any
			// other text becomes false; setProperty behaves the same way.
			this.Traspasado = Boolean.parseBoolean(soapObject.getProperty("Traspasado").toString());

			// Propiedades opcionales
			if(soapObject.hasProperty("CodigoRespuesta"))
				this.CodigoRespuesta = soapObject.getProperty("CodigoRespuesta").toString();
			if(soapObject.hasProperty("RowidServicio"))
				this.RowidServicio = soapObject.getProperty("RowidServicio").toString();
			
			if(soapObject.hasProperty("NoVisible"))
				NoVisible = Boolean.parseBoolean(soapObject.getProperty("NoVisible").toString());
			if(soapObject.hasProperty("Periodicidad"))
				Periodicidad = Integer.parseInt(soapObject.getProperty("Periodicidad").toString());
			if(soapObject.hasProperty("RespuestaMemo"))
				RespuestaMemo = soapObject.getProperty("RespuestaMemo").toString();
			if(soapObject.hasProperty("NumeroFichero"))
				NumeroFichero = Integer.parseInt(soapObject.getProperty("NumeroFichero").toString());
			if(soapObject.hasProperty("FormasPlano"))
				FormasPlano = soapObject.getProperty("FormasPlano").toString();
			if(soapObject.hasProperty("NumeroFicheroFirma"))
				NumeroFicheroFirma = Integer.parseInt(soapObject.getProperty("NumeroFicheroFirma").toString());
	    }
	}
	/**
	 * Returns the field at an index in the order shared with getPropertyInfo and setProperty. Ints
	 * and booleans come back autoboxed as Integer and Boolean, which matches the INTEGER_CLASS and
	 * BOOLEAN_CLASS types declared for them.
	 */
	@Override public Object getProperty(int index) {
		
		switch(index)
		{
		case 0:
			return this.Imei;
		case 1:
			return this.IdTarea;
		case 2:
			return this.Serie;
		case 3:
			return this.Numero;
		case 4:
			return this.NumeroServicio;
		case 5:
			return this.CodigoCuestionario;
		case 6:
			return this.NumeroPregunta;
		case 7:
			return this.Respuesta;
		case 8:
			return this.Observaciones;
		case 9:
			return this.Traspasado;
			
		case 10:
				return this.CodigoRespuesta;
		case 11:
				return this.RowidServicio;
				
		case 12:
			return this.NoVisible;
		case 13:
			return this.Periodicidad;
		case 14:
			return  this.RespuestaMemo;
		case 15:
			return this.NumeroFichero;
		case 16:
			return this.FormasPlano;
		case 17:
			return this.NumeroFicheroFirma;
			
		}
		
		// Any index outside 0 to 17 falls through to null.
		return null;
	}
	/**
	 * Must equal the number of cases in the three index methods; a larger count would reach the
	 * null return and leave info unfilled.
	 */
	@Override public int getPropertyCount() {
		return 18;
	}
	/**
	 * Sets the SOAP element name and type for an index. The names are the same strings the
	 * constructor looks properties up by, so renaming one on only one side breaks the round trip.
	 * Unknown indices leave info unchanged, and the properties table is not used.
	 */
	@SuppressWarnings("rawtypes")
	@Override public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
	
		switch(index)
	     {
         case 0:
        	 info.type = PropertyInfo.STRING_CLASS;
        	 info.name = "Imei";
             break;
         case 1:
        	 info.type = PropertyInfo.INTEGER_CLASS;
        	 info.name = "IdTarea";
             break;
         case 2:
        	 info.type = PropertyInfo.STRING_CLASS;
        	 info.name = "Serie";
             break;
         case 3:
        	 info.type = PropertyInfo.INTEGER_CLASS;
        	 info.name = "Numero";
             break;
         case 4:
        	 info.type = PropertyInfo.INTEGER_CLASS;
        	 info.name = "NumeroServicio";
             break;
         case 5:
        	 info.type = PropertyInfo.INTEGER_CLASS;
        	 info.name = "CodigoCuestionario";
             break;
         case 6:
        	 info.type = PropertyInfo.INTEGER_CLASS;
        	 info.name = "NumeroPregunta";
             break;
         case 7:
        	 info.type = PropertyInfo.STRING_CLASS;
        	 info.name = "Respuesta";
             break;
         case 8:
        	 info.type = PropertyInfo.STRING_CLASS;
        	 info.name = "Observaciones";
             break;
         case 9:
        	 info.type = PropertyInfo.BOOLEAN_CLASS;
        	 info.name = "Traspasado";
             break;
         
         case 10:
        	 info.type = PropertyInfo.STRING_CLASS;
        	 info.name = "CodigoRespuesta";
             break;
         case 11:
        	 info.type = PropertyInfo.STRING_CLASS;
        	 info.name = "RowidServicio";
             break;
             
         case 12:
        	 info.type = PropertyInfo.BOOLEAN_CLASS;
        	 info.name = "NoVisible";
             break;
         case 13:
        	 info.type = PropertyInfo.INTEGER_CLASS;
        	 info.name = "Periodicidad";
             break;   
        case 14:
   		 	info.type = PropertyInfo.STRING_CLASS;
   		 	info.name = "RespuestaMemo";
            break; 
        case 15:
		 	info.type = PropertyInfo.INTEGER_CLASS;
		 	info.name = "NumeroFichero";
         	break; 
	     case 16:
       	 info.type = PropertyInfo.STRING_CLASS;
       	 info.name = "FormasPlano";
            break;
	     case 17:
       	 info.type = PropertyInfo.INTEGER_CLASS;
       	 info.name = "NumeroFicheroFirma";
            break;
	     }
	     
		
	}
	/**
	 * Converts value.toString() into the field for the index, so value must be non-null or a
	 * NullPointerException follows. Integer fields need integer text. Indices outside 0 to 17 are
	 * ignored.
	 */
	@Override public void setProperty(int index, Object value) {

		switch(index)
		{
		case 0:
			this.Imei = value.toString();
			break;
		case 1:
			this.IdTarea = Integer.parseInt(value.toString());
			break;
		case 2:
			this.Serie = value.toString();
			break;
		case 3:
			this.Numero = Integer.parseInt(value.toString());
			break;
		case 4:
			this.NumeroServicio = Integer.parseInt(value.toString());
			break;
		case 5:
			this.CodigoCuestionario = Integer.parseInt(value.toString());
			break;
		case 6:
			this.NumeroPregunta = Integer.parseInt(value.toString());
			break;
		case 7:
			this.Respuesta = value.toString();
			break;
		case 8:
			this.Observaciones = value.toString();
			break;
		
		case 9:
			this.Traspasado = Boolean.parseBoolean(value.toString());
			break;
		case 10:
				this.CodigoRespuesta = value.toString();
				break;
		case 11:
				this.RowidServicio = value.toString();
				break;
		case 12:
			this.NoVisible = Boolean.parseBoolean(value.toString());
			break;
		case 13:
			this.Periodicidad =Integer.parseInt(value.toString());
			break;
		case 14:
			this.RespuestaMemo =value.toString();
			break;
		case 15:
			this.NumeroFichero =Integer.parseInt(value.toString());
			break;
		case 16:
			this.FormasPlano =value.toString();
			break;
		case 17:
			this.NumeroFicheroFirma = Integer.parseInt(value.toString());
			break;
		}
	}
}
