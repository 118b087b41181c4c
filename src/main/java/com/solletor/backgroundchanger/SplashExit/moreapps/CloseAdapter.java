/*
 * Binds one grid cell per MoreHolder in the given list, loading each icon by address through Ion
 * and forwarding taps to the hosting context. The context must implement SCItemClickListener, or a
 * tap throws ClassCastException. The adapter keeps the caller's list itself, so later changes to
 * it show only once the adapter is notified.
 */
package com.solletor.backgroundchanger.SplashExit.moreapps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solletor.backgroundchanger.R;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

/**
 * Grid of more apps: each item shows the app's icon and name, and a tap hands its link to the
 * context, which implements SCItemClickListener.
 */
public class CloseAdapter extends RecyclerView.Adapter<CloseAdapter.ViewHolder> {
    private Context context;
    private ArrayList<MoreHolder> apps;

    public CloseAdapter(Context context, ArrayList<MoreHolder> apps) {
        this.context = context;
        this.apps = apps;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself; parent is passed only
        // so the item's layout params apply.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.ad_item_close, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final MoreHolder app = apps.get(position);
        holder.tv_name.setText(app.name);
        // Ion loads the icon asynchronously and sets it on the view when it arrives.
        Ion.with(holder.iv_icon).load(app.icon);
        // app is final so the listener keeps this position's entry; the cast to
        // SCItemClickListener happens at tap time, not at bind time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SCItemClickListener) context).onSCItemClick(app.link);
            }
        });
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_icon;
        TextView tv_name;

        ViewHolder(View itemView) {
            super(itemView);
            iv_icon = itemView.findViewById(R.id.iv_icon);
            tv_name = itemView.findViewById(R.id.tv_name);
        }
    }
}
