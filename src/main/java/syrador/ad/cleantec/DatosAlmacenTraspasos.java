package syrador.ad.cleantec;

import syrador.ad.cleantec.Objetos.ObjAlmacenTraspaso;
import syrador.ad.cleantec.Objetos.ObjAlmacenTraspasoMovimiento;
import syrador.ad.cleantec.Objetos.ObjAlmacenTraspasoMovimientoLoteNumeroSerie;
import syrador.ad.cleantec.Objetos.ObjAlmacenTraspasoParteServicio;
import syrador.ad.cleantec.Objetos.ObjWsAlmacenTraspasoMovimiento;
import syrador.ad.cleantec.Objetos.ObjWsAlmacenTraspasoMovimientoLoteNumeroSerie;
import syrador.ad.cleantec.Objetos.ObjWsAlmacenTraspasoParteServicio;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/*
    Clase para agestión  de los traspasos entre almacenes que se han de obtener de la base de datos local o guardar en la misma.
*/
public class DatosAlmacenTraspasos {
    //#region Variables
    // Puntero a la aplicación
    private CleanTECApp _app = null;
    //#endregion Variables

    //#region Inicialización
    // Constructor
    public DatosAlmacenTraspasos(CleanTECApp App)
    {
        // Every query, log call and remote call in this class goes through this reference.
        _app = App;
    }
    //#endregion Inicialización

    //#region Obtener datos
    // Función para obtener el traspaso, con sus detalles, indicado como parámetro
    public ObjAlmacenTraspaso getRegistroAlmacenTraspaso(int IdInternoTraspaso)
    {
        // Loads the traspaso together with its parts, movements and lots.
        return getRegistroAlmacenTraspaso(IdInternoTraspaso, true);
    }

