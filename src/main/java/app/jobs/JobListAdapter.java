/*
 * Binds JobInfo items to list rows for ItemListAdapter. createHolder looks up a row's six views
 * once into a JobRowHolder. bindHolder then fills them for one job: the document name, the pages
 * with a copy multiplier, the total price or a hidden price view, and icons for duplex mode,
 * colour mode and keep-after-print. The two label formats are read from the activity's resources
 * when the adapter is built.
 */
package app.jobs;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.adapter.ItemListAdapter;
import app.core.DuplexMode;
import app.core.PriceFormatter;
import app.job.JobInfo;

import control_systems.docq.R;

import java.util.ArrayList;

final class JobListAdapter extends ItemListAdapter<JobInfo, JobListAdapter.JobRowHolder> {
    private final String pagesLabel;
    private final String priceLabel;

    /**
     * Keeps a row's views so binding does not search the layout again.
     */
    final class JobRowHolder {
        private ImageView duplexIcon;

        private ImageView keepIcon;

        private ImageView monoIcon;

        private TextView nameView;

        private TextView pagesView;

        private TextView priceView;

        public JobRowHolder(View rowView) {
            this.nameView = rowView.findViewById(R.id.joblist_cell_name);
            this.pagesView = rowView.findViewById(R.id.joblist_cell_pages);
            this.priceView = rowView.findViewById(R.id.joblist_cell_price);
            this.duplexIcon = rowView.findViewById(R.id.joblist_imageDuplex);
            this.monoIcon = rowView.findViewById(R.id.joblist_imageMono);
            this.keepIcon = rowView.findViewById(R.id.joblist_imageKeep);
        }

        public final ImageView getDuplexIcon() {
            return this.duplexIcon;
        }

        public final ImageView getKeepIcon() {
            return this.keepIcon;
        }

        public final ImageView getMonoIcon() {
            return this.monoIcon;
        }

        public final TextView getNameView() {
            return this.nameView;
        }

        public final TextView getPagesView() {
            return this.pagesView;
        }

        public final TextView getPriceView() {
            return this.priceView;
        }
    }

    @Override
    public JobRowHolder createHolder(View rowView) {
        return new JobRowHolder(rowView);
    }

    @Override
    public void bindHolder(JobRowHolder viewHolder, JobInfo item, int position) {
        viewHolder.getNameView().setText(item.getDocumentName());
        int copies = item.getCopies();
        // The multiplier is added only when copies is not 1; e.g. 10 pages and 3 copies put "10 ×
        // 3" into pagesLabel, while 1 copy gives just "10".
        String multiplier = copies == 1 ? "" : " × " + copies;
        TextView textView = viewHolder.getPagesView();
        String text = String.format(this.pagesLabel, item.getPages() + multiplier);
        textView.setText(text);
        if (item.hasPrice()) {
            textView = viewHolder.getPriceView();
            // The shown price covers all copies: the job price times copies, formatted by
            // PriceFormatter.
            text = String.format(this.priceLabel, PriceFormatter.Companion.format(item.getPrice() * copies));
            textView.setText(text);
            viewHolder.getPriceView().setVisibility(View.VISIBLE);
        } else {
            // Both branches set text and visibility, so each bind fully decides how the price view
            // looks, whatever the previous job had.
            viewHolder.getPriceView().setText("");
            viewHolder.getPriceView().setVisibility(View.GONE);
        }
        // Any duplex mode other than Book or Calendar keeps the simplex icon.
        DuplexMode duplexMode = item.getDuplexMode();
        int duplexIconRes = R.drawable.job_duplex_simplex;
        // Switching on a null duplex mode throws NullPointerException, so getDuplexMode must
        // return a value.
        switch(duplexMode) {
        case Book:
            duplexIconRes = R.drawable.job_duplex_book;
            break;
        case Calendar:
            duplexIconRes = R.drawable.job_duplex_calendar;
            break;
        }
        viewHolder.getDuplexIcon().setImageResource(duplexIconRes);
        // isUseMonoPrice selects job_mode_bw, otherwise job_mode_color; isKeepAfterPrint likewise
        // chooses between the keep on and off icons.
        viewHolder.getMonoIcon().setImageResource(item.isUseMonoPrice()
                ? R.drawable.job_mode_bw
                : R.drawable.job_mode_color);
        viewHolder.getKeepIcon().setImageResource(item.isKeepAfterPrint()
                ? R.drawable.job_keep_on
                : R.drawable.job_keep_off);
    }

    public JobListAdapter(Activity activity, int layoutId, ArrayList<JobInfo> items) {
        super(activity, layoutId, items);
        // Labels are read once here; each is a format string filled in bindHolder.
        this.pagesLabel = activity.getString(R.string.joblist_cell_pages);
        this.priceLabel = activity.getString(R.string.joblist_cell_price);
    }
}
