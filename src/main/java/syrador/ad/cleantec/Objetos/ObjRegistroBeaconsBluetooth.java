/*
 * Serializable record of one Bluetooth beacon event: when it happened, the event type, the
 * beacon's address, name and identifiers, and signal readings. Each String setter turns null into
 * an empty string, and all of them except set_RowGuid cut the value to a fixed maximum length, so
 * the private strings stay within those limits.
 */
package syrador.ad.cleantec.Objetos;

import java.io.Serializable;
import java.util.Date;

public class ObjRegistroBeaconsBluetooth implements Serializable {

	public static Class<ObjRegistroBeaconsBluetooth> ObjRegistroBeaconsBluetooth_CLASS = ObjRegistroBeaconsBluetooth.class;

	/**
	 * One-letter event codes, which fit the one-character limit that set_TipoEvento enforces.
	 */
	public static String INRANGE="R";
	public static String INSIDE="I";
	public static String OUTSIDE="O";
	
	private static final long serialVersionUID = 5925720731605231255L;
	
	private int _Id=0;
	public int get_Id(){ return _Id; }
	public void set_Id(int value){ _Id=value; }
	
	public Date _Fecha=new Date();
	public Date get_Fecha(){ return _Fecha; }
	public void set_Fecha(Date value){ _Fecha=value; }
	
	private String _TipoEvento="";
	public String get_TipoEvento(){ return _TipoEvento; }
	/**
	 * Keeps only the first character, so "OUTSIDE" is stored as "O".
	 */
	public void set_TipoEvento(String value){ 
		_TipoEvento=value;
		if (_TipoEvento==null) _TipoEvento="";
		if (_TipoEvento.length()>1) _TipoEvento = _TipoEvento.substring(0,1);
	}
	
	private String _BluetoothAddress="";
	public String get_BluetoothAddress(){ return _BluetoothAddress; }
	/**
	 * Limit of 20 characters; a longer value is cut to its first 20.
	 */
	public void set_BluetoothAddress(String value){ 
		_BluetoothAddress=value;
		if (_BluetoothAddress==null) _BluetoothAddress="";
		if (_BluetoothAddress.length()>20) _BluetoothAddress = _BluetoothAddress.substring(0,20);
	}
	
	private String _BluetoothName="";
	public String get_BluetoothName(){ return _BluetoothName; }
	/**
	 * Names are kept up to 100 characters.
	 */
	public void set_BluetoothName(String value){ 
		_BluetoothName=value;
		if (_BluetoothName==null) _BluetoothName="";
		if (_BluetoothName.length()>100) _BluetoothName = _BluetoothName.substring(0,100);
	}
	
	private String _NamespaceId="";
	public String get_NamespaceId(){ return _NamespaceId; }
	public void set_NamespaceId(String value){ 
		_NamespaceId=value;
		if (_NamespaceId==null) _NamespaceId="";
		if (_NamespaceId.length()>20) _NamespaceId = _NamespaceId.substring(0,20);
	}
	
	private String _InstanceId="";
	public String get_InstanceId(){ return _InstanceId; }
	/**
	 * Limit of 12 characters; a 16-character value keeps its first 12.
	 */
	public void set_InstanceId(String value){ 
		_InstanceId=value;
		if (_InstanceId==null) _InstanceId="";
		if (_InstanceId.length()>12) _InstanceId = _InstanceId.substring(0,12);
	}
	
	private int _Rssi=0;
	public int get_Rssi(){ return _Rssi; }
	public void set_Rssi(int value){ _Rssi=value; }
	
	private int _TxPower=0;
	public int get_TxPower(){ return _TxPower; }
	public void set_TxPower(int value){ _TxPower=value; }
	
	private double _Distance=0;
	public double get_Distance(){ return _Distance; }
	public void set_Distance(double value){ _Distance=value; }
	
	private String _RowGuid="";
	public String get_RowGuid(){ return _RowGuid; }
	/**
	 * Only null is normalised here; the length is not limited.
	 */
	public void set_RowGuid(String value){ 
		_RowGuid=value;
		if (_RowGuid==null) _RowGuid="";
	}

}
