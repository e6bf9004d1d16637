/*
 * Fetches one page of search results from the general novel API and converts them to an ItemList.
 * fetch maps the request Item's page, order, search words, author id and genre to query
 * parameters. It executes the call synchronously, reports a status, and passes the body and HTTP
 * code to a new NarouJIConverter.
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

public class NarouJsonQuery extends BaseJsonQuery {
    private static final String TAG = "NarouJsonQuery";

    public NarouJsonQuery(Context context) {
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
        int genre = item.genre;

        // Unlike the novel18 query, the author id goes to userid, and genre is always sent as its
        // int value, including 0, with no nocgenre parameter.
        Call<ArrayList<NarouJsonEntry.Leaf>> call = q.get(st, order, word, notword, xid, genre,1,1,1,1, "json", PagingHelper.pageSize(), "t-n-u-w-s-g-gl-ga-nt-e-l-f-k");
        // execute blocks the calling thread and IOException propagates to the caller; a non-2xx
        // reply gives a null body, which the converter treats as status only.
        Response<ArrayList<NarouJsonEntry.Leaf>> response = call.execute();

        mLB.sendStatus(70);

        return new NarouJIConverter().json2itemlist(response.body(), item, response.code());
    }

    /**
     * Retrofit adds each argument as the named query parameter and omits a null word, notword or
     * userid.
     */
    interface Archives {
        @GET("/novelapi/api")
        Call<ArrayList<NarouJsonEntry.Leaf>> get(
                @Query("st") int st,
                @Query("order") String order,
                @Query("word") String word,
                @Query("notword") String notword,
                @Query("userid") String userid,
                @Query("genre") int genre,
                @Query("title") int title1,
                @Query("ex") int ex1,
                @Query("keyword") int keyword1,
                @Query("wname") int wname1,
                @Query("out") String out,
                @Query("lim") int lim,
                @Query("of") String of
        );
    }
}
