package com.galtenor.ui.main.activities;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ActivitiesViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static ActivitiesViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // One shared instance is enough because nothing here holds state, and the holder class creates
    // it on first use.
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // Fails fast on a null key.
    return Preconditions.checkNotNullFromProvides(ActivitiesViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final ActivitiesViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ActivitiesViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
