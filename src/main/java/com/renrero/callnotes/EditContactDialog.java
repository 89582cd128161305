/*
 * Shows a modal dialog in which the user enters or edits a name and phone number and reports the
 * outcome through TextEditAlertListener. The constructor builds the whole dialog and shows it at
 * once, so callers only construct the class and wait for a callback. Text watchers on both fields
 * keep each clear button's visibility and the Save button's enabled state in step with the field
 * contents. The caller's resultCode is stored and passed back unchanged with every save or delete.
 */
package com.renrero.callnotes;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class EditContactDialog {

    AlertDialog mAlertDialog;
    EditText etName;
    Button butClearName;
    EditText etPhone;
    Button butClearPhone;

    /**
     * Callbacks for the dialog's outcome; the name and phone passed to them are trimmed copies of
     * the field text.
     */
    public interface TextEditAlertListener {
        void onTextEditAlertDelete(String name, int resultCode);
        void onTextEditAlertOK(String name, String phone, int resultCode);
        void onTextEditAlertCancel();
    }

    private TextEditAlertListener mTextEditAlertListener;
    /**
     * Opaque value from the caller, returned with save and delete so the caller can tell which
     * request produced the result.
     */
    private int mResultCode;

    /**
     * name and phone must be non-null because isEmpty is called on them further down; allowDelete
     * picks the edit title and adds the Delete button.
     */
    public EditContactDialog(Context context, String name, String phone, TextEditAlertListener listener, int resultCode, boolean allowDelete) {

        mTextEditAlertListener = listener;
        mResultCode = resultCode;

        View view = LayoutInflater.from(context).inflate(R.layout.layout_edit_contact, null);
        AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(context);
        alertDialogBuilderUserInput.setView(view);
        if (allowDelete) {
            alertDialogBuilderUserInput.setTitle("Edit WhiteList");
        }
        else {
            alertDialogBuilderUserInput.setTitle("New WhiteList");
        }

        etName = view.findViewById(R.id.et_name);
        butClearName = view.findViewById(R.id.but_clearName);
        etPhone = view.findViewById(R.id.et_phone);
        butClearPhone = view.findViewById(R.id.but_clearPhone);

        // Fields are filled before the text watchers are attached, so these initial values trigger
        // no visibility or Save-state updates.
        etName.setText(name);
        etPhone.setText(phone);

        // set dialog message
        if (allowDelete) {
            // Not cancelable, so back or an outside tap does not close the dialog and it ends only
            // through one of its buttons.
            alertDialogBuilderUserInput
                    .setCancelable(false)
                    .setPositiveButton(R.string.STR_SAVE,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogBox, int id) {
                                    mTextEditAlertListener.onTextEditAlertOK(etName.getText().toString().trim(), etPhone.getText().toString().trim(), mResultCode);
                                }
                            })
                    .setNeutralButton(R.string.STR_DELETE,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogBox, int id) {
                                    mTextEditAlertListener.onTextEditAlertDelete(etName.getText().toString().trim(), mResultCode);
                                    // AlertDialog closes itself after a button click, so this
                                    // explicit dismiss has no extra effect.
                                    dialogBox.dismiss();
                                }

                            })
                    .setNegativeButton(R.string.STR_CANCEL,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogBox, int id) {
                                    // Cancel closes the dialog before the listener runs.
                                    dialogBox.cancel();
                                    mTextEditAlertListener.onTextEditAlertCancel();
                                }
                            });
        }
        else {
            alertDialogBuilderUserInput
                    .setCancelable(false)
                    .setPositiveButton(R.string.STR_SAVE,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogBox, int id) {
                                    mTextEditAlertListener.onTextEditAlertOK(etName.getText().toString().trim(), etPhone.getText().toString().trim(), mResultCode);
                                }
                            })
                    .setNegativeButton(R.string.STR_CANCEL,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogBox, int id) {
                                    dialogBox.cancel();
                                    mTextEditAlertListener.onTextEditAlertCancel();
                                }
                            });

        }


        // create alert dialog
        mAlertDialog = alertDialogBuilderUserInput.create();

        butClearName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                clearNamePhone(v);
            }
        });

        butClearPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearNamePhone(v);
            }
        });

        // A clear button starts INVISIBLE, which keeps its space, but the watchers and
        // clearNamePhone later switch it to GONE.
        if (name.isEmpty()) {
            butClearName.setVisibility(View.INVISIBLE);
        }
        if (phone.isEmpty()) {
            butClearPhone.setVisibility(View.INVISIBLE);
        }

        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Hiding the clear button when the field is empty means a clear tap always has
                // text to remove.
                if (charSequence.length() != 0) {
                    butClearName.setVisibility(View.VISIBLE);
                }
                else {
                    butClearName.setVisibility(View.GONE);
                }

                checkDataEntry();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() != 0) {
                    butClearPhone.setVisibility(View.VISIBLE);
                }
                else {
                    butClearPhone.setVisibility(View.GONE);
                }

                checkDataEntry();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // show alert dialog
        mAlertDialog.show();
        // getButton only returns a button after show() has run, so this has to come after show.
        // Save then starts disabled even when both fields were prefilled, and becomes enabled only
        // after an edit runs checkDataEntry.
        mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
    }

    /**
     * Enables Save only when both fields hold text. For example, name "Ann" with an empty phone
     * leaves it disabled. The check uses the untrimmed text.
     */
    void checkDataEntry() {

        mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(!etName.getText().toString().isEmpty() && !etPhone.getText().toString().isEmpty());
    }

    /**
     * Any view other than the name clear button is treated as the phone clear button. setText("")
     * also fires that field's watcher, which disables Save through checkDataEntry.
     */
    public void clearNamePhone(View view) {

        if (view.equals(butClearName)) {
            etName.setText("");
            butClearName.setVisibility(View.GONE);
        }
        else {
            etPhone.setText("");
            butClearPhone.setVisibility(View.GONE);
        }
    }
}
