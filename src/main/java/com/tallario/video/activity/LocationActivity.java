/*
 * Lets the user pick a location on a Baidu map and hands it back to the calling screen. A location
 * passed in as extras is restored and marked; otherwise the device is located. Each time the map
 * settles, the centre is reverse-geocoded into a list of nearby points headed by a "no location"
 * entry. Typing in the search field fills a second list with keyword matches from the current
 * city. The showState and isCanUpdateMap flags decide whether a text change starts a search and
 * whether a map move refreshes the list. Confirming returns result 1000 with a "state" code;
 * backing out of the map view returns 1001.
 */
package com.tallario.video.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiResult;
import com.tallario.video.R;
import com.tallario.video.adapter.AroundPoiAdapter;
import com.tallario.video.bean.LocationBean;
import com.tallario.video.utils.BaiduMapUtilByRacer;
import com.tallario.video.utils.DensityUtil;
import com.tallario.video.utils.EditTextWithClear;
import com.tallario.video.utils.LogCat;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds on an action-bar search screen that provides the ed_search field, the context and the
 * left/right button callbacks overridden below.
 */
public class LocationActivity extends BaseActionBarSearchActivity {

	/**
	 * 加载动画自动消失的延时
	 */
	private static final int DELAY_DISMISS = 30 * 1000;
	/**
	 * 显示地图
	 */
	public static final int SHOW_MAP = 0;
	/**
	 * 显示搜索结果
	 */
	private static final int SHOW_SEARCH_RESULT = 1;

	/**
	 * 显示地图或者搜索列表状态. state:0,显示地图border;1,显示搜索列表
	 */
	private int showState = SHOW_MAP;

	/**
	 * 地图状态变化结束时是否根据地图中心点重新获取位置信息
	 */
	private boolean isCanUpdateMap = true;

	/**
	 * Label of nullPoiInfo, the first row of the nearby list; that entry is given no coordinates,
	 * so picking it never moves the map.
	 */
	public static final String NO_VIEW_ADDRESS = "不显示位置"; // 不显示位置的列表项名称

	/** 顶部位置 */
	private TextView tvShowLocation;

	/**
	 * These fields hold the location sent back on confirm. They are seeded from the intent
	 * (district excepted), overwritten by reverse geocoding when the field text is updated, and
	 * used as fallbacks when mLocationBean lacks a value.
	 */
	private String addr; // 地址
	private String name;
	private String province;
	private String city;
	private String district;
	private double lat;
	private double lng;

	// 显示周围热点地址的ListView
	private ListView lvAroundPoi;

	// 搜索地址的ListView
	private ListView lvSearchPoi;

	/**
	 * Both lists use the same adapter class: the nearby list is built from PoiInfo items, the
	 * search list from LocationBean items via setPoiList.
	 */
	private AroundPoiAdapter mAroundPoiAdapter;

	private AroundPoiAdapter mSearchPoiAdapter;

	private MapView mMapView;
	private BaiduMap mBaiduMap;

	/**
	 * The marker placed by locate or resetLocate; when it is null, resetLocate clears the whole
	 * map instead of removing one marker.
	 */
	private Marker mMarker = null;

	/**
	 * The current choice. It stays null until a geocode, locate, or list tap sets it, and it
	 * decides which state code onActionbarRightClick returns. getPoiByPoiSearch also reads its
	 * city.
	 */
	private LocationBean mLocationBean;

	/**
	 * 用户定位按钮点击事件的view
	 */
	private View ibMLLocate;

	/**
	 * Static, so it is shared across instances. It holds the tapped row of the nearby list and is
	 * set to -1 whenever a reverse geocode rebuilds that list.
	 */
	public static int selectedFolderIndex;
	private LinearLayout llMLMain;
	private ImageView ivMLPLoading;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			addr = getIntent().getStringExtra("addr");
			name = getIntent().getStringExtra("name");
			province = getIntent().getStringExtra("province");
			city = getIntent().getStringExtra("city");
			// A missing coordinate reads as 0, which onMapLoaded treats as having no prior
			// location.
			lat = getIntent().getDoubleExtra("lat", 0);
			lng = getIntent().getDoubleExtra("lng", 0);
			ibMLLocate = findViewById(R.id.rl_activity_location_locate);
			tvShowLocation = (TextView) findViewById(R.id.tvShowLocation);
			lvAroundPoi = (ListView) findViewById(R.id.lvPoiList);
			lvSearchPoi = (ListView) findViewById(R.id.lvMLCityPoi);
			ivMLPLoading = (ImageView) findViewById(R.id.ivMLPLoading);

