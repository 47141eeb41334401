/*
 * Mutable record for one sales point: its codes and brand, address, phone numbers and email, plant
 * state, coordinates, four child lists (products, cards, services, prices), promoter credentials
 * and the date of the last survey. The child lists start empty, so their getters return null only
 * if a setter was given null. toCsv and toString flatten the record into a single line of text,
 * relying on each child's own toString for the lists.
 */
package it.misario.android.europamapp.model;

import java.util.ArrayList;
import java.util.GregorianCalendar;

public class PuntoVendita {

	String brand_codice; 
	String pv_codice; 
	String brand_descrizione; 
	String ragione_sociale_gestore; 
	String indirizzo;
	String cap;
	String localita;
	String provincia;
	String recapito_telefonico1; 
	String recapito_telefonico2; 
	String recapito_telefonico3; 
	String email;
	String stato_impianto_codice;
	String stato_impianto_descrizione;
	/**
	 * The flag is kept as a String, not a boolean, so it carries whatever text was set.
	 */
	String flag_impianto_marino;
	/**
	 * Primitive doubles default to 0.0, so an unset coordinate cannot be told apart from a real 0.
	 */
	double coordinata_longitudine;
	double coordinata_latitudine;
	/**
	 * The lists are created eagerly so callers can add items straight away without a null check.
	 */
	ArrayList<Prodotto> prodotti = new ArrayList<Prodotto>();
	ArrayList<Carta> carte = new ArrayList<Carta>();
	ArrayList<Servizio> servizi = new ArrayList<Servizio>();
	ArrayList<Prezzo> prezzi = new ArrayList<Prezzo>();
	String usernamePromotore;
	String passwordPromotore;
	/**
	 * Stays null until set, and toString then prints null for it.
	 */
	GregorianCalendar dataUltimoSurvey;
	
	public ArrayList<Prodotto> getProdotti() {
		return prodotti;
	}
	
	/**
	 * Stores the given list reference itself, so later changes the caller makes to that list show
	 * through here.
	 */
	public void setProdotti(ArrayList<Prodotto> prodotti) {
		this.prodotti = prodotti;
	}
	
	public ArrayList<Carta> getCarte() {
		return carte;
	}
	
	public void setCarte(ArrayList<Carta> carte) {
		this.carte = carte;
	}
	
	public ArrayList<Servizio> getServizi() {
		return servizi;
	}
	
	public void setServizi(ArrayList<Servizio> servizi) {
		this.servizi = servizi;
	}
	public ArrayList<Prezzo> getPrezzi() {
		return prezzi;
	}
	public void setPrezzi(ArrayList<Prezzo> prezzi) {
		this.prezzi = prezzi;
	}
	
	
	
