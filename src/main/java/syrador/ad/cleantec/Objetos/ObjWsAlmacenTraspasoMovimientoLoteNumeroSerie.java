/*
 * Maps one lot and serial-number row of a warehouse transfer movement to and from kSOAP2 SOAP
 * objects. The SoapObject constructor reads each field by property name and parses numbers from
 * their text. getProperty, getPropertyInfo and setProperty expose the same eight fields by index 0
 * to 7 for the kSOAP2 serializer. That serializer pairs the name and type from getPropertyInfo
 * with the value at the same index in getProperty, so the index order must match across those
 * three methods and the count of 8 in getPropertyCount.
 */
package syrador.ad.cleantec.Objetos;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class ObjWsAlmacenTraspasoMovimientoLoteNumeroSerie implements KvmSerializable {

    /**
     * Public static class literal of this type; it is not final, so any code can reassign it.
     */
    public static Class<ObjWsAlmacenTraspasoMovimientoLoteNumeroSerie> ObjWsAlmacenTraspasoMovimientoLoteNumeroSerie_CLASS =
            ObjWsAlmacenTraspasoMovimientoLoteNumeroSerie.class;

    /**
     * These defaults stay in place when the no-argument constructor is used or a null SoapObject
     * is passed: empty strings, zero ints and a Cantidad of 0.0.
     */
    public String Imei = "";
    public int IdInternoTraspaso = 0;
    public int IdTraspaso = 0;
    public int NumeroLineaMov = 0;
    public int Id = 0;
    public String Lote = "";
    public String NumeroSerie = "";
    public Double Cantidad = 0D;

    public ObjWsAlmacenTraspasoMovimientoLoteNumeroSerie()
    {

    }

    /**
     * Builds the row from a SOAP response. If the given object has no Imei property, it is treated
     * as a wrapper and its first child, cast to SoapObject, is read instead, so both a bare row
     * and a row nested one level down are accepted. No other property is checked with hasProperty
     * first. Non-numeric text in an int or double field makes parseInt or parseDouble throw
     * NumberFormatException rather than keeping the default.
     */
    public ObjWsAlmacenTraspasoMovimientoLoteNumeroSerie( SoapObject objeto )
    {
        if (objeto != null){
            if (!objeto.hasProperty("Imei")) objeto = (SoapObject)objeto.getProperty(0);
            this.Imei = objeto.getProperty("Imei").toString();
            this.IdInternoTraspaso = Integer.parseInt(objeto.getProperty("IdInternoTraspaso").toString());
            this.IdTraspaso = Integer.parseInt(objeto.getProperty("IdTraspaso").toString());
            this.NumeroLineaMov = Integer.parseInt(objeto.getProperty("NumeroLineaMov").toString());
            this.Id = Integer.parseInt(objeto.getProperty("Id").toString());
            this.Lote = objeto.getProperty("Lote").toString();
            this.NumeroSerie = objeto.getProperty("NumeroSerie").toString();
            // Cantidad is parsed from its text as a double, so 2.5 stays 2.5 and an
            // integer-looking 3 becomes 3.0.
            this.Cantidad = Double.parseDouble(objeto.getProperty("Cantidad").toString());
        }
    }

    /**
     * Returns each field by its index, boxing the ints and returning the Double as is; any index
     * outside 0 to 7 yields null.
     */
    @Override
    public Object getProperty(int indice) {

        switch (indice){
            case 0: return this.Imei;
            case 1: return this.IdInternoTraspaso;
            case 2: return this.IdTraspaso;
            case 3: return this.NumeroLineaMov;
            case 4: return this.Id;
            case 5: return this.Lote;
            case 6: return this.NumeroSerie;
            case 7: return this.Cantidad;
        }
        return null;
    }

    /**
     * kSOAP2 walks indexes 0 to this count minus one over the other three methods, so the value
     * must equal the number of cases they handle.
     */
    @Override
    public int getPropertyCount() {
        return 8;
    }

    /**
     * Gives the SOAP element name and declared type for each index. The names are the same strings
     * the SoapObject constructor reads, so a row written with them can be read back by that
     * constructor. The propiedades table is not used, and an index outside 0 to 7 leaves info as
     * it was passed in.
     */
    @Override
    public void getPropertyInfo(int indice, Hashtable propiedades, PropertyInfo info) {
        switch (indice){
            case 0:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Imei";
                break;
            case 1:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "IdInternoTraspaso";
                break;
            case 2:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "IdTraspaso";
                break;
            case 3:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "NumeroLineaMov";
                break;
            case 4:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "Id";
                break;
            case 5:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Lote";
                break;
            case 6:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "NumeroSerie";
                break;
            case 7:
                info.type = PropertyInfo.LONG_CLASS;
                info.name = "Cantidad";
                break;
        }
    }

    /**
     * Sets a field by parsing the value's toString text, so both typed values and SOAP primitives
     * holding text are accepted. A null value throws NullPointerException, and an unknown index
     * changes nothing.
     */
    @Override
    public void setProperty(int indice, Object valor) {
        switch (indice){
            case 0: this.Imei = valor.toString(); break;
            case 1: this.IdInternoTraspaso = Integer.parseInt(valor.toString()); break;
            case 2: this.IdTraspaso = Integer.parseInt(valor.toString()); break;
            case 3: this.NumeroLineaMov = Integer.parseInt(valor.toString()); break;
            case 4: this.Id = Integer.parseInt(valor.toString()); break;
            case 5: this.Lote = valor.toString(); break;
            case 6: this.NumeroSerie = valor.toString(); break;
            case 7: this.Cantidad = Double.parseDouble(valor.toString()); break;
        }
    }
}
