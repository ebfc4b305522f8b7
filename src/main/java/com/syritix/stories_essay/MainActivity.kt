/*
 * Runs the home screen: a drawer-driven list of quotes loaded in the background, an alphabet strip
 * that jumps within that list, a search bar with live suggestions, and the update, rating, share
 * and exit dialogs. onCreate wires the drawer, ads and list, and starts reading remote config;
 * onResume then checks the dialogs and calls handleDecipherKey, which starts a loader whose id
 * decides what onLoadFinished puts on screen. Fields such as index, searchViewType,
 * updateDialogShown, isReady and receiverRegistered are state shared by these callbacks, so call
 * order matters: openViewPager reads loadedData from a finished loader, and onBackPressed expects
 * onCreateOptionsMenu to have set searchView. Dialog answers come back through onPositive, keyed
 * by the numeric id each dialog was shown with.
 */
package com.syritix.stories_essay

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.Cursor
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.NavigationView
import android.support.v4.app.LoaderManager
import android.support.v4.content.Loader
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ScrollView
import android.widget.TextView
import com.crashlytics.android.Crashlytics
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.syritix.ielts.essays.R
import com.syritix.stories_essay.ViewIds.Id
import com.syritix.stories_essay.db.StoryDbHelper
import com.syritix.stories_essay.db.QuoteContentProvider
import com.syritix.stories_essay.model.AlertDialogFragment
import com.syritix.stories_essay.model.Quote
import com.syritix.stories_essay.model.AppUtilsKt as Utility
import com.syritix.stories_essay.search.ActivitySearch
import com.syritix.stories_essay.search.SearchAdapter
import com.syritix.stories_essay.viewpager.ActivityViewPager
import io.fabric.sdk.android.Fabric

/**
 * Acts as its own loader callbacks, drawer listener and dialog click listener, so every result
 * comes back into the same fields.
 */
