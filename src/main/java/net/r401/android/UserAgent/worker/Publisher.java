/*
 * Holds one Article, created empty with status 200 on construction.
 */
package net.r401.android.UserAgent.worker;

import net.r401.android.UserAgent.model.Article;

public class Publisher {
    public Article article;

    public Publisher() {
        this.article = new Article();
    }
}
