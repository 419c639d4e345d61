package syrador.ad.cleantec;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;

/**
 * Settings screen built from activity_config_gplay. Summaries show each field's current value,
 * except for the two password keys, which never show their value.
 */
public class ActivityConfigGPlay extends PreferenceActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    private CleanTECApp _app = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.activity_config_gplay);

        try {
            _app = (CleanTECApp) this.getApplication();
            // Portrait is forced unless the device is one of the two tablet types or the
            // Term_RotarPantalla parameter allows rotation.
            if( !_app.EsTabletHuellas() && !_app.EsTabletZk() && !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_RotarPantalla)) {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            setTitle(getResources().getString(R.string.lb_configuracion));

            // Only top-level items are walked here; initSummary descends into categories itself.
            for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++) {
                initSummary(getPreferenceScreen().getPreference(i));
            }

            Preference pref_subdominio = this.findPreference("ws_subdominio" );
            if (pref_subdominio != null) {
                pref_subdominio.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // Build the web service URL from the entered sub-domain
                        if( newValue != null && newValue instanceof String ) {
                            String ws = ((String) newValue).trim();
                            if( ! ws.equals("")){
                                ws = "https://"+ ws+".saas-host.example/WebService/RegistrarServicio.asmx";
                                _app.SetWsUrl( ws );
                            }
                        }
                        // Always true, so the entry as typed, untrimmed, is still saved under
                        // ws_subdominio alongside the derived URL.
                        return true;
                    }
                });
            }

        } catch (Exception e) {
            _app.Log().LogError("Error ActivityConfigGPlay.onCreate.", e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Registered only while resumed and paired with onPause, so summaries refresh only
            // while the screen is visible.
            getPreferenceScreen().getSharedPreferences()
                    .registerOnSharedPreferenceChangeListener(this);
        } catch (Exception e) {
            _app.Log().LogError("Error ActivityConfigGPlay.onResume ", e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            getPreferenceScreen().getSharedPreferences()
                    .unregisterOnSharedPreferenceChangeListener(this);
        } catch (Exception e) {
            _app.Log().LogError("Error ActivityConfigGPlay.onPause.", e);
        }
    }

    private void initSummary(Preference p) {
        try {
            if (p instanceof PreferenceCategory) {
                PreferenceCategory pCat = (PreferenceCategory) p;
                // Titles are matched against the literal texts in the XML and replaced with
                // localized strings. Any other category title is kept.
                if (pCat.getTitle().equals("Seguridad")) {
                    pCat.setTitle(getResources().getString(R.string.lb_seguridad));
                } else if (pCat.getTitle().equals("Desarrollo - Otros")) {
                    pCat.setTitle(getResources().getString(R.string.lb_desarrollo_otros));
                }

                for (int i = 0; i < pCat.getPreferenceCount(); i++) {
                    initSummary(pCat.getPreference(i));
                }
            } else {
                updatePrefSummary(p);
            }
        } catch (Exception e) {
            _app.Log().LogError("Error updatePrefSummary.", e);
        }
    }

    /**
     * p may be null because findPreference returns null for keys that are not on this screen.
     */
    private void updatePrefSummary(Preference p) {
        if (p == null) {
            return;
        }

        try {
            if (p instanceof EditTextPreference) {
                EditTextPreference editTextPref = (EditTextPreference) p;

                // Password fields keep their XML summary so the stored value is never displayed.
                if ( p.getKey().equals( SettingKeys.ws_pass) || p.getKey().equals( SettingKeys.pass_aplicacion ) ) {
                    return;
                }

                // Null and empty text get the same placeholder. Only these three keys have one;
                // other empty fields keep their current summary.
                if (editTextPref.getText() == null   ) {
                    if (p.getKey().equals(SettingKeys.ws_subdominio)){ p.setSummary("Sub-Dominio");}
                    if (p.getKey().equals("Identificador_Terminal")){ p.setSummary( "Identificador de Terminal");}
                    if (p.getKey().equals("CodigoEmparejamiento")){ p.setSummary( "Código de Emparejamiento");}
                } else if( editTextPref.getText().equals("") ){
                    if (p.getKey().equals(SettingKeys.ws_subdominio)){ p.setSummary("Sub-Dominio");}
                    if (p.getKey().equals("Identificador_Terminal")){ p.setSummary( "Identificador de Terminal");}
                    if (p.getKey().equals("CodigoEmparejamiento")){ p.setSummary( "Código de Emparejamiento");}
                } else {
                if (! editTextPref.getText().equals("")) {
                        p.setSummary(editTextPref.getText());
                    }
                }

            } else if (p instanceof CheckBoxPreference) {
                // Checkbox summaries are fixed resource texts and do not reflect the checked
                // state.
                if (p.getKey().equals(SettingKeys.ignorar_parametro_url_ws)) {
                    p.setTitle(getResources().getString(R.string.lb_ignorar_parametro_cambio_url_ws));
                    p.setSummary(getResources().getString(R.string.lb_ignorar_parametro_cambio_url_ws));
                } else if (p.getKey().equals("usar_vbarcodescaner")) {
                    p.setTitle(getResources().getString(R.string.lb_usar_vbarcodescaner));
                    p.setSummary(getResources().getString(R.string.lb_usar_vbarcodescaner));
                } else if (p.getKey().equals("log_depuracion")) {
                    p.setTitle(getResources().getString(R.string.lb_log_depuracion));
                    p.setSummary(getResources().getString(R.string.lb_guardar_log_depuracion));
                } else if (p.getKey().equals("identifica_traducciones")) {
                    p.setTitle(getResources().getString(R.string.lb_identifica_traducciones));
                    p.setSummary(getResources().getString(R.string.lb_identifica_traducciones));
                }
            }
        } catch (Exception e) {
            _app.Log().LogError("Error updatePrefSummary.", e);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,String key) {

        if (key.equals( SettingKeys.ws_pass) || key.equals( SettingKeys.pass_aplicacion) ) {
            return;
        }
        // A key stored outside this screen gives null here, which updatePrefSummary ignores.
        Preference p = findPreference(key);
        updatePrefSummary(p);
    }
}
