/*
 * Plain serializable absence line of a work report; NumeroLinea -1 marks it as new for
 * GuardarInasistencia, which then assigns the next number.
 */
package syrador.ad.cleantec.Objetos;

import java.io.Serializable;

public class ObjParteTrabajoInasistencia  implements Serializable {

	private static final long serialVersionUID = -2056264586733863383L;

	public int IdParte=-1;
	public int NumeroLinea=-1;
	public int CodigoEmpleado=0;
	public int Motivo=0;
	public String Observaciones="";
	public boolean Traspasado=false;
	public String Area="";
	public String RowGuid="";
	public boolean Parcial=false;
	public double Horas=0;
	
}
