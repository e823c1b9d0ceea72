/*
 * RecyclerView adapter that fills friends_item rows with a User_Online's name, address, picture,
 * and an online or offline status icon. The picture goes through Picasso only when the URL is
 * non-empty; otherwise the row is reset to the default drawable. addData replaces the whole list
 * and redraws. A tap on a row's root view is sent with its adapter position to the
 * OnItemClickCallBack set through setOnItemClickListener, which is called without a null check.
 */
package com.calrelio.sslessonstudy.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrelio.sslessonstudy.R;
import com.calrelio.sslessonstudy.model.User_Online;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class Adapter_nearby_friends extends RecyclerView.Adapter<Adapter_nearby_friends.ViewHolderFriends> {
    Context ctx;
    List<User_Online> data = new ArrayList<>();
    public Adapter_nearby_friends(Context _ctx){this.ctx=_ctx;}

    public Adapter_nearby_friends.OnItemClickCallBack onItemClickListener;
    public void setOnItemClickListener(Adapter_nearby_friends.OnItemClickCallBack onItemClickListener){
        this.onItemClickListener=onItemClickListener;
    }

    @Override
    public Adapter_nearby_friends.ViewHolderFriends onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v=LayoutInflater.from(parent.getContext()).inflate(R.layout.friends_item,parent,false);
        return new Adapter_nearby_friends.ViewHolderFriends(v);
    }

    @Override
    public void onBindViewHolder(Adapter_nearby_friends.ViewHolderFriends holder, int position) {

        holder.name.setText(data.get(position).getName());
        holder.address.setText(data.get(position).getAddress());

        // Only non-empty URLs are handed to Picasso. With an empty URL the row's request is
        // cancelled and it shows the default, and getUrl() must not return null.
        if(data.get(position).getUrl().length()>0) {
            try {
                Picasso.with(ctx)
                        .load(data.get(position).getUrl())
                        .placeholder(R.drawable.user)
                        .error(R.drawable.user)
                        .into(holder.icon);
            } catch (Exception e) {

            }
        }else{
            // no picture: the default, not the last user's shown in this row
            Picasso.with(ctx).cancelRequest(holder.icon);
            holder.icon.setImageResource(R.drawable.user);
        }
        // Status is an exact, case-sensitive match on "online": "Online", "offline" or any other
        // value shows the offline icon, and a null status throws.
        if(data.get(position).getOnline().equals("online")){
            holder.ic_isactive.setImageResource(R.drawable.online);
        }else{
            holder.ic_isactive.setImageResource(R.drawable.offline);
        }
    }
    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Non-static inner class so onClick can reach onItemClickListener.
     */
    class ViewHolderFriends extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView name,address;
        public ImageView icon,ic_isactive;
        public View root;
        public ViewHolderFriends(View itemView) {
            super(itemView);
            name=(TextView) itemView.findViewById(R.id.name);
            address=(TextView) itemView.findViewById(R.id.address);
            icon=(ImageView) itemView.findViewById(R.id.icon);
            ic_isactive=(ImageView) itemView.findViewById(R.id.ic_isactive);root=itemView.findViewById(R.id.root);root.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a redraw from addData
            // is still pending, and that value is passed on unchanged.
            onItemClickListener.onItemclick(getAdapterPosition());
        }
    }

    public interface OnItemClickCallBack{
        void onItemclick(int pos);
    }
    /**
     * Replaces rather than appends. Every entry needs non-null url and online values, since
     * onBindViewHolder reads both without null checks.
     */
    public void addData(List<User_Online> newData){
        data.clear();
        data.addAll(newData);
        notifyDataSetChanged();
    }
}
