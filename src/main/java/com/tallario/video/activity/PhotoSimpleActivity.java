/*
 * Shows a full-screen, swipeable gallery of images in a ViewPager and saves the current image to
 * the download folder. Images come from one of two sources: intent lists when src is "news", or a
 * POST to the album-detail endpoint for docid. Either source stores a PhotoBean in mBean and calls
 * dispalyData, which installs the adapter on the main handler. Scroll callbacks then run
 * initPicContent, which hides the loading overlay on its first run and keeps the "n / total"
 * counter current. While mBean is null, the retry tap is enabled, download refuses to run and
 * resetButtons shows the network-error overlay.
 */
package com.tallario.video.activity;

import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallario.video.R;
import com.tallario.video.bean.PhotoBean;
import com.tallario.video.bean.PhotoData;
import com.tallario.video.constant.Constants;
import com.tallario.video.fragment.PhotoLargeSimpleFragment;
import com.tallario.video.utils.DensityUtil;
import com.tallario.video.utils.DeviceUtils;
import com.tallario.video.utils.DialogUtils;
import com.tallario.video.utils.IOUtil;
import com.tallario.video.utils.LogCat;
import com.tallario.video.utils.NanduClient;
import com.tallario.video.utils.ToastUtils;
import com.tallario.video.webview.ImageOnLongClickHelper;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PhotoSimpleActivity extends FragmentActivity implements View.OnClickListener {

    private String TAG =  "PhotoSimpleActivity";
    protected TextView tvLoading;
    /**
     * Stops loadData from starting a second request while one is in flight. It is set before the
     * POST, cleared in onFinish and reset to false by initView.
     */
    private boolean isLoadingData = false;
    protected ProgressBar mProgressBar;
    protected  RelativeLayout llLoading;
    private View dialogView;

    public  static final String PHOTO_VIEW_TAG = "PhotoSimpleActivity";
    private String docid,title,src;
    private String imgurl = null;
    /**
     * Created while the activity's fields are initialised, which happens on the UI thread, so
     * runnables posted to it run there. Pager setup and counter updates are deferred through it.
     */
    Handler mJSHandler = new Handler();

    public ViewPager horizontalPager;
    /**
     * First page to show. The news path reads it from the intent with -1 as the default; otherwise
     * it keeps the int default 0.
     */
    public  int idx;
    /**
     * Launch rectangle read from intent extras, 0 when an extra is absent, and passed unchanged to
     * every page fragment.
     */
    private int x, y,w,h;
  
    private static final String BUNDLE_POSITION = "position";

    /**
     * Round-trips through the saved-instance bundle under BUNDLE_POSITION.
     */
    private int position;
    /**
     * Index of the page whose counter was last drawn. -1 means nothing has been drawn yet, and
     * initPicContent treats that as the first load.
     */
    private int currentId = -1;
    private TextView photoCount;
    private List<Note> notes;
    /**
     * Total page count shown after the slash in the counter. It is set in dispalyData.
     */
    private int pSize=0;
    /**
     * Loaded album; null until a load succeeds. Once it is set, imglist is non-null, because the
     * adapter, the download and the counter all index into it.
     */
    private PhotoBean mBean;
    private ProgressDialog weitDialog;

  
    
    private static final class Note {
    	
        private final String subtitle;
        private final String text;

        private Note(final String subtitle, final String text) {
            this.subtitle = subtitle;
            this.text = text;
        }
    }


    /**
     * Builds one page per imglist entry, so the page count follows mBean at the moment the pager
     * asks.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(final FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(final int position) {
            // Every page gets the same launch rectangle, together with its own full and thumbnail
            // urls.
            PhotoLargeSimpleFragment fragment = PhotoLargeSimpleFragment.newInstance(w, h, x, y);

            fragment.setUri(mBean.imglist.get(position).url , mBean.imglist.get(position).urlThumb);
            return fragment;
        }

        @Override
        public int getCount() {
            return mBean.imglist.size();
        }

        /**
         * Returning null means the pager stores no fragment state of its own when the activity
         * saves state.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }
    }




	/**
	 * Saves the current page's image as DOWNLOAD_PATH plus the url's hashCode plus its extension.
	 * For example, ".../a/pic.jpg?w=1" gives the path ".../a/pic.jpg" and the extension ".jpg". If
	 * that file already exists, only a toast is shown. Otherwise a Bitmap from IOUtil.loadLocal is
	 * used when it returns one, and the bytes are fetched over HTTP when it does not. Any
	 * exception thrown here, such as a bad page index, is printed and swallowed.
	 */
	private void download() {
		LogCat.i(TAG, "download");
		if (mBean == null) {
			ToastUtils.showMsg(getApplication(),
					getString(R.string.nv_not_load_finish));
			return;
		}

		try {
			int getCurrentItem = horizontalPager.getCurrentItem();
			LogCat.i(TAG, "download=" + getCurrentItem);
			PhotoData data = mBean.imglist.get(getCurrentItem);
			// The extension runs from the last '.' of the path, before any '?'. With no '.' in the
			// last path segment it is empty.
			String path = data.url.split("\\?")[0];
			int location2 = path.lastIndexOf(".");
			String extension = location2 > path.lastIndexOf("/") ? path.substring(location2) : "";
			// The same url always yields the same name, so a repeat download stops at the exists
			// check.
			final String fileName = String.valueOf(data.url.hashCode())
					+ extension;
			LogCat.i(TAG, "thread = " + Thread.currentThread());
			if (IOUtil.fileISExists(Constants.DOWNLOAD_PATH + fileName)) {
				ToastUtils.showMsg(getApplication(),
						getString(R.string.str_file_exist));
				return;
			} else {
				Bitmap loadLocal = null;
				loadLocal = IOUtil.loadLocal(data.url);
				if (loadLocal == null) {
						// The binary handler fails any response whose content type is not in this
						// list, which sends it to onFailure.
						String[] allowedTypes = new String[] { "image/png",
								"image/jpeg", "image/gif" };
						NanduClient.get(data.url, null,
								new BinaryHttpResponseHandler(allowedTypes) {

									@Override
									public void onStart() {
										// called before request is started
										super.onStart();
									}

									@Override
									public void onFailure(int statusCode,
											Header[] headers, byte[] binaryData,
											Throwable error) {
										ToastUtils.showMsg(getApplication(),
												getString(R.string.network_error));
									}

									@Override
									public void onSuccess(int statusCode,
											Header[] headers, byte[] imageData) {
										// The response can arrive after the user has left, so
										// nothing is written once the activity is finishing.
										if (isFinishing()) {
											return;
										}
										if (imageData != null) {
											savePhoto(null, imageData, fileName);
										}

									}
								});
				} else {

					savePhoto(loadLocal, null, fileName);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
	/**
	 * Writes the Bitmap, or the raw bytes when bm is null, on a background thread, then shows the
	 * full saved path on the UI thread. Callers pass exactly one non-null source. It stops early
	 * with a toast if external storage is unavailable.
	 */
	private void savePhoto(final Bitmap bm, final byte[] fileData,
			final String fileName) {

		if (!IOUtil.checkSDCardAvailable()) {
			ToastUtils.showMsg(getApplication(),
					getString(R.string.str_sdcard_can_not_use));
			return;
		}
		new AsyncTask() {
			@Override
			protected Object doInBackground(Object... params) {
				if (bm == null) {
					IOUtil.saveImg2Download(fileData, Constants.DOWNLOAD_PATH
							+ fileName);
				} else {
					IOUtil.saveImg2Download(bm, Constants.DOWNLOAD_PATH
							+ fileName);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				if (isFinishing()) {
					return;
				}
				ToastUtils.showMsg(getApplication(), getString(
						R.string.str_download_and_save, Constants.DOWNLOAD_PATH
								+ fileName));
			}
		}.execute();

	}

    /**
     * Binds the views and resets currentId and isLoadingData, so the next page callback is treated
     * as the initial load.
     */
    protected void initView() {
		photoCount = (TextView) findViewById(R.id.PhotoCount);
		horizontalPager = (ViewPager) findViewById(R.id.horizontal_pager);
		currentId = -1;
		TextView tvDownload = (TextView) findViewById(R.id.iv_activity_pic_download);
		setStatusBarColor(R.color.transparent);
		isLoadingData = false;
		llLoading = (RelativeLayout) findViewById(R.id.ll_loading);
		mProgressBar = (ProgressBar) findViewById(R.id.pb_loading);
		tvLoading = (TextView) findViewById(R.id.tv_loading);
		tvLoading.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap on the loading indicator retries only while nothing is loaded; once an
				// album is shown, the tap does nothing.
				if (mBean == null) {
					tvLoading.setBackgroundResource(R.drawable.loading);
					mProgressBar.setVisibility(View.VISIBLE);
					loadData();
				}
			}
		});
		
		if (src !=null && src.equals("news")){
			tvDownload.setOnClickListener(this);
		}else{
			tvDownload.setOnClickListener(this);
		}
		
	}

	/**
	 * Does nothing below Lollipop, where Window.setStatusBarColor is unavailable.
	 */
	public void setStatusBarColor(int color){
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
			Window window = getWindow();
			window.setStatusBarColor(getResources().getColor(color));
		}
	}
 


    /**
     * With no data, shows the overlay in its network-error state with the spinner hidden so that a
     * tap can retry. With data, it hides the overlay.
     */
    private void resetButtons() {
		if (mBean == null) {

			llLoading.setVisibility(View.VISIBLE);
			tvLoading.setBackgroundResource(R.drawable.state_network);
			mProgressBar.setVisibility(View.GONE);
		} else {
			llLoading.setVisibility(View.GONE);
		}
	}

	public void showProgressDialog(int msgId) {
		if (isFinishing()) {
			return;
		}
		// The returned view is kept in dialogView so closeProgressDialog can later hand the same
		// view back to DialogUtils.
		dialogView = DialogUtils.showProgressDialog(this, msgId, dialogView);
	}

	public void closeProgressDialog() {
		if (isFinishing()) {
			return;
		}
		DialogUtils.closeProgressDialog(dialogView);
	}

	/**
	 * Posts deviceId to the album-detail endpoint for the docid taken from the intent. With
	 * nothing loaded, the overlay shows the spinner; with data already shown, only a "refreshing"
	 * dialog appears. On success, a bean with a non-null imglist replaces mBean and is displayed.
	 * A null bean, a null list, a decode error or a network failure falls back to resetButtons.
	 */
	protected void loadData() {
		LogCat.i(TAG, "loadData");
		if (isLoadingData) {
			return;
		}
		// The library calls onFinish after both success and failure, so the flag is always cleared
		// unless the activity is finishing by then.
		isLoadingData = true;

		if (mBean == null) {
			llLoading.setVisibility(View.VISIBLE);
			tvLoading.setBackground(null);
		} else {
			llLoading.setVisibility(View.GONE);
			showProgressDialog(R.string.str_refreshing);
		}
		mProgressBar.setVisibility(View.VISIBLE);
		if (getIntent() != null) {
			docid = getIntent().getStringExtra("docid");
			imgurl = getIntent().getStringExtra("picurl");
			String finalUrl = "https://api.media.example/app.php?m=album&a=detail&id="
					+ docid;
			LogCat.i(TAG, finalUrl);
		}

		RequestParams params = new RequestParams();
		params.put("deviceId", DeviceUtils.getDeviceID(this));

		String finalUrl = "https://api.media.example/app.php?m=album&a=detail&id="
				+ docid;
		NanduClient.post(finalUrl, params, new AsyncHttpResponseHandler() {

			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseString, Throwable error) {
				if (isFinishing()) {
					return;
				}
				ToastUtils.showMsg(getApplication(),
						getString(R.string.network_error));
				resetButtons();
			}

			
			@Override
			public void onFinish() {
				super.onFinish();
				if (isFinishing()) {
					return;
				}
				isLoadingData = false;
				if (mBean == null) {
					closeProgressDialog();
				}
				LogCat.i(TAG, "onFinish");
			}



			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if (isFinishing()) {
					return;
				}

				try {
					String content = new String(responseBody, "utf-8");
					LogCat.i(TAG, content);
					PhotoBean gsonObject = PhotoBean.getBean(content);
					// A bean without imglist is rejected here, because the adapter and counter
					// would index into a null list.
					if (gsonObject != null && gsonObject.imglist != null) {
						mBean = gsonObject;
						dispalyData();
					} else {
						resetButtons();
					}
				} catch (Exception e) {
					e.printStackTrace();
					resetButtons();
				}
			}
		});
	}

	
    
    /**
     * Below API 21, pads the content view by the platform's status_bar_height dimension and lets
     * the window lay out across the screen edges.
     */
    private void smoothSwitchScreen() {
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion < 21) {
            ViewGroup linearLayout = (ViewGroup) findViewById(android.R.id.content);
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            linearLayout.setPadding(0, getResources().getDimensionPixelSize(resourceId), 0, 0);

            final int flag = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            final int flag_no_limits = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
            getWindow().addFlags(flag);
            getWindow().addFlags(flag_no_limits);
        }
    }
    
    /**
     * The window flags are set before super.onCreate and setContentView, so from API 19 the layout
     * draws under a translucent status bar, and from API 21 the bar colour is cleared to
     * transparent.
     */
    @Override
	protected void onCreate(final Bundle savedInstanceState) {
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LogCat.i(TAG,"MLink haveStausBar true");
    	  
            Window window2 = getWindow();
            window2.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window2.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window2.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    	  if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
              window2.setStatusBarColor(Color.TRANSPARENT);
          }
    	}

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_large_photo_simple);

		src = getIntent().getStringExtra("src");
		x = getIntent().getIntExtra("x", 0);
		y = getIntent().getIntExtra("y", 0);
		w = getIntent().getIntExtra("w", 0);
		h = getIntent().getIntExtra("h", 0);

		LogCat.i(TAG, "MLink haveStausBar true" + " x=" + x + " w=" + w);

		initView();
  
		 // The news path builds the bean from intent lists without any network call. It needs list
		 // to be non-null and idx to be a valid index into it; otherwise nothing is displayed.
		 // listThumb is read at the same index as list, so it must be at least as long.
		 if (src !=null && src.equals("news")){
			docid = getIntent().getStringExtra("docid");
			idx = getIntent().getIntExtra("idx", -1);
			ArrayList<String> list = getIntent().getStringArrayListExtra("list");
			ArrayList<String> listThumb = getIntent().getStringArrayListExtra("listThumb");

			PhotoBean b = new PhotoBean();
			b.imglist = new ArrayList<PhotoData>();
			if (list != null && idx >= 0 && list.size() > idx) {
				imgurl = list.get(idx);
				for (int i = 0; i < list.size(); i++) {
					PhotoData e = new PhotoData();
					e.url = list.get(i);
					e.urlThumb = listThumb.get(i);

					LogCat.i(TAG, "news=" + e.url);

					// Every entry receives the same "info" extra as its note.
					e.note = getIntent().getStringExtra("info");
					b.imglist.add(e);
				}
				b.title = title;
				mBean = b;
				dispalyData();
			} 
			
		}else{
			LogCat.i(TAG, "news=" + "null");
			loadData();
		} 
		
        // Position is restored only when the saved bundle carries it; otherwise the field keeps
        // its default of 0.
        if (savedInstanceState != null && savedInstanceState.containsKey(BUNDLE_POSITION)) {
            position = savedInstanceState.getInt(BUNDLE_POSITION);
        }

        notes = Arrays.asList( new Note("Horizontal", "This gallery has two images in a ViewPager. Swipe to move to the next image. If you're zoomed in on an image, you need to pan to the right of it, then swipe again to activate the pager."), new Note("Vertical", "Vertical view pagers are also supported. Swipe up to move to the next image. If you're zoomed in on an image, you need to pan to the bottom of it, then swipe again to activate the pager.") );
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(BUNDLE_POSITION, position);
    }

    @Override
    public void onClick(final View v) {
    	switch(v.getId())
        {
            case R.id.iv_activity_pic_download:
				download();
				break;
            case R.id.commentCount://点评
            	break;
            case R.id.imageView:
            	Toast.makeText(this, "Clicked", Toast.LENGTH_SHORT).show();
            	break;
            case R.id.ll_actionbar_left:
            	onBackPressed();
    			break;
            	
        }
    }

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
  
	/**
	 * Installs the adapter on a later turn of the main loop through mJSHandler, jumps to idx and
	 * attaches the scroll listener that drives initPicContent. pSize is read first, so the counter
	 * has the total before any page is drawn.
	 */
	protected void dispalyData() {
		if (mBean != null) {
			pSize = mBean.imglist.size();
			LogCat.i(
					TAG,
					"dispalyData()" + mBean.commentnum
							+ " mBean.commentnum=" + mBean.commentnum);
			mJSHandler.post(new Runnable() {
				@Override
				public void run() {
					try {

						if (mBean.imglist != null) {
							LogCat.i(TAG, "dispalyData: " + " new:" + mBean.id);

							horizontalPager.setAdapter(new ScreenSlidePagerAdapter(getSupportFragmentManager()));

							horizontalPager.setCurrentItem(idx);
							
							horizontalPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

								@Override
								public void onPageScrolled(int position,
										float positionOffset,
										int positionOffsetPixels) {

									// Runs on every scroll frame. initPicContent itself skips the
									// counter work unless the current page has changed.
									initPicContent();

								}

								@Override
								public void onPageScrollStateChanged(int state) {

								}

								@Override
								public void onPageSelected(int position) {

								}
							});

						}else{
							closeProgressDialog();
		 					resetButtons();
						}
 					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});

		} else {
			ToastUtils.showMsg(getApplication(),
					getString(R.string.gson_error));
		}

	}

	/**
	 * Redraws the counter only on the first call, or when the current item differs from currentId;
	 * the first call also closes the refresh dialog and hides the loading overlay. For example, on
	 * page index 2 of 5 the text is "3 / 5". The spans make "3" bold at 14sp and the range 1 to 5,
	 * " / 5", 13sp; the 3 added to the end index covers the " / " separator.
	 */
	private void initPicContent() {

		LogCat.i(TAG, "initPicContent" + " currentId=" + currentId
				+ " mViewPager.getCurrentItem()=" + horizontalPager.getCurrentItem());

		if (currentId == -1 || horizontalPager.getCurrentItem() != currentId) {
			if (currentId == -1) {
				closeProgressDialog();
				resetButtons();
			}
			// Recorded before the post, so repeated scroll frames on the same page return early
			// instead of queueing more updates.
			currentId = horizontalPager.getCurrentItem();
 			
			mJSHandler.post(new Runnable() {
				@Override
				public void run() {
					int getCurrentItem = horizontalPager.getCurrentItem();
					LogCat.i(TAG, "getCurrentItem=" + getCurrentItem);
 					PhotoData data = mBean.imglist.get(getCurrentItem);
					imgurl = data.url;
					
					String name1 = getCurrentItem+1+"";
					String name2 = pSize+"";
					
					SpannableString ss = new SpannableString(name1+" / "+name2);
					ss.setSpan(new AbsoluteSizeSpan(DensityUtil.sp2px(PhotoSimpleActivity.this,14)), 0, name1.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					StyleSpan boldSpan = new StyleSpan(android.graphics.Typeface.BOLD);
					ss.setSpan(boldSpan, 0, name1.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					ss.setSpan(new AbsoluteSizeSpan(DensityUtil.sp2px(PhotoSimpleActivity.this,13)), name1.length(),name1.length()+name2.length()+3,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					photoCount.setText(ss,TextView.BufferType.SPANNABLE);
					
				}
			});
		}

		if (currentId >= 0) {
			View view = horizontalPager.getChildAt(currentId);
			if (view != null) {
				view.getBackground().mutate().setAlpha(255);
			}
		}
	}

	/**
	 * Back finishes the activity at once with no exit animation and consumes the key, so the
	 * hardware key never reaches onBackPressed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		LogCat.i(TAG, "onKeyDown:" + "KEYCODE_BACK");
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(0, 0);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Handles only the save-image permission code. When the permission is granted it calls
	 * ImageOnLongClickHelper.download with null arguments; when it is refused it shows a hint to
	 * enable storage.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == ImageOnLongClickHelper.SAVE_IMAG_REQUEST_CODE_ASK_PERMISSIONS) {

			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				ImageOnLongClickHelper.download(this,null,null);
			} else {
				Toast.makeText(this, R.string.tips_open_storatge_permission,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

}
