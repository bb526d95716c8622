/*
 * Backs a ListView of checkbox rows with its own list of CheckboxModel items, which count, getItem
 * and getView read instead of the list handed to ArrayAdapter. setDataList turns plain strings
 * into models and passes them to setData, which replaces the contents and refreshes the list.
 * getDataListString collects the keys of the items whose isSelected is true. Each row's CheckBox
 * carries its model in its tag.
 */
package com.belnevik.carmazic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belnevik.carmazic.R;
import com.belnevik.carmazic.model.CheckboxModel;

import java.util.ArrayList;
import java.util.List;

public class ListViewCheckboxAdapter extends ArrayAdapter<CheckboxModel> {

    private final String LOG_TAG = getClass().getSimpleName();
    private LayoutInflater inflater;
    /**
     * The adapter's own copy of the items; the constructor copies elements into it, so later
     * changes to the caller's list don't show here.
     */
    private List<CheckboxModel> dataList = new ArrayList<CheckboxModel>();

    public ListViewCheckboxAdapter(Context mContext, int textViewResourceId, List<CheckboxModel> dataList) {
        super(mContext, textViewResourceId, dataList);

        this.inflater = LayoutInflater.from(mContext);
        this.dataList.addAll(dataList);
    }

    public ListViewCheckboxAdapter(Context mContext, int textViewResourceId){
        this(mContext, textViewResourceId, new ArrayList<CheckboxModel>());
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public CheckboxModel getItem(int position) {
        return dataList.get(position);
    }

    /**
     * A null argument is ignored and the current items stay; otherwise each string becomes a
     * CheckboxModel built with false, in the same order.
     */
    public void setDataList(List<String> data)
    {
        if(data!=null){
            List<CheckboxModel> checkboxModelList = new ArrayList<CheckboxModel>();
            for(int i=0;i<data.size();i++){
                checkboxModelList.add(new CheckboxModel(data.get(i),false));
            }
            setData(checkboxModelList);
        }
    }

    public void setData(List<CheckboxModel> dataList) {

        // Clearing first makes this a replacement rather than an append.
        this.dataList.clear();
        this.dataList.addAll(dataList);
        notifyDataSetChanged();
    }

    /**
     * Empties this adapter's own list, which its count and items come from; ArrayAdapter's clear()
     * would only empty the list handed to super.
     */
    @Override
    public void clear() {
        this.dataList.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, so edits to it reach the rows only after notifyDataSetChanged.
     */
    public List<CheckboxModel> getDataList() {
        return dataList;
    }

    /**
     * Keys of selected items in list order; empty when nothing is selected.
     */
    public List<String> getDataListString()
    {
        List<String> result = new ArrayList<String>();
        for (int i = 0; i < dataList.size(); i++)
        {
            CheckboxModel dataItem = dataList.get(i);
            if(dataItem.isSelected()){
                result.add(dataItem.getKey());
            }
        }

        return result;
    }

    /**
     * Caches a row's views in the row's tag so findViewById runs only when a row is first
     * inflated.
     */
    private class ViewHolder {
        TextView mName;
        CheckBox mCheckBox;
        View mLayout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Inflation and lookup happen only for a new row; recycled rows reuse the cached holder.
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.checkbox_model_item, null);
            holder = new ViewHolder();

            holder.mName    = (TextView) convertView.findViewById(R.id.mName);
            holder.mCheckBox  = (CheckBox) convertView.findViewById(R.id.mCheckBox);
            holder.mLayout = convertView.findViewById(R.id.mLayout);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        CheckboxModel checkboxModel = dataList.get(position);
        holder.mName.setText(checkboxModel.getValue());
        // Checked state is set on every bind because a recycled row still shows its last item's
        // state.
        holder.mCheckBox.setChecked(checkboxModel.isSelected());
        // Tagging the CheckBox with its model lets code handling the box find and update the
        // matching item.
        holder.mCheckBox.setTag(checkboxModel);

        return convertView;
    }
}
