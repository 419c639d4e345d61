/*
 * A site contact stored in table Sitios_Contactos, keyed by CodigoSitio and NumContacto, with its
 * Ambitos held as ObjSitioContactoAmbitos. Guardar is the entry point and works in this order. It
 * marks the record modified and creates a row with a new negative number when NumContacto is 0. It
 * then writes the fields through the inherited Actualizar, saves Ambitos, deletes AmbitosBorrados,
 * and sends the contact through envWs. getRegistro loads the record through the parent class and
 * then rebuilds both lists from the database.
 */
package syrador.ad.cleantec.Objetos;

import syrador.ad.cleantec.CleanTECApp;
import syrador.ad.cleantec.rowTable;

import java.util.ArrayList;
import java.util.List;

public class ObjSitioContacto extends ObjCheckingplan {
	
	public int CodigoSitio = 0;
	public int NumContacto = 0;
	public String  NombreContacto = "";
	public String  NombreComercial = "";
	public String  Cif = "";
	public String  Alias = "";
	public String  Direccion1 = "";
	public String  Direccion2 = "";
	public String  CodPostal = "";
	public String  Poblacion = "";
	public String  Provincia = "";
	public String  Telefono1 = "";
	public String  Telefono2 = "";
	public String  Fax = "";
	public String  EMail = "";
	public String  CodigoZona = "";
	public String  CodigoArea = "";
	public String  Observaciones = "";
	public String  RowGuid = "";
	public String  Funcion = "";
	public String  Bloque = "";
	public String  Portal = "";
	public String  Letra = "";
	public String  Escalera = "";
	public String  Piso = "";
	public String  Mano = "";
	public String  Pais = "";
	public String  TipoVia = "";
	public int  Descatalogado = 0;
	public int Visible = 1;
	public int RegModif = 0;
	
	public List<ObjSitioContactoAmbitos> Ambitos = new ArrayList<ObjSitioContactoAmbitos>(); 
	public  List<ObjSitioContactoAmbitos> AmbitosBorrados = new ArrayList<ObjSitioContactoAmbitos>(); 
	
	/**
	 * Sets the table name and the key columns in inherited fields; the key order is CodigoSitio,
	 * then NumContacto.
	 */
	public ObjSitioContacto() {
		this.tabla = "Sitios_Contactos";
		this.id_columnas = new String[]{"CodigoSitio","NumContacto"};
	}

	public void Crear(CleanTECApp app) { 
		String query = "";
		try { 
			
			// Runs only for a new contact (NumContacto 0) under a positive site code; in every
			// other case it does nothing.
			if ((this.NumContacto == 0) && (this.CodigoSitio > 0)) {
				
				//Averiguo quién es el primer código libre
				query = " SELECT MIN(NumContacto) AS NumContacto FROM "+this.tabla+ " WHERE CodigoSitio = "+CodigoSitio;
				Integer MinNumContacto = app.dbHelp().ExecuteScalar_Int(query);
	
				// Locally created contacts take negative numbers below every existing one. With a
				// minimum of -3 the new number is -4. When the query gives null, or a minimum of
				// zero or more, the number is -1.
				if (MinNumContacto != null && MinNumContacto < 0) {
					this.NumContacto = MinNumContacto - 1;
				} else {
					this.NumContacto = -1;
				} 
				
				query = "insert into "+this.tabla+" ( CodigoSitio, numContacto) values (" + String.valueOf(this.CodigoSitio)  + "," + String.valueOf(this.NumContacto) + "); ";	
				app.dbHelp().ExecuteNonQuery(query);
				
				
			} 
			
		} catch (Exception ex) {
			app.Log().LogError("Error ObjSitioContacto.Crear " + query, ex);
			// On failure the number goes back to 0, so the contact still counts as not created.
			this.NumContacto = 0;
		}
			
	}	
	
	
	
public boolean Guardar(CleanTECApp app) {
	
	boolean Resultado = false;
	
	this.RegModif = 1;

	if (this.NumContacto == 0) {
		Crear(app);
	}
	
	// If Crear failed or was skipped, NumContacto is still 0 when Actualizar runs.
	Resultado = Actualizar(app);
	
	// Each child takes the contact's key, which Crear may have just assigned, before it is saved.
	// This order matters because the child methods do nothing while NumContacto is 0.
	for (ObjSitioContactoAmbitos obj : this.Ambitos) {
		obj.CodigoSitio = CodigoSitio; 
		obj.NumContacto = NumContacto; 
		obj.Guardar(app);
	}
	
	for (ObjSitioContactoAmbitos obj : this.AmbitosBorrados) {
		obj.CodigoSitio = CodigoSitio;
		obj.NumContacto = NumContacto;
		obj.Borrar(app);
	}
	
	// Runs on every call, whatever Resultado is.
	app.envWs().TransmitirSitiosContactos(this.CodigoSitio, this.NumContacto);
	
	return Resultado;
}

@Override
public void getRegistro(CleanTECApp app, Object[] claves) {
	// The contact fields are loaded first, because getAmbitos needs the loaded CodigoSitio and
	// NumContacto.
	super.getRegistro(app, claves);
	getAmbitos(app);
}


public void getAmbitos(CleanTECApp app) {
	String query = "";
	rowTable row;

	// Both lists are replaced before the query. On an error or an unset key, the contact ends with
	// no Ambitos and no pending deletions.
	this.Ambitos = new ArrayList<ObjSitioContactoAmbitos>();
	this.AmbitosBorrados = new ArrayList<ObjSitioContactoAmbitos>();
	
		try { 
							
		if ((this.NumContacto != 0) && (this.CodigoSitio > 0)) { 
							
			query = " SELECT CodigoAmbito FROM sitios_contactos_ambitos WHERE CodigoSitio = "+this.CodigoSitio+" and NumContacto = "+this.NumContacto;
							
			List<rowTable> rows = app.dbHelp().ExecuteDataRows(query);
							
			if (rows != null) {
				for(int i = 0; i < rows.size(); i++) {
					row = rows.get(i);
							                				
					ObjSitioContactoAmbitos obj = new ObjSitioContactoAmbitos();
					// Each row triggers a further load of the full Ambito record by its three-part
					// key, in the order of id_columnas.
					obj.getRegistro(app, new Object[]{this.CodigoSitio, this.NumContacto, row.getString("CodigoAmbito")});
					Ambitos.add(obj);
				} 
			} 
		} 
					
		} catch (Exception ex) {
			app.Log().LogError("Error ObjSitioContacto.getAmbitos " + query, ex);
		}
		
		

		
	}
	
	
}
