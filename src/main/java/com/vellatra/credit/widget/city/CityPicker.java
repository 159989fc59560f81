/*
 * A horizontal pair of wheels for picking a province and a city. load reads city.json into
 * parallel lists, so cities.get(i) holds the cities of provinces.get(i). The left wheel shows
 * provinces and the right one starts with the first province's cities. Selecting a province swaps
 * in its city list, and getSelect returns both selected texts in order.
 */
package com.vellatra.credit.widget.city;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * 省市选择器：左边省份滚轮，右边该省城市滚轮；数据来自 assets/city.json
 */
public class CityPicker extends LinearLayout {
    private final ArrayList<String> provinces = new ArrayList<>();
    private final ArrayList<ArrayList<String>> cities = new ArrayList<>();
    private final WheelView wvProvince, wvCity;

    public CityPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // load runs before the wheels get data, and any read or parse error is rethrown and fails
        // construction.
        load();
        wvProvince = new WheelView(context);
        wvCity = new WheelView(context);
        addView(wvProvince, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(wvCity, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        wvProvince.setData(provinces);
        // An empty file gives an empty city wheel instead of an index error.
        wvCity.setData(cities.isEmpty() ? new ArrayList<String>() : cities.get(0));
        wvProvince.setOnSelectListener(new WheelView.OnSelectListener() {
            @Override
            public void onSelect(int index, String text) {
                // setData also resets the city wheel to its first entry.
                wvCity.setData(cities.get(index));
            }
        });
    }

    private void load() {
        try (InputStream in = getContext().getAssets().open("city.json");
             Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            JSONArray array = new JSONArray(scanner.next());
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                provinces.add(o.getString("name"));
                ArrayList<String> list = new ArrayList<>();
                JSONArray c = o.getJSONArray("city");
                for (int j = 0; j < c.length(); j++) list.add(c.getString(j));
                cities.add(list);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public ArrayList<String> getSelect() {
        ArrayList<String> select = new ArrayList<>();
        select.add(wvProvince.getSelectedText());
        select.add(wvCity.getSelectedText());
        return select;
    }
}
