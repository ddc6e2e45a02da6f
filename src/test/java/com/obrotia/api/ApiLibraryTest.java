package com.obrotia.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obrotia.android.app.data.Registry;
import com.obrotia.api.objects.datamodel.SuContactUser;
import com.obrotia.api.objects.datamodel.SuConversationAuthToken;
import com.obrotia.api.objects.datamodel.SuPushNotificationSettings;
import com.obrotia.api.objects.datamodel.SuUser;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.obrotia.android.app.AppTestRunner;

import stubserver.ApiServer;

/**
 * The API library's rules, through the client the app builds at start (Registry.apiClient) and
 * the replacement server: URL building per path, the login's form encoding and session header, and the
 * response envelope.
 */
@RunWith(AppTestRunner.class)
public class ApiLibraryTest {

    @BeforeClass
    public static void startServer() {
        ApiServer.start();
    }

    @After
    public void tearDown() {
        com.obrotia.android.app.TestSupport.tearDown();
    }

    private static ApiRequest run(ApiRequest request) throws InterruptedException {
        request.awaitCompletion();
        return request;
    }

    @Test
    public void failedEnvelopeCarriesCodeMessageAndStatus() throws Exception {
        ApiRequest login = run(Registry.apiClient.loginWithPassword(null, "ada", "wrong-password"));
        assertNotNull(login.error);
        assertEquals(1070, login.error.code);
        assertTrue(login.error.message.length() > 0);
        assertTrue(login.error.subCode >= 400);
    }

    @Test
    public void pathsAreRoutedToTheirHosts() throws Exception {
        SuContactUser user = com.obrotia.android.app.TestSupport.signIn("ada", "Stumble-2024");
        assertTrue(user.userId > 0);
        assertNotNull(user.credentials.key);
        // "auth/token" goes to the conversation host under /convo/, "notif" to the www host; both
        // need the session token from the login, sent in the header
        ApiRequest token = run(Registry.apiClient.getConversationAuthToken(null));
        assertNull(token.error);
        assertNotNull(((SuConversationAuthToken) token.model).getToken());
        ApiRequest settings = run(Registry.apiClient.getPushNotificationSettings(null));
        assertNull(settings.error);
        assertTrue(settings.model instanceof SuPushNotificationSettings);
    }

    /** The envelope RestAction makes of a reply body, as it reads one from the server. */
    private static Object parse(Object model, String body, int status) throws Exception {
        java.lang.reflect.Method parse = com.obrotia.api.internal.dao.impl.RestAction.class.getDeclaredMethod(
                "parseResponse", ApiRequest.class, String.class, org.apache.http.StatusLine.class);
        parse.setAccessible(true);
        com.obrotia.api.internal.ApiSession session = Registry.apiClient.session;
        ApiRequest request = new ApiRequest(session, "test", (com.obrotia.api.objects.datamodel.SuDataModel) model,
                new java.util.HashMap<String, Object>(), null, 0);
        try {
            return parse.invoke(new com.obrotia.api.internal.dao.impl.RestAction(session), request, body,
                    new org.apache.http.message.BasicStatusLine(org.apache.http.HttpVersion.HTTP_1_1, status, ""));
        } catch (java.lang.reflect.InvocationTargetException e) {
            return e.getCause();
        }
    }

    @Test
    public void nonJsonBodyCountsOnlyForSuccessModels() throws Exception {
        // A plain-text answer stands for the status when only success is asked for ...
        Object ok = parse(new com.obrotia.api.objects.datamodel.SuDataModelSuccess(null), "OK", 200);
        assertTrue(((org.json.JSONObject) ok).getBoolean("_success"));
        Object failed = parse(new com.obrotia.api.objects.datamodel.SuDataModelSuccess(null), "Bad gateway", 502);
        assertTrue(failed instanceof com.obrotia.api.exceptions.ServerErrorException);
        // ... and is an error for a model that needs data; a bare array is wrapped as values.
        assertTrue(parse(new SuUser(null), "<html>", 200) instanceof java.io.IOException);
        Object array = parse(new SuUser(null), "[1,2]", 200);
        assertEquals(2, ((org.json.JSONObject) array).getJSONArray("values").length());
    }
}
