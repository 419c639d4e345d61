/*
 * Holds search filters for sites and maps them to and from ksoap2 properties. A SoapObject
 * constructor reads named properties, while getProperty, getPropertyInfo and setProperty share one
 * index order from 0 to 11, bounded by getPropertyCount. ConDatos reports whether at least one
 * filter holds a non-default value; the distance filter counts only when a radius and both
 * coordinates are set.
 */
package syrador.ad.cleantec.Objetos;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class ObjWsFiltrosSitios implements KvmSerializable{

    public static Class<ObjWsFiltrosSitios> ObjWsFiltrosSitios_CLASS = ObjWsFiltrosSitios.class;

    /**
     * Every field starts empty, zero or false. The radius and coordinates are boxed Double, so
     * setting any of them to null directly would make ConDatos throw NullPointerException when it
     * unboxes or calls equals on them.
     */
    public String CodigoZona = "";
    public int CodigoMunicipio = 0;
    public String CodigoTipo = "";
    public String CodigoAmbito = "";
    public String Poblacion = "";
    public Double RadioKm = 0.0;
    public Double GpsLatitud = 0.0;
    public Double GpsLongitud = 0.0;
    public Boolean SoloContar = false;
    public  String Direccion = "";
    public String CodigoPostal = "";
    public int RegistroPadre = 0;

    public ObjWsFiltrosSitios() {
    }

    /**
     * The first five properties are read without a hasProperty check, so the SoapObject must carry
     * all of them, and CodigoMunicipio must parse as an integer. The remaining seven are optional
     * and keep their defaults when absent. A null soapObject leaves every default.
     */
    public ObjWsFiltrosSitios(SoapObject soapObject) {
        if (soapObject != null) {

            CodigoZona = soapObject.getProperty("CodigoZona").toString();
            CodigoMunicipio = Integer.parseInt(soapObject.getProperty("CodigoMunicipio").toString());
            CodigoTipo = soapObject.getProperty("CodigoTipo").toString();
            CodigoAmbito = soapObject.getProperty("CodigoAmbito").toString();
            Poblacion = soapObject.getProperty("Poblacion").toString();
            Poblacion = soapObject.getProperty("Poblacion").toString();

            if (soapObject.hasProperty("RadioKm")) {
                // Decimal text such as 2.5 is parsed with Double.parseDouble, which throws
                // NumberFormatException on non-numeric text.
                RadioKm = Double.parseDouble(soapObject.getProperty("RadioKm").toString());
            }
            if (soapObject.hasProperty("GpsLatitud")) {
                GpsLatitud = Double.parseDouble(soapObject.getProperty("GpsLatitud").toString());
            }
            if (soapObject.hasProperty("GpsLongitud")) {
                GpsLongitud = Double.parseDouble(soapObject.getProperty("GpsLongitud").toString());
            }
            if (soapObject.hasProperty("SoloContar")) {
                // Only "true", in any letter case, gives true; any other text gives false.
                SoloContar = Boolean.parseBoolean(soapObject.getProperty("SoloContar").toString());
            }
            if (soapObject.hasProperty("Direccion")) {
                Direccion = soapObject.getProperty("Direccion").toString();
            }
            if (soapObject.hasProperty("CodigoPostal")) {
                CodigoPostal = soapObject.getProperty("CodigoPostal").toString();
            }
            if (soapObject.hasProperty("RegistroPadre")) {
                RegistroPadre = Integer.parseInt(soapObject.getProperty("RegistroPadre").toString());
            }
        }
    }

    /**
     * Returns the fields in the index order shared with getPropertyInfo and setProperty. Indexes
     * outside 0 to 11 give null.
     */
    @Override
    public Object getProperty(int index) {
        switch (index) {
            case 0: {
                return CodigoZona;
            }
            case 1: {
                return CodigoMunicipio;
            }
            case 2: {
                return CodigoTipo;
            }
            case 3: {
                return CodigoAmbito;
            }
            case 4: {
                return Poblacion;
            }
            case 5: {
                return RadioKm;
            }
            case 6: {
                return GpsLatitud;
            }
            case 7: {
                return GpsLongitud;
            }
            case 8: {
                return SoloContar;
            }
            case 9: {
                return Direccion;
            }
            case 10: {
                return CodigoPostal;
            }
            case 11: {
                return RegistroPadre;
            }
        }
        return null;
    }

    @Override
    public int getPropertyCount() {
        // Must match the twelve cases, 0 through 11, in each switch.
        return 12;
    }

    /**
     * Sets the element name and ksoap2 type for each index. The names match those the constructor
     * reads, and an unknown index leaves info as it was.
     */
    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        switch (index) {
            case 0: {
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "CodigoZona";
                break;
            }
            case 1: {
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "CodigoMunicipio";
                break;
            }
            case 2: {
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "CodigoTipo";
                break;
            }
            case 3: {
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "CodigoAmbito";
                break;
            }
            case 4: {
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Poblacion";
                break;
            }
            case 5: {
                info.type = PropertyInfo.LONG_CLASS;
                info.name = "RadioKm";
                break;
            }
            case 6: {
                info.type = PropertyInfo.LONG_CLASS;
                info.name = "GpsLatitud";
                break;
            }
            case 7: {
                info.type = PropertyInfo.LONG_CLASS;
                info.name = "GpsLongitud";
                break;
            }
            case 8: {
                info.type = PropertyInfo.BOOLEAN_CLASS;
                info.name = "SoloContar";
                break;
            }
            case 9: {
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Direccion";
                break;
            }
            case 10: {
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "CodigoPostal";
                break;
            }
            case 11: {
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "RegistroPadre";
                break;
            }
        }
    }

    /**
     * The value must be non-null, because each case calls toString on it. Numeric cases throw
     * NumberFormatException on unparsable text, and the flag becomes true only for "true" in any
     * letter case.
     */
    @Override
    public void setProperty(int index, Object value) {
        switch (index) {
            case 0: {
                CodigoZona = value.toString();
                break;
            }
            case 1: {
                CodigoMunicipio = Integer.parseInt(value.toString());
                break;
            }
            case 2: {
                CodigoTipo = value.toString();
                break;
            }
            case 3: {
                CodigoAmbito = value.toString();
                break;
            }
            case 4: {
                Poblacion = value.toString();
                break;
            }
            case 5: {
                RadioKm = Double.parseDouble(value.toString());
                break;
            }
            case 6: {
                GpsLatitud = Double.parseDouble(value.toString());
                break;
            }
            case 7: {
                GpsLongitud = Double.parseDouble(value.toString());
                break;
            }
            case 8: {
                SoloContar = Boolean.parseBoolean(value.toString());
                break;
            }
            case 9: {
                Direccion = value.toString();
                break;
            }
            case 10: {
                CodigoPostal = value.toString();
                break;
            }
            case 11: {
                RegistroPadre = Integer.parseInt(value.toString());
                break;
            }
        }
    }

    /**
     * Checks the filters in a fixed order and returns true at the first one that is set: a
     * non-empty code, address, town or postal code, a positive municipality or parent record, or a
     * usable radius search. It returns false only when every check fails, as it does for a freshly
     * built object.
     */
    public boolean ConDatos() {
        if (!CodigoZona.equals("")) {
            return true;
        }
        if (!CodigoAmbito.equals("")) {
            return true;
        }
        if (!CodigoTipo.equals("")) {
            return true;
        }
        if (CodigoMunicipio > 0) {
            return true;
        }
        if (!Direccion.equals("")) {
            return true;
        }
        if (!Poblacion.equals("")) {
            return true;
        }
        if (!CodigoPostal.equals("")) {
            return true;
        }
        // A radius also needs both coordinates. RadioKm 5.0 with GpsLatitud 40.2 and GpsLongitud
        // 0.0 fails here, because GpsLongitud.equals(0.0) is true. SoloContar is never consulted
        // by this method.
        if (RadioKm >0 && !(GpsLatitud.equals(0.0)) && !(GpsLongitud.equals(0.0))) {
            return true;
        }
        if (RegistroPadre >  0) {
            return true;
        }
        return false;
    }

}
