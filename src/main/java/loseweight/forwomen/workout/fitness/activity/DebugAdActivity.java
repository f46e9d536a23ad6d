/*
 * Debug screen that lists three ad groups (card, banner and full-screen) and shows, for each, the
 * enabled provider names taken from AdConfig's parallel name and enabled arrays. Tapping a row
 * opens a multi-choice dialog that edits the enabled flags in place, writes a bracketed list of
 * the matching keys into that group's AdConfig config string, and rebuilds the rows. refreshItems
 * runs on every resume, so changes made elsewhere show up. The row titles serve as both display
 * text and dispatch key, so refreshItems, onItemClick and the dialog must use identical strings.
 */
package loseweight.forwomen.workout.fitness.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zj.lib.recipes.ToolbarActivity;
import com.cylalor.thirtydaylib.util.AdConfig;

import java.util.ArrayList;

import loseweight.forwomen.workout.fitness.R;
import loseweight.forwomen.workout.fitness.adapter.SettingListAdapter;
import loseweight.forwomen.workout.fitness.model.WorkoutProgress;

public class DebugAdActivity extends ToolbarActivity implements AdapterView.OnItemClickListener {

	private ListView settingList;
	private SettingListAdapter adapter;
	/**
	 * Shared with the adapter and cleared and refilled in place, so the adapter's list reference
	 * stays valid.
	 */
	private ArrayList<WorkoutProgress> settingItems = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		// initAdapter must run after initViews, because it uses settingList.
		initAdapter();
	}

	private void initViews() {
		settingList = findViewById(R.id.setting_list);
	}

	private void initAdapter() {
		adapter = new SettingListAdapter(this, settingItems);
		settingList.setAdapter(adapter);
		settingList.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshItems();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_setting_debug;
	}

	@Override
	protected void setupActionBar() {
		getSupportActionBar().setTitle("DEBUG ads");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	protected String getScreenName() {
		return "";
	}

	private void refreshItems() {
		settingItems.clear();

		WorkoutProgress cardProgress = new WorkoutProgress();
		cardProgress.setType(0);
		cardProgress.setTitle("CardAds Config");
		String cardMsg = joinSelected(AdConfig.providerNames, AdConfig.providerEnabled);
		cardProgress.setDescription(cardMsg);
		settingItems.add(cardProgress);

		WorkoutProgress bannerProgress = new WorkoutProgress();
		bannerProgress.setType(0);
		bannerProgress.setTitle("BannerAds Config");
		String bannerMsg = joinSelected(AdConfig.nativeBannerProviderNames, AdConfig.nativeBannerProviderEnabled);
		bannerProgress.setDescription(bannerMsg);
		settingItems.add(bannerProgress);

		WorkoutProgress fullProgress = new WorkoutProgress();
		fullProgress.setType(0);
		fullProgress.setTitle("FullAds Config");
		String fullMsg = joinSelected(AdConfig.interstitialProviderNames, AdConfig.interstitialProviderEnabled);
		fullProgress.setDescription(fullMsg);
		settingItems.add(fullProgress);

		adapter.notifyDataSetChanged();
	}

	/**
	 * names and statuses are parallel arrays, and statuses must be at least as long as names.
	 * Example: names {A,B,C} with statuses {true,false,true} gives "A,C"; with none selected the
	 * result is an empty string.
	 */
	private String joinSelected(String[] names, boolean[] statuses) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < names.length; i++) {
			if (statuses[i]) {
				builder.append(names[i]).append(",");
			}
		}
		if (builder.length() >= 1 && builder.charAt(builder.length() - 1) == ',') {
			builder.deleteCharAt(builder.length() - 1);
		}
		return builder.toString();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		WorkoutProgress progress = settingItems.get(position);
		String title = progress.getTitle();
		if ("CardAds Config".equals(title)) {
			showMultiChoiceDialog(title, AdConfig.providerNames, AdConfig.providerEnabled, AdConfig.providerKeys);
		} else if ("BannerAds Config".equals(title)) {
			showMultiChoiceDialog(title, AdConfig.nativeBannerProviderNames, AdConfig.nativeBannerProviderEnabled, AdConfig.nativeBannerProviderKeys);
		} else if ("FullAds Config".equals(title)) {
			showMultiChoiceDialog(title, AdConfig.interstitialProviderNames, AdConfig.interstitialProviderEnabled, AdConfig.interstitialProviderKeys);
		}
	}

	/**
	 * statuses is the AdConfig array itself, so ticking boxes changes the enabled flags directly;
	 * keys must be parallel to it.
	 */
	private void showMultiChoiceDialog(final String title, String[] names, final boolean[] statuses, String[] keys) {
		final String[] values = keys;
		new AlertDialog.Builder(this)
				.setMultiChoiceItems(names, statuses, new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						statuses[which] = isChecked;
						StringBuilder builder = new StringBuilder();
						builder.append("[");
						// Example: keys {k1,k2,k3} with the first and third checked give
						// "[k1,k3]"; with none checked the result is "[]".
						for (int i = 0; i < values.length; i++) {
							if (statuses[i]) {
								builder.append(values[i]).append(",");
							}
						}
						if (builder.length() >= 1 && builder.charAt(builder.length() - 1) == ',') {
							builder.deleteCharAt(builder.length() - 1);
						}
						builder.append("]");
						if (title.equals("CardAds Config")) {
							AdConfig.defaultAdConfig = builder.toString();
						} else if (title.equals("BannerAds Config")) {
							AdConfig.nativeBannerConfig = builder.toString();
						} else if (title.equals("FullAds Config")) {
							AdConfig.interstitialConfig = builder.toString();
						}
						// Re-reads the changed flags, so the row description updates while the
						// dialog stays open.
						refreshItems();
					}
				}).show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishActivity();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finishActivity();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void finishActivity() {
		finish();

	}
}
