/*
 * Stand-in for the maker's io.ganguo library: BaseDialog, written from its callers in the app.
 * The hooks beforeInitView, initView, initListener and initData run once, in that order, in
 * Dialog.onCreate (at the first show), after the subclass constructor has set its fields.
 */
package io.ganguo.library.ui.extend;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

public abstract class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        beforeInitView();
        initView();
        initListener();
        initData();
    }

    /** Sets the content view. */
    protected abstract void beforeInitView();

    protected abstract void initView();

    protected abstract void initListener();

    protected abstract void initData();
}
