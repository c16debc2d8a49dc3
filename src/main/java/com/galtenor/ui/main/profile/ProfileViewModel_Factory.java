/*
 * Builds ProfileViewModel instances for dependency injection from four providers: the get-user and
 * update-user use cases, the user repository and the auth repository. The constructor, or the
 * static create, only stores the providers. Each get call resolves all four and passes them to
 * newInstance, which calls the view model constructor with them in the same order.
 */
package com.galtenor.ui.main.profile;

import com.galtenor.data.repository.AuthRepository;
import com.galtenor.data.repository.UserRepository;
import com.galtenor.domain.usecase.GetUserUseCase;
import com.galtenor.domain.usecase.UpdateUserUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ProfileViewModel_Factory implements Factory<ProfileViewModel> {
  private final Provider<GetUserUseCase> getUserUseCaseProvider;

  private final Provider<UpdateUserUseCase> updateUserUseCaseProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  public ProfileViewModel_Factory(Provider<GetUserUseCase> getUserUseCaseProvider,
      Provider<UpdateUserUseCase> updateUserUseCaseProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    this.getUserUseCaseProvider = getUserUseCaseProvider;
    this.updateUserUseCaseProvider = updateUserUseCaseProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.authRepositoryProvider = authRepositoryProvider;
  }

  @Override
  public ProfileViewModel get() {
    // All four providers are resolved on each call, left to right, so this factory caches nothing
    // and every view model gets whatever instances the providers yield at that moment.
    return newInstance(getUserUseCaseProvider.get(), updateUserUseCaseProvider.get(), userRepositoryProvider.get(), authRepositoryProvider.get());
  }

  public static ProfileViewModel_Factory create(
      Provider<GetUserUseCase> getUserUseCaseProvider,
      Provider<UpdateUserUseCase> updateUserUseCaseProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    // Same as calling the public constructor; no provider is resolved here, only when get runs.
    return new ProfileViewModel_Factory(getUserUseCaseProvider, updateUserUseCaseProvider, userRepositoryProvider, authRepositoryProvider);
  }

  public static ProfileViewModel newInstance(GetUserUseCase getUserUseCase,
      UpdateUserUseCase updateUserUseCase, UserRepository userRepository,
      AuthRepository authRepository) {
    // Lets a caller that already holds all four dependencies build the view model directly,
    // without any providers.
    return new ProfileViewModel(getUserUseCase, updateUserUseCase, userRepository, authRepository);
  }
}
