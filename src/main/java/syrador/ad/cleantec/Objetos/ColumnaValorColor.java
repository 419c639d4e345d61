/*
 * Serializable holder pairing a column's name, index and value with two int colour fields; the
 * index starts at -1.
 */
package syrador.ad.cleantec.Objetos;

import java.io.Serializable;

public class ColumnaValorColor implements Serializable {
    public String nombreColumna = "";
    public int numColumna = -1;
    public String valorColumna = "";
    public int colorPar = 0;
    public int colorImPar = 0;
}
