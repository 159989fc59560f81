/*
 * Shows Loan entries in a RecyclerView. Each row has the name, HTML mark text, an optional hot or
 * new label and an icon loaded with Glide. Click handling uses ToLoanAdapter2.OnItemClickListener
 * and is wired once per holder when the holder is created, not on each bind. Rows are bound
 * straight from the list passed in, which is kept by reference.
 */
package com.vellatra.credit.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.vellatra.credit.R;
import com.vellatra.credit.model.Loan;
import com.vellatra.credit.widget.RoundImageViewByXfermode;

import java.util.List;

public class LoanDetailAdapter extends RecyclerView.Adapter<LoanDetailAdapter.LDHolder> {

    private Context context;
    private List<Loan> list;
    private ToLoanAdapter2.OnItemClickListener onItemClickListener;

    /**
     * Must be called before the RecyclerView creates its holders, because onCreateViewHolder
     * checks for the listener only once; holders made earlier get no click handlers.
     */
    public void setOnItemClickListener(ToLoanAdapter2.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public LoanDetailAdapter(Context context, List<Loan> list) {
        this.context = context;
        this.list = list;
    }

    public LDHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LDHolder holder = new LDHolder(LayoutInflater.from(context).inflate(R.layout.simple_to_loan_list, parent, false));
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time with getLayoutPosition, so a recycled
                    // holder reports the row it currently shows, not the row it was created for.
                    int pos = holder.getLayoutPosition();
                    onItemClickListener.onItemClick(holder.itemView, pos);
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    int pos = holder.getLayoutPosition();
                    onItemClickListener.onItemLongClick(holder.itemView, pos);
                    // Returning false leaves the long press unconsumed, so Android can still
                    // deliver the ordinary click when the finger lifts.
                    return false;
                }
            });
        }
        return holder;
    }

    public void onBindViewHolder(LDHolder holder, int position) {

        Loan loan = list.get(position);
        holder.tvTitle.setText(loan.getName());

        String mark = loan.getMark();
        // An empty mark hides the content view with INVISIBLE, which keeps its space so rows stay
        // the same height; any other mark is parsed as HTML.
        if (mark.isEmpty()) {
            holder.tvContent.setVisibility(View.INVISIBLE);
        } else {
            holder.tvContent.setVisibility(View.VISIBLE);
            holder.tvContent.setText(Html.fromHtml(mark, null, null));
        }

        // isHot "1" shows the label untinted with 热门, and "2" tints it and shows 最新; any other
        // value hides both label views. Each visible case sets the color filter explicitly because
        // a reused holder may still carry the other case's tint.
        switch (loan.getIsHot()) {
            case "1":
                holder.ivLabel.clearColorFilter();
                holder.ivLabel.setVisibility(View.VISIBLE);
                holder.tvLabel.setVisibility(View.VISIBLE);
                holder.tvLabel.setText("热门");
                break;
            case "2":
                holder.ivLabel.setColorFilter(Color.parseColor("#6bd5e2"));
                holder.ivLabel.setVisibility(View.VISIBLE);
                holder.tvLabel.setVisibility(View.VISIBLE);
                holder.tvLabel.setText("最新");
                break;
            default:
                holder.ivLabel.setVisibility(View.INVISIBLE);
                holder.tvLabel.setVisibility(View.INVISIBLE);
                break;
        }

        // The icon is cached on disk in source form, and a failed load shows ic_empty.
        Glide.with(context).load(loan.getIcon())
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .error(R.mipmap.ic_empty)
                .into(holder.ivIcon);
    }

    public int getItemCount() {
        return list.size();
    }

    class LDHolder extends RecyclerView.ViewHolder {
        RoundImageViewByXfermode ivLabel, ivIcon;
        TextView tvTitle, tvContent, tvLabel;

        public LDHolder(View itemView) {
            super(itemView);
            tvContent = (TextView) itemView.findViewById(R.id.tvSimple_content);
            tvTitle = (TextView) itemView.findViewById(R.id.tvSimple_title);
            tvLabel = (TextView) itemView.findViewById(R.id.tvSimple_Label);
            ivLabel = (RoundImageViewByXfermode) itemView.findViewById(R.id.ivSimple_Label);
            ivIcon = (RoundImageViewByXfermode) itemView.findViewById(R.id.ivSimple_icon);
        }
    }
}
