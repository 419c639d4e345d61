/*
 * Holds one lot and serial number entry with a Double quantity. It carries IdParteServicio and
 * NumLinea, the same key fields that ObjParteServicioProducto has, plus its own Id, which starts
 * at -1.
 */
package syrador.ad.cleantec.Objetos;

import java.io.Serializable;

public class ObjParteServicioProductoLoteNumeroSerie implements Serializable {
	private static final long serialVersionUID = 5925727721615234912L;

	public int IdParteServicio = -1;
	public int NumLinea = -1;
    public int Id = -1;
	public String Lote = "";
	public String NumeroSerie = "";
    public java.lang.Double Cantidad = 0.0;
    public String RowGuid = "";
    public boolean Traspasado = false;
    public boolean ModificadoUsuario = false;

    public ObjParteServicioProductoLoteNumeroSerie() {
	}
}
