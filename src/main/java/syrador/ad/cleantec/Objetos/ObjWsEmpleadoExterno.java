/*
 * Holds one employee record of fifteen text and integer fields, from Imei through Observaciones,
 * and converts it to and from kSOAP2 SOAP objects. The SoapObject constructor fills the fields by
 * property name. getProperty, getPropertyInfo and setProperty expose the same fields by index 0 to
 * 14, which kSOAP2 uses when it writes the object into a request. Adding a field means adding a
 * case at the same index in all three methods, raising getPropertyCount and reading the field in
 * the constructor. Otherwise names, types and values fall out of step.
 */
package syrador.ad.cleantec.Objetos;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class ObjWsEmpleadoExterno implements KvmSerializable {

    public static Class<ObjWsEmpleadoExterno> ObjWsEmpleadoExterno_CLASS =
            ObjWsEmpleadoExterno.class;

    /**
     * Defaults are empty strings and zero ints. They are kept when the object is built with no
     * arguments or from a null SoapObject, and Observaciones also keeps its default when the SOAP
     * object lacks that property.
     */
    public String Imei = "";
    public int CodigoInterno = 0;
    public String Codigo = "";
    public String Nombre = "";
    public String Apellidos = "";
    public String CodigoGrupo = "";
    public String CodigoZona = "";
    public String CodigoArea = "";
    public String NumeroTarjeta = "";
    public int CodigoTurno = 0;
    public int CodigoHorario = 0;
    public String Nif = "";
    public String ImagenBase64 = "";
    public String RowGuid = "";
    public String Observaciones = "";

    public ObjWsEmpleadoExterno()
    {

    }

    /**
     * If the top level has no Imei property, child 0 is read instead, cast to SoapObject, so a
     * response that nests the record one level down is accepted. The fourteen properties from Imei
     * to RowGuid are read without any presence check. CodigoInterno, CodigoTurno and CodigoHorario
     * are parsed with Integer.parseInt, which throws NumberFormatException on non-numeric text;
     * the remaining fields are copied as text.
     */
    public ObjWsEmpleadoExterno( SoapObject objeto )
    {
        if (objeto != null){
            if (!objeto.hasProperty("Imei")) objeto = (SoapObject)objeto.getProperty(0);
            this.Imei = objeto.getProperty("Imei").toString();
            this.CodigoInterno = Integer.parseInt(objeto.getProperty("CodigoInterno").toString());
            this.Codigo = objeto.getProperty("Codigo").toString();
            this.Nombre = objeto.getProperty("Nombre").toString();
            this.Apellidos = objeto.getProperty("Apellidos").toString();
            this.CodigoGrupo = objeto.getProperty("CodigoGrupo").toString();
            this.CodigoZona = objeto.getProperty("CodigoZona").toString();
            this.CodigoArea = objeto.getProperty("CodigoArea").toString();
            this.NumeroTarjeta = objeto.getProperty("NumeroTarjeta").toString();
            this.CodigoTurno = Integer.parseInt(objeto.getProperty("CodigoTurno").toString());
            this.CodigoHorario = Integer.parseInt(objeto.getProperty("CodigoHorario").toString());
            this.Nif = objeto.getProperty("Nif").toString();
            this.ImagenBase64 = objeto.getProperty("ImagenBase64").toString();
            this.RowGuid = objeto.getProperty("RowGuid").toString();
            // Observaciones is the only property the constructor treats as optional: a SOAP object
            // without it keeps the empty default, so responses that omit it still construct.
            if (objeto.hasProperty("Observaciones"))
                this.Observaciones = objeto.getProperty("Observaciones").toString();
        }
    }

    /**
     * Maps each index to its field in wire order; index 14 is Observaciones, and any index outside
     * 0 to 14 returns null.
     */
    @Override
    public Object getProperty(int indice) {
        switch (indice){
            case 0: return this.Imei;
            case 1: return this.CodigoInterno;
            case 2: return this.Codigo;
            case 3: return this.Nombre;
            case 4: return this.Apellidos;
            case 5: return this.CodigoGrupo;
            case 6: return this.CodigoZona;
            case 7: return this.CodigoArea;
            case 8: return this.NumeroTarjeta;
            case 9: return this.CodigoTurno;
            case 10: return this.CodigoHorario;
            case 11: return this.Nif;
            case 12: return this.ImagenBase64;
            case 13: return this.RowGuid;
            case 14: return this.Observaciones;
        }
        return null;
    }

    /**
     * Fifteen matches cases 0 to 14 in getProperty, getPropertyInfo and setProperty. Observaciones
     * is counted, so it is included when the object is serialized even though the constructor
     * treats it as optional.
     */
    @Override
    public int getPropertyCount() {
        return 15;
    }

    /**
     * Names match the constructor's property names one for one. CodigoInterno, CodigoTurno and
     * CodigoHorario are declared as integers and every other field as a string. An index outside 0
     * to 14 leaves info as passed in.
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
                info.name = "CodigoInterno";
                break;
            case 2:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Codigo";
                break;
            case 3:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Nombre";
                break;
            case 4:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Apellidos";
                break;
            case 5:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "CodigoGrupo";
                break;
            case 6:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "CodigoZona";
                break;
            case 7:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "CodigoArea";
                break;
            case 8:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "NumeroTarjeta";
                break;
            case 9:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "CodigoTurno";
                break;
            case 10:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "CodigoHorario";
                break;
            case 11:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Nif";
                break;
            case 12:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "ImagenBase64";
                break;
            case 13:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "RowGuid";
                break;
            case 14:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Observaciones";
                break;
        }
    }

    /**
     * Assigns each field from valor's toString. The three int cases throw NumberFormatException on
     * non-numeric text, a null valor throws NullPointerException, and an unknown index changes
     * nothing.
     */
    @Override
    public void setProperty(int indice, Object valor) {
        switch (indice){
            case 0: this.Imei = valor.toString(); break;
            case 1: this.CodigoInterno = Integer.parseInt(valor.toString()); break;
            case 2: this.Codigo = valor.toString(); break;
            case 3: this.Nombre = valor.toString(); break;
            case 4: this.Apellidos = valor.toString(); break;
            case 5: this.CodigoGrupo = valor.toString(); break;
            case 6: this.CodigoZona = valor.toString(); break;
            case 7: this.CodigoArea = valor.toString(); break;
            case 8: this.NumeroTarjeta = valor.toString(); break;
            case 9: this.CodigoTurno = Integer.parseInt(valor.toString()); break;
            case 10: this.CodigoHorario = Integer.parseInt(valor.toString()); break;
            case 11: this.Nif = valor.toString(); break;
            case 12: this.ImagenBase64 = valor.toString(); break;
            case 13: this.RowGuid = valor.toString(); break;
            case 14: this.Observaciones = valor.toString(); break;
        }
    }
}
