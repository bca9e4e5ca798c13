/*
 * Shows a four-digit PIN pad that stands between launch and the main screen when app lock is on.
 * onCreate reads the lock preference and, if it is off, opens MainActivity and closes itself;
 * otherwise bindViews connects every key to onClick. Digit keys go through authenticatePassCode,
 * which grows mPassCodeBuilder and mPassCodeCount together and checks the PIN on the fourth digit.
 * updateRadioButton turns the count into filled dots, and the delete key undoes the last digit by
 * the same count.
 */
package com.briravio.callrecorder;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Toast;

import com.briravio.callrecorder.settings.ForgotPassword;
import com.briravio.callrecorder.utils.Constants;
import com.briravio.callrecorder.utils.CustomSharedPreference;
import com.briravio.callrecorder.utils.CustomTypeface;

public class CPassCodeActivity extends AppCompatActivity implements View.OnClickListener {


    /**
     * Digit values for authenticatePassCode; StringBuilder.append(int) writes each as one decimal
     * character, so every key press adds exactly one character.
     */
    private static final int ZERO = 0;
    private static final int ONE = 1;
    private static final int TWO = 2;
    private static final int THREE = 3;
    private static final int FOUR = 4;
    private static final int FIVE = 5;
    private static final int SIX = 6;
    private static final int SEVEN = 7;
    private static final int EIGHT = 8;
    private static final int NINE = 9;

    /**
     * Entered digits; its length matches mPassCodeCount, which stays between 0 and 4 because
     * digits are appended only below four, delete needs at least one, and a mismatch resets both.
     */
    private StringBuilder mPassCodeBuilder;
    private int mPassCodeCount = 0;

    /**
     * Four dots that show how many digits have been entered, filled from the first one on.
     */
    RadioButton rbFirst, rbSecond, rbThird, rbFourth;


    Button btnOne, btnTwo, btnThree, btnFour, btnFive, btnSix, btnSeven, btnEight, btnNine, btnZero;


