/*
 * Keeps, per plant code, the logged promoter's surveys still waiting to be sent, stored as one
 * JSON map in the default SharedPreferences under a single key. One shared instance is built on
 * first access, and read() splits the stored map into this promoter's entries (mData) and everyone
 * else's (mAltri). put and remove change only mData and then rewrite the whole stored map, merging
 * both halves back together. reset() drops the instance, so the next getSurveyDaInviare reads the
 * preferences again for whoever is logged in at that moment.
 */
package it.misario.android.europamapp.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class SurveyDaInviare {

    /**
     * Preference key whose value is the JSON of the full map, used by both read() and write().
     */
    private static final String SURVEY_DA_INVIARE = "surveydainviare";

    /**
     * Built with the context of the first caller and kept until reset(); later callers' contexts
     * are used only for writes.
     */
    private static SurveyDaInviare mSingleton;

    /**
     * Chiave = codice impianto
     */
    private HashMap<String, Survey> mData;

    /**
     * The stored surveys of other agents, written back unchanged.
     */
    private HashMap<String, Survey> mAltri;

    private SurveyDaInviare(Context context) {
        // Loading happens once here, so changes made to the preference by other code are not seen
        // until reset() forces a new instance.
        read(context);
    }

    public static SurveyDaInviare getSurveyDaInviare(Context context) {
        if (mSingleton == null) {
            mSingleton = new SurveyDaInviare(context);
        }
        return mSingleton;
    }

    public static void reset() {
        mSingleton = null;
    }

    public void put(Survey survey, Context context) {
        // Keyed by plant code, so a second survey for the same plant replaces the first; every put
        // rewrites the entire stored map at once.
        mData.put(survey.getCodiceImpianto(), survey);
        write(context);
    }

    public Survey get(String impiantoKey) {
        return mData.get(impiantoKey);
    }

    public boolean containsKey(String impiantoKey) {
        return mData.containsKey(impiantoKey);
    }
    public void remove(String impiantoKey, Context context) {
        // The map is rewritten even when the key was absent.
        mData.remove(impiantoKey);
        write(context);
    }

    public boolean isEmpty() {
        return mData.isEmpty();
    }

    private void write(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        // Starting from mAltri and then adding mData makes this promoter's survey win on a shared
        // plant code. Example: mAltri {A:x, B:y} and mData {B:z} are stored as {A:x, B:z}.
        HashMap<String, Survey> tutti = new HashMap<String, Survey>(mAltri);
        tutti.putAll(mData);
        String jsonCake = gson.toJson(tutti);

        editor.putString(SURVEY_DA_INVIARE, jsonCake);
        // commit() writes synchronously on the calling thread and finishes before the method
        // returns.
        editor.commit();
    }

    /**
     * With no logged promoter the map stays empty. Only surveys whose agent code equals the
     * promoter's username are loaded; the others are kept aside for write().
     */
    private void read(Context context) {
        // Both maps are created before the promoter check, so get, containsKey and isEmpty work on
        // empty maps when nobody is logged in.
        mData = new HashMap<String, Survey>();
        mAltri = new HashMap<String, Survey>();

        LoggedPromotore promotore = LoggedPromotore.getLoggedPromotore(context);
        if (promotore == null) return;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key and an empty string both leave the two maps empty.
        if (preferences.contains(SURVEY_DA_INVIARE)) {
            String jsonCake = preferences.getString(SURVEY_DA_INVIARE, "");

            if (!"".equals(jsonCake)) {
                Gson gson = new Gson();

                Type surveysType = new TypeToken<HashMap<String, Survey>>() {
                }.getType();
                HashMap<String, Survey> surveys = gson.fromJson(jsonCake, surveysType);

                for (Map.Entry<String, Survey> entry : surveys.entrySet()) {
                    String impiantoCode = entry.getKey();

                    Survey survey = entry.getValue();

                    // String.equals with a null agent code is false, so such surveys go to mAltri.
                    if (promotore.getUsername().equals(survey.getCodiceAgente())) {
                        mData.put(impiantoCode, survey);
                    } else {
                        mAltri.put(impiantoCode, survey);
                    }
                }
            }
        }
    }

    /**
     * Logs only this promoter's plant codes, each followed by a space and then "***"; for keys A1
     * and B2 the message is "Survey da inviare: A1 B2 *** ", with the order set by the HashMap.
     */
    public void printDebug() {
        String msg = "Survey da inviare: ";
        for (Map.Entry<String, Survey> entry : mData.entrySet()) {
            String impiantoCode = entry.getKey();
            msg += impiantoCode + " ";
        }
        msg += "***";
        Log.d("misario", msg);
    }
}
