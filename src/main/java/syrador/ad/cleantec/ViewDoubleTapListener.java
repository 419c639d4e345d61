package syrador.ad.cleantec;

/*
 * Interface utilizada para comunicar un doble toque sobre una vista (fila de MyAdapterTable)
 */
public interface ViewDoubleTapListener {
    void DoubleTap();
}
