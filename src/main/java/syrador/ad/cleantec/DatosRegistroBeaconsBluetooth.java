/*
 * Inserts one Bluetooth beacon reading into Registro_BeaconsBluetooth. It fills in an empty
 * rowguid with a random UUID, and for a record without a positive Id it reads the new Id back from
 * the table.
 */
package syrador.ad.cleantec;

import syrador.ad.cleantec.Objetos.ObjRegistroBeaconsBluetooth;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class DatosRegistroBeaconsBluetooth {

    private CleanTECApp _app;


    //region Constructores

    public DatosRegistroBeaconsBluetooth(CleanTECApp app_) {
        this._app = app_;
    }

    //endregion

    //region Guardado de datos

    public boolean GuardarRegistro(ObjRegistroBeaconsBluetooth registroBB_) {
        boolean _ok = true;
        String _sql;
        List< Object > _parametros;
        // A fixed date pattern and locale keep Fecha in one text format whatever the device
        // settings are.
        SimpleDateFormat _formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);

        if (registroBB_ == null) {return false;}

        try {
            // The generated rowguid is written back into the caller's object.
            if (registroBB_.get_RowGuid().equals("")) {registroBB_.set_RowGuid(UUID.randomUUID().toString());}
            // The seven ? placeholders take Fecha, TipoEvento, BluetoothAddress, BluetoothName,
            // NamespaceId, InstanceId and rowguid in list order. Rssi, TxPower and Distance are
            // concatenated as text, and Traspasado is always inserted as 0.
            _sql = "INSERT INTO Registro_BeaconsBluetooth ( " +
                    " Fecha, TipoEvento,  BluetoothAddress, BluetoothName, NamespaceId, InstanceId,  Rssi, TxPower, Distance, Traspasado, rowguid " +
                    " ) VALUES ( " +
                    " ?, " +
                    " ?, " +
                    " ?, " +
                    " ?, " +
                    " ?, " +
                    " ?, " +
                    " " + String.valueOf(registroBB_.get_Rssi()) + ", " +
                    " " + String.valueOf(registroBB_.get_TxPower()) + ", " +
                    " " + String.valueOf(registroBB_.get_Distance()) + ", " +
                    " 0,  ?  ) ";
            _parametros = new ArrayList<>();
            _parametros.add(_formatter.format(registroBB_.get_Fecha()));
            _parametros.add(String.valueOf(registroBB_.get_TipoEvento()));
            _parametros.add(String.valueOf(registroBB_.get_BluetoothAddress()));
            _parametros.add(String.valueOf(registroBB_.get_BluetoothName()));
            _parametros.add(String.valueOf(registroBB_.get_NamespaceId()));
            _parametros.add(String.valueOf(registroBB_.get_InstanceId()));
            _parametros.add(String.valueOf(registroBB_.get_RowGuid()));
            _app.dbHelp().ExecuteNonQuery(_sql, _parametros);

            // After the insert, a record with Id 0 or below takes the largest Id in the table. A
            // null result leaves the Id unchanged.
            if (registroBB_.get_Id() <= 0) {
                Integer _id = _app.dbHelp().ExecuteScalar_Int(
                        "SELECT MAX(Id) AS Id FROM Registro_BeaconsBluetooth ");
                if (_id != null) {registroBB_.set_Id(_id);}
            }
        } catch (Exception e) {
            if (_app != null) {
                _app.Log().LogError("Error DatosRegistroBeaconsBluetooth.GuardarRegistro.", e);
            }
            _ok = false;
        }

        return _ok;
    }

    //endregion
}
