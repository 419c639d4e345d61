package syrador.ad.cleantec;
import android.util.Log;
import org.ksoap2.serialization.SoapObject;

/**
 *   Manejo de tablas locales de referencia.
 */
public class TablasCache
{
	private CleanTECApp _app;


    /**
     * Rebuilds the Proveedores table from a web-service response. Null input returns false and
     * leaves the database untouched. Any exception also returns false, and the existing
     * Proveedores table stays in place. An empty response still replaces Proveedores with an empty
     * table and returns true. The method is synchronized on this instance, so no two updates touch
     * a Tmp_ table at the same time.
     */
    public synchronized boolean ActualizarProveedores(SoapObject soapProveedores){

        if (soapProveedores == null){ return  false; }

        boolean bReturnVal = false;

        try {

            // Los datos se cargan en una tabla temporal que después sustituye a la definitiva
            String sSQL = _app.dbHelp().sqlProveedores.replace("IF NOT EXISTS Proveedores ", "IF NOT EXISTS Tmp_Proveedores ");
            // This depends on sqlProveedores containing exactly "IF NOT EXISTS Proveedores " with
            // the trailing space. Written any other way, replace returns the text unchanged, and
            // the CREATE runs against Proveedores itself instead of Tmp_Proveedores.
            _app.dbHelp().ExecuteNonQuery(sSQL);
            // If a Tmp_Proveedores from an earlier run still exists, CREATE IF NOT EXISTS keeps it
            // as it is. Emptying it here stops old rows from mixing with the new load.
            _app.dbHelp().ExecuteNonQuery("DELETE FROM Tmp_Proveedores ");

            int iNumReg = 0;

            // Each top-level property is an envelope, its first child is the body, and every child
            // of the body is one record. Null or empty envelopes are skipped. A child that is not
            // a SoapObject fails the cast and aborts the whole update.
            for (int i = 0; i < soapProveedores.getPropertyCount(); ++i){

                SoapObject soapEnvelope = (SoapObject) soapProveedores.getProperty(i);

                if (soapEnvelope != null && soapEnvelope.getPropertyCount() > 0) {

                    SoapObject soapBody = (SoapObject) soapEnvelope.getProperty(0);

                    if (soapBody.getPropertyCount() > 0) {

                        for (int j = 0; j < soapBody.getPropertyCount(); ++j) {

                            SoapObject soapRegPrv = (SoapObject) soapBody.getProperty(j);

                            // Records without CodigoInterno are skipped and are not counted in
                            // iNumReg.
                            if (soapRegPrv != null && soapRegPrv.hasProperty("CodigoInterno")){

                                int iCodigoInterno = 0;
                                String sCodigo = "",  sNombreProveedor = "", sNombreComercial = "",
                                        sDireccion1 = "", sDireccion2 = "", sCodPostal = "",
                                        sPoblacion = "", sProvincia = "", sTelefono1 = "",
                                        sEmail = "", sPersonaCont = "",  sCodZona = "", sCodArea ="";


                                // A non-numeric CodigoInterno makes parseInt throw, which aborts
                                // the update and keeps the old table. An empty element read as
                                // "anyType{}" counts as non-numeric.
                                if ( soapRegPrv.hasProperty("CodigoInterno") )
                                    iCodigoInterno = Integer.parseInt(soapRegPrv.getProperty("CodigoInterno").toString());

                                if ( soapRegPrv.hasProperty("Codigo")){
                                    sCodigo = soapRegPrv.getProperty("Codigo").toString();
                                    // ksoap2 reads an empty or nil element as a SoapObject whose
                                    // text is "anyType{}", so it is stored as an empty string
                                    // instead. Fields missing from the record also stay "".
                                    if (sCodigo.equals("anyType{}"))
                                        sCodigo = "";
                                }

                                if ( soapRegPrv.hasProperty("NombreProveedor")){
                                    sNombreProveedor = soapRegPrv.getProperty("NombreProveedor").toString();
                                    if (sNombreProveedor.equals("anyType{}"))
                                        sNombreProveedor = "";
                                }


                                if ( soapRegPrv.hasProperty("NombreComercial")){
                                    sNombreComercial = soapRegPrv.getProperty("NombreComercial").toString();
                                    if (sNombreComercial.equals("anyType{}"))
                                        sNombreComercial = "";
                                }


                                if ( soapRegPrv.hasProperty("Direccion1")){
                                    sDireccion1 = soapRegPrv.getProperty("Direccion1").toString();
                                    if (sDireccion1.equals("anyType{}"))
                                        sDireccion1 = "";
                                }


                                if ( soapRegPrv.hasProperty("Direccion2")){
                                    sDireccion2 = soapRegPrv.getProperty("Direccion2").toString();
                                    if (sDireccion2.equals("anyType{}"))
                                        sDireccion2 = "";
                                }


                                if ( soapRegPrv.hasProperty("CodPostal")){
                                    sCodPostal = soapRegPrv.getProperty("CodPostal").toString();
                                    if (sCodPostal.equals("anyType{}"))
                                        sCodPostal = "";
                                }

                                if ( soapRegPrv.hasProperty("Poblacion") ){
                                    sPoblacion = soapRegPrv.getProperty("Poblacion").toString();
                                    if (sPoblacion.equals("anyType{}"))
                                        sPoblacion = "";
                                }

                                if ( soapRegPrv.hasProperty("Provincia") ){
                                    sProvincia = soapRegPrv.getProperty("Provincia").toString();
                                    if (sProvincia.equals("anyType{}"))
                                        sProvincia = "";
                                }

                                if ( soapRegPrv.hasProperty("Telefono1")){
                                    sTelefono1 = soapRegPrv.getProperty("Telefono1").toString();
                                    if (sTelefono1.equals("anyType{}"))
                                        sTelefono1 = "";
                                }

                                if ( soapRegPrv.hasProperty("Email")){
                                    sEmail = soapRegPrv.getProperty("Email").toString();
                                    if (sEmail.equals("anyType{}"))
                                        sEmail = "";
                                }

                                if ( soapRegPrv.hasProperty("PersonaContacto")){
                                    sPersonaCont = soapRegPrv.getProperty("PersonaContacto").toString();
                                    if (sPersonaCont.equals("anyType{}"))
                                        sPersonaCont = "";
                                }

                                if ( soapRegPrv.hasProperty("CodigoZona")){
                                    sCodZona = soapRegPrv.getProperty("CodigoZona").toString();
                                    if (sCodZona.equals("anyType{}"))
                                        sCodZona = "";
                                }


                                if ( soapRegPrv.hasProperty("CodigoArea")){
                                    sCodArea = soapRegPrv.getProperty("CodigoArea").toString();
                                    if (sCodArea.equals("anyType{}"))
                                        sCodArea = "";
                                }

                                // Single quotes are doubled so each value stays inside its SQL
                                // string literal, e.g. D'Or is written as 'D''Or'. CodigoInterno
                                // goes in unquoted as a number.
                                sSQL = " INSERT INTO Tmp_Proveedores"
                                        +  " ( "
                                        + " CodigoInterno, Codigo, NombreProveedor, NombreComercial, "
                                        + "  Direccion1, Direccion2, CodPostal, Poblacion, Provincia, "
                                        + " Telefono1, Email, PersonaContacto, "
                                        + " CodigoZona, CodigoArea "

                                        + " ) VALUES ( "

                                        + " " +  String.valueOf(iCodigoInterno)               + ", "
                                        + " '" + sCodigo.replace("'", "''")                   + "', "
                                        + " '" + sNombreProveedor.replace("'", "''")          + "', "
                                        + " '" + sNombreComercial.replace("'", "''")          + "', "
                                        + " '" + sDireccion1.replace("'", "''")               + "', "
                                        + " '" + sDireccion2.replace("'", "''")               + "', "
                                        + " '" + sCodPostal.replace("'", "''")                + "', "
                                        + " '" + sPoblacion.replace("'", "''")                + "', "
                                        + " '" + sProvincia.replace("'", "''")                + "', "
                                        + " '" + sTelefono1.replace("'", "''")                + "', "
                                        + " '" + sEmail.replace("'", "''")                    + "', "
                                        + " '" + sPersonaCont.replace("'", "''")              + "', "
                                        + " '" + sCodZona.replace("'", "''")                  + "', "
                                        + " '" + sCodArea.replace("'", "''")                  + "' "

                                        + " ) ";

                                _app.dbHelp().ExecuteNonQuery(sSQL);
                                // Counts only rows actually inserted. This is the figure later
                                // passed to ActualizarInfoSync.
                                iNumReg++;
                            }

                        }
                    }
                }
            }

            // The live table is dropped only after every record is in Tmp_Proveedores, so an
            // exception while reading or inserting leaves the previous data intact.
            _app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Proveedores");
            _app.dbHelp().ExecuteNonQuery("ALTER TABLE Tmp_Proveedores RENAME TO Proveedores");


            // Runs after the rename, so sync info is written only once the new table is in place.
            // If this call throws, the method returns false even though the new table is already
            // installed.
            ActualizarInfoSync("Proveedores", iNumReg);


            bReturnVal = true;

        }
        catch (Exception ex){
            _app.Log().LogError("Error TablasCache.ActualizarProveedores.", ex);

            // The temporary table is dropped so the next call starts from scratch. A failure of
            // this cleanup is ignored, and the method still returns false.
            try {
                _app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Tmp_Proveedores ");
            }catch (Exception ex0){}
        }


        return  bReturnVal;
    }



