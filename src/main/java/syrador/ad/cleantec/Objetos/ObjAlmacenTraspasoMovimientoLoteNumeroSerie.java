/*
 * Serializable lot or serial-number entry with a quantity, tied to a line by NumeroLineaMov and
 * carrying two status flags.
 */
package syrador.ad.cleantec.Objetos;

import java.io.Serializable;

public class ObjAlmacenTraspasoMovimientoLoteNumeroSerie implements Serializable {
    private static final long serialVersionUID = 8925764421415431919L;

    public int IdInternoTraspaso = -1;
    public int NumeroLineaMov = -1;
    public int Id = -1;
    public String Lote = "";
    public String NumeroSerie = "";
    public Double Cantidad = 0.0;
    public boolean Traspasado = false;
    public boolean ModificadoUsuario = false;
}
