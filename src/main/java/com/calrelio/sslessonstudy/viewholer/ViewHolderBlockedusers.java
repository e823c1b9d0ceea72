/*
 * Keeps the views of one list row that shows a person's picture, name, address line and an unblock
 * button, so an adapter can bind them without looking them up again.
 */
package com.calrelio.sslessonstudy.viewholer;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calrelio.sslessonstudy.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class ViewHolderBlockedusers extends RecyclerView.ViewHolder {
    public TextView name;
    public  TextView  address;
    public Button unblock;
    public CircleImageView image;
    /**
     * Each view is found by id once, when the row is created; a cast fails if the layout gives an
     * id another widget type, and a field stays null if the id is missing.
     */
    public ViewHolderBlockedusers(View itemView) {

        super(itemView);
        image = (CircleImageView) itemView.findViewById(R.id.image);
        name = (TextView) itemView.findViewById(R.id.name);
        address = (TextView) itemView.findViewById(R.id.address);
        unblock = (Button) itemView.findViewById(R.id.unblock);

    }

}
