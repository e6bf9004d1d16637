/*
 * Checks each saved item for updates by reloading it from its source, and returns a QueueStatus
 * for the whole run. runQueue first needs a network connection, then holds lock while it reads the
 * item list from the database and walks it. Each item whose update time is not later than its add
 * time is reloaded through a fresh DataManager. A found update date is written back to the
 * database, and a bad result is saved as a failed DOWNLOAD_SOURCE queue. Cancellation, errors or a
 * clean pass decide the final status and notification text.
 */
package net.r401.makimaru3.service;

import android.content.Context;
import android.database.sqlite.SQLiteCantOpenDatabaseException;

import java.util.ArrayList;

import net.r401.android.common.Logger;
import net.r401.android.common.Util;
import net.r401.makimaru3.R;
import net.r401.makimaru3.data.DataManager;
import net.r401.makimaru3.data.helper.FormatHelper;
import net.r401.makimaru3.data.model.Item;
import net.r401.makimaru3.data.model.ItemList;
import net.r401.makimaru3.data.model.ListType;
import net.r401.makimaru3.service.model.Queue;
import net.r401.makimaru3.service.model.QueueStatus;
import net.r401.makimaru3.service.model.QueueType;

public class UpdateCheckerService extends BaseIntentService {

    @Override
    public QueueStatus runQueue() {
        contentTitle = queue.name;
        contentText = getString(R.string.queue_start);
        finishQueue(QueueStatus.PROC_REMAIN);
        // Counts items that got a failed source-download queue; any nonzero value makes the run
        // end with FAILED.
        int errorCount = 0;

        // 接続確認
        if (!Util.isNetworkConnected(getApplicationContext())){
            return QueueStatus.ERROR_NO_LINE;
        }

        // The list read and every item check happen while holding lock, so other code waiting on
        // the same object is held until this run returns.
        synchronized (lock) {
            ArrayList<Item> itemArrayList = new ArrayList<>();

            try {
                // check対象リストを取得する
                ItemList itemList;
                // Only UPDATE_CHECKER_MARK uses queue.listTypeCode as a ListType code here, but it is
                // read as a ListType code again for currentItem whatever the type.
                if (this.queue.type == QueueType.UPDATE_CHECKER_MARK) {
                    itemList = database.getItems(ListType.fromCode(this.queue.listTypeCode));
                } else {
                    itemList = database.getItems(ListType.NULL);
                }
                itemArrayList.addAll(itemList.items);
            }
            catch (RuntimeException e) {
                return QueueStatus.ERROR_PROGRAM;
            }

            // count starts at 1 and rises before each item, so count - 1 is the item's 1-based
            // position: with 3 items the first check shows progress 1 of 3. Skipped items still
            // advance it.
            int count = 1;
            for (Item item : itemArrayList) {
                count++;

                // キャンセルされたとき。
                if (canceled) {
                    break;
                }

                // checkする。
                // 更新日時が追加日時以前のモノだけcheckする
                if (item.updatedAt > item.addedAt) {
                    // Items with equal update and add times are still checked; only a strictly
                    // later update time skips.
                    continue;
                }

                contentTitle = item.link;
                contentText = getString(R.string.queue_now_checking);
                notificationBuilder.setProgress(itemArrayList.size(), count - 1, false);
                finishQueue(QueueStatus.CHECKING);

                Logger.log(TAG, "check start: " + count + " " + item.link);

                try {
                    // A new DataManager is made for each item and released once the result is
                    // logged; setRefreshCache(true) is set before loadItemList.
                    DataManager dataManager = new DataManager(getApplicationContext());
                    ItemList itemList = dataManager.setRefreshCache(true).loadItemList(item);
                    Logger.log(TAG, "check end: " + itemList.items.size()
                            + " " + contentTitle
                            + " " + FormatHelper.formatDateTime(itemList.item.updatedAt, this.getBaseContext()));
                    dataManager.release();

                    // 項目が見つかった時のみDBにupdate情報を書き込む
                    if (itemList.items.size() > 0) {
                        this.currentItem = itemList.item;
                        // The reloaded item takes the list type decoded from the queue's
                        // listTypeCode, whatever the queue type.
                        this.currentItem.listType = ListType.fromCode(this.queue.listTypeCode);

                        // 情報を取りに行って、得られた更新日をDBに書き込む
                        database.updateItemDate(item.itemId, itemList.item.updatedAt);
                    }

                    // 項目数が0、statusが400超、または更新日が0のときは、
                    // ソースDLのキューを失敗状態で登録する。
                    if (itemList.items.size() == 0
                            || itemList.item.status > 400
                            || itemList.item.updatedAt == 0) {
                        this.currentItem = itemList.item;
                        // The new queue's path holds the checked item's id as text.
                        Queue dlQueue = new Queue(item.link,
                                QueueType.DOWNLOAD_SOURCE,
                                2,
                                0,
                                Integer.toString(item.itemId));
                        dlQueue.status = QueueStatus.FAILED;
                        database.saveQueue(dlQueue);
                        ++errorCount;
                    }

                } catch (NullPointerException | SQLiteCantOpenDatabaseException e) {
                    e.printStackTrace();
                    this.contentTitle = getString(R.string.queue_error2);
                    this.contentText = item.link;
                    notificationBuilder.setProgress(itemArrayList.size(), itemArrayList.size(), false);
                    return QueueStatus.FAILED;
                }

                // The 900 ms pause follows only items that were checked; an interrupt is printed
                // and the loop goes on.
                try {
                    Thread.sleep(900);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Reached after the loop ends or breaks: currentItem is reset to an empty Item of the
            // queue's list type.
            this.currentItem = new Item(ListType.fromCode(this.queue.listTypeCode));
            contentTitle = queue.name;

            // キャンセルされたとき
            if (canceled) {
                contentText = getString(R.string.queue_canceled);
                return QueueStatus.CANCELED;
            }

            // 1つでもエラーが起きた場合
            if (errorCount > 0) {
                contentText = getString(R.string.queue_check_finished_exist_error);
                notificationBuilder.setProgress(itemArrayList.size(), itemArrayList.size(), false);
                return QueueStatus.FAILED;
            }

            contentText = getString(R.string.queue_check_finished);
            notificationBuilder.setProgress(itemArrayList.size(), itemArrayList.size(), false);
            return QueueStatus.SUCCESS;
        }
    }
}
