/*
 * Carries one pause line of a service report between a ksoap2 web service and seven public fields.
 * The SoapObject constructor reads only the five identifying fields, so HoraInicio and HoraFin
 * stay null on that path. They are filled only through setProperty or direct assignment. The
 * KvmSerializable methods map all seven fields to indexes 0 to 6 in one order shared by their
 * switches.
 */
package syrador.ad.cleantec.Objetos;

import java.util.Date;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class ObjWsParteServicioPausa
		implements KvmSerializable {
	public static Class<ObjWsParteServicioPausa>	ObjWsParteServicioPausa_CLASS	= ObjWsParteServicioPausa.class;
	public String									Imei							= "";
	public int										IdParteServicio					= 0;
	public String									Serie							= "";
	public int										Numero							= 0;
	public int										NumLinea						= 0;
	public Date										HoraInicio						= null;
	public Date										HoraFin							= null;
	
	public ObjWsParteServicioPausa() {
		super();
	}
	
	/**
	 * A null Obj leaves all fields at their defaults. The five properties are read with no
	 * presence check, and NumLinea must be integer text.
	 */
	public ObjWsParteServicioPausa(SoapObject Obj) {
		super();
		if (Obj != null) {
			// A response without a direct Imei property is unwrapped to its first child, which
			// must be a SoapObject.
			if (!Obj.hasProperty("Imei")) Obj = (SoapObject) Obj.getProperty(0);
			this.Imei = Obj.getProperty("Imei").toString();
			this.IdParteServicio = Integer.parseInt(Obj.getProperty("IdParteServicio").toString());
			this.Serie = Obj.getProperty("Serie").toString();
			this.Numero = Integer.parseInt(Obj.getProperty("Numero").toString());
			this.NumLinea = Integer.parseInt(Obj.getProperty("NumLinea").toString());
		}
	}
	
	@Override
	public Object getProperty(int index) {
		switch (index) {
			case (0): return Imei;
			case (1): return IdParteServicio;
			case (2): return Serie;
			case (3): return Numero;
			case (4): return NumLinea;
			// Both times can be null here, since neither constructor assigns them.
			case (5): return HoraInicio;
			case (6): return HoraFin;
		}
		return null;
	}
	
	@Override
	public int getPropertyCount() {
		return 7;
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		switch (index) {
			case (0):
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "Imei";
				break;
			case (1):
				info.type = PropertyInfo.INTEGER_CLASS;
				info.name = "IdParteServicio";
				break;
			case (2):
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "Serie";
				break;
			case (3):
				info.type = PropertyInfo.INTEGER_CLASS;
				info.name = "Numero";
				break;
			case (4):
				info.type = PropertyInfo.INTEGER_CLASS;
				info.name = "NumLinea";
				break;
			case (5):
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "HoraInicio";
				break;
			case (6):
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "HoraFin";
				break;
		}
	}
	
	@Override
	public void setProperty(int index, Object value) {
		switch (index) {
			case (0):
				this.Imei = value.toString();
				break;
			case (1):
				this.IdParteServicio = Integer.parseInt(value.toString());
				break;
			case (2):
				this.Serie = value.toString();
				break;
			case (3):
				this.Numero = Integer.parseInt(value.toString());
				break;
			case (4):
				this.NumLinea = Integer.parseInt(value.toString());
				break;
			case (5):
				// Date.parse returns milliseconds since the epoch for text it can read and throws
				// IllegalArgumentException otherwise; a null value fails earlier, at toString.
				this.HoraInicio = new Date(Date.parse(value.toString()));
				break;
			case (6):
				this.HoraFin= new Date(Date.parse(value.toString()));
				break;
		}
	}
}
