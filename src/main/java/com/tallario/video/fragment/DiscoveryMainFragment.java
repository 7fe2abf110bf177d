/*
 * Loads a paged feed of HomeItem entries from the endpoint passed in the arguments, keeps them in
 * one HomeBean and serves that list by position to the inherited recycler adapter. Refresh and
 * load-more build form parameters from the user token, a page number, the last pageversion and the
 * picture theme. getRefreshBean parses each response, and then onRefreshComplete or
 * onDataLoadMoreCompleteSuccess merges it into the held list. When the refresh argument is 1, each
 * refresh requests the next page and inserts its items near the top instead of replacing the list.
 * The page counter is shared by refresh, load-more and loadInternetData, so the order of those
 * calls decides which page is requested.
 */
package com.tallario.video.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tallario.video.R;
import com.tallario.video.bean.ContentBean;
import com.tallario.video.bean.HomeBean;
import com.tallario.video.bean.HomeItem;
import com.tallario.video.constant.Constants;
import com.tallario.video.event.DiscoveryMainEvent;
import com.tallario.video.holder.ViewHolder_Base;
import com.tallario.video.utils.LogCat;
import com.tallario.video.utils.StringUtil;
import com.tallario.video.utils.ToastUtils;
import com.scwang.smart.refresh.header.MaterialHeader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.FormBody;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DiscoveryMainFragment extends NormalRecyclerviewFragment {

	protected String TAG = "DiscoveryMainFragment";

	/**
	 * Bundle keys written by newInstance and read back in onCreate.
	 */
	private static final String PARAM_E_NAME = "paramEname";
	private static final String PARAM_TYPE = "paramType";
	private static final String PARAM_REFRESH = "paramRefresh";
	private static final String PARAM_NAME = "paramName";
	private static final String PARAM_API = "paramApi";

	private MaterialHeader mMaterialHeader;
	private final String FOLLOW = "follow";

	/**
	 * Set when the refresh argument equals 1; it switches refreshes into forward paging, where
	 * each refresh requests page + 1 and prepends its items.
	 */
	private boolean isUpTurnPage = false;
	/**
	 * The only source of row data for the adapter: it is replaced on a full refresh or a cache
	 * load and appended to on load-more. It starts non-null so the count and view-type methods
	 * work before any response arrives.
	 */
	private HomeBean discoveryBean = new HomeBean();

	/**
	 * Last page number requested; initFirst sets it to 0, loadInternetData sets it to 1 outside
	 * forward paging, and both parameter builders advance it.
	 */
	protected int page = 0;

	@Override
	public HomeBean getHomeBean() {
		return discoveryBean;
	}

	private static final String PARAM_IS_REGISTER_SUBSCRIBE = "paramIsRegisterSubscribe";

	/**
	 * Packs every argument, including whether onCreate should enable event subscription.
	 */
	public static DiscoveryMainFragment newInstance(String name, String url, String type, int refresh, String ename, boolean isRegisterSubscribe) {
		DiscoveryMainFragment fragment = new DiscoveryMainFragment();
		Bundle args = new Bundle();
		args.putString(PARAM_NAME, name);
		args.putString(PARAM_API, url);
		args.putString(PARAM_TYPE, type);
		args.putInt(PARAM_REFRESH, refresh);
		args.putString(PARAM_E_NAME, ename);
		args.putBoolean(PARAM_IS_REGISTER_SUBSCRIBE, isRegisterSubscribe);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Leaves the subscription flag out, so onCreate falls back to true.
	 */
	public static DiscoveryMainFragment newInstance(String name, String url, String type, int refresh, String ename) {
		DiscoveryMainFragment fragment = new DiscoveryMainFragment();
		Bundle args = new Bundle();
		args.putString(PARAM_NAME, name);
		args.putString(PARAM_API, url);
		args.putString(PARAM_TYPE, type);
		args.putInt(PARAM_REFRESH, refresh);
		args.putString(PARAM_E_NAME, ename);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mName = getArguments().getString(PARAM_NAME);
			mApi = getArguments().getString(PARAM_API);
			mEname = getArguments().getString(PARAM_E_NAME);
			// Defaults to true when the key is absent, as with the five-argument newInstance.
			isRegisterSubscribeEvent = getArguments().getBoolean(PARAM_IS_REGISTER_SUBSCRIBE, true);
			// Only a refresh value of exactly 1 enables forward paging; a missing key reads as 0
			// and leaves it off.
			isUpTurnPage = getArguments().getInt(PARAM_REFRESH, 0) == 1;
			LogCat.i(TAG, "onCreate:" + mName + " mApi:" + mApi + " isUpTurnPage=" + isUpTurnPage);
		}
	}

	protected boolean needSaveData() {
		return true;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_base_recyclerview;
	}

	@Override
	protected void initFirst() {
		// Cleared before the base initialisation so the first load-more bumps it to 1 and requests
		// page 2.
		page = 0;
		super.initFirst();
	}

	@Override
	protected void initView(View view) {
		LogCat.i(TAG, "initView:" + mName + " mApi:" + mApi);
		super.initView(view);
		mMaterialHeader = view.findViewById(R.id.material_header);
		// Five identical colours give the pull-to-refresh indicator a single red shade.
		mMaterialHeader.setColorSchemeColors(0xfff54b4b, 0xfff54b4b, 0xfff54b4b, 0xfff54b4b, 0xfff54b4b);
		autoLoadData();
	}

	@Override
	public void changeItemHolder(ViewHolder_Base holder, int position, List<Object> payloads) {
		// Positions with no backing item are hidden instead of being bound.
		int viewType = getListViewItemViewType(position);
		if (viewType == Type_UNKNOW) {
			holder.itemView.setVisibility(View.GONE);
		} else {
			initItemHolder(holder, position, viewType);
		}
	}

	@Override
	protected void initItemHolder(ViewHolder_Base holder, final int position, int viewType) {
		if (holder == null)
			return;
		Object itemData = getItemData(position);
		initConvertViewChildView(viewType, holder, itemData, position);
		setConvertViewListener(holder, itemData, viewType);
	}

	@Override
	protected boolean loadMoreContainViewEnable() {
		// The load-more footer appears only with more than four items: 5 items show it, 4 do not.
		return discoveryBean != null && discoveryBean.data != null && discoveryBean.data != null && discoveryBean.data.size() > 4;
	}

	@Override
	protected int getListViewItemViewType(int pos) {
		// Any position outside 0..size-1 maps to Type_UNKNOW instead of indexing the list.
		if (pos < 0 || pos >= discoveryBean.data.size()) {
			return Type_UNKNOW;
		}
		return getListViewItemViewType(discoveryBean.data.get(pos));
	}

	@Override
	protected Object getItemData(int pos) {
		// Returns null for an empty list; otherwise the caller must pass an in-range position.
		if (discoveryBean != null && discoveryBean.data != null && discoveryBean.data.size() > 0) {
			return discoveryBean.data.get(pos);
		}
		return null;
	}

	@Override
	protected int getContentCount() {
		if (discoveryBean != null && discoveryBean.data != null) {
			return discoveryBean.data.size();
		}
		return 0;
	}

	@Override
	protected String getRefreshUrl() {
		return mApi;
	}

	@Override
	protected String getLoadMoreUrl() {
		return mApi;
	}

	@Override
	protected FormBody.Builder getRefreshParams(FormBody.Builder params) {
		params.add("token", getNanduApplication().getUserToken());
		Constants.style = getNanduApplication().getStyleStatus();
		// Without forward paging every refresh asks for page 1. With it, page 2 becomes a request
		// for page 3 and page is stored as 3.
		int newPage = 1;
		if (isUpTurnPage) {
			newPage = page + 1;
			page = newPage;
		}
		params.add("page", String.valueOf(newPage));
		if (discoveryBean != null && discoveryBean.pageversion != null)
			params.add("pageversion", discoveryBean.pageversion);
		params.add("pictheme", Constants.style + "");
		params.add("is_downturn","1");//是否下翻刷新
		LogCat.i(TAG, mApi + " getRefreshParams,page=" + page + " isUpTurnPage:" + isUpTurnPage);
		return params;
	}

	@Override
	protected FormBody.Builder getLoadMoreParams(FormBody.Builder params) {
		// A page of 0 is raised to 1 so that the pre-increment below always requests page 2 or
		// later.
		if (page == 0){
			page = 1;
		}
		params.add("page",String.valueOf(++page));
		params.add("token", getNanduApplication().getUserToken());
		Constants.style = getNanduApplication().getStyleStatus();
		if (discoveryBean != null && discoveryBean.pageversion != null)
			params.add("pageversion", discoveryBean.pageversion);
		params.add("pictheme", Constants.style + "");
		LogCat.i(TAG, mApi + " getLoadMoreParams,page=" + page);
		return params;
	}

	@Override
	protected ContentBean getRefreshBean(byte[] buffer) {
		HomeBean homeBean = null;
		try {
			String content = new String(buffer, "utf-8");
			// Bodies longer than 4000 characters are logged in slices. For 9000 characters, chunks
			// 0 and 1 cover 0–7999 and chunk 2 takes the tail from 8000.
			if (content != null && content.length() > 4000) {
				LogCat.i(TAG, "getRefreshBean content.length = " + content.length());
				for (int i = 0; i <= content.length() / 4000; i++) {
					int max = (i + 1) * 4000;
					if (max >= content.length()) {
						LogCat.i(TAG, "chunk " + i + " of " + content.length() / 4000 + ":" + content.substring(i * 4000));
					} else {
						LogCat.i(TAG, "chunk " + i + " of " + content.length() / 4000 + ":" + content.substring(i * 4000, max));
					}
				}
			} else {
				LogCat.i(TAG, mApi + "getRefreshBean:" + content);
			}
			// A nonzero errcode shows errmsg as a toast, but the parsed bean is still returned for
			// the caller to handle.
			homeBean = HomeBean.getBean(content);

			if (homeBean != null) {
				if (homeBean.errcode != 0) {
					ToastUtils.showMsg(getContext(), homeBean.errmsg);
				}

			}
		} catch (Exception e) {
			// Any parse or decoding exception leaves the result null, or returns whatever bean was
			// already parsed.
			e.printStackTrace();
		}
		return homeBean;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogCat.i(TAG, "onActivityResult=" + resultCode + " requestCode=" + requestCode);
	}

	@Override
	protected void onRefreshComplete(ContentBean contentBean, boolean isSaveLocal) {
		try {
			HomeBean newData = (HomeBean) contentBean;
			// A response without a data list counts as a failed refresh.
			if (newData.data == null) {
				onRefreshFailure();
				return;
			}
			Iterator<HomeItem> data = newData.data.iterator();
			List<HomeItem> tops = new ArrayList<HomeItem>();
			// Iterator.remove drops items with a negative view type while looping, and items
			// flagged isTop are counted for TopCount.
			while (data.hasNext()) {
				HomeItem item = data.next();
				int viewType = getListViewItemViewType(item);
				if (viewType < 0) {// 去除默认界面
					data.remove();
					continue;
				}
				if (item != null && item.isTop == 1) {
					LogCat.i("DiscoveryMainFragment", mApi + " compareBean newData topnum:" + item.title);
					tops.add(item);
				}
			}
			LogCat.i(TAG, this.mName + " onRefreshComplete:" + "isSaveLocal:" + isSaveLocal + " isUpTurnPage:" + isUpTurnPage + " data size:" + newData.data.size() + " page:" + page);
			int oldSize = 0;
			// Forward merging applies only after the first page; the first refresh (page 1) takes
			// the replace branch below.
			if (isUpTurnPage && page > 1) {
				// The list is replaced when nothing is held yet or the response is not flagged
				// isSaveLocal.
				if (discoveryBean == null || !isSaveLocal || discoveryBean.data == null) {
					discoveryBean = (HomeBean) contentBean;
					if (isSaveLocal)
						oldSize = discoveryBean.data.size();
					LogCat.i(TAG, mApi + " onRefreshComplete:Old" + oldSize);
					normalRecyclerAdapter.notifyDataSetChanged();
				} else {
					// In this branch isSaveLocal is true, so newItems is always the new page's
					// filtered list, and oldSize holds its size.
					List<HomeItem> newItems = null;
					if (isSaveLocal) {
						newItems = newData.data;
						oldSize = newItems.size();
					}
					if (newItems != null && newItems.size() > 0) {
						// The inline player is released and the playing position cleared, because
						// the inserted rows shift every adapter position.
						if (itemView != null) {
							LogCat.i(TAG, "onRefreshComplete  itemView.resetPlayer();");
							itemView.resetPlayer();
							itemView = null;
						}
						LastPlayingPosition = -1;
					}
					// With a header view, items go to data index 0 but adapter position 1. Without
					// one, they go after the TopCount pinned items and the list scrolls to the
					// top.
					if (normalRecyclerAdapter.getHeaderView() != null) {
						LogCat.i(TAG, mApi + " onRefreshComplete:add position 1");
						discoveryBean.data.addAll(0, newItems);
						normalRecyclerAdapter.notifyItemRangeInserted(1, newItems.size());
					} else {
						LogCat.i(TAG, mApi + " onRefreshComplete:add position newData.size:" + newItems.size() + " topCount:" + TopCount);
						discoveryBean.data.addAll(TopCount, newItems);
						normalRecyclerAdapter.notifyItemRangeInserted(TopCount, newItems.size());
						getRecyclerView().scrollToPosition(0);
					}
				}
				super.onRefreshComplete(contentBean, isSaveLocal);
				// Here oldSize carries the count of newly added items, or 0 when the list was
				// replaced from a non-local response.
				updateText(oldSize, isSaveLocal);
			} else {
				// A full replace also stops playback, since every row may change.
				if (itemView != null) {
					LogCat.i(TAG, "onRefreshComplete  itemView.resetPlayer()2;");
					itemView.resetPlayer();
					itemView = null;
				}
				LastPlayingPosition = -1;
				if (isUpTurnPage)
					updateText(newData.data.size(), isSaveLocal);
				discoveryBean = (HomeBean) contentBean;
				super.onRefreshComplete(contentBean, isSaveLocal);
			}
			// TopCount keeps growing across refreshes by the number of pinned items in each
			// response.
			TopCount = TopCount + tops.size();
			// An "ok" response with no items hides the error and empty views for the topic
			// subscription list.
			if (newData.errmsg.equals("ok") && (newData.data == null || newData.data.size() == 0)) {
				setFollow();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 话题订阅列表为空时隐藏错误和空数据视图
	 */
	private void setFollow() {
		// Acts only for the topic_subscribe list; other lists keep the views the base class chose.
		if (!StringUtil.isBlank(mEname) && mEname.equals("topic_subscribe")) {
			LogCat.i(TAG, "setFollow:");
			srl_error.setVisibility(View.GONE);
			srl_null.setVisibility(View.GONE);
		}
	}

	@Override
	protected boolean onDataLoadMoreCompleteSuccess(ContentBean contentBean, int pageNum) {
		HomeBean listBean = (HomeBean) contentBean;
		if (listBean.data != null && listBean.data.size() > 0) {
			LogCat.i(TAG, mApi + " onDataLoadMoreCompleteSuccess:" + listBean.data.size());
			Iterator<HomeItem> data = listBean.data.iterator();
			while (data.hasNext()) {
				HomeItem item = data.next();
				int viewType = getListViewItemViewType(item);
				// The same negative-view-type filter as refresh, applied before appending.
				if (viewType < 0) {// 去除默认界面
					data.remove();
				}
			}
			synchronized (this) {
				if (discoveryBean.data == null) {
					discoveryBean.data = new ArrayList<HomeItem>();
				}
				// Captured before addAll so the notified range covers only the appended rows: 20
				// held plus 10 new notifies positions 20–29.
				final int positionStart = discoveryBean.data.size();
				LogCat.i("DiscoveryMainFragment old size", String.valueOf(discoveryBean.data.size()));
				boolean i = discoveryBean.data.addAll(listBean.data);
				// The next request carries the pageversion from the most recent page.
				discoveryBean.pageversion = listBean.pageversion;
				notifyDataSetChanged(positionStart, listBean.data.size());
				LogCat.i("DiscoveryMainFragment new size", String.valueOf(discoveryBean.data.size()) + " add All flag:" + String.valueOf(i));
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onLoadCacheFromLocalCache(ContentBean contentBean) {
		try {
			// The cached bean is installed before the base call so the counts it reads reflect the
			// cached list.
			discoveryBean = (HomeBean) contentBean;
			LogCat.i(TAG, "onLoadCacheFromLocalCache:" + mName + " mApi:" + mApi);
			super.onLoadCacheFromLocalCache(contentBean);
		} catch (Exception e) {
			e.printStackTrace();
		}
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
	protected void loadInternetData() {
		// 如果不是下拉刷新 则重置页码为1
		if (!isUpTurnPage) {
			// Outside forward paging every network load starts again from page 1.
			page = 1;
		}
		super.loadInternetData();
	}

	@Override
	protected boolean hasInterval() {
		return false;
	}

	@Override
	protected String getFragmentKey() {
		// Hashing the endpoint with MD5 gives each endpoint its own key.
		return "dis_mainfragment_" + StringUtil.str32Md5(mApi);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(DiscoveryMainEvent event) {
		LogCat.i(TAG, "========bob=onEventMainThread:" + event.type + " event.id:" + event.data);
		// Type 1 reloads only the follow list, type 2 toggles the follow flag for a document id,
		// type 3 redraws, and type 4 reloads any instance.
		if (event.type == 1 && mEname.equals(FOLLOW)) {
			this.isRefresh = true;
			autoLoadData();
		} else if (event.type == 2) {
			doListChange_Like(discoveryBean,event.data);

		}
		if (event.type == 3) {
			notifyDataSetChanged();
		}else if (event.type == 4){
			LogCat.i(TAG,"=====mName==" + mName + " mApi:" + mApi);
			this.isRefresh = true;
			autoLoadData();
		}
	}

	protected void doListChange_Like(Object result,String id) {
		// The flag is toggled only when the runtime class is exactly this one; subclasses get the
		// redraw alone.
		if (getClass().getName().equals(DiscoveryMainFragment.class.getName())) {
			HomeBean item = (HomeBean) result;
			for (int i = 0; i < item.data.size() ; i++) {
				if (id.equals(item.data.get(i).docid)){
					// Every item with a matching docid is flipped: 1 becomes 0, and any other
					// value becomes 1.
					if (item.data.get(i).isFollow == 1){//取消关注
						item.data.get(i).isFollow = 0;
					}else {
						item.data.get(i).isFollow = 1;
					}
				}
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public boolean isShowNull() {
		// An empty held list forces the empty-data view.
		if (discoveryBean != null && discoveryBean.data.size() == 0) {
			return true;
		}
		return super.isShowNull();
	}

	@Override
	public boolean isShowReload() {
		// The reload view is shown when there is no bean, no data list or a nonzero errcode.
		if (discoveryBean == null || discoveryBean.data == null || discoveryBean.errcode != 0) {
			return true;
		}
		return super.isShowReload();
	}
}
