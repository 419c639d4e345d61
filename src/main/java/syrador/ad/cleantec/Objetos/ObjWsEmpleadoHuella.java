/*
 * Holds one record keyed by CodigoEmpleado and NumeroHuella, with a DatosHuella text, three
 * further integer fields, a modification date, a RowGuid and a TipoHuella code, and converts it to
 * and from kSOAP2 SOAP objects. The SoapObject constructor reads the fields by name and rebuilds
 * FechaModificado from the date part of its text. The index-based methods expose ten fields, 0 to
 * 9, for serialization. FechaModificado is the only Date field; getPropertyInfo declares it with
 * Date.class, and setProperty rebuilds it through Date.parse, which differs from how the
 * constructor parses it.
 */
package syrador.ad.cleantec.Objetos;

import syrador.ad.cleantec.FechaVacia;

import java.util.Date;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class ObjWsEmpleadoHuella implements KvmSerializable {

    public static Class<ObjWsEmpleadoHuella> ObjWsEmpleadoHuella_CLASS =
            ObjWsEmpleadoHuella.class;

    public String Imei = "";
    public int CodigoEmpleado = 0;
    public int NumeroHuella = 0;
    public String DatosHuella = "";
    public int Traspasado = 0;
    public int Borrado = 0;
    public int FpDbActualizado = 0;
    /**
     * Starts from FechaVacia().getDate(), so a record built with no arguments or from a null
     * SoapObject holds that value instead of null.
     */
    public Date FechaModificado = new FechaVacia().getDate();
    public String RowGuid = "";
    public int TipoHuella = 0;

    public ObjWsEmpleadoHuella()
    {

    }

    public ObjWsEmpleadoHuella( SoapObject objeto )
    {
        if (objeto != null){
            // If there is no Imei property, child 0 is read instead, cast to SoapObject, so a
            // record nested one level down is accepted.
            if (!objeto.hasProperty("Imei")) objeto = (SoapObject)objeto.getProperty(0);
            this.Imei = objeto.getProperty("Imei").toString();
            this.CodigoEmpleado = Integer.parseInt(objeto.getProperty("CodigoEmpleado").toString());
            this.NumeroHuella = Integer.parseInt(objeto.getProperty("NumeroHuella").toString());
            this.DatosHuella = objeto.getProperty("DatosHuella").toString();
            this.Traspasado = Integer.parseInt(objeto.getProperty("Traspasado").toString());
            this.Borrado = Integer.parseInt(objeto.getProperty("Borrado").toString());
            this.FpDbActualizado = Integer.parseInt(objeto.getProperty("FpDbActualizado").toString());
            // Keeps only the text before the first T and splits it on hyphens into year, month and
            // day parts; any time of day after the T is dropped.
            String[] fecha_texto = objeto.getProperty("FechaModificado").toString().split("T")[0].split("-");
            // Date.UTC takes the year minus 1900 and a zero-based month, so a month part of 03
            // becomes 2 and a year part y becomes y minus 1900. The result is midnight UTC of that
            // day.
            FechaModificado = new Date(Date.UTC(Integer.parseInt(fecha_texto[0]) - 1900,
                    Integer.parseInt(fecha_texto[1]) - 1,Integer.parseInt(fecha_texto[2]),0,0, 0));
            this.RowGuid = objeto.getProperty("RowGuid").toString();
            // TipoHuella is optional and stays 0 when the SOAP object does not carry it; every
            // earlier property is read without a presence check.
            if (objeto.hasProperty("TipoHuella"))
                this.TipoHuella = Integer.parseInt(objeto.getProperty("TipoHuella").toString());
        }
    }

    /**
     * Index 7 returns the Date object itself, the int fields come back boxed, and any index
     * outside 0 to 9 returns null.
     */
    @Override
    public Object getProperty(int indice) {
        switch (indice){
            case 0: return this.Imei;
            case 1: return this.CodigoEmpleado;
            case 2: return this.NumeroHuella;
            case 3: return this.DatosHuella;
            case 4: return this.Traspasado;
            case 5: return this.Borrado;
            case 6: return this.FpDbActualizado;
            case 7: return this.FechaModificado;
            case 8: return this.RowGuid;
            case 9: return this.TipoHuella;
        }
        return null;
    }

    @Override
    public int getPropertyCount() {
        return 10;
    }

    /**
     * Declares the name and type for each index in the order of getProperty. Index 7 uses
     * Date.class where the other indexes use PropertyInfo constants, and an unmatched index leaves
     * info unchanged.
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
                info.name = "CodigoEmpleado";
                break;
            case 2:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "NumeroHuella";
                break;
            case 3:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "DatosHuella";
                break;
            case 4:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "Traspasado";
                break;
            case 5:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "Borrado";
                break;
            case 6:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "FpDbActualizado";
                break;
            case 7:
                info.type = Date.class;
                info.name = "FechaModificado";
                break;
            case 8:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "RowGuid";
                break;
            case 9:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "TipoHuella";
                break;
        }
    }

    /**
     * Parses every value from its toString, so a null valor throws NullPointerException. Index 7
     * passes the text to Date.parse, whose milliseconds since the epoch feed new Date; Date.parse
     * throws IllegalArgumentException on text it cannot read.
     */
    @Override
    public void setProperty(int indice, Object valor) {
        switch (indice){
            case 0: this.Imei = valor.toString(); break;
            case 1: this.CodigoEmpleado = Integer.parseInt(valor.toString()); break;
            case 2: this.NumeroHuella = Integer.parseInt(valor.toString()); break;
            case 3: this.DatosHuella = valor.toString(); break;
            case 4: this.Traspasado = Integer.parseInt(valor.toString()); break;
            case 5: this.Borrado = Integer.parseInt(valor.toString()); break;
            case 6: this.FpDbActualizado = Integer.parseInt(valor.toString()); break;
            case 7: this.FechaModificado = new Date(Date.parse(valor.toString())); break;
            case 8: this.RowGuid = valor.toString(); break;
            case 9: this.TipoHuella = Integer.parseInt(valor.toString()); break;
        }
    }
}
