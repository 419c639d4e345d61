/*
 * Serializable record of a site. It holds codes, description, zone, type and area, an optional
 * image as raw bytes, a GPS position with a radius, a full postal address and contact data.
 * ImgModif and RegModif are flags that nothing here sets.
 */
package syrador.ad.cleantec.Objetos;

import java.io.Serializable;

public class ObjSitio implements Serializable {

	private static final long serialVersionUID = -1240280867691000360L;
	
	public int CodigoInterno = 0;
	public String Codigo = "";
	public String Descripcion = ""; 
	public String CodigoZona = "";   
	public String CodigoTipo = "";   
	public String CodigoArea = "";   
	/**
	 * Null by default, so code that reads the image must check for null before using the bytes.
	 */
	public byte[] Imagen =  null;
	public double Latitud = 0.0;  
	public double Longitud = 0.0;  
	public double RadioGPS = 0.0;  
	public String CodigoAlternativo = "";  
	public String CodigoAmbito = "";   
	public int RegistroPadre = 0;  
	public String RowGuid = "";  
	public String Observaciones = "";   
	public String TipoVia = "";  
	public String Direccion1 = "";  
	public String Direccion2 = "";  
	public String Bloque = "";  
	public String Portal = "";  
	public String Letra = ""; 
	public String Escalera = ""; 
	public String Piso = ""; 
	public String Mano = ""; 
	public String Poblacion = ""; 
	public String Provincia = ""; 
	public String CodigoPostal = ""; 
	public String Pais = ""; 
	public String Telefono = ""; 
	public String TelfMovil = "";  
	public String Contacto = "";                   
	public String Email = "";  
	public boolean ImgModif = false;
	public boolean RegModif = false; 
	public int CodCliente = 0;  
	public int CodigoMunicipio = 0;  
	public String URL = "";  
	public String ReferenciaCatastral = "";  

}
