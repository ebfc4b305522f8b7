/*
 * Covers the reading screens, ActivityViewPager and its PagerLoader. A tapped home row or drawer
 * item starts ActivityViewPager with an id under "intent_extras": 5 from a category row, 10 from
 * favourites. The screen shows either a title list or a ViewPager of essays, depending on the
 * essay count and on taps. Helpers wait for the loader's progress bar to go, find the page
 * actually on screen, and read the heart button's drawable resource. The last test builds a
 * PagerLoader by hand to see which rows each loader id returns.
 */
package com.syritix.stories_essay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.syritix.ielts.essays.R;
import com.syritix.stories_essay.db.StoryDbHelper;
import com.syritix.stories_essay.model.AppUtilsKt;
import com.syritix.stories_essay.model.Quote;
import com.syritix.stories_essay.viewpager.ActivityViewPager;
import com.syritix.stories_essay.viewpager.PagerLoader;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

public class ReadingTest extends AppTestSupport {

    /** Taps category row {@code position} on the home list and opens the screen it asks for. */
    private static ActivityViewPager openCategory(MainActivity main, int position) throws Exception {
        // getChildAt uses laid-out rows, so the position must be among the rows the list has
        // created.
        main.getRecyclerView().getChildAt(position).performClick();
        // peek leaves the intent queued so follow can start the screen from it.
        Intent intent = shadowOf(main).peekNextStartedActivity();
        assertEquals(5, intent.getIntExtra("intent_extras", -1));
        return loaded(follow(main, ActivityViewPager.class));
    }

