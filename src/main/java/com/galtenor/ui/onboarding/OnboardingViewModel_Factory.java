/*
 * Builds OnboardingViewModel instances for dependency injection from one provider of the
 * user-update use case, which is resolved again on every get call.
 */
package com.galtenor.ui.onboarding;

import com.galtenor.domain.usecase.UpdateUserUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OnboardingViewModel_Factory implements Factory<OnboardingViewModel> {
  private final Provider<UpdateUserUseCase> updateUserUseCaseProvider;

  public OnboardingViewModel_Factory(Provider<UpdateUserUseCase> updateUserUseCaseProvider) {
    this.updateUserUseCaseProvider = updateUserUseCaseProvider;
  }

  @Override
  public OnboardingViewModel get() {
    return newInstance(updateUserUseCaseProvider.get());
  }

  public static OnboardingViewModel_Factory create(
      Provider<UpdateUserUseCase> updateUserUseCaseProvider) {
    return new OnboardingViewModel_Factory(updateUserUseCaseProvider);
  }

  /**
   * Lets a caller that already holds the use case build the view model directly, without going
   * through a provider.
   */
  public static OnboardingViewModel newInstance(UpdateUserUseCase updateUserUseCase) {
    return new OnboardingViewModel(updateUserUseCase);
  }
}
