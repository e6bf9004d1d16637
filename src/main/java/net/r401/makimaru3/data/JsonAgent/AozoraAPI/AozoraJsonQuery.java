/*
 * Fetches one page of a list from the remote JSON service with Retrofit and passes the reply to a
 * fresh AozoraJIConverter, choosing the endpoint from the criteria Item's listType. fetch gets the
 * adapter from the base class through initAdapter and maps the order type to sort and order query
 * values with the two helpers. It then runs the call synchronously, calls mLB.sendStatus and
 * converts the body. The criteria Item is the same object that comes back as the header item of
 * the returned ItemList, filled in by the converter.
 */
package net.r401.makimaru3.data.JsonAgent.AozoraAPI;

import android.content.Context;

import java.io.IOException;

import net.r401.makimaru3.data.JsonAgent.BaseJsonQuery;
import net.r401.makimaru3.data.model.Item;
import net.r401.makimaru3.data.model.ItemList;
import net.r401.makimaru3.data.model.ListType;
import net.r401.makimaru3.data.model.OrderType;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public class AozoraJsonQuery extends BaseJsonQuery {
    private static final String TAG = "AozoraJsonQuery";

    public AozoraJsonQuery(Context context) {
        super(context);
        // API_URL is assigned after the base constructor has run, so it is set before any fetch
        // calls initAdapter.
        API_URL = "https://service.example/";
    }

    /**
     * Picks the sort column: date orders give col2, name orders give col1, and any other order
     * falls back by list type. For example, a default order on AOZORA_AUTHORS sends col1, while on
     * AOZORA_GENRE it sends col2. A null orderType throws NullPointerException at the switch.
     */
    private String orderType2sort(OrderType order_type, ListType list_type) {
        switch (order_type) {
            case AOZORA_DATE_ASC:
            case AOZORA_DATE_DESC:
                return "col2";
            case AOZORA_NAME_ASC:
            case AOZORA_NAME_DESC:
                return "col1";
            default:
                return list_type == ListType.AOZORA_SERIES || list_type == ListType.AOZORA_AUTHORS ? "col1" : "col2";
        }
    }

    /**
     * Picks the direction to pair with orderType2sort. The default branch repeats the same
     * list-type test, so the fallback sends col1 with a for AOZORA_SERIES and AOZORA_AUTHORS, and
     * col2 with d for every other list type.
     */
    private String orderType2order(OrderType order_type, ListType list_type){
        switch (order_type) {
            case AOZORA_DATE_ASC:
                return "a";
            case AOZORA_DATE_DESC:
                return "d";
            case AOZORA_NAME_ASC:
                return "a";
            case AOZORA_NAME_DESC:
                return "d";
            default:
                return list_type == ListType.AOZORA_SERIES || list_type == ListType.AOZORA_AUTHORS ? "a" : "d";
        }
    }

    /**
     * For every endpoint, page is the page number and searchWord is the search text. execute() blocks
     * and throws IOException on network failure. A non-2xx reply comes back with a null body and
     * its status code.
     */
    @Override
    public ItemList fetch(Item criteria) throws IOException {
        Retrofit retrofit = initAdapter();
        AozoraJIConverter converter = new AozoraJIConverter();
        // Only these five list types have their own endpoint, and each case returns. Every other
        // listType leaves the switch and reaches the general novels query at the end. A null
        // listType throws NullPointerException here.
        switch (criteria.listType) {
            // On an author page, title holds the author id that convAuthorItems put there, and the
            // reply has the Novels shape.
            case AOZORA_AUTHOR: {
                Response<AozoraJsonEntry.Novels> response =
                        retrofit
                                .create(Author.class)
                                .get(criteria.title, criteria.page, criteria.searchWord,
                                        orderType2sort(criteria.orderType, criteria.listType),
                                        orderType2order(criteria.orderType, criteria.listType))
                                .execute();
                // sendStatus(70) runs after the call has returned and before conversion. It is
                // skipped when execute throws.
                mLB.sendStatus(70);
                return converter.jsonNovels2itemlist(response.body(), criteria, response.code());
            }
            case AOZORA_SERIES: {
                // The series id comes from seriesId, not title, because novel rows put their
                // series id there.
                Response<AozoraJsonEntry.Novels> response =
                        retrofit
                                .create(Series.class)
                                .get(criteria.seriesId, criteria.page, criteria.searchWord,
                                        orderType2sort(criteria.orderType, criteria.listType),
                                        orderType2order(criteria.orderType, criteria.listType))
                                .execute();
                mLB.sendStatus(70);
                return converter.jsonNovels2itemlist(response.body(), criteria, response.code());
            }
            // A genre page also replies with the Novels shape, so it goes through
            // jsonNovels2itemlist; title holds the genre id set by convGenreItems.
            case AOZORA_GENRE: {
                Response<AozoraJsonEntry.Novels> response =
                        retrofit
                                .create(Genre.class)
                                .get(criteria.title, criteria.page, criteria.searchWord,
                                        orderType2sort(criteria.orderType, criteria.listType),
                                        orderType2order(criteria.orderType, criteria.listType))
                                .execute();
                mLB.sendStatus(70);
                return converter.jsonNovels2itemlist(response.body(), criteria, response.code());
            }
            // The authors index takes no path id, only paging, search and ordering.
            case AOZORA_AUTHORS: {
                Response<AozoraJsonEntry.Authors> response =
                        retrofit
                                .create(Authors.class)
                                .get(criteria.page, criteria.searchWord,
                                        orderType2sort(criteria.orderType, criteria.listType),
                                        orderType2order(criteria.orderType, criteria.listType))
                                .execute();
                mLB.sendStatus(70);
                return converter.jsonAuthors2itemlist(response.body(), criteria, response.code());
            }
            // AOZORA_EXLIST reads the genre index from the ndcs endpoint, and its reply goes
            // through jsonGenres2itemlist.
            case AOZORA_EXLIST: {
                Response<AozoraJsonEntry.Genres> response =
                        retrofit
                                .create(Genres.class)
                                .get(criteria.page, criteria.searchWord,
                                        orderType2sort(criteria.orderType, criteria.listType),
                                        orderType2order(criteria.orderType, criteria.listType))
                                .execute();
                mLB.sendStatus(70);
                return converter.jsonGenres2itemlist(response.body(), criteria, response.code());
            }
        }

        // Fallback for any other list type, such as AOZORA_ARCHIVE: the general novels query with
        // no path id. jsonNovels2itemlist then converts the rows with convNovelItems, since
        // listType is not AOZORA_SERIES.
        Response<AozoraJsonEntry.Novels> response =
                retrofit
                        .create(Novels.class)
                        .get(criteria.page, criteria.searchWord,
                                orderType2sort(criteria.orderType, criteria.listType),
                                orderType2order(criteria.orderType, criteria.listType))
                        .execute();
        mLB.sendStatus(70);
        return converter.jsonNovels2itemlist(response.body(), criteria, response.code());
    }


    interface Genres {
        @GET("aozora/api/v1/ndcs.json")
        Call<AozoraJsonEntry.Genres> get(@Query("page") int page, @Query("s") String search,
                                         @Query("sort") String sort, @Query("order") String order);
    }

    interface Authors {
        @GET("aozora/api/v1/authors.json")
        Call<AozoraJsonEntry.Authors> get(@Query("page") int page, @Query("s") String search,
                                          @Query("sort") String sort, @Query("order") String order);
    }

    /**
     * Series, Author and Genre take the id as a String for the path segment. It comes from
     * seriesId for Series and from title for the other two.
     */
    interface Series {
        @GET("aozora/api/v1/series/{id}.json")
        Call<AozoraJsonEntry.Novels> get(@Path("id") String id, @Query("page") int page, @Query("s") String search,
                                         @Query("sort") String sort, @Query("order") String order);
    }

    interface Author {
        @GET("aozora/api/v1/authors/{id}.json")
        Call<AozoraJsonEntry.Novels> get(@Path("id") String id, @Query("page") int page, @Query("s") String search,
                                         @Query("sort") String sort, @Query("order") String order);
    }

    interface Genre {
        @GET("aozora/api/v1/ndcs/{id}.json")
        Call<AozoraJsonEntry.Novels> get(@Path("id") String id, @Query("page") int page, @Query("s") String search,
                                         @Query("sort") String sort, @Query("order") String order);
    }

    interface Novels {
        @GET("aozora/api/v1/novels.json")
        Call<AozoraJsonEntry.Novels> get(@Query("page") int page, @Query("s") String search,
                                         @Query("sort") String sort, @Query("order") String order);
    }

}
