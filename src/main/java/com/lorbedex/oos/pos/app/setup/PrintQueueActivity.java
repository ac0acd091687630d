/*
 * Lists stored print queue jobs, filtered by a spinner into pending, printed or all. The list
 * reloads on create, resume, filter change and refresh. loadPrintQueueJobs fills the shared jobs
 * list, sets a new adapter and attaches a click handler. That handler opens a dialog offering
 * three actions: a text preview of the job's raw bytes, requeue as pending with a reprint header,
 * or mark as completed. The last two save the job, reload the list and ask PrintQueueService to
 * process the queue.
 */
package com.lorbedex.oos.pos.app.setup;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lorbedex.oos.android.ui.DialogUtil;
import com.lorbedex.oos.common.util.DateUtil;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.DialogHelper;
import com.lorbedex.oos.pos.app.base.PosActivity;
import com.lorbedex.oos.pos.app.base.TypefaceHolder;
import com.lorbedex.oos.pos.business.engine.PrintQueueService;
import com.lorbedex.oos.pos.entity.PrintQueueJob;
import com.lorbedex.oos.pos.persist.common.PrintQueueJobDao;

import java.util.Date;
import java.util.List;

import javax.inject.Inject;

public class PrintQueueActivity extends PosActivity {

    @InjectView(R.id.printqueue_table)
    ListView pjTable;

    @InjectView(R.id.printqueue_filter)
    Spinner filterSpinner;

    @Inject
    PrintQueueJobDao printQueueJobDao;

    @Inject
    PrintQueueService printQueueService;

