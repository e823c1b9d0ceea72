/*
 * RecyclerView adapter that fills people_item rows with a User_Online's name, address and picture,
 * loading the picture with Picasso and using the user drawable as both placeholder and error
 * image. addData replaces the whole list and redraws every row. Taps on a row or on its add-friend
 * button go, with the row's adapter position, to the OnItemClickCallBack given to
 * setOnItemClickCallBack. That callback is called without a null check, so it must be set before
 * rows can be tapped.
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

public class Adapter_People_Online extends RecyclerView.Adapter<Adapter_People_Online.viewHolder> {
    Context ctx;
    public OnItemClickCallBack onItemClickCallBack;
    /**
     * Owned by the adapter: addData copies entries into this list rather than keeping the caller's
     * list, so later changes to that list don't reach the rows.
     */
    List<User_Online> data = new ArrayList<>();

    public Adapter_People_Online(Context _ctx){
        this.ctx=_ctx;
    }

    public void setOnItemClickCallBack(OnItemClickCallBack onItemClickCallBack){
        this.onItemClickCallBack=onItemClickCallBack;
    }
    @Override
    public viewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself; the parent
        // is passed only so the layout's params are resolved against it.
        View c= LayoutInflater.from(parent.getContext()).inflate(R.layout.people_item,parent,false);
        return new viewHolder(c);
    }

    @Override
    public void onBindViewHolder(viewHolder holder, int position) {
        holder.name.setText(data.get(position).getName());
        holder.address.setText(data.get(position).getAddress());
        try{
            Picasso.with(ctx)
                    .load(data.get(position).getUrl())
                    .placeholder(R.drawable.user)
                    .error(R.drawable.user)
                    .into(holder.image);
        }catch (Exception e){
            // an empty URL throws before either is set: the default, not the last user's picture
            Picasso.with(ctx).cancelRequest(holder.image);
            holder.image.setImageResource(R.drawable.user);
        }
    }

    /**
     * Non-static inner class so onClick can reach the adapter's onItemClickCallBack field.
     */
    class viewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private TextView name,address;
        private ImageView image,btnAddFriend;
        View root;
        public viewHolder(View itemView) {
            super(itemView);
            image=(ImageView)itemView.findViewById(R.id.image);
            name=(TextView)itemView.findViewById(R.id.name);

            root=itemView.findViewById(R.id.root);
            address=(TextView)itemView.findViewById(R.id.address);
            root.setOnClickListener(this);
            btnAddFriend=(ImageView)itemView.findViewById(R.id.btnAddFriend);
            btnAddFriend.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            // One listener serves both the row and the button; the id of the tapped view picks
            // which callback method runs.
            if(view.getId()==R.id.root){
                onItemClickCallBack.onItemClick(getAdapterPosition());
            }else if(view.getId()==R.id.btnAddFriend){
                onItemClickCallBack.onAddFriendClick(getAdapterPosition(),view);
            }
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public interface OnItemClickCallBack{
        void onItemClick(int pos);
        void onAddFriendClick(int pos,View btn);
    }

    /**
     * Replaces rather than appends, so an empty list clears every row.
     */
    public void addData(List<User_Online> newData){
        data.clear();
        data.addAll(newData);
        notifyDataSetChanged();
    }

}
