/*
 * Deprecated alias of DrawableBlender that adds no methods.
 */
package calvizo.core.view;

@Deprecated
public interface LegacyDrawableBlender extends DrawableBlender {
}
