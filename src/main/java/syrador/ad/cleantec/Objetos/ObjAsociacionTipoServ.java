/*
 * Plain record of int codes and a string code; unlike its neighbours it is not Serializable.
 */
package syrador.ad.cleantec.Objetos;

public class ObjAsociacionTipoServ {
    public int CodigoInterno = 0;
    public int TipoServicio = 0;
    public int CodigoCuestionario = 0;
    public int Periodicidad = 0;
    public int CodigoRecorrido = 0;
    public String CodigoAgrupacion = "";
}
