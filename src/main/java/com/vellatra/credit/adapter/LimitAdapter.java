/*
 * Lists options for a single-choice (radio) or multi-choice (checkbox) screen. Each list entry is
 * a "key,label" string, and only the label after the first comma is shown. Selection lives in the
 * boolean array single, which is sized from the list at construction with only the first entry
 * selected. Taps write into it through setSingle or setCheck, and getSelector reads back the keys
 * of the selected entries.
 */
package com.vellatra.credit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.vellatra.credit.R;
import com.vellatra.credit.utils.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;

public class LimitAdapter extends BaseAdapter {

    private ArrayList<String> list;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Holds one flag per list entry as counted at construction. getView and getSelector index it
     * by list position, so it stays in step only while the list keeps that size.
     */
    private boolean[] single;
    private boolean isSingle;

    public LimitAdapter(Context context, ArrayList<String> list, boolean isSingle) {
        this.mContext = context;
        this.list = list;
        this.isSingle = isSingle;
        int size = list.size();
        single = new boolean[size];
        for (int i = 0; i < size; i++) {
            single[i] = (i == 0);
        }
        LogUtil.e(Arrays.toString(single));
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size() == 0 ? 0 : list.size();
    }

    @Override
    public Object getItem(int i) {
        return list == null ? null : list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // The layout depends on isSingle, which is fixed for the adapter's life, so a recycled
        // view always carries the matching radio or check field.
        if (view == null) {
            if (isSingle) {
                view = mInflater.inflate(R.layout.simple_single_list, viewGroup, false);
                viewHolder = new ViewHolder();
                viewHolder.radio = (RadioButton) view.findViewById(R.id.rbSimple);
                view.setTag(viewHolder);
            } else {
                view = mInflater.inflate(R.layout.simple_checked, viewGroup, false);
                viewHolder = new ViewHolder();
                viewHolder.check = (CheckBox) view.findViewById(R.id.cbSimple);
                view.setTag(viewHolder);
            }
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        String item = list.get(i);
        // For an entry like "12,Label", index is 2 and the shown text is "Label". Without a comma,
        // index is -1 and the whole string is shown.
        int index = item.indexOf(",");
        String text = item.substring(index + 1);


        if (isSingle) {
            viewHolder.radio.setChecked(single[i]);
            viewHolder.radio.setText(text);
            // A radio tap goes through setSingle, which clears every other flag and redraws the
            // list, so exactly one radio stays checked.
            viewHolder.radio.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    setSingle(i);
                }
            });

        } else {
            viewHolder.check.setOnCheckedChangeListener(null);//复用的行先去掉上一行的监听
            viewHolder.check.setChecked(single[i]);
            viewHolder.check.setText(text);
            // The listener only records the new state; no redraw is needed because the checkbox
            // already shows it.
            viewHolder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    LogUtil.e(i + " " + isChecked);
                    setCheck(i, isChecked);
                }
            });
        }

        return view;
    }

    /**
     * Returns, in list order, the text before the first comma of each selected entry; for example,
     * a selected "12,Label" yields "12".
     */
    public ArrayList<String> getSelector() {
        ArrayList<String> selector = new ArrayList<>();
        int size = single.length;
        for (int i = 0; i < size; i++) {
            if (single[i]) {
                String item = list.get(i);
                int index = item.indexOf(",");
                String text = item.substring(0, index);
                selector.add(text);
            }
        }
        return selector;
    }

    public void setCheck(int i, boolean checked) {
        single[i] = checked;
    }

    /**
     * Marks only entry i as selected and redraws the list; an i outside the list leaves every flag
     * false.
     */
    public void setSingle(int i) {
        int size = getCount();
        for (int k = 0; k < size; k++) {
            single[k] = (k == i);
        }
        notifyDataSetChanged();
    }

    private class ViewHolder {
        RadioButton radio;
        CheckBox check;
    }

}
