package com.galtenor.ui.main.activities;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ActivityTrackingViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static ActivityTrackingViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // Always returns the same instance, which the nested holder class builds lazily on first
    // access.
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // Throws instead of returning null.
    return Preconditions.checkNotNullFromProvides(ActivityTrackingViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final ActivityTrackingViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ActivityTrackingViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
