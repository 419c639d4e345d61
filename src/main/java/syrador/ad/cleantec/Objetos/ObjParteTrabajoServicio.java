/*
 * Serializable service line of a work report, holding entry and exit times, codes, the location
 * readings taken at entry and at exit, and a list of questionnaire answers. GuardarRespuesta
 * updates or adds an answer keyed by questionnaire, question and entry or exit side, and
 * BorrarRespuesta removes one by questionnaire and question.
 */
package syrador.ad.cleantec.Objetos;

import syrador.ad.cleantec.FechaVacia;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class ObjParteTrabajoServicio  implements Serializable{

	
	private static final long serialVersionUID = -9123597898044717745L;

	public int IdParte=-1;
	/**
	 * Any value <= 0, such as this -1, tells ObjParteTrabajo.GuardarServicio that the line is new
	 * and needs a number.
	 */
	public int NumeroLinea=-1;
	public Date HoraEntrada=new FechaVacia().getDate();
	public Date HoraSalida=new FechaVacia().getDate();
	public int MotivoEntrada=0;
	public int MotivoSalida=0;
	public int CodigoEmpleado=0;
	public int CodigoSitio=0;
	public String CodigoZona="";
	public String Observaciones="";
	public int TipoServicio=0;
	public boolean Traspasado=false;
	public String Area="";
	public String RowGuid="";
	public boolean Incompleto=false;
	public int TipoServicio_Salida=0;
	public String FirmaEntrada="";
	public String FirmaSalida="";
	
	// Informacion sobre la localizacion en el momento del fichada de entrada.
	public double Entd_Latitud=0;
	public double Entd_Longitud=0;
	public int Entd_Cellid=0;
	public int Entd_Lac=0;
	
	// Informacion sobre la localizacion en el momento del fichada de salida.
	public double Sald_Latitud=0;
	public double Sald_Longitud=0;
	public int Sald_Cellid=0;
	public int Sald_Lac=0;
	
	
	public List<ObjFichaje_Respuesta> Respuestas = new ArrayList<ObjFichaje_Respuesta>();
	
	/**
	 * Returns false only for null. A stored answer with the same CodCuestionario, NumPregunta and
	 * EsSalida gets four fields from the argument and has Traspasado reset to false; the argument
	 * itself is stored only when nothing matches.
	 */
	public boolean GuardarRespuesta(ObjFichaje_Respuesta respuesta){
		if (respuesta==null) return false;
		
		if (Respuestas==null) Respuestas = new ArrayList<ObjFichaje_Respuesta>();
		
		Iterator<ObjFichaje_Respuesta> resp=Respuestas.iterator();
		while (resp.hasNext()){
			ObjFichaje_Respuesta objResp = resp.next();
			if (objResp.CodCuestionario==respuesta.CodCuestionario && objResp.NumPregunta == respuesta.NumPregunta && objResp.EsSalida==respuesta.EsSalida){
				objResp.Respuesta=respuesta.Respuesta;
				objResp.Observaciones=respuesta.Observaciones;
				objResp.NoVisible=respuesta.NoVisible;
				objResp.NumeroFichero=respuesta.NumeroFichero;
				objResp.Traspasado=false;
				return true;
			}
		}
		
		// Si no encuentra la pregunta la agrega al final de las respuestas.
		Respuestas.add(respuesta);
		return true;
	}
	
	/**
	 * Matches on CodCuestionario and NumPregunta only, so the first such answer is removed whether
	 * it belongs to the entry or the exit; returns false for null input, a null list or no match.
	 */
	public boolean BorrarRespuesta(ObjFichaje_Respuesta respuesta){
		if (respuesta==null) return false;
		
		if (Respuestas==null){
			Respuestas = new ArrayList<ObjFichaje_Respuesta>();
			return false;
		}
		
		Iterator<ObjFichaje_Respuesta> resp=Respuestas.iterator();
		while (resp.hasNext()){
			ObjFichaje_Respuesta objResp = resp.next();
			if (objResp.CodCuestionario==respuesta.CodCuestionario && objResp.NumPregunta == respuesta.NumPregunta){
				// Returning right after removing from the list means the iterator is never
				// advanced past the change.
				Respuestas.remove(objResp);
				return true;
			}
		}
		
		return false;
	}
}
