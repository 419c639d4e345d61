/*
 * Serializable transfer record: header fields plus two pairs of lists, one of current and deleted
 * movements and one of current and deleted service parts. Movements are matched by NumeroLineaMov
 * and parts by Serie together with Numero. The save methods put an item in the current list and
 * drop one matching entry from its deleted list. The delete methods do the reverse, so the deleted
 * lists keep a record of what was removed. Every method first rebuilds a null list as an empty
 * one, so objects with null lists can still be used.
 */
package syrador.ad.cleantec.Objetos;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ObjAlmacenTraspaso  implements Serializable{
    /**
     * Holds this type's Class object.
     */
    public static Class<ObjAlmacenTraspaso> ObjAlmacenTraspaso_CLASS = ObjAlmacenTraspaso.class;

    /**
     * -1 is the default Id.
     */
    public int Id = -1;
    public int IdTraspaso = 0;
    public java.util.Date Fecha = new java.util.Date();
    public java.util.Date Hora = new java.util.Date();
    public int ProximosDias = 0;
    public java.util.Date Desde = new java.util.Date();
    public boolean Parcial = false;
    public int CodigoEmpleado = 0;
    public int CodigoVehiculo = 0;
    public String CodigoArea = "";

    public boolean Traspasado = false;
    public String RowGuid = "";

    public java.util.Date FechaRegistro = new java.util.Date();

    /**
     * Movements keyed by NumeroLineaMov; filled through GuardarMovimiento and emptied through
     * BorrarMovimiento.
     */
    public List<ObjAlmacenTraspasoMovimiento> Movimientos = new ArrayList<ObjAlmacenTraspasoMovimiento>();
    /**
     * Movements taken out by BorrarMovimiento, with at most one entry per line number;
     * GuardarMovimiento drops the entry again.
     */
    public List<ObjAlmacenTraspasoMovimiento> MovimientosBorrados = new ArrayList<ObjAlmacenTraspasoMovimiento>();

    //SAT
    public List<ObjAlmacenTraspasoParteServicio> PartesServicios = new ArrayList<ObjAlmacenTraspasoParteServicio>();
    /**
     * Deleted parts, with at most one entry per Serie and Numero pair.
     */
    public List<ObjAlmacenTraspasoParteServicio> PartesServiciosBorrados = new ArrayList<ObjAlmacenTraspasoParteServicio>();

    public int SiguienteNumeroMovimiento(){
        if (Movimientos == null) {
            Movimientos = new ArrayList<ObjAlmacenTraspasoMovimiento>();
            return 1;
        }

        int rtn = 1;
        for(ObjAlmacenTraspasoMovimiento Movrn: Movimientos) {
            if (Movrn.NumeroLineaMov >= rtn) {
                rtn = Movrn.NumeroLineaMov + 1;
            }
        }

        return rtn;
    }

    //region Movimientos

    public boolean GuardarMovimiento(ObjAlmacenTraspasoMovimiento Mov){
        // Returns false only for a null argument and true otherwise, whether the movement was
        // added or an existing line was updated.
        boolean rtn = false;
        if (Mov == null){
            return false;
        }

        if (Movimientos == null) {
            Movimientos = new ArrayList<ObjAlmacenTraspasoMovimiento>();
        }

        if (MovimientosBorrados == null) {
            MovimientosBorrados = new ArrayList<ObjAlmacenTraspasoMovimiento>();
        }

        // A line number of 0 or less marks a new movement. Its number is taken before the add, so
        // it exceeds every stored line and cannot clash with one.
        if (Mov.NumeroLineaMov <= 0) {
            Mov.NumeroLineaMov = SiguienteNumeroMovimiento();
            Movimientos.add(Mov);
            for(ObjAlmacenTraspasoMovimiento Movrn: MovimientosBorrados){
                if(Movrn.NumeroLineaMov == Mov.NumeroLineaMov){
                    // The break right after remove ends the for-each loop; iterating on after the
                    // removal would throw ConcurrentModificationException.
                    MovimientosBorrados.remove(Movrn);
                    break;
                }
            }
            return true;
        }else {
            // On a number match, only the listed fields are copied onto the stored object, which
            // stays in the list. Id, RowGuid, Producto, CodigoInternoProducto, Desechable and the
            // lot lists keep their old values, and the deleted list is not touched.
            for (ObjAlmacenTraspasoMovimiento Movrn : Movimientos) {
                if (Movrn.NumeroLineaMov == Mov.NumeroLineaMov) {
                    Movrn.CodigoAlmacen_Origen = Mov.CodigoAlmacen_Origen;
                    Movrn.CodigoAlmacen_Destino = Mov.CodigoAlmacen_Destino;
                    Movrn.CodigoProducto = Mov.CodigoProducto;
                    Movrn.UnidadesSugeridas = Mov.UnidadesSugeridas;
                    Movrn.Unidades = Mov.Unidades;
                    Movrn.EsCarga = Mov.EsCarga;
                    Movrn.FechaLimiteTransito = Mov.FechaLimiteTransito;
                    Movrn.Traspasado = Mov.Traspasado;

                    return true;
                }
            }
            // An unknown positive line number is added as given, keeping its number.
            Movimientos.add(Mov);

            //Si el movimiento estaba como movimiento borrado ya no lo está
            for(ObjAlmacenTraspasoMovimiento Movrn: MovimientosBorrados){
                if(Movrn.NumeroLineaMov == Mov.NumeroLineaMov){
                    MovimientosBorrados.remove(Movrn);
                    break;
                }
            }

            rtn = true;
        }

        return rtn;
    }

    /**
     * Returns true only when a movement with that number was in Movimientos. The movement is still
     * recorded as deleted when no entry with its number is already there, even if it was never in
     * the list.
     */
    public boolean BorrarMovimiento(ObjAlmacenTraspasoMovimiento Mov){
        boolean rtn = false;
        if (Mov == null){
            return false;
        }

        if (Movimientos == null) {
            Movimientos = new ArrayList<ObjAlmacenTraspasoMovimiento>();
        }

        boolean existe = false;
        for(ObjAlmacenTraspasoMovimiento Movrn: Movimientos) {
            if (Movrn.NumeroLineaMov == Mov.NumeroLineaMov) {
                Movimientos.remove(Movrn);
                existe = true;
                rtn = true;
                break;
            }
        }

        if (MovimientosBorrados == null){
            MovimientosBorrados = new ArrayList<ObjAlmacenTraspasoMovimiento>();
        }
        existe = false;
        for(ObjAlmacenTraspasoMovimiento Movrn: MovimientosBorrados){
            if(Movrn.NumeroLineaMov == Mov.NumeroLineaMov){
                existe = true;
                break;
            }
        }
        if (!existe) {
            MovimientosBorrados.add(Mov);
        }

        return rtn;
    }

    //endregion

    //region SAT

    public boolean GuardarParteServicio(ObjAlmacenTraspasoParteServicio Servicio){
        // Returns false only for null. A match on Serie and Numero updates just Traspasado on the
        // stored part. Stored parts need a non-null Serie because equals is called on it.
        boolean rtn = false;
        if (Servicio == null){
            return false;
        }

        if (PartesServicios == null) {
            PartesServicios = new ArrayList<ObjAlmacenTraspasoParteServicio>();
        }

        if (PartesServiciosBorrados == null) {
            PartesServiciosBorrados = new ArrayList<ObjAlmacenTraspasoParteServicio>();
        }

        for (ObjAlmacenTraspasoParteServicio Partern : PartesServicios) {
            if (Partern.Serie.equals(Servicio.Serie) && Partern.Numero == Servicio.Numero) {
                Partern.Traspasado = Servicio.Traspasado;
                return true;
            }
        }
        PartesServicios.add(Servicio);
        rtn = true;

        //Si el parte servicio estaba como parte servicio borrado ya no lo está
        for(ObjAlmacenTraspasoParteServicio Partern: PartesServiciosBorrados){
            if(Partern.Serie.equals(Servicio.Serie) && Partern.Numero == Servicio.Numero){
                PartesServiciosBorrados.remove(Partern);
                break;
            }
        }

        return rtn;
    }

    /**
     * Returns true only when a matching part was removed from PartesServicios. The part goes into
     * the deleted list unless one with the same Serie and Numero is already there.
     */
    public boolean BorrarParteServicio(ObjAlmacenTraspasoParteServicio Servicio){
        boolean rtn = false;
        if (Servicio == null){
            return false;
        }

        if (PartesServicios == null) {
            PartesServicios = new ArrayList<ObjAlmacenTraspasoParteServicio>();
        }

        boolean existe = false;
        for(ObjAlmacenTraspasoParteServicio Partern: PartesServicios) {
            if (Partern.Serie.equals(Servicio.Serie) && Partern.Numero == Servicio.Numero) {
                PartesServicios.remove(Partern);
                existe = true;
                rtn = true;
                break;
            }
        }

        if (PartesServiciosBorrados == null){
            PartesServiciosBorrados = new ArrayList<ObjAlmacenTraspasoParteServicio>();
        }
        existe = false;
        for(ObjAlmacenTraspasoParteServicio Partern : PartesServiciosBorrados){
            if(Partern.Serie.equals(Servicio.Serie) && Partern.Numero == Servicio.Numero){
                existe = true;
                break;
            }
        }
        if (!existe) {
            PartesServiciosBorrados.add(Servicio);
        }

        return rtn;
    }

    //endregion
}
