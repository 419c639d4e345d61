package syrador.ad.cleantec.plagas;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import syrador.ad.cleantec.BaseActivity;
import syrador.ad.cleantec.MyAdapterTable;
import syrador.ad.cleantec.Objetos.ColumnaValorColor;
import syrador.ad.cleantec.Objetos.ObjFiltroPartesServicios;
import syrador.ad.cleantec.Objetos.ObjParteServicio;
import syrador.ad.cleantec.Objetos.ObjParteServicioActividad;
import syrador.ad.cleantec.Objetos.ObjTareaFichero;
import syrador.ad.cleantec.R;
import syrador.ad.cleantec.SqlKeys;
import syrador.ad.cleantec.ValorSeleccionadoListener;

import com.inqbarna.tablefixheaders.TableFixHeaders;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

@SuppressWarnings("deprecation")
public class ActivityPlagasDetalle extends BaseActivity {
  private int _GridSize = -1;

  private boolean _cerrarAct=false;
  private boolean _confAcc =false;

  private boolean _act_en_pausa=false;

  private ObjParteServicio _objParteServicio = new ObjParteServicio();
  private ArrayList<String> partesServiciosSeleccionados=null;

  private MyAdapterTable _adptPartesServicios;
  private MyAdapterTable _adptActividad;

  private int _currentNumFl;
  private Date _currentFechaPrevistaFinInc;

  private boolean _guarFotSinConf;
  private boolean _onPause;

  DialogInterface.OnClickListener resultGuardarParteServicio;

  DialogInterface.OnClickListener resultCancelar;

  private DatePickerDialog.OnDateSetListener mFechaPrevistaFinIncidenciaSetListener;

  private ValorSeleccionadoListener valActSelect;

  private boolean _imgCambiada;
  private boolean _imgRotada;
  private String _pathBmp;
  private boolean _esFirma;
  private boolean _flNoImg;
  private String _nombreFichero;

