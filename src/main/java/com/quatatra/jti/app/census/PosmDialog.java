/*
 * Builds an AlertDialog around a RecyclerView whose PosmAdapter gets the company's POSMs and the
 * earlier selection. OK passes adapter.getResult() to the listener and Cancel calls its negative
 * callback. newInstance stores both lists in fields, and setListener has to be called before a
 * button is pressed, or the clicks only close the dialog. A fragment rebuilt through the
 * no-argument constructor starts with the empty lists and no listener.
 */
package com.quatatra.jti.app.census;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.quatatra.jti.app.census.models.connection.CompanyPosm;
import com.quatatra.jti.app.census.models.datebase.tbPOSMCompany;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists one company's POSMs (PosmAdapter) with the amounts already chosen, and hands the checked
 * ones to its listener on OK.
 */
public class PosmDialog extends DialogFragment {

    /**
     * Receives the outcome: the checked POSMs on OK, or a bare notice on Cancel.
     */
    public interface NoticeDialogListener {
        void onDialogPositiveClick(List<CompanyPosm> result);

        void onDialogNegativeClick();
    }

    private List<tbPOSMCompany> mPosms = new ArrayList<>();
    private List<CompanyPosm> mSelected = new ArrayList<>();
    private NoticeDialogListener mListener;

    /**
     * Both lists are stored by reference and handed to the adapter when onCreateDialog runs.
     */
    public static PosmDialog newInstance(List<tbPOSMCompany> posms, List<CompanyPosm> alreadySelected) {
        PosmDialog dialog = new PosmDialog();
        dialog.mPosms = posms;
        dialog.mSelected = alreadySelected;
        return dialog;
    }

    public void setListener(NoticeDialogListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // final so both click handlers can reach it; the result is read only when OK is pressed.
        final PosmAdapter adapter = new PosmAdapter(getActivity(), mPosms, mSelected);
        RecyclerView list = new RecyclerView(getActivity());
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(adapter);
        return new AlertDialog.Builder(getActivity())
                .setTitle("POSM")
                .setView(list)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (mListener != null)
                            mListener.onDialogPositiveClick(adapter.getResult());
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (mListener != null)
                            mListener.onDialogNegativeClick();
                    }
                })
                .create();
    }
}
