// Stand-in for oauth-signpost's oauth.signpost.OAuthConsumer (the Twitter OAuth service cannot be reached here).
package oauth.signpost;

public interface OAuthConsumer extends java.io.Serializable {

    void setTokenWithSecret(String token, String tokenSecret);

    String getToken();

    String getTokenSecret();

    String getConsumerKey();

    String getConsumerSecret();
}
