/*
 * Keeps the views of one inbox row, a round icon, a name and an address line, along with a root
 * view that can take clicks on the whole row.
 */
package com.calrelio.sslessonstudy.viewholer;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.calrelio.sslessonstudy.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class ViewHolderInboxItem extends RecyclerView.ViewHolder {
    public View root;
    public CircleImageView icon;
    public TextView name;
    public TextView address;
    /**
     * Each lookup runs once per holder; because the icon is cast to CircleImageView, the row
     * layout must use that widget for the icon's id.
     */
    public ViewHolderInboxItem(View itemView) {

        super(itemView);
        root = itemView.findViewById(R.id.root);
        icon = (CircleImageView) itemView.findViewById(R.id.icon);
        name = (TextView) itemView.findViewById(R.id.name);
        address = (TextView) itemView.findViewById(R.id.address);

    }

}
