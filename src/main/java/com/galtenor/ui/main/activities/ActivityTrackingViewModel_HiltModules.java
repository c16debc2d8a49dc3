package com.galtenor.ui.main.activities;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class ActivityTrackingViewModel_HiltModules {
  private ActivityTrackingViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      // Has to match the @StringKey on BindsModule exactly. A mismatch leaves the key set naming a
      // class that has no ViewModel in the map.
      return "com.galtenor.ui.main.activities.ActivityTrackingViewModel";
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.galtenor.ui.main.activities.ActivityTrackingViewModel")
    public abstract ViewModel binds(ActivityTrackingViewModel vm);
  }
}
