/*
 * Builds HistoryViewModel instances for dependency injection by holding a provider for the
 * activities use case and passing its value to the view model constructor each time one is
 * requested.
 */
package com.galtenor.ui.main.history;

import com.galtenor.domain.usecase.GetActivitiesUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HistoryViewModel_Factory implements Factory<HistoryViewModel> {
  private final Provider<GetActivitiesUseCase> getActivitiesUseCaseProvider;

  public HistoryViewModel_Factory(Provider<GetActivitiesUseCase> getActivitiesUseCaseProvider) {
    this.getActivitiesUseCaseProvider = getActivitiesUseCaseProvider;
  }

  @Override
  public HistoryViewModel get() {
    // The provider is asked again on every get call, so this factory keeps no view model or use
    // case between calls.
    return newInstance(getActivitiesUseCaseProvider.get());
  }

  public static HistoryViewModel_Factory create(
      Provider<GetActivitiesUseCase> getActivitiesUseCaseProvider) {
    return new HistoryViewModel_Factory(getActivitiesUseCaseProvider);
  }

  public static HistoryViewModel newInstance(GetActivitiesUseCase getActivitiesUseCase) {
    return new HistoryViewModel(getActivitiesUseCase);
  }
}
