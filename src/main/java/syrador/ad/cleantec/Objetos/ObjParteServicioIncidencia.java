/*
 * Holds one incident of a service record. ObjParteServicio matches incidents by RowGuid, and when
 * an incident is saved it gives an empty RowGuid a random UUID and a NumIncidencia of 0 the next
 * free number.
 */
package syrador.ad.cleantec.Objetos;

import syrador.ad.cleantec.FechaVacia;

import java.io.Serializable;

public class ObjParteServicioIncidencia implements Serializable {
    private static final long serialVersionUID = -5106154146552750212L;

    public int IdParteServicio = -1;
    public int TipoServicio = 0;
    public int TipoIncidencia = 0;
    public String CodigoOficio = "";
    public int NumIncidencia = 0;
    public int CodigoCalificacion = 0;
    public String Observaciones = "";
    public int GrupoTiposIncidencias = 0;
    public java.util.Date FechaPrevistaFinIncidencia = new FechaVacia().getDate();
    public String RowGuid = "";
    public boolean Traspasado = false;
    public int NumFichero = 0;
    public int Unidades = 0;

    public ObjParteServicioIncidencia() {
    }
}
