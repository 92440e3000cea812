/*
 * A static client that turns request DTOs into HTTP calls to one API server and turns the JSON
 * replies into response DTOs. A public endpoint method picks a path and a response type and passes
 * through get, post or delete, or through a wrapper that converts errors or writes a cache. From
 * there the call reaches call, then send, which resolves the URL with toUrl and getBaseUrl, opens
 * the connection with open, writes a form, multipart or JSON body and reads the reply with
 * readReply, after which parse builds the DTO. The only shared mutable state is appContext, which
 * init sets under the class lock; until a non-null context has been given, every request fails in
 * getBaseUrl with CoreException. Some successful replies are stored raw in CacheUtils slots, and
 * the matching getCached methods parse them back.
 */
package jp.co.solnevan.mtl.cameran.android.api;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.gson.JsonParseException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.NameValuePair;

import calvizo.core.exception.CoreException;
import calvizo.core.exception.StatusCodeException;
import calvizo.lib.json.parser.JsonParser;
import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.constants.ApiConstants;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestAppTokenCompleteDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestAppTokenRenewDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestBulkFollowDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestGetCommentLikeUserDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestGetCommentUserDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestGetLikeUserDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestGetPhotosByHashtagDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestGrantPointDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestInsentiveInfoDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestIvrAuthPhoneAuthDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestIvrAuthPhoneNumberSendDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestLogoutDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestMailAddressLoginDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestRIDDGenerateEmailDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestRIDDGetEmailDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestRIDDProductItemListDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestRIDDProductItemSubscriptionDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestRIDDQuestionnaireDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestRIDDRegisterEmailDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestRWDCheckStateDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestRWDGetPointItemListDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestRWDGetPointItemStateDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestRWDGrantPointDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestRWDPurchaseDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestRWDSetInstalledAppsDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestRWDSubscribeDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestRedistributionDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsAccountRefleshDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsAccountUniqueCheckDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsAccountsDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsActivateDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsAuthSmsAuthDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsAuthSmsSendDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsBlockUserDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsCommentDeleteDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsCommentDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsCommentReportDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsFollowListDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsFriendsAddDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsLikePictureDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsMailAddressStatusDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsNotificationDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsOfficialPostDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsPhotoDeleteDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsPopularPostDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsPostCommentDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsPostFindFriendsFacebookDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsPostFindFriendsPhoneNumberDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsPostFindFriendsTwitterDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsPostFollowDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsPostLikesAddDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsPostLikesDeleteDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsPostModifyAccountDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsPostReportDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsPostSettingsDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsReleaseSnsDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsReplyUserListDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsSettingsDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsSignupDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsSingleTimelinesDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsSuggestionDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsTimelinesDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsTrendsNewDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsUserTimelinesDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSocialLoginDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestVerifyEmailCheckMailDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseAppTokenRenewDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseFilterAlertInfoListDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseGetPhotosByHashtagDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseGrantPointDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseIabItemListDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseFilterDLDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseIncentiveFilterDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseIvrAuthPhoneSendDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseMailAddressLoginDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRIDDGenerateEmailDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRIDDGetEmailDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRIDDMailMagazineStatusDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRIDDProductItemListDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRIDDQuestionnaireDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRIDDRegisterEmailDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRIDDUserStatusDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRWDCheckStateDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRWDGetAchievedPointGrantIdListDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRWDGetPointItemListDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRWDGetPointItemStateDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRWDGrantPointDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRWDPurchaseDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRWDSubscribeDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsAccountsDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsAccountsLinkDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsAuthSmsSendDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsBlockDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsCommentLikeUserListDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsCommentUserListDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsCommentsDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsFollowCandidateUserDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsFollowListDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsGetMailAddressStatusDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsLikePictureDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsLogDataDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsNotificationsDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsOfficialPostsDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsPopularPostsDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsPostFindFriendsDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsPostFollowDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsPostLikeDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsReplyUsersDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsSettingsDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsSignupDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsSuggestionDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsTimelinesDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsTrendsNewDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsUserListDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsUserTimelinesDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseVerifyEmailCheckMailDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ResponseRedistributionDto;
import jp.co.solnevan.mtl.cameran.android.util.CacheUtils;
import jp.co.solnevan.mtl.cameran.common.android.api.header.AnalyticsHeaders;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.exception.CameranHttpException;
import jp.co.solnevan.mtl.cameran.common.android.prefs.ProfileStore;
import calvizo.core.http.ToastUtils;
import lombok.SneakyThrows;

/**
 * The app's API client. Each method sends its request DTO (its public fields, with the app token
 * in "token") to a path of {@link ApiConstants.Url} on the API server, with the
 * {@link AnalyticsHeaders}, and reads the JSON reply into the response DTO.
 *
 * The server's base URL is the manifest's &lt;meta-data&gt; {@code API_BASE_URL} of the
 * &lt;application&gt;, read through the context given to {@link #init(Context)} (the tasks and the
 * Application give it).
 *
 * Failures: an HTTP error status (or no connection, status 0) raises
 * {@link CameranHttpException}, any other failure {@link CoreException}. A method that declares
 * CoreException raises every failure as CoreException (an HTTP status as
 * {@link StatusCodeException}); the others raise them unchecked, and the API task that called
 * them hands the status to {@link #showServerError(Context, int)}.
 */
public class CameranApiClient {

    /**
     * Log tag for the Logger calls in send, readReply, fetchFilterRecipes and grantPoint.
     */
    private static final String TAG = "CameranApiClient";

    /**
     * Used as both the connect timeout and the read timeout in open, so each phase may wait 30000
     * ms before its IOException reaches send and becomes status 0.
     */
    private static final int TIMEOUT_MILLIS = 30000;

    /** Cache slots of {@link CacheUtils}. */
    private static final int CACHE_TIMELINE = 0;
    /**
     * Each slot number is passed to CacheUtils.writeCache by a fetch method and to
     * CacheUtils.readCache by the matching getCached method, so the two must name the same
     * constant. This slot is written by getPopularPosts only when request.page is 0.
     */
    private static final int CACHE_POPULAR = 1;
    /**
     * Written by getNewPosts only when request.identifier is exactly "0".
     */
    private static final int CACHE_TRENDS_NEW = 3;
    /**
     * Written by fetchSnsAccounts only when the requested id matches the stored profile value
     * checked in isOwnUser.
     */
    private static final int CACHE_MY_ACCOUNT = 4;
    /**
     * Written by getUserTimelines only when the identifier is "0" and the id is the user's own.
     */
    private static final int CACHE_MY_TIMELINE = 5;
    /**
     * Notifications with viewType 1 go here; getCachedNotifications must get the same viewType to
     * read them back.
     */
    private static final int CACHE_FOLLOW_NEWS = 6;
    /**
     * Notifications with any viewType other than 1 share this slot.
     */
    private static final int CACHE_ALL_NEWS = 7;
    /**
     * Written by getOfficialPosts only for page 0.
     */
    private static final int CACHE_OFFICIAL_RANKING = 11;
    /**
     * Written only by fetchFilterAlerts, and only when that reply reports success.
     */
    private static final int CACHE_FILTER_ALERT = 12;

    /**
     * Holds the context whose package manager supplies the base URL. It is written in init under
     * the class lock and read in getBaseUrl under the same lock. It stays null until the first
     * init with a non-null context, and each later init with a non-null context replaces it.
     */
    private static Context appContext;

