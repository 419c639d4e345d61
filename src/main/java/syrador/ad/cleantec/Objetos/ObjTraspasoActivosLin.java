/*
 * Holds one asset line of a transfer as serializable public fields; its NumeroLinea of -1 makes
 * ObjTraspasoActivos.GuardarLinea assign the next number.
 */
package syrador.ad.cleantec.Objetos;

import java.io.Serializable;
import java.util.Date;

public class ObjTraspasoActivosLin implements Serializable {
    private static final long serialVersionUID = -8261496315293272984L;

    public int IdTraspaso = -1;
    public int NumeroLinea = -1;
    public int TipoActivo = 0;
    public int CodigoActivo = 0;
    public Date Hora = new Date();
    public String Observaciones = "";
    public boolean Traspasado = false;

    public ObjTraspasoActivosLin()
    {
    }
}
