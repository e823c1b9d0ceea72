/*
 * Keeps the views of one chat row, which holds two alternative blocks, one for a message sent by
 * the current user and one for a message from the other user. Each block has its own avatar, text
 * and time label.
 */
package com.calrelio.sslessonstudy.viewholer;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.calrelio.sslessonstudy.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class ViewHolderChat extends RecyclerView.ViewHolder {
    public TextView message_me;
    public TextView message_user;
    public TextView hour_ago_me;
    public TextView hour_ago_user;
    /**
     * Both side containers come from the same inflated row, so any code that reuses this holder
     * has to set the visibility of both blocks on every bind; otherwise a recycled row keeps the
     * side from its previous message.
     */
    public View user_me;
    public View other_user;
    public CircleImageView icon_user;

    public CircleImageView icon_me;
    /**
     * Looks up every child by id once; each fields stays null if the row layout lacks its id.
     */
    public ViewHolderChat(View itemView) {
        super(itemView);
        other_user=itemView.findViewById(R.id.other_user);
        user_me= itemView.findViewById(R.id.user_me);
        icon_user = (CircleImageView) itemView.findViewById(R.id.icon_user);
        icon_me = (CircleImageView) itemView.findViewById(R.id.icon_me);
        message_user = (TextView) itemView.findViewById(R.id.message_user);
        message_me = (TextView) itemView.findViewById(R.id.message_me);
        hour_ago_me = (TextView) itemView.findViewById(R.id.hour_ago_me);
        hour_ago_user = (TextView) itemView.findViewById(R.id.hour_ago_user);

    }

}
