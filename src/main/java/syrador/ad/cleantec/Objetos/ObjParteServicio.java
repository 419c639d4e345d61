/*
 * Holds one service record in memory with its child incidents, files, product lines, repair tasks
 * and pauses, and runs a work-time counter. The Guardar methods either update a matching child in
 * place or append a new one, numbering it through the SiguienteNumero methods. They also drop that
 * key from the matching deleted list. The Borrar methods remove the child and record it in that
 * deleted list, so the live and deleted lists together show what was added and removed.
 * ArrancarContador and PararContador must alternate: a start sets fechaContadorSegundos, and a
 * stop adds the elapsed seconds to segundosDuracion and opens a pause that the next start closes.
 */
package syrador.ad.cleantec.Objetos;

import syrador.ad.cleantec.FechaVacia;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

public class ObjParteServicio implements Serializable {
    /**
     * Starts at -1; PararContador copies it into the IdParteServicio of each pause it creates.
     */
    public int idInterno = -1;
    public String Serie = "";
    public int Numero = 0;
    public java.util.Date Fecha = new Date();
    public String CodigoZona = "";
    public int CodigoSitio = 0;
    public int TipoServicio = 0;
    public int CodigoEmpleado = 0;
    public String Observaciones = "";
    public String ObservacionesAdicionales = "";
    public String RowGuid = "";
    public String Area = "";
    public int CodigoVehiculo = 0;
    public int CodigoRecorrido = 0;
    public java.util.Date HIni = new Date();
    /**
     * HFin starts at the date returned by FechaVacia, and the first ArrancarContador resets it to
     * a fresh value from FechaVacia.
     */
    public java.util.Date HFin = new FechaVacia().getDate();
    public int CodigoTurno = 0;

    public int GrupoTiposIncidencias = 0;

    public boolean Finalizado = false;
    public boolean Traspasado = false;
    /**
     * GetFirma matches these constant names (for example "firma_cliente") as prefixes of
     * NombreFichero.
     */
    public enum TipoFirma { firma_tecnico, firma_cliente };

    public Double GpsLatitud = 0.0;
    public Double GpsLongitud = 0.0;
    public int CellId = 0;
    public int CellLac = 0;
    public boolean Gps = false;

    public List<ObjParteServicioIncidencia> Incidencias = new ArrayList<ObjParteServicioIncidencia>();
    /**
     * Removed incidents, keyed by RowGuid; saving an incident with the same RowGuid takes it out
     * again.
     */
    public List<ObjParteServicioIncidencia> IncidenciasBorradas = new ArrayList<ObjParteServicioIncidencia>();

    public List<ObjParteServicioFichero> Ficheros = new ArrayList<ObjParteServicioFichero>();
    public List<ObjParteServicioFichero> FicherosBorrados = new ArrayList<ObjParteServicioFichero>();

    public List<ObjParteServicioProducto> Productos = new ArrayList<ObjParteServicioProducto>();
    public List<ObjParteServicioProducto> ProductosBorrados = new ArrayList<ObjParteServicioProducto>();

    public List<ObjTarea> Reparaciones = new ArrayList<ObjTarea>();
    public List<ObjTarea> ReparacionesBorradas = new ArrayList<ObjTarea>();

    public List<ObjParteServicioPausa> Pausas = new ArrayList<ObjParteServicioPausa>();

    /**
     * Null while the counter is stopped; otherwise it holds the moment of the last start, which
     * ActivoContador tests.
     */
    public Date fechaContadorSegundos = null;
    /**
     * Whole seconds from completed running intervals only; the interval still running is added by
     * SegundosContador without being stored.
     */
    public int segundosDuracion = 0;

    /**
     * Maps a group code to one additional service code, so each group has at most one value.
     */
    public HashMap<String,String> relcGrupSvcCodAdic = new HashMap<String,String>();

    public static String PrefijoCodigoSeguimientoReparacion = "REP";
    public static Class<ObjParteServicio> ObjParteServicio_CLASS = ObjParteServicio.class;

