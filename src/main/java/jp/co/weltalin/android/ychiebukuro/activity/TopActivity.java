/*
 * Runs the app's home screen: a drawer, a toolbar, a ViewPager of interest-category tabs, a
 * question-post button, an optional banner ad and voice search. Nearly all setup happens in
 * setupMenuList, which runs once the layout's views are bound. It wires the pager and tabs, logs
 * the screen, loads the root category and then rebuilds the tabs whenever the selected interest
 * IDs change, and applies one-time preference migrations. Page changes, login results and onResume
 * feed shared state such as currentIndex, profileChanged and lastRefreshTopTime, which decide when
 * fragments are refreshed. Voice results come back through the VoiceSelectionHandler callbacks and
 * become a search when the voice UI is dismissed.
 */
package jp.co.weltalin.android.ychiebukuro.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import jp.co.weltalin.android.ads.AdBannerListener;
import jp.co.weltalin.android.ads.BannerAdView;
import jp.co.weltalin.android.ads.sharedlib.omsdk.FriendlyObstruction;
import jp.co.weltalin.android.voice.ui.VoiceSelectionHandler;
import jp.co.weltalin.android.voice.ui.VoiceEventListener;
import jp.co.weltalin.android.voice.ui.VoiceController;
import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.application.ChiebukuroApplication;
import jp.co.weltalin.android.ychiebukuro.bean.CategoryBean;
import jp.co.weltalin.android.ychiebukuro.bean.Interest;
import jp.co.weltalin.android.ychiebukuro.bean.TutorialGridContentsBean;
import jp.co.weltalin.android.ychiebukuro.common.util.AppLogger;
import jp.co.weltalin.android.ychiebukuro.common.util.DebugLog;
import jp.co.weltalin.android.ychiebukuro.common.util.DensityUtils;
import jp.co.weltalin.android.ychiebukuro.common.util.LoginStateUtils;
import jp.co.weltalin.android.ychiebukuro.common.util.NotificationHandlerFactory;
import jp.co.weltalin.android.ychiebukuro.common.util.UrlUtils;
import jp.co.weltalin.android.ychiebukuro.common.util.UserActionLogger;
import jp.co.weltalin.android.ychiebukuro.common.util.abtest.MfnSettings;
import jp.co.weltalin.android.ychiebukuro.fragment.ActionListener;
import jp.co.weltalin.android.ychiebukuro.fragment.BaseListFragment;
import jp.co.weltalin.android.ychiebukuro.list.adapter.CategoryPagerAdapter;
import jp.co.weltalin.android.ychiebukuro.service.ChiebukuroRegistrationIntentService;
import jp.co.weltalin.android.ychiebukuro.storage.AppPreferences;
import jp.co.weltalin.android.ychiebukuro.storage.LocalSettings;
import jp.co.weltalin.android.ychiebukuro.ui.view.NavigationDrawerView;
import jp.co.weltalin.android.ychiebukuro.voice.VoiceSearchHelper;
import jp.co.weltalin.android.yssens.YSSensList;
import jp.co.weltalin.android.yssens.YSSensMap;
import jp.co.weltalin.yconnect.YJLoginManager;

public class TopActivity extends NavigationDrawerActivity implements VoiceSelectionHandler {
	
	/**
	 * When true, setupMenuList finishes the activity before doing any setup.
	 */
	boolean finishMode = false;
	
	/**
	 * Tutorial items written into the interest model on the first run only, while
	 * isInterestDbInitialized is still false.
	 */
	ArrayList<TutorialGridContentsBean> homeCategoryList = new ArrayList<>();
	
	/**
	 * setupMenuList reads the keys buzzword_url and key_place_holder from this map; a non-empty
	 * URL is opened once the screen is set up.
	 */
	HashMap<String, String> chromeTabs = new HashMap<>();
	
	/**
	 * Index of the selected pager page; updated on every page change and used to reselect the same
	 * tab after the categories are rebuilt.
	 */
	int currentIndex = 0;
	