    Button btnForgotPin, btnDelete;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pass_code);

        CustomSharedPreference objCustomSharedPreference = new CustomSharedPreference(this);
        // Lock setting, read with false as default, so a fresh install with no saved value skips
        // the PIN screen.
        boolean isAppLockEnabled = objCustomSharedPreference.getBooleanFromPrefs("isAppLockEnable",false);

        if(!isAppLockEnabled){

            // finish() does not end onCreate, so the steps below still run before the activity
            // closes.
            startActivity(new Intent(getApplicationContext(),MainActivity.class));
            finish();
        }

        // Built fresh on each onCreate, so a recreated activity starts with an empty entry.
        mPassCodeBuilder = new StringBuilder();
        bindViews();
    }

    /**
     * Looks up the dots and keys, registers this activity as the click listener for all twelve
     * buttons, and gives them one shared typeface.
     */
    private void bindViews() {

        rbFirst = (RadioButton) findViewById(R.id.rbPassCodeOne);
        rbSecond = (RadioButton) findViewById(R.id.rbPassCodeTwo);
        rbThird = (RadioButton) findViewById(R.id.rbPassCodeThree);
        rbFourth = (RadioButton) findViewById(R.id.rbPassCodeFour);

        btnOne = (Button) findViewById(R.id.btnOne);
        btnTwo = (Button) findViewById(R.id.btnTwo);
        btnThree = (Button) findViewById(R.id.btnThree);
        btnFour = (Button) findViewById(R.id.btnFour);
        btnFive = (Button) findViewById(R.id.btnFive);
        btnSix = (Button) findViewById(R.id.btnSix);
        btnSeven = (Button) findViewById(R.id.btnSeven);
        btnEight = (Button) findViewById(R.id.btnEight);
        btnNine = (Button) findViewById(R.id.btnNine);
        btnZero = (Button) findViewById(R.id.btnZero);

        btnForgotPin = (Button) findViewById(R.id.btnForgotPin);
        btnDelete = (Button) findViewById(R.id.btnDelete);

        btnOne.setOnClickListener(this);
        btnTwo.setOnClickListener(this);
        btnThree.setOnClickListener(this);
        btnFour.setOnClickListener(this);
        btnFive.setOnClickListener(this);
        btnSix.setOnClickListener(this);
        btnSeven.setOnClickListener(this);
        btnEight.setOnClickListener(this);
        btnNine.setOnClickListener(this);
        btnZero.setOnClickListener(this);

        btnDelete.setOnClickListener(this);
        btnForgotPin.setOnClickListener(this);

        CustomTypeface objCustomTypeface = new CustomTypeface();
        Typeface typeFace = objCustomTypeface.getRegularTypeface(getApplicationContext());

        btnOne.setTypeface(typeFace);
        btnTwo.setTypeface(typeFace);
        btnThree.setTypeface(typeFace);
        btnFour.setTypeface(typeFace);
        btnFive.setTypeface(typeFace);
        btnSix.setTypeface(typeFace);
        btnSeven.setTypeface(typeFace);
        btnEight.setTypeface(typeFace);
        btnNine.setTypeface(typeFace);
        btnZero.setTypeface(typeFace);
        btnForgotPin.setTypeface(typeFace);
        btnDelete.setTypeface(typeFace);

    }


    @Override
    public void onClick(View v) {
        // Digit keys map to their value; delete and forgot PIN are handled here without touching
        // the entry check.
        switch (v.getId()) {
            case  R.id.btnOne:

                authenticatePassCode(ONE);

                break;
            case  R.id.btnTwo:

                authenticatePassCode(TWO);

                break;
            case  R.id.btnThree:

                authenticatePassCode(THREE);
                break;
            case  R.id.btnFour:

                authenticatePassCode(FOUR);
                break;
            case  R.id.btnFive:

                authenticatePassCode(FIVE);

                break;

            case  R.id.btnSix:

                authenticatePassCode(SIX);

                break;
            case  R.id.btnSeven:

                authenticatePassCode(SEVEN);

                break;
            case  R.id.btnEight:

                authenticatePassCode(EIGHT);

                break;
            case  R.id.btnNine:

                authenticatePassCode(NINE);
                break;

            case  R.id.btnForgotPin:

                // ForgotPassword opens on top without finishing this screen, so going back returns
                // to the PIN pad.
                startActivity(new Intent(getApplicationContext(), ForgotPassword.class));

                break;

            case  R.id.btnZero:

                authenticatePassCode(ZERO);

                break;

            case  R.id.btnDelete:

                // With nothing entered, delete does nothing. E.g. "583" with count 3:
                // deleteCharAt(2) leaves "58", the count drops to 2 and two dots stay filled.
                if(mPassCodeCount >=1) {
                    mPassCodeBuilder.deleteCharAt(mPassCodeCount - 1);
                    mPassCodeCount--;
                    updateRadioButton(mPassCodeCount);
                }
                break;
            default:break;
        }
    }


    /**
     * Appends the digit while fewer than four are held, then checks once the fourth arrives. The
     * four digits are compared as a number with the stored int PIN, so leading zeros match, e.g.
     * "0583" matches 583; 1234 is used when none is saved. A mismatch clears the entry and shows a
     * toast; a match opens the main screen.
     */
    private void authenticatePassCode(int EnteredNumber) {

        // Once four digits are held, further presses add nothing and only repeat the check below.
        if (mPassCodeCount <= 3) {

            mPassCodeCount ++;

            mPassCodeBuilder.append(EnteredNumber);
            updateRadioButton(mPassCodeCount);
        }

        if (mPassCodeCount == 4) {

            CustomSharedPreference objCustSharedPre = new CustomSharedPreference(this);

            // Integer.parseInt of four digits is at most 9999, so it cannot overflow.
            int password = objCustSharedPre.getIntegergFromPrefs("app_password", Constants.DEFAULT_PASSWORD);

            //If password matches allow user to enter into the app, else reset
            if (Integer.parseInt(mPassCodeBuilder.toString()) != password) {

                // Deleting from the last index down keeps each index valid; starting at 0 would
                // shift the remaining characters left and index 3 would no longer exist.
                mPassCodeBuilder.deleteCharAt(3);
                mPassCodeBuilder.deleteCharAt(2);
                mPassCodeBuilder.deleteCharAt(1);
                mPassCodeBuilder.deleteCharAt(0);
                mPassCodeCount = 0;
                updateRadioButton(mPassCodeCount);
                Toast.makeText(this, "Entered password is wrong", Toast.LENGTH_LONG).show();

            } else {
                // finish() only marks the activity to close, so the startActivity after it still
                // launches the main screen.
                finish();
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
            }
        }

    }

    /**
     * The parameter hides the field of the same name. It fills the first n dots and clears the
     * rest; a value outside 0 to 4 leaves the dots as they are.
     */
    private void updateRadioButton(int mPassCodeCount) {
        switch (mPassCodeCount) {
            case 0:
                rbFirst.setChecked(false);
                rbSecond.setChecked(false);
                rbThird.setChecked(false);
                rbFourth.setChecked(false);
                break;
            case 1:
                rbFirst.setChecked(true);
                rbSecond.setChecked(false);
                rbThird.setChecked(false);
                rbFourth.setChecked(false);
                break;
            case 2:
                rbFirst.setChecked(true);
                rbSecond.setChecked(true);
                rbThird.setChecked(false);
                rbFourth.setChecked(false);
                break;
            case 3:
                rbFirst.setChecked(true);
                rbSecond.setChecked(true);
                rbThird.setChecked(true);
                rbFourth.setChecked(false);
                break;

            case 4:
                rbFirst.setChecked(true);
                rbSecond.setChecked(true);
                rbThird.setChecked(true);
                rbFourth.setChecked(true);
                break;
            default:break;
        }
    }


}
