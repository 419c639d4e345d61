/*
 * Serializable record for one answer. PSerie, PNumero and NumeroLinea tie it to a clock-in line,
 * NumeroPregunta ties it to a question, and RowidServicio groups the answers of one line.
 */
package syrador.ad.cleantec.Objetos;

import java.io.Serializable;

public class ObjRevFichajes_Respuesta implements Serializable {
	
	private static final long serialVersionUID = 3092978193834645102L;
	
	public String PSerie = ""; 
	public int PNumero = 0; 
	public int NumeroLinea = 0;
	public int EsSalida = 1;
	public String Serie = "";
	public int Numero = 0;
	public int NumeroServicio = 0;
	public int CodigoCuestionario = 0;
	public int NumeroPregunta = 0;
	public String Respuesta = "";
	public int TipoServicio = 0;
	public int CodigoEmpleado = 0;
	public String rowguid = "";
	public String RowidServicio = "";
	public String RespuestaMemo = "";
	
}
