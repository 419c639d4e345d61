/*
 * Holds one file record for SOAP exchange (identifiers, file name and type, Base64 content, notes
 * and a transfer flag). Fields start with defaults at declaration, and the SoapObject constructor
 * overwrites them from a service response. Although it does not implement KvmSerializable, it has
 * the same getProperty, getPropertyCount, getPropertyInfo and setProperty methods over 14 indexes
 * 0 to 13, and those three switches and the count must keep the same order.
 */
package syrador.ad.cleantec.Objetos;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class ObjWsFichero {

	public static Class<ObjWsFichero> ObjWsFichero_CLASS = ObjWsFichero.class;

	public String Imei = "";

	public int IdTarea = 0;

	public String Serie = "";

	public int Numero = 0;

	public int NumeroServicio = 0;
	
	public int NumeroFichero = 0;

	/**
	 * Starts at 1 instead of 0, so a record from the default constructor carries file type 1.
	 */
	public int TipoFichero = 1;

	public String NombreFichero = "";

	public String FicheroBase64 = "";

	public String Observaciones = "";

	public boolean Traspasado = false;
	
	public String RowidServicio = "";

	public String RowGuid = "";
	
	public String TipoDocumento = "";

	// ******************************************************************************************************************
	// Constructor defecto
	public ObjWsFichero() {
	
	}

	// ******************************************************************************************************************
	// Constructor con soapobject
	public ObjWsFichero(SoapObject p_so) {
		// A null SoapObject leaves the declared defaults untouched.
		if (p_so == null)
			return;
		// When Imei is not a direct property, the fields are read from the first child, which must
		// itself be a SoapObject or the cast throws.
		SoapObject so = p_so;
		// Si el soapobject no trae las propiedades directamente, vienen en su primer hijo
		if (!p_so.hasProperty("Imei"))
			so = (SoapObject) p_so.getProperty(0);

		// Imei through NombreFichero are read without a hasProperty check, so each of these must
		// be present; numeric ones throw NumberFormatException on non-numeric text.
		Imei = so.getProperty("Imei").toString();
		IdTarea = Integer.parseInt(so.getProperty("IdTarea").toString());
		Serie = so.getProperty("Serie").toString();
		Numero = Integer.parseInt(so.getProperty("Numero").toString());
		NumeroServicio = Integer.parseInt(so.getProperty("NumeroServicio").toString());
		NumeroFichero = Integer.parseInt(so.getProperty("NumeroFichero").toString());
		TipoFichero = Integer.parseInt(so.getProperty("TipoFichero").toString());
		NombreFichero = so.getProperty("NombreFichero").toString();
		
		// The remaining properties are optional and keep their declared defaults when absent, so a
		// response without the Base64 content still loads.
		if (so.hasProperty("FicheroBase64"))
			FicheroBase64 = so.getProperty("FicheroBase64").toString();
		
		if (so.hasProperty("Observaciones"))
			Observaciones = so.getProperty("Observaciones").toString();
		
		if (so.hasProperty("Traspasado"))
		    Traspasado = Boolean.parseBoolean(so.getProperty("Traspasado").toString());

		if (so.hasProperty("RowidServicio"))
			RowidServicio = so.getProperty("RowidServicio").toString();

		if (so.hasProperty("RowGuid"))
			RowGuid = so.getProperty("RowGuid").toString();
		
		if (so.hasProperty("TipoDocumento"))
			TipoDocumento = so.getProperty("TipoDocumento").toString();

	}

	/**
	 * Returns boxed values for int and boolean fields and null for any index outside 0 to 13.
	 */
	public Object getProperty(int index) {
		switch (index) {
		case 0:
			return Imei;
		case 1:
			return IdTarea;
		case 2:
			return Serie;
		case 3:
			return Numero;
		case 4:
			return NumeroServicio;
		case 5:
			return NumeroFichero;
		case 6:
			return TipoFichero;
		case 7:
			return NombreFichero;
		case 8:
			return FicheroBase64;
		case 9:
			return Observaciones;
		case 10:
			return Traspasado;
		case 11:
			return RowidServicio;
		case 12:
			return RowGuid;
		case 13:
			return TipoDocumento;
		}
		return null;
	}

	public int getPropertyCount() {
		// Must match the 14 cases in the three switch methods.
		return 14;
	}

	/**
	 * Sets only name and type; the properties table is not used, and an unknown index leaves info
	 * unchanged.
	 */
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		switch (index) {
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
			info.name = "NumeroFichero";
			break;
		case 6:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "TipoFichero";
			break;
		case 7:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "NombreFichero";
			break;
		case 8:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "FicheroBase64";
			break;
		case 9:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Observaciones";
			break;
		case 10:
			info.type = PropertyInfo.BOOLEAN_CLASS;
			info.name = "Traspasado";
			break;
		case 11:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "RowidServicio";
			break;
		case 12:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "RowGuid";
			break;
		case 13:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "TipoDocumento";
			break; 


		}
	}

	public void setProperty(int index, Object value) {
		// Values are converted through toString, so a null value throws NullPointerException
		// except at index 8; an unknown index changes nothing.
		switch (index) {
		case 0:
			Imei = value.toString();
			break;
		case 1:
			IdTarea = Integer.parseInt(value.toString());
			break;

		case 2:
			Serie = value.toString();
			break;
		case 3:
			Numero = Integer.parseInt(value.toString());
			break;
		case 4:
			NumeroServicio = Integer.parseInt(value.toString());
			break;
		case 5:
			NumeroFichero = Integer.parseInt(value.toString());
			break;
		case 6:
			TipoFichero = Integer.parseInt(value.toString());
			break;
		case 7:
			NombreFichero = value.toString();
			break;

		case 8:
			// A null content value is skipped here, keeping the previous FicheroBase64 instead of
			// failing.
			if (value != null)
				FicheroBase64 = value.toString();
			break;
		case 9:
			Observaciones = value.toString();
			break;
		case 10:
			// Only "true", in any letter case, sets the flag; other text clears it.
			Traspasado = Boolean.parseBoolean(value.toString());
            break;
			
		case 11:
			RowidServicio = value.toString();
			break;
		case 12:
			RowGuid = value.toString();
			break;
			
		case 13:
			TipoDocumento = value.toString();
			break;
			
		}

	}

}
