/*
 * Carries one service work-part record between the app and a SOAP service through ksoap2's
 * KvmSerializable contract. The SoapObject constructor reads a received record by property name.
 * getProperty, getPropertyInfo and setProperty expose the same 30 fields by index 0 to 29, for
 * ksoap2 to write out and fill in. Those three switches and getPropertyCount must stay in step: if
 * one case is shifted, a value goes out under another field's name. Optional properties missing
 * from a received record keep their declared defaults.
 */
package syrador.ad.cleantec.Objetos;

import syrador.ad.cleantec.FechaVacia;

import java.util.Date;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Objeto para asignar Parte de trabajo Servicio
 *	ObjWsParteTrabajoServicio
 */
public class ObjWsParteTrabajoServicio implements KvmSerializable {

	/**
	 * String fields start empty rather than null, so a record built with the no-argument
	 * constructor returns empty text from getProperty until the fields are set.
	 */
	public String Imei = "", Serie = "", CodigoZona = "", Observaciones = "", 
			      Area = "", RowGuid = "", FirmaEntrada = "", FirmaSalida = "";
	/**
	 * UtcOffset_Entrada and UtcOffset_Salida start at -999, not 0, and keep that value when a
	 * received record omits them, so an absent offset stays distinct from a real offset of 0.
	 */
	public int IdParte = 0, Numero = 0, NumeroLinea = 0, MotivoEntrada = 0, MotivoSalida = 0, CodigoEmpleado = 0, CodigoSitio = 0,
			      TipoServicio = 0, Entd_Cellid = 0, Entd_Lac = 0, Sald_Cellid = 0, Sald_Lac = 0, UtcOffset_Entrada = -999, UtcOffset_Salida = -999, 
			      TipoServicio_Salida = 0	;
	/**
	 * Both dates default to FechaVacia's getDate, with a separate FechaVacia created for each
	 * field.
	 */
	public Date HoraEntrada = (new FechaVacia()).getDate(), HoraSalida = (new FechaVacia()).getDate();
	public Boolean Traspasado = false;
	public double Entd_Latitud = 0, Entd_Longitud = 0, Sald_Latitud = 0, Sald_Longitud = 0;

	public ObjWsParteTrabajoServicio() {
	}

