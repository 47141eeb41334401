/*
 * Mutable value object for one price row: a product code, a price level, the amount, and the date
 * and time from which the price applies. It only has getters and setters, so every field stays
 * null until it is set.
 */
package it.misario.android.europamapp.model;

import java.sql.Time;
import java.util.Date;

public class Prezzo {
	
	String prodotto_codice;
	String livello_prezzo;
	/**
	 * The price is a boxed Double, so an unset price reads as null rather than 0.0.
	 */
	Double prezzo;
	Date data_inizio_validita;
	/**
	 * The time of day is kept in its own java.sql.Time field, separate from the date in
	 * data_inizio_validita.
	 */
	Time ora_inizio_validita;
	
	public String getProdotto_codice() {
		return prodotto_codice;
	}
	public void setProdotto_codice(String prodotto_codice) {
		this.prodotto_codice = prodotto_codice;
	}
	public String getLivello_prezzo() {
		return livello_prezzo;
	}
	public void setLivello_prezzo(String livello_prezzo) {
		this.livello_prezzo = livello_prezzo;
	}
	public Double getPrezzo() {
		return prezzo;
	}
	public void setPrezzo(Double prezzo) {
		this.prezzo = prezzo;
	}
	public Date getData_inizio_validita() {
		return data_inizio_validita;
	}
	public void setData_inizio_validita(Date data_inizio_validita) {
		this.data_inizio_validita = data_inizio_validita;
	}
	public Time getOra_inizio_validita() {
		return ora_inizio_validita;
	}
	public void setOra_inizio_validita(Time ora_inizio_validita) {
		this.ora_inizio_validita = ora_inizio_validita;
	}
	
	
	

}
