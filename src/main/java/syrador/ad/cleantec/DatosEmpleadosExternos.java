/*
 * Reads and writes rows of the EmpleadosExternos table, mapping each column to and from an
 * ObjEmpleadoExterno. Reading fills the object from the single row whose CodigoInterno matches.
 * Saving looks for an existing row first by CodigoInterno and then by rowguid, then runs an UPDATE
 * on a match or an INSERT otherwise. A new record with no code gets a negative CodigoInterno one
 * below the lowest negative code already stored. After any save the app is told about negative
 * codes, a broadcast carries the pending count, and TransmitirEmpleadoExterno is called for the
 * record; errors are logged, not rethrown.
 */
package syrador.ad.cleantec;

import android.content.Intent;
import android.util.Base64;

import syrador.ad.cleantec.Objetos.ObjEmpleadoExterno;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class DatosEmpleadosExternos {

    /**
     * Application object that both methods use for every database query, for the error log and for
     * broadcasting.
     */
    private CleanTECApp _app;


    //region Constructores

    public DatosEmpleadosExternos(CleanTECApp app_) {
        _app = app_;
    }

    //endregion

    //region Obtener datos

    // Obtiene los datos de un empleado externo
    public ObjEmpleadoExterno getRegistroEmpleadoExterno(int codigointerno_) {
        String _sql;
        rowTable _crEE = null;
        ObjEmpleadoExterno _oee = new ObjEmpleadoExterno();
        if (codigointerno_ == 0) {return _oee;}

        try {
            _sql = "SELECT * FROM EmpleadosExternos " +
                    "WHERE CodigoInterno = " + String.valueOf(codigointerno_);
            _crEE = _app.dbHelp().ExecuteDataRow(_sql);
            // The helper's null result means no matching row. In that case the object is returned
            // without CodigoInterno being assigned.
            if (_crEE == null) {return _oee;}

            _oee.CodigoInterno = codigointerno_;
            _oee.Codigo = _crEE.getString("Codigo");
            _oee.Nombre = _crEE.getString("Nombre");
            _oee.Apellidos = _crEE.getString("Apellidos");
            _oee.CodigoZona = _crEE.getString("CodigoZona");
            _oee.CodigoGrupo = _crEE.getString("CodigoGrupo");
            _oee.CodigoArea = _crEE.getString("CodigoArea");
            _oee.NumeroTarjeta = _crEE.getString("NumeroTarjeta");
            _oee.CodigoTurno = _crEE.getInt("CodigoTurno");
            _oee.CodigoHorario = _crEE.getInt("CodigoHorario");
            _oee.Nif = _crEE.getString("Nif");
            // The image is stored as Base64 text and decoded to bytes. A null or empty column
            // leaves Imagen at the object's own default.
            if (!_crEE.isNull("Imagen")) {
                String _imagen = _crEE.getString("Imagen");
                if (!_imagen.equals("")) {
                    _oee.Imagen = Base64.decode(_imagen, Base64.DEFAULT);
                }
            }
            if (!_crEE.isNull("rowguid")) {_oee.RowGuid = _crEE.getString("rowguid");}
            // Only a stored 1 sets a flag to true; null or any other number leaves the field at
            // its default.
            if (!_crEE.isNull("ImgModif") && (_crEE.getInt("ImgModif") == 1)) {_oee.ImgModif = true;}
            if (!_crEE.isNull("RegModif") && (_crEE.getInt("RegModif") == 1)) {_oee.RegModif = true;}
            if (!_crEE.isNull("Observaciones")) {_oee.Observaciones = _crEE.getString("Observaciones");}

        } catch (Exception e) {
            if (_app != null) {
                _app.Log().LogError("Error DatosEmpleadosExternos.getRegistroEmpleadoExterno.", e);
            }
        }

        return _oee;
    }

    //endregion

    //region Guardado de datos

    // Guarda los datos de un empleado externo
    public boolean GuardarEmpleadoExterno(ObjEmpleadoExterno empleadoexterno_) {
        boolean _ok = true;
        boolean _guardado = false;
        Integer _intBuscar;
        boolean _encontrado = false;
        boolean _conimagen;
        String _sql;
        List< Object > _parametros;

        if (empleadoexterno_ == null) {return false;}

        try {
            // Nif is cut to its first 20 characters, so a 23-character value keeps only 20. A null
            // Nif throws here and the method returns false.
            if (empleadoexterno_.Nif.length() > 20) {
                empleadoexterno_.Nif = empleadoexterno_.Nif.substring(0, 20);
            }

            _intBuscar = 0;
            if (empleadoexterno_.CodigoInterno != 0) {
                _sql = " SELECT CodigoInterno" +
                        " FROM EmpleadosExternos" +
                        " WHERE CodigoInterno = " + String.valueOf(empleadoexterno_.CodigoInterno);
                _intBuscar = _app.dbHelp().ExecuteScalar_Int(_sql);
                // The code is not in the table, so the row is looked up by rowguid. If that row is
                // found, its CodigoInterno replaces the caller's code.
                if (_intBuscar == null) {
                    // With no rowguid to fall back on, the caller's non-zero code is kept as is.
                    // That code is used for the INSERT because code generation only runs when it
                    // is 0.
                    if (empleadoexterno_.RowGuid.equals("")) {
                        _intBuscar = 0;
                    } else {
                        _sql = " SELECT CodigoInterno" +
                                " FROM EmpleadosExternos" +
                                " WHERE rowguid = '" + empleadoexterno_.RowGuid.replace("'", "''") + "' ";
                        _intBuscar = _app.dbHelp().ExecuteScalar_Int(_sql);
                        if (_intBuscar == null) {
                            _intBuscar = 0;
                        } else {
                            _encontrado = true;
                            empleadoexterno_.CodigoInterno = _intBuscar;
                        }
                    }
                } else {
                    _encontrado = true;
                }
            } else {
                // Code 0 means the caller has no code, so rowguid is the only way to find an
                // existing row.
                if (empleadoexterno_.RowGuid.equals("")) {
                    _intBuscar = 0;
                } else {
                    _sql = " SELECT CodigoInterno" +
                            " FROM EmpleadosExternos" +
                            " WHERE rowguid = '" + empleadoexterno_.RowGuid.replace("'", "''") + "' ";
                    _intBuscar = _app.dbHelp().ExecuteScalar_Int(_sql);
                    if (_intBuscar == null) {
                        _intBuscar = 0;
                    } else {
                        _encontrado = true;
                        empleadoexterno_.CodigoInterno = _intBuscar;
                    }
                }
            }

            // An image counts only when it is non-null and has at least one byte. Without one, the
            // Imagen column is left out of both the INSERT and the UPDATE, so an update keeps the
            // stored image.
            _conimagen = (empleadoexterno_.Imagen != null) && (empleadoexterno_.Imagen.length > 0);

            if (!_encontrado) {
                // A new code is derived from the lowest negative code. With stored codes -1, -2
                // and -5, MIN gives -5 and the new code is -6. If the helper returns null because
                // there are no negative codes, the code becomes -1.
                if (empleadoexterno_.CodigoInterno == 0) {
                    _intBuscar = _app.dbHelp().ExecuteScalar_Int(
                            " SELECT MIN(CodigoInterno) AS CodigoInterno" +
                                    " FROM EmpleadosExternos" +
                                    " WHERE CodigoInterno < 0 ");
                    if (_intBuscar != null) {
                        empleadoexterno_.CodigoInterno = _intBuscar - 1;
                    } else {
                        empleadoexterno_.CodigoInterno = -1;
                    }
                }
                if (empleadoexterno_.RowGuid.equals("")) {
                    empleadoexterno_.RowGuid = UUID.randomUUID().toString();
                }
                // An empty area is filled from the AreaTerminal parameter before the row is
                // written.
                if (empleadoexterno_.CodigoArea.equals("")) {
                    empleadoexterno_.CodigoArea = _app.dbFunc().ValorParametro(SqlKeys.AreaTerminal);
                }

                // Empleado is stored as Nombre and Apellidos joined by one space: "Ana" and "Ruiz"
                // become "Ana Ruiz".
                _sql = "INSERT INTO EmpleadosExternos ( " +
                        " CodigoInterno, Codigo, Empleado, CodigoGrupo, CodigoArea, CodigoZona, " +
                        " Nombre, Apellidos, NumeroTarjeta, CodigoTurno, CodigoHorario, Nif, " +
                        " rowguid, ImgModif, RegModif, Observaciones ";
                if (_conimagen) {_sql += " , Imagen ";}
                _sql += " ) VALUES ( ";
                _sql += " " + String.valueOf(empleadoexterno_.CodigoInterno) + ", ";
                _sql += " '" + empleadoexterno_.Codigo.replace("'", "''") + "', ";
                _sql += " '" + empleadoexterno_.Nombre.replace("'", "''") + " " + empleadoexterno_.Apellidos.replace("'", "''") + "', ";
                _sql += " '" + empleadoexterno_.CodigoGrupo.replace("'", "''") + "', ";
                _sql += " '" + empleadoexterno_.CodigoArea.replace("'", "''") + "', ";
                _sql += " '" + empleadoexterno_.CodigoZona.replace("'", "''") + "', ";
                _sql += " '" + empleadoexterno_.Nombre.replace("'", "''") + "', ";
                _sql += " '" + empleadoexterno_.Apellidos.replace("'", "''") + "', ";
                _sql += " '" + empleadoexterno_.NumeroTarjeta.replace("'", "''") + "', ";
                _sql += " " + String.valueOf(empleadoexterno_.CodigoTurno).replace(",", ".") + ", ";
                _sql += " " + String.valueOf(empleadoexterno_.CodigoHorario).replace(",", ".") + ", ";
                _sql += " '" + empleadoexterno_.Nif.replace("'", "''") + "', ";
                _sql += " '" + empleadoexterno_.RowGuid.replace("'", "''") + "', ";
                if (empleadoexterno_.ImgModif) {_sql += " 1, ";} else {_sql += " 0, ";}
                // The literal 1 is RegModif, so every inserted row is marked as modified.
                _sql += " 1, '" + empleadoexterno_.Observaciones.replace("'", "''") + "' ";
                // The image bytes are bound through the single ? placeholder, which is why the
                // parameter list holds only the image.
                if (_conimagen) {_sql += " , ? ";}
                _sql += " ) ";
                if (_conimagen) {
                    _parametros = new ArrayList<>();
                    _parametros.add(empleadoexterno_.Imagen);
                    _app.dbHelp().ExecuteNonQuery(_sql, _parametros);
                } else {
                    _app.dbHelp().ExecuteNonQuery(_sql);
                }

            } else {

                // CodigoInterno and rowguid are not changed by the UPDATE, and RegModif is set to
                // 1 on every update.
                _sql = " UPDATE EmpleadosExternos SET ";
                _sql += " Codigo = '" + empleadoexterno_.Codigo.replace("'", "''") + "', ";
                _sql += " Empleado = '" + empleadoexterno_.Nombre.replace("'", "''") + " " + empleadoexterno_.Apellidos.replace("'", "''") + "', ";
                _sql += " CodigoGrupo = '" + empleadoexterno_.CodigoGrupo.replace("'", "''") + "', ";
                _sql += " CodigoArea = '" + empleadoexterno_.CodigoArea.replace("'", "''") + "', ";
                _sql += " CodigoZona = '" + empleadoexterno_.CodigoZona.replace("'", "''") + "', ";
                _sql += " Nombre = '" + empleadoexterno_.Nombre.replace("'", "''") + "', ";
                _sql += " Apellidos = '" + empleadoexterno_.Apellidos.replace("'", "''") + "', ";
                _sql += " NumeroTarjeta = '" + empleadoexterno_.NumeroTarjeta.replace("'", "''") + "', ";
                _sql += " CodigoTurno = " + String.valueOf(empleadoexterno_.CodigoTurno).replace(",", ".") + ", ";
                _sql += " CodigoHorario = " + String.valueOf(empleadoexterno_.CodigoHorario).replace(",", ".") + ", ";
                _sql += " Nif = '" + empleadoexterno_.Nif.replace("'", "''") + "', ";
                if (empleadoexterno_.ImgModif) {_sql += " ImgModif = 1, ";} else {_sql += " ImgModif = 0, ";}
                _sql += " RegModif = 1, ";
                _sql += " Observaciones = '" + empleadoexterno_.Observaciones.replace("'", "''") + "' ";
                if (_conimagen) {_sql += " , Imagen = ? ";}
                _sql += " WHERE CodigoInterno = " + String.valueOf(empleadoexterno_.CodigoInterno);
                if (_conimagen) {
                    _parametros = new ArrayList<>();
                    _parametros.add(empleadoexterno_.Imagen);
                    _app.dbHelp().ExecuteNonQuery(_sql, _parametros);
                } else {
                    _app.dbHelp().ExecuteNonQuery(_sql);
                }
            }

            // A negative code is reported to the app after both inserts and updates.
            if (empleadoexterno_.CodigoInterno < 0) {
                _app.Add_NewEmplExt(empleadoexterno_.CodigoInterno);
            }

            // A partir de aquí el registro ya está guardado, aunque falle la notificación o el envío
            _guardado = true;

            // The extra "pendientes" carries the value RegistrosPendientes returns after this
            // save.
            Intent _intent = new Intent("syrador.ad.cleantec.update_ws_pendientes");
            _intent.putExtra("pendientes", _app.envWs().RegistrosPendientes());
            _app.sendBroadcast(_intent);

            _app.envWs().TransmitirEmpleadoExterno(empleadoexterno_.CodigoInterno, true);

        } catch (Exception e) {
            if (_app != null) {
                _app.Log().LogError("Error DatosEmpleadosExternos.GuardarEmpleadoExterno.", e);
            }
            // _guardado separates a failure before the write, which returns false, from one after
            // it, which returns true.
            _ok = _guardado;
        }

        return _ok;
    }

    //endregion
}
