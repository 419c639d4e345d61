/*
 * Holds one seventeen-field task record that is read from and sent to a SOAP service through
 * ksoap2. The SoapObject constructor starts from fixed defaults, unwraps one outer level when
 * needed, reads every field, and turns the two optional timestamp strings into UTC dates. When
 * sending, ksoap2 walks indices 0 to getPropertyCount() minus one. For each index it calls
 * getPropertyInfo for the name and type and getProperty for the value, so those methods and
 * setProperty must keep one index order.
 */
package syrador.ad.cleantec.Objetos;

import syrador.ad.cleantec.FechaVacia;

import java.util.Date;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class ObjWsTareaRecurso implements KvmSerializable {

	public static Class<ObjWsTareaRecurso> ObjWsTareaRecurso_CLASS = ObjWsTareaRecurso.class;
	
	public String	Imei;
	public int		IdTarea;
	public String	Serie;
	public int		Numero;
	public int		NumeroServicio;
	public String	RowIdServicio;
	public int		NumLinea;
	public String	RowIdLinea;
	public int		TipoLinea;
	public String	Codigo;
	public int		CodigoInterno;
	public String	CodigoOficio;
	public int		Unidades;
	public String	Observaciones;
	public int		NumContacto;
	public Date 	HoraInicio;
	public Date		HoraFin;
	
	/**
	 * Every field starts as an empty string or zero, except Unidades, which starts at 1. Both
	 * times start as the date FechaVacia supplies and keep it until a parse replaces it.
	 */
	public ObjWsTareaRecurso() {
		this.Imei=""; this.IdTarea=0; this.Serie=""; this.Numero=0; this.NumeroServicio=0; this.RowIdServicio="";
		this.NumLinea=0; this.RowIdLinea=""; this.TipoLinea=0; this.Codigo=""; this.CodigoInterno=0; this.CodigoOficio="";
		this.Unidades=1; this.Observaciones=""; this.NumContacto=0; HoraInicio=new FechaVacia().getDate(); HoraFin=new FechaVacia().getDate();
	}
	
	public ObjWsTareaRecurso(SoapObject datos) {
		this.Imei=""; this.IdTarea=0; this.Serie=""; this.Numero=0; this.NumeroServicio=0; this.RowIdServicio="";
		this.NumLinea=0; this.RowIdLinea=""; this.TipoLinea=0; this.Codigo=""; this.CodigoInterno=0; this.CodigoOficio="";
		this.Unidades=1; this.Observaciones=""; this.NumContacto=0; HoraInicio=new FechaVacia().getDate(); HoraFin=new FechaVacia().getDate();
		if (datos!=null) {
			// When Imei is not a direct child, the record is taken to be wrapped one level deep
			// and the first child is used instead. If that child is not a SoapObject, the cast
			// throws ClassCastException.
			if (!datos.hasProperty("Imei")) {
				datos = (SoapObject) datos.getProperty(0);
			}
			// Integer fields go through toString and Integer.parseInt, so empty or decimal text
			// throws NumberFormatException out of the constructor.
			this.Imei = datos.getProperty("Imei").toString(); this.IdTarea = Integer.parseInt(datos.getProperty("IdTarea").toString()); this.Serie = datos.getProperty("Serie").toString(); this.Numero = Integer.parseInt(datos.getProperty("Numero").toString());
			this.NumeroServicio = Integer.parseInt(datos.getProperty("NumeroServicio").toString()); this.RowIdServicio = datos.getProperty("RowIdServicio").toString(); this.NumLinea = Integer.parseInt(datos.getProperty("NumLinea").toString());
			this.RowIdLinea = datos.getProperty("RowIdLinea").toString(); this.TipoLinea = Integer.parseInt(datos.getProperty("TipoLinea").toString()); this.Codigo = datos.getProperty("Codigo").toString();
			this.CodigoInterno = Integer.parseInt(datos.getProperty("CodigoInterno").toString()); this.CodigoOficio = datos.getProperty("CodigoOficio").toString(); this.Unidades = Integer.parseInt(datos.getProperty("Unidades").toString());
			this.Observaciones = datos.getProperty("Observaciones").toString(); this.NumContacto = Integer.parseInt(datos.getProperty("NumContacto").toString());
			
			// HoraInicio is optional and keeps its default when absent. The text is split at 'T'
			// into a date part split on '-' and a time part split on ':', so it must look like
			// yyyy-MM-ddTHH:mm:ss.
			if (datos.hasProperty("HoraInicio")) {
				String fecha=datos.getProperty("HoraInicio").toString();
				String[] fechas=fecha.split("T")[0].split("-");
				String[] horas=fecha.split("T")[1].split(":");
				// Date.UTC counts years from 1900 and months from 0, hence the adjustments: year
				// text 2020 becomes 120 and month text 05 becomes 4. Seconds are parsed whole, so
				// text such as 07.5 or a trailing zone makes parseInt throw.
				HoraInicio = new Date(Date.UTC(Integer.parseInt(fechas[0]) - 1900, Integer.parseInt(fechas[1]) - 1, Integer.parseInt(fechas[2]), Integer.parseInt(horas[0]), Integer.parseInt(horas[1]), Integer.parseInt(horas[2])));				
			}
			if (datos.hasProperty("HoraFin")) {
				String fecha=datos.getProperty("HoraFin").toString();
				String[] fechas=fecha.split("T")[0].split("-");
				String[] horas=fecha.split("T")[1].split(":");
				HoraFin = new Date(Date.UTC(Integer.parseInt(fechas[0]) - 1900, Integer.parseInt(fechas[1]) - 1, Integer.parseInt(fechas[2]), Integer.parseInt(horas[0]), Integer.parseInt(horas[1]), Integer.parseInt(horas[2])));
			}
		}
	}
	
	@Override
	public Object getProperty(int index) {
		switch (index) {
			case 0: return Imei;
			case 1: return IdTarea;
			case 2: return Serie;
			case 3: return Numero;
			case 4: return NumeroServicio;
			case 5: return RowIdServicio;
			case 6: return NumLinea;
			case 7: return RowIdLinea;
			case 8: return TipoLinea;
			case 9: return Codigo;
			case 10: return CodigoInterno;
			case 11: return CodigoOficio;
			case 12: return Unidades;
			case 13: return Observaciones;
			case 14: return NumContacto;
			case 15: return HoraInicio;
			case 16: return HoraFin;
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
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "RowIdLinea";
			break;
		case 8:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "TipoLinea";
			break;
		case 9:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Codigo";
			break;
		case 10:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "CodigoInterno";
			break;
		case 11:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "CodigoOficio";
			break;
		case 12:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "Unidades";
			break;
		case 13:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Observaciones";
			break;
		case 14:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "NumContacto";
			break;
		case 15:
			info.type = Date.class;
			info.name = "HoraInicio";
			break;
		case 16:
			info.type = Date.class;
			info.name = "HoraFin";
			break;
		default:
			break;
		}
	}

	@Override
	public void setProperty(int index, Object obj) {
		switch (index) {
			case 0: Imei = obj.toString(); break;
			case 1: IdTarea = Integer.parseInt(obj.toString()); break;
			case 2: Serie = obj.toString(); break;
			case 3: Numero = Integer.parseInt(obj.toString()); break;
			case 4: NumeroServicio = Integer.parseInt(obj.toString()); break;
			case 5: RowIdServicio = obj.toString(); break;
			case 6: NumLinea = Integer.parseInt(obj.toString()); break;
			case 7: RowIdLinea = obj.toString(); break;
			case 8: TipoLinea = Integer.parseInt(obj.toString()); break;
			case 9: Codigo = obj.toString(); break;
			case 10: CodigoInterno = Integer.parseInt(obj.toString()); break;
			case 11: CodigoOficio = obj.toString(); break;
			case 12: Unidades = Integer.parseInt(obj.toString()); break;
			case 13: Observaciones = obj.toString(); break;
			case 14: NumContacto = Integer.parseInt(obj.toString()); break;
			// Date.parse follows its own text rules rather than the hand-split parse of the
			// constructor, and throws IllegalArgumentException on text it cannot read.
			case 15: HoraInicio=new Date(Date.parse(obj.toString())); break;
			case 16: HoraFin=new Date(Date.parse(obj.toString())); break;
		}
	}

	@Override
	public int getPropertyCount() {
		return 17;
	}
}
