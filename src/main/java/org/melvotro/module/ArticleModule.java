/*
 * Builds and sends the app's article, comment, share, star, like, notification and search requests
 * to one API host. Every method is static and takes the same path: a URLBuilder is made from a
 * fixed endpoint address, keyed parameters or a bare id are appended, the builder is wrapped in an
 * HttpRequest with GET or POST, and that request is handed with the caller's InfoQHttpsListener to
 * the service from HttpFactory.getHttpService(). No method returns a value or keeps state between
 * calls, so callers get results only through the listener they pass. The logger is the only field.
 */
package org.melvotro.module;

import io.ganguo.library.core.http.HttpFactory;
import io.ganguo.library.core.http.request.HttpMethod;
import io.ganguo.library.core.http.request.HttpRequest;
import io.ganguo.library.core.http.util.URLBuilder;
import io.ganguo.library.util.log.Logger;
import io.ganguo.library.util.log.LoggerFactory;

import org.melvotro.ui.listener.InfoQHttpsListener;

public class ArticleModule {
    /**
     * Used only by publishArticle, which logs the remark text before building its request.
     */
    private static final Logger logger = LoggerFactory.getLogger(ArticleModule.class);


    /**
     * 获取发表文章自动填充内容
     *
     * @param url
     * @param httpResponseListener
     */

    public static void getArticleTitle(String url, InfoQHttpsListener httpResponseListener) {
        // The address the user typed is the only parameter, sent under the key "url" in a POST.
        URLBuilder builder = new URLBuilder("http://news-api.example/api/v1/publish/url");
        builder.append("url", url);
        HttpRequest httpRequest = new HttpRequest(builder, HttpMethod.POST);
        HttpFactory.getHttpService().sendRequest(httpRequest, httpResponseListener);

    }

    /**
     * 发表文章
     *
     * @param url
     * @param title
     * @param remark
     * @param tags
     * @param httpResponseListener
     */

    public static void publishArticle(String url, String title, String remark, String[] tags, InfoQHttpsListener httpResponseListener) {
        // Parameters are appended in a fixed order: url, title and remark first, then any tags.
        URLBuilder builder = new URLBuilder("http://news-api.example/api/v1/publish");
        logger.e("remark---" + remark);
        builder.append("url", url);
        builder.append("title", title);
        builder.append("remark", remark);
        // A null tags array adds no tag parameters, and so does an empty one; the rest of the
        // request is still sent.
        if (tags != null) {
            for (int i = 0; i < tags.length; i++) {
                // Each tag gets its own indexed key and is trimmed first, so {" java ", "go"}
                // gives tags[0]=java and tags[1]=go. A null element throws NullPointerException at
                // trim(), and then no request is sent.
                builder.append("tags[" + i + "]", tags[i].trim());
            }
        }
        HttpRequest httpRequest = new HttpRequest(builder, HttpMethod.POST);
        HttpFactory.getHttpService().sendRequest(httpRequest, httpResponseListener);


    }


    /**
     * Both ids go into the address itself, not through append, and the request is a GET.
     */
    public static void getCommentList(String articleId, String commentId, final InfoQHttpsListener httpResponseListener) {

        // Java string concatenation joins the ids with slashes, so articleId "12" and commentId
        // "0" give .../comment/all/12/0; a null id becomes the text "null" in the path.
        URLBuilder builder = new URLBuilder("http://news-api.example/api/v1/comment/all/" + articleId + "/" + commentId);
        HttpRequest httpRequest = new HttpRequest(builder, HttpMethod.GET);
        HttpFactory.getHttpService().sendRequest(httpRequest, httpResponseListener);
    }

    /***
     * 文章评论
     *
     * @param articleId 文章id
     * @param content   评论内容
     */
    public static void comment(final String articleId, String content, final InfoQHttpsListener httpResponseListener) {

        // A POST with the article id and the comment text as two keyed parameters.
        URLBuilder builder = new URLBuilder("http://news-api.example/api/v1/comment");
        builder.append("article_id", articleId);
        builder.append("content", content);
        final HttpRequest httpRequest = new HttpRequest(builder, HttpMethod.POST);
        HttpFactory.getHttpService().sendRequest(httpRequest, httpResponseListener);


    }

