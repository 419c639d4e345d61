/*
 * Serializable record of a file attached to a task. It holds name, path and type, plus flags for
 * signature, manual description and transfer. IdTarea and NumFichero default to -1.
 */
package syrador.ad.cleantec.Objetos;

import java.io.Serializable;

public class ObjTareaFichero implements Serializable {

	private static final long serialVersionUID = 1679697831211496162L;
	
	public int IdTarea = -1;
	public int NumFichero = -1;
	public int TipoFichero = 1;
	public String NombreFichero = "";
	public String RutaFichero = "";
	public String Observaciones = "";
	public boolean Traspasado = false;
	public boolean EsFirma = false;
	public String rowguid = "";
	public boolean DescManual = false;
	public String TipoDocumento = "";
	
	
	
	
}
