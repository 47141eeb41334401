/*
 * Works as the start screen. When LoggedPromotore already returns a promotore, it finishes at once
 * and calls openRicercaPosizioneActivity; otherwise it shows a mode switch and two buttons. The
 * login button starts LoginPromotoreActivity under LOGIN_ACTION, and a RESULT_OK reply closes this
 * screen and calls openRicercaPosizioneActivity. The switch image follows PuntiVenditaFactory's
 * mode, "T" or "M", and is refreshed in onCreate, onResume and changeAppMode.
 */
package it.misario.android.europamapp.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageView;

import it.misario.android.europamapp.R;
import it.misario.android.europamapp.model.LoggedPromotore;
import it.misario.android.europamapp.model.PuntiVenditaFactory;

public class MainActivity extends BaseActivity {
    public static final String EXTRA_MESSAGE = "it.misario.android.app.MESSAGE";
    /**
     * Request code matched in onActivityResult to recognise the reply from the login screen.
     */
    private static final int LOGIN_ACTION = 1111;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_main;
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }

   protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returning right after finish skips the layout wiring and the permission request;
        // overridePendingTransition(0,0) removes the closing animation so the hand-off is not
        // visible.
        if (LoggedPromotore.getLoggedPromotore(this) != null) {
            this.finish();
            this.overridePendingTransition(0,0);
            this.openRicercaPosizioneActivity(null);
            return;
        }

       ImageView switchView = (ImageView)findViewById(R.id.imageSwitch);

       // A mode string other than "T" or "M" leaves the image as the layout sets it.
       if (PuntiVenditaFactory.getModalita().equals("T")) {
           switchView.setImageResource(R.drawable.misario_main_switch_terrestre);
       }
       else if (PuntiVenditaFactory.getModalita().equals("M")) {
           switchView.setImageResource(R.drawable.misario_main_switch_marino);
       }


       findViewById(R.id.btnGoToLoginPromotore).setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view)
           {
               Intent intent = new Intent(MainActivity.this, LoginPromotoreActivity.class);
               startActivityForResult(intent, LOGIN_ACTION);
           }
       });

       findViewById(R.id.btnGoToRicercaPosizione).setOnClickListener(new View.OnClickListener()
       {
           @Override
           public void onClick(View view)
           {
               openRicercaPosizioneActivity(view);
           }
       });

       checkPermissions();
    }


    void checkPermissions() {
        if(!hasPermissions(this, PERMISSIONS)){
            // Asks only when some permission is still missing; PERMISSION_ALL is the request code
            // returned with the user's answer.
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code, or a login closed without RESULT_OK, leaves this screen open as
        // it is.
        if (requestCode == LOGIN_ACTION && resultCode ==  Activity.RESULT_OK){
            this.finish();
            this.openRicercaPosizioneActivity(null);
        }
    }


    /**
     * Toggles only between the two known modes. For example, "T" becomes "M" and the switch shows
     * the marino image; a mode that is neither value changes nothing.
     */
    public void changeAppMode(View view){
       ImageView switchView = (ImageView) findViewById(R.id.imageSwitch);

       if (PuntiVenditaFactory.getModalita().equals("T")) {
           PuntiVenditaFactory.setModalita("M");
           switchView.setImageResource(R.drawable.misario_main_switch_marino);
       }
       else if (PuntiVenditaFactory.getModalita().equals("M")) {
           PuntiVenditaFactory.setModalita("T");
           switchView.setImageResource(R.drawable.misario_main_switch_terrestre);
       }
   }

    @Override
    protected void onResume() {
        super.onResume();

        // Repeating the update on resume keeps the switch in step with a mode changed while
        // another activity was in front, since the mode lives in PuntiVenditaFactory rather than
        // in this activity.
        ImageView switchView = (ImageView)findViewById(R.id.imageSwitch);

        if (PuntiVenditaFactory.getModalita().equals("T")) {
            switchView.setImageResource(R.drawable.misario_main_switch_terrestre);
        }
        else if (PuntiVenditaFactory.getModalita().equals("M")) {
            switchView.setImageResource(R.drawable.misario_main_switch_marino);
        }
    }
}
