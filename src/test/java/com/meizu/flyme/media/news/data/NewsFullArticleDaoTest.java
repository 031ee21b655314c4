/*
 * Exercises the news article DAO against a real Room database. Two articles are inserted and the
 * first is marked exposed twice. A query for their shared channel and keyword must then return
 * only the second, and deleting the first must leave one row. All DAO calls run on a worker
 * thread. Any Throwable there is stored and rethrown on the test thread after join, so a failed
 * assertion still fails the test.
 */
package com.meizu.flyme.media.news.data;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The generated DAO on the real Room runtime, through the short Room names it is written with:
 * insert (c), the shared update statement (j, a.f), a bound query (i) and delete (b_2).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NewsFullArticleDaoTest {

    /**
     * Builds an entity that matches the query arguments used below: channel 7, keyword k, cp
     * entity cp and cp id 1. Only contentId and addTime vary, and the title embeds the contentId,
     * as in "title 2".
     */
    private static NewsFullArticleEntity article(long contentId, long addTime) {
        NewsFullArticleEntity entity = new NewsFullArticleEntity();
        entity.setContentId(contentId);
        entity.setCpEntityId("cp");
        entity.setCpId(1);
        entity.setNewsAddTime(addTime);
        entity.articleChannelId = 7;
        entity.keyword = "k";
        entity.title = "title " + contentId;
        return entity;
    }

    @Test
    public void insertExposeQueryAndDeleteRoundTrip() throws Throwable {
        final NewsFullArticleDao dao = NewsFullDatabase.create(RuntimeEnvironment.getApplication()).articleDao();
        final AtomicReference<Throwable> failure = new AtomicReference<>();
        // Room refuses queries on the main thread, as the app's callers run them on workers.
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    NewsFullArticleEntity first = article(1, 100);
                    dao.insert(Arrays.asList(first, article(2, 200)));
                    // The first article is marked exposed twice. The query below must then see
                    // only the second one.
                    dao.setExposed(500, 1, "cp", 1);
                    dao.setExposed(600, 1, "cp", 1);

                    List<NewsFullArticleEntity> fresh = dao.query(10, 0, 7, "k", false);
                    // Exactly one result is expected: article 2 with its title intact. This shows
                    // both the filter and the column mapping.
                    assertEquals(1, fresh.size());
                    assertEquals(2, fresh.get(0).getContentId());
                    assertEquals("title 2", fresh.get(0).title);
                    assertEquals(1, dao.queryOldForChange(10, 7, "k", false).size());

                    dao.delete(Arrays.asList(first));
                    // size counts all rows, so deleting article 1 of the two leaves 1.
                    assertEquals(1, dao.size());
                } catch (Throwable t) {
                    // Catching Throwable rather than Exception also keeps an AssertionError.
                    failure.set(t);
                }
            }
        });
        worker.start();
        // join also makes the worker's write to failure visible here before it is read.
        worker.join();
        if (failure.get() != null) {
            throw failure.get();
        }
    }
}
