/*
 * Maps one incident record of a service report between a ksoap2 SoapObject and sixteen public
 * fields. The SoapObject constructor reads a response by property name. getPropertyCount,
 * getPropertyInfo, getProperty and setProperty expose the same fields by index 0 to 15, so the
 * ksoap2 serializer can write or fill the object. All three switches must keep one shared index
 * order and agree with the count of 16; moving a field in one switch only would pair values with
 * the wrong element name.
 */
package syrador.ad.cleantec.Objetos;

import syrador.ad.cleantec.FechaVacia;

import java.util.Date;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class ObjWsParteServicioIncidencia
		implements KvmSerializable {
	public static Class<ObjWsParteServicioIncidencia>	ObjWsParteServicioIncidencia_CLASS	= ObjWsParteServicioIncidencia.class;
	public String									Imei								= "";
	public int										IdParteServicio						= 0;
	public String									Serie								= "";
	public int										Numero								= 0;
	public int										TipoServicio						= 0;
	public int										TipoIncidencia						= 0;
	public String									CodigoOficio						= "";					//Indicar vacio
	public int										NumIncidencia						= 0;
	public int										CodigoCalificacion					= 0;
	public String									Observaciones						= "";
	public int										GrupoTiposIncidencias				= 0;
	/**
	 * Starts as the value from FechaVacia.getDate, and the SoapObject constructor keeps it when
	 * the response has no FechaPrevistaFinIncidencia.
	 */
	public Date										FechaPrevistaFinIncidencia			= new FechaVacia().getDate();
	public String									RowGuid								= "";
	public boolean									Traspasado							= false;
	public int										NumFichero							= 0;
	public int										Unidades							= 0;

	public ObjWsParteServicioIncidencia() {
		super();
	}

	/**
	 * A null Obj leaves every field at its default. Ten properties are read with no presence
	 * check, so a response lacking any of them fails here. CodigoOficio, NumIncidencia,
	 * CodigoCalificacion, GrupoTiposIncidencias, FechaPrevistaFinIncidencia and RowGuid keep their
	 * defaults when absent.
	 */
	public ObjWsParteServicioIncidencia(SoapObject Obj) {
		super();
		if (Obj != null) {
			// If Imei is not a direct property, the record is taken to be wrapped and its first
			// child is used; the cast throws ClassCastException if that child is not a SoapObject.
			if (!Obj.hasProperty("Imei")) Obj = (SoapObject) Obj.getProperty(0);
			this.Imei = Obj.getProperty("Imei").toString();
			// Integers arrive as text, and parseInt throws NumberFormatException on anything
			// non-numeric.
			this.IdParteServicio = Integer.parseInt(Obj.getProperty("IdParteServicio").toString());
			this.Serie = Obj.getProperty("Serie").toString();
			this.Numero = Integer.parseInt(Obj.getProperty("Numero").toString());
			this.TipoServicio = Integer.parseInt(Obj.getProperty("TipoServicio").toString());
			this.TipoIncidencia = Integer.parseInt(Obj.getProperty("TipoIncidencia").toString());
			if (Obj.hasProperty("CodigoOficio")) this.CodigoOficio = Obj.getProperty("CodigoOficio").toString();
			if (Obj.hasProperty("NumIncidencia"))this.NumIncidencia = Integer.parseInt(Obj.getProperty("NumIncidencia").toString());
			if (Obj.hasProperty("CodigoCalificacion"))this.CodigoCalificacion = Integer.parseInt(Obj.getProperty("CodigoCalificacion").toString());
			this.Observaciones = Obj.getProperty("Observaciones").toString();
			if (Obj.hasProperty("GrupoTiposIncidencias")) this.GrupoTiposIncidencias = Integer.parseInt(Obj.getProperty("GrupoTiposIncidencias").toString());
			
			if(Obj.hasProperty("FechaPrevistaFinIncidencia")){
				String FechaLLega	= Obj.getProperty("FechaPrevistaFinIncidencia").toString();						
				
				// Only the part before T is kept, so the time of day is dropped. The remaining
				// Y-M-D pieces go to Date.UTC as Y-1900 and a zero-based month M-1 (a year of 2000
				// becomes 100, a month of 1 becomes 0), giving midnight UTC of that day.
				String LlegadaLeida[] = FechaLLega.split("T");
				
				String Fecha[] = LlegadaLeida[0].split("-");
				this.FechaPrevistaFinIncidencia	=new Date(Date.UTC(Integer.parseInt(Fecha[0]) - 1900, Integer.parseInt(Fecha[1]) - 1, Integer.parseInt(Fecha[2]), 0, 0, 0));
			}
			
			if (Obj.hasProperty("RowGuid"))this.RowGuid = Obj.getProperty("RowGuid").toString();
			// parseBoolean yields true only for the text true in any letter case; any other text
			// gives false instead of failing.
			this.Traspasado = Boolean.parseBoolean(Obj.getProperty("Traspasado").toString());
			this.NumFichero = Integer.parseInt(Obj.getProperty("NumFichero").toString());
			this.Unidades = Integer.parseInt(Obj.getProperty("Unidades").toString());
		}
	}

	/**
	 * Ints and booleans come back boxed; any index outside 0 to 15 returns null.
	 */
	@Override
	public Object getProperty(int index) {
		switch (index) {
			case (0): return Imei;
			case (1): return IdParteServicio;
			case (2): return Serie;
			case (3): return Numero;
			case (4): return TipoServicio;
			case (5): return TipoIncidencia;
			case (6): return CodigoOficio;
			case (7): return NumIncidencia;
			case (8): return CodigoCalificacion;
			case (9): return Observaciones;
			case (10): return GrupoTiposIncidencias;
			case (11): return FechaPrevistaFinIncidencia;
			case (12): return RowGuid;
			case (13): return Traspasado;
			case (14): return NumFichero;
			case (15): return Unidades;
		}
		return null;
	}

	/**
	 * The serializer visits indexes 0 to count-1, so this must equal the number of cases in
	 * getProperty and getPropertyInfo.
	 */
	@Override
	public int getPropertyCount() {
		return 16;
	}

	/**
	 * Sets only the element name and type for an index. The properties table is not read, and an
	 * unknown index leaves info unchanged.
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
				info.type = PropertyInfo.INTEGER_CLASS;
				info.name = "TipoServicio";
				break;
			case (5):
				info.type = PropertyInfo.INTEGER_CLASS;
				info.name = "TipoIncidencia";
				break;
			case (6):
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "CodigoOficio";
				break;
			case (7):
				info.type = PropertyInfo.INTEGER_CLASS;
				info.name = "NumIncidencia";
				break;
			case (8):
				info.type = PropertyInfo.INTEGER_CLASS;
				info.name = "CodigoCalificacion";
				break;
			case (9):
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "Observaciones";
				break;
			case (10):
				info.type = PropertyInfo.INTEGER_CLASS;
				info.name = "GrupoTiposIncidencias";
				break;
			case (11):
				info.type = Date.class;
				info.name = "FechaPrevistaFinIncidencia";
				break;
			case (12):
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "RowGuid";
				break;
			case (13):
				info.type = PropertyInfo.BOOLEAN_CLASS;
				info.name = "Traspasado";
				break;
			case (14):
				info.type = PropertyInfo.INTEGER_CLASS;
				info.name = "NumFichero";
				break;
			case (15):
				info.type = PropertyInfo.INTEGER_CLASS;
				info.name = "Unidades";
				break;
		}
	}

	/**
	 * Every value is converted through its toString text, so String and wrapper inputs parse
	 * alike. A null value throws NullPointerException, and an unknown index is ignored.
	 */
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
				this.TipoServicio = Integer.parseInt(value.toString());
				break;
			case (5):
				this.TipoIncidencia = Integer.parseInt(value.toString());
				break;
			case (6):
				this.CodigoOficio = value.toString();
				break;
			case (7):
				this.NumIncidencia = Integer.parseInt(value.toString());
				break;
			case (8):
				this.CodigoCalificacion = Integer.parseInt(value.toString());
				break;
			case (9):
				this.Observaciones = value.toString();
				break;
			case (10):
				this.GrupoTiposIncidencias = Integer.parseInt(value.toString());
				break;
			case (11):
				// Uses Date.parse on the whole text, a separate path from the constructor's split
				// on T.
				this.FechaPrevistaFinIncidencia= new Date(Date.parse(value.toString()));
				break;
			case (12):
				this.RowGuid = value.toString();
				break;
			case (13):
				this.Traspasado = Boolean.parseBoolean(value.toString());
				break;
			case (14):
				this.NumFichero = Integer.parseInt(value.toString());
				break;
			case (15):
				this.Unidades = Integer.parseInt(value.toString());
				break;
		}
	}
}