    private static ActivityViewPager loaded(ActivityController<ActivityViewPager> controller) throws Exception {
        ActivityViewPager pager = controller.get();
        // Loaders run on real threads, so this polls until the progress bar is gone rather than
        // idling once.
        idleUntil(() -> pager.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return pager;
    }

    /**
     * The ViewPager keeps neighbouring pages as children too. The current one has its left edge at
     * the pager's scroll offset: with page width w, item 2 sits at 2w while scrollX is 2w. If no
     * child matches, the test fails.
     */
    private static View currentPage(ActivityViewPager pager) {
        ViewPager viewPager = pager.findViewById(R.id.viewpager);
        for (int i = 0; i < viewPager.getChildCount(); i++) {
            View page = viewPager.getChildAt(i);
            if (page.getLeft() == viewPager.getScrollX()) return page;
        }
        throw new AssertionError("no current page");
    }

    private static int icon(View page) {
        // The resource id the drawable was created from tells favorite apart from un_favorite.
        return shadowOf(((FloatingActionButton) page.findViewById(ViewIds.Id.fabHeart)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void categoryRowOpensItsEssayList() throws Exception {
        ActivityViewPager pager = openCategory(startMain().get(), 0);

        assertEquals("Education", pager.getSupportActionBar().getTitle());
        RecyclerView list = pager.getRecyclerView();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(3, list.getAdapter().getItemCount());
        // Titles appear in list order, and the second row is the online-learning essay.
        assertEquals("Online learning versus classroom teaching", text(list.getChildAt(1), ViewIds.Id.title));
    }

    @Test
    public void categoryWithOneEssayOpensThePagerAtOnce() throws Exception {
        // Row 2 has a single essay, so the pager opens straight away with one page and the list
        // hidden.
        ActivityViewPager pager = openCategory(startMain().get(), 2);

        ViewPager viewPager = pager.findViewById(R.id.viewpager);
        assertEquals(View.VISIBLE, viewPager.getVisibility());
        assertEquals(View.GONE, pager.getRecyclerView().getVisibility());
        assertEquals(1, viewPager.getAdapter().getCount());
    }

    @Test
    public void titleOpensThePagerWhichSwipesAndGoesBack() throws Exception {
        ActivityViewPager pager = openCategory(startMain().get(), 0);
        // Tapping title 1 opens the pager at that same item.
        pager.getRecyclerView().getChildAt(1).performClick();
        idle();

        ViewPager viewPager = pager.findViewById(R.id.viewpager);
        assertEquals(View.VISIBLE, viewPager.getVisibility());
        assertEquals(1, viewPager.getCurrentItem());
        String content = text(currentPage(pager), ViewIds.Id.content);
        assertTrue(content, content.startsWith("Online courses have become common"));
        // Content is shown as rendered text, so no raw HTML tags remain.
        assertFalse(content.contains("<i>"));

        viewPager.setCurrentItem(2, false);
        idle();
        assertTrue(text(currentPage(pager), ViewIds.Id.content).startsWith("Homework is a daily part"));

        // The first back returns from the pager to the list; only the second finishes the screen.
        pager.onBackPressed();
        assertEquals(View.VISIBLE, pager.getRecyclerView().getVisibility());
        assertFalse(pager.isFinishing());
        pager.onBackPressed();
        assertTrue(pager.isFinishing());
    }

    @Test
    public void shareActionSharesTheCurrentEssay() throws Exception {
        ActivityViewPager pager = openCategory(startMain().get(), 1);
        pager.getRecyclerView().getChildAt(1).performClick();
        idle();

        shadowOf(pager).clickMenuItem(R.id.action_share);

        Intent chooser = shadowOf(pager).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The share text is share_quote filled with the current essay's title, followed by the
        // store URL, and it is sent through a chooser.
        assertEquals(pager.getString(R.string.share_quote, "Plastic waste in the oceans") + AppUtilsKt.getStoreUrl(),
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void heartMarksTheEssayAndUnmarkingLeavesTheFavourites() throws Exception {
        MainActivity main = startMain().get();
        ActivityViewPager pager = openCategory(main, 2);
        View page = currentPage(pager);
        assertEquals(R.drawable.un_favorite, icon(page));

        // The heart switches the icon and stores the mark on essay 6 in the database.
        page.findViewById(ViewIds.Id.fabHeart).performClick();

        assertEquals(R.drawable.favorite, icon(page));
        assertTrue(AppUtilsKt.getDbHelper(main).getStoryById(6).isFavorite());

        // The favourites item asks for id 10 and then lists the one marked essay.
        main.onNavigationItemSelected(navItem(main, R.id.nav_favorite));
        Intent intent = shadowOf(main).peekNextStartedActivity();
        assertEquals(10, intent.getIntExtra("intent_extras", -1));
        ActivityViewPager favourites = loaded(follow(main, ActivityViewPager.class));
        ViewPager viewPager = favourites.findViewById(R.id.viewpager);
        assertEquals(1, viewPager.getAdapter().getCount());

        // Unmarking on the favourites screen removes the page at once, leaving no pages and no
        // child views.
        currentPage(favourites).findViewById(ViewIds.Id.fabHeart).performClick();

        assertEquals(0, viewPager.getAdapter().getCount());
        assertEquals(0, viewPager.getChildCount());
        assertFalse(AppUtilsKt.getDbHelper(main).getStoryById(6).isFavorite());
    }

    @Test
    public void favouritesWithNoneShowTheNoDataText() throws Exception {
        MainActivity main = startMain().get();
        main.onNavigationItemSelected(navItem(main, R.id.nav_favorite));
        ActivityViewPager favourites = loaded(follow(main, ActivityViewPager.class));

        // With no favourites, textNoData replaces the pager.
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.textNoData).getVisibility());
        assertEquals(View.GONE, favourites.findViewById(R.id.viewpager).getVisibility());
    }

    @Test
    public void speakButtonReadsTheEssayWithoutHtmlUntilClose() throws Exception {
        ActivityViewPager pager = openCategory(startMain().get(), 2);

        currentPage(pager).findViewById(ViewIds.Id.fabSpeak).performClick();

        TextToSpeech speech = pager.getTextToSpeech();
        // The spoken text has the HTML removed, and its two paragraphs are separated by one blank
        // line.
        assertEquals("Smartphones keep us connected with people far away.\n\n"
                + "At the same time, they can distract us from the people right beside us.",
                shadowOf(speech).getLastSpokenText().trim());
        // Back also shuts the TextToSpeech engine down.
        pager.onBackPressed();
        assertTrue(shadowOf(speech).isShutdown());
    }

    @Test
    public void pagerLoaderQueriesByLoaderId() throws Exception {
        StoryDbHelper helper = AppUtilsKt.getDbHelper(RuntimeEnvironment.getApplication());
        helper.initDatabase();
        // With the same value, id 10 returns two rows, id 5 six and id 12 none, so the loader id
        // chooses the query.
        assertEquals(2, query(helper, 10, "Environment").size());
        assertEquals(6, query(helper, 5, "Environment").size());
        assertEquals(0, query(helper, 12, "Environment").size());

        SQLiteDatabase db = helper.getWritableDatabase();
        // A value containing an apostrophe still matches exactly the one inserted row.
        db.execSQL("INSERT INTO essays (title, content, category) VALUES (?, ?, ?)",
                new Object[]{"Toys", "Text", "Children's Health"});
        db.close();
        assertEquals(1, query(helper, 10, "Children's Health").size());
    }

    /**
     * Builds the loader as the screen would, with the value under "intent_extras".
     * registerListener also sets the loader's id, and queryItems then runs the query on this
     * thread without starting the loader.
     */
    private static List<Quote> query(StoryDbHelper helper, int id, String value) {
        Bundle args = new Bundle();
        args.putString("intent_extras", value);
        PagerLoader loader = new PagerLoader(RuntimeEnvironment.getApplication(), helper, args);
        loader.registerListener(id, (l, data) -> { });
        return loader.queryItems();
    }
}
