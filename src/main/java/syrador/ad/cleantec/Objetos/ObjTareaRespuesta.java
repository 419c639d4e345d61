/*
 * Carries the data of one task answer as serializable public fields with starting values and no
 * methods. The data covers questionnaire and question numbers, answer text and memo, file numbers
 * and visibility and periodicity flags. Modificada starts true, ForzarGuardar starts false and
 * FechaModificado starts from the date FechaVacia returns.
 */
package syrador.ad.cleantec.Objetos;

import syrador.ad.cleantec.FechaVacia;

import java.io.Serializable;
import java.util.Date;

public class ObjTareaRespuesta implements Serializable {
    private static final long serialVersionUID = 5909180252958832811L;

    public int IdTarea = -1;
    public int CodCuestionario = 0;
    public int NumPregunta = 0;
    public String Respuesta = "";
    public String Observaciones = "";
    public boolean Traspasado = false;
    public String CodigoRespuesta = "";
    public boolean NoVisible = false;
    public boolean NoAplica = false;
    public boolean NoPeriodicidad = false;
    public int Periodicidad = 0;
    public String RespuestaMemo = "";
    public int NumeroFichero = 0;
    public int NumeroFicheroFirma = 0;
    public String FormasPlano = "";
    public boolean Modificada = true;
    public boolean ForzarGuardar = false;
    public Date FechaModificado = new FechaVacia().getDate();

    public ObjTareaRespuesta()
    {
    }
}