			// 第一个
			nullPoiInfo.name = NO_VIEW_ADDRESS;

			RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_activity_reset_search_clear);

			llMLMain = (LinearLayout) findViewById(R.id.llMLMain);

			mMapView = (MapView) findViewById(R.id.mMapView);
			//隐藏地图上的其他控件
			BaiduMapUtilByRacer.goneMapViewChild(mMapView, true, true);
			ed_search.setHint(R.string.nv_address_search_hit);
			EditTextWithClear.bindEditTextAndClearView(layout, ed_search);

			// Must run after the views above are looked up, because it attaches listeners to them.
			iniEvent();

			mBaiduMap = mMapView.getMap();
			// Zoom 16 matches the level locate uses, so restoring a location does not change the
			// scale.
			MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16.0f);
			mBaiduMap.setMapStatus(msu);

			mBaiduMap.setOnMapStatusChangeListener(mapStatusChangeListener);
			mBaiduMap.setOnMapClickListener(mapOnClickListener);
			mBaiduMap.setMyLocationEnabled(true);

			// 地图初始化完成后，会调用此接口
			mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {

				@Override
				public void onMapLoaded() {
					LogCat.i("LocationActivity", "地图加载完成回调");
					// A prior location needs a name and both coordinates non-zero. For example,
					// lat=0 with any name falls through to resetLocate.
					if (name != null && lat != 0 && lng != 0) {
						// Remembered so the first updatePoiListAdapter call can highlight this
						// place, or insert it if the geocode list lacks it.
						oldPoiInfo = new PoiInfo();
						oldPoiInfo.address = addr;
						oldPoiInfo.name = name;
						oldPoiInfo.city = city;
						oldPoiInfo.location = new LatLng(lat, lng);
						ed_search.setText(name);
						//EditText的光标移动到文字的后面
						ed_search.setSelection(ed_search.getText().length());
						// Suppresses the reverse geocode on the next map-settle event, which would
						// otherwise replace the restored name with the nearest point's.
						isCanUpdateMap = false;
						// Passes false for isShowTextView so the geocode result does not overwrite
						// the name just put in the field.
						locate(lat, lng, false);
					} else {
						LogCat.i("LocationActivity", "name == null ");
						oldPoiInfo = null;
						resetLocate();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示地图或者搜索列表
	 * @param state:0,显示地图border,1,显示搜索列表
	 */
	private void showMapOrSearch(int state) {
		// Going back to the map also empties searchPoiList, so stale matches are gone before the
		// next search.
		LogCat.i("LocationActivity", "showMapOrSearch:" + state);
		if (state == SHOW_SEARCH_RESULT) {
			llMLMain.setVisibility(View.GONE);
			lvSearchPoi.setVisibility(View.VISIBLE);
		} else {
			lvSearchPoi.setVisibility(View.GONE);
			llMLMain.setVisibility(View.VISIBLE);
			if (searchPoiList != null) {
				searchPoiList.clear();
			}
		}
	}

	/**
	 * Centres the map at zoom 16, drops a marker and reverse-geocodes the point to fill the nearby
	 * list. The third geocode argument is documented as unused.
	 */
	public void locate(double latitude, double lngitude, boolean isShowTextView) {
		LogCat.i("LocationActivity", "locate");
		LatLng latLng = new LatLng(latitude, lngitude);
		MapStatusUpdate msu = MapStatusUpdateFactory
				.newMapStatus(new MapStatus.Builder().target(latLng).zoom(16f)
						.build());
		mBaiduMap.setMapStatus(msu);

		mMarker = BaiduMapUtilByRacer
				.showMarkerByResource(latitude, lngitude,
						R.drawable.btn_sex_selected, mBaiduMap, 0, true);
		//逆地理编码获取该位置的地址信息
		reverseGeoCode(latLng, isShowTextView, true);
	}

	/**
	 * 重新定位
	 */
	public void resetLocate() {
		// Asks the utility for the device position and stores it in mLocationBean, which gives
		// keyword searches a city. It also replaces the marker; in this code the list is refreshed
		// by the map-settle listener or locate.
		LogCat.i("LocationActivity", "resetLocate");
		BaiduMapUtilByRacer.locateByBaiduMap(context, 3000,
				new BaiduMapUtilByRacer.LocateListener() {

					@Override
					public void onLocateSucceed(LocationBean locationBean) {
						LogCat.i("LocationActivity",
								"onLocateSucceed:" + locationBean.getLatitude()
										+ " lng=" + locationBean.getLongitude());
						mLocationBean = (LocationBean) locationBean.clone();
						if (mMarker != null) {
							LogCat.i("LocationActivity",
									"onLocateSucceed:mMarker.remove()");
							mMarker.remove();
						} else {
							LogCat.i("LocationActivity",
									"onLocateSucceed:mBaiduMap.clear()");
							mBaiduMap.clear();
						}
						mMarker = BaiduMapUtilByRacer
								.showMarkerByResource(
										locationBean.getLatitude(),
										locationBean.getLongitude(),
										R.drawable.btn_sex_selected, mBaiduMap,
										0, true);
					}

					@Override
					public void onLocateFiled() {
						LogCat.i("LocationActivity", "onLocateFiled");
					}

					@Override
					public void onLocating() {
						LogCat.i("LocationActivity", "onLocating");
					}
				});
	}

	/**
	 * 在当前城市中按输入的关键字检索POI
	 */
	public void getPoiByPoiSearch() {
		// Without a resolved location there is no city to search in, so the call does nothing.
		if (mLocationBean != null) {
			BaiduMapUtilByRacer.getPoiByPoiSearch(mLocationBean.getCity(), ed_search.getText().toString().trim(), 0, new BaiduMapUtilByRacer.PoiSearchListener() {
				
				@Override
				public void onGetSucceed(List<LocationBean> listBeans, PoiResult poiResult) {
					// Results that arrive after the field was emptied are dropped, so the search
					// list does not reappear over the map.
					if (ed_search.getText().toString().trim().length() > 0) {
						if (searchPoiList == null) {
							searchPoiList = new ArrayList<LocationBean>();
						}
						searchPoiList.clear();
						searchPoiList.addAll(listBeans);
						updateCityPoiListAdapter();
					}
				}
				
				@Override
				public void onGetFailed() {
					Toast.makeText(context, "抱歉，未能找到结果", Toast.LENGTH_SHORT).show();
				}
			});
		}

	}

	/**
	 * @param latLngPoint  经纬度
	 * @param isShowTextView:是否显示地址名称到editText
	 * @param isShowAroundList:未使用
	 */
	public void reverseGeoCode(final LatLng latLngPoint,
			final boolean isShowTextView, final boolean isShowAroundList) {
		BaiduMapUtilByRacer.getPoisByGeoCode(latLngPoint.latitude, latLngPoint.longitude, new BaiduMapUtilByRacer.GeoCodePoiListener() {
			
			@Override
			public void onGetSucceed(LocationBean bean, List<PoiInfo> listPoiInfos) {

				mLocationBean = (LocationBean) bean.clone();
				
				
				Toast.makeText(context, mLocationBean.getProvince()+"-"+mLocationBean.getCity()+"-"+mLocationBean.getDistrict()+"-"+mLocationBean.getStreet()+"-"+mLocationBean.getStreetNum(), Toast.LENGTH_SHORT).show();

				// Set before the setText below. That setText fires onTextChanged while showState
				// is SHOW_MAP, which only flips the state and does not start a search. The user's
				// next keystroke then searches.
				showState = SHOW_MAP;
				if (isShowTextView) {
					city = mLocationBean.getCity();
					district = mLocationBean.getDistrict();
					province = mLocationBean.getProvince();
					PoiInfo poiInfo = null;
					// The first nearby point supplies the name and coordinates; if there are none,
					// the geocoded address is used.
					if (listPoiInfos != null
							&& listPoiInfos.size() != 0) {
						poiInfo = listPoiInfos.get(0);
						tvShowLocation.setText(poiInfo.name);
						lat = poiInfo.location.latitude;
						lng = poiInfo.location.longitude;
						addr = poiInfo.address;
						name = poiInfo.name;
					} else {
						tvShowLocation.setText(bean.getLocName());
						lat = mLocationBean.getLatitude();
						lng = mLocationBean.getLongitude();
						addr = mLocationBean.getAddStr();
						name = mLocationBean.getLocName();
					}
					ed_search.setText(name);
					ed_search.setSelection(ed_search.getText().length());
					
					LogCat.i("LocationActivity",
							"reverseGeoCode:" + name);
				}

				if (aroundPoiList == null) {
					aroundPoiList = new ArrayList<PoiInfo>();
				}
				selectedFolderIndex = -1;
				aroundPoiList.clear();
				if (listPoiInfos != null) {
					// Inserting nullPoiInfo at index 0 makes row 0 the "no location" choice for
					// every rebuilt list. When the list is null, aroundPoiList stays empty and the
					// adapter still gets updated.
					listPoiInfos.add(0, nullPoiInfo);
					aroundPoiList.addAll(listPoiInfos);
				} else {
					Toast.makeText(context, getString(R.string.toast_loaction_no_hot), Toast.LENGTH_SHORT).show();
				}
				updatePoiListAdapter(aroundPoiList, selectedFolderIndex);
			}
			
			@Override
			public void onGetFailed() {
				Toast.makeText(context, getString(R.string.toast_can_not_find), Toast.LENGTH_SHORT).show();
			}
		});

	}

	/**
	 * 初始化事件
	 */
	private void iniEvent() {
		// Tapping a non-empty field re-runs the search and marks the search list as current.
		ed_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LogCat.i("LocationActivity", "editText onClick");
				if (ed_search.getText().toString().trim().length() > 0) {
					showState = SHOW_SEARCH_RESULT;
					getPoiByPoiSearch();
				}
			}
		});
		// 编辑框内容变化事件
		ed_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				LogCat.i("LocationActivity", "editText onTextChanged:showState"
						+ showState);
				// An empty field clears the results and returns to the map. Non-empty text
				// searches only once showState has left SHOW_MAP.
				if (s.toString().trim().length() > 0) {
					LogCat.i("LocationActivity", "editText onTextChanged:"
							+ s.toString());
					if (showState != SHOW_MAP) {
						getPoiByPoiSearch();
					} else {
						showState = SHOW_SEARCH_RESULT;
					}
				} else {
					if (searchPoiList != null) {
						searchPoiList.clear();
					}
					showMapOrSearch(SHOW_MAP);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// 定位事件、获取地点列表
		ibMLLocate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Re-locates the device on demand, replacing the marker.
				resetLocate();
			}

		});

		// 列表中选中
		lvAroundPoi
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						LogCat.i("LocationActivity", "lvAroundPoi onItemClick:"
								+ position);
						// Row 0 is nullPoiInfo, which has no location. The map stays put,
						// mLocationBean keeps its previous value, and only the name becomes the
						// "no location" label.
						selectedFolderIndex = position;
						showState = SHOW_MAP;
						PoiInfo nPoiInfo = aroundPoiList.get(position);
						tvShowLocation.setText(nPoiInfo.name);
						mAroundPoiAdapter.notifyDataSetChanged();
						if (nPoiInfo.location != null) {
							// One-shot flag so moving to the tapped point does not reverse-geocode
							// and rebuild the list the user just picked from.
							isCanUpdateMap = false;
							BaiduMapUtilByRacer.moveToTarget(
									nPoiInfo.location.latitude,
									nPoiInfo.location.longitude, mBaiduMap);

							try {
								// Only city, coordinates, address and name are set here. Province
								// and district rely on the fallbacks in onActionbarRightClick.
								mLocationBean = new LocationBean();
								mLocationBean.setCity(nPoiInfo.city);
								mLocationBean.setLatitude(nPoiInfo.location.latitude);
								mLocationBean.setLongitude(nPoiInfo.location.longitude);
								mLocationBean.setAddStr(nPoiInfo.address);
								mLocationBean.setAddName(nPoiInfo.name);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						name = nPoiInfo.name;
						// showState is SHOW_MAP at this point, so this setText does not trigger a
						// search.
						ed_search.setText(name);
						ed_search.setSelection(ed_search.getText().length());
					}
				});
		// 列表中选中
		lvSearchPoi
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						LogCat.i("LocationActivity", "onItemClick:" + position);
						closeKeyBoard(ed_search);
						// A search pick becomes the choice and is confirmed at once through the
						// right-button handler, which finishes the activity.
						mLocationBean = searchPoiList.get(position);
						addr = mLocationBean.getAddStr();
						name = mLocationBean.getLocName();
						ed_search.setText(name);
						LogCat.i("LocationActivity", "onItemClick:" + "name:"
								+ name + " addr:" + addr);
						onActionbarRightClick(view);
					}
				});
	}

	/**
	 * 地图状态变化监听：移动地图结束后，根据地图中心点获取周围的热点
	 */
	private BaiduMap.OnMapStatusChangeListener mapStatusChangeListener = new BaiduMap.OnMapStatusChangeListener() {

		@Override
		public void onMapStatusChangeStart(MapStatus arg0, int arg1) {
		}

		// 地图变化过程中
		@Override
		public void onMapStatusChange(MapStatus arg0) {
		}

		// 地图变化结束，根据中心点坐标重新获取地址
		@Override
		public void onMapStatusChangeFinish(MapStatus arg0) {
			LogCat.i("LocationActivity", "onMapStatusChangeFinish:");
			// When the flag is false, this settle event is skipped and the flag is re-armed for
			// the next one.
			if (isCanUpdateMap) {
				LogCat.i("LocationActivity",
						"onMapStatusChangeFinish:status.target.latitude="
								+ arg0.target.latitude + " lng="
								+ arg0.target.longitude);
				showState = SHOW_MAP;
				LatLng ll = new LatLng(arg0.target.latitude,
						arg0.target.longitude);

				reverseGeoCode(ll, true, false);
				// The spinner is started only if it is not already showing. It is hidden again by
				// updatePoiListAdapter or by the delayed SHOW_MAP message.
				if (ivMLPLoading != null && ivMLPLoading.getVisibility() == View.GONE) {
					loadingHandler.sendEmptyMessageDelayed(SHOW_SEARCH_RESULT,
							0);
				}
			} else {
				isCanUpdateMap = true;
			}
		}

		@Override
		public void onMapStatusChangeStart(MapStatus arg0) {

		}
	};

	/**
	 * Package-private placeholder whose name is set in onCreate and which is prepended to every
	 * nearby list.
	 */
	PoiInfo nullPoiInfo = new PoiInfo();
	private List<PoiInfo> aroundPoiList;
	private List<LocationBean> searchPoiList;
	private PoiInfo oldPoiInfo;

	/**
	 * 地图点击监听：点击地图时关闭软键盘
	 */
	BaiduMap.OnMapClickListener mapOnClickListener = new BaiduMap.OnMapClickListener() {
		/**
		 * 地图单击事件回调函数
		 * @param point 触摸点坐标
		 */
		public void onMapClick(LatLng point) {
			// Any tap on the map dismisses the soft keyboard.
			closeKeyBoardNew();
		}

		/**
		 * 地图内 Poi 单击事件回调函数
		 * @param poi 点击的 poi 信息
		 */
		public boolean onMapPoiClick(MapPoi poi) {
			// Returning false leaves map POI taps to the map's default handling.
			return false;
		}
	};

	protected void closeKeyBoardNew() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		if (imm == null) {
			return;
		}
		
		android.view.WindowManager.LayoutParams params = getWindow()
				.getAttributes();
		// softInputMode combines state and adjust bits, so this exact comparison matches only when
		// no adjust flag is set. For example, STATE_HIDDEN with ADJUST_RESIZE still hides the
		// keyboard.
		if (params.softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null) {
				if (imm != null) {
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
	}

	/**
	 * Reuses the view-state constants as message codes: SHOW_MAP hides the spinner,
	 * SHOW_SEARCH_RESULT shows it over the nearby list.
	 */
	Handler loadingHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_MAP:
				if (ivMLPLoading != null) {
					ivMLPLoading.clearAnimation();
					ivMLPLoading.setVisibility(View.GONE);
				}
				break;
			case SHOW_SEARCH_RESULT:
				Animation anim = AnimationUtils.loadAnimation(context, R.anim.dialog_loading_animation);
				lvAroundPoi.setVisibility(View.GONE);
				ivMLPLoading.setVisibility(View.VISIBLE);
				ivMLPLoading.startAnimation(anim);
				if (ivMLPLoading != null
						&& ivMLPLoading.getVisibility() == View.VISIBLE) {
					// Arms an auto-hide after DELAY_DISMISS (30 × 1000 = 30000 ms) in case no
					// geocode result arrives.
					loadingHandler.sendEmptyMessageDelayed(SHOW_MAP, DELAY_DISMISS);
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onPause() {
		if (mMapView != null) {
			// The MapView needs the activity's pause and resume forwarded to it.
			mMapView.onPause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		if (mMapView != null) {
			mMapView.onResume();
		}
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// When the search list covers the map, Back returns to the map instead of closing.
		if (llMLMain.getVisibility() == View.GONE) {
			showMapOrSearch(SHOW_MAP);
		} else {
			finish();
		}
	}

	/**
	 * 更新地址列表（POI）
	 * @param select:选第几个
	 */
	private void updatePoiListAdapter(List<PoiInfo> listPoiInfos, 
			int select) {
		// Clears the spinner and shows the nearby list before updating its contents.
		LogCat.i("LocationActivity", "updatePoiListAdapter:" + select);
		ivMLPLoading.clearAnimation();
		ivMLPLoading.setVisibility(View.GONE);
		lvAroundPoi.setVisibility(View.VISIBLE);
		// Only the first build looks up oldPoiInfo by name. If it is absent, it is inserted at
		// index 1, after the "no location" row. For example, [no location, A, B] with old name C
		// becomes [no location, C, A, B] with index 1. Without oldPoiInfo, index 0 marks the "no
		// location" row.
		if (mAroundPoiAdapter == null) {
			mAroundPoiAdapter = new AroundPoiAdapter(context, listPoiInfos);
			
			int index = 0;
			if (oldPoiInfo != null) {
				index = -1;
				for (int i = 0; i < listPoiInfos.size(); i++) {
					if (listPoiInfos.get(i).name.equals(oldPoiInfo.name)) {
						index = i;
						break;
					}
				}
				
				LogCat.i("LocationActivity", "updatePoiListAdapter oldPoiInfo!=null:" + index);

				// 原位置不在列表中时插入到第二项
				if (index < 0) {
					listPoiInfos.add(1, oldPoiInfo);
					index = 1;
				}
			} 
			
			mAroundPoiAdapter.setOldPoiInfo(index);
			
			lvAroundPoi.setDividerHeight(DensityUtil.dip2px(context,0.5f));
			lvAroundPoi.setAdapter(mAroundPoiAdapter);
		} else {
			// Later refreshes pass the caller's selection, which is -1 after every reverse
			// geocode.
			mAroundPoiAdapter.setNewList(listPoiInfos, select);
		}
	}

	/**
	 * 刷新城市地址列表
	 */
	private void updateCityPoiListAdapter() {
		if (mSearchPoiAdapter == null) {
			mSearchPoiAdapter = new AroundPoiAdapter(context);
			mSearchPoiAdapter.setPoiList(searchPoiList);
			lvSearchPoi.setDividerHeight(DensityUtil.dip2px(context,0.5f));
			lvSearchPoi.setAdapter(mSearchPoiAdapter);
		} else {
			mSearchPoiAdapter.notifyDataSetChanged();
		}

		// Any refresh, even an empty one, brings the search list to the front.
		showMapOrSearch(SHOW_SEARCH_RESULT);
	}

	@Override
	protected void onDestroy() {
		mLocationBean = null;
		lvAroundPoi = null;
		lvSearchPoi = null;
		// Releases the utility's geocode and search resources.
		BaiduMapUtilByRacer.destroyGeoCode();
		BaiduMapUtilByRacer.destroyPoiSearch();
		ibMLLocate = null;
		if (aroundPoiList != null) {
			// The static selection is reset here only when a nearby list was ever built.
			selectedFolderIndex = 0;
			aroundPoiList.clear();
			aroundPoiList = null;
		}
		mAroundPoiAdapter = null;
		
		if (searchPoiList != null) {
			searchPoiList.clear();
			searchPoiList = null;
		}
		mSearchPoiAdapter = null;
		if (mBaiduMap != null) {
			mBaiduMap.setMyLocationEnabled(false);
			mBaiduMap = null;
		}
		if (mMapView != null) {
			mMapView.destroyDrawingCache();
			mMapView.onDestroy();
			mMapView = null;
		}
		if (ed_search != null) {
			ed_search.setBackgroundResource(0);
			ed_search = null;
		}
		mMarker = null;
		super.onDestroy();
		System.gc();
	}
	
	@Override
	protected void initView() {
		super.initView();
		setActionbarRightTextColor(R.color.default_red_color);
		// The right button is the confirm action.
		setActionbarRightText(R.string.string_nd_ok);
	}
	
	@Override
	protected void onActionbarRightClick(View v) {
		super.onActionbarRightClick(v);
		Intent intent = new Intent();
		try {
			// Every space is removed from the typed name, so "Park Cafe " becomes "ParkCafe".
			String nameR = ed_search.getText().toString().trim().replace(" ", "");
			if (mLocationBean != null) {
				LogCat.i("LocationActivity", "onActionbarRightClick mLocationBean != null");
                // State 0 returns a full location. Each field falls back to the activity's copy
                // when the bean's value is null or 0.
                intent.putExtra("state", 0);
				intent.putExtra("province", mLocationBean.getProvince() == null ? province : mLocationBean.getProvince());
				intent.putExtra("city", mLocationBean.getCity() == null ? city : mLocationBean.getCity());
				intent.putExtra("district", mLocationBean.getDistrict() == null ? district : mLocationBean.getDistrict());
				intent.putExtra("lat", mLocationBean.getLatitude() == 0 ? lat : mLocationBean.getLatitude());
				intent.putExtra("lng", mLocationBean.getLongitude() == 0 ? lng : mLocationBean.getLongitude());
				intent.putExtra("addr", addr);
				intent.putExtra("name", nameR);
			} else {
				// State 1 returns only address and name, used when no bean exists but the address
				// has more than one character. State 2 returns neither.
				if (addr != null && addr.length() > 1) {
					LogCat.i("LocationActivity",
							"onActionbarRightClick mLocationBean == null addr.length()>1");
					intent.putExtra("state", 1);
					intent.putExtra("addr", addr);
					intent.putExtra("name", nameR);
				} else {
					intent.putExtra("state", 2);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Result 1000 means confirmed; onActionbarLeftClick uses 1001 for a cancel.
		setResult(1000, intent);

		finish();
	}

	@Override
	protected void onActionbarLeftClick(View v) {
		super.onActionbarLeftClick(v);
		// Like Back, the left button first closes the search list; only from the map does it
		// cancel and finish.
		if (llMLMain.getVisibility() == View.GONE) {
			closeKeyBoard(ed_search);
			showMapOrSearch(SHOW_MAP);
		} else {
			Intent intent = new Intent();
			intent.putExtra("state", 1);
			setResult(1001, intent);
			finish();
		}
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_location;
	}
}
