package syrador.ad.cleantec;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TablasCache {

// ============================================================
//  PRODUCTOS WEB SERVICE
//  Método  : ProcesarJsonProductosWs()
//
//  Recrea la tabla Productos_WS a partir del esquema de Productos
//  y la llena con los productos del json recibido.
//    · StrNumeroSerie, StrLote → cargan del campo "NumeroSerie" y "Lote" del json correspondiente
// ============================================================


    private int ProcesarJsonProductosWs(String pJson) {

        int     lvNumReg = 0;
        boolean lvOk     = false;

        try {

            if (pJson == null || pJson.equals("")) {
                return -1;
            }

            try {

                JSONArray lvJarrProds = new JSONArray(pJson);

                this.getApp().dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Productos_WS");

                String lvSql = this.getApp().dbHelp().sqlProductos;
                lvSql = lvSql.replace("IF NOT EXISTS Productos ",
                                      "IF NOT EXISTS Productos_WS ");

                int lvPosSerie = lvSql.indexOf("StrNumeroSerie");
                if(lvPosSerie < 0){
                    // Agregar parametro para almacenar el número de serie en la BD
                    int lvUltPos = lvSql.indexOf("PRIMARY KEY");
                    String lvPart = lvSql.substring(0, lvUltPos);
                    lvPart += " StrNumeroSerie nvarchar(30), ";
                    lvSql = lvPart + lvSql.substring(lvUltPos);

                }

                int lvPosLote = lvSql.indexOf("StrLote");
                if(lvPosLote < 0){
                    // Agregar parametro para almacenar el Lote en la BD
                    int lvUltPos = lvSql.indexOf("PRIMARY KEY");
                    String lvPart = lvSql.substring(0, lvUltPos);
                    lvPart += " StrLote nvarchar(30), ";
                    lvSql = lvPart + lvSql.substring(lvUltPos);

                }
                lvSql = lvSql.replace("PRIMARY KEY ( CodigoInterno )", "PRIMARY KEY ( CodigoInterno, StrNumeroSerie, StrLote )");
                this.getApp().dbHelp().ExecuteNonQuery(lvSql);



                this.getApp().dbHelp().ExecuteNonQuery("DELETE FROM Productos_WS ");

                if(!this.getApp().dbHelp().ExisteColumna("Productos_WS", "StrNumeroSerie")){
                    this.getApp().dbHelp().ExecuteNonQuery("ALTER TABLE Productos_WS ADD COLUMN StrNumeroSerie nvarchar(30) ");
                }

                if(!this.getApp().dbHelp().ExisteColumna("Productos_WS", "StrLote")){
                    this.getApp().dbHelp().ExecuteNonQuery("ALTER TABLE Productos_WS ADD COLUMN StrLote nvarchar(30) ");
                }
                for (int lvCont = 0; lvCont < lvJarrProds.length(); lvCont++) {
                    JSONObject lvProducto = lvJarrProds.getJSONObject(lvCont);

                    int lvStock = (lvProducto.isNull("Stock") ? 0 : lvProducto.getInt("Stock"));
                    String lvNumSerie = (lvProducto.has("NumeroSerie") && !lvProducto.isNull("NumeroSerie") ? lvProducto.getString("NumeroSerie") : "" );
                    String lvLote = (lvProducto.has("Lote") && !lvProducto.isNull("Lote") ? lvProducto.getString("Lote") : "" );

                    String lvSqlIns =
                            " INSERT INTO Productos_WS ( " +
                                    "  CodigoInterno, Codigo, Descripcion, " +
                                    "  CodigoZona, CodigoTipo, CodigoArea, CodigoProveedor, " +
                                    "  PrecioVenta, PrecioCompra, CodigoBarras, " +
                                    "  Desechable, Reciclable, MaxDiasTransito, Stock, " +
                                    "  StrNumeroSerie, StrLote " +
                                    " ) VALUES ( " +
                                    "  " + lvProducto.getString("CodigoInterno") + ", " +
                                    "  '" + lvProducto.getString("Codigo").replace("'", "''").trim() + "', " +
                                    "  '" + lvProducto.getString("Descripcion").replace("'", "''").trim() + "', " +

                                    "  '" + lvProducto.getString("CodigoZona").replace("'", "''") + "', " +
                                    "  '" + lvProducto.getString("CodigoTipo").replace("'", "''") + "', " +
                                    "  '" + lvProducto.getString("CodigoArea").replace("'", "''") + "', " +
                                    "  " + lvProducto.getString("CodigoProveedor") + ", " +

                                    "  " + lvProducto.getString("PrecioVenta").replace(",", ".") + ", " +
                                    "  " + lvProducto.getString("PrecioCompra").replace(",", ".") + ", " +
                                    "  '" + lvProducto.getString("CodigoBarras").replace("'", "''") + "', " +

                                    "  " + (lvProducto.getBoolean("Desechable")  ? "1" : "0") + ", " +
                                    "  " + (lvProducto.getBoolean("Reciclable") ? "1" : "0") + ", " +
                                    "  " + lvProducto.getString("MaxDiasTransito").replace(",", ".") + ", " +
                                    "  " + lvStock + ", " +
                                    "  '" + lvNumSerie.replace("'", "''") + "', " +
                                    "  '" + lvLote.replace("'", "''") + "'  " +
                                    " ) ";

                    this.getApp().dbHelp().ExecuteNonQuery(lvSqlIns);
                    lvNumReg++;
                }

                this.ActualizarInfoSync("Productos_WS", lvNumReg);
                lvOk = true;

                // Ajustar fecha de carga de productos
                this.getApp().SetFechaCargWsProd();

            } catch (JSONException e) {
                e.printStackTrace();
                this.ActualizarInfoSync("Productos_WS", lvNumReg, true);
            }

        } catch (Exception ex) {
            this.getApp().Log().LogError("Error TablasCache.ProcesarJsonProductosWs.", ex);
            this.ActualizarInfoSync("Productos_WS", lvNumReg, true);

        } finally {

            Intent lvIntent = new Intent("syrador.ad.cleantec.ws_productos_fin");
            lvIntent.putExtra("ok"          , lvOk);
            lvIntent.putExtra("numRegistros", lvNumReg);
            this.getApp().sendBroadcast(lvIntent);
        }

        return lvOk ? lvNumReg : -1;
    }


}
