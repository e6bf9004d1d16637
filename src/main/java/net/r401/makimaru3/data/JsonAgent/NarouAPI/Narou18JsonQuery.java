/*
 * Fetches one page of search results from the novel18 API over Retrofit and converts them to an
 * ItemList. fetch derives the offset, order, included and excluded words and author id from the
 * request Item. It runs the call synchronously on the calling thread, reports a status, and hands
 * the body and HTTP code to a new Narou18JIConverter.
 */
package net.r401.makimaru3.data.JsonAgent.NarouAPI;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;

import net.r401.makimaru3.data.JsonAgent.BaseJsonQuery;
import net.r401.makimaru3.data.helper.PagingHelper;
import net.r401.makimaru3.data.helper.SearchWordHelper;
import net.r401.makimaru3.data.model.Item;
import net.r401.makimaru3.data.model.ItemList;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;

public class Narou18JsonQuery extends BaseJsonQuery {
    private static final String TAG = "Narou18JsonQuery";

    public Narou18JsonQuery(Context context) {
        super(context);
        API_URL = "https://api.syosetu.com/";
    }

    @Override
    public ItemList fetch(Item item) throws IOException {
        Archives q = initAdapter().create(Archives.class);

        int st = PagingHelper.offsetForPage(item.page);
        String order = item.orderType.getShortKey();
        String word = SearchWordHelper.extractIncludedWords(item.searchWord);
        String notword = SearchWordHelper.extractExcludedWords(item.searchWord);
        String xid = item.authorId;

        // The four 1 flags go to title, ex, keyword and wname; a genre of 0 sends nocgenre "2-3",
        // any other genre sends its number as text.
        Call<ArrayList<NarouJsonEntry.Leaf>> call = q.get(st, order, word, notword, xid,1,1,1,1, "json", PagingHelper.pageSize(), "t-n-u-w-s-g-gl-ga-nt-e-l-k-f" ,(item.genre == 0) ? "2-3" : String.valueOf(item.genre));
        // execute blocks and throws IOException on network failure; for a non-2xx reply body() is
        // null, and the converter then only sets status.
        Response<ArrayList<NarouJsonEntry.Leaf>> response = call.execute();

        mLB.sendStatus(70);

        return new Narou18JIConverter().json2itemlist(response.body(), item, response.code());
    }

    /**
     * Retrofit sends each argument as the named query parameter; a null String argument is left
     * out of the URL.
     */
    interface Archives {
        @GET("/novel18api/api")
        Call<ArrayList<NarouJsonEntry.Leaf>> get(
                @Query("st") int st,
                @Query("order") String order,
                @Query("word") String word,
                @Query("notword") String notword,
                @Query("xid") String xid,
                @Query("title") int title1,
                @Query("ex") int ex1,
                @Query("keyword") int keyword1,
                @Query("wname") int wname1,
                @Query("out") String out,
                @Query("lim") int lim,
                @Query("of") String of,
                @Query("nocgenre") String nocgenre
        );
    }
}
