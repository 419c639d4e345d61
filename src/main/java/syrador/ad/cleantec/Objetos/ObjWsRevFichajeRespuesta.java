/*
 * Maps one answer record between a ksoap2 SoapObject and Java fields. The SoapObject constructor
 * reads each field by element name. getPropertyCount, getPropertyInfo, getProperty and setProperty
 * expose the same seventeen fields by position for ksoap2 to write or fill. Those four positional
 * methods must keep one shared numbering, from 0 for Imei up to 16 for RespuestaMemo; moving or
 * inserting a field in one switch without the others puts values under the wrong names or types.
 */
package syrador.ad.cleantec.Objetos;

import syrador.ad.cleantec.FechaVacia;

import java.util.Date;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class ObjWsRevFichajeRespuesta implements KvmSerializable {

	public static Class<ObjWsRevFichajeRespuesta> ObjWsRevFichajeRespuesta_CLASS = ObjWsRevFichajeRespuesta.class;

	public String Imei = "";
	public String PSerie = "";
	public int PNumero = 0;
	public int NumeroLinea = 0;
	/**
	 * Starts from the value FechaVacia gives, so an object made without a response still carries
	 * that date until one is read or set.
	 */
	public Date Fecha = new FechaVacia().getDate();
	/**
	 * Defaults to true until a response replaces it; any text other than true, in any letter case,
	 * then makes it false.
	 */
	public boolean EsSalida = true;
	public String Serie = "";
	public int Numero = 0;
	public int NumeroServicio = 0;
	public int CodigoCuestionario = 0;
	public int NumeroPregunta = 0;
	public String Respuesta = "";
	public int TipoServicio = 0;
	public int CodigoEmpleado = 0;
	public String rowguid = "";
	public String RowidServicio = "";
	public String RespuestaMemo = "";

	public ObjWsRevFichajeRespuesta() {
		super();
	}

	/**
	 * Null input leaves every field at its default. Fields read without a hasProperty check must
	 * be present in the response; only RespuestaMemo is optional. Numbers go through
	 * Integer.parseInt, so non-numeric text throws NumberFormatException partway through, and
	 * fields assigned before it keep their new values.
	 */
	public ObjWsRevFichajeRespuesta(SoapObject value) {

		if (value != null) {

			// The fields may come wrapped in an outer element
			SoapObject soapObject;
			// When Imei is not a direct child, the record is taken from the first child, which
			// must itself be a SoapObject or the cast throws ClassCastException.
			if(value.hasProperty("Imei"))
				soapObject= value;
			else
				soapObject = (SoapObject)value.getProperty(0);

			Imei = soapObject.getProperty("Imei").toString();

			PSerie = soapObject.getProperty("PSerie").toString();

			PNumero = Integer.parseInt(soapObject.getProperty("PNumero").toString());

			NumeroLinea = Integer.parseInt(soapObject.getProperty("NumeroLinea").toString());

			// Only the text before T is used, split on - into year, month and day, so any time of
			// day is dropped. Date.UTC takes the year minus 1900 and a zero-based month: year 2000
			// and month 12 become 100 and 11, and the result is midnight UTC of that day.
			String cDate = soapObject.getProperty("Fecha").toString();
			String []dias = cDate.split("T");
			String []dia = dias[0].split("-");
			Fecha = new Date(Date.UTC(Integer.parseInt(dia[0]) - 1900,Integer.parseInt(dia[1]) - 1,Integer.parseInt(dia[2]),0,0,0));

			EsSalida = Boolean.parseBoolean(soapObject.getProperty("EsSalida").toString());

			Serie = soapObject.getProperty("Serie").toString();

			Numero = Integer.parseInt(soapObject.getProperty("Numero").toString());

			NumeroServicio = Integer.parseInt(soapObject.getProperty("NumeroServicio").toString());

			CodigoCuestionario = Integer.parseInt(soapObject.getProperty("CodigoCuestionario").toString());

			NumeroPregunta = Integer.parseInt(soapObject.getProperty("NumeroPregunta").toString());

			Respuesta = soapObject.getProperty("Respuesta").toString();

			TipoServicio = Integer.parseInt(soapObject.getProperty("TipoServicio").toString());

			CodigoEmpleado = Integer.parseInt(soapObject.getProperty("CodigoEmpleado").toString());

			rowguid = soapObject.getProperty("rowguid").toString();

			RowidServicio = soapObject.getProperty("RowidServicio").toString();

			// When RespuestaMemo is absent the field keeps its empty default instead of failing
			// the read.
			if(soapObject.hasProperty("RespuestaMemo"))
				RespuestaMemo = soapObject.getProperty("RespuestaMemo").toString();

		}
	}

	/**
	 * Returns the field at the index ksoap2 asks for, with int and boolean values boxed; any index
	 * outside 0 to 16 gives null.
	 */
	@Override
	public Object getProperty(int index) {


		switch (index) {

			case 0:
				return Imei;
			case 1:
				return PSerie;
			case 2:
				return PNumero;
			case 3:
				return NumeroLinea;
			case 4:
				return Fecha;
			case 5:
				return EsSalida;
			case 6:
				return Serie;
			case 7:
				return Numero;
			case 8:
				return NumeroServicio;
			case 9:
				return CodigoCuestionario;
			case 10:
				return NumeroPregunta;
			case 11:
				return Respuesta;
			case 12:
				return TipoServicio;
			case 13:
				return CodigoEmpleado;
			case 14:
				return rowguid;
			case 15:
				return RowidServicio;
			case 16:
				return RespuestaMemo;

		}

		return null;
	}

	@Override
	public int getPropertyCount() {
		// Must equal the number of cases in the three positional switches, since ksoap2 asks for
		// indexes 0 up to this count minus one.
		return 17;
	}

	/**
	 * Gives ksoap2 the element name and type for each index; an index with no case leaves info
	 * unchanged. The names match the ones the constructor reads, so a record that is read and sent
	 * back keeps the same element names.
	 */
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {

		switch (index) {

			case 0:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "Imei";
				break;
			case 1:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "PSerie";
				break;
			case 2:
				info.type = PropertyInfo.INTEGER_CLASS;
				info.name = "PNumero";
				break;
			case 3:
				info.type = PropertyInfo.INTEGER_CLASS;
				info.name = "NumeroLinea";
				break;
			case 4:
				info.type = Date.class;
				info.name = "Fecha";
				break;
			case 5:
				info.type = PropertyInfo.BOOLEAN_CLASS;
				info.name = "EsSalida";
				break;
			case 6:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "Serie";
				break;
			case 7:
				info.type = PropertyInfo.INTEGER_CLASS;
				info.name = "Numero";
				break;
			case 8:
				info.type = PropertyInfo.INTEGER_CLASS;
				info.name = "NumeroServicio";
				break;
			case 9:
				info.type = PropertyInfo.INTEGER_CLASS;
				info.name = "CodigoCuestionario";
				break;
			case 10:
				info.type = PropertyInfo.INTEGER_CLASS;
				info.name = "NumeroPregunta";
				break;
			case 11:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "Respuesta";
				break;
			case 12:
				info.type = PropertyInfo.INTEGER_CLASS;
				info.name = "TipoServicio";
				break;
			case 13:
				info.type = PropertyInfo.INTEGER_CLASS;
				info.name = "CodigoEmpleado";
				break;
			case 14:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "rowguid";
				break;
			case 15:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "RowidServicio";
				break;
			case 16:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "RespuestaMemo";
				break;
		}

	}

	/**
	 * Stores a value at the given index, converting from its text form; unknown indexes are
	 * ignored, and a null value throws NullPointerException at toString.
	 */
	@Override
	public void setProperty(int index, Object value) {

		switch(index) {
			case 0:
				Imei = value.toString();
				break;
			case 1:
				PSerie = value.toString();
				break;
			case 2:
				PNumero = Integer.parseInt(value.toString());
				break;
			case 3:
				NumeroLinea = Integer.parseInt(value.toString());
				break;
			case 4:
				// Uses Date.parse on the whole text rather than the constructor's split on T and
				// -, so the two paths accept different date text; text Date.parse cannot read
				// throws IllegalArgumentException.
				Fecha = new Date(Date.parse(value.toString()));
				break;
			case 5:
				EsSalida = Boolean.parseBoolean(value.toString());
				break;
			case 6:
				Serie = value.toString();
				break;
			case 7:
				Numero = Integer.parseInt(value.toString());
				break;
			case 8:
				NumeroServicio = Integer.parseInt(value.toString());
				break;
			case 9:
				CodigoCuestionario = Integer.parseInt(value.toString());
				break;
			case 10:
				NumeroPregunta = Integer.parseInt(value.toString());
				break;
			case 11:
				Respuesta = value.toString();
				break;
			case 12:
				TipoServicio = Integer.parseInt(value.toString());
				break;
			case 13:
				CodigoEmpleado = Integer.parseInt(value.toString());
				break;
			case 14:
				rowguid = value.toString();
				break;
			case 15:
				RowidServicio = value.toString();
				break;
			case 16:
				RespuestaMemo = value.toString();
				break;
		}
	}

}
