/*
 * Carries the outcome of a SOAP call for ksoap2: a saved flag, a message and four boolean flags.
 * The SoapObject constructor reads each value by name when it is present and otherwise by
 * position. getProperty, getPropertyInfo and setProperty use that same order, indexes 0 to 5, and
 * getPropertyCount reports those six entries.
 */
package syrador.ad.cleantec.Objetos;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class ObjResult implements KvmSerializable {

	public static Class<ObjResult> ObjResult_CLASS = ObjResult.class;
	
	public Boolean Guardado=false;
	public String Mensaje="";
	public Boolean actDisponible=false;
	public Boolean confDisponible=false;
	public Boolean DesActTerminal=false;
	public Boolean QuitarAplicacion=false;
	
	public ObjResult(){
		
	}
	
	/**
	 * A null response leaves every default. If the top level has no Guardado property, its first
	 * child is taken as the result object, so both a wrapped and an unwrapped reply can be read;
	 * that child must be a SoapObject or the cast fails.
	 */
	public ObjResult(SoapObject response){
		if (response!= null ){
			if (response.hasProperty("Guardado")==false ){
				response = (SoapObject) response.getProperty(0);
			}
			// Valor del WebService.
			if (response.hasProperty("Guardado") ){ 
				// parseBoolean gives true only for "true" in any letter case; any other text, such
				// as "1", gives false.
				Guardado = Boolean.parseBoolean(response.getProperty("Guardado").toString());
			}else{
				Guardado = Boolean.parseBoolean(response.getProperty(0).toString());
			}
			if (response.hasProperty("Mensaje") ){ 
				Mensaje = response.getProperty("Mensaje").toString();
			}else{
				Mensaje =response.getProperty(1).toString();
			}
			// The string form of an empty element becomes an empty message.
			if (Mensaje.equals("anyType{}")) Mensaje="";
			
			if (response.hasProperty("actDisponible") ){
				actDisponible = Boolean.parseBoolean(response.getProperty("actDisponible").toString());				
			}else{
				actDisponible = Boolean.parseBoolean(response.getProperty(2).toString());
			}
			if (response.hasProperty("confDisponible") ){
				confDisponible = Boolean.parseBoolean(response.getProperty("confDisponible").toString());
			}else{
				confDisponible = Boolean.parseBoolean(response.getProperty(3).toString());
			}
			if (response.hasProperty("DesActTerminal") ){
				DesActTerminal = Boolean.parseBoolean(response.getProperty("DesActTerminal").toString());
			}else{
				DesActTerminal = Boolean.parseBoolean(response.getProperty(4).toString());
			}
			if (response.hasProperty("QuitarAplicacion") ){
				QuitarAplicacion = Boolean.parseBoolean(response.getProperty("QuitarAplicacion").toString());
			}else{
				QuitarAplicacion = Boolean.parseBoolean(response.getProperty(5).toString());
			}
		}
	}
	
	@Override
	public Object getProperty(int index) {
		// Indexes outside 0 to 5 return null here; setProperty ignores them and getPropertyInfo
		// leaves info unchanged.
		switch(index){
		case 0: return Guardado;
		case 1: return Mensaje;
		case 2: return actDisponible;
		case 3: return confDisponible;
		case 4: return DesActTerminal;
		case 5: return QuitarAplicacion;
		}	
		return null;	
	}

	@Override
	public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo info) {
		switch(index){
		case 0: 
				info.type = PropertyInfo.BOOLEAN_CLASS; 
				info.name = "Guardado";
			break;
		case 1: 
				info.type = PropertyInfo.STRING_CLASS; 
				info.name = "Mensaje";
			break;
		case 2: 
				info.type = PropertyInfo.BOOLEAN_CLASS;
				info.name = "actDisponible";
			break;
		case 3: 
				info.type = PropertyInfo.BOOLEAN_CLASS;
				info.name = "confDisponible";
			break;
		case 4: 
				info.type = PropertyInfo.BOOLEAN_CLASS;
				info.name = "DesActTerminal";
			break;
		case 5: 
				info.type = PropertyInfo.BOOLEAN_CLASS;
				info.name = "QuitarAplicacion";
			break;
		}
	}

	@Override
	public void setProperty(int index, Object value) {
		switch(index){
		case 0: Guardado = Boolean.parseBoolean(value.toString()); break;
		case 1: Mensaje = value.toString(); break;
		case 2: actDisponible = Boolean.parseBoolean(value.toString()); break;
		case 3: confDisponible = Boolean.parseBoolean(value.toString()); break;
		case 4: DesActTerminal = Boolean.parseBoolean(value.toString()); break;
		case 5: QuitarAplicacion = Boolean.parseBoolean(value.toString()); break;
		}	
	}

	@Override
	public int getPropertyCount() {
		// Must match the six indexes handled by the three switch methods.
		return 6;
	}

}
