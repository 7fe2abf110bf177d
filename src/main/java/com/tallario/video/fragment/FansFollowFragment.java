/*
 * Shows a list of user accounts for a given uid, either fans or followed users depending on the
 * type argument, loaded page by page from the URL in the arguments. Each row shows a name, an
 * avatar, an optional indicator and, for non-members, a follow button whose state prefers the
 * value recorded locally in Constants.followMaps. A refresh always asks for page 1 and replaces
 * the list, and load-more advances the page and appends. The fragment is registered on the event
 * bus while its view exists and reloads on follow-update events. Tapping a row opens the user's
 * author zone.
 */
package com.tallario.video.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tallario.video.R;
import com.tallario.video.bean.ContentBean;
import com.tallario.video.bean.FollowListBean;
import com.tallario.video.bean.HomeItem;
import com.tallario.video.constant.Constants;
import com.tallario.video.event.SubscribeEvent;
import com.tallario.video.holder.ViewHolder_Base;
import com.tallario.video.holder.ViewHolder_Fans_Follow;
import com.tallario.video.utils.AppUtils;
import com.tallario.video.utils.LogCat;
import com.tallario.video.utils.StringUtil;

import okhttp3.FormBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FansFollowFragment extends BaseRecyclerviewFragment
implements View.OnClickListener  {

	private static final String PARAM_UID = "paramUid";
    private static final String PARAM_API = "paramApi";
    private static final String PARAM_TYPE = "paramType";
    /**
     * The type argument is returned as the view type of every row, so one fragment shows one kind
     * of list.
     */
    public final static int TYPE_FANS = 10; 
    public final static int TYPE_FOLLOW = 11;
    private int mType;
    private String mUrl;
    private String mUid;

    private TextView tvComment;
    private TextView tvPraise;
    
    private FollowListBean sourceBean = new FollowListBean();
    protected String TAG = "FansFollowFragment";
    /**
     * Reset to 1 by loadInternetData and advanced before each load-more request.
     */
    protected int page = 1;
    
    public static FansFollowFragment newInstance(String uid,String url,int type) {
        FansFollowFragment fragment = new FansFollowFragment();
        Bundle args = new Bundle();
        args.putInt(PARAM_TYPE, type); 
        args.putString(PARAM_API, url);
        args.putString(PARAM_UID, uid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are read before super.onCreate, and mEname is always fixed to "myFollow".
        if (getArguments() != null) {
            mUrl = getArguments().getString(PARAM_API);
            mType = getArguments().getInt(PARAM_TYPE);
            mUid = getArguments().getString(PARAM_UID);
            this.mEname = "myFollow";
            LogCat.i(TAG, "==========onCreate====="+mUid);
        }
        super.onCreate(savedInstanceState);
    }

	@Override
	protected void initView(View view) {
		super.initView(view);
		autoLoadData();
	}

	@Override
	protected void initItemHolder(ViewHolder_Base holder, final int position,int viewType) {
		Object itemData = getItemData(position);
        initConvertViewChildView(viewType, holder,itemData,position);
	}

	@Override
	protected ViewHolder_Base generateItemHolder(View itemView, int viewType,boolean initViewHolder) {
		ViewHolder_Base holder = null;
		// Both list types share ViewHolder_Fans_Follow; any other type gets the plain base holder.
		switch (viewType) {
		case TYPE_FANS: 
			holder = new ViewHolder_Fans_Follow(itemView, initViewHolder);
			break;
		case TYPE_FOLLOW:
			holder = new ViewHolder_Fans_Follow(itemView, initViewHolder);
			break;
		default:
			holder = new ViewHolder_Base(itemView, initViewHolder);
			break;

		}
		return holder;
	}

	@Override
	protected View generateItemView(ViewGroup parent, int viewType) {
		View item = null;
		// Both list types inflate item_follow; any other type returns a null view.
		switch (viewType) {
		case TYPE_FANS:
			item = LayoutInflater.from(getActivity()).inflate(R.layout.item_follow, parent, false);
			break;
		case TYPE_FOLLOW:
			item = LayoutInflater.from(getActivity()).inflate(R.layout.item_follow, parent, false);
			break;
		default:
			break;

		}
		return item;
	}

	protected void initConvertViewChildView(int viewType,ViewHolder_Base holder,Object result,int position) {
        HomeItem homeItem = (HomeItem) result;
        // The cast relies on generateItemHolder having built a ViewHolder_Fans_Follow for these
        // types.
        ViewHolder_Fans_Follow viewHolder = (ViewHolder_Fans_Follow) holder;
        switch (viewType) {
            case TYPE_FANS:
            case TYPE_FOLLOW:
                viewHolder.itemView.setOnClickListener(this);
                // The row is tagged with its item so onClick can read the uid and name.
                viewHolder.itemView.setTag(homeItem);
                viewHolder.mTv_name.setText(homeItem.userName);
                viewHolder.mIv_headpic.setImageViewUrl(homeItem.userAvatar,homeItem.memberType);
                if(StringUtil.isBlank(homeItem.indicator)){
                    viewHolder.mTv_indicator.setVisibility(View.GONE);
                }else{
                    viewHolder.mTv_indicator.setVisibility(View.VISIBLE);
                    viewHolder.mTv_indicator.setText(homeItem.indicator);
                }
                String memberType = homeItem.memberType;
                // Member accounts get no follow button.
                if(memberType.equals("member")){
                    viewHolder.tvFollow.setVisibility(View.GONE);
                }else{
                    viewHolder.tvFollow.setVisibility(View.VISIBLE);
                    // 本地记录的关注状态优先于服务端返回值
                    String newValue = Constants.followMaps.get(homeItem.uid);
                    // A local entry overrides the server: with isFollow 1 but a map value of "0"
                    // the button shows unfollowed, and with no entry the server value decides.
                    if((homeItem.isFollow == 1 && newValue == null)
                            || (newValue != null && newValue.equals("1"))){
                        viewHolder.tvFollow.setBackgroundResource(R.drawable.nv_followed);
                    }else{
                        viewHolder.tvFollow.setBackgroundResource(R.drawable.nv_follow);
                    }
                    viewHolder.tvFollow.setTag(homeItem);
                    viewHolder.tvFollow.setOnClickListener(clickListener);
                }
                break;
            default:
                break;
        }
    }

	@Override
	protected void loadInternetData() {
		page = 1;
		super.loadInternetData();
	}

	@Override
	protected boolean loadMoreContainViewEnable() {
		// The load-more footer appears only with more than four items.
		return sourceBean != null && sourceBean.data != null && sourceBean.data.size() > 0 && sourceBean.data.size() > 4;
	}

	@Override
	protected int getListViewItemViewType(int pos) {
		// Every position has the same view type.
		return this.mType;
	}

	@Override
	protected Object getItemData(int pos) {
		if (sourceBean != null && sourceBean.data != null && sourceBean.data.size() > 0) {
			return sourceBean.data.get(pos);
		}
		return null;
	}

	@Override
	protected int getContentCount() {
		boolean flag = sourceBean != null & sourceBean.data != null;
		if (flag && sourceBean.data.size() > 0) {
			return sourceBean.data.size();
		}
		return 0;
	}

	@Override
	protected String getRefreshUrl() {
		return mUrl;
	}

	@Override
	protected FormBody.Builder getRefreshParams(FormBody.Builder builder) {
		builder.add("token", getNanduApplication().getUserToken());
		if(mUid != null){
			builder.add("uid", mUid);
		}
		// A refresh always requests page 1, matching the reset in loadInternetData.
		builder.add("page","1");
		return builder;
	}

	@Override
	protected FormBody.Builder getLoadMoreParams(FormBody.Builder builder) {
		// Pre-increment means the first load-more after a refresh requests page 2.
		builder.add("page",String.valueOf(++page));
		if(mUid != null){
			builder.add("uid", mUid);
		}
		builder.add("token", getNanduApplication().getUserToken());
		return builder;
	}

	@Override
	protected ContentBean getRefreshBean(byte[] buffer) {
		try {
			String jsonStr = new String(buffer, "utf-8");
			LogCat.i(TAG, "content:"+jsonStr);
			// Decoding or parse failures are logged and yield null.
			return FollowListBean.getBean(jsonStr);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onRefreshComplete(ContentBean contentBean,boolean isSaveLocal) {
		try {
			 LogCat.i(TAG, "onRefreshComplete");
			 // A refresh replaces the whole list with the new response.
			 this.sourceBean = (FollowListBean) contentBean;
			 super.onRefreshComplete(contentBean, isSaveLocal);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected boolean onDataLoadMoreCompleteSuccess(ContentBean contentBean,int pageNum) {
		FollowListBean listBean = (FollowListBean) contentBean;
		if (listBean.data != null && listBean.data.size() > 0) {
			synchronized (this) {
				// Taken before addAll so the notified range starts at the first appended row.
				final int positionStart = sourceBean.data.size();
				sourceBean.data.addAll(listBean.data);
				notifyDataSetChanged(positionStart, listBean.data.size());
				return true;
			}
			
		}
		return false;
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // The isRegistered check prevents a second registration when the view is recreated.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return super.onCreateView(inflater, container,savedInstanceState);
    }
    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
	
	@Override
	protected String getFragmentKey() {
		// Appending the type gives fans and follow lists separate keys.
		return TAG + mType;
	}

	@Override
	public void onClick(View view) {
		Object tag = view.getTag();
		if(tag != null){
			HomeItem item = (HomeItem) tag;
			// Navigation happens only for non-member items with a non-blank uid.
			if(!StringUtil.isBlank(item.uid) && !item.memberType.equals("member")){
				AppUtils.startAuthorZoneActivity(getActivity(),item.uid,item.userName);
			}
		}else{
			view.getId();
		}
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SubscribeEvent event) {
    	LogCat.i(TAG,"onEventMainThread:"+event.type);
    	// Only follow updates trigger a reload; other event types are just logged.
    	if(event.type == SubscribeEvent.FOLLOW_UPDATE_TYPE){
    		this.isRefresh = true;
    		this.autoLoadData();
    	}
    	
    }

	@Override
    public boolean isShowNull() {
        // The empty view shows unless the list holds at least one item.
        return sourceBean != null  & sourceBean.data != null && sourceBean.data.size() > 0 ? false : true;
    }
	
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_base_recyclerview_base;
	}

	@Override
	protected boolean needSaveData() {
		// Responses are not saved locally for this list.
		return false;
	}
}
