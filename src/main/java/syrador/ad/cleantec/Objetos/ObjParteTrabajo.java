/*
 * Holds one work report: header fields plus two kinds of line, services and absences, each paired
 * with a list of lines removed from it. A line is identified by the pair NumeroLinea and RowGuid.
 * The Guardar methods either number and append a new line or copy fields onto the stored match,
 * and they take any match back out of the removed list. The Borrar methods move a line from the
 * live list into the removed list. New numbers come from the highest number in both the live and
 * the removed lists, so a removed number is not handed out again while it stays recorded.
 */
package syrador.ad.cleantec.Objetos;

import syrador.ad.cleantec.FechaVacia;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ObjParteTrabajo implements Serializable {

	private static final long serialVersionUID = -6827258561024203306L;
	
	public int IdParte=-1;
	public Date Fecha=new Date();
	public Date HoraInicio=new Date();
	/**
	 * Unset times default to the date FechaVacia supplies; the methods below compare line times by
	 * equals with a fresh FechaVacia date to mean "not yet recorded".
	 */
	public Date HoraFin=new FechaVacia().getDate();
	public Date HoraModificado=new Date();
	public String CodigoZona="";
	public int CodigoTurno=0;
	public int CodigoEmpleado=0;
	public String Observaciones="";
	public boolean Finalizado=false;
	public Date HoraEntrada=new FechaVacia().getDate();
	public Date HoraSalida=new FechaVacia().getDate();
	public boolean Traspasado=false;
	public String Area="";
	public String Serie="";
	public int Numero=0;
	public String RowGuid="";
	public byte[] Firma=null;
	public boolean Incompleto=false;
	public boolean Historico=false;
	
	/**
	 * Live service lines; most methods replace a null list with an empty one before they use it.
	 */
	public List<ObjParteTrabajoServicio> Servicios = new ArrayList<ObjParteTrabajoServicio>();
	/**
	 * Service lines removed from the report, one entry per NumeroLinea and RowGuid pair; their
	 * numbers still count in SiguienteNumeroServicio.
	 */
	public List<ObjParteTrabajoServicio> ServiciosBorrados = new ArrayList<ObjParteTrabajoServicio>();
	public List<ObjParteTrabajoInasistencia> Inasistencias = new ArrayList<ObjParteTrabajoInasistencia>();
	public List<ObjParteTrabajoInasistencia> InasistenciasBorrados = new ArrayList<ObjParteTrabajoInasistencia>();
	
	/**
	 * Used only by BorrarServicio, which holds the write side while it edits both service lists.
	 */
	private final ReadWriteLock _lock = new ReentrantReadWriteLock();
	
	/**
	 * Adds or updates a service line and returns false only for null. A line with NumeroLinea <= 0
	 * is new: it gets the next free number and is appended. Otherwise the stored line with the
	 * same NumeroLinea and RowGuid receives ten editable fields of the argument and keeps its own
	 * identity and other fields. If none matches, the argument itself is appended. In both append
	 * cases a matching entry is dropped from ServiciosBorrados, so the line is not deleted later.
	 */
	public boolean GuardarServicio(ObjParteTrabajoServicio objTrabajoServicio){
		if (objTrabajoServicio==null) return false;
		// The line takes the report's id only when it has none and the report already has one:
		// line -1 with report 12 becomes 12, while a line id of 5 is kept.
		if (objTrabajoServicio.IdParte<=0 && IdParte>0) objTrabajoServicio.IdParte=IdParte;
		
		
		if (Servicios==null) Servicios = new ArrayList<ObjParteTrabajoServicio>();
		if (ServiciosBorrados==null) ServiciosBorrados = new ArrayList<ObjParteTrabajoServicio>();
			if (objTrabajoServicio.NumeroLinea<=0){
			// Nuevo servicio en el parte
			objTrabajoServicio.NumeroLinea=SiguienteNumeroServicio();
			Servicios.add(objTrabajoServicio);
			// Me aseguro de no borrarlo luego
			Iterator<ObjParteTrabajoServicio> value=ServiciosBorrados.iterator();
			while (value.hasNext()){
				ObjParteTrabajoServicio objIt = value.next();
				if (objIt.NumeroLinea == objTrabajoServicio.NumeroLinea && objIt.RowGuid.equals(objTrabajoServicio.RowGuid)){
					// Removing through the list rather than the iterator is followed at once by
					// break, so the iterator is not used again after the change.
					ServiciosBorrados.remove(objIt);
					break;
				}
			}
			
			return true;
		}else{
			// Modificada linea existente
			Iterator<ObjParteTrabajoServicio> value=Servicios.iterator();
			while (value.hasNext()){
				ObjParteTrabajoServicio objIt=value.next();
				// The caller's object is not stored here; only these field values are copied onto
				// the existing line.
				if (objIt.NumeroLinea == objTrabajoServicio.NumeroLinea && objIt.RowGuid.equals(objTrabajoServicio.RowGuid)){
					objIt.Area=objTrabajoServicio.Area;
					objIt.CodigoZona=objTrabajoServicio.CodigoZona;
					objIt.Observaciones=objTrabajoServicio.Observaciones;
					objIt.CodigoEmpleado=objTrabajoServicio.CodigoEmpleado;
					objIt.CodigoSitio=objTrabajoServicio.CodigoSitio;
					objIt.MotivoEntrada=objTrabajoServicio.MotivoEntrada;
					objIt.MotivoSalida=objTrabajoServicio.MotivoSalida;
					objIt.TipoServicio=objTrabajoServicio.TipoServicio;
					objIt.HoraEntrada=objTrabajoServicio.HoraEntrada;
					objIt.HoraSalida=objTrabajoServicio.HoraSalida;
					return true;
				}
			}
		}
		
		// En caso de no existir uno similar para su modificacion
		Servicios.add(objTrabajoServicio);
		
		// Me aseguro de no borrarlo luego
		Iterator<ObjParteTrabajoServicio> value=ServiciosBorrados.iterator();
		while (value.hasNext()){
			ObjParteTrabajoServicio objIt = value.next();
			if (objIt.NumeroLinea == objTrabajoServicio.NumeroLinea && objIt.RowGuid.equals(objTrabajoServicio.RowGuid)){
				ServiciosBorrados.remove(objIt);
				break;
			}
		}
		
		return true;
	}
	
	/**
	 * Removes every service line that matches the argument's NumeroLinea and RowGuid, then records
	 * the argument in ServiciosBorrados unless an equal key is already there. Returns whether
	 * anything was removed from Servicios. The argument is recorded as removed even when it was
	 * not found, so a false result still leaves an entry in ServiciosBorrados.
	 */
	public boolean BorrarServicio(ObjParteTrabajoServicio objTrabajoServicio){
		boolean existe=false;
		boolean enBorrados=false;
		
		if (objTrabajoServicio==null) return false;

		Lock lock = _lock.writeLock();
		lock.lock();
		
		
		if (Servicios==null) Servicios = new ArrayList<ObjParteTrabajoServicio>();
		Iterator<ObjParteTrabajoServicio> value=Servicios.iterator();
		while (value.hasNext()){
			ObjParteTrabajoServicio objIt = value.next();
			if (objIt.NumeroLinea == objTrabajoServicio.NumeroLinea && objIt.RowGuid.equals(objTrabajoServicio.RowGuid)){
				// Iterator.remove keeps the loop valid, and the loop does not stop at the first
				// hit, so duplicate keys are all removed.
				value.remove();
				existe=true;
			}
		}
		
		
		// En caso de no existir uno similar para su borrado.
		if (ServiciosBorrados==null) ServiciosBorrados = new ArrayList<ObjParteTrabajoServicio>();
		
		Iterator<ObjParteTrabajoServicio> value2=ServiciosBorrados.iterator();
		while (value2.hasNext()){
			ObjParteTrabajoServicio objIt2 = value2.next();
			if (objIt2.NumeroLinea == objTrabajoServicio.NumeroLinea && objIt2.RowGuid.equals(objTrabajoServicio.RowGuid)){
				enBorrados=true;
				break;
			}
		}
		
		if (enBorrados==false){
			ServiciosBorrados.add(objTrabajoServicio);
		}
		lock.unlock();
		
		return existe;
	}
	
	/**
	 * Same steps as BorrarServicio for absence lines, without taking the lock: removes all matches
	 * from Inasistencias, records the argument once in InasistenciasBorrados and returns whether a
	 * live line was removed.
	 */
	public boolean BorrarInasistencia(ObjParteTrabajoInasistencia objTrabajoInasistencia){
		boolean existe=false;
		boolean enBorrados=false;
		
		if (objTrabajoInasistencia==null) return false;
		if (Inasistencias==null) Inasistencias = new ArrayList<ObjParteTrabajoInasistencia>();
		Iterator<ObjParteTrabajoInasistencia> value=Inasistencias.iterator();
		while (value.hasNext()){
			ObjParteTrabajoInasistencia objIt = value.next();
			if (objIt.NumeroLinea == objTrabajoInasistencia.NumeroLinea && objIt.RowGuid.equals(objTrabajoInasistencia.RowGuid)){
				value.remove();
				existe=true;
			}
		}
		
		
		// En caso de no existir uno similar para su borrado.
		if (InasistenciasBorrados==null) InasistenciasBorrados = new ArrayList<ObjParteTrabajoInasistencia>();
		
		Iterator<ObjParteTrabajoInasistencia> value2=InasistenciasBorrados.iterator();
		while (value2.hasNext()){
			ObjParteTrabajoInasistencia objIt2 = value2.next();
			if (objIt2.NumeroLinea == objTrabajoInasistencia.NumeroLinea && objIt2.RowGuid.equals(objTrabajoInasistencia.RowGuid)){
				enBorrados=true;
				break;
			}
		}
		
		if (enBorrados==false){
			InasistenciasBorrados.add(objTrabajoInasistencia);
		}
		
		return existe;
	}
	
	
	public int SiguienteNumeroServicio(){
		int numero=1;
		if (Servicios==null){
			Servicios = new ArrayList<ObjParteTrabajoServicio>();
			return numero;
		}else{
			Iterator<ObjParteTrabajoServicio> value=Servicios.iterator();
			while (value.hasNext()){
				ObjParteTrabajoServicio objIt = value.next();
				// Because numero starts at 1, lines numbered <= 0 never raise the result.
				if (objIt.NumeroLinea >= numero) numero = objIt.NumeroLinea + 1;
			}
		}
		
		if (ServiciosBorrados!=null){
			Iterator<ObjParteTrabajoServicio> value=ServiciosBorrados.iterator();
			while (value.hasNext()){
				ObjParteTrabajoServicio objIt2 = value.next();
				if (objIt2.NumeroLinea >= numero) numero = objIt2.NumeroLinea + 1;
			}
		}
		
		return numero;
	}
	
	/**
	 * Same rule as SiguienteNumeroServicio, applied to Inasistencias and InasistenciasBorrados.
	 */
	public int SiguienteNumeroInasistencia(){
		int numero=1;
		if (Inasistencias==null){
			Inasistencias = new ArrayList<ObjParteTrabajoInasistencia>();
			return numero;
		}else{
			Iterator<ObjParteTrabajoInasistencia> value=Inasistencias.iterator();
			while (value.hasNext()){
				ObjParteTrabajoInasistencia objIt = value.next();
				if (objIt.NumeroLinea >= numero) numero = objIt.NumeroLinea + 1;
			}
		}
		
		if (InasistenciasBorrados!=null){
			Iterator<ObjParteTrabajoInasistencia> value=InasistenciasBorrados.iterator();
			while (value.hasNext()){
				ObjParteTrabajoInasistencia objIt2 = value.next();
				if (objIt2.NumeroLinea >= numero) numero = objIt2.NumeroLinea + 1;
			}
		}
		
		return numero;
		
	}
	
	/**
	 * Adds or updates an absence line the same way GuardarServicio does, keyed by NumeroLinea and
	 * RowGuid, except that IdParte is not filled in from the report. An update copies Area,
	 * CodigoEmpleado, Motivo, Traspasado and Observaciones onto the stored line, and its other
	 * fields stay as they were.
	 */
	public boolean GuardarInasistencia(ObjParteTrabajoInasistencia objInasistencia) {
		if (objInasistencia==null) return false;
		
		if (Inasistencias==null) Inasistencias = new ArrayList<ObjParteTrabajoInasistencia>();
		if (InasistenciasBorrados==null) InasistenciasBorrados = new ArrayList<ObjParteTrabajoInasistencia>();
		
		
		if (objInasistencia.NumeroLinea<=0){
			// Nueva inasistencia en el parte
			objInasistencia.NumeroLinea=SiguienteNumeroInasistencia();
			Inasistencias.add(objInasistencia);
			// Me aseguro de no borrarlo luego
			Iterator<ObjParteTrabajoInasistencia> value=InasistenciasBorrados.iterator();
			while (value.hasNext()){
				ObjParteTrabajoInasistencia objIt = value.next();
				if (objIt.NumeroLinea == objInasistencia.NumeroLinea && objIt.RowGuid.equals(objInasistencia.RowGuid)){
					InasistenciasBorrados.remove(objIt);
					break;
				}
			}
			
			return true;
		}
		
		// Modificada linea existente
		Iterator<ObjParteTrabajoInasistencia> value=Inasistencias.iterator();
		while (value.hasNext()){
			ObjParteTrabajoInasistencia objIt=value.next();
			if (objIt.NumeroLinea == objInasistencia.NumeroLinea && objIt.RowGuid.equals(objInasistencia.RowGuid)){
				objIt.Area=objInasistencia.Area;
				objIt.CodigoEmpleado=objInasistencia.CodigoEmpleado;
				objIt.Motivo=objInasistencia.Motivo;
				objIt.Traspasado=objInasistencia.Traspasado;
				objIt.Observaciones=objInasistencia.Observaciones;
				return true;
			}
		}
		
		
		// En caso de no existir uno similar para su modificacion
		Inasistencias.add(objInasistencia);
		
		// Me aseguro de no borrarlo luego
		Iterator<ObjParteTrabajoInasistencia> value2=InasistenciasBorrados.iterator();
		while (value2.hasNext()){
			ObjParteTrabajoInasistencia objIt = value2.next();
			if (objIt.NumeroLinea == objInasistencia.NumeroLinea && objIt.RowGuid.equals(objInasistencia.RowGuid)){
				InasistenciasBorrados.remove(objIt);
				break;
			}
		}
		
		return true;
	}
	
	/**
	 * Returns the first service line with the given number, ignoring RowGuid. Returns null when
	 * the number is <= 0, when nothing matches, or when the list was null (it is then created
	 * empty).
	 */
	public ObjParteTrabajoServicio GetServicioLinea(int numeroLinea){
		if (Servicios==null){
			Servicios = new ArrayList<ObjParteTrabajoServicio>();
		}else{
			if (numeroLinea>0){
				Iterator<ObjParteTrabajoServicio> value=Servicios.iterator();
				while (value.hasNext()){
					ObjParteTrabajoServicio objIt = value.next();
					if (objIt.NumeroLinea == numeroLinea) return objIt;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * With sinHoraSalida false, returns the employee's line with the latest HoraEntrada, or null
	 * if the employee has none; since after is strict, a tie keeps the earlier line in list order.
	 * With sinHoraSalida true, returns the first of the employee's lines whose HoraSalida is still
	 * the empty date. If there is none, it returns a new line for that employee, which is not
	 * added to Servicios here.
	 */
	public ObjParteTrabajoServicio GetServicioEmpleado(int codigoEmpleado,boolean sinHoraSalida){
		if (Servicios==null){
			Servicios = new ArrayList<ObjParteTrabajoServicio>();
		}else{
			ObjParteTrabajoServicio ultimo=null;
			Iterator<ObjParteTrabajoServicio> value=Servicios.iterator();
			while (value.hasNext()){
				ObjParteTrabajoServicio objIt = value.next();
				if (objIt.CodigoEmpleado== codigoEmpleado){
					if (sinHoraSalida==false){
						// si la hora de entrada es mayor asigno el ultimo.
						if (ultimo==null || objIt.HoraEntrada.after(ultimo.HoraEntrada)) ultimo=objIt;
					}else{
						if (objIt.HoraSalida.equals(new FechaVacia().getDate())){
							// Si existe sin hora de salida.
							ultimo=objIt;
							break; //salgo del bucle
						}
					}
				}
			}
			
			if (ultimo!=null) return ultimo;
		}
		
		if (sinHoraSalida){
			ObjParteTrabajoServicio objNew = new ObjParteTrabajoServicio();
			// A code <= 0 leaves the new line's CodigoEmpleado at its default.
			if (codigoEmpleado>0) objNew.CodigoEmpleado=codigoEmpleado;
			return objNew;
		}
		
		return null;
	}
	
	/**
	 * Looks a line up by number only, as GetServicioLinea does; returns null for numbers <= 0 or
	 * when nothing matches.
	 */
	public ObjParteTrabajoInasistencia GetInasistenciaLinea(int numeroLinea){
		if (Inasistencias==null){
			Inasistencias = new ArrayList<ObjParteTrabajoInasistencia>();
		}else{
			if (numeroLinea>0){
				Iterator<ObjParteTrabajoInasistencia> value=Inasistencias.iterator();
				while (value.hasNext()){
					ObjParteTrabajoInasistencia objIt = value.next();
					if (objIt.NumeroLinea == numeroLinea) return objIt;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Returns the employee's first absence line, or else a new one that is not stored in
	 * Inasistencias; unlike GetServicioEmpleado, it never returns null.
	 */
	public ObjParteTrabajoInasistencia GetInasistenciaEmpleado(int codigoEmpleado){
		if (Inasistencias==null){
			Inasistencias = new ArrayList<ObjParteTrabajoInasistencia>();
		}else{
			Iterator<ObjParteTrabajoInasistencia> value=Inasistencias.iterator();
			while (value.hasNext()){
				ObjParteTrabajoInasistencia objIt = value.next();
				if (objIt.CodigoEmpleado== codigoEmpleado) return objIt;
			}
		}
		
		ObjParteTrabajoInasistencia objNew = new ObjParteTrabajoInasistencia();
		if (codigoEmpleado>0){
			objNew.CodigoEmpleado=codigoEmpleado;
		}
		return objNew;
	}
	
	/**
	 * Reports whether some service line still lacks its entry or exit time. Lines that are both
	 * Traspasado and Incompleto are ignored, and with sinRealizado true so are lines without an
	 * entry time. For example, a line with an entry but an empty exit gives true; a line with no
	 * entry gives true only when sinRealizado is false. A null list gives false.
	 */
	public boolean HayLineasPendientes(boolean sinRealizado){
		if (Servicios!=null){
			Iterator<ObjParteTrabajoServicio> value=Servicios.iterator();
			while (value.hasNext()){
				ObjParteTrabajoServicio objIt2 = value.next();
				
				if (objIt2.HoraEntrada.equals(new FechaVacia().getDate())
					|| objIt2.HoraSalida.equals(new FechaVacia().getDate())){
					// Falta la hora de entrada o la de salida
					if (objIt2.Traspasado==true && objIt2.Incompleto==true){
						
					}else{
						if (objIt2.HoraEntrada.equals(new FechaVacia().getDate()) && sinRealizado){
							// No hay porque el servicio no se ha realizado
						}else{
							return true;
						}						
					}					
				}
			}
		}
		
		return false;
	}
}
