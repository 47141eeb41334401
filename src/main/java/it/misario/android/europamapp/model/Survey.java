/*
 * Records one visit by an agent to a plant. It is opened with the agent, the plant, a start time
 * and an opening position, then closed by finalizzaSurvey, which stamps the end time and measures
 * a distance. It implements ksoap2's KvmSerializable, so a SOAP envelope reads it as twelve
 * indexed string properties. getProperty supplies the values and getPropertyInfo the matching
 * names, so both switches must keep the same index order. setProperty refuses all writes, so a
 * Survey can be sent but not filled from a response.
 */
package it.misario.android.europamapp.model;

import android.location.Location;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class Survey implements KvmSerializable{
	
	private String mCodiceAgente;
	private GregorianCalendar mInizioSurvey;
	private GregorianCalendar mFineSurvey;
	private String mCodiceImpianto;
	private String mNote;
	/**
	 * Coordinates are boxed Doubles so a missing position stays null. getProperty turns a null
	 * coordinate into 0.
	 */
	private Double mLatitudineApertura, mLongitudineApertura;
	private Double mLatitudineChiusura, mLongitudineChiusura;
	/**
	 * Distance in metres, as Location.distanceBetween reports it. It stays null until
	 * finalizzaSurvey sets it.
	 */
	private Float mDistanza;
	
	
	/**
	 * Crea un survey aperto per l'agente e l'impianto indicati
	 * @param codiceAgente Il codice dell'agente da impostare nel survey
	 */
	public Survey(String codiceAgente, String codiceImpianto, GregorianCalendar inizioSurvey, Double latitudineApertura, Double longitudineApertura){
		mCodiceAgente = codiceAgente;
		mCodiceImpianto = codiceImpianto;
		mInizioSurvey = inizioSurvey;
		mLatitudineApertura = latitudineApertura;
		mLongitudineApertura = longitudineApertura;
	}

	/**
	 * Leaves every field null. Agent, plant and start must then be set through setters, or
	 * finalizzaSurvey throws.
	 */
	public Survey(){
		
	}
	
	/**
	 * Finalizza un processo di survey, salvando la fine survey pari a now e calcolando la distanza dalla posizione di apertura
	 * @throws Exception 
	 */
	public void finalizzaSurvey(String note, Double latitudineChiusura, Double longitudineChiusura,
			Double latitudineArrivo, Double longitudineArrivo) throws Exception{
		
		// The closing coordinates are stored before the check, so they stay set even when the
		// method then throws.
		mLatitudineChiusura = latitudineChiusura;
		mLongitudineChiusura = longitudineChiusura;
		
		// Throws a plain Exception with no message. The opening and arrival coordinates must also
		// be non-null, because distanceBetween takes primitive doubles and unboxing a null throws
		// NullPointerException.
		if(mCodiceAgente==null || mInizioSurvey==null || mCodiceImpianto == null || mLatitudineChiusura == null || mLongitudineChiusura==null)
			throw new Exception();
		
		mNote = note;
		
		// The end time is the current instant in the default time zone.
		mFineSurvey = new GregorianCalendar();
		
		// distanceBetween writes the distance to results[0] and the bearings to [1] and [2]. Only
		// [0] is kept.
		float[] results = new float[3];
		
		// Measures from the opening point to the arrival point passed in, not to the closing
		// position. For example, two points 0.001 degrees of latitude apart give about 111 metres.
		Location.distanceBetween(mLatitudineApertura, mLongitudineApertura, latitudineArrivo, longitudineArrivo, results);
		mDistanza = results[0];
	}
	
	public String getCodiceAgente() {
		return mCodiceAgente;
	}
	public void setCodiceAgente(String codiceAgente) {
		mCodiceAgente = codiceAgente;
	}
	public String getCodiceImpianto() {
		return mCodiceImpianto;
	}
	public void setCodiceImpianto(String codiceImpianto) {
		mCodiceImpianto = codiceImpianto;
	}
	public GregorianCalendar getFineSurvey() {
		return mFineSurvey;
	}
	public void setFineSurvey(GregorianCalendar fineSurvey) {
		mFineSurvey = fineSurvey;
	}
	public GregorianCalendar getInizioSurvey() {
		return mInizioSurvey;
	}
	public void setInizioSurvey(GregorianCalendar inizioSurvey) {
		mInizioSurvey = inizioSurvey;
	}
	public Double getLongitudineChiusura() {
		return mLongitudineChiusura;
	}
	public void setLongitudineChiusura(Double longitudineChiusura) {
		mLongitudineChiusura = longitudineChiusura;
	}


	public Double getLatitudineApertura() {
		return mLatitudineApertura;
	}


	public void setLatitudineApertura(Double latitudineApertura) {
		this.mLatitudineApertura = latitudineApertura;
	}


	public Double getLatitudineChiusura() {
		return mLatitudineChiusura;
	}


	public void setLatitudineChiusura(Double latitudineChiusura) {
		this.mLatitudineChiusura = latitudineChiusura;
	}


	public Double getLongitudineApertura() {
		return mLongitudineApertura;
	}


	public void setLongitudineApertura(Double longitudineApertura) {
		this.mLongitudineApertura = longitudineApertura;
	}
	
	public String getNote() {
		return mNote;
	}

	public void setNote(String note) {
		this.mNote = note;
	}

	/**
	 * Dates are formatted as yyyy-MM-dd HH:mm:ss, and an unset date prints as null.
	 */
	@Override
	public String toString() {
		return "Survey{" +
				"mCodiceAgente='" + mCodiceAgente + '\'' +
				", mInizioSurvey=" + (mInizioSurvey == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(mInizioSurvey.getTime())) +
				", mFineSurvey=" + (mFineSurvey == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(mFineSurvey.getTime())) +
				", mCodiceImpianto='" + mCodiceImpianto + '\'' +
				", mNote='" + mNote + '\'' +
				", mLatitudineApertura=" + mLatitudineApertura +
				", mLongitudineApertura=" + mLongitudineApertura +
				", mLatitudineChiusura=" + mLatitudineChiusura +
				", mLongitudineChiusura=" + mLongitudineChiusura +
				", mDistanza=" + mDistanza +
				'}';
	}

	/**
	 * Splits the start and end times into separate date and time strings. For example, a start at
	 * 14:05:09 gives "14:05:09" at index 4 and its yyyy-MM-dd date at index 2.
	 */
	@Override
	public Object getProperty(int index) {
		// Both formatters use the default time zone and locale.
		SimpleDateFormat mDatabaseDate = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat mDatabaseTime = new SimpleDateFormat("HH:mm:ss");
		switch(index){
			case 0:
				return mCodiceImpianto;
			case 1:
				return mCodiceAgente;
			case 2:
				return mDatabaseDate.format(mInizioSurvey.getTime());
			case 3:
				// Indexes 3 and 5 need mFineSurvey, which finalizzaSurvey sets. Before that call
				// they throw NullPointerException.
				return mDatabaseDate.format(mFineSurvey.getTime());
			case 4:
				return mDatabaseTime.format(mInizioSurvey.getTime());
			case 5:
				return mDatabaseTime.format(mFineSurvey.getTime());
			case 6:
				return mNote;						
			case 7:
				// This also needs finalizzaSurvey to have run, because mDistanza is null until
				// then.
				return mDistanza.toString();
			case 8:
				// A missing coordinate yields the Integer 0 rather than a string. A present value
				// goes through Double.toString, for example "45.07".
				return mLatitudineApertura != null ? mLatitudineApertura.toString() : 0;
			case 9:
				return mLongitudineApertura != null ? mLongitudineApertura.toString() : 0;
			case 10:
				return mLatitudineChiusura != null ? mLatitudineChiusura.toString() : 0;
			case 11:
				return mLongitudineChiusura != null ? mLongitudineChiusura.toString() : 0;	
		}
		// Any index outside 0 to 11 returns null.
		return null;
	}

	@Override
	public int getPropertyCount() {
		// Must equal the number of cases in both switches, because the serializer asks for indexes
		// 0 to 11.
		return 12;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		switch(index){
			case 0:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "n0:codice_impianto";
				break;
			case 1:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "n0:codice_agente";
				break;
			case 2:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "n0:data_inizio_survey";					
				break;
			case 3:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "n0:data_fine_survey";
				break;
			case 4:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "n0:ora_inizio_survey";					
				break;
			case 5:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "n0:ora_fine_survey";
				break;
			case 6:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "n0:note_agente";
				break;
			case 7:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "n0:distanza_check_in";
				break;
			case 8:
				info.type = PropertyInfo.STRING_CLASS;
				// x is paired with latitude and y with longitude, matching getProperty's indexes 8
				// and 9.
				info.name = "n0:posizione_apertura_x";
				break;
			case 9:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "n0:posizione_apertura_y";
				break;
			case 10:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "n0:posizione_chiusura_x";
				break;
			case 11:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "n0:posizione_chiusura_y";
				break;
		}
	}

	@Override
	public void setProperty(int index, Object value) {
		// Any attempt to write a property throws, so a SOAP response cannot fill a Survey.
		throw new UnsupportedOperationException();
	}
	
	
}
