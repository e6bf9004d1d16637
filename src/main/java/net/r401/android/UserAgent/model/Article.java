/*
 * Holds fetched text and its HTTP status, starting empty with 200.
 */
package net.r401.android.UserAgent.model;

import java.net.HttpURLConnection;

public class Article {

    public String text = "";
    public int status = HttpURLConnection.HTTP_OK;

}