    public ObjParteServicio()
    {
    }
    /**
     * Returns false only for a null argument, and Incidencia.RowGuid must not be null. A match by
     * RowGuid copies only the listed fields into the stored object, so fields such as
     * CodigoOficio, NumFichero and Traspasado keep their stored values.
     */
    public boolean GuardarIncidencia(ObjParteServicioIncidencia Incidencia) {
        if (Incidencia == null)
            return false;

        if (Incidencias == null)
            Incidencias = new ArrayList<ObjParteServicioIncidencia>();

        if (IncidenciasBorradas == null)
            IncidenciasBorradas = new ArrayList<ObjParteServicioIncidencia>();

        // An empty RowGuid marks a new incident, so the lookup is skipped.
        if (Incidencia.RowGuid.length() > 0) {
            for (ObjParteServicioIncidencia i : Incidencias) {
                if (Objects.equals(i.RowGuid, Incidencia.RowGuid)) {
                    i.NumIncidencia = Incidencia.NumIncidencia;
                    i.TipoServicio = Incidencia.TipoServicio;
                    i.TipoIncidencia = Incidencia.TipoIncidencia;
                    i.Observaciones = Incidencia.Observaciones;
                    i.CodigoCalificacion = Incidencia.CodigoCalificacion;
                    i.FechaPrevistaFinIncidencia = Incidencia.FechaPrevistaFinIncidencia;
                    i.Unidades = Incidencia.Unidades;
                    return true;
                }
            }
        }

        // A new incident gets a random UUID as its key, and gets the next number if NumIncidencia
        // is 0.
        if (Incidencia.RowGuid.length() == 0)
            Incidencia.RowGuid = UUID.randomUUID().toString();
        if (Incidencia.NumIncidencia == 0)
            Incidencia.NumIncidencia = SiguienteNumeroIncidencia();

        Incidencias.add(Incidencia);

        // Re-saving a deleted incident undoes its deletion. The break right after remove matters,
        // because continuing the for-each loop after changing the list could throw
        // ConcurrentModificationException.
        for (ObjParteServicioIncidencia i : IncidenciasBorradas) {
            if (Objects.equals(i.RowGuid, Incidencia.RowGuid)) {
                IncidenciasBorradas.remove(i);
                break;
            }
        }
        return true;
    };
    /**
     * Records the incident in IncidenciasBorradas even when it was not in Incidencias, and never
     * adds a second entry with the same RowGuid. The return value tells whether the incident was
     * in the live list.
     */
    public boolean BorrarIncidencia(ObjParteServicioIncidencia Incidencia) {
        if (Incidencia == null)
            return false;

        if (Incidencias == null)
            Incidencias = new ArrayList<ObjParteServicioIncidencia>();

        if (IncidenciasBorradas == null)
            IncidenciasBorradas = new ArrayList<ObjParteServicioIncidencia>();

        boolean encontrado = false;
        for (ObjParteServicioIncidencia i : Incidencias) {
            if (Objects.equals(i.RowGuid, Incidencia.RowGuid)) {
                Incidencias.remove(i);
                encontrado = true;
                break;
            }
        }

        boolean yaBorrada = false;
        for (ObjParteServicioIncidencia i : IncidenciasBorradas) {
            if (Objects.equals(i.RowGuid, Incidencia.RowGuid)) {
                yaBorrada = true;
                break;
            }
        }
        if (yaBorrada == false) {
            IncidenciasBorradas.add(Incidencia);
        }

        return encontrado;
    }

    /**
     * Returns one more than the highest NumIncidencia, and at least 1, regardless of list order;
     * for example, numbers 1, 4 and 2 give 5, and gaps are never reused.
     */
    public int SiguienteNumeroIncidencia() {
        if (Incidencias == null) {
            Incidencias = new ArrayList<ObjParteServicioIncidencia>();
            return 1;
        }
        int num = 1;
        for (ObjParteServicioIncidencia i : Incidencias) {
            if (i.NumIncidencia >= num) {
                num = i.NumIncidencia + 1;
            }
        }
        return num;
    }

    /**
     * Works like SiguienteNumeroIncidencia but on NumFichero; for example, files 3 and 1 give 4,
     * and an empty list gives 1.
     */
    public int SiguienteNumeroFichero() {
        if (Ficheros == null) {
            Ficheros = new ArrayList<ObjParteServicioFichero>();
            return 1;
        }
        int num = 1;
        for (ObjParteServicioFichero i : Ficheros) {
            if (i.NumFichero >= num)
                num = i.NumFichero + 1;
        }

        return num;
    }