    /**
     * The constructor is private because every member is static, so no instance is ever needed.
     */
    private CameranApiClient() {
    }

    /**
     * Keeps the application context, whose manifest gives the base URL.
     */
    public static synchronized void init(Context context) {
        // A null context is ignored, so the context stored earlier stays in place. This matters
        // because callAndCache and the other context-taking methods pass their argument through
        // unchecked.
        if (context != null) {
            // The application context is stored when there is one, so the static field does not
            // keep the caller's own context alive. When getApplicationContext returns null, the
            // given context is stored instead.
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    /**
     * The API server's base URL without a trailing slash, as the manifest gives it.
     */
    static String getBaseUrl() throws CoreException {
        // The field is copied under the lock and then used outside it, so the package-manager
        // lookup below does not run while other threads wait on the class lock in init.
        Context context;
        synchronized (CameranApiClient.class) {
            context = appContext;
        }
        // A request made before any init fails here. In the @SneakyThrows endpoints this
        // CoreException escapes unchecked.
        if (context == null) {
            throw new CoreException("API base URL unknown: CameranApiClient.init was not called");
        }
        try {
            // The manifest is read again through the package manager on every request, because the
            // URL is not kept in a field.
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            // metaData is null when the application element declares no meta-data at all. That
            // case is treated the same as a missing key.
            String url = meta != null ? meta.getString(ApiConstants.META_API_SERVER_URL) : null;
            // An empty string counts as absent, so a blank manifest value fails here and never
            // produces a relative URL.
            if (url == null || url.length() == 0) {
                throw new CoreException("no meta-data " + ApiConstants.META_API_SERVER_URL + " in the manifest");
            }
            // Only one trailing slash is removed, so that base plus a path starting with "/" joins
            // with a single slash. For example, a base ending in "/api/" plus "/v1/x" gives
            // ".../api/v1/x".
            return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        } catch (PackageManager.NameNotFoundException e) {
            // The package's own name should always resolve, but the checked exception is still
            // wrapped so that callers only see CoreException.
            throw new CoreException(e);
        }
    }

    // ------------------------------------------------------------------ transport

    /**
     * The URL of a path; a full URL keeps only its path, so every call goes to the API server.
     */
    static String toUrl(String path) throws CoreException {
        if (path.startsWith("http://") || path.startsWith("https://")) {
            int slash = path.indexOf('/', path.indexOf("//") + 2);
            path = slash < 0 ? "/" : path.substring(slash);
        }
        // Any other path is appended as it is, so it must start with "/" for the join to be
        // correct, because getBaseUrl never ends in a slash.
        return getBaseUrl() + path;
    }

    /**
     * Sends the request and returns the reply's body.
     *
     * @param method GET (the fields go into the query), POST or DELETE (the fields go into a form
     *               body, or a multipart body when a field names an existing local file)
     */
    static String send(String method, String path, ApiRequestDto request) throws CameranHttpException, CoreException {
        // A null request becomes an empty list, never null. A null list is what tells the private
        // send to use JSON mode, so a GET with no DTO sends no query and a POST with no DTO sends
        // an empty form body.
        return send(method, path, request != null ? request.toQueryList() : new ArrayList<NameValuePair>(), null);
    }

    /**
     * Posts an object as a JSON body and returns the reply's body.
     */
    static String sendJson(String path, Object body) throws CameranHttpException, CoreException {
        // Passing null params selects JSON mode in the private send. The method is always POST
        // here.
        return send("POST", path, null, body);
    }

    /**
     * Sends the fields as {@link #send(String, String, ApiRequestDto)} says, or, where params is null,
     * json as a JSON body, and returns the reply's body.
     */
    private static String send(String method, String path, List<NameValuePair> params, Object json)
            throws CameranHttpException, CoreException {
        // The URL is resolved before the try block, so a CoreException for a missing init or
        // missing meta-data is raised before any connection exists and skips the IOException
        // handler.
        String url = toUrl(path);
        HttpURLConnection conn = null;
        try {
            // Only GET adds a query. It appends with "&" when the path already has "?". For
            // example, fields a=1 and b="x y" give "?a=1&b=x+y", because URLEncoder encodes a
            // space as "+".
            if ("GET".equals(method) && !params.isEmpty()) {
                url = url + (url.indexOf('?') < 0 ? "?" : "&") + formEncode(params);
            }
            // open sets all request headers before any body is written, which HttpURLConnection
            // requires, since properties cannot change once the output stream is open.
            conn = open(url, method);
            // JSON mode is tested before the method, so sendJson's object is serialized with
            // JsonParser and sent as UTF-8 bytes.
            if (params == null) {
                writeBody(conn, "application/json; charset=UTF-8", new JsonParser().toJson(json).getBytes("UTF-8"));
            } else if (!"GET".equals(method)) {
                // One field whose value names an existing absolute local file is enough to switch
                // the whole body to multipart. Every other field then becomes a text part.
                if (hasFile(params)) {
                    writeMultipart(conn, params);
                } else {
                    writeBody(conn, "application/x-www-form-urlencoded; charset=UTF-8",
                            formEncode(params).getBytes("UTF-8"));
                }
            }
            // The status and the body are read while the connection is still open. The finally
            // block disconnects only after that.
            return readReply(conn, url);
        } catch (IOException e) {
            // Every IOException ends up here, including timeouts, refused connections, broken
            // streams, an unreadable upload file and UnsupportedEncodingException, and it is
            // logged with the full URL.
            Logger.error(TAG, "request failed: " + url + " " + e);
            // Status 0 marks "no HTTP status". showServerError turns this into the no-connection
            // message, and the StatusCodeException wrappers pass it on as status 0.
            throw new CameranHttpException(0);
        } finally {
            // conn is still null when building the query or opening the connection failed, so
            // disconnect is skipped in that case.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static HttpURLConnection open(String url, String method) throws IOException {
        // openConnection does not connect yet. The network exchange starts at getOutputStream in
        // writeBody or at getResponseCode in readReply.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT_MILLIS);
        conn.setReadTimeout(TIMEOUT_MILLIS);
        conn.setRequestMethod(method);
        // Set before the analytics headers. setRequestProperty replaces an existing value, so an
        // analytics header named Accept would win.
        conn.setRequestProperty("Accept", "application/json");
        // The header map is fetched again for each request, so any change in AnalyticsHeaders
        // shows up on the next call.
        for (Map.Entry<String, String> header : AnalyticsHeaders.getHeaders().entrySet()) {
            conn.setRequestProperty(header.getKey(), header.getValue());
        }
        return conn;
    }

    private static void writeBody(HttpURLConnection conn, String contentType, byte[] body) throws IOException {
        // Output must be enabled before getOutputStream. Only non-GET and JSON requests reach this
        // method.
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", contentType);
        // Fixed-length mode sends Content-Length and streams without a second buffer. This holds
        // only because the whole array is written exactly once below.
        conn.setFixedLengthStreamingMode(body.length);
        OutputStream out = conn.getOutputStream();
        try {
            out.write(body);
        } finally {
            // The stream is closed so the body is complete before readReply asks for the status.
            out.close();
        }
    }

    private static String readReply(HttpURLConnection conn, String url) throws IOException, CameranHttpException {
        // getResponseCode sends the request if it has not been sent yet and blocks until the
        // status line arrives, within the read timeout.
        int status = conn.getResponseCode();
        // Only 2xx counts as success. A 3xx that HttpURLConnection does not follow, 4xx and 5xx
        // all become CameranHttpException with that code, and the error body is never read.
        if (status < 200 || status >= 300) {
            Logger.warn(TAG, "HTTP " + status + " at " + url);
            throw new CameranHttpException(status);
        }
        InputStream in = conn.getInputStream();
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            int n;
            // Chunks of up to 8192 bytes are collected into one buffer until the stream is
            // exhausted.
            while ((n = in.read(b)) > 0) {
                buf.write(b, 0, n);
            }
            // The whole reply is decoded as UTF-8 in one step, so a multi-byte character split
            // across two read chunks still decodes correctly.
            return buf.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * Fields keep the order and duplicates of the list. URLEncoder.encode needs a non-null name
     * and value, so toQueryList must not hand out nulls.
     */
    private static String formEncode(List<NameValuePair> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (NameValuePair p : params) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Both the name and the value are percent-encoded in UTF-8. For example, name q with
            // value "a&b" gives "q=a%26b", so "&" and "=" inside a value cannot split fields.
            sb.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=').append(URLEncoder.encode(p.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    private static boolean isFile(String value) {
        // Only an absolute path counts, and only if a regular file exists at it right now. A
        // relative path, a directory or a missing file stays an ordinary text value.
        // writeMultipart calls this again, so the file must still exist at that point.
        return value != null && value.startsWith("/") && new File(value).isFile();
    }

    /**
     * The scan stops at the first file found. With no file at all, the form-encoded body is used.
     */
    private static boolean hasFile(List<NameValuePair> params) {
        for (NameValuePair p : params) {
            if (isFile(p.getValue())) {
                return true;
            }
        }
        return false;
    }

    private static void writeMultipart(HttpURLConnection conn, List<NameValuePair> params) throws IOException {
        // "----" plus the 32 hex digits of a random UUID with its dashes removed gives a
        // 36-character boundary, which makes a clash with field or file content very unlikely.
        String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
        // The whole multipart body, file bytes included, is built in memory first, because
        // writeBody needs its exact length for fixed-length streaming. A large upload therefore
        // costs that much heap.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (NameValuePair p : params) {
            // Each part opens with "--", the boundary and CRLF.
            body.write(("--" + boundary + "\r\n").getBytes("UTF-8"));
            if (isFile(p.getValue())) {
                File file = new File(p.getValue());
                // The part's filename is the last path element of the value. The content type is
                // always application/octet-stream, whatever the file holds.
                body.write(("Content-Disposition: form-data; name=\"" + p.getName() + "\"; filename=\"" + file.getName()
                        + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                // The file is copied into the body buffer and closed in finally, even when a read
                // fails. That IOException surfaces in send as status 0.
                FileInputStream in = new FileInputStream(file);
                try {
                    byte[] b = new byte[8192];
                    int n;
                    while ((n = in.read(b)) > 0) {
                        body.write(b, 0, n);
                    }
                } finally {
                    in.close();
                }
            } else {
                // A text part carries its value as UTF-8 with no Content-Type header of its own.
                body.write(("Content-Disposition: form-data; name=\"" + p.getName() + "\"\r\n\r\n" + p.getValue())
                        .getBytes("UTF-8"));
            }
            // CRLF ends each part before the next delimiter line.
            body.write("\r\n".getBytes("UTF-8"));
        }
        // The closing delimiter is the boundary with "--" both before and after it.
        body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        writeBody(conn, "multipart/form-data; boundary=" + boundary, body.toByteArray());
    }

    /**
     * Reads a reply body into its DTO.
     */
    static <T> T parse(String json, Class<T> type) throws CoreException {
        try {
            // A null result is turned into a CoreException, so parse never returns null and
            // callers can read the DTO directly.
            T result = new JsonParser().fromJson(json, type);
            if (result == null) {
                throw new CoreException("empty reply");
            }
            return result;
        } catch (JsonParseException e) {
            // The parser's JsonParseException is unchecked. It is wrapped with the expected type's
            // simple name, so a timeline reply that is not valid JSON reads "reply is no
            // ApiResponseSnsTimelinesDto".
            throw new CoreException("reply is no " + type.getSimpleName(), e);
        }
    }

    /**
     * send is followed by parse. HTTP failures arrive as CameranHttpException, while setup and
     * parsing failures arrive as CoreException. The DTO's own success flag is not checked, so a
     * 2xx reply that reports a failure is returned as it is.
     */
    static <T> T call(String method, String path, ApiRequestDto request, Class<T> type) throws CameranHttpException, CoreException {
        return parse(send(method, path, request), type);
    }

    /**
     * GET puts the DTO's fields into the query string.
     */
    static <T> T get(String path, ApiRequestDto request, Class<T> type) throws CameranHttpException, CoreException {
        return call("GET", path, request, type);
    }

    /**
     * POST sends the fields as a form, or as multipart when one of them names a local file.
     */
    static <T> T post(String path, ApiRequestDto request, Class<T> type) throws CameranHttpException, CoreException {
        return call("POST", path, request, type);
    }

    /**
     * DELETE sends its fields in a body the same way POST does, not in the query.
     */
    static <T> T delete(String path, ApiRequestDto request, Class<T> type) throws CameranHttpException, CoreException {
        return call("DELETE", path, request, type);
    }

    /**
     * As {@link #call}, with every failure raised as CoreException.
     */
    private static <T> T callOrCoreException(String method, String path, ApiRequestDto request, Class<T> type) throws CoreException {
        // Only CameranHttpException is converted. A CoreException from setup or parsing passes
        // through unchanged.
        try {
            return call(method, path, request, type);
        } catch (CameranHttpException e) {
            // The exception carries the path constant rather than the full URL, together with the
            // status (0 for no connection). The third argument is null, and the caught exception
            // is not attached.
            throw new StatusCodeException(path, e.getStatusCode(), null);
        }
    }

    /**
     * As {@link #call}, and keeps the reply's body in a cache slot (when slot is not -1) when it
     * succeeded.
     */
    private static <T extends ApiResponseDto> T callAndCache(Context context, String method, String path, ApiRequestDto request,
                                                             Class<T> type, int slot) throws CameranHttpException, CoreException {
        // The given context is stored first, so these methods work even when init was never called
        // elsewhere, as long as the context is non-null.
        init(context);
        // The raw body is kept so that the cache holds exactly the server's JSON, and readCached
        // can parse it later with the same parser.
        String json = send(method, path, request);
        T result = parse(json, type);
        // The cache is written only when a slot is given, the context is non-null and the reply
        // reports success. A failed reply leaves the older cached copy in place. For example,
        // getTimelines with identifier "5" gets slot -1 and writes nothing.
        if (context != null && slot >= 0 && result.isSuccess()) {
            CacheUtils.writeCache(context, json, slot);
        }
        return result;
    }

    /**
     * As {@link #callAndCache}, with every failure raised as CoreException.
     */
    private static <T extends ApiResponseDto> T callAndCacheOrCoreException(Context context, String method, String path,
                                                                            ApiRequestDto request, Class<T> type, int slot) throws CoreException {
        try {
            // Each cache write happens inside callAndCache, so the conversion below only changes
            // how a failed request is reported.
            return callAndCache(context, method, path, request, type, slot);
        } catch (CameranHttpException e) {
            // The exception carries the same path, status and null third argument as in
            // callOrCoreException.
            throw new StatusCodeException(path, e.getStatusCode(), null);
        }
    }

    private static <T> T readCached(Context context, int slot, Class<T> type) throws CoreException {
        // A null context gives null, just like a cache miss, so every getCached caller must treat
        // null as "nothing cached".
        if (context == null) {
            return null;
        }
        String json = CacheUtils.readCache(context, slot);
        // A missing entry gives null. A stored body that no longer parses raises CoreException
        // from parse instead of returning null.
        return json == null ? null : parse(json, type);
    }

    private static boolean isOwnUser(Context context, String userIdentifier) {
        // Without a context or an id there is no own-user match, so the caller gets slot -1 and
        // nothing is cached.
        if (context == null || userIdentifier == null) {
            return false;
        }
        // The requested id is compared with ProfileStore's getProfileBio value by exact,
        // case-sensitive string equality.
        return userIdentifier.equals(ProfileStore.getInstance(context).getProfileBio());
    }

    // ------------------------------------------------------------------ errors

    /**
     * Shows the error of a failed request: the server's status, or "no connection" for 0.
     */
    public static void showServerError(Context context, int statusCode) {
        // A null context shows nothing, because the message strings and the toast both need a
        // context.
        if (context == null) {
            return;
        }
        // Status 0 or below picks the no-connection string. Any other status fills the default
        // server-error string, so 503 shows a message containing "503".
        String message = statusCode <= 0 ? context.getString(R.string.error_network_unconection)
                : context.getString(R.string.msg_sns_server_err_default, String.valueOf(statusCode));
        ToastUtils.showToast(context, message);
    }

    // ------------------------------------------------------------------ app token

    public static ApiResponseAppTokenRenewDto renewAppToken(ApiRequestAppTokenRenewDto request) throws CoreException {
        // This goes through callOrCoreException, so an HTTP failure reaches the caller as the
        // declared, checked StatusCodeException.
        return callOrCoreException("POST", ApiConstants.Url.POST_APPTOKEN_RENEW, request, ApiResponseAppTokenRenewDto.class);
    }

    public static ResponseRedistributionDto redistributeAppToken(ApiRequestRedistributionDto request) throws CoreException {
        // The response DTO type differs from the renew call, but the error path is the same.
        return callOrCoreException("POST", ApiConstants.Url.POST_REDISTRIBUTION, request, ResponseRedistributionDto.class);
    }

    public static ApiResponseDto completeAppToken(ApiRequestAppTokenCompleteDto request) throws CoreException {
        // The reply is read only as the base ApiResponseDto, so only the fields common to every
        // reply are available.
        return callOrCoreException("POST", ApiConstants.Url.POST_APPTOKEN_COMPLETE, request, ApiResponseDto.class);
    }

    // ------------------------------------------------------------------ account

    @SneakyThrows
    public static ApiResponseDto activateAccount(ApiRequestSnsActivateDto request) {
        // @SneakyThrows lets CameranHttpException and CoreException leave this method without
        // being declared. A caller must catch them as general exceptions to get at the status for
        // showServerError.
        return post(ApiConstants.Url.POST_SNS_ACCOUNT_ACTIVATE, request, ApiResponseDto.class);
    }

    @SneakyThrows
    public static ApiResponseSnsSignupDto signupSns(ApiRequestSnsSignupDto request) {
        // The reply is parsed into the signup-specific DTO and is not cached, even though signup
        // could change the own account.
        return post(ApiConstants.Url.POST_SNS_ACCOUNT_SIGNUP, request, ApiResponseSnsSignupDto.class);
    }

    @SneakyThrows
    public static ApiResponseDto checkAccountUnique(ApiRequestSnsAccountUniqueCheckDto request) {
        // This is a POST whose fields go into a form body.
        return post(ApiConstants.Url.POST_SNS_ACCOUNT_UNIQUE_CHECK, request, ApiResponseDto.class);
    }

    @SneakyThrows
    public static ApiResponseDto modifyAccount(ApiRequestSnsPostModifyAccountDto request) {
        // The modify request becomes multipart if any of its fields holds the absolute path of an
        // existing local file.
        return post(ApiConstants.Url.POST_SNS_ACCOUNT_MODIFY, request, ApiResponseDto.class);
    }

    @SneakyThrows
    public static ApiResponseDto refreshAccount(ApiRequestSnsAccountRefleshDto request) {
        // DELETE carries this request's fields in a body, not in the query string.
        return delete(ApiConstants.Url.DELETE_SNS_ACCOUNT_INFO, request, ApiResponseDto.class);
    }

    @SneakyThrows
    public static ApiResponseDto startupAccount(ApiRequestDto request) {
        // Any ApiRequestDto is accepted. Its fields become the query string, and a null request
        // sends none.
        return get(ApiConstants.Url.GET_SNS_STARTUP, request, ApiResponseDto.class);
    }

    @SneakyThrows
    public static ApiResponseDto logout(ApiRequestLogoutDto request) {
        // The logout reply is only parsed. Nothing in this class clears the cache slots
        // afterwards.
        return post(ApiConstants.Url.POST_LOGOUT, request, ApiResponseDto.class);
    }

    @SneakyThrows
    public static ApiResponseSnsAccountsLinkDto getLinkId(ApiRequestDto request) {
        // The reply type is ApiResponseSnsAccountsLinkDto, read from the GET query for the given
        // request.
        return get(ApiConstants.Url.GET_ACCOUNTS_LINK, request, ApiResponseSnsAccountsLinkDto.class);
    }

    @SneakyThrows
    public static ApiResponseDto releaseFacebook(ApiRequestSnsReleaseSnsDto request) {
        // This call and releaseTwitter take the same request type and differ only in the path.
        return post(ApiConstants.Url.POST_RELEASE_FACEBOOK, request, ApiResponseDto.class);
    }

    @SneakyThrows
    public static ApiResponseDto releaseTwitter(ApiRequestSnsReleaseSnsDto request) {
        // This posts to the Twitter release path with the shared release DTO.
        return post(ApiConstants.Url.POST_RELEASE_TWITTER, request, ApiResponseDto.class);
    }

    /**
     * Reads an account; the own account's reply is kept for {@link #getCachedSnsAccounts}.
     */
    @SneakyThrows
    public static ApiResponseSnsAccountsDto fetchSnsAccounts(Context context, ApiRequestSnsAccountsDto request) {
        // request must be non-null because its id is read here. For example, when the requested id
        // matches the stored profile value the reply goes to slot 4; any other user's id gives -1
        // and no write.
        return callAndCache(context, "GET", ApiConstants.Url.GET_SNS_ACCOUNTS, request, ApiResponseSnsAccountsDto.class,
                isOwnUser(context, request.id) ? CACHE_MY_ACCOUNT : -1);
    }

    public static ApiResponseSnsAccountsDto getCachedSnsAccounts(Context context) throws CoreException {
        // The result is null when the context is null or nothing has been cached yet.
        return readCached(context, CACHE_MY_ACCOUNT, ApiResponseSnsAccountsDto.class);
    }

    @SneakyThrows
    public static ApiResponseSnsLogDataDto getUserMetaInfo(ApiRequestDto request) {
        // A plain GET that is not cached.
        return get(ApiConstants.Url.GET_USER_META_INFO, request, ApiResponseSnsLogDataDto.class);
    }

    // ------------------------------------------------------------------ login, mail, phone

    @SneakyThrows
    public static ApiResponseMailAddressLoginDto loginWithMailAddress(ApiRequestMailAddressLoginDto request) {
        // The mail, Facebook and Twitter logins all parse into ApiResponseMailAddressLoginDto.
        return post(ApiConstants.Url.POST_MAIL_ADDRESS_LOGIN, request, ApiResponseMailAddressLoginDto.class);
    }

    @SneakyThrows
    public static ApiResponseMailAddressLoginDto loginWithFacebook(ApiRequestSocialLoginDto request) {
        // This posts the social-login DTO to the Facebook path.
        return post(ApiConstants.Url.POST_FACEBOOK_SOCIAL_LOGIN, request, ApiResponseMailAddressLoginDto.class);
    }

    @SneakyThrows
    public static ApiResponseMailAddressLoginDto loginWithTwitter(ApiRequestSocialLoginDto request) {
        // This posts the same DTO type to the Twitter path.
        return post(ApiConstants.Url.POST_TWITTER_SOCIAL_LOGIN, request, ApiResponseMailAddressLoginDto.class);
    }

    public static ApiResponseSnsGetMailAddressStatusDto getMailAddressStatus(ApiRequestSnsMailAddressStatusDto request) throws CoreException {
        // This one declares CoreException, so HTTP failures come back as StatusCodeException
        // instead of escaping unchecked.
        return callOrCoreException("POST", ApiConstants.Url.POST_MAIL_ADDRESS_STATUS_GET, request, ApiResponseSnsGetMailAddressStatusDto.class);
    }

    @SneakyThrows
    public static ApiResponseVerifyEmailCheckMailDto checkYourMail(ApiRequestVerifyEmailCheckMailDto request) {
        // The next five calls share both the request and response DTO types and differ only in
        // their path constants.
        return post(ApiConstants.Url.POST_MAIL_ADDRESS_CHECK, request, ApiResponseVerifyEmailCheckMailDto.class);
    }

    @SneakyThrows
    public static ApiResponseVerifyEmailCheckMailDto authVerifyEmail(ApiRequestVerifyEmailCheckMailDto request) {
        // The fields are posted as a form to the verify path.
        return post(ApiConstants.Url.POST_MAIL_ADDRESS_AUTH, request, ApiResponseVerifyEmailCheckMailDto.class);
    }

    @SneakyThrows
    public static ApiResponseVerifyEmailCheckMailDto changeEmail(ApiRequestVerifyEmailCheckMailDto request) {
        // The fields are posted to the change path.
        return post(ApiConstants.Url.POST_MAIL_ADDRESS_CHANGE, request, ApiResponseVerifyEmailCheckMailDto.class);
    }

    @SneakyThrows
    public static ApiResponseVerifyEmailCheckMailDto resetPassword(ApiRequestVerifyEmailCheckMailDto request) {
        // The fields are posted to the forget path.
        return post(ApiConstants.Url.POST_PASSWORD_FORGET, request, ApiResponseVerifyEmailCheckMailDto.class);
    }

    @SneakyThrows
    public static ApiResponseVerifyEmailCheckMailDto editPassword(ApiRequestVerifyEmailCheckMailDto request) {
        // The fields are posted to the password change path.
        return post(ApiConstants.Url.POST_PASSWORD_CHANGE, request, ApiResponseVerifyEmailCheckMailDto.class);
    }

    @SneakyThrows
    public static ApiResponseDto getAuthSmsStatus() {
        // A null request becomes an empty parameter list in send, so this GET has no query string.
        return get(ApiConstants.Url.GET_SMS_STATUS, null, ApiResponseDto.class);
    }

    @SneakyThrows
    public static ApiResponseSnsAuthSmsSendDto sendSmsAuth(ApiRequestSnsAuthSmsSendDto request) {
        return post(ApiConstants.Url.POST_SNS_AUTH_SMS_SEND, request, ApiResponseSnsAuthSmsSendDto.class);
    }

    @SneakyThrows
    public static ApiResponseDto authSms(ApiRequestSnsAuthSmsAuthDto request) {
        return post(ApiConstants.Url.POST_SNS_AUTH_SMS_AUTH, request, ApiResponseDto.class);
    }

    @SneakyThrows
    public static ApiResponseIvrAuthPhoneSendDto sendIvrAuthNumber(ApiRequestIvrAuthPhoneNumberSendDto request) {
        // The error becomes a StatusCodeException, but because of @SneakyThrows the caller still
        // sees it undeclared.
        return callOrCoreException("GET", ApiConstants.Url.GET_IVR_AUTH_PHONE_SEND, request, ApiResponseIvrAuthPhoneSendDto.class);
    }

    @SneakyThrows
    public static ApiResponseDto authIvrPhone(ApiRequestIvrAuthPhoneAuthDto request) {
        // Same conversion as the previous call, sent as POST.
        return callOrCoreException("POST", ApiConstants.Url.POST_IVR_AUTH_PHONE_AUTH, request, ApiResponseDto.class);
    }

    // ------------------------------------------------------------------ timelines and posts

    @SneakyThrows
    public static ApiResponseSnsTimelinesDto getTimelines(Context context, ApiRequestSnsTimelinesDto request) {
        // Only identifier "0" is cached in slot 0. Any other identifier, including null, which
        // "0".equals handles, gives -1.
        return callAndCache(context, "GET", ApiConstants.Url.GET_SNS_TIMELINES, request, ApiResponseSnsTimelinesDto.class,
                "0".equals(request.identifier) ? CACHE_TIMELINE : -1);
    }

    @SneakyThrows
    public static ApiResponseSnsTimelinesDto getCachedTimelines(Context context) {
        // Unlike getCachedUserTimelines, this lets a parse failure of the stored JSON escape
        // unchecked through @SneakyThrows.
        return readCached(context, CACHE_TIMELINE, ApiResponseSnsTimelinesDto.class);
    }

    @SneakyThrows
    public static ApiResponseSnsUserTimelinesDto getUserTimelines(Context context, ApiRequestSnsUserTimelinesDto request) {
        // Both conditions must hold. For example, identifier "0" with the user's own id writes
        // slot 5, while identifier "0" with someone else's id writes nothing.
        return callAndCache(context, "GET", ApiConstants.Url.GET_SNS_USER_TIMELINE, request, ApiResponseSnsUserTimelinesDto.class,
                "0".equals(request.identifier) && isOwnUser(context, request.id) ? CACHE_MY_TIMELINE : -1);
    }

    public static ApiResponseSnsUserTimelinesDto getCachedUserTimelines(Context context) throws CoreException {
        // Reads slot 5, which only the own-user, identifier "0" case of getUserTimelines fills.
        return readCached(context, CACHE_MY_TIMELINE, ApiResponseSnsUserTimelinesDto.class);
    }

    @SneakyThrows
    public static ApiResponseSnsTimelinesDto getSingleTimeline(Context context, ApiRequestSnsSingleTimelinesDto request) {
        // The context is used only to store it for the base URL. This reply is never cached.
        init(context);
        return get(ApiConstants.Url.GET_SNS_SINGLE_TIMELINES, request, ApiResponseSnsTimelinesDto.class);
    }

    public static ApiResponseSnsPopularPostsDto getPopularPosts(Context context, ApiRequestSnsPopularPostDto request) throws CoreException {
        // page is compared numerically, so page 0 goes to slot 1 and every later page is left out
        // of the cache.
        return callAndCacheOrCoreException(context, "GET", ApiConstants.Url.GET_SNS_POP_TIMELINE, request, ApiResponseSnsPopularPostsDto.class,
                request.page == 0 ? CACHE_POPULAR : -1);
    }

    public static ApiResponseSnsPopularPostsDto getCachedPopularPosts(Context context) throws CoreException {
        // Returns what the last successful page 0 fetch stored, or null.
        return readCached(context, CACHE_POPULAR, ApiResponseSnsPopularPostsDto.class);
    }

    public static ApiResponseSnsTrendsNewDto getNewPosts(Context context, ApiRequestSnsTrendsNewDto request) throws CoreException {
        // identifier "0" goes to slot 3. Any other value, or null, is not cached.
        return callAndCacheOrCoreException(context, "GET", ApiConstants.Url.GET_SNS_TRENDS_NEW, request, ApiResponseSnsTrendsNewDto.class,
                "0".equals(request.identifier) ? CACHE_TRENDS_NEW : -1);
    }

    public static ApiResponseSnsTrendsNewDto getCachedNewPosts(Context context) throws CoreException {
        // Returns the stored slot 3 reply, or null.
        return readCached(context, CACHE_TRENDS_NEW, ApiResponseSnsTrendsNewDto.class);
    }

    public static ApiResponseSnsOfficialPostsDto getOfficialPosts(Context context, ApiRequestSnsOfficialPostDto request) throws CoreException {
        // Page 0 goes to slot 11, and other pages are not cached.
        return callAndCacheOrCoreException(context, "GET", ApiConstants.Url.GET_SNS_OFFICIAL, request, ApiResponseSnsOfficialPostsDto.class,
                request.page == 0 ? CACHE_OFFICIAL_RANKING : -1);
    }

    @SneakyThrows
    public static ApiResponseSnsOfficialPostsDto getCachedOfficialPosts(Context context) {
        // A parse failure of the cached body escapes unchecked here.
        return readCached(context, CACHE_OFFICIAL_RANKING, ApiResponseSnsOfficialPostsDto.class);
    }

    @SneakyThrows
    public static ApiResponseGetPhotosByHashtagDto getPhotosByHashtag(ApiRequestGetPhotosByHashtagDto request) {
        // This GET does not take a context, so init must already have been called.
        return get(ApiConstants.Url.GET_HASHTAG_POSTS, request, ApiResponseGetPhotosByHashtagDto.class);
    }

    @SneakyThrows
    public static ApiResponseSnsLikePictureDto getLikedPictures(ApiRequestSnsLikePictureDto request) {
        // Also a context-free GET that relies on an earlier init.
        return get(ApiConstants.Url.GET_LIKE_POSTS, request, ApiResponseSnsLikePictureDto.class);
    }

    @SneakyThrows
    public static ApiResponseDto deletePhoto(ApiRequestSnsPhotoDeleteDto request) {
        // The fields go in the DELETE body.
        return delete(ApiConstants.Url.DELETE_SNS_PHOTO, request, ApiResponseDto.class);
    }

    @SneakyThrows
    public static ApiResponseDto reportPost(ApiRequestSnsPostReportDto request) {
        // The report fields are posted as a form.
        return post(ApiConstants.Url.POST_SNS_REPORT, request, ApiResponseDto.class);
    }

    // ------------------------------------------------------------------ comments and likes

    @SneakyThrows
    public static ApiResponseSnsCommentsDto getComments(Context context, ApiRequestSnsCommentDto request) {
        // The context is stored for the base URL. Comments are never cached.
        init(context);
        return get(ApiConstants.Url.GET_SNS_COMMENT_LIST, request, ApiResponseSnsCommentsDto.class);
    }

    @SneakyThrows
    public static ApiResponseDto postComment(ApiRequestSnsPostCommentDto request) {
        // Becomes multipart if a field names an existing local file.
        return post(ApiConstants.Url.POST_SNS_COMMENT, request, ApiResponseDto.class);
    }

    @SneakyThrows
    public static ApiResponseDto deleteComment(ApiRequestSnsCommentDeleteDto request) {
        // The comment deletion fields travel in the DELETE body.
        return delete(ApiConstants.Url.DELETE_SNS_COMMENT, request, ApiResponseDto.class);
    }

    @SneakyThrows
    public static ApiResponseDto reportComment(ApiRequestSnsCommentReportDto request) {
        // Posted to the comment-report path.
        return post(ApiConstants.Url.REPORT_SNS_COMMENT, request, ApiResponseDto.class);
    }

    @SneakyThrows
    public static ApiResponseSnsCommentUserListDto getCommentUsers(ApiRequestGetCommentUserDto request) {
        // A GET whose fields are the query.
        return get(ApiConstants.Url.GET_COMMENT_USERS, request, ApiResponseSnsCommentUserListDto.class);
    }

    @SneakyThrows
    public static ApiResponseSnsUserListDto getLikeUsers(Context context, ApiRequestGetLikeUserDto request) {
        // Stores the context for the base URL. Not cached.
        init(context);
        return get(ApiConstants.Url.GET_LIKE_USERS, request, ApiResponseSnsUserListDto.class);
    }

    @SneakyThrows
    public static ApiResponseSnsCommentLikeUserListDto getCommentLikeUsers(Context context, ApiRequestGetCommentLikeUserDto request) {
        // Stores the context for the base URL. Not cached.
        init(context);
        return get(ApiConstants.Url.GET_COMMENT_LIKE_USERS, request, ApiResponseSnsCommentLikeUserListDto.class);
    }

    @SneakyThrows
    public static ApiResponseSnsReplyUsersDto getReplyUsers(ApiRequestSnsReplyUserListDto request) {
        // A GET that needs an earlier init.
        return get(ApiConstants.Url.GET_REPLY_USERS, request, ApiResponseSnsReplyUsersDto.class);
    }

    @SneakyThrows
    public static ApiResponseSnsPostLikeDto addLike(ApiRequestSnsPostLikesAddDto request) {
        // Adding a like reports HTTP failures as StatusCodeException, while deleteLike below
        // reports them as CameranHttpException, so a caller handling both must expect either type.
        return callOrCoreException("POST", ApiConstants.Url.POST_SNS_LIKES_ADD, request, ApiResponseSnsPostLikeDto.class);
    }

    @SneakyThrows
    public static ApiResponseSnsPostLikeDto deleteLike(ApiRequestSnsPostLikesDeleteDto request) {
        // A plain post, so a failure escapes as CameranHttpException with its status.
        return post(ApiConstants.Url.POST_SNS_LIKES_DELETE, request, ApiResponseSnsPostLikeDto.class);
    }

    // ------------------------------------------------------------------ people

    @SneakyThrows
    public static ApiResponseSnsPostFollowDto followUser(ApiRequestSnsPostFollowDto request) {
        // The follow reply is parsed into ApiResponseSnsPostFollowDto.
        return post(ApiConstants.Url.POST_FOLLOW, request, ApiResponseSnsPostFollowDto.class);
    }

    @SneakyThrows
    public static ApiResponseDto bulkFollow(ApiRequestBulkFollowDto request) {
        // Several follows are posted in one form request.
        return post(ApiConstants.Url.POST_BULK_FOLLOW, request, ApiResponseDto.class);
    }

    @SneakyThrows
    public static ApiResponseSnsFollowListDto getFollowList(Context context, ApiRequestSnsFollowListDto request) {
        init(context);
        // Stores the context for the base URL. The list is never cached.
        return get(ApiConstants.Url.GET_FOLLOW_USERS, request, ApiResponseSnsFollowListDto.class);
    }

    @SneakyThrows
    public static ApiResponseSnsFollowCandidateUserDto getFollowCandidates(ApiRequestDto request) {
        // Accepts any ApiRequestDto as the query source.
        return get(ApiConstants.Url.GET_FOLLOW_CANDIDATE, request, ApiResponseSnsFollowCandidateUserDto.class);
    }

    @SneakyThrows
    public static ApiResponseSnsSuggestionDto getFriendSuggestions(Context context, ApiRequestSnsSuggestionDto request) {
        init(context);
        // Stores the context for the base URL. Not cached.
        return get(ApiConstants.Url.GET_SUGGESTION, request, ApiResponseSnsSuggestionDto.class);
    }

    /**
     * Finds friends through Facebook, Twitter, the phone book or by name, by the request's kind.
     */
    @SneakyThrows
    public static ApiResponseSnsPostFindFriendsDto getFindFriends(Context context, ApiRequestDto request) {
        init(context);
        String path;
        // The request's runtime type picks the path, checked in this order. Any other DTO,
        // including a plain ApiRequestDto, falls through to the username search. Every branch uses
        // POST.
        if (request instanceof ApiRequestSnsPostFindFriendsFacebookDto) {
            path = ApiConstants.Url.POST_SNS_FRIENDS_FIND_BY_FACEBOOK_ID;
        } else if (request instanceof ApiRequestSnsPostFindFriendsTwitterDto) {
            path = ApiConstants.Url.POST_SNS_FRIENDS_FIND_BY_TWITTER_ID;
        } else if (request instanceof ApiRequestSnsPostFindFriendsPhoneNumberDto) {
            path = ApiConstants.Url.POST_SNS_FRIENDS_FIND_BY_PHONE_NUMBER;
        } else {
            path = ApiConstants.Url.POST_SNS_FRIENDS_FIND_BY_USERNAME;
        }
        return post(path, request, ApiResponseSnsPostFindFriendsDto.class);
    }

    @SneakyThrows
    public static ApiResponseDto addFriend(ApiRequestSnsFriendsAddDto request) {
        // The friend-add fields are posted as a form.
        return post(ApiConstants.Url.POST_SNS_FREIENDS_ADD, request, ApiResponseDto.class);
    }

    @SneakyThrows
    public static ApiResponseSnsBlockDto addBlockUser(ApiRequestSnsBlockUserDto request) {
        // Adding and removing a block take the same DTO and reply type. Adding uses POST and
        // removing uses DELETE, and both put the fields in the body.
        return post(ApiConstants.Url.POST_BLOCK_USER, request, ApiResponseSnsBlockDto.class);
    }

    @SneakyThrows
    public static ApiResponseSnsBlockDto removeBlockUser(ApiRequestSnsBlockUserDto request) {
        // The DELETE sends the block DTO's fields in its body.
        return delete(ApiConstants.Url.DELETE_BLOCK_USER, request, ApiResponseSnsBlockDto.class);
    }

    // ------------------------------------------------------------------ news and settings

    /**
     * Reads the news; viewType 0 (own news) and 1 (news of followed users) keep their own cache.
     */
    public static ApiResponseSnsNotificationsDto getNotifications(Context context, ApiRequestSnsNotificationDto request) throws CoreException {
        // Every successful news reply is cached. viewType 1 goes to slot 6, and any other value,
        // such as 0 or 2, goes to slot 7, so all non-1 views overwrite one another.
        return callAndCacheOrCoreException(context, "GET", ApiConstants.Url.GET_SNS_NEWS, request, ApiResponseSnsNotificationsDto.class,
                request.viewType == 1 ? CACHE_FOLLOW_NEWS : CACHE_ALL_NEWS);
    }

    public static ApiResponseSnsNotificationsDto getCachedNotifications(Context context, int viewType) throws CoreException {
        // Must be given the same viewType as the fetch, with the same rule: 1 reads slot 6, and
        // anything else reads slot 7.
        return readCached(context, viewType == 1 ? CACHE_FOLLOW_NEWS : CACHE_ALL_NEWS, ApiResponseSnsNotificationsDto.class);
    }

    @SneakyThrows
    public static ApiResponseSnsSettingsDto getSnsSettings(ApiRequestSnsSettingsDto request) {
        // A GET whose fields form the query string.
        return get(ApiConstants.Url.GET_SNS_SETTINGS, request, ApiResponseSnsSettingsDto.class);
    }

    @SneakyThrows
    public static ApiResponseDto updateSettings(ApiRequestSnsPostSettingsDto request) {
        // A POST, so the settings fields travel as a form body.
        return post(ApiConstants.Url.GET_SNS_SETTINGS_UPDATE, request, ApiResponseDto.class);
    }

    // ------------------------------------------------------------------ app data and filters

    /**
     * The application JSON (alerts, banners, shop), as the server sends it.
     */
    @SneakyThrows
    public static String loadSecretB() {
        // Returns the raw body without parsing or caching it. With a null request this is a bare
        // GET, and since no context is taken, init must have been called already.
        return send("GET", ApiConstants.Url.GET_APPLICATION_JSON, null);
    }

    /**
     * The inquiry JSON, as the server sends it.
     */
    @SneakyThrows
    public static String loadSecretC() {
        // Also returns the raw body from a bare GET.
        return send("GET", ApiConstants.Url.GET_INQUIRY_JSON, null);
    }

    public static String fetchFilterRecipes() throws CameranHttpException {
        try {
            // A CoreException, such as a missing init, is logged and turned into null. An HTTP
            // failure escapes as the declared CameranHttpException, so null and an exception mean
            // different failures.
            return send("GET", ApiConstants.Url.GET_FILTER_RECIPES, null);
        } catch (CoreException e) {
            Logger.error(TAG, "fetchFilterRecipes: " + e);
            return null;
        }
    }

    /**
     * Reads the filter alerts and keeps them in the filter-alert cache for the caller to read.
     */
    @SneakyThrows
    public static ApiResponseDto fetchFilterAlerts(Context context) {
        // Works like callAndCache with a fixed slot, except that the typed reply is returned as
        // the base ApiResponseDto. Nothing checks the context for null before the cache write.
        init(context);
        String json = send("GET", ApiConstants.Url.GET_FILTER_ALERTS, null);
        ApiResponseFilterAlertInfoListDto result = parse(json, ApiResponseFilterAlertInfoListDto.class);
        if (result.isSuccess()) {
            CacheUtils.writeCache(context, json, CACHE_FILTER_ALERT);
        }
        return result;
    }


    @SneakyThrows
    public static ApiResponseIncentiveFilterDto getIncentiveList(ApiRequestDto request) {
        // The reply type is ApiResponseIncentiveFilterDto.
        return get(ApiConstants.Url.GET_INSENTIVE_REPAIR, request, ApiResponseIncentiveFilterDto.class);
    }

    /**
     * The filter download list of an achieved incentive.
     */
    @SneakyThrows
    public static ApiResponseFilterDLDto getIncentiveInfo(ApiRequestInsentiveInfoDto request) {
        // A GET, so the incentive fields become query parameters.
        return get(ApiConstants.Url.GET_INSENTIVE_INFO, request, ApiResponseFilterDLDto.class);
    }

    @SneakyThrows
    public static ApiResponseDto addIncentive(ApiRequestInsentiveInfoDto request) {
        // The same request type as the previous GET, but posted, so the fields go into a form body
        // instead of the query.
        return post(ApiConstants.Url.POST_INSENTIVE_INFO, request, ApiResponseDto.class);
    }

    // ------------------------------------------------------------------ rewards (RIDD, RWD, IAB)

    @SneakyThrows
    public static ApiResponseRIDDUserStatusDto getRiddUserStatus(ApiRequestDto request) {
        // The error becomes a StatusCodeException, which still escapes undeclared because of
        // @SneakyThrows.
        return callOrCoreException("GET", ApiConstants.Url.GET_RIDD_USER_STATUS, request, ApiResponseRIDDUserStatusDto.class);
    }

    @SneakyThrows
    public static ApiResponseRIDDProductItemListDto getRiddProductItemList(ApiRequestRIDDProductItemListDto request) {
        // A GET whose fields become the query string.
        return get(ApiConstants.Url.GET_RIDD_PRODUCT_ITEMS, request, ApiResponseRIDDProductItemListDto.class);
    }

    @SneakyThrows
    public static ApiResponseDto subscribeRiddProductItem(ApiRequestRIDDProductItemSubscriptionDto request) {
        // The subscription fields are posted as a form.
        return post(ApiConstants.Url.POST_RIDD_SUBSCRIBE, request, ApiResponseDto.class);
    }

    @SneakyThrows
    public static ApiResponseRIDDQuestionnaireDto validateRiddQuestionnaire(ApiRequestRIDDQuestionnaireDto request) {
        // Validation and adding a questionnaire use the same DTOs on different paths.
        return post(ApiConstants.Url.POST_RIDD_QUESTIONNAIRE_VALIDATE, request, ApiResponseRIDDQuestionnaireDto.class);
    }

    @SneakyThrows
    public static ApiResponseRIDDQuestionnaireDto addRiddQuestionnaire(ApiRequestRIDDQuestionnaireDto request) {
        // Posts the questionnaire to the add path.
        return post(ApiConstants.Url.POST_RIDD_QUESTIONNAIRE_ADD, request, ApiResponseRIDDQuestionnaireDto.class);
    }

    @SneakyThrows
    public static ApiResponseRIDDMailMagazineStatusDto getRiddMailMagazineStatus(ApiRequestDto request) {
        // Any ApiRequestDto supplies the query string.
        return get(ApiConstants.Url.GET_RIDD_MAIL_MAGAZINE_STATUS, request, ApiResponseRIDDMailMagazineStatusDto.class);
    }

    @SneakyThrows
    public static ApiResponseRIDDGenerateEmailDto generateRiddEmail(ApiRequestRIDDGenerateEmailDto request) {
        // Posted, and parsed into the generate-email reply.
        return post(ApiConstants.Url.POST_RIDD_GENERATE_EMAIL, request, ApiResponseRIDDGenerateEmailDto.class);
    }

    @SneakyThrows
    public static ApiResponseRIDDGetEmailDto getRiddEmail(ApiRequestRIDDGetEmailDto request) {
        // A GET to the email path.
        return get(ApiConstants.Url.GET_RIDD_EMAIL, request, ApiResponseRIDDGetEmailDto.class);
    }

    @SneakyThrows
    public static ApiResponseRIDDRegisterEmailDto registerRiddEmail(ApiRequestRIDDRegisterEmailDto request) {
        // Posted to the register path.
        return post(ApiConstants.Url.POST_RIDD_REGISTER_EMAIL, request, ApiResponseRIDDRegisterEmailDto.class);
    }

    @SneakyThrows
    public static ApiResponseRWDGetPointItemListDto getRewardPointItemList(ApiRequestRWDGetPointItemListDto request) {
        // A GET for the point item list.
        return get(ApiConstants.Url.GET_RWD_POINT_ITEMS, request, ApiResponseRWDGetPointItemListDto.class);
    }

    @SneakyThrows
    public static ApiResponseRWDGetPointItemStateDto getRewardPointItemState(ApiRequestRWDGetPointItemStateDto request) {
        // A GET for one item's state.
        return get(ApiConstants.Url.GET_RWD_POINT_ITEM_STATE, request, ApiResponseRWDGetPointItemStateDto.class);
    }

    @SneakyThrows
    public static ApiResponseRWDGrantPointDto grantRewardPoint(ApiRequestRWDGrantPointDto request) {
        // Posted and parsed into ApiResponseRWDGrantPointDto, which is a different type from the
        // IAB grantPoint below.
        return post(ApiConstants.Url.POST_RWD_GRANT_POINT, request, ApiResponseRWDGrantPointDto.class);
    }

    @SneakyThrows
    public static ApiResponseRWDGetAchievedPointGrantIdListDto getAchievedPointGrantIds(ApiRequestDto request) {
        // Any ApiRequestDto supplies the query string.
        return get(ApiConstants.Url.GET_RWD_ACHIEVED_POINT_GRANT_IDS, request, ApiResponseRWDGetAchievedPointGrantIdListDto.class);
    }

    @SneakyThrows
    public static ApiResponseDto setInstalledApps(ApiRequestRWDSetInstalledAppsDto request) {
        // The installed-app fields are posted as a form.
        return post(ApiConstants.Url.POST_RWD_INSTALLED_APPS, request, ApiResponseDto.class);
    }

    @SneakyThrows
    public static ApiResponseRWDCheckStateDto checkRewardState(ApiRequestRWDCheckStateDto request) {
        // Posted to the state-check path.
        return post(ApiConstants.Url.POST_RWD_CHECK_STATE, request, ApiResponseRWDCheckStateDto.class);
    }

    @SneakyThrows
    public static ApiResponseRWDPurchaseDto purchaseReward(ApiRequestRWDPurchaseDto request) {
        // Posted to the purchase path.
        return post(ApiConstants.Url.POST_RWD_PURCHASE, request, ApiResponseRWDPurchaseDto.class);
    }

    @SneakyThrows
    public static ApiResponseRWDSubscribeDto subscribeReward(ApiRequestRWDSubscribeDto request) {
        // Posted to the subscribe path.
        return post(ApiConstants.Url.POST_RWD_SUBSCRIBE, request, ApiResponseRWDSubscribeDto.class);
    }

    @SneakyThrows
    public static ApiResponseIabItemListDto getIabItemList(ApiRequestDto request) {
        // A GET for the item list.
        return get(ApiConstants.Url.GET_IAB_ITEMS, request, ApiResponseIabItemListDto.class);
    }

    public static ApiResponseGrantPointDto grantPoint(ApiRequestGrantPointDto request) throws CameranHttpException {
        try {
            // A CoreException, whether from setup or from parsing, is logged and gives null. An
            // HTTP failure escapes as the declared CameranHttpException.
            return post(ApiConstants.Url.POST_IAB_GRANT_POINT, request, ApiResponseGrantPointDto.class);
        } catch (CoreException e) {
            Logger.error(TAG, "grantPoint: " + e);
            // A null return means the reply could not be read or the client was not initialised,
            // not that the server refused.
            return null;
        }
    }
}
