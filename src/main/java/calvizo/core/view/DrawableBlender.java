/*
 * Combines two drawables into one drawable that is returned.
 */
package calvizo.core.view;

import android.graphics.drawable.Drawable;

public interface DrawableBlender {
    Drawable blend(Drawable drawable, Drawable drawable2);
}
