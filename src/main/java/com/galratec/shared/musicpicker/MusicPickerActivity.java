/*
 * Shows two tabs, one listing the music library and one browsing files, each backed by a fragment
 * in a shared container. The tab host only gets empty placeholder views; switching tabs detaches
 * the current fragment and attaches or first creates the selected one, so each fragment keeps its
 * state while hidden. Fragments are found again by their tab tags after recreation, and the
 * selected tab tag is saved and restored.
 */
package com.galratec.shared.musicpicker;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;

import app.res.ids.LayoutIds;
import app.res.ids.ViewIds;

import com.evsalia.filepicker.FilePickerFragmentBuilder;
import com.evsalia.filepicker.FilePickerFragment;

import java.util.HashMap;

public class MusicPickerActivity extends Activity implements TabHost.OnTabChangeListener {

    /**
     * The tag names both the tab and its fragment; fragment stays null until the tab is first
     * shown or a restored one is found.
     */
    private abstract static class TabInfo {
        protected String tag;
        protected Fragment fragment;

        TabInfo(String tag) {
            this.tag = tag;
        }

        public abstract Fragment createFragment();
    }

    private class LibraryTab extends TabInfo {

        private Bundle args;
        private Class<?> fragmentClass;

        LibraryTab(final String tag, final Class<?> fragmentClass, final Bundle args) {
            super(tag);
            this.args = args;
            this.fragmentClass = fragmentClass;
        }

        @Override
        public Fragment createFragment() {
            // The activity's saved state bundle, possibly null, is passed as the fragment's
            // arguments.
            return Fragment.instantiate(MusicPickerActivity.this, fragmentClass.getName(), args);
        }
    }

    private class FilePickerTab extends TabInfo {

        FilePickerTab(final String tag) {
            super(tag);
        }

        @Override
        public Fragment createFragment() {
            FilePickerFragmentBuilder builder = new FilePickerFragmentBuilder();
            // Uses the same result key that the library fragment puts its URI under.
            builder.setResultKey("absolutepath");
            return builder.newFragment();
        }
    }

    class TabViewFactory implements TabHost.TabContentFactory {

        private final Context context;

        public TabViewFactory(Context context) {
            this.context = context;
        }

        @Override
        public View createTabContent(String tag) {
            // A zero-size placeholder; the visible content is the fragment placed in the separate
            // container.
            View v = new View(context);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }

    }

    private TabHost tabHost;
    private HashMap<String, TabInfo> tabs = new HashMap<>();
    private TabInfo currentTab = null;

    private void setupTabs(final Bundle savedInstanceState) {
        tabHost = findViewById(ViewIds.tabhost);
        // Needed before adding tabs to a TabHost found by id.
        tabHost.setup();

        TabInfo libraryTab = new LibraryTab("Music Library",
                MusicLibraryFragment.class, savedInstanceState);
        TabHost.TabSpec tabSpec = tabHost.newTabSpec(libraryTab.tag).setIndicator("Music Library");
        addTabToHost(this, tabHost, tabSpec, libraryTab);
        tabs.put(libraryTab.tag, libraryTab);

        TabInfo filePickerTab = new FilePickerTab("fpf");
        tabSpec = tabHost.newTabSpec(filePickerTab.tag).setIndicator("Browse Files");
        addTabToHost(this, tabHost, tabSpec, filePickerTab);
        tabs.put(filePickerTab.tag, filePickerTab);

        // Called directly because the listener is registered only afterwards; this shows the
        // library fragment.
        onTabChanged("Music Library");
        tabHost.setOnTabChangedListener(this);

    }

    private static void addTabToHost(MusicPickerActivity activity, TabHost tabHost, TabHost.TabSpec tabSpec, TabInfo tabInfo) {
        tabSpec.setContent(activity.new TabViewFactory(activity));
        String tabTag = tabSpec.getTag();

        // A fragment restored from saved state is detached until its tab is selected
        tabInfo.fragment = activity.getFragmentManager().findFragmentByTag(tabTag);
        // Detaching at once, with pending transactions executed, leaves only the selected tab's
        // fragment attached once onTabChanged runs.
        if (tabInfo.fragment != null && !tabInfo.fragment.isDetached()) {
            final FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
            transaction.detach(tabInfo.fragment);
            transaction.commit();
            activity.getFragmentManager().executePendingTransactions();
        }
        tabHost.addTab(tabSpec);
    }

    @Override
    public void onBackPressed() {
        // Same tag as the file picker tab, so back navigates folders while that fragment is shown;
        // once its tab is left it is detached and back leaves the screen.
        Fragment fragment = getFragmentManager().findFragmentByTag("fpf");

        if (fragment instanceof FilePickerFragment && !fragment.isDetached()) {
            ((FilePickerFragment)fragment).goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.tabs_layout);
        setupTabs(savedInstanceState);

        // Selecting the saved tab fires onTabChanged, since the listener is now registered.
        if (savedInstanceState != null) {
            String currentTabTag = savedInstanceState.getString("tab");
            if (currentTabTag != null) {
                tabHost.setCurrentTabByTag(currentTabTag);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        outState.putString("tab", tabHost.getCurrentTabTag());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onTabChanged(String tabIdString) {
        TabInfo tabInfo = tabs.get(tabIdString);
        // Reselecting the shown tab is a no-op; a tag with no entry gives null, which equals the
        // current tab only when no tab is current.
        if(currentTab == tabInfo)
            return;
        final FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Detach, not remove, so the fragment's views go away while the fragment and its state
        // stay with the manager.
        if (currentTab != null ) {
            if (currentTab.fragment != null) {
                transaction.detach(currentTab.fragment);
            }
        }

        if(tabInfo != null) {
            // First selection creates the fragment under the tab tag, which later lookups by tag
            // rely on.
            if(tabInfo.fragment == null) {
                tabInfo.fragment = tabInfo.createFragment();
                transaction.add(ViewIds.realtabcontent, tabInfo.fragment, tabInfo.tag);
            } else {
                transaction.attach(tabInfo.fragment);
            }
        }


        // For an unknown tag tabInfo is null, so the old fragment is detached and no tab counts as
        // current.
        currentTab = tabInfo;
        transaction.commit();
        // Runs the transaction now so findFragmentByTag and isDetached in onBackPressed see the
        // new state.
        getFragmentManager().executePendingTransactions();
    }
}
