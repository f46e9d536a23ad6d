/*
 * Holds one progress row's views for a RecyclerView: a status icon, a title, the progress text and
 * a round progress bar, each looked up once by id. Clicks on the root layout are forwarded to
 * clickListener with the holder's position. The listener is assigned from outside after
 * construction, and clicks that happen before then are ignored.
 */
package loseweight.forwomen.workout.fitness.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import loseweight.forwomen.workout.fitness.R;
import loseweight.forwomen.workout.fitness.views.RoundProgressBar;

public class ProgressViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

	public final ImageView statusIcon;
	public final TextView titleView;
	public final TextView progressText;
	public RoundProgressBar progressBar;
	public final ViewGroup rootLayout;

	public OnItemClickListener clickListener;

	public ProgressViewHolder(View itemView) {
		super(itemView);
		statusIcon = itemView.findViewById(R.id.iv_status);
		rootLayout = itemView.findViewById(R.id.ly_root);
		rootLayout.setOnClickListener(this);
		titleView = itemView.findViewById(R.id.tv_title);
		progressText = itemView.findViewById(R.id.tv_progress);
		progressBar = itemView.findViewById(R.id.progressbar);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ly_root:
				if (clickListener != null) {
					// getLayoutPosition gives the row's position in the current layout, which can
					// differ from the adapter position while updates are pending.
					clickListener.onItemClick(getLayoutPosition());
				}
				break;
		}
	}

	public interface OnItemClickListener {
		public void onItemClick(int position);
	}
}
