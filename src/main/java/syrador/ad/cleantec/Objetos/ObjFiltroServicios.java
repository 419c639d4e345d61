/*
 * Bundle of filter criteria for listing services. Besides the codes and a date range, it adds an
 * hour range, periodicity, a tracking code, an employee group and ten free text fields.
 */
package syrador.ad.cleantec.Objetos;

import syrador.ad.cleantec.FechaVacia;

import java.util.Date;

public class ObjFiltroServicios {
	public String CodigoZona, CodigoArea, CodigoAmbito, TipoSitio,
		GrupoServicios, Serie, Campo1 = "", Campo2 = "", Campo3 = "", Campo4 = "", Campo5 = "", 
		Campo6 = "", Campo7 = "", Campo8 = "", Campo9 = "", Campo10 = "";
	public int TipoServicio;
	public int CodigoEmpleado, Numero;
	public int CodigoSitio, SitiosRecorrido;
	public int RecorridoServicio;
	public Date FechaIni, FechaFin, HoraInicio, HoraFin;
	public int Periodicidad;
	public String CodigoSeguimiento, GrupoEmpleados; 
	public boolean conFiltros;
	
	public ObjFiltroServicios(){
		CodigoZona = "";
		CodigoArea = "";
		CodigoAmbito = "";
		TipoServicio = 0;
		TipoSitio = "";
		GrupoServicios = "";
		Serie = "";
		// Numbers start at 0 and Strings at "", so no String field starts null.
		Numero = 0;  
		CodigoEmpleado = 0;
		CodigoSitio = 0;
		SitiosRecorrido = 0;
		RecorridoServicio = 0;
		Periodicidad = 0;
		// All four date and time bounds start with FechaVacia's date, and conFiltros starts false.
		FechaIni = new FechaVacia().getDate();
		FechaFin =  new FechaVacia().getDate();
		HoraInicio = new FechaVacia().getDate();
		HoraFin = new FechaVacia().getDate();
		conFiltros = false;
		Campo1 = "";
		Campo2 = "";
		Campo3 = "";
		Campo4 = "";
		Campo5 = "";
		Campo6 = "";
		Campo7 = "";
		Campo8 = "";
		Campo9 = "";
		Campo10 = "";
		CodigoSeguimiento = "";
		GrupoEmpleados  = "";
	}

}
