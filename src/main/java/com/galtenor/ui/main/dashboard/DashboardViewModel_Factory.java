/*
 * Creates DashboardViewModel instances for Dagger from a provider of the dashboard data use case
 * and a provider of the dashboard cache. Both are resolved only when get runs and are then
 * forwarded to newInstance.
 */
package com.galtenor.ui.main.dashboard;

import com.galtenor.data.cache.DashboardCache;
import com.galtenor.domain.usecase.GetDashboardDataUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DashboardViewModel_Factory implements Factory<DashboardViewModel> {
  private final Provider<GetDashboardDataUseCase> getDashboardDataUseCaseProvider;

  private final Provider<DashboardCache> dashboardCacheProvider;

  public DashboardViewModel_Factory(
      Provider<GetDashboardDataUseCase> getDashboardDataUseCaseProvider,
      Provider<DashboardCache> dashboardCacheProvider) {
    this.getDashboardDataUseCaseProvider = getDashboardDataUseCaseProvider;
    this.dashboardCacheProvider = dashboardCacheProvider;
  }

  /**
   * The cache provider is queried on every call, so whether separate view models share one cache
   * depends on that provider's scoping, not on this factory.
   */
  @Override
  public DashboardViewModel get() {
    return newInstance(getDashboardDataUseCaseProvider.get(), dashboardCacheProvider.get());
  }

  public static DashboardViewModel_Factory create(
      Provider<GetDashboardDataUseCase> getDashboardDataUseCaseProvider,
      Provider<DashboardCache> dashboardCacheProvider) {
    return new DashboardViewModel_Factory(getDashboardDataUseCaseProvider, dashboardCacheProvider);
  }

  public static DashboardViewModel newInstance(GetDashboardDataUseCase getDashboardDataUseCase,
      DashboardCache dashboardCache) {
    return new DashboardViewModel(getDashboardDataUseCase, dashboardCache);
  }
}
