/*
 * Keeps the views of one friend-list row: a name, an address line, a picture, an image view for an
 * activity status, and a root view for the whole row.
 */
package com.calrelio.sslessonstudy.viewholer;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrelio.sslessonstudy.R;

public class ViewHolderFriends extends RecyclerView.ViewHolder {
    public TextView name;
    public View root;
    public  TextView  address;
    public ImageView icon,ic_isactive;
    /**
     * Each view is looked up by id once; a missing id leaves its field null, and a widget of a
     * different type makes the cast fail.
     */
    public ViewHolderFriends(View itemView) {

        super(itemView);
        name = (TextView) itemView.findViewById(R.id.name);
        address = (TextView) itemView.findViewById(R.id.address);
        icon = (ImageView) itemView.findViewById(R.id.icon);
        ic_isactive = (ImageView) itemView.findViewById(R.id.ic_isactive);
        root = itemView.findViewById(R.id.root);

    }

}