    /**
     * A null SoapObject leaves every field at its declared default.
     */
    public ObjWsParteTrabajoServicio(SoapObject SoapObj) {
    	// Recogemos los datos del Objeto Obtenido
    	if(SoapObj!=null) {
    		Object objContenedor = null;
    		// Vamos a procesar resultado
    		if (!SoapObj.hasProperty("Imei")) {
    			objContenedor = SoapObj.getProperty(0);
    			SoapObj = (SoapObject) objContenedor;
			}
				
    		// The properties up to RowGuid are read with no hasProperty check, so each must be
    		// present. The numeric ones go through Integer.parseInt, which throws
    		// NumberFormatException on empty or non-numeric text.
    		Imei=SoapObj.getProperty("Imei").toString();  
			IdParte=Integer.parseInt(SoapObj.getProperty("IdParte").toString());
			Serie=SoapObj.getProperty("Serie").toString();   
			
			//Asignación de Número de Parte
			Numero=Integer.parseInt(SoapObj.getProperty("Numero").toString());
			NumeroLinea=Integer.parseInt(SoapObj.getProperty("NumeroLinea").toString());
			
			//2022-02-24T00:00:00
			String[] fechaEntrada = SoapObj.getProperty("HoraEntrada").toString().split("T")[0].split("-");
			// Only the part before T is kept, so the time of day is dropped and the result is
			// midnight UTC of that day. Date.UTC takes the year minus 1900 and a zero-based month,
			// so a year part of 2021 becomes 121 and a month part of 07 becomes 6.
			HoraEntrada=new Date(Date.UTC(Integer.parseInt(fechaEntrada[0]) - 1900, Integer.parseInt(fechaEntrada[1]) - 1, Integer.parseInt(fechaEntrada[2]), 0, 0, 0));
			
			String[] fechaSalida = SoapObj.getProperty("HoraSalida").toString().split("T")[0].split("-");
			// Same date-only conversion as HoraEntrada; the text must hold at least year, month
			// and day separated by dashes, or the array index throws.
			HoraSalida=new Date(Date.UTC(Integer.parseInt(fechaSalida[0]) - 1900, Integer.parseInt(fechaSalida[1]) - 1, Integer.parseInt(fechaSalida[2]), 0, 0, 0));
			
			MotivoEntrada=Integer.parseInt(SoapObj.getProperty("MotivoEntrada").toString());
			MotivoSalida=Integer.parseInt(SoapObj.getProperty("MotivoSalida").toString());
			CodigoEmpleado=Integer.parseInt(SoapObj.getProperty("CodigoEmpleado").toString());
			CodigoSitio=Integer.parseInt(SoapObj.getProperty("CodigoSitio").toString());
			CodigoZona=SoapObj.getProperty("CodigoZona").toString();
			Observaciones=SoapObj.getProperty("Observaciones").toString();
			TipoServicio=Integer.parseInt(SoapObj.getProperty("TipoServicio").toString());
			// Boolean.parseBoolean gives true only for the text true in any letter case; any other
			// text, including 1, gives false.
			Traspasado=Boolean.parseBoolean(SoapObj.getProperty("Traspasado").toString());
			Area=SoapObj.getProperty("Area").toString();
			
			//Asignación de GUID Parte 
			RowGuid=SoapObj.getProperty("RowGuid").toString(); 
			
			// Campos opcionales
			if (SoapObj.hasProperty("TipoServicio_Salida")) { TipoServicio_Salida = Integer.parseInt(SoapObj.getProperty("TipoServicio_Salida").toString()); }
			// Each optional property is parsed only when present; when absent, the field keeps its
			// declared default.
			if (SoapObj.hasProperty("FirmaEntrada")) { FirmaEntrada = SoapObj.getProperty("FirmaEntrada").toString(); }
			if (SoapObj.hasProperty("FirmaSalida")) { FirmaSalida = SoapObj.getProperty("FirmaSalida").toString(); }
			
			// Coordinates are parsed with Double.parseDouble, which expects a dot as the decimal
			// separator, whatever the device locale.
			if (SoapObj.hasProperty("Entd_Latitud")) { Entd_Latitud = Double.parseDouble(SoapObj.getProperty("Entd_Latitud").toString()); }
			if (SoapObj.hasProperty("Entd_Longitud")) { Entd_Longitud = Double.parseDouble(SoapObj.getProperty("Entd_Longitud").toString()); }
			if (SoapObj.hasProperty("Entd_Cellid")) { Entd_Cellid = Integer.parseInt(SoapObj.getProperty("Entd_Cellid").toString()); }
			if (SoapObj.hasProperty("Entd_Lac")) { Entd_Lac = Integer.parseInt(SoapObj.getProperty("Entd_Lac").toString()); }

			if (SoapObj.hasProperty("Sald_Latitud")) { Sald_Latitud = Double.parseDouble(SoapObj.getProperty("Sald_Latitud").toString()); }
			if (SoapObj.hasProperty("Sald_Longitud")) { Sald_Longitud = Double.parseDouble(SoapObj.getProperty("Sald_Longitud").toString()); }
			if (SoapObj.hasProperty("Sald_Cellid")) { Sald_Cellid = Integer.parseInt(SoapObj.getProperty("Sald_Cellid").toString()); }
			if (SoapObj.hasProperty("Sald_Lac")) { Sald_Lac = Integer.parseInt(SoapObj.getProperty("Sald_Lac").toString()); }
			
			// If either offset is absent, that field keeps its default of -999.
			if (SoapObj.hasProperty("UtcOffset_Entrada")) { UtcOffset_Entrada = Integer.parseInt(SoapObj.getProperty("UtcOffset_Entrada").toString()); }
			if (SoapObj.hasProperty("UtcOffset_Salida")) { UtcOffset_Salida = Integer.parseInt(SoapObj.getProperty("UtcOffset_Salida").toString()); }
    	}
    }
    
	/**
	 * Holds the class object of this type, for use wherever a Class reference to it is needed.
	 */
	public static Class<ObjWsParteTrabajoServicio> ObjWsParteTrabajoServicio_CLASS = ObjWsParteTrabajoServicio.class;
    
	@Override
	public Object getProperty(int index) {
		// The index order here is the order in which the fields are exposed, and it must match
		// getPropertyInfo and setProperty case by case.
		switch (index) {
		case 0:
			return Imei;
		case 1:
			return IdParte;
		case 2:
			return Serie;
		case 3:
			return Numero;
		case 4:
			return NumeroLinea;
		case 5:
			return HoraEntrada;
		case 6:
			return HoraSalida;
		case 7:
			return MotivoEntrada;
		case 8:
			return MotivoSalida;
		case 9:
			return CodigoEmpleado;
		case 10:
			return CodigoSitio;
		case 11:
			return CodigoZona;
		case 12:
			return Observaciones;
		case 13:
			return TipoServicio;
		case 14:
			return Traspasado;
		case 15:
			return Area;
		case 16:
			return RowGuid;
		case 17:
			return TipoServicio_Salida;
		case 18:
			return FirmaEntrada;
		case 19:
			return FirmaSalida;
		case 20:
			return Entd_Latitud;
		case 21:
			return Entd_Longitud;
		case 22:
			return Entd_Cellid;
		case 23:
			return Entd_Lac;
		case 24:
			return Sald_Latitud;
		case 25:
			return Sald_Longitud;
		case 26:
			return Sald_Cellid;
		case 27:
			return Sald_Lac;
		case 28:
			return UtcOffset_Entrada;
		case 29:
			return UtcOffset_Salida;
		}
		// Any index outside 0 to 29 returns null.
		return null;
	}

