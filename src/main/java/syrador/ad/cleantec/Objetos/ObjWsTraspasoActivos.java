/*
 * Holds a seventeen-field record that is sent to and read from a SOAP service through ksoap2. The
 * SoapObject constructor starts from the no-argument defaults, unwraps one outer level if needed,
 * and reads every field, parsing the Fecha and Hora strings into UTC dates. getPropertyInfo,
 * getProperty and setProperty share one index order from 0 to 16, which ksoap2 follows for element
 * order when serializing.
 */
package syrador.ad.cleantec.Objetos;

import java.util.Date;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class ObjWsTraspasoActivos implements KvmSerializable {

	public static Class<ObjWsTraspasoActivos>	ObjWsTraspasoActivos_CLASS = ObjWsTraspasoActivos.class;
	public String	Imei;
	public int 		IdTraspaso;
	public Date 	Fecha;
	public Date		Hora;
	public int 		TipoActivo;
	public int 		CodigoOrigen;
	public int 		CodigoDestino;
	public String 	Observaciones;
	public String 	Serv_Serie;
	public int 		Serv_Numero;
	public int 		Serv_NumServicio;
	public String 	Serv_RowGuid;
	public int 		Serv_IdTarea;
	public Boolean 	Traspasado;
	public String 	Serie;
	public int 		Numero;
	public String 	RowGuid;
	
	/**
	 * Fecha and Hora default to the moment of construction. All other fields start empty, zero or
	 * false.
	 */
	public ObjWsTraspasoActivos() {
		this.Imei="";
		this.IdTraspaso=0;
		this.Fecha=new Date();
		this.Hora=new Date();
		this.TipoActivo=0;
		this.CodigoOrigen=0;
		this.CodigoDestino=0;
		this.Observaciones="";
		this.Serv_Serie="";
		this.Serv_Numero=0;
		this.Serv_NumServicio=0;
		this.Serv_RowGuid="";
		this.Serv_IdTarea=0;
		this.Traspasado=false;
		this.Serie="";
		this.Numero=0;
		this.RowGuid="";
	}
	
	public ObjWsTraspasoActivos(SoapObject datos) {
		this();
		if (datos!=null) {
			// If Imei is not a direct child, the first child is taken as the record itself and
			// cast to SoapObject.
			if (!datos.hasProperty("Imei")) {
				datos = (SoapObject) datos.getProperty(0);
			}

			this.Imei=datos.getProperty("Imei").toString();
			// Every field here, the dates included, is read without a hasProperty check, unlike
			// the optional times of the task record.
			this.IdTraspaso=Integer.parseInt(datos.getProperty("IdTraspaso").toString());
			
			String[] fechas;
			String[] horas;
			
			// Only the date part before 'T' is used, and the time is forced to 00:00:00 UTC. Year
			// and month are shifted for Date.UTC, so month text 01 becomes 0.
			fechas=datos.getProperty("Fecha").toString().split("T")[0].split("-");
			this.Fecha = new Date(Date.UTC(Integer.parseInt(fechas[0]) - 1900, Integer.parseInt(fechas[1]) - 1, Integer.parseInt(fechas[2]), 0, 0, 0));
			
			// Hora keeps both date and time. Only the first two characters of the seconds are
			// used, so 45.123 gives 45. Seconds text shorter than two characters throws
			// StringIndexOutOfBoundsException.
			String[] partesHora=datos.getProperty("Hora").toString().split("T");
			horas=partesHora[0].split("-");
			String[] hms=partesHora[1].split(":");
			this.Hora = new Date(Date.UTC(Integer.parseInt(horas[0]) - 1900, Integer.parseInt(horas[1]) - 1, Integer.parseInt(horas[2]),
					Integer.parseInt(hms[0]), Integer.parseInt(hms[1]), Integer.parseInt(hms[2].substring(0, 2))));
						
			this.TipoActivo=Integer.parseInt(datos.getProperty("TipoActivo").toString());
			this.CodigoOrigen=Integer.parseInt(datos.getProperty("CodigoOrigen").toString());
			this.CodigoDestino=Integer.parseInt(datos.getProperty("CodigoDestino").toString());
			this.Observaciones=datos.getProperty("Observaciones").toString();
			this.Serv_Serie=datos.getProperty("Serv_Serie").toString();
			this.Serv_Numero=Integer.parseInt(datos.getProperty("Serv_Numero").toString());
			this.Serv_NumServicio=Integer.parseInt(datos.getProperty("Serv_NumServicio").toString());
			this.Serv_RowGuid=datos.getProperty("Serv_RowGuid").toString();
			this.Serv_IdTarea=Integer.parseInt(datos.getProperty("Serv_IdTarea").toString());
			// Boolean.parseBoolean gives true only for text equal to true, ignoring case. Anything
			// else, including empty text, gives false.
			this.Traspasado=Boolean.parseBoolean(datos.getProperty("Traspasado").toString());
			this.Serie=datos.getProperty("Serie").toString();
			this.Numero=Integer.parseInt(datos.getProperty("Numero").toString());
			this.RowGuid=datos.getProperty("RowGuid").toString();
		}
	}

	@Override
	public Object getProperty(int index) {
		switch (index) {
			case 0: return Imei;
			case 1: return IdTraspaso;
			case 2: return Fecha;
			case 3: return Hora;
			case 4: return TipoActivo;
			case 5: return CodigoOrigen;
			case 6: return CodigoDestino;
			case 7: return Observaciones;
			case 8: return Serv_Serie;
			case 9: return Serv_Numero;
			case 10: return Serv_NumServicio;
			case 11: return Serv_RowGuid;
			case 12: return Serv_IdTarea;
			case 13: return Traspasado;
			case 14: return Serie;
			case 15: return Numero;
			case 16: return RowGuid;
			default: return null;
		}
	}

	@Override
	public void getPropertyInfo(int index, Hashtable hashtable, PropertyInfo info) {
		switch (index) {
		case 0:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Imei";
			break;
		case 1:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "IdTraspaso";
			break;
		case 2:
			info.type = Date.class;
			info.name = "Fecha";
			break;
		case 3:
			info.type = Date.class;
			info.name = "Hora";
			break;
		case 4:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "TipoActivo";
			break;
		case 5:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "CodigoOrigen";
			break;
		case 6:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "CodigoDestino";
			break;
		case 7:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Observaciones";
			break;
		case 8:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Serv_Serie";
			break;
		case 9:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "Serv_Numero";
			break;
		case 10:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "Serv_NumServicio";
			break;
		case 11:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Serv_RowGuid";
			break;
		case 12:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "Serv_IdTarea";
			break;
		case 13:
			info.type = PropertyInfo.BOOLEAN_CLASS;
			info.name = "Traspasado";
			break;
		case 14:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Serie";
			break;
		case 15:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "Numero";
			break;
		case 16:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "RowGuid";
			break;
		default:
			break;
		}
	}

	
	@Override
	public void setProperty(int index, Object obj) {
		switch (index) {
			case 0: Imei = obj.toString(); break;
			case 1: IdTraspaso = Integer.parseInt(obj.toString()); break;
			case 2: Fecha=new Date(Date.parse(obj.toString())); break;
			case 3: Hora=new Date(Date.parse(obj.toString())); break;
			case 4: TipoActivo = Integer.parseInt(obj.toString()); break;
			case 5: CodigoOrigen = Integer.parseInt(obj.toString()); break;
			case 6: CodigoDestino = Integer.parseInt(obj.toString()); break;
			case 7: Observaciones = obj.toString(); break;
			case 8: Serv_Serie = obj.toString(); break;
			case 9: Serv_Numero = Integer.parseInt(obj.toString()); break;
			case 10: Serv_NumServicio = Integer.parseInt(obj.toString()); break;
			case 11: Serv_RowGuid = obj.toString(); break;
			case 12: Serv_IdTarea = Integer.parseInt(obj.toString()); break;
			case 13: Traspasado = Boolean.parseBoolean(obj.toString()); break;
			case 14: Serie = obj.toString(); break;
			case 15: Numero = Integer.parseInt(obj.toString()); break;
			case 16: RowGuid = obj.toString(); break;
		}
	}

	@Override
	public int getPropertyCount() {
		return 17;
	}
}
