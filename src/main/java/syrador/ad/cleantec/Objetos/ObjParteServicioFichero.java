/*
 * Holds one attached file of a service record. ObjParteServicio keys files by NumFichero, and the
 * default -1 makes GuardarFichero treat a file as new and number it. GetFirma finds signatures by
 * the NombreFichero prefix.
 */
package syrador.ad.cleantec.Objetos;

import java.io.Serializable;

public class ObjParteServicioFichero implements Serializable {
    private static final long serialVersionUID = 1678787831211786162L;

    public int IdParteServicio = -1;
    public int NumFichero = -1;
    public int TipoFichero = 1;
    public String NombreFichero = "";
    public String RutaFichero = "";
    public String Observaciones = "";
    public boolean Traspasado = false;
    public boolean EsFirma = false;
    public String rowguid = "";
    public boolean DescManual = false;

    public ObjParteServicioFichero() {
    }
}
