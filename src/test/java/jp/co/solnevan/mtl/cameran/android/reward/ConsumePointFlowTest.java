/*
 * Drives ConsumePointFlow from confirmation to result against a local API server started by
 * StandInApi. setUp signs a user up, stores its token through UserInfoManager, builds a
 * SupportFragmentActivity to host the dialogs, and primes the checkState reply with product type 2
 * and 30 required points. consume() builds a matching 30-point product, starts the flow, presses
 * the positive button of the shown RewardPointDialog and waits until the listener's onPurchased
 * has filled the purchased field. Each test sets the point figures of the replies before calling
 * consume(), then checks the reported points and whether a purchase request reached the server.
 * tearDown stops the server and clears the stored token.
 */
package jp.co.solnevan.mtl.cameran.android.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import calvizo.LoopbackServer;
import calvizo.lib.json.parser.JsonParser;
import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.SupportFragmentActivity;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRIDDProductItemDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRWDPurchaseDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRWDSubscribeDto;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.point.api.RewardPointDialog;
import jp.co.solnevan.mtl.cameran.android.api.StandInApi;
import stub.api.ApiServer;

/** Consuming points for a product: confirm, state check, purchase. */
@RunWith(RobolectricTestRunner.class)
public class ConsumePointFlowTest {

    /**
     * Serves the /rewards paths; setDataJson sets reply fields per path and lastRequest reads back
     * what the flow sent, or null if nothing was sent there.
     */
    private ApiServer server;
    private Application app;
    private FragmentActivity activity;
    /**
     * Written only by the listener inside consume(); it stays null until onPurchased runs, which
     * is what consume() waits for.
     */
    private ApiResponseRWDPurchaseDto purchased;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandInApi.start(app);
        // The flow's requests carry a signed-in token, taken here from a fresh signup on the local
        // server.
        UserInfoManager.getInstance(app).setDeviceSettingE(StandInApi.signup("jiro", "Jiro").token);
        activity = Robolectric.buildActivity(SupportFragmentActivity.class).setup().get();
        // Both tests share these checkState fields; they match the type 2 and 30-point price of
        // the product built in consume().
        server.setDataJson("/rewards/checkState/v1", "productType", "2");
        server.setDataJson("/rewards/checkState/v1", "requiredPoint", "30");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // Clearing the token keeps the UserInfoManager singleton from carrying this sign-in into
        // later tests.
        UserInfoManager.getInstance(app).setDeviceSettingE(null);
    }

    /** Starts the flow for a purchase product of 30 points and confirms in its dialog. */
    private ConsumePointFlow consume() throws Exception {
        ApiResponseRIDDProductItemDto product = new JsonParser().fromJson(
                "{\"productId\":\"p1\",\"productType\":2,\"name\":\"Sticker set\",\"requirePoint\":30}",
                ApiResponseRIDDProductItemDto.class);
        ConsumePointFlow flow = ConsumePointFlow.create(activity, product, "t1", "40");
        flow.startConsumePointFlow(new ConsumeResultListener() {
            @Override
            public void onSubscribed(ApiResponseRWDSubscribeDto resp) {
            }

            @Override
            public void onPurchased(ApiResponseRWDPurchaseDto resp) {
                purchased = resp;
            }
        });
        // dialog() idles first so the confirm dialog's fragment is attached before its button is
        // looked up.
        dialog().findViewById(R.id.dialog_positive_btn).performClick();
        // Blocks until onPurchased has stored a reply; the looper is then idled so UI work posted
        // with the result runs before the caller asserts.
        LoopbackServer.waitFor(() -> purchased != null);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return flow;
    }

    private Dialog dialog() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Found by tag; it counts as shown only if the fragment exists, has a Dialog and that
        // Dialog is showing, otherwise null.
        RewardPointDialog shown = (RewardPointDialog) activity.getSupportFragmentManager().findFragmentByTag("RewardPointDialog");
        return shown == null || shown.getDialog() == null || !shown.getDialog().isShowing() ? null : shown.getDialog();
    }

    @Test
    public void purchaseConsumesPoints() throws Exception {
        // checkState reports 40 points on hand against the 30 required, so the flow goes on to the
        // purchase path, whose reply gives 40 - 30 = 10 left.
        server.setDataJson("/rewards/checkState/v1", "point", "40");
        server.setDataJson("/rewards/purchase/v1", "point", "10");
        server.setDataJson("/rewards/purchase/v1", "consumedPoint", "30");
        server.setDataJson("/rewards/purchase/v1", "purchaseStatus", "1");
        consume();
        assertNotNull(purchased);
        assertEquals(10, purchased.point);
        assertEquals(30, purchased.consumedPoint);
        // The productId from the product JSON is what the purchase request carries.
        assertEquals("p1", server.lastRequest("/rewards/purchase/v1").param("productId"));
    }

    @Test
    public void alreadyBoughtIsNotChargedAgainShortageShowsMissingPoints() throws Exception {
        // bought before: the flow reports the state's points without a new purchase
        server.setDataJson("/rewards/checkState/v1", "point", "20");
        // purchaseStatus 1 in the checkState reply marks the product as bought; onPurchased still
        // fires, built from the state's 20 points and the 30-point price.
        server.setDataJson("/rewards/checkState/v1", "purchaseStatus", "1");
        ConsumePointFlow flow = consume();
        assertEquals(20, purchased.point);
        assertEquals(30, purchased.consumedPoint);
        // Nothing reached the purchase path, so the bought product was not charged again.
        assertNull(server.lastRequest("/rewards/purchase/v1"));

        // short of points: the dialog names the missing points
        flow.showConsumeDialog(20, 10);
        Dialog shortage = dialog();
        assertNotNull(shortage);
        assertEquals("10", ((TextView) shortage.findViewById(R.id.dialog_point)).getText().toString());
        assertEquals(app.getString(R.string.msg_reward_dialog_shortage_point_body),
                ((TextView) shortage.findViewById(R.id.dialog_message)).getText().toString());
    }
}
