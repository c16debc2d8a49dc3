/*
 * Supplies ActivityTrackingViewModel instances under Dagger's Factory contract from providers of
 * the activity repository, the user repository and the completion use case. The providers are held
 * until get, which resolves each one once in declared order and passes them to newInstance, the
 * only call site of the view model constructor.
 */
package com.galtenor.ui.main.activities;

import com.galtenor.data.repository.ActivityRepository;
import com.galtenor.data.repository.UserRepository;
import com.galtenor.domain.usecase.CompleteActivityUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ActivityTrackingViewModel_Factory implements Factory<ActivityTrackingViewModel> {
  private final Provider<ActivityRepository> activityRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<CompleteActivityUseCase> completeActivityUseCaseProvider;

  public ActivityTrackingViewModel_Factory(
      Provider<ActivityRepository> activityRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<CompleteActivityUseCase> completeActivityUseCaseProvider) {
    this.activityRepositoryProvider = activityRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.completeActivityUseCaseProvider = completeActivityUseCaseProvider;
  }

  /**
   * Each call yields a new view model. The factory caches no instance, so any reuse is up to
   * whatever wraps it.
   */
  @Override
  public ActivityTrackingViewModel get() {
    return newInstance(activityRepositoryProvider.get(), userRepositoryProvider.get(), completeActivityUseCaseProvider.get());
  }

  public static ActivityTrackingViewModel_Factory create(
      Provider<ActivityRepository> activityRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<CompleteActivityUseCase> completeActivityUseCaseProvider) {
    return new ActivityTrackingViewModel_Factory(activityRepositoryProvider, userRepositoryProvider, completeActivityUseCaseProvider);
  }

  /**
   * The three parameters must follow the order the ActivityTrackingViewModel constructor declares.
   * Because their types all differ, a mismatch fails to compile rather than silently swapping
   * values.
   */
  public static ActivityTrackingViewModel newInstance(ActivityRepository activityRepository,
      UserRepository userRepository, CompleteActivityUseCase completeActivityUseCase) {
    return new ActivityTrackingViewModel(activityRepository, userRepository, completeActivityUseCase);
  }
}
