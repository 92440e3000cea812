/*
 * Deprecated subclass of BitmapProcessor with no members of its own.
 */
package calvizo.core.view;

import calvizo.core.task.BitmapProcessor;

@Deprecated
public class LegacyWebImageView extends BitmapProcessor {
}