    /**
     * Rebuilds Ambitos through Tmp_Ambitos, following the same rules as ActualizarProveedores.
     * Here a record is accepted when it has Codigo, not CodigoInterno. Null input returns false
     * without touching the database.
     */
    public synchronized boolean ActualizarAmbitos(SoapObject SoapAmbitos)
    {
        if (SoapAmbitos == null){ return  false; }

        boolean bReturnVal = false;

        try {

            // The replace needs the exact text "IF NOT EXISTS Ambitos " in sqlAmbt, trailing space
            // included.
            String sSQL = _app.dbHelp().sqlAmbt.replace("IF NOT EXISTS Ambitos ", "IF NOT EXISTS Tmp_Ambitos ");
            _app.dbHelp().ExecuteNonQuery(sSQL);
            _app.dbHelp().ExecuteNonQuery("DELETE FROM Tmp_Ambitos ");


            // CREATE IF NOT EXISTS never alters a table that already exists. A leftover
            // Tmp_Ambitos, or one built from a definition without Color, would make the INSERT
            // below fail, so the column is added here first.
            if (!_app.dbHelp().ExisteColumna("Tmp_Ambitos", "Color")) {
                _app.dbHelp().ExecuteNonQuery("ALTER TABLE Tmp_Ambitos ADD COLUMN Color nvarchar(15) ");
            }


            int iNumReg = 0;


            for (int i = 0; i < SoapAmbitos.getPropertyCount(); ++i){

                SoapObject soapEnvelope = (SoapObject) SoapAmbitos.getProperty(i);

                if (soapEnvelope != null && soapEnvelope.getPropertyCount() > 0){

                    SoapObject soapBody = (SoapObject) soapEnvelope.getProperty(0);

                    if (soapBody.getPropertyCount() > 0){


                        for (int j=0; j<soapBody.getPropertyCount(); ++j) {

                            SoapObject soapRegAmbt = (SoapObject) soapBody.getProperty(j);

                            if (soapRegAmbt != null && soapRegAmbt.hasProperty("Codigo")){

                                String sCodigo = "", sDescripcion = "",  sArea = "", sCodigoAlternativo = "", sColor = "";

                                int iIdIcono;


                                if ( soapRegAmbt.hasProperty("Codigo") ){
                                    sCodigo =  soapRegAmbt.getProperty("Codigo").toString();

                                    if (sCodigo.equals("anyType{}"))
                                        sCodigo = "";
                                }

                                if ( soapRegAmbt.hasProperty("Descripcion") ){
                                    sDescripcion =  soapRegAmbt.getProperty("Descripcion").toString();

                                    if (sDescripcion.equals("anyType{}"))
                                        sDescripcion = "";
                                }

                                // IdIcono defaults to 0 when absent. A non-numeric value throws
                                // and aborts the whole update.
                                iIdIcono = 0;
                                if ( soapRegAmbt.hasProperty("IdIcono") )
                                    iIdIcono = Integer.parseInt( soapRegAmbt.getProperty("IdIcono").toString() );


                                if ( soapRegAmbt.hasProperty("Area") ){
                                    sArea =  soapRegAmbt.getProperty("Area").toString();

                                    if (sArea.equals("anyType{}"))
                                        sArea = "";
                                }


                                if ( soapRegAmbt.hasProperty("CodigoAlternativo") ){
                                    sCodigoAlternativo  =  soapRegAmbt.getProperty("CodigoAlternativo").toString();

                                    if (sCodigoAlternativo.equals("anyType{}"))
                                        sCodigoAlternativo = "";
                                }

                                if ( soapRegAmbt.hasProperty("Color") ){
                                    sColor  =  soapRegAmbt.getProperty("Color").toString();

                                    if (sColor.equals("anyType{}"))
                                        sColor = "";
                                }


                                // IdIcono is written unquoted as a number. Text fields have their
                                // single quotes doubled.
                                sSQL = " INSERT INTO Tmp_Ambitos ( " +
                                        " Codigo, Descripcion, IdIcono, " +
                                        "   Area, CodigoAlternativo, Color " +
                                        " ) VALUES ( " +
                                        " '" + sCodigo.replace("'", "''") + "', " +
                                        " '" + sDescripcion.replace("'", "''") + "', " +
                                        " " +  String.valueOf(iIdIcono) +
                                        ",  '" + sArea.replace("'", "''") + "', " +
                                        " '" + sCodigoAlternativo.replace("'", "''") + "', " +
                                        " '" + sColor.replace("'", "''") + "' " +
                                        " ) ";


                                _app.dbHelp().ExecuteNonQuery(sSQL);

                                // Counts only inserted rows, for ActualizarInfoSync.
                                iNumReg++;

                            }
                        }
                    }
                }

            }

            // Reached only after all records are inserted, so a failed load keeps the previous
            // Ambitos.
            _app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Ambitos");
            _app.dbHelp().ExecuteNonQuery("ALTER TABLE Tmp_Ambitos RENAME TO Ambitos");


            ActualizarInfoSync("Ambitos", iNumReg);


            bReturnVal = true;
        }
        catch (Exception ex0){

            _app.Log().LogError("Error TablasCache.ActualizarAmbitos.", ex0);

            try {
                // The cleanup's own failure is ignored so the method still returns false.
                _app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Tmp_Ambitos ");
            }catch (Exception ex1){}
        }


        return  bReturnVal;
    }



