/*
 * Glide target that shows a loaded bitmap in an ImageView cropped to a circle.
 */
package app.ui.widget;

import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.request.target.BitmapImageViewTarget;

public class RoundedImageTarget extends BitmapImageViewTarget {

    public ImageView imageView;

    public RoundedImageTarget(ImageView view) {
        super(view);
        imageView = view;
    }

    @Override
    public void setResource(Bitmap resource) {
        super.setResource(resource);
        // The plain bitmap that super just set is replaced right away by a RoundedBitmapDrawable
        // built from the same bitmap with the view's resources.
        RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(imageView.getContext().getResources(), resource);
        // setCircular makes the drawable a circle rather than merely rounding its corners.
        circularBitmapDrawable.setCircular(true);
        imageView.setImageDrawable(circularBitmapDrawable);
    }
}
