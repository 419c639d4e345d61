/*
 * Serializable service part reference. ObjAlmacenTraspaso matches it by Serie and Numero, so Serie
 * should stay non-null.
 */
package syrador.ad.cleantec.Objetos;

import java.io.Serializable;

public class ObjAlmacenTraspasoParteServicio implements Serializable {
    private static final long serialVersionUID = 5925720731605234997L;
    public static Class<ObjAlmacenTraspasoParteServicio> ObjAlmacenTraspasoParteServicio_CLASS = ObjAlmacenTraspasoParteServicio.class;

    public int Id = -1;
    public String Serie = "";
    public int Numero = 0;
    public boolean EsCarga = false;
    public boolean Traspasado = false;
    public String RowGuid = "";
}