    public static void replyComment(final String articleId, String commentId, String content, final InfoQHttpsListener httpResponseListener) {

        // Same as comment, with comment_id added between article_id and content to name the
        // comment being replied to.
        URLBuilder builder = new URLBuilder("http://news-api.example/api/v1/comment/reply");
        builder.append("article_id", articleId);
        builder.append("comment_id", commentId);
        builder.append("content", content);
        HttpRequest httpRequest = new HttpRequest(builder, HttpMethod.POST);
        HttpFactory.getHttpService().sendRequest(httpRequest, httpResponseListener);


    }

    public static void getShareArticle(String articleId, final InfoQHttpsListener httpResponseListener) {
        // This is the first of the one-id lookups that share one pattern.
        URLBuilder builder = new URLBuilder("http://news-api.example/api/v1/my/share");
        // The id goes through the one-argument append, with no parameter name, unlike the keyed
        // calls above. The share, star, like, recommend, newest and notification methods below all
        // do the same.
        builder.append(articleId);
        HttpRequest httpRequest = new HttpRequest(builder, HttpMethod.GET);
        HttpFactory.getHttpService().sendRequest(httpRequest, httpResponseListener);

    }

    public static void getCollectionArticle(String articleId, final InfoQHttpsListener httpResponseListener) {
        URLBuilder builder = new URLBuilder("http://news-api.example/api/v1/my/star");
        builder.append(articleId);
        HttpRequest httpRequest = new HttpRequest(builder, HttpMethod.GET);
        HttpFactory.getHttpService().sendRequest(httpRequest, httpResponseListener);
    }

    /**
     * The method removes a share, yet it is still sent as a GET with the id appended.
     */
    public static void deleteShareArticle(String articleId, final InfoQHttpsListener httpResponseListener) {
        URLBuilder builder = new URLBuilder("http://news-api.example/api/v1/my/share-delete");
        builder.append(articleId);
        HttpRequest httpRequest = new HttpRequest(builder, HttpMethod.GET);
        HttpFactory.getHttpService().sendRequest(httpRequest, httpResponseListener);

    }

    /**
     * This cancel request also uses GET and the one-argument append.
     */
    public static void deleteCollectionArticle(String articleId, InfoQHttpsListener httpResponseListener) {
        URLBuilder builder = new URLBuilder("http://news-api.example/api/v1/star/cancel-article");
        builder.append(articleId);
        HttpRequest httpRequest = new HttpRequest(builder, HttpMethod.GET);
        HttpFactory.getHttpService().sendRequest(httpRequest, httpResponseListener);
    }

    /**
     * The articleId is passed with no key, as in the other one-id requests.
     */
    public static void getRecommendArticle(String articleId, InfoQHttpsListener httpResponseListener) {
        URLBuilder builder = new URLBuilder("http://news-api.example/api/v1/recommend/all");
        builder.append(articleId);
        HttpRequest httpRequest = new HttpRequest(builder, HttpMethod.GET);
        HttpFactory.getHttpService().sendRequest(httpRequest, httpResponseListener);
    }

    public static void getNewestArticle(String articleId, InfoQHttpsListener httpResponseListener) {
        URLBuilder builder = new URLBuilder("http://news-api.example/api/v1/newest/all");
        builder.append(articleId);
        HttpRequest httpRequest = new HttpRequest(builder, HttpMethod.GET);
        HttpFactory.getHttpService().sendRequest(httpRequest, httpResponseListener);
    }

    /**
     * It is sent as GET, like every one-id method in this class, even though the name begins with
     * "post".
     */
    public static void postCollectionArticle(String articleId, InfoQHttpsListener httpResponseListener) {
        URLBuilder builder = new URLBuilder("http://news-api.example/api/v1/star/article");
        builder.append(articleId);
        HttpRequest httpRequest = new HttpRequest(builder, HttpMethod.GET);
        HttpFactory.getHttpService().sendRequest(httpRequest, httpResponseListener);
    }

