/*
 * Represents one row of the Eventos_Dispositivo table, an evento text and its fecha, on top of
 * ObjCheckingplan. Both constructors set the inherited tabla and id_columnas fields, and
 * getRegistro defers entirely to the parent.
 */
package syrador.ad.cleantec.Objetos;

import syrador.ad.cleantec.CleanTECApp;

import java.util.Date;

public class ObjWsEventoDispositivo extends ObjCheckingplan {

    public String evento = "";
    public Date fecha;

    public ObjWsEventoDispositivo()
    {
        tabla="Eventos_Dispositivo";
        id_columnas = new String[] {"evento","fecha"};
    }

    public ObjWsEventoDispositivo(String evento_,Date fecha_)
    {
        tabla="Eventos_Dispositivo";
        id_columnas = new String[] {"evento","fecha"};
        evento = evento_;
        fecha = fecha_;
    }

    @Override
    public void getRegistro(CleanTECApp app, Object[] rs)
    {
        super.getRegistro(app, rs);
    }
}
