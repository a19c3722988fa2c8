/*
 * Shows audio categories as tabs, each a single text view whose background and text color follow
 * the item's isSelected flag. Taps pass the row's view and position to an optional
 * OnCategoryClickListener; the adapter itself never changes any selection flag, so the listener's
 * owner has to update the flags and refresh the list for the highlight to move.
 */
package com.draderia.makemp3cut.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.draderia.makemp3cut.R;
import com.draderia.makemp3cut.listener.OnCategoryClickListener;
import com.draderia.makemp3cut.model.AudioCategory;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {

    private Context context;
    private List<AudioCategory> categories;
    private OnCategoryClickListener listener;

    public CategoryAdapter(Context context, List<AudioCategory> categories) {
        this.categories = categories;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindItem(holder, position);
    }

    /**
     * May be set after rows are bound, since the click handler reads this field at tap time; while
     * it is null, taps do nothing.
     */
    public void setListener(OnCategoryClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    /**
     * position is final so the click handler can capture it; it is the position at bind time.
     */
    public void bindItem(ViewHolder holder, final int position) {
        AudioCategory category = categories.get(position);
        holder.tvCategoryName.setText(category.title);

        // Both branches set background and color because a recycled row keeps the styling of the
        // item it showed before.
        if (category.isSelected) {
            holder.tvCategoryName.setBackgroundResource(R.drawable.bg_category_tab_selected);
            holder.tvCategoryName.setTextColor(ContextCompat.getColor(context, R.color.text_selected));
        } else {
            holder.tvCategoryName.setBackgroundResource(R.drawable.bg_category_tab);
            holder.tvCategoryName.setTextColor(ContextCompat.getColor(context, R.color.text_default));
        }

        // handle user click on this category
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCategoryClick(v, position);
                }
            }
        });
    }

    public CategoryAdapter.ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {

        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_category, parent, false);

        return new CategoryAdapter.ViewHolder(v);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tvCategoryName)
        TextView tvCategoryName;

        View itemView;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            this.itemView = itemView;
        }
    }
}
