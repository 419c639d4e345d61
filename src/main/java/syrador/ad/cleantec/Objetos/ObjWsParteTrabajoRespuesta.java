/*
 * Maps a seventeen-field record, from Imei to NumeroFichero, between Java fields and a ksoap2 SOAP
 * message via KvmSerializable. Replies are read by the SoapObject constructor. When writing,
 * ksoap2 asks getPropertyCount for the range, then getProperty and getPropertyInfo for each index
 * 0 to 16 in order; setProperty fills fields by index. Adding or reordering a field means editing
 * all four members and the constructor together, since only the index ties a value to its name and
 * type.
 */
package syrador.ad.cleantec.Objetos;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class ObjWsParteTrabajoRespuesta implements KvmSerializable{
	
	/**
	 * Public static Class handle of this type, for code that needs it as a value.
	 */
	public static Class<ObjWsParteTrabajoRespuesta> ObjWsParteTrabajoRespuesta_CLASS = ObjWsParteTrabajoRespuesta.class;
	public String Imei = "";
	public int IdParte = 0;
	public String Serie = "";
	public int Numero = 0;
	public int NumeroLinea = 0;
	public boolean EsSalida = false;
	/**
	 * CodigoCuestionario, NumeroPregunta and CodigoRespuesta sit at indices 6, 7 and 10;
	 * CodigoRespuesta is a String although the other two are int.
	 */
	public int CodigoCuestionario = 0;
	public int NumeroPregunta = 0;
	public String Respuesta = "";
	public String Observaciones = "";
	public String CodigoRespuesta = "";
	public String RowGuidFichaje = "";
	/**
	 * Unlike the file record, TipoServicio here has index 12 and travels both ways.
	 */
	public int TipoServicio = 0;
	public boolean NoVisible = false;
	public int Periodicidad = 0;
	/**
	 * RespuestaMemo is a separate String at index 15, optional in replies, next to the required
	 * Respuesta at index 8.
	 */
	public String RespuestaMemo = "";
	public int NumeroFichero = 0;
	
	
	/**
	 * A null argument keeps all defaults. The ten fields from Imei to Observaciones are read
	 * without a hasProperty check and so must be in the reply; the seven after them are optional.
	 */
	public ObjWsParteTrabajoRespuesta (SoapObject soapObject){
    	if (soapObject != null){
 		   // Busco la cadena de caracteres asociadas a cada uno de los items. 		   
     	   if (!soapObject.hasProperty("Imei")){
     		   // Used when Imei is not a direct child: property 0 is taken as the record one level
     		   // down, e.g. a wrapper element holding it. It must be a SoapObject or the cast
     		   // throws ClassCastException, and deeper nesting is not searched.
     		   soapObject = (SoapObject)soapObject.getProperty(0) ;
     	   }
     	   
     		this.Imei = soapObject.getProperty("Imei").toString();
     		this.IdParte = Integer.parseInt(soapObject.getProperty("IdParte").toString());
    		this.Serie = soapObject.getProperty("Serie").toString();
    		this.Numero = Integer.parseInt(soapObject.getProperty("Numero").toString());    		
     		this.NumeroLinea = Integer.parseInt(soapObject.getProperty("NumeroLinea").toString());        	     		    		 		
    		// parseBoolean gives true only for "true" ignoring case, so "1" yields false; the same
    		// rule applies to NoVisible below.
    		this.EsSalida = Boolean.parseBoolean(soapObject.getProperty("EsSalida").toString());    		
    		// Integers such as "3" parse; "" or "3.0" throws NumberFormatException and aborts
    		// construction.
    		this.CodigoCuestionario = Integer.parseInt(soapObject.getProperty("CodigoCuestionario").toString());
    		this.NumeroPregunta = Integer.parseInt(soapObject.getProperty("NumeroPregunta").toString());
    		this.Respuesta = soapObject.getProperty("Respuesta").toString();    		
    		this.Observaciones = soapObject.getProperty("Observaciones").toString();
    		// Each optional field keeps its default when missing, e.g. a reply without
    		// Periodicidad leaves it 0 and one without RespuestaMemo leaves it "".
    		if (soapObject.hasProperty("CodigoRespuesta"))
    			this.CodigoRespuesta = soapObject.getProperty("CodigoRespuesta").toString();
    		if (soapObject.hasProperty("RowGuidFichaje"))
    			this.RowGuidFichaje = soapObject.getProperty("RowGuidFichaje").toString();
    		if (soapObject.hasProperty("TipoServicio"))
    			this.TipoServicio = Integer.parseInt(soapObject.getProperty("TipoServicio").toString());
    		if (soapObject.hasProperty("NoVisible"))
    			this.NoVisible = Boolean.parseBoolean(soapObject.getProperty("NoVisible").toString());
    		if (soapObject.hasProperty("Periodicidad"))
    			this.Periodicidad = Integer.parseInt(soapObject.getProperty("Periodicidad").toString());
    		if (soapObject.hasProperty("RespuestaMemo"))
    			this.RespuestaMemo = soapObject.getProperty("RespuestaMemo").toString();
    		if (soapObject.hasProperty("NumeroFichero"))
    			this.NumeroFichero = Integer.parseInt(soapObject.getProperty("NumeroFichero").toString());
    		    		    		     	     		    		    		    		
    		    		    		 		    
    	}
    }

     
    public ObjWsParteTrabajoRespuesta()
    {
    	super();
    }

    /**
     * Returns the field at a fixed index, with ints and booleans autoboxed, e.g. index 13 gives a
     * Boolean for NoVisible; an index outside 0 to 16 returns null.
     */
    @Override
    public Object getProperty(int propertyIndex) {
        //Define the return Object depending on the property index
        switch(propertyIndex) {
        case 0:
           return Imei;
        case 1:
           return IdParte;
        case 2:
           return Serie;
        case 3:
           return Numero;
        case 4:
           return NumeroLinea;
        case 5:
           return EsSalida;
        case 6:
        	return CodigoCuestionario;
        case 7:
           return NumeroPregunta;
        case 8:
           return Respuesta;
        case 9:
        	return Observaciones;
        case 10:
        	return CodigoRespuesta;
        case 11:
        	return RowGuidFichaje;
        case 12:
        	return TipoServicio;
        case 13:
        	return NoVisible;        
        case 14:
        	return Periodicidad;
        case 15:
        	return RespuestaMemo;
        case 16:
        	return NumeroFichero;
           
        }


        return null;
    }

     @Override
    public int getPropertyCount() {
        // Must equal the seventeen cases in each switch; ksoap2 requests indices 0 to 16, so a
        // lower value silently drops trailing fields such as NumeroFichero.
        return 17;
    }

    /**
     * Every case uses arg1.toString(), so a null arg1 throws NullPointerException; int cases parse
     * with parseInt and may throw NumberFormatException; unknown indices do nothing.
     */
    @Override
    public void setProperty(int arg0, Object arg1) {
        switch (arg0) {
        case 0:
            this.Imei = arg1.toString();
            break;
        case 1:
            this.IdParte = Integer.parseInt(arg1.toString());   
            break;
        case 2:
            this.Serie = arg1.toString();
            break;
        case 3:
        	this.Numero = Integer.parseInt(arg1.toString()); 
        	break;
        case 4:
            this.NumeroLinea = Integer.parseInt(arg1.toString());
            break;
        case 5:
            this.EsSalida = Boolean.parseBoolean(arg1.toString());   
            break;
        case 6:
            this.CodigoCuestionario = Integer.parseInt(arg1.toString());
            break;
        case 7:
            this.NumeroPregunta = Integer.parseInt(arg1.toString());
            break;
        case 8:
            this.Respuesta = arg1.toString();   
            break;
        case 9:
            this.Observaciones = arg1.toString();
            break;
        case 10:
           this.CodigoRespuesta = arg1.toString();
           break;
        case 11:
            this.RowGuidFichaje = arg1.toString();   
            break;
        case 12:
            this.TipoServicio = Integer.parseInt(arg1.toString());
            break;
        case 13:
            this.NoVisible = Boolean.parseBoolean(arg1.toString());
            break;
        case 14:
            this.Periodicidad = Integer.parseInt(arg1.toString());   
            break;
        case 15:
           this.RespuestaMemo = arg1.toString();
           break;       
        case 16:
        	this.NumeroFichero = Integer.parseInt(arg1.toString());   
            break;
        }
    }

     /**
      * Gives ksoap2 the element name and declared type per index; types line up with getProperty,
      * e.g. BOOLEAN_CLASS at indices 5 and 13 where Boolean values are returned.
      */
     @Override
    public void getPropertyInfo(int indx, Hashtable arg1, PropertyInfo info) {

        switch(indx) {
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
            info.name = "NumeroLinea"; 
            break;  
        case 5:
                info.type = PropertyInfo.BOOLEAN_CLASS;
                info.name = "EsSalida"; 
                break;  
         case 6:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "CodigoCuestionario"; 
                break;  
        case 7:
            info.type = PropertyInfo.INTEGER_CLASS;
            info.name = "NumeroPregunta";  
            break;
        case 8:
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "Respuesta"; 
            break;
        case 9:
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "Observaciones"; 
            break;    
        case 10:
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "CodigoRespuesta"; 
            break;             
        case 11:
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "RowGuidFichaje";  
            break;
        case 12:
            info.type = PropertyInfo.INTEGER_CLASS;
            info.name = "TipoServicio"; 
            break;
        case 13:
            info.type = PropertyInfo.BOOLEAN_CLASS;
            info.name = "NoVisible"; 
            break;
        case 14:
            info.type = PropertyInfo.INTEGER_CLASS;
            info.name = "Periodicidad";  
            break;
        case 15:
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "RespuestaMemo"; 
            break;  
        case 16:
            info.type = PropertyInfo.INTEGER_CLASS;
            info.name = "NumeroFichero";
            break;    
            
        }

    }

}
