/*
 * Maps one file record between Java fields and a ksoap2 SOAP message through the KvmSerializable
 * contract. The SoapObject constructor reads a record returned by the service. getPropertyCount,
 * getProperty and getPropertyInfo let ksoap2 write fields 0 to 13 in index order, and setProperty
 * fills them by index. The three switches and the count must agree index for index, so a new field
 * needs a case in each of them plus a constructor read. TipoServicio has no index, so this
 * contract neither sends nor fills it.
 */
package syrador.ad.cleantec.Objetos;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class ObjWsParteTrabajoFichero implements KvmSerializable{
	
	/**
	 * Class handle kept in a public static field so other code can pass this type's Class without
	 * writing the literal.
	 */
	public static Class<ObjWsParteTrabajoFichero> ObjWsParteTrabajoFichero_CLASS = ObjWsParteTrabajoFichero.class;
	/**
	 * A no-arg instance, or one built from a null SoapObject, hands these defaults to ksoap2:
	 * empty strings, zeros and false, so none of these fields start out null.
	 */
	public String Imei = "";
	public int IdParte = 0;
	public String Serie = "";
	public int Numero = 0;
	public int NumeroLinea = 0;
	public boolean EsSalida = false;
	public int NumeroFichero = 0;
	/**
	 * TipoFichero starts at 1 rather than 0, so a record never read from a reply reports type 1.
	 */
	public int TipoFichero = 1;
	public String NombreFichero = "";
	public String FicheroBase64 = "";
	public String Observaciones = "";
	public boolean Traspasado = false;
	public String RowGuid = "";
	public String RowGuidFichaje = "";
	public int TipoServicio = 0;					//ACÁ TIPO SERVICIO NO ESTA ASIGANDO NADA
	
	
	/**
	 * A null argument leaves every default untouched. The first nine fields are read without a
	 * hasProperty check, so the reply must carry each of them; the last five are optional and keep
	 * their defaults when absent.
	 */
	public ObjWsParteTrabajoFichero (SoapObject soapObject){
    	if (soapObject != null){
 		   // Busco la cadena de caracteres asociadas a cada uno de los items. 		   
     	   if (!soapObject.hasProperty("Imei")){
     		   // Reached when Imei is not a direct child: the record is taken to be property 0,
     		   // one level down, as in a wrapper around the record. Only one level is unwrapped,
     		   // and property 0 must be a SoapObject or the cast throws ClassCastException.
     		   soapObject = (SoapObject)soapObject.getProperty(0) ;
     	   }
     	   
     		this.Imei = soapObject.getProperty("Imei").toString();
     		// parseInt throws NumberFormatException on text such as "" or "12.0", which ends
     		// construction; the same holds for every int read below.
     		this.IdParte = Integer.parseInt(soapObject.getProperty("IdParte").toString());
    		this.Serie = soapObject.getProperty("Serie").toString();
    		this.Numero = Integer.parseInt(soapObject.getProperty("Numero").toString());    		
     		this.NumeroLinea = Integer.parseInt(soapObject.getProperty("NumeroLinea").toString());        	     		    		 		
    		// parseBoolean yields true only for the text true in any letter case, so "1" or "yes"
    		// becomes false rather than failing.
    		this.EsSalida = Boolean.parseBoolean(soapObject.getProperty("EsSalida").toString());    		
    		this.NumeroFichero = Integer.parseInt(soapObject.getProperty("NumeroFichero").toString());
    		this.TipoFichero = Integer.parseInt(soapObject.getProperty("TipoFichero").toString());
    		this.NombreFichero = soapObject.getProperty("NombreFichero").toString();    		
    		
    		if (soapObject.hasProperty("FicheroBase64"))
    			this.FicheroBase64 = soapObject.getProperty("FicheroBase64").toString();
    		if (soapObject.hasProperty("Observaciones"))
    			this.Observaciones = soapObject.getProperty("Observaciones").toString();
    		if (soapObject.hasProperty("Traspasado"))
    			this.Traspasado = Boolean.parseBoolean(soapObject.getProperty("Traspasado").toString());
    		if (soapObject.hasProperty("RowGuid"))
    			this.RowGuid = soapObject.getProperty("RowGuid").toString();
    		if (soapObject.hasProperty("RowGuidFichaje"))
    			this.RowGuidFichaje = soapObject.getProperty("RowGuidFichaje").toString();
 		    		    		 		    
    	}
    }

     
    public ObjWsParteTrabajoFichero ()
    {
    	super();
    }

    /**
     * Returns the field at a fixed index, autoboxing ints and booleans, e.g. index 6 gives an
     * Integer for NumeroFichero; an index outside 0 to 13 falls through to null.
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
        	return NumeroFichero;
        case 7:
           return TipoFichero;
        case 8:
           return NombreFichero;
        case 9:
        	return FicheroBase64;
        case 10:
        	return Observaciones;
        case 11:
        	return Traspasado;
        case 12:
        	return RowGuid;
        case 13:
        	return RowGuidFichaje;
        	              
           
        }


        return null;
    }

     @Override
    public int getPropertyCount() {
        // ksoap2 walks indices 0 to count minus 1, so this must equal the number of cases: a
        // smaller value would drop trailing fields such as RowGuidFichaje.
        return 14;
    }

    /**
     * Each case goes through arg1.toString(), so a null arg1 throws NullPointerException; numeric
     * cases can also throw NumberFormatException, and an index outside 0 to 13 changes nothing.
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
            this.NumeroFichero = Integer.parseInt(arg1.toString());
            break;
        case 7:
            this.TipoFichero = Integer.parseInt(arg1.toString());
            break;
        case 8:
            this.NombreFichero = arg1.toString();   
            break;
        case 9:
            this.FicheroBase64 = arg1.toString();
            break;
        case 10:
           this.Observaciones = arg1.toString();
           break;
        case 11:
            this.Traspasado = Boolean.parseBoolean(arg1.toString());   
            break;
        case 12:
            this.RowGuid = arg1.toString();
            break;
        case 13:
            this.RowGuidFichaje = arg1.toString();
            break;
        
        }
    }

     /**
      * Gives ksoap2 the element name and type it writes for each index; the type must match what
      * getProperty returns at that index, e.g. INTEGER_CLASS for the Integer at index 7.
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
                info.name = "NumeroFichero"; 
                break;  
        case 7:
            info.type = PropertyInfo.INTEGER_CLASS;
            info.name = "TipoFichero";  
            break;
        case 8:
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "NombreFichero"; 
            break;
        case 9:
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "FicheroBase64"; 
            break;    
        case 10:
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "Observaciones"; 
            break;             
        case 11:
            info.type = PropertyInfo.BOOLEAN_CLASS;
            info.name = "Traspasado";  
            break;
        case 12:
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "RowGuid"; 
            break;
        case 13:
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "RowGuidFichaje"; 
            break;   
       
        }

    }

}
