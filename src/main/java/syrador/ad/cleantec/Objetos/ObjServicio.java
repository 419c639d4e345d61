/*
 * Carries one service record over SOAP through the ksoap2 KvmSerializable contract, using fourteen
 * properties indexed 0 to 13. getProperty, getPropertyInfo and setProperty must map each index to
 * the same field, name and position, and getPropertyCount gives the count. The SoapObject
 * constructor fills the fields from a response by reading each property by name rather than by
 * index. In both constructors HIni defaults to the moment of construction and HFin to the value
 * FechaVacia supplies.
 */
package syrador.ad.cleantec.Objetos;

import syrador.ad.cleantec.FechaVacia;

import java.util.Date;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class ObjServicio implements KvmSerializable {

	
	public static Class<ObjServicio> ObjServicio_CLASS = ObjServicio.class;
	
	public String Imei = "";
	public String Telf = "";
	public String TNfc = "";
	public Date HIni = new Date();
	public Date HFin = new FechaVacia().getDate();
	public int codEst = 0; 
	public int codInc = 0;
	public int TipServ = 0;
	public String Observ = ""; 
	public Double gLa = 0.0;
	public Double gLo = 0.0;
	public int cId = 0; 
	public int Lac = 0; 
	public Boolean Gps = false;

    public  ObjServicio() {
    	this.HIni = new Date(); 
    	this.HFin = new FechaVacia().getDate();
    }

    /**
     * When the argument is null, the defaults set above are kept. An unparsable number, or a date
     * string without three dash-separated parts, makes this constructor throw.
     */
    public ObjServicio(SoapObject Objeto) {

    	this.HIni = new Date(); 
    	this.HFin = new FechaVacia().getDate();

		if (Objeto != null) {
    		// Without an "Imei" property the object is treated as a wrapper, and its first child is
    		// read instead.
    		if (!Objeto.hasProperty("Imei")) Objeto = (SoapObject) Objeto.getProperty(0);
        	// Each value is read as text and then parsed, so a numeric field that arrives empty or
        	// non-numeric throws NumberFormatException.
        	Imei = Objeto.getProperty("Imei").toString();
        	Telf = Objeto.getProperty("Telf").toString();
        	TNfc = Objeto.getProperty("TNfc").toString();
        	codEst = Integer.parseInt(Objeto.getProperty("codEst").toString());
        	codInc = Integer.parseInt(Objeto.getProperty("codInc").toString());
        	TipServ = Integer.parseInt(Objeto.getProperty("TipServ").toString());
        	Observ = Objeto.getProperty("Observ").toString();
        	gLa = Double.parseDouble(Objeto.getProperty("gLa").toString());
        	gLo = Double.parseDouble(Objeto.getProperty("gLo").toString());
        	cId = Integer.parseInt(Objeto.getProperty("cId").toString());
        	Lac = Integer.parseInt(Objeto.getProperty("Lac").toString());
        	// Boolean.parseBoolean gives true only for the text "true", in any case. Any other
        	// text, including "1", gives false.
        	Gps = Boolean.parseBoolean(Objeto.getProperty("Gps").toString());
        	// Date.UTC espera el año desde 1900 y el mes empezando en 0
        	String sFecha = Objeto.getProperty("HIni").toString().split("T")[0];
    	    String ayyo = sFecha.split("-")[0];
    	    String amonth = sFecha.split("-")[1];
    	    String aday = sFecha.split("-")[2];
    	    this.HIni = new Date(Date.UTC(Integer.parseInt(ayyo) - 1900, Integer.parseInt(amonth) - 1, Integer.parseInt(aday), 00, 00, 00));

        	// HFin is parsed the same way, so it also loses its time and holds midnight UTC of its
        	// day.
        	sFecha = Objeto.getProperty("HFin").toString().split("T")[0];
    	    ayyo = sFecha.split("-")[0];
    	    amonth = sFecha.split("-")[1];
    	    aday = sFecha.split("-")[2];
    	    this.HFin = new Date(Date.UTC(Integer.parseInt(ayyo) - 1900, Integer.parseInt(amonth) - 1, Integer.parseInt(aday), 00, 00, 00));
    	    
        	
		}
	}	
	
	/*******************************************************************************
	 * 	Override de KvmSerializable
	 ******************************************************************************/
	
	@Override
    public Object getProperty(int propertyIndex) {
        // The index order must match getPropertyInfo and setProperty. Numbers come back boxed, and
        // any index outside 0 to 13 gives null.
        switch(propertyIndex){
            
            case 0:
                return this.Imei;

            case 1:
                return this.Telf;

            case 2:
                return this.TNfc;

            case 3:
                return this.HIni;
                
            case 4:
                return this.HFin;
                
            case 5:
                return this.codEst;

            case 6:
                return this.codInc;

            case 7:
                return this.TipServ;
                
            case 8:
                return this.Observ;

            case 9:
                return this.gLa;

            case 10:
                return this.gLo;

            case 11:
                return this.cId;
                
            case 12:
                return this.Lac;
                
            case 13:
                return this.Gps;
                
            default:
                    return null;
        }        
        
    }

	@SuppressWarnings("rawtypes")
	@Override
    public void getPropertyInfo(int propertyIndex, @SuppressWarnings("rawtypes") Hashtable arg1, PropertyInfo info) {        
        // Sets the wire name and type for each index. The names are the same keys the SoapObject
        // constructor reads. An index outside 0 to 13 leaves info unchanged.
        switch(propertyIndex){
            
        	case 0:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Imei";
                break;

        	case 1:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Telf";
                break;

        	case 2:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "TNfc";
                break;

        	case 3:
                info.type = Date.class;
                info.name = "HIni";
                break;
                
        	case 4:
                info.type = Date.class;
                info.name = "HFin";
                break;
                
        	case 5:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "codEst";
                break;
                
        	case 6:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "codInc";
                break;
                
        	case 7:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "TipServ";
                break;
                
        	case 8:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Observ";
                break;

        	case 9:
                info.type = PropertyInfo.LONG_CLASS;
                info.name = "gLa";
                break;

        	case 10:
                info.type = PropertyInfo.LONG_CLASS;
                info.name = "gLo";
                break;

        	case 11:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "cId";
                break;
                
        	case 12:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "Lac";
                break;
                
        	case 13:
                info.type = PropertyInfo.BOOLEAN_CLASS;
                info.name = "Gps";
                break;
                
        }        
    }

	@Override
    public void setProperty(int index, Object arg1) {
        // Each value is converted from its text form, so a null arg1 throws NullPointerException.
        // Unknown indexes are ignored.
        switch(index){
		    case 0:
		        Imei = arg1.toString();
		        break;
		    case 1:
		        Telf = arg1.toString();
		        break;
		    case 2:
		        TNfc = arg1.toString();
		        break;
		    case 3:
		        // Date.parse reads the formats the legacy parser accepts, keeps the time of day,
		        // and throws IllegalArgumentException on other text. The constructor instead
		        // splits the string on "T" and "-".
		        HIni = new Date(Date.parse(arg1.toString()));
		        break;
		    case 4:
		        HFin = new Date(Date.parse(arg1.toString()));
		        break;
		    case 5:
		        codEst = Integer.parseInt(arg1.toString());
		        break;
		    case 6:
		        codInc = Integer.parseInt(arg1.toString());
		        break;
		    case 7:
		        TipServ = Integer.parseInt(arg1.toString());
		        break;
		    case 8:
		        Observ = arg1.toString();
		        break;
		    case 9:
		        gLa = Double.parseDouble(arg1.toString());
		        break;
		    case 10:
		        gLo = Double.parseDouble(arg1.toString());
		        break;
		    case 11:
		        cId = Integer.parseInt(arg1.toString());
		        break;
		    case 12:
		        Lac = Integer.parseInt(arg1.toString());
		        break;
		    case 13:
		        Gps = Boolean.parseBoolean(arg1.toString());
		        break;
		    default:
		        break;
		}
    }

	@Override
	public int getPropertyCount() {
		// Must equal the number of indexes handled above, 0 to 13, so that ksoap2 visits every
		// property.
		return 14;
	}	
	
	

}
