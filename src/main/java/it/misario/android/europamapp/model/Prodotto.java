/*
 * Holds a product code and its description. Its toString prints both fields, with null for unset
 * ones, and this text is what PuntoVendita's toCsv and toString show for each product.
 */
package it.misario.android.europamapp.model;

public class Prodotto {
	
	String prodotto_codice;
	String prodotto_descrizione;
	
	public String getProdotto_codice() {
		return prodotto_codice;
	}
	public void setProdotto_codice(String prodotto_codice) {
		this.prodotto_codice = prodotto_codice;
	}
	public String getProdotto_descrizione() {
		return prodotto_descrizione;
	}
	public void setProdotto_descrizione(String prodotto_descrizione) {
		this.prodotto_descrizione = prodotto_descrizione;
	}
	
	@Override
	public String toString() {
		return "Prodotto [prodotto_codice=" + prodotto_codice
				+ ", prodotto_descrizione=" + prodotto_descrizione + "]";
	}
	
	

}
