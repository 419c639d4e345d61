/*
 * Holds one review of clock-ins for a date, zone, area and shift, with a list of clock-in lines
 * and a list of answers kept in memory. ActualizarFichaje and ActualizarRespuesta merge incoming
 * items into these lists. An item that matches on the key fields overwrites values in place;
 * otherwise it is appended. A new answer with an empty RowidServicio takes the id already used by
 * another answer on the same line, or else a fresh random UUID, so the answers of one line share
 * one id. GetFichaje and GetRespuestas are linear searches over the same lists.
 */
package syrador.ad.cleantec.Objetos;

import syrador.ad.cleantec.FechaVacia;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class ObjRevFichajes implements Serializable {

	private static final long serialVersionUID = 769641241287463158L;
	public Date Fecha = new FechaVacia().getDate();
	public String CodigoZona = "";
	public String CodigoArea = "";
	public int CodigoTurno = 0;
	public List<ObjRevFichajes_Fichaje> Fichajes = new ArrayList<ObjRevFichajes_Fichaje>();
	public List<ObjRevFichajes_Respuesta> Respuestas = new ArrayList<ObjRevFichajes_Respuesta>();
	
	/**
	 * The key is PSerie, PNumero and NumeroLinea. On a match only HoraEntrada and HoraSalida are
	 * copied, so the other fields of the stored item keep their values and the passed object is
	 * not kept. Null input is ignored. Stored items need a non-null PSerie, because equals is
	 * called on it.
	 */
	public void ActualizarFichaje(ObjRevFichajes_Fichaje fich) {
		Boolean Encontrado = false;
		
		if (fich == null) return;
		
		if (Fichajes.size() > 0) {
			for(ObjRevFichajes_Fichaje unFicha : Fichajes) {
				if (unFicha.PSerie.equals(fich.PSerie) && unFicha.PNumero == fich.PNumero) {
					if (unFicha.NumeroLinea == fich.NumeroLinea) {
						unFicha.HoraEntrada = fich.HoraEntrada;
						unFicha.HoraSalida = fich.HoraSalida;
						Encontrado = true;
						break;
					}
				} 
			}
		} 
		if (!Encontrado) Fichajes.add(fich);
	}
	
	/**
	 * Returns the first clock-in whose rowguid equals the argument. It returns null for a null or
	 * empty id, an empty list or no match.
	 */
	public ObjRevFichajes_Fichaje GetFichaje(String rowguid) {

		
		if (rowguid == null || Fichajes.size() == 0 || rowguid.equals(""))
			return null;
		
		for(ObjRevFichajes_Fichaje unFicha : Fichajes) {
			if (unFicha.rowguid.equals(rowguid)) {
				return unFicha;
			}
		}
		
		return null;
		
	}
	
	/**
	 * The key here also includes NumeroPregunta. On a match only the Respuesta text is copied;
	 * RespuestaMemo and the other fields of the stored answer are left as they were.
	 */
	public void ActualizarRespuesta(ObjRevFichajes_Respuesta resp) {
		
		Boolean Encontrado = false;
		
		if (resp == null) return;
		
		if (Respuestas.size() > 0) {
			for(ObjRevFichajes_Respuesta unaResp : Respuestas) {
				if (unaResp.PSerie.equals(resp.PSerie) && unaResp.PNumero == resp.PNumero) {
					if (unaResp.NumeroLinea == resp.NumeroLinea) {
						if (unaResp.NumeroPregunta == resp.NumeroPregunta) {
							unaResp.Respuesta = resp.Respuesta;
							Encontrado = true;
							break;
						}
					}
				} 
			}
		} 
		if (!Encontrado) { 
			// The id is resolved before the add, so the lookup cannot find the new answer itself.
			if (resp.RowidServicio.equals("")) {
				resp.RowidServicio = GetRowIdServicio(resp);
			}
			Respuestas.add(resp);
		}
		
	}
	
	
	private String GetRowIdServicio(ObjRevFichajes_Respuesta resp) {
		String rowid = UUID.randomUUID().toString();
		
		if (resp == null) return rowid;
		
		if (Respuestas.size() > 0) {
			for(ObjRevFichajes_Respuesta unaResp : Respuestas) {
				if (unaResp.PSerie.equals(resp.PSerie) && unaResp.PNumero == resp.PNumero) {
					if (unaResp.NumeroLinea == resp.NumeroLinea) {
						rowid = unaResp.RowidServicio;
						break;
					}
				} 
			}
		}
		
		return rowid;
		
	}
	
	
	/**
	 * A NumLin of zero or less always gives an empty list. The list is new, but its items are the
	 * stored objects, so changes to them show in this review.
	 */
	public List<ObjRevFichajes_Respuesta> GetRespuestas(String PSerie, int PNumero, int NumLin) {
		List<ObjRevFichajes_Respuesta> Resp = new ArrayList<ObjRevFichajes_Respuesta>();
		
		if (NumLin > 0) {
			if (Respuestas.size() > 0) {
				for(ObjRevFichajes_Respuesta unaResp : Respuestas) {
					if (unaResp.PSerie.equals(PSerie) && unaResp.PNumero == PNumero && unaResp.NumeroLinea == NumLin) {
						Resp.add(unaResp);
					}
				} 
			} 
		}
		
		return Resp;
	}
	
	
	
}
