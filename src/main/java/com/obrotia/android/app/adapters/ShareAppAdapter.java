/*
 * Fills a list of share targets, each row showing a DrawableTextPair's text and icon. It uses the
 * view-holder pattern so each row view is looked up only once.
 */
package com.obrotia.android.app.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrotia.android.app.R;
import com.obrotia.android.app.item.DrawableTextPair;

import java.util.ArrayList;

/**
 * Array adapter to populate the app choices for sharing
 *
 */
public class ShareAppAdapter extends ArrayAdapter<DrawableTextPair>{

    private Context context;
    private int layoutResId;
    private ArrayList<DrawableTextPair> apps = new ArrayList<DrawableTextPair>();
    
    public ShareAppAdapter(Context context, int layoutResourceId, ArrayList<DrawableTextPair> apps) {
        super(context, layoutResourceId, apps);
        
        this.context = context; 
        this.layoutResId = layoutResourceId;
        this.apps = apps;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShareAppViewHolder holder = null;
        
        if (convertView == null) {
            // The context is cast to Activity to get its inflater, so this adapter must be built
            // with an Activity context or the cast throws ClassCastException.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(layoutResId, parent, false);
            
            holder = new ShareAppViewHolder();
            holder.appName = (TextView) convertView.findViewById(R.id.share_app_name);
            holder.appIcon = (ImageView) convertView.findViewById(R.id.share_app_icon);
            // The holder is stored as the view's tag, so later calls that receive this view as
            // convertView skip findViewById.
            convertView.setTag(holder);
        } else {
            holder = (ShareAppViewHolder) convertView.getTag();
        }
        
        // Every row, new or recycled, gets both its text and its drawable set, so no value from an
        // earlier row remains.
        DrawableTextPair app = apps.get(position);
        holder.appName.setText(app.getText());
        holder.appIcon.setImageDrawable(app.getDrawable());
        return convertView;
    }

    static class ShareAppViewHolder {
        TextView appName;
        ImageView appIcon;
    }
}
