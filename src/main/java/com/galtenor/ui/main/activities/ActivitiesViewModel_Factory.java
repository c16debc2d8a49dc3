/*
 * Builds ActivitiesViewModel instances under Dagger's Factory contract from six providers covering
 * activity use cases, the activity repository and the activity cache. The constructor and create
 * only store the providers. Nothing is resolved until get runs, which pulls one value from each
 * provider and hands them to newInstance, the only caller of the view model constructor.
 */
package com.galtenor.ui.main.activities;

import com.galtenor.data.cache.ActivityCache;
import com.galtenor.data.repository.ActivityRepository;
import com.galtenor.domain.usecase.CompleteActivityUseCase;
import com.galtenor.domain.usecase.CreateActivityUseCase;
import com.galtenor.domain.usecase.DeleteActivityUseCase;
import com.galtenor.domain.usecase.GetActivitiesUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ActivitiesViewModel_Factory implements Factory<ActivitiesViewModel> {
  /**
   * Every provider field is final and set once, and the factory keeps no other state, so one
   * factory can serve repeated get calls.
   */
  private final Provider<GetActivitiesUseCase> getActivitiesUseCaseProvider;

  private final Provider<CreateActivityUseCase> createActivityUseCaseProvider;

  private final Provider<CompleteActivityUseCase> completeActivityUseCaseProvider;

  private final Provider<DeleteActivityUseCase> deleteActivityUseCaseProvider;

  private final Provider<ActivityRepository> activityRepositoryProvider;

  private final Provider<ActivityCache> activityCacheProvider;

  public ActivitiesViewModel_Factory(Provider<GetActivitiesUseCase> getActivitiesUseCaseProvider,
      Provider<CreateActivityUseCase> createActivityUseCaseProvider,
      Provider<CompleteActivityUseCase> completeActivityUseCaseProvider,
      Provider<DeleteActivityUseCase> deleteActivityUseCaseProvider,
      Provider<ActivityRepository> activityRepositoryProvider,
      Provider<ActivityCache> activityCacheProvider) {
    this.getActivitiesUseCaseProvider = getActivitiesUseCaseProvider;
    this.createActivityUseCaseProvider = createActivityUseCaseProvider;
    this.completeActivityUseCaseProvider = completeActivityUseCaseProvider;
    this.deleteActivityUseCaseProvider = deleteActivityUseCaseProvider;
    this.activityRepositoryProvider = activityRepositoryProvider;
    this.activityCacheProvider = activityCacheProvider;
  }

  /**
   * Each call queries all six providers again and returns a new view model. Whether the
   * dependencies are shared between view models depends on how the supplied providers are scoped.
   */
  @Override
  public ActivitiesViewModel get() {
    // Java evaluates arguments left to right, so the providers are asked in declared order. If one
    // throws, the later ones are never called and no view model is built.
    return newInstance(getActivitiesUseCaseProvider.get(), createActivityUseCaseProvider.get(), completeActivityUseCaseProvider.get(), deleteActivityUseCaseProvider.get(), activityRepositoryProvider.get(), activityCacheProvider.get());
  }

  /**
   * Providers are stored as given, so a null one surfaces as a NullPointerException only when get
   * dereferences it.
   */
  public static ActivitiesViewModel_Factory create(
      Provider<GetActivitiesUseCase> getActivitiesUseCaseProvider,
      Provider<CreateActivityUseCase> createActivityUseCaseProvider,
      Provider<CompleteActivityUseCase> completeActivityUseCaseProvider,
      Provider<DeleteActivityUseCase> deleteActivityUseCaseProvider,
      Provider<ActivityRepository> activityRepositoryProvider,
      Provider<ActivityCache> activityCacheProvider) {
    return new ActivitiesViewModel_Factory(getActivitiesUseCaseProvider, createActivityUseCaseProvider, completeActivityUseCaseProvider, deleteActivityUseCaseProvider, activityRepositoryProvider, activityCacheProvider);
  }

  /**
   * Takes resolved instances instead of providers, so a caller that already holds the dependencies
   * can build a view model without a factory.
   */
  public static ActivitiesViewModel newInstance(GetActivitiesUseCase getActivitiesUseCase,
      CreateActivityUseCase createActivityUseCase,
      CompleteActivityUseCase completeActivityUseCase,
      DeleteActivityUseCase deleteActivityUseCase, ActivityRepository activityRepository,
      ActivityCache activityCache) {
    return new ActivitiesViewModel(getActivitiesUseCase, createActivityUseCase, completeActivityUseCase, deleteActivityUseCase, activityRepository, activityCache);
  }
}
