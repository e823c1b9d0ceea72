/*
 * Keeps the views of one notification row: the message text, a timestamp, an icon, a close label
 * and a root view for the whole row.
 */
package com.calrelio.sslessonstudy.viewholer;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrelio.sslessonstudy.R;

public class ViewHolderNotification extends RecyclerView.ViewHolder {
    public TextView message, timestamp;
    public ImageView noti_icon;
    public TextView close;
    public View root;

    /**
     * Each view is looked up by id once, when the row is created; close is a TextView rather than
     * a Button, and a missing id leaves its field null.
     */
    public ViewHolderNotification(View itemView) {
        super(itemView);
        root=itemView.findViewById(R.id.root);
        message = (TextView) itemView.findViewById(R.id.message);
        close = (TextView) itemView.findViewById(R.id.close);
        timestamp = (TextView) itemView.findViewById(R.id.timestamp);
        noti_icon=(ImageView) itemView.findViewById(R.id.noti_icon);
    }
}
