package com.galtenor.ui.main.dashboard;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class DashboardViewModel_HiltModules {
  private DashboardViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      // Must be identical to the @StringKey on BindsModule, since this string is both the set
      // entry and the map key for DashboardViewModel.
      return "com.galtenor.ui.main.dashboard.DashboardViewModel";
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.galtenor.ui.main.dashboard.DashboardViewModel")
    public abstract ViewModel binds(DashboardViewModel vm);
  }
}
