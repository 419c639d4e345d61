/*
 * Holds one resource line of a task as serializable public fields with starting values and no
 * methods. IdTarea and NumLinea start at -1, Modificado starts true, and both time fields start
 * from the date FechaVacia returns.
 */
package syrador.ad.cleantec.Objetos;

import syrador.ad.cleantec.FechaVacia;

import java.io.Serializable;
import java.util.Date;

public class ObjTareaRecurso implements Serializable {
    private static final long serialVersionUID = -4659813155804536657L;

    public int IdTarea = -1;
    public int NumLinea = -1;
    public int TipoLinea = 12;
    public String Codigo = "";
    public int CodigoInterno = 0;
    public String CodigoOficio = "";
    public int Unidades = 1;
    public String Observaciones = "";
    public int NumContacto = 0;
    public boolean Traspasado = false;
    public String RowGuid = "";
    public Date HoraInicio = new FechaVacia().getDate();
    public Date HoraFin = new FechaVacia().getDate();
    public boolean Modificado = true;

    public ObjTareaRecurso()
    {
    }
}
