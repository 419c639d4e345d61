/*
 * Pairs a Token string with an Imei string for ksoap2 SOAP calls, mapping index 0 to Token and
 * index 1 to Imei in every KvmSerializable method.
 */
package syrador.ad.cleantec.Objetos;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class ObjWsTokenFirebase implements KvmSerializable {

	public static Class<ObjWsTokenFirebase>	ObjTokenFirebase_CLASS = ObjWsTokenFirebase.class;
	public String	Token;
	public String	Imei;
	
	public ObjWsTokenFirebase() {
		Token=""; Imei="";
	}
	
	public ObjWsTokenFirebase(SoapObject soapObject) {
		this();
		if (soapObject != null) {
			// No wrapper is unwrapped here, unlike the other records, so soapObject must already
			// hold Token and Imei as direct children.
			Token = soapObject.getProperty("Token").toString();
			Imei = soapObject.getProperty("Imei").toString();
		}
	}
	
	@Override
	public Object getProperty(int index) {
		switch (index) {
		case 0: return Token;
		case 1: return Imei;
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
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Imei";
			break;
		}
	}
	
	@Override
	public void setProperty(int index, Object obj) {
		// A null obj throws NullPointerException, and indices other than 0 and 1 are ignored.
		switch (index) {
		case 0: Token = obj.toString(); break;
		case 1: Imei = obj.toString(); break;
		}
	}

	@Override
	public int getPropertyCount() {
		return 2;
	}

}
