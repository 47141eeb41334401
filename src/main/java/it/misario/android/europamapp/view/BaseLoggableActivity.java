/*
 * Adds promoter awareness to screens. onCreate looks up the logged promoter and, only when there
 * is one, the shared pending-surveys store. Each onResume then updates the list button, shown only
 * to a promoter and switched to an alert icon while that promoter has surveys waiting.
 */
package it.misario.android.europamapp.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import it.misario.android.europamapp.R;
import it.misario.android.europamapp.model.LoggedPromotore;
import it.misario.android.europamapp.model.SurveyDaInviare;

public abstract class BaseLoggableActivity extends BaseActivity {

    protected LoggedPromotore mPromotore;
    protected SurveyDaInviare mSurveyDaInviare;

    protected ImageView mBtnListaDistributori;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs after super.onCreate, so the layout is set and findViewById below can work.
        mPromotore = LoggedPromotore.getLoggedPromotore(this);
        if (mPromotore != null) {
            // Stays null when no promoter is logged in.
            mSurveyDaInviare = SurveyDaInviare.getSurveyDaInviare(this);
        }

        // For a promoter, the subclass layout must contain btnListaDistributori, or the update on
        // resume fails on a null view.
        mBtnListaDistributori = (ImageView) findViewById(R.id.btnListaDistributori);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to the screen, so the icon reflects surveys added or removed
        // elsewhere through the shared store.
        updateBtnListaDistributori();
    }

    protected void updateBtnListaDistributori() {
        // With no promoter, the button keeps whatever visibility the layout gives it.
        if (mPromotore != null) {
            mBtnListaDistributori.setVisibility(View.VISIBLE);

            if (mSurveyDaInviare == null || mSurveyDaInviare.isEmpty()) {
                mBtnListaDistributori.setImageDrawable(getResources().getDrawable(R.drawable.ico_elenco));
            } else {
                mBtnListaDistributori.setImageDrawable(getResources().getDrawable(R.drawable.ico_elenco_alert));
                mSurveyDaInviare.printDebug();
            }

            mBtnListaDistributori.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openElencoDistributoriPromotoreActivity(v);
                }
            });
        }
    }

    protected boolean isLoggedPromotore() {
        return mPromotore != null;
    }

}
