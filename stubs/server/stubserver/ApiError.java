// Stand-in for the app's unreachable server: a failed call, turned into the error envelope.
package stubserver;

/**
 * Thrown by handlers; ApiServer answers {"_success":false,"_code":code,"_error":message} with the
 * HTTP status. Codes the app tests come from its sources; the others are this server's own:
 * 1000 internal error, 1001 not signed in (missing or unknown X-Su-AccessTokenKey), 1003 not
 * allowed for this user, 1004 not found, 1005 no such endpoint or method, 1020 bad or missing
 * parameter, 1070 bad user name/e-mail or password; sign-up: see AccountApi; 12010 cannot follow
 * yourself; 12020 that network (Facebook/Twitter) is not linked; 14001 a Facebook account whose e-mail has an account (sign in to link), 14010 missing
 * Facebook id/token, 14020 that Facebook/Google/Twitter account is linked to another user, 14030 Google
 * account not linked, 14040 missing Google id/token; 15010 not a web address, 15040 address not
 * known; 17010 unknown interest; 19110 list name missing, 19120 list name in use, 19230 page
 * already in the list, 19310 cannot follow your own list; 20010 empty comment, 20020 not a
 * participant of the conversation.
 */
final class ApiError extends RuntimeException {
    private static final long serialVersionUID = 1L;

    final int status;
    final int code;

    ApiError(int status, int code, String message) {
        super(message);
        this.status = status;
        this.code = code;
    }

    static ApiError bad(int code, String message) { return new ApiError(400, code, message); }

    static ApiError param(String name) { return new ApiError(400, 1020, "Missing or invalid parameter: " + name); }

    static ApiError notSignedIn() { return new ApiError(401, 1001, "Sign-in required"); }

    static ApiError forbidden(String message) { return new ApiError(403, 1003, message); }

    static ApiError notFound(String what) { return new ApiError(404, 1004, what + " not found"); }

    static ApiError conflict(int code, String message) { return new ApiError(409, code, message); }
}
