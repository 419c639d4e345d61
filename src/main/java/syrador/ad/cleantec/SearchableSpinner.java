package syrador.ad.cleantec;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Spinner whose choices open in a dialog with a search box: typing narrows the list to the items
 * whose text contains what was typed (ignoring case); tapping one selects it as in a Spinner.
 */
public class SearchableSpinner extends Spinner {
    private String titulo = null;
    private String textoBotonPositivo = null;

    public SearchableSpinner(Context context) {
        super(context);
    }

    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchableSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTitle(String titulo) {
        this.titulo = titulo;
    }

    /** Text of the button that closes the dialog without choosing. */
    public void setPositiveButton(String texto) {
        textoBotonPositivo = texto;
    }

    @Override
    public boolean performClick() {
        if (!isEnabled() || getAdapter() == null) return false;
        MostrarDialogoBusqueda();
        return true;
    }

    private void MostrarDialogoBusqueda() {
        final Context ctx = getContext();
        final SpinnerAdapter adapter = getAdapter();
        final List<Object> items = new ArrayList<>();
        final List<Integer> posiciones = new ArrayList<>();
        final ArrayAdapter<Object> lista = new ArrayAdapter<>(ctx, android.R.layout.simple_list_item_1, new ArrayList<>());

        LinearLayout ly = new LinearLayout(ctx);
        ly.setOrientation(LinearLayout.VERTICAL);
        final EditText txtBuscar = new EditText(ctx);
        txtBuscar.setSingleLine(true);
        txtBuscar.setHint(android.R.string.search_go);
        ly.addView(txtBuscar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        ListView lv = new ListView(ctx);
        lv.setAdapter(lista);
        ly.addView(lv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        final Runnable filtrar = new Runnable() {
            @Override
            public void run() {
                String f = txtBuscar.getText().toString().toLowerCase(Locale.getDefault());
                items.clear();
                posiciones.clear();
                for (int i = 0; i < adapter.getCount(); i++) {
                    Object item = adapter.getItem(i);
                    String texto = String.valueOf(item).toLowerCase(Locale.getDefault());
                    if (f.isEmpty() || texto.contains(f)) {
                        items.add(item);
                        posiciones.add(i);
                    }
                }
                lista.clear();
                lista.addAll(items);
                lista.notifyDataSetChanged();
            }
        };
        filtrar.run();
        txtBuscar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                filtrar.run();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx).setView(ly);
        if (titulo != null) builder.setTitle(titulo);
        builder.setPositiveButton(textoBotonPositivo != null ? textoBotonPositivo : ctx.getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        final AlertDialog dialog = builder.create();
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setSelection(posiciones.get(position));
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