    /**
     * Jobs currently shown. The click handler uses the clicked position as an index into it, and
     * each load replaces it together with the adapter.
     */
    private List<PrintQueueJob> jobs;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printqueue);
        ButterKnife.inject(this);

        // Spinner entries come from a resource array. Their order must match the cases in
        // loadPrintQueueJobs, and selection 0 starts on pending.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.print_queue_filter_values, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        filterSpinner.setAdapter(adapter);
        filterSpinner.setSelection(0);

        loadPrintQueueJobs();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu's back button only finishes the activity.
        getMenuInflater().inflate(R.menu.only_back_menu, menu);

        final Button button = (Button) menu
                .findItem(R.id.action_back_to_pos)
                .getActionView().findViewById(R.id.menu_button_backToPOS_button);
        TypefaceHolder.applyTypeface(button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        return true;
    }

    public void onFilterChanged() {
        loadPrintQueueJobs();
    }

    public void refreshJobs() {
        loadPrintQueueJobs();
    }

    /**
     * Back closes the screen directly.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Position 0 shows pending jobs and 1 printed jobs. Any other position, including -1 when
     * nothing is selected, falls to findAllAssortments.
     */
    private void loadPrintQueueJobs() {
        int selectedItem = filterSpinner.getSelectedItemPosition();
        switch (selectedItem) {
            case 0:
                jobs = printQueueJobDao.findPendingPrintQueueJobs();
                break;
            case 1:
                jobs = printQueueJobDao.findPrintedPrintQueueJobs();
                break;
            default:
                jobs = printQueueJobDao.findAllAssortments();
                break;
        }

        // A new adapter and click listener are set on every load.
        pjTable.setAdapter(new PrintQueueJobAdapter(jobs));

        pjTable.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long id) {
                try {
                    // The selected job is captured as final so the dialog's actions work on it
                    // after the list reloads.
                    final PrintQueueJob selectedJob = jobs.get(pos);

                    ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                            PrintQueueActivity.this, R.array.print_queue_action_values,
                            android.R.layout.simple_list_item_1);


                    AlertDialog.Builder builder = new AlertDialog.Builder(PrintQueueActivity.this)
                            .setTitle(R.string.print_queue)

                            .setAdapter(adapter, new AlertDialog.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The which values follow the order of
                                    // print_queue_action_values: 0 preview, 1 requeue, 2 mark
                                    // completed.
                                    switch (which) {
                                        case 0:
                                            try {
                                                // Builds readable text from the job's bytes. Byte 27
                                                // and the two bytes after it are skipped, byte 10
                                                // becomes a newline, letters, digits and the listed
                                                // punctuation are kept, and all other bytes are
                                                // dropped. For example, bytes 27, 'a', 1, 'H', 'i',
                                                // 10 give "Hi\n".
                                                StringBuffer buffer = new StringBuffer();
                                                // ESC starts a control sequence; it and the next two bytes are skipped
                                                int escapeCount = 0;
                                                for (byte chr : selectedJob.data) {
                                                    if (escapeCount > 0) {
                                                        escapeCount--;
                                                    } else {
                                                        char chrChar = (char) chr;
                                                        if (chrChar == 27) {
                                                            escapeCount = 2;
                                                        } else if (chrChar == 10) {
                                                            buffer.append("\n");
                                                        } else if (chrChar == ' '
                                                                || chrChar == '.'
                                                                || chrChar == ','
                                                                || chrChar == ';'
                                                                || chrChar == ':'
                                                                || chrChar == '-'
                                                                || chrChar == '('
                                                                || chrChar == ')'
                                                                || chrChar == '+'
                                                                || chrChar == ':'
                                                                || Character.isLetterOrDigit(chrChar)) {
                                                            logger.warn("*letter or digit: '" + chrChar + "'");
                                                            buffer.append(chrChar);
                                                        }
                                                    }

                                                }


                                                // Shown in monospace so the receipt columns line up.
                                                // Any failure here is only logged.
                                                DialogHelper.showDialog(R.string.print_queue, buffer.toString(), null, Typeface.MONOSPACE, PrintQueueActivity.this);

                                            } catch (Exception ex) {
                                                logger.error("failed print job", ex);
                                            }

                                            break;

                                        case 1:
                                            // Requeues the job with a reprint header stamped with
                                            // the current time. Each requeue prepends another
                                            // header, so a job requeued twice carries two.
                                            selectedJob.pending = true;
                                            selectedJob.lastStatus = "manually set to pending";
                                            selectedJob.lastAttempt = new Date();

                                            String reprintText = "***REPRINT " + DateUtil.formatIso(new Date()) + "\n";
                                            selectedJob.data = PrintQueueService.prependText(reprintText, selectedJob.data);

                                            printQueueJobDao.savePrintQueueJob(selectedJob);

                                            loadPrintQueueJobs();

                                            printQueueService.processQueue();

                                            break;

                                        case 2:
                                            // Marks the job done without printing. The job's data
                                            // is left unchanged.
                                            selectedJob.pending = false;
                                            selectedJob.lastStatus = "manually set to completed";
                                            selectedJob.lastAttempt = new Date();

                                            printQueueJobDao.savePrintQueueJob(selectedJob);

                                            loadPrintQueueJobs();

                                            printQueueService.processQueue();

                                            break;
                                    }
                                }
                            });


                    // Any exception while building or showing the dialog is caught below and
                    // logged, so a bad row cannot crash the list.
                    DialogUtil.showDialog(builder.create(), PrintQueueActivity.this);
                } catch (Exception ex) {
                    logger.error("error on print queue list click", ex);
                }
            }
        });

    }

    /**
     * onCreate has already loaded once, so the first display loads the jobs twice.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadPrintQueueJobs();
    }

    /**
     * Resource id 0 is passed because getView inflates its own two-line layout.
     */
    class PrintQueueJobAdapter extends ArrayAdapter<PrintQueueJob> {

        public PrintQueueJobAdapter(List<PrintQueueJob> jobs) {
            super(PrintQueueActivity.this, 0, jobs);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Check if an existing view is being reused, otherwise inflate the view
            if (convertView == null) {
                // Rows are reused when offered, so the layout is inflated only for new ones.
                convertView = getLayoutInflater().inflate(android.R.layout.two_line_list_item, null);
            }

            // The first line shows ❌ for pending or ✓ for done, then id, type, creation time,
            // printer id and data size. For example: "✓ #12 - RECEIPT: … -> P:1 (340 bytes)".
            TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
            TextView textView2 = (TextView) convertView.findViewById(android.R.id.text2);


            // Get the data item for this position
            PrintQueueJob printQueueJob = getItem(position);
            // Populate the data into the template view using the data object
            textView.setText((printQueueJob.pending ? "\u274C" : "\u2713")
                    + " #" + printQueueJob.id
                    + " - " + printQueueJob.type
                    + ": " + DateUtil.formatIsoMillis(printQueueJob.created)
                    + " -> P:" + printQueueJob.printerId
                    + " (" + printQueueJob.data.length + " bytes)");

            // The second line shows the time of the last attempt and its status text.
            textView2.setText(DateUtil.formatIsoMillis(printQueueJob.lastAttempt) + ": " + printQueueJob.lastStatus);

            // Return the completed view to render on screen
            return convertView;
        }
    }
}
