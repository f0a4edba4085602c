/*
 * Binds tutorials to list rows: the title, or "--" when it is null, an avatar and a thumbnail
 * built from one storage URL, and a tap that opens the tutorial's video URL. The adapter keeps the
 * caller's list by reference, so rows and count follow that list, and the caller must notify the
 * adapter after changing it.
 */
package lk.appslanka.dth.tutorial;

import agency.tango.android.avatarview.loader.PicassoLoader;
import agency.tango.android.avatarview.views.AvatarView;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.List;

import lk.appslanka.dth.R;
import lk.appslanka.dth.entities.Tutorial;
import lk.appslanka.dth.network.TokenManager;

public class TutorialAdapter extends RecyclerView.Adapter<TutorialAdapter.MyViewHolder> {

    private List<Tutorial> tutorials;
    private Context context;

    /**
     * Looks up the row's views once per inflated row, so rebinding a recycled row does not search
     * the layout again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName;
        public LinearLayoutCompat ll_bg;
        public AvatarView ivImage;
        private ImageView ivThumbnail;

        /**
         * All four ids must exist in the row_tutorial layout, otherwise the fields stay null and
         * binding fails.
         */
        public MyViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tvName);
            ll_bg = view.findViewById(R.id.ll_bg);
            ivImage = view.findViewById(R.id.ivImage);
            ivThumbnail = view.findViewById(R.id.ivThumbnail);
        }
    }


    public TutorialAdapter(Context context, List<Tutorial> tutorials) {
        this.context = context;
        this.tutorials = tutorials;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.row_tutorial, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        final Tutorial tutorial = tutorials.get(position);

        // A null title shows "--", so a recycled row never keeps the previous tutorial's text.
        if (tutorial.getTitle() != null) {
            holder.tvName.setText(tutorial.getTitle());
        } else {
            holder.tvName.setText("--");
        }
        // A new loader is made on every bind; it loads into the avatar view the same URL the
        // thumbnail uses.
        PicassoLoader loader = new PicassoLoader();
        // The image URL is built from the storage prefix plus the image path. The name passed is
        // the 1-based row number, e.g. "3" for position 2.
        String image = TokenManager.getInstance(context.getSharedPreferences("prefs", Context.MODE_PRIVATE)).getServiceUrl() + "storage/" + tutorial.getImage();
        loader.loadImage(holder.ivImage, image, String.valueOf(position + 1));

        // The thumbnail loads the same image; a tutorial without one shows the placeholder.
        Picasso.with(context).load(tutorial.getImage() != null ? image : null).placeholder(R.drawable.empty).into(holder.ivThumbnail);

        // The listener is set on the whole row background; a tutorial without a video URL ignores
        // the tap.
        holder.ll_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tutorial.getVideoUrl() != null)
                    watchYoutubeVideo(context, tutorial.getVideoUrl());
            }
        });

    }

    /**
     * Opens the video URL with a view intent.
     */
    public static void watchYoutubeVideo(Context context, String videoUrl) {
        // Uri.parse does no checking, so any string reaches the intent; if no app can handle it,
        // startActivity throws ActivityNotFoundException.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl)));
    }

    @Override
    public int getItemCount() {
        // Reads the shared list's current size, so the count changes as soon as the activity
        // refills it.
        return tutorials.size();
    }
}
