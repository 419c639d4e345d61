package syrador.ad.cleantec;

/*
 * Interface utilizada para comunicar el valor seleccionado en una tabla (MyAdapterTable)
 */
public interface ValorSeleccionadoListener {
    /**
     * The value of the chosen row's value column.
     */
    void ValorSeleccionado(String valor);
}
