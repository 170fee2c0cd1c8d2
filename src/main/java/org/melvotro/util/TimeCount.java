package org.melvotro.util;

import android.os.CountDownTimer;

/**
 * The verification code countdown: a CountDownTimer that hands each tick and the end to its
 * listener (the register and reset-password screens, which relabel their code button).
 */
public class TimeCount extends CountDownTimer {
  private final TimeCountListener listener;

  public TimeCount(long millisInFuture, long countDownInterval, TimeCountListener listener) {
    super(millisInFuture, countDownInterval);
    this.listener = listener;
  }

  @Override
  public void onTick(long millisUntilFinished) {
    listener.onTick(millisUntilFinished);
  }

  /**
   * Also called directly by the screens after cancel(), to restore the button at once.
   */
  @Override
  public void onFinish() {
    listener.onFinish();
  }

  public interface TimeCountListener {
    void onTick(long millisUntilFinished);

    void onFinish();
  }
}
