/*
 * Backs a list of location choices with either Baidu PoiInfo search results or LocationBean city
 * entries. Whenever the PoiInfo list is non-null it takes precedence in every lookup. setPoiList
 * switches to city entries by clearing the PoiInfo list, and setNewList swaps in fresh PoiInfo
 * results. The check mark on the selected row follows the static
 * LocationActivity.selectedFolderIndex. A position recorded through setOldPoiInfo overwrites that
 * index once, when its row is next bound.
 */
package com.tallario.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.tallario.video.R;
import com.tallario.video.activity.LocationActivity;
import com.tallario.video.bean.LocationBean;
import com.tallario.video.utils.StringUtil;

import java.util.List;

public class AroundPoiAdapter extends BaseAdapter {
    private Context mContext;
    private List<LocationBean> cityPoiList;
    private List<PoiInfo> mkPoiInfoList;//Baidu
    private int selected = -1; //选中项
    /**
     * -1 means no pending position. getView copies a pending value into the shared selection and
     * resets it, so it is applied only once.
     */
    private int oldPosition = -1;

    /**
     * Leaves both lists null. getCount reads cityPoiList when no PoiInfo list exists, so a list
     * must be supplied before the adapter is attached.
     */
    public AroundPoiAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public AroundPoiAdapter(Context mContext, List<PoiInfo> mkPoiInfoList) {
        this.mContext = mContext;
        this.mkPoiInfoList = mkPoiInfoList;
    }

    /**
     * The PoiInfo list is nulled because it wins over the city list in getCount, getItem and
     * getView.
     */
    public void setPoiList(List<LocationBean> cityPoiList) {
        this.mkPoiInfoList = null;
        this.cityPoiList = cityPoiList;
        selected = 0;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (mkPoiInfoList != null) {
            return mkPoiInfoList.size();
        } else {
            return cityPoiList.size();
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        if (mkPoiInfoList != null) {
            return mkPoiInfoList.get(position);
        } else if (cityPoiList != null) {
            return cityPoiList.get(position);
        } else {
            return null;
        }
    }

    /**
     * The recorded index takes effect only when getView next binds the row at that position.
     */
    public void setOldPoiInfo(int currentIndex) {
        oldPosition = currentIndex;
    }

    /**
     * Clears any pending oldPosition so an earlier setOldPoiInfo cannot move the check mark within
     * the new results.
     */
    public void setNewList(List<PoiInfo> newResult, int currentIndex) {
        oldPosition = -1;
        mkPoiInfoList = newResult;
        selected = currentIndex;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewParent) {
        RecordHolder holder = null;
        // Inflates the row once and caches its child views in the tag; recycled rows reuse the
        // cached views.
        if (convertView == null) {
            holder = new RecordHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.base_item_location_poi, null);
            holder.ivMLISelected = (ImageView) convertView.findViewById(R.id.ivMLISelected);
            holder.tvMLIPoiName = (TextView) convertView.findViewById(R.id.tvMLIPoiName);
            holder.tvMLIPoiAddress = (TextView) convertView.findViewById(R.id.tvMLIPoiAddress);
            holder.rlMLPIItem = (RelativeLayout) convertView.findViewById(R.id.rlMLPIItem);
            convertView.setTag(holder);
        } else {
            holder = (RecordHolder) convertView.getTag();
        }
        if (mkPoiInfoList != null) {
            holder.tvMLIPoiName.setText(mkPoiInfoList.get(position).name);
            // A first row titled with the "don't show location" option is drawn in blue; every
            // other row uses the normal title color.
            if (position == 0 && mkPoiInfoList.get(position).name.equals("不显示位置")) {
                holder.tvMLIPoiName.setTextColor(mContext.getResources().getColor(R.color.default_blue_font));
            } else {
                holder.tvMLIPoiName.setTextColor(mContext.getResources().getColor(R.color.default_item_title_color));
            }
            // The address view is hidden when the address is blank, but its text is still set
            // below either way.
            if (StringUtil.isBlank(mkPoiInfoList.get(position).address)) {
                holder.tvMLIPoiAddress.setVisibility(View.GONE);
            } else {
                holder.tvMLIPoiAddress.setVisibility(View.VISIBLE);
            }
            holder.tvMLIPoiAddress.setText(mkPoiInfoList.get(position).address);
        } else if (cityPoiList != null) {
            holder.tvMLIPoiName.setText(cityPoiList.get(position).getLocName());
            // City entries set the address text only when it is non-blank; otherwise the view is
            // just hidden.
            if (StringUtil.isBlank(cityPoiList.get(position).getAddStr())) {
                holder.tvMLIPoiAddress.setVisibility(View.GONE);
            } else {
                holder.tvMLIPoiAddress.setVisibility(View.VISIBLE);
                holder.tvMLIPoiAddress.setText(cityPoiList.get(position).getAddStr());
            }
        }
        // Example: after setOldPoiInfo(3), binding row 3 sets LocationActivity.selectedFolderIndex
        // to 3, resets oldPosition to -1, and the check below shows the mark on row 3.
        if (position == oldPosition) {
            LocationActivity.selectedFolderIndex = oldPosition;
            oldPosition = -1;
        }
        // The shared index is compared with each bound position, so only the matching row shows
        // the check mark.
        if (LocationActivity.selectedFolderIndex == position) {
            holder.ivMLISelected.setVisibility(View.VISIBLE);
        } else {
            holder.ivMLISelected.setVisibility(View.GONE);
        }
        return convertView;
    }

    public class RecordHolder {
        public TextView tvMLIPoiName;
        public TextView tvMLIPoiAddress;
        public ImageView ivMLISelected;
        public RelativeLayout rlMLPIItem;
    }
}