	public Toolbar toolbar;
	DrawerLayout drawerLayout;
	NavigationDrawerView navigationDrawer;
	ViewPager viewPager;
	TabLayout tabLayout;
	FrameLayout adContainer;
	CoordinatorLayout coordinatorLayout;
	FloatingActionButton floatingButton;
	ImageButton voiceButton;
	MenuItem optionsMenuItem;
	
	/**
	 * Whether the notice model reports notifications; picks the notice icon each time the options
	 * menu is rebuilt.
	 */
	private boolean iconActive;
	/**
	 * Holds the profile nickname from the previous emission; null until the first profile arrives.
	 */
	private String lastProfileId;
	private VoiceSearchHelper voiceHelper;
	/**
	 * Set when the nickname changes between profile emissions, and cleared by onResume after it
	 * refreshes the fragments.
	 */
	private boolean profileChanged = false;
	
	AppPreferences preferences;
	
	/**
	 * A null or empty query opens the plain search screen; any other query goes straight to
	 * results, so a voice dismiss with "cat" opens results for "cat".
	 */
	private void startSearch(String query) {
		if (TextUtils.isEmpty(query)) {
			SearchActivity_.newIntentBuilder(this).start();
		} else {
			SearchResultActivity_.intent(this).query(query).start();
		}
	}
	
	/**
	 * Request code 10009 is matched in onActivityResult, which opens the post screen after a
	 * successful login.
	 */
	void openPostWithLogin() {
		// 質問投稿ボタンを押したときに強制でログインさせて投稿画面を表示する
		if (!YJLoginManager.isLoggedIn(this)) {
			// 未ログインならログインさせる
			YJLoginManager.getInstance().startLoginActivity(this, 10009);
		} else {
			// ログイン済なら質問投稿画面を開く
			postQuestion();
		}
	}
	
	void openSearch() {
		SearchActivity_.newIntentBuilder(this).start();
		trackAction("2080173417", "topnav", "srchbx", "0", "", "");
	}
	
	void openHomeSetting() {
		HomeSettingActivity_.newIntentBuilder(this).start();
		trackAction("2080173417", "tabbar", "setting", "0", "", "");
	}
	
	/**
	 * voiceHelper is only created in setupMenuList, so a tap before that does nothing.
	 */
	void startVoiceSearch() {
		if (voiceHelper == null) {
			return;
		}
		trackAction("2080173417", "topnav", "mic", "0", "", ""); // アクションログを投げる
		trackActionMap("2080173417", "top", "rcqa", "vsearch", new HashMap<String, String>() {{ // アクションログを投げる
			put("act_id", "start");
		}}); // アクションログを投げる
		voiceHelper.startVoice();
	}
	
