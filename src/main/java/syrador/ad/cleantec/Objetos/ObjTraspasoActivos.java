/*
 * Keeps an asset transfer header with two lists of ObjTraspasoActivosLin: Lineas for the current
 * lines and LineasBorradas for lines taken out. GuardarLinea and IncluirActivo add or update lines
 * and pull a matching entry back out of LineasBorradas. BorrarLinea and BorrarActivo remove from
 * Lineas and record the line in LineasBorradas. Line methods match by NumeroLinea and asset
 * methods match by the TipoActivo and CodigoActivo pair. The changing methods recreate a null list
 * before using it, and ConDatos treats a null Lineas as empty.
 */
package syrador.ad.cleantec.Objetos;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ObjTraspasoActivos implements Serializable {
    private static final long serialVersionUID = -1609403539407220062L;

    public int IdTraspaso = -1;
    public Date Fecha = new Date();
    public Date Hora = new Date();
    public int TipoActivo = 0;
    public int CodigoOrigen = 0;
    public int CodigoDestino = 0;
    public String Observaciones = "";
    public String Serv_Serie = "";
    public int Serv_Numero = 0;
    public int Serv_NumServicio = 0;
    public String Serv_RowGuid = "";
    public int Serv_IdTarea = 0;
    public boolean Traspasado = false;
    public String Serie = "";
    public int Numero = 0;
    public String RowGuid = "";

    public List<ObjTraspasoActivosLin> Lineas = null;
    public List<ObjTraspasoActivosLin> LineasBorradas = null;

    // Iniciar el Traspaso de Activos
    public ObjTraspasoActivos()
    {
        List<ObjTraspasoActivosLin> listalineas = new ArrayList<ObjTraspasoActivosLin>();
        List<ObjTraspasoActivosLin> listalineasBorradas = new ArrayList<ObjTraspasoActivosLin>();

        Lineas = listalineas;
        LineasBorradas = listalineasBorradas;
    }

    public int SiguienteNumeroLinea()
    {
        if (Lineas == null) { Lineas = new ArrayList<ObjTraspasoActivosLin>(); return 1; }
        int Siguiente = 1;
        for (ObjTraspasoActivosLin lin : Lineas)
        {
            if (lin.NumeroLinea >= Siguiente)
            {
                Siguiente = lin.NumeroLinea + 1;
            }
        }
        return Siguiente;
    }
    public boolean GuardarLinea(ObjTraspasoActivosLin linea) {
        if (linea == null) return false;
        if (Lineas == null) Lineas = new ArrayList<ObjTraspasoActivosLin>();
        if (LineasBorradas == null) LineasBorradas = new ArrayList<ObjTraspasoActivosLin>();

        // A line without a positive number counts as new: it is numbered, appended and returns
        // true, and LineasBorradas is left untouched.
        if (linea.NumeroLinea <= 0)
        {
            linea.NumeroLinea = SiguienteNumeroLinea();
            Lineas.add(linea);
            return true;
        }

        // Buscar si existe ya
        for (ObjTraspasoActivosLin lin : Lineas)
        {
            // The existing object and its IdTraspaso stay; only these five fields are copied from
            // the argument.
            if (lin.NumeroLinea == linea.NumeroLinea) // Modificar
            {
                lin.TipoActivo = linea.TipoActivo;
                lin.CodigoActivo = linea.CodigoActivo;
                lin.Hora = linea.Hora;
                lin.Observaciones = linea.Observaciones;
                lin.Traspasado = linea.Traspasado;
                return true;
            }
        }

        // No existe, Insertar
        Lineas.add(linea);

        // Quitar de la lista de borradas
        for (ObjTraspasoActivosLin lin : LineasBorradas)
        {
            if (lin.NumeroLinea == linea.NumeroLinea)
            {
                // The loop stops right after the remove, so the iterator is not advanced over the
                // changed list, and only the first match is taken out.
                LineasBorradas.remove(lin);
                break;
            }
        }

        return true;
    }
    /**
     * Returns true only if a line with the same NumeroLinea was removed from Lineas. The argument
     * itself, not the removed object, goes into LineasBorradas unless that number is already
     * there, and this happens even when nothing matched.
     */
    public boolean BorrarLinea(ObjTraspasoActivosLin linea)
    {
        if (linea == null) return false;
        if (Lineas == null) Lineas = new ArrayList<ObjTraspasoActivosLin>();

        boolean result = false;

        for (ObjTraspasoActivosLin lin : Lineas)
        {
            if (lin.NumeroLinea == linea.NumeroLinea)
            {
                Lineas.remove(lin);
                result = true;
                break;
            }
        }

        if (LineasBorradas == null) LineasBorradas = new ArrayList<ObjTraspasoActivosLin>();
        boolean Existe = false;
        for (ObjTraspasoActivosLin lin : LineasBorradas)
        {
            if (lin.NumeroLinea == linea.NumeroLinea)
            {
                Existe = true;
                break;
            }
        }
        if (!Existe) LineasBorradas.add(linea);

        return result;
    }

    public boolean IncluirActivo(int activo)
    {
        return IncluirActivo(0, activo);
    }
    /**
     * Returns false only for activo 0. A line already holding this type and code returns true and
     * nothing is added. The one-argument overloads use type 0.
     */
    public boolean IncluirActivo(int activotipo, int activo)
    {
        if (activo == 0) return false;
        if (Lineas == null) Lineas = new ArrayList<ObjTraspasoActivosLin>();
        if (LineasBorradas == null) LineasBorradas = new ArrayList<ObjTraspasoActivosLin>();

        // Buscar si existe ya
        for (ObjTraspasoActivosLin lin : Lineas)
        {
            if (lin.TipoActivo == activotipo && lin.CodigoActivo == activo) return true;
        }

        // No existe, Agregar
        ObjTraspasoActivosLin newlin = new ObjTraspasoActivosLin();
        newlin.NumeroLinea = SiguienteNumeroLinea();
        newlin.TipoActivo = activotipo;
        newlin.CodigoActivo = activo;
        Lineas.add(newlin);

        // Quitar de la lista de borradas
        for (ObjTraspasoActivosLin lin : LineasBorradas)
        {
            if (lin.TipoActivo == activotipo && lin.CodigoActivo == activo)
            {
                LineasBorradas.remove(lin);
                break;
            }
        }

        return true;
    }
    public boolean BorrarActivo(int activo)
    {
        return BorrarActivo(0, activo);
    }
    /**
     * Moves the first line matching type and code from Lineas into LineasBorradas, without looking
     * for an earlier entry there. Returns false for activo 0 or when nothing matches.
     */
    public boolean BorrarActivo(int activotipo, int activo)
    {
        if (activo == 0) return false;
        if (Lineas == null) Lineas = new ArrayList<ObjTraspasoActivosLin>();

        boolean result = false;

        for (ObjTraspasoActivosLin lin : Lineas)
        {
            if (lin.TipoActivo == activotipo && lin.CodigoActivo == activo)
            {
                if (LineasBorradas == null) LineasBorradas = new ArrayList<ObjTraspasoActivosLin>();
                LineasBorradas.add(lin);
                Lineas.remove(lin);
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * True when there is at least one line, or, with no lines, when both CodigoOrigen and
     * CodigoDestino are non-zero. For example, no lines with origen 3 and destino 0 gives false.
     */
    public boolean ConDatos()
    {
        boolean SinLineas = (Lineas == null)?true:(Lineas.size() <= 0);
        boolean Vacio = SinLineas && (CodigoOrigen == 0 || CodigoDestino == 0);
        return !Vacio;
    }
}
