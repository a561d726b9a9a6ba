/*
 * Reads the country list once when the screen is created and keeps two lists: allCountries in file
 * order, and shownCountries, the rows the adapter draws. Each edit of the search box rebuilds
 * shownCountries from allCountries through filter and tells the adapter to redraw. A tap is
 * resolved against the rows on screen, writes the chosen name and code into static fields and
 * closes the screen.
 */
package com.dortaren;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dortaren.model.Country;
import com.dortaren.model.Global;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the countries of assets/countries.json with their flags, filtered by the search text. A
 * pick goes to BothFragment.CountryName and CountryCode, which the profile sheet shows and saves.
 */
public class CountryPickerActivity extends Activity {

	private static final String TAG = "CountryPickerActivity";

	/**
	 * Filled once by readCountries in onCreate; filter only reads it, so every search starts again
	 * from the full list.
	 */
	ArrayList<Country> allCountries = new ArrayList<Country>();
	ArrayList<Country> shownCountries = new ArrayList<Country>();
	CountryAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_country);

		allCountries = readCountries();
		// The list starts as a full copy, so every country shows before anything is typed.
		shownCountries.addAll(allCountries);

		ListView listView = (ListView) findViewById(R.id.country_listview);
		adapter = new CountryAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position counts adapter rows, which are shownCountries, so after a search it
				// picks the filtered row, not the row at that index of the full list.
				Country country = shownCountries.get(position);
				BothFragment.CountryName = country.getCountryName();
				BothFragment.CountryCode = country.getCode();
				finish();
			}
		});

		EditText etSearch = (EditText) findViewById(R.id.etSearch);
		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every change, deletions included, so emptying the box brings back the
				// whole list.
				filter(s.toString());
			}
		});
	}

	/**
	 * Countries whose name contains the text, ignoring case; all for an empty text.
	 */
	void filter(String text) {
		// The fixed locale keeps case folding independent of the device language; e.g. " Fra"
		// becomes "fra" and still matches a name such as France.
		String search = text.trim().toLowerCase(Locale.US);
		// Cleared in place rather than replaced, because the adapter reads this same list object.
		shownCountries.clear();
		for (Country country : allCountries) {
			if (search.length() == 0
					|| country.getCountryName().toLowerCase(Locale.US).contains(search)) {
				shownCountries.add(country);
			}
		}
		adapter.notifyDataSetChanged();
	}

	private ArrayList<Country> readCountries() {
		ArrayList<Country> countries = new ArrayList<Country>();
		try {
			// Each item needs name and code; a missing dial_code is stored as an empty string by
			// optString.
			JSONArray array = new JSONArray(Global.ReadFromfile(this, "countries.json"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				Country country = new Country();
				country.setCountryName(item.getString("name"));
				country.setDialCode(item.optString("dial_code"));
				// Stored upper case; the row view lower-cases the code again to find the flag
				// drawable.
				country.setCode(item.getString("code").toUpperCase(Locale.US));
				countries.add(country);
			}
		} catch (Exception e) {
			// An error ends the loop, so the list keeps only the countries read before the failing
			// item, or none.
			Log.e(TAG, "countries.json not read", e);
		}
		return countries;
	}

	class CountryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return shownCountries.size();
		}

		@Override
		public Object getItem(int position) {
			return shownCountries.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// A recycled row comes in as convertView and is reused; only a new row is inflated.
			if (view == null) {
				view = LayoutInflater.from(CountryPickerActivity.this).inflate(
						R.layout.country_list_row, parent, false);
			}
			Country country = shownCountries.get(position);
			((TextView) view.findViewById(R.id.country_row_name)).setText(country
					.getCountryName());
			// flag drawables are named after the lower-case country code
			int flag = getResources().getIdentifier(
					country.getCode().toLowerCase(Locale.US), "drawable", getPackageName());
			((ImageView) view.findViewById(R.id.country_row_iv)).setImageResource(flag);
			return view;
		}
	}

}