    /**
     * Rebuilds Periodicidades through Tmp_Periodicidades, following the same rules as
     * ActualizarProveedores. Records need CodigoInterno, and both CodigoInterno and IdIcono must
     * parse as integers, or the whole update is abandoned.
     */
    public synchronized boolean ActualizarPeriodicidades(SoapObject soapPeriodicidades){

        if (soapPeriodicidades == null){ return  false; }

        boolean bReturnVal = false;

        try {


            // The replace needs the exact text "IF NOT EXISTS Periodicidades " in sqlPerdc,
            // trailing space included.
            String sSQL = _app.dbHelp().sqlPerdc.replace("IF NOT EXISTS Periodicidades ", "IF NOT EXISTS Tmp_Periodicidades ");
            _app.dbHelp().ExecuteNonQuery(sSQL);
            _app.dbHelp().ExecuteNonQuery("DELETE FROM Tmp_Periodicidades ");

            int iNumReg = 0;

            for (int i = 0; i < soapPeriodicidades.getPropertyCount(); ++i){

                SoapObject soapEnvelope = (SoapObject) soapPeriodicidades.getProperty(i);

                if (soapEnvelope != null && soapEnvelope.getPropertyCount() > 0){

                    SoapObject soapBody = (SoapObject) soapEnvelope.getProperty(0);

                    if (soapBody.getPropertyCount() > 0){


                        for (int j=0; j<soapBody.getPropertyCount(); ++j) {

                            SoapObject soapRegP = (SoapObject) soapBody.getProperty(j);

                            if (soapRegP != null && soapRegP.hasProperty("CodigoInterno")){


                                String sCodigo = "",  sDescripcion = "",    sArea = ""    ;

                                int iCodigoInterno, iIdIcono;

                                iCodigoInterno = 0;
                                if ( soapRegP.hasProperty("CodigoInterno") )
                                    iCodigoInterno = Integer.parseInt( soapRegP.getProperty("CodigoInterno").toString() );


                                if ( soapRegP.hasProperty("Codigo") ){
                                    sCodigo =  soapRegP.getProperty("Codigo").toString();

                                    if (sCodigo.equals("anyType{}"))
                                        sCodigo = "";
                                }

                                if ( soapRegP.hasProperty("Descripcion") ){
                                    sDescripcion =  soapRegP.getProperty("Descripcion").toString();

                                    if (sDescripcion.equals("anyType{}"))
                                        sDescripcion = "";
                                }

                                // IdIcono defaults to 0 when the record does not carry it.
                                iIdIcono = 0;
                                if ( soapRegP.hasProperty("IdIcono") )
                                    iIdIcono = Integer.parseInt( soapRegP.getProperty("IdIcono").toString() );


                                if ( soapRegP.hasProperty("Area") ){
                                    sArea =  soapRegP.getProperty("Area").toString();

                                    if (sArea.equals("anyType{}"))
                                        sArea = "";
                                }



                                sSQL = " INSERT INTO Tmp_Periodicidades"
                                        +  " ( "
                                        + " CodigoInterno, Codigo, Descripcion, IdIcono, "
                                        +   "Area "
                                        + " ) VALUES ( "
                                        +   " " + String.valueOf(iCodigoInterno)    + ", "
                                        + " '" + sCodigo.replace("'", "''") + "', "
                                        + " '" + sDescripcion.replace("'", "''") + "', "
                                        + " " + String.valueOf( iIdIcono )
                                        +  ",  '" + sArea.replace("'", "''") + "' "

                                        + " ) ";


                                _app.dbHelp().ExecuteNonQuery(sSQL);

                                iNumReg++;

                            }
                        }
                    }
                }
            }

            // The old table is dropped only once every record has been inserted into the temporary
            // one.
            _app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Periodicidades");
            _app.dbHelp().ExecuteNonQuery("ALTER TABLE Tmp_Periodicidades RENAME TO Periodicidades");

            ActualizarInfoSync("Periodicidades", iNumReg);


            bReturnVal = true;

        }
        catch (Exception ex0){

            _app.Log().LogError("Error TablasCache.ActualizarPeriodicidades.", ex0);

            try {
                _app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Tmp_Periodicidades ");
            }catch (Exception ex1){}
        }


        return  bReturnVal;
    }



