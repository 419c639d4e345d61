package syrador.ad.cleantec.Objetos;

import java.util.Date;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * Maps one line of an asset transfer to and from a ksoap2 SOAP object (type ObjTraspasoActivosLin),
 * using the same 0 to 9 index order in every accessor.
 */
public class ObjWsTraspasoActivosLinea implements KvmSerializable {

	public static Class<ObjWsTraspasoActivosLinea>	ObjWsTraspasoActivosLinea_CLASS = ObjWsTraspasoActivosLinea.class;
	public String	Imei;
	public int 		IdTraspaso;
	public int 		TipoActivo;
	public int 		CodigoActivo;
	public Date		Hora;
	public String 	Observaciones;
	public Boolean 	Traspasado;
	public String 	Serie;
	public int 		Numero;
	public int 		NumeroLinea;

	public ObjWsTraspasoActivosLinea() {
		this.Imei="";
		this.IdTraspaso=0;
		this.TipoActivo=0;
		this.CodigoActivo=0;
		this.Hora=new Date();
		this.Observaciones="";
		this.Traspasado=false;
		this.Serie="";
		this.Numero=0;
		this.NumeroLinea=0;
	}

	@Override
	public Object getProperty(int index) {
		switch (index) {
			case 0: return Imei;
			case 1: return IdTraspaso;
			case 2: return TipoActivo;
			case 3: return CodigoActivo;
			case 4: return Hora;
			case 5: return Observaciones;
			case 6: return Traspasado;
			case 7: return Serie;
			case 8: return Numero;
			case 9: return NumeroLinea;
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
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "TipoActivo";
			break;
		case 3:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "CodigoActivo";
			break;
		case 4:
			info.type = Date.class;
			info.name = "Hora";
			break;
		case 5:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Observaciones";
			break;
		case 6:
			info.type = PropertyInfo.BOOLEAN_CLASS;
			info.name = "Traspasado";
			break;
		case 7:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Serie";
			break;
		case 8:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "Numero";
			break;
		case 9:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "NumeroLinea";
			break;
		default:
			break;
		}
	}

	/**
	 * A null obj throws NullPointerException, and unknown indices are ignored.
	 */
	@Override
	public void setProperty(int index, Object obj) {
		switch (index) {
			case 0: Imei = obj.toString(); break;
			case 1: IdTraspaso = Integer.parseInt(obj.toString()); break;
			case 2: TipoActivo = Integer.parseInt(obj.toString()); break;
			case 3: CodigoActivo = Integer.parseInt(obj.toString()); break;
			// Date.parse throws IllegalArgumentException on text it cannot read.
			case 4: Hora=new Date(Date.parse(obj.toString())); break;
			case 5: Observaciones = obj.toString(); break;
			case 6: Traspasado = Boolean.parseBoolean(obj.toString()); break;
			case 7: Serie = obj.toString(); break;
			case 8: Numero = Integer.parseInt(obj.toString()); break;
			case 9: NumeroLinea = Integer.parseInt(obj.toString()); break;
		}
	}

	/**
	 * This must equal the number of cases in getProperty and getPropertyInfo.
	 */
	@Override
	public int getPropertyCount() {
		return 10;
	}
}
