/*
 * Holds one record of nine values and converts it to and from ksoap2 SOAP data. The SoapObject
 * constructor fills the fields by property name from a response, unwrapping one level when needed.
 * getPropertyCount, getPropertyInfo, getProperty and setProperty expose the same values by
 * position for KvmSerializable. Those four methods share one index order, from 0 for Imei to 8 for
 * Cantidad, so a field that is added or moved must change in all of them together.
 */
package syrador.ad.cleantec.Objetos;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class ObjWsParteServicioProductoLoteNumeroSerie implements KvmSerializable {
    public static Class<ObjWsParteServicioProductoLoteNumeroSerie> ObjWsParteServicioProductoLoteNumeroSerie_CLASS = ObjWsParteServicioProductoLoteNumeroSerie.class;
    /**
     * Every field starts as an empty string or a zero, so an instance from the no-arg constructor
     * has no null field when ksoap2 writes it.
     */
    public String Imei = "";
    public int IdParteServicio = 0;
    public String Serie = "";
    public int Numero = 0;
    public int NumLinea = 0;
    public int Id = 0;
    public String Lote = "";
    public String NumeroSerie = "";
    /**
     * This field is a boxed Double, unlike the int fields. It can therefore hold null if assigned
     * directly, but neither constructor nor setProperty ever assigns null to it.
     */
    public Double Cantidad = 0.0;

    /**
     * Leaves every field at its initializer value.
     */
    public ObjWsParteServicioProductoLoteNumeroSerie() {
    }

    /**
     * Builds the record from a SOAP object. A null soapObject leaves all the defaults in place.
     */
    public ObjWsParteServicioProductoLoteNumeroSerie(SoapObject soapObject) {
        if (soapObject != null) {
            // An object without an Imei property is treated as a wrapper, and its child at index 0
            // is read instead. That child must itself be a SoapObject, or the cast throws
            // ClassCastException. Only one level is unwrapped.
            if (!soapObject.hasProperty("Imei")) {
                SoapObject soapObjectAux = (SoapObject) soapObject.getProperty(0);
                soapObject = soapObjectAux;
            }
            // Values are looked up by name, so the order of the properties in the response does
            // not matter. Numeric text goes through Integer.parseInt or Double.parseDouble, which
            // throw NumberFormatException on text such as an empty string. For example, Cantidad
            // text "2.5" gives 2.5 and "2" gives 2.0.
            this.Imei = soapObject.getProperty("Imei").toString();
            this.IdParteServicio = Integer.parseInt(soapObject.getProperty("IdParteServicio").toString());
            this.Serie = soapObject.getProperty("Serie").toString();
            this.Numero = Integer.parseInt(soapObject.getProperty("Numero").toString());
            this.NumLinea = Integer.parseInt(soapObject.getProperty("NumLinea").toString());
            this.Id = Integer.parseInt(soapObject.getProperty("Id").toString());
            this.Lote = soapObject.getProperty("Lote").toString();
            this.NumeroSerie = soapObject.getProperty("NumeroSerie").toString();
            this.Cantidad = Double.parseDouble(soapObject.getProperty("Cantidad").toString());
        }
    }


    /**
     * Returns field i in the order shared with getPropertyInfo and setProperty, boxing the ints
     * with Integer.valueOf. An index outside 0..8 returns null.
     */
    public Object getProperty(int i) {
        switch (i) {
            case 0:
                return this.Imei;
            case 1:
                return Integer.valueOf(this.IdParteServicio);
            case 2:
                return this.Serie;
            case 3:
                return Integer.valueOf(this.Numero);
            case 4:
                return Integer.valueOf(this.NumLinea);
            case 5:
                return Integer.valueOf(this.Id);
            case 6:
                return this.Lote;
            case 7:
                return this.NumeroSerie;
            case 8:
                return this.Cantidad;
            default:
                return null;
        }
    }

    /**
     * ksoap2 walks indices from 0 to this count minus one when it writes the object. This value
     * must therefore equal the number of real cases in getProperty and getPropertyInfo.
     */
    public int getPropertyCount() {
        return 9;
    }

    /**
     * Parses the text of obj into field i and ignores an index outside 0..8. obj must not be null,
     * because toString is called on it. For indices 1, 3, 4, 5 and 8 the text must be numeric; for
     * example, setProperty(4, "7") sets NumLinea to 7.
     */
    public void setProperty(int i, Object obj) {
        switch (i) {
            case 0:
                this.Imei = obj.toString();
                return;
            case 1:
                this.IdParteServicio = Integer.parseInt(obj.toString());
                return;
            case 2:
                this.Serie = obj.toString();
                return;
            case 3:
                this.Numero = Integer.parseInt(obj.toString());
                return;
            case 4:
                this.NumLinea = Integer.parseInt(obj.toString());
                return;
            case 5:
                this.Id = Integer.parseInt(obj.toString());
                return;
            case 6:
                this.Lote = obj.toString();
                return;
            case 7:
                this.NumeroSerie = obj.toString();
                return;
            case 8:
                this.Cantidad = Double.parseDouble(obj.toString());
                return;
            default:
                return;
        }
    }

    /**
     * Gives the name and type that ksoap2 uses for index i. The names are the same strings the
     * SoapObject constructor looks up. An index outside 0..8 leaves propertyInfo unchanged.
     */
    public void getPropertyInfo(int i, Hashtable hashtable, PropertyInfo propertyInfo) {
        switch (i) {
            case 0:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "Imei";
                return;
            case 1:
                propertyInfo.type = PropertyInfo.INTEGER_CLASS;
                propertyInfo.name = "IdParteServicio";
                return;
            case 2:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "Serie";
                return;
            case 3:
                propertyInfo.type = PropertyInfo.INTEGER_CLASS;
                propertyInfo.name = "Numero";
                return;
            case 4:
                propertyInfo.type = PropertyInfo.INTEGER_CLASS;
                propertyInfo.name = "NumLinea";
                return;
            case 5:
                propertyInfo.type = PropertyInfo.INTEGER_CLASS;
                propertyInfo.name = "Id";
                return;
            case 6:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "Lote";
                return;
            case 7:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "NumeroSerie";
                return;
            case 8:
                propertyInfo.type = PropertyInfo.LONG_CLASS;
                propertyInfo.name = "Cantidad";
                return;
            default:
                return;
        }
    }
}
