/*
 * Drives MainActivity's drawer, back handling, start-count prompts and alert dialog through
 * Robolectric. Helpers find the dialog fragment by its tag and read its "id" argument, returning 0
 * when no dialog exists. They press whichever positive button the layout shows, and read started
 * intents from both the activity and the application. startNumber bumps the stored launch counter
 * before a normal start, so onResume lands on a chosen start number. The prompt tests then check
 * which dialog id appears: every third start, capped by earlier rating yeses.
 */
package com.syritix.stories_essay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SearchView;
import android.view.KeyEvent;
import android.view.View;

import com.syritix.ielts.essays.R;
import com.syritix.stories_essay.model.AlertDialogFragment;
import com.syritix.stories_essay.model.AppUtilsKt;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class NavigationTest extends AppTestSupport {

    /**
     * Idles first so a pending fragment transaction commits; returns null when no dialog is
     * showing.
     */
    static AlertDialogFragment dialog(MainActivity main) {
        idle();
        return (AlertDialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog_fragment");
    }

    /**
     * 0 stands for "no dialog", so tests can assert absence with the same call they use for ids.
     */
    static int dialogId(MainActivity main) {
        AlertDialogFragment dialog = dialog(main);
        return dialog == null ? 0 : dialog.getArguments().getInt("id");
    }

    /**
     * The dialog layout has two positive buttons: positiveButton inside the two-button holder and
     * positive for the one-button form. Only the shown one is clicked, so this works for both
     * layouts.
     */
    static void yes(MainActivity main) {
        View view = dialog(main).getView();
        View positive = view.findViewById(R.id.positiveButton);
        (positive.isShown() ? positive : view.findViewById(R.id.positive)).performClick();
        idle();
    }

    /**
     * Some starts go through the activity and some through the application context, so both queues
     * are checked; each call consumes the intent it returns.
     */
    static Intent nextStarted(MainActivity main) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        return intent != null ? intent : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * A null active network is what the app treats as offline, as the no_internet toast in the
     * drawer test shows.
     */
    static void offline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    /** Runs the drawer's slide, which moves only as it is drawn. */
    static void settle(DrawerLayout drawer) {
        // 40 steps of 20 ms move the main clock 800 ms, calling computeScroll at each step because
        // nothing draws the drawer during the test.
        for (int i = 0; i < 40; i++) {
            idleFor(20);
            drawer.computeScroll();
        }
    }

    @Test
    public void drawerItemsDoTheirJobs() throws Exception {
        MainActivity main = startMain().get();

        // Home reloads the same three categories.
        main.onNavigationItemSelected(navItem(main, R.id.nav_home));
        assertEquals(3, main.getRecyclerView().getAdapter().getItemCount());

        main.onNavigationItemSelected(navItem(main, R.id.nav_rate));
        assertEquals("market://details?id=com.example.ielts.essays", nextStarted(main).getDataString());
        // Choosing rate counts one rating yes in the prefs, as the prompt's yes button does.
        assertEquals(1, AppUtilsKt.getRatingYes(AppUtilsKt.getPrefs(main)));

        main.onNavigationItemSelected(navItem(main, R.id.nav_share));
        // Share and feedback both arrive wrapped in a chooser, so the real intent is read from
        // EXTRA_INTENT.
        Intent share = nextStarted(main).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(main.getString(R.string.share_text) + AppUtilsKt.getStoreUrl(), share.getStringExtra(Intent.EXTRA_TEXT));

        main.onNavigationItemSelected(navItem(main, R.id.nav_sendfeedback));
        Intent mail = nextStarted(main).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());

        // Offline, rate shows the no_internet toast and starts nothing.
        offline();
        main.onNavigationItemSelected(navItem(main, R.id.nav_rate));
        assertEquals(main.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(main));

        // Exit opens dialog 101, and its yes finishes the activity.
        main.onNavigationItemSelected(navItem(main, R.id.nav_exit));
        assertEquals(101, dialogId(main));
        yes(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void backClosesSearchThenDrawerThenAsksToExit() throws Exception {
        MainActivity main = startMain().get();
        DrawerLayout drawer = main.findViewById(ViewIds.Id.drawer_layout);
        SearchView search = SearchTest.searchView(main);

        // With the search field expanded, the first back only collapses it.
        search.setIconified(false);
        main.onBackPressed();
        assertTrue(search.isIconified());

        // A long press of back opens the drawer, and settle is needed because the slide moves only
        // through computeScroll.
        KeyEvent longBack = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyLongPress(KeyEvent.KEYCODE_BACK, longBack);
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        main.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // Closing the drawer with back must not also raise the exit dialog.
        assertEquals(0, dialogId(main));

        // With nothing open, back shows the cancelable exit dialog 101, and its negative button
        // dismisses it while the activity stays.
        main.onBackPressed();
        assertEquals(101, dialogId(main));
        assertTrue(dialog(main).isCancelable());
        dialog(main).getView().findViewById(R.id.negativeButton).performClick();
        idle();
        assertNull(dialog(main));
        assertFalse(main.isFinishing());

        // Long presses toggle, so two in a row leave the drawer closed.
        main.onKeyLongPress(KeyEvent.KEYCODE_BACK, longBack);
        settle(drawer);
        main.onKeyLongPress(KeyEvent.KEYCODE_BACK, longBack);
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    /** The launch counter as the given start number's onResume leaves it. */
    static MainActivity startNumber(int launch) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Adds launch - 1 increments before the start; for launch 3 that is two, and the start's
        // own onResume makes the third.
        for (int i = 1; i < launch; i++) AppUtilsKt.incrementLaunches(AppUtilsKt.getPrefs(app));
        MainActivity main = startMain().get();
        // Moves the main clock two seconds so work posted with a delay up to that runs before a
        // dialog is looked for.
        idleFor(2000);
        return main;
    }

    @Test
    public void thirdStartAsksForARatingAndYesOpensTheStore() throws Exception {
        // Start 3 shows rating prompt 102, which cannot be cancelled; its yes opens the store and
        // counts a rating yes.
        MainActivity main = startNumber(3);
        assertEquals(102, dialogId(main));
        assertFalse(dialog(main).isCancelable());

        yes(main);

        assertEquals("market://details?id=com.example.ielts.essays", nextStarted(main).getDataString());
        assertEquals(1, AppUtilsKt.getRatingYes(AppUtilsKt.getPrefs(main)));
    }

    @Test
    public void sixthStartAsksToShareAndYesShares() throws Exception {
        // Start 6 shows share prompt 110, and yes opens a chooser.
        MainActivity main = startNumber(6);
        assertEquals(110, dialogId(main));

        yes(main);

        assertEquals(Intent.ACTION_CHOOSER, nextStarted(main).getAction());
    }

    @Test
    public void ratingPromptStopsAfterTwoYeses() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // After two rating yeses, start 9, although a multiple of three, shows no prompt.
        AppUtilsKt.incrementRatingYes(AppUtilsKt.getPrefs(app));
        AppUtilsKt.incrementRatingYes(AppUtilsKt.getPrefs(app));
        assertEquals(0, dialogId(startNumber(9)));
    }

    @Test
    public void promptsSkipStartsThatAreNotMultiplesOfThree() throws Exception {
        // Start 4 is not a multiple of three, so no dialog appears.
        assertEquals(0, dialogId(startNumber(4)));
    }

    @Test
    public void alertShowsOneButtonWithoutANegativeLabel() throws Exception {
        MainActivity main = startMain().get();
        // An empty negative label selects the one-button form: positive shown, the two-button
        // holder hidden, and no cancel.
        AppUtilsKt.showDialogFragment(main.getSupportFragmentManager(), "Update", "Please update", "OK", "", 103);
        View view = dialog(main).getView();

        assertEquals(View.VISIBLE, view.findViewById(R.id.positive).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.alert_button_holder).getVisibility());
        assertEquals("Please update", text(view, R.id.alert_body));
        assertFalse(dialog(main).isCancelable());
    }

    @Test
    public void cancellingTheExitDialogKeepsTheApp() throws Exception {
        MainActivity main = startMain().get();
        main.onNavigationItemSelected(navItem(main, R.id.nav_exit));
        View view = dialog(main).getView();
        // The exit dialog uses the two-button form, with the label Yes on positiveButton.
        assertEquals(View.GONE, view.findViewById(R.id.positive).getVisibility());
        assertEquals("Yes", text(view, R.id.positiveButton));

        // Cancelling the dialog itself, as back or an outside tap would, must not finish the
        // activity.
        dialog(main).getDialog().cancel();
        idle();

        assertFalse(main.isFinishing());
    }

    @Test
    public void shortUrlFallsBackToTheStoreUrl() throws Exception {
        MainActivity main = startMain().get();
        // Until a short URL is saved, getShortUrl returns the store URL.
        assertEquals(AppUtilsKt.getStoreUrl(), AppUtilsKt.getShortUrl(main));
        AppUtilsKt.saveShortUrl(main, "https://short.example/e1");
        assertEquals("https://short.example/e1", AppUtilsKt.getShortUrl(main));
    }
}
