/*
 * Carries a record of 16 properties between a SOAP service and the program through ksoap2, holding
 * them as public fields with defaults. The SoapObject constructor fills the fields from a response
 * node. It steps into the node's first child when the node itself lacks Imei, reads the first nine
 * properties unconditionally and reads the later ones only when they are present.
 * getPropertyCount, getPropertyInfo and getProperty let the ksoap2 serializer walk the properties
 * by index, and setProperty writes them back by the same index, so index, name and type must stay
 * aligned across all four methods.
 */
package syrador.ad.cleantec.Objetos;

import syrador.ad.cleantec.FechaVacia;

import java.util.Date;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Incidencias de servicio
 */
public class ObjWsIncidencia implements KvmSerializable {

    /**
     * A public static field holding ObjWsIncidencia.class; it is not final, so any code can
     * reassign it.
     */
    public static Class<ObjWsIncidencia> ObjWsIncidencia_CLASS = ObjWsIncidencia.class;

    /**
     * Field order follows the property indices used by getProperty, getPropertyInfo and
     * setProperty, from Imei at 0 to rowIdFichero at 15.
     */
    public String Imei;
    public int IdTarea;
    public String Serie;
    public int Numero;
    public int NumeroServicio;
    public int TipoServicio;
    public int TipoIncidencia;
    public String Observaciones;
    public boolean Traspasado;
    public int CodigoCalif;
    public int NumIncidencia;
    public String RowGuid;
    public int NumFichero;
    public int GrupoTiposIncidencias;
    public Date FechaPrevistaFinIncidencia;
    public String rowIdFichero;


    /**
     * Gives every field an empty, zero or false value, so optional SOAP properties that the other
     * constructor does not find keep a defined default. The date default comes from FechaVacia.
     */
    public ObjWsIncidencia() {
        this.Imei = "";
        this.IdTarea = 0;
        this.Serie = "";
        this.Numero = 0;
        this.NumeroServicio = 0;
        this.TipoServicio = 0;
        this.TipoIncidencia = 0;
        this.Observaciones = "";
        this.Traspasado = false;
        this.CodigoCalif = 0;
        this.NumIncidencia = 0;
        this.RowGuid = "";
        this.NumFichero = 0;
        this.GrupoTiposIncidencias = 0;
        this.FechaPrevistaFinIncidencia = (new FechaVacia()).getDate();
        this.rowIdFichero = "";
    }

    /**
     * Applies the defaults through this() first, so a null node leaves every field at its default.
     */
    public ObjWsIncidencia(SoapObject soap) {
        this();
        if (soap != null) {
            // A node without Imei is treated as a wrapper whose first child holds the data; that
            // child must be a SoapObject or the cast throws ClassCastException.
            if (!soap.hasProperty("Imei")){ //El que me interesa
                soap = (SoapObject) soap.getProperty(0);
            }
            // The nine properties from Imei to Traspasado are read without a hasProperty check, so
            // they must be present. Integer.parseInt throws NumberFormatException on empty or
            // non-numeric text.
            this.Imei = soap.getProperty("Imei").toString();
            this.IdTarea = Integer.parseInt(soap.getProperty("IdTarea").toString());
            this.Serie = soap.getProperty("Serie").toString();
            this.Numero = Integer.parseInt(soap.getProperty("Numero").toString());
            this.NumeroServicio = Integer.parseInt(soap.getProperty("NumeroServicio").toString());
            this.TipoServicio = Integer.parseInt(soap.getProperty("TipoServicio").toString());
            this.TipoIncidencia = Integer.parseInt(soap.getProperty("TipoIncidencia").toString());
            this.Observaciones = soap.getProperty("Observaciones").toString();
            // Boolean.parseBoolean never throws: only "true", in any letter case, gives true, and
            // any other text, empty included, gives false.
            this.Traspasado = Boolean.parseBoolean(soap.getProperty("Traspasado").toString());
            // From here every property is optional, and an absent one keeps its default; for
            // example, NumIncidencia stays 0 and RowGuid stays empty.
            if (soap.hasProperty("CodigoCalif")) {
                this.CodigoCalif = Integer.parseInt(soap.getProperty("CodigoCalif").toString());
            }
            if (soap.hasProperty("NumIncidencia")) {
                this.NumIncidencia = Integer.parseInt(soap.getProperty("NumIncidencia").toString());
            }
            if (soap.hasProperty("RowGuid")) {
                this.RowGuid = soap.getProperty("RowGuid").toString();
            }
            if (soap.hasProperty("NumFichero")) {
                this.NumFichero = Integer.parseInt(soap.getProperty("NumFichero").toString());
            }
            if (soap.hasProperty("GrupoTiposIncidencias")) {
                this.GrupoTiposIncidencias = Integer.parseInt(soap.getProperty("GrupoTiposIncidencias").toString());
            }
            if (soap.hasProperty("FechaPrevistaFinIncidencia")){
                // Only the text before "T" is kept, then split on "-" as year, month and day, and
                // the time is fixed at 00:00:00 UTC. For example "2023-05-10T08:30:00" gives
                // "2023", "05" and "10", which go to Date.UTC as 123, 4 and 10. Text without two "-"
                // separators throws ArrayIndexOutOfBoundsException.
                String[] vFecTmp = soap.getProperty("FechaPrevistaFinIncidencia").toString().split("T"); //Cojo la fecha y ya está
                vFecTmp = vFecTmp[0].split("-");
                this.FechaPrevistaFinIncidencia = new Date(Date.UTC(Integer.parseInt(vFecTmp[0]) - 1900, Integer.parseInt(vFecTmp[1]) - 1, Integer.parseInt(vFecTmp[2]), 0, 0 , 0));
            }
            if (soap.hasProperty("rowIdFichero")) {
                this.rowIdFichero = soap.getProperty("rowIdFichero").toString();
            }
        }

    }

