/*
 * Builds the job detail screen from the job chosen in the list and the session's device, then
 * wires the copies, duplex and color rows to dialogs and the keep row to a switch. Each dialog
 * callback writes the choice into the job and calls refresh, which redraws the subtitles and the
 * total price from the job; the switch writes without a refresh. Device settings limit the
 * choices: forced duplex drops simplex, the color row is shown only for eco devices, and the keep
 * switch works only where the device allows it.
 */
package sysarix.e_follow.controller.job_details;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.core.DuplexMode;
import app.core.PriceFormatter;
import app.core.UserSession;
import app.device.DeviceInfo;
import app.dialog.ColorModeDialog;
import app.dialog.CopiesDialogFragment;
import app.dialog.DuplexModeDialog;
import app.job.JobInfo;
import app.jobs.JobListFragment;

import control_systems.docq.R;

import kotlin.Unit;

import sysarix.e_follow.controller.main.NavigationActivity;
import sysarix.e_follow.custom.view.MenuItem;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Shows the job chosen in the job list and edits its settings on that same JobInfo, so a later
 * release from the list sends the edits.
 */
public class JobDetailsActivity extends NavigationActivity {
    private JobInfo job;
    private DeviceInfo device;
    private ArrayList<String> colorModes;
    private TextView priceView;
    private MenuItem copiesItem;
    private MenuItem duplexItem;
    private MenuItem colorItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_details);
        enableHomeButton();

        // Must be set before this screen opens, because the title line below reads from it at
        // once.
        job = JobListFragment.getSelectedJob();
        // May be null when no device is chosen; every use below checks for that.
        device = UserSession.getInstance().accountInfo;
        // Index 0 of this list is the normal mode and index 1 is erasable blue; refresh and the
        // color callback both need these two entries.
        colorModes = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.job_details_color_modes)));
        setToolbarTitle(job.getDocumentName());

        ((TextView) findViewById(R.id.job_details_pages)).setText(getString(R.string.joblist_cell_pages, String.valueOf(job.getPages())));
        ((TextView) findViewById(R.id.job_details_submitted)).setText(getString(R.string.job_details_submitted, job.getSubmitted()));
        ((TextView) findViewById(R.id.job_details_paper)).setText(getString(R.string.job_details_paper, job.getPaperFormat().getLabel()));
        priceView = findViewById(R.id.job_details_price);
        priceView.setVisibility(job.hasPrice() ? View.VISIBLE : View.GONE);

        copiesItem = findViewById(R.id.job_details_copies);
        // The lambdas return Unit.INSTANCE because the listener and the dialogs take Kotlin
        // functions.
        copiesItem.setOnMenuItemClickListener(item -> {
            new CopiesDialogFragment(job.getCopies(), copies -> {
                job.setCopies(copies);
                refresh();
                return Unit.INSTANCE;
            }).showCopiesDialog(this);
            return Unit.INSTANCE;
        });

        duplexItem = findViewById(R.id.job_details_duplex);
        duplexItem.setOnMenuItemClickListener(item -> {
            ArrayList<DuplexMode> modes = new ArrayList<>(Arrays.asList(DuplexMode.values()));
            if (isForceDuplex()) {
                // With forced duplex, Simplex is removed from the choices, so the job can only
                // move between the remaining modes.
                modes.remove(DuplexMode.Simplex);
            }
            new DuplexModeDialog(getString(R.string.job_details_duplex), modes, mode -> {
                job.setDuplexMode(mode);
                refresh();
                return Unit.INSTANCE;
            }).showDialog(this);
            return Unit.INSTANCE;
        });

        colorItem = findViewById(R.id.job_details_color);
        // Hidden unless the device is eco, but refresh still sets its subtitle, so the view has to
        // be in the layout either way.
        colorItem.setVisibility(device != null && device.isEco() ? View.VISIBLE : View.GONE);
        colorItem.setOnMenuItemClickListener(item -> {
            new ColorModeDialog(getString(R.string.job_details_color), colorModes, mode -> {
                // indexOf gives 1 only for the second entry; 0, or -1 for text not in the list,
                // both mean not erasable blue.
                job.setErasableBlue(colorModes.indexOf(mode) == 1);
                refresh();
                return Unit.INSTANCE;
            }).showDialog(this);
            return Unit.INSTANCE;
        });

        MenuItem keepItem = findViewById(R.id.job_details_keep);
        keepItem.setMCheckedSwitch(job.isKeepAfterPrint());
        // With no device, the switch shows the job's value but can't be changed.
        keepItem.setEnabled(device != null && device.isKeepJobsUserEditable());
        keepItem.setOnSwitchCheckedChangeListener((view, checked) -> {
            job.setKeepAfterPrint(checked);
            return Unit.INSTANCE;
        });

        // Runs once all three rows and priceView have been found, because refresh writes to each
        // of them.
        refresh();
    }

    private boolean isForceDuplex() {
        return device != null && device.isForceDuplex();
    }

    private void refresh() {
        copiesItem.setMSubTitle(String.valueOf(job.getCopies()));
        duplexItem.setMSubTitle(job.getDuplexMode().localizedName(this, isForceDuplex()));
        colorItem.setMSubTitle(colorModes.get(job.isErasableBlue() ? 1 : 0));
        // The total is the job's price times its copies: a price of 2 with 3 copies is formatted
        // from 6.
        priceView.setText(getString(R.string.joblist_cell_price, PriceFormatter.formatPrice(job.getPrice() * job.getCopies())));
    }

    @Override
    public boolean onSupportNavigateUp() {
        // There is nothing to save here, because the edits are already on the shared job.
        finish();
        return true;
    }
}
