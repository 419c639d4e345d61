/*
 * Mutable holder for an activity's name, last change time, millisecond counter, tab index, image
 * path, file name and signature bytes. Only signatureBytes starts null.
 */
package syrador.ad.cleantec.Objetos;

import syrador.ad.cleantec.FechaVacia;

import java.util.Date;

public class ObjInfoActividad {
	public String NombreActividad;
	public Date UltimaModificacion;
	public long LastMillis;
	public String  pathBmp, nombreFichero;
	public int TabIndex;
	public byte[] signatureBytes;
	
	public ObjInfoActividad(){
		NombreActividad = "";
		UltimaModificacion = new FechaVacia().getDate();
		LastMillis = 0;
		TabIndex = 0;
		pathBmp = "";
		nombreFichero = "";
		signatureBytes=null;
	}

}
