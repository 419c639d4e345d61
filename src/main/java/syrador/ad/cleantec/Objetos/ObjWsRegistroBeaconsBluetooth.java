/*
 * Carries one Bluetooth beacon reading between the app and a SOAP service through ksoap2's
 * KvmSerializable contract. The reading holds address, name, namespace and instance ids, signal
 * strength, transmit power and distance. The SoapObject constructor reads a received record by
 * property name. getProperty, getPropertyInfo and setProperty expose the same 13 fields by index 0
 * to 12, and their switches must keep one order that agrees with getPropertyCount.
 */
package syrador.ad.cleantec.Objetos;

import java.util.Date;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class ObjWsRegistroBeaconsBluetooth implements KvmSerializable {

	public int Id = 0, Rssi = 0, TxPower = 0;
	public String Imei = "", TipoEvento = "", BluetoothAddress = "", BluetoothName = "", NamespaceId = "", InstanceId = "", RowGuid = ""; 
	/**
	 * Fecha defaults to the moment the object is created.
	 */
	public Date Fecha = new Date();	
	public Boolean Traspasado = false;
	public double Distance = 0;
	
	public ObjWsRegistroBeaconsBluetooth() {
	}

	public ObjWsRegistroBeaconsBluetooth(SoapObject SoapObj) {
    	// Recogemos los datos del Objeto Obtenido
    	if(SoapObj!=null) {
    		Object objContenedor = null;
    		// Vamos a procesar resultado
    		if (!SoapObj.hasProperty("Imei")) {
    			objContenedor = SoapObj.getProperty(0);
    			SoapObj = (SoapObject) objContenedor;
    		}
    		
    		// No property here is optional: each is read without a hasProperty check, so the
    		// received record must carry all of them.
    		Imei=SoapObj.getProperty("Imei").toString();  
    		Id=Integer.parseInt(SoapObj.getProperty("Id").toString());
		
    		String Fechatmp = SoapObj.getProperty("Fecha").toString();
    		String arFecha[] = Fechatmp.split("T")[0].split("-");
			String arHora[] = Fechatmp.split("T")[1].split(":");
			// The time is kept here, unlike in the work-part record. A time part of 13:45:30
			// passes 13, 45 and 30 to Date.UTC, and the instant is read as UTC. The text must
			// contain a T and whole seconds: without a T, index 1 throws
			// ArrayIndexOutOfBoundsException, and fractional seconds make parseInt throw.
			Fecha= new Date(Date.UTC(Integer.parseInt(arFecha[0]) - 1900, Integer.parseInt(arFecha[1]) - 1, Integer.parseInt(arFecha[2]), Integer.parseInt(arHora[0]), Integer.parseInt(arHora[1]), Integer.parseInt(arHora[2])));
		
    		TipoEvento=SoapObj.getProperty("TipoEvento").toString();   
    		BluetoothAddress=SoapObj.getProperty("BluetoothAddress").toString(); 
    		BluetoothName=SoapObj.getProperty("BluetoothName").toString(); 
    		NamespaceId=SoapObj.getProperty("NamespaceId").toString();
    		InstanceId=SoapObj.getProperty("InstanceId").toString();
    		Rssi=Integer.parseInt(SoapObj.getProperty("Rssi").toString());
    		TxPower= Integer.parseInt(SoapObj.getProperty("TxPower").toString());
    		Distance= Double.parseDouble(SoapObj.getProperty("Distance").toString());
    		// Only the text true, in any letter case, gives true.
    		Traspasado=Boolean.parseBoolean(SoapObj.getProperty("Traspasado").toString());
    		RowGuid=SoapObj.getProperty("RowGuid").toString();
    	}
    }

	public static Class<ObjWsRegistroBeaconsBluetooth> ObjWsRegistroBeaconsBluetooth_CLASS = ObjWsRegistroBeaconsBluetooth.class;

	@Override
	public Object getProperty(int index) {
		// This index order must match getPropertyInfo and setProperty; an index outside 0 to 12
		// returns null.
		switch (index) {
		case 0:
			return Imei;
		case 1:
			return Id;
		case 2:
			return Fecha;
		case 3:
			return TipoEvento;
		case 4:
			return BluetoothAddress;
		case 5:
			return BluetoothName;
		case 6:
			return NamespaceId;
		case 7:
			return InstanceId;
		case 8:
			return Rssi;
		case 9:
			return TxPower;
		case 10:
			return Distance;
		case 11:
			return Traspasado;
		case 12:
			return RowGuid;
		}
		return null;
	}

	@Override
	public int getPropertyCount() {
		// Must equal the number of cases in the three switches.
		return 13;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo info) {
		// An index with no case leaves info unchanged, and the Hashtable argument is not read.
		switch (index) {
		case 0:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Imei";
			break;
		case 1:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "Id";
			break;
		case 2:
			info.type = Date.class;
			info.name = "Fecha";
			break;
		case 3:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "TipoEvento";
			break;
		case 4:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "BluetoothAddress";
			break;
		case 5:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "BluetoothName";
			break;
		case 6:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "NamespaceId";
			break;
		case 7:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "InstanceId";
			break;
		case 8:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "Rssi";
			break;
		case 9:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "TxPower";
			break;
		case 10:
			info.type = PropertyInfo.LONG_CLASS;
			info.name = "Distance";
			break;
		case 11:
			info.type = PropertyInfo.BOOLEAN_CLASS;
			info.name = "Traspasado";
			break;
		case 12:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "RowGuid";
			break;
		}
	}

	@Override
	public void setProperty(int index, Object value) {
		// Conversions go through value.toString(), so a null value throws NullPointerException; an
		// unknown index changes nothing.
		switch (index) {
		case 0:
			Imei = value.toString();
			break;
		case 1:
			Id = Integer.parseInt(value.toString());
			break;
		case 2:
			// Unlike the constructor's split on T, this parses the whole text with Date.parse.
			Fecha = new Date(Date.parse(value.toString()));
			break;
		case 3:
			TipoEvento = value.toString();
			break;
		case 4:
			BluetoothAddress = value.toString();
			break;
		case 5:
			BluetoothName = value.toString();
			break;
		case 6:
			NamespaceId = value.toString();
			break;
		case 7:
			InstanceId = value.toString();
			break;
		case 8:
			Rssi = Integer.parseInt(value.toString());
			break;
		case 9:
			TxPower = Integer.parseInt(value.toString());
			break;
		case 10:
			Distance = Double.parseDouble(value.toString());
			break;
		case 11:
			Traspasado = Boolean.parseBoolean(value.toString());
			break;
		case 12:
			RowGuid = value.toString();
			break;
		}
	}

}
