/*
 * Serializable record of an extra code and its quantity for one task line; IdTarea and NumLinea
 * default to -1.
 */
package syrador.ad.cleantec.Objetos;

import java.io.Serializable;

public class ObjTareaCodigoAdicional implements Serializable{
	private static final long serialVersionUID = 1L;

	public int IdTarea = -1;
	public int NumLinea = -1;
	public String Codigo = "";
	public int Cantidad = 0;
	public boolean Traspasado = false;
	public String RowGuid = "";
	
}