    /**
     * This follows the same pattern as postCollectionArticle, only against the like endpoint.
     */
    public static void postLikedArticle(String articleId, InfoQHttpsListener httpResponseListener) {
        URLBuilder builder = new URLBuilder("http://news-api.example/api/v1/like/article");
        builder.append(articleId);
        HttpRequest httpRequest = new HttpRequest(builder, HttpMethod.GET);
        HttpFactory.getHttpService().sendRequest(httpRequest, httpResponseListener);
    }

    public static void deleteLikedArticle(String articleId, InfoQHttpsListener httpResponseListener) {
        URLBuilder builder = new URLBuilder("http://news-api.example/api/v1/like/cancel-article");
        builder.append(articleId);
        HttpRequest httpRequest = new HttpRequest(builder, HttpMethod.GET);
        HttpFactory.getHttpService().sendRequest(httpRequest, httpResponseListener);
    }

    /**
     * The notification id is appended without a key. getCommentNotification and getSystemMessage
     * work the same way.
     */
    public static void getLikeNotification(String notificationId, InfoQHttpsListener httpResponseListener) {
        URLBuilder builder = new URLBuilder("http://news-api.example/api/v1/notification/like");
        builder.append(notificationId);
        HttpRequest httpRequest = new HttpRequest(builder, HttpMethod.GET);
        HttpFactory.getHttpService().sendRequest(httpRequest, httpResponseListener);

    }

    public static void getCommentNotification(String notificationId, InfoQHttpsListener httpResponseListener) {
        URLBuilder builder = new URLBuilder("http://news-api.example/api/v1/notification/comment");
        builder.append(notificationId);
        HttpRequest httpRequest = new HttpRequest(builder, HttpMethod.GET);
        HttpFactory.getHttpService().sendRequest(httpRequest, httpResponseListener);
    }

    public static void getUserShare(String userId, String articleId, InfoQHttpsListener httpResponseListener) {
        URLBuilder builder = new URLBuilder("http://news-api.example/api/v1/user/share");
        // There are two one-argument appends, and their order is significant: userId is appended
        // before articleId.
        builder.append(userId);
        builder.append(articleId);
        HttpRequest httpRequest = new HttpRequest(builder, HttpMethod.GET);
        HttpFactory.getHttpService().sendRequest(httpRequest, httpResponseListener);
    }

    public static void search(String keyword, InfoQHttpsListener httpResponseListener) {
        URLBuilder builder = new URLBuilder("http://news-api.example/api/v1/search");
        // Unlike most lookups here, search sends its one value as a keyed POST parameter.
        builder.append("keyword", keyword);
        HttpRequest httpRequest = new HttpRequest(builder, HttpMethod.POST);
        HttpFactory.getHttpService().sendRequest(httpRequest, httpResponseListener);
    }

    public static void getSystemMessage(String id, InfoQHttpsListener httpsListener) {
        URLBuilder builder = new URLBuilder("http://news-api.example/api/v1/notification/system");
        builder.append(id);
        HttpRequest httpRequest = new HttpRequest(builder, HttpMethod.GET);
        HttpFactory.getHttpService().sendRequest(httpRequest, httpsListener);
    }

    public static void getDailyDetailsData(String articleId, InfoQHttpsListener httpsListener) {
        // Like getCommentList, this puts the id into the address by concatenation, so a null
        // articleId appears as "null" in the path.
        URLBuilder builder = new URLBuilder("http://news-api.example/api/v1/article/data/" + articleId);
        HttpRequest httpRequest = new HttpRequest(builder, HttpMethod.GET);
        HttpFactory.getHttpService().sendRequest(httpRequest, httpsListener);
    }


    public static void getConfigData(InfoQHttpsListener httpsListener) {
        // The request has no parameters and is sent as a GET to the check/login endpoint, whatever
        // the method name says.
        URLBuilder builder = new URLBuilder("http://news-api.example/api/v1/check/login");
        HttpRequest httpRequest = new HttpRequest(builder, HttpMethod.GET);
        HttpFactory.getHttpService().sendRequest(httpRequest, httpsListener);

    }


}