    /**
     * A NumFichero of 0 or less (the default is -1) marks a new file, which gets the next number.
     * A positive number updates the matching file by copying the five listed fields, so EsFirma,
     * rowguid and DescManual keep their stored values.
     */
    public boolean GuardarFichero(ObjParteServicioFichero Fichero) {
        if (Fichero == null)
            return false;

        if (Ficheros == null)
            Ficheros = new ArrayList<ObjParteServicioFichero>();

        if (FicherosBorrados == null)
            FicherosBorrados = new ArrayList<ObjParteServicioFichero>();

        if (Fichero.NumFichero <= 0)
        {
            Fichero.NumFichero = SiguienteNumeroFichero();
            Ficheros.add(Fichero);
            for (ObjParteServicioFichero i : FicherosBorrados) {
                if (i.NumFichero == Fichero.NumFichero) {
                    FicherosBorrados.remove(i);
                    break;
                }
            }
            return true;
        }

        for (ObjParteServicioFichero i : Ficheros) {
            if (i.NumFichero == Fichero.NumFichero) {
                i.NombreFichero = Fichero.NombreFichero;
                i.Observaciones = Fichero.Observaciones;
                i.RutaFichero = Fichero.RutaFichero;
                i.TipoFichero = Fichero.TipoFichero;
                i.Traspasado = Fichero.Traspasado;
                return true;
            }
        }

        // A positive number that no file has is appended as given, without being checked against
        // SiguienteNumeroFichero.
        Ficheros.add(Fichero);

        for (ObjParteServicioFichero i : FicherosBorrados) {
            if (i.NumFichero == Fichero.NumFichero) {
                FicherosBorrados.remove(i);
                break;
            }
        }

        return true;
    }

    /**
     * Returns the first file whose NumFichero matches, or null if none does.
     */
    public ObjParteServicioFichero ObtenerFichero(int numFichero) {
        for (ObjParteServicioFichero i : Ficheros) {
            if (i.NumFichero == numFichero)
                return i;
        }

        return null;
    }

    /**
     * Works like BorrarIncidencia but keyed by NumFichero, and returns whether the file was in the
     * live list.
     */
    public boolean BorrarFichero(ObjParteServicioFichero Fichero) {
        if (Fichero == null)
            return false;

        if (Ficheros == null)
            Ficheros = new ArrayList<ObjParteServicioFichero>();

        boolean encontrado = false;
        for (ObjParteServicioFichero i : Ficheros) {
            if (i.NumFichero == Fichero.NumFichero) {
                Ficheros.remove(i);
                encontrado = true;
                break;
            }
        }

        if (FicherosBorrados == null)
            FicherosBorrados = new ArrayList<ObjParteServicioFichero>();

        boolean yaBorrado = false;
        for (ObjParteServicioFichero i : FicherosBorrados) {
            if (i.NumFichero == Fichero.NumFichero) {
                yaBorrado = true;
                break;
            }
        }
        if (yaBorrado == false) {
            FicherosBorrados.add(Fichero);
        }

        return encontrado;
    }

    /**
     * Returns the highest NumLinea plus one, or 1 when there are no lines.
     */
    public int SiguienteNumeroProducto() {
        if (Productos == null) {
            Productos = new ArrayList<ObjParteServicioProducto>();
            return 1;
        }
        int num = 1;
        for (ObjParteServicioProducto i : Productos) {
            if (i.NumLinea >= num)
                num = i.NumLinea + 1;
        }

        return num;
    }

    /**
     * Uses the same new, update and append scheme as GuardarFichero, keyed by NumLinea. Fields
     * outside the copied list, such as Lote, NumeroSerie, the lot lists and RowGuid, keep the
     * stored object's values.
     */
    public boolean GuardarProducto(ObjParteServicioProducto Producto) {
        if (Producto == null)
            return false;

        if (Productos == null)
            Productos = new ArrayList<ObjParteServicioProducto>();

        if (ProductosBorrados == null)
            ProductosBorrados = new ArrayList<ObjParteServicioProducto>();

        if (Producto.NumLinea <= 0)
        {
            Producto.NumLinea = SiguienteNumeroProducto();
            Productos.add(Producto);
            for (ObjParteServicioProducto i : ProductosBorrados) {
                if (i.NumLinea == Producto.NumLinea) {
                    ProductosBorrados.remove(i);
                    break;
                }
            }
            return true;
        }

        for (ObjParteServicioProducto i : Productos) {
            if (i.NumLinea == Producto.NumLinea) {
                i.CodigoProducto = Producto.CodigoProducto;
                i.Descripcion = Producto.Descripcion;
                i.CantidadSugerida = Producto.CantidadSugerida;
                i.Cantidad = Producto.Cantidad;
                i.PrecioVenta = Producto.PrecioVenta;
                i.PrecioCompra = Producto.PrecioCompra;
                i.DtoVenta = Producto.DtoVenta;
                i.DtoCompra = Producto.DtoCompra;
                i.Observaciones = Producto.Observaciones;
                i.EsCompra = Producto.EsCompra;
                i.Traspasado = Producto.Traspasado;
                i.RowIdServicio = Producto.RowIdServicio;
                i.ModificadoUsuario = Producto.ModificadoUsuario;
                return true;
            }
        }

        Productos.add(Producto);

        for (ObjParteServicioProducto i : ProductosBorrados) {
            if (i.NumLinea == Producto.NumLinea) {
                ProductosBorrados.remove(i);
                break;
            }
        }

        return true;
    }

