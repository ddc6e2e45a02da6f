// Stand-in for oauth-signpost's oauth.signpost.exception.OAuthException (the Twitter OAuth service cannot be reached here).
package oauth.signpost.exception;

public abstract class OAuthException extends Exception {

    public OAuthException(String message) {
        super(message);
    }
}
