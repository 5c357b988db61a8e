/*
 * Feeds a RecyclerView with recommended widget entries. When the main app is not installed,
 * position 0 is an extra header row that opens the main app's market page, and each later position
 * maps to list index position minus one. Item rows load an image with Picasso and show a title and
 * a hot/new badge. Tapping the image or the button logs an event and opens the entry's download
 * URL. The installed-package list is read once, in the constructor, and each entry's package is
 * compared against it to swap the download button for the already-installed mark.
 */
package com.brinedor.weather.widget.views;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinedor.weather.api.model.NewWidgetBean;
import com.brinedor.weather.widget.BuildInfo;
import com.brinedor.weather.widget.R;
import com.brinedor.weather.widget.util.AppInstallChecker;
import com.brinedor.weather.widget.util.EventTracker;
import com.squareup.picasso.Picasso;

import java.util.List;

public class WidgetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type constants returned by getItemViewType; the head type occurs only at position 0,
     * and only when the main app is missing.
     */
    public static final int TYPE_HOLDER_HEAD = 0, TYPE_HOLDER_ITEM = 1;
    Context mContext; //保存实列
    List<NewWidgetBean> listData = null; // 保存数据
    List<PackageInfo> pinfo = null;

    private boolean installedMainApp; // 是否安装了主app

    public WidgetAdapter(Context mContext, boolean installedMainApp) {
        this.mContext = mContext;
        this.installedMainApp = installedMainApp;
        pinfo = mContext.getPackageManager().getInstalledPackages(0); // 获取手机安装的包
    }

    @Override
    public int getItemViewType(int position) {
        // With the main app installed there is no header, so every position is an item.
        if (installedMainApp) {
            return TYPE_HOLDER_ITEM;
        } else if (position == 0) {
            return TYPE_HOLDER_HEAD;
        } else{
            return TYPE_HOLDER_ITEM;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == TYPE_HOLDER_HEAD
           ? new HeaderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item_header, parent, false)) // 包含头布局
           : new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item, parent, false)); //正常布局
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case TYPE_HOLDER_HEAD: // 头布局 什么也不用做
                break;
            case TYPE_HOLDER_ITEM: // 正常布局要对应数据
                // Subtracts the header slot, so without the main app adapter position 3 binds
                // listData index 2.
                bindItemHolder((ItemHolder) holder, installedMainApp ? position : (position - 1));
                break;
        }
    }

    /**
     * position is already a listData index, not an adapter position.
     */
    private void bindItemHolder(final ItemHolder _holder, final int position) {
        final NewWidgetBean item = listData.get(position);
        Picasso.with(mContext).load(item.getImage()).placeholder(R.mipmap.tanchuang_default).into(_holder.imageView);
        _holder.textView.setText(item.getTitle());

        _holder.download.setOnClickListener(v-> {
            EventTracker.logEvent("点击推荐widget" + item.getTitle());

            if (item.getDownload_url() != null && item.getDownload_url().startsWith("market://"))
            {
                AppInstallChecker.openDownloadUrl(item.getDownload_url(), mContext);
            } else {
                AppInstallChecker.openDownloadUrl(item.getDownload_url(), mContext);
            }
        });
        //图片部分也加上跳转动作
        _holder.imageView.setOnClickListener(v-> {
            EventTracker.logEvent("点击推荐widget" + item.getTitle());
            if (item.getDownload_url() != null && item.getDownload_url().startsWith("market://"))
            {
                AppInstallChecker.openDownloadUrl(item.getDownload_url(), mContext);
            } else {
                AppInstallChecker.openDownloadUrl(item.getDownload_url(), mContext);
            }
        });

        // 根据热门/新标记设置角标
        if (item.isHot()) {
            _holder.imageLabel.setImageResource(R.mipmap.widget_hot);
        } else if (item.isNew()) {
            _holder.imageLabel.setImageResource(R.mipmap.widget_new);
        } else {
            // Clearing the badge keeps a recycled holder from showing an earlier entry's hot or
            // new mark.
            _holder.imageLabel.setImageBitmap(null);
        }

        // Holders are recycled, so the download button is shown again before the installed check.
        ((View) _holder.download.getParent()).setVisibility(View.VISIBLE);
        ((View) _holder.imageViewdown.getParent()).setVisibility(View.GONE);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                // Package names match case-insensitively. Scanning continues after a match, but
                // later matches only repeat the same visibility change.
                if (listData.get(position).getPackageX().equalsIgnoreCase(pinfo.get(i).packageName)) {
                    // Each mark stands in one group with its word.
                    ((View) _holder.download.getParent()).setVisibility(View.GONE);
                    ((View) _holder.imageViewdown.getParent()).setVisibility(View.VISIBLE);
                }
            }
        }
    }


    /**
     * Until this is called, listData is null and getItemCount reports zero rows, so nothing is
     * bound.
     */
    public void setListData(List<NewWidgetBean> dataList) {
        this.listData = dataList;
        // Rebinds every row, including the header, since the whole list is replaced.
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Adds one slot for the header when the main app is missing, so three entries give four
        // rows.
        return listData != null ? (listData.size() + (installedMainApp ? 0 : 1)) : 0;
    }


    public class HeaderHolder extends RecyclerView.ViewHolder {
        public HeaderHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(v-> {
                try {
                    EventTracker.logEvent("跳到googleplay");
                    // Any exception from opening the market is caught and dropped, so a failed tap
                    // does nothing.
                    AppInstallChecker.openMarket(itemView.getContext(), BuildInfo.MAIN_APP_MARKET_URL);
                } catch (Exception e) {

                }
            });
        }

    }

    public class ItemHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up once per holder so binding doesn't search the layout again. download and
         * imageViewdown are swapped by hiding their parent views, not the images themselves.
         */
        ImageView imageView, download, imageViewdown, imageLabel;
        TextView textView;

        public ItemHolder(View itemView) {
            super(itemView);
            this.imageView = itemView.findViewById(R.id.fragment_item_img);
            this.download = itemView.findViewById(R.id.fragment_item_down);
            this.textView = itemView.findViewById(R.id.fragment_widget_title);
            this.imageViewdown = itemView.findViewById(R.id.fragment_item_already_down);
            this.imageLabel = itemView.findViewById(R.id.fragment_item_label);

        }
    }
}