    // Función para obtener el traspaso, con sus detalles, indicado como parámetro
    public ObjAlmacenTraspaso getRegistroAlmacenTraspaso(int IdInternoTraspaso, boolean Detalles)
    {
        // Variable con los datos a devolver
        ObjAlmacenTraspaso oTraspaso = new ObjAlmacenTraspaso();
        // Negative Ids return an empty object without any query. 0 and positive Ids are looked up
        // by the internal Id column. With Detalles false only the header is filled; the delete
        // methods rely on this to obtain IdTraspaso.
        if(IdInternoTraspaso < 0) return oTraspaso;

        try
        {
            // Se obtienen los datos de la tabla
            String SQL = "SELECT * FROM PDA_Almacen_Traspasos WHERE Id = " + String.valueOf(IdInternoTraspaso);
            rowTable Tabla = new rowTable(_app, SQL);

            // Se comprueba que tenga un valor 
            if(!Tabla.conDatos) return oTraspaso;  // No hay datos

            // Se definen los valores de conversión de texto a fecha
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
            // Proceso con los datos obtenidos
            oTraspaso.Id = IdInternoTraspaso;
            oTraspaso.IdTraspaso = Tabla.getInt("IdTraspaso");
            // Fecha y hora del traspaso
            String strFecha = Tabla.getString("Fecha");
            if(!strFecha.equals("")) 
            {
                oTraspaso.Fecha = formatter.parse(strFecha);
            }
            String strHora = Tabla.getString("Hora");
            if(!strHora.equals("")) 
            {
                oTraspaso.Hora = formatter.parse(strHora);
            }
            // Unidades de tiempo estimadas 
            oTraspaso.ProximosDias = Tabla.getInt("ProximosDias");
            // Fechas entre la que aplicará el traspaso
            strFecha = Tabla.getString("Desde");
            if(!strFecha.equals("")) 
            {
                oTraspaso.Desde = formatter.parse(strFecha);
            }
            // Flags here and below are set to true only when the column is exactly 1. Any other
            // value keeps the default of a new object.
            if(Tabla.getInt("Parcial") == 1) oTraspaso.Parcial = true;

            // Códigos auxiliares
            oTraspaso.CodigoEmpleado = Tabla.getInt("CodigoEmpleado");
            oTraspaso.CodigoVehiculo = Tabla.getInt("CodigoVehiculo");
            oTraspaso.CodigoArea = Tabla.getString("CodigoArea");
            // Control de traspaso y RowGuid
            if(Tabla.getInt("Traspasado") == 1) oTraspaso.Traspasado = true;
            oTraspaso.RowGuid = Tabla.getString("RowGuid");
            // Fecha de registro
            String strFechaRegistro = Tabla.getString("FechaRegistro");
            if(!strFechaRegistro.equals("")) 
            {
                oTraspaso.FechaRegistro = formatter.parse(strFechaRegistro);
            }
            // Se comprueba si hay que cargar los detalles
            if(Detalles == true)
            {
                // Se obtienen los datos 
                SQL = "SELECT * FROM PDA_Almacen_Traspaso_PartesServicios WHERE Id = " + String.valueOf(IdInternoTraspaso);
                List<rowTable> lstPartesServicios = _app.dbHelp().ExecuteDataRows(SQL);
                // A null result is handled the same way as no rows.
                if(lstPartesServicios != null)
                {
                    // Se recorren los valores para hacer la conversión al objeto
                    for (rowTable Registro : lstPartesServicios) 
                    {
                         // Se declara el objeto con los datos
                         ObjAlmacenTraspasoParteServicio oDetalleTraspaso = new ObjAlmacenTraspasoParteServicio();
                         // Se procesan los datos
                         oDetalleTraspaso.Id = IdInternoTraspaso;
                         oDetalleTraspaso.Serie = Registro.getString("Serie");
                         oDetalleTraspaso.Numero = Registro.getInt("Numero");
                         if(Registro.getInt("EsCarga") == 1) oDetalleTraspaso.EsCarga = true;
                         // Control de traspaso
                         if(Registro.getInt("Traspasado") == 1) oDetalleTraspaso.Traspasado = true;
                         oDetalleTraspaso.RowGuid = Registro.getString("RowGuid");

                         // Se agrega al listado
                         oTraspaso.PartesServicios.add(oDetalleTraspaso); 
                    }
                }
                
                // Se obtienen los datos de los movimientos
                SQL =
                " SELECT T.*, P.Codigo AS CodigoP, P.Descripcion As DescripcionP " +
                " FROM PDA_Almacen_Traspaso_Movimientos T " +
                " LEFT JOIN Productos P ON P.CodigoInterno = T.CodigoProducto " +
                " WHERE T.Id = " + String.valueOf(IdInternoTraspaso);

                // Se obtienen los datos 
                List<rowTable> lstMovimientos = _app.dbHelp().ExecuteDataRows(SQL);
                if(lstMovimientos != null)
                {
                    // Se recorren los valores para hacer la conversión al objeto
                    for (rowTable Registro : lstMovimientos) 
                    {
                         // Se declara el objeto con los datos
                         ObjAlmacenTraspasoMovimiento oDetalleTraspaso = new ObjAlmacenTraspasoMovimiento();
                         // Se procesan los datos
                         oDetalleTraspaso.Id = IdInternoTraspaso;
                         oDetalleTraspaso.NumeroLineaMov = Registro.getInt("NumeroLineaMov");
                         if(Registro.getInt("EsCarga") == 1) oDetalleTraspaso.EsCarga = true;

                         oDetalleTraspaso.CodigoAlmacen_Origen = Registro.getInt("CodigoAlmacen_Origen");
                         oDetalleTraspaso.CodigoAlmacen_Destino = Registro.getInt("CodigoAlmacen_Destino");

                         oDetalleTraspaso.CodigoInternoProducto = Registro.getInt("CodigoProducto");
                         oDetalleTraspaso.CodigoProducto = Registro.getString("CodigoP");
                         oDetalleTraspaso.Producto = Registro.getString("DescripcionP");

                         oDetalleTraspaso.Unidades = Registro.getDouble("Unidades");
                         oDetalleTraspaso.UnidadesSugeridas = Registro.getDouble("UnidadesSugeridas");
                         // Control de traspaso
                         if(Registro.getInt("Traspasado") == 1) oDetalleTraspaso.Traspasado = true;
                         oDetalleTraspaso.RowGuid = Registro.getString("RowGuid");

                         // Fecha límite de tránsito
                         strFechaRegistro = Registro.getString("FechaLimiteTransito");
                         if(!strFechaRegistro.equals("")) 
                         {
                            oDetalleTraspaso.FechaLimiteTransito = formatter.parse(strFechaRegistro);
                         }
                         if(Registro.getInt("Desechable") == 1) oDetalleTraspaso.Desechable = true;

                         // Se obtienen los datos de los lotes y números de serie
                         SQL=
                         " SELECT T.*  " +
                         " FROM PDA_Almacen_Traspaso_Movimientos_LotesNumerosSerie T  " +
                         " WHERE T.IdInternoTraspaso = " + String.valueOf(oDetalleTraspaso.Id) +
                         " AND T.NumeroLineaMov = " + String.valueOf(oDetalleTraspaso.NumeroLineaMov) +
                         " ORDER BY T.Id ASC ";

                         // Se obtienen los datos 
                         List<rowTable> lstDetalle= _app.dbHelp().ExecuteDataRows(SQL);
                         if(lstDetalle != null)
                         {
                            // Se recorren los valores para hacer la conversión al objeto
                            for (rowTable RegistroDetalle : lstDetalle) 
                            {
                                 // Se declara el objeto con los datos
                                 ObjAlmacenTraspasoMovimientoLoteNumeroSerie oDetalle = new ObjAlmacenTraspasoMovimientoLoteNumeroSerie();
                                 oDetalle.IdInternoTraspaso = oDetalleTraspaso.Id;
                                 // Each lot takes its traspaso Id and line number from the parent
                                 // movement, not from its own row.
                                 oDetalle.NumeroLineaMov = oDetalleTraspaso.NumeroLineaMov;

                                 oDetalle.Id= RegistroDetalle.getInt("Id");
                                 oDetalle.Lote = RegistroDetalle.getString("Lote");
                                 oDetalle.NumeroSerie = RegistroDetalle.getString("NumeroSerie");
                                 oDetalle.Cantidad = RegistroDetalle.getDouble("Cantidad");
                                 
                                // Se agrega al listado de lotes y números de series
                                oDetalleTraspaso.LotesNumerosSerie.add(oDetalle);
                            }
                         }

                         // Se agrega al listado
                         oTraspaso.Movimientos.add(oDetalleTraspaso); 
                    }
                }
            }
        }
        catch (Exception ex)
        {
            // Any failure ends loading here, including a date that does not match the pattern. The
            // object is returned as filled so far, so a caller cannot tell a partial load from a
            // complete one.
            if(_app != null) _app.Log().LogError("Error DatosAlmacenTraspasos.getRegistroAlmacenTraspaso.", ex);
        }

        return oTraspaso;
    }

