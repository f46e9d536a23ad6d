/*
 * Lets the user choose weight and height units, each from a two-item single-choice dialog, saves
 * the choice in AppPrefs and refreshes the label shown in that row. initData attaches this
 * activity as the click listener of both rows, and onClick branches on the clicked view id. Weight
 * is stored as the chosen index (0 lbs, 1 kg), height as 0 for cm and 3 for inches, and both
 * labels treat any stored value other than 0 as the second unit.
 */
package loseweight.forwomen.workout.fitness.activity;

import android.content.DialogInterface;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylalor.thirtydaylib.base.BaseActivity;

import loseweight.forwomen.workout.fitness.R;
import loseweight.forwomen.workout.fitness.utils.AppPrefs;
import loseweight.forwomen.workout.fitness.views.AlertDialogs;

public class UnitActivity extends BaseActivity implements View.OnClickListener {
	private TextView weightUnitText, heightUnitText;
	private LinearLayout weightUnitLayout, heightUnitLayout;

	@Override
	public String getPageName() {
		return "单位选择页面";
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_unit;
	}

	@Override
	public void initViews() {
		weightUnitLayout = (LinearLayout) findViewById(R.id.ly_weight_unit);
		heightUnitLayout = (LinearLayout) findViewById(R.id.ly_height_unit);
		weightUnitText = (TextView) findViewById(R.id.tv_weight_unit);
		heightUnitText = (TextView) findViewById(R.id.tv_height_unit);
	}

	@Override
	public void initData() {
		weightUnitLayout.setOnClickListener(this);
		heightUnitLayout.setOnClickListener(this);
		weightUnitText.setText(getWeightUnitLabel());
		heightUnitText.setText(getHeightUnitLabel());
	}

	@Override
	public void setListeners() {
		getSupportActionBar().setTitle(getString(R.string.set_units));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			default:
				break;
		}
		// Up finishes the screen, but the result still comes from the superclass rather than a
		// plain true.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.ly_weight_unit) {
			String weights[] = new String[] { getString(R.string.lbs).toLowerCase(), getString(R.string.kg_small).toLowerCase() };
			// Any stored weight unit other than 0 preselects the kg entry.
			int weightIndex = AppPrefs.getWeightUnit(this) == 0 ? 0 : 1;
			new AlertDialogs.AlertDialogBuilder(this)
					.setTitle(getString(R.string.weight_unit))
					.setSingleChoiceItems(weights, weightIndex,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Only indices 0 and 1 are saved; any other value changes
									// nothing, though the dialog still closes and the label
									// refreshes.
									if (which == 0 || which == 1)
										AppPrefs.setWeightUnit(UnitActivity.this,
												which);
									try {
										// A failed dismiss is printed and ignored, so the label
										// below is still refreshed.
										dialog.dismiss();
									} catch (Exception e) {
										e.printStackTrace();
									}
									weightUnitText.setText(getWeightUnitLabel());
								}
							}).show();
		} else if (view.getId() == R.id.ly_height_unit) {
			String units[] = new String[] { getString(R.string.cm).toLowerCase(), getString(R.string.in).toLowerCase() };
			// Only a stored 0 preselects cm; a stored 3, or any other value, preselects inches.
			int heightIndex = AppPrefs.getHeightUnit(this) == 0 ? 0 : 1;
			new AlertDialogs.AlertDialogBuilder(this)
					.setTitle(getString(R.string.height_unit))
					.setSingleChoiceItems(units, heightIndex,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// inches are stored as unit 3
									if (which == 0)
										AppPrefs.setHeightUnit(UnitActivity.this,
												which);
									else if (which == 1)
										AppPrefs.setHeightUnit(UnitActivity.this,
												3);
									try {
										dialog.dismiss();
									} catch (Exception e) {
										e.printStackTrace();
									}
									heightUnitText.setText(getHeightUnitLabel());
								}
							}).show();
		}
	}

	private String getWeightUnitLabel() {
		// 0 shows lbs and every other value shows kg; note this label uses R.string.kg while the
		// dialog uses kg_small.
		String weightLabel = AppPrefs.getWeightUnit(this) == 0 ? getString(R.string.lbs) : getString(R.string.kg);
		return weightLabel.toLowerCase();
	}
	
	private String getHeightUnitLabel(){
		// Mirrors the dialog's mapping: 0 shows cm, while 3 or any other value shows inches.
		String heightLabel = AppPrefs.getHeightUnit(this)==0?getString(R.string.cm).toLowerCase():getString(R.string.in).toLowerCase();
		return heightLabel.toLowerCase();
	}
}
