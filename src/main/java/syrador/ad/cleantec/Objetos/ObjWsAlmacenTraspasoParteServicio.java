/*
 * Holds one record tied to a transfer through IdTraspaso, with a Serie and Numero pair, two
 * boolean fields and a RowGuid text, and converts it to and from kSOAP2 SOAP objects. The
 * SoapObject constructor fills the fields by property name. getProperty, getPropertyInfo and
 * setProperty expose the same eight fields by index 0 to 7. Those three methods and
 * getPropertyCount must agree on order and count, because the serializer matches a name and type
 * to a value by index.
 */
package syrador.ad.cleantec.Objetos;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class ObjWsAlmacenTraspasoParteServicio implements KvmSerializable {

    public static Class<ObjWsAlmacenTraspasoParteServicio> ObjWsAlmacenTraspasoParteServicio_CLASS =
            ObjWsAlmacenTraspasoParteServicio.class;

    public String Imei = "";
    public int Id = 0;
    public int IdTraspaso = 0;
    public String Serie = "";
    public int Numero = 0;
    /**
     * EsCarga and Traspasado are boxed Booleans that start at false; getProperty hands them out as
     * Boolean objects, matching the BOOLEAN_CLASS declared in getPropertyInfo.
     */
    public Boolean EsCarga = false;
    public Boolean Traspasado = false;
    public String RowGuid = "";

    public ObjWsAlmacenTraspasoParteServicio()
    {

    }

    /**
     * If the object has no Imei property, its first child is read instead, so a response that
     * wraps the record one level down is accepted. Boolean.parseBoolean yields true only for the
     * text true in any letter case, so 1, yes or an empty value become false instead of throwing.
     * The int fields, by contrast, throw NumberFormatException on non-numeric text.
     */
    public ObjWsAlmacenTraspasoParteServicio( SoapObject objeto )
    {
        if (objeto != null){
            if (!objeto.hasProperty("Imei")) objeto = (SoapObject)objeto.getProperty(0);
            this.Imei = objeto.getProperty("Imei").toString();
            this.Id = Integer.parseInt(objeto.getProperty("Id").toString());
            this.IdTraspaso = Integer.parseInt(objeto.getProperty("IdTraspaso").toString());
            this.Serie = objeto.getProperty("Serie").toString();
            this.Numero = Integer.parseInt(objeto.getProperty("Numero").toString());
            this.EsCarga = Boolean.parseBoolean(objeto.getProperty("EsCarga").toString());
            this.Traspasado = Boolean.parseBoolean(objeto.getProperty("Traspasado").toString());
            this.RowGuid = objeto.getProperty("RowGuid").toString();
        }
    }

    /**
     * The order of indexes 0 to 7 here is the wire order and must match getPropertyInfo and
     * setProperty; an index out of range returns null.
     */
    @Override
    public Object getProperty(int indice) {
        switch (indice){
            case 0: return this.Imei;
            case 1: return this.Id;
            case 2: return this.IdTraspaso;
            case 3: return this.Serie;
            case 4: return this.Numero;
            case 5: return this.EsCarga;
            case 6: return this.Traspasado;
            case 7: return this.RowGuid;
        }
        return null;
    }

    @Override
    public int getPropertyCount() {
        return 8;
    }

    /**
     * Declares the element name and type for each index, using the same names the constructor
     * reads; an unmatched index leaves info unchanged and propiedades is ignored.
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
                info.name = "Id";
                break;
            case 2:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "IdTraspaso";
                break;
            case 3:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Serie";
                break;
            case 4:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "Numero";
                break;
            case 5:
                info.type = PropertyInfo.BOOLEAN_CLASS;
                info.name = "EsCarga";
                break;
            case 6:
                info.type = PropertyInfo.BOOLEAN_CLASS;
                info.name = "Traspasado";
                break;
            case 7:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "RowGuid";
                break;
        }
    }

    /**
     * Every case parses the value's toString, so a null valor throws NullPointerException. Boolean
     * cases treat any text other than true as false, so TRUE gives true and 1 gives false.
     */
    @Override
    public void setProperty(int indice, Object valor) {
        switch (indice){
            case 0: this.Imei = valor.toString(); break;
            case 1: this.Id = Integer.parseInt(valor.toString()); break;
            case 2: this.IdTraspaso = Integer.parseInt(valor.toString()); break;
            case 3: this.Serie = valor.toString(); break;
            case 4: this.Numero = Integer.parseInt(valor.toString()); break;
            case 5: this.EsCarga = Boolean.parseBoolean(valor.toString()); break;
            case 6: this.Traspasado = Boolean.parseBoolean(valor.toString()); break;
            case 7: this.RowGuid = valor.toString(); break;
        }
    }
}
