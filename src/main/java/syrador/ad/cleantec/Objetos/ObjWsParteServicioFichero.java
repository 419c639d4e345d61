/*
 * Holds a file record of 12 properties, built either with defaults or from a SOAP node. The
 * SoapObject constructor reads the first seven properties unconditionally and the last five only
 * when present. getPropertyCount, getPropertyInfo, getProperty and setProperty follow the same
 * index scheme as the KvmSerializable classes beside it. This class declares no interface, though,
 * so they are ordinary methods that callers must invoke themselves.
 */
package syrador.ad.cleantec.Objetos;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class ObjWsParteServicioFichero {

    /**
     * A public static, non-final Class field; its name, ObjWsFichero_CLASS, differs from the class
     * name.
     */
    public static Class<ObjWsParteServicioFichero> ObjWsFichero_CLASS = ObjWsParteServicioFichero.class;

    public String Imei;
    public int IdParteServicio;
    public String Serie;
    public int Numero;
    public int NumeroFichero;
    public int TipoFichero;
    public String NombreFichero;
    public String FicheroBase64;
    public String Observaciones;
    public boolean Traspasado;
    public String RowidParteServicio;
    public String RowGuid;

    /**
     * TipoFichero defaults to 1, unlike the other numeric fields, which default to 0. The SOAP
     * constructor always overwrites it, because TipoFichero is mandatory there.
     */
    public ObjWsParteServicioFichero() {
        this.Imei = "";
        this.IdParteServicio = 0;
        this.Serie = "";
        this.Numero = 0;
        this.NumeroFichero = 0;
        this.TipoFichero = 1;
        this.NombreFichero = "";
        this.FicheroBase64 = "";
        this.Observaciones = "";
        this.Traspasado = false;
        this.RowidParteServicio = "";
        this.RowGuid = "";
    }

    /**
     * Starts from the defaults through this(), so a null node leaves every field at its default.
     */
    public ObjWsParteServicioFichero(SoapObject soap) {
        this();

        if (soap != null) {
            // A node without Imei is taken as a wrapper, and its first child, which must be a
            // SoapObject, supplies the data.
            if (!soap.hasProperty("Imei")) {//Los datos vienen dentro del primer hijo
                soap = (SoapObject) soap.getProperty(0);
            }

            // The seven properties from Imei to NombreFichero are read without a hasProperty
            // check, and the numeric ones throw NumberFormatException on non-numeric text.
            this.Imei = soap.getProperty("Imei").toString();
            this.IdParteServicio = Integer.parseInt(soap.getProperty("IdParteServicio").toString());
            this.Serie = soap.getProperty("Serie").toString();
            this.Numero = Integer.parseInt(soap.getProperty("Numero").toString());
            this.NumeroFichero = Integer.parseInt(soap.getProperty("NumeroFichero").toString());
            this.TipoFichero = Integer.parseInt(soap.getProperty("TipoFichero").toString());
            this.NombreFichero = soap.getProperty("NombreFichero").toString();
            // When FicheroBase64 is absent the field stays empty, and the four properties after it
            // likewise keep their defaults when absent.
            if (soap.hasProperty("FicheroBase64"))
            this.FicheroBase64 = soap.getProperty("FicheroBase64").toString(); //Puede no venir el fichero
            if (soap.hasProperty("Observaciones"))
            this.Observaciones = soap.getProperty("Observaciones").toString();
            if (soap.hasProperty("Traspasado"))
            this.Traspasado = Boolean.parseBoolean(soap.getProperty("Traspasado").toString());
            if (soap.hasProperty("RowidParteServicio"))
            this.RowidParteServicio = soap.getProperty("RowidParteServicio").toString();
            if (soap.hasProperty("RowGuid"))
            this.RowGuid = soap.getProperty("RowGuid").toString();
        }

    }

    /**
     * Returns the value at an index from 0 to 11, boxing ints and the boolean, or null for any
     * other index.
     */
    public Object getProperty(int i) {

        switch (i) {
            case 0:
                return this.Imei;
            case 1:
                return this.IdParteServicio;
            case 2:
                return this.Serie;
            case 3:
                return this.Numero;
            case 4:
                return this.NumeroFichero;
            case 5:
                return this.TipoFichero;
            case 6:
                return this.NombreFichero;
            case 7:
                return this.FicheroBase64;
            case 8:
                return this.Observaciones;
            case 9:
                return this.Traspasado;
            case 10:
                return this.RowidParteServicio;
            case 11:
                return this.RowGuid;

        }

        return null;
    }

    /**
     * Maps every index to a PropertyInfo constant type. Indices outside 0 to 11 leave info
     * unchanged, and the hashtable argument is not read.
     */
    public void getPropertyInfo(int i, Hashtable hashtable, PropertyInfo info) {
        switch (i) {
            case 0:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Imei";
                break;
            case 1:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "IdParteServicio";
                break;
            case 2:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Serie";
                break;
            case 3:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "Numero";
                break;
            case 4:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "NumeroFichero";
                break;
            case 5:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "TipoFichero";
                break;
            case 6:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "NombreFichero";
                break;
            case 7:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "FicheroBase64";
                break;
            case 8:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Observaciones";
                break;
            case 9:
                info.type = PropertyInfo.BOOLEAN_CLASS;
                info.name = "Traspasado";
                break;
            case 10:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "RowidParteServicio";
                break;
            case 11:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "RowGuid";
                break;
            default:
                break;

        }
    }

    /**
     * Converts o with toString at each index, so o must be non-null everywhere except index 7;
     * unknown indices are ignored.
     */
    public void setProperty(int i, Object o) {
        switch (i) {
            case 0:
                this.Imei = o.toString();
                break;
            case 1:
                this.IdParteServicio = Integer.parseInt(o.toString());
                break;
            case 2:
                this.Serie = o.toString();
                break;
            case 3:
                this.Numero = Integer.parseInt(o.toString());
                break;
            case 4:
                this.NumeroFichero = Integer.parseInt(o.toString());
                break;
            case 5:
                this.TipoFichero = Integer.parseInt(o.toString());
                break;
            case 6:
                this.NombreFichero = o.toString();
                break;
            case 7:
                // A null value at index 7 keeps the current FicheroBase64 instead of throwing.
                if (o!=null)
                this.FicheroBase64 = o.toString();
                break;
            case 8:
                this.Observaciones = o.toString();
                break;
            case 9:
                this.Traspasado = Boolean.parseBoolean(o.toString());
                break;
            case 10:
                this.RowidParteServicio = o.toString();
                break;
            case 11:
                this.RowGuid = o.toString();
                break;
            default:
                break;
        }
    }

    /**
     * Has to stay equal to the number of indices handled above, 0 to 11.
     */
    public int getPropertyCount() {
        return 12;
    }

}
