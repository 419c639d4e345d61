/*
 * Serializable transfer line. It moves units of one product between two warehouse codes and
 * carries its own lists of current and deleted lot or serial entries.
 */
package syrador.ad.cleantec.Objetos;

import syrador.ad.cleantec.FechaVacia;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ObjAlmacenTraspasoMovimiento implements Serializable{
    private static final long serialVersionUID = 5925720731605234998L;
    public static Class<ObjAlmacenTraspasoMovimiento> ObjAlmacenTraspasoMovimiento_CLASS = ObjAlmacenTraspasoMovimiento.class;

    public int Id = -1;
    /**
     * -1 means unnumbered; GuardarMovimiento then assigns the next free line number.
     */
    public int NumeroLineaMov = -1;
    public int CodigoAlmacen_Origen = 0;
    public int CodigoAlmacen_Destino = 0;

    public int CodigoInternoProducto = 0;

    public String CodigoProducto = "";
    public String Producto = "";

    /**
     * Boxed Doubles, so these can hold null.
     */
    public Double UnidadesSugeridas = 0.0;
    public Double Unidades = 0.0;

    public boolean EsCarga = false;

    public boolean Traspasado = false;
    public String RowGuid = "";
    /**
     * Defaults to the date returned by FechaVacia.
     */
    public java.util.Date FechaLimiteTransito = new FechaVacia().getDate();
    public boolean Desechable = false;

    public List<ObjAlmacenTraspasoMovimientoLoteNumeroSerie> LotesNumerosSerie = new ArrayList<ObjAlmacenTraspasoMovimientoLoteNumeroSerie>();
    public List<ObjAlmacenTraspasoMovimientoLoteNumeroSerie> LotesNumerosSerieBorrados = new ArrayList<ObjAlmacenTraspasoMovimientoLoteNumeroSerie>();
}
