package syrador.ad.cleantec;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;

/**
 * Full settings screen built from activity_configuracion. Summaries mirror current values, except
 * password fields, which only get a placeholder when empty.
 */
public class ActivityConfiguracion extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	private CleanTECApp _app = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {

			addPreferencesFromResource(R.xml.activity_configuracion);

			_app = (CleanTECApp) this.getApplication();
			if( !_app.EsTabletHuellas() && !_app.EsTabletZk() && !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_RotarPantalla)) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			setTitle( getResources().getString(R.string.lb_configuracion ) );

			for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++) {
				initSummary(getPreferenceScreen().getPreference(i));
			}

			// "exitlink" is used as a button: clicking it closes the settings instead of editing a
			// value.
			Preference button_salir = getPreferenceManager().findPreference("exitlink");
			if (button_salir != null) {
				button_salir.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {
						// From Lollipop on, the whole task is finished and removed from recents.
						// Older versions only finish this activity.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							finishAndRemoveTask();
						}
						else {
							ActivityConfiguracion.this.finish();
						}
						return true;
					}
				});
			}

			// If this key is bound to another preference type, the cast throws. The outer catch
			// then logs it and skips the rest of onCreate.
			final CheckBoxPreference bt_traducciones = (CheckBoxPreference) getPreferenceManager().findPreference("identifica_traducciones");
			if (bt_traducciones != null) {
				bt_traducciones.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						// The checkbox still holds the old value here, so the new state is its negation
						_app.LoadTraducciones( ! bt_traducciones.isChecked() );
						return true;
					}
				});
			}
		} catch (Exception e) {
			_app.Log().LogError("Error ActivityConfiguracion.onCreate.", e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		} catch (Exception e) {
			_app.Log().LogError("Error ActivityConfiguracion.onResume ", e);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		} catch (Exception e) {
			_app.Log().LogError("Error ActivityConfiguracion.onPause.", e);
		}
	}

	private void initSummary(Preference p) {
		try {
			if (p instanceof PreferenceCategory) {
				PreferenceCategory pCat = (PreferenceCategory) p;
				if( pCat.getTitle().equals("Seguridad") ){
					pCat.setTitle( getResources().getString(R.string.lb_seguridad ) );
				}
				else if( pCat.getTitle().equals("Desarrollo - Otros") ){
					pCat.setTitle( getResources().getString(R.string.lb_desarrollo_otros ) );
				}
				for (int i = 0; i < pCat.getPreferenceCount(); i++) {
					initSummary(pCat.getPreference(i));
				}
			}
			else {
				updatePrefSummary(p);
			}
		} catch (Exception e) {
			_app.Log().LogError("Error updatePrefSummary.", e);
		}
	}

	private void updatePrefSummary(Preference p) {
		if (p == null) {
			return;
		}

		try {
			// These two types are tested before the plain EditTextPreference branch. If either one
			// extends it, it is handled here and never reaches the generic value-as-summary code
			// below.
			if (p instanceof EncryptedEditTextPreference) {
				EncryptedEditTextPreference editTextPref = (EncryptedEditTextPreference) p;
				// A summary is set only when the password is empty. Once a value exists, the
				// summary is left as is, so the password never appears on screen.
				if (p.getKey().equals( SettingKeys.ws_pass )) {
					if (editTextPref.getText() == null) {
						p.setSummary(getResources().getString(R.string.lb_pass_acceso_web_service));
					} else if (editTextPref.getText().equals("")) {
						p.setSummary(getResources().getString(R.string.lb_pass_acceso_web_service));
					}
				}
				else if (p.getKey().equals( SettingKeys.pass_aplicacion ) ) {
					// The title is always replaced, whether or not a password has been stored.
					p.setTitle(getResources().getString(R.string.lb_password_configuracion));
					if (editTextPref.getText() == null) {
						p.setSummary(getResources().getString(R.string.lb_password_configuracion));
					} else if (editTextPref.getText().equals("")) {
						p.setSummary(getResources().getString(R.string.lb_password_configuracion));
					}
				}

			} else if (p instanceof EditIntegerPreference) {
				EditIntegerPreference editIntegerPref = (EditIntegerPreference) p;

				// ws_timeout also appears in the EditTextPreference branch. That branch only
				// applies if the key is bound to a plain text preference.
				if( p.getKey().equals( SettingKeys.ws_timeout) ) {
					p.setTitle( getResources().getString(R.string.lb_ws_timeout ) );
					if (editIntegerPref.getText() == null) {
						p.setSummary( getResources().getString( R.string.lb_tiempo_espera_web_service ) );
					} else if (editIntegerPref.getText().equals("")) {
						p.setSummary( getResources().getString( R.string.lb_tiempo_espera_web_service ) );
					} else {
						p.setSummary(editIntegerPref.getText());
					}
				}
				else if (p.getKey().equals("CodEmpldEmparejamiento") ){
					p.setTitle(getResources().getString(R.string.lb_empleado_emparejamiento));
					if (editIntegerPref.getText() == null) {
						p.setSummary(getResources().getString(R.string.lb_empleado_emparejamiento));
					} else if (editIntegerPref.getText().equals("")) {
						p.setSummary( getResources().getString(R.string.lb_empleado_emparejamiento));
					} else {
						p.setSummary(editIntegerPref.getText());
					}
				}

			} else if (p instanceof EditTextPreference) {
				EditTextPreference editTextPref = (EditTextPreference) p;

				// Passwords bound to a plain text preference are also kept out of the summary.
				if ( p.getKey().equals( SettingKeys.ws_pass) || p.getKey().equals( SettingKeys.pass_aplicacion ) ) {
					return;
				}

				// Only titles are set here. ws_url and ws_url_backup keep their XML titles but
				// still get placeholders below.
				if (p.getKey().equals( SettingKeys.ws_user)) {
					p.setTitle( getResources().getString(R.string.lb_ws_usuario ) );
				} else if (p.getKey().equals( SettingKeys.ws_timeout)) {
					p.setTitle( getResources().getString(R.string.lb_ws_timeout ) );
				}
				else if (p.getKey().equals("Identificador_Terminal") ){
					p.setTitle( getResources().getString(R.string.lb_identificador_terminal ) );
				}
				else if (p.getKey().equals("CodigoEmparejamiento") ){
					p.setTitle( getResources().getString(R.string.lb_codigo_emparejamiento ) );
				}
				else if (p.getKey().equals("EmailEmparejamiento") ){
					p.setTitle( getResources().getString(R.string.lb_email_emparejamiento ) );
				}
				else if (p.getKey().equals("CodEmpldEmparejamiento") ){
					p.setTitle( getResources().getString(R.string.lb_empleado_emparejamiento ) );
				}
				else if (p.getKey().equals("CodAlfEmpldEmparejamiento") ){
					p.setTitle( getResources().getString(R.string.lb_cod_empleado_emparejamiento ) );
				}

				// Null and empty text share the per-key placeholder. Any non-empty text becomes
				// the summary verbatim.
				if (editTextPref.getText() == null   ) {
					if (p.getKey().equals(SettingKeys.ws_url)){ p.setSummary( getResources().getString( R.string.lb_direccion_web_web_service));}
					if (p.getKey().equals(SettingKeys.ws_url_backup)) { p.setSummary( getResources().getString(R.string.lb_direccion_web_backup_web_service));}
					if (p.getKey().equals(SettingKeys.ws_user)){ p.setSummary( getResources().getString(R.string.lb_usuario_acceso_web_service));}
					if (p.getKey().equals(SettingKeys.ws_timeout)){ p.setSummary( getResources().getString(R.string.lb_tiempo_espera_web_service));}
					if (p.getKey().equals("Identificador_Terminal")){ p.setSummary( getResources().getString(R.string.lb_identificador_terminal));}
					if (p.getKey().equals("CodigoEmparejamiento")){ p.setSummary( getResources().getString(R.string.lb_codigo_emparejamiento));}
					if (p.getKey().equals("EmailEmparejamiento")){ p.setSummary( getResources().getString(R.string.lb_email_emparejamiento));}
					if (p.getKey().equals("CodEmpldEmparejamiento")){ p.setSummary( getResources().getString(R.string.lb_empleado_emparejamiento));}
					if (p.getKey().equals("CodAlfEmpldEmparejamiento")){ p.setSummary( getResources().getString(R.string.lb_cod_empleado_emparejamiento));}
				} else if( editTextPref.getText().equals("") ){
					if (p.getKey().equals(SettingKeys.ws_url)){ p.setSummary( getResources().getString( R.string.lb_direccion_web_web_service));}
					if (p.getKey().equals(SettingKeys.ws_url_backup)) { p.setSummary( getResources().getString(R.string.lb_direccion_web_backup_web_service));}
					if (p.getKey().equals(SettingKeys.ws_user)){ p.setSummary( getResources().getString(R.string.lb_usuario_acceso_web_service));}
					if (p.getKey().equals(SettingKeys.ws_timeout)){ p.setSummary( getResources().getString(R.string.lb_tiempo_espera_web_service));}
					if (p.getKey().equals("Identificador_Terminal")){ p.setSummary( getResources().getString(R.string.lb_identificador_terminal));}
					if (p.getKey().equals("CodigoEmparejamiento")){ p.setSummary( getResources().getString(R.string.lb_codigo_emparejamiento));}
					if (p.getKey().equals("EmailEmparejamiento")){ p.setSummary( getResources().getString(R.string.lb_email_emparejamiento));}
					if (p.getKey().equals("CodEmpldEmparejamiento")){ p.setSummary( getResources().getString(R.string.lb_empleado_emparejamiento));}
					if (p.getKey().equals("CodAlfEmpldEmparejamiento")){ p.setSummary( getResources().getString(R.string.lb_cod_empleado_emparejamiento));}
				} else {
					if (! editTextPref.getText().equals("")) {
						p.setSummary(editTextPref.getText());
					}
				}

			} else if (p instanceof CheckBoxPreference) {
				// Checkbox summaries are fixed resource texts, independent of the checked state.
				if( p.getKey().equals( SettingKeys.ignorar_parametro_url_ws) ) {
					p.setTitle( getResources().getString( R.string.lb_ignorar_parametro_cambio_url_ws) );
					p.setSummary( getResources().getString( R.string.lb_ignorar_parametro_cambio_url_ws) );
				}
				else if( p.getKey().equals("usar_vbarcodescaner") ) {
					p.setTitle( getResources().getString( R.string.lb_usar_vbarcodescaner) );
					p.setSummary( getResources().getString( R.string.lb_usar_vbarcodescaner) );
				}
				else if( p.getKey().equals("log_depuracion") ) {
					p.setTitle( getResources().getString( R.string.lb_log_depuracion ) );
					p.setSummary( getResources().getString( R.string.lb_guardar_log_depuracion) );
				}
				else if( p.getKey().equals("identifica_traducciones") ) {
					p.setTitle( getResources().getString( R.string.lb_identifica_traducciones ) );
					p.setSummary( getResources().getString( R.string.lb_identifica_traducciones) );
				}
			}
		} catch (Exception e) {
			_app.Log().LogError("Error updatePrefSummary.", e);
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {

        // Password changes are ignored here so their summaries are not rewritten on every change.
        if (key.equals( SettingKeys.ws_pass) || key.equals( SettingKeys.pass_aplicacion) ) {
			return;
		}
		// Keys stored outside this screen give null here, which updatePrefSummary returns on.
		Preference p = findPreference(key);
		updatePrefSummary(p);
	}
}
