/*
 * Carries one product line of a task between a SOAP service and the app: quantities, prices,
 * discounts, two flags, optional serial, batch and scope codes, and a start and end date. The
 * SoapObject constructor reads nineteen elements that must be present, then five optional ones
 * whose fields keep their defaults when absent. getProperty, getPropertyInfo and setProperty map
 * positions 0 to 23 to the same fields in the same order. getPropertyCount fixes that count at 24,
 * so ksoap2 serializes all of them.
 */
package syrador.ad.cleantec.Objetos;

import syrador.ad.cleantec.FechaVacia;

import java.util.Date;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class ObjWsTareaProducto implements KvmSerializable
{

	public static Class<ObjWsTareaProducto> ObjWsTareaProducto_CLASS = ObjWsTareaProducto.class;

	public String Imei = "";
	public int IdTarea = 0;
	public String Serie = "";
	public int Numero = 0;
	public int NumeroServicio = 0;
	public String RowIdServicio = "";
	public int NumLinea = 0;
	public int CodigoProducto = 0;
	public String Descripcion = "";
	/**
	 * The boxed Doubles start at 0.0, so getProperty returns a number rather than null for a
	 * record built with the default constructor.
	 */
	public Double CantidadSugerida = 0.0, Cantidad = 0.0, PrecioVenta = 0.0, PrecioCompra = 0.0, DtoVenta = 0.0, DtoCompra = 0.0;
	public String Observaciones = "";
	/**
	 * Both boxed flags start false for the same reason.
	 */
	public Boolean EsCompra = false, Traspasado = false;
	public String RowIdLinea = "";
	public String NumeroSerie = "";
	public String Lote = "";
	public String CodigoAmbito = "";
	/**
	 * Both dates keep the FechaVacia value unless the response supplies them.
	 */
	public Date FechaInicio = (new FechaVacia().getDate());
	public Date FechaFin = (new FechaVacia().getDate());

	public ObjWsTareaProducto()
	{
	}

	public ObjWsTareaProducto(SoapObject response)
	{
		// With a null response every field keeps its default.
		if (response != null)
		{
			SoapObject item = response;

			// The data may come wrapped in an outer element
			if (!item.hasProperty("Imei"))
				item = (SoapObject) response.getProperty(0);

			this.Imei = item.getProperty("Imei").toString();
			// The integer elements must hold whole-number text, or Integer.parseInt throws
			// NumberFormatException.
			this.IdTarea = Integer.parseInt(item.getProperty("IdTarea").toString());
			this.Serie = item.getProperty("Serie").toString();
			this.Numero = Integer.parseInt(item.getProperty("Numero").toString());
			this.NumeroServicio = Integer.parseInt(item.getProperty("NumeroServicio").toString());
			this.RowIdServicio = item.getProperty("RowIdServicio").toString();
			this.NumLinea = Integer.parseInt(item.getProperty("NumLinea").toString());
			this.CodigoProducto = Integer.parseInt(item.getProperty("CodigoProducto").toString());
			this.Descripcion = item.getProperty("Descripcion").toString();
			// Double.parseDouble accepts decimal text such as "2.5" and throws
			// NumberFormatException on empty or non-numeric text; this holds for each of the six
			// amounts.
			this.CantidadSugerida = Double.parseDouble(item.getProperty("CantidadSugerida").toString());
			this.Cantidad = Double.parseDouble(item.getProperty("Cantidad").toString());
			this.PrecioVenta = Double.parseDouble(item.getProperty("PrecioVenta").toString());
			this.PrecioCompra = Double.parseDouble(item.getProperty("PrecioCompra").toString());
			this.DtoVenta = Double.parseDouble(item.getProperty("DtoVenta").toString());
			this.DtoCompra = Double.parseDouble(item.getProperty("DtoCompra").toString());
			this.Observaciones = item.getProperty("Observaciones").toString();
			// Only "true", ignoring case, gives true; any other text, including "1", gives false.
			this.EsCompra = Boolean.parseBoolean(item.getProperty("EsCompra").toString());
			this.Traspasado = Boolean.parseBoolean(item.getProperty("Traspasado").toString());
			this.RowIdLinea = item.getProperty("RowIdLinea").toString();

			// When one of these three elements is absent, its field keeps the empty-string
			// default.
			if (item.hasProperty("NumeroSerie"))
				this.NumeroSerie = item.getProperty("NumeroSerie").toString();
			if (item.hasProperty("Lote"))
				this.Lote = item.getProperty("Lote").toString();
			if (item.hasProperty("CodigoAmbito"))
				this.CodigoAmbito = item.getProperty("CodigoAmbito").toString();
			// Only the part before the T is used, so any time of day or fractional seconds are
			// discarded and the result is midnight UTC of that day. For example, a date part with
			// month 12 and day 31 becomes Date.UTC(ano - 1900, 11, 31, 0, 0, 0). The date part
			// must be hyphen-separated year-month-day, or the indexing or parseInt throws.
			if (item.hasProperty("FechaInicio"))
			{
				String value = item.getProperty("FechaInicio").toString();
				String fecha = value.split("T")[0];
				int ano = Integer.parseInt(fecha.split("-")[0]), mes = Integer.parseInt(fecha.split("-")[1]), dia = Integer.parseInt(fecha.split("-")[2]);
				this.FechaInicio = new Date(Date.UTC(ano - 1900, mes - 1, dia, 0, 0, 0));
			}
			// Parsed exactly like FechaInicio, giving midnight UTC of the given day.
			if (item.hasProperty("FechaFin"))
			{
				String value = item.getProperty("FechaFin").toString();
				String fecha = value.split("T")[0];
				int ano = Integer.parseInt(fecha.split("-")[0]), mes = Integer.parseInt(fecha.split("-")[1]), dia = Integer.parseInt(fecha.split("-")[2]);
				this.FechaFin = new Date(Date.UTC(ano - 1900, mes - 1, dia, 0, 0, 0));
			}
		}
	}

	@Override
	public Object getProperty(int index)
	{
		// Positions follow field declaration order, and the constructor's optional elements occupy
		// the last five slots, 19 to 23.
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
			return this.CodigoProducto;
		case 8:
			return this.Descripcion;
		case 9:
			return this.CantidadSugerida;
		case 10:
			return this.Cantidad;
		case 11:
			return this.PrecioVenta;
		case 12:
			return this.PrecioCompra;
		case 13:
			return this.DtoVenta;
		case 14:
			return this.DtoCompra;
		case 15:
			return this.Observaciones;
		case 16:
			return this.EsCompra;
		case 17:
			return this.Traspasado;
		case 18:
			return this.RowIdLinea;
		case 19:
			return this.NumeroSerie;
		case 20:
			return this.Lote;
		case 21:
			return this.CodigoAmbito;
		case 22:
			return this.FechaInicio;
		case 23:
			return this.FechaFin;
		// Indices outside 0 to 23 return null.
		default:
			return null;
		}
	}

	@Override
	public void getPropertyInfo(int index, Hashtable hashtable, PropertyInfo info)
	{
		// The names set here are the element names the constructor reads, and an unknown index
		// leaves info untouched.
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
			info.type =  PropertyInfo.INTEGER_CLASS;
			info.name = "CodigoProducto";
			break;
		case 8:
			info.type =  PropertyInfo.STRING_CLASS;
			info.name = "Descripcion";
			break;
		case 9:
			info.type =  PropertyInfo.LONG_CLASS;
			info.name = "CantidadSugerida";
			break;
		case 10:
			info.type =  PropertyInfo.LONG_CLASS;
			info.name = "Cantidad";
			break;
		case 11:
			info.type =  PropertyInfo.LONG_CLASS;
			info.name = "PrecioVenta";
			break;
		case 12:
			info.type =  PropertyInfo.LONG_CLASS;
			info.name = "PrecioCompra";
			break;
		case 13:
			info.type =  PropertyInfo.LONG_CLASS;
			info.name = "DtoVenta";
			break;
		case 14:
			info.type =  PropertyInfo.LONG_CLASS;
			info.name = "DtoCompra";
			break;
		case 15:
			info.type =  PropertyInfo.STRING_CLASS;
			info.name = "Observaciones";
			break;
		case 16:
			info.type =  PropertyInfo.BOOLEAN_CLASS;
			info.name = "EsCompra";
			break;
		case 17:
			info.type =  PropertyInfo.BOOLEAN_CLASS;
			info.name = "Traspasado";
			break;
		case 18:
			info.type =  PropertyInfo.STRING_CLASS;
			info.name = "RowIdLinea";
			break;
		case 19:
			info.type =  PropertyInfo.STRING_CLASS;
			info.name = "NumeroSerie";
			break;
		case 20:
			info.type =  PropertyInfo.STRING_CLASS;
			info.name = "Lote";
			break;
		case 21:
			info.type =  PropertyInfo.STRING_CLASS;
			info.name = "CodigoAmbito";
			break;
		case 22:
			// The two date positions declare Date.class as their type.
			info.type =  Date.class;
			info.name = "FechaInicio";
			break;
		case 23:
			info.type =  Date.class;
			info.name = "FechaFin";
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
			this.CodigoProducto = Integer.parseInt(value.toString());
			break;
		case 8:
			this.Descripcion = value.toString();
			break;
		case 9:
			// The six amounts are parsed from text, so a value such as "2.5" becomes 2.5, while
			// non-numeric text throws NumberFormatException.
			this.CantidadSugerida = Double.parseDouble(value.toString());
			break;
		case 10:
			this.Cantidad = Double.parseDouble(value.toString());
			break;
		case 11:
			this.PrecioVenta = Double.parseDouble(value.toString());
			break;
		case 12:
			this.PrecioCompra = Double.parseDouble(value.toString());
			break;
		case 13:
			this.DtoVenta = Double.parseDouble(value.toString());
			break;
		case 14:
			this.DtoCompra = Double.parseDouble(value.toString());
			break;
		case 15:
			this.Observaciones = value.toString();
			break;
		case 16:
			this.EsCompra = Boolean.parseBoolean(value.toString());
			break;
		case 17:
			this.Traspasado = Boolean.parseBoolean(value.toString());
			break;
		case 18:
			this.RowIdLinea = value.toString();
			break;
		case 19:
			this.NumeroSerie = value.toString();
			break;
		case 20:
			this.Lote = value.toString();
			break;
		case 21:
			this.CodigoAmbito = value.toString();
			break;
		case 22:
			// Uses the legacy Date.parse syntax, which throws IllegalArgumentException on text it
			// cannot read. Unlike the constructor, it keeps whatever time of day the text holds
			// instead of forcing midnight UTC.
			this.FechaInicio = new Date(Date.parse(value.toString()));
			break;
		case 23:
			this.FechaFin = new Date(Date.parse(value.toString()));
			break;
		}
	}

	@Override
	public int getPropertyCount()
	{
		// Must equal the number of cases, 0 to 23, in the three switch methods.
		return 24;
	}

}
