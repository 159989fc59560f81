/*
 * Shows a RecyclerView list of Found entries as full-width picture banners that open a web page
 * when tapped. onCreateViewHolder inflates one layout per row. onBindViewHolder sizes the row from
 * the screen width, loads the picture with Glide and sets the tap handler. The tap checks the
 * login flag on MyApp: signed-in users go to WebActivity with the entry's url, and everyone else
 * goes to LoginActivity. The list is held by reference, so after setList or any outside change the
 * caller must notify the adapter.
 */
package com.vellatra.credit.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.vellatra.credit.MyApp;
import com.vellatra.credit.R;
import com.vellatra.credit.model.Found;
import com.vellatra.credit.ui.WebActivity;
import com.vellatra.credit.ui.login.LoginActivity;

import java.util.ArrayList;

public class FoundAdapter extends RecyclerView.Adapter<FoundAdapter.ViewHolder> {

    protected Context mContext;
    private ArrayList<Found> list;
    private LayoutInflater mInflater;

    public ArrayList<Found> getList() {
        return list;
    }

    public void setList(ArrayList<Found> list) {
        this.list = list;
    }

    public FoundAdapter(Context context, ArrayList<Found> list) {
        this.mContext = context;
        this.list = list;
        this.mInflater = LayoutInflater.from(mContext);
    }

    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.simple_found_list_item,
                parent, false);
        return new ViewHolder(view);
    }

    public void onBindViewHolder(ViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        // Row size comes from the display width. The margin is 2.5% of it, the row is the width
        // minus three margins, and the height is 32% of the row width. For example, 1080 px gives
        // margin 27, a 999 x 319 row, side margins of 40 each (27 * 1.5 truncated) and a bottom
        // margin of 27, so the row and its margins fill the screen.
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metric = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels;
        int margin = (int) (width * 0.025);
        int w = width - margin * 3;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                w, (int) (w * 0.32));
        layoutParams.leftMargin = (int) (margin * 1.5);
        layoutParams.rightMargin = (int) (margin * 1.5);
        layoutParams.topMargin = 0;
        layoutParams.bottomMargin = margin;
        holder.itemView.setLayoutParams(layoutParams);

        // The picture is cached on disk in its source form. If loading fails, the view shows the
        // background color instead.
        Glide.with(mContext).load(getList().get(position).getPic())
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .error(R.color.backgroundColor)
                .crossFade()
                .into(holder.imageView);

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is fixed when the row is bound, and the url is read from the current
                // list at that index when the tap happens.
                if (MyApp.getInstance().isLogin()) {
                    Intent intent = new Intent(mContext, WebActivity.class);
                    intent.putExtra("url", getList().get(position).getUrlStr());
                    intent.putExtra("type", 0);
                    mContext.startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(intent);
                }
            }
        });
    }

    public int getItemCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.ivSimple_icon);
        }
    }

}
