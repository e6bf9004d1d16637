/*
 * Shows download and update-check queues as rows of list_item_download, each with a title, a
 * status label, a creation time and a cancel button. Each row looks its queue up again in the
 * database by id, so the text reflects stored state rather than the object held in the list.
 * Pressing cancel marks the queue CANCELED, saves it and redraws the list. It then sends a local
 * broadcast carrying the queue id so that a registered receiver can react.
 */
package net.r401.makimaru3.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

import net.r401.android.common.Logger;
import net.r401.makimaru3.R;
import net.r401.makimaru3.data.DatabaseHelper;
import net.r401.makimaru3.data.helper.FormatHelper;
import net.r401.makimaru3.fragment.config.DownloadListFragment;
import net.r401.makimaru3.service.model.Queue;
import net.r401.makimaru3.service.model.QueueStatus;

/**
 * List adapter for download queues (list_item_download)
 */
public class DownloadListAdapter extends ArrayAdapter<Queue> {

    private static final String logTag = DownloadListAdapter.class.getSimpleName();
    private final DatabaseHelper databaseHelper;

    private final ArrayList<Queue> queues;
    private final LayoutInflater inflater;

    public DownloadListAdapter(DownloadListFragment fragment,
                               ArrayList<Queue> queues)
    {

        // The queue list becomes the adapter's backing data; getView reads only the id from each
        // entry.
        super(fragment.requireActivity(), 0, queues);

        this.inflater = (LayoutInflater) fragment.requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        databaseHelper = DatabaseHelper.getInstance(fragment.getContext());

        this.queues = queues;
    }

    /** get QueueStatus label */
    private String getStatusLabel(QueueStatus status) {

        int resId;
        // Maps each status to a string resource. Two pairs share a label (SUCCESS with PROC_END,
        // FAILED with ERROR_PROGRAM), and any status not listed gets resId 0.
        switch(status){
            case WAITING:        resId = R.string.queue_waiting;  break;
            case CHECKING:       resId = R.string.queue_now_checking; break;
            case DOWNLOADING:       resId = R.string.queue_now_downloading; break;
            case SUCCESS:
            case PROC_END:      resId = R.string.queue_success;  break;
            case ERROR_NO_LOGIN:  resId = R.string.queue_error_no_login;  break;
            case ERROR_NO_ITEM: resId = R.string.queue_search_nohit;  break;
            case ERROR_NO_LINE: resId = R.string.queue_err_xml_loading;   break;
            case FAILED:
            case ERROR_PROGRAM:resId = R.string.queue_error;   break;
            case CANCELED:     resId = R.string.queue_canceled;  break;
            default:                resId = 0;  break;
        }

        // resId 0 marks "no label", giving an empty status line instead of a resource lookup.
        return (resId == 0) ? "" :getContext().getString(resId);
    }

    /** get Queue.name label */
    private String getQueueTitle(Queue queue){

        // All four known types use "[%s] %s", e.g. "[check] name"; any other type shows the
        // name alone.
        String strFormat;
        switch(queue.type) {

            case DOWNLOAD_SOURCE:  strFormat = "[%s] %s"; break;
            case DOWNLOAD_ARCHIVES: strFormat = "[%s] %s"; break;
            case UPDATE_CHECKER_MARK: strFormat = "[%s] %s"; break;
            case UPDATE_CHECKER_ALL: strFormat = "[%s] %s"; break;
            default:                    strFormat = "%s";
        }

        String strCheck = getContext().getString(R.string.queue_check);
        String strDownload = getContext().getString(R.string.queue_download);

        // The second switch picks the word in brackets: DOWNLOAD_ARCHIVES uses the download label,
        // while DOWNLOAD_SOURCE and both update-checker types use the check label. For a
        // DOWNLOAD_ARCHIVES queue named foo, the result is the download label in brackets, a
        // space, then foo.
        return switch (queue.type) {
            case UPDATE_CHECKER_MARK, UPDATE_CHECKER_ALL -> String.format(strFormat, strCheck, queue.name);
            case DOWNLOAD_ARCHIVES -> String.format(strFormat, strDownload, queue.name);
            case DOWNLOAD_SOURCE -> String.format(strFormat, strCheck, queue.name);
            default -> queue.name;
        };
    }

    @SuppressLint({"InflateParams", "ViewHolder"})
    @NonNull
    @Override
    public View getView(final int position, View view, @NonNull ViewGroup parent) {

        // The list entry only supplies the id; the status, type and time shown come from the
        // database on every draw, so rows follow changes made elsewhere.
        final Queue queue = queues.get(position);
        if (queue == null) return view;

        // A new view is inflated on every call; the recycled view is not reused.
        view = inflater.inflate(R.layout.list_item_download, null);

        // find views
        TextView tvTitle = view.findViewById(R.id.item_name);
        TextView tvStatus = view.findViewById(R.id.item_line1);
        TextView tvDate = view.findViewById(R.id.item_line2);

        // get current status
        Queue currentQueue = databaseHelper.getQueue(queue.id);

        // set values
        if (tvTitle != null) tvTitle.setText(getQueueTitle(currentQueue));
        if (tvStatus != null) tvStatus.setText(getStatusLabel(currentQueue.status));

        if (tvDate != null){
            tvDate.setText(FormatHelper.formatDateTime(currentQueue.createdTime, getContext()));
        }

        // add event
        Button bt = view.findViewById(R.id.button_cancel_queue);
        if(bt != null) {
            // The button shows only when the stored status id is above 3: id 4 is visible, id 3 is
            // hidden. INVISIBLE rather than GONE keeps the button's space in the row.
            bt.setVisibility(currentQueue.status.getId()>3 ? View.VISIBLE : View.INVISIBLE);
            // The listener holds the list's Queue object, not the one just read from the database.
            bt.setOnClickListener(new OnBtClickListener(queue, position));
        }

        return view;
    }

    /** queue cancel click event */
    private class OnBtClickListener implements View.OnClickListener {

        private final Queue queue;
        private final int position;

        OnBtClickListener(Queue queue, int position) {

            this.queue = queue;
            this.position = position;
        }

        @Override
        public void onClick(View view) {

            Logger.log(logTag, "ITEM CLICK:" + queue.id + " " + position);

            // The status is set on the list's object and then saved. notifyDataSetChanged redraws
            // every row, and getView rereads the database, so the row picks up the new status
            // label.
            queue.status = QueueStatus.CANCELED;
            databaseHelper.saveQueue(queue);
            notifyDataSetChanged();

            // The action "CHECKER_NAME" and the extra key "CHECKER_STATUS" must match what the
            // receiver registers for; the extra carries the queue id.
            Intent intent = new Intent("CHECKER_NAME").putExtra("CHECKER_STATUS", queue.id);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        }
    }
}
