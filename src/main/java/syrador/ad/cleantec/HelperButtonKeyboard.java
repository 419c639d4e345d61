package syrador.ad.cleantec;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Drives a custom on-screen keyboard: wires the buttons of an inflated key layout so they type
 * into one EditText, and can swap between the full keyboard and the numeric keypad.
 */
public class HelperButtonKeyboard {

    //Atributos de instancia
    private FrameLayout _vTeclado = null;
    private EditText _txt = null;
    private CleanTECApp _app = null;
    private List<Button> _lBotones = null;
    private boolean _mayusculas = false;
    private boolean _NoTablet = false;
    private LinearLayout _lnyTeclas = null;

    //Constructor extendido de la clase. Simula un teclado en un frame layout customizado.
    public HelperButtonKeyboard(final CleanTECApp app, final FrameLayout vTecladoInflado, final EditText txt, final LinearLayout lnyTeclasInflado, final boolean numerico)
    {
        Button boton = null;
        try
        {
            if (app != null && vTecladoInflado != null && txt != null)
            {
                _app = app;
                _vTeclado = vTecladoInflado;
                _txt = txt;
                // _NoTablet is true only when the device is neither kind of tablet.
                if (!_app.EsTabletHuellas() && !_app.EsTabletZk()) { _NoTablet = true; }

                //Elemento para añadir botones de cambio de teclado.
                _lnyTeclas = lnyTeclasInflado;

                //Muestra el teclado de acuerdo con el layout inflado (keyboard o keypad).
                _lBotones = new ArrayList<Button>();
                // Digits are always wired; the letters, Ñ key and punctuation below are added only
                // for the full keyboard. A lookup that finds no view adds null, which the loops
                // below skip.
                _lBotones.add((Button)vTecladoInflado.findViewById(R.id.bt_0));
                _lBotones.add((Button)vTecladoInflado.findViewById(R.id.bt_1));
                _lBotones.add((Button)vTecladoInflado.findViewById(R.id.bt_2));
                _lBotones.add((Button)vTecladoInflado.findViewById(R.id.bt_3));
                _lBotones.add((Button)vTecladoInflado.findViewById(R.id.bt_4));
                _lBotones.add((Button)vTecladoInflado.findViewById(R.id.bt_5));
                _lBotones.add((Button)vTecladoInflado.findViewById(R.id.bt_6));
                _lBotones.add((Button)vTecladoInflado.findViewById(R.id.bt_7));
                _lBotones.add((Button)vTecladoInflado.findViewById(R.id.bt_8));
                _lBotones.add((Button)vTecladoInflado.findViewById(R.id.bt_9));

                if (!numerico)
                {
                    _lBotones.add((Button)vTecladoInflado.findViewById(R.id.bt_q));
                    _lBotones.add((Button)vTecladoInflado.findViewById(R.id.bt_w));
                    _lBotones.add((Button)vTecladoInflado.findViewById(R.id.bt_e));
                    _lBotones.add((Button)vTecladoInflado.findViewById(R.id.bt_r));
                    _lBotones.add((Button)vTecladoInflado.findViewById(R.id.bt_t));
                    _lBotones.add((Button)vTecladoInflado.findViewById(R.id.bt_y));
                    _lBotones.add((Button)vTecladoInflado.findViewById(R.id.bt_u));
                    _lBotones.add((Button)vTecladoInflado.findViewById(R.id.bt_i));
                    _lBotones.add((Button)vTecladoInflado.findViewById(R.id.bt_o));
                    _lBotones.add((Button)vTecladoInflado.findViewById(R.id.bt_p));
                    _lBotones.add((Button)vTecladoInflado.findViewById(R.id.bt_a));
                    _lBotones.add((Button)vTecladoInflado.findViewById(R.id.bt_s));
                    _lBotones.add((Button)vTecladoInflado.findViewById(R.id.bt_d));
                    _lBotones.add((Button)vTecladoInflado.findViewById(R.id.bt_f));
                    _lBotones.add((Button)vTecladoInflado.findViewById(R.id.bt_g));
                    _lBotones.add((Button)vTecladoInflado.findViewById(R.id.bt_h));
                    _lBotones.add((Button)vTecladoInflado.findViewById(R.id.bt_j));
                    _lBotones.add((Button)vTecladoInflado.findViewById(R.id.bt_k));
                    _lBotones.add((Button)vTecladoInflado.findViewById(R.id.bt_l));
                    _lBotones.add((Button)vTecladoInflado.findViewById(R.id.bt_ene));
                    _lBotones.add((Button)vTecladoInflado.findViewById(R.id.bt_z));
                    _lBotones.add((Button)vTecladoInflado.findViewById(R.id.bt_x));
                    _lBotones.add((Button)vTecladoInflado.findViewById(R.id.bt_c));
                    _lBotones.add((Button)vTecladoInflado.findViewById(R.id.bt_v));
                    _lBotones.add((Button)vTecladoInflado.findViewById(R.id.bt_b));
                    _lBotones.add((Button)vTecladoInflado.findViewById(R.id.bt_n));
                    _lBotones.add((Button)vTecladoInflado.findViewById(R.id.bt_m));
                    _lBotones.add((Button)vTecladoInflado.findViewById(R.id.bt_coma));
                    _lBotones.add((Button)vTecladoInflado.findViewById(R.id.bt_punto));
                    _lBotones.add((Button)vTecladoInflado.findViewById(R.id.bt_guion));
                }

                //Evento asignado de click.
                for (final Button b : _lBotones)
                {
                    if (b != null)
                    {
                        // Zk tablets scale keys by 2.5, other tablets by 2.
                        if (!_NoTablet)
                        {
                            if (app.EsTabletZk()) { ModifyHeight(b, 2.5d); }
                            else { ModifyHeight(b, 2d); }
                        }
                        else if (app.EsTabletZk()) { ModifyHeight(b, 2.5d); }

                        // Every key shares one handler; the text typed is whatever the button
                        // currently shows, so it follows the upper/lower case toggle.
                        b.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final Button b = (Button) v;
                                TeclaPulsada(b);
                            }
                        });
                    }
                }

