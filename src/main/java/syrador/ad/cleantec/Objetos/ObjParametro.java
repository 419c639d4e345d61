/*
 * Key/value pair of strings that ksoap2 maps as exactly two properties: index 0 is Clave and index
 * 1 is Valor. The SoapObject constructor accepts either the pair itself or a wrapper whose first
 * property is the pair.
 */
package syrador.ad.cleantec.Objetos;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class ObjParametro implements KvmSerializable{
	public static Class<ObjParametro> ObjParametro_CLASS=ObjParametro.class;
	
	public String Clave;
	public String Valor;
	
	public ObjParametro() {
		Clave = "";
		Valor = "";
	}

	/**
	 * If the top object has no Clave, its first property is cast to SoapObject and read instead.
	 * Each value is looked up by name first and then by position 0 or 1. ksoap2 renders an empty
	 * element as "anyType{}", which is mapped to "". A null argument leaves both fields null, not
	 * "".
	 */
	public ObjParametro (SoapObject so) {
		if (so != null) {
			if (!so.hasProperty("Clave")) 
				so = (SoapObject) so.getProperty(0);
			if (so.hasProperty("Clave")) {
				Clave = so.getProperty("Clave").toString();
			}
			else
				Clave = so.getProperty(0).toString();
			if (so.hasProperty("Valor")) {
				Valor = so.getProperty("Valor").toString();
			}
			else
				Valor = so.getProperty(1).toString();
			if (Clave.equals("anyType{}"))
				Clave = "";
			if (Valor.equals("anyType{}"))
				Valor = "";
		}
	}

	@Override
	public Object getProperty(int propertyIndex) {
		     switch(propertyIndex){
		        case 0:
		            return Clave;
		        case 1:
		            return Valor;
		        }
		        // Any index other than 0 or 1 yields null.
		        return null;
	}

	@Override
	public void getPropertyInfo(int propertyIndex, Hashtable metadata, PropertyInfo info) {
		switch(propertyIndex){
        case 0:
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "Clave";
            break;
        case 1:
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "Valor";
            break;
        default:break;
		}
	}

	@Override
	public void setProperty(int index, Object value) {
		switch(index){
        case 0:
            // toString is called on the value, so a null value throws. Indexes other than 0 and 1
            // are ignored.
            Clave = value.toString();
            break;
        case 1:
            Valor = value.toString();
            break;
        default:
            break;
		}
	}

	@Override
	public int getPropertyCount() {
		// This count must match the two cases handled by getProperty, getPropertyInfo and
		// setProperty.
		return 2;
	}
}
