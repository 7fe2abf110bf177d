/*
 * Supplies a feed list with its row types and their binding. Each HomeItem's flag string is mapped
 * to a numeric view type. generateItemView and generateItemHolder inflate the layout and pick the
 * holder class for that type, then initConvertViewChildView and setConvertViewListener fill the
 * holder and wire its clicks. Rows that hold nested lists (circle rows, video rows, banners,
 * paired videos, the headline carousel) are built by private helpers that inflate or reuse child
 * views. The headline carousel shares a Handler, Runnable, adapter and position index across
 * binds; the adapter's marquee-end callback advances it, and onDestroyView stops it. The same type
 * numbers must stay in step across all four dispatch methods, because each holder is cast back to
 * the class the holder factory chose.
 */
package com.tallario.video.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.loopj.android.http.RequestParams;
import com.tallario.video.R;
import com.tallario.video.adapter.RecyclerTopMainNewsAdapter;
import com.tallario.video.bean.HomeBean;
import com.tallario.video.bean.HomeItem;
import com.tallario.video.constant.Constants;
import com.tallario.video.constant.ConstantsVideoParams;
import com.tallario.video.event.SubscribeEvent;
import com.tallario.video.holder.NetworkImageHolderView_Slide;
import com.tallario.video.holder.RecyclerViewHolder;
import com.tallario.video.holder.ViewHolder_Banner_Slide;
import com.tallario.video.holder.ViewHolder_Base;
import com.tallario.video.holder.ViewHolder_Fans_Follow;
import com.tallario.video.holder.ViewHolder_Head_Line;
import com.tallario.video.holder.ViewHolder_MiniCard;
import com.tallario.video.holder.ViewHolder_OnePic;
import com.tallario.video.holder.ViewHolder_Recommend_Theme;
import com.tallario.video.holder.ViewHolder_Video;
import com.tallario.video.holder.ViewHolder_Video_Row;
import com.tallario.video.holder.ViewHolder_Video_Two;
import com.tallario.video.interFace.MarqueeTextEndListener;
import com.tallario.video.interFace.OnDataItemClickListener;
import com.tallario.video.tracking.TrackingManager;
import com.tallario.video.utils.AppUtils;
import com.tallario.video.utils.DensityUtil;
import com.tallario.video.utils.GlideApp;
import com.tallario.video.utils.GlideReques;
import com.tallario.video.utils.LogCat;
import com.tallario.video.utils.NetWorkUtils;
import com.tallario.video.utils.StringUtil;
import com.tallario.video.widget.HeaderView;
import com.tencent.liteav.demo.play.SuperPlayerGlobalConfig;
import com.tencent.liteav.demo.play.SuperPlayerModel;
import com.tencent.liteav.demo.play.SuperPlayerView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Abstract base for feed fragments. The inherited isRegisterSubscribeEvent flag gates three things
 * in this class: EventBus registration, the login-change reload in onResume and the follow-update
 * refresh.
 */
public abstract class NormalRecyclerviewFragment extends BaseRecyclerviewFragment {
	/**
	 * Log tag used by every LogCat call in this class; it is protected, so subclasses can assign
	 * their own.
	 */
	protected String TAG="NormalRecyclerviewFragment";

    /**
     * True from the start of initRecyclerView until the carousel Runnable has run once. While it
     * is true, updateRecyclerView does a full notifyDataSetChanged instead of an animated range
     * change.
     */
    private boolean toMainCardInitFlag;

    /**
     * Adapter for the headline carousel RecyclerView. It is created on the first
     * updateRecyclerView call and reused afterwards, with only its data list swapped.
     */
    private RecyclerTopMainNewsAdapter mRecyclerTopMainNewsAdapter;

    /**
     * Handler and Runnable that step the headline carousel. initRecyclerView replaces the Runnable
     * and creates the Handler if needed, and onDestroyView sets both to null. The marquee-end
     * callback reposts only while both are non-null.
     */
    private Handler mTopMainCardHandler;
    private Runnable mTopMainCardRunnable;

    /**
     * Index into the outer carousel list of the group to show next. initRecyclerView resets it to
     * 0, and the Runnable wraps it back to 0 once it reaches the list size.
     */
    private int mTopMainCardTimerPosition = 0;//头条头图自动轮播的当前位置

    /**
     * Maps an item's flag string to the view-type number that the other dispatch methods switch
     * on. A null item, a null flag or an unrecognised flag yields Type_UNKNOW, and "doc" yields 0.
     * For example, flag "videoCard" gives 30005: generateItemView inflates the large video card
     * for it, generateItemHolder builds a ViewHolder_Video, and initConvertViewChildView binds the
     * player model and cover.
     */
    protected int getListViewItemViewType(HomeItem listEntity) {
        if (listEntity != null) {
            if (listEntity.flag == null) {
                return Type_UNKNOW;
            }
            // Starts as Type_UNKNOW so that any flag not matched by the chain below comes back
            // unchanged; matching uses case-sensitive equals.
            int result = Type_UNKNOW;
            try {
                if (listEntity.flag.equals("doc")) {
                    result = 0;
                } else if (listEntity.flag.equals("videoCard")) {
                    //视频-大图
                    result = 30005;
                } else if (listEntity.flag.equals("microCard")) {
                    //视频-小图
                    result = 30009;
                } else if (listEntity.flag.equals("avatarRow")) {
                    //头像圆圈
                    result = 30003;
                } else if (listEntity.flag.equals("videoRow")) {
                    //视频卡片
                    result = 30004;
                } else if (listEntity.flag.equals("headline")) {
                    result = 30001;
                } else if (listEntity.flag.equals("userRow")) {
                    result = 30002;
                } else if (listEntity.flag.equals("slide")) {
                    //slide
                    result = 30006;
                } else if (listEntity.flag.equals("coupleVideoCard")) {
                    //双视频
                    result = 30007;
                } else if (listEntity.flag.equals("userCard")) {
                    //达人
                    result = 30008;
                } else if (listEntity.flag.equals("topminicard")) {
                    //头条头图
                    result = 30010;
                }
            } catch (Exception e) {
                // Any exception during matching degrades the row to Type_UNKNOW, which
                // initConvertViewChildView hides with GONE.
                result = Type_UNKNOW;
                e.printStackTrace();
            }
            return result;
        } else {
            return Type_UNKNOW;
        }
    }

