/*
 * Drops clicks that arrive within one second of the last accepted click.
 */
package loseweight.forwomen.workout.fitness.click;

import android.view.View;

import java.util.Calendar;

public abstract class DebouncedClickListener implements View.OnClickListener {

	private long lastClickTime = 0L;

	public abstract void onSafeClick(View v);


	@Override
	public void onClick(View v) {
		long currentTimeMillis = Calendar.getInstance().getTimeInMillis();
		// Example: a click accepted at 5000 ms means 5800 and 6000 are dropped and 6001 passes;
		// dropped clicks do not move the window.
		if((currentTimeMillis - lastClickTime) <= 1000) {
			return;
		}
		lastClickTime = currentTimeMillis;
		onSafeClick(v);
	}

}