                //Evento asignado de "BackSpace".
                boton = (Button)vTecladoInflado.findViewById(R.id.bt_Del);
                if (boton != null)
                {
                    if (!_NoTablet)
                    {
                        if (app.EsTabletZk()) { ModifyHeight(boton, 2.5d); }
                        else { ModifyHeight(boton, 2d); }
                    }
                    else if (app.EsTabletZk()) { ModifyHeight(boton, 2.5d); }

                    boton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BorrarPulsada();
                        }
                    });
                }

                //Evento asignado de "Mayúsculas".
                boton = (Button)vTecladoInflado.findViewById(R.id.bt_may);
                if (boton != null)
                {
                    if (!_NoTablet)
                    {
                        if (app.EsTabletZk()) { ModifyHeight(boton, 2.5d); }
                        else { ModifyHeight(boton, 2d); }
                    }
                    else if (app.EsTabletZk()) { ModifyHeight(boton, 2.5d); }

                    boton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CambiarMayusculas();
                        }
                    });
                }

                //Conmuta entre teclados si procede.
                if (lnyTeclasInflado != null)
                {
                    boton = (Button) vTecladoInflado.findViewById(R.id.bt_num);
                    if (boton != null)
                    {
                        if (!_NoTablet)
                        {
                            if (app.EsTabletZk()) { ModifyHeight(boton, 2.5d); }
                            else { ModifyHeight(boton, 2d); }
                        }
                        else if (app.EsTabletZk()) { ModifyHeight(boton, 2.5d); }

                        boton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CambiarATecladoNumerico();
                            }
                        });
                    }
                    else
                    {
                        boton = (Button) vTecladoInflado.findViewById(R.id.bt_abc);
                        if (boton != null)
                        {
                            if (!_NoTablet)
                            {
                                if (app.EsTabletZk()) { ModifyHeight(boton, 2.5d); }
                                else { ModifyHeight(boton, 2d); }
                            }
                            else if (app.EsTabletZk()) { ModifyHeight(boton, 2.5d); }

                            boton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CambiarATecladoCompleto();
                                }
                            });
                        }
                    }
                }
                else
                {
                    // Without a container there is nothing to swap, so the switch key is hidden.
                    boton = (Button) vTecladoInflado.findViewById(R.id.bt_num);
                    if (boton != null) { boton.setVisibility(View.GONE); }
                }
            }
        }
        catch (Exception ex)
        {
            _app.Log().LogError("Error HelperButtonKeyboard.", ex);
        }
    }

    /**
     * Full keyboard without layout switching.
     */
    public HelperButtonKeyboard(CleanTECApp app, FrameLayout vTecladoInflado, EditText txt)
    {
        this(app, vTecladoInflado, txt, null, false);
    }

    //Ajusta el alto del botón indicado.
    private void ModifyHeight(final Button b, final Double porcentaje)
    {
        try
        {
            // Factors of 1 or below zero change nothing and are ignored.
            if (b != null && porcentaje > 0 && porcentaje != 1)
            {
                ViewGroup.LayoutParams layoutB = b.getLayoutParams();
                int newHeightB = layoutB.height;

                // Only a fixed pixel height can be multiplied, e.g. 40 px * 2.5 = 100 px.
                // MATCH_PARENT and WRAP_CONTENT are negative, so those keys get larger text
                // instead.
                if (newHeightB > 0)
                {
                    newHeightB = (int) (newHeightB * porcentaje);

                    if (newHeightB > 0)
                    {
                        layoutB.height = newHeightB;
                        b.setLayoutParams(layoutB);
                    }
                }
                else
                {
                    // Factor above 2 (the 2.5 case) gets 29sp text with tighter margins and
                    // padding; the factor 2 case gets 18sp.
                    if (porcentaje > 2)
                    {
                        b.setTextSize(TypedValue.COMPLEX_UNIT_PX, _app.getResources().getDimension(R.dimen.font_29sp));
                        if (b.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)
                        {
                            ((ViewGroup.MarginLayoutParams)b.getLayoutParams()).setMargins(1, 4, 1, 4);
                        }

                        b.setPadding(4, 6, 4, 6);

                        b.requestLayout();
                    }
                    else { b.setTextSize(TypedValue.COMPLEX_UNIT_PX, _app.getResources().getDimension(R.dimen.font_18sp)); }
                }
            }
        }
        catch (Exception ex)
        {
            //Error desconocido. Avisa por log.
            _app.Log().LogError("Error ActivityFichajeHuella.ModifyHeight.", ex);
        }
    }

    //Evento ejecutado al pulsar un botón sobre este teclado customizado.
    private void TeclaPulsada(final Button b)
    {
        if (b != null && _txt != null)
        {
            try
            {
                // Always appends at the end, whatever the cursor position. setText runs any
                // InputFilter on the field, so a filter can still reject the key.
                String s = _txt.getText().toString() + b.getText().toString();
                _txt.setText(s);
            }
            catch (Exception ex)
            {
                //Error desconocido. Avisa por log.
                _app.Log().LogError("Error ActivityFichajeHuella.TeclaPulsada.", ex);
            }
        }
    }

    //Método de borrado del último carácter de la cadena de texto del editText.
    private void BorrarPulsada()
    {
        try
        {
            if (_txt == null) { return; }
            String s = _txt.getText().toString();
            // An empty field is left as is.
            if (s.length() > 0)
            {
                s = s.substring(0, s.length() - 1);
                _txt.setText(s);
            }
        }
        catch (Exception ex)
        {
            //Error desconocido. Avisa por log.
            _app.Log().LogError("Error ActivityFichajeHuella.BorrarPulsada.", ex);
        }
    }

    //Evento ejecutado al cambiar el tipo de caracteres del botón (mayúsculas / minúsculas).
    private void CambiarMayusculas()
    {
        try
        {
            // Called before the keys are collected: nothing to toggle.
            if (_lBotones == null) { return; }
            //Cambia el carácter de mayúsculas teniendo en cuenta el istado de los botones.
            _mayusculas = !_mayusculas;
            for (final Button b : _lBotones)
            {
                if (b != null)
                {
                    final String s = b.getText().toString();
                    // A fixed locale keeps case mapping independent of the device language. Digits
                    // and punctuation pass through unchanged.
                    b.setText(_mayusculas ? s.toUpperCase(Locale.FRANCE) : s.toLowerCase(Locale.FRANCE));
                }
            }

            //Modifica el carácter del botón según estado.
            Button b = (Button)_vTeclado.findViewById(R.id.bt_may);
            // The Mayúsculas key label shows the current state: "MAY" when on, "May" when off.
            if (_mayusculas)
            {
                b.setText("MAY");
                b.setTypeface(b.getTypeface(), Typeface.BOLD_ITALIC);
            }
            else
            {
                b.setText("May");
                b.setTypeface(null);
            }
        }
        catch (Exception ex)
        {
            //Error desconocido. Avisa por log.
            _app.Log().LogError("Error ActivityFichajeHuella.CambiarMayusculas.", ex);
        }
    }

    //Método para cambiar a teclado numérico.
    private void CambiarATecladoNumerico()
    {
        try
        {
            if (_vTeclado == null || _lnyTeclas == null) { return; }

            // The old key layout is removed before the new one is added, so only one set of keys
            // is ever shown.
            _vTeclado.removeView(_lnyTeclas);
            // Inflated with attachToRoot false so that addView below attaches it exactly once.
            LinearLayout lnyTeclas = (LinearLayout) ((LayoutInflater)_app.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.buttons_keypad, _vTeclado, false);

            _vTeclado.addView(lnyTeclas);
            // A new helper wires the new keys in numeric mode; this instance keeps its references
            // to the removed buttons.
            new HelperButtonKeyboard(_app, _vTeclado, _txt, lnyTeclas, true);
        }
        catch (Exception ex)
        {
            //Error desconocido. Avisa por log.
            _app.Log().LogError("Error ActivityFichajeHuella.CambiarATecladoNumerico.", ex);
        }
    }

    //Método para cambiar a teclado completo.
    private void CambiarATecladoCompleto()
    {
        try
        {
            if (_vTeclado == null || _lnyTeclas == null) { return; }

            _vTeclado.removeView(_lnyTeclas);
            LinearLayout lnyTeclas = (LinearLayout) ((LayoutInflater)_app.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.buttons_keyboard, _vTeclado, false);

            _vTeclado.addView(lnyTeclas);
            // Same as the numeric switch, but inflates the full keyboard and wires its letter
            // keys.
            new HelperButtonKeyboard(_app, _vTeclado, _txt, lnyTeclas, false);
        }
        catch (Exception ex)
        {
            //Error desconocido. Avisa por log.
            _app.Log().LogError("Error ActivityFichajeHuella.CambiarATecladoCompleto.", ex);
        }
    }
}
