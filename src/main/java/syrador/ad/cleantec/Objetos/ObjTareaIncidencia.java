/*
 * Serializable record of an incident on a task. It holds type, group, rating code and notes, a
 * planned end date that starts at the value FechaVacia supplies, and a link to an attached file by
 * number and by row id.
 */
package syrador.ad.cleantec.Objetos;

import syrador.ad.cleantec.FechaVacia;

import java.io.Serializable;
import java.util.Date;

public class ObjTareaIncidencia implements Serializable {

	private static final long serialVersionUID = -4806154146552750200L;
	public int IdTarea = -1;
	public int TipoServicio = 0;
	public int TipoIncidencia = 0;
	public String Observaciones = "";
	public boolean Traspasado = false;
	public int CodigoCalif = 0;
	public int NumIncidencia = 0;
	public String RowGuid = "";
	public int NumFichero = 0;
	public int GrupoTiposIncidencias = 0;
	public Date FechaPrevistaFinIncidencia = new FechaVacia().getDate();
    
	public String rowIdFichero = "";
   
	
	
	
}
