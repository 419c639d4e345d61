/*
 * Holds one record of eight values and converts it to and from ksoap2 SOAP data, in the same way
 * as ObjWsParteServicioProductoLoteNumeroSerie but without Lote. The SoapObject constructor reads
 * the fields by name from a response, while the four KvmSerializable methods expose them by
 * position. Because Lote is absent, NumeroSerie sits at index 6 and Cantidad at 7 here. The
 * positions in getProperty, setProperty and getPropertyInfo must stay aligned with each other and
 * with getPropertyCount.
 */
package syrador.ad.cleantec.Objetos;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class ObjWsParteServicioProductoNumeroSerie implements KvmSerializable {
    public static Class<ObjWsParteServicioProductoNumeroSerie> ObjWsParteServicioProductoNumeroSerie_CLASS = ObjWsParteServicioProductoNumeroSerie.class;
    /**
     * The defaults are empty strings and zeros, so a freshly built instance has no null field to
     * write.
     */
    public String Imei = "";
    public int IdParteServicio = 0;
    public String Serie = "";
    public int Numero = 0;

    public int NumLinea = 0;
    public int Id = 0;
    public String NumeroSerie = "";
    /**
     * Cantidad is boxed, so code outside this class could set it to null; nothing in this class
     * does.
     */
    public Double Cantidad = 0.0;

    public ObjWsParteServicioProductoNumeroSerie() {
    }

    /**
     * Reads a SOAP response into the fields. When soapObject is null, the defaults stay.
     */
    public ObjWsParteServicioProductoNumeroSerie(SoapObject soapObject) {
        if (soapObject != null) {
            // Without an Imei property the object is treated as a wrapper, and its first child is
            // read instead. A child that is not a SoapObject makes the cast throw
            // ClassCastException.
            if (!soapObject.hasProperty("Imei")) {
                SoapObject soapObjectAux = (SoapObject) soapObject.getProperty(0);
                soapObject = soapObjectAux;
            }
            // The values are fetched by name, so their order in the response is irrelevant. Each
            // value is converted from its toString text. Non-numeric text for the int fields or
            // for Cantidad throws NumberFormatException; for example, "3" for Cantidad yields 3.0.
            this.Imei = soapObject.getProperty("Imei").toString();
            this.IdParteServicio = Integer.parseInt(soapObject.getProperty("IdParteServicio").toString());
            this.Serie = soapObject.getProperty("Serie").toString();
            this.Numero = Integer.parseInt(soapObject.getProperty("Numero").toString());

            this.NumLinea = Integer.parseInt(soapObject.getProperty("NumLinea").toString());
            this.Id = Integer.parseInt(soapObject.getProperty("Id").toString());
            this.NumeroSerie = soapObject.getProperty("NumeroSerie").toString();
            this.Cantidad = Double.parseDouble(soapObject.getProperty("Cantidad").toString());
        }
    }

    /**
     * The index order here is 0 Imei through 7 Cantidad, with ints boxed on return. Any other
     * index yields null.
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
                return this.NumeroSerie;
            case 7:
                return this.Cantidad;

            default:
                return null;
        }
    }

    /**
     * ksoap2 asks for indices 0 up to this value minus one, so it must stay equal to the number of
     * mapped positions: eight here.
     */
    public int getPropertyCount() {
        return 8;
    }

    /**
     * Converts the text of obj into field i, and an unknown index does nothing. A null obj throws
     * NullPointerException, and non-numeric text for indices 1, 3, 4, 5 or 7 throws
     * NumberFormatException. For example, setProperty(7, "1.5") sets Cantidad to 1.5.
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
                this.NumeroSerie = obj.toString();
                return;
            case 7:
                this.Cantidad = Double.parseDouble(obj.toString());
                return;

            default:
                return;
        }
    }

    /**
     * Names and types for each index, matching the order of getProperty. An index outside 0..7
     * leaves propertyInfo untouched.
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
                propertyInfo.name = "NumeroSerie";
                return;
            case 7:
                propertyInfo.type = PropertyInfo.LONG_CLASS;
                propertyInfo.name = "Cantidad";
                return;

            default:
                return;
        }
    }

}
