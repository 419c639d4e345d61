package syrador.ad.cleantec;
import android.util.Base64;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import org.ksoap2.serialization.SoapObject;

/**
 * Local cache loaders fed by web service responses. ActualizarSitios is synchronized on this
 * instance, so two responses never interleave writes to Tmp_Sitios or to the stored resume id.
 */
public class TablasCache {
    private CleanTECApp _app = null;

    
    
    //region ---------------- Sitios -----------------
    
    /**
     * Carga los datos de sitios en la tabla "Sitios".
     * @param r Respuesta Ws
     * @return true al completar la carga, null si aún quedan datos por cargar y false en caso de error
     */
    public synchronized Boolean ActualizarSitios(SoapObject r) {
        int i = 0;
        int cont = 0;
        int numRegistros = 0;
        String tablaAut = "";
        SimpleDateFormat formatter;

        Date fechaFinCarga;
        String lastId = "";
        String lastIdAnterior = "";
        String sql = "";
        String codigo = "";
        String descripcion = "";
        String codigoZona = "";
        String codigoTipo = "";
        String codigoArea = "";
        String codigoAmbito = "";
        String codigoAlternativo = "";
        int codigoInterno = 0;
        int codigoCliente = 0;
        int codigoMunicipio = 0;
        int orden2 = 0;
        double latitud = 0;
        double longitud = 0;
        int radioGPS = 0;
        boolean puntoFichaje = false;
        int registroPadre = 0;
        String rowguid = "";
        String imagen = "";
        String observaciones = "";
        String tipoVia = "";
        String direccion1 = "";
        String direccion2 = "";
        String bloque = "";
        String portal = "";
        String letra = "";
        String escalera = "";
        String piso = "";
        String mano = "";
        String poblacion = "";
        String provincia = "";
        String codigoPostal = "";
        String pais = "";
        String telefono = "";
        String telfMovil = "";
        String contacto = "";
        String email = "";
        String url = "";
        String referenciaCatastral = "";
        SoapObject infoCarga;
        SoapObject infoSitios;
        SoapObject infoSitio;
        Boolean result = false;
        boolean modificarSitios;
        boolean cargarDireccSitios;
        boolean insertar;
        String codigoOpcional1 = "";
        String codigoOpcional2 = "";
        String codigoOpcional3 = "";
        String codigoOpcional4 = "";
        String codigoOpcional5 = "";
        
        try {
            if (r == null) {
                // A null response returns false without touching any table.
                return result;
            }

            //creamos las tablas Sitios y Tmp_Sitios si no existen
            sql = _app.dbHelp().sqlSitios;
            _app.dbHelp().ExecuteNonQuery(sql);
            // This only works while sqlSitios contains the exact text "IF NOT EXISTS Sitios " with
            // one trailing space. If that text changes, the replace matches nothing, the same
            // statement runs twice, and Tmp_Sitios is never created.
            sql = sql.replace("IF NOT EXISTS Sitios ", "IF NOT EXISTS Tmp_Sitios ");
            _app.dbHelp().ExecuteNonQuery(sql);
            tablaAut = "Tmp_Sitios";
            // Normal mode loads into Tmp_Sitios and swaps it in at the end. With
            // Term_CargarSitiosModif, rows are written straight into Sitios and updated in place,
            // and the swap below is skipped.
            if(_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarSitiosModif))
                tablaAut = "Sitios";
            
            // The columns must exist before the INSERT/UPDATE below, which always name them. Each
            // one is added only if missing, so running this again is harmless.
            if (!getApp().dbHelp().ExisteColumna(tablaAut, "CodigoOpcional1"))
                getApp().dbHelp().ExecuteNonQuery("ALTER TABLE " + tablaAut + " ADD COLUMN CodigoOpcional1 nvarchar(60) ");
            if (!getApp().dbHelp().ExisteColumna(tablaAut, "CodigoOpcional2"))
                getApp().dbHelp().ExecuteNonQuery("ALTER TABLE " + tablaAut + " ADD COLUMN CodigoOpcional2 nvarchar(60) ");
            if (!getApp().dbHelp().ExisteColumna(tablaAut, "CodigoOpcional3"))
                getApp().dbHelp().ExecuteNonQuery("ALTER TABLE " + tablaAut + " ADD COLUMN CodigoOpcional3 nvarchar(60) ");
            if (!getApp().dbHelp().ExisteColumna(tablaAut, "CodigoOpcional4"))
                getApp().dbHelp().ExecuteNonQuery("ALTER TABLE " + tablaAut + " ADD COLUMN CodigoOpcional4 nvarchar(60) ");
            if (!getApp().dbHelp().ExisteColumna(tablaAut, "CodigoOpcional5"))
                getApp().dbHelp().ExecuteNonQuery("ALTER TABLE " + tablaAut + " ADD COLUMN CodigoOpcional5 nvarchar(60) ");
            if (!getApp().dbHelp().ExisteColumna(tablaAut, "ReferenciaCatastral"))
                getApp().dbHelp().ExecuteNonQuery("ALTER TABLE " + tablaAut + " ADD COLUMN ReferenciaCatastral nvarchar(60) ");
            
            //obtenemos el último id para obtener únicamente sus cambios a partir de ahora
            lastId = _app.getLastIdSitios();
            lastIdAnterior = lastId;
            // An empty last id means a first or full load. Tmp_Sitios is emptied so the blocks
            // that follow build a complete copy. In in-place mode, cont starts from the current
            // row count of Sitios instead.
            if (lastId.equals("")) {
                //si no tenemos id (primera carga o borrado), borramos y recargamos todos los datos
                sql = "DELETE FROM Tmp_Sitios ";
                _app.dbHelp().ExecuteNonQuery(sql);
                if(_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarSitiosModif)){
                    sql = " SELECT COUNT(*) FROM Sitios ";
                    cont = _app.dbHelp().ExecuteScalar_Int(sql);
                }
            } else {
                if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarSitiosModif))
                    sql = " SELECT COUNT(*) FROM Sitios ";
                else
                    sql = " SELECT COUNT(*) FROM Tmp_Sitios ";
                cont = _app.dbHelp().ExecuteScalar_Int(sql);
            }
            
            for (i = 0; i < r.getPropertyCount(); i++) {
                //for each registro
                infoCarga = (SoapObject) r.getProperty(i);
                if ((infoCarga != null) && (infoCarga.getPropertyCount() > 0)) {
                    // Each entry is cast to SoapObject. A response element of any other type
                    // throws ClassCastException and aborts the load.
                    infoSitios = (SoapObject) infoCarga.getProperty(0);
                    if (infoSitios.getPropertyCount() > 0) {
                        // A fixed locale keeps parsing independent of the device's settings.
                        formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
                        new FechaVacia().getDate();
                        Date FechaInicCarga = new FechaVacia().getDate();
                        //for each Sitios
                        for (int j = 0; j < infoSitios.getPropertyCount(); j++) {
                            infoSitio = (SoapObject) infoSitios.getProperty(j);
                            if (infoSitio == null || !infoSitio.hasProperty("CodigoInterno"))
                                continue;

                            // Propiedades Sitio
                            if (infoSitio.hasProperty("CodigoInterno")) {
                                // Integer.parseInt throws on an empty or non-numeric value. Only
                                // RegistroPadre guards against "", so a blank numeric field
                                // elsewhere ends the load through the catch and returns false.
                                codigoInterno = Integer.parseInt(infoSitio.getProperty("CodigoInterno").toString());
                            } else
                                codigoInterno = 0;
                            if (infoSitio.hasProperty("Codigo")) {
                                codigo = infoSitio.getProperty("Codigo").toString();
                                // ksoap2 renders an empty or nil element as the text "anyType{}".
                                // Every text field maps it to "" so that literal is never stored.
                                if (codigo.equals("anyType{}")) {
                                    codigo = "";
                                }
                            } else
                                codigo = "";
                            if (infoSitio.hasProperty("Descripcion")) {
                                descripcion = infoSitio.getProperty("Descripcion").toString();
                                if (descripcion.equals("anyType{}")) {
                                    descripcion = "";
                                }
                            } else
                                descripcion = "";
                            if (infoSitio.hasProperty("CodigoZona")) {
                                codigoZona = infoSitio.getProperty("CodigoZona").toString();
                                if (codigoZona.equals("anyType{}")) {
                                    codigoZona = "";
                                }
                            } else
                                codigoZona = "";
                            if (infoSitio.hasProperty("CodigoTipo")) {
                                codigoTipo = infoSitio.getProperty("CodigoTipo").toString();
                                if (codigoTipo.equals("anyType{}")) {
                                    codigoTipo = "";
                                }
                            } else
                                codigoTipo = "";
                            if (infoSitio.hasProperty("CodigoArea")) {
                                codigoArea = infoSitio.getProperty("CodigoArea").toString();
                                if (codigoArea.equals("anyType{}")) {
                                    codigoArea = "";
                                }
                            } else
                                codigoArea = "";
                            if (infoSitio.hasProperty("Orden2")) {
                                orden2 = Integer.parseInt(infoSitio.getProperty("Orden2").toString());
                            } else
                                orden2 = 0;
                            if (infoSitio.hasProperty("Latitud")) {
                                latitud = _app.ToDouble(infoSitio.getProperty("Latitud").toString());
                            } else
                                latitud = 0;
                            if (infoSitio.hasProperty("Longitud")) {
                                longitud = _app.ToDouble(infoSitio.getProperty("Longitud").toString());
                            } else
                                longitud = 0;
                            if (infoSitio.hasProperty("RadioGPS")) {
                                radioGPS = Integer.parseInt(infoSitio.getProperty("RadioGPS").toString());
                            } else
                                radioGPS = 0;
                            if (infoSitio.hasProperty("CodigoAlternativo")) {
                                codigoAlternativo = infoSitio.getProperty("CodigoAlternativo").toString();
                                if (codigoAlternativo.equals("anyType{}")) {
                                    codigoAlternativo = "";
                                }
                            } else
                                codigoAlternativo = "";
                            if (infoSitio.hasProperty("PuntoFichaje") && infoSitio.getProperty("PuntoFichaje").toString().equals("true")) {
                                puntoFichaje = true;
                            } else
                                puntoFichaje = false;
                            // An empty RegistroPadre is stored as 0 instead of failing the parse.
                            if (infoSitio.hasProperty("RegistroPadre") && !infoSitio.getProperty("RegistroPadre").toString().equals("")) {
                                registroPadre = Integer.parseInt(infoSitio.getProperty("RegistroPadre").toString());
                            } else
                                registroPadre = 0;
                            if (infoSitio.hasProperty("CodigoAmbito")) {
                                codigoAmbito = infoSitio.getProperty("CodigoAmbito").toString();
                                if (codigoAmbito.equals("anyType{}")) {
                                    codigoAmbito = "";
                                }
                            } else
                                codigoAmbito = "";
                            if (infoSitio.hasProperty("CodigoOpcional1")) {
                                codigoOpcional1 = infoSitio.getProperty("CodigoOpcional1").toString();
                                if (codigoOpcional1.equals("anyType{}")) {
                                    codigoOpcional1 = "";
                                }
                            } else
                                codigoOpcional1 = "";
                            if (infoSitio.hasProperty("CodigoOpcional2")) {
                                codigoOpcional2 = infoSitio.getProperty("CodigoOpcional2").toString();
                                if (codigoOpcional2.equals("anyType{}")) {
                                    codigoOpcional2 = "";
                                }
                            } else
                                codigoOpcional2 = "";
                            if (infoSitio.hasProperty("CodigoOpcional3")) {
                                codigoOpcional3 = infoSitio.getProperty("CodigoOpcional3").toString();
                                if (codigoOpcional3.equals("anyType{}")) {
                                    codigoOpcional3 = "";
                                }
                            } else
                                codigoOpcional3 = "";
                            if (infoSitio.hasProperty("CodigoOpcional4")) {
                                codigoOpcional4 = infoSitio.getProperty("CodigoOpcional4").toString();
                                if (codigoOpcional4.equals("anyType{}")) {
                                    codigoOpcional4 = "";
                                }
                            } else
                                codigoOpcional4 = "";
                            if (infoSitio.hasProperty("CodigoOpcional5")) {
                                codigoOpcional5 = infoSitio.getProperty("CodigoOpcional5").toString();
                                if (codigoOpcional5.equals("anyType{}")) {
                                    codigoOpcional5 = "";
                                }
                            } else
                                codigoOpcional5 = "";
                            modificarSitios = _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_ModificarSitios);
                            cargarDireccSitios = _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarDireccSitios);
                            // Address fields are read only when one of these flags is on.
                            // Otherwise they keep whatever value they last held, but the SQL below
                            // leaves them out under the same condition, so they are never written.
                            if (modificarSitios || cargarDireccSitios) {

                                // Propiedades Domicilio sitios
                                if (infoSitio.hasProperty("Imagen")) {
                                    imagen = infoSitio.getProperty("Imagen").toString();
                                    if (imagen.equals("anyType{}")) {
                                        imagen = "";
                                    }
                                } else
                                    imagen = "";
                                if (infoSitio.hasProperty("rowguid")) {
                                    rowguid = infoSitio.getProperty("rowguid").toString();
                                    if (rowguid.equals("anyType{}")) {
                                        rowguid = "";
                                    }
                                } else
                                    rowguid = "";
                                if (infoSitio.hasProperty("Observaciones")) {
                                    observaciones = infoSitio.getProperty("Observaciones").toString();
                                    if (observaciones.equals("anyType{}")) {
                                        observaciones = "";
                                    }
                                } else
                                    observaciones = "";
                                if (infoSitio.hasProperty("TipoVia")) {
                                    tipoVia = infoSitio.getProperty("TipoVia").toString();
                                    if (tipoVia.equals("anyType{}")) {
                                        tipoVia = "";
                                    }
                                } else
                                    tipoVia = "";
                                if (infoSitio.hasProperty("Direccion1")) {
                                    direccion1 = infoSitio.getProperty("Direccion1").toString();
                                    if (direccion1.equals("anyType{}")) {
                                        direccion1 = "";
                                    }
                                } else
                                    direccion1 = "";
                                if (infoSitio.hasProperty("Direccion2")) {
                                    direccion2 = infoSitio.getProperty("Direccion2").toString();
                                    if (direccion2.equals("anyType{}")) {
                                        direccion2 = "";
                                    }
                                } else
                                    direccion2 = "";
                                if (infoSitio.hasProperty("Bloque")) {
                                    bloque = infoSitio.getProperty("Bloque").toString();
                                    if (bloque.equals("anyType{}")) {
                                        bloque = "";
                                    }
                                } else
                                    bloque = "";
                                if (infoSitio.hasProperty("Portal")) {
                                    portal = infoSitio.getProperty("Portal").toString();
                                    if (portal.equals("anyType{}")) {
                                        portal = "";
                                    }
                                } else
                                    portal = "";
                                if (infoSitio.hasProperty("Letra")) {
                                    letra = infoSitio.getProperty("Letra").toString();
                                    if (letra.equals("anyType{}")) {
                                        letra = "";
                                    }
                                } else
                                    letra = "";
                                if (infoSitio.hasProperty("Escalera")) {
                                    escalera = infoSitio.getProperty("Escalera").toString();
                                    if (escalera.equals("anyType{}")) {
                                        escalera = "";
                                    }
                                } else
                                    escalera = "";
                                if (infoSitio.hasProperty("Piso")) {
                                    piso = infoSitio.getProperty("Piso").toString();
                                    if (piso.equals("anyType{}")) {
                                        piso = "";
                                    }
                                } else
                                    piso = "";
                                if (infoSitio.hasProperty("Mano")) {
                                    mano = infoSitio.getProperty("Mano").toString();
                                    if (mano.equals("anyType{}")) {
                                        mano = "";
                                    }
                                } else
                                    mano = "";
                                if (infoSitio.hasProperty("Poblacion")) {
                                    poblacion = infoSitio.getProperty("Poblacion").toString();
                                    if (poblacion.equals("anyType{}")) {
                                        poblacion = "";
                                    }
                                } else
                                    poblacion = "";
                                if (infoSitio.hasProperty("Provincia")) {
                                    provincia = infoSitio.getProperty("Provincia").toString();
                                    if (provincia.equals("anyType{}")) {
                                        provincia = "";
                                    }
                                } else
                                    provincia = "";
                                if (infoSitio.hasProperty("CodigoPostal")) {
                                    codigoPostal = infoSitio.getProperty("CodigoPostal").toString();
                                    if (codigoPostal.equals("anyType{}")) {
                                        codigoPostal = "";
                                    }
                                } else
                                    codigoPostal = "";
                                if (infoSitio.hasProperty("Pais")) {
                                    pais = infoSitio.getProperty("Pais").toString();
                                    if (pais.equals("anyType{}")) {
                                        pais = "";
                                    }
                                } else
                                    pais = "";
                                if (infoSitio.hasProperty("Telefono")) {
                                    telefono = infoSitio.getProperty("Telefono").toString();
                                    if (telefono.equals("anyType{}")) {
                                        telefono = "";
                                    }
                                } else
                                    telefono = "";
                                if (infoSitio.hasProperty("TelfMovil")) {
                                    telfMovil = infoSitio.getProperty("TelfMovil").toString();
                                    if (telfMovil.equals("anyType{}")) {
                                        telfMovil = "";
                                    }
                                } else
                                    telfMovil = "";
                                if (infoSitio.hasProperty("Contacto")) {
                                    contacto = infoSitio.getProperty("Contacto").toString();
                                    if (contacto.equals("anyType{}")) {
                                        contacto = "";
                                    }
                                } else
                                    contacto = "";
                                if (infoSitio.hasProperty("Email")) {
                                    email = infoSitio.getProperty("Email").toString();
                                    if (email.equals("anyType{}")) {
                                        email = "";
                                    }
                                } else
                                    email = "";
                                if (infoSitio.hasProperty("ReferenciaCatastral")) {
                                    referenciaCatastral = infoSitio.getProperty("ReferenciaCatastral").toString();
                                    if (referenciaCatastral.equals("anyType{}")) {
                                        referenciaCatastral = "";
                                    }
                                } else
                                    referenciaCatastral = "";
                            }

                            // Propiedades Cliente
                            if (infoSitio.hasProperty("CodigoCliente")) {
                                codigoCliente = Integer.parseInt(infoSitio.getProperty("CodigoCliente").toString());
                            } else
                                codigoCliente = 0;
                            if (infoSitio.hasProperty("CodigoMunicipio")) {
                                codigoMunicipio = Integer.parseInt(infoSitio.getProperty("CodigoMunicipio").toString());
                            } else
                                codigoMunicipio = 0;
                            if (infoSitio.hasProperty("URL")) {
                                url = infoSitio.getProperty("URL").toString();
                                if (url.equals("anyType{}")) {
                                    url = "";
                                }
                            } else
                                url = "";

                            if (infoSitio.hasProperty("Hora_Servidor")) {
                                // Keeps the first 19 characters of the server time,
                                // "yyyy-MM-ddTHH:mm:ss" followed by fractions or an offset, and
                                // swaps the T for a space to fit the formatter. A value shorter
                                // than 19 characters throws, and so does an unparsable one. Either
                                // aborts the load.
                                fechaFinCarga = formatter.parse(infoSitio.getProperty("Hora_Servidor").toString().substring(0, 19).replace("T", " "));
                                // FechaInicCarga still equal to the empty date means this is the
                                // first record in the block with a server time, so the start date
                                // is set only once per block. When resuming (last id not empty),
                                // it uses the start stored by the first page. On a first page, it
                                // stores this server time as the new start.
                                if (FechaInicCarga.equals(new FechaVacia().getDate())) {
                                    if (!_app.getLastIdSitios().equals("")) {
                                        FechaInicCarga = _app.getFechaIniSitios();
                                    } else {
                                        _app.SetFechaIniSitios(fechaFinCarga);
                                    }
                                    // A start date earlier than year 2017 is treated as unset and
                                    // replaced by the current server time.
                                    if (_app.GetYear(FechaInicCarga) < 2017)
                                        FechaInicCarga = fechaFinCarga;
                                }
                            }
                            
                            
                            //for each registro
                            lastId = "";
                            if (infoSitio.hasProperty("LASTID")) {
                                lastId = infoSitio.getProperty("LASTID").toString();
                                if (lastId.equals("anyType{}")) {
                                    lastId = "";
                                }
                            } else
                                lastId = "";
                            
                            
                            insertar = true;
                            // Outside in-place mode every record is inserted, since Tmp_Sitios was
                            // emptied on the first page. A CodigoInterno repeated within one full
                            // load is inserted twice.
                            if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarSitiosModif)) {
                                sql = " SELECT CodigoInterno FROM Sitios WHERE CodigoInterno = " + String.valueOf(codigoInterno);
                                // ExecuteScalar_Int returns an Integer, and a null result here
                                // means no row has this CodigoInterno. Any non-null value, even 0,
                                // counts as an existing site and turns the insert into an update.
                                if (_app.dbHelp().ExecuteScalar_Int(sql) != null) {
                                    //update, ya existe el codigo
                                    insertar = false;
                                }
                            }
                            
                            // Insertar o modificar sitio
                            if (insertar) {
                                // The column list and the VALUES list are built under the same
                                // conditions and in the same order. Adding a field means adding it
                                // to both at matching positions.
                                sql = " INSERT INTO " + tablaAut + " ( ";
                                sql = sql + " CodigoInterno, Codigo, Descripcion, ";
                                sql = sql + " CodigoZona, CodigoTipo, CodigoArea, Orden2, ";
                                sql = sql + " Latitud, Longitud,RadioGPS, CodigoAlternativo, PuntoFichaje, ";
                                sql = sql + " RegistroPadre, CodigoAmbito, rowguid ";
                                if (modificarSitios || cargarDireccSitios) {
                                    sql = sql + " , Imagen, Observaciones, TipoVia, Direccion1, Direccion2, ";
                                    sql = sql + " Bloque, Portal, Letra, Escalera, Piso, Mano, Poblacion, Provincia, ";
                                    sql = sql + " CodigoPostal, Pais, Telefono, TelfMovil, Contacto, Email, ReferenciaCatastral ";
                                }
                                sql = sql + " , CodCliente, CodigoMunicipio, URL ";
                                sql = sql + " , CodigoOpcional1, CodigoOpcional2, CodigoOpcional3, CodigoOpcional4, CodigoOpcional5 ";
                                sql = sql + " ) VALUES ( ";
                                sql = sql + " " + String.valueOf(codigoInterno) + ", ";
                                sql = sql + " '" + codigo.replace("'", "''") + "', ";
                                sql = sql + " '" + descripcion.replace("'", "''") + "', ";
                                sql = sql + " '" + codigoZona.replace("'", "''") + "', ";
                                sql = sql + " '" + codigoTipo.replace("'", "''") + "', ";
                                sql = sql + " '" + codigoArea.replace("'", "''") + "', ";
                                sql = sql + " " + String.valueOf(orden2) + ", ";
                                sql = sql + " " + String.valueOf(latitud).replace(",", ".") + ", ";
                                sql = sql + " " + String.valueOf(longitud).replace(",", ".") + ", ";
                                sql = sql + " " + String.valueOf(radioGPS) + ", ";
                                sql = sql + " '" + codigoAlternativo.replace("'", "''") + "', ";
                                sql = sql + " " + String.valueOf(puntoFichaje ? 1 : 0) + ", ";
                                sql = sql + " " + String.valueOf(registroPadre) + ", ";
                                sql = sql + " '" + codigoAmbito.replace("'", "''") + "' ";
                                sql = sql + " , '" + rowguid.replace("'", "''") + "' ";

                                if (modificarSitios || cargarDireccSitios) {
                                    // In an insert, an empty image is stored as NULL. Otherwise
                                    // the decoded bytes are bound to the "?" placeholder.
                                    if (imagen.equals("")) {
                                        sql = sql + " , NULL ";
                                    } else {
                                        sql = sql + " , ? ";
                                    }
                                    sql = sql + " , '" + observaciones.replace("'", "''") + "' ";
                                    sql = sql + " , '" + tipoVia.replace("'", "''") + "' ";
                                    sql = sql + " , '" + direccion1.replace("'", "''") + "' ";
                                    sql = sql + " , '" + direccion2.replace("'", "''") + "' ";
                                    sql = sql + " , '" + bloque.replace("'", "''") + "' ";
                                    sql = sql + " , '" + portal.replace("'", "''") + "' ";
                                    sql = sql + " , '" + letra.replace("'", "''") + "' ";
                                    sql = sql + " , '" + escalera.replace("'", "''") + "' ";
                                    sql = sql + " , '" + piso.replace("'", "''") + "' ";
                                    sql = sql + " , '" + mano.replace("'", "''") + "' ";
                                    sql = sql + " , '" + poblacion.replace("'", "''") + "' ";
                                    sql = sql + " , '" + provincia.replace("'", "''") + "' ";
                                    sql = sql + " , '" + codigoPostal.replace("'", "''") + "' ";
                                    sql = sql + " , '" + pais.replace("'", "''") + "' ";
                                    sql = sql + " , '" + telefono.replace("'", "''") + "' ";
                                    sql = sql + " , '" + telfMovil.replace("'", "''") + "' ";
                                    sql = sql + " , '" + contacto.replace("'", "''") + "' ";
                                    sql = sql + " , '" + email.replace("'", "''") + "' ";
                                    sql = sql + " , '" + referenciaCatastral.replace("'", "''") + "' ";
                                }
                                sql = sql + " , " + String.valueOf(codigoCliente) + " ";
                                sql = sql + " , " + String.valueOf(codigoMunicipio) + " ";
                                sql = sql + " , '" + url.replace("'", "''") + "' ";
                                sql = sql + " , '" + codigoOpcional1.replace("'", "''") + "' ";
                                sql = sql + " , '" + codigoOpcional2.replace("'", "''") + "' ";
                                sql = sql + " , '" + codigoOpcional3.replace("'", "''") + "' ";
                                sql = sql + " , '" + codigoOpcional4.replace("'", "''") + "' ";
                                sql = sql + " , '" + codigoOpcional5.replace("'", "''") + "' ";
                                sql = sql + " ) ";

                            } else {
                                sql = " UPDATE " + tablaAut + " SET ";
                                sql = sql + " Codigo = '" + codigo.replace("'", "''") + "', ";
                                sql = sql + " Descripcion = '" + descripcion.replace("'", "''") + "', ";
                                sql = sql + " CodigoZona = '" + codigoZona.replace("'", "''") + "', ";
                                sql = sql + " CodigoTipo = '" + codigoTipo.replace("'", "''") + "', ";
                                sql = sql + " CodigoArea = '" + codigoArea.replace("'", "''") + "', ";
                                sql = sql + " Orden2 = " + String.valueOf(orden2) + ", ";
                                sql = sql + " Latitud = " + String.valueOf(latitud).replace(",", ".") + ", ";
                                sql = sql + " Longitud = " + String.valueOf(longitud).replace(",", ".") + ", ";
                                sql = sql + " RadioGPS = " + String.valueOf(radioGPS) + ", ";
                                sql = sql + " CodigoAlternativo = '" + codigoAlternativo.replace("'", "''") + "', ";
                                sql = sql + " PuntoFichaje = " + String.valueOf(puntoFichaje ? 1 : 0) + ", ";
                                sql = sql + " RegistroPadre = " + String.valueOf(registroPadre) + ", ";
                                sql = sql + " CodigoAmbito = '" + codigoAmbito.replace("'", "''") + "' ";

                                if (modificarSitios || cargarDireccSitios) {
                                    // In an update, an empty image leaves the stored Imagen
                                    // unchanged rather than clearing it.
                                    if (!imagen.equals("")) {
                                        sql = sql + " , Imagen = ? ";
                                    }
                                    sql = sql + " , Observaciones = '" + observaciones.replace("'", "''") + "' ";
                                    sql = sql + " , TipoVia = '" + tipoVia.replace("'", "''") + "' ";
                                    sql = sql + " , Direccion1 = '" + direccion1.replace("'", "''") + "' ";
                                    sql = sql + " , Direccion2 = '" + direccion2.replace("'", "''") + "' ";
                                    sql = sql + " , Bloque = '" + bloque.replace("'", "''") + "' ";
                                    sql = sql + " , Portal = '" + portal.replace("'", "''") + "' ";
                                    sql = sql + " , Letra = '" + letra.replace("'", "''") + "' ";
                                    sql = sql + " , Escalera = '" + escalera.replace("'", "''") + "' ";
                                    sql = sql + " , Piso = '" + piso.replace("'", "''") + "' ";
                                    sql = sql + " , Mano = '" + mano.replace("'", "''") + "' ";
                                    sql = sql + " , Poblacion = '" + poblacion.replace("'", "''") + "' ";
                                    sql = sql + " , Provincia = '" + provincia.replace("'", "''") + "' ";
                                    sql = sql + " , CodigoPostal = '" + codigoPostal.replace("'", "''") + "' ";
                                    sql = sql + " , Pais = '" + pais.replace("'", "''") + "' ";
                                    sql = sql + " , Telefono = '" + telefono.replace("'", "''") + "' ";
                                    sql = sql + " , TelfMovil = '" + telfMovil.replace("'", "''") + "' ";
                                    sql = sql + " , Contacto = '" + contacto.replace("'", "''") + "' ";
                                    sql = sql + " , Email = '" + email.replace("'", "''") + "' ";
                                    sql = sql + " , ReferenciaCatastral = '" + referenciaCatastral.replace("'", "''") + "' ";
                                }
                                sql = sql + " , CodCliente = " + String.valueOf(codigoCliente) + " ";
                                sql = sql + " , CodigoMunicipio = " + String.valueOf(codigoMunicipio) + " ";
                                sql = sql + " , URL = '" + url.replace("'", "''") + "' ";
                                sql = sql + " , CodigoOpcional1 = '" + codigoOpcional1.replace("'", "''") + "' ";
                                sql = sql + " , CodigoOpcional2 = '" + codigoOpcional2.replace("'", "''") + "' ";
                                sql = sql + " , CodigoOpcional3 = '" + codigoOpcional3.replace("'", "''") + "' ";
                                sql = sql + " , CodigoOpcional4 = '" + codigoOpcional4.replace("'", "''") + "' ";
                                sql = sql + " , CodigoOpcional5 = '" + codigoOpcional5.replace("'", "''") + "' ";
                                sql = sql + " WHERE CodigoInterno = " + String.valueOf(codigoInterno);

                            }
                            // The number of values bound must equal the number of "?"
                            // placeholders. Exactly one "?" is emitted, and only when the address
                            // flags are on and imagen is not empty. Base64.decode throws
                            // IllegalArgumentException on malformed data, which aborts the whole
                            // load through the catch below.
                            if (imagen.equals(""))
                                _app.dbHelp().ExecuteNonQuery(sql);
                            else {
                                List params = new ArrayList();
                                params.add(Base64.decode(imagen, Base64.DEFAULT));
                                _app.dbHelp().ExecuteNonQuery(sql, params);
                            }

                            
                            // cont and numRegistros count only records that had CodigoInterno.
                            // Entries skipped above do not count.
                            cont++;
                            numRegistros++;
                        } // End for each Sitios

                        // lastId now holds the LASTID of the last record in the block. Empty means
                        // this was the final block, so the start date becomes the load date and
                        // the resume id is cleared.
                        if (!FechaInicCarga.equals(new FechaVacia().getDate()) && lastId.equals("")) {
                            _app.SetFechaCargaSitios(FechaInicCarga);
                            _app.SetLastIdSitios("");
                        }

                        //si quedan datos por cargar pedimos el siguiente bloque
                        if (lastId.equals("") || (cont > 0 && numRegistros > 0)) {
                            // Reached when the block was the last one, or when rows have been
                            // counted. A non-empty LASTID here requests the next block, so one
                            // call can trigger the following page.
                            if (!lastId.equals("")) {
                                // Stores the CodigoInterno of the last record in this block as the
                                // resume point, while the next request is sent with the LASTID
                                // string from the response. The two are separate values, so a
                                // change to either must keep the other in step.
                                _app.SetLastIdSitios(String.valueOf(codigoInterno));
                                _app.wsCl().datosTabla("sitios", true, false, lastId);
                            } else {
                                _app.SetLastIdSitios("");
                            }
                        } else {
                            // No rows at all and a pending LASTID: paging stops and the resume id
                            // is cleared, so this call reports completion.
                            lastId = "";
                            _app.SetLastIdSitios("");
                        }
                    }
                }
            } // End for each registro

            //pasamos la copia auxiliar a la tabla "real"
            if (lastId.equals("") && !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarSitiosModif)) {
                //conservamos los sitios locales y los descargados manualmente en los últimos 15 días
                sql = " INSERT INTO Tmp_Sitios SELECT * FROM Sitios WHERE CodigoInterno < 0 ";
                // INSERT ... SELECT * matches columns by position, so Sitios and Tmp_Sitios must
                // have the same columns in the same order. The optional columns above are added
                // only to tablaAut, so both tables have to carry them before this copy runs.
                _app.dbHelp().ExecuteNonQuery(sql);
                formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);
                // The cutoff below is 60*60*24*15*1000 = 1,296,000,000 ms, computed in int
                // arithmetic. That fits under 2,147,483,647, but a window of 25 days or more
                // (2,160,000,000) would overflow, so a longer window needs a long literal.
                Date fecha = new Date();
                //restamos 15 días para el criterio de fecha
                fecha = new Date(fecha.getTime() - (60 * 60 * 24 * 15 * 1000));
                // Compared as text against "yyyy-MM-dd 00:00:00". That layout sorts the same as
                // time order only if DescargaManual is stored in the same layout. The NOT IN keeps
                // a site that is both local and recent from being copied twice.
                sql = " INSERT INTO Tmp_Sitios  SELECT * FROM Sitios WHERE DescargaManual > '" + formatter.format(fecha) + " 00:00:00' ";
                sql = sql + " AND NOT CodigoInterno IN ( SELECT CodigoInterno FROM Tmp_Sitios ) ";
                _app.dbHelp().ExecuteNonQuery(sql);
                // The drop must follow both copies above, or local sites (negative CodigoInterno)
                // and manual downloads from the last 15 days would be lost. The rename then makes
                // the filled copy the real table.
                _app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Sitios");
                _app.dbHelp().ExecuteNonQuery("ALTER TABLE Tmp_Sitios RENAME TO Sitios");

                // Only after a paged load (lastIdAnterior not empty) with
                // Term_CargarSitiosServPendHuerfanos on. Pending services with CodigoSitio > 0
                // whose site is missing from the new Sitios table trigger a separate request for
                // those sites.
                if ((!lastIdAnterior.equals("")) && (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarSitiosServPendHuerfanos))) {
                    //buscamos servicios pendientes cuyo sitio no existe
                    sql = " SELECT COUNT(*) FROM Servicios_Pendientes AS S ";
                    sql = sql + " LEFT JOIN Sitios AS T ON S.CodigoSitio = T.CodigoInterno ";
                    sql = sql + " WHERE S.CodigoSitio > 0 AND T.CodigoInterno IS NULL ";
                    // COUNT(*) always returns a row, so the unboxed comparison never sees null.
                    if (_app.dbHelp().ExecuteScalar_Int(sql) > 0) {
                        //SON CALCULOS DE HUECOS por ello siempre son datos completos "true", "true"
                        if (_app.getLastIdSitios().equals("")) {
                            // Requests orphan sites from two days back. It runs only if no sites
                            // page is pending, so it never overlaps a paged load.
                            Calendar ayer = Calendar.getInstance();
                            ayer.add(Calendar.DAY_OF_MONTH, -2);
                            _app.wsCl().datosTabla("Sitios_Huerfanos", true, true, "", null, ayer.getTime());
                        }
                    }
                }
            }

            // cont is the row count the load started from plus the records processed in this call,
            // not the final table size.
            ActualizarInfoSync("Sitios", cont);
            // true means the load finished. null means another block was requested and this method
            // will run again with its response.
            if (lastId.equals("")) {
                return true;
            } else {
                return null;
            }

            
        } catch (Exception e) {
            // Logs the resume id and the last SQL built, which is the statement that failed when
            // the error came from the database.
            _app.Log().LogError("Error TablasCache.ActualizarSitios (" + lastId + "): " + sql, e);
        }

        try {
            // Reached only after an exception. It discards the partial copy so the live Sitios
            // table is left as it was. In in-place mode the rows already written to Sitios stay.
            _app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Tmp_Sitios");
        } catch (Exception ei) {
        }

        return result;
    }
}
