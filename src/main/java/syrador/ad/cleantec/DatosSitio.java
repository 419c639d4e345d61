/*
 * Reads and saves rows of the Sitios table, moving them to and from ObjSitio objects through the
 * database helper held by the application object. getRegistroSitio builds one object from the row
 * with a given internal code and turns the stored Base64 image text back into bytes. GuardarSitio
 * decides between INSERT and UPDATE by looking up an existing row by internal code and then by
 * rowguid. After writing, it gives a new site a negative local code, broadcasts the count of
 * pending records and starts transmitting the site.
 */
package syrador.ad.cleantec;

import android.content.Intent;
import android.util.Base64;

import syrador.ad.cleantec.Objetos.ObjSitio;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class DatosSitio {

    /**
     * Application object that supplies the database helper, database functions, log, web-service
     * sender and broadcasting; both methods reach everything through it.
     */
    private CleanTECApp _app;

    public DatosSitio(CleanTECApp App) { _app = App;}

    /**
     * Returns a fresh ObjSitio in every case, never null, so callers get default field values when
     * the code is 0, no row matches, or the read throws.
     */
    public ObjSitio getRegistroSitio(int CodigoInterno) {

        // Inicializar Registro de Salida
        ObjSitio Registro = new ObjSitio();

        // Devolver registro inicializado
        if (CodigoInterno == 0) { return Registro; }

        // On an exception the catch only logs, so the returned record keeps whatever fields were
        // set before the failing column.
        try {

            // Query 'Consulta DB'
            String sql = "SELECT * FROM Sitios WHERE CodigoInterno = " + String.valueOf(CodigoInterno);

            // rowTable 'Contenedor de la fila resultado'
            rowTable oRs = _app.dbHelp().ExecuteDataRow(sql);
            // No matching row: the record comes back with its defaults and CodigoInterno left
            // unset, not the requested code.
            if (oRs == null) { return Registro; }

            Registro.CodigoInterno = CodigoInterno;
            Registro.Codigo = oRs.getString("Codigo");
            Registro.Descripcion = oRs.getString("Descripcion");
            Registro.CodigoZona = oRs.getString("CodigoZona");
            Registro.CodigoTipo = oRs.getString("CodigoTipo");
            Registro.CodigoArea = oRs.getString("CodigoArea");

            // Campo imagen si lo carga
            if (!oRs.isNull("Imagen")) {
                // The image is stored as Base64 text; decoding it here gives the raw bytes that
                // GuardarSitio later binds back as a parameter.
                String ImgValue = oRs.getString("Imagen");
                // An empty string is skipped so Imagen keeps its default instead of getting a
                // zero-length array from decoding.
                if (!ImgValue.equals("")) {
                    byte[] imageAsBytes = Base64.decode(ImgValue, Base64.DEFAULT);
                    Registro.Imagen = imageAsBytes;
                }
            }

            // Campos restantes
            Registro.Latitud = oRs.getDouble("Latitud");
            Registro.Longitud = oRs.getDouble("Longitud");
            Registro.RadioGPS = oRs.getInt("RadioGPS");
            Registro.CodigoAlternativo = oRs.getString("CodigoAlternativo");
            Registro.CodigoAmbito = oRs.getString("CodigoAmbito");
            // Nullable columns are copied only when present, so a NULL in the table leaves the
            // ObjSitio default rather than overwriting it.
            if (!oRs.isNull("RegistroPadre")) { Registro.RegistroPadre = oRs.getInt("RegistroPadre"); }
            if (!oRs.isNull("rowguid")) { Registro.RowGuid = oRs.getString("rowguid"); }
            if (!oRs.isNull("Observaciones")) { Registro.Observaciones = oRs.getString("Observaciones"); }
            if (!oRs.isNull("TipoVia")) { Registro.TipoVia = oRs.getString("TipoVia"); }
            if (!oRs.isNull("Direccion1")) { Registro.Direccion1 = oRs.getString("Direccion1"); }
            if (!oRs.isNull("Direccion2")) { Registro.Direccion2 = oRs.getString("Direccion2"); }
            if (!oRs.isNull("Bloque")) { Registro.Bloque = oRs.getString("Bloque"); }
            if (!oRs.isNull("Portal")) { Registro.Portal = oRs.getString("Portal"); }
            if (!oRs.isNull("Letra")) { Registro.Letra = oRs.getString("Letra"); }
            if (!oRs.isNull("Escalera")) { Registro.Escalera = oRs.getString("Escalera"); }
            if (!oRs.isNull("Piso")) { Registro.Piso = oRs.getString("Piso"); }
            if (!oRs.isNull("Mano")) { Registro.Mano = oRs.getString("Mano"); }
            if (!oRs.isNull("Poblacion")) { Registro.Poblacion = oRs.getString("Poblacion"); }
            if (!oRs.isNull("Provincia")) { Registro.Provincia = oRs.getString("Provincia"); }
            if (!oRs.isNull("CodigoPostal")) { Registro.CodigoPostal = oRs.getString("CodigoPostal"); }
            if (!oRs.isNull("Pais")) { Registro.Pais = oRs.getString("Pais"); }
            if (!oRs.isNull("Telefono")) { Registro.Telefono = oRs.getString("Telefono"); }
            if (!oRs.isNull("TelfMovil")) { Registro.TelfMovil = oRs.getString("TelfMovil"); }
            if (!oRs.isNull("Contacto")) { Registro.Contacto = oRs.getString("Contacto"); }
            if (!oRs.isNull("Email")) { Registro.Email = oRs.getString("Email"); }
            if (!oRs.isNull("ReferenciaCatastral")) { Registro.ReferenciaCatastral = oRs.getString("ReferenciaCatastral"); }
            // Only a stored value of 1 sets these flags; 0 or any other number leaves the default
            // from ObjSitio.
            if (!oRs.isNull("ImgModif")) { if (oRs.getInt("ImgModif") == 1) { Registro.ImgModif = true; }}
            if (!oRs.isNull("RegModif")) { if (oRs.getInt("RegModif") == 1) { Registro.RegModif = true; }}
            if (!oRs.isNull("CodCliente")) { Registro.CodCliente = oRs.getInt("CodCliente"); }

            if (!oRs.isNull("CodigoMunicipio")) { Registro.CodigoMunicipio = oRs.getInt("CodigoMunicipio"); }
            if (!oRs.isNull("URL")) { Registro.URL = oRs.getString("URL"); }

        } catch (Exception ex) {
            // Logging is skipped when no application object was given, so a null _app cannot throw
            // a second time inside the handler.
            if (_app != null) { _app.Log().LogError("Error DatosSitio.getRegistroSitio.", ex); }
        }

        return Registro;
    }

    /**
     * Returns true once the INSERT or UPDATE has run, and false for a null argument or if the
     * lookup or write throws. It may change cSitio itself: CodigoInterno, RowGuid and CodigoArea
     * can be filled in, so the caller sees the values that were stored.
     */
    public boolean GuardarSitio(ObjSitio cSitio) {

        // NULL Object
        if (cSitio == null) { return false; }

        boolean Fcn = false;

        try {

            /*
            comprobar si el registro ya existe,
            tanto por codigo interno como por guid
             */

            Integer RegisterId = 0;
            Boolean Reg = false;

            // Lookup order: first by CodigoInterno when it is set, then by rowguid; Reg ends true
            // only if one of them finds a row.
            if (cSitio.CodigoInterno != 0) {

                String cSql = " SELECT CodigoInterno FROM Sitios WHERE CodigoInterno = " + String.valueOf(cSitio.CodigoInterno);
                RegisterId = _app.dbHelp().ExecuteScalar_Int(cSql);

                if (RegisterId == null) {
                    // The code was not found, so the rowguid is tried next, because a record sent
                    // with a different code may already be stored under the same guid.
                    if (cSitio.RowGuid.equals("")) { Reg = false; }
                    else {

                        String cSql2 = " SELECT CodigoInterno FROM Sitios WHERE rowguid = '" + cSitio.RowGuid.replace("'", "''") + "' ";
                        RegisterId = _app.dbHelp().ExecuteScalar_Int(cSql2);

                        if (RegisterId == null) { Reg = false; }
                        else {
                            Reg = true;
                            // Taking the stored code makes the later UPDATE's WHERE clause hit the
                            // row that was found by guid.
                            cSitio.CodigoInterno = RegisterId.intValue();
                        }
                    }
                } else { Reg = true; }

            } else {

                // Without a code or a guid there is nothing to match, so the record is treated as
                // new.
                if (cSitio.RowGuid.equals("")) { Reg = false; }
                else {

                    String cSql = " SELECT CodigoInterno FROM Sitios WHERE rowguid = '" + cSitio.RowGuid.replace("'", "''") + "' ";
                    RegisterId = _app.dbHelp().ExecuteScalar_Int(cSql);

                    if (RegisterId == null) { Reg = false; }
                    else {
                        Reg = true;
                        cSitio.CodigoInterno = RegisterId.intValue();
                    }
                }
            }

            Boolean ExisteImagen = false;
            // A null or zero-length array counts as no image; the Imagen column is then left out
            // of both statements.
            if (cSitio.Imagen != null) { if (cSitio.Imagen.length > 0) { ExisteImagen = true;}}

            if (!Reg) {

                // Only a zero code gets a new one; a non-zero code that matched nothing is
                // inserted as given.
                if (cSitio.CodigoInterno == 0) {

                    // New local codes go downward from the smallest negative one: with -1 and -3
                    // present MIN gives -3 and the new code is -4; when the scalar comes back null
                    // the site gets -1.
                    Integer LinesSitios = _app.dbHelp().ExecuteScalar_Int(" SELECT MIN(CodigoInterno) AS CodigoInterno FROM Sitios WHERE CodigoInterno < 0 ");

                    if (LinesSitios != null) { cSitio.CodigoInterno = LinesSitios.intValue() - 1; }
                    else { cSitio.CodigoInterno = -1; }
                }

                // A new row always gets a rowguid, so later saves can find it by guid even if its
                // code changes.
                if (cSitio.RowGuid.equals("")) { cSitio.RowGuid = UUID.randomUUID().toString(); }

                // An empty area is filled from the terminal's configured area parameter before the
                // insert.
                if (cSitio.CodigoArea.equals("")) { cSitio.CodigoArea = _app.dbFunc().ValorParametro(SqlKeys.AreaTerminal); }

                /* Create new row */

                String cQuery = "INSERT INTO Sitios ( ";
                cQuery = cQuery + " CodigoInterno, Codigo, Descripcion, CodigoZona, CodigoTipo, CodigoArea, ";
                cQuery = cQuery + " Latitud, Longitud, CodigoAlternativo, PuntoFichaje, RegistroPadre, CodigoAmbito, ";
                // The Imagen column and its ? placeholder are added under the same condition,
                // which keeps the column list and VALUES list the same length and order.
                if (ExisteImagen) { cQuery = cQuery + " Imagen, "; }
                cQuery = cQuery + " rowguid, Observaciones, TipoVia, Direccion1, Direccion2, Bloque, ";
                cQuery = cQuery + " Portal, Letra, Escalera, Piso, Mano, Poblacion, Provincia, CodigoPostal, ";
                cQuery = cQuery + " Pais, Telefono, TelfMovil, Contacto, Email, ImgModif, RegModif,  CodCliente, CodigoMunicipio, URL, ReferenciaCatastral ";
                cQuery = cQuery + " ) VALUES ( ";
                cQuery = cQuery + " " + String.valueOf(cSitio.CodigoInterno) + ", ";
                // Doubling single quotes keeps text values inside their SQL string literals; every
                // text field of cSitio is used directly here, so each must be non-null.
                cQuery = cQuery + " '" + cSitio.Codigo.replace("'", "''") + "', ";
                cQuery = cQuery + " '" + cSitio.Descripcion.replace("'", "''") + "', ";
                cQuery = cQuery + " '" + cSitio.CodigoZona.replace("'", "''") + "', ";
                cQuery = cQuery + " '" + cSitio.CodigoTipo.replace("'", "''") + "', ";
                cQuery = cQuery + " '" + cSitio.CodigoArea.replace("'", "''") + "', ";
                // The number goes in as a literal with a decimal point, so a comma decimal
                // separator would not split it into two values.
                cQuery = cQuery + " " + String.valueOf(cSitio.Latitud).replace(",", ".") + ", ";
                cQuery = cQuery + " " + String.valueOf(cSitio.Longitud).replace(",", ".") + ", ";
                cQuery = cQuery + " '" + cSitio.CodigoAlternativo.replace("'", "''") + "', ";
                // PuntoFichaje is always inserted as 0 and never written by the UPDATE branch.
                cQuery = cQuery + " 0, ";
                cQuery = cQuery + " " + String.valueOf(cSitio.RegistroPadre) + ", ";
                cQuery = cQuery + " '" + cSitio.CodigoAmbito.replace("'", "''") + "', ";
                if (ExisteImagen) { cQuery = cQuery + " ?, "; }
                cQuery = cQuery + " '" + cSitio.RowGuid.replace("'", "''") + "', ";
                cQuery = cQuery + " '" + cSitio.Observaciones.replace("'", "''") + "', ";
                cQuery = cQuery + " '" + cSitio.TipoVia.replace("'", "''") + "', ";
                cQuery = cQuery + " '" + cSitio.Direccion1.replace("'", "''") + "', ";
                cQuery = cQuery + " '" + cSitio.Direccion2.replace("'", "''") + "', ";
                cQuery = cQuery + " '" + cSitio.Bloque.replace("'", "''") + "', ";
                cQuery = cQuery + " '" + cSitio.Portal.replace("'", "''") + "', ";
                cQuery = cQuery + " '" + cSitio.Letra.replace("'", "''") + "', ";
                cQuery = cQuery + " '" + cSitio.Escalera.replace("'", "''") + "', ";
                cQuery = cQuery + " '" + cSitio.Piso.replace("'", "''") + "', ";
                cQuery = cQuery + " '" + cSitio.Mano.replace("'", "''") + "', ";
                cQuery = cQuery + " '" + cSitio.Poblacion.replace("'", "''") + "', ";
                cQuery = cQuery + " '" + cSitio.Provincia.replace("'", "''") + "', ";
                cQuery = cQuery + " '" + cSitio.CodigoPostal.replace("'", "''") + "', ";
                cQuery = cQuery + " '" + cSitio.Pais.replace("'", "''") + "', ";
                cQuery = cQuery + " '" + cSitio.Telefono.replace("'", "''") + "', ";
                cQuery = cQuery + " '" + cSitio.TelfMovil.replace("'", "''") + "', ";
                cQuery = cQuery + " '" + cSitio.Contacto.replace("'", "''") + "', ";
                cQuery = cQuery + " '" + cSitio.Email.replace("'", "''") + "', ";

                // ImgModif is stored as 1 or 0 from the object's flag.
                if (cSitio.ImgModif) { cQuery = cQuery + " 1, "; }
                else { cQuery = cQuery + " 0, "; }

                // RegModif is always 1 on insert, and the UPDATE below also sets it to 1, so every
                // save marks the row as modified.
                cQuery = cQuery + " 1, ";
                cQuery = cQuery + " " + String.valueOf(cSitio.CodCliente) + " ";

                cQuery = cQuery + " , " + String.valueOf(cSitio.CodigoMunicipio) + " ";
                cQuery = cQuery + " , '" + cSitio.URL.replace("'", "''") + "' ";
                cQuery = cQuery + " , '" + cSitio.ReferenciaCatastral.replace("'", "''") + "' ";

                cQuery = cQuery + " ) ";

                // With an image, the statement has one ? and the bytes go in a one-item parameter
                // list; without one, the plain overload runs the SQL with no parameters.
                if (ExisteImagen) {

                    List<byte[]> Parameters = new ArrayList<>();
                    Parameters.add(cSitio.Imagen);
                    _app.dbHelp().ExecuteNonQuery(cQuery, Parameters);

                } else {

                    _app.dbHelp().ExecuteNonQuery(cQuery);
                }

            } else {

                // The UPDATE rewrites every descriptive field, but CodigoInterno and rowguid are
                // left as they are: the first is the key in WHERE and the second is never set.
                String cQuery = " UPDATE Sitios SET ";
                cQuery = cQuery + " Codigo = '" + cSitio.Codigo.replace("'", "''") + "', ";
                cQuery = cQuery + " Descripcion = '" + cSitio.Descripcion.replace("'", "''") + "', ";
                cQuery = cQuery + " CodigoZona = '" + cSitio.CodigoZona.replace("'", "''") + "', ";
                cQuery = cQuery + " CodigoTipo = '" + cSitio.CodigoTipo.replace("'", "''") + "', ";
                cQuery = cQuery + " CodigoArea = '" + cSitio.CodigoArea.replace("'", "''") + "', ";
                cQuery = cQuery + " Latitud = " + String.valueOf(cSitio.Latitud).replace(",", ".") + ", ";
                cQuery = cQuery + " Longitud = " + String.valueOf(cSitio.Longitud).replace(",", ".") + ", ";
                cQuery = cQuery + " CodigoAlternativo = '" + cSitio.CodigoAlternativo.replace("'", "''") + "', ";
                cQuery = cQuery + " RegistroPadre = " + String.valueOf(cSitio.RegistroPadre) + ", ";
                cQuery = cQuery + " CodigoAmbito = '" + cSitio.CodigoAmbito.replace("'", "''") + "', ";
                // When the object has no image, Imagen is left out of SET, so the stored image
                // stays rather than being cleared.
                if (ExisteImagen) { cQuery = cQuery + " Imagen = ?, "; }
                cQuery = cQuery + " Observaciones = '" + cSitio.Observaciones.replace("'", "''") + "', ";
                cQuery = cQuery + " TipoVia = '" + cSitio.TipoVia.replace("'", "''") + "', ";
                cQuery = cQuery + " Direccion1 = '" + cSitio.Direccion1.replace("'", "''") + "', ";
                cQuery = cQuery + " Direccion2 = '" + cSitio.Direccion2.replace("'", "''") + "', ";
                cQuery = cQuery + " Bloque = '" + cSitio.Bloque.replace("'", "''") + "', ";
                cQuery = cQuery + " Portal = '" + cSitio.Portal.replace("'", "''") + "', ";
                cQuery = cQuery + " Letra = '" + cSitio.Letra.replace("'", "''") + "', ";
                cQuery = cQuery + " Escalera = '" + cSitio.Escalera.replace("'", "''") + "', ";
                cQuery = cQuery + " Piso = '" + cSitio.Piso.replace("'", "''") + "', ";
                cQuery = cQuery + " Mano = '" + cSitio.Mano.replace("'", "''") + "', ";
                cQuery = cQuery + " Poblacion = '" + cSitio.Poblacion.replace("'", "''") + "', ";
                cQuery = cQuery + " Provincia = '" + cSitio.Provincia.replace("'", "''") + "', ";
                cQuery = cQuery + " CodigoPostal = '" + cSitio.CodigoPostal.replace("'", "''") + "', ";
                cQuery = cQuery + " Pais = '" + cSitio.Pais.replace("'", "''") + "', ";
                cQuery = cQuery + " Telefono = '" + cSitio.Telefono.replace("'", "''") + "', ";
                cQuery = cQuery + " TelfMovil = '" + cSitio.TelfMovil.replace("'", "''") + "', ";
                cQuery = cQuery + " Contacto = '" + cSitio.Contacto.replace("'", "''") + "', ";
                cQuery = cQuery + " Email = '" + cSitio.Email.replace("'", "''") + "', ";
                cQuery = cQuery + " CodCliente = " + String.valueOf(cSitio.CodCliente) + ", ";

                cQuery = cQuery + " CodigoMunicipio = " + String.valueOf(cSitio.CodigoMunicipio) + ", ";
                cQuery = cQuery + " URL = '" + cSitio.URL.replace("'", "''") + "', ";
                cQuery = cQuery + " ReferenciaCatastral = '" + cSitio.ReferenciaCatastral.replace("'", "''") + "', ";

                if (cSitio.ImgModif) { cQuery = cQuery + " ImgModif = 1, "; }
                else { cQuery = cQuery + " ImgModif = 0, "; }

                // RegModif has no trailing comma because it is the last SET item before WHERE;
                // adding a field after it needs that comma.
                cQuery = cQuery + " RegModif = 1 ";
                // WHERE uses the code that was found, or taken from the rowguid lookup, so the
                // update reaches the existing row.
                cQuery = cQuery + " WHERE CodigoInterno = " + String.valueOf(cSitio.CodigoInterno);

                if (ExisteImagen) {

                    List<byte[]> Parameters = new ArrayList<>();
                    Parameters.add(cSitio.Imagen);
                    _app.dbHelp().ExecuteNonQuery(cQuery, Parameters);

                } else {

                    _app.dbHelp().ExecuteNonQuery(cQuery);
                }
            }

            // Registrar sitio nuevo (codigo interno negativo)
            if (cSitio.CodigoInterno < 0) { _app.Add_NewSite(cSitio.CodigoInterno); }

            // The result is set before broadcasting and transmitting, so an exception in those
            // later steps is logged but the method still returns true.
            Fcn = true;

            // Broadcasts the current count of pending records so listeners for this action can
            // update their display.
            Intent intent = new Intent("syrador.ad.cleantec.update_ws_pendientes");
            intent.putExtra("pendientes", _app.envWs().RegistrosPendientes());
            _app.sendBroadcast(intent);
            // Starts transmitting the saved site by its final code, which for new sites is the
            // negative local code given above.
            _app.envWs().TransmitirSitio(cSitio.CodigoInterno, true);

        } catch (Exception ex) {
            // Any failure in the lookup or write lands here, so Fcn stays false and the caller
            // only sees the false result.
            if (_app != null) { _app.Log().LogError("Error DatosSitio.GuardarSitio.", ex); }
        }

        return Fcn;
    }
}