    // Función para obtener el traspaso completado, con sus detalles, indicado como parámetro
    public ObjAlmacenTraspaso getRegistroAlmacenTraspasoCompletado(int IdTraspaso)
    {
        // Variable con los datos a devolver
        ObjAlmacenTraspaso oTraspaso = new ObjAlmacenTraspaso();
        // Unlike the pending traspasos, Id 0 is also rejected here. Traspasado is not read for
        // completed records, so those flags stay at their defaults.
        if(IdTraspaso <= 0) return oTraspaso;

        try
        {
            // Se obtienen los datos de la tabla
            String SQL =
            "SELECT * FROM Almacen_Traspasos_Completados "  +
            " WHERE IdTraspaso = " + String.valueOf(IdTraspaso) + " ";
            rowTable Tabla = new rowTable(_app, SQL);

            // Se comprueba que tenga un valor 
            if(!Tabla.conDatos) return oTraspaso;  // No hay datos

            // Se definen los valores de conversión de texto a fecha
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
            // Proceso con los datos obtenidos
            SecureRandom rnd = new SecureRandom();
            // The completed header has no stored internal Id. One is drawn at random between
            // 1001201 and 1009201 inclusive, since nextInt(8001) gives 0 to 8000. The same value
            // is copied into every part and movement below, so two calls for the same IdTraspaso
            // give different Ids.
            oTraspaso.Id = rnd.nextInt(8001) + 1001201;
            oTraspaso.IdTraspaso = IdTraspaso;

            // Fecha y hora del traspaso
            String strFecha = Tabla.getString("Fecha");
            if(!strFecha.equals("")) 
            {
                oTraspaso.Fecha = formatter.parse(strFecha);
            }
            String strHora = Tabla.getString("Hora");
            if(!strHora.equals("")) 
            {
                oTraspaso.Hora = formatter.parse(strHora);
            }
            // Unidades de tiempo estimadas 
            oTraspaso.ProximosDias = Tabla.getInt("ProximosDias");
            // Fechas entre la que aplicará el traspaso
            strFecha = Tabla.getString("Desde");
            if(!strFecha.equals("")) 
            {
                oTraspaso.Desde = formatter.parse(strFecha);
            }
            if(Tabla.getInt("Parcial") == 1) oTraspaso.Parcial = true;

            // Códigos auxiliares
            oTraspaso.CodigoEmpleado = Tabla.getInt("CodigoEmpleado");
            oTraspaso.CodigoVehiculo = Tabla.getInt("CodigoVehiculo");
            oTraspaso.CodigoArea = Tabla.getString("CodigoArea");
            // RowGuid
            oTraspaso.RowGuid = Tabla.getString("RowGuid");
            // Fecha de registro
            String strFechaRegistro = Tabla.getString("FechaRegistro");
            if(!strFechaRegistro.equals("")) 
            {
                oTraspaso.FechaRegistro = formatter.parse(strFechaRegistro);
            }

            // Se obtienen los datos 
            SQL = "SELECT * FROM Almacen_Traspaso_Completado_PartesServicios WHERE Id = " + String.valueOf(IdTraspaso);
            List<rowTable> lstPartesServicios = _app.dbHelp().ExecuteDataRows(SQL);
            if(lstPartesServicios != null)
            {
                // Se recorren los valores para hacer la conversión al objeto
                for (rowTable Registro : lstPartesServicios) 
                {
                    // Se declara el objeto con los datos
                     ObjAlmacenTraspasoParteServicio oDetalleTraspaso = new ObjAlmacenTraspasoParteServicio();
                     // Se procesan los datos
                     oDetalleTraspaso.Id = oTraspaso.Id;
                     oDetalleTraspaso.Serie = Registro.getString("Serie");
                     oDetalleTraspaso.Numero = Registro.getInt("Numero");
                     if(Registro.getInt("EsCarga") == 1) oDetalleTraspaso.EsCarga = true;
                     oDetalleTraspaso.RowGuid = Registro.getString("RowGuid");
                     
                     // Se agrega al listado
                     oTraspaso.PartesServicios.add(oDetalleTraspaso); 
                }
            }

            // Se obtienen los datos de los movimientos
            SQL =
            " SELECT T.*, P.Codigo AS CodigoP, P.Descripcion As DescripcionP " +
            " FROM Almacen_Traspaso_Completado_Movimientos T " +
            " LEFT JOIN Productos P ON P.CodigoInterno = T.CodigoProducto " +
            " WHERE T.IdTraspaso = " + String.valueOf(IdTraspaso);

            // Se obtienen los datos 
            List<rowTable> lstMovimientos = _app.dbHelp().ExecuteDataRows(SQL);
            if(lstMovimientos != null)
            {
                // Se recorren los valores para hacer la conversión al objeto
                for (rowTable Registro : lstMovimientos) 
                {
                    // Se declara el objeto con los datos
                     ObjAlmacenTraspasoMovimiento oDetalleTraspaso = new ObjAlmacenTraspasoMovimiento();
                     // Se procesan los datos
                     oDetalleTraspaso.Id = oTraspaso.Id;
                     oDetalleTraspaso.NumeroLineaMov = Registro.getInt("NumeroLineaMov");
                     if(Registro.getInt("EsCarga") == 1) oDetalleTraspaso.EsCarga = true;

                     oDetalleTraspaso.CodigoAlmacen_Origen = Registro.getInt("CodigoAlmacen_Origen");
                     oDetalleTraspaso.CodigoAlmacen_Destino = Registro.getInt("CodigoAlmacen_Destino");

                     oDetalleTraspaso.CodigoInternoProducto = Registro.getInt("CodigoProducto");
                     oDetalleTraspaso.CodigoProducto = Registro.getString("CodigoP");
                     oDetalleTraspaso.Producto = Registro.getString("DescripcionP");

                     oDetalleTraspaso.Unidades = Registro.getDouble("Unidades");
                     oDetalleTraspaso.UnidadesSugeridas = Registro.getDouble("UnidadesSugeridas");
                     // RowGuid
                     oDetalleTraspaso.RowGuid = Registro.getString("RowGuid");

                     // Fecha límite de tránsito
                     strFechaRegistro = Registro.getString("FechaLimiteTransito");
                     if(!strFechaRegistro.equals("")) 
                     {
                        oDetalleTraspaso.FechaLimiteTransito = formatter.parse(strFechaRegistro);
                     }
                     if(Registro.getInt("Desechable") == 1) oDetalleTraspaso.Desechable = true;

                     // Se agrega al listado
                     oTraspaso.Movimientos.add(oDetalleTraspaso); 
                }
            }
            
        }
        catch (Exception ex)
        {
            if(_app != null) _app.Log().LogError("Error DatosAlmacenTraspasos.getRegistroAlmacenTraspasoCompletado.", ex);
        }

        return oTraspaso;
    }

