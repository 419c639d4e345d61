/*
 * Maps a nine-field result record between a ksoap2 SoapObject and Java fields. The SoapObject
 * constructor copies a server reply into the fields, and the KvmSerializable methods expose those
 * same fields by index 0 to 8 so ksoap2 can serialize or fill them. The index methods and
 * getPropertyCount share that one order, so a field change must be made in each of them. In the
 * constructor only CodigoSeguimiento is optional; every other property is read unconditionally.
 */
package syrador.ad.cleantec.Objetos;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class ObjWsResult implements KvmSerializable {
	public static Class<ObjWsResult> ObjWsResult_CLASS = ObjWsResult.class;

	/**
	 * Guardado is a boxed Boolean: getProperty returns it as it is, and setProperty assigns the
	 * autoboxed result of Boolean.parseBoolean.
	 */
	public Boolean Guardado = false;
	public String Mensaje = "";
	public int NumeroError =  0;
	public String Serie = "";
	public int Numero = 0;
	public int NumeroServicio = 0;
	public int NumeroLinea = 0;
	public String CodigoArea ="";
	public String CodigoSeguimiento ="";

	public ObjWsResult () {

	}
	/**
	 * Guardado is the property whose absence triggers unwrapping the first child. A null
	 * SoapObject leaves the defaults false, "" and 0.
	 */
	public ObjWsResult(SoapObject soapObject) {
		if (soapObject != null)
	    {
			// La respuesta puede venir envuelta en un objeto contenedor
			if(!soapObject.hasProperty("Guardado"))
				soapObject = (SoapObject)soapObject.getProperty(0);

			this.Guardado = Boolean.parseBoolean(soapObject.getProperty("Guardado").toString());
			this.Mensaje = soapObject.getProperty("Mensaje").toString();
			this.NumeroError = Integer.parseInt(soapObject.getProperty("NumeroError").toString());
			this.Serie = soapObject.getProperty("Serie").toString();
			this.Numero = Integer.parseInt(soapObject.getProperty("Numero").toString());
			this.NumeroServicio = Integer.parseInt(soapObject.getProperty("NumeroServicio").toString());
			this.NumeroLinea = Integer.parseInt(soapObject.getProperty("NumeroLinea").toString());
			this.CodigoArea = soapObject.getProperty("CodigoArea").toString();
			// An absent CodigoSeguimiento leaves "", which looks the same as an empty value sent
			// by the server.
			if(soapObject.hasProperty("CodigoSeguimiento"))
				this.CodigoSeguimiento = soapObject.getProperty("CodigoSeguimiento").toString();
			
	    }
	}
	@Override public Object getProperty(int index) {

		switch(index)
		{
		case 0:
			return this.Guardado;
		case 1:
			return this.Mensaje;
		case 2:
			return this.NumeroError;
		case 3:
			return this.Serie;
		case 4:
			return this.Numero;
		case 5:
			return this.NumeroServicio;
		case 6:
			return this.NumeroLinea;
		case 7:
			return this.CodigoArea;
		case 8:
			return  this.CodigoSeguimiento;
		}

		// Any index outside 0 to 8 returns null.
		return null;
	}
	@Override public int getPropertyCount() {
		// Matches the cases 0 to 8 handled by the three index methods.
		return 9;
	}
	/**
	 * Gives ksoap2 the element name and type for each index. Unknown indices leave info unchanged,
	 * and the properties table is not used.
	 */
	@SuppressWarnings("rawtypes")
	@Override public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {

		switch(index)
	     {

	     case 0:
	    	 info.type = PropertyInfo.BOOLEAN_CLASS;
	    	 info.name = "Guardado";
	         break;
         case 1:
        	 info.type = PropertyInfo.STRING_CLASS;
        	 info.name = "Mensaje";
             break;
         case 2:
        	 info.type = PropertyInfo.INTEGER_CLASS;
        	 info.name = "NumeroError";
             break;
         case 3:
        	 info.type = PropertyInfo.STRING_CLASS;
        	 info.name = "Serie";
             break;
         case 4:
        	 info.type = PropertyInfo.INTEGER_CLASS;
        	 info.name = "Numero";
             break;
         case 5:
        	 info.type = PropertyInfo.INTEGER_CLASS;
        	 info.name = "NumeroServicio";
             break;
         case 6:
        	 info.type = PropertyInfo.INTEGER_CLASS;
        	 info.name = "NumeroLinea";
             break;
         case 7:
        	 info.type = PropertyInfo.STRING_CLASS;
        	 info.name = "CodigoArea";
             break;
         case 8:
        	 info.type = PropertyInfo.STRING_CLASS;
        	 info.name = "CodigoSeguimiento";
             break;
	     }


	}
	/**
	 * Parses value.toString() into the field for the index, so value must be non-null. Integer
	 * fields need integer text or NumberFormatException is thrown. Unknown indices are ignored.
	 */
	@Override public void setProperty(int index, Object value) {

		switch(index)
		{
		case 0:
			this.Guardado = Boolean.parseBoolean(value.toString());
			break;
		case 1:
			this.Mensaje = value.toString();
			break;
		case 2:
			this.NumeroError = Integer.parseInt(value.toString());
			break;
		case 3:
			this.Serie = value.toString();
			break;
		case 4:
			this.Numero = Integer.parseInt(value.toString());
			break;
		case 5:
			this.NumeroServicio = Integer.parseInt(value.toString());
			break;
		case 6:
			this.NumeroLinea = Integer.parseInt(value.toString());
			break;
		case 7:
			this.CodigoArea = value.toString();
			break;
		case 8:
			this.CodigoSeguimiento = value.toString();
			break;
		}
	}
}
