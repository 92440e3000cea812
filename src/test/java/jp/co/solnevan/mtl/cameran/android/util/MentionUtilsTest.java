/*
 * Checks MentionUtils in both directions, the emoji padding in UnicodeTextUtils and the count
 * formatter. Received text has tags of the form <-{{->id…<-}}-> that are replaced by the listed
 * users' display names, and each name's start offset in the result keys a LinkRange in a
 * SparseArray. Typed text goes the other way: names picked from input suggestions become tags
 * again, and the picked users become a JSON list of ids. The user and typed factories build the
 * DTOs those two conversions take.
 */
package jp.co.solnevan.mtl.cameran.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import calvizo.core.exception.CoreException;
import jp.co.solnevan.mtl.cameran.android.dto.ApiSnsMentionUser;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseInputSuggestDto;
import jp.co.solnevan.mtl.cameran.android.sns.adapter.InputSuggestItem;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.NumberFormatter;

/** Mentions between the server's tags and the shown names; counts as the timelines show them. */
@RunWith(RobolectricTestRunner.class)
public class MentionUtilsTest {

    /**
     * Sets the identifier that a tag refers to and the name that replaces the tag in received
     * text.
     */
    private static ApiSnsMentionUser user(String id, String name) {
        ApiSnsMentionUser u = new ApiSnsMentionUser();
        u.identifier = id;
        u.textViewDisplayName = name;
        return u;
    }

    /**
     * position is where the name starts in the typed text and editTextDisplayName is the name as
     * typed, so the conversion knows which span to replace.
     */
    private static InputSuggestItem typed(int position, String id, String name) {
        ApiResponseInputSuggestDto dto = new ApiResponseInputSuggestDto();
        dto.identifier = id;
        dto.editTextDisplayName = name;
        return new InputSuggestItem(position, dto);
    }

    @Test
    public void receivedTagsBecomeNamesWithLinkRanges() throws Exception {
        List<ApiSnsMentionUser> users = Arrays.asList(user("42", "@taro"), user("7", "@hana"));
        SparseArray<LinkRange> ranges = new SparseArray<LinkRange>();
        // Offsets in the result: "hi " is 3 characters, so the first name starts at 3; "hi ", the
        // 5-character name and " and " add up to 13, where the second starts. Each range's content
        // is the shown name and its text the identifier.
        String text = MentionUtils.buildMentionText("hi <-{{->id42<-}}-> and <-{{->id7<-}}->!", users, ranges,
                RuntimeEnvironment.getApplication(), MentionUtils.POST_STYLE);
        assertEquals("hi @taro and @hana!", text);
        assertEquals(2, ranges.size());
        assertEquals("@taro", ranges.get(3).content);
        assertEquals("42", ranges.get(3).text);
        assertEquals("7", ranges.get(13).text);

        // no mention users: the text stays as received
        assertEquals("plain", MentionUtils.buildMentionText("plain", new ArrayList<ApiSnsMentionUser>(), ranges,
                RuntimeEnvironment.getApplication(), MentionUtils.COMMENT_STYLE));
        // a tag of a user the server did not list is an error (the callers show empty text)
        try {
            // id9 matches neither listed user, so no name can replace it.
            MentionUtils.buildMentionText("<-{{->id9<-}}->", users, new SparseArray<LinkRange>(),
                    RuntimeEnvironment.getApplication(), MentionUtils.COMMENT_STYLE);
            fail();
        } catch (CoreException expected) {
        }
    }

    @Test
    public void typedCommentBecomesTagsAndIds() throws Exception {
        // picked in reverse order; "{{" typed by the user is kept apart from the tags
        List<InputSuggestItem> picked = Arrays.asList(typed(10, "7", "@hana"), typed(0, "42", "@taro"));
        // Positions let the names be replaced whatever the list order: 0 and 10 are where the two
        // names start in "@taro and @hana{{x", and each is turned into the tag for its identifier.
        assertEquals("<-{{->id42<-}}-> and <-{{->id7<-}}-> { {x",
                MentionUtils.buildComment("@taro and @hana{{x", picked));
        assertEquals("no mention", MentionUtils.buildComment("no mention", new ArrayList<InputSuggestItem>()));

        Map<String, InputSuggestItem> byId = new HashMap<String, InputSuggestItem>();
        byId.put("42", picked.get(1));
        // buildMentionUserIds returns JSON text with a mentionUsers array; the identifier given as
        // the string 42 is read back as a number.
        JSONObject ids = new JSONObject(MentionUtils.buildMentionUserIds(byId));
        assertEquals(42L, ids.getJSONArray("mentionUsers").getJSONObject(0).getLong("identifier"));
    }

    /** A replied-to name with an ordinary emoji (U+1F600) gets the spaces around it that the mention text puts there. */
    @Test
    public void emojiInRepliedNameIsPadded() {
        // A space goes on each side of the emoji; with nothing before it, a dot comes first, as
        // the second case shows.
        assertEquals("taro \uD83D\uDE00 ", UnicodeTextUtils.padSurrogatePairsWithDot("taro\uD83D\uDE00"));
        assertEquals(". \uD83D\uDE00 ", UnicodeTextUtils.padSurrogatePairsWithDot("\uD83D\uDE00"));
    }

    @Test
    public void countsAreGroupedByThousands() {
        // The default locale is set to US so the grouping separator is a comma, and restored in
        // finally so later tests in the same JVM keep theirs; 999 shows that no separator is added
        // below a thousand.
        Locale saved = Locale.getDefault();
        try {
            Locale.setDefault(Locale.US);
            assertEquals("999", NumberFormatter.formatNumber(999));
            assertEquals("1,234,567", NumberFormatter.formatNumber(1234567));
        } finally {
            Locale.setDefault(saved);
        }
    }
}
