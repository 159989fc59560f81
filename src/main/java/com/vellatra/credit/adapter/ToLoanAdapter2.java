/*
 * Feeds a RecyclerView from a list of ToLoan entries, inflating one simple_to_loan_2 row per entry
 * whose only bound content is the entry's kind picture. The click and long-click handlers are
 * attached inside onCreateViewHolder, so setOnItemClickListener must be called before rows are
 * created; holders built earlier never get the listener. The adapter reads the caller's list
 * directly for both the count and each bind.
 */
package com.vellatra.credit.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.vellatra.credit.R;
import com.vellatra.credit.model.ToLoan;
import com.vellatra.credit.widget.round.RoundedImageView;

import java.util.ArrayList;

public class ToLoanAdapter2 extends RecyclerView.Adapter<ToLoanAdapter2.TLHolder> {
    private ArrayList<ToLoan> toLoans;
    private Context context;

    //添加点击事件
    public interface OnItemClickListener {
        void onItemClick(View view, int postion);
        void onItemLongClick(View view, int position);
    }

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public ToLoanAdapter2(Context context, ArrayList<ToLoan> toLoans) {
        this.context = context;
        this.toLoans = toLoans;
    }

    @Override
    public TLHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final TLHolder holder = new TLHolder(LayoutInflater.from(context).inflate(R.layout.simple_to_loan_2, parent, false));
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, not captured at creation, because a
                    // recycled holder is rebound to other positions.
                    int pos = holder.getLayoutPosition();
                    onItemClickListener.onItemClick(holder.itemView, pos);
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int pos = holder.getLayoutPosition();
                    onItemClickListener.onItemLongClick(holder.itemView, pos);
                    // Returning false leaves the long press unconsumed, so Android may also run
                    // the plain click listener when the finger lifts.
                    return false;
                }
            });
        }
        return holder;
    }

    @Override
    public int getItemCount() {
        return toLoans.size();
    }

    @Override
    public void onBindViewHolder(TLHolder holder, int position) {
        // kindPic must be non-null here; an empty string hides the picture instead of loading it.
        if (toLoans.get(position).getKindPic().isEmpty()) {
            holder.roundedImageView.setVisibility(View.GONE);
        } else {
            // Visibility is reset on every bind because a recycled holder may still be GONE from
            // an earlier entry with no picture.
            holder.roundedImageView.setVisibility(View.VISIBLE);
            // The same banner is shown while loading and on failure, and RESULT caches the resized
            // image rather than the source.
            Glide.with(context)
                    .load(toLoans.get(position).getKindPic())
                    .error(R.mipmap.ic_empty_banner)
                    .placeholder(R.mipmap.ic_empty_banner)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(holder.roundedImageView);
        }

    }

    /**
     * Holds only the rounded image view; the row's other views are left as inflated.
     */
    class TLHolder extends RecyclerView.ViewHolder {
        RoundedImageView roundedImageView;

        public TLHolder(View itemView) {
            super(itemView);
            roundedImageView = (RoundedImageView) itemView.findViewById(R.id.ivSimple_icon);
        }
    }
}
