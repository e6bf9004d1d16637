/*
 * Lists the stored download and update-check queues and lets the user reset, stop or resume them
 * while watching whether UpdateCheckerService or DownloadArchivesService is running. The queues
 * list is shared with DownloadListAdapter and is always cleared and refilled from DatabaseHelper
 * in place, so the adapter keeps the same list object. onCreateView finds the views;
 * onActivityCreated fetches the database helper, loads the list, sets the buttons and starts a
 * 2-second poll on the handler. finishProgress stops the poll and reloads buttons and list, and
 * onDestroyView stops it too. A click on a queue closes this screen and passes an Item built from
 * that queue to the activity.
 */
package net.r401.makimaru3.fragment.config;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import net.r401.android.common.Logger;
import net.r401.android.common.Util;
import net.r401.android.view.Ads;
import net.r401.android.view.TextButton;
import net.r401.makimaru3.ActionID;
import net.r401.makimaru3.R;
import net.r401.makimaru3.UserConfig;
import net.r401.makimaru3.UserConfigParam;
import net.r401.makimaru3.adapter.DownloadListAdapter;
import net.r401.makimaru3.data.DatabaseHelper;
import net.r401.makimaru3.data.model.Item;
import net.r401.makimaru3.data.model.ListType;
import net.r401.makimaru3.fragment.BaseLoaderFragment;
import net.r401.makimaru3.service.DownloadArchivesService;
import net.r401.makimaru3.service.UpdateCheckerService;
import net.r401.makimaru3.service.model.Queue;
import net.r401.makimaru3.service.model.QueueStatus;

/**
 * Download list screen
 */
public class DownloadListFragment extends BaseLoaderFragment {

	public static final String TAG = DownloadListFragment.class.getSimpleName();

	private Ads ads;
	/**
	 * Visibility last passed to refreshAd; false until updateAdsVisibility first runs.
	 */
	private boolean adsShown = false;
	private UserConfig userConfig;

	private ListView listView;

	private TextButton deleteQueueButton;
	private TextButton resumeQueueButton;
	private TextButton stopQueueButton;

	private DatabaseHelper databaseHelper;
	/**
	 * Final, so the adapter built on it in startLoading keeps seeing each refill.
	 */
	private final ArrayList<Queue> queues = new ArrayList<>();
	private DownloadListAdapter adapter;
	private TextView statusText;

	/**
	 * Created with no Looper argument, so its posts run on the Looper of the thread that
	 * constructs the fragment.
	 */
	private final Handler handler = new Handler();
	/**
	 * Reposts itself every 2000 ms until stopServiceChecker removes it, at the latest when the view
	 * is destroyed. Each run reports status 100 once neither queue service is running.
	 */
	private final Runnable serviceChecker = new Runnable() {
		@Override
		public void run() {
			if(!isServiceRunning()) {
				handleLoadStatus(100);
			}
			handler.postDelayed(this, 2000);
		}
	};

	//region lifecycle
	public DownloadListFragment() {
		// Required empty public constructor
	}

	/**
	 * The arguments bundle is empty; this screen reads nothing from it.
	 */
	public static DownloadListFragment newInstance() {
		DownloadListFragment fragment = new DownloadListFragment();
		Bundle args = new Bundle();

		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle saved) {
		// Assigned before super.onCreateView so the value is in place when the base class builds
		// the view.
		this.layoutRes = R.layout.fragment_download_list;

		View view = super.onCreateView(inflater, container, saved);
		userConfig = new UserConfig(mainActivity);

		// The views, the Ads helper and the first ad refresh are set up only when the base class
		// returned a view.
		if(view != null) {
			listView = view.findViewById(R.id.list);
			deleteQueueButton = view.findViewById(R.id.button_delete_queue);
			stopQueueButton = view.findViewById(R.id.button_stop_queue);
			resumeQueueButton = view.findViewById(R.id.button_resume_queue);
			statusText = view.findViewById(R.id.service_status);

			ads = new Ads(inflater, container, view);
			// true forces refreshAd even when the ad state would not change.
			updateAdsVisibility(true);
		}

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Logger.log(TAG, "onActivityCreated");

		// Must be set before startLoading and updateButtons below, which both query the database.
		databaseHelper = DatabaseHelper.getInstance(context);

		listView.setOnItemClickListener (
				(parent, view, position, id) -> onQueueItemClick(parent, view, position, id));

		deleteQueueButton.setOnClickListener(this::onDeleteQueueClick);
		stopQueueButton.setOnClickListener(this::onStopQueueClick);
		resumeQueueButton.setOnClickListener(this::onResumeQueueClick);

		// Order matters: the list loads first, then the buttons read service and queue state, then
		// polling starts with an immediate check.
		startLoading();
		updateButtons();

		startServiceChecker();
	}

	@Override
	public void onPause() {
		if(ads != null) ads.pauseAd();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if(ads != null) ads.resumeAd();
	}

