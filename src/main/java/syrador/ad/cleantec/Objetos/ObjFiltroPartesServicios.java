/*
 * Bundle of filter criteria for listing records: zone, area, site, service type, employee, series
 * and number, a date range, and ten free text fields.
 */
package syrador.ad.cleantec.Objetos;

import syrador.ad.cleantec.FechaVacia;

import java.util.Date;

public class ObjFiltroPartesServicios {
	public String CodigoZona, CodigoArea, CodigoAmbito, TipoSitio, GrupoServicios, 
		Serie, Campo1 = "", Campo2 = "", Campo3 = "", Campo4 = "", Campo5 = "", 
		Campo6 = "", Campo7 = "", Campo8 = "", Campo9 = "", Campo10 = "";
	
	public int CodigoSitio;
	public int TipoServicio;
	public int CodigoEmpleado, Numero, RecorridoServicio;
	public Date FechaIni, FechaFin;
	public boolean conFiltros;
	
	public ObjFiltroPartesServicios(){
		CodigoZona = "";
		CodigoAmbito = "";
		TipoSitio = "";
		GrupoServicios = "";
		Serie = "";
		// Every String starts as "" and every int as 0, and conFiltros starts false. The Campo
		// fields are also set to "" at declaration, so they are never null.
		Numero = 0;  
	
		CodigoEmpleado = 0;
		CodigoArea = "";
		TipoServicio = 0;
		CodigoSitio = 0;
	
		// Both range ends start with FechaVacia's date rather than the current date.
		FechaIni = new FechaVacia().getDate();
		FechaFin =  new FechaVacia().getDate();
		conFiltros = false;
		RecorridoServicio = 0;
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
	}	
}
