/*
 * A calculator-style keypad screen that sets or changes the four-digit lock password. Digit keys
 * append to editText, and operator keys fold the typed number into valueOne through
 * computeCalculation. The "=" key and a TextWatcher on editText drive the password flow. A first
 * four-digit entry is held only in the password field; a second, matching entry is written to
 * preferences under Constant.Password. After that, an entry equal to the stored value opens
 * MainActivity or closes the screen. Every message goes through bottomDiualog, which shows a
 * DialogPlus sheet.
 */
package com.zenlavex.mxplayerlite.Lock;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;
import com.zenlavex.mxplayerlite.Activities.MainActivity;
import com.zenlavex.mxplayerlite.R;

import java.text.DecimalFormat;

public class ChangePassword extends AppCompatActivity {

    private TextView tvZero, tvEight, tvDoublezero, tvFive, tvFour, infoTextView, tvOne, tvNine,
            tvThree, tvTwo, title, tvSeven, tvSix, ivEqual, tvClear;
    private ImageView tvDot;
    private EditText editText;
    private ImageView ivAdd, ivMinuse, ivMultiplication, ivDivision, ivClear;
    private static final char ADDITION = '+';
    private static final char SUBTRACTION = '-';
    private static final char MULTIPLICATION = '*';
    private static final char DIVISION = '/';
    private String TAG = ChangePassword.class.getSimpleName();
    String Temppassworddecimal, Temppassword;
    /**
     * Operator chosen by the last operator key. The initial '\0' and the '0' set after a result is
     * shown match no operator, so in that state computeCalculation leaves valueOne unchanged after
     * parsing the second operand.
     */
    private char CURRENT_ACTION;
    /**
     * NaN means there is no first operand yet. computeCalculation parses the field into it only
     * while it is NaN, and "=" and the watcher reset it to NaN after showing a result.
     */
    private double valueOne = Double.NaN;
    private double valueTwo;
    boolean isFirsttime = true, isSecondtime = false;
    /**
     * Pending first entry, held only in memory. It is null until a four-digit entry is accepted
     * and is lost when the activity finishes.
     */
    private String password;
    SharedPreferences.Editor editor;
    private DecimalFormat decimalFormat;

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // The screen closes as soon as its UI is no longer visible, so leaving the app discards
        // any pending first entry and any partial calculation.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            finish();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // "#.##########" gives no grouping, up to ten fraction digits and no trailing zeros, so
        // 15.0 shows as "15" and 1.0/3 as "0.3333333333". The password comparisons below rely on
        // this string form of valueOne.
        decimalFormat = new DecimalFormat("#.##########");
        setContentView(R.layout.first_activity);
        Temppassword = Utils.getFromUserDefaults(ChangePassword.this, Constant.Password);
        // The opening message depends only on whether the stored password equals the empty string.
        if (Utils.getFromUserDefaults(ChangePassword.this, Constant.Password).equals("")) {
            bottomDiualog("Please set password");

        } else {
            bottomDiualog("Setup New password");

        }
        editText = (EditText) findViewById(R.id.editText);
        infoTextView = (TextView) findViewById(R.id.infoTextView);
        tvDot = (ImageView) findViewById(R.id.tv_Dot);
        tvZero = (TextView) findViewById(R.id.tv_Zero);
        tvDoublezero = (TextView) findViewById(R.id.tv_Doublezero);
        tvOne = (TextView) findViewById(R.id.tv_One);
        tvTwo = (TextView) findViewById(R.id.tv_Two);
        tvThree = (TextView) findViewById(R.id.tv_Three);
        tvFour = (TextView) findViewById(R.id.tv_Foure);
        tvFive = (TextView) findViewById(R.id.tv_Five);
        tvSix = (TextView) findViewById(R.id.tv_Six);
        tvSeven = (TextView) findViewById(R.id.tv_Seven);
        tvEight = (TextView) findViewById(R.id.tv_Eight);
        tvNine = (TextView) findViewById(R.id.tv_Nine);
        ivAdd = (ImageView) findViewById(R.id.iv_Add);
        ivMinuse = (ImageView) findViewById(R.id.iv_Minuse);
        ivMultiplication = (ImageView) findViewById(R.id.iv_Multiplication);
        ivDivision = (ImageView) findViewById(R.id.iv_Division);
        ivClear = (ImageView) findViewById(R.id.iv_clear);
        ivEqual = (TextView) findViewById(R.id.iv_Equal);
        tvClear = (TextView) findViewById(R.id.tv_Clear);
        title = (TextView) findViewById(R.id.title);

