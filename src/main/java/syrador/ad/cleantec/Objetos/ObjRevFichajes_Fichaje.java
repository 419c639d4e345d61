/*
 * Serializable record for one clock-in line, keyed by PSerie, PNumero and NumeroLinea. It holds
 * entry and exit times and a site and service type for each end. Its dates start at the value
 * FechaVacia supplies.
 */
package syrador.ad.cleantec.Objetos;

import syrador.ad.cleantec.FechaVacia;

import java.io.Serializable;
import java.util.Date;

public class ObjRevFichajes_Fichaje implements Serializable {

	//Datos de la línea del fichaje
	
	private static final long serialVersionUID = 4233868569903941090L;
		
	public String PSerie = ""; 
	public int PNumero = 0; 
	public int NumeroLinea = 0;
	public Date Fecha = new FechaVacia().getDate();
	public int CodigoEmpleado = 0;
	public Date HoraEntrada = new FechaVacia().getDate();
	public Date HoraSalida = new FechaVacia().getDate();
	public int CodigoSitio = 0;
	public int TipoServicio = 0;
	public int TipoServicio_Salida  = 0;
	public String rowguid = "";
	public int CodigoSitio_Salida = 0;
	
	
	
	
}
