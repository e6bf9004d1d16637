/*
 * Downloads a stored archive, or every episode of a stored series, to files one request at a time.
 * runQueue loads the queue's item and builds the list to fetch. For each entry it skips existing
 * files, posts progress through finishQueue, loads the article without the cache and writes its
 * body under the PathFormat directory. It pauses between requests, stops early on cancel and
 * returns FAILED on the first load or write error. The item left in currentItem becomes a
 * directory entry for the closing notification.
 */
package net.r401.makimaru3.service;

import java.io.IOException;
import java.util.ArrayList;

import net.r401.android.common.Logger;
import net.r401.android.common.Util;
import net.r401.makimaru3.R;
import net.r401.makimaru3.UserConfig;
import net.r401.makimaru3.UserConfigParam;
import net.r401.makimaru3.article.ArticleManager;
import net.r401.makimaru3.article.model.ArticleData;
import net.r401.makimaru3.data.DataManager;
import net.r401.makimaru3.data.FileAgent.DownloadFileIO;
import net.r401.makimaru3.data.FileAgent.PathFormat;
import net.r401.makimaru3.data.model.Item;
import net.r401.makimaru3.data.model.ListType;
import net.r401.makimaru3.service.model.QueueStatus;

public class DownloadArchivesService extends BaseIntentService {
    public DownloadArchivesService() {
        super();
    }

    @Override
    public QueueStatus runQueue() {
        contentTitle = queue.name;
        contentText = getString(R.string.queue_start);
        // Posts the starting text through finishQueue. This also sets the queue status to CANCELED
        // and hands the queue to saveQueue, until a later call sets another status.
        finishQueue(QueueStatus.CANCELED);

        UserConfig userConfig = new UserConfig(this);
        int downloadFormat = userConfig.getIntParamFromString(UserConfigParam.SP_DOWNLOAD_PATH_FORMAT, 0);
        if (!Util.isNetworkConnected(getApplicationContext())) {
            return QueueStatus.ERROR_NO_LINE;
        }
        ArrayList<Item> downloadList = new ArrayList<>();
        try {
            // queue.itemId holds the id of the item to download.
            currentItem = database.getItem(queue.itemId);
        } catch (RuntimeException e) {
            return QueueStatus.ERROR_PROGRAM;
        }
        PathFormat path = new PathFormat(getApplicationContext(), downloadFormat, currentItem);

        // An archive is fetched as a single entry, added before currentItem's type and title
        // change, while a series expands to its episodes. Any other base type leaves the list
        // empty, so the loop is skipped and the run reports SUCCESS unless canceled.
        if (currentItem.listType.getBaseType() == ListType.ARCHIVE) {
            downloadList.add(currentItem.copy());
            currentItem.setListType(ListType.FILE);
            currentItem.title = path.getDirectoryPath();
        } else if (currentItem.listType.getBaseType() == ListType.SERIES) {
            DataManager dataManager = new DataManager(getApplicationContext());
            try {
                downloadList.addAll(dataManager.setIncludeDetails(true).fetchItems(currentItem).items);
                currentItem.setListType(ListType.DIRECTORY);
                currentItem.title = path.getDirectoryPath();
            } catch (NullPointerException e) {
                return QueueStatus.ERROR_PROGRAM;
            }

        }
        int progress = 0;
        ArticleManager articleManager = new ArticleManager(getApplicationContext()).setUseCache(false);
        for (Item item :downloadList) {
            // Counts the entry being handled, so the third of ten shows 3 of 10. Skipped files
            // still advance it.
            progress++;
            if (canceled) {
                break;
            }
            // Existing files are skipped without a pause, so a rerun fetches only what is missing.
            if (DownloadFileIO.fileExists(path.getFilePath(item))) {
                continue;
            }
            Logger.log(TAG, "download: " + item.listType + " " + item.link);
            Logger.log(TAG, "download path: " + item.title);
            contentTitle = queue.name;
            contentText = item.link + " " + getString(R.string.queue_now_downloading);
            notificationBuilder.setProgress(downloadList.size(), progress, false);
            finishQueue(QueueStatus.CHECKING);

            try {
                ArticleData articleData = articleManager.loadArticle(item);
                // Status codes above 990 count as a load failure. They end the whole run and fill
                // the progress bar.
                if (articleData.statusCode > 990){
                    if (item.listType == ListType.ALPHAPOLIS_ARCHIVE) {
                        contentText = getString(R.string.queue_err_xml_loading_alphapolis);
                    } else {
                        contentText = getString(R.string.queue_err_xml_loading);
                    }
                    notificationBuilder.setProgress(downloadList.size(), downloadList.size(), false);
                    return QueueStatus.FAILED;
                }
                DownloadFileIO downloadFileIO = new DownloadFileIO(path.getDirectoryPath(), path.getFilePath(item));
                downloadFileIO.writeToTarget(articleData.body);
            } catch (IOException | IllegalArgumentException e1) {
                e1.printStackTrace();
                contentText = getString(R.string.queue_err_file_write);
                notificationBuilder.setProgress(downloadList.size(), downloadList.size(), false);
                return QueueStatus.FAILED;
            }
            try {
                // Waits 20 seconds between requests for ALPHAPOLIS archives and 0.9 seconds for
                // others. An interrupt only cuts the pause short.
                if (item.listType == ListType.ALPHAPOLIS_ARCHIVE) {
                    Thread.sleep(20000);
                } else {
                    Thread.sleep(900);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        try {
            Thread.sleep(1100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Names longer than 20 characters are cut to their first 12. A 25-character name shows 12
        // characters, and a 20-character name stays whole.
        contentTitle = queue.name.length() > 20 ? queue.name.substring(0,12) : queue.name;
        // currentItem is turned into an unmarked directory entry before returning, and the base
        // class attaches it to the closing notification.
        currentItem.setListType(ListType.DIRECTORY);
        currentItem.mark = 0;
        currentItem.line = 0;
        if (canceled) {
            contentText = getString(R.string.queue_canceled);
            return QueueStatus.CANCELED;
        }
        contentText = getString(R.string.queue_download_finished);
        notificationBuilder.setProgress(downloadList.size(), downloadList.size(), false);
        return QueueStatus.SUCCESS;
    }
}
