/*
 * Plain serializable holder that pairs a service type, its planned and completed units and an
 * Orden value with an incident, identified by RowGuidIncidencia and NumIncidencia. The incident's
 * planned end date is kept as a String here.
 */
package syrador.ad.cleantec.Objetos;

import java.io.Serializable;

public class ObjParteServicioActividad implements Serializable {
    private static final long serialVersionUID = 1678787831244886162L;

    public int CodigoTipoServicio = 0;
    public String TipoServicio = "";
    public int Unidades = 0;
    public int UnidadesRealizadas = 0;
    public int Orden = 0;

    public String RowGuidIncidencia = "";
    public int NumIncidencia = 0;
    public int CodigoTipoIncidencia = 0;
    public String TipoIncidencia = "";
    public String FechaPrevistaFinIncidencia = "";
    public int ColorIncidencia = 0;

    public String Campo9 = "";

    public ObjParteServicioActividad() {

    }
}