    /**
     * Rebuilds Cuestionarios through Tmp_Cuestionarios, following the same rules as
     * ActualizarProveedores. Records need a numeric CodigoInterno. Null input returns false
     * without touching the database.
     */
    public synchronized boolean ActualizarCuestionarios(SoapObject soapCuestionarios){

        if (soapCuestionarios == null){ return  false; }

        boolean bReturnVal = false;

        try {

            // The replace needs the exact text "IF NOT EXISTS Cuestionarios " in sqlCuest,
            // trailing space included.
            String sSQL = _app.dbHelp().sqlCuest.replace("IF NOT EXISTS Cuestionarios ", "IF NOT EXISTS Tmp_Cuestionarios ");
            _app.dbHelp().ExecuteNonQuery(sSQL);
            _app.dbHelp().ExecuteNonQuery("DELETE FROM Tmp_Cuestionarios ");


            // The INSERT below names EstadosImagenesObligatorias. The column is added when the
            // temporary table lacks it, because CREATE IF NOT EXISTS leaves an existing table as
            // it is.
            if (!_app.dbHelp().ExisteColumna("Tmp_Cuestionarios", "EstadosImagenesObligatorias")) {
                _app.dbHelp().ExecuteNonQuery("ALTER TABLE Tmp_Cuestionarios ADD COLUMN EstadosImagenesObligatorias nvarchar(250) ");
            }


            int iNumReg = 0;

            for (int i = 0; i < soapCuestionarios.getPropertyCount(); ++i){

                SoapObject soapEnvelope = (SoapObject) soapCuestionarios.getProperty(i);

                if (soapEnvelope != null && soapEnvelope.getPropertyCount() > 0){

                    SoapObject soapBody = (SoapObject) soapEnvelope.getProperty(0);

                    if (soapBody.getPropertyCount() > 0){


                        for (int j=0; j<soapBody.getPropertyCount(); ++j) {

                            SoapObject soapRegC = (SoapObject) soapBody.getProperty(j);

                            if (soapRegC != null && soapRegC.hasProperty("CodigoInterno")){


                                String sCodigo = "",  sDescripcion = "",    sArea = "", sEstadosImagenesObligatorias = ""    ;

                                int iCodigoInterno;

                                iCodigoInterno = 0;
                                if ( soapRegC.hasProperty("CodigoInterno") )
                                    iCodigoInterno = Integer.parseInt( soapRegC.getProperty("CodigoInterno").toString() );


                                if ( soapRegC.hasProperty("Codigo") ){
                                    sCodigo =  soapRegC.getProperty("Codigo").toString();

                                    if (sCodigo.equals("anyType{}"))
                                        sCodigo = "";
                                }

                                if ( soapRegC.hasProperty("Descripcion") ){
                                    sDescripcion =  soapRegC.getProperty("Descripcion").toString();

                                    if (sDescripcion.equals("anyType{}"))
                                        sDescripcion = "";
                                }


                                if ( soapRegC.hasProperty("Area") ){
                                    sArea =  soapRegC.getProperty("Area").toString();

                                    if (sArea.equals("anyType{}"))
                                        sArea = "";
                                }


                                // Missing or empty values are stored as "" rather than left out.
                                if ( soapRegC.hasProperty("EstadosImagenesObligatorias") ){
                                    sEstadosImagenesObligatorias =  soapRegC.getProperty("EstadosImagenesObligatorias").toString();

                                    if (sEstadosImagenesObligatorias.equals("anyType{}"))
                                        sEstadosImagenesObligatorias = "";
                                }



                                sSQL = " INSERT INTO Tmp_Cuestionarios"
                                        +  " ( "
                                        + " CodigoInterno, Codigo, Descripcion, Area, EstadosImagenesObligatorias "
                                        + " ) VALUES ( "
                                        +   " " + String.valueOf(iCodigoInterno)    + ", "
                                        + " '" + sCodigo.replace("'", "''") + "', "
                                        + " '" + sDescripcion.replace("'", "''") + "', "
                                        + " '" + sArea.replace("'", "''") + "', "
                                        + " '" + sEstadosImagenesObligatorias.replace("'", "''") + "' "

                                        + " ) ";


                                _app.dbHelp().ExecuteNonQuery(sSQL);

                                iNumReg++;

                            }
                        }
                    }
                }
            }

            // The live table is replaced only after all records are in Tmp_Cuestionarios.
            _app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Cuestionarios");
            _app.dbHelp().ExecuteNonQuery("ALTER TABLE Tmp_Cuestionarios RENAME TO Cuestionarios");


            ActualizarInfoSync("Cuestionarios", iNumReg);


            bReturnVal = true;
        }
        catch (Exception ex0){

            _app.Log().LogError("Error TablasCache.ActualizarCuestionarios.", ex0);

            try {
                _app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Tmp_Cuestionarios ");
            }catch (Exception ex1){}
        }


        return  bReturnVal;
    }



    /**
     * Overload that passes false as the second argument. Unlike the other update methods, it
     * returns a boxed Boolean.
     */
    public synchronized Boolean ActualizarSitiosAmbitos(SoapObject SoapSitiosAmb){
        return ActualizarSitiosAmbitos(SoapSitiosAmb, false);
    }

}
