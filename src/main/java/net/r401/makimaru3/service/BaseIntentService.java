/*
 * Base for queue workers. Each intent's ID extra names a stored queue, which is loaded on the
 * worker thread, passed to runQueue while it is waiting, and closed with a notification.
 * Subclasses override runQueue and report progress by setting contentTitle and contentText and
 * calling finishQueue. finishQueue writes that text into the shared notification and saves the
 * queue status. A local broadcast receiver registered in onHandleIntent sets the volatile canceled
 * flag that runQueue can poll. broadcast is built in onCreate, and the receiver is unregistered in
 * onDestroy.
 */
package net.r401.makimaru3.service;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import net.r401.android.common.LocalBroadCast;
import net.r401.android.common.Logger;
import net.r401.makimaru3.MainActivity;
import net.r401.makimaru3.R;
import net.r401.makimaru3.data.DatabaseHelper;
import net.r401.makimaru3.data.model.Item;
import net.r401.makimaru3.service.model.Queue;
import net.r401.makimaru3.service.model.QueueStatus;

public class BaseIntentService extends IntentService {
    final protected static String TAG = "BaseIntentService";
    protected DatabaseHelper database;
    protected NotificationManager notificationManager;
    protected NotificationCompat.Builder notificationBuilder;
    protected LocalBroadCast broadcast;
    protected int queueId = 0;
    /**
     * Written from the receiver callback and read by runQueue on the IntentService worker thread;
     * volatile makes the write visible there.
     */
    protected volatile boolean canceled = false;
    final Lock lock = Lock.getInstance();
    private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A status broadcast whose CHECKER_STATUS equals this queue's id requests
            // cancellation. Until a queue is loaded queueId is 0, so a broadcast without that
            // extra also matches.
            int queueId = intent.getIntExtra("CHECKER_STATUS", 0);
            Logger.log(TAG, "Update/Download Checker ReceiveMessage: " + queueId + " " + BaseIntentService.this.queueId);
            if (queueId == BaseIntentService.this.queueId) {
                BaseIntentService.this.canceled = true;
            }
        }
    };
    protected Item currentItem;
    /**
     * Starts as an empty Queue, so finishQueue has an object to update even when loading the
     * stored queue fails.
     */
    protected Queue queue = new Queue();
    /**
     * Holds the title and text shown by the next finishQueue call. Both persist between calls, and
     * between intents handled by the same instance.
     */
    protected String contentTitle = "";
    protected String contentText = "";

    public BaseIntentService() {
        super("UpdateIntentService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The base context exists only from here on; in the constructor it is still null.
        broadcast = new LocalBroadCast(getBaseContext(), "CHECKER_NAME", "CHECKER_STATUS");
    }

    /**
     * The channel id must match the one passed to NotificationCompat.Builder in onHandleIntent.
     * Channels exist only from Android O, so earlier versions skip this step, and creating an
     * existing channel again changes nothing.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >=
                Build.VERSION_CODES.O) {
            String name = "更新確認";
            String id = "Makimaru";
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);
            mChannel.enableVibration(false);
            mChannel.enableLights(false);
            mChannel.setShowBadge(true);
            mNotificationManager.createNotificationChannel(mChannel);
        }
    }

    public QueueStatus runQueue() {
        return QueueStatus.NULL;
    }

    /**
     * Sends status 1001 through a LocalBroadCast built with only the context, separate from the
     * CHECKER broadcast used for cancellation.
     */
    public void sendUpdateMessage() {
        LocalBroadCast broadcast = new LocalBroadCast(getBaseContext());
        broadcast.sendStatus(1001);
    }

    /**
     * Persists the queue only when its status id is below 100, so other statuses stay in memory. A
     * database RuntimeException is reported as a finished queue with the error text.
     */
    public void saveQueue(Queue queue) {
        if (queue.status.getId() < 100) {
            try {
                database.saveQueue(queue);
            } catch (RuntimeException e) {
                contentText = getString(R.string.queue_error);
                finishQueue(QueueStatus.PROC_END);
            }
        }
    }

    /**
     * Serves for both progress updates and the final state. Every call copies the text into the
     * builder, stores status on the queue, saves it and reposts notification id 1, replacing the
     * previous notification. Only CANCELED, PROC_END and PROC_END_WITH_ERROR add a tap action,
     * auto-cancel and an update broadcast.
     */
    protected void finishQueue(QueueStatus status) {
        boolean showNotification = false;
        notificationBuilder.setContentTitle(contentTitle)
                            .setContentText(contentText);
        Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
        if (status == QueueStatus.CANCELED || status == QueueStatus.PROC_END) {
            if (currentItem != null) {
                // The item is reset to its first page before it is attached, so opening it from
                // the notification starts at page 1.
                currentItem.page = 1;
                currentItem.maxPage = 1;
                notificationIntent.putExtra("BASE", currentItem);
            }
            showNotification = true;
        } else if (status == QueueStatus.PROC_END_WITH_ERROR){
            notificationIntent.putExtra("DOWNLOAD_LIST", true);
            showNotification = true;
        }
        if (showNotification) {
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
            stackBuilder.addParentStack(MainActivity.class);
            stackBuilder.addNextIntent(notificationIntent);
            PendingIntent pendingIntent =
                    stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.setContentIntent(pendingIntent);
            notificationBuilder.setAutoCancel(true);
            sendUpdateMessage();
        }
        queue.status = status;
        saveQueue(queue);
        notificationManager.notify(1, notificationBuilder.build());
    }

    @Override
    public void onDestroy() {
        broadcast.unregisterReceiver(statusReceiver);
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The channel, receiver and builder are set up before the queue lookup so that the error
        // path below can post a notification.
        createNotificationChannel();
        broadcast.registerReceiver(statusReceiver);
        notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "Makimaru")
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setSmallIcon(R.drawable.notification_icon);
        try {
            database = DatabaseHelper.getInstance(getApplicationContext());
            int queueId = intent.getIntExtra("ID", 0);
            queue = database.getQueue(queueId);
            // queueId is set so the receiver can match cancellations, and a cancel of the last
            // queue is dropped. Sequence 0 means no queue was found, and the service returns
            // without a notification.
            canceled = false;
            this.queueId = queue.id;
            if (queue.id == 0) {return;}
        } catch (RuntimeException e) {
            contentText = getString(R.string.queue_error);
            finishQueue(QueueStatus.PROC_END);
            return;
        }
        if (QueueStatus.isWaiting(queue.status)) {
            Logger.log(TAG, "onHandlerIntent 1: " + queue.id + " " + queue.type);
            QueueStatus status = runQueue();
            QueueStatus endStatus;
            // Explicit errors set their own text and all close as PROC_END. SUCCESS, FAILED and
            // any other result take the default PROC_END with whatever text runQueue left.
            switch (status) {
                case CANCELED:
                    contentText = getString(R.string.queue_canceled);
                    endStatus = QueueStatus.CANCELED;
                    break;
                case PROC_END_WITH_ERROR:
                    endStatus = QueueStatus.PROC_END_WITH_ERROR;
                    break;
                case ERROR_NO_ITEM:
                    contentText = getString(R.string.queue_search_nohit);
                    endStatus = QueueStatus.PROC_END;
                    break;
                case ERROR_NO_LINE:
                    contentText = getString(R.string.queue_err_xml_loading);
                    endStatus = QueueStatus.PROC_END;
                    break;
                case ERROR_NO_LOGIN:
                    contentText = getString(R.string.queue_error_no_login);
                    endStatus = QueueStatus.PROC_END;
                    break;
                case ERROR_PROGRAM:
                    contentText = getString(R.string.queue_error);
                    endStatus = QueueStatus.PROC_END;
                    break;
                default:
                    endStatus = QueueStatus.PROC_END;
                    break;
            }
            // The notification shows the mapped status, but the raw runQueue result then replaces
            // it on the queue and is saved, so the stored status can differ from the one shown.
            finishQueue(endStatus);
            queue.status = status;
            saveQueue(queue);
        }
    }
}
