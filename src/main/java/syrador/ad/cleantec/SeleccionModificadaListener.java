package syrador.ad.cleantec;

/*
* Interface utilizada para comunicar los cambios en los objetos observables de esta Aplicación
* */
public interface SeleccionModificadaListener {
    /**
     * Signals that an observable object changed, without saying what changed.
     */
    void SeleccionModificada();
}
