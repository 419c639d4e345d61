/*
 * Carries one site record, with codes, description, coordinates, address and contact fields,
 * between a ksoap2 SoapObject and Java fields. The SoapObject constructor reads the record by
 * element name, and the KvmSerializable methods expose thirty-six fields at positions 0 to 35 for
 * ksoap2 to write or fill. RadioGPS is read by the constructor but has no position, so it is never
 * serialized and never set through setProperty. The four positional methods share one numbering
 * that must change together.
 */
package syrador.ad.cleantec.Objetos;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class ObjWsSitio implements KvmSerializable {

	public static Class<ObjWsSitio> ObjWsSitio_CLASS = ObjWsSitio.class;

	public String Imei = "";
	public int CodigoInterno = 0;
	public String Codigo = "";
	public String Descripcion = "";
	public String CodigoZona = "";
	public String CodigoTipo = "";
	public String CodigoArea ="";
	public String ImagenBase64 = "";
	/**
	 * Latitud and Longitud are boxed Double and Descatalogado is a boxed Boolean, so getProperty
	 * returns them as they are. Because they are public objects, they could also hold null if
	 * assigned directly, unlike the int fields.
	 */
	public Double Latitud = 0.0;
	public Double Longitud = 0.0;
	/**
	 * Filled only from a response: no index of the positional methods reads or writes it, so it
	 * stays 0 on an object filled only through setProperty.
	 */
	public int RadioGPS = 0;
	public Boolean Descatalogado = false;
	public String CodigoAlternativo = "";
	public String CodigoAmbito = "";
	public int RegistroPadre = 0;
	public String RowGuid = "";
	public String Observaciones ="";
	public String TipoVia ="";
	public String Direccion1 ="";
	public String Direccion2 ="";
	public String Bloque ="";
	public String Portal ="";
	public String Letra ="";
	public String Escalera ="";
	public String Piso ="";
	public String Mano ="";
	public String Poblacion ="";
	public String Provincia ="";
	public String CodigoPostal ="";
	public String Pais ="";
	public String Telefono ="";
	public String TelfMovil ="";
	public String Contacto ="";
	public String EMail ="";
	public int CodCliente = 0;
	public int CodigoMunicipio = 0;
	public String ReferenciaCatastral = "";

	public ObjWsSitio() {
		super();
	}

	/**
	 * Null input leaves all defaults. Elements without a hasProperty check must be present;
	 * RadioGPS, CodCliente, CodigoMunicipio and ReferenciaCatastral are optional and keep 0 or the
	 * empty string when absent. A parse failure throws partway through, and fields assigned before
	 * it keep their new values.
	 */
	public ObjWsSitio(SoapObject value) {

		if (value != null) {
			// The fields may come wrapped in an outer element
			SoapObject soapObject;
			// When Imei is not a direct child, the record is taken from the first child, which
			// must be a SoapObject or the cast throws ClassCastException.
			if(value.hasProperty("Imei"))
				soapObject = value;
			else
				soapObject = (SoapObject)value.getProperty(0);

			Imei = soapObject.getProperty("Imei").toString();

			CodigoInterno = Integer.parseInt(soapObject.getProperty("CodigoInterno").toString());

			Codigo = soapObject.getProperty("Codigo").toString();

			Descripcion = soapObject.getProperty("Descripcion").toString();

			CodigoZona = soapObject.getProperty("CodigoZona").toString();

			CodigoTipo = soapObject.getProperty("CodigoTipo").toString();

			CodigoArea = soapObject.getProperty("CodigoArea").toString();

			// Kept as the received text; nothing here decodes it.
			ImagenBase64 = soapObject.getProperty("ImagenBase64").toString();

			// Double.parseDouble reads a dot decimal such as 40.5, while empty text or a comma
			// decimal throws NumberFormatException.
			Latitud = Double.parseDouble(soapObject.getProperty("Latitud").toString());

			Longitud = Double.parseDouble(soapObject.getProperty("Longitud").toString());

			if(soapObject.hasProperty("RadioGPS"))
				RadioGPS = Integer.parseInt(soapObject.getProperty("RadioGPS").toString());

			// parseBoolean is true only for true in any letter case, so 1 or yes reads as false.
			Descatalogado = Boolean.parseBoolean(soapObject.getProperty("Descatalogado").toString());

			CodigoAlternativo = soapObject.getProperty("CodigoAlternativo").toString();

			CodigoAmbito = soapObject.getProperty("CodigoAmbito").toString();

			RegistroPadre = Integer.parseInt(soapObject.getProperty("RegistroPadre").toString());

			RowGuid = soapObject.getProperty("RowGuid").toString();

			Observaciones = soapObject.getProperty("Observaciones").toString();

			TipoVia = soapObject.getProperty("TipoVia").toString();

			Direccion1 = soapObject.getProperty("Direccion1").toString();

			Direccion2 = soapObject.getProperty("Direccion2").toString();

			Bloque = soapObject.getProperty("Bloque").toString();

			Portal = soapObject.getProperty("Portal").toString();

			Letra = soapObject.getProperty("Letra").toString();

			Escalera = soapObject.getProperty("Escalera").toString();

			Piso = soapObject.getProperty("Piso").toString();

			Mano = soapObject.getProperty("Mano").toString();

			Poblacion = soapObject.getProperty("Poblacion").toString();

			Provincia = soapObject.getProperty("Provincia").toString();

			CodigoPostal = soapObject.getProperty("CodigoPostal").toString();

			Pais = soapObject.getProperty("Pais").toString();

			Telefono = soapObject.getProperty("Telefono").toString();

			TelfMovil = soapObject.getProperty("TelfMovil").toString();

			Contacto = soapObject.getProperty("Contacto").toString();

			EMail = soapObject.getProperty("EMail").toString();

			if(soapObject.hasProperty("CodCliente"))
				CodCliente = Integer.parseInt(soapObject.getProperty("CodCliente").toString());

			if(soapObject.hasProperty("CodigoMunicipio"))
				CodigoMunicipio = Integer.parseInt(soapObject.getProperty("CodigoMunicipio").toString());

			if(soapObject.hasProperty("ReferenciaCatastral"))
				ReferenciaCatastral = soapObject.getProperty("ReferenciaCatastral").toString();

		}
	}

	/**
	 * Positions follow the numbering of getPropertyInfo, not field declaration order. RadioGPS is
	 * skipped, so Descatalogado is index 10 although it is declared after RadioGPS. Indexes
	 * outside 0 to 35 return null.
	 */
	@Override
	public Object getProperty(int index) {


		switch (index) {

			case 0:
				return Imei;
			case 1:
				return CodigoInterno;
			case 2:
				return Codigo;
			case 3:
				return Descripcion;
			case 4:
				return CodigoZona;
			case 5:
				return CodigoTipo;
			case 6:
				return CodigoArea;
			case 7:
				return ImagenBase64;
			case 8:
				return Latitud;
			case 9:
				return Longitud;
			case 10:
				return Descatalogado;
			case 11:
				return CodigoAlternativo;
			case 12:
				return CodigoAmbito;
			case 13:
				return RegistroPadre;
			case 14:
				return RowGuid;
			case 15:
				return Observaciones;
			case 16:
				return TipoVia;
			case 17:
				return Direccion1;
			case 18:
				return Direccion2;
			case 19:
				return Bloque;
			case 20:
				return Portal;
			case 21:
				return Letra;
			case 22:
				return Escalera;
			case 23:
				return Piso;
			case 24:
				return Mano;
			case 25:
				return Poblacion;
			case 26:
				return Provincia;
			case 27:
				return CodigoPostal;
			case 28:
				return Pais;
			case 29:
				return Telefono;
			case 30:
				return TelfMovil;
			case 31:
				return Contacto;
			case 32:
				return EMail;
			case 33:
				return CodCliente;
			case 34:
				return CodigoMunicipio;
			case 35:
				return ReferenciaCatastral;


		}

		return null;
	}

	@Override
	public int getPropertyCount() {
		// Thirty-six positions, 0 to 35. Adding a field means raising this count and adding a
		// matching case to all three switches at the same index.
		return 36;
	}

	/**
	 * Names each index with the element name the constructor reads, so a record that is read and
	 * written back keeps its element names. An index with no case leaves info unchanged.
	 */
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {

		switch (index) {
			case 0:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "Imei";
				break;
			case 1:
				info.type = PropertyInfo.INTEGER_CLASS;
				info.name = "CodigoInterno";
				break;
			case 2:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "Codigo";
				break;
			case 3:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "Descripcion";
				break;
			case 4:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "CodigoZona";
				break;
			case 5:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "CodigoTipo";
				break;
			case 6:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "CodigoArea";
				break;
			case 7:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "ImagenBase64";
				break;
			case 8:
				info.type = PropertyInfo.LONG_CLASS;
				info.name = "Latitud";
				break;
			case 9:
				info.type = PropertyInfo.LONG_CLASS;
				info.name = "Longitud";
				break;
			case 10:
				info.type = PropertyInfo.BOOLEAN_CLASS;
				info.name = "Descatalogado";
				break;
			case 11:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "CodigoAlternativo";
				break;
			case 12:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "CodigoAmbito";
				break;
			case 13:
				info.type = PropertyInfo.INTEGER_CLASS;
				info.name = "RegistroPadre";
				break;
			case 14:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "RowGuid";
				break;
			case 15:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "Observaciones";
				break;
			case 16:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "TipoVia";
				break;
			case 17:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "Direccion1";
				break;
			case 18:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "Direccion2";
				break;
			case 19:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "Bloque";
				break;
			case 20:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "Portal";
				break;
			case 21:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "Letra";
				break;
			case 22:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "Escalera";
				break;
			case 23:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "Piso";
				break;
			case 24:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "Mano";
				break;
			case 25:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "Poblacion";
				break;
			case 26:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "Provincia";
				break;
			case 27:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "CodigoPostal";
				break;
			case 28:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "Pais";
				break;
			case 29:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "Telefono";
				break;
			case 30:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "TelfMovil";
				break;
			case 31:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "Contacto";
				break;
			case 32:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "EMail";
				break;
			case 33:
				info.type = PropertyInfo.INTEGER_CLASS;
				info.name = "CodCliente";
				break;
			case 34:
				info.type = PropertyInfo.INTEGER_CLASS;
				info.name = "CodigoMunicipio";
				break;
			case 35:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "ReferenciaCatastral";
				break;

		}

	}

	/**
	 * Converts each value from its text form into the field at that index; unknown indexes are
	 * ignored and a null value throws at toString. Indexes 1, 13, 33 and 34 throw
	 * NumberFormatException on non-numeric text.
	 */
	@Override
	public void setProperty(int index, Object value) {

		switch(index) {

			case 0:
				Imei = value.toString();
				break;
			case 1:
				CodigoInterno = Integer.parseInt(value.toString());
				break;
			case 2:
				Codigo = value.toString();
				break;
			case 3:
				Descripcion = value.toString();
				break;
			case 4:
				CodigoZona = value.toString();
				break;
			case 5:
				CodigoTipo = value.toString();
				break;
			case 6:
				CodigoArea = value.toString();
				break;
			case 7:
				ImagenBase64 = value.toString();
				break;
			case 8:
				// Parsed the same way as in the constructor, so the same dot-decimal text is
				// expected.
				Latitud = Double.parseDouble(value.toString());
				break;
			case 9:
				Longitud = Double.parseDouble(value.toString());
				break;
			case 10:
				Descatalogado = Boolean.parseBoolean(value.toString());
				break;
			case 11:
				CodigoAlternativo = value.toString();
				break;
			case 12:
				CodigoAmbito = value.toString();
				break;
			case 13:
				RegistroPadre = Integer.parseInt(value.toString());
				break;
			case 14:
				RowGuid = value.toString();
				break;
			case 15:
				Observaciones = value.toString();
				break;
			case 16:
				TipoVia = value.toString();
				break;
			case 17:
				Direccion1 = value.toString();
				break;
			case 18:
				Direccion2 = value.toString();
				break;
			case 19:
				Bloque = value.toString();
				break;
			case 20:
				Portal = value.toString();
				break;
			case 21:
				Letra = value.toString();
				break;
			case 22:
				Escalera = value.toString();
				break;
			case 23:
				Piso = value.toString();
				break;
			case 24:
				Mano = value.toString();
				break;
			case 25:
				Poblacion = value.toString();
				break;
			case 26:
				Provincia = value.toString();
				break;
			case 27:
				CodigoPostal = value.toString();
				break;
			case 28:
				Pais = value.toString();
				break;
			case 29:
				Telefono = value.toString();
				break;
			case 30:
				TelfMovil = value.toString();
				break;
			case 31:
				Contacto = value.toString();
				break;
			case 32:
				EMail = value.toString();
				break;
			case 33:
				// CodCliente, CodigoMunicipio and ReferenciaCatastral are optional in the
				// constructor but have fixed positions 33 to 35 here, so they are part of every
				// serialized record and are sent with their defaults when the response lacked
				// them.
				CodCliente = Integer.parseInt(value.toString());
				break;
			case 34:
				CodigoMunicipio = Integer.parseInt(value.toString());
				break;
			case 35:
				ReferenciaCatastral = value.toString();
				break;

		}
	}

}
