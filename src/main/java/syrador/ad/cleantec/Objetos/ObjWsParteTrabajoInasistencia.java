/*
 * Maps a record of thirteen fields, from Imei to Horas, between Java and a ksoap2 SOAP message
 * using KvmSerializable. The constructor reads a reply. getPropertyCount, getProperty and
 * getPropertyInfo let ksoap2 write indices 0 to 12 in order, and setProperty fills them by index.
 * All four must stay aligned with each other and with the constructor.
 */
package syrador.ad.cleantec.Objetos;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class ObjWsParteTrabajoInasistencia implements KvmSerializable{
	
	/**
	 * Public static Class handle of this type.
	 */
	public static Class<ObjWsParteTrabajoInasistencia> ObjWsParteTrabajoInasistencia_CLASS = ObjWsParteTrabajoInasistencia.class;
	public String Imei = "";
	public int IdParte = 0;
	public String Serie = "";
	public int Numero = 0;
	public int NumeroLinea = 0;
	public int CodigoEmpleado = 0;
	public int Motivo = 0;
	public String Observaciones = "";
	/**
	 * Traspasado and Parcial are boxed Boolean, not boolean; the parse calls below always store
	 * non-null values, but direct assignment could store null, which getProperty would hand to
	 * ksoap2 as is.
	 */
	public Boolean Traspasado = false;
	public String Area = "";
	public String RowGuid = "";
	public Boolean Parcial = false;
	/**
	 * Horas is the only fractional field; it is parsed with parseDouble, so "7.5" gives 7.5 while
	 * "7,5" throws NumberFormatException.
	 */
	public double Horas = 0;
	
	
	/**
	 * A null argument leaves all defaults. Every field up to RowGuid, eleven in all, is read
	 * without a hasProperty check, so each must be present in the reply; only Parcial and Horas
	 * are optional.
	 */
	public ObjWsParteTrabajoInasistencia (SoapObject soapObject){
    	if (soapObject != null){
 		   // Busco la cadena de caracteres asociadas a cada uno de los items. 		   
     	   if (!soapObject.hasProperty("Imei")){
     		   // Taken when Imei is not a direct child: the record is assumed to be property 0,
     		   // one level down, which must be a SoapObject or the cast fails with
     		   // ClassCastException.
     		   soapObject = (SoapObject)soapObject.getProperty(0) ;
     	   }
     	   
     		this.Imei = soapObject.getProperty("Imei").toString();
     		this.IdParte = Integer.parseInt(soapObject.getProperty("IdParte").toString());
    		this.Serie = soapObject.getProperty("Serie").toString();
    		this.Numero = Integer.parseInt(soapObject.getProperty("Numero").toString());    		
     		this.NumeroLinea = Integer.parseInt(soapObject.getProperty("NumeroLinea").toString());        	     		    		 		
    		// CodigoEmpleado and Motivo arrive as text and must parse as plain integers, e.g.
    		// "42"; "" throws NumberFormatException.
    		this.CodigoEmpleado = Integer.parseInt(soapObject.getProperty("CodigoEmpleado").toString());    		
    		this.Motivo = Integer.parseInt(soapObject.getProperty("Motivo").toString());
    		this.Observaciones = soapObject.getProperty("Observaciones").toString();
    		this.Traspasado = Boolean.parseBoolean(soapObject.getProperty("Traspasado").toString());    		
    		this.Area = soapObject.getProperty("Area").toString();    		
    		this.RowGuid = soapObject.getProperty("RowGuid").toString();
    		// When absent, Parcial stays false and Horas stays 0.0.
    		if (soapObject.hasProperty("Parcial"))
    			this.Parcial = Boolean.parseBoolean(soapObject.getProperty("Parcial").toString());
    		if (soapObject.hasProperty("Horas"))
    			this.Horas = Double.parseDouble(soapObject.getProperty("Horas").toString());
    		    		    		 		    
    	}
    }

     
    public ObjWsParteTrabajoInasistencia ()
    {
    	super();
    }

    /**
     * Index 12 returns Horas autoboxed as a Double; indices outside 0 to 12 return null.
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
           return CodigoEmpleado;
        case 6:
           return Motivo;
        case 7:
        	return Observaciones;
        case 8:
           return Traspasado;
        case 9:
           return Area;
        case 10:
        	return RowGuid;
        case 11:
        	return Parcial;
        case 12:
        	return Horas;
        	
           
        }


        return null;
    }

     @Override
    public int getPropertyCount() {
       // Must equal the thirteen cases in each switch, since ksoap2 asks for indices 0 to this
       // value minus 1.
       return 13;
    }

    /**
     * Each case calls arg1.toString(), so null throws NullPointerException; text for indices 1, 3
     * to 6 and 12 must parse as numbers, and unknown indices are ignored.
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
            this.CodigoEmpleado = Integer.parseInt(arg1.toString());   
            break;
        case 6:
            this.Motivo = Integer.parseInt(arg1.toString());
            break;
        case 7:
            this.Observaciones = arg1.toString();   
            break;
        case 8:
           this.Traspasado = Boolean.parseBoolean(arg1.toString());
           break;
        case 9:
           this.Area = arg1.toString();
           break;
        case 10:
            this.RowGuid = arg1.toString();
            break;
        case 11:
            this.Parcial = Boolean.parseBoolean(arg1.toString());
            break;
        case 12:
            this.Horas = Double.parseDouble(arg1.toString());
            break;
        
        }
    }

     /**
      * Supplies the element name and declared type ksoap2 uses for each index; here every name
      * equals the key the constructor reads.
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
            info.name = "IdParte";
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
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "CodigoEmpleado"; 
                break;  
         case 6:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "Motivo"; 
                break;  
        case 7:
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "Observaciones";  
            break;
        case 8:
            info.type = PropertyInfo.BOOLEAN_CLASS;
            info.name = "Traspasado"; 
            break;
        case 9:
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "Area"; 
            break;
        case 10:
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "RowGuid"; 
            break;    
        case 11:
            info.type = PropertyInfo.BOOLEAN_CLASS;
            info.name = "Parcial"; 
            break;             
        case 12:
            info.type = PropertyInfo.LONG_CLASS;
            info.name = "Horas"; 
            break;

       
        }

    }

}