  public void onResume() {
    super.onResume();
    try {
      _act_en_pausa = false;

      _onPause=false;

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        PendingIntent.getActivity(this, 0,
          new Intent(this, this.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
          PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
      } else {
        PendingIntent.getActivity(this, 0,
          new Intent(this, this.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
      }

      // Once QuitarLastActivity has run, _cerrarAct stops this screen from being recorded again as
      // the last activity.
      if (!_cerrarAct) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("last_activity", this.getClass().getSimpleName()).apply();
        editor.commit();
      }

      if (getIntent()!=null) {
        String action = getIntent().getAction();
        String type = getIntent().getType();
        // A shared file arrives as ACTION_SEND with EXTRA_STREAM. It is handled on every resume
        // until onPause clears the action.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
          Uri uri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
          if (uri != null) {
            FicheroCompartido(uri);
          }
        }
      }
    } catch (Exception e) {
      _app.Log().LogError("Error ActivityPlagasDetalle.onResume.",e);
    }
  }

  public void onBackPressed() {
    try {
      // While _confAcc is set, Back asks for confirmation instead of closing.
      if (_confAcc) {
        ConfirmarCancelar();
      } else {
        super.onBackPressed();
      }
    }
    catch (IllegalStateException e) {

    } catch (Exception e) {
      _app.Log().LogError("Error ActivityPlagasDetalle.onBackPressed.",e);
    }
  }

  private void QuitarLastActivity() {
    try {
      _cerrarAct = true;
      SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
      SharedPreferences.Editor editor = sharedPreferences.edit();
      editor.putString("last_activity", "").apply();
      editor.commit();

      // The serialized copy is named after Serie and Numero, e.g. Serie 2 and Numero 15 give
      // "objParteServicio2-15.ser". It is removed only for parts with Numero above 0.
      if (_objParteServicio.Numero > 0) {
        String nombreFichero="objParteServicio"+String.valueOf(_objParteServicio.Serie)+"-"+String.valueOf(_objParteServicio.Numero)+".ser";
        File file =getApplicationContext().getFileStreamPath(nombreFichero);
        if (file.exists()) {
          file.delete();
        }
      }
    } catch (Exception e) {
      _app.Log().LogError("Error ActivityPlagasDetalle.QuitarLastActivity.",e);
    }
  }

  protected void onPause() {
    super.onPause();

    try {
      _act_en_pausa=true;

      // The part is persisted on every pause, before the shared intent is cleared.
      GuardarParteServicioPersistente();

      if (getIntent()!=null) {
        String action = getIntent().getAction();
        String type = getIntent().getType();
        if (Intent.ACTION_SEND.equals(action) && type != null) {
          // Clearing the action, type and stream stops the same shared file from being processed
          // again on the next resume.
          getIntent().setAction("");
          getIntent().setType("");
          getIntent().removeExtra(Intent.EXTRA_STREAM);
        }
      }

    } catch (Exception e) {
      if (_app!=null) {
        _app.Log().LogError("Error ActivityPlagasDetalle.onPause.", e);
      }
    }
  }


  public void onRestart() {
    super.onRestart();


  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);

    Bitmap bmp;
    ImageView imageView;
    EditText leNombFl;
    ImageButton btGuardar;

    try {
      // Seleccionar fichero
      if (requestCode == 41002 && resultCode == RESULT_OK) {
        if (intent == null) {
          return;
        }

        String filePath = getRealPathFromDocumentUri(intent.getData());
        FicheroSeleccionado(filePath);
      }

      // Foto
      else if (requestCode == 1888 && resultCode == RESULT_OK ) {
        if (intent != null || !_pathBmp.equals("")) {
          if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_FotosEnMemoriaApp)) {
            if (!_pathBmp.equals("")) {
              File origen = new File(_pathBmp);
              if (origen.exists()) {
                // The file keeps its name, from the last "/" inclusive, inside the app capture
                // folder. _nombreFichero is cleared only if the move succeeded.
                String s = getApp().CarpetaAppCapturas() + _pathBmp.substring(_pathBmp.lastIndexOf("/"));
                File destino = new File(s);

                if (getApp().MoveFile(origen, destino)) {
                  _pathBmp = s;
                  _nombreFichero = "";
                }
              }
            }
          }

          // Only a file on disk is reduced. With no path, the bitmap comes from the intent's
          // "data" extra.
          if (!_pathBmp.equals("")) {
            _app.ReducirImagen(_pathBmp);
          }

          imageView = (ImageView) findViewById(R.id.imgFl);
          if (imageView != null) {
            if (!_pathBmp.equals("")) {
              bmp = CargarFicheroImagen(_pathBmp);
            }
            else {
              bmp = (Bitmap) (intent.getExtras().get("data"));
            }
            // The previous bitmap is recycled before the new one is set, to free its memory.
            if (imageView.getDrawable() != null) {
              Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
              if (bitmap != null) {
                bitmap.recycle();
              }
            }
            System.gc();
            imageView.setImageBitmap(bmp);
            _imgCambiada = true;
            _imgRotada = false;
            _currentNumFl = 0;
            _esFirma = false;
            _flNoImg = false;

            btGuardar = (ImageButton) findViewById(R.id.btFlGuardar);
            if (btGuardar != null) {
              btGuardar.setEnabled(true);
            }

            leNombFl = (EditText) findViewById(R.id.txtFlNomb);
            if (leNombFl != null) {
              leNombFl.setText("");
              leNombFl.setEnabled(true);
            }

            // A normal photo is saved straight away only when _guarFotSinConf is set. Otherwise
            // the save button is left enabled.
            if (_guarFotSinConf) {
              GuardarFichero();
            }
          }
        }
      }

      // Foto de plagas: se guarda junto con la incidencia
      else if (requestCode == 1885 && resultCode == RESULT_OK ) {
        if (intent != null || !_pathBmp.equals("")) {
          if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_FotosEnMemoriaApp)) {
            if (!_pathBmp.equals("")) {
              File origen = new File(_pathBmp);
              if (origen.exists()) {
                String s = getApp().CarpetaAppCapturas() + _pathBmp.substring(_pathBmp.lastIndexOf("/"));
                File destino = new File(s);

                if (getApp().MoveFile(origen, destino)) {
                  _pathBmp = s;
                  _nombreFichero = "";
                }
              }
            }
          }

