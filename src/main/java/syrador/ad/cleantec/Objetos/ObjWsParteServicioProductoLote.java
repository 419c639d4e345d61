/*
 * Holds one lot entry of a product line in a service report, keyed by the report fields, NumLinea
 * and its own Id, plus the lot text and its quantity. The SoapObject constructor reads all eight
 * properties by name without presence checks. The four KvmSerializable methods map the same fields
 * to indexes 0 to 7 in one order that must stay aligned across their switches.
 */
package syrador.ad.cleantec.Objetos;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class ObjWsParteServicioProductoLote
		implements KvmSerializable {
	public static Class<ObjWsParteServicioProductoLote>	ObjWsParteServicioProductoLote_CLASS	= ObjWsParteServicioProductoLote.class;
	public String										Imei									= "";	//Indicar vacio
	public int											IdParteServicio							= 0;		//Indicar 0
	public String										Serie									= "";		//Indicar vacio
	public int											Numero									= 0;		//Indicar 0
	public int											NumLinea								= 0;		//Indicar 0
	public int											Id										= 0;
	public String										Lote									= "";
	public Double										Cantidad								= 0.0;
	
	public ObjWsParteServicioProductoLote() {
		super();
	}
	
	/**
	 * A null Obj keeps the defaults; a missing property or unparsable number makes the constructor
	 * throw.
	 */
	public ObjWsParteServicioProductoLote(SoapObject Obj) {
		super();
		if (Obj != null) {
			// Without a direct Imei property, the first child is used as the record and must be a
			// SoapObject.
			if (!Obj.hasProperty("Imei")) Obj = (SoapObject) Obj.getProperty(0);
			this.Imei = Obj.getProperty("Imei").toString();
			this.IdParteServicio = Integer.parseInt(Obj.getProperty("IdParteServicio").toString());
			this.Serie = Obj.getProperty("Serie").toString();
			this.Numero = Integer.parseInt(Obj.getProperty("Numero").toString());
			this.NumLinea = Integer.parseInt(Obj.getProperty("NumLinea").toString());
			this.Id = Integer.parseInt(Obj.getProperty("Id").toString());
			this.Lote = Obj.getProperty("Lote").toString();
			// Parsed as a double and stored boxed, so text such as 2.5 keeps its fraction.
			this.Cantidad = Double.parseDouble(Obj.getProperty("Cantidad").toString());
		}
	}
	
	/**
	 * Returns the boxed field for indexes 0 to 7, and null for any other index.
	 */
	@Override
	public Object getProperty(int index) {
		switch (index) {
			case (0): return Imei;
			case (1): return IdParteServicio;
			case (2): return Serie;
			case (3): return Numero;
			case (4): return NumLinea;
			case (5): return Id;
			case (6): return Lote;
			case (7): return Cantidad;
		}
		return null;
	}
	
	@Override
	public int getPropertyCount() {
		return 8;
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
				info.type = PropertyInfo.INTEGER_CLASS;
				info.name = "Id";
				break;
			case (6):
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "Lote";
				break;
			case (7):
				info.type = PropertyInfo.LONG_CLASS;
				info.name = "Cantidad";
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
				this.Id = Integer.parseInt(value.toString());
				break;
			case (6):
				this.Lote = value.toString();
				break;
			case (7):
				this.Cantidad = Double.parseDouble(value.toString());
				break;
		}
	}
}
