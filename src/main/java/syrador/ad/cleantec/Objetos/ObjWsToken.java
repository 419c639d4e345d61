/*
 * Carries a token string and a FechaBaja date for ksoap2 SOAP calls, exposed by index as Token
 * then FechaBaja. The SoapObject constructor starts from the no-argument defaults, unwraps one
 * level if Token is not a direct child, and parses FechaBaja only when it is present.
 */
package syrador.ad.cleantec.Objetos;

import syrador.ad.cleantec.FechaVacia;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class ObjWsToken implements KvmSerializable {

	public static Class<ObjWsToken>	ObjWsToken_CLASS = ObjWsToken.class;
	public String	Token;
	public Date		FechaBaja;
	
	public ObjWsToken() {
		Token=""; FechaBaja=new FechaVacia().getDate();
	}
	
	public ObjWsToken(SoapObject soapObject) {
		this();
		if (soapObject != null) {
			if (!soapObject.hasProperty("Token")) {
				soapObject = (SoapObject) soapObject.getProperty(0);
			}
			Token = soapObject.getProperty("Token").toString();
			
			//Recuperar fecha y hora
			if (soapObject.hasProperty("FechaBaja")) {
				String fecha=soapObject.getProperty("FechaBaja").toString();
				// Cuts the text from its last dot onward, so a time part ending in 10:20:12.345
				// becomes 10:20:12 and the seconds parse cleanly. A dot at index 0 is left in
				// place.
				if (fecha.lastIndexOf(".")>0) {fecha=fecha.substring(0, fecha.lastIndexOf("."));}
				String[] fechas=fecha.split("T")[0].split("-");
				String[] horas=fecha.split("T")[1].split(":");
				// Unlike the Date.UTC parse in the other records, GregorianCalendar reads these
				// fields in the default time zone. The month is reduced by 1 because calendar
				// months count from 0.
				FechaBaja = new GregorianCalendar(Integer.parseInt(fechas[0]), Integer.parseInt(fechas[1]) - 1, Integer.parseInt(fechas[2]), Integer.parseInt(horas[0]), Integer.parseInt(horas[1]), Integer.parseInt(horas[2])).getTime();
			}
		}
	}
	
	@Override
	public Object getProperty(int index) {
		switch (index) {
		case 0: return Token;
		case 1: return FechaBaja;
		default: return null;
		}
	}

	@Override
	public void getPropertyInfo(int index, Hashtable hashtable, PropertyInfo info) {
		switch (index) {
		case 0:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Token";
			break;
		case 1:
			info.type = Date.class;
			info.name = "FechaBaja";
			break;
		}
	}
	
	@Override
	public void setProperty(int index, Object obj) {
		switch (index) {
		case 0: Token = obj.toString(); break;
		case 1: FechaBaja=new Date(Date.parse(obj.toString())); break;
		}
	}

	@Override
	public int getPropertyCount() {
		return 2;
	}

}
