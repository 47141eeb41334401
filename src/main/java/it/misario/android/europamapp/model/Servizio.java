/*
 * Holds a service code and its description. toString prints both fields, with null for unset ones,
 * and this is the text that PuntoVendita's toCsv and toString show for each service.
 */
package it.misario.android.europamapp.model;

public class Servizio {
	
	String servizio_codice;
	String servizio_descrizione;
	
	
	public String getServizio_codice() {
		return servizio_codice;
	}
	public void setServizio_codice(String servizio_codice) {
		this.servizio_codice = servizio_codice;
	}
	public String getServizio_descrizione() {
		return servizio_descrizione;
	}
	public void setServizio_descrizione(String servizio_descrizione) {
		this.servizio_descrizione = servizio_descrizione;
	}
	
	@Override
	public String toString() {
		return "Servizio [servizio_codice=" + servizio_codice
				+ ", servizio_descrizione=" + servizio_descrizione + "]";
	}
	
	

}