        // Every key listener below edits editText, so each press also runs the TextWatcher added
        // at the end of onCreate.
        tvDot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText(editText.getText() + ".");

            }
        });

        tvZero.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText(editText.getText() + "0");
                vibratecall();
            }
        });

        // The double-zero key adds two characters at once, so a three-character entry jumps to
        // five and the watcher rejects it as too long.
        tvDoublezero.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText(editText.getText() + "00");
            }
        });

        tvOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText(editText.getText() + "1");
                vibratecall();
            }
        });

        tvTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText(editText.getText() + "2");
                vibratecall();
            }
        });


        tvThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText(editText.getText() + "3");
                vibratecall();
            }
        });


        tvFour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText(editText.getText() + "4");
                vibratecall();
            }
        });

        tvFive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText(editText.getText() + "5");
                vibratecall();
            }
        });

        tvSix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText(editText.getText() + "6");
                vibratecall();
            }
        });

        tvSeven.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText(editText.getText() + "7");
                vibratecall();
            }
        });

        tvEight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText(editText.getText() + "8");
                vibratecall();
            }
        });

        tvNine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText(editText.getText() + "9");
                vibratecall();
            }
        });


        // computeCalculation runs before the operator changes, so the previous operator is applied
        // first. With "12" typed, "+" gives valueOne 12 and shows "12+"; typing "3" and then "-"
        // adds 3 to give 15 and shows "15-".
        ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                computeCalculation();
                CURRENT_ACTION = ADDITION;
                infoTextView.setText(decimalFormat.format(valueOne) + "+");
                // Clearing the field lets the next number be typed fresh; the watcher sees an
                // empty field here.
                editText.setText(null);
            }
        });

        ivMinuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                computeCalculation();
                CURRENT_ACTION = SUBTRACTION;
                infoTextView.setText(decimalFormat.format(valueOne) + "-");
                editText.setText(null);
            }
        });

        ivMultiplication.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                computeCalculation();
                CURRENT_ACTION = MULTIPLICATION;
                infoTextView.setText(decimalFormat.format(valueOne) + "*");
                editText.setText(null);
            }
        });


        ivDivision.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                computeCalculation();
                CURRENT_ACTION = DIVISION;
                infoTextView.setText(decimalFormat.format(valueOne) + "/");
                editText.setText(null);
            }
        });
        // "=" needs exactly four characters before it compares anything. The code after the length
        // check still runs on every press, whatever the length.
        ivEqual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editText.length() != 4) {
                    bottomDiualog("Password length must be 4");
                } else {
                    // A non-null pending value means this press is the confirming entry.
                    if (getPassword() != null) {
                        computeCalculation();

                        // computeCalculation above may have parsed the field into valueOne, so the
                        // entry can match either as typed text or in its formatted numeric form.
                        if (getPassword().equals(editText.getText().toString()) || getPassword().equals(decimalFormat.format(valueOne))) {
                            // The pending value, not the typed text, is what gets stored.
                            Utils.saveToUserDefaults(ChangePassword.this, Constant.Password, getPassword());
                            bottomDiualog("Password change");
                        } else {
                            bottomDiualog("Password does not match try again!");
                        }
                    } else {
                        // With no pending value yet, the dialog's OK button, not this press,
                        // records the entry as pending and clears both text fields.
                        final DialogPlus dialog = DialogPlus.newDialog(ChangePassword.this)
                                .setContentHolder(new ViewHolder(R.layout.password_set_alert_layout))

                                .setExpanded(false)
                                .create();
                        dialog.show();
                        Button btnOkay = (Button) dialog.findViewById(R.id.btnOkay);
                        TextView tvMsg = (TextView) dialog.findViewById(R.id.tvMsg);

                        btnOkay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                setPassword(editText.getText().toString());
                                editText.setText("");
                                infoTextView.setText("");
                                dialog.dismiss();
                            }
                        });
                        tvMsg.setText(" Enter your password again and press '=' to confirm and Enter into Locker.");
                    }


                }
                // Whatever the branch above did, the field is parsed or applied again and the
                // result is compared with the stored password.
                Log.d(TAG, "new pass");
                computeCalculation();
                // Example: with "1234" stored, valueOne NaN and "1234" typed, parsing gives 1234,
                // which formats as "1234" and matches, so the screen is left. Any other result is
                // shown in the info line and the calculation is reset.
                if (!Utils.getFromUserDefaults(ChangePassword.this, Constant.Password).equals(decimalFormat.format(valueOne))) {
                    infoTextView.setText(decimalFormat.format(valueOne));
                    valueOne = Double.NaN;
                    CURRENT_ACTION = '0';
                } else {
                    // With no security answer stored, MainActivity is started before finishing;
                    // otherwise the screen just closes and returns to whatever started it.
                    if (Utils.getFromUserDefaults(ChangePassword.this, Constant.SECURITY_ANSWER).equals("")) {
                        startActivity(new Intent(ChangePassword.this, MainActivity.class));
                        finish();
                    } else {
                        finish();
                    }
                }
            }
        });

        /**
         * Removes the last typed character; when nothing is left, resets the calculation.
         */
        tvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing a character returns at once, so the reset below happens only when the
                // field is already empty.
                if (editText.getText().length() > 0) {
                    CharSequence name = editText.getText();

                    editText.setText(name.subSequence(0, name.length() - 1));
                    return;
                }


                // Both operands go back to NaN, so the next computeCalculation starts by parsing a
                // fresh first operand.
                valueOne = Double.NaN;
                valueTwo = Double.NaN;
                editText.setText("");
                infoTextView.setText("");
                vibratecall();

            }
        });


        /**
         * Removes the last typed character.
         */
        ivClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike tvClear, an empty field here leaves valueOne and the info line untouched.
                if (editText.getText().length() > 0) {
                    CharSequence name = editText.getText();
                    editText.setText(name.subSequence(0, name.length() - 1));
                }
                vibratecall();
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Runs after every change to editText, including changes made by this class. The
            // setText("") calls inside therefore re-enter it with an empty field before the outer
            // call continues. A length above four clears the field; exactly four is treated as a
            // password entry.
            @Override
            public void afterTextChanged(Editable s) {
                if (editText.length() > 4) {
                    bottomDiualog("Password length must be 4");
                    editText.setText("");
                } else if (editText.length() == 4) {
                    // Example: a first entry of "1234" finds no pending value, so it is stored as
                    // pending, the field is cleared and the title becomes "Confirm Password".
                    // Typing "1234" again matches and is saved to preferences. The check below
                    // then finds it equal to the stored value and leaves the screen.
                    if (getPassword() != null) {
                        if (getPassword().equals(editText.getText().toString()) || getPassword().equals(decimalFormat.format(valueOne))) {
                            // Here the typed text is stored. It equals the pending value under the
                            // first condition, or only in formatted numeric form under the second.
                            Utils.saveToUserDefaults(ChangePassword.this, Constant.Password, editText.getText().toString());
                            Toast.makeText(ChangePassword.this, "Change Password Sucessfully", Toast.LENGTH_SHORT).show();
                        } else {
                            bottomDiualog("Password does not match try again!");
                        }
                    } else {
                        setPassword(editText.getText().toString());
                        editText.setText("");
                        infoTextView.setText("");
                        title.setText("Confirm Password");
                    }
                }
                Log.d(TAG, "new pass");
                // An empty field, or any text other than the stored password, keeps the screen
                // open; only text equal to the stored value exits.
                if (editText.length() == 0 || !Utils.getFromUserDefaults(ChangePassword.this, Constant.Password).equals(editText.getText().toString())) {
                    // While an operator key waits for its second number, "=" computes it.
                    if (Double.isNaN(valueOne)) {
                        // With valueOne NaN this parses the field. An empty or non-numeric field
                        // leaves valueOne NaN, and that NaN is then formatted into the info line.
                        computeCalculation();
                        infoTextView.setText(decimalFormat.format(valueOne));
                        valueOne = Double.NaN;
                        CURRENT_ACTION = '0';
                    }
                } else {
                    if (Utils.getFromUserDefaults(ChangePassword.this, Constant.SECURITY_ANSWER).equals("")) {
                        startActivity(new Intent(ChangePassword.this, MainActivity.class));
                        finish();
                    } else {
                        finish();
                    }
                }
            }
        });

    }


    /**
     * Folds the field into the running value. With valueOne NaN it only parses the field, ignoring
     * a parse failure so valueOne stays NaN. Otherwise it parses the second operand, using 0 when
     * parsing fails, clears the field on success and applies CURRENT_ACTION. Division by zero
     * follows double rules, giving infinity or NaN.
     */
    private void computeCalculation() {
        if (Double.isNaN(valueOne)) {
            try {
                valueOne = Double.parseDouble(editText.getText().toString());
            } catch (Exception e) {
            }

        } else {
            if (valueTwo == 0) {
                valueTwo = Double.parseDouble("0.0");
            }
            try {
                valueTwo = Double.parseDouble(editText.getText().toString());
                // Clearing here fires the TextWatcher with an empty field.
                editText.setText(null);
            } catch (NumberFormatException e) {
                valueTwo = 0;
            }

            if (CURRENT_ACTION == ADDITION) {
                valueOne = this.valueOne + valueTwo;
            } else if (CURRENT_ACTION == SUBTRACTION) {
                valueOne = this.valueOne - valueTwo;
            } else if (CURRENT_ACTION == MULTIPLICATION) {
                valueOne = this.valueOne * valueTwo;
            } else if (CURRENT_ACTION == DIVISION) {
                valueOne = this.valueOne / valueTwo;
            }
        }
    }

    public void vibratecall() {
    }

    private void setPassword(String password) {
        this.password = password;
    }

    private String getPassword() {
        return password;
    }

    /**
     * Each call builds and shows a new sheet, so repeated messages stack up. The OK button
     * dismisses only its own sheet, and the message text is set after show().
     */
    private void bottomDiualog(String Message) {

        final DialogPlus dialog = DialogPlus.newDialog(ChangePassword.this)
                .setContentHolder(new ViewHolder(R.layout.password_set_alert_layout))

                .setExpanded(false)
                .create();
        dialog.show();
        Button btnOkay = (Button) dialog.findViewById(R.id.btnOkay);
        TextView tvMsg = (TextView) dialog.findViewById(R.id.tvMsg);
        btnOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        tvMsg.setText(Message);
    }
}