    /**
     * Installs a whole-row click handler only for types outside the ten listed below; a null item
     * also returns at once. Type 30009 reuses the shared clickListener, which reads the item from
     * the tag set during binding. Every other type, such as the 30005 large video card, gets a
     * listener that opens the video screen, behind a mobile-data warning shown until the user
     * confirms it once.
     */
    protected void setConvertViewListener(ViewHolder_Base holder, final Object object, int type) {
        final HomeItem listEntity = (HomeItem) object;
        // Returning early leaves whatever listener the holder already had; these types set their
        // click targets in initConvertViewChildView or its helpers, or have none in this class.
        if (listEntity == null || type == 30011
                || type == 30012
                || type == 30004
                || type == 30001
                || type == 30002
                || type == 30007
                || type == 30008
                || type == 30003
                || type == 30006
                || type == 30010) {
            return;
        }
        // Mini cards depend on the tag that initConvertViewChildView stores on itemView, so that
        // binding must have run before a tap reaches clickListener.
        if (type == 30009) {
            holder.itemView.setOnClickListener(clickListener);
        }  else {
            // The listener captures this bind's item and holder, so every bind installs a fresh
            // one tied to the current item rather than to a recycled one.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogCat.i(TAG, "itemView setOnClickListener");
                    // The warning dialog appears only off Wi-Fi and only while the global
                    // WIFI_TIP_DIALOG_SHOWED flag is false. On Wi-Fi, or once the flag is set, the
                    // tap opens the video screen directly.
                    if (!NetWorkUtils.isWifiConnected(getActivity()) && !SuperPlayerGlobalConfig.WIFI_TIP_DIALOG_SHOWED) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setMessage(getResources().getString(R.string.msg_tips_not_wifi));
                        builder.setPositiveButton(getResources().getString(R.string.tips_not_wifi_confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                // getHomeBean returns null in this class, so the video screen
                                // receives no list unless a subclass overrides it.
                                AppUtils.startVideoActivity(getActivity(), listEntity, holder.itemView, getHomeBean(),mApi,mEname);
                                // The flag is set only on confirm, so declining or cancelling the
                                // dialog shows it again on the next tap.
                                SuperPlayerGlobalConfig.WIFI_TIP_DIALOG_SHOWED = true;
                            }
                        });
                        builder.setNegativeButton(getResources().getString(R.string.tips_not_wifi_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface arg0) {
                                arg0.dismiss();
                            }
                        });
                        builder.create().show();
                    } else {
                        AppUtils.startVideoActivity(getActivity(), listEntity, holder.itemView, getHomeBean(),mApi,mEname);
                    }
                }
            });
        }
    }

    /**
     * Fills a row's views from its HomeItem according to itemType. A null object returns at once,
     * and Type_UNKNOW rows are hidden with GONE. Views are set in both branches of each check
     * (visibility, text size, background) because holders are recycled and would otherwise keep
     * state from the previous item. All binding runs inside one try, so an exception is logged
     * with its type and leaves only that row partly bound.
     */
    protected void initConvertViewChildView(final int itemType, ViewHolder_Base viewHolder, Object object, final int pos) {
        if (object == null) {
            return;
        }
        final HomeItem listEntity = (HomeItem) object;
        try {
            if (itemType == Type_UNKNOW) {
                viewHolder.itemView.setVisibility(View.GONE);
                return;
            }
            // Article types 30011 and 30012 share this indicator and title binding before the
            // switch adds their type-specific parts.
            if (itemType == 30012 || itemType == 30011) {
                if (StringUtil.isBlank(listEntity.indicator)) {
                    viewHolder.mTv_indicator.setVisibility(View.GONE);
                } else {
                    viewHolder.mTv_indicator.setVisibility(View.VISIBLE);
                    viewHolder.mTv_indicator.setText(listEntity.indicator);
                }
                viewHolder.mTv_title.setText(listEntity.title);
            }
            switch (itemType) {
                case 30001:
                    ViewHolder_Head_Line viewHolder_head_lineRow = (ViewHolder_Head_Line) viewHolder;
                    // isMore 0 hides the more text; any other value shows it, with the icon only
                    // when isIcon is 1. INVISIBLE rather than GONE keeps the icon's space
                    // reserved.
                    if (listEntity.isMore == 0) {
                        viewHolder_head_lineRow.mTvMore.setVisibility(View.GONE);
                        // The background must be cleared explicitly because a recycled holder may
                        // still carry the pill background set in the other branch.
                        viewHolder_head_lineRow.mRl_more.setBackground(null);
                    } else {
                        viewHolder_head_lineRow.mTvMore.setVisibility(View.VISIBLE);
                        viewHolder_head_lineRow.mRl_more.setBackgroundResource(R.drawable.holders_more_bg);
                        if (listEntity.isIcon == 1) {
                            viewHolder_head_lineRow.mFl_moreIco.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder_head_lineRow.mFl_moreIco.setVisibility(View.INVISIBLE);
                        }
                        viewHolder_head_lineRow.mTvMore.setText(listEntity.moreText);
                    }
                    viewHolder_head_lineRow.mTv_title.setText(listEntity.title);
                    // A blank indicator gives a 20sp title and 14sp more text and hides the
                    // indicator. A non-blank one gives a 14sp title and 11sp more text and shows
                    // the indicator.
                    if (StringUtil.isBlank(listEntity.indicator)) {
                        viewHolder_head_lineRow.mTv_title.setTextSize(20.0f);
                        viewHolder_head_lineRow.mTvMore.setTextSize(14);
                        viewHolder_head_lineRow.mTv_indicator.setVisibility(View.GONE);
                    } else {
                        viewHolder_head_lineRow.mTv_title.setTextSize(14);
                        viewHolder_head_lineRow.mTvMore.setTextSize(11);
                        viewHolder_head_lineRow.mTv_indicator.setVisibility(View.VISIBLE);
                        viewHolder_head_lineRow.mTv_indicator.setText(listEntity.indicator);
                    }
                    // The avatar shows only when a URL is present; otherwise GONE removes its
                    // space.
                    if (!StringUtil.isBlank(listEntity.userAvatar)) {
                        viewHolder_head_lineRow.mIcon.setVisibility(View.VISIBLE);
                        Glide.with(context)
                             .load(listEntity.userAvatar)
                             .apply(GlideReques.headOptions)
                             .into(viewHolder_head_lineRow.mIcon);
                    } else {
                        viewHolder_head_lineRow.mIcon.setVisibility(View.GONE);
                    }
                    break;
                // Types 30002 and 30003 share one holder and the same header logic. They differ
                // only inside initCircularLayout and initCircularData, which pick the child
                // layout, width and follow button from the type.
                case 30002:
                case 30003:
                    ViewHolder_Recommend_Theme viewHolder_theme = (ViewHolder_Recommend_Theme) viewHolder;
                    if (listEntity.isMore == 0) {
                        viewHolder_theme.mTvMore.setVisibility(View.GONE);
                        // Clearing the background matters for the same recycled-holder reason as
                        // the headline row.
                        viewHolder_theme.mRl_more.setBackground(null);
                    } else {
                        viewHolder_theme.mTvMore.setVisibility(View.VISIBLE);
                        if (listEntity.isIcon == 1) {
                            viewHolder_theme.mFl_moreIco.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder_theme.mFl_moreIco.setVisibility(View.INVISIBLE);
                        }
                        viewHolder_theme.mTvMore.setText(listEntity.moreText);
                    }
                    viewHolder_theme.mTv_title.setText(listEntity.title);
                    if (StringUtil.isBlank(listEntity.indicator)) {
                        viewHolder_theme.mTv_title.setTextSize(20.0f);
                        viewHolder_theme.mTvMore.setTextSize(14);
                        viewHolder_theme.mTv_indicator.setVisibility(View.GONE);
                    } else {
                        viewHolder_theme.mTv_title.setTextSize(14);
                        viewHolder_theme.mTvMore.setTextSize(11);
                        viewHolder_theme.mTv_indicator.setVisibility(View.VISIBLE);
                        viewHolder_theme.mTv_indicator.setText(listEntity.indicator);
                    }
                    if (!StringUtil.isBlank(listEntity.userAvatar)) {
                        viewHolder_theme.mIcon.setVisibility(View.VISIBLE);
                        Glide.with(context)
                             .load(listEntity.userAvatar)
                             .apply(GlideReques.headOptions)
                             .into(viewHolder_theme.mIcon);
                    } else {
                        viewHolder_theme.mIcon.setVisibility(View.GONE);
                    }
                    // Rebuilds the horizontal child list from seguserEntityList on every bind;
                    // that list must be non-null for these types.
                    initCircularLayout(viewHolder_theme.mLl_gallery_theme, listEntity, itemType);
                    break;
                case 30004:
                    ViewHolder_Video_Row viewHolder_gallery_theme = (ViewHolder_Video_Row) viewHolder;
                    viewHolder_gallery_theme.mTv_name.setText(listEntity.title);
                    // The more area shows only when isMore is 1. Only then is the header
                    // clickable, with the row item stored in its tag for clickListener.
                    if (listEntity.isMore == 1) {
                        if (listEntity.isIcon == 1) {
                            viewHolder_gallery_theme.mFl_moreIco.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder_gallery_theme.mFl_moreIco.setVisibility(View.INVISIBLE);
                        }
                        viewHolder_gallery_theme.mRl_more.setVisibility(View.VISIBLE);
                        viewHolder_gallery_theme.tvMore.setText(listEntity.moreText);
                        viewHolder_gallery_theme.mRl_top.setTag(listEntity);
                        viewHolder_gallery_theme.mRl_top.setOnClickListener(clickListener);
                    } else {
                        viewHolder_gallery_theme.mRl_more.setVisibility(View.GONE);
                    }
                    // Adjusts the number of child cards to the sub-item count and then binds each
                    // one.
                    initVideoCardsLayout(viewHolder_gallery_theme.mLl_gallery_theme, listEntity);
                    break;
                case 30005:
                    final ViewHolder_Video viewHolder_video = (ViewHolder_Video) viewHolder;
                    viewHolder_video.mTv_title.setText(listEntity.title);
                    // Showing the author needs both showAvatar 1 and a non-blank avatar URL. The
                    // head area then becomes clickable, with the item stored as its tag.
                    if (listEntity.showAvatar == 1 && !StringUtil.isBlank(listEntity.userAvatar)) {
                        viewHolder_video.mIcon.setVisibility(View.VISIBLE);
                        viewHolder_video.mTv_name.setVisibility(View.VISIBLE);
                        viewHolder_video.mTv_name.setText(listEntity.userName);
                        GlideApp.with(context)
                               .load(listEntity.userAvatar)
                               .apply(GlideReques.smallVideoOption)
                               .into(viewHolder_video.mIcon);
                        viewHolder_video.llHead.setTag(listEntity);
                        viewHolder_video.llHead.setOnClickListener(clickListener);
                    } else {
                        viewHolder_video.mTv_name.setVisibility(View.GONE);
                        viewHolder_video.mIcon.setVisibility(View.GONE);
                    }
                    if (!StringUtil.isBlank(listEntity.indicator)) {
                        viewHolder_video.mTv_indicator.setVisibility(View.VISIBLE);
                        viewHolder_video.mTv_indicator.setText(listEntity.indicator);
                    } else {
                        viewHolder_video.mTv_indicator.setVisibility(View.GONE);
                    }
                    String title = listEntity.title;
                    LogCat.i(TAG, "initConvertViewChildView listEntity.titleImg=:" + listEntity.titleImg + " itemView.title:" + title + " position:" + pos);
                    // The player gets its model on every bind, so a recycled card is given the
                    // current item's model. The cover image is loaded separately into the player's
                    // ivConver, center-cropped with rounded corners.
                    viewHolder_video.jcVideoPlayerStandard.setWithModel(getActivity(), SuperPlayerModel.getModel(listEntity));
                    Glide.with(context)
                         .load(listEntity.titleImg)
                         .apply(GlideReques.cardOption15)
                         .transform(new CenterCrop(),
                                    new RoundedCornersTransformation(DensityUtil.dip2px(ConstantsVideoParams.VIDEO_CARD_CONERS), 0))
                         .into(viewHolder_video.jcVideoPlayerStandard.ivConver);

                    // Auto-play candidate test. All of these must hold: real network data, a
                    // visible fragment, nothing played yet (LastPlayingPosition negative),
                    // position 0 or 1, no current player and autoPlay 1. If rows 0 and 1 both
                    // qualify, whichever binds first sets itemView and LastPlayingPosition, and
                    // the other then fails the tests.
                    if (currentNetworkData && isVisible() && LastPlayingPosition < 0

                            && pos < 2

                            && itemView == null
                            && listEntity.autoPlay == 1) {
                        // The player and position are recorded before the play checks. So even
                        // when playback is skipped below, no other row becomes the candidate on
                        // later binds.
                        itemView = viewHolder_video.jcVideoPlayerStandard;
                        LogCat.i(TAG, "initConvertViewChildView setWithModel isStopVideo=:" + isStopVideo + " itemView.title:" + itemView.getCurrentModel().title + " position:" + pos);
                        firstView = pos;
                        LastPlayingPosition = firstView;
                        // isStopVideo ends here after the candidate is recorded; nothing plays,
                        // but the slot stays taken.
                        if (isStopVideo) {
                            break;
                        }
                        // AUTO_WIFI_PLAY 0 never auto-plays, 1 plays only on Wi-Fi, and any other
                        // value plays on any network.
                        if (Constants.AUTO_WIFI_PLAY == 0) {
                            break;
                        } else if (Constants.AUTO_WIFI_PLAY == 1 && !NetWorkUtils.isWifiConnected(getContext())) {
                            break;
                        }
                        // IsPlaying is set before playWithModel starts playback. A tracking event
                        // with the doc id, the list's ename and the videoCard flag is sent only
                        // when playback actually starts here.
                        IsPlaying = true;
                        itemView.playWithModel();
                        RequestParams params = new RequestParams();
                        params.put("vid", listEntity.docid);
                        params.put("clickLoc", mEname);
                        params.put("clickFlag", "videoCard");
                        TrackingManager.instance().onEvent(getContext(), "106001", params);
                    }
                    break;
                case 30009:
                    ViewHolder_MiniCard viewHolder_minicard = (ViewHolder_MiniCard) viewHolder;
                    Glide.with(context)
                         .load(listEntity.titleImg)
                         .apply(GlideReques.cardOption15)
                         .transform(new CenterCrop(),
                                    new RoundedCornersTransformation(DensityUtil.dip2px(ConstantsVideoParams.VIDEO_CARD_CONERS), 0))
                         .into(viewHolder_minicard.mIcon);
                    // This tag is what the shared clickListener, installed by
                    // setConvertViewListener, reads when a mini card is tapped.
                    viewHolder_minicard.itemView.setTag(listEntity);
                    break;
                case 30012:
                    // 30012 rows reuse the name line for the share summary and hide it when the
                    // summary is blank.
                    if (StringUtil.isBlank(listEntity.shareSummary)) {
                        viewHolder.mTv_name.setVisibility(View.GONE);
                    } else {
                        viewHolder.mTv_name.setVisibility(View.VISIBLE);
                        viewHolder.mTv_name.setText(listEntity.shareSummary);
                    }
                    break;
                case 30011:

                    // 30011 rows use nullOptions and the smaller VIDEO_CARD_CONERS_SMALL corner
                    // radius on their thumbnail.
                    Glide.with(context)
                         .load(listEntity.titleImg)
                         .apply(GlideReques.nullOptions)
                         .transform(new CenterCrop(),
                                    new RoundedCornersTransformation(DensityUtil.dip2px(ConstantsVideoParams.VIDEO_CARD_CONERS_SMALL), 0))
                         .into(viewHolder.mIcon);
                    break;
                case 30006:
                    ViewHolder_Banner_Slide viewHolder_bigBannerPic = (ViewHolder_Banner_Slide) viewHolder;
                    initSegbannerRadius(viewHolder_bigBannerPic, listEntity);
                    break;
                case 30008:
                    ViewHolder_Fans_Follow viewHolder_fans_follow = (ViewHolder_Fans_Follow) viewHolder;
                    // The row and its follow button both carry the item as tag and share
                    // clickListener.
                    viewHolder_fans_follow.itemView.setTag(listEntity);
                    viewHolder_fans_follow.tvFollow.setTag(listEntity);
                    viewHolder_fans_follow.itemView.setOnClickListener(clickListener);
                    viewHolder_fans_follow.tvFollow.setOnClickListener(clickListener);
                    viewHolder_fans_follow.mTv_name.setText(listEntity.userName);
                    // Layout params are changed in place and holders are recycled, so both
                    // branches must set the centering rule. Without an indicator the name is
                    // centred vertically; with one, the rule is removed and the indicator is
                    // shown.
                    if (StringUtil.isBlank(listEntity.indicator)) {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder_fans_follow.mTv_name.getLayoutParams();
                        params.addRule(RelativeLayout.CENTER_VERTICAL);
                        viewHolder_fans_follow.mTv_indicator.setVisibility(View.GONE);
                    } else {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder_fans_follow.mTv_name.getLayoutParams();
                        params.removeRule(RelativeLayout.CENTER_VERTICAL);
                        viewHolder_fans_follow.mTv_indicator.setVisibility(View.VISIBLE);
                        viewHolder_fans_follow.mTv_indicator.setText(listEntity.indicator);
                    }
                    viewHolder_fans_follow.mIv_headpic.setImageViewUrl(listEntity.userAvatar, listEntity.memberType);
                    // Items whose memberType is "member" get no follow button. memberType must be
                    // non-null here; otherwise the equals call throws and the catch below logs the
                    // type.
                    if (listEntity.memberType.equals("member")) {
                        viewHolder_fans_follow.tvFollow.setVisibility(View.GONE);
                    } else {
                        viewHolder_fans_follow.tvFollow.setVisibility(View.VISIBLE);
                        // A followMaps entry for the uid, when present, overrides the server's
                        // isFollow. With no entry the button shows followed only for isFollow 1;
                        // with an entry, only for "1". For example, isFollow 1 with entry "0"
                        // shows the nv_follow background.
                        String userFollowed = Constants.followMaps.get(listEntity.uid);
                        if ((listEntity.isFollow == 1 && userFollowed == null) || (userFollowed != null && userFollowed.equals("1"))) {
                            viewHolder_fans_follow.tvFollow.setBackgroundResource(R.drawable.nv_followed);
                        } else {
                            viewHolder_fans_follow.tvFollow.setBackgroundResource(R.drawable.nv_follow);
                        }
                    }
                    break;
                case 30007:
                    // A missing or empty pair list returns before the holder is touched, so the
                    // holder keeps whatever it showed before.
                    List<HomeItem> segList_2 = listEntity.seguserEntityList;
                    if (segList_2 == null || segList_2.size() == 0) {
                        return;
                    }
                    ViewHolder_Video_Two viewHolder_video_two = (ViewHolder_Video_Two) viewHolder;
                    // Each cell keeps its own sub-item as tag for clickListener.
                    viewHolder_video_two.view1.setTag(segList_2.get(0));
                    Glide.with(context)
                         .load(segList_2.get(0).titleImg)
                         .apply(GlideReques.cardOption15)
                         .transform(new CenterCrop(),
                                    new RoundedCornersTransformation(DensityUtil.dip2px(ConstantsVideoParams.VIDEO_CARD_CONERS), 0))
                         .into(viewHolder_video_two.imageView1);
                    viewHolder_video_two.textView1.setText(segList_2.get(0).title);
                    if (StringUtil.isBlank(segList_2.get(0).indicator)) {
                        viewHolder_video_two.tvIndicator1.setVisibility(View.GONE);
                    } else {
                        viewHolder_video_two.tvIndicator1.setVisibility(View.VISIBLE);
                        viewHolder_video_two.tvIndicator1.setText(segList_2.get(0).indicator);
                    }
                    viewHolder_video_two.view1.setOnClickListener(clickListener);
                    // setTransitionName needs API 21. Adding the docid gives each card its own
                    // shared-element name, e.g. "coupleVideoCard" followed by the id.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        viewHolder_video_two.view1.setTransitionName("coupleVideoCard" + segList_2.get(0).docid);
                    }

                    // With one sub-item the second cell goes INVISIBLE rather than GONE, so the
                    // first cell keeps the same layout space.
                    if (segList_2.size() > 1) {
                        viewHolder_video_two.view2.setVisibility(View.VISIBLE);
                        viewHolder_video_two.view2.setTag(segList_2.get(1));
                        viewHolder_video_two.textView2.setText(segList_2.get(1).title);
                        Glide.with(context)
                             .load(segList_2.get(1).titleImg)
                             .apply(GlideReques.cardOption15)
                             .transform(new CenterCrop(),
                                        new RoundedCornersTransformation(DensityUtil.dip2px(ConstantsVideoParams.VIDEO_CARD_CONERS), 0))
                             .into(viewHolder_video_two.imageView2);
                        if (StringUtil.isBlank(segList_2.get(1).indicator)) {
                            viewHolder_video_two.tvIndicator2.setVisibility(View.GONE);
                        } else {
                            viewHolder_video_two.tvIndicator2.setVisibility(View.VISIBLE);
                            viewHolder_video_two.tvIndicator2.setText(segList_2.get(1).indicator);
                        }
                        viewHolder_video_two.view2.setOnClickListener(clickListener);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            viewHolder_video_two.view2.setTransitionName("coupleVideoCard" + segList_2.get(1).docid);
                        }
                    } else { // 如果没有第二个就隐藏
                        viewHolder_video_two.view2.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 30010:
                    // The carousel needs at least one group, because initRecyclerView reads
                    // element 0 directly.
                    if (listEntity == null || listEntity.seguserEntityList == null || listEntity.seguserEntityList.size() <= 0) {
                        return;
                    }
                    initRecyclerView(((RecyclerViewHolder) viewHolder), listEntity.seguserEntityList);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Logging the item type identifies which binding branch threw.
            LogCat.i(TAG, "Err:itemType:" + itemType);
            e.printStackTrace();
        }
    }

    //------------------------------------------------------------------------

    private void initVideoCardsLayout(LinearLayout circularView, HomeItem listEntity) {
        // Makes the row's child count match seguserEntityList before binding. Extra children are
        // removed from index 0 and missing ones are inflated. For example, 5 children and 3 items
        // removes 2, while 2 children and 4 items inflates 2. Existing cards are kept and rebound
        // rather than rebuilt.
        if (listEntity == null || listEntity.seguserEntityList == null) {
            return;
        }
        if (circularView.getChildCount() > listEntity.seguserEntityList.size()) {
            int deleteNum = circularView.getChildCount() - listEntity.seguserEntityList.size();
            for (int j = 0; j < deleteNum; j++) {
                circularView.removeViewAt(0);
            }
        } else if (circularView.getChildCount() < listEntity.seguserEntityList.size()) {
            int addNum = listEntity.seguserEntityList.size() - circularView.getChildCount();
            // Every added card gets width param, and its player frame becomes param by param;
            // param comes from DensityUtil.getThemeLayoutParams(2f, 10).
            int param = DensityUtil.getThemeLayoutParams(2f, 10);
            final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams
                    (param, param);
            for (int i = 0; i < addNum; i++) {
                // Inflating against the parent with attachToRoot false yields
                // LinearLayout.LayoutParams, which the cast below depends on.
                View convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_nd_homepage_video_row_item, circularView, false);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) convertView.getLayoutParams();
                layoutParams.width = param;
                layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                FrameLayout mFlTtile = (FrameLayout) convertView.findViewById(R.id.video_card_videoplayer_standard);
                mFlTtile.setLayoutParams(lp);
                circularView.addView(convertView);
            }
        }
        initVideoCardsData(circularView, listEntity);
    }

    /**
     * Binds child card i to sub-item i, so it must run after initVideoCardsLayout has made the
     * counts equal.
     */
    private void initVideoCardsData(LinearLayout circularView, final HomeItem listEntity) {
        // The container's tag holds the title it last showed. When a recycled row gets a different
        // title, the enclosing HorizontalScrollView scrolls back to the start; the first bind has
        // no tag and never scrolls. The container's parent must be that HorizontalScrollView for
        // the cast to hold.
        Object tag = circularView.getTag();
        if (tag != null) {
            if (!tag.equals(listEntity.title)) {
                HorizontalScrollView horizontalScrollView = (HorizontalScrollView) circularView.getParent();
                horizontalScrollView.scrollTo(0, 0);
            }
        }
        circularView.setTag(listEntity.title);
        for (int i = 0; i < circularView.getChildCount(); i++) {
            final LinearLayout itemView = (LinearLayout) circularView.getChildAt(i);
            final View finalVideo = itemView.findViewById(R.id.item_nd_homepage_video_cards_item_view);
            TextView mTvIndicator = (TextView) itemView.findViewById(R.id.tv_indicator);
            TextView mTvName = (TextView) itemView.findViewById(R.id.tv_video_card_title);
            // get(i) stays in range because the child count equals the list size after
            // initVideoCardsLayout.
            final HomeItem entity = listEntity.seguserEntityList.get(i);
            mTvName.setText(entity.title);
            if (StringUtil.isBlank(entity.indicator)) {
                mTvIndicator.setVisibility(View.GONE);
            } else {
                mTvIndicator.setVisibility(View.VISIBLE);
                mTvIndicator.setText(entity.indicator);
            }
            // A card view that is a SuperPlayerView gets a player model. Any other view is cast to
            // ImageView and gets the rounded thumbnail.
            if (finalVideo instanceof SuperPlayerView) {
                ((SuperPlayerView) finalVideo).setWithModel(getActivity(), SuperPlayerModel.getModel(entity));
            } else {
                Glide.with(context)
                     .load(entity.titleImg)
                     .apply(GlideReques.cardOption15)
                     .transform(new CenterCrop(),
                                new RoundedCornersTransformation(DensityUtil.dip2px(ConstantsVideoParams.VIDEO_CARD_CONERS), 0))
                     .into((ImageView) finalVideo);
            }
            // A tap hands the card's player, when it has one, to the fragment's itemView before
            // opening the video screen. Only DiscoveryMainFragment instances put the row's sibling
            // list into the HomeBean; others pass a bean with data left unset.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (finalVideo instanceof SuperPlayerView) {
                        // Qualified access is needed because the local itemView, the card layout,
                        // shadows the inherited player field.
                        NormalRecyclerviewFragment.this.itemView = (SuperPlayerView) finalVideo;
                    }
                    HomeBean bean = new HomeBean();
                    if (NormalRecyclerviewFragment.this instanceof DiscoveryMainFragment) {
                        bean.data = listEntity.seguserEntityList;
                    }
                    AppUtils.startVideoActivity(getActivity(), entity, itemView, bean, mApi,mEname);
                }
            });
        }
    }

    //------------------------------------------------------------------------
    @Override
    protected View generateItemView(ViewGroup parent, int itemType) {
        // Inflates the layout for a view type: an empty plain View for Type_UNKNOW, and the
        // no-picture layout for any unlisted type. Each case must match the holder class
        // generateItemHolder creates for the same type. If inflation throws, the error is printed
        // and null is returned.
        View view = null;
        try {
            if (itemType == Type_UNKNOW) {
                view = new View(getActivity());
            } else {
                switch (itemType) {
                    case 30001:
                        view = LayoutInflater.from(getActivity()).inflate(R.layout.item_nd_homepage_head_line, parent, false);
                        break;
                    case 30002:
                    case 30003:
                        view = LayoutInflater.from(getActivity()).inflate(R.layout.item_nd_homepage_theme, parent, false);
                        break;
                    case 30004:
                        view = LayoutInflater.from(getActivity()).inflate(R.layout.item_nd_homepage_video_row, parent, false);
                        break;
                    case 30005://视频（大图）
                        view = LayoutInflater.from(getActivity()).inflate(R.layout.item_nd_homepage_normal_video_big, parent, false);
                        break;
                    case 30009://视频（小图）
                        view = LayoutInflater.from(getActivity()).inflate(R.layout.item_nd_homepage_minicard, parent, false);
                        break;
                    case 30010:
                        view = LayoutInflater.from(getActivity()).inflate(R.layout.item_nd_homepage_top_main_card, parent, false);
                        break;
                    case 30011:
                        view = LayoutInflater.from(getActivity()).inflate(R.layout.item_nd_homepage_related_article, parent, false);
                        break;
                    case 30012:
                        view = LayoutInflater.from(getActivity()).inflate(R.layout.item_nd_homepage_nopic, parent, false);
                        break;
                    case 30006://圆角轮播图
                        view = LayoutInflater.from(getActivity()).inflate(R.layout.item_nd_homepage_banner_radius, parent, false);
                        break;
                    case 30007://双视频
                        view = LayoutInflater.from(getActivity()).inflate(R.layout.item_nd_homepage_video_two, parent, false);
                        break;
                    case 30008://达人
                        view = LayoutInflater.from(getActivity()).inflate(R.layout.item_follow, parent, false);
                        break;
                    default:
                        view = LayoutInflater.from(getActivity()).inflate(R.layout.item_nd_homepage_nopic, parent, false);
                        break;
                }
            }
            // The tag holds the type as a string, e.g. "30005" for the large video card.
            view.setTag("" + itemType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Creates the holder for a view type; initConvertViewChildView casts it back to this class, so
     * both switches must agree. Unlisted types get a plain ViewHolder_Base.
     */
    @Override
    protected ViewHolder_Base generateItemHolder(View itemView, int itemType, boolean canBeClick) {
        ViewHolder_Base viewHolder;
        switch (itemType) {
            case 30001:
                viewHolder = new ViewHolder_Head_Line(itemView, canBeClick);
                break;
            case 30002:
            case 30003:
                viewHolder = new ViewHolder_Recommend_Theme(itemView, canBeClick);
                break;
            case 30004:
                viewHolder = new ViewHolder_Video_Row(itemView, canBeClick);
                break;
            case 30005://视频（大图）
                // Unlike the other cases, this holder receives a Context and is always created
                // clickable, whatever canBeClick says.
                viewHolder = new ViewHolder_Video(getContext(), itemView, true);
                break;
            case 30009:
                viewHolder = new ViewHolder_MiniCard(getContext(), itemView, canBeClick);
                break;
            case 30010:
                viewHolder = new RecyclerViewHolder(itemView);
                break;
            case 30011://相关文章
                viewHolder = new ViewHolder_OnePic(itemView, canBeClick);
                break;
            case 30012:
                viewHolder = new ViewHolder_Base(itemView, canBeClick);
                break;
            case 30006://圆角轮播图
                viewHolder = new ViewHolder_Banner_Slide(itemView, canBeClick);
                break;
            case 30008://达人
                viewHolder = new ViewHolder_Fans_Follow(itemView, canBeClick);
                break;
            case 30007://双视频
                viewHolder = new ViewHolder_Video_Two(itemView, canBeClick);
                break;
            default:
                viewHolder = new ViewHolder_Base(itemView, canBeClick);
                break;
        }
        return viewHolder;
    }

    /**
     * 设置圆角效果
     *
     * @param viewHolder_bigBannerPic
     * @param listEntity
     */
    private void initSegbannerRadius(ViewHolder_Banner_Slide viewHolder_bigBannerPic, HomeItem listEntity) {
        // Without a sub-item list the banner is left as it was. Otherwise the pager gets 16dp side
        // margins and a 6dp page margin. Clipping is turned off on the pager, its parent and the
        // banner, so the neighbouring pages can draw into those margins.
        if (listEntity.seguserEntityList == null) {
            return;
        }
        //设置设置显示的是前后两个完整的item
        RelativeLayout.LayoutParams laParams = (RelativeLayout.LayoutParams) (viewHolder_bigBannerPic.convenientBanner.getViewPager().getLayoutParams());
        laParams.rightMargin = DensityUtil.dip2px(getContext(), 16);
        laParams.leftMargin = DensityUtil.dip2px(getContext(), 16);
        laParams.topMargin = DensityUtil.dip2px(8);
        laParams.bottomMargin = DensityUtil.dip2px(16);
        ((RelativeLayout) (viewHolder_bigBannerPic.convenientBanner.getViewPager().getParent())).setClipChildren(false);
        viewHolder_bigBannerPic.convenientBanner.getViewPager().setClipChildren(false);//显示item间空白
        viewHolder_bigBannerPic.convenientBanner.setClipChildren(false);
        viewHolder_bigBannerPic.convenientBanner.getViewPager().setPageMargin(DensityUtil.dip2px(getContext(), 6));
        //设置广告栏的数据，和创建每一个item的对象
        viewHolder_bigBannerPic.convenientBanner.setPages(new CBViewHolderCreator<NetworkImageHolderView_Slide>() {
            @Override
            public NetworkImageHolderView_Slide createHolder() {
                return new NetworkImageHolderView_Slide();
            }
        }, listEntity.seguserEntityList);
        // A single page neither loops nor swipes; it opens through clickListener via the banner's
        // tag. With several pages, a tap opens the tapped item and the banner turns pages
        // automatically every 3000 ms.
        if (listEntity.seguserEntityList.size() == 1) {
            viewHolder_bigBannerPic.convenientBanner.setCanLoop(false);
            viewHolder_bigBannerPic.convenientBanner.setManualPageable(false);
            viewHolder_bigBannerPic.convenientBanner.setTag(listEntity.seguserEntityList.get(0));
            viewHolder_bigBannerPic.convenientBanner.setOnClickListener(clickListener);
        } else {
            viewHolder_bigBannerPic.convenientBanner.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // position indexes seguserEntityList; the banner view and the row item are
                    // passed along with the chosen entry.
                    startActivity(listEntity.seguserEntityList.get(position), viewHolder_bigBannerPic.convenientBanner, listEntity);
                }
            });
            viewHolder_bigBannerPic.convenientBanner.setManualPageable(true);//对ViewPager的滑动事件进行监听
            viewHolder_bigBannerPic.convenientBanner.setPointViewVisible(false);//设置indicator是否显示

            // The isTurning check keeps a rebind from restarting the timer on a banner that is
            // already turning.
            if (!viewHolder_bigBannerPic.convenientBanner.isTurning()) {
                //开始自动翻页
                viewHolder_bigBannerPic.convenientBanner.startTurning(3000);
            }
        }
    }

    /**
     * 动态创建布局
     *
     * @param circularView
     * @param listEntity
     * @param type
     */
    private void initCircularLayout(LinearLayout circularView, HomeItem listEntity, int type) {
        // Discards all children and inflates one per sub-item on every bind, unlike
        // initVideoCardsLayout, which reuses them. Type 30002 uses the user-circle layout with
        // getThemeLayoutParams(2.3f, 15) width; other types use the avatar-circle layout with
        // (4.7f, 15).
        LogCat.i(TAG, "========initCircularLayout====type========" + type);
        circularView.removeAllViews();
        // seguserEntityList must be non-null; a null list throws here and the caller's catch logs
        // the type.
        int length = listEntity.seguserEntityList.size();
        int param = type == 30002 ? DensityUtil.getThemeLayoutParams(2.3f, 15)
                : DensityUtil.getThemeLayoutParams(4.7f, 15);
        for (int i = 0; i < length; i++) {
            View convertView = null;
            if (type == 30002) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_row_user_circle, circularView, false);
            } else {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_row_avatar_circle, circularView, false);
            }
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) convertView.getLayoutParams();
            // The first child gets a 15dp left margin and later ones 5dp; every child gets a 10dp
            // right margin.
            if (i == 0) {
                layoutParams.leftMargin = DensityUtil.dip2px(15.0f);
            } else {
                layoutParams.leftMargin = DensityUtil.dip2px(5.0f);
            }
            layoutParams.rightMargin = DensityUtil.dip2px(10.0f);
            layoutParams.width = param;
            circularView.addView(convertView);
        }
        initCircularData(circularView, listEntity, type);
    }

    /**
     * Binds child i to sub-item i. The child count equals the list size because initCircularLayout
     * has just built the children. Each child shows the user name and either a HeaderView avatar
     * from userAvatar or a CircleImageView loaded from titleImg.
     */
    private void initCircularData(LinearLayout circularView, HomeItem listEntity, int type) {
        for (int i = 0; i < circularView.getChildCount(); i++) {
            HomeItem entity = listEntity.seguserEntityList.get(i);
            View itemView = circularView.getChildAt(i);
            TextView mTvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            View mIvPic = itemView.findViewById(R.id.iv_pic);
            mTvTitle.setText(entity.userName);
            mIvPic.setVisibility(View.VISIBLE);
            if (mIvPic instanceof HeaderView) {
                ((HeaderView) mIvPic).setImageViewUrl(entity.userAvatar);
            } else if (mIvPic instanceof CircleImageView) {
                CircleImageView mIvIcon = (CircleImageView) mIvPic;
                GlideApp.with(context)
                       .load(entity.titleImg)
                       .apply(GlideReques.itemOptions)
                       .override(mIvIcon.getWidth(), mIvIcon.getHeight())
                       .into(mIvIcon);
            }
            // Only 30002 children have a summary and a follow button. They use the same
            // followMaps-over-isFollow rule as the follow cards.
            if (type == 30002) {
                TextView mTvIndicator = (TextView) itemView.findViewById(R.id.tv_reporter_summary);
                TextView mTvFollow = (TextView) itemView.findViewById(R.id.tv_follow);
                mTvIndicator.setText(entity.indicator);
                String userFollowed = Constants.followMaps.get(entity.uid);
                if ((entity.isFollow == 1 && userFollowed == null) || (userFollowed != null && userFollowed.equals("1"))) {
                    mTvFollow.setBackgroundResource(R.drawable.nv_followed);
                } else {
                    mTvFollow.setBackgroundResource(R.drawable.nv_follow);
                }
                mTvFollow.setTag(entity);
                mTvFollow.setOnClickListener(clickListener);
            }
            // The whole child and its follow button both carry the entity tag for the shared
            // clickListener.
            itemView.setTag(entity);
            itemView.setOnClickListener(clickListener);
        }
    }

    /**
     * 头条头图自动轮播
     *
     * @param viewHolder
     * @param segList
     */
    private void initRecyclerView(final RecyclerViewHolder viewHolder, final List<HomeItem> segList) {
        // Starts or restarts the headline carousel for a bind. It cancels any pending step, resets
        // the position to 0, shows group 0 at once and posts a new Runnable. The Runnable shows
        // group mTopMainCardTimerPosition and advances it. It is reposted only by the adapter's
        // marquee-end callback, so the carousel moves on each time a group's text finishes.
        toMainCardInitFlag = true;
        // Cancelling first stops a Runnable from an earlier bind, which holds the old list and
        // holder, from still firing.
        if (mTopMainCardHandler != null && mTopMainCardRunnable != null) {
            mTopMainCardHandler.removeCallbacks(mTopMainCardRunnable);
        }
        if (segList == null) {
            return;
        }
        mTopMainCardTimerPosition = 0; // 轮播图从第一个位置开始
        if (mTopMainCardHandler == null) {
            mTopMainCardHandler = new Handler();
        }

        mTopMainCardRunnable = new Runnable() {
            @Override
            public void run() {
                // With no context there is nothing to run on, so this step ends and is not
                // rescheduled.
                if (context == null) {
                    mTopMainCardHandler.removeCallbacks(mTopMainCardRunnable);
                    return;
                }
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Wrap-around: with 3 groups, positions 0, 1 and 2 are shown, and the next
                        // run resets 3 to 0.
                        if (mTopMainCardTimerPosition >= segList.size()) {
                            mTopMainCardTimerPosition = 0;
                        }
                        HomeItem entityList = segList.get(mTopMainCardTimerPosition);
                        if (entityList != null) {
                            updateRecyclerView(viewHolder, entityList.seguserEntityList);
                            // The flag is cleared after updateRecyclerView, so the first Runnable
                            // run still refreshes fully and later steps animate.
                            toMainCardInitFlag = false;
                            mTopMainCardTimerPosition++;
                        }
                    }
                });
            }
        };

        // The post runs only after this method returns, so group 0 is bound twice. It is bound
        // once directly below with the flag set, then by the first Runnable run, which moves the
        // position to 1.
        mTopMainCardHandler.post(mTopMainCardRunnable);
        updateRecyclerView(viewHolder, segList.get(mTopMainCardTimerPosition).seguserEntityList);
    }

    /**
     * Shows one group in the carousel list; a null group is ignored. The first call creates the
     * adapter with its click and marquee-end listeners and attaches it to this holder's
     * RecyclerView. Later calls only swap the data, with the current time passed alongside.
     */
    private void updateRecyclerView(final RecyclerViewHolder viewHolder, final List<HomeItem> segList) {
        if (segList == null) {
            return;
        }
        if (mRecyclerTopMainNewsAdapter == null) {
            mRecyclerTopMainNewsAdapter = new RecyclerTopMainNewsAdapter(segList, System.currentTimeMillis(), getContext());
            // Item taps open the tapped HomeItem with no shared view and no parent item.
            mRecyclerTopMainNewsAdapter.setOnItemClickListener(new OnDataItemClickListener() {
                @Override
                public void onItemClick(View v, int pos, Object object) {
                    if (object instanceof HomeItem) {
                        HomeItem data = (HomeItem) object;
                        LogCat.i(TAG, "=======onItemClick=====" + pos + " title:" + data.title + data.type);
                        startActivity(data, null, null);
                    }
                }
            });

            // This callback drives the carousel. The Runnable is reposted 6000 ms later when bLast
            // is true and 2000 ms later otherwise.
            mRecyclerTopMainNewsAdapter.setMarqueeTextEndListener(new MarqueeTextEndListener() {
                @Override
                public void onEnd(Boolean bLast) {
                    if (mTopMainCardHandler != null && mTopMainCardRunnable != null) {
                        if (bLast) {
                            mTopMainCardHandler.postDelayed(mTopMainCardRunnable, 6000);
                        } else {
                            mTopMainCardHandler.postDelayed(mTopMainCardRunnable, 2000);
                        }
                    }
                }
            });

            viewHolder.recyclerView.setLayoutManager(new LinearLayoutManager(context));
            viewHolder.recyclerView.setAdapter(mRecyclerTopMainNewsAdapter);
        } else {
            mRecyclerTopMainNewsAdapter.setmDataList(segList, System.currentTimeMillis());
            // A full refresh happens on first entry or right after a carousel restart. Otherwise
            // the whole group is marked changed and animated with an 800 ms change duration.
            if (isFirstEntry) {
                mRecyclerTopMainNewsAdapter.notifyDataSetChanged();
            } else if (toMainCardInitFlag) {
                // 轮播刚重新开始时整体刷新，不做item变化动画
                mRecyclerTopMainNewsAdapter.notifyDataSetChanged();
            } else {
                mRecyclerTopMainNewsAdapter.notifyItemRangeChanged(0, segList.size());
                DefaultItemAnimator animator = new DefaultItemAnimator();
                animator.setChangeDuration(800);
                viewHolder.recyclerView.setItemAnimator(animator);
            }
        }
    }

    /**
     * Teardown order: release the current player (also resetting it unless its play mode is 3),
     * unregister from EventBus when registered, stop the carousel, then let the base class destroy
     * the view. Nulling the Handler and Runnable turns the marquee callback into a no-op, and lets
     * initRecyclerView build fresh ones if the view is recreated.
     */
    @Override
    public void onDestroyView() {
        if (itemView != null) {
            itemView.release();
            if (itemView.getPlayMode() != 3) {
                itemView.resetPlayer();
            }
        }
        if (isRegisterSubscribeEvent) {
            EventBus.getDefault().unregister(this);
        }
        //轮播头条Handler停止
        if (mTopMainCardHandler != null && mTopMainCardRunnable != null) {
            mTopMainCardHandler.removeCallbacks(mTopMainCardRunnable);
            mTopMainCardHandler = null;
            mTopMainCardRunnable = null;
        }
        super.onDestroyView();
    }

    /**
     * With subscriptions enabled, a login state different from the recorded loginState marks the
     * list for refresh and reloads it.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isRegisterSubscribeEvent && loginState != getNanduApplication().isLogined()) {
            isRefresh = true;
            autoLoadData();
        }
    }

    /**
     * Registers before the base view is created. The isRegistered check avoids registering twice,
     * which EventBus rejects with an exception.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (isRegisterSubscribeEvent && !EventBus.getDefault().isRegistered(this)) {
            //注册添加订阅
            EventBus.getDefault().register(this);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Receives SubscribeEvents on the main thread. Only FOLLOW_UPDATE_TYPE refreshes the list, so
     * follow buttons reread Constants.followMaps on rebind.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SubscribeEvent s) {
        LogCat.i(TAG, "=====onEventMainThread isRegisterSubscribeEvent==" + isRegisterSubscribeEvent + " name:" + mName + " mApi:" + mApi);
        if (isRegisterSubscribeEvent && s.type == SubscribeEvent.FOLLOW_UPDATE_TYPE) {
            notifyDataSetChanged();
        }
    }

    /**
     * Returns null here, so the whole-row video click passes no list; subclasses can override it
     * to supply one.
     */
    @Override
    public HomeBean getHomeBean() {
        return null;
    }
}
