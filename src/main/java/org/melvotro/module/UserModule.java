/*
 * Sends the app's account requests to the same API host: email codes, registration, email and
 * third-party login, password reset, profile edits, the notification count and an upload token.
 * Each static method builds a URLBuilder on a fixed endpoint, appends keyed parameters, wraps it
 * in an HttpRequest with GET or POST and passes it with the caller's listener to
 * HttpFactory.getHttpService(). Passwords are passed through RsaUtil.getMD5 before they are
 * appended, so the typed text is never itself a parameter. Results reach callers only through the
 * listener, since every method returns void.
 */
package org.melvotro.module;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformDb;

import io.ganguo.library.core.http.HttpFactory;
import io.ganguo.library.core.http.request.HttpMethod;
import io.ganguo.library.core.http.request.HttpRequest;
import io.ganguo.library.core.http.util.URLBuilder;
import io.ganguo.library.util.crypto.RsaUtil;
import io.ganguo.library.util.log.Logger;
import io.ganguo.library.util.log.LoggerFactory;

import org.melvotro.ui.listener.InfoQHttpsListener;
import org.melvotro.util.InfoQUtil;

public class UserModule {

    private static Logger logger = LoggerFactory.getLogger(UserModule.class);

    /**
     * 获取验证码
     *
     * @param email
     * @param infoQHttpsListener
     */
    public static void getEmailCode(String email, final InfoQHttpsListener infoQHttpsListener) {
        // The email is sent as a POST so that a registration code is issued. getResetPwdEmailCode
        // does the same against the reset endpoint.
        URLBuilder builder = new URLBuilder("http://news-api.example/api/v1/register/email-code");
        builder.append("email", email);
        HttpRequest httpRequest = new HttpRequest(builder, HttpMethod.POST);
        HttpFactory.getHttpService().sendRequest(httpRequest, infoQHttpsListener);
    }

    public static void otherLogin(Platform platform, final InfoQHttpsListener infoQHttpsListener) {
        // A null platform sends nothing, and the listener is never handed to the service, so the
        // caller gets no callback.
        if (null != platform) {
            // The platform's PlatformDb supplies the user id, name and icon, which are sent as
            // uuid, name and avatar.
            PlatformDb platDB = platform.getDb();
            URLBuilder builder = new URLBuilder("http://news-api.example/api/v1/login/third-party");
            // The type value comes from InfoQUtil.getLoginName for this platform, not from the
            // platform object directly.
            builder.append("type", InfoQUtil.getLoginName(platform));
            builder.append("uuid", platDB.getUserId());
            builder.append("name", platDB.getUserName());
            builder.append("avatar", platDB.getUserIcon());
            HttpRequest httpRequest = new HttpRequest(builder, HttpMethod.POST);
            HttpFactory.getHttpService().sendRequest(httpRequest, infoQHttpsListener);
        }

    }

    public static void registerAccount(String email, String password, String code, InfoQHttpsListener httpsListener) {
        URLBuilder builder = new URLBuilder("http://news-api.example/api/v1/register");
        builder.append("email", email);
        // The password is replaced by its RsaUtil.getMD5 result before it is appended.
        builder.append("password", RsaUtil.getMD5(password));
        builder.append("code", code);
        HttpRequest httpRequest = new HttpRequest(builder, HttpMethod.POST);
        HttpFactory.getHttpService().sendRequest(httpRequest, httpsListener);
    }

    public static void emailLogin(String email, String password, InfoQHttpsListener httpsListener) {
        URLBuilder builder = new URLBuilder("http://news-api.example/api/v1/login/email");
        builder.append("email", email);
        // This uses the same getMD5 transform as registerAccount and resetPwd, so all three send
        // the password in one form.
        builder.append("password", RsaUtil.getMD5(password));
        HttpRequest httpRequest = new HttpRequest(builder, HttpMethod.POST);
        HttpFactory.getHttpService().sendRequest(httpRequest, httpsListener);
    }

