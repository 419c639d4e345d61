package syrador.ad.cleantec.Objetos;

/**
 * An item of a combo (Spinner): a numeric id, the text shown, and an optional code.
 */
public class ObjetoCombo {
    private int id;
    private String texto;
    private String codigo;

    public ObjetoCombo(int id, String texto) {
        this(id, texto, "");
    }

    public ObjetoCombo(int id, String texto, String codigo) {
        this.id = id;
        this.texto = texto;
        this.codigo = codigo;
    }

    public int getId() {
        return id;
    }

    // ArrayAdapter shows toString()
    @Override
    public String toString() {
        return texto;
    }
}
