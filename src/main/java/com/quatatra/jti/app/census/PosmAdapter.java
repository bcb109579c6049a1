package com.quatatra.jti.app.census;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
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
     * Both maps are keyed by id. mResultMap keeps the amount field of each checked POSMId and is
     * updated by the checkbox listener.
     */
    Map<Integer, TextView> mResultMap = new HashMap<>();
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

        public ViewHolder(View itemView) {
            super(itemView);
            mLabel = (TextView) itemView.findViewById(R.id.tv_posm_name);
            mCheckBox = (CheckBox) itemView.findViewById(R.id.cb_posm);
            mEditText = (TextView) itemView.findViewById(R.id.et_posm);
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final tbPOSMCompany posmCompany = mPosmCompanies.get(position);
        CompanyPosm oldPosmCompany = getOldCompanyPosm(posmCompany.POSMId);

        holder.mLabel.setText(posmCompany.POSMName);
        // The listener is replaced before the setChecked calls below. Those calls fire it, so a
        // recycled holder updates this row's POSMId and not the row it showed before.
        holder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (b) {
                    holder.mEditText.setEnabled(true);
                    mResultMap.put(posmCompany.POSMId, holder.mEditText);
                } else {
                    holder.mEditText.setEnabled(false);
                    mResultMap.remove(posmCompany.POSMId);
                }
            }
        });

        // A stored amount always wins: the row is shown checked with that value. Otherwise the
        // field is cleared and the check comes from earlier user picks.
        if (!mOldValues.isEmpty() && oldPosmCompany != null) {
            holder.mEditText.setText(String.valueOf(oldPosmCompany.CompanyOutletPOSMAmount));
            holder.mCheckBox.setChecked(true);
        } else {
            holder.mEditText.setText("");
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
     * Amounts are read from the fields when this is called. Empty text counts as 0, and
     * non-numeric text makes parseInt throw. Output order follows HashMap key order, not list
     * order.
     */
    public List<CompanyPosm> getResult() {

        final ArrayList<CompanyPosm> companyPosms = new ArrayList<>();

        final Iterator<Integer> iterator = mResultMap.keySet().iterator();

        while (iterator.hasNext()) {

            final Integer id = iterator.next();

            final TextView textView = mResultMap.get(id);
            final String text = textView.getText().toString();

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