    public static void getResetPwdEmailCode(String email, final InfoQHttpsListener infoQHttpsListener) {
        URLBuilder builder = new URLBuilder("http://news-api.example/api/v1/resetpwd/email-code");
        builder.append("email", email);
        HttpRequest httpRequest = new HttpRequest(builder, HttpMethod.POST);
        HttpFactory.getHttpService().sendRequest(httpRequest, infoQHttpsListener);
    }

    public static void resetPwd(String email, String code, String password, InfoQHttpsListener httpsListener) {
        URLBuilder builder = new URLBuilder("http://news-api.example/api/v1/resetpwd");
        builder.append("email", email);
        builder.append("code", code);
        // The new password is digested the same way as at registration, and it is appended after
        // email and code.
        builder.append("password", RsaUtil.getMD5(password));
        HttpRequest httpRequest = new HttpRequest(builder, HttpMethod.POST);
        HttpFactory.getHttpService().sendRequest(httpRequest, httpsListener);
    }


    /**
     * A GET with no parameters, so the result depends only on the request as the shared service
     * sends it.
     */
    public static void getNotificationNum(InfoQHttpsListener httpsListener) {
        URLBuilder builder = new URLBuilder("http://news-api.example/api/v1/notification");
        HttpRequest httpRequest = new HttpRequest(builder, HttpMethod.GET);
        HttpFactory.getHttpService().sendRequest(httpRequest, httpsListener);
    }

    public static void modifyUserAvatar(String avatar, InfoQHttpsListener httpsListener) {
        URLBuilder builder = new URLBuilder("http://news-api.example/api/v1/modify/user-avatar");
        // The avatar value is sent exactly as given. Nothing here uploads an image; the caller
        // must supply the value.
        builder.append("avatar", avatar);
        HttpRequest httpRequest = new HttpRequest(builder, HttpMethod.POST);
        HttpFactory.getHttpService().sendRequest(httpRequest, httpsListener);
    }


    public static void modifyUserName(String name, InfoQHttpsListener httpsListener) {
        URLBuilder builder = new URLBuilder("http://news-api.example/api/v1/modify/user-name");
        builder.append("name", name);
        HttpRequest httpRequest = new HttpRequest(builder, HttpMethod.POST);
        HttpFactory.getHttpService().sendRequest(httpRequest, httpsListener);
    }

    public static void modifyUserIntrod(String introduction, InfoQHttpsListener httpsListener) {
        URLBuilder builder = new URLBuilder("http://news-api.example/api/v1/modify/user-introd");
        builder.append("introduction", introduction);
        HttpRequest httpRequest = new HttpRequest(builder, HttpMethod.POST);
        HttpFactory.getHttpService().sendRequest(httpRequest, httpsListener);
    }

    public static void getUploadToken(InfoQHttpsListener httpsListener) {
        URLBuilder builder = new URLBuilder("http://news-api.example/api/v1/qiniu/upload-token");
        HttpRequest httpRequest = new HttpRequest(builder, HttpMethod.GET);
        // The user-agent header is added to the object that getHttpService returns, not to this
        // HttpRequest, and it is set before sendRequest is called.
        HttpFactory.getHttpService().addHeader("user-agent", "android");
        HttpFactory.getHttpService().sendRequest(httpRequest, httpsListener);

    }

    public static void getUserData(InfoQHttpsListener httpsListener) {
        URLBuilder builder = new URLBuilder("http://news-api.example/api/v1/my/profile");
        HttpRequest httpRequest = new HttpRequest(builder, HttpMethod.GET);
        HttpFactory.getHttpService().sendRequest(httpRequest, httpsListener);
    }

    public static void postValidateData(String email, String code, InfoQHttpsListener httpsListener) {
        // Only the email and code are checked, with no password. resetPwd later sends that same
        // pair with the digested new password.
        URLBuilder builder = new URLBuilder("http://news-api.example/api/v1/resetpwd/validate");
        builder.append("email", email);
        builder.append("code", code);
        HttpRequest httpRequest = new HttpRequest(builder, HttpMethod.POST);
        HttpFactory.getHttpService().sendRequest(httpRequest, httpsListener);
    }
}
