/*
 * Holds the closing state of one incident record and converts it between a ksoap2 SoapObject and
 * Java fields. The SoapObject constructor reads nine named elements, and the KvmSerializable
 * methods expose the same nine fields at positions 0 to 8 for ksoap2 to write or fill. FechaCierre
 * keeps only the calendar day, while HoraCierre keeps the day and the time of day; both are built
 * in UTC.
 */
package syrador.ad.cleantec.Objetos;

import syrador.ad.cleantec.FechaVacia;

import java.util.Date;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class ObjWsSegIncidencia implements KvmSerializable {

	public static Class<ObjWsSegIncidencia> ObjWsSegIncidencia_CLASS = ObjWsSegIncidencia.class;

	public String Imei = "";
	public String Serie = "";
	public int Numero = 0;
	/**
	 * Both dates start from the value FechaVacia gives, so an object made without a response still
	 * has a Date to return at indexes 3 and 4.
	 */
	public Date FechaCierre = new FechaVacia().getDate();
	public Date HoraCierre = new FechaVacia().getDate();
	public boolean Cerrada = false;
	public int CodigoEstado = 0;
	public String Observaciones ="";
	public String RowGuid = "";

	public ObjWsSegIncidencia() {
		super();
	}

	/**
	 * Null input leaves the defaults. Every element is read unconditionally, so each must be
	 * present, and non-numeric Numero or CodigoEstado throws NumberFormatException.
	 */
	public ObjWsSegIncidencia(SoapObject value) {

		if (value != null) {
			// The fields may come wrapped in an outer element
			SoapObject soapObject;
			if(value.hasProperty("Imei"))
				soapObject = value;
			else
				soapObject = (SoapObject)value.getProperty(0);

			Imei = soapObject.getProperty("Imei").toString();

			Serie = soapObject.getProperty("Serie").toString();

			Numero = Integer.parseInt(soapObject.getProperty("Numero").toString());

			String cDate = soapObject.getProperty("FechaCierre").toString();
			String []dias = cDate.split("T");
			String []dia = dias[0].split("-");
			// Date.UTC takes the year minus 1900 and a zero-based month; the time after T is
			// discarded, giving midnight UTC of that day.
			FechaCierre = new Date(Date.UTC(Integer.parseInt(dia[0]) - 1900,Integer.parseInt(dia[1]) - 1,Integer.parseInt(dia[2]),0,0,0));

			cDate = soapObject.getProperty("HoraCierre").toString();
			// Parsed like FechaCierre, but the time of day after "T" (hours, minutes and whole
			// seconds) is kept in HoraCierre as well.
			dias = cDate.split("T");
			dia = dias[0].split("-");
			// Without a T the time falls back to midnight. With one, the time needs hours, minutes
			// and seconds separated by colons, and seconds of at least two characters: 03:04:05.67
			// gives 3, 4 and 5, because substring keeps only the first two second digits.
			String []hora = dias.length > 1 ? dias[1].split(":") : new String[]{"0", "0", "0"};
			HoraCierre = new Date(Date.UTC(Integer.parseInt(dia[0]) - 1900,Integer.parseInt(dia[1]) - 1,Integer.parseInt(dia[2]),Integer.parseInt(hora[0]),Integer.parseInt(hora[1]),Integer.parseInt(hora[2].substring(0, 2))));

			// Any text other than true, in any letter case, makes Cerrada false.
			Cerrada = Boolean.parseBoolean(soapObject.getProperty("Cerrada").toString());

			CodigoEstado = Integer.parseInt(soapObject.getProperty("CodigoEstado").toString());

			Observaciones = soapObject.getProperty("Observaciones").toString();

			RowGuid = soapObject.getProperty("RowGuid").toString();

		}
	}

	@Override
	public Object getProperty(int index) {


		switch (index) {

			case 0:
				return Imei;
			case 1:
				return Serie;
			case 2:
				return Numero;
			case 3:
				return FechaCierre;
			case 4:
				return HoraCierre;
			case 5:
				return Cerrada;
			case 6:
				return CodigoEstado;
			case 7:
				return Observaciones;
			case 8:
				return RowGuid;

		}

		return null;
	}

	@Override
	public int getPropertyCount() {
		// Must match the nine cases of the positional switches, indexes 0 to 8.
		return 9;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {

		switch (index) {
			case 0:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "Imei";
				break;
			case 1:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "Serie";
				break;
			case 2:
				info.type = PropertyInfo.INTEGER_CLASS;
				info.name = "Numero";
				break;
			case 3:
				info.type = Date.class;
				info.name = "FechaCierre";
				break;
			case 4:
				info.type = Date.class;
				info.name = "HoraCierre";
				break;
			case 5:
				info.type = PropertyInfo.BOOLEAN_CLASS;
				info.name = "Cerrada";
				break;
			case 6:
				info.type = PropertyInfo.INTEGER_CLASS;
				info.name = "CodigoEstado";
				break;
			case 7:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "Observaciones";
				break;
			case 8:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "RowGuid";
				break;

		}

	}

	/**
	 * Dates set here go through Date.parse rather than the constructor's split, so the accepted
	 * text differs between the two paths. Other indexes convert from the value's text, and unknown
	 * indexes are ignored.
	 */
	@Override
	public void setProperty(int index, Object value) {

		switch(index) {

			case 0:
				Imei = value.toString();
				break;
			case 1:
				Serie = value.toString();
				break;
			case 2:
				Numero = Integer.parseInt(value.toString());
				break;
			case 3:
				FechaCierre = new Date(Date.parse(value.toString()));
				break;
			case 4:
				HoraCierre = new Date(Date.parse(value.toString()));
				break;
			case 5:
				Cerrada = Boolean.parseBoolean(value.toString());
				break;
			case 6:
				CodigoEstado = Integer.parseInt(value.toString());
				break;
			case 7:
				Observaciones = value.toString();
				break;
			case 8:
				RowGuid = value.toString();
		}
	}

}
