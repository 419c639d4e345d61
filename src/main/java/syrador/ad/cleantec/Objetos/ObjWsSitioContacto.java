/*
 * Holds one site contact, with its address, phone and other text fields, and loads it through the
 * inherited record loader. After that load, getRegistro fills Ambitos with the contact's
 * CodigoAmbito values from sitios_contactos_ambitos, joined into one semicolon-separated string.
 */
package syrador.ad.cleantec.Objetos;

import syrador.ad.cleantec.CleanTECApp;
import syrador.ad.cleantec.rowTable;

import java.util.List;

public class ObjWsSitioContacto extends ObjCheckingplan {
	public String Imei; 
	public int CodigoSitio;
	public int NumContacto;
	public String NombreContacto;
	public String NombreComercial;
	public String Cif;
	public String Alias;
	public String Direccion1;
	public String Direccion2;
	public String CodPostal;
	public String Poblacion;
	public String Provincia;
	public String Telefono1;
	public String Telefono2;
	public String Fax;
	public String EMail;
	public String CodigoZona;
	public String CodigoArea;
	public String Observaciones;
	public String RowGuid;
	public String Funcion;
	public String Bloque;
	public String Portal;
	public String Letra;
	public String Escalera;
	public String Piso;
	public String Mano;
	public String Pais;
	public String TipoVia;
	public String Ambitos;
	public int Descatalogado;
	public ObjWsSitioContacto() {
		super();
		Imei="";
		CodigoSitio=0;
		NumContacto=0;
		NombreContacto="";
		NombreComercial="";
		Cif="";
		Alias="";
		Direccion1="";
		Direccion2="";
		CodPostal="";
		Poblacion="";
		Provincia="";
		Telefono1="";
		Telefono2="";
		Fax="";
		EMail="";
		CodigoZona="";
		CodigoArea="";
		Observaciones="";
		RowGuid="";
		// Sets the inherited tabla and id_columnas to the table Sitios_Contactos and the column
		// pair CodigoSitio, NumContacto.
		tabla = "Sitios_Contactos";
		id_columnas = new String[]{"CodigoSitio","NumContacto"};
		Funcion="";
		Bloque="";
		Portal="";
		Letra="";
		Escalera="";
		Piso="";
		Mano="";
		Pais="";
		TipoVia="";
		Ambitos = "";
		Descatalogado=0;
	}
	@Override
	public void getRegistro(CleanTECApp oApp, Object[] params)
	{
		// getAmbitos runs after the inherited load, so it reads CodigoSitio and NumContacto as
		// that load left them.
		super.getRegistro(oApp, params);
		getAmbitos(oApp);
	}
	/**
     * Recupera los ambitos del contacto
     * 
     * @param oApp Aplicacion del contacto
     */
	public void getAmbitos(CleanTECApp oApp)
	{
		// Ambitos is cleared first, so a failed guard, or a query that throws before the loop,
		// leaves it empty rather than holding earlier codes.
		this.Ambitos = "";
		String qry = "";
		try
		{ 
			// Needs a non-zero contact number and a site code above 0; otherwise no query runs.
			if(this.NumContacto != 0 && this.CodigoSitio>0)
			{
				qry = " SELECT CodigoAmbito FROM sitios_contactos_ambitos WHERE CodigoSitio = "+this.CodigoSitio+" and NumContacto = "+this.NumContacto;
				List<rowTable> row =oApp.dbHelp().ExecuteDataRows(qry);
				if(row != null)
				{
					for (rowTable tmpRAmbito : row) 
					{
						// The separator goes only between codes: rows A, B and C give "A;B;C", one
						// row gives "A", and no rows give an empty string.
						if(!this.Ambitos.equals(""))
							this.Ambitos += ";";
						this.Ambitos += tmpRAmbito.getString("CodigoAmbito");
					}
				}
			}
		}
		catch (Exception ex) {oApp.Log().LogError("Error ObjSitioContacto.getAmbitos "+ qry,ex);} 
	}
}
