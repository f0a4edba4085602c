// Stands in for AvatarView of the avatarview library (agency.tango.android:avatar-view, not served
// by Maven Central): an image view that shows the loaded picture, or the first letter of the name
// on a circle while there is none.
package agency.tango.android.avatarview.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class AvatarView extends AppCompatImageView {

    private final Paint circle = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint letter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String name;

    public AvatarView(Context context) {
        this(context, null);
    }

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        circle.setColor(Color.GRAY);
        letter.setColor(Color.WHITE);
        letter.setTextAlign(Paint.Align.CENTER);
    }

    public void setName(String name) {
        this.name = name;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getDrawable() == null && name != null && !name.trim().isEmpty()) {
            float x = getWidth() / 2f;
            float y = getHeight() / 2f;
            float radius = Math.min(x, y);
            canvas.drawCircle(x, y, radius, circle);
            letter.setTextSize(radius);
            canvas.drawText(name.trim().substring(0, 1).toUpperCase(), x, y - (letter.ascent() + letter.descent()) / 2, letter);
        }
    }
}
