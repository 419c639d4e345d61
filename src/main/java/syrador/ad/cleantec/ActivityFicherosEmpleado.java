/*
 * Lists the files attached to the employee whose code is in the terminal parameter
 * Term_CodEmpleado, opens a chosen one in an external viewer and, if a parameter allows it,
 * attaches a new file. onCreate loads the grid through RecargarGridFicheros and wires a text
 * filter and a toggle button to the shared adapter _adptFich. Picking a row sends its rowguid
 * through valFicheroSelect to AbrirFichero, which reads the content from a local path, a Base64
 * column or a download URL and fires a VIEW intent. Adding runs AddFile, FicheroSeleccionado,
 * DialogoAddFile and then GuardarFichero, which share the chosen path in _pathFlSel and the open
 * dialog in _diagFichero. Saving inserts a row, reloads the grid and asks for the employee's files
 * to be transmitted.
 */
package syrador.ad.cleantec;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.core.content.FileProvider;

import syrador.ad.cleantec.Objetos.ObjetoComboStr;

import com.inqbarna.tablefixheaders.TableFixHeaders;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class ActivityFicherosEmpleado extends BaseActivity {

    /**
     * Read from Term_GridSize the first time the grid is built and cached; -1 means it has not
     * been read yet.
     */
    private int _GridSize = -1;
    /**
     * Created on the first grid load and then reused, with only its SQL replaced; the filter
     * listeners in onCreate are attached only if it exists after that first load.
     */
    private MyAdapterTable _adptFich = null;
    private Button _btIgual = null;
    private EditText _txtFiltro = null;
    /**
     * Add-file dialog while it is open; set back to null when it is cancelled or after a save, and
     * GuardarFichero does nothing while it is null.
     */
    private Dialog _diagFichero = null;
    /**
     * Path chosen in the file dialog, stored by FicheroSeleccionado only after the file is found
     * to exist; DialogoAddFile and GuardarFichero read it.
     */
    private String _pathFlSel = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            // Portrait is forced only when neither EsTabletHuellas nor EsTabletZk holds and
            // Term_RotarPantalla is off.
            if (!_app.EsTabletHuellas() && !_app.EsTabletZk()) {
                if (!(_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_RotarPantalla))) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            setContentView(R.layout.activity_ficheros_empleado);

            setTitle(getString(R.string.lb_ficheros_empleado));

            // Closes with RESULT_CANCELED when viewing employee files is disabled; from API 21 the
            // task is also removed from recents.
            if (!(getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_VerFicherosEmpleado))) { setResult(RESULT_CANCELED);  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { finishAndRemoveTask(); } else { finish(); } System.gc(); }

            // Same closing path when no employee is set, that is when the code parameter is zero
            // or negative.
            if ( getApp().dbFunc().ValorIntParametro(SqlKeys.Term_CodEmpleado) <= 0 ) { setResult(RESULT_CANCELED);  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { finishAndRemoveTask(); } else { finish(); } System.gc(); }

            Button btTit = findViewById(R.id.btEmpleado);
            if (btTit != null) {
                btTit.setText(getApp().dbFunc().texto_Empleado(getApp().dbFunc().ValorIntParametro(SqlKeys.Term_CodEmpleado)));
            }

            ImageButton btCancelar = findViewById(R.id.btCancelar);
            if (btCancelar != null) {
                btCancelar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setResult(RESULT_CANCELED);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { finishAndRemoveTask(); } else { finish(); } System.gc();
                    }
                });
            }

            ImageButton btAdd = findViewById(R.id.btAdd);
            if (btAdd != null) {
                // Without Term_AddFicherosEmpleado the button stays in the layout but disabled,
                // and no click listener is attached.
                if ( ! getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_AddFicherosEmpleado) ) {
                    btAdd.setEnabled(false);
                } else {
                    btAdd.setEnabled(true);
                    btAdd.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AddFile();
                        }
                    });
                }
            }

            _txtFiltro = findViewById(R.id.txtFiltro);
            _btIgual = findViewById(R.id.btIgual);
            // The grid must load before the filter listeners are wired, because both of them call
            // _adptFich.
            RecargarGridFicheros();
            if (_btIgual != null && _adptFich != null) {
                // The button works as a toggle: each release flips its pressed state by hand and
                // filters again with the current text. Returning true consumes the event, so the
                // view's own touch handling does not reset the pressed state.
                _btIgual.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            _btIgual.setPressed( ! _btIgual.isPressed() );
                            _adptFich.FiltrarDataTable(_txtFiltro.getText().toString(), _btIgual.isPressed());
                        }
                        return true;
                    }
                });
            }

            if (_txtFiltro != null && _adptFich != null) {
                _txtFiltro.addTextChangedListener(new TextWatcher() {
                    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                    @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
                    // Every edit filters again with the full text and the toggle's pressed state,
                    // which is taken as false when the button is missing.
                    @Override public void afterTextChanged(Editable s) {
                        boolean sInc = false;
                        if (_btIgual != null) sInc = _btIgual.isPressed();
                        _adptFich.FiltrarDataTable(_txtFiltro.getText().toString(), sInc);
                    }
                });
            }

        } catch (Exception ex) {if (_app != null) _app.Log().LogError("Error ActivityFicherosEmpleado.OnCreate.", ex); }
    }


    @Override
    public void onDestroy() {
        try {
            // Removes the listener registered in RecargarGridFicheros; errors are ignored so that
            // super.onDestroy always runs.
            if (valFicheroSelect != null && _adptFich != null) _adptFich.Remove_ValorSeleccionadoListener(valFicheroSelect);
        } catch (Exception ignored) {}
        super.onDestroy();
    }


    /**
     * Builds the query for the current employee's files and either creates the adapter or swaps
     * its SQL; runs from onCreate and again after each save.
     */
    private void RecargarGridFicheros() {
        try {
            TableFixHeaders gridFich = findViewById(R.id.gridFicheros);
            if (gridFich == null) return;

            if (_GridSize < 0) { _GridSize = _app.dbFunc().ValorIntParametro(SqlKeys.Term_GridSize); }

            String slqTabla = " SELECT F.CodigoEmpleado, F.NumeroFichero, F.NombreFichero, F.Observaciones, F.TipoDocumento, F.rowguid ";
            slqTabla += " FROM Empleados_Ficheros F ";
            // The employee code is read from the parameter on every reload, not cached.
            slqTabla += " WHERE F.CodigoEmpleado = " + String.valueOf(getApp().dbFunc().ValorIntParametro(SqlKeys.Term_CodEmpleado));
            // Only rows that have a file name and either a stored blob or a stored path are
            // listed.
            slqTabla += "\tAND F.NombreFichero <> '' AND ( NOT F.Fichero IS NULL OR F.RutaFichero <> '' ) ";

            if (_adptFich == null) {
                // The last argument is a key made of the class simple name and this method's name,
                // which the empty anonymous class reports at runtime, giving
                // "ActivityFicherosEmpleado_RecargarGridFicheros".
                _adptFich = new MyAdapterTable(this, this, slqTabla, "0;0;2.0;2.4;1;0;0;0", _GridSize, this.getClass().getSimpleName() + "_" + new Object() {}.getClass().getEnclosingMethod().getName());
                // Column 5 of the SELECT is F.rowguid, the value AbrirFichero takes as its
                // argument.
                _adptFich.SetnColValor(5);
                // Registered only when the adapter is created, so reloads do not add the same
                // listener twice.
                _adptFich.Add_ValorSeleccionadoListener(valFicheroSelect);
            } else {
                _adptFich.ActualizarSql(slqTabla);
            }
            gridFich.setAdapter(_adptFich);

        } catch (Exception ex) {if (_app != null) _app.Log().LogError("Error ActivityFicherosEmpleado.RecargarGridFicheros.", ex); }
    }


    /**
     * A field initializer, so it already exists when onCreate registers it with the adapter; null
     * values are ignored.
     */
    private ValorSeleccionadoListener valFicheroSelect = new ValorSeleccionadoListener() {
        public void ValorSeleccionado(String sValor) {
            if (sValor != null) AbrirFichero(sValor);
        }
    };


    /**
     * Looks up the row by rowguid, writes its content to a temporary file in the cache when there
     * is no URL, then builds a VIEW intent with a MIME type taken from the extension.
     */
    private void AbrirFichero(String sGuidRow) {
        if (sGuidRow == null) return;
        try {
            if (sGuidRow.equals("")) return;

            String sql = " SELECT NombreFichero, Fichero, RutaFichero, UrlDescarga ";
            sql = sql + " FROM Empleados_Ficheros ";
            sql = sql + " WHERE rowguid = '" + sGuidRow + "' AND NombreFichero <> '' ";
            rowTable row = getApp().dbHelp().ExecuteDataRow(sql);
            if (row == null) return;

            String sNombreFichero = row.getString(0);

            if (sNombreFichero.equals("")) return;
            // The name must have a dot after its first character: "doc.pdf" passes, while ".pdf"
            // (dot at 0) and "informe" (no dot) return.
            if (sNombreFichero.lastIndexOf(".") <= 0) return;

            // Set only when a path is stored, no URL is set and the file can be found.
            boolean bExisteRuta = false;
            String sRutaFichero = row.getString(2);
            String sUrlFichero = row.getString(3);

            if (sUrlFichero == null) { sUrlFichero = ""; }
            try {
                if (!sRutaFichero.equals("") && sUrlFichero.equals("")) {
                    File f = new File(sRutaFichero);
                    if (f.exists()) {
                        bExisteRuta = true;
                    } else {
                        // When the stored path is missing, the same file name is tried under
                        // CarpetaFicheros; "/otra/ruta/doc.pdf" becomes CarpetaFicheros() +
                        // "/doc.pdf".
                        if (sRutaFichero.lastIndexOf("/") > 0) {
                            sRutaFichero = getApp().CarpetaFicheros() + "/" + sRutaFichero.substring(sRutaFichero.lastIndexOf("/") + 1);
                            f = new File(sRutaFichero);
                            if (f.exists()) {
                                bExisteRuta = true;
                            }
                        }
                    }
                }
            } catch (Exception ignored) { }

            // Split at the last dot: "informe.v2.pdf" gives base "informe.v2" and, below,
            // extension ".pdf", which keeps its dot for use as the temp-file suffix.
            String sNombre = sNombreFichero.substring(0, sNombreFichero.lastIndexOf("."));
            // createTempFile needs a prefix of at least three characters, so a base name like
            // "ab" is padded with underscores.
            if (sNombre.length() < 3) sNombre = sNombre + "___";
            String sExt = sNombreFichero.substring(sNombreFichero.lastIndexOf(".")).toLowerCase(Locale.FRANCE);

            File tempFichero = null;
            File cacheDir = getApplicationContext().getCacheDir();

            // With a URL nothing is written locally and tempFichero stays null.
            if (sUrlFichero.equals("")) {
                if (bExisteRuta) {
                    FileInputStream fis = new FileInputStream(sRutaFichero);
                    FileOutputStream fos = null;
                    try {
                        // The copy goes to the cache directory because the content URI is built
                        // from this copy, not from the original path.
                        tempFichero = File.createTempFile(sNombre, sExt, cacheDir);
                        fos = new FileOutputStream(tempFichero);
                        byte[] b = new byte[1024];
                        int noOfBytes = 0;
                        // Copies in 1024-byte chunks until read returns -1 at end of stream.
                        while ((noOfBytes = fis.read(b)) > 0) { fos.write(b, 0, noOfBytes); }
                    } finally {
                        // The nested finally closes the input stream even when closing the output
                        // stream throws.
                        try { if (fos != null) fos.close(); } finally { fis.close(); }
                    }
                } else {
                    // Fallback to the blob column, which holds Base64 text; a null or empty value
                    // ends without opening anything.
                    if (row.isNull(1)) return;
                    String sBlob = row.getString(1);
                    if (sBlob.equals("")) return;

                    byte[] bBlob = Base64.decode(sBlob, Base64.DEFAULT);
                    if (bBlob == null) return;
                    if (bBlob.length <= 0) return;

                    FileOutputStream fos = null;
                    // The whole decoded array is written in a single call.
                    tempFichero = File.createTempFile(sNombre, sExt, cacheDir);
                    fos = new FileOutputStream(tempFichero); fos.write(bBlob); fos.close();
                }
            }

            Uri uriFile;
            Intent intent = new Intent(Intent.ACTION_VIEW);

            if (sUrlFichero.equals("")) {
                // The content URI is built from the cache copy under this authority, and the flag
                // lets the viewer read it. tempFichero is set here, because each local branch
                // either writes the copy or returns.
                uriFile = FileProvider.getUriForFile(getApplicationContext(), "syrador.ad.cleantec.ServicioModActivity", tempFichero);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                // A relative URL is resolved against the web-service URL minus its last segment: a
                // base "a/b/ws" with "docs/x.pdf" gives "a/b/docs/x.pdf".
                if (!sUrlFichero.startsWith("http")) {
                    String sUrlWs = _app.wsUrl();
                    sUrlWs = sUrlWs.substring(0, sUrlWs.lastIndexOf("/"));
                    sUrlFichero = sUrlWs + "/" + sUrlFichero;
                }
                uriFile = Uri.parse(sUrlFichero);
            }

            // The MIME type comes from the stored name's extension; any other extension sets only
            // the data URI, with no type.
            if (sNombreFichero.toLowerCase(Locale.FRANCE).endsWith(".pdf")) {
                intent.setDataAndType(uriFile, "application/pdf");
            } else if (sNombreFichero.toLowerCase(Locale.FRANCE).endsWith(".jpg") || sNombreFichero.toLowerCase(Locale.FRANCE).endsWith(".jpeg")) {
                intent.setDataAndType(uriFile, "image/jpeg");
            } else if (sNombreFichero.toLowerCase(Locale.FRANCE).endsWith(".png")) {
                intent.setDataAndType(uriFile, "image/png");
            } else if (sNombreFichero.toLowerCase(Locale.FRANCE).endsWith(".doc")) {
                intent.setDataAndType(uriFile, "application/msword");
            } else if (sNombreFichero.toLowerCase(Locale.FRANCE).endsWith(".docx")) {
                intent.setDataAndType(uriFile, "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
            } else if (sNombreFichero.toLowerCase(Locale.FRANCE).endsWith(".xls") || sNombreFichero.toLowerCase(Locale.FRANCE).endsWith(".xlsx")) {
                intent.setDataAndType(uriFile, "application/vnd.ms-excel");
            } else {
                intent.setData(uriFile);
            }

            try {
                if (sUrlFichero.equals("")) {
                    // For local content, read access is also granted to every activity that
                    // matches the intent; errors are ignored so that startActivity is still tried.
                    List<ResolveInfo> resInfoList = getApplicationContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        getApplicationContext().grantUriPermission(packageName, uriFile, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                }
            } catch (Exception ignored) { }
            startActivity(intent);
            // The copy is marked for deletion when the VM exits rather than deleted now, since the
            // viewer opens it after startActivity returns.
            if (tempFichero != null) tempFichero.deleteOnExit();

        } catch (Exception ex) { if (_app != null) _app.Log().LogError("Error ActivityFicherosEmpleado.AbrirFicheroSitio.", ex); }
    }


    private void AddFile() {
        try {
            // Opens the file chooser in "FileOpen" mode; the chosen path is passed to
            // FicheroSeleccionado.
            SimpleFileDialog FileOpenDialog = new SimpleFileDialog(ActivityFicherosEmpleado.this, "FileOpen", new SimpleFileDialog.SimpleFileDialogListener() {
                @Override
                public void onChosenDir(String pathFichero) { FicheroSeleccionado(pathFichero); }
            });

            FileOpenDialog.default_file_name = "";
            FileOpenDialog.chooseFile_or_Dir();

        } catch (Exception ex) { if (_app != null) _app.Log().LogError("Error ActivityFicherosEmpleado.AddFile.", ex); }
    }


    /**
     * Ignores an empty or nonexistent path; a null path throws and is logged.
     */
    private void FicheroSeleccionado(String pathFichero) {
        try {
            if (pathFichero.equals("")) { return; }
            File f = new File(pathFichero);
            if (!f.exists()) { return; }

            _pathFlSel = pathFichero;
            DialogoAddFile();

        } catch (Exception ex) { if (_app != null) _app.Log().LogError("Error ActivityFicherosEmpleado.FicheroSeleccionado.", ex); }
    }


    private void DialogoAddFile() {
        try {
            // A new dialog is built on each call and kept in _diagFichero for the cancel and save
            // handlers.
            _diagFichero = new Dialog(this);
            _diagFichero.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog is sized to 98% of the activity window's visible frame in both width and
            // height.
            Rect rectangle = new Rect(); Window window = getWindow(); window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
            LayoutInflater idiag = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = idiag.inflate(R.layout.dialog_add_file, null);
            view.setMinimumWidth((int) (rectangle.width() * 0.98f)); view.setMinimumHeight((int) (rectangle.height() * 0.98f));
            _diagFichero.setContentView(view); _diagFichero.getWindow().setGravity(Gravity.CENTER);

            ImageButton btC = _diagFichero.findViewById(R.id.btCancelar);
            if (btC != null) {
                btC.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clearing the field makes a later GuardarFichero call return at once.
                        if (_diagFichero != null) { _diagFichero.cancel(); _diagFichero = null; }
                    }
                });
            }

            ImageButton btOK = _diagFichero.findViewById(R.id.btAceptar);
            if (btOK != null) {
                btOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GuardarFichero();
                    }
                });
            }

            // The name after the last slash fills both the file button and the editable name:
            // "/sdcard/Download/x.pdf" gives "x.pdf".
            if (!_pathFlSel.equals("")) {
                String sNomFi = _pathFlSel.substring(_pathFlSel.lastIndexOf("/") + 1);
                Button btFl = _diagFichero.findViewById(R.id.btFichero);
                if (btFl != null) { btFl.setText(sNomFi); }
                EditText txtNom = _diagFichero.findViewById(R.id.txtNombre);
                if (txtNom != null) txtNom.setText(sNomFi);
            }

            SearchableSpinner2 cmbTipoDoc = _diagFichero.findViewById(R.id.CmbFlTipoDoc);
            if (cmbTipoDoc != null) {
                List<ObjetoComboStr> lstTipos = new LinkedList<>();
                // The placeholder has id "", which GuardarFichero treats as no type chosen.
                lstTipos.add(new ObjetoComboStr("", " -- Seleccionar Tipo Documento -- "));

                String sql = " SELECT Codigo, Descripcion FROM TiposDocumentos WHERE Codigo <> '' AND Descripcion <> '' ";
                // The parameter is a semicolon-separated list of code prefixes: "A;B" adds AND (
                // Codigo LIKE 'A%' OR Codigo LIKE 'B%' ); when it is empty, all types are listed.
                String sTipos = getApp().dbFunc().ValorParametro(SqlKeys.Term_TiposDocFicherosEmpleado).trim();
                if (!sTipos.equals("")) {
                    sql = " SELECT Codigo, Descripcion FROM TiposDocumentos WHERE Codigo <> '' AND Descripcion <> ''  AND ( ";
                    int i = 0;
                    for (String sCodTD:sTipos.split(";")) {
                        if (i > 0) sql += " OR ";
                        sql += " Codigo LIKE '" + sCodTD + "%' ";
                        i++;
                    }
                    sql += " ) ";
                }
                sql += " ORDER BY Codigo ";
                List<rowTable> lstRow = _app.dbHelp().ExecuteDataRows(sql);
                if (lstRow != null) {
                    if (lstRow.size() <= 0) cmbTipoDoc.setEnabled(false);
                    for (int i = 0; i < lstRow.size(); i++) {
                        rowTable row = lstRow.get(i);
                        lstTipos.add(new ObjetoComboStr(row.getString("Codigo"), row.getString("Codigo") + " - " + row.getString("Descripcion")));
                    }
                }
                // This line decides the final state: disabled only when the query returns an empty
                // list, and enabled when it returns null.
                cmbTipoDoc.setEnabled(lstRow == null || lstRow.size() > 0);

                cmbTipoDoc.setAdapter(new ArrayAdapter<>(this, R.layout.spinner_item_14, lstTipos));
                cmbTipoDoc.setSelected(false);
                // The selection stores the chosen item's id in the spinner's tag, which
                // GuardarFichero reads; the listener is attached only if none is set.
                if (cmbTipoDoc.getOnItemSelectedListener() == null) {
                    cmbTipoDoc.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int idx, long id) {
                            if (adapterView.getItemAtPosition(idx) == null) return;
                            adapterView.setTag(((ObjetoComboStr) adapterView.getItemAtPosition(idx)).getId());
                        }
                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {
                            adapterView.setTag("");
                        }
                    });
                }
            }

            _diagFichero.show();

        } catch (Exception ex) { if (_app != null) _app.Log().LogError("Error ActivityFicherosEmpleado.DialogoAddFile.", ex); }
    }


    /**
     * Checks the dialog fields, inserts a local row pointing to the chosen path, refreshes the
     * grid and notifies the sync side.
     */
    private void GuardarFichero() {
        try {
            if (_diagFichero == null) { return; }
            if (_pathFlSel.equals("")) { getApp().myToast(R.string.msg_fichero_no_seleccionado); return; }

            EditText txtNom = _diagFichero.findViewById(R.id.txtNombre);
            String sNom = txtNom.getText().toString();
            if (sNom.equals("")) { getApp().myToast(R.string.msg_indicar_nombre); return; }

            EditText txtObs = _diagFichero.findViewById(R.id.txtObserv);
            String sObservaciones = txtObs.getText().toString();
            // At least six characters are required, which already rules out an empty string.
            if (sObservaciones.equals("") || sObservaciones.length() < 6) { getApp().myToast(R.string.msg_indicar_observaciones); return; }

            String sCodTipoDoc = "";
            // A document type is required only when the parameter limits the types.
            if (! getApp().dbFunc().ValorParametro(SqlKeys.Term_TiposDocFicherosEmpleado).trim().equals("")) {
                SearchableSpinner2 cmbTipoDoc = _diagFichero.findViewById(R.id.CmbFlTipoDoc);
                // The tag stays null until the spinner reports a selection.
                if (cmbTipoDoc.getTag() == null) { getApp().myToast(R.string.msg_indicar_tipos_documentos); return; }
                sCodTipoDoc = (String) cmbTipoDoc.getTag();
                if (sCodTipoDoc.equals("")) { getApp().myToast(R.string.msg_indicar_tipos_documentos); return; }
            }

            int iCodEmpleado = getApp().dbFunc().ValorIntParametro(SqlKeys.Term_CodEmpleado);
            String sql = " SELECT MIN( NumeroFichero ) ";
            sql = sql + " FROM Empleados_Ficheros ";
            sql = sql + " WHERE CodigoEmpleado = " + String.valueOf(iCodEmpleado) + " AND NumeroFichero < 0 ";
            Integer iMinId = getApp().dbHelp().ExecuteScalar_Int(sql);
            // New rows take a negative NumeroFichero: one below the lowest negative already stored
            // for this employee (it is part of the key), or -1 when there is none.
            int iNumFich = -1;
            // Example: a lowest stored value of -3 gives -4; null or non-negative results keep -1.
            if (iMinId != null) { if (iMinId < 0) { iNumFich = iMinId - 1; } }

            int iTipoFich = 0;
            // TipoFichero is 1 for .jpg, .jpeg, .png and .gif paths, and 0 for all others.
            if (_pathFlSel.toLowerCase(Locale.FRANCE).endsWith(".jpg") || _pathFlSel.toLowerCase(Locale.FRANCE).endsWith(".jpeg") || _pathFlSel.toLowerCase(Locale.FRANCE).endsWith(".png") || _pathFlSel.toLowerCase(Locale.FRANCE).endsWith(".gif")) {
                iTipoFich = 1;
            }
            String sGuidRow = UUID.randomUUID().toString();

            sql = " INSERT INTO Empleados_Ficheros (  ";
            sql = sql + "CodigoEmpleado, NumeroFichero, TipoFichero, NombreFichero,  ";
            sql = sql + "Fichero, RutaFichero, FechaModificado, Observaciones,  ";
            sql = sql + "Area, TipoDocumento, rowguid, HoraModif  ";
            sql = sql + " ) VALUES (  ";
            sql = sql + String.valueOf(iCodEmpleado) + ", ";
            sql = sql + " " + String.valueOf(iNumFich) + ", ";
            sql = sql + " " + String.valueOf(iTipoFich) + ", ";
            // Single quotes are doubled so that the text stays inside the SQL string literal.
            sql = sql + " '" + sNom.replace("'", "''") + "', ";
            // Fichero stays NULL and RutaFichero holds the path, so the grid filter admits the row
            // through the path and AbrirFichero reads from it.
            sql = sql + " NULL, ";
            sql = sql + " '" + _pathFlSel.replace("'", "''") + "', ";
            // SQLite's DateTime('now') gives the current UTC date and time.
            sql = sql + " DateTime('now'), ";
            sql = sql + " '" + sObservaciones.replace("'", "''") + "', ";
            sql = sql + " '', ";
            sql = sql + " '" + sCodTipoDoc.replace("'", "''") + "', ";
            sql = sql + " '" + sGuidRow.replace("'", "''") + "', ";
            sql = sql + " DateTime('now') ";
            sql = sql + " ) ";
            getApp().dbHelp().ExecuteNonQuery(sql);
            getApp().myToast_guardado(R.string.lb_fichero);

            // The reload runs before the dialog closes, so the new row shows at once.
            RecargarGridFicheros();
            _diagFichero.cancel();
            _diagFichero = null;

            // Broadcasts the current pending-record count to receivers of this action.
            Intent intent = new Intent("syrador.ad.cleantec.update_ws_pendientes"); //FILTER ACTION
            intent.putExtra("pendientes", _app.envWs().RegistrosPendientes());
            getApp().sendBroadcast(intent);

            // Asks envWs to send this employee's files.
            getApp().envWs().TransmitirFicherosEmpleados(iCodEmpleado);

        } catch (Exception ex) { if (_app != null) _app.Log().LogError("Error ActivityFicherosEmpleado.GuardarFichero.", ex); }
    }



}
