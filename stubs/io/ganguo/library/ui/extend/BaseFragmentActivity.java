/*
 * Stand-in for the maker's io.ganguo library: BaseFragmentActivity, written from its callers in
 * the app. A BaseActivity hosting framework fragments: showFragment creates each fragment class
 * once, shows it in the container and hides the container's other fragments.
 */
package io.ganguo.library.ui.extend;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

public abstract class BaseFragmentActivity extends BaseActivity {

    public void showFragment(int containerId, Class<? extends BaseFragment> cls) {
        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (Fragment fragment : manager.getFragments()) {
            if (fragment.getId() == containerId && fragment.getClass() != cls) {
                transaction.hide(fragment);
            }
        }
        Fragment fragment = manager.findFragmentByTag(cls.getName());
        if (fragment == null) {
            transaction.add(containerId, Fragment.instantiate(this, cls.getName()), cls.getName());
        } else {
            transaction.show(fragment);
        }
        transaction.commitAllowingStateLoss();
        // Creates the fragment's view now, or, during onCreate, as soon as onCreate returns.
        manager.executePendingTransactions();
    }
}
