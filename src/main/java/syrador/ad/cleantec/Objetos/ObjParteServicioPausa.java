/*
 * One work-counter pause: PararContador fills in HoraInicio and a 1-based NumLinea, and HoraFin
 * stays null until the next ArrancarContador.
 */
package syrador.ad.cleantec.Objetos;

import java.io.Serializable;

public class ObjParteServicioPausa implements Serializable {

    public int IdParteServicio = -1;
    public int NumLinea = -1;
    public String RowGuid = "";
    public java.util.Date HoraInicio = null;
    public java.util.Date HoraFin = null;
    public boolean Traspasado = false;

    public ObjParteServicioPausa() {
    }
}