	@Override
	public int getPropertyCount() {
		// Must equal the number of cases in the three switches; raising it without adding cases
		// makes getProperty return null for the new indices.
		return 30;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo info) {
		// Fills in the name and type for one index. The Hashtable argument is not read, and an
		// index with no case leaves info unchanged.
		switch (index) {
		case 0:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Imei";
			break;
		case 1:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "IdParte";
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
			info.name = "NumeroLinea";
			break;
		case 5:
			// The two dates are declared as java.util.Date rather than as one of PropertyInfo's
			// text or number constants.
			info.type = Date.class;
			info.name = "HoraEntrada";
			break;
		case 6:
			info.type = Date.class;
			info.name = "HoraSalida";
			break;
		case 7:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "MotivoEntrada";
			break;
		case 8:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "MotivoSalida";
			break;
		case 9:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "CodigoEmpleado";
			break;
		case 10:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "CodigoSitio";
			break;
		case 11:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "CodigoZona";
			break;
		case 12:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Observaciones";
			break;
		case 13:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "TipoServicio";
			break;
		case 14:
			info.type = PropertyInfo.BOOLEAN_CLASS;
			info.name = "Traspasado";
			break;
		case 15:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Area";
			break;
		case 16:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "RowGuid";
			break;

		case 17:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "TipoServicio_Salida";
			break;
		case 18:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "FirmaEntrada";
			break;
		case 19:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "FirmaSalida";
			break;

		case 20:
			info.type = PropertyInfo.LONG_CLASS;//double
			info.name = "Entd_Latitud";
			break;
		case 21:
			info.type = PropertyInfo.LONG_CLASS;//double
			info.name = "Entd_Longitud";
			break;
		case 22:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "Entd_Cellid";
			break;
		case 23:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "Entd_Lac";
			break;

		case 24:
			info.type = PropertyInfo.LONG_CLASS;//double
			info.name = "Sald_Latitud";
			break;
		case 25:
			info.type = PropertyInfo.LONG_CLASS;//double
			info.name = "Sald_Longitud";
			break;
		case 26:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "Sald_Cellid";
			break;
		case 27:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "Sald_Lac";
			break;

		case 28:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "UtcOffset_Entrada";
			break;
		case 29:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "UtcOffset_Salida";
			break;
		}
	}

	@Override
	public void setProperty(int index, Object value) {
		// Every case converts through value.toString(), so a null value throws
		// NullPointerException. Numeric cases throw NumberFormatException on text that does not
		// parse.
		switch (index) {
		case 0:
			Imei = value.toString();
			break;
		case 1:
			IdParte = Integer.parseInt(value.toString());
			break;
		case 2:
			Serie = value.toString();
			break;
		case 3:
			Numero = Integer.parseInt(value.toString());
			break;
		case 4:
			NumeroLinea = Integer.parseInt(value.toString());
			break;
		case 5:
			// Unlike the constructor, this parses the whole string with Date.parse, so any time of
			// day in the text is kept rather than dropped.
			HoraEntrada = new Date(Date.parse(value.toString()));
			break;
		case 6:
			HoraSalida = new Date(Date.parse(value.toString()));
			break;
		case 7:
			MotivoEntrada = Integer.parseInt(value.toString());
			break;
		case 8:
			MotivoSalida = Integer.parseInt(value.toString());
			break;
		case 9:
			CodigoEmpleado = Integer.parseInt(value.toString());
			break;
		case 10:
			CodigoSitio = Integer.parseInt(value.toString());
			break;
		case 11:
			CodigoZona = value.toString();
			break;
		case 12:
			Observaciones = value.toString();
			break;
		case 13:
			TipoServicio = Integer.parseInt(value.toString());
			break;
		case 14:
			Traspasado = Boolean.parseBoolean(value.toString());
			break;
		case 15:
			Area = value.toString();
			break;
		case 16:
			RowGuid = value.toString();
			break;

		case 17:
			TipoServicio_Salida = Integer.parseInt(value.toString());
			break;
		case 18:
			FirmaEntrada = value.toString();
			break;
		case 19:
			FirmaSalida = value.toString();
			break;

		case 20:
			Entd_Latitud = Double.parseDouble(value.toString());
			break;
		case 21:
			Entd_Longitud = Double.parseDouble(value.toString());
			break;
		case 22:
			Entd_Cellid = Integer.parseInt(value.toString());
			break;
		case 23:
			Entd_Lac = Integer.parseInt(value.toString());
			break;

		case 24:
			Sald_Latitud = Double.parseDouble(value.toString());
			break;
		case 25:
			Sald_Longitud = Double.parseDouble(value.toString());
			break;
		case 26:
			Sald_Cellid = Integer.parseInt(value.toString());
			break;
		case 27:
			Sald_Lac = Integer.parseInt(value.toString());
			break;

		case 28:
			UtcOffset_Entrada = Integer.parseInt(value.toString());
			break;
		case 29:
			UtcOffset_Salida = Integer.parseInt(value.toString());
			break;
		// An unknown index is ignored, and no field changes.
		default:
			break;
		}
	}

}
