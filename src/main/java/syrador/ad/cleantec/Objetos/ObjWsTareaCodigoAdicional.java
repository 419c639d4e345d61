/*
 * Maps one record between a SOAP response and ten typed fields, and back again for ksoap2
 * serialization. The SoapObject constructor reads each element by name. getProperty,
 * getPropertyInfo and setProperty reach the same fields by position 0 to 9, and getPropertyCount
 * tells ksoap2 how many positions to walk. The position-to-field mapping must stay identical in
 * all four methods, because ksoap2 pairs the name and type from getPropertyInfo with the value
 * from getProperty at each index.
 */
package syrador.ad.cleantec.Objetos;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class ObjWsTareaCodigoAdicional implements KvmSerializable
{

	public static Class<ObjWsTareaCodigoAdicional> ObjWsTareaCodigoAdicional_CLASS = ObjWsTareaCodigoAdicional.class;

	/**
	 * Fields start as empty strings or zero, so a record built with the default constructor
	 * serializes without nulls.
	 */
	public String Imei = "";
	public int IdTarea = 0;
	public String Serie = "";
	public int Numero = 0;
	public int NumeroServicio = 0;
	public String RowIdServicio = "";
	public int NumLinea = 0;
	public String Codigo = "";
	public int Cantidad = 0;
	public String RowIdLinea = "";

	public ObjWsTareaCodigoAdicional()
	{
	}

	/**
	 * With a null response every field keeps its default. Otherwise every element read below must
	 * be present, because reading a missing element by name throws, and so does Integer.parseInt
	 * on non-numeric text.
	 */
	public ObjWsTareaCodigoAdicional(SoapObject response)
	{
		if (response != null)
		{
			SoapObject item = response;

			// The data may come wrapped in an outer element
			if (!item.hasProperty("Imei"))
				item = (SoapObject) response.getProperty(0);

			this.Imei = item.getProperty("Imei").toString();
			// Integer.parseInt takes only whole-number text, so a value such as "3.0" raises
			// NumberFormatException.
			this.IdTarea = Integer.parseInt(item.getProperty("IdTarea").toString());
			this.Serie = item.getProperty("Serie").toString();
			this.Numero = Integer.parseInt(item.getProperty("Numero").toString());
			this.NumeroServicio = Integer.parseInt(item.getProperty("NumeroServicio").toString());
			this.RowIdServicio = item.getProperty("RowIdServicio").toString();
			this.NumLinea = Integer.parseInt(item.getProperty("NumLinea").toString());
			this.Codigo = item.getProperty("Codigo").toString();
			this.Cantidad = Integer.parseInt(item.getProperty("Cantidad").toString());
			this.RowIdLinea = item.getProperty("RowIdLinea").toString();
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
			return this.IdTarea;
		case 2:
			return this.Serie;
		case 3:
			return this.Numero;
		case 4:
			return this.NumeroServicio;
		case 5:
			return this.RowIdServicio;
		case 6:
			return this.NumLinea;
		case 7:
			return this.Codigo;
		case 8:
			return this.Cantidad;
		case 9:
			return this.RowIdLinea;
		default:
			// Indices outside 0 to 9 return null; callers that stay below getPropertyCount do not
			// reach this case.
			return null;
		}
	}

	@Override
	public void getPropertyInfo(int index, Hashtable hashtable, PropertyInfo info)
	{
		// An index outside 0 to 9 leaves info unchanged.
		switch (index)
		{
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
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "RowIdServicio";
			break;
		case 6:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "NumLinea";
			break;
		case 7:
			info.type =  PropertyInfo.STRING_CLASS;
			info.name = "Codigo";
			break;
		case 8:
			info.type =  PropertyInfo.INTEGER_CLASS;
			info.name = "Cantidad";
			break;
		case 9:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "RowIdLinea";
			break;
		}
	}

	@Override
	public void setProperty(int index, Object value)
	{
		// Every case calls toString on value, so a null value throws NullPointerException. A text
		// value such as "7" is parsed into the int fields. An unknown index is ignored.
		switch (index)
		{
		case 0:
			this.Imei = value.toString();
			break;
		case 1:
			this.IdTarea = Integer.parseInt(value.toString());
			break;
		case 2:
			this.Serie = value.toString();
			break;
		case 3:
			this.Numero = Integer.parseInt(value.toString());
			break;
		case 4:
			this.NumeroServicio = Integer.parseInt(value.toString());
			break;
		case 5:
			this.RowIdServicio = value.toString();
			break;
		case 6:
			this.NumLinea = Integer.parseInt(value.toString());
			break;
		case 7:
			this.Codigo = value.toString();
			break;
		case 8:
			this.Cantidad = Integer.parseInt(value.toString());
			break;
		case 9:
			this.RowIdLinea = value.toString();
			break;
		}
	}

	@Override
	public int getPropertyCount()
	{
		// Must change together with the cases in the three switch methods whenever a field is
		// added or removed.
		return 10;
	}

}