	@Override
	public void onDestroyView() {
		// onActivityCreated starts the checker again when the view is made anew.
		stopServiceChecker();
		super.onDestroyView();
	}
	//endregion

	/**
	 * Reset queue (delete) button click
	 */
    private void resetQueue() {
        // After the deletion, the list and buttons are read again from the database.
        databaseHelper.deleteOldQueues(0);
        startLoading();
        updateButtons();
    }

	/**
	 * list item click
	 */
    private void onQueueItemClick(AdapterView parent, View view, int position, long id) {
        // parent and id are dropped; only the row view and position go on.
        onQueueClick(view, position);
    }

	/**
	 * Delete button click
	 */
    private void onDeleteQueueClick(View view) {
        resetQueue();
    }

	private void onStopQueueClick(View view) {
		stopQueue();
	}

	/**
	 * Starts again the queues that are still waiting or were cut off (the statuses stopQueue
	 * cancels), each with the service of its type, then watches the services again.
	 */
	private void onResumeQueueClick(View view) {
		for (Queue queue : databaseHelper.getQueues()) {
			if (queue.status != QueueStatus.DOWNLOADING
				&& queue.status != QueueStatus.CHECKING
				&& queue.status != QueueStatus.WAITING) continue;
			Class<?> service;
			// Only the two update-checker types and DOWNLOAD_ARCHIVES map to a service; any other
			// type, for example DOWNLOAD_SOURCE, hits default and is skipped with its status
			// unchanged.
			switch (queue.type) {
				case UPDATE_CHECKER_MARK:
				case UPDATE_CHECKER_ALL:
					service = UpdateCheckerService.class;
					break;
				case DOWNLOAD_ARCHIVES:
					service = DownloadArchivesService.class;
					break;
				default:
					continue;
			}
			// The status is saved as WAITING before the service starts, and the queue id reaches
			// the service under the extra "ID".
			queue.status = QueueStatus.WAITING;
			databaseHelper.saveQueue(queue);
			mainActivity.startService(new Intent(getContext(), service).putExtra("ID", queue.id));
		}
		startLoading();
		updateButtons();
		// Posts the checker again so the screen notices when the restarted services finish.
		startServiceChecker();
	}

    private boolean isServiceRunning() {
	    Logger.log(TAG,"check active service...");
        ActivityManager manager = (ActivityManager)mainActivity.getSystemService(Context.ACTIVITY_SERVICE);

        // Integer.MAX_VALUE puts no practical cap on how many running services are returned.
        List<ActivityManager.RunningServiceInfo> serviceInfos = manager.getRunningServices(Integer.MAX_VALUE);
        // Matches by full class name; returns true as soon as either queue service is found, false
        // when neither is.
        for (ActivityManager.RunningServiceInfo serviceInfo : serviceInfos) {
			if (serviceInfo.service.getClassName().equals(UpdateCheckerService.class.getName()) ||
				serviceInfo.service.getClassName().equals(DownloadArchivesService.class.getName())) {
				return true;
			}
		}
		return false;
    }

	private void updateAdsVisibility(boolean forceRefresh) {
		// A stored value that is not a number makes parseInt throw NumberFormatException.
		int orientation = Integer.parseInt(userConfig.getStringParam(
				UserConfigParam.SP_ROTATE_DISPLAY, "0"));
		// Counted as large when the screen is large, the activity is landscape, or the stored
		// value is above 1; 0 and 1 do not count.
		boolean largeScreen = Util.isLargeScreen(getContext())
				|| Util.isLandscape(mainActivity) || orientation > 1;

		// Refreshes whenever ads are shown, the state changed or a refresh is forced. Example:
		// adsShown false, largeScreen false, forceRefresh false makes no call; adsShown false with
		// largeScreen true calls refreshAd with true.
		if(adsShown || largeScreen != adsShown || forceRefresh) {
			adsShown = largeScreen;
			ads.refreshAd(getActivity(), adsShown);
		}
	}

	/**
	 * start service checker timmer
	 */
	private void startServiceChecker() {
		// post rather than postDelayed, so the first check runs as soon as the handler's queue
		// reaches it.
		handler.post(serviceChecker);
	}

	/**
	 * stop service checker timmer
	 */
	private void stopServiceChecker() {
		Logger.log(TAG, "stopped service checker...");
		// Removes every pending post of the checker, so one call ends the whole chain.
		handler.removeCallbacks(serviceChecker);
	}

