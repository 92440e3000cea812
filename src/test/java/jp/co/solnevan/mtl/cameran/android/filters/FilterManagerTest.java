/*
 * Tests FilterManager's recipe merge and its unlock store against the app's local storage. The
 * first test builds a recipe document by hand with filter(). It checks that updateRecipes rejects
 * an older version, merges a newer one by replacing, adding and dropping filters, and reports no
 * change when the same document is applied again. The second test checks that unlock keys are kept
 * as a single slash-delimited string without duplicates.
 */
package jp.co.solnevan.mtl.cameran.android.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import jp.co.solnevan.mtl.cameran.android.CameranApp;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseFilterDto;

@RunWith(RobolectricTestRunner.class)
@Config(application = CameranApp.class)
public class FilterManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final FilterManager manager = FilterManager.getInstance();

    /**
     * A null recipeType leaves out "recipes"; otherwise there is one recipe with one step of that
     * type and empty params. For example, filter("green", 2, "Alpha") gives keyStr and name
     * "green", version 2 and an Alpha step.
     */
    private static String filter(String key, int version, String recipeType) {
        String recipes = recipeType == null ? "" : ", \"recipes\": [{\"recipe\": [{\"type\": \"" + recipeType + "\", \"params\": {}}]}]";
        return "{\"keyStr\": \"" + key + "\", \"name\": \"" + key + "\", \"show\": true, \"version\": " + version + recipes + "}";
    }

    @Test
    public void newerRemoteRecipesReplaceAddAndDropFilters() {
        // Version 46 is newer than the one stored, so the merge below is applied.
        StringBuilder remote = new StringBuilder("{\"version\": 46, \"filters\": [");
        String[] kept = {"original", "cool", "hefe", "sweets", "popart", "lofi", "xpro2", "xross", "warm", "beauty", "delicious"};
        for (String key : kept) {
            remote.append(filter(key, 1, null)).append(", ");
        }
        remote.append(filter("green", 2, "Alpha")).append(", ");   // newer: replaces the bundled one
        remote.append(filter("added", 1, "Alpha")).append(", ");   // new with known shaders: added
        remote.append(filter("broken", 1, "NoSuchShader")).append("]}"); // unknown shader: left out
        // "toy" is no longer served: dropped

        assertFalse(manager.updateRecipes(context, "{\"version\": 45, \"filters\": []}"));
        // true means the stored recipes changed.
        assertTrue(manager.updateRecipes(context, remote.toString()));

        ApiResponseFilterDto stored = manager.getFilterInfo(context, true);
        // 13 is the 11 kept filters plus "green" and "added"; "broken" and "toy" are absent.
        assertEquals(13, stored.filters.size());
        assertEquals(2, stored.getFilterFilterDto("green").version);
        // The served version replaces the bundled one, so its single recipe is what is stored.
        assertEquals(1, stored.getFilterFilterDto("green").getRecipeCount());
        assertEquals("added", stored.getFilterFilterDto("added").keyStr);
        assertNull(stored.getFilterFilterDto("broken"));
        assertNull(stored.getFilterFilterDto("toy"));
        // the same recipes again change nothing
        assertFalse(manager.updateRecipes(context, remote.toString()));
    }

    @Test
    public void unlockKeysAreKeptBetweenSlashes() {
        // This check relies on fresh storage with nothing unlocked yet.
        assertFalse(manager.isUnlocked(context, "gold"));
        manager.unlockFilter(context, "gold");
        // Unlocking the same key a second time adds nothing.
        manager.unlockFilter(context, "gold");
        manager.unlockFilter(context, "pink");
        assertEquals("/gold/pink/", manager.getUnlockKeys(context));
        assertTrue(manager.isUnlocked(context, "pink"));
        // "old" is a substring of "gold" but is not unlocked: the slashes around each key make
        // only whole keys match.
        assertFalse(manager.isUnlocked(context, "old"));
    }
}
