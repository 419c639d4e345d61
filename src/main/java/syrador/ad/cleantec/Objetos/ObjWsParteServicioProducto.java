/*
 * Holds the twenty-one values of one product line of a service report and converts them to and
 * from ksoap2 SOAP objects. The SoapObject constructor reads every property by name with no
 * presence check, so a response must carry all of them. getPropertyCount, getPropertyInfo,
 * getProperty and setProperty expose the same fields by index 0 to 20. The three switches must
 * keep one shared order so the serializer pairs each value with its element name.
 */
package syrador.ad.cleantec.Objetos;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class ObjWsParteServicioProducto
		implements KvmSerializable {
	public static Class<ObjWsParteServicioProducto>	ObjWsParteServicioProducto_CLASS	= ObjWsParteServicioProducto.class;
	public String									Imei								= "";	//Indicar vacio
	public int										IdParteServicio						= 0;		//Indicar 0
	public String									Serie								= "";		//Indicar vacio
	public int										Numero								= 0;		//Indicar 0
	public String									RowIdServicio						= "";	//Indicar vacio
	public int										NumLinea							= 0;		//Indicar 0
	public int										CodigoProducto						= 0;		//Indicar 0
	public String									Descripcion							= "";	//Indicar vacio
	/**
	 * The amounts and the three flags below are boxed Double and Boolean. Unlike the int fields,
	 * they can be assigned null directly, and getProperty then returns null for that index.
	 */
	public Double									CantidadSugerida					= 0.0;		//Indicar 0.0
	public Double									Cantidad							= 0.0;		//Indicar 0.0
	public Double									PrecioVenta							= 0.0;		//Indicar 0.0
	public Double									PrecioCompra						= 0.0;		//Indicar 0.0
	public Double									DtoVenta							= 0.0;		//Indicar 0.0
	public Double									DtoCompra							= 0.0;		//Indicar 0.0
	public String									Observaciones						= "";	//Indicar vacio
	public Boolean									EsCompra							= false;
	public Boolean									Traspasado							= false;
	public String									RowIdLinea							= "";	//Indicar vacio
	public Boolean									Desechable							= false;
	public String									NumeroSerie							= "";	//Indicar vacio
	public String									Lote								= "";	//Indicar vacio
	
	public ObjWsParteServicioProducto() {
		super();
	}
	
	/**
	 * A null Obj leaves every field at the defaults above. Otherwise, a missing property, or text
	 * that parseInt or parseDouble cannot read, makes construction throw.
	 */
	public ObjWsParteServicioProducto(SoapObject Obj) {
		super();
		if (Obj != null) {
			// If Imei is not a direct property, the first child is taken as the record; the cast
			// throws if that child is not a SoapObject.
			if (!Obj.hasProperty("Imei")) Obj = (SoapObject) Obj.getProperty(0);
			this.Imei = Obj.getProperty("Imei").toString();
			this.IdParteServicio = Integer.parseInt(Obj.getProperty("IdParteServicio").toString());
			this.Serie = Obj.getProperty("Serie").toString();
			this.Numero = Integer.parseInt(Obj.getProperty("Numero").toString());
			this.RowIdServicio = Obj.getProperty("RowIdServicio").toString();
			this.NumLinea = Integer.parseInt(Obj.getProperty("NumLinea").toString());
			this.CodigoProducto = Integer.parseInt(Obj.getProperty("CodigoProducto").toString());
			this.Descripcion = Obj.getProperty("Descripcion").toString();
			// parseDouble expects a dot as the decimal separator, so 1.5 parses but 1,5 throws
			// NumberFormatException; the result is autoboxed into the Double field.
			this.CantidadSugerida = Double.parseDouble(Obj.getProperty("CantidadSugerida").toString());
			this.Cantidad = Double.parseDouble(Obj.getProperty("Cantidad").toString());
			this.PrecioVenta = Double.parseDouble(Obj.getProperty("PrecioVenta").toString());
			this.PrecioCompra = Double.parseDouble(Obj.getProperty("PrecioCompra").toString());
			this.DtoVenta = Double.parseDouble(Obj.getProperty("DtoVenta").toString());
			this.DtoCompra = Double.parseDouble(Obj.getProperty("DtoCompra").toString());
			this.Observaciones = Obj.getProperty("Observaciones").toString();
			// parseBoolean gives true only for true in any letter case, so text such as 1 becomes
			// false rather than failing.
			this.EsCompra = Boolean.parseBoolean(Obj.getProperty("EsCompra").toString());
			this.Traspasado = Boolean.parseBoolean(Obj.getProperty("Traspasado").toString());
			this.RowIdLinea = Obj.getProperty("RowIdLinea").toString();
			this.Desechable = Boolean.parseBoolean(Obj.getProperty("Desechable").toString());
			this.NumeroSerie = Obj.getProperty("NumeroSerie").toString();
			this.Lote = Obj.getProperty("Lote").toString();
		}
	}
	
	/**
	 * Returns each field as held, boxed for the ints, for indexes 0 to 20, and null for any other
	 * index.
	 */
	@Override
	public Object getProperty(int index) {
		switch (index) {
			case (0): return Imei;
			case (1): return IdParteServicio;
			case (2): return Serie;
			case (3): return Numero;
			case (4): return RowIdServicio;
			case (5): return NumLinea;
			case (6): return CodigoProducto;
			case (7): return Descripcion;
			case (8): return CantidadSugerida;
			case (9): return Cantidad;
			case (10): return PrecioVenta;
			case (11): return PrecioCompra;
			case (12): return DtoVenta;
			case (13): return DtoCompra;
			case (14): return Observaciones;
			case (15): return EsCompra;
			case (16): return Traspasado;
			case (17): return RowIdLinea;
			case (18): return Desechable;
			case (19): return NumeroSerie;
			case (20): return Lote;
		}
		return null;
	}
	
	@Override
	public int getPropertyCount() {
		return 21;
	}
	
	/**
	 * Fills name and type per index. The six amounts use Double.class directly, while strings,
	 * integers and booleans use PropertyInfo constants. The properties table is never read.
	 */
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
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "RowIdServicio";
				break;
			case (5):
				info.type = PropertyInfo.INTEGER_CLASS;
				info.name = "NumLinea";
				break;
			case (6):
				info.type = PropertyInfo.INTEGER_CLASS;
				info.name = "CodigoProducto";
				break;
			case (7):
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "Descripcion";
				break;
			case (8):
				info.type = Double.class;
				info.name = "CantidadSugerida";
				break;
			case (9):
				info.type = Double.class;
				info.name = "Cantidad";
				break;
			case (10):
				info.type = Double.class;
				info.name = "PrecioVenta";
				break;
			case (11):
				info.type = Double.class;
				info.name = "PrecioCompra";
				break;
			case (12):
				info.type = Double.class;
				info.name = "DtoVenta";
				break;
			case (13):
				info.type = Double.class;
				info.name = "DtoCompra";
				break;
			case (14):
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "Observaciones";
				break;
			case (15):
				info.type = PropertyInfo.BOOLEAN_CLASS;
				info.name = "EsCompra";
				break;
			case (16):
				info.type = PropertyInfo.BOOLEAN_CLASS;
				info.name = "Traspasado";
				break;
			case (17):
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "RowIdLinea";
				break;
			case (18):
				info.type = PropertyInfo.BOOLEAN_CLASS;
				info.name = "Desechable";
				break;
			case (19):
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "NumeroSerie";
				break;
			case (20):
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "Lote";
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
				this.RowIdServicio = value.toString();
				break;
			case (5):
				this.NumLinea = Integer.parseInt(value.toString());
				break;
			case (6):
				this.CodigoProducto = Integer.parseInt(value.toString());
				break;
			case (7):
				this.Descripcion = value.toString();
				break;
			case (8):
				// Integer text is accepted as well, since parseDouble reads 3 as 3.0.
				this.CantidadSugerida = Double.parseDouble(value.toString());
				break;
			case (9):
				this.Cantidad = Double.parseDouble(value.toString());
				break;
			case (10):
				this.PrecioVenta = Double.parseDouble(value.toString());
				break;
			case (11):
				this.PrecioCompra = Double.parseDouble(value.toString());
				break;
			case (12):
				this.DtoVenta= Double.parseDouble(value.toString());
				break;
			case (13):
				this.DtoCompra = Double.parseDouble(value.toString());
				break;
			case (14):
				this.Observaciones = value.toString();
				break;
			case (15):
				this.EsCompra = Boolean.parseBoolean(value.toString());
				break;
			case (16):
				this.Traspasado = Boolean.parseBoolean(value.toString());
				break;
			case (17):
				this.RowIdLinea = value.toString();
				break;
			case (18):
				this.Desechable= Boolean.parseBoolean(value.toString());
				break;
			case (19):
				this.NumeroSerie = value.toString();
				break;
			case (20):
				this.Lote = value.toString();
				break;
				
		}
	}
}
