// Stands in for PicassoLoader of the avatarview library (agency.tango.android:avatar-view, not
// served by Maven Central): loads a picture into an AvatarView through Picasso 2.5.2.
package agency.tango.android.avatarview.loader;

import com.squareup.picasso.Picasso;

import agency.tango.android.avatarview.views.AvatarView;

public class PicassoLoader {

    /**
     * The name's first letter shows until the picture arrives; a url that is not http(s) leaves
     * just the letter.
     */
    public void loadImage(AvatarView avatarView, String avatarUrl, String name) {
        avatarView.setName(name);
        Picasso picasso = Picasso.with(avatarView.getContext());
        if (avatarUrl != null && (avatarUrl.startsWith("http://") || avatarUrl.startsWith("https://"))) {
            picasso.load(avatarUrl).into(avatarView);
        } else {
            picasso.cancelRequest(avatarView);
            avatarView.setImageDrawable(null);
        }
    }
}
