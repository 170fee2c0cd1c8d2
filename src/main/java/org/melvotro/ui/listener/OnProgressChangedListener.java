/*
 * Progress callbacks: onProgress reports each new int value, and onProgressFinish signals the end.
 */
package org.melvotro.ui.listener;

public interface OnProgressChangedListener {

    void onProgress(int progress);

    void onProgressFinish();

}
