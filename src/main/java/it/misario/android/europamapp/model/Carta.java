/*
 * Holds a card code and its description, with no other behaviour. toString renders both fields and
 * prints null for any field that was never set.
 */
package it.misario.android.europamapp.model;

public class Carta{
	
	String carta_codice;
	String carta_descrizione;
	
	public String getCarta_codice() {
		return carta_codice;
	}
	public void setCarta_codice(String carta_codice) {
		this.carta_codice = carta_codice;
	}
	public String getCarta_descrizione() {
		return carta_descrizione;
	}
	public void setCarta_descrizione(String carta_descrizione) {
		this.carta_descrizione = carta_descrizione;
	}
	
	@Override
	public String toString() {
		return "Carta [carta_codice=" + carta_codice + ", carta_descrizione="
				+ carta_descrizione + "]";
	}
	
	
}
