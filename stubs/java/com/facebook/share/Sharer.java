// Stand-in for the Facebook Android SDK's com.facebook.share.Sharer (posting to Facebook cannot be reached here).
package com.facebook.share;

public interface Sharer {

    class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
