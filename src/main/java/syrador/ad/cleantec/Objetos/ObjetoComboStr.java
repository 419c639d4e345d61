package syrador.ad.cleantec.Objetos;

/**
 * An item of a combo (Spinner) whose id is a string (e.g. a file path or a code) and the text shown.
 */
public class ObjetoComboStr {
    private String id;
    private String texto;

    public ObjetoComboStr(String id, String texto) {
        this.id = id;
        this.texto = texto;
    }

    public String getId() {
        return id;
    }

    // ArrayAdapter shows toString()
    @Override
    public String toString() {
        return texto;
    }
}
