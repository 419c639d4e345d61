/*
 * Carries a status report with position data between a SOAP service and the app: a status code, a
 * timestamp, latitude and longitude, cell identifiers, a Gps flag and row identifiers. The
 * SoapObject constructor reads elements by name and converts each one to its field type, parsing
 * the timestamp text by hand into a UTC Date. The three KvmSerializable methods expose the same
 * fourteen fields by position 0 to 13. These positions must stay aligned with each other and with
 * getPropertyCount for ksoap2 to serialize the object correctly.
 */
package syrador.ad.cleantec.Objetos;

import syrador.ad.cleantec.FechaVacia;

import java.util.Date;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class ObjWsTareaGpsEstado implements KvmSerializable
{

	public static Class<ObjWsTareaGpsEstado> ObjWsTareaGpsEstado_CLASS = ObjWsTareaGpsEstado.class;

	public String Imei = "";
	public String Serie = "";
	public int Numero = 0;
	public int NumeroServicio = 0;
	public int CodigoEstado = 0;
	/**
	 * Keeps the FechaVacia date unless the response carries a FechaHora element.
	 */
	public Date FechaHora = (new FechaVacia().getDate());
	public Double GpsLatitud = 0.0, GpsLongitud =  0.0;
	public int CellId = 0, CellLac = 0;
	public Boolean Gps = false;
	public String RowIdLinea = "";
	public String RowIdServicio = "";
	public int IdSitio = 0;

	public ObjWsTareaGpsEstado()
	{
	}

	public ObjWsTareaGpsEstado(SoapObject response)
	{
		// With a null response all fields keep their defaults.
		if (response != null)
		{
			SoapObject item = response;

			// The data may come wrapped in an outer element
			if (!item.hasProperty("Imei"))
				item = (SoapObject) response.getProperty(0);

			this.Imei = item.getProperty("Imei").toString();
			this.Serie = item.getProperty("Serie").toString();
			this.Numero = Integer.parseInt(item.getProperty("Numero").toString());
			this.NumeroServicio = Integer.parseInt(item.getProperty("NumeroServicio").toString());
			this.CodigoEstado = Integer.parseInt(item.getProperty("CodigoEstado").toString());
			// FechaHora is the only optional element here; every other element is read
			// unconditionally, and reading one that is absent throws.
			if (item.hasProperty("FechaHora"))
			{
				String value = item.getProperty("FechaHora").toString();
				// Drop the fractional seconds
				if (value.lastIndexOf(".") > 0)
					value = value.substring(0, value.lastIndexOf("."));

				// The text must contain a T between date and time, a hyphen-separated
				// year-month-day, and three colon-separated time parts; otherwise the split
				// indexing or parseInt throws. For example, a time part "08:05:09" gives hh 8, mm
				// 5 and ss 9.
				String fecha = value.split("T")[0], hora = value.split("T")[1];
				int ano = Integer.parseInt(fecha.split("-")[0]), mes = Integer.parseInt(fecha.split("-")[1]), dia = Integer.parseInt(fecha.split("-")[2]);
				int hh = Integer.parseInt(hora.split(":")[0]), mm = Integer.parseInt(hora.split(":")[1]), ss = Integer.parseInt(hora.split(":")[2]);
				// Date.UTC counts years from 1900 and months from 0, hence the subtractions; a
				// month of 1 becomes 0. Because the parts are taken as UTC, the resulting instant
				// does not depend on the device time zone.
				this.FechaHora = new Date(Date.UTC(ano - 1900, mes - 1, dia, hh, mm, ss));
			}
			this.GpsLatitud = Double.parseDouble(item.getProperty("GpsLatitud").toString());
			this.GpsLongitud = Double.parseDouble(item.getProperty("GpsLongitud").toString());
			this.CellId = Integer.parseInt(item.getProperty("CellId").toString());
			this.CellLac = Integer.parseInt(item.getProperty("CellLac").toString());
			// Boolean.parseBoolean yields true only for "true" in any letter case; any other text,
			// including "1", gives false.
			this.Gps = Boolean.parseBoolean(item.getProperty("Gps").toString());
			this.RowIdLinea = item.getProperty("RowIdLinea").toString();
			this.RowIdServicio = item.getProperty("RowIdServicio").toString();
			this.IdSitio = Integer.parseInt(item.getProperty("IdSitio").toString());
		}
	}

	@Override
	public Object getProperty(int index)
	{
		switch (index)
		{
		case 0:
			return this.Imei;
		case 1:
			return this.Serie;
		case 2:
			return this.Numero;
		case 3:
			return this.NumeroServicio;
		case 4:
			return this.CodigoEstado;
		case 5:
			return this.FechaHora;
		case 6:
			return this.GpsLatitud;
		case 7:
			return this.GpsLongitud;
		case 8:
			return this.CellId;
		case 9:
			return this.CellLac;
		case 10:
			return this.Gps;
		case 11:
			return this.RowIdLinea;
		case 12:
			return this.RowIdServicio;
		case 13:
			return this.IdSitio;
		default:
			// Indices outside 0 to 13 return null.
			return null;
		}
	}

	@Override
	public void getPropertyInfo(int index, Hashtable hashtable, PropertyInfo info)
	{
		// The names set here match the element names the constructor reads, and an unknown index
		// leaves info untouched.
		switch (index)
		{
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
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "NumeroServicio";
			break;
		case 4:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "CodigoEstado";
			break;
		case 5:
			info.type =  Date.class;
			info.name = "FechaHora";
			break;
		case 6:
			info.type = PropertyInfo.LONG_CLASS;
			info.name = "GpsLatitud";
			break;
		case 7:
			info.type =  PropertyInfo.LONG_CLASS;
			info.name = "GpsLongitud";
			break;
		case 8:
			info.type =  PropertyInfo.INTEGER_CLASS;
			info.name = "CellId";
			break;
		case 9:
			info.type =  PropertyInfo.INTEGER_CLASS;
			info.name = "CellLac";
			break;
		case 10:
			info.type =  PropertyInfo.BOOLEAN_CLASS;
			info.name = "Gps";
			break;
		case 11:
			info.type =  PropertyInfo.STRING_CLASS;
			info.name = "RowIdLinea";
			break;
		case 12:
			info.type =  PropertyInfo.STRING_CLASS;
			info.name = "RowIdServicio";
			break;
		case 13:
			info.type =  PropertyInfo.INTEGER_CLASS;
			info.name = "IdSitio";
			break;
		}
	}

	@Override
	public void setProperty(int index, Object value)
	{
		// A null value throws NullPointerException through toString, and an unknown index is
		// ignored.
		switch (index)
		{
		case 0:
			this.Imei = value.toString();
			break;
		case 1:
			this.Serie = value.toString();
			break;
		case 2:
			this.Numero = Integer.parseInt(value.toString());
			break;
		case 3:
			this.NumeroServicio = Integer.parseInt(value.toString());
			break;
		case 4:
			this.CodigoEstado = Integer.parseInt(value.toString());
			break;
		case 5:
			// Unlike the constructor, this path reads the text with the legacy Date.parse syntax,
			// which throws IllegalArgumentException on text it cannot interpret.
			this.FechaHora = new Date(Date.parse(value.toString()));
			break;
		case 6:
			this.GpsLatitud = Double.parseDouble(value.toString());
			break;
		case 7:
			this.GpsLongitud = Double.parseDouble(value.toString());
			break;
		case 8:
			this.CellId = Integer.parseInt(value.toString());
			break;
		case 9:
			this.CellLac = Integer.parseInt(value.toString());
			break;
		case 10:
			// Follows the same rule as the constructor: only "true", ignoring case, sets the flag.
			this.Gps = Boolean.parseBoolean(value.toString());
			break;
		case 11:
			this.RowIdLinea = value.toString();
			break;
		case 12:
			this.RowIdServicio = value.toString();
			break;
		case 13:
			this.IdSitio = Integer.parseInt(value.toString());
			break;
		}
	}

	@Override
	public int getPropertyCount()
	{
		// Must equal the number of cases, 0 to 13, in the three switch methods.
		return 14;
	}

}
