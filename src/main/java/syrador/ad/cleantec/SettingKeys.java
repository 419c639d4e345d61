package syrador.ad.cleantec;

/**
 * Keys of the app's settings in the default SharedPreferences, written by the preference screens
 * (res/xml/activity_configuracion.xml, activity_config_gplay.xml). Each value is its own name.
 */
public final class SettingKeys {
	public static final String ws_url = "ws_url";
	public static final String ws_url_backup = "ws_url_backup";
	public static final String ws_user = "ws_user";
	public static final String ws_pass = "ws_pass";
	public static final String ws_timeout = "ws_timeout";
	public static final String ws_subdominio = "ws_subdominio";
	public static final String ignorar_parametro_url_ws = "ignorar_parametro_url_ws";
	public static final String pass_aplicacion = "pass_aplicacion";

	private SettingKeys() {
	}
}
