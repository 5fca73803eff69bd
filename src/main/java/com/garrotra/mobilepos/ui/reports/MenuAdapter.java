/*
 * Shows a list of ExclusionModel entries either as grey rows or as brand-colored cards, with one
 * style for the whole list chosen by isOuter. getItemViewType returns a layout resource id,
 * onCreateViewHolder inflates that id directly and picks the matching holder, and onBindViewHolder
 * branches on it again. When both the adapter and the tapped item are checkable, a click stores
 * the item's id in checkedId and rebinds every row. Every click then passes the position and model
 * to the listener, if one is set.
 */
package com.garrotra.mobilepos.ui.reports;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.garrotra.mobilepos.R;
import com.garrotra.mobilepos.data.model.ExclusionModel;
import com.garrotra.mobilepos.interface_.RecyclerViewItemClickListener;

import java.util.ArrayList;

public class MenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference; count and entries are read from it at bind time, so outside changes need
     * a notify call to show.
     */
    private ArrayList<ExclusionModel> paymentList;
    /**
     * False unless set through the four-argument constructor, so two-argument adapters never
     * record checkedId.
     */
    private boolean checkable = false;
    private boolean isOuter = false;
    private RecyclerViewItemClickListener recyclerViewItemClickListener;
    /**
     * Stays null until a checkable item is clicked; callers read it to learn the last checked
     * item.
     */
    public String checkedId;

    /**
     * Gives grey, non-checkable rows, since isOuter and checkable keep their false defaults.
     */
    public MenuAdapter(ArrayList<ExclusionModel> paymentList, RecyclerViewItemClickListener recyclerViewItemClickListener) {
        this.paymentList = paymentList;
        this.recyclerViewItemClickListener = recyclerViewItemClickListener;
    }

    public MenuAdapter(ArrayList<ExclusionModel> paymentList, boolean isOuter, boolean checkable, RecyclerViewItemClickListener recyclerViewItemClickListener) {
        this.paymentList = paymentList;
        this.checkable = checkable;
        this.isOuter = isOuter;
        this.recyclerViewItemClickListener = recyclerViewItemClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The grey layout id gets the grey holder; any other id, in practice the persian-white
        // card layout, gets MainItemViewHolder.
        if (viewType == R.layout.item_grey_list_menu)
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false));

        return new MainItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") int position) {
        try {
            // Same answer for every position, because getItemViewType depends only on isOuter.
            if (getItemViewType(position) == R.layout.item_grey_list_menu) {
                MenuAdapter.ViewHolder holder = (MenuAdapter.ViewHolder) viewHolder;
                ExclusionModel model = paymentList.get(position);
                holder.tvName.setText(model.name);
                Context mContext = holder.itemView.getContext();
                // SRC_ATOP paints the fixed dark color over the row background drawable wherever
                // it is opaque.
                holder.llMainLayout.getBackground().setColorFilter(Color.parseColor("#111315"), PorterDuff.Mode.SRC_ATOP);
                // MULTIPLY darkens the icon by the dark-black resource color instead of replacing
                // it.
                holder.imgItem.setColorFilter(ContextCompat.getColor(mContext, R.color.img_dark_black), PorterDuff.Mode.MULTIPLY);
                holder.tvName.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                // The lambda captures position at bind time, which the SuppressLint above allows;
                // notifyDataSetChanged rebinds all rows, so each gets a fresh listener.
                holder.itemView.setOnClickListener(v -> {
                    // Both the adapter flag and the item's own flag must be true; otherwise the
                    // click is only forwarded.
                    if (checkable && model.isCheckable) {
                        checkedId = model.id;
                        notifyDataSetChanged();
                    }
                    // A null listener is allowed; the checked id still updates.
                    if (recyclerViewItemClickListener != null)
                        recyclerViewItemClickListener.onItemClick(position, model);
                });
            } else {
                MenuAdapter.MainItemViewHolder holder = (MenuAdapter.MainItemViewHolder) viewHolder;
                ExclusionModel model = paymentList.get(position);
                holder.tvTitle.setText(model.name);
                Context mContext = holder.itemView.getContext();
                holder.cvMain.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.brand_color));
                holder.tvTitle.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                // The click is attached to the card view, not the whole item view as in the grey
                // branch.
                holder.cvMain.setOnClickListener(v -> {
                    if (checkable && model.isCheckable) {
                        checkedId = model.id;
                        notifyDataSetChanged();
                    }
                    if (recyclerViewItemClickListener != null)
                        recyclerViewItemClickListener.onItemClick(position, model);
                });
            }
        } catch (Exception e) {
            // Exceptions from a holder cast or a list lookup are printed, and the row may stay
            // partly bound.
            e.printStackTrace();
        }
    }

    // The layout resource id doubles as the view type.
    @Override
    public int getItemViewType(int position) {
        // Ignores position: e.g. isOuter true returns the persian-white layout for every row.
        if (!isOuter)
            return R.layout.item_grey_list_menu;
        return R.layout.item_persian_white_list_menu;
    }

    @Override
    public int getItemCount() {
        return paymentList.size();
    }


    /**
     * Holder for outer cards; tvTitle is looked up by the tvName id.
     */
    public static class MainItemViewHolder extends RecyclerView.ViewHolder {
        private MaterialCardView cvMain;
        private LinearLayout llMain;
        private TextView tvTitle;

        public MainItemViewHolder(View itemView) {
            super(itemView);
            llMain = itemView.findViewById(R.id.llMainLayout);
            cvMain = itemView.findViewById(R.id.cvMain);
            tvTitle = itemView.findViewById(R.id.tvName);
        }
    }

    /**
     * Holder for grey rows; its private fields are still reachable from the enclosing adapter's
     * bind code.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgItem;
        private TextView tvName;
        private LinearLayout llMainLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            imgItem = itemView.findViewById(R.id.imgItem);
            tvName = itemView.findViewById(R.id.tvName);
            llMainLayout = itemView.findViewById(R.id.llMainLayout);
        }
    }
}