	public String getPv_codice() {
		return pv_codice;
	}
	public void setPv_codice(String pv_codice) {
		this.pv_codice = pv_codice;
	}
	public String getBrand_codice() {
		return brand_codice;
	}
	public void setBrand_codice(String brand_codice) {
		this.brand_codice = brand_codice;
	}
	public String getBrand_descrizione() {
		return brand_descrizione;
	}
	public void setBrand_descrizione(String brand_descrizione) {
		this.brand_descrizione = brand_descrizione;
	}
	public String getRagione_sociale_gestore() {
		return ragione_sociale_gestore;
	}
	public void setRagione_sociale_gestore(String ragione_sociale_gestore) {
		this.ragione_sociale_gestore = ragione_sociale_gestore;
	}
	public String getIndirizzo() {
		return indirizzo;
	}
	public void setIndirizzo(String indirizzo) {
		this.indirizzo = indirizzo;
	}
	public String getCap() {
		return cap;
	}
	public void setCap(String cap) {
		this.cap = cap;
	}
	public String getLocalita() {
		return localita;
	}
	public void setLocalita(String localita) {
		this.localita = localita;
	}
	public String getProvincia() {
		return provincia;
	}
	public void setProvincia(String provincia) {
		this.provincia = provincia;
	}
	public String getRecapito_telefonico1() {
		return recapito_telefonico1;
	}
	public void setRecapito_telefonico1(String recapito_telefonico1) {
		this.recapito_telefonico1 = recapito_telefonico1;
	}
	public String getRecapito_telefonico2() {
		return recapito_telefonico2;
	}
	public void setRecapito_telefonico2(String recapito_telefonico2) {
		this.recapito_telefonico2 = recapito_telefonico2;
	}
	public String getRecapito_telefonico3() {
		return recapito_telefonico3;
	}
	public void setRecapito_telefonico3(String recapito_telefonico3) {
		this.recapito_telefonico3 = recapito_telefonico3;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getStato_impianto_codice() {
		return stato_impianto_codice;
	}
	public void setStato_impianto_codice(String stato_impianto_codice) {
		this.stato_impianto_codice = stato_impianto_codice;
	}
	public String getStato_impianto_descrizione() {
		return stato_impianto_descrizione;
	}
	public void setStato_impianto_descrizione(String stato_impianto_descrizione) {
		this.stato_impianto_descrizione = stato_impianto_descrizione;
	}
	public String getFlag_impianto_marino() {
		return flag_impianto_marino;
	}
	public void setFlag_impianto_marino(String flag_impianto_marino) {
		this.flag_impianto_marino = flag_impianto_marino;
	}
	public double getCoordinata_longitudine() {
		return coordinata_longitudine;
	}
	public void setCoordinata_longitudine(double coordinata_longitudine) {
		this.coordinata_longitudine = coordinata_longitudine;
	}
	public double getCoordinata_latitudine() {
		return coordinata_latitudine;
	}
	public void setCoordinata_latitudine(double coordinata_latitudine) {
		this.coordinata_latitudine = coordinata_latitudine;
	}
	
	
	
	public GregorianCalendar getDataUltimoSurvey() {
		return dataUltimoSurvey;
	}
	public void setDataUltimoSurvey(GregorianCalendar dataUltimoSurvey) {
		this.dataUltimoSurvey = dataUltimoSurvey;
	}
	public String getPasswordPromotore() {
		return passwordPromotore;
	}
	public void setPasswordPromotore(String passwordPromotore) {
		this.passwordPromotore = passwordPromotore;
	}
	public String getUsernamePromotore() {
		return usernamePromotore;
	}
	public void setUsernamePromotore(String usernamePromotore) {
		this.usernamePromotore = usernamePromotore;
	}
	/**
	 * Builds one line with 21 quoted, comma-separated columns. pv_codice comes first and the
	 * promoter credentials and last survey date are left out. Every column after the first has a
	 * space inside its opening quote. For example, pv_codice A1 and brand_codice B give "A1"," B".
	 * Unset string fields appear as the text null.
	 */
	public String toCsv(){
		
		String out = "\"" + pv_codice  + "\""  ;
		out +=  ",\" " + brand_codice  + "\"" ;
		out +=  ",\" " + brand_descrizione  + "\"" ;
		out +=  ",\" " + ragione_sociale_gestore  + "\"" ;
		out +=  ",\" " + indirizzo  + "\"" ;
		out +=  ",\" " + cap  + "\"" ;
		out +=  ",\" " + localita  + "\"" ;
		out +=  ",\" " + provincia  + "\"" ;
		out +=  ",\" " + recapito_telefonico1  + "\"" ;
		out +=  ",\" " + recapito_telefonico2  + "\"" ;
		out +=  ",\" " + recapito_telefonico3  + "\"" ;
		out +=  ",\" " + email  + "\"" ;
		out +=  ",\" " + stato_impianto_codice  + "\"" ;
		out +=  ",\" " + stato_impianto_descrizione  + "\"" ;
		out +=  ",\" " + flag_impianto_marino  + "\"" ;
		// Longitude comes before latitude. Doubles print through Double.toString, so 9.19 becomes
		// " 9.19" and an unset value becomes " 0.0".
		out +=  ",\" " + coordinata_longitudine  + "\"" ;
		out +=  ",\" " + coordinata_latitudine  + "\"" ;
		// Lists print through ArrayList.toString, for example [Prodotto [prodotto_codice=X,
		// prodotto_descrizione=Y]], so a single quoted column can contain commas. Prezzo defines
		// no toString of its own, so its entries print in the default Object form.
		out +=  ",\" " + prodotti  + "\"" ;
		out +=  ",\" " + carte  + "\"" ;
		out +=  ",\" " + servizi  + "\"" ;
		out +=  ",\" " + prezzi  + "\"" ;
		return out;
		
		
	}
	/**
	 * Unlike toCsv, this output includes every field, among them the promoter credentials and
	 * dataUltimoSurvey in GregorianCalendar's own toString form.
	 */
	@Override
	public String toString() {
		return "PuntoVendita{" +
				"brand_codice='" + brand_codice + '\'' +
				", pv_codice='" + pv_codice + '\'' +
				", brand_descrizione='" + brand_descrizione + '\'' +
				", ragione_sociale_gestore='" + ragione_sociale_gestore + '\'' +
				", indirizzo='" + indirizzo + '\'' +
				", cap='" + cap + '\'' +
				", localita='" + localita + '\'' +
				", provincia='" + provincia + '\'' +
				", recapito_telefonico1='" + recapito_telefonico1 + '\'' +
				", recapito_telefonico2='" + recapito_telefonico2 + '\'' +
				", recapito_telefonico3='" + recapito_telefonico3 + '\'' +
				", email='" + email + '\'' +
				", stato_impianto_codice='" + stato_impianto_codice + '\'' +
				", stato_impianto_descrizione='" + stato_impianto_descrizione + '\'' +
				", flag_impianto_marino='" + flag_impianto_marino + '\'' +
				", coordinata_longitudine=" + coordinata_longitudine +
				", coordinata_latitudine=" + coordinata_latitudine +
				", prodotti=" + prodotti +
				", carte=" + carte +
				", servizi=" + servizi +
				", prezzi=" + prezzi +
				", usernamePromotore='" + usernamePromotore + '\'' +
				", passwordPromotore='" + passwordPromotore + '\'' +
				", dataUltimoSurvey=" + dataUltimoSurvey +
				'}';
	}
}