class MainActivity : BaseActivity(), NavigationView.OnNavigationItemSelectedListener,
        LoaderManager.LoaderCallbacks<HomeAsyncLoader.HomeLoaderData>, AlertDialogFragment.ClickListener {

    /**
     * Holds the result of the last finished list loader (id 2, 3 or 5). It is null until one
     * finishes, and handleDecipherKey starts the list loader only while it is still null.
     */
    private var loadedData: HomeAsyncLoader.HomeLoaderData? = null

    private lateinit var indexScrollView: ScrollView
    /**
     * Set when an update dialog is shown. While it is true, a second normal update dialog and the
     * rating or share dialog are skipped. Accepting either update dialog clears it.
     */
    private var updateDialogShown: Boolean = false
    private var searchView: SearchView? = null
    private var suggestionsAdapter: SearchAdapter? = null
    /**
     * Holds the remote config string read under "decipherkey_new". The fetch callback compares its
     * emptiness before and after activation to decide whether to call handleDecipherKey.
     */
    private var decipherKey: String? = null
    /**
     * Keeps the connectivity receiver registered at most once, and lets handleDecipherKey
     * unregister it only when it was registered.
     */
    private var receiverRegistered: Boolean = false
    private var connectivityReceiver: ConnectivityReceiver? = null
    /**
     * Counts how many times setup was retried because the database was still missing. Once it
     * passes 3, the activity restarts itself.
     */
    private var loaderRetryCount: Int = 0
    /**
     * 0 means the list view is current and the search menu is built. 1 makes onBackPressed return
     * from search results to the list.
     */
    private var searchViewType: Int = 0
    /**
     * Records the id of the last loader that finished. It is set even when handling that loader's
     * data throws.
     */
    private var currentLoaderId: Int = 0
    private var firebaseRemoteConfig: FirebaseRemoteConfig? = null

    /**
     * Queries the provider's search path for the typed text. The result is null when the query
     * throws, and the caller must close a non-null cursor.
     */
    private fun buildSearchCursor(query: String): Cursor?
    { // returns a new cursor to populate the auto suggestion in the search bar
        var cursor: Cursor? = null
        try
        {
            // The query is percent-encoded into one path segment, so a slash, percent sign,
            // question mark or hash stays part of the search text.
            val uri = QuoteContentProvider.CONTENT_URI.buildUpon()
                    .appendPath("search")
                    .appendPath(query)
                    .build()
            // Asks only for the id and title columns. Selection and sort order are left to the
            // provider's search path.
            cursor = contentResolver.query(uri, arrayOf(StoryDbHelper.StoryColumns.COLUMN_ID, StoryDbHelper.StoryColumns.COLUMN_TITLE), null, null, null)
        } catch (e: Exception)
        {
            Utility.logError(TAG, e.message, e)
            Utility.logException(e, TAG, "Exception getCursor during populate search Adapter")
        }

        return cursor
    }

    /**
     * Builds the list adapter from the loaded quotes, the current index and the primary font, and
     * logs how long that took. It then shows the list and the alphabet strip and resets
     * searchViewType to 0. Because of that reset, invalidateOptionsMenu rebuilds the search item.
     */
    private fun populateRecyclerView(list: List<Quote>?)
    {
        val startTime = System.currentTimeMillis()
        // Both list and index must be non-null here. A null throws, and onLoadFinished catches and
        // logs it.
        val adapter = QuotesAdapter(list!!, this, index!!, fontPrimary)
        val endTime = System.currentTimeMillis()
        Utility.logDebug(TAG, "time taken for recycler view " + (endTime - startTime))
        recyclerView.adapter = adapter
        recyclerView.visibility = View.VISIBLE
        searchViewType = 0
        setIndexVisibility(View.VISIBLE)
        invalidateOptionsMenu()
    }

    /**
     * Makes one centred TextView per map entry, labelled with the key, whose click scrolls to the
     * entry's value. For example, "B" mapped to 12 puts list item 12 forty pixels below the top
     * when tapped. It returns quietly if the strip view is not found.
     */
    private fun populateIndexView(map: Map<String, Int>?)
    {
        if (indexViewLinear == null)
        {
            return
        }
        // Clears the previous entries, so switching between home and authors does not append a
        // second set of letters.
        indexViewLinear!!.removeAllViews()
        val textSize = resources.getDimension(R.dimen.text_size_index)
        // The map must be non-null. Entries are added in the map's own iteration order.
        for ((key, index) in map!!)
        {
            val textView = TextView(this)
            textView.textSize = textSize
            textView.text = key
            textView.typeface = fontPrimary
            textView.gravity = Gravity.CENTER
            textView.setOnClickListener(ScrollClickListener(this, textSize, key, index))
            indexViewLinear?.addView(textView)
        }
    }

    /**
     * Toggles only the scroll view around the strip. onLoadFinished sets the visibility of the
     * inner linear layout separately.
     */
    private fun setIndexVisibility(visibility: Int)
    {
        indexScrollView.visibility = visibility
    }

    /**
     * Does nothing unless isActive is set. Otherwise it starts the setup loader (id 1) when the
     * database is missing, or the list loader (id from getAdInterval) when there is no loaded data
     * yet. It then shows the drawer, drops the connectivity receiver and dismisses a dialog tagged
     * "dialog_fragment". It runs from onResume and from the fetch callback.
     */
    fun handleDecipherKey()
    {
        if (!isActive)
        {
            return
        }
        val dbExist = Utility.isDbExist(this)
        if (!dbExist)
        {
            Utility.logDebug(TAG, "handleDecipherkeyPresent initLoader + DB don't exist")
            initLoader(1)
        } else if (loadedData == null)
        {
            initLoader(Utility.getAdInterval())
        }

        findViewById<DrawerLayout>(Id.drawer_layout).visibility = View.VISIBLE
        if (receiverRegistered)
        {
            receiverRegistered = false
            unregisterReceiver(connectivityReceiver)
        }
        // Looked up in the framework fragmentManager, not in supportFragmentManager, which the
        // other dialogs here are shown with.
        val fragment = fragmentManager.findFragmentByTag("dialog_fragment")
        if (fragment != null)
        {
            (fragment as AlertDialogFragment).dismiss()
            Utility.logDebug(TAG, "Dechiper dismiss dialogFragment ")
        }
    }

    /**
     * Stops and shuts down text-to-speech, when present, before finishing with a slide-in and
     * fade-out animation. releaseAndFinish backs exit, accepting an update, and the restart after
     * failed setup.
     */
    private fun releaseAndFinish()
    {
        if (textToSpeech != null)
        {
            textToSpeech!!.stop()
            textToSpeech!!.shutdown()
        }
        overridePendingTransition(R.anim.activity_on_from_right, R.anim.activity_fade_out)
        finish()
    }

    /**
     * Only wires views and services; loading waits for onResume. isReady and index are set here
     * before onResume reads them.
     */
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val toolbar = findViewById<Toolbar>(Id.toolbar)
        setSupportActionBar(toolbar)
        // Enables checkRatingDialog. launchRatingDialog clears it again once a rating or share
        // dialog fires.
        isReady = true
        // Starts on the home list, whose index value is the item limit that onBackPressed and
        // onNavigationItemSelected treat as home.
        index = Utility.getItemLimit()

        val drawer = findViewById<DrawerLayout>(Id.drawer_layout)
        val toggle = ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        drawer.addDrawerListener(toggle)
        toggle.syncState()
        // Reads cached or default config and stores force-update state before the first onResume
        // checks it in showForceUpdateDialog.
        setupRemoteConfig()
        (applicationContext as MyApplication).loadInterstitialAd()

        adView = findViewById(R.id.ad_view)
        Utility.loadBannerAd(this, adView!!)


        val navigationView = findViewById<NavigationView>(Id.nav_view)
        navigationView.setNavigationItemSelectedListener(this)
        val menu = navigationView.menu
        val size = menu.size()
        Utility.logDebug(TAG, "menu size $size")
        // Every menu item except the last is tinted. With 7 items, i runs from 0 to 5; with one
        // item, end is -1 and no item is tinted.
        val end = size - 2
        if (end >= 0)
        {
            try
            {
                for (i in 0..end)
                {
                    Utility.tintMenuIcon(menu.getItem(i), this)
                }
            } catch (e: Exception)
            {
                Utility.logException(e, TAG, "exception during coloring icons in oncreate")
            }
        }

        progressBar = findViewById(R.id.progressBar)
        indexViewLinear = findViewById(R.id.index_view_linear)
        indexScrollView = findViewById(R.id.index_scroll_view)

        recyclerView = findViewById(R.id.recyclerView)
        linearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = linearLayoutManager
        Utility.isDbExist(this)
    }

    /**
     * Nothing loads while a force update is pending. Loader ids choose the branch in
     * onLoadFinished: 1 is setup, 2 is quotes, 3 is authors, 5 is search. The loader manager hands
     * back an existing loader with the same id instead of making a new one.
     */
    fun initLoader(id: Int)
    {
        if (Utility.isForceUpdate(this))
        {
            return
        }
        // Shows the progress view before the loader starts. hideProgress is called only in the
        // branches for ids 2, 3 and 5, so setup keeps the progress view up while it retries.
        showProgress(R.string.progress_title_setup)
        val bundle = Bundle()
        // Passes an empty Bundle every time, which keeps the non-null args in onCreateLoader true.
        supportLoaderManager.initLoader(id, bundle, this)
    }

    /**
     * Works in two stages. It first stores the cached or default values for force update, remote
     * version and short url, then fetches fresh values and re-checks the update dialogs once the
     * fetch completes. A failed fetch registers a receiver that calls this method again when a
     * connection appears.
     */
    private fun setupRemoteConfig()
    {
        // Runs again on each connectivity-triggered retry, since the receiver calls this whole
        // method.
        Fabric.with(this, Crashlytics())
        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        // Loaded from XML so that the reads below return defaults before any fetch has ever
        // succeeded.
        firebaseRemoteConfig?.setDefaults(R.xml.remote_config_defaults)

        decipherKey = firebaseRemoteConfig?.getString("decipherkey_new")
        val forceUpdate = firebaseRemoteConfig?.getBoolean("fcupdate")!!
        Utility.saveForceUpdate(this, forceUpdate)

        val remoteVersion = firebaseRemoteConfig?.getLong("fcupdate_version")!!
        Utility.saveRemoteVersion(this, remoteVersion)
        val shortUrl = firebaseRemoteConfig?.getString("short_url")
        Utility.saveShortUrl(this, shortUrl)

        //Fetch remote config
        val task = firebaseRemoteConfig?.fetch(0)!!
        // Registered with the activity as scope, so the listener is dropped when the activity
        // stops.
        task.addOnCompleteListener(this,
                object : OnCompleteListener<Void> {
                    override fun onComplete(task: Task<Void>)
                    {
                        if (task.isSuccessful)
                        {
                            // Fetched values become visible to the reads that follow only after
                            // they are activated.
                            firebaseRemoteConfig?.activateFetched()
                            val fcUpdate = firebaseRemoteConfig?.getBoolean("fcupdate")!!
                            val fcUpdateVersion = firebaseRemoteConfig?.getLong("fcupdate_version")!!
                            val shortUrl = firebaseRemoteConfig?.getString("short_url")
                            Utility.saveShortUrl(this@MainActivity, shortUrl)
                            // Captured before decipherKey is overwritten, so the check further
                            // down can see an empty-to-non-empty change. For example, "" before
                            // and a value after triggers handleDecipherKey.
                            val isDecipherEmpty = TextUtils.isEmpty(decipherKey)
                            decipherKey = firebaseRemoteConfig?.getString("decipherkey_new")
                            Utility.logDebug(TAG, "Fetch Succeeded fcEnable $fcUpdate, fcVersion $fcUpdateVersion")
                            if (fcUpdate)
                            {
                                // Writes the flag and version only the first time, so a stored
                                // remote version is kept while force update stays on.
                                if (!Utility.isForceUpdate(this@MainActivity))
                                {
                                    Utility.saveForceUpdate(this@MainActivity, true)
                                    Utility.saveRemoteVersion(this@MainActivity, fcUpdateVersion)
                                    Utility.logDebug(TAG, "force update is true, check to create dialog")
                                }
                                // showForceUpdateDialog still compares versions and may clear the
                                // flag instead of showing a dialog.
                                if (!updateDialogShown)
                                {
                                    showForceUpdateDialog()
                                }
                            } else
                            {
                                // Runs before the force flag is cleared. showNormalUpdateDialog
                                // does not read that flag.
                                showNormalUpdateDialog()
                                Utility.saveForceUpdate(this@MainActivity, false)
                                if (isDecipherEmpty && !TextUtils.isEmpty(decipherKey))
                                {
                                    handleDecipherKey()
                                }
                            }
                        } else
                        {
                            Utility.logErrorMessage(TAG, "Fetch Failed")
                            // Waits for Wi-Fi or mobile data to come back; handleDecipherKey
                            // unregisters it.
                            if (!receiverRegistered)
                            {
                                connectivityReceiver = ConnectivityReceiver()
                                registerReceiver(connectivityReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
                                receiverRegistered = true
                            }
                        }
                    }
                })
    }

    /**
     * The running version is fixed at 1. A saved version of 0, or force update turned off, just
     * stores 1. Saved 1 with remote 1 clears force update. Saved 1 with remote 2 shows dialog 103,
     * whose OK opens the store and finishes.
     */
    private fun showForceUpdateDialog()
    {
        val currentVersion = 1
        val savedVersion = Utility.getSavedVersion(this)
        Utility.logDebug(TAG,
            "currentVersion $currentVersion, savedVersion $savedVersion, versionFromConfig , isFCUPdate ${Utility.isForceUpdate(
                this)}")
        // A saved version of 0 is treated as the first run, so no dialog is shown.
        if (savedVersion == 0 || !Utility.isForceUpdate(this))
        {
            Utility.saveVersion(this, currentVersion)
            return
        }
        if (savedVersion <= currentVersion && currentVersion >= Utility.getRemoteVersion(this))
        {
            Utility.saveVersion(this, currentVersion)
            Utility.saveForceUpdate(this, false)
            Utility.logDebug(TAG, "App has been updated, setForceUpdate false")
        } else
        {
            Utility.logDebug(TAG, "setForceUpdate true versionFromConfig " + Utility.getRemoteVersion(this))

            Utility.saveForceUpdate(this, true)
            updateDialogShown = true
            // The negative button text is empty. onNegative does nothing for any id.
            Utility.showDialogFragment(supportFragmentManager, getString(R.string.update),
                getString(R.string.update_text), getString(R.string.ok), "", 103)
        }
    }

    /**
     * Skipped while another update dialog is up. With saved version 1 and remote version 3, 1 >= 3
     * is false, so dialog 114 with yes and no is shown. Remote 1 or lower just stores version 1.
     */
    private fun showNormalUpdateDialog()
    {
        if (updateDialogShown)
        {
            return
        }
        val currentVersion = 1
        val savedVersion = Utility.getSavedVersion(this)
        val versionFromConfig = Utility.getRemoteVersion(this)
        Utility.logDebug(TAG, "checkForNormalUpdateDialog currentVersion $currentVersion, savedVersion $savedVersion, versionFromConfig $versionFromConfig")
        if (savedVersion == 0 || currentVersion >= versionFromConfig)
        {
            Utility.saveVersion(this, currentVersion)
            return
        }
        updateDialogShown = true
        Utility.logDebug(TAG, "App needs update, create a dialog")
        Utility.showDialogFragment(supportFragmentManager, getString(R.string.update),
            getString(R.string.update_soft_text), getString(R.string.yes), getString(R.string.no), 114)
    }

    /**
     * The launch counter advances only while isReady is set and no update dialog is showing. At
     * counts 3, 9 and 15 (odd multiples of 3) the rating dialog 102 is shown, unless the user has
     * already said yes twice. At counts 6 and 12 the share dialog 110 is shown.
     */
    private fun checkRatingDialog()
    {
        if (!isReady)
        {
            return
        }
        if (!updateDialogShown)
        {
            val prefs = Utility.getPrefs(this)
            val launches = Utility.incrementLaunches(prefs)
            Utility.logDebug(TAG, "checkForRatingDialog launches $launches, FREQUENCY_OF_LAUNCH ")
            if (launches > 2 && launches % 3 == 0)
            {
                val dialogId: Int
                if (launches % 2 == 0)
                {
                    // share dialog
                    dialogId = 110
                } else
                {
                    val ratingYes = Utility.getRatingYes(Utility.getPrefs(this))
                    if (ratingYes >= 2)
                    {
                        return
                    }
                    // rating dialog
                    dialogId = 102
                }
                launchRatingDialog(dialogId)
            }

        }
    }

    /**
     * isActive is set first because handleDecipherKey and the delayed rating dialog both check it.
     */
    override fun onResume()
    {
        super.onResume()
        isActive = true
        showForceUpdateDialog()
        checkRatingDialog()
        handleDecipherKey()

        // The local copy lets the nullable value be compared without further null checks.
        val index = index
        if (index != null)
        {
            // Only index values 5 and 15 update the drawer's checked item. Other values leave it
            // as it is.
            if (index == 5)
            {
                val navigationView = findViewById<NavigationView>(Id.nav_view)
                navigationView.setCheckedItem(R.id.nav_home)

            } else if (index == 15)
            {
                val navigationView = findViewById<NavigationView>(Id.nav_view)
                navigationView.setCheckedItem(R.id.nav_authors)
            }
        }
    }


    /**
     * The loader id selects which of the three data sets is shown. Id 1 only checks that setup
     * produced the database and then moves on to the list loader. Any exception is logged instead
     * of propagated, so a half-filled screen can remain.
     */
    override fun onLoadFinished(loader: Loader<HomeAsyncLoader.HomeLoaderData>, data: HomeAsyncLoader.HomeLoaderData)
    {
        val dbExist = Utility.isDbExist(this)
        Utility.logErrorMessage(TAG, "onLoadFinished ID = " + loader.id + " , dbExist $dbExist")
        try
        {
            when (loader.id) {
                1 -> {
                    if (dbExist)
                    {
                        initLoader(Utility.getAdInterval())
                    } else
                    { // DB not ready yet after the first setup: retry the loader, then restart the app
                        // Example: setup finishes four times with no database, the count reaches 4
                        // > 3, and the activity finishes and starts a fresh MainActivity.
                        loaderRetryCount++
                        if (loaderRetryCount > 3)
                        {
                            Utility.logErrorMessage(TAG, "onLoadFinished restarting APP ")
                            releaseAndFinish()
                            // Started after finish() is requested, so the new instance begins in
                            // onCreate with a new retry count.
                            startActivity(Intent(this, MainActivity::class.java))
                        } else
                        {
                            Utility.logErrorMessage(TAG, "onLoadFinished restarting loader for init as EOF ")
                            // The finished loader is dropped first, else the loader manager hands
                            // back its old result and setup does not run again.
                            supportLoaderManager.destroyLoader(1)
                            initLoader(1)
                        }
                    }
                }
                2 -> {
                    // Home shows the secondary data set. openViewPager later reads quotes from it
                    // by position.
                    loadedData = data
                    // For the special packages, the alphabetical index stays hidden and no index
                    // views are built.
                    if (Utility.isSpecialPackage())
                    {
                        indexViewLinear!!.visibility = View.GONE
                    } else
                    {
                        indexViewLinear!!.visibility = View.VISIBLE
                        populateIndexView(data.secondaryIndex)
                    }

                    populateRecyclerView(data.secondaryQuotes)
                    hideProgress()
                }
                // Authors uses the primary data set and always shows the strip.
                3 -> {
                    loadedData = data
                    indexViewLinear!!.visibility = View.VISIBLE
                    populateIndexView(data.primaryIndex)
                    populateRecyclerView(data.primaryQuotes)
                    hideProgress()
                }
                // Search results use the tertiary data set. The strip's inner layout keeps
                // whatever visibility it had.
                5 -> {
                    loadedData = data
                    populateIndexView(data.tertiaryIndex)
                    hideProgress()
                    populateRecyclerView(data.tertiaryQuotes)
                }
            }
            currentLoaderId = loader.id
        } catch (e: Exception)
        {
            currentLoaderId = loader.id
            Utility.logException(e, TAG, "onLoadFinished loader.id =" + loader.id + ", navMode ")
        }

    }

    /**
     * Stores the helper in localDBHelper and hands the loader the application context, so the
     * loader holds no reference to this activity.
     */
    public override fun onCreateLoader(id: Int, args: Bundle?): Loader<HomeAsyncLoader.HomeLoaderData>
    {
        localDBHelper = Utility.getDbHelper(this)
        // args is never null here, because initLoader always passes a Bundle.
        return HomeAsyncLoader(applicationContext, localDBHelper, args!!)
    }

    override fun onLoaderReset(loader: Loader<HomeAsyncLoader.HomeLoaderData>)
    {

    }

    /**
     * Returning true consumes the long press, so the normal back action does not also run.
     */
    override fun onKeyLongPress(keyCode: Int, event: KeyEvent): Boolean
    {
        // A long press of back toggles the drawer instead of going back.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (findViewById<DrawerLayout>(Id.drawer_layout).isDrawerOpen(GravityCompat.START))
            {
                findViewById<DrawerLayout>(Id.drawer_layout).closeDrawer(GravityCompat.START)
            } else
            {
                findViewById<DrawerLayout>(Id.drawer_layout).openDrawer(GravityCompat.START)
            }

            return true
        }
        return super.onKeyLongPress(keyCode, event)
    }

    /**
     * Each press does only the first step that applies: collapse an open search, close the drawer,
     * return from search results, ask to exit at home, or go back to the home list from another
     * index.
     */
    override fun onBackPressed()
    {
        if (!searchView!!.isIconified)
        {
            searchView!!.onActionViewCollapsed()
            Utility.hideKeyboard(this, currentFocus)
        } else if (findViewById<DrawerLayout>(Id.drawer_layout).isDrawerOpen(GravityCompat.START))
        {
            findViewById<DrawerLayout>(Id.drawer_layout).closeDrawer(GravityCompat.START)
        } else if (searchViewType == 1)
        {
            recyclerView.visibility = View.VISIBLE
            searchViewType = 0
            // Index 10 hides the strip when returning to the list; every other index shows it.
            setIndexVisibility(if (index != null && index == 10) View.GONE else View.VISIBLE)
            invalidateOptionsMenu()
            (applicationContext as MyApplication).showInterstitial()
        } else
        {
            // Already on home, so the exit dialog 101 replaces navigation. The early return also
            // skips the interstitial load at the end.
            if (index != null && index == Utility.getItemLimit())
            {
                Utility.showDialogFragment(supportFragmentManager, getString(R.string.exit),
                    getString(R.string.exit_app_message), getString(R.string.yes), getString(R.string.no), 101)
                return
            }

            // Resets to the home index and updates the checked drawer item. Item limits 5 and 20
            // both map to home, and 15 maps to authors.
            index = Utility.getItemLimit()
            when (index) {
                5 -> findViewById<NavigationView>(Id.nav_view).setCheckedItem(R.id.nav_home)
                20 -> findViewById<NavigationView>(Id.nav_view).setCheckedItem(R.id.nav_home)
                15 -> findViewById<NavigationView>(Id.nav_view).setCheckedItem(R.id.nav_authors)
            }
            initLoader(Utility.getAdInterval())
            invalidateOptionsMenu()
            (applicationContext as MyApplication).showInterstitial()
        }

        (applicationContext as MyApplication).loadInterstitialAd()
    }

    /**
     * Each id here matches an id passed to Utility.showDialogFragment. Ids with no branch do
     * nothing.
     */
    override fun onPositive(dialogId: Int)
    {
        when (dialogId) {
            // exit
            101 -> releaseAndFinish()
            // force update
            103 ->
            {
                // Cleared before leaving, so the flag does not survive into an activity that is
                // reused.
                updateDialogShown = false
                Utility.openPlayStore(applicationContext)
                releaseAndFinish()
            }
            // rate app
            102 ->
            {
                // The yes count, which later suppresses the rating dialog, is only raised when a
                // network is available.
                if (Utility.isNetworkAvailable(this))
                {
                    Utility.incrementRatingYes(Utility.getPrefs(this))
                    Utility.openPlayStore(applicationContext)
                } else
                {
                    Utility.showNoInternetToast(this)
                }

            }
            // share app
            110 -> Utility.shareApp(this)
            // normal update
            114 ->
            {
                // The normal update takes the same path as the force update: clear the flag, open
                // the store, finish.
                updateDialogShown = false
                Utility.openPlayStore(applicationContext)
                releaseAndFinish()
            }
        }
    }

    override fun onNegative(dialogId: Int)
    {

    }

    /**
     * The search item is inflated only while the list view is current. Otherwise the menu stays
     * empty, though true is still returned.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean
    {

        if (searchViewType == 0)
        {
            try
            {
                menuInflater.inflate(R.menu.menu_search, menu)
                val searchItem = menu.findItem(R.id.action_search)

                // Replaced on every rebuild, so searchView always points at the current menu's
                // view.
                searchView = searchItem.actionView as SearchView
                searchView!!.queryHint = getString(R.string.search_hint)
                searchView!!.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                    // Exactly one match opens that item directly. Zero or several matches return
                    // false, which lets the search view apply its default submit handling.
                    override fun onQueryTextSubmit(query: String): Boolean
                    {
                        val cursor = buildSearchCursor(query)
                        if (cursor != null && cursor.count == 1)
                        {
                            var item: SearchAdapter.SearchItem
                            try
                            {

                                cursor.moveToFirst()
                                item = SearchAdapter.SearchItem(cursor)
                                // Closed before opening the result, since SearchItem has already
                                // read what it needs from the row.
                                cursor.close()
                                openSearchResult(item)
                                return true
                            } catch (e: Exception)
                            {
                                e.printStackTrace()
                                Utility.logErrorMessage(TAG, e.message)
                                Utility.logException(e, TAG, "Exception in onQueryTextSubmit " + cursor.count)
                                cursor.close()
                            }

                        }

                        cursor?.close()
                        //return false continue with default action as we have no exact match for the results
                        return false
                    }

                    // Expands the view if it is iconified, then loads the matching rows. The rows
                    // are copied into a matrix cursor, so the provider cursor can be closed at
                    // once while the adapter keeps its own copy.
                    override fun onQueryTextChange(newText: String): Boolean
                    { //find the matching names and populate the search suggestions

                        if (searchView?.isIconified!!)
                        {
                            searchView?.onActionViewExpanded()
                        }
                        val cursor = buildSearchCursor(newText)
                        if (cursor != null && cursor.count > 0)
                        {
                            cursor.moveToFirst()
                            // The adapter is created on the first match and only given new cursors
                            // after that.
                            if (searchView?.suggestionsAdapter == null)
                            {
                                suggestionsAdapter = SearchAdapter(this@MainActivity, Utility.copyToMatrixCursor(cursor), 0)
                                searchView?.suggestionsAdapter = suggestionsAdapter
                            } else
                            {
                                suggestionsAdapter?.changeCursor(Utility.copyToMatrixCursor(cursor))
                            }
                            cursor.close()
                            return true
                        }
                        cursor?.close()
                        // With no match, the adapter keeps its previous suggestions.
                        return false
                    }
                })
            } catch (e: Exception)
            {
                e.printStackTrace()
                Utility.logException(e, TAG, "onCreateOptionsMenu")
            }

        }
        return true
    }

    /**
     * Collapses the search view and hides the keyboard before starting ActivitySearch with request
     * code 1. onActivityResult only logs that code.
     */
    fun openSearchResult(item: SearchAdapter.SearchItem)
    {
        val startTime = System.currentTimeMillis()
        Utility.logDebug(TAG, "start time $startTime")
        if (!searchView!!.isIconified)
        {
            searchView!!.isIconified = true
        }
        if (searchView != null)
        {
            searchView!!.onActionViewCollapsed()
        }
        Utility.hideKeyboard(this, currentFocus)
        startActivityForResult(ActivitySearch.createIntent(this, item), 1)
    }

    /**
     * On the home index (5), the quote at the tapped position supplies its source as the query.
     * Any other index passes "Favorite". For example, index 15 opens the pager with index 15 and
     * query "Favorite".
     */
    fun openViewPager(position: Int)
    {

        var favQuery: String? = null

        if (index == null || index != 5)
        {
            favQuery = "Favorite"
        } else
        {
            favQuery = loadedData?.secondaryQuotes?.get(position)?.source
        }
        startActivityForResult(ActivityViewPager.createIntent(this, index!!, favQuery!!), 5)
    }

    /**
     * Home and authors reload only when they are not already current. Favorites always opens the
     * pager with index 10. The drawer is closed and true is returned for every item, so the tapped
     * item shows as selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean
    {
        when (item.itemId) {
            R.id.nav_home ->
            {
                if (index == null || index != Utility.getItemLimit())
                {
                    index = Utility.getItemLimit()
                    initLoader(Utility.getAdInterval())
                }

            }
            R.id.nav_favorite ->
            {
                val intent = ActivityViewPager.createIntent(this@MainActivity, 10, "Favorite")
                startActivityForResult(intent, 5)
            }
            R.id.nav_authors -> if (index == null || index != 15)
            {
                index = 15
                // Authors uses loader id 3, which onLoadFinished fills from the primary data set.
                initLoader(3)
            }
            R.id.nav_rate ->
            {
                if (Utility.isNetworkAvailable(this))
                {
                    Utility.incrementRatingYes(Utility.getPrefs(this))
                    Utility.openPlayStore(applicationContext)
                } else
                {
                    Utility.showNoInternetToast(this)
                }

            }
            R.id.nav_share ->
            {
                Utility.shareApp(this)
            }
            R.id.nav_sendfeedback ->
            {
                Utility.sendFeedback(this)
            }
            R.id.nav_exit -> Utility.showDialogFragment(supportFragmentManager, getString(R.string.exit),
                    getString(R.string.exit_app_message), getString(R.string.yes), getString(R.string.no), 101)
        }

        val drawer = findViewById<DrawerLayout>(Id.drawer_layout)
        drawer.closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * Nothing is done with results from ActivitySearch (code 1) or the pager (code 5) beyond
     * logging.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    {
        super.onActivityResult(requestCode, resultCode, data)
        Utility.logDebug(TAG, "onActivityResult requestCode $requestCode, resultCode $resultCode")
    }

    /**
     * Shows the dialog two seconds later on the Handler's looper. isActive is checked again when
     * the delay ends, so a paused screen gets no dialog.
     */
    private fun launchRatingDialog(dialogId: Int)
    {
        Handler().postDelayed({
            try
            {
                if (isActive)
                {
                    var title = ""
                    var message = ""
                    var positiveText = ""
                    var negativeText = ""
                    Utility.logDebug(TAG, "launchRatingDialog show")
                    // Cleared before the id is checked, so even an unknown id stops further rating
                    // checks until isReady is set again.
                    this@MainActivity.isReady = false
                    when (dialogId) {
                        110 ->
                        {
                            title = getString(R.string.share_title)
                            message = getString(R.string.share_button)
                            positiveText = getString(R.string.yes)
                            negativeText = getString(R.string.no)
                        }
                        102 ->
                        {
                            title = getString(R.string.rate)
                            message = getString(R.string.rate_app_message)
                            positiveText = getString(R.string.yes)
                            negativeText = getString(R.string.no)
                        }

                        else ->
                        {
                            // Returns from the posted lambda only, leaving no dialog shown.
                            return@postDelayed
                        }
                    }
                    Utility.showDialogFragment(supportFragmentManager, title, message, positiveText, negativeText, dialogId)
                }
            } catch (e: Exception)
            {
                Utility.logException(e, TAG, "launchRatingDialog")
                e.printStackTrace()
            }
        }, 2000)
    }

    /**
     * An inner class, so it can call setupRemoteConfig. Each connectivity broadcast with Wi-Fi or
     * mobile data connected or connecting starts a new fetch. The receiver stays registered until
     * handleDecipherKey removes it.
     */
    inner class ConnectivityReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent)
        {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
            val dataInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)

            try
            {
                if (wifi != null && wifi.isConnectedOrConnecting)
                {
                    Utility.logDebug(TAG, "initDecipher onReceive wifi ")
                    setupRemoteConfig()
                } else if (dataInfo != null && dataInfo.isConnectedOrConnecting)
                {
                    Utility.logDebug(TAG, "initDecipher onReceive wifi ")
                    setupRemoteConfig()
                }
            } catch (e: Exception)
            {
                Utility.logErrorMessage(TAG, "error in onReceive " + e.message)
            }

        }

    }

    /**
     * Holds a direct reference to the activity and scrolls its list so the target position sits 40
     * pixels below the top.
     */
    class ScrollClickListener(private val activity: MainActivity, private val textSize: Float, private val key: String, private val position: Int) : View.OnClickListener {

        override fun onClick(v: View)
        {
            val linearLayout = activity.linearLayoutManager

            // The safe call skips the scroll when the layout manager is null.
            linearLayout?.scrollToPositionWithOffset(position, 40)

        }
    }

    companion object {
        private val TAG = "MainActivity"
    }
}
