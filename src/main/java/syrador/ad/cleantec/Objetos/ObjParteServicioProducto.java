/*
 * Holds one product line of a service record. ObjParteServicio keys lines by NumLinea, and the
 * default -1 makes GuardarProducto assign the next number. A positive number updates the matching
 * line in place, copying quantities, prices, discounts, Observaciones and a few flags. The lot
 * lists, Lote, NumeroSerie, RowGuid, Desechable and the last four fields are not copied, so an
 * update keeps the stored line's values for them.
 */
package syrador.ad.cleantec.Objetos;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ObjParteServicioProducto implements Serializable {
    private static final long serialVersionUID = 5925720731605234912L;

    public int IdParteServicio = -1;
    public int NumLinea = -1;
    public int CodigoProducto = 0;
    public String Descripcion = "";
    public Double CantidadSugerida = 0.0;
    public Double Cantidad = 0.0;
    public Double PrecioVenta = 0.0;
    public Double PrecioCompra = 0.0;
    public Double DtoVenta = 0.0;
    public Double DtoCompra = 0.0;
    public String Observaciones = "";
    public boolean EsCompra = false;
    public boolean Traspasado = false;
    public String RowGuid = "";
    public String RowIdServicio = "";
    public boolean Desechable = false;
    public String Lote = "";
    public String NumeroSerie = "";
    public List<ObjParteServicioProductoLoteNumeroSerie> LotesNumerosSerie = new ArrayList<ObjParteServicioProductoLoteNumeroSerie>();
    public List<ObjParteServicioProductoLoteNumeroSerie> LotesNumerosSerieBorrados = new ArrayList<ObjParteServicioProductoLoteNumeroSerie>();
    public boolean ModificadoUsuario = false;
    public java.lang.Double CantidadIgnorarDuranteCarga = 0.0;
    public boolean UnidadesCero = false;
	public boolean Retirado = false;
	public boolean NoCheckUnidades = false;

    public ObjParteServicioProducto() {
    }
}