	/**
	 * Returns true only when the availability code is 0 (success). A user-resolvable failure shows
	 * the Play services error dialog under request code 10006, whose result onActivityResult uses
	 * to retry registration; other failures just return false.
	 */
	private boolean checkPlayServices() {
		GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
		int result = googleAPI.isGooglePlayServicesAvailable(this);
		if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) != 0) {
			if (googleAPI.isUserResolvableError(result)) {
				googleAPI.getErrorDialog(this, result, 10006).show();
			}
			return false;
		}
		return true;
	}
	
	/**
	 * The ad shows only on the first page and only when MfnSettings.isOverlay is true. This runs
	 * at setup and on every page change.
	 */
	private void updateAdVisibility() {
		boolean showAd = MfnSettings.isOverlay(this) && (viewPager.getCurrentItem() == 0);
		if (showAd) {
			adContainer.setVisibility(View.VISIBLE);
			// Each call builds a new banner and adds it to adContainer.
			reloadAfterLogin(new AdBannerListener() {
				@Override
				public void onAdLoaded(BannerAdView bannerAdView) {
					// A null banner means there is nothing to show, so the container is hidden
					// again.
					if (bannerAdView != null) {
						bannerAdView.startMeasurement(new FriendlyObstruction[0]);
						bannerAdView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
					} else {
						adContainer.setVisibility(View.GONE);
					}
				}
				
				@Override
				public void onAdClicked(BannerAdView bannerAdView, jp.co.weltalin.android.ads.sharedlib.response.ErrorInfo errorInfo) {
					floatingButton.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onAdFailed(BannerAdView bannerAdView, String url) {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
			});
		} else {
			// Ends the current banner's measurement and detaches it before the floating post
			// button is shown again.
			adContainer.setVisibility(View.GONE);
			if (bannerAd != null) {
				bannerAd.finishMeasurement();
				adContainer.removeView(bannerAd);
			}
			floatingButton.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Guarded so that repeated setup keeps one helper and one suggestion subscription.
	 */
	private void initVoiceSearch() {
		if (voiceHelper != null) {
			return;
		}
		voiceHelper = new VoiceSearchHelper(this, this, voiceButton, getString(R.string.voice_prompt_search));
		voiceHelper.subscribeSuggestions(disposables);
		// Only onDismiss acts; the query it reads is set by the VoiceSelectionHandler callbacks at
		// the end of the class.
		voiceHelper.setVoiceCallback(new VoiceEventListener() {
			@Override
			public void onClose() {
			}
			
			@Override
			public void onStop() {
			}
			
			@Override
			public void onBack() {
			}
			
			@Override
			public void onKeyboard() {
			}
			
			@Override
			public void onHelp() {
			}
			
			@Override
			public void onMic() {
			}
			
			@Override
			public void onRetry() {
			}
			
			@Override
			public void onHide() {
			}
			
			@Override
			public void onDismiss() {
				// Null means no selection was made, so dismissing does nothing; an empty string
				// from onKeyboardRequested still opens the plain search screen.
				if (voiceHelper.getQuery() == null) {
					return;
				}
				startSearch(voiceHelper.getQuery());
				// Cleared so that a later dismiss without a new selection does not repeat the
				// search.
				voiceHelper.setQuery((String) null);
			}
		});
	}
	
	private void postQuestion() {
		trackAction("2080173417", "floatbt", "qpost", "0", "", "");
		
		QuestionPostActivity_.intentBuilder(this).start();
	}
	
	/**
	 * Runs after the views are bound, and every view field it touches must already be set. In
	 * finish mode it closes the activity and skips all setup.
	 */
	void setupMenuList() {
		if (finishMode) {
			finish();
			return;
		}
		
		// Stamps the refresh time so that onResume's six-hour check counts from this setup.
		preferences.lastRefreshTopTime().set(Calendar.getInstance().getTimeInMillis());
		
		super.setupDrawer(drawerLayout, navigationDrawer, 1);
		
		jp.co.weltalin.android.ychiebukuro.network.LoginHelper.issueCookieIfNeeded(this, preferences);
		
		// ツールバーの設定
		setSupportActionBar(toolbar);
		// The title is cleared and the home button shows the menu icon; taps on it arrive as
		// android.R.id.home and toggle the drawer.
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			getSupportActionBar().setTitle(""); // タイトルを空に
			getSupportActionBar().setDisplayHomeAsUpEnabled(true); // ホームを表示
			getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_menu); // ホームのアイコンを設定
		}
		final CategoryPagerAdapter adapter = new CategoryPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);
		viewPager.setOffscreenPageLimit(1);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(final int pos, float posOffset, int posOffsetPixels) {
			
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
			
			@Override
			public void onPageSelected(final int pos) {
				// Stored first so that isCurrentFragment and a later tab rebuild see the new page.
				currentIndex = pos;
				
				// Lets the newly shown fragment react if it implements ActionListener.
				Fragment fragment = adapter.getItem(pos);
				if (fragment != null && fragment instanceof ActionListener) {
					// アクションを起こす
					((ActionListener) fragment).onAction();
				}

				Interest interest = adapter.getCategory(pos);
				if (interest != null) {
					// Pages of interest type 16 also send the homehurry log.
					if (interest.getType() == 16) {
						AppLogger.getInstance().sendLog("homehurry");
					}
				}
				updateAdVisibility(); // タブの切り替わりの度に広告を出す/出さないを切り替え
				
			}
		});
		
		tabLayout.setupWithViewPager(viewPager);
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				trackAction("2080173417", "tabbar", String.valueOf(tab.getPosition()), "0", "", "");
			}
			
			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}
			
			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}
		});

		// card_cnt is the active item count and v_pkjp flags whether it is zero: 0 items gives "0"
		// and "1", and 4 items gives "4" and "2".
		HashMap<String, String> params = new HashMap<>();
		params.put("card_cnt", String.valueOf(getInterestModel().countActiveItems()));
		params.put("v_pkjp", getInterestModel().countActiveItems() == 0 ? "1" : "2");
		
		// Each link module registers its buttons at position 0, so the screen view carries link
		// data for topnav, floatbt and tabbar.
		String[] topnavButtonTypes = { "mu", "srchbt", "srchbx", "notice", "mic" };
		final jp.co.weltalin.android.yssens.YSSensLinkModule topNavParams = new jp.co.weltalin.android.yssens.YSSensLinkModule("topnav");
		for (String buttonType: topnavButtonTypes) {
			topNavParams.addLink(buttonType, "0");
		}
		
		final jp.co.weltalin.android.yssens.YSSensLinkModule floatButtonParams = new jp.co.weltalin.android.yssens.YSSensLinkModule("floatbt");
		floatButtonParams.addLink("qpost", "0");
		
		final jp.co.weltalin.android.yssens.YSSensLinkModule tabBarParams = new jp.co.weltalin.android.yssens.YSSensLinkModule("tabbar");
		String[] tabBarButtonTypes = { "feed", "custom", "setting" };
		for (String buttonType: tabBarButtonTypes) {
			tabBarParams.addLink(buttonType, "0");
		}
		
		trackCustomParams(params);
		
		trackScreen("2080173417", "top", "rcqa", params, new YSSensList<YSSensMap>() { {
			add(topNavParams.getMap());
			add(floatButtonParams.getMap());
			add(tabBarParams.getMap());
		} });

		AppLogger.getInstance().sendLog("top");
		
		// Once the root category loads, every change in the selected interest IDs rebuilds the
		// pager tabs. A load failure shows the retry snackbar from loadCategories.
		loadCategories(bean -> disposables.add(getInterestModel()
				.observeIds()
				.subscribe(selectedIds -> {
					ArrayList<Interest> selectedInterests = new ArrayList<>();
					for (Long selectedId : selectedIds) {
						Interest interest = getInterestModel().getItem(selectedId);
						// Only interest types 15, 16, 0 and 3 become tabs; all other types are
						// dropped.
						if (interest.getType() == 15
								|| interest.getType() == 16
								|| interest.getType() == 0
								|| interest.getType() == 3) {
							selectedInterests.add(interest);
						}
					}

					// With no eligible interests, the existing tabs are left unchanged.
					if (selectedInterests.size() == 0) {
						return;
					}

					((CategoryPagerAdapter) viewPager.getAdapter()).setCategories(selectedInterests, getCategoryModel());

					// Restores the previous page and scrolls the tab strip 120 dp per tab; for
					// currentIndex 3 the scroll is dpToPx(120) * 3.
					viewPager.setCurrentItem(currentIndex);
					tabLayout.setScrollPosition(currentIndex, 0.0f, true);
					tabLayout.setScrollX(DensityUtils.dpToPx(this, 120) * currentIndex);
					// Custom views are rebuilt for every tab after setCategories. Each tab is
					// cleared first, and its tag then holds the page title string.
					for (int i = 0; i < tabLayout.getTabCount(); ++i) {
						TabLayout.Tab tab = tabLayout.getTabAt(i);
						View mTab = ((CategoryPagerAdapter) viewPager.getAdapter()).createTabView(this, i);
						String tabTitle = ((CategoryPagerAdapter) viewPager.getAdapter()).getPageTitle(i).toString();
						tab.setCustomView((View) null);
						tab.setTag((Object) null);
						tab.setCustomView(mTab);
						tab.setTag((Object) tabTitle);
					}

				}, DebugLog::logThrowable)));
		
		// A change in notice state rebuilds the options menu, so onCreateOptionsMenu swaps the
		// notice icon.
		disposables.add(getNoticeModel().observeHasNotifications().subscribe(active->{
			iconActive = active;
			invalidateOptionsMenu();
		}, DebugLog::logThrowable));
		
		// Fetches notifications with the token passed to the callback; the success value is
		// ignored and errors are only logged.
		subscribeString(token->{
			disposables.add(getNoticeModel().fetchNotifications(token).subscribe(success->{
			}, DebugLog::logThrowable));
			
		});
		
		// One-time migration that clears the registration nickname and records that it ran.
		if (!preferences.isV81GcmBugFixed().get()) {
			preferences.registrationNickname().set("");
			preferences.isV81GcmBugFixed().set(true);
		}
		// Registration starts only when Play services are available; otherwise the dialog path
		// through 10006 can start it later.
		if (checkPlayServices()) {
			ChiebukuroRegistrationIntentService.startRegistration(this);
		}
		// On the first run, seeds the tutorial categories and marks the hurry tab as added, so the
		// didAddHurryTab check further down does not add it again.
		if (!preferences.isInterestDbInitialized().get()) {
			getInterestModel().addTutorialItems(homeCategoryList);
			preferences.isInterestDbInitialized().set(true);
			preferences.didAddHurryTab().set(true);
		}
		if (!preferences.isInheritFavoriteCategories().get()) {
			// The flag is set inside the completion callback, so if that callback does not run,
			// the copy is tried again on the next setup.
			getInterestModel().addCategoryItems(()->preferences.isInheritFavoriteCategories().set(true));
		}
		// 旧設定に保存されたレビューダイアログ非表示の設定を引き継ぐ
		if (!preferences.isReviewDialogHidden().get()) {
			// Moves the hidden flag from LocalSettings into preferences and resets the old value
			// either way; once the new flag is true, this block is skipped.
			LocalSettings local = new LocalSettings(ChiebukuroApplication.getInstance());
			if (local.isReviewDialogHidden()) {
				preferences.isReviewDialogHidden().set(true);
			}
			local.resetReviewDialogHidden();
		}
		
		// The review dialog appears while it is not hidden and once the counter is at least 5.
		if (!preferences.isReviewDialogHidden().get() && preferences.reviewDialogCount().get() >= 5) {
			showReviewDialog();
		}
		
		// Adds the recruit item for users whose interest data was set up before this flag existed;
		// it runs once.
		if (!preferences.didAddHurryTab().get()) {
			getInterestModel().addRecruitItem();
			preferences.didAddHurryTab().set(true);
		}
		
		// ログイン状態によるプロフィールの変化をチェック
		disposables.add(getProfileRepository().observeProfile().subscribe(profile -> {
			// The first emission only records the nickname. Later emissions mark a change when the
			// nickname differs, and onResume then refreshes.
			if (lastProfileId != null) {
				if (!lastProfileId.equals(profile.getNickname())) {
					// ログイン情報に変化があったのでリロード
					profileChanged = true;
				}
			}
			lastProfileId = profile.getNickname();
		}));
		
		if (chromeTabs != null) {
			if (chromeTabs.size() > 0) {
				String buzzwordUrl = "";
				String placeHolder = "";
				
				if (chromeTabs.get("buzzword_url") != null) {
					buzzwordUrl = chromeTabs.get("buzzword_url").toString();
				}
				
				if (chromeTabs.get("key_place_holder") != null) {
					placeHolder = chromeTabs.get("key_place_holder").toString();
				}
				// An empty or missing URL skips opening; the placeholder defaults to an empty
				// string.
				if (!TextUtils.isEmpty(buzzwordUrl)) {
					UrlUtils.openUrlWithOptions(this, buzzwordUrl, NotificationHandlerFactory.createHandler("type_buzzword", placeHolder, TopActivity.this), true);
					
				}
			}
			
		}
		
		// Voice search and the ad are set up last, after the toolbar and pager exist.
		initVoiceSearch();
		
		updateAdVisibility();
	}
	
	/**
	 * Calls onRefresh on every attached fragment that implements
	 * SwipeRefreshLayout.OnRefreshListener. It also restamps the refresh time, so onResume does
	 * not repeat the refresh within six hours.
	 */
	private void refreshHome() {
		preferences.lastRefreshTopTime().set(Calendar.getInstance().getTimeInMillis());
		for (Fragment fragment : getSupportFragmentManager().getFragments()) {
			if (fragment instanceof SwipeRefreshLayout.OnRefreshListener) {
				((SwipeRefreshLayout.OnRefreshListener) fragment).onRefresh();
			}
		}
	}
	
	/**
	 * Toggles the drawer for the toolbar home button and logs the tap.
	 */
	protected void openMenu(MenuItem item) {
		handleToggleItem(item);
		trackAction("2080173417", "topnav", "mu", "0", "", "");
	}
	
	void openNotice() {
		NoticeActivity_.intent(this).start();
		trackAction("2080173417", "topnav", "notice", "0", "", "");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		DebugLog.logDebug(TopActivity.class.getSimpleName(), requestCode + "/" + resultCode);
		
		// Login results 10003, 10024 and 10009 are all passed to the parent as 10003. 10003 and
		// 10024 refresh the home after a login. 10009 comes from openPostWithLogin and opens the
		// post screen once the user is logged in. 10006 retries push registration if Play services
		// are now available.
		switch (requestCode) {
			case 10003:
			case 10024:
				super.onActivityResult(10003, resultCode, data);
				if (YJLoginManager.isLoggedIn(this)) {
					refreshAndRetry(this::refreshHome);
				}
				break;
			case 10009:
				super.onActivityResult(10003, resultCode, data);
				if (!YJLoginManager.isLoggedIn(this)) {
					break;
				}
				refreshAndRetry(this::postQuestion);
				break;
				case 10006:
					if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) != 0) {
						break;
					}
					ChiebukuroRegistrationIntentService.startRegistration(this);
					break;
				default:
					super.onActivityResult(requestCode, resultCode, data);
					break;
}
	}
	
	@Override
	protected void onCreate(Bundle bundle) {
		// Created before super.onCreate, and so before the layout is set and setupMenuList reads
		// it.
		preferences = new AppPreferences(this);
		super.onCreate(bundle);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// optionsMenuItem must be assigned before this runs; the subclass finds it in the inflated
		// menu first.
		optionsMenuItem.setIcon(iconActive ? R.drawable.ic_notice_new : R.drawable.ic_notice);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		LoginStateUtils.checkLoginState(this, preferences);
		if (profileChanged) {
			// プロフィールに変化があったのでリロード
			refreshHome();
			profileChanged = false;
		}
		// A value of 0 means no refresh time has been stored yet, so no staleness check happens.
		if (preferences.lastRefreshTopTime().get() != 0) {
			// 前回の更新から時間が経っていたらリロード
			long timeNow = Calendar.getInstance().getTimeInMillis();
			long timeLast = preferences.lastRefreshTopTime().get();
			// 6時間
			long threshold = 1000 * 60 * 60 * 6;
			if (timeNow - timeLast > threshold) {
				refreshHome();
			}
		}
		// The screen view is logged once per activity instance, on the first resume.
		if (!viewLogged) {
			viewLogged = true;
			UserActionLogger.logScreen("top", "2080173417");
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Stops any running voice session when the screen is no longer visible.
		if (voiceHelper != null) {
			voiceHelper.stopVoice();
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwarded so the voice helper can handle the permission requests it made.
		if (voiceHelper != null) {
			voiceHelper.handlePermissionResult(requestCode, permissions, grantResults);
		}
	}
	
	/**
	 * Errors show an indefinite snackbar. Its retry calls this method again with the same
	 * consumer, adding a new subscription each time.
	 */
	private void loadCategories(io.reactivex.functions.Consumer<CategoryBean> consumer) {
		disposables.add(getCategoryModel().loadRootCategory().subscribe(consumer, e->{
			Snackbar snackbar;
			snackbar = Snackbar.make(coordinatorLayout, R.string.category_load_failed, Snackbar.LENGTH_INDEFINITE);
			snackbar.setAction(R.string.retry, view -> {
				// リトライ
				loadCategories(consumer);
			});
			snackbar.setActionTextColor(ContextCompat.getColor(this, R.color.top_snackbar_action));
			snackbar.setGestureInsetBottomIgnored(true);
			snackbar.show();
		}));
	}
	
	// Banner Ad
	private boolean viewLogged = false;
	/**
	 * The most recently created banner; updateAdVisibility ends its measurement and removes it
	 * when the ad is hidden.
	 */
	private BannerAdView bannerAd = null;

	/**
	 * Builds a fresh banner, adds it to adContainer and requests an ad. The bucket ID is set only
	 * when an mfn_8615 record exists. A logged-in user gets an access token set asynchronously,
	 * cleared if getting the token fails; for logged-out users it is cleared right away.
	 */
	private void reloadAfterLogin(AdBannerListener listener) {
		bannerAd = new BannerAdView(this, "YOUR_AD_UNIT_ID");
		if (MfnSettings.getRecord("mfn_8615") != null) {
			bannerAd.setBucketId(MfnSettings.getValue(this, "mfn_8615"));
		}
		adContainer.addView(bannerAd);
		bannerAd.setDebug(false);
		if (YJLoginManager.isLoggedIn(this)) {
			subscribeAsync(
					accessToken -> bannerAd.setAccessToken(accessToken),
					e -> bannerAd.clearAccessToken());
		} else {
			bannerAd.clearAccessToken();
		}
		bannerAd.setYJAdBannerListener(listener);
		bannerAd.requestAd();
	}

	/**
	 * Compares by reference, so it is true only when the adapter returns this exact fragment
	 * instance for currentIndex.
	 */
	public boolean isCurrentFragment(BaseListFragment fragment) {
		if (viewPager != null && viewPager.getAdapter() instanceof CategoryPagerAdapter) {
			CategoryPagerAdapter adapter = (CategoryPagerAdapter) viewPager.getAdapter();
			if (adapter != null) {
				// Returns false unless the pager holds a CategoryPagerAdapter and currentIndex is
				// below adapter.getCount().
				if (currentIndex < adapter.getCount()) {
					return adapter.getItem(currentIndex) == fragment;
				}
			}
		}
		return false;
	}
	
	@Override
	public boolean onKeyboardRequested(VoiceController controller) {
		// An empty query makes the later dismiss open the plain search screen instead of doing
		// nothing.
		voiceHelper.setQuery("");
		controller.start(voiceButton);
		return true;
	}
	
	@Override
	public boolean onCloseRequested(VoiceController controller) {
		// Restarts the voice UI from the button without touching the stored query.
		controller.start(voiceButton);
		return true;
	}
	
	@Override
	public boolean onSelectText(VoiceController controller, final String query) {
		// Stored for onDismiss, which runs the search and then clears the query.
		voiceHelper.setQuery(query);
		controller.restartAtView(voiceButton);
		trackActionMap("2080173417", "top", "rcqa", "vsearch", new HashMap<String, String>() { {
			put("act_id", "exec");
			put("act_type", "voice");
			put("query", query);
		} }); // アクションログを投げる
		return true;
	}
	
	@Override
	public boolean onSelectExample(VoiceController controller, final String query) {
		// Same flow as onSelectText, except the controller starts instead of restarting, and the
		// log marks the query as a hint.
		voiceHelper.setQuery(query);
		controller.start(voiceButton);
		trackActionMap("2080173417", "top", "rcqa", "vsearch", new HashMap<String, String>() { {
			put("act_id", "exec");
			put("act_type", "hint");
			put("query", query);
		} }); // アクションログを投げる
		return true;
	}
}
