package syrador.ad.cleantec;

public interface TablaSincronizadaListener {
    /**
     * Callback receiving the name of a cache table whose synchronisation has finished.
     */
    public void TablaSincrinizada(String table);
}
