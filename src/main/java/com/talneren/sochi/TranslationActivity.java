/*
 * Registers itself as the delegate of the shared TranslationParser, asks it for one competition,
 * and builds the list when translationDownloaded comes back.
 */
package com.talneren.sochi;

import DataModel.Translation;
import DataModel.TranslationItem;
import DataModel.TranslationParser;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The live text of the competition in the "competitionID" extra.
 */
public class TranslationActivity extends Activity implements TranslationParser.TranslationParserDelegate {

	/**
	 * Kept so onDestroy can detach from the same parser instance.
	 */
	TranslationParser translationParser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.translation);
		findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});

		translationParser = TranslationParser.getInstance(getApplicationContext());
		translationParser.delegate = this;
		translationParser.downloadTranslation(getIntent().getStringExtra("competitionID"), false, false);
	}

	@Override
	protected void onDestroy() {
		// Another screen may have taken the delegate since then, so only this screen's own
		// registration is cleared.
		if (translationParser.delegate == this) {
			translationParser.delegate = null;
		}
		super.onDestroy();
	}

	@Override
	public void translationDownloaded(Translation translation) {
		// The spinner goes away on both outcomes.
		findViewById(R.id.translationProgress).setVisibility(View.GONE);
		// A null or empty translation shows the error text and leaves the list without an adapter.
		if (translation == null || translation.translationItems.size() == 0) {
			findViewById(R.id.translationCantLoadText).setVisibility(View.VISIBLE);
			return;
		}
		ListView listView = (ListView) findViewById(R.id.translationList);
		listView.setAdapter(new ArrayAdapter<TranslationItem>(this, R.layout.translation_row, translation.translationItems) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows that scroll out are reused, so every field below is set again, typeface and
				// colour included; otherwise a reused row would keep an earlier item's look.
				View row = convertView != null ? convertView
						: LayoutInflater.from(getContext()).inflate(R.layout.translation_row, parent, false);
				TranslationItem item = getItem(position);
				TextView minute = (TextView) row.findViewById(R.id.translationMinute);
				TextView text = (TextView) row.findViewById(R.id.translationText);
				// An item without a time prefix keeps minute -1 and shows no minute.
				minute.setText(item.minute >= 0 ? item.minute + "'" : "");
				text.setText(item.text);
				// Any positive importans gives bold red text; zero or less gives normal dark text.
				boolean important = item.importans > 0;
				text.setTypeface(null, important ? Typeface.BOLD : Typeface.NORMAL);
				text.setTextColor(important ? Color.rgb(194, 30, 56) : Color.rgb(35, 38, 41));
				return row;
			}
		});
	}
}
