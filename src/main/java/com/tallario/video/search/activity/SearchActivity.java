/*
 * Runs an Android search screen that takes optional hint keywords from the launching intent and
 * shows hot keywords and saved history in a scroll view. When a search is submitted, the scroll
 * view is hidden and a two-tab pager is shown, and the pager's current fragment runs the search. A
 * search can start from the keyboard's search or done action, from a tap on a hot keyword or from
 * a tap on a history entry, and each path ends in the two-argument searching, which saves the
 * keyword through DBManager. initView must fill key and index before initActionBar and bindViews,
 * because both read them. bindViews creates the views and the DBManager that the listeners and
 * onDestroy use later. The fragment field is shared by searching and by tab selection.
 */
package com.tallario.video.search.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallario.video.R;
import com.tallario.video.activity.BaseActionBarSearchActivity;
import com.tallario.video.adapter.NDFragmentPagerAdapter;
import com.tallario.video.bean.FragmentBean;
import com.tallario.video.bean.HomeNavigationBean;
import com.tallario.video.db.DBManager;
import com.tallario.video.interFace.CategoryTabListener;
import com.tallario.video.interFace.OnItemClickListener;
import com.tallario.video.search.adapter.SearchHotRecycleViewAdapter;
import com.tallario.video.search.adapter.SearchPoiAdapter;
import com.tallario.video.search.fragment.SearchArticleFragment;
import com.tallario.video.search.interFace.SearchInteface;
import com.tallario.video.utils.DensityUtil;
import com.tallario.video.utils.EditTextWithClear;
import com.tallario.video.utils.LogCat;
import com.tallario.video.utils.StringUtil;
import com.tallario.video.utils.ToastUtils;
import com.tallario.video.webview.jsBridge.activity.NdWebviewActivity;
import com.tallario.video.widget.CategoryTabStrip;
import com.tallario.video.widget.RecycleViewDivider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActionBarSearchActivity implements
		CategoryTabListener, View.OnClickListener,
		NestedScrollView.OnScrollChangeListener {

	private String TAG = "SearchActivity";
	private NestedScrollView mNs;
	private RecyclerView rv;
	private SearchHotRecycleViewAdapter rvAdapter;
	private RecyclerView lvHistory;
	private DBManager mDbManager;
    public RecycleViewDivider dividerDanLie ;
	private View ivSearchClean, searchView, searchHistoryView, mIvHistoryDelete;
	private ViewPager mView_pager;
	/**
	 * Keywords taken from the intent's HomeNavigationBean; they serve as the hint, as hot-list
	 * items and as the fallback query. This stays null when no such bean is passed.
	 */
	private List<String> key;
	/**
	 * Position in key of the default keyword, clamped in initView to a valid index whenever key is
	 * non-null.
	 */
	private int index;
	private Handler mHandler = new Handler();
	/**
	 * The page that receives searches. searching fills it lazily from the pager's current item,
	 * and onPageSelectedViewPager replaces it.
	 */
	private SearchInteface fragment;
	private SearchPoiAdapter mSearchPoiAdapter;
	/**
	 * Tab opened first, chosen from src in bindViews; it stays 0 when src is missing or unknown.
	 */
	private int position = 0;
	public static int DEFAULT_KEY_VALUE = -1;
	private CategoryTabStrip tabs;
	private List<FragmentBean> list;
	/**
	 * Parallel to names: entry i of each builds page i of the pager, so list indexes match pager
	 * positions.
	 */
	private String[] titles = new String[] {
			"视频",
			"机构号",};
	private String[] names = new String[] {
			"searchVideo", "searchUper",};
	private List<String> searchHistory;
	private String src;



	@Override
	public void onScrollChange(NestedScrollView v, int scrollX, int scrollY,
			int oldScrollX, int oldScrollY) {
		// Scrolling the hot or history view hides an open keyboard.
		if (isSoftShowing()) {
			closeKeyBoard();
		}
	}

	/**
	 * 判断键盘是否打开
	 * 
	 * @return true：打开 false:关闭
	 */
	protected boolean isSoftShowing() {
		// 获取最外层布局的高度
		int screenHeight = getWindow().getDecorView().getHeight();
		// 获取整个应用的可视区域
		Rect rect = new Rect();
		getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(rect);
		// 达到是否打开键盘的临界点(这里取了屏幕的2/3哦，小于2/3说明键盘已经打开了)
		int heightDiff = screenHeight * 2 / 3 - rect.bottom * 1;
		return heightDiff > 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void setCancelListener(String tag) {

	}

	@Override
	protected boolean enableSliding() {
		return true;
	}


	@Override
	protected void initView() {
		super.initView();

		Intent intent = getIntent();
		src = intent.getStringExtra("src");//判断需要跳转的界面，不传就默认第一个标签
		// The index extra is read as a 1-based position, with 0 meaning the last keyword.
		int keyIndex = intent.getIntExtra("index", DEFAULT_KEY_VALUE);

		Serializable homeData = intent.getSerializableExtra("data");
		if (homeData instanceof HomeNavigationBean) {
			HomeNavigationBean data = (HomeNavigationBean) homeData;
            LogCat.i(TAG,"==========searchkeys=========="+data.searchkeys);
			key = data.searchkeys;
			if (key != null) {
                // Traces: keyIndex 3 with 5 keys gives index 2, and keyIndex 0 gives -1, which
                // becomes 4, the last key. The default -1 gives -2 and keyIndex 10 gives 9; both
                // are out of range and fall back to 0.
                index = keyIndex - 1;
                index = index == -1 ? key.size() - 1 : index;
                if (index < 0 || index >= key.size()) {
                    index = 0;
                }

            }
		}

		// Must run after key and index are set; its clear-button listener touches searchView,
		// mView_pager and tabs only when clicked, after bindViews has assigned them.
		initActionBar();
		bindViews();
		mNs = findViewById(R.id.scrollerListView);
        mNs.setOnScrollChangeListener(this);
		setSearchEditTextViewVisible();
		ed_search.requestFocus();
		ed_search.requestFocusFromTouch();
		ed_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				LogCat.i(TAG, "onFocusChange+" + hasFocus);
			}
		});

		ed_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
										  KeyEvent event) {
				// Enter is accepted even when the IME reports some other action id; returning true
				// consumes the event.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| actionId == EditorInfo.IME_ACTION_DONE
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					LogCat.i(TAG, "onEditorAction searching");

					searching();
					return true;
				}
				LogCat.i(TAG, "onEditorAction others");
				return false;
			}
		});

    }

	private void searching() {
		String str = ed_search.getText().toString().trim();
		// An empty box searches the default keyword and writes it into the box, so the pages and
		// history see the same text. The toast shows only when there is also no usable keyword.
		if (StringUtil.isBlank(str)) {
			// show default keyword when it does not input any keyword
			if (key != null&&key.size()>index) {
				str = key.get(index);
				ed_search.setText(str);// set keyword int SearchView
			}

			if (StringUtil.isBlank(str)) {
				ToastUtils.showMsg(SearchActivity.this,R.string.str_search_null);
				return;
			}
		}

		closeKeyBoard();
		searchView.setVisibility(View.GONE);
		mView_pager.setVisibility(View.VISIBLE);
		tabs.setVisibility(View.VISIBLE);
		searching(str, true);

	}

	private void searching(final String key, final boolean isSave) {
		// The search runs 50 ms later on the main handler; onDestroy removes any pending run.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				LogCat.i(TAG, "searching ");
				// The first search with no tab change yet binds to the page the pager is showing,
				// which is the tab picked from src.
				if (fragment == null) {
					fragment = (SearchInteface) list.get(
							mView_pager.getCurrentItem()).fragment;
				}
				fragment.searchKeyword(key, true);

				// Every path in this class passes true, so each submitted keyword is written to
				// history.
				if (isSave) {
					mDbManager.saveSearch(key);
				}
			}
		}, 50);
	}

    @Override
    protected void onActionbarRightClick(View view) {
        // The right-hand cancel text behaves exactly like the left action.
        onActionbarLeftClick(view);
    }

    private void closeKeyBoard() {
        closeKeyBoard(ed_search);
    }

	private void initActionBar() {
		setActionbarRightText(R.string.str_cancle);
		setActionbarRightTextColor(R.color.default_red_color);
		EditTextWithClear.bindEditTextAndClearView(
				(ImageView) findViewById(R.id.iv_search_clear), ed_search);
		// When the clear control is clicked while results are showing, the screen returns to the
		// hot and history view.
		EditTextWithClear.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				if (searchView.getVisibility() == View.GONE) {
					mView_pager.setVisibility(View.GONE);
					tabs.setVisibility(View.GONE);
					searchView.setVisibility(View.VISIBLE);
				}
			}
		});

		// With no keywords, the hot section title is hidden and the hint is left unchanged.
		if (key!=null&&key.size()>index) {
			ed_search.setHint(key.get(index));
		} else {
			findViewById(R.id.tv_hot_title).setVisibility(View.GONE);
		}

	}

	@Override
	public void onDestroy() {
		// Pending delayed searches are dropped before the database closes, so a late run cannot
		// call saveSearch after closeDB.
		mHandler.removeCallbacksAndMessages(null);
		EditTextWithClear.setOnItemClickListener(null);
		mDbManager.closeDB();
		super.onDestroy();
	}

	private void bindViews() {

        dividerDanLie =new RecycleViewDivider(getNanduApplication(), LinearLayoutManager.HORIZONTAL,DensityUtil.dip2px(this, 0.5f),getResources().getColor(R.color.line));
		// The hot grid, with two columns, is built only when there is at least one keyword.
		if (key != null && key.size()>0) {

			rv = (RecyclerView) findViewById(R.id.rv_hotlist);
            rv.setNestedScrollingEnabled(false);
            rv.setOverScrollMode(View.OVER_SCROLL_NEVER);
			rvAdapter = new SearchHotRecycleViewAdapter(key);
			rvAdapter.setOnItemClickLitener(new OnItemClickListener() {
				@Override
				public void onItemClick(View view, int position) {
					closeKeyBoard(ed_search);
					ed_search.setText(key.get(position));
					ed_search.setSelection(ed_search.getText().length());
					searchView.setVisibility(View.GONE);
					mView_pager.setVisibility(View.VISIBLE);
					tabs.setVisibility(View.VISIBLE);
					searching(ed_search.getText().toString().trim(), true);
				}
			});
			rv.setLayoutManager(new GridLayoutManager(context, 2));
			rv.setAdapter(rvAdapter);
		}



		mDbManager = new DBManager(context);
		lvHistory = (RecyclerView) findViewById(R.id.rv_listview);
		LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
		mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		lvHistory.setLayoutManager(mLinearLayoutManager);
		ivSearchClean = findViewById(R.id.iv_search_clear);
		searchView = findViewById(R.id.scrollerListView);

		searchHistoryView = findViewById(R.id.ll_search_history);
		mIvHistoryDelete = findViewById(R.id.iv_history_delete);
		mIvHistoryDelete.setOnClickListener(this);

		mView_pager = (ViewPager) findViewById(R.id.view_pager);
		tabs = (CategoryTabStrip) findViewById(R.id.category_strip);

		// Only the two known names produce pages; any other name would be skipped and shift later
		// pages out of line with titles.
		list = new ArrayList<>();
		for (int i = 0; i < titles.length; i++) {
			FragmentBean fmb = new FragmentBean();
			fmb.title = titles[i];
			fmb.name = names[i];
			if (fmb.name.equals("searchVideo")) {
				fmb.fragment = SearchArticleFragment.newInstance(0,
						fmb.name);
				list.add(fmb);
			} else if (fmb.name.equals("searchUper")) {
				fmb.fragment = SearchArticleFragment.newInstance(
						1, fmb.name);
				list.add(fmb);
			}

		}
		mView_pager.setAdapter(new NDFragmentPagerAdapter(
				getSupportFragmentManager(), list));
		tabs.setCategoryTabListener(this);
		tabs.setViewPager(mView_pager);
		// A null src is mapped to "" so the string switch does not throw.
		switch (src == null ? "" : src) {
			case "searchVideo":
				position = 0;
				break;
			case "searchUper":
				position = 1;
				break;

			default:
				break;
		}
		tabs.setInitViewPagerNo(position);
		// Results start hidden; the screen opens on the hot and history view.
		mView_pager.setVisibility(View.GONE);
		tabs.setVisibility(View.GONE);
		searchView.setVisibility(View.VISIBLE);

		searchHistory = mDbManager.getSearchList(1, 50);
		updateSearchListAdapter();

		// only on test servers: button that opens the typed text as a url
		if("https://api.video.example/".contains("test")){
			LogCat.i(TAG,"Constants.BASE_URL.contains(test)");
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			FrameLayout searchLayout = (FrameLayout) findViewById(R.id.ll_search_layout);
			Button button=new Button(this);
			button.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			button.setText(R.string.test_open_webview);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String trim = ed_search.getText().toString().trim();
					if(StringUtil.isBlank(trim)){
						return;
					}
					mDbManager.saveSearch(trim);
					Intent intent=new Intent(SearchActivity.this, NdWebviewActivity.class);
					intent.putExtra("url",trim);
					intent.putExtra("tit","test");
					startActivity(intent);
				}
			});
			searchLayout.addView(button,params);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The view is hidden and the stored rows are deleted, but the in-memory searchHistory list
		// is left as it was.
		case R.id.iv_history_delete:
			searchHistoryView.setVisibility(View.GONE);
			mDbManager.deleteAllSearch();
			break;
		}
	}

	@Override
	public void onPageSelectedViewPager(int position) {
		// Switching tabs retargets later searches to the new page, and this page is searched at
		// once with the current or default text. It passes false where searching passes true, and
		// nothing is saved here.
		fragment = (SearchInteface) list.get(position).fragment;
		String str = ed_search.getText().toString().trim();
		LogCat.i(TAG,"onPageSelectedViewPager===str==:"+str);
		if (StringUtil.isBlank(str)) {
			// show default keyword when it does not input any keyword
			if (key != null&&key.size()>index) {
				str = key.get(index);
				ed_search.setText(str);// set keyword int SearchView
			} else {
				// With no keywords the page is still called, with an empty string.
				str = "";
			}
		}
		fragment.searchKeyword(str, false);
        fragment.setKeyword(str);
	}



	private void updateSearchListAdapter() {
		LogCat.i(TAG,"updateSearchListAdapter:");
		// The history block is shown only when at least one entry was loaded.
		if (searchHistory.size() == 0) {
			searchHistoryView.setVisibility(View.GONE);

		} else {
			searchHistoryView.setVisibility(View.VISIBLE);
		}
		// The adapter is built once around searchHistory. Later calls only notify it, so that list
		// object must not be replaced.
		if (mSearchPoiAdapter == null) {
			mSearchPoiAdapter = new SearchPoiAdapter(searchHistory,this);
			mSearchPoiAdapter.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(View view, int position) {
					LogCat.i(TAG,"onItemClick:"+position);
					closeKeyBoard(ed_search);
					// Entries are read from the shared searchHistory list by adapter position.
					ed_search.setText(searchHistory.get(position));
					ed_search.setSelection(ed_search.getText().length());
					searchView.setVisibility(View.GONE);
					mView_pager.setVisibility(View.VISIBLE);
					tabs.setVisibility(View.VISIBLE);
					searching(ed_search.getText().toString().trim(), true);
				}
			});
			lvHistory.setAdapter(mSearchPoiAdapter);
		} else {
			mSearchPoiAdapter.notifyDataSetChanged();
		}

	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_search;
	}

}
