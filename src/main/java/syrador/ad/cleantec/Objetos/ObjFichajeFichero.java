/*
 * Serializable holder for one file entry: its number, type, name, path and notes, keyed by
 * IdFichaje.
 */
package syrador.ad.cleantec.Objetos;

import java.io.Serializable;

public class ObjFichajeFichero implements Serializable {
	private static final long serialVersionUID = -4254559314758638117L;
	public int IdFichaje, NumFichero, TipoFichero;
	public String NombreFichero, RutaFichero, Observaciones;
	public boolean Traspasado, EsFirma;
	public String rowguid;
	
	public ObjFichajeFichero(){
		// Both identifiers start at -1 rather than 0, and TipoFichero starts at 1.
		IdFichaje = -1;
		NumFichero = -1;
		TipoFichero = 1;
		NombreFichero = "";
		RutaFichero = "";
		Observaciones = "";
		Traspasado = false;
		EsFirma = false;
		rowguid = "";
	}
}
