/*
 * Collects a username and password from two fields and, when both are non-empty, passes them to
 * LoggedPromotore.loginPromotore. It then hides the soft keyboard, sets RESULT_OK and finishes, so
 * the activity that started it can react to the result. Empty input is reported instead with one
 * of three toast messages, depending on which fields are empty.
 */
package it.misario.android.europamapp.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import it.misario.android.europamapp.R;
import it.misario.android.europamapp.model.LoggedPromotore;

public class LoginPromotoreActivity extends BaseActivity {

    /**
     * Kept as fields so the click listener reads the current text at the moment of the click.
     */
    EditText usrEdit;
    EditText pswEdit;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_login_promotore;
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        usrEdit = (EditText) findViewById(R.id.loginPromotoreUsername);
        pswEdit = (EditText) findViewById(R.id.loginPromotorePassword);

        findViewById(R.id.btnLoginPromotore).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String usr = usrEdit.getText().toString();
                String psw = pswEdit.getText().toString();
                login(usr, psw);
            }
        });
    }

    private void login (String username, String password){
        // The case where both fields are empty is tested first so it gets its own message;
        // otherwise the next branch would report only the missing username.
        if ((username==null || username.equals("")) && (password==null || password.equals("")))
            Toast.makeText(this, getString(R.string.inserisciUsrPwd), Toast.LENGTH_SHORT).show();
        else if (username == null || username.equals("")){
            Toast.makeText(this, getString(R.string.inserisciUsr), Toast.LENGTH_SHORT).show();
        }
        else if (password == null || password.equals("")){
            Toast.makeText(this, getString(R.string.inserisciPwd), Toast.LENGTH_SHORT).show();
        }
        else {
            LoggedPromotore.loginPromotore(this, username, password);

            // The keyboard is hidden through the focused view's window token; with no focused
            // view, or no input method service, the step is skipped.
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager in = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (in != null){
                    in.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }

            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
