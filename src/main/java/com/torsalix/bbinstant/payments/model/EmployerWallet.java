package com.torsalix.bbinstant.payments.model;

import com.torsalix.bbinstant.core.payments.entity.Employer;
import com.torsalix.bbinstant.core.payments.repository.EmployerRepository;

import e.b.o;
import e.b.r;

public class EmployerWallet extends BaseWallet {

  private EmployerRepository employerRepository = new EmployerRepository();
  private Employer employer;

  protected EmployerWallet(WalletState state) {
    super(state);
  }

  public o<Boolean> validateEmployee(String employeeId) {
    return employerRepository.verifyOtp(employeeId);
  }

  public o<Boolean> linkEmployee(String employeeId, String currentWalletId) {
    return employerRepository.requestOtp(employeeId, currentWalletId);
  }

  /**
   * Returns the cached employer when present; otherwise fetches, caches on success and clears the
   * cache on error.
   */
  public o<Employer> getEmployer() {
    final Employer current = employer;
    if (current != null) {
      return o.a(current);
    }
    return o.a((r<Employer>) emitter -> {
      final o<Employer> result = employerRepository.getEmployers();
      // The lambda parameter shadows the field, so the field is set through this.
      emitter.a(result.a(employer -> {
        this.employer = employer;
        // Skips emitting after the subscriber has disposed; the inner subscription is disposed
        // with the outer emitter.
        if (!emitter.a()) {
          emitter.a(employer);
        }
      }, throwable -> {
        this.employer = null;
        if (!emitter.a()) {
          emitter.onError(throwable);
        }
      })::b);
    });
  }
}
