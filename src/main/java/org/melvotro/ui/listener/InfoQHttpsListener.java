/*
 * Base HTTP response listener that handles a re-login signal. It acts only for a logged-in user
 * with no home activity registered: it calls LoginOutSuccess with Page.HOME, passes the three
 * message activity classes to finshOtherActivity, starts the login home flow from the top
 * activity, shows a re-login toast and then defers to the superclass. Subclasses supply the other
 * callbacks.
 */
package org.melvotro.ui.listener;

import android.app.Activity;

import io.ganguo.library.AppManager;
import io.ganguo.library.common.UIHelper;
import io.ganguo.library.core.http.api.HttpResponseListener;
import io.ganguo.library.core.http.response.HttpError;
import io.ganguo.library.util.log.Logger;
import io.ganguo.library.util.log.LoggerFactory;

import org.melvotro.AppContext;
import org.melvotro.ui.activity.message.LikesActivity;
import org.melvotro.ui.activity.message.MessageCommentActivity;
import org.melvotro.ui.activity.message.SystemMessageActivity;
import org.melvotro.ui.enums.Page;
import org.melvotro.util.InfoQUtil;

/**
 * 网络监听事件
 *
 */
public abstract class InfoQHttpsListener extends HttpResponseListener {

    private Logger logger = LoggerFactory.getLogger(InfoQHttpsListener.class);

    @Override
    public void onLogBackIn(HttpError error) {
        if(AppContext.getInstance().isLogined() && !AppContext.getInstance().isContainsHomeActivity()) {
            Activity currentActivity = AppManager.getInstance().getLastElementActivity();
            // With no activity on the stack, logout and navigation are skipped, but the toast and
            // the superclass call still run.
            if(currentActivity != null){
                AppContext.getInstance().LoginOutSuccess(Page.HOME);
                AppManager.getInstance().finshOtherActivity(SystemMessageActivity.class, MessageCommentActivity.class, LikesActivity.class);
                InfoQUtil.actionLoginHomeActivity(currentActivity);
            }
            UIHelper.toastMessage(AppContext.getInstance(), "请重新登录");
            super.onLogBackIn(error);
        }
    }
}
