package jp.co.solnevan.mtl.cameran.android.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import calvizo.LoopbackServer;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseFilterDLDto;
import jp.co.solnevan.mtl.cameran.android.api.StandInApi;
import stub.api.ApiServer;

/** Incentives: an earned one is added on the server and its filters kept; repair takes back the server's completed ones. */
@RunWith(RobolectricTestRunner.class)
public class IncentiveManagerTest {

    private ApiServer server;
    private Application app;
    private String token;
    /**
     * A one-element array lets the anonymous listeners assign a value; null means no callback has
     * run yet.
     */
    private final Object[] result = new Object[1];

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandInApi.start(app);
        token = StandInApi.signup("shiro", "Shiro").token;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void incentiveAddedAndItsFiltersKept() throws Exception {
        IncentiveManager manager = new IncentiveManager(app);
        // Incentive 5 is not authorized before the request, so the later true comes from the add.
        assertFalse(manager.isAuthorized(5));
        manager.requestIncentiveInfo(token, 5, new FilterInfoListener() {
            @Override
            public void onFilterInfo(ApiResponseFilterDLDto dto) {
                result[0] = dto;
            }

            @Override
            public void onFilterError() {
                // A string marks the error path, so the instanceof check below tells the two
                // callbacks apart.
                result[0] = "error";
            }
        });
        LoopbackServer.waitFor(() -> result[0] != null);
        assertTrue(result[0] instanceof ApiResponseFilterDLDto);
        assertEquals("5", server.lastRequest("/incentive/add/v1").param("incentiveIdentifier"));
        assertTrue(manager.isAuthorized(5));
        assertNotNull(manager.getFilterInfo(5));
    }

    @Test
    public void repairAuthorizesCompletedIncentivesOnly() throws Exception {
        // Seeds the getAll response with incentive 8 at completeType 1 and incentive 12 at
        // completeType 0.
        server.setDataJson("/incentive/getAll/v1", "incentiveFiltersInfo",
                "[{\"incentiveIdentifier\":8,\"completeType\":1},{\"incentiveIdentifier\":12,\"completeType\":0}]");
        IncentiveManager manager = new IncentiveManager(app);
        // Here onFacebookOAuthSuccess is the callback repair uses to report success.
        manager.repair(token, new RepairListener() {
            @Override
            public void onFacebookOAuthSuccess() {
                result[0] = "repaired";
            }

            @Override
            public void onRepairError() {
                result[0] = "error";
            }
        });
        LoopbackServer.waitFor(() -> result[0] != null);
        assertEquals("repaired", result[0]);
        assertTrue(manager.isAuthorized(8));
        // Incentive 12 has completeType 0, so repair leaves it unauthorized.
        assertFalse(manager.isAuthorized(12));
        // incentive 8 is the first follow: it counts as done
        assertTrue(UserInfoManager.getInstance(app).isFirstFollow());
    }
}
