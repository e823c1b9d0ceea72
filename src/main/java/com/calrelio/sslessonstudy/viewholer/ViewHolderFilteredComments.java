/*
 * Keeps the views of one comment row that has a round icon, message text, a timestamp and two
 * text-based actions labelled approved and delete.
 */
package com.calrelio.sslessonstudy.viewholer;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.calrelio.sslessonstudy.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class ViewHolderFilteredComments extends RecyclerView.ViewHolder {
    public TextView message, timestamp;
    public CircleImageView noti_icon;
    public TextView approved;
    public  TextView  delete;
    public View root;

    /**
     * The root view is found by id; findViewById also checks itemView itself, so it may be the
     * row's top view or a child view. Each lookup runs once per holder, not once per bind.
     */
    public ViewHolderFilteredComments(View itemView) {
        super(itemView);
        root=itemView.findViewById(R.id.root);
        message = (TextView) itemView.findViewById(R.id.message);
        timestamp = (TextView) itemView.findViewById(R.id.timestamp);
        approved=(TextView) itemView.findViewById(R.id.approved);
        delete=(TextView) itemView.findViewById(R.id.delete);
        noti_icon=(CircleImageView) itemView.findViewById(R.id.noti_icon);
    }
}
