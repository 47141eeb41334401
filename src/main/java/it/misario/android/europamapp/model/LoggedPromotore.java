package it.misario.android.europamapp.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The logged-in promotore's credentials live in the default SharedPreferences. Instances are only
 * built from those preferences, so they are read-only snapshots.
 */
public class LoggedPromotore {
	private String username;
	private String password;

	public static final String LOGGED_PROMOTORE_USERNAME = "loggedpromotoreusername";
	public static final String LOGGED_PROMOTORE_PASSWORD = "loggedpromotorepassword";

	private LoggedPromotore(String username, String password) {
		this.password = password;
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public String getUsername() {
		return username;
	}	

	/**
	 * Metodo che restituisce un utente statico LoggedPromotore loggato
	 *
	 * @param context - Un contesto generico
	 * @return - Un oggetto di tipo LoggedPromotore
	 */
	public static LoggedPromotore getLoggedPromotore(Context context){
		// Checked first so the empty-string defaults below are never returned for a missing login.
		if (!isLoggedPromotore(context)){
			return null;
		}
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		String username = sharedPref.getString(LOGGED_PROMOTORE_USERNAME, "");
		String password = sharedPref.getString(LOGGED_PROMOTORE_PASSWORD, "");
		return new LoggedPromotore(username,password);
	}

	/**
	 * Metodo che verifica se un utente è attualmente loggato o meno
	 * @param context - Un contesto generico
	 * @return Vero se l'utente è loggato, falso altrimenti
	 */
	public static boolean isLoggedPromotore(Context context){
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		// Both keys must be present. If only one key is present, the user counts as logged out.
		return (sharedPref.contains(LOGGED_PROMOTORE_USERNAME) && sharedPref.contains(LOGGED_PROMOTORE_PASSWORD));
	}

	/**
	 * Metodo che setta un utente come loggato in locale
	 * @param context - Un contesto generico
	 * @param username - Lo username
	 * @param password - La password
	 */
	public static void loginPromotore(Context context, String username, String password){
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(LOGGED_PROMOTORE_USERNAME,username);
		editor.putString(LOGGED_PROMOTORE_PASSWORD,password);
		// commit writes synchronously, so isLoggedPromotore sees the login as soon as this
		// returns.
		editor.commit();
		PuntiVenditaFactory.resetPuntiVendita();
	}

	/**
	 * Metodo che setta un utente come non loggato e azzera i punti vendita e i survey da inviare
	 * @param context - Un contesto generico
	 */
	public static void logoutPromotore(Context context){
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.remove(LOGGED_PROMOTORE_USERNAME);
		editor.remove(LOGGED_PROMOTORE_PASSWORD);
		editor.commit();
		// The in-memory points of sale and pending surveys are cleared after the keys are removed.
		// This runs on every call, even when nobody was logged in.
		PuntiVenditaFactory.resetPuntiVendita();
		SurveyDaInviare.reset();
	}
}
