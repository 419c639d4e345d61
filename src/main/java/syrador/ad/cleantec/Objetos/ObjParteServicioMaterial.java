/*
 * Holds one material entry with its planned Unidades and its UnidadesUsadas as Double values, one
 * Lote and NumeroSerie plus a list of lot and serial entries, and several flags. It has no
 * methods, and ObjParteServicio keeps no list of this type, so none of its save or delete
 * bookkeeping applies here.
 */
package syrador.ad.cleantec.Objetos;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ObjParteServicioMaterial implements Serializable {
    private static final long serialVersionUID = 1678127831355886171L;

    public int CodigoInternoProducto = 0;
    public String CodigoProducto = "";
    public String Producto = "";
    public Double Unidades = 0.0;
	public Double UnidadesUsadas = 0.0;
    public int idTarea = 0;
    public String RowIdServicio = "";
    public String Causa = "";
    public boolean desechable = false;
    public String Lote = "";
    public String NumeroSerie = "";
    public List<ObjParteServicioProductoLoteNumeroSerie> LotesNumerosSerie = new ArrayList<ObjParteServicioProductoLoteNumeroSerie>();
    public boolean UnidadesCero = false;
	public boolean Retirado = false;
	public boolean NoCheckUnidades = false;
}
