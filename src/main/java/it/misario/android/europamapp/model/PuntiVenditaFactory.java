/*
 * Keeps a process-wide static registry of sales points, the code of the currently selected point,
 * and a mode string that starts as "T". All state is static, so every caller shares it.
 * LoggedPromotore resets the list on login and logout.
 */
package it.misario.android.europamapp.model;

import java.util.ArrayList;

public class PuntiVenditaFactory {

	static ArrayList<PuntoVendita> puntiVendita = new ArrayList<PuntoVendita>();
	static String currentPv = "";
	static String modalita = "T";
	
	
	public static void addPuntoVendita(PuntoVendita pv){
		puntiVendita.add(pv);
	}
	
	public static void updatePuntoVendita(PuntoVendita pv){
		
	}
	
	/**
	 * Returns the live list, not a copy, so a caller's changes alter the registry.
	 */
	public static ArrayList<PuntoVendita> getAllPuntiVendita(){
		return puntiVendita;		
	}
	
	/**
	 * Does a linear scan and returns the first match, or null if none matches. An entry with a
	 * null pv_codice throws NullPointerException.
	 */
	public static PuntoVendita getPuntoVendita(String pv_code){
		for (PuntoVendita pv : puntiVendita){
			if (pv.getPv_codice().equals(pv_code)){
				return pv;
			}
		}
		return null;
	}

	/**
	 * Replaces the list rather than clearing it, so a list obtained earlier keeps its old entries.
	 */
	public static void resetPuntiVendita(){
		puntiVendita = new ArrayList<PuntoVendita>();
	}
	
	public static String getModalita() {
		return modalita;
	}
	public static void setModalita(String modalita) {
		PuntiVenditaFactory.modalita = modalita;
	}

	public static String getCurrentPv() {
		return currentPv;
	}

	public static void setCurrentPv(String currentPv) {
		PuntiVenditaFactory.currentPv = currentPv;
	}
	
	
}
