/*
 * Mutable holder for one employee clock record: entry and exit times, sites, reasons and service
 * types, plus the latitude, longitude, cell id and LAC stored separately for entry and for exit.
 * It is not Serializable, unlike the neighbouring record classes.
 */
package syrador.ad.cleantec.Objetos;

import syrador.ad.cleantec.FechaVacia;

import java.util.Date;

public class ObjFichajeEmpleado {
	public int IdFichaje, CodigoEmpleado, CodigoTurno;
	public Date Fecha, HoraEntrada, HoraSalida;
	public int IdSitioEntrada;
	public int MotivoEntrada;
	public int IdSitioSalida;
	public int MotivoSalida;
	public boolean Traspasado;
	public String Serie, RowGuid;
	public int Numero, NumeroLinea;
	public int TipoServicio, TipoServicio_Salida;
	public double Entd_Latitud;
	public double Entd_Longitud;
	public int Entd_Cellid;
	public int Entd_Lac;
	public double Sald_Latitud;
	public double Sald_Longitud;
	public int Sald_Cellid;
	public int Sald_Lac;
	
	public ObjFichajeEmpleado(){
		IdFichaje = 0;
		CodigoEmpleado = 0;
		CodigoTurno = 0;
		// Only Fecha starts as the moment of construction. HoraEntrada and HoraSalida instead take
		// the date supplied by FechaVacia, and every number starts at 0.
		Fecha = new Date(); 
		IdSitioEntrada = 0;
		HoraEntrada = new FechaVacia().getDate(); 
		MotivoEntrada = 0;
		IdSitioSalida = 0;
		HoraSalida = new FechaVacia().getDate(); 
		MotivoSalida = 0;
		Traspasado = false;
		Serie = "";
		Numero = 0;
		NumeroLinea = 0;
		RowGuid = "";
		TipoServicio = 0;
		TipoServicio_Salida = 0;
		Entd_Latitud = 0;
		Entd_Longitud = 0;
		Entd_Cellid = 0;
		Entd_Lac = 0;
		Sald_Latitud = 0;
		Sald_Longitud = 0;
		Sald_Cellid = 0;
		Sald_Lac = 0;
		
		HoraEntrada = new FechaVacia().getDate();
		HoraSalida = new FechaVacia().getDate();
	}
}
