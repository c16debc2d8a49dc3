package com.galtenor.ui.main.history;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class HistoryViewModel_HiltModules {
  private HistoryViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    /**
     * The map key is the class's full name and must match the string KeyModule adds; keep both in
     * step when moving or renaming the class.
     */
    @Binds
    @IntoMap
    @StringKey("com.galtenor.ui.main.history.HistoryViewModel")
    public abstract ViewModel binds(HistoryViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "com.galtenor.ui.main.history.HistoryViewModel";
    }
  }
}
