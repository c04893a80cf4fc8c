/*
 * Adds employer linking to the base wallet. OTP request and verification go straight to
 * EmployerRepository. The employer lookup keeps its result in the employer field, and later calls
 * reuse it.
 */
package com.torsalix.bbinstant.payments.model;

import com.torsalix.bbinstant.core.payments.entity.Employer;
import com.torsalix.bbinstant.core.payments.repository.EmployerRepository;

import io.reactivex.Observable;

public class EmployerWallet extends BaseWallet {

  private EmployerRepository employerRepository = new EmployerRepository();
  private Employer employer;

  protected EmployerWallet(WalletState state) {
    super(state);
  }

  public Observable<Boolean> validateEmployee(String employeeId) {
    return employerRepository.verifyOtp(employeeId);
  }

  public Observable<Boolean> linkEmployee(String employeeId, String currentWalletId) {
    return employerRepository.requestOtp(employeeId, currentWalletId);
  }

  /**
   * A cached employer is emitted as a single item. Otherwise the repository stream is relayed:
   * each item overwrites the cache and an error clears it. Disposing the returned stream disposes
   * the repository subscription, and any emission after disposal is dropped.
   */
  public Observable<Employer> getEmployer() {
    final Employer current = employer;
    if (current != null) {
      return Observable.just(current);
    }
    return Observable.create(emitter -> {
      emitter.setCancellable(employerRepository.getEmployers().subscribe(employer -> {
        this.employer = employer;
        if (!emitter.isDisposed()) {
          emitter.onNext(employer);
        }
      }, throwable -> {
        this.employer = null;
        if (!emitter.isDisposed()) {
          emitter.onError(throwable);
        }
      }, () -> {
        if (!emitter.isDisposed()) {
          emitter.onComplete();
        }
      })::dispose);
    });
  }
}