    /**
     * Works like BorrarFichero but keyed by NumLinea.
     */
    public boolean BorrarProducto(ObjParteServicioProducto Producto) {
        if (Producto == null)
            return false;

        if (Productos == null)
            Productos = new ArrayList<ObjParteServicioProducto>();

        boolean encontrado = false;
        for (ObjParteServicioProducto i : Productos) {
            if (i.NumLinea == Producto.NumLinea) {
                Productos.remove(i);
                encontrado = true;
                break;
            }
        }

        if (ProductosBorrados == null)
            ProductosBorrados = new ArrayList<ObjParteServicioProducto>();

        boolean yaBorrado = false;
        for (ObjParteServicioProducto i : ProductosBorrados) {
            if (i.NumLinea == Producto.NumLinea) {
                yaBorrado = true;
                break;
            }
        }
        if (yaBorrado == false) {
            ProductosBorrados.add(Producto);
        }

        return encontrado;
    }

    /**
     * Returns the last file in list order whose name starts with the constant's name, because
     * later matches overwrite f. It does not look at EsFirma, and it returns null when no file
     * matches.
     */
    public ObjParteServicioFichero GetFirma(TipoFirma TipoFirma) {
        ObjParteServicioFichero f = null;
        for (ObjParteServicioFichero fich : Ficheros) {
            if (fich.NombreFichero.startsWith(TipoFirma.toString())) {
                f = fich;
            }
        }
        return f;
    }

    /**
     * When the counter is stopped, only the stored total is returned. Seconds are truncated by
     * integer division, so an interval of 2,999 ms adds 2.
     */
    public long PararContador() {
        if (ActivoContador()) {
            Date ahora = new Date();
            long difSegundos = (ahora.getTime() - fechaContadorSegundos.getTime()) / ((long)1000);
            segundosDuracion += difSegundos;
            ObjParteServicioPausa p = new ObjParteServicioPausa();
            p.HoraInicio = ahora;
            // Pauses are numbered 1, 2, 3 and so on in creation order, from the list size at the
            // time each one is created.
            p.NumLinea = Pausas.size() + 1;
            p.IdParteServicio = this.idInterno;
            Pausas.add(p);
            fechaContadorSegundos = null;
        }
        return segundosDuracion;
    }
    /**
     * With no pauses yet, this is the first start, so it stamps Fecha and HIni with now and resets
     * HFin. Later starts only close the last pause. Calling it while already running moves the
     * start to now, so the seconds since the previous start are not added to the total.
     */
    public long ArrancarContador() {
        Date Ahora = new Date();
        fechaContadorSegundos = Ahora;

        if (Pausas.size() > 0) {
            ObjParteServicioPausa pausa = Pausas.get(Pausas.size() - 1);
            pausa.HoraFin = Ahora;
        }
        else {
            Fecha = Ahora;
            HIni = Ahora;
            HFin = new FechaVacia().getDate();
        }
        return segundosDuracion;
    }
    public boolean ActivoContador()
    {
        if (fechaContadorSegundos != null)
            return true;
        else
            return false;
    }
    /**
     * Reads the total without changing state; for example, 120 stored seconds plus a run that
     * started 45.5 s ago gives 165.
     */
    public int SegundosContador()
    {
        int segundos = segundosDuracion;
        if (ActivoContador()) {
            Date ahora = new Date();
            long difSegundos = (ahora.getTime() - fechaContadorSegundos.getTime()) / ((long)1000);
            segundos += difSegundos;
        }
        return segundos;
    }

    /**
     * Ignores a null or empty code in either argument, and replaces any existing value for the
     * same group.
     */
    public void  Add_relcGrupSvcCodAdic(String codGrupo, String codServicioAdicional)
    {
        if ((codGrupo == null) || (codServicioAdicional == null) || (codGrupo.equals("")) || (codServicioAdicional.equals("")))
            return;
        if (relcGrupSvcCodAdic == null)
            relcGrupSvcCodAdic = new HashMap<String,String>();

        if (relcGrupSvcCodAdic.containsKey(codGrupo))
            relcGrupSvcCodAdic.remove(codGrupo);

        relcGrupSvcCodAdic.put(codGrupo,codServicioAdicional);
    }
}
