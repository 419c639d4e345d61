package syrador.ad.cleantec;
import java.util.ArrayList;

public class dbFunctions{

    //<editor-fold defaultstate="collapsed" desc="Variables">

    //Variables privadas
    private CleanTECApp _app = null;
    private String _lCampPartesServPend = "";

    // </editor-fold>
    

    // <editor-fold defaultstate="collapsed" desc="Campos para consultas SQL">

    /**
     * Campos de partes de servicios
     */
    private String LCampos_PartesServicios(){
        // An empty cache means the list is not built yet. Once built, later changes to the
        // parameter are not seen.
        if (!_lCampPartesServPend.equals("")) return _lCampPartesServPend;


        // Default list, used when the parameter is empty or reading it fails. EnCurso is '1' only
        // when the PPS row has a date, and both dates fall back to the PS date.
        String camposDatos = " DISTINCT ( PS.Serie || '/' || PS.Numero ) AS IdServicio, " +
            " COALESCE(PPS.fecha, PS.fecha) AS FechaDate, " +
            " CASE WHEN PPS.Fecha IS NOT NULL" +
            " THEN '1' ELSE '0' END As EnCurso, " +
            " PS.Area AS CodigoArea, PS.CodigoZona, PS.CodigoRecorrido, " +
            " strftime( '%d/%m', COALESCE(PPS.Fecha, PS.Fecha) ) AS Fecha, " +
            " ST.Descripcion AS Sitio, " +
            " TS.Descripcion AS Tipo, " +
            " Z.Descripcion AS Zona, " +
            " ( PS.Serie || '-' || PS.Numero ) AS Id, "+
            " ST.CodigoAlternativo As CodigoAlternativo, " +
            " ST.Direccion1 || ' ' || ST.Poblacion || ' ' || ST.CodigoPostal AS DireccionPostal, " +
            " R.Descripcion AS Recorrido ";

        try{
            ArrayList<String> otrosDatosVisibles = _app.dbFunc().OtrosDatosVisibles();
            // Commas are turned into semicolons, so either separator works. Only the whole string
            // is trimmed: "Fecha, Sitio" yields " Sitio", which matches no name and is dropped.
            String datosAdicionales = _app.dbFunc().ValorParametro(SqlKeys.Term_LPartesServPend_Campos).trim().replace(",",";");
            if (!datosAdicionales.equals("")) {
                // These key columns are always kept. Configured fields can only be added after
                // them.
                String camposDatosAux = " DISTINCT ( PS.Serie || '/' || PS.Numero ) AS IdServicio, " +
                    " COALESCE(PPS.fecha, PS.fecha) AS FechaDate, " +
                    " CASE WHEN PPS.Fecha IS NOT NULL" +
                    " THEN '1' ELSE '0' END As EnCurso, " +
                    " PS.Area AS CodigoArea, PS.CodigoZona, PS.CodigoRecorrido ";
                // Only a string with a separator past the first character is read as a list of
                // names. A single name, or one with a leading separator, goes to the next branch.
                if (datosAdicionales.indexOf(";")>0){
                    // Fields are added in parameter order. A repeated name adds its column twice,
                    // and unknown names add nothing.
                    for (String datoAdic : datosAdicionales.split(";")) {
                        String campoDatoAdic = "";
                        if (datoAdic.equals("Fecha"))
                            campoDatoAdic = " strftime( '%d/%m', COALESCE(PPS.Fecha, PS.Fecha) ) AS Fecha ";
                        else if (datoAdic.equals("Sitio"))
                            campoDatoAdic = " ST.Descripcion AS Sitio ";
                        else if (datoAdic.equals("Tipo"))
                            campoDatoAdic = " TS.Descripcion AS Tipo ";
                        else if (datoAdic.equals("Zona"))
                            campoDatoAdic = " Z.Descripcion AS Zona ";
                        else if (datoAdic.equals("Area"))
                            campoDatoAdic = " A.Descripcion AS Area ";
                        else if (datoAdic.equals("Id"))
                            campoDatoAdic = " ( PS.Serie || '-' || PS.Numero ) AS Id ";
                        else if (datoAdic.equals("CodigoAlternativo"))
                            campoDatoAdic = " ST.CodigoAlternativo As CodigoAlternativo ";
                        else if (datoAdic.equals("DireccionPostal"))
                            campoDatoAdic = " ST.Direccion1 || ' ' || ST.Poblacion || ' ' || ST.CodigoPostal AS DireccionPostal ";
                        else if (datoAdic.equals("Recorrido"))
                            campoDatoAdic = " R.Descripcion AS Recorrido ";
                        else if (datoAdic.equals("Campo1") && otrosDatosVisibles.contains("campo1"))
                            campoDatoAdic = " ( SELECT SV.Campo1 FROM Servicios_Pendientes SV WHERE SV.Serie = PS.Serie AND SV.Numero = PS.Numero ORDER BY SV.Campo1 DESC LIMIT 1 ) AS [" + _app.dbFunc().CampoServicios_Alias(1) + "] ";
                        else if (datoAdic.equals("Campo2") && otrosDatosVisibles.contains("campo2"))
                            campoDatoAdic = " ( SELECT SV.Campo2 FROM Servicios_Pendientes SV WHERE SV.Serie = PS.Serie AND SV.Numero = PS.Numero ORDER BY SV.Campo2 DESC LIMIT 1 ) AS [" + _app.dbFunc().CampoServicios_Alias(2) + "] ";
                        else if (datoAdic.equals("Campo3") && otrosDatosVisibles.contains("campo3"))
                            campoDatoAdic = " ( SELECT SV.Campo3 FROM Servicios_Pendientes SV WHERE SV.Serie = PS.Serie AND SV.Numero = PS.Numero ORDER BY SV.Campo3 DESC LIMIT 1 ) AS [" + _app.dbFunc().CampoServicios_Alias(3) + "] ";
                        else if (datoAdic.equals("Campo4") && otrosDatosVisibles.contains("campo4"))
                            campoDatoAdic = " ( SELECT SV.Campo4 FROM Servicios_Pendientes SV WHERE SV.Serie = PS.Serie AND SV.Numero = PS.Numero ORDER BY SV.Campo4 DESC LIMIT 1 ) AS [" + _app.dbFunc().CampoServicios_Alias(4) + "] ";
                        else if (datoAdic.equals("Campo5") && otrosDatosVisibles.contains("campo5"))
                            campoDatoAdic = " ( SELECT SV.Campo5 FROM Servicios_Pendientes SV WHERE SV.Serie = PS.Serie AND SV.Numero = PS.Numero ORDER BY SV.Campo5 DESC LIMIT 1 ) AS [" + _app.dbFunc().CampoServicios_Alias(5) + "] ";
                        else if (datoAdic.equals("Campo6") && otrosDatosVisibles.contains("campo6"))
                            campoDatoAdic = " ( SELECT SV.Campo6 FROM Servicios_Pendientes SV WHERE SV.Serie = PS.Serie AND SV.Numero = PS.Numero ORDER BY SV.Campo6 DESC LIMIT 1 ) AS [" + _app.dbFunc().CampoServicios_Alias(6) + "] ";
                        else if (datoAdic.equals("Campo7") && otrosDatosVisibles.contains("campo7"))
                            campoDatoAdic = " ( SELECT SV.Campo7 FROM Servicios_Pendientes SV WHERE SV.Serie = PS.Serie AND SV.Numero = PS.Numero ORDER BY SV.Campo7 DESC LIMIT 1 ) AS [" + _app.dbFunc().CampoServicios_Alias(7) + "] ";
                        else if (datoAdic.equals("Campo8") && otrosDatosVisibles.contains("campo8"))
                            campoDatoAdic = " ( SELECT SV.Campo8 FROM Servicios_Pendientes SV WHERE SV.Serie = PS.Serie AND SV.Numero = PS.Numero ORDER BY SV.Campo8 DESC LIMIT 1 ) AS [" + _app.dbFunc().CampoServicios_Alias(8) + "] ";
                        else if (datoAdic.equals("Campo9") && otrosDatosVisibles.contains("campo9"))
                            campoDatoAdic = " ( SELECT SV.Campo9 FROM Servicios_Pendientes SV WHERE SV.Serie = PS.Serie AND SV.Numero = PS.Numero ORDER BY SV.Campo9 DESC LIMIT 1 ) AS [" + _app.dbFunc().CampoServicios_Alias(9) + "] ";
                        else if (datoAdic.equals("Campo10") && otrosDatosVisibles.contains("campo10"))
                            campoDatoAdic = " ( SELECT SV.Campo10 FROM Servicios_Pendientes SV WHERE SV.Serie = PS.Serie AND SV.Numero = PS.Numero ORDER BY SV.Campo10 DESC LIMIT 1 ) AS [" + _app.dbFunc().CampoServicios_Alias(10) + "] ";

                        if (!campoDatoAdic.equals("")){
                            // The base list is never empty, so every added field gets a leading
                            // comma.
                            if (!camposDatosAux.equals("")) camposDatosAux += ", ";
                            camposDatosAux += campoDatoAdic;
                        }

                    }
                    camposDatos = camposDatosAux;
                }else if (!datosAdicionales.equals("")){
                    // This text is appended to the SQL unchanged, not mapped to a column like list
                    // entries.
                    camposDatos = " DISTINCT ( PS.Serie || '/' || PS.Numero ) AS IdServicio, " +
                    " COALESCE(PPS.fecha, PS.fecha) AS FechaDate, " +
                    " CASE WHEN PPS.Fecha IS NOT NULL" +
                    " THEN '1' ELSE '0' END As EnCurso, " +
                    " PS.Area AS CodigoArea, PS.CodigoZona, PS.CodigoRecorrido " +
                    ", " + datosAdicionales;
                }else{
                    camposDatos = camposDatosAux;
                }

            }
        }catch(Exception ex){
            // If a failure happens mid-loop, the default list is kept. It is still cached, so the
            // parameter is not read again.
            _app.Log().LogError("Error dbFunctions.LCampos_PartesServiciosPendientes.", ex);
        }

        _lCampPartesServPend = camposDatos;

        return camposDatos;
    }


    // </editor-fold>

}
