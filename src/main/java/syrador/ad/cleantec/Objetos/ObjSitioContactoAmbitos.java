/*
 * One Ambito assigned to a site contact, stored as a row of Sitios_Contactos_Ambitos and keyed by
 * CodigoSitio, NumContacto and CodigoAmbito. Guardar inserts the row only when Existe finds none,
 * and Borrar deletes it. Both then call ContactoModificado to set regModif on the parent contact
 * row. Each method needs a non-zero NumContacto, a positive CodigoSitio and, apart from
 * ContactoModificado, a non-empty CodigoAmbito; otherwise it does nothing. These methods log their
 * errors rather than throw them.
 */
package syrador.ad.cleantec.Objetos;

import syrador.ad.cleantec.CleanTECApp;

public class ObjSitioContactoAmbitos extends ObjCheckingplan {

	
	public int CodigoSitio = 0;
	public int NumContacto = 0;
	public String CodigoAmbito = "";
	public String Descripcion = "";

	public ObjSitioContactoAmbitos() {
		this.tabla = "Sitios_Contactos_Ambitos";
		this.id_columnas = new String[]{"CodigoSitio","NumContacto","CodigoAmbito"};
		
	}

	// Escapa las comillas simples para usar el valor dentro de un literal SQL
	private static String escaparSql(String valor) {
		// Doubles each single quote, so a'b becomes a''b inside the literal. A null value stays
		// null.
		return valor == null ? null : valor.replace("'", "''");
	}

	public void Guardar(CleanTECApp app) {
		String query = "";
		try { 
			if ((this.NumContacto != 0) && (this.CodigoSitio > 0) && (!"".equals(this.CodigoAmbito))) {
				// The check stops a second save of the same Ambito from inserting a duplicate row
				// or flagging the contact again.
				if (Existe(app) == false) {
					query = "insert into "+this.tabla+" ( CodigoSitio, numContacto, CodigoAmbito) values (" + String.valueOf(this.CodigoSitio)  + "," + String.valueOf(this.NumContacto) + ",'" + escaparSql(this.CodigoAmbito) + "'); ";		
					app.dbHelp().ExecuteNonQuery(query);
					ContactoModificado(app);
				}
			}
			
		} catch (Exception ex) {
			app.Log().LogError("Error ObjSitioContactoAmbitos.Guardar " + query, ex);
		}
			
	}

	public boolean Existe(CleanTECApp app) {
		Boolean Resultado = false;
		String query = "";
		try { 
			if ((this.NumContacto != 0) && (this.CodigoSitio > 0) && (!"".equals(this.CodigoAmbito))) {
				query = " SELECT count(*) FROM "+this.tabla+ " WHERE CodigoSitio = "+CodigoSitio+ " and NumContacto = "+NumContacto+ " and CodigoAmbito = '"+escaparSql(CodigoAmbito)+"'";
				// Any count above zero means the row exists. If the query fails, the result stays
				// false.
				if (app.dbHelp().ExecuteScalar_Int(query) > 0) Resultado = true;
			}
			
		} catch (Exception ex) {
			app.Log().LogError("Error ObjSitioContactoAmbitos.Existe " + query, ex);
		}
			
		return Resultado;
	}
	
	public void Borrar(CleanTECApp app) {
		String query = "";
		try { 
			// Deleting a row that is not there still flags the parent contact as modified.
			if ((this.NumContacto != 0) && (this.CodigoSitio > 0) && (!"".equals(this.CodigoAmbito))) {
				
				query = " delete from "+this.tabla+ " WHERE CodigoSitio = "+CodigoSitio+ " and NumContacto = "+NumContacto+ " and CodigoAmbito = '"+escaparSql(CodigoAmbito)+"'";
				app.dbHelp().ExecuteNonQuery(query);
				ContactoModificado(app);
			}
			
		} catch (Exception ex) {
			app.Log().LogError("Error ObjSitioContactoAmbitos.Borrar " + query, ex);
		}
	}
	
	
	public void ContactoModificado(CleanTECApp app) {
		String query = "";
		try { 
			if ((this.NumContacto != 0) && (this.CodigoSitio > 0)) {
				query = " update Sitios_Contactos set regModif = 1  WHERE CodigoSitio = "+CodigoSitio+ " and NumContacto = "+NumContacto;
				app.dbHelp().ExecuteNonQuery(query);
			}
		} catch (Exception ex) { 
			app.Log().LogError("Error ObjSitioContactoAmbitos.ContactoModificado " + query, ex);
		}
	}

}
