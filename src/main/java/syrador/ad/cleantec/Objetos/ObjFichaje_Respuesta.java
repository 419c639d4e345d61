/*
 * Serializable holder for one questionnaire answer row, identified by IdParte and NumeroLinea,
 * with its text, memo, periodicity and file number.
 */
package syrador.ad.cleantec.Objetos;

import java.io.Serializable;

public class ObjFichaje_Respuesta implements Serializable {
	private static final long serialVersionUID = 7963334935781277195L;
	public int IdParte, NumeroLinea, CodCuestionario, NumPregunta;
	public String Respuesta, Observaciones, CodigoRespuesta;
	public boolean Traspasado, EsSalida, NoVisible, NoPeriodicidad;
	public int Periodicidad;
	public String RespuestaMemo;
	public int NumeroFichero;
	
	public ObjFichaje_Respuesta(){
		// IdParte and NumeroLinea start at -1. EsSalida is the only flag that starts as true.
		IdParte = -1;
		NumeroLinea = -1;
		CodCuestionario = 0;
		NumPregunta = 0;
		Respuesta = "";
		Observaciones = "";
		Traspasado = false;
		CodigoRespuesta = "";
		EsSalida = true;
		NoVisible = false;
		NoPeriodicidad = false;
		Periodicidad = 0;
		RespuestaMemo = "";
		NumeroFichero= 0;
	}
}