    // Función para guardar el traspaso indicado como párametro
    public boolean GuardarAlmacenTraspaso(ObjAlmacenTraspaso oTraspaso)
    {
        // Saves the header and all its children, then transmits it. An Id below 0 means a new
        // record; any other Id updates that row. Returns true only if the whole sequence ran
        // without an exception and every child was saved, before transmitting. Failures inside the
        // child delete methods are logged there and do not change this result.
        boolean Guardado = false;
        if(oTraspaso == null) return false;

        try
        {
            // Se prepara la información para guardar el traspaso
            String SQL = "";
            // Valores lógicos
            String ParcialInt = "0";
            if(oTraspaso.Parcial) ParcialInt = "1";

            // Se definen los valores de conversión de fecha a texto
            SimpleDateFormat formatterD = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
            SimpleDateFormat formatterD2 = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);
            // Se comprueba si hay que agregar el registro o modificarlo
            if(oTraspaso.Id < 0)
            {
                // Se comprueba si tiene un IdentificadorÚnico, sino se genera uno
                if(oTraspaso.RowGuid.equals("")) oTraspaso.RowGuid = UUID.randomUUID().toString();
                // Se guarda la fecha de registro 
                oTraspaso.FechaRegistro = new Date();

                // Fecha and Desde keep only the date and are stored with time 00:00:00. Hora and
                // FechaRegistro keep the full time. Fecha, Hora and Desde must be set, because
                // formatting a null date throws before anything is written.
                SQL =
                " INSERT INTO PDA_Almacen_Traspasos ( " +
                " IdTraspaso, Fecha, Hora, " +
                " ProximosDias, Desde, " +
                " CodigoEmpleado, CodigoVehiculo, CodigoArea, " +
                " Traspasado, RowGuid, Parcial, FechaRegistro " +
                " ) VALUES ( " +
                "  " + String.valueOf(oTraspaso.IdTraspaso) + ", '" + formatterD2.format(oTraspaso.Fecha) + " 00:00:00', '" + formatterD.format(oTraspaso.Hora) + "', " +
                " " + String.valueOf(oTraspaso.ProximosDias) + ", '" + formatterD2.format(oTraspaso.Desde) + " 00:00:00', " +
                " " + String.valueOf(oTraspaso.CodigoEmpleado) + ", " + String.valueOf(oTraspaso.CodigoVehiculo) + ", '" + EscaparTexto(oTraspaso.CodigoArea) + "', " +
                " 0, '" + oTraspaso.RowGuid + "', " + ParcialInt + " , '" + formatterD.format(oTraspaso.FechaRegistro) + "' " +
                " ) ";
            }
            else
            {
                // Traspasado is written as 0 on every save, both insert and update, so the saved
                // header counts as not yet sent.
                SQL =
                " UPDATE PDA_Almacen_Traspasos SET " +
                " IdTraspaso = " + String.valueOf(oTraspaso.IdTraspaso) + ", " +
                " Fecha = '" + formatterD2.format(oTraspaso.Fecha) + " 00:00:00', " +
                " Hora = '" + formatterD.format(oTraspaso.Hora) + "', " +
                " ProximosDias = " + String.valueOf(oTraspaso.ProximosDias) + ", " +
                " Desde = '" + formatterD2.format(oTraspaso.Desde) + " 00:00:00', " +
                " CodigoEmpleado = " + String.valueOf(oTraspaso.CodigoEmpleado) + ", " +
                " CodigoVehiculo = " + String.valueOf(oTraspaso.CodigoVehiculo) + ", " +
                " CodigoArea = '" + EscaparTexto(oTraspaso.CodigoArea) + "', " +
                " Traspasado = 0, " +
                " RowGuid = '" + oTraspaso.RowGuid + "', " +
                " Parcial = " + ParcialInt + " " +
                " WHERE Id = " + String.valueOf(oTraspaso.Id) + " " ;
            }
            // Se ejecuta la instrucción
            _app.dbHelp().ExecuteNonQuery(SQL);
            // Hay que obtener el Id interno del último registro agregado
            if(oTraspaso.Id < 0)
            {
                // Se obtiene el identificador del último registro agregado
                SQL = "SELECT MAX(Id) AS IdParteServicio FROM PDA_Almacen_Traspasos ";
                oTraspaso.Id = _app.dbHelp().ExecuteScalar_Int(SQL, 0);
            }

            // Se recorren las partes de servicios borrados antes de guardar los registros
            if(oTraspaso.PartesServiciosBorrados != null)
            {
                for (ObjAlmacenTraspasoParteServicio oDetalle : oTraspaso.PartesServiciosBorrados) 
                {
                    // Se actualiza el valor del Id interno del parte
                    oDetalle.Id = oTraspaso.Id;

                    // Eliminamos el registro
                    BorrarAlmacenTraspasoParteServicio(oDetalle);
                }
            }
            // Se recorren los movimientos del traspaso borrados antes de guardar los registros
            if(oTraspaso.MovimientosBorrados != null)
            {
                for (ObjAlmacenTraspasoMovimiento oDetalle : oTraspaso.MovimientosBorrados) 
                {
                    // Se actualiza el valor del Id interno del traspaso
                    oDetalle.Id = oTraspaso.Id;
                    // Se recorren los lotes y números de serie antes de borralo
                    for (ObjAlmacenTraspasoMovimientoLoteNumeroSerie oDetalleLotesSeries : oDetalle.LotesNumerosSerieBorrados) 
                    {
                        oDetalleLotesSeries.IdInternoTraspaso = oDetalle.Id;
                        oDetalleLotesSeries.NumeroLineaMov = oDetalle.NumeroLineaMov;
    
                        BorrarAlmacenTraspasoMovimientoLoteNumeroSerie (oDetalleLotesSeries);
                    }

                    // Eliminamos el registro
                    BorrarAlmacenTraspasoMovimiento(oDetalle);
                }
            }

            // Se recorren los partes de servicios antes de guardar los registros
            for (ObjAlmacenTraspasoParteServicio oDetalle : oTraspaso.PartesServicios) 
            {
                // Se actualiza el valor del Id interno del parte
                oDetalle.Id = oTraspaso.Id;

                if(!GuardarAlmacenTraspasoParteServicio(oDetalle)) return false;
            }
            // Se recorren los movimientos del traspaso antes de guardar los registros
            for (ObjAlmacenTraspasoMovimiento oDetalle : oTraspaso.Movimientos) 
            {
                // Se actualiza el valor del Id interno del traspaso
                oDetalle.Id = oTraspaso.Id;
                
                // The movement must be saved before its lots. An insert can replace NumeroLineaMov
                // with a newly assigned number, and the lots copy that number just below, so they
                // point at the line as stored.
                if(!GuardarAlmacenTraspasoMovimiento(oDetalle)) return false;

                // Se recorren los lotes y números de serie 
                for (ObjAlmacenTraspasoMovimientoLoteNumeroSerie oDetalleLotesSeries : oDetalle.LotesNumerosSerie) 
                {
                    oDetalleLotesSeries.IdInternoTraspaso = oDetalle.Id;
                    oDetalleLotesSeries.NumeroLineaMov = oDetalle.NumeroLineaMov;

                    if(!GuardarAlmacenTraspasoMovimientoLoteNumeroSerie (oDetalleLotesSeries)) return false;
                }
            }

            // Transmitir
            _app.envWs().TransmitirAlmacenTraspaso(oTraspaso.Id, true);

            // El proceso ha terminado sin problemas
            Guardado = true;            
        }
        catch (Exception ex)
        {
            if(_app != null) _app.Log().LogError("Error DatosAlmacenTraspasos.GuardarAlmacenTraspaso.", ex);
        }

