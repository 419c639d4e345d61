/*
 * Pairs a site id with a service type.
 */
package syrador.ad.cleantec.Objetos;

public class ObjSitioTipoServicio {

	public int IdSitio = 0;
	public int TipoServicio = 0;
	
}