          if (!_pathBmp.equals("")) {
            _app.ReducirImagen(_pathBmp);
          }

          imageView = (ImageView) findViewById(R.id.imgFl);
          if (imageView != null) {
            if (!_pathBmp.equals("")) {
              bmp = CargarFicheroImagen(_pathBmp);
            }
            else {
              bmp = (Bitmap) (intent.getExtras().get("data"));
            }
            if (imageView.getDrawable() != null) {
              Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
              if (bitmap != null) {
                bitmap.recycle();
              }
            }
            System.gc();
            imageView.setImageBitmap(bmp);
            _imgCambiada = true;
            _imgRotada = false;
            _currentNumFl = 0;
            _esFirma = false;
            _flNoImg = false;

            btGuardar = (ImageButton) findViewById(R.id.btFlGuardar);
            if (btGuardar != null) {
              btGuardar.setEnabled(true);
            }

            leNombFl = (EditText) findViewById(R.id.txtFlNomb);
            if (leNombFl != null) {
              leNombFl.setText("");
              leNombFl.setEnabled(true);
            }

            // A pest photo is always saved, and then the incidence is stored with the current file
            // number.
            GuardarFichero();
            GuardarIncidencia(_currentNumFl);
          }
        }
      }

      // Firma
      else if (requestCode == 1889 && resultCode == RESULT_OK ) {
        if (intent != null) {
          Object faux = intent.getExtras().get("firma");
          Object borrarFaux = intent.getExtras().get("borrar_firma");

          if (faux != null) {
            byte[] buffer = (byte[]) faux;
            imageView = (ImageView) findViewById(R.id.imgFl);
            if (imageView != null) {
              if (imageView.getDrawable() != null) {
                Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                if (bitmap != null) {
                  bitmap.recycle();
                }
              }
              System.gc();

              // The file name has second resolution, so two signatures saved in the same second
              // get the same name. A fixed locale keeps the digits independent of the device
              // language.
              SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.FRANCE);
              String nombre = sdf.format(new Date()) + ".png";

              _pathBmp = _app.CarpetaCapturas() + "/" + nombre;
              _nombreFichero = "";
              // The bytes from the signature screen are written unchanged to a .png file and
              // decoded again below for display.
              BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(_pathBmp));
              bos.write(buffer);
              bos.flush();
              bos.close();

              imageView.setImageBitmap(BitmapFactory.decodeByteArray(buffer,0,buffer.length));
              _imgCambiada = true;
              _imgRotada = false;
              _currentNumFl = 0;
              _esFirma = true;
              _flNoImg = false;

              btGuardar = (ImageButton) findViewById(R.id.btFlGuardar);
              if (btGuardar != null) {
                btGuardar.setEnabled(true);
              }

              leNombFl = (EditText) findViewById(R.id.txtFlNomb);
              if (leNombFl != null) {
                leNombFl.setText("");
                leNombFl.setEnabled(true);
              }

              GuardarFichero();
            }
          } else if (borrarFaux != null) {
            ObjTareaFichero tareaFichero = (ObjTareaFichero) borrarFaux;
            BorrarFichero(tareaFichero.NumFichero);
          }
        }
      }

      // Edicion de contacto
      else if (requestCode == 2302) {
        if (resultCode == RESULT_OK) {
          if (intent!=null) {
            String valS = intent.getStringExtra("value");
            // Non-numeric values are ignored, so parseInt is never given invalid text.
            if (getApp().isNumeric(valS)) {
              int contactoOrden = Integer.parseInt(intent.getStringExtra("value"));
              ModificarContacto(contactoOrden);
            }
          }
        }
      }

      // Contactos
      else if (requestCode == 2303) {
        // The contact list is reloaded whether the contact screen was confirmed or cancelled.
        if (resultCode == RESULT_OK || resultCode == RESULT_CANCELED) {
          MostrarLContactos();
        }
      }
    } catch(Exception e) {
      getApp().Log().LogError("Error ActivityPlagasDetalle.onActivityResult.", e);
    }
  }

  private void ConfirmarCancelar() {
    try {
      // Both buttons use the same listener, which tells them apart by the button argument.
      new AlertDialog.Builder(this)
        .setMessage("¿Desea Cancelar?")
        .setPositiveButton("Si", resultCancelar)
        .setNegativeButton("No", resultCancelar)
        .show();
    } catch (Exception e) {
      getApp().Log().LogError("Error ActivityPlagasDetalle.ConfirmarCancelar.", e);
    }
  }

  private void GuardarParteServicio() {
    try {
      // Saving requires exactly one selected service part with Numero above 0. Otherwise nothing
      // is saved and the activity stays open.
      if (partesServiciosSeleccionados==null) {
        return;
      } else if (partesServiciosSeleccionados.size() != 1) {
        return;
      } else {
        if (partesServiciosSeleccionados.size()==1) {
          if ((_objParteServicio==null) || (_objParteServicio.Numero<=0)) {
            return;
          }
          // The part gets its start data and a running counter before the observations are copied
          // and it is saved.
          IniciarParte();

          EditText leObs= (EditText) findViewById(R.id.txtObserv);
          if (leObs!=null) {
            _objParteServicio.Observaciones = leObs.getText().toString();
          }

          boolean guardado=getApp().dtPartesServicios().GuardarParteServicio(_objParteServicio);
          // The pending count is broadcast only after a successful save. The activity closes
          // either way.
          if (guardado) {
            Intent i = new Intent("syrador.ad.cleantec.cuenta_partesserv_pendientes");
            i.putExtra("pendientes",getApp().dbFunc().CuentaPartesServiciosPendientes());
            getApp().sendBroadcast(i);
          }
        }

        // The resume marker is cleared and the serialized copy deleted before finishing, so the
        // part is not restored later.
        QuitarLastActivity();
        setResult(RESULT_OK);
        finish();
        System.gc();
      }
    } catch (SecurityException ex) {
      getApp().Log().LogError("Error ActivityPlagasDetalle.GuardarParteServicio.", ex);
    } catch (Exception e) {
      getApp().Log().LogError("Error ActivityPlagasDetalle.GuardarParteServicio.", e);
    }
  }

  private void IniciarParte() {
    try {
      // When idInterno is -1, Fecha and HIni are set to the same instant and the part is stored at
      // once.
      if (_objParteServicio.idInterno == -1) {
        _objParteServicio.Fecha= new Date();
        _objParteServicio.HIni = _objParteServicio.Fecha;

        _app.dtPartesServicios().GuardarParteServicio(_objParteServicio);
      }

      // The counter is started only if it is not already running, and its state is written to the
      // database.
      if (!_objParteServicio.ActivoContador()) {
        _objParteServicio.ArrancarContador();
        _app.dtPartesServicios().ActualizarBDContador(_objParteServicio);
      }
    } catch (Exception e) {
      getApp().Log().LogError("Error ActivityPlagasDetalle.IniciarParte.", e);
    }
  }

  private void ConfirmarGuardarParteServicio() {
    try {
      if (partesServiciosSeleccionados==null) {
        return;
      } else if (partesServiciosSeleccionados.size() != 1) {
        return;
      } else {
        // The confirmation is offered under the same single-selection rule as
        // GuardarParteServicio.
        new AlertDialog.Builder(this)
          .setMessage("¿Desea Guardar el Parte de Servicio?")
          .setPositiveButton("Si", resultGuardarParteServicio)
          .setNegativeButton("No", resultGuardarParteServicio)
          .show();
      }
    } catch (Exception e) {
      getApp().Log().LogError("Error ActivityPlagasDetalle.ConfirmarGuardarParteServicio.", e);
    }
  }

  private void MostrarDialogo(int id) {
    try {
      int ano;
      int mes;
      int dia;

              /* use the current date as the default date in the picker */
      Calendar c = Calendar.getInstance();
      ano = c.get(Calendar.YEAR);
      // Calendar.MONTH is zero-based, which is what DatePickerDialog expects, so it is passed
      // without adjustment.
      mes = c.get(Calendar.MONTH);
      dia = c.get(Calendar.DAY_OF_MONTH);

      switch (id) {
        // Fecha prevista de fin de incidencia
        case 3:
          DatePickerDialog dp = null;

          if (_currentFechaPrevistaFinInc != null) {
            Calendar cfecha = Calendar.getInstance();
            cfecha.setTime(_currentFechaPrevistaFinInc);

            // A date in year 1900 or earlier is treated as unset, and the picker opens on today.
            if (cfecha.get(Calendar.YEAR) > 1900) {
              c.setTime(_currentFechaPrevistaFinInc);
              ano = c.get(Calendar.YEAR);
              mes = c.get(Calendar.MONTH);
              dia = c.get(Calendar.DAY_OF_MONTH);
            }
          }

          dp = new DatePickerDialog(this, mFechaPrevistaFinIncidenciaSetListener, ano, mes, dia);
          dp.show();
          break;
      }
    } catch (Exception e) {
      getApp().Log().LogError("Error ActivityPlagasDetalle.MostrarDialogo.", e);
    }
  }

  private void CargarGridPartesServicios() {
    try {
      // -1 means the grid size has not been read yet. It is loaded from the parameters once and
      // then reused.
      if (_GridSize<0) {
        _GridSize = _app.dbFunc().ValorIntParametro(SqlKeys.Term_GridSize);
      }
      String _mSQL;

      ObjFiltroPartesServicios partesServiciosFiltro = new ObjFiltroPartesServicios();
      _mSQL = _app.dbFunc().sqlLPartesServicios(partesServiciosFiltro,
                                                condicionFiltroSQLPartesServiciosSeleccionados(),false,false);

      TableFixHeaders table =findViewById(R.id.gridPartesServicios);
      if (table == null) {
        return;
      }

      String _ColWidth = getApp().dbFunc().ValorParametro(SqlKeys.Term_LPartesServPend_Anchos);
      String _CWidth;
      if (_ColWidth.length() > 0) {
        // The first six columns returned by sqlLPartesServicios always get width 0. The configured
        // widths apply from the seventh column on.
        _CWidth = "0;0;0;0;0;0;" + _ColWidth;
      } else {
        _CWidth = "0;0;0;0;0;0;0.5;2;0;1;1;1.5;3;1.5;";
      }

      if (_adptPartesServicios == null) {
        _adptPartesServicios = new MyAdapterTable(this, this, _mSQL, _CWidth, _GridSize, false,
                                                  this.getClass().getSimpleName() + "_" + new Object(){}.getClass().getEnclosingMethod().getName());
        _adptPartesServicios.setColorDefectoPar(R.color.white);
        _adptPartesServicios.setColorDefectoImpar(R.color.white);
      } else {
        _adptPartesServicios.ActualizarSql(_mSQL);
        _adptPartesServicios.SetColWidth(_CWidth);
      }
      table.setAdapter(_adptPartesServicios);

      TextView leCuentaPS=(TextView) findViewById(R.id.lbNumPartesServicios);
      if (leCuentaPS!=null) {
        leCuentaPS.setText(getResources().getString(R.string.msg_cuenta_partes_servicios, _adptPartesServicios.getRowCount()));
      }

    } catch (Exception e) {
      if (_app!=null) {
        _app.Log().LogError("Error ActivityDetallePartesServicios.CargarGridPartesServicios.", e);
      }
    }
  }

  private void CargarGridActividades() {
    try {
      if (_GridSize<0) {
        _GridSize = _app.dbFunc().ValorIntParametro(SqlKeys.Term_GridSize);
      }
      String _mSQL="";
      ArrayList<ObjParteServicioActividad> oActiv;

      TableFixHeaders table = findViewById(R.id.gridActividades);
      if (table == null) {
        return;
      }
      table.setVisibility(View.VISIBLE);

      oActiv = ListadoActividades(_objParteServicio, true,true);

      String campo9=_app.dbFunc().ValorParametro(SqlKeys.Servicios_Campo9);
      if (TextUtils.isEmpty(campo9)) {
        campo9 = "Campo9";
      }

      ObjParteServicioActividad oPSActiv;
      String UdsHec;
      for (Iterator<ObjParteServicioActividad> iterator = oActiv.iterator(); iterator.hasNext();) {
        oPSActiv = iterator.next();
        // For incidences only the unit count is shown. For other rows it is
        // "Unidades/UnidadesRealizadas", e.g. 5 and 3 give "5/3".
        if (oPSActiv.CodigoTipoIncidencia > 0) {
          UdsHec = String.valueOf(oPSActiv.Unidades);
        } else {
          UdsHec = String.valueOf(oPSActiv.Unidades) + "/" + String.valueOf(oPSActiv.UnidadesRealizadas);
        }

        if (!_mSQL.equals("")) {
          _mSQL += " UNION ";
        }
        // Las comillas simples de los textos se duplican para que el literal SQL sea valido
        _mSQL += " SELECT  '" + String.valueOf(oPSActiv.CodigoTipoServicio) + "/" + String.valueOf(oPSActiv.RowGuidIncidencia).replace("'", "''") + "' AS IdActividad, " +
                            " "+ String.valueOf(oPSActiv.CodigoTipoServicio) + " AS CodigoTipoServicio, " +
                            " '"+ String.valueOf(oPSActiv.TipoServicio).replace("'", "''") + "' AS Tipo, " +
                            " '"+ UdsHec + "' AS [Uds/Hecho], " +
                            " '"+ String.valueOf(oPSActiv.Campo9).replace("'", "''") + "' AS [" + campo9 + "], " +
                            " "+String.valueOf(oPSActiv.CodigoTipoIncidencia) + " AS TipoIncidencia," +
                            " '"+ String.valueOf(oPSActiv.TipoIncidencia).replace("'", "''") + "' AS Incidencia, " +
                            " '"+ String.valueOf(oPSActiv.FechaPrevistaFinIncidencia).replace("'", "''") + "' AS PrevistaFin, " +
                            " "+String.valueOf(oPSActiv.Orden) + " AS Orden, " +
                            " "+String.valueOf(oPSActiv.ColorIncidencia)+" AS Color ";
      }
      if (_mSQL.length() > 0) {
        // The union is wrapped in a subquery so that ORDER BY applies to all rows, sorted by Tipo
        // and then Orden. With no activities, _mSQL stays "" and is passed to the adapter as is.
        _mSQL = "SELECT * FROM ( "+_mSQL+ " ) T ORDER BY T.Tipo ASC, T.Orden ASC ";
      }

      if (_adptActividad == null) {
        // Las filas con Color = 1 se muestran en rojo.
        ArrayList<ColumnaValorColor> columnas=new ArrayList<ColumnaValorColor>();
        ColumnaValorColor columnaValorColor;
        columnaValorColor=new ColumnaValorColor();
        columnaValorColor.nombreColumna="Color";
        columnaValorColor.valorColumna="1";
        columnaValorColor.colorPar=getResources().getColor(R.color.red3); //red
        columnaValorColor.colorImPar=getResources().getColor(R.color.red3); //red
        columnas.add(columnaValorColor);

        // There are ten widths for the ten SELECT columns. IdActividad, CodigoTipoServicio,
        // TipoIncidencia, Orden and Color get width 0.
        _adptActividad = new MyAdapterTable(this, this, _mSQL, "0;0;2;1;1.5;0;2;1;0;0", _GridSize, false,
                                            columnas,
                                            this.getClass().getSimpleName() + "_" + new Object(){}.getClass().getEnclosingMethod().getName());
        _adptActividad.setColorDefectoPar(R.color.white);
        _adptActividad.setColorDefectoImpar(R.color.white);

        // Column 0 is IdActividad, built as "CodigoTipoServicio/RowGuidIncidencia", so
        // valActSelect receives both keys in one string.
        _adptActividad.SetnColValor(0);
        _adptActividad.Add_ValorSeleccionadoListener(valActSelect);
      } else {
        _adptActividad.ActualizarSql(_mSQL);
        _adptActividad.SetColWidth("0;0;2;1;1.5;0;2;1;0;0");
      }
      table.setAdapter(_adptActividad);
    } catch (Exception e) {
      if (_app!=null) {
        _app.Log().LogError("Error ActivityPlagasDetalle.CargarGridActividades.", e);
      }
    }
  }
}