        return Guardado;
    }

    // Función para guardar el parte de servicio indicado como párametro
    private boolean GuardarAlmacenTraspasoParteServicio(ObjAlmacenTraspasoParteServicio oDetalle)
    {
        boolean Guardado = false;
        if(oDetalle == null) return false;

        try
        {
            // Se dispondrá de variables
            String SQL = "";
            boolean Agregar = true;
            String EsCargaInt = "0";

            if(oDetalle.EsCarga) EsCargaInt = "1";
            // Se definen los valores de conversión de fecha a texto
            SimpleDateFormat formatterD = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
            SimpleDateFormat formatterD2 = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);
            // With Numero 0 no existence check is made, and the part is always inserted. Otherwise
            // the key is Id, Serie and Numero, and a null result from the check means the part is
            // inserted.
            if(oDetalle.Numero != 0)
            {
                // Se comprueba si existe el registro, en el caso de que el número de parte no sea cero
                SQL =
                " SELECT Id FROM PDA_Almacen_Traspaso_PartesServicios " +
                " WHERE Id = " + String.valueOf(oDetalle.Id) +
                "	AND Serie = '" + EscaparTexto(oDetalle.Serie) + "' " +
                "	AND Numero = " + String.valueOf(oDetalle.Numero) + " ";
                Agregar = (_app.dbHelp().ExecuteScalar_Int(SQL) == null);
            }

            // Se comprueba si se ha de agregar el registro o modificarlo
            if(Agregar)
            {
                // Como se va a agregar el registro, hay que comprobar que tiene que está establecido el valor RowGui
                if(oDetalle.RowGuid.equals("")) oDetalle.RowGuid = UUID.randomUUID().toString();

                // Se establece el valor de la instrucción SQL
                SQL =
                " INSERT INTO PDA_Almacen_Traspaso_PartesServicios ( " +
                " Id, Serie, Numero, EsCarga, " +
                " Traspasado, RowGuid " +
                " ) VALUES ( " +
                " " + String.valueOf(oDetalle.Id) + ", " +
                " '" + EscaparTexto(oDetalle.Serie) + "', " +
                " " + String.valueOf(oDetalle.Numero) + ", " +
                " " + EsCargaInt + ", " +
                " 0, " +
                " '" + oDetalle.RowGuid + "' " +
                " ) ";
            }
            else
            {
                // Se establece el valor de la instrucción SQL
                SQL =
                " UPDATE PDA_Almacen_Traspaso_PartesServicios SET" +
                " 	EsCarga = " + EsCargaInt + ", " +
                " 	Traspasado = 0, " +
                " 	RowGuid = '" + oDetalle.RowGuid + "' " +
                " WHERE Id = " + String.valueOf(oDetalle.Id) +
                "	AND Serie = '" + EscaparTexto(oDetalle.Serie) + "' " +
                "	AND Numero = " + String.valueOf(oDetalle.Numero) + " ";
            }
            // Se ejecuta la instrucción
            _app.dbHelp().ExecuteNonQuery(SQL);
            // El proceso ha terminado sin problemas
            Guardado = true;
        }
        catch (Exception ex)
        {
            if(_app != null) _app.Log().LogError("Error DatosAlmacenTraspasos.GuardarAlmacenTraspasoParteServicio.", ex);
        }

        return Guardado;
    }

    // Función para eliminar el parte de servicio indicado como parámetro
    private boolean BorrarAlmacenTraspasoParteServicio(ObjAlmacenTraspasoParteServicio oDetalle) 
    {
        boolean Borrado = false;
        if(oDetalle == null) return false;

        try
        {
            // Se dispondrá de una variable
            String SQL = "";
            // Verificamos si el registro ya había sido traspasado
            SQL =
            " SELECT Traspasado FROM PDA_Almacen_Traspaso_PartesServicios " +
            " WHERE Id = " + String.valueOf(oDetalle.Id) +
            "	AND Serie = '" + EscaparTexto(oDetalle.Serie) + "' " +
            "	AND Numero = " + String.valueOf(oDetalle.Numero) + " ";

            // Traspasado is read before the delete because the row is gone afterwards. A null
            // result means there is no matching row, and the method returns false without deleting
            // locally or remotely.
            Integer Traspasado = _app.dbHelp().ExecuteScalar_Int(SQL);  

            if(Traspasado == null) return false;
            // Se indica el borrado en base de datos
            SQL = "DELETE FROM PDA_Almacen_Traspaso_PartesServicios " +
            " WHERE Id = " + String.valueOf(oDetalle.Id) +
            "	AND Serie = '" + EscaparTexto(oDetalle.Serie) + "' " +
            "	AND Numero = " + String.valueOf(oDetalle.Numero) + " ";

            // Se ejecuta la instrucción
            _app.dbHelp().ExecuteNonQuery(SQL);

            // Se comprueba si hay que borrar en el servidor remoto
            if(Traspasado.equals(1))
            {
                // A remote failure is logged here and does not undo the local delete, so the
                // method still reports true.
                try 
                {
                    // Se crea el objeto con los datos para borra en el servidor
                    ObjWsAlmacenTraspasoParteServicio oParteServicio = new ObjWsAlmacenTraspasoParteServicio();
                    // Se rellena el objeto
                    oParteServicio.Id = oDetalle.Id;
                    oParteServicio.Serie = oDetalle.Serie;
                    oParteServicio.Numero = oDetalle.Numero;
                    oParteServicio.EsCarga = oDetalle.EsCarga;
                    oParteServicio.Traspasado = oDetalle.Traspasado;
                    oParteServicio.RowGuid = oDetalle.RowGuid;
                    // Only the header is loaded, with no details, to obtain the server-side
                    // IdTraspaso. If the header row is missing, the value is whatever a new
                    // ObjAlmacenTraspaso holds.
                    oParteServicio.IdTraspaso = _app.dtAlmacenTraspasos().getRegistroAlmacenTraspaso(oDetalle.Id, false).IdTraspaso;

                    // Se Transmite la información al servidor remoto
                    _app.wsCl().BorrarAlmacenTraspasoParteServicio(oParteServicio);
                } catch (Exception ex) {
                    _app.Log().LogError("Error PartesServicios.BorrarAlmacenTraspasoParteServicio (Ws).", ex);
                } 
            }
            // El proceso se ha completado correctamente
            Borrado = true;
        }
        catch (Exception ex)
        {
            _app.Log().LogError("Error DatosAlmacenTraspasos.BorrarAlmacenTraspasoParteServicio.", ex);
        }

        return Borrado;
    }

    // Función para guardar el movimiento indicado como párametro
    private boolean GuardarAlmacenTraspasoMovimiento(ObjAlmacenTraspasoMovimiento oDetalle)
    {
        boolean Guardado = false;
        if(oDetalle == null) return false;

        try
        {
            // Se define el objeto auxiliar para la conversión de fechas
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);
            String EsCargaInt = "0";
            // DesechableInt ends as 1 when Desechable is true and 0 otherwise.
            String DesechableInt = "1";

            if(oDetalle.EsCarga) EsCargaInt = "1";
            if(!oDetalle.Desechable) DesechableInt = "0";
            // Se dispondrá de variables
            boolean Agregar = true;
            // La lógica por defecto define si hay que agregar el registro o no depende de si el NumeroLineaMov es cero o no
            // Si el número de línea es cero se añade el registro, sino se comprueba si existe en la tabla de movimientos
            if(oDetalle.NumeroLineaMov != 0)
            {
                // Se comprueba si existe el registro, en el caso de que el Número de Línea de Movimiento no sea cero
                String SQL =
                " SELECT NumeroLineaMov FROM PDA_Almacen_Traspaso_Movimientos " +
                " WHERE Id = " + String.valueOf(oDetalle.Id) +
                "	AND NumeroLineaMov = " + String.valueOf(oDetalle.NumeroLineaMov);
                Agregar = (_app.dbHelp().ExecuteScalar_Int(SQL) == null);
            }

            // Se procesa la inserción o modificación del registro 
            String SQL = "";
            if(Agregar)
            {
                // Como se va a agregar el registro, hay que comprobar que tiene que está establecido el valor RowGui
                if(oDetalle.RowGuid.equals("")) oDetalle.RowGuid = UUID.randomUUID().toString();

                String SQLA = "SELECT MAX(NumeroLineaMov) AS NumeroLineaMov FROM PDA_Almacen_Traspaso_Movimientos " +
                " WHERE NumeroLineaMov > 0 " +
                " AND Id = " + String.valueOf(oDetalle.Id);

                // Se obtiene el valor mayor
                Integer LineaMov = _app.dbHelp().ExecuteScalar_Int(SQLA);
                if(LineaMov != null)
                {
                    oDetalle.NumeroLineaMov = LineaMov + 1;
                }
                else oDetalle.NumeroLineaMov = 1;
                // The query only counts numbers above 0, so a 0 or lower value can only come from
                // an overflow at Integer.MAX_VALUE. In that case the line becomes 1.
                if(oDetalle.NumeroLineaMov <= 0) oDetalle.NumeroLineaMov = 1;
                
                // Se construye la sentencia SQL para guardar el registro
                SQL =
                " INSERT INTO PDA_Almacen_Traspaso_Movimientos ( " +
                " Id, NumeroLineaMov, EsCarga, CodigoAlmacen_Origen, CodigoAlmacen_Destino, " +
                " CodigoProducto, Unidades, UnidadesSugeridas, Traspasado, RowGuid, FechaLimiteTransito, Desechable " +
                " ) VALUES ( " +
                "  " + String.valueOf(oDetalle.Id) + ", " +
                "  " + String.valueOf(oDetalle.NumeroLineaMov) + ", " +
                "  " + EsCargaInt + ", " +
                "  " + String.valueOf(oDetalle.CodigoAlmacen_Origen) + ", " +
                "  " + String.valueOf(oDetalle.CodigoAlmacen_Destino) + ", " +
                "  " + String.valueOf(oDetalle.CodigoInternoProducto) + ", " +
                "  " + oDetalle.Unidades + ", " +
                "  " + oDetalle.UnidadesSugeridas + ", " +
                "  0, " +
                "  '" + oDetalle.RowGuid + "', " +
                "  '" + formatter.format(oDetalle.FechaLimiteTransito) + " 00:00:00', " +
                "  " + DesechableInt + " " +
                " ) ";
            }
            else
            {
                // Se construye la sentencia SQL para modificar el registro
                SQL =
                " UPDATE PDA_Almacen_Traspaso_Movimientos SET " +
                "	EsCarga = " + EsCargaInt + ", " +
                "	CodigoAlmacen_Origen = " + String.valueOf(oDetalle.CodigoAlmacen_Origen) + ", " +
                "	CodigoAlmacen_Destino = " + String.valueOf(oDetalle.CodigoAlmacen_Destino) + ", " +
                "	CodigoProducto = " + String.valueOf(oDetalle.CodigoInternoProducto) + ", " +
                "	Unidades = " + oDetalle.Unidades + ", " +
                "	UnidadesSugeridas = " + oDetalle.UnidadesSugeridas + ", " +
                "	Traspasado = 0, " +
                "	RowGuid = '" + oDetalle.RowGuid + "', " +
                "	FechaLimiteTransito = '" + formatter.format(oDetalle.FechaLimiteTransito) + " 00:00:00', " +
                "	Desechable = " + DesechableInt + " " +
                " WHERE Id = " + String.valueOf(oDetalle.Id) +
                "   AND NumeroLineaMov = " + String.valueOf(oDetalle.NumeroLineaMov);
            }
            // Se ejecuta la instrucción
           _app.dbHelp().ExecuteNonQuery(SQL);
            // El proceso ha terminado sin problemas
            Guardado = true;
            
        }
        catch (Exception ex)
        {
            if(_app != null) _app.Log().LogError("Error DatosAlmacenTraspasos.GuardarAlmacenTraspasoMovimiento.", ex);
        }

        return Guardado;
    }

    // Función para eliminar el movimiento indicado como parámetro
    private boolean BorrarAlmacenTraspasoMovimiento(ObjAlmacenTraspasoMovimiento oDetalle) 
    {
        boolean Borrado = false;
        if(oDetalle == null) return false;

        try
        {
            // Se dispondrá de una variable
            String SQL = "";
            // Verificamos si el registro ya había sido traspasado
            SQL =
            " SELECT Traspasado FROM PDA_Almacen_Traspaso_Movimientos " +
            " WHERE Id = " + String.valueOf(oDetalle.Id) +
            "   AND NumeroLineaMov = " + String.valueOf(oDetalle.NumeroLineaMov);

            Integer Traspasado = _app.dbHelp().ExecuteScalar_Int(SQL);  
            // As with parts, a null result means there is no row, and the method returns false
            // with no delete.
            if(Traspasado == null) return false;

            // Se indica el borrado en base de datos
            SQL = "DELETE FROM PDA_Almacen_Traspaso_Movimientos " +
            " WHERE Id = " + String.valueOf(oDetalle.Id) +
            "   AND NumeroLineaMov = " + String.valueOf(oDetalle.NumeroLineaMov);

            // Se ejecuta la instrucción
            _app.dbHelp().ExecuteNonQuery(SQL);

            // Se comprueba si hay que borrar en el servidor remoto
            if(Traspasado == 1)
            {
                try 
                {
                    // Creamos el objeto a transmitir
                    ObjWsAlmacenTraspasoMovimiento oMovimiento = new ObjWsAlmacenTraspasoMovimiento();
                    // Copiamos los valores
                    oMovimiento.Id = oDetalle.Id;
                    oMovimiento.NumeroLineaMov = oDetalle.NumeroLineaMov;
                    oMovimiento.EsCarga = oDetalle.EsCarga;
                    oMovimiento.CodigoAlmacen_Origen = oDetalle.CodigoAlmacen_Origen;
                    oMovimiento.CodigoAlmacen_Destino = oDetalle.CodigoAlmacen_Destino;
                    oMovimiento.CodigoProducto = oDetalle.CodigoInternoProducto;
                    oMovimiento.Unidades = oDetalle.Unidades;
                    oMovimiento.UnidadesSugeridas = oDetalle.UnidadesSugeridas;
                    oMovimiento.FechaLimiteTransito = oDetalle.FechaLimiteTransito;
                    oMovimiento.Desechable = oDetalle.Desechable;

                    oMovimiento.Traspasado = oDetalle.Traspasado;
                    oMovimiento.RowGuid = oDetalle.RowGuid;
                    // Only the header is loaded, to obtain the server-side IdTraspaso of the
                    // parent.
                    oMovimiento.IdTraspaso = _app.dtAlmacenTraspasos().getRegistroAlmacenTraspaso(oDetalle.Id, false).IdTraspaso;

                    // Se Transmite la información al servidor remoto
                    _app.wsCl().BorrarAlmacenTraspasoMovimiento(oMovimiento);
                } catch (Exception ex) {
                    _app.Log().LogError("Error PartesServicios.BorrarAlmacenTraspasoMovimiento (Ws).", ex);
                } 
            }
            // El proceso se ha completado correctamente
            Borrado = true;
        }
        catch (Exception ex)
        {
            _app.Log().LogError("Error DatosAlmacenTraspasos.BorrarAlmacenTraspasoMovimiento.", ex);
        }

        return Borrado;
    }

    // Función para guardar el lote o número de serie indicado como párametro
    private boolean GuardarAlmacenTraspasoMovimientoLoteNumeroSerie(ObjAlmacenTraspasoMovimientoLoteNumeroSerie oDetalle)
    {
        boolean Guardado = false;
        if(oDetalle == null) return false;

        try
        {
            // Se dispondrá de variables
            String SQL = "";
            boolean Agregar = true;

            // La lógica por defecto define si hay que agregar el registro o no depende de si el Id es cero o no
            // Si el identificador es cero se añade el registro, sino se comprueba si existe 
            if(oDetalle.Id != 0)
            {
                // Se comprueba si existe el registro, en el caso de que el identificador no sea cero
                SQL =
                " SELECT Id FROM PDA_Almacen_Traspaso_Movimientos_LotesNumerosSerie " +
                " WHERE IdInternoTraspaso = " + String.valueOf(oDetalle.IdInternoTraspaso) +
                "	AND NumeroLineaMov = " + String.valueOf(oDetalle.NumeroLineaMov) +
                "	AND Id = " + String.valueOf(oDetalle.Id);
                Agregar = (_app.dbHelp().ExecuteScalar_Int(SQL) == null);
            }
            // Se comprueba si se ha de agregar el registro o modificarlo
            if(Agregar)
            {
                // Se obtiene el último valor para la línea de movimiento asociada al traspaso
                SQL = "SELECT MAX(Id) AS Id FROM PDA_Almacen_Traspaso_Movimientos_LotesNumerosSerie " +
                " WHERE IdInternoTraspaso = " + String.valueOf(oDetalle.IdInternoTraspaso) +
                " AND NumeroLineaMov = " + String.valueOf(oDetalle.NumeroLineaMov) ;

                // Se obtiene el valor mayor
                Integer intLineaLM = _app.dbHelp().ExecuteScalar_Int(SQL);
                // Ids are counted per traspaso and movement line, starting at 1. Example: a line
                // holding lots 1 and 2 gives the next lot 3; a line with no lots starts at 1.
                if(intLineaLM != null)
                    oDetalle.Id = intLineaLM + 1;
                else oDetalle.Id = 1;

                // Se asegura un identificador positivo
                if(oDetalle.Id <= 0)  oDetalle.Id = 1;

                // Se escriben los valores en campo tipo texto que puedan tener el valor '
                String strLote = oDetalle.Lote.replace("'", "''");
                String strSerie = oDetalle.NumeroSerie.replace("'", "''");

                // Se establece el valor de la instrucción SQL
                SQL =
                " INSERT INTO PDA_Almacen_Traspaso_Movimientos_LotesNumerosSerie ( " +
                " IdInternoTraspaso, NumeroLineaMov, Id, Lote, NumeroSerie, Cantidad, Traspasado " +
                " ) VALUES ( " +
                "  " + String.valueOf(oDetalle.IdInternoTraspaso) + ", " +
                "  " + String.valueOf(oDetalle.NumeroLineaMov) + ", " +
                "  " + String.valueOf(oDetalle.Id) + ", " +
                "  '" + strLote + "', " +
                "  '" + strSerie + "', " +
                "  " + oDetalle.Cantidad + ", " +
                "  0 " +
                " ) ";
            }
            else
            {
                // Se escriben los valores en campo tipo texto que puedan tener el valor '
                String strLote = oDetalle.Lote.replace("'", "''");
                String strSerie = oDetalle.NumeroSerie.replace("'", "''");

                // Se establece el valor de la instrucción SQL
                SQL =
                " UPDATE PDA_Almacen_Traspaso_Movimientos_LotesNumerosSerie SET " +
                "	Lote = '" + strLote + "', " +
                "	NumeroSerie = '" + strSerie + "', " +
                "	Cantidad = " + oDetalle.Cantidad + ", " +
                "	Traspasado = 0 " +
                " WHERE IdInternoTraspaso = " + String.valueOf(oDetalle.IdInternoTraspaso) +
                "   AND NumeroLineaMov = " + String.valueOf(oDetalle.NumeroLineaMov) +
                "   AND Id = " + String.valueOf(oDetalle.Id);
            }
            // Se ejecuta la instrucción
            _app.dbHelp().ExecuteNonQuery(SQL);
            // El proceso ha terminado sin problemas
            Guardado = true;
        }
        catch (Exception ex)
        {
            if(_app != null) _app.Log().LogError("Error DatosAlmacenTraspasos.GuardarAlmacenTraspasoMovimientoLoteNumeroSerie.", ex);
        }

        return Guardado;
    }

    // Función para eliminar el lote o número de serie indicado como parámetro
    private boolean BorrarAlmacenTraspasoMovimientoLoteNumeroSerie(ObjAlmacenTraspasoMovimientoLoteNumeroSerie oDetalle) 
    {
        boolean Borrado = false;
        if(oDetalle == null) return false;

        try
        {
            // Se dispondrá de una variable
            String SQL = "";
            // Verificamos si el registro ya había sido traspasado
            SQL =
            " SELECT Traspasado FROM PDA_Almacen_Traspaso_Movimientos_LotesNumerosSerie " +
            " WHERE IdInternoTraspaso = " + String.valueOf(oDetalle.IdInternoTraspaso) +
            "   AND NumeroLineaMov = " + String.valueOf(oDetalle.NumeroLineaMov) +
            "   AND Id = " + String.valueOf(oDetalle.Id);

            Integer Traspasado = _app.dbHelp().ExecuteScalar_Int(SQL);  
            // A null result means there is no row, and nothing is deleted, locally or remotely.
            if(Traspasado == null) return false;

            // Se indica el borrado en base de datos
            SQL = "DELETE FROM PDA_Almacen_Traspaso_Movimientos_LotesNumerosSerie " +
            " WHERE IdInternoTraspaso = " + String.valueOf(oDetalle.IdInternoTraspaso) +
            "   AND NumeroLineaMov = " + String.valueOf(oDetalle.NumeroLineaMov) +
            "   AND Id = " + String.valueOf(oDetalle.Id);

            // Se ejecuta la instrucción
            _app.dbHelp().ExecuteNonQuery(SQL);

            // Se comprueba si hay que borrar en el servidor remoto
            if(Traspasado == 1)
            {
                try 
                {
                    // Creamos el objeto a transmitir
                    ObjWsAlmacenTraspasoMovimientoLoteNumeroSerie oMovimientoLoteNumeroSerie = new ObjWsAlmacenTraspasoMovimientoLoteNumeroSerie();
                    // Copiamos los valores
                    oMovimientoLoteNumeroSerie.IdInternoTraspaso = oDetalle.IdInternoTraspaso;
                    oMovimientoLoteNumeroSerie.NumeroLineaMov = oDetalle.NumeroLineaMov;
                    oMovimientoLoteNumeroSerie.Id = oDetalle.Id;

                    oMovimientoLoteNumeroSerie.Lote = oDetalle.Lote;
                    oMovimientoLoteNumeroSerie.NumeroSerie = oDetalle.NumeroSerie;

                    oMovimientoLoteNumeroSerie.Cantidad = oDetalle.Cantidad;
                    // The header is looked up by the lot's IdInternoTraspaso, loading only its
                    // header, to obtain IdTraspaso.
                    oMovimientoLoteNumeroSerie.IdTraspaso = _app.dtAlmacenTraspasos().getRegistroAlmacenTraspaso(oDetalle.IdInternoTraspaso, false).IdTraspaso;

                    // Se Transmite la información al servidor remoto
                    _app.wsCl().BorrarAlmacenTraspasoMovimientoLoteNumeroSerie(oMovimientoLoteNumeroSerie); 
                } catch (Exception ex) {
                    _app.Log().LogError("Error DatosAlmacenTraspasos.BorrarAlmacenTraspasoMovimientoLoteNumeroSerie (Ws).", ex);
                } 
            }
            // El proceso se ha completado correctamente
            Borrado = true;
        }
        catch (Exception ex)
        {
            _app.Log().LogError("Error DatosAlmacenTraspasos.BorrarAlmacenTraspasoMovimientoLoteNumeroSerie.", ex);
        }

        return Borrado;
    }

    // Duplica las comillas simples de un texto para incluirlo en una instrucción SQL
    private static String EscaparTexto(String Texto)
    {
        // Null is returned unchanged; concatenated into SQL, it becomes the text null inside the
        // quotes. Example: a'b becomes a''b.
        if(Texto == null) return null;
        return Texto.replace("'", "''");
    }
    //#endregion Obtener datos

    
    
}
