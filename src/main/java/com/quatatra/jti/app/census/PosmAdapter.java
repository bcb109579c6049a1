package com.quatatra.jti.app.census;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.quatatra.jti.app.R;
import com.quatatra.jti.app.census.models.connection.CompanyPosm;
import com.quatatra.jti.app.census.models.datebase.tbPOSMCompany;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Lists each company POSM with a checkbox and an amount field. Only checked rows end up in
 * getResult.
 */
public class PosmAdapter extends RecyclerView.Adapter<PosmAdapter.ViewHolder> {

    List<tbPOSMCompany> mPosmCompanies = new ArrayList<>();
    /**
     * The seed is the current time, so record ids differ between runs.
     */
    Random random = new Random(new Date().getTime());

    /**
     * Both maps are keyed by id. mResultMap keeps the amount typed for each checked POSMId: the
     * checkbox listener adds and removes its rows, and the amount field's watcher updates them.
     */
    Map<Integer, String> mResultMap = new HashMap<>();
    Map<Integer, CompanyPosm> mCompanyMap = new HashMap<>();
    private final Activity mActivity;
    private final List<CompanyPosm> mOldValues;

    public PosmAdapter(Activity activity, List<tbPOSMCompany> tbPOSMCompanies, List<CompanyPosm> res) {
        this.mActivity = activity;
        this.mPosmCompanies = tbPOSMCompanies;
        this.mOldValues = res;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.item_posm, parent, false);

        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView mLabel;
        TextView mEditText;
        CheckBox mCheckBox;
        /**
         * The POSMId of the row the holder shows now; a recycled holder gets its new row's.
         */
        int mPosmId;

        public ViewHolder(View itemView) {
            super(itemView);
            mLabel = (TextView) itemView.findViewById(R.id.tv_posm_name);
            mCheckBox = (CheckBox) itemView.findViewById(R.id.cb_posm);
            mEditText = (TextView) itemView.findViewById(R.id.et_posm);
            mEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The amount belongs to the row shown, and is kept only while it is checked.
                    if (mResultMap.containsKey(mPosmId))
                        mResultMap.put(mPosmId, s.toString());
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final tbPOSMCompany posmCompany = mPosmCompanies.get(position);
        CompanyPosm oldPosmCompany = getOldCompanyPosm(posmCompany.POSMId);

        holder.mPosmId = posmCompany.POSMId;
        holder.mLabel.setText(posmCompany.POSMName);
        // The listener is replaced before the setChecked calls below. Those calls fire it, so a
        // recycled holder updates this row's POSMId and not the row it showed before.
        holder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (b) {
                    holder.mEditText.setEnabled(true);
                    mResultMap.put(posmCompany.POSMId, holder.mEditText.getText().toString());
                } else {
                    holder.mEditText.setEnabled(false);
                    mResultMap.remove(posmCompany.POSMId);
                }
            }
        });

        // A stored amount always wins: the row is shown checked with that value. Otherwise the
        // field shows the amount typed for the row while it is checked, and the check comes from
        // earlier user picks.
        if (!mOldValues.isEmpty() && oldPosmCompany != null) {
            holder.mEditText.setText(String.valueOf(oldPosmCompany.CompanyOutletPOSMAmount));
            holder.mCheckBox.setChecked(true);
        } else {
            holder.mEditText.setText(mResultMap.containsKey(posmCompany.POSMId) ? mResultMap.get(posmCompany.POSMId) : "");
            holder.mCheckBox.setChecked(mResultMap.containsKey(posmCompany.POSMId));
        }

        // A new record replaces the previous one on every bind. Its amount starts at 0 and its id
        // comes from nextInt, which can be negative or repeat.
        CompanyPosm posMs = new CompanyPosm();
        posMs.CompanyOutletPOSMAmount = 0;
        posMs.CompanyOutletPOSMCompanyId = posmCompany.CompanyId;
        posMs.CompanyOutletPOSMId = random.nextInt();
        posMs.CompanyOutletPOSMPOSMId = posmCompany.POSMId;

        mCompanyMap.put(posmCompany.getId(), posMs);
    }

    /**
     * Linear search returning the first match by POSM id, or null when none matches.
     */
    CompanyPosm getOldCompanyPosm(int posmId) {
        CompanyPosm res = null;
        for (CompanyPosm posm : mOldValues) {
            if (posm.CompanyOutletPOSMPOSMId == posmId) {
                return posm;
            }
        }
        return res;
    }

    /**
     * Amounts are the ones typed for the checked rows. Empty text counts as 0, and
     * non-numeric text makes parseInt throw. Output order follows HashMap key order, not list
     * order.
     */
    public List<CompanyPosm> getResult() {

        final ArrayList<CompanyPosm> companyPosms = new ArrayList<>();

        final Iterator<Integer> iterator = mResultMap.keySet().iterator();

        while (iterator.hasNext()) {

            final Integer id = iterator.next();

            final String text = mResultMap.get(id);

            final CompanyPosm posMs = mCompanyMap.get(id);
            posMs.CompanyOutletPOSMAmount = text.isEmpty() ?
                    0 : Integer.parseInt(text);

            companyPosms.add(posMs);
        }

        return companyPosms;
    }

    @Override
    public int getItemCount() {
        return mPosmCompanies.size();
    }
}
