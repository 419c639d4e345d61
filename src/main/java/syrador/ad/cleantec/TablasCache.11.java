package syrador.ad.cleantec;
import android.util.Log;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import org.ksoap2.serialization.SoapObject;

/**
 * Keeps local copies of server tables. Each Actualizar method rebuilds one table from a SOAP
 * result and returns true only when the new rows have replaced the old table.
 */
public class TablasCache {

    /**
     * Every method reaches the database helper and the logger through this field.
     */
    private CleanTECApp 	_app = null;


    // Rows are loaded into a temporary table which then replaces the real one;
    // on any error the temporary table is dropped and the old data is kept.
    public synchronized boolean ActualizarTurnos(SoapObject tablaTurnosAll) {
        if (tablaTurnosAll == null)
            return false;
        String sql = "";
        int totalRegistros = 0;
        int i = 0;
        try {

            sql = _app.dbHelp().sqlTurnos;
            // The match needs the exact text "IF NOT EXISTS Turnos " with its trailing space. If
            // the create statement is worded differently, nothing is replaced, and the DELETE
            // below fails because Tmp_Turnos does not exist.
            sql = sql.replace("IF NOT EXISTS Turnos ", "IF NOT EXISTS Tmp_Turnos ");
            _app.dbHelp().ExecuteNonQuery(sql);

            // CREATE IF NOT EXISTS leaves an existing Tmp_Turnos untouched, so this clears any
            // rows left by an earlier run whose cleanup also failed.
            sql = "DELETE FROM Tmp_Turnos ";
            _app.dbHelp().ExecuteNonQuery(sql);

            // Each top-level property wraps one result table. Only its first property is read, and
            // that one holds the rows.
            for (i = 0; i < tablaTurnosAll.getPropertyCount(); i++) {

                SoapObject tablaTurnos = (SoapObject) tablaTurnosAll.getProperty(i);
                if (tablaTurnos == null)
                    continue;

                if (tablaTurnos.getPropertyCount() <= 0)
                    continue;

                // A property that is not a SoapObject throws here, and the catch then abandons the
                // whole refresh, not just this table.
                SoapObject filasTurnos = (SoapObject) tablaTurnos.getProperty(0);

                if (filasTurnos.getPropertyCount() <= 0)
                    continue;

                for (int k = 0; k < filasTurnos.getPropertyCount(); k++) {

                    SoapObject fila_obj = (SoapObject) filasTurnos.getProperty(k);

                    if (fila_obj == null)
                        continue;

                    // Rows without CodigoInterno are dropped, so the hasProperty test before the
                    // parse below is always true.
                    if (!fila_obj.hasProperty("CodigoInterno"))
                        continue;

                    // Formatters are built per row. SimpleDateFormat keeps mutable state, so
                    // sharing one across threads is not an option. The pattern is all digits, so
                    // the locale does not change the text.
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
                    SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);

                    int CodigoInterno = 0;
                    String Codigo = "";
                    String Descripcion = "";
                    int CodigoHorario = 0;
                    // This value is kept when the row has no HoraIni or HoraFin.
                    Date HoraIni = (new FechaVacia()).getDate();
                    Date HoraFin = (new FechaVacia()).getDate();
                    String Area = "";

                    if (fila_obj.hasProperty("CodigoInterno")) {
                        final String codStr = fila_obj.getProperty("CodigoInterno").toString();
                        // Integer.parseInt throws on any non-numeric text, including the
                        // "anyType{}" that ksoap2 gives for an empty element. One such row fails
                        // the whole refresh.
                        CodigoInterno = Integer.parseInt(codStr);
                    }

                    if (fila_obj.hasProperty("Codigo")) {
                        Codigo = fila_obj.getProperty("Codigo").toString();
                        // ksoap2 renders an empty or nil element as "anyType{}". It is stored as
                        // an empty string, not as that literal.
                        if (Codigo.equals("anyType{}"))
                            Codigo = "";
                    }

                    if (fila_obj.hasProperty("Descripcion")) {
                        Descripcion = fila_obj.getProperty("Descripcion").toString();
                        if (Descripcion.equals("anyType{}"))
                            Descripcion = "";
                    }

                    if (fila_obj.hasProperty("CodigoHorario")) {
                        final String codStr = fila_obj.getProperty("CodigoHorario").toString();
                        CodigoHorario = Integer.parseInt(codStr);
                    }

                    if (fila_obj.hasProperty("HoraIni")) {
                        // Only the first 19 characters are kept, which is the
                        // "yyyy-MM-ddTHH:mm:ss" part. Fractional seconds and any zone offset are
                        // dropped, so a 25-character value ending in "+hh:mm" keeps just its local
                        // wall-clock time. A value shorter than 19 characters throws and aborts
                        // the refresh.
                        String tmp = fila_obj.getProperty("HoraIni").toString().substring(0, 19);
                        // Neither formatter sets a time zone, so parsing and formatting both use
                        // the device default. The stored text therefore matches the server's
                        // wall-clock digits.
                        HoraIni = df.parse(tmp.replace("T", " "));
                    }

                    if (fila_obj.hasProperty("HoraFin")) {
                        String tmp = fila_obj.getProperty("HoraFin").toString().substring(0, 19);
                        HoraFin = df.parse(tmp.replace("T", " "));
                    }

                    if (fila_obj.hasProperty("Area")) {
                        Area = fila_obj.getProperty("Area").toString();
                        if (Area.equals("anyType{}"))
                            Area = "";
                    }

                    // Text values go in as quoted literals with each single quote doubled, so
                    // "O'Neil" becomes 'O''Neil'. Numbers go in unquoted.
                    sql = " INSERT INTO Tmp_Turnos ( " +
                            " CodigoInterno, Codigo, Descripcion, " +
                            " CodigoHorario, HoraIni, HoraFin, Area " +
                            " ) VALUES ( " +
                            " "  + String.valueOf(CodigoInterno) + ", " +
                            " '" + Codigo.replace("'", "''") + "', " +
                            " '" + Descripcion.replace("'", "''") + "', " +
                            " "  + String.valueOf(CodigoHorario) + ", " +
                            " '" + df2.format(HoraIni) + "', " +
                            " '" + df2.format(HoraFin) + "', " +
                            " '" + Area.replace("'", "''") + "' " +
                            " ) ";
                    _app.dbHelp().ExecuteNonQuery(sql);
                    // Counts only rows actually inserted. Skipped rows are not included.
                    totalRegistros++;
                }
            }

            // The old table must be gone before the rename, because ALTER TABLE ... RENAME TO
            // fails when the target name already exists.
            sql = "DROP TABLE IF EXISTS Turnos";
            _app.dbHelp().ExecuteNonQuery(sql);
            sql = "ALTER TABLE Tmp_Turnos RENAME TO Turnos";
            _app.dbHelp().ExecuteNonQuery(sql);

            // Runs only after the swap. If it throws, the method still returns false even though
            // Turnos already holds the new rows.
            ActualizarInfoSync("Turnos", totalRegistros);

        } catch (Exception ex) {
            // Every failure in the block lands here: bad casts, parse errors, short date strings
            // and SQL errors.
            _app.Log().LogError("Error TablasCache.ActualizarTurnos.", ex);

            // The cleanup has its own try, so a failing DROP is ignored and the method still
            // returns false.
            try {
                sql = "DROP TABLE IF EXISTS Tmp_Turnos";
                _app.dbHelp().ExecuteNonQuery(sql);
            } catch (Exception ex2) {}

            return false;
        }
        return true;
    }


    /**
     * Same rebuild-and-swap scheme as ActualizarTurnos: fill Tmp_Vehiculos, drop Vehiculos,
     * rename. Any exception drops Tmp_Vehiculos and returns false.
     */
    public synchronized boolean ActualizarVehiculos(SoapObject tablaVehiculosAll) {
        if (tablaVehiculosAll == null)
            return false;

        String sql = "";
        int totalRegistros = 0;
        int i = 0;
        try {

            sql = _app.dbHelp().sqlVehiculos;
            // The replace depends on the trailing space after "Vehiculos". Without a match, the
            // DELETE on Tmp_Vehiculos fails and the refresh returns false.
            sql = sql.replace("IF NOT EXISTS Vehiculos ", "IF NOT EXISTS Tmp_Vehiculos ");
            _app.dbHelp().ExecuteNonQuery(sql);

            // Empties a Tmp_Vehiculos left behind by an earlier run, since CREATE IF NOT EXISTS
            // keeps its rows.
            sql = "DELETE FROM Tmp_Vehiculos ";
            _app.dbHelp().ExecuteNonQuery(sql);

            for (i = 0; i < tablaVehiculosAll.getPropertyCount(); i++) {

                SoapObject tablaVehiculos = (SoapObject) tablaVehiculosAll.getProperty(i);
                if (tablaVehiculos == null)
                    continue;

                if (tablaVehiculos.getPropertyCount() <= 0)
                    continue;

                SoapObject filasVehiculos = (SoapObject) tablaVehiculos.getProperty(0);
                if (filasVehiculos.getPropertyCount() <= 0)
                    continue;

                for (int k = 0; k < filasVehiculos.getPropertyCount(); k++) {
                    SoapObject filas_obj = (SoapObject) filasVehiculos.getProperty(k);

                    if (filas_obj == null)
                        continue;

                    // Rows lacking CodigoInterno are skipped before any parsing.
                    if (!filas_obj.hasProperty("CodigoInterno"))
                        continue;

                    // One formatter serves both parsing and formatting here. Both use the default
                    // time zone, so dates keep their wall-clock digits.
                    SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);

                    int CodigoInterno = 0;
                    String Matricula = "";
                    String Descripcion = "";
                    Date FechaAlta = (new FechaVacia()).getDate();
                    Date FechaBaja = (new FechaVacia()).getDate();
                    String CodigoZona = "";
                    String CodigoArea = "";
                    int CodigoCliente = 0;
                    String TipoVehiculo = "";
                    String TipoRecorrido = "";
                    int CodigoModem = 0;
                    int CodigoAlmacen_Limpio = 0;
                    int CodigoAlmacen_Sucio = 0;
                    int CodigoAlmacen_DesechableReciclable = 0;

                    if (filas_obj.hasProperty("CodigoInterno")) {
                        final String codStr = filas_obj.getProperty("CodigoInterno").toString();
                        // Integer fields are parsed strictly. Text that is empty, "anyType{}" or
                        // non-numeric aborts the whole refresh.
                        CodigoInterno = Integer.parseInt(codStr);
                    }

                    if (filas_obj.hasProperty("Matricula")) {
                        Matricula = filas_obj.getProperty("Matricula").toString();
                        if (Matricula.equals("anyType{}"))
                            Matricula = "";
                    }

                    if (filas_obj.hasProperty("Descripcion")) {
                        Descripcion = filas_obj.getProperty("Descripcion").toString();
                        if (Descripcion.equals("anyType{}"))
                            Descripcion = "";
                    }

                    if (filas_obj.hasProperty("FechaAlta")) {
                        // Keeps "yyyy-MM-ddTHH:mm:ss" and drops fractions and offset. Values under
                        // 19 characters throw.
                        String tmp = filas_obj.getProperty("FechaAlta").toString().substring(0, 19);
                        FechaAlta = df2.parse(tmp.replace("T", " "));
                    }

                    if (filas_obj.hasProperty("FechaBaja")) {
                        String tmp = filas_obj.getProperty("FechaBaja").toString().substring(0, 19);
                        FechaBaja = df2.parse(tmp.replace("T", " "));
                    }

                    if (filas_obj.hasProperty("CodigoZona")) {
                        CodigoZona = filas_obj.getProperty("CodigoZona").toString();
                        if (CodigoZona.equals("anyType{}"))
                            CodigoZona = "";
                    }

                    if (filas_obj.hasProperty("CodigoArea")) {
                        CodigoArea = filas_obj.getProperty("CodigoArea").toString();
                        if (CodigoArea.equals("anyType{}"))
                            CodigoArea = "";
                    }

                    if (filas_obj.hasProperty("CodigoCliente")) {
                        final String codStr = filas_obj.getProperty("CodigoCliente").toString();
                        CodigoCliente = Integer.parseInt(codStr);
                    }

                    if (filas_obj.hasProperty("TipoVehiculo")) {
                        TipoVehiculo = filas_obj.getProperty("TipoVehiculo").toString();
                        if (TipoVehiculo.equals("anyType{}"))
                            TipoVehiculo = "";
                    }

                    if (filas_obj.hasProperty("TipoRecorrido")) {
                        TipoRecorrido = filas_obj.getProperty("TipoRecorrido").toString();
                        if (TipoRecorrido.equals("anyType{}"))
                            TipoRecorrido = "";
                    }

                    if (filas_obj.hasProperty("CodigoModem")) {
                        final String codStr = filas_obj.getProperty("CodigoModem").toString();
                        CodigoModem = Integer.parseInt(codStr);
                    }

                    if (filas_obj.hasProperty("CodigoAlmacen_Limpio")) {
                        final String codStr = filas_obj.getProperty("CodigoAlmacen_Limpio").toString();
                        CodigoAlmacen_Limpio = Integer.parseInt(codStr);
                    }

                    if (filas_obj.hasProperty("CodigoAlmacen_Sucio")) {
                        final String codStr = filas_obj.getProperty("CodigoAlmacen_Sucio").toString();
                        CodigoAlmacen_Sucio = Integer.parseInt(codStr);
                    }

                    if (filas_obj.hasProperty("CodigoAlmacen_DesechableReciclable")) {
                        final String codStr = filas_obj.getProperty("CodigoAlmacen_DesechableReciclable").toString();
                        CodigoAlmacen_DesechableReciclable = Integer.parseInt(codStr);
                    }

                    // Text columns have single quotes doubled. Integer columns are written bare.
                    sql = " INSERT INTO Tmp_Vehiculos ( " +
                            " CodigoInterno, Matricula, Descripcion, " +
                            " FechaAlta, FechaBaja, CodigoZona, CodigoArea, CodigoCliente, " +
                            " TipoVehiculo, TipoRecorrido, CodigoModem, " +
                            " CodigoAlmacen_Limpio, CodigoAlmacen_Sucio, CodigoAlmacen_DesechableReciclable " +
                            " ) VALUES ( " +
                            " "  + String.valueOf(CodigoInterno) + ", " +
                            " '" + Matricula.replace("'", "''") + "', " +
                            " '" + Descripcion.replace("'", "''") + "', " +
                            " '" + df2.format(FechaAlta) + "', " +
                            " '" + df2.format(FechaBaja) + "', " +
                            " '" + CodigoZona.replace("'", "''") + "', " +
                            " '" + CodigoArea.replace("'", "''") + "', " +
                            " "  + String.valueOf(CodigoCliente) + ", " +
                            " '" + TipoVehiculo.replace("'", "''") + "', " +
                            " '" + TipoRecorrido.replace("'", "''") + "', " +
                            " "  + String.valueOf(CodigoModem) + ", " +
                            " "  + String.valueOf(CodigoAlmacen_Limpio) + ", " +
                            " "  + String.valueOf(CodigoAlmacen_Sucio) + ", " +
                            " "  + String.valueOf(CodigoAlmacen_DesechableReciclable) + " " +
                            " ) ";
                    _app.dbHelp().ExecuteNonQuery(sql);
                    totalRegistros++;
                }
            }

            // Vehiculos has to be dropped first so that the rename to that name can succeed.
            sql = "DROP TABLE IF EXISTS Vehiculos ";
            _app.dbHelp().ExecuteNonQuery(sql);
            sql = "ALTER TABLE Tmp_Vehiculos RENAME TO Vehiculos";
            _app.dbHelp().ExecuteNonQuery(sql);

            // Called only once the new table is in place. An exception from it still makes the
            // method return false.
            ActualizarInfoSync("Vehiculos", totalRegistros);

        } catch (Exception ex) {
            _app.Log().LogError("Error TablasCache.ActualizarVehiculos.", ex);

            // Cleanup errors are swallowed so that the method always reports failure here.
            try {
                sql = "DROP TABLE IF EXISTS Tmp_Vehiculos";
                _app.dbHelp().ExecuteNonQuery(sql);
            } catch (Exception ex2) {}

            return false;
        }
        return true;
    }


    /**
     * Same rebuild-and-swap scheme for Almacenes: fill Tmp_Almacenes, drop Almacenes, rename. Any
     * exception drops Tmp_Almacenes and returns false.
     */
    public synchronized boolean ActualizarAlmacenes(SoapObject tablaAlmacenesAll) {

        if (tablaAlmacenesAll == null)
            return false;

        String sql = "";
        int totalRegistros = 0;
        int i = 0;
        try {

            sql = _app.dbHelp().sqlAlmacenes;
            // The exact text "IF NOT EXISTS Almacenes ", trailing space included, must appear in
            // the create statement for the copy to target Tmp_Almacenes.
            sql = sql.replace("IF NOT EXISTS Almacenes ", "IF NOT EXISTS Tmp_Almacenes ");
            _app.dbHelp().ExecuteNonQuery(sql);

            // Clears rows a previous run may have left in an existing Tmp_Almacenes.
            sql = "DELETE FROM Tmp_Almacenes ";
            _app.dbHelp().ExecuteNonQuery(sql);

            for (i = 0; i < tablaAlmacenesAll.getPropertyCount(); i++) {

                SoapObject tablaAlmacenes = (SoapObject) tablaAlmacenesAll.getProperty(i);
                if (tablaAlmacenes == null)
                    continue;

                if (tablaAlmacenes.getPropertyCount() <= 0)
                    continue;

                SoapObject filasAlmacenes = (SoapObject) tablaAlmacenes.getProperty(0);
                if (filasAlmacenes.getPropertyCount() <= 0)
                    continue;

                for (int k = 0; k < filasAlmacenes.getPropertyCount(); k++) {

                    SoapObject filas_obj = (SoapObject) filasAlmacenes.getProperty(k);

                    if (filas_obj == null)
                        continue;

                    if (!filas_obj.hasProperty("CodigoInterno"))
                        continue;


                    // Only used to check and format nothing date-related in this table's columns.
                    // It is built per row like the others.
                    SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);

                    int CodigoInterno = 0;
                    String Codigo = "";
                    String Descripcion = "";
                    String Direccion1 = "";
                    String Direccion2 = "";
                    String CodPostal = "";
                    String Poblacion = "";
                    String Provincia = "";
                    String Pais = "";
                    String PersonaContacto = "";
                    String Telefono1 = "";
                    String Telefono2 = "";
                    String Fax = "";
                    String EMail = "";
                    String POperacional = "";
                    String CodigoZona = "";
                    String CodigoArea = "";
                    String Observaciones = "";
                    int Descatalogado = 0;
                    String rowguid = "";

                    if (filas_obj.hasProperty("CodigoInterno")) {
                        final String codStr = filas_obj.getProperty("CodigoInterno").toString();
                        // Only CodigoInterno is parsed as a number here. A non-numeric value
                        // aborts the refresh.
                        CodigoInterno = Integer.parseInt(codStr);
                    }

                    if (filas_obj.hasProperty("Codigo")) {
                        Codigo = filas_obj.getProperty("Codigo").toString();
                        if (Codigo.equals("anyType{}"))
                            Codigo = "";
                    }

                    if (filas_obj.hasProperty("Descripcion")) {
                        Descripcion = filas_obj.getProperty("Descripcion").toString();
                        if (Descripcion.equals("anyType{}"))
                            Descripcion = "";
                    }

                    if (filas_obj.hasProperty("Direccion1")) {
                        Direccion1 = filas_obj.getProperty("Direccion1").toString();
                        if (Direccion1.equals("anyType{}"))
                            Direccion1 = "";
                    }

                    if (filas_obj.hasProperty("Direccion2")) {
                        Direccion2 = filas_obj.getProperty("Direccion2").toString();
                        if (Direccion2.equals("anyType{}"))
                            Direccion2 = "";
                    }

                    if (filas_obj.hasProperty("CodPostal")) {
                        CodPostal = filas_obj.getProperty("CodPostal").toString();
                        if (CodPostal.equals("anyType{}"))
                            CodPostal = "";
                    }

                    if (filas_obj.hasProperty("Poblacion")) {
                        Poblacion = filas_obj.getProperty("Poblacion").toString();
                        if (Poblacion.equals("anyType{}"))
                            Poblacion = "";
                    }

                    if (filas_obj.hasProperty("Provincia")) {
                        Provincia = filas_obj.getProperty("Provincia").toString();
                        if (Provincia.equals("anyType{}"))
                            Provincia = "";
                    }

                    if (filas_obj.hasProperty("Pais")) {
                        Pais = filas_obj.getProperty("Pais").toString();
                        if (Pais.equals("anyType{}"))
                            Pais = "";
                    }

                    if (filas_obj.hasProperty("PersonaContacto")) {
                        PersonaContacto = filas_obj.getProperty("PersonaContacto").toString();
                        if (PersonaContacto.equals("anyType{}"))
                            PersonaContacto = "";
                    }

                    if (filas_obj.hasProperty("Telefono1")) {
                        Telefono1 = filas_obj.getProperty("Telefono1").toString();
                        if (Telefono1.equals("anyType{}"))
                            Telefono1 = "";
                    }

                    if (filas_obj.hasProperty("Telefono2")) {
                        Telefono2 = filas_obj.getProperty("Telefono2").toString();
                        if (Telefono2.equals("anyType{}"))
                            Telefono2 = "";
                    }

                    if (filas_obj.hasProperty("Fax")) {
                        Fax = filas_obj.getProperty("Fax").toString();
                        if (Fax.equals("anyType{}"))
                            Fax = "";
                    }

                    // The SOAP field is read as "Email", while the local variable and column are
                    // EMail. The lookup must keep the server's spelling.
                    if (filas_obj.hasProperty("Email")) {
                        EMail = filas_obj.getProperty("Email").toString();
                        if (EMail.equals("anyType{}"))
                            EMail = "";
                    }

                    if (filas_obj.hasProperty("POperacional")) {
                        POperacional = filas_obj.getProperty("POperacional").toString();
                        if (POperacional.equals("anyType{}"))
                            POperacional = "";
                    }

                    if (filas_obj.hasProperty("CodigoZona")) {
                        CodigoZona = filas_obj.getProperty("CodigoZona").toString();
                        if (CodigoZona.equals("anyType{}"))
                            CodigoZona = "";
                    }

                    if (filas_obj.hasProperty("CodigoArea")) {
                        CodigoArea = filas_obj.getProperty("CodigoArea").toString();
                        if (CodigoArea.equals("anyType{}"))
                            CodigoArea = "";
                    }

                    if (filas_obj.hasProperty("Observaciones")) {
                        Observaciones = filas_obj.getProperty("Observaciones").toString();
                        if (Observaciones.equals("anyType{}"))
                            Observaciones = "";
                    }

                    if (filas_obj.hasProperty("Descatalogado")) {
                        String tmp = filas_obj.getProperty("Descatalogado").toString();
                        // Stored as 1 only for the exact text "true". Anything else, including
                        // "True", "1" or "anyType{}", stays 0.
                        if (tmp.equals("true"))
                            Descatalogado = 1;
                    }

                    if (filas_obj.hasProperty("rowguid")) {
                        rowguid = filas_obj.getProperty("rowguid").toString();
                        if (rowguid.equals("anyType{}"))
                            rowguid = "";
                    }

                    // All text columns are quoted with single quotes doubled. Descatalogado is
                    // written as a bare 0 or 1.
                    sql = " INSERT INTO Tmp_Almacenes ( " +
                            " CodigoInterno, Codigo, Descripcion, " +
                            " Direccion1, Direccion2, CodPostal, Poblacion, Provincia, " +
                            " Pais, PersonaContacto, Telefono1, Telefono2, Fax, EMail, " +
                            " POperacional, CodigoZona, CodigoArea, Observaciones, " +
                            " Descatalogado, rowguid " +
                            " ) VALUES ( " +
                            " "  + String.valueOf(CodigoInterno) + ", " +
                            " '" + Codigo.replace("'", "''") + "', " +
                            " '" + Descripcion.replace("'", "''") + "', " +
                            " '" + Direccion1.replace("'", "''") + "', " +
                            " '" + Direccion2.replace("'", "''") + "', " +
                            " '" + CodPostal.replace("'", "''") + "', " +
                            " '" + Poblacion.replace("'", "''") + "', " +
                            " '" + Provincia.replace("'", "''") + "', " +
                            " '" + Pais.replace("'", "''") + "', " +
                            " '" + PersonaContacto.replace("'", "''") + "', " +
                            " '" + Telefono1.replace("'", "''") + "', " +
                            " '" + Telefono2.replace("'", "''") + "', " +
                            " '" + Fax.replace("'", "''") + "', " +
                            " '" + EMail.replace("'", "''") + "', " +
                            " '" + POperacional.replace("'", "''") + "', " +
                            " '" + CodigoZona.replace("'", "''") + "', " +
                            " '" + CodigoArea.replace("'", "''") + "', " +
                            " '" + Observaciones.replace("'", "''") + "', " +
                            "  "  + String.valueOf(Descatalogado) + ", " +
                            " '" + rowguid.replace("'", "''") + "'  " +
                            " ) ";
                    _app.dbHelp().ExecuteNonQuery(sql);
                    totalRegistros++;
                }
            }

            // Almacenes is dropped first, since the rename cannot target an existing table name.
            sql = "DROP TABLE IF EXISTS Almacenes ";
            _app.dbHelp().ExecuteNonQuery(sql);
            sql = "ALTER TABLE Tmp_Almacenes RENAME TO Almacenes";
            _app.dbHelp().ExecuteNonQuery(sql);

            ActualizarInfoSync("Almacenes", totalRegistros);

        } catch (Exception ex) {
            _app.Log().LogError("Error TablasCache.ActualizarAlmacenes.", ex);

            // A DROP failure during cleanup is ignored so that false is still returned.
            try {
                sql = "DROP TABLE IF EXISTS Tmp_Almacenes";
                _app.dbHelp().ExecuteNonQuery(sql);
            } catch (Exception ex2) {
            }

            return false;
        }
        return true;
    }


    /**
     * Delegates to the two-argument overload with false as the second argument.
     */
    public synchronized boolean ActualizarSitiosCodigos(SoapObject tablaSitiosAll) {
        return ActualizarSitiosCodigos(tablaSitiosAll, false);

    }

}
