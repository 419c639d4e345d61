package syrador.ad.cleantec;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.ArrayAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * File browser dialog. "FileOpen" mode: it starts in the external storage folder, lists the
 * folders (ending in "/") and files of the current folder, with ".." to go up; tapping a folder
 * opens it and tapping a file closes the dialog and hands the file's absolute path to the listener.
 * Cancelling hands nothing on.
 */
public class SimpleFileDialog {
    public interface SimpleFileDialogListener {
        void onChosenDir(String chosenDir);
    }

    private final Context m_context;
    private final SimpleFileDialogListener m_listener;
    private String m_dir;
    // Nombre de fichero propuesto (modo guardar); en FileOpen no se usa
    public String default_file_name = "";

    public SimpleFileDialog(Context context, String tipo, SimpleFileDialogListener listener) {
        m_context = context;
        m_listener = listener;
        File raiz = Environment.getExternalStorageDirectory();
        if (raiz == null || !raiz.isDirectory()) raiz = new File("/");
        m_dir = raiz.getAbsolutePath();
    }

    /** Shows the dialog on the start folder. */
    public void chooseFile_or_Dir() {
        chooseFile_or_Dir(m_dir);
    }

    public void chooseFile_or_Dir(String dir) {
        File f = new File(dir);
        if (!f.isDirectory()) f = new File("/");
        m_dir = f.getAbsolutePath();
        final List<String> entradas = listar(f);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(m_context, android.R.layout.select_dialog_item, entradas);
        new AlertDialog.Builder(m_context)
                .setTitle(m_dir)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String e = entradas.get(which);
                        dialog.dismiss();
                        if (e.equals("..")) {
                            File padre = new File(m_dir).getParentFile();
                            chooseFile_or_Dir(padre != null ? padre.getAbsolutePath() : m_dir);
                        } else if (e.endsWith("/")) {
                            chooseFile_or_Dir(new File(m_dir, e.substring(0, e.length() - 1)).getAbsolutePath());
                        } else if (m_listener != null) {
                            m_listener.onChosenDir(new File(m_dir, e).getAbsolutePath());
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    // Carpetas (con "/" al final) y ficheros de la carpeta, por nombre; ".." si hay carpeta superior
    private List<String> listar(File dir) {
        List<String> carpetas = new ArrayList<>();
        List<String> ficheros = new ArrayList<>();
        File[] hijos = dir.listFiles();
        if (hijos != null) {
            for (File h : hijos) {
                if (h.isDirectory()) carpetas.add(h.getName() + "/");
                else if (h.isFile()) ficheros.add(h.getName());
            }
        }
        Collections.sort(carpetas, String.CASE_INSENSITIVE_ORDER);
        Collections.sort(ficheros, String.CASE_INSENSITIVE_ORDER);
        List<String> res = new ArrayList<>();
        if (dir.getParentFile() != null) res.add("..");
        res.addAll(carpetas);
        res.addAll(ficheros);
        return res;
    }
}
