/*
 * Keeps the views of one comment row: the author's name, the comment text, a date label, an icon
 * and a root view for handling the whole row.
 */
package com.calrelio.sslessonstudy.viewholer;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrelio.sslessonstudy.R;

public class ViewHolderComments extends RecyclerView.ViewHolder {
    public TextView username;
    public TextView comment;
    public TextView date;
    public ImageView icon;
    public View root;

    /**
     * The root view is looked up by id, so it is itemView itself only if the layout gives its top
     * view that id.
     */
    public ViewHolderComments(View itemView) {
        super(itemView);
        username=(TextView)itemView.findViewById(R.id.username);
        comment=(TextView)itemView.findViewById(R.id.comment);
        date=(TextView)itemView.findViewById(R.id.date);
        icon=(ImageView)itemView.findViewById(R.id.icon);
        root=itemView.findViewById(R.id.root);
    }
}