	/**
	 * Stop the queue execution.
	 */
	private void stopQueue() {
		// Both services are stopped by class, whichever of them is running.
		Intent serviceIntent = new Intent(getContext(), UpdateCheckerService.class);
		mainActivity.stopService(serviceIntent);

		serviceIntent = new Intent(getContext(), DownloadArchivesService.class);
		mainActivity.stopService(serviceIntent);

		// The statuses are changed in the list the adapter shows.
		queues.clear();
		queues.addAll(databaseHelper.getQueues());
		for (Queue queue : queues) {
			if (queue.status == QueueStatus.DOWNLOADING
				|| queue.status == QueueStatus.CHECKING
				|| queue.status == QueueStatus.WAITING) {
				// Each cancel goes out on the local action "CHECKER_NAME" with the queue id
				// under "CHECKER_STATUS".
				Intent cancelIntent = new Intent("CHECKER_NAME").putExtra(
					"CHECKER_STATUS", queue.id);
				LocalBroadcastManager.getInstance(mainActivity).sendBroadcast(cancelIntent);

				// The same object is changed in the shown list and saved, so the adapter shows
				// CANCELED after notifyDataSetChanged.
				queue.status = QueueStatus.CANCELED;
				databaseHelper.saveQueue(queue);
			}
		}

		// adapter is still null when no earlier load found any queue.
		if(adapter != null) adapter.notifyDataSetChanged();
	}

	/**
	 * Update the service status text and queue buttons (activate, deactivate)
	 */
    private void updateButtons() {
		// Stop needs a running service; delete needs an active queue in the database; resume needs
		// a finished queue and no running service.
		boolean activeService = isServiceRunning();
		String statusMessage = mainActivity.getString(activeService
				? R.string.queue_active : R.string.queue_inactive);

		statusText.setText(statusMessage);
		stopQueueButton.setEnabled(activeService);
		deleteQueueButton.setEnabled(databaseHelper.hasActiveQueue());
		resumeQueueButton.setEnabled(databaseHelper.hasFinishedQueue() && !activeService);
	}

	//region loader related
	@Override
	public void startLoading() {
		super.startLoading();

		// Three outcomes: no queues shows the empty message and showError(-100); the first
		// non-empty load builds the adapter; later loads only notify it. Example: 0 queues, then 3
		// queues, creates the adapter on the second call.
		queues.clear();
		queues.addAll(databaseHelper.getQueues());
		int queueSize = queues.size();
		if (queueSize == 0) {
			setDefaultMessages(
				mainActivity.getString(R.string.mess_title_no_item_queue),
				mainActivity.getString(R.string.mess_title_no_item_queue_desc));
			showError(-100);
		} else if (adapter == null) {
			adapter = new DownloadListAdapter(this, queues);
			listView.setAdapter(adapter);
			handleLoadStatus(100);
		} else {
			adapter.notifyDataSetChanged();
			handleLoadStatus(100);
		}
	}

	@Override
	protected void finishProgress() {
		// Ends polling before updateButtons reads the service state, then reloads the list.
		super.finishProgress();
		stopServiceChecker();
		updateButtons();

		onLoadComplete();
	}

	@Override
	protected void onLoadComplete() {
		// Refreshes, in place, the list that the adapter shows and onQueueClick indexes by position.
		queues.clear();
		queues.addAll(databaseHelper.getQueues());
		if(adapter != null) adapter.notifyDataSetChanged();
	}

	/**
	 * Null-checked because ads exists only after onCreateView got a view.
	 */
	public void pauseAds() {
		if(ads != null) ads.pauseAd();
	}
	public void resumeAds() {
		if(ads != null) ads.resumeAd();
	}

	/**
     * Open item handler
     */
    public void onQueueClick(View view, int pos) {
    	// Guards positions past the end of the list, which can be refilled between load and click.
    	if(queues.size() <= pos) return;

    	Queue queue = queues.get(pos);
		if(queue == null) return;

    	Logger.log(TAG, "queueClick: " + queue.type.isMark());
		Item item = new Item();
		// UPDATE_CHECKER_MARK maps listTypeCode to a ListType, DOWNLOAD_ARCHIVES opens a DIRECTORY
		// titled with the path, DOWNLOAD_SOURCE loads the stored item, and any other type,
		// UPDATE_CHECKER_ALL included, falls back to MARK1.
		switch (queue.type) {
			case UPDATE_CHECKER_MARK: {
				// For this type, listTypeCode holds a ListType code.
				ListType type = ListType.fromCode(queue.listTypeCode);
				item.setListType(type);
				break;
			}
			case DOWNLOAD_ARCHIVES:
				item.setListType(ListType.DIRECTORY);
				item.title = queue.path;
				break;
			case DOWNLOAD_SOURCE: {
				// path holds a numeric item id for this type; a non-numeric path makes parseInt
				// throw.
				int itemId = Integer.parseInt(queue.path);
				item = databaseHelper.getItem(itemId);
				break;
			}
			default:
				item.setListType(ListType.MARK1);
				break;
		}

		// This screen is closed before the activity handles the action chosen from the item's list
		// type.
		closeFragment();
		mainActivity.onIndexAction(ActionID.fromListType(item.listType), item);
	}
	//endregion
}
