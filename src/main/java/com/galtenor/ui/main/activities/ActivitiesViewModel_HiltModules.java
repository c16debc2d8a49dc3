package com.galtenor.ui.main.activities;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class ActivitiesViewModel_HiltModules {
  private ActivitiesViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      // Must equal the @StringKey below character for character. Together, this set entry and that
      // map key tie the class name to its ViewModel binding.
      return "com.galtenor.ui.main.activities.ActivitiesViewModel";
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.galtenor.ui.main.activities.ActivitiesViewModel")
    public abstract ViewModel binds(ActivitiesViewModel vm);
  }
}