    /**
     * Returns the field for an index from 0 to 15, boxing int and boolean values, and returns null
     * for any other index. For example, index 9 yields CodigoCalif as an Integer.
     */
    @Override
    public Object getProperty(int i) {

        switch (i) {
            case 0:
                return this.Imei;
            case 1:
                return this.IdTarea;
            case 2:
                return this.Serie;
            case 3:
                return this.Numero;
            case 4:
                return this.NumeroServicio;
            case 5:
                return this.TipoServicio;
            case 6:
                return this.TipoIncidencia;
            case 7:
                return this.Observaciones;
            case 8:
                return this.Traspasado;
            case 9:
                return this.CodigoCalif;
            case 10:
                return this.NumIncidencia;
            case 11:
                return this.RowGuid;
            case 12:
                return this.NumFichero;
            case 13:
                return this.GrupoTiposIncidencias;
            case 14:
                return this.FechaPrevistaFinIncidencia;
            case 15:
                return this.rowIdFichero;
        }

        return null;
    }

    /**
     * Fills info with the wire name and type for an index and leaves info unchanged for indices
     * outside 0 to 15; the hashtable argument is not read. Index 14 declares java.util.Date as its
     * type instead of one of the PropertyInfo constants.
     */
    @Override
    public void getPropertyInfo(int i, Hashtable hashtable, PropertyInfo info) {
        switch (i) {
            case 0:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Imei";
                break;
            case 1:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "IdTarea";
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
                info.name = "NumeroServicio";
                break;
            case 5:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "TipoServicio";
                break;
            case 6:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "TipoIncidencia";
                break;
            case 7:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Observaciones";
                break;
            case 8:
                info.type = PropertyInfo.BOOLEAN_CLASS;
                info.name = "Traspasado";
                break;
            case 9:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "CodigoCalif";
                break;
            case 10:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "NumIncidencia";
                break;
            case 11:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "RowGuid";
                break;
            case 12:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "NumFichero";
                break;
            case 13:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "GrupoTiposIncidencias";
                break;
            case 14:
                info.type =Date.class;
                info.name = "FechaPrevistaFinIncidencia";
                break;
            case 15:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "rowIdFichero";
                break;
            default:
                break;
        }
    }

    /**
     * Stores a value at the same indices as getProperty, converting it from its toString text. o
     * must be non-null at every index, numeric indices throw NumberFormatException on non-numeric
     * text, and unknown indices are ignored.
     */
    @Override
    public void setProperty(int i, Object o) {
        switch (i) {
            case 0:
                this.Imei = o.toString();
                break;
            case 1:
                this.IdTarea = Integer.parseInt(o.toString());
                break;
            case 2:
                this.Serie = o.toString();
                break;
            case 3:
                this.Numero = Integer.parseInt(o.toString());
                break;
            case 4:
                this.NumeroServicio = Integer.parseInt(o.toString());
                break;
            case 5:
                this.TipoServicio = Integer.parseInt(o.toString());
                break;
            case 6:
                this.TipoIncidencia = Integer.parseInt(o.toString());
                break;
            case 7:
                this.Observaciones = o.toString();
                break;
            case 8:
                this.Traspasado = Boolean.parseBoolean(o.toString());
                break;
            case 9:
                this.CodigoCalif = Integer.parseInt(o.toString());
                break;
            case 10:
                this.NumIncidencia = Integer.parseInt(o.toString());
                break;
            case 11:
                this.RowGuid = o.toString();
                break;
            case 12:
                this.NumFichero = Integer.parseInt(o.toString());
                break;
            case 13:
                this.GrupoTiposIncidencias = Integer.parseInt(o.toString());
                break;
            case 14:
                // Unlike the constructor, this path reads the date with the deprecated Date.parse,
                // which throws IllegalArgumentException on text it cannot interpret.
                this.FechaPrevistaFinIncidencia = new Date(Date.parse(o.toString()));
                break;
            case 15:
                this.rowIdFichero = o.toString();
                break;
            default:
                break;
        }
    }

    /**
     * Has to equal the number of indices handled by getProperty and getPropertyInfo, 0 to 15.
     */
    @Override
    public int getPropertyCount() {
        return 16;
    }


}
