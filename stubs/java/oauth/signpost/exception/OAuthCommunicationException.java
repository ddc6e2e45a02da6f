// Stand-in for oauth-signpost's oauth.signpost.exception.OAuthCommunicationException (the Twitter OAuth service cannot be reached here).
package oauth.signpost.exception;

public class OAuthCommunicationException extends OAuthException {

    public OAuthCommunicationException(String message) {
        super(message);
    }
}
