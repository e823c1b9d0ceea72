/*
 * Keeps the views of one friend-request row: a name, an address line, an icon, and two image views
 * for accepting and declining the request.
 */
package com.calrelio.sslessonstudy.viewholer;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrelio.sslessonstudy.R;

public class ViewHolderFriendRequest extends RecyclerView.ViewHolder {
    public TextView name;
    public View root;
    public  TextView  address;
    public ImageView icon,acceptrequest;
    public ImageView  declinerequest;
    /**
     * Each view is found by id once, when the row is created; a cast fails if the layout gives one
     * of these ids a different widget type, and the root view may be itemView itself if its id
     * matches.
     */
    public ViewHolderFriendRequest(View itemView) {

        super(itemView);
        name = (TextView) itemView.findViewById(R.id.name);
        address = (TextView) itemView.findViewById(R.id.address);
        icon = (ImageView) itemView.findViewById(R.id.icon);
        acceptrequest = (ImageView) itemView.findViewById(R.id.acceptrequest);
        declinerequest = (ImageView) itemView.findViewById(R.id.declinerequest);
        root = itemView.findViewById(R.id.root);

    }

}
